/*
 * Runs background tasks as a started service and shows their notifications. A synchronized task
 * counter stops the service once it drops to zero or below, so subclasses must call taskStarted
 * before each piece of work and taskFinished exactly once when it ends. Progress is posted under
 * notification id 0 on the "audio" channel, and the final result under id 1 with an intent that
 * opens an activity. dismissProgressNotification removes only the progress one.
 */
package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelnevio.bibleoffline_pt_ra.R;

public abstract class BaseTaskService extends Service {

    private static final String TAG = "MyBaseTaskService";

    private int taskCount = 0;

    /**
     * Synchronized so concurrent start and finish calls cannot lose an update to the shared count;
     * any count at or below zero, including a negative one from an extra finish, stops the
     * service.
     */
    private synchronized void changeNumberOfTasks(int delta) {
        Log.d(TAG, "changeNumberOfTasks:" + taskCount + ":" + delta);
        taskCount += delta;

        if (taskCount <= 0) {
            // No more tasks are running, stop the service
            Log.d(TAG, "stopping");

            stopSelf();
        }
    }

    /**
     * Pairs with taskFinished; a start without a matching finish keeps the service alive.
     */
    public void taskStarted() {
        changeNumberOfTasks(1);
    }

    public void taskFinished() {
        changeNumberOfTasks(-1);
    }

    /**
     * Cancels only id 0, the one showProgressNotification reuses; the result notification under id
     * 1 stays.
     */
    protected void dismissProgressNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.cancel(0);
    }

    protected void showActivityNotification(String caption, Intent resultIntent, boolean success) {
        // FLAG_IMMUTABLE is required from Android 12 (S) on; with request code 0 and
        // FLAG_UPDATE_CURRENT, a newer result replaces the extras of any earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "audio")
                .setSmallIcon(success ? R.drawable.ic_check_circle_24dp : R.drawable.ic_error)
                .setContentTitle(getString(R.string.fcm_message_subject))
                .setContentText(caption)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 differs from the progress id 0, so a result can be shown while progress is being
        // dismissed.
        manager.notify(1, builder.build());
    }

    protected void showProgressNotification(String caption, long completedBytes, long totalBytes) {
        // Example: 512 of 2048 bytes gives 100*512/2048 = 25; multiplying before dividing keeps
        // integer precision, and an unknown total of 0 shows 0%.
        int percentComplete = 0;
        if (totalBytes > 0) {
            percentComplete = (int) (100 * completedBytes / totalBytes);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "audio")
                .setSmallIcon(R.drawable.ic_file_upload_24dp)
                .setContentTitle(getString(R.string.fcm_message_subject))
                .setContentText(caption)
                .setProgress(100, percentComplete, false)
                .setOngoing(true)
                .setAutoCancel(false);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id 0 replaces the previous progress notification on each call instead of
        // stacking new ones.
        manager.notify(0, builder.build());
    }
}
