package com.telbeza.constellation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Static helpers for calls that need a newer API level than the app's minimum.
 */
public final class ApiCompatHelper {

    public static Notification.Builder createBuilder(Context context, String NotificationID) {
        return new Notification.Builder(context, NotificationID);
    }

    public static NotificationChannel createChannel(String channelName, CharSequence channelDesc, int importance) {
        return new NotificationChannel(channelName, channelDesc, importance);
    }

    public static Intent registerReceiver(HomeActivity homeActivity, BroadcastReceiver onDownloadComplete, IntentFilter intentFilter, int receiver_exported) {
        return homeActivity.registerReceiver(onDownloadComplete, intentFilter, receiver_exported);
    }

    public static void noOp() {
    }


    public static boolean shouldShowRationale(HomeActivity homeActivity, String permission) {
        return homeActivity.shouldShowRequestPermissionRationale(permission);
    }


    public static void noOpSecond() {
    }
}
