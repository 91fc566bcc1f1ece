/*
 * Posts a reading-plan reminder when its broadcast arrives, but only while the "pushplanoF" option
 * in the "Options" preferences equals 1. The plan title comes from the "titPlano" extra and is
 * formatted into the message. Tapping the notification opens the main screen, either the drawer
 * variant or the plain one depending on the "escolheumenu" setting. The "classw" extra set to
 * "newplano" goes with it. The "notId" extra serves both as the notification id and as the
 * PendingIntent request code.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

public class Notification_Plano_Receiver extends BroadcastReceiver {
    public int notificationId = 100;
    private SharedPreferences preferences;
    private BackupManager backupManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        backupManager = new BackupManager(context);

        preferences = context.getSharedPreferences("Options", Context.MODE_PRIVATE);


        // Any value other than 1, including the default 0 when the option was never saved, drops
        // the broadcast silently.
        if (preferences.getInt("pushplanoF",0) != 1) {
            return;
        }

        // Without a "notId" extra every reminder shares id 100, so each new one replaces the
        // previous one.
        int notId = intent.getIntExtra("notId", 100);
        String titplano = intent.getStringExtra("titPlano");

        String message = String.format(context.getString(R.string.notification_title_plan), titplano);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentys;
        PendingIntent pi;

        int menu = preferences.getInt("escolheumenu", 1);

        intentys = new Intent(context, YourAppMainActivity.class);
        // The default of 1 selects the drawer screen; any other stored value keeps the plain main
        // activity.
        if (menu == 1) {
            intentys = new Intent(context, YourAppMainActivityDrawer.class);
        }
        intentys.putExtra("classw", "newplano");
        intentys.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Android 12 (API level 31, "S") and later reject a PendingIntent without a mutability
        // flag, so FLAG_IMMUTABLE is added there only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        }
        // Using notId as the request code keeps a separate PendingIntent per id, and
        // FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
        pi = PendingIntent.getActivity(context, notId, intentys, flag);


        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String contentTitle = context.getString(R.string.notification_planleitura);
        // On Android 8 and later the notification only appears if a channel with id "plano" has
        // been created.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "plano")
                .setContentIntent(pi)
                .setSmallIcon(R.drawable.ic_stat_book_open)
                .setContentTitle(contentTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(Color.parseColor("#A31D12"));

        // Posting again with the same id replaces the visible notification instead of adding
        // another.
        notificationManager.notify(notId, notificationBuilder.build());
    }




}
