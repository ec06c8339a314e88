/*
 * Runs one scheduled notification by reading the values put into its input data at enqueue time
 * and handing them to BuzzNotificationHelper.sendBuzzLocalNotification. It always reports success,
 * so WorkManager does not retry. A missing id falls back to -1 and a missing isLast falls back to
 * false.
 */
package com.telbeza.constellation.buzz;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class BuzzNotificationWorker extends Worker {

    public BuzzNotificationWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String title = getInputData().getString(BuzzHelper.KEY_NOTIFICATION_TITLE);
        String body = getInputData().getString(BuzzHelper.KEY_NOTIFICATION_BODY);
        int interval = getInputData().getInt(BuzzHelper.KEY_NOTIFICATION_INTERVAL,-1);
        int id = getInputData().getInt(BuzzHelper.KEY_NOTIFICATION_ID,-1);
        String message = getInputData().getString(BuzzHelper.KEY_NOTIFICATION_MESSAGE);
        boolean isLast = getInputData().getBoolean(BuzzHelper.KEY_NOTIFICATION_IS_LAST,false);
        BuzzNotificationHelper.sendBuzzLocalNotification(title, body, message, id, isLast);
        return Result.success();
    }
}
