/*
 * Keeps a newest-first list of push notification payloads for in-app display. The list is stored
 * as one Gson-encoded JSON array string under a single key in the app's private preferences file,
 * which is named after the package. A boolean beside it records whether the newest entry has been
 * shown. addPushToInAppNotification prepends an entry and clears that flag, readers load the list,
 * and the update methods write back a whole list or drop the key.
 */
package com.telbeza.constellation.SharedPreferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telbeza.constellation.ConstellationApplication;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SharedPreferanceManager {
    /**
     * Created lazily by getInstance without locking. The constructor is public, so other instances
     * reading the same file can also exist.
     */
    private static SharedPreferanceManager sharedPreferanceManager;
    private SharedPreferences sp;
    public SharedPreferanceManager() {
        sp = ConstellationApplication.getAppContext().getSharedPreferences(ConstellationApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferanceManager getInstance() {
        if (sharedPreferanceManager == null) {
            sharedPreferanceManager = new SharedPreferanceManager();
        }
        return sharedPreferanceManager;
    }


    public ArrayList<String> getPushToInAppNotificationsArraylist() {
        // With nothing stored, the default empty string reaches Gson, which returns null for empty
        // input, so callers get null rather than an empty list.
        String nArrayListString = sp.getString("DataReceivedFromFirebasePushNotification","");
        ArrayList<String> nArrayList = new Gson().fromJson(nArrayListString, ArrayList.class);
        return nArrayList;
    }

    public void updateNotificationListAccordingToExpiry(ArrayList<String> receivedNotificationData) {
        SharedPreferences sharedPreferences = ConstellationApplication.getAppContext()
                .getSharedPreferences(ConstellationApplication.getAppContext().getPackageName(),
                        Context.MODE_PRIVATE);
        Gson gson = new Gson();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Within one editor, removals are applied before puts when the edit is committed, so the
        // net effect is simply replacing the stored array.
        editor.remove("DataReceivedFromFirebasePushNotification");
        String inAppJson = gson.toJson(receivedNotificationData);
        editor.putString("DataReceivedFromFirebasePushNotification", inAppJson).apply();
    }

    public boolean isNewNotificationReceived() {
        // The default of true means that a flag never written, as on a fresh install, reports no
        // new notification.
        return !sp.getBoolean("ShowedLastPushInAppNotification", true);
    }


    public void setNewNotificationShowedFlagAs(boolean flag) {
        sp.edit().putBoolean("ShowedLastPushInAppNotification", flag).apply();
    }

    public void addPushToInAppNotification(Map<String, String> dataReceived) {
        // Each entry is the data map as a JSON object string, so {title=Hi} becomes
        // {"title":"Hi"}. It is inserted at index 0 so that the list stays newest first.
        String data = new JSONObject(dataReceived).toString();

        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String nArrayListString = sp.getString("DataReceivedFromFirebasePushNotification","");
        ArrayList<String> nArrayList=new ArrayList<>();
        if (nArrayListString == null || nArrayListString.contentEquals("")) {
            nArrayList.add(0,data);
        } else {
            nArrayList=gson.fromJson(nArrayListString, ArrayList.class);
            if(nArrayList != null) {
                nArrayList.add(0,data);
            }
        }
        String inAppJson = gson.toJson(nArrayList);
        editor.putString("DataReceivedFromFirebasePushNotification", inAppJson).apply();
        // Cleared after the list is written, so isNewNotificationReceived returns true until
        // something sets the flag back to true.
        setNewNotificationShowedFlagAs(false);
    }

    public void updateNotificationArrayListInSharedPreferences(ArrayList<String> inAppNotificationsArrayList) {
        if (inAppNotificationsArrayList != null && !inAppNotificationsArrayList.isEmpty()) {
            Gson gson = new Gson();
            String inAppJson = gson.toJson(inAppNotificationsArrayList);
            sp.edit().putString("DataReceivedFromFirebasePushNotification", inAppJson).apply();
            return;
        }
        // A null or empty list removes the key instead of storing [], so the next read goes back
        // to the null case.
        sp.edit().remove("DataReceivedFromFirebasePushNotification").apply();
    }
}
