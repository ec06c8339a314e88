/*
 * Builds and posts a system notification from the notification part of a push message.
 * displayNotification reads the title, body and optional image URL, creates the channel on Android
 * O and later, and downloads the image to use as the large icon. It then attaches a PendingIntent
 * that opens HomeActivity with the message's data map as extras. The shared static
 * notificationManager is set at the start of every display, before createNotificationChannel uses
 * it.
 */
package com.telbeza.constellation.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FirebaseNotificationHelper {

    /**
     * Every display posts under this one ID, so a new notification replaces the one already shown.
     */
    private static final int NOTIFICATION_ID = 0;
    private static final String CHANNEL_NAME = "FirebaseNotifications";
    private static final String CHANNEL_DESCRIPTION = "Firebase Notifications Channel";
    private static final String TAG = FirebaseNotificationHelper.class.getSimpleName();

    private static NotificationManager notificationManager;

    /**
     * Title, body and image all come from the message's notification part; a data-only message
     * (no such part) shows nothing.
     */
    public static void displayNotification(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();

        // The data map is passed on as intent extras, so HomeActivity receives the payload when
        // the notification is tapped.
        Map<String, String> data = remoteMessage.getData();

        Log.i("msg", title + " " + body);
        notificationManager = (NotificationManager) ConstellationApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This must run after notificationManager is assigned above, because the channel is
            // created through that field.
            createNotificationChannel();
            notificationBuilder = new Notification.Builder(ConstellationApplication.getAppContext(), getChannelId());

        } else {
            notificationBuilder = new Notification.Builder(ConstellationApplication.getAppContext());
        }

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(body);

        Bitmap icon = null;
        if(remoteMessage.getNotification().getImageUrl()!=null) {
            // The download runs on the calling thread. If it fails, icon stays null and the
            // notification shows without a large icon.
            icon = getBitmapfromUrl(remoteMessage.getNotification().getImageUrl().toString());
        }

        notificationBuilder.setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setStyle(bigTextStyle)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(getPendingIntent(data))
                .setLargeIcon(icon)
                .setSmallIcon(R.mipmap.ic_launcher);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Any exception while opening, connecting or decoding returns null. The finally blocks close
     * the stream and disconnect whether the call succeeds or fails.
     */
    private static Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }

        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    private static PendingIntent getPendingIntent(Map<String, String> data) {
        Intent intent = new Intent(ConstellationApplication.getAppContext(), HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes a HomeActivity already in the task come to the top and
        // receive the intent, instead of a new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
                Log.d(TAG, entry.getKey() + "  " + entry.getValue());
            }
        }

        int mPendingIntentFlag = 0;
        // FLAG_IMMUTABLE exists only from API 23 onward, so older versions get FLAG_UPDATE_CURRENT
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            mPendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // With request code 0 and the same target, every call matches the same PendingIntent, and
        // FLAG_UPDATE_CURRENT overwrites its extras with the newest data map.
        return PendingIntent.getActivity(ConstellationApplication.getAppContext(), 0, intent, mPendingIntentFlag);
    }

    private static void createNotificationChannel() {
        // Checked again so that a NotificationChannel, a class that older versions lack, is never
        // built there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(getChannelId(),
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static String getChannelId() {
        // For a package a.b the ID is a.b_FirebaseNotifications; the same ID both creates the
        // channel and builds the notification.
        return ConstellationApplication.getAppContext().getPackageName() + "_" + CHANNEL_NAME;
    }
}
