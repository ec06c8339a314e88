/*
 * Robolectric tests of the Firebase messaging service working with the home screen. A token
 * refresh is stored in preferences, and a push with notification fields posts a notification on
 * the app's channel whose tap intent opens the home screen. That screen then shows the push's data
 * keys as an in-app message dialog, while a data-only push posts nothing but still yields the
 * dialog. A third test checks that the notification preference follows the system setting on
 * resume, then walks the permission request through denial, an explanation dialog and a grant.
 */
package com.telbeza.constellation.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConstellationFCMTest {

    /**
     * One image address serves the notification and both in-app images; the notification test
     * expects a large icon built from it.
     */
    private static final String IMAGE = "https://cdn.vendor.example/images/LoneStar/LoneStar_Catalog_Images/Lonestar_catalog_unzip_images/firstaid.png";

    /**
     * The system notification manager, whose shadow lists what the service posted.
     */
    private final NotificationManager notifications = (NotificationManager) ConstellationApplication.getAppContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aPushBecomesANotificationWhoseTapShowsTheMessageInTheApp() {
        ConstellationFCM fcm = Robolectric.setupService(ConstellationFCM.class);
        // A NEW_TOKEN intent with a token extra delivers a refreshed token; it is expected to be
        // saved where PrefUtils reads it.
        fcm.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        assertEquals("token-1", PrefUtils.getFCMTokenID());

        // Starts from the in-app data keys and adds gcm.n keys for a title, body and image, so one
        // push carries both a notification and a message.
        Bundle message = inAppData("m1");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New in First Aid");
        message.putString("gcm.n.body", "Two new pages on burns.");
        message.putString("gcm.n.image", IMAGE);
        fcm.handleIntent(push(message));

        // The service is expected to post under notification id 0.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("New in First Aid", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two new pages on burns.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.getLargeIcon());
        assertEquals("com.telbeza.constellation_FirebaseNotifications", shown.getChannelId());

        // The activity is started with the intent saved in the notification's content
        // PendingIntent, as a tap would start it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();

        // The dialog is built from the push's data keys, not its notification fields: its
        // description is the InAppDescription value.
        Dialog inApp = inAppMessage();
        assertEquals("Burns, updated", ((TextView) inApp.findViewById(R.id.inAppDescription)).getText().toString());
        Button primary = inApp.findViewById(R.id.primaryButton);
        assertEquals("Read", primary.getText().toString());
        // The primary button is expected to start a VIEW intent for the AndroidLink value.
        primary.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.vendor.example/burns", opened.getDataString());
    }

    @Test
    public void aDataOnlyPushShowsNoNotificationButItsMessageInTheApp() {
        // With no gcm.n keys nothing is posted, yet a home screen started afterwards still shows
        // the message, titled from InAppTitle.
        Robolectric.setupService(ConstellationFCM.class).handleIntent(push(inAppData("m2")));

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Study more", ((TextView) inAppMessage().findViewById(R.id.inAppTitle)).getText().toString());
    }

    @Test
    public void theNotificationSettingFollowsTheSystemAndAGrantedPermissionIsNotAskedAgain() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Notifications start enabled in the test environment, and the preference reports that
        // after setup.
        assertTrue(PrefUtils.isNotificationEnabled());
        shadowOf(notifications).setNotificationsEnabled(false);
        // Pausing and resuming makes the activity re-read the system setting, so the preference
        // turns false without a restart.
        controller.pause().resume();
        assertFalse(PrefUtils.isNotificationEnabled());

        // Denied at first: the app explains and asks again; granted then: nothing more is shown.
        answer(home, PackageManager.PERMISSION_DENIED);
        // The explanation dialog is recognised by containing the textView3 view.
        AlertDialog explain = (AlertDialog) shownWith(R.id.textView3);
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Its positive button makes the activity ask again, expected under request code 3.
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
        // Granting in the shadow application makes the permission check agree with the granted
        // result delivered next.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        answer(home, PackageManager.PERMISSION_GRANTED);
        // After a grant, no showing dialog contains the explanation view.
        assertNull(shownWith(R.id.textView3));
    }

    /** What Firebase hands the service for a message: its bundle as a RECEIVE intent's extras. */
    private static Intent push(Bundle message) {
        // Sets the sender field; the caller's bundle is changed in place.
        message.putString("from", "1000");
        return new RemoteMessage(message).toIntent().setAction("com.google.android.c2dm.intent.RECEIVE");
    }

    /**
     * Data keys the app turns into an in-app message; the portrait and landscape images share one
     * address, and the id goes in google.message_id.
     */
    private static Bundle inAppData(String id) {
        Bundle data = new Bundle();
        data.putString("google.message_id", id);
        data.putString("InAppTitle", "Study more");
        data.putString("InAppDescription", "Burns, updated");
        data.putString("InAppImagePortraitUrl", IMAGE);
        data.putString("InAppImageLandscapeUrl", IMAGE);
        data.putString("InAppPrimaryButtonText", "Read");
        data.putString("AndroidLink", "https://www.vendor.example/burns");
        return data;
    }

    /**
     * Fails the test at once when no showing dialog has the in-app title view.
     */
    private static Dialog inAppMessage() {
        Dialog message = shownWith(R.id.inAppTitle);
        assertNotNull(message);
        return message;
    }

    private static Dialog shownWith(int view) {
        // Idles the main looper first so dialogs from posted work are shown, then returns the
        // first showing dialog that contains the view, or null.
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(view) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The user's answer to the app's last permission request, as the system delivers it. */
    private static void answer(HomeActivity home, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Calls the activity's callback directly, reusing the request's code and permission names
        // with one result, then idles so any dialog it posts appears.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        ShadowLooper.idleMainLooper();
    }
}
