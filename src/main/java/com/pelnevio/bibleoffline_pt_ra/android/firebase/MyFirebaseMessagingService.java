/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging. For each message,
 * onMessageReceived passes the notification and data map to showNotification. showNotification
 * works out the title and body, which may come from string resources named in the payload. It
 * appends them to a JSON array under "inbox" in the "Options" preferences, copies selected data
 * keys into an Intent for one of two main activities, and posts a notification that opens it. On a
 * new token, savePushSettings reads the stored push options and the device language and passes
 * them to ThemeUtils.syncPushSettings, and then the token is registered with the Facebook app
 * events logger.
 */
package com.pelnevio.bibleoffline_pt_ra.android.firebase;

import com.facebook.appevents.AppEventsLogger;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters2.ThemeUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Reassigned to the "Options" preferences at the start of each showNotification and
     * savePushSettings call, so it holds no state between calls.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    private BackupManager backupManager;
    
    /**
     * Stay 0 until savePushSettings loads them from "pushday" and "pushdayF", which default to 1
     * there.
     */
    int pushDay = 0;
    int pushDayFlag = 0;


    /**
     * Looks up a string resource by its name. If no resource has that name, getIdentifier returns
     * 0 and getString(0) throws; inside showNotification that exception lands in the empty catch.
     */
    private String getStringByName(String name){
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(name, "string", packageName);
        return getString(resId);
    }
    
    /**
     * A JSONException from the inbox write propagates to onMessageReceived, which swallows it, so
     * no notification is posted in that case.
     */
    private void showNotification(RemoteMessage remoteMessage, Map remoteMessage_data) throws JSONException {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        // 1 - drawer
        int escolheumenu = prefs.getInt("escolheumenu", 1);
        
        // A stored value of 1 selects the drawer activity, and 1 is also the default when
        // "escolheumenu" was never written.
        Intent intent = new Intent(this, YourAppMainActivity.class);
        if (escolheumenu == 1) {
            intent = new Intent(this, YourAppMainActivityDrawer.class);
        }
        int icon = R.drawable.ic_notification_push;
        
        // getNotification() is null for data-only messages. The resulting exception is swallowed
        // by onMessageReceived, so such a message is neither stored nor shown.
        String notificationBody = remoteMessage.getNotification().getBody();
        
        
        String notificationTitle =  remoteMessage.getNotification().getTitle();

        
        // The body and title steps share one try. If the body format throws, the title is not
        // localized either and both keep their plain values.
        try {
            if(remoteMessage.getNotification().getBodyLocalizationKey() !=  null && !remoteMessage.getNotification().getBodyLocalizationKey().isEmpty())
            {
                String bookNames2[] = remoteMessage.getNotification().getBodyLocalizationArgs();
                // The named resource acts as a format string for the first two localization args.
                // For example, "%1$s %2$s" with args A and B gives "A B". Fewer than two args
                // throws and the plain body is kept.
                notificationBody = String.format(getStringByName(remoteMessage.getNotification().getBodyLocalizationKey()), bookNames2[0], bookNames2[1]);
            }
            if(remoteMessage.getNotification().getTitleLocalizationKey() !=  null && !remoteMessage.getNotification().getTitleLocalizationKey().isEmpty())
            {
                notificationTitle = getStringByName(remoteMessage.getNotification().getTitleLocalizationKey());
            }    
        } catch (Exception e_a) {
            
        }

        // The inbox (InboxMainActivity) lists the kept messages, oldest first in "inbox".
        JSONArray inbox = new JSONArray(prefs.getString("inbox", "[]"));
        // Each message is appended at the end of the array; no size limit is applied here.
        inbox.put(new JSONObject().put("titulo", notificationTitle).put("conteudo", notificationBody));
        prefs.edit().putString("inbox", inbox.toString()).apply();
        // Asks Android Backup to schedule a backup of the changed preferences.
        backupManager.dataChanged();

        // push addicionar ao intent parametros
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each data key is copied into the Intent only when it is present and non-empty.
        if(remoteMessage_data.get("classw") !=  null && !remoteMessage_data.get("classw").toString().isEmpty()) {
        
            intent.putExtra("classw", remoteMessage_data.get("classw").toString()); 

        }
        if(remoteMessage_data.get("urlw") !=  null && !remoteMessage_data.get("urlw").toString().isEmpty()) {
        
            intent.putExtra("urlw", remoteMessage_data.get("urlw").toString()); 

        }
        if(remoteMessage_data.get("titlew") !=  null && !remoteMessage_data.get("titlew").toString().isEmpty()) {
        
            intent.putExtra("titlew", remoteMessage_data.get("titlew").toString()); 

        }
        
        // When "livrow" is set, "capw" and "verw" are also read. If either is missing, toString
        // throws after the inbox was already saved, so the message is stored but no notification
        // appears.
        if(remoteMessage_data.get("livrow") !=  null && !remoteMessage_data.get("livrow").toString().isEmpty()) {
        
            intent.putExtra("livrow", remoteMessage_data.get("livrow").toString()); 
            intent.putExtra("capw", remoteMessage_data.get("capw").toString()); 
            intent.putExtra("verw", remoteMessage_data.get("verw").toString()); 

        }
        

        
        // Uses FLAG_IMMUTABLE on Android 12 and later, and FLAG_ONE_SHOT below that.
        int FLAG_IMMUTABLE_ = PendingIntent.FLAG_IMMUTABLE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            FLAG_IMMUTABLE_ = PendingIntent.FLAG_ONE_SHOT;
        }
            Log.v("MyFirebaseMsgService", String.valueOf(intent.getExtras()));

        
        // The message hash serves as the request code so that different messages usually get
        // distinct PendingIntents with their own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                remoteMessage.hashCode(), intent, FLAG_IMMUTABLE_);
        
        
        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
         // On Android 8 and later this posts only to an existing channel with id "verseday"; no
         // channel is created here.
         NotificationCompat.Builder notificationBuilder =
                  new NotificationCompat.Builder(this, "verseday")
                        .setSmallIcon(icon)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationBody).setAutoCancel(true)
                        .setSound(notificationSoundUri)
                        .setColor( Color.parseColor("#A31D12"))
                        .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 means each new message replaces the previous notification.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        
        
        
    }
    
        
    private void savePushSettings(String refreshedToken) {
        
        backupManager = new BackupManager(this);
        
        
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        
        
        
        
        pushDay = prefs.getInt("pushday", 1);
        pushDayFlag = prefs.getInt("pushdayF", 1);
        
        int pushplano = prefs.getInt("pushplanoF", 1);
        int pushdata = prefs.getInt("pushdataF", 1);
        int pushdomingo = prefs.getInt("pushdomingoF", 1);
        int pushnews = prefs.getInt("pushnewsF", 1);
        
        Boolean check_compra_apostolica = prefs.getBoolean("compra_apostolica", false);
        
        // Becomes "en" for any language code not containing "pt". For example, "pt" stays "pt" and
        // "es" becomes "en".
        String langDph = "pt";
        try {
            if (Locale.getDefault().getLanguage() != null) {
                if (!Locale.getDefault().getLanguage().contains("pt")) {
                    langDph = "en";
                }
            }
        } catch (Exception e_a) {
            
        }


        ThemeUtils.syncPushSettings(this, langDph, check_compra_apostolica, pushdomingo, pushdata, pushplano, pushnews, pushDay, pushDayFlag);
    
        
    }
    
    // Called when a push message arrives.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Every exception is swallowed without logging, so a malformed message produces no
        // notification.
        try {
            showNotification(remoteMessage, remoteMessage.getData());
            
        } catch (Exception e) {
            
        }
    }


    // Called when the messaging token is refreshed.
    @Override
    public void onNewToken(String s) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + s);

        // Settings are synced before the token is registered. An exception here propagates out of
        // onNewToken, while a failure of the registration is only logged.
        savePushSettings(s);
        try {
            synchronized (this) { 
                AppEventsLogger.setPushNotificationsRegistrationId(s);
            }
        } catch (Exception e) {
            Log.e("test", "Failed to complete token refresh", e);
        }

    }



}
