/*
 * Turns the notification entries from Professions.json into delayed local notifications.
 * scheduleBuzzNotifications enqueues one WorkManager request per entry, each delayed by its
 * interval from the moment of scheduling and tagged so isNotificationScheduled and
 * cancelScheduledNotifications can find the group. When a request runs, BuzzNotificationWorker
 * passes its data back to sendBuzzLocalNotification. That method posts the notification with a tap
 * intent to HomeActivity that carries the entry's message. Posting the entry marked last records a
 * per-customer sent flag, which isBuzzNotificationSent reads.
 */
package com.telbeza.constellation.buzz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.PrefUtils;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuzzNotificationHelper {

    /**
     * Assigned at the start of each send, before the channel is created, because
     * createNotificationChannel reads this field.
     */
    private static NotificationManager notificationManager;
    private static final String CHANNEL_NAME = "BuzzNotifications";
    private static final String CHANNEL_DESCRIPTION = "Buzz Notifications Channel";


    /**
     * Schedules nothing unless the profession is enabled and entries exist. Each entry's index
     * becomes its notification id and PendingIntent request code, so entries don't replace one
     * another. For example, intervals 60 and 3600 give id 0 after one minute and id 1, marked
     * last, after one hour, both counted from this call.
     */
    public static void scheduleBuzzNotifications(String profession) {
        JSONArray entries = BuzzHelper.getNotificationEntries();
        if (BuzzHelper.toShowLocalNotification(profession) && entries.length() > 0) {
            for (int i = 0; i < entries.length(); i++) {
                try {
                    JSONObject entry = entries.getJSONObject(i);
                    String title = entry.getString(BuzzHelper.KEY_NOTIFICATION_TITLE);
                    String body = entry.getString(BuzzHelper.KEY_NOTIFICATION_BODY);
                    int interval = entry.getInt(BuzzHelper.KEY_NOTIFICATION_INTERVAL);
                    String message = entry.getString(BuzzHelper.KEY_NOTIFICATION_MESSAGE);
                    Data.Builder builder  = new Data.Builder()
                            .putString(BuzzHelper.KEY_NOTIFICATION_TITLE, title)
                            .putString(BuzzHelper.KEY_NOTIFICATION_BODY, body)
                            .putInt(BuzzHelper.KEY_NOTIFICATION_INTERVAL, interval)
                            .putString(BuzzHelper.KEY_NOTIFICATION_MESSAGE, message)
                            .putInt(BuzzHelper.KEY_NOTIFICATION_ID, i);
                    // Only the final index carries isLast, which later sets the sent flag.
                    if (i == (entries.length() - 1)){
                        builder.putBoolean(BuzzHelper.KEY_NOTIFICATION_IS_LAST, true);
                    }
                    OneTimeWorkRequest notificationWorkRequest =
                            new OneTimeWorkRequest.Builder(BuzzNotificationWorker.class)
                                    .setInitialDelay(interval, TimeUnit.SECONDS)
                                    .setInputData(builder.build())
                                    .addTag(BuzzHelper.NOTIFICATION_WORK_TAG)
                                    .build();

                    WorkManager.getInstance(ConstellationApplication.getAppContext())
                            .enqueue(notificationWorkRequest);
                } catch (JSONException e) {
                    // An entry lacking a field is skipped; the remaining entries are still
                    // scheduled.
                    e.printStackTrace();
                }
            }
        }
    }

    private static void createNotificationChannel() {
        // Channels exist only from Android O; recreating one with the same id does not add a
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), CHANNEL_NAME, importance);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * For example, package a.b gives a.b_BuzzNotifications, the same id for channel creation and
     * for the builder.
     */
    private static String getChannelId() {
        return ConstellationApplication.getAppContext().getPackageName()
                + "_" + CHANNEL_NAME;
    }

    static void sendBuzzLocalNotification(String title, String body, String message, int id, boolean isLast){
        // Fetched first so createNotificationChannel and notify below have a manager to use.
        notificationManager = (NotificationManager) ConstellationApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            notificationBuilder = new Notification.Builder(ConstellationApplication.getAppContext(), getChannelId());
        }else {
            notificationBuilder = new Notification.Builder(ConstellationApplication.getAppContext());
        }
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(body);
        notificationBuilder.setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setStyle(bigTextStyle)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(getPendingIntent(id, message));
        // Posting again with the same id replaces the earlier notification with that id.
        notificationManager.notify(id, notificationBuilder.build());
        if (isLast){
            setBuzzNotificationSent(true);
        }
    }

    /**
     * The request code is the entry id, so each entry gets its own PendingIntent.
     * FLAG_UPDATE_CURRENT refreshes the message extra when an id is reused, and FLAG_IMMUTABLE is
     * added from API 23.
     */
    private static PendingIntent getPendingIntent(int id, String message) {
        Intent resultIntent = new Intent(ConstellationApplication.getAppContext(), HomeActivity.class);
        resultIntent.putExtra(Constants.EXTRA_BUZZ_MESSAGE, message);
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getActivity(ConstellationApplication.getAppContext(), id, resultIntent, flag);
    }

    /**
     * Blocks the calling thread until WorkManager returns the tagged work. Returns true if any of
     * that work is running or enqueued, and false when there is none or the lookup fails or is
     * interrupted.
     */
    public static boolean isNotificationScheduled() {
        ListenableFuture<List<WorkInfo>> workInfos = WorkManager.getInstance(ConstellationApplication.getAppContext()).getWorkInfosByTag(BuzzHelper.NOTIFICATION_WORK_TAG);
        try{
            boolean isRunning = false;
            List<WorkInfo> workInfoList = workInfos.get();
            for(WorkInfo workInfo : workInfoList){
                isRunning |= (workInfo.getState() == WorkInfo.State.RUNNING)|(workInfo.getState()== WorkInfo.State.ENQUEUED);
            }
            return isRunning ;
        }catch(ExecutionException e){
            e.printStackTrace();
            return false;
        }catch(InterruptedException e){
            e.printStackTrace();
            return false;
        }
    }

    public static void cancelScheduledNotifications() {
        // Cancels pending tagged work but leaves the sent flag unchanged.
        WorkManager.getInstance(ConstellationApplication.getAppContext()).cancelAllWorkByTag(BuzzHelper.NOTIFICATION_WORK_TAG);
    }

    private static void setBuzzNotificationSent(boolean flag) {
        // The flag is kept under the current customer id, so each customer has a separate value.
        PrefUtils.saveBooleanPreference(BuzzHelper.getKeyForBuzzNotification(PrefUtils.getSkyscapeCustomerId()), flag);
    }

    public static boolean isBuzzNotificationSent() {
        return PrefUtils.getBooleanPreference(BuzzHelper.getKeyForBuzzNotification(PrefUtils.getSkyscapeCustomerId()));
    }
}
