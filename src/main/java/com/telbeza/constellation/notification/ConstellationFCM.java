/*
 * Receives push messages and handles what follows from them. A new registration token is saved to
 * preferences, and each incoming message is shown as a notification through
 * FirebaseNotificationHelper. Each handled intent first runs the base class's handling, then logs
 * an analytics event built from the stored user name and token, and may queue the payload as an
 * in-app message.
 */
package com.telbeza.constellation.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telbeza.constellation.SharedPreferenceManager.SharedPreferanceManager;
import com.telbeza.constellation.util.PrefUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstellationFCM extends FirebaseMessagingService {

    private static final String TAG = ConstellationFCM.class.getSimpleName();

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        // Saved so that the FCMTokenId parameter of later analytics events carries the newest
        // token.
        PrefUtils.setFCMTokenId(s);
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        FirebaseNotificationHelper.displayNotification(remoteMessage);

    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);

        String skyscapeUserNm = PrefUtils.getSkyscapeUserName();
        String signedStatus;
        // The stored name "anonymous" gives signedStatus "No"; any other name gives "Yes".
        if (skyscapeUserNm.equals("anonymous")){
            signedStatus = "No";
        }else {
            signedStatus = "Yes";
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("signedStatus", signedStatus);
        bundle.putString("FCMTokenId",PrefUtils.getFCMTokenID());
        bundle.putString("email",skyscapeUserNm);

        // The event name depends only on whether this app's process is in the foreground at the
        // moment the intent is handled.
        if(isAppOnForeground(getApplicationContext(), getPackageName())){
            firebaseAnalytics.logEvent("Opened_Cloud_Message", bundle);
        }else{
            firebaseAnalytics.logEvent("Opened_Inapp_Message", bundle);
        }

        Bundle extras = intent.getExtras();
        Map<String, String> pushPayloadArr = new HashMap<>();

        if (extras!=null) {
            for (String key : extras.keySet()) {
                // String.valueOf turns a null extra into the text "null", so the checks below test
                // only whether a key is present.
                pushPayloadArr.put(key, String.valueOf(extras.get(key)));
            }

            // A payload is queued only if it has no token key, has a portrait image URL, and has
            // at least one of the catalog, app-link, link or button-action keys. For example,
            // {InAppImagePortraitUrl, AndroidLink} is queued, but a payload that also has a token
            // key is not.
            if(pushPayloadArr.get("token")==null) {
                if (pushPayloadArr.get("InAppImagePortraitUrl") != null) {

                    if (pushPayloadArr.get("AndroidCatalog") != null || pushPayloadArr.get("AndroidAppLink") != null || pushPayloadArr.get("AndroidLink") != null || pushPayloadArr.get("InAppPrimaryButtonAction") != null) {
                        SharedPreferanceManager.getInstance().addPushToInAppNotification(pushPayloadArr);
                    }
                }
            }
        }
    }

    /**
     * Returns true only if some running process has this package's name and foreground importance.
     */
    private boolean isAppOnForeground(Context context,String myPackagName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        final String packageName = myPackagName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                Log.e("OneSignalNotification", packageName);
                return true;
            }
        }
        return false;
    }
}
