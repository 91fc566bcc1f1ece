/*
 * Posts the daily reading-plan reminder when its broadcast arrives, but only if the "pushplanoF"
 * preference equals 1. The text formats the plan title from the intent into a string resource.
 * Tapping the notification opens the home activity chosen by the "escolheumenu" preference,
 * carrying a "classw" extra of "newplanoapo". The "notId" from the intent, 100 by default, is both
 * the PendingIntent request code and the notification id, so reminders with different ids don't
 * replace each other.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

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

public class Notification_APOPlano_Receiver extends BroadcastReceiver {
    // Backup
    private BackupManager backupManager;
    public int defaultNotId = 100;
    private SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Backup
        backupManager = new BackupManager(context);
        // Pegar dados frefeencias
        prefs =
                context.getSharedPreferences("Options", Context.MODE_PRIVATE);

        // Only the value 1 enables the reminder; the default 0 and any other value skip it
        // entirely.
        int id=prefs.getInt("pushplanoF",0);
        if(id==1) {
            // Numero de notificação
            int notId = intent.getIntExtra("notId", 100);
            String notehtml = intent.getStringExtra("titPlano");
            String titNot = String.format(context.getString(R.string.dailyplano), notehtml);

            // Notificação
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Qual menu abrir
            int escolheu = prefs.getInt("escolheumenu", 1);
            Intent notificationIntent = new Intent(context, YourAppMainActivity.class );
            // The value 1, which is also the default, picks the drawer home; any other value keeps
            // YourAppMainActivity.
            if(escolheu==1) notificationIntent = new Intent(context, YourAppMainActivityDrawer.class );
            // Tela a abrir
            String classw="newplanoapo";
            notificationIntent.putExtra("classw", classw);
            // If the chosen activity is already in the task, CLEAR_TOP closes the activities above
            // it instead of stacking a new copy on top.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there; older versions use only FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // With the same notId, FLAG_UPDATE_CURRENT overwrites the extras of the earlier
            // pending intent; different ids keep separate ones.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notId, notificationIntent, flag);
            // Cor notificação
            int colorgb=Color.parseColor("#A31D12");
            // Som notificação
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Contrução notificação
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "plano")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(context.getString(R.string.callplano))
                .setContentText(titNot)
                .setAutoCancel(true)
                .setSound(sound)
                .setColor(colorgb);
            // Construir notificação
            mNotificationManager.notify(notId, notificationBuilder.build());
        }
    }
}
