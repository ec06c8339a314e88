/*
 * Each method forwards its arguments unchanged to one framework call and returns the result.
 * Callers such as HomeActivity check Build.VERSION before calling, so every newer-API call sits
 * behind one of these wrappers.
 */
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

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    /**
     * Forwards flags to the three-argument registerReceiver, which exists from Android 8.
     * HomeActivity calls it only on those versions and passes RECEIVER_EXPORTED.
     */
    public static Intent registerReceiver(HomeActivity homeActivity, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        return homeActivity.registerReceiver(receiver, intentFilter, flags);
    }

    public static void noOp() {
    }


    /**
     * HomeActivity reaches this only inside an SDK check. A false result there selects the
     * SETTINGS button over the re-request button.
     */
    public static boolean shouldShowRationale(HomeActivity homeActivity, String permission) {
        return homeActivity.shouldShowRequestPermissionRationale(permission);
    }


    public static void noOpSecond() {
    }
}
