/*
 * Plays one chapter's audio in a started and bindable service, exposed through a media session and
 * a media-style notification. onStartCommand reads the version, book and chapter from the
 * "Options" preferences to build the title and version name. It then points the MediaPlayer at
 * either a remote URL or a file under the app's external files directory, creates a fresh
 * MediaSessionCompat and controller, and starts async preparation; onPrepared starts playback.
 * Notification buttons send intents back to this service, and handleMediaAction forwards their
 * actions to the session callbacks, which update the notification and the player. Bound clients
 * use LocalBinder to drive the player directly, and a broadcast receiver handles "stop" and
 * "pause".
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.adapters2.ThemeUtils;

public class AudioPlaybackService extends  Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener { 
 
    private BackupManager backupManager;

    /**
     * Returned by onBind; its getService gives bound clients this service instance.
     */
    private final IBinder binder = new LocalBinder();

    private final Random random = new Random();

    /**
     * Created once in onCreate, reset for each new start that carries a URL, and released in
     * onDestroy.
     */
    MediaPlayer player;

    /**
     * Registered as the listener only when the session's onPlay calls requestAudioFocus. Gaining
     * focus resumes playback at full volume, any loss pauses, and a duckable loss lowers the
     * volume to 30%.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Here you respond to the various changes in the audio focus
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: {
                if (player != null) {
                    if (!player.isPlaying())
                        player.start();
                    player.setVolume(1.0f, 1.0f);
                }
                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS: {
                if (player.isPlaying())
                    player.pause();
                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                player.pause();
                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                if (player != null)
                    player.setVolume(0.3f, 0.3f);
                break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("AudioPlaybackService", "IBinder");
        return binder;
    }

    /**
     * Stopping the service at the end of the track leads to onDestroy, which releases the player
     * and removes the foreground notification.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("AudioPlaybackService", "ACABEI");
        stopSelf();
    }

    @Override
      public void onCreate() {
        super.onCreate();
        Log.v("AudioPlaybackService", "onCreate");
        player = new MediaPlayer();




        // The listeners are set before any prepareAsync, so onPrepared fires for every source
        // prepared later.
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        
        

        IntentFilter filter = new IntentFilter();
        filter.addAction("stop");
        filter.addAction("pause");
        // Registered on the application context so it can be unregistered from there in onDestroy.
        ContextCompat.registerReceiver(getApplicationContext(), controlReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is stopped before it is released. After release it must not be touched again,
        // including by the receiver or by bound clients.
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        if (session != null)
            session.release();
        
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            mAudioManager.abandonAudioFocus(this);
        } catch (Exception ex) {
        }

        // Removes the foreground notification, and the receiver is unregistered after that.
        stopForeground(true);
        
        
        try {

            if(controlReceiver != null)
                getApplicationContext().unregisterReceiver(controlReceiver);
        } catch (Exception ex) {
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The media player is done preparing, so playback can start.
        Log.d("AudioPlaybackService", "MediaPlayer prepared. Music will play now.");

        
        // Playback starts here without requesting audio focus; focus is requested only when the
        // session's onPlay runs.
        player.start();

    }
    /**
     * Shared by the foreground notification, the session's onStop cancel and stop().
     */
    final int notificationId = 1;
    MediaSessionCompat session;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            Log.v("AudioPlaybackService", "onStartCommand");
            backupManager = new BackupManager(getApplicationContext());

            prefs = getSharedPreferences("Options", MODE_PRIVATE);
            version = prefs.getString("versaob", getString(R.string.versao_inicial));


            bookId = prefs.getString("livro", "01O");
            bookNames = ThemeUtils.getBookNames(version, getApplicationContext());



            audioUrl = intent.getStringExtra("audio_url");

            chapter = String.valueOf(prefs.getInt("cap", 1));
            // For example, book "Gênesis", label "Capítulo:" and chapter 3 give "Gênesis Capítulo
            // 3", because the colon is stripped from the label.
            title = bookNames[ThemeUtils.getBookIndex(bookId)] + " " + getString(R.string.key_capitulo).replace(":", "") + " " + (chapter);


            bookExtra = intent.getStringExtra( "01O" );
            // Playback speed defaults to 1 when the extra is absent.
            speed = intent.getFloatExtra( "speed", 1 );

            boolean urlhttp = intent.getBooleanExtra( "urlhttp", false );






            if(version == null) {version= "acf";}  
            // The language code picks the cover-image folder that showNotification loads from.
            if( ThemeUtils.isPortugueseVersion( version )) {
                languageCode = "PT";
            } else if( ThemeUtils.isSpanishVersion( version )) {
                languageCode = "ES";
            } else {
                languageCode = "EN";
            }

        String serverPath = ThemeUtils.getBaseUrl() + "/androidauto/";
            
        // Overrides the field's initial URL on every start.
        baseUrl =serverPath ;

        List<String> list1 = new ArrayList<>(Arrays.asList(getResources().getStringArray( R.array.versioncode_array )));

        //Convert list to string array
        String  versions[] = new String[list1.size()];
        list1.toArray(versions);

        // Each array entry has the form "code;name". For example, "xyz;Some Name" sets versionName
        // to "Some Name" when version is "xyz". With no match, versionName keeps its earlier
        // value, and an entry without ';' throws into the catch below, which stops the service.
        for (int i = 0; i < versions.length; i++) {

            String[] versiondata = versions[i].split(";");

            String v1 = versiondata[0];


            if (v1.contentEquals(version)) {
                versionName =  versiondata[1];
            }


        }
            

            
            if (audioUrl != null) {

                Uri uri;
                // When urlhttp is false, audioUrl is a path relative to getExternalFilesDir(null).
                if (urlhttp) {
                   uri  = Uri.parse(audioUrl); 
                } else {

                    File dirFiles = this.getApplicationContext().getExternalFilesDir(null);
                    Log.v("AudioPlaybackService", audioUrl);
                    uri  = Uri.fromFile(new File(dirFiles, audioUrl));
                }

                // Returns the player to the idle state, so setDataSource is allowed again after a
                // previous chapter.
                player.reset();



                ComponentName mediaButtonReceiverComponent = new ComponentName(this.getApplicationContext(), RemoteControlReceiver.class);

                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

                // Uses immutable plus update-current on Android 12 and later, and only
                // update-current below that.
                int FLAG_IMMUTABLE = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    FLAG_IMMUTABLE = PendingIntent.FLAG_UPDATE_CURRENT;
                }
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0, mediaButtonIntent, FLAG_IMMUTABLE);
                // The previous session is released before a new one replaces it for the new
                // chapter.
                if (session != null)
                    session.release();
                session = new MediaSessionCompat(this.getApplicationContext(), "example player session", mediaButtonReceiverComponent, mediaPendingIntent);

                session.setCallback(new MediaSessionCompat.Callback() {

                    @Override
                    public void onSkipToPrevious() {
                        super.onSkipToNext();
                        Log.v("AudioPlaybackService", "voltar");
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        Log.v("AudioPlaybackService", "stop");
                        //cancelar notificacao
                        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        try {
                            notificationManager.cancel(notificationId);
                        } catch (Exception ex) {
                        }

                        Intent intent = new Intent(getApplicationContext(), AudioPlaybackService.class);
                        stopService(intent);

                        player.stop();

                        stopForeground(true);

                        stopSelf();
                    }

                    @Override
                    public void onFastForward() {
                        super.onFastForward();
                        Log.v("AudioPlaybackService", "fastforward");
                    }

                    @Override
                    public void onPause() {
                        super.onPause();
                        Log.v("AudioPlaybackService", "pause");

                        // The notification is switched to show a play button before the player
                        // pauses.
                        showNotification(createAction(R.drawable.ic_play_notification, getString(R.string.audio_play),"action_play"));



                        if (player.isPlaying())
                            player.pause();
                    }

                    @Override
                    public void onPlay() {
                        super.onPlay();

                        // If focus is denied, neither the notification nor the player changes.
                        boolean audioFocusRequested = requestAudioFocus();
                        if (!audioFocusRequested)
                            return;
                        Log.v("AudioPlaybackService", "play");

                        showNotification(createAction(R.drawable.ic_pause_notification, getString(R.string.audio_pause),"action_pause"));

                        if (!player.isPlaying())
                            player.start();
                    }

                    @Override
                    public void onRewind() {
                        super.onRewind();
                        Log.v("AudioPlaybackService", "rewind");
                    }

                    @Override
                    public void onSkipToNext() {
                        super.onSkipToNext();
                        Log.v("AudioPlaybackService", "avancar");
                    }


                });

                // Used by handleMediaAction. It stays null until a start that carries "audio_url"
                // succeeds.
                controller = new MediaControllerCompat( this.getApplicationContext(), session.getSessionToken());


                if (urlhttp) {
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(audioUrl);                
                } else {
                    player.setDataSource(this.getApplicationContext(), uri);
                }

                // The player starts later in onPrepared.
                player.prepareAsync();



                // Speed is applied only on API 23 and later; setSpeed2 changes it afterwards.
                if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.M)) {
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
                }



            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure stops the service, yet handleMediaAction below still runs for this
            // intent.
            stopSelf();
            }

        // Runs after setup, so an action in the same intent uses the controller that was just
        // created.
        handleMediaAction(intent);

        return super.onStartCommand(intent, flags, startId);
    }


    // CONFIGURATION
    Context context;
    MediaControllerCompat controller;
    String audioUrl;
    String bookExtra;


    String title;
    String bookNames[];
    String bookId;
    float speed;

    /**
     * Shown as the notification text until a matching entry in versioncode_array replaces it.
     */
    String versionName = "Almeida Corrigida e Fiel";
    String languageCode = "EN";
    String chapter;
    String baseUrl  = "https://media.example/androidauto/";
    private SharedPreferences prefs;
    String version;




    // END CONFIGURATION


    private void showNotification(NotificationCompat.Action playpause ) {
        // Puts the given play or pause action first and stop second, matching
        // setShowActionsInCompactView(0, 1). The close intent also fires when the user dismisses
        // the notification.
        try {

            Intent intentClose = new Intent(this.getApplicationContext(), AudioPlaybackService.class);
            intentClose.setAction("action_stop");
            int FLAG_IMMUTABLE = PendingIntent.FLAG_IMMUTABLE;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                FLAG_IMMUTABLE = PendingIntent.FLAG_ONE_SHOT;
            }
            PendingIntent pendingIntentClose = PendingIntent.getService(this.getApplicationContext(), 1, intentClose, FLAG_IMMUTABLE);

            
            MediaStyle mediaStyle = new MediaStyle()
                    .setMediaSession( session.getSessionToken())
                    .setShowActionsInCompactView(0, 1);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"audio")
                    .setSmallIcon(R.drawable.ic_notification_audio)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentText(versionName).setContentTitle(title).setDeleteIntent(pendingIntentClose)
                    .setStyle(mediaStyle);
            
            builder.addAction(playpause);



            builder.addAction(createAction(R.drawable.ic_stop_notification, getString(R.string.audio_stop), "action_stop"));

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from( this.getApplicationContext());
            // Posts the notification with the same id that startForeground uses, so both refer to
            // one notification.
            notificationManager.notify(notificationId, builder.build());

            // Keep the service in the foreground while the audio plays.
            this.startForeground(notificationId, builder.build());

            // For example, code PT and book "01O" load ".../livros_PT/01O.jpg". On success the
            // notification is posted again with the cover as large icon; on failure it stays
            // without one.
            Picasso.get().load(baseUrl + "livros_" + languageCode+ "/" + bookId + ".jpg").resize(250, 250).
                    into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            builder.setLargeIcon(bitmap);
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from( getApplicationContext());
                            notificationManager.notify(notificationId, builder.build());

                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }

                    });

        } catch (Exception ex) {
        }
    }

    public static void cancelNotification(Context ctx, int notifyId) {
        try {
            String ns = NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
            nMgr.cancel(notifyId);
        } catch (Exception ex) {
        }
    }

    /**
     * "stop" halts the player, leaves the foreground state and stops the service. "pause" toggles
     * between pausing and resuming without touching the notification or audio focus.
     */
    final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            
                AudioPlaybackService.this.context = context;

                if (action.equals("stop")){
                    AudioPlaybackService.this.player.stop();

                    AudioPlaybackService.this.stopForeground(true);

                    stopSelf();



                }else if (action.equals("pause")){
                    if (AudioPlaybackService.this.player.isPlaying()) {

                        AudioPlaybackService.this.player.pause();
                    } else {
                        AudioPlaybackService.this.player.start();

                    }
                }

        }

    };

    
    /**
     * Matches the "action_*" strings sent by notification actions, ignoring case, and forwards
     * them to the session's transport controls. Only play, pause and stop are wrapped in try, so a
     * null controller is ignored for those three alone.
     */
    private void handleMediaAction(Intent intent) {
        if (intent != null) {

            if (intent.getAction() != null) {

                String action = intent.getAction();

                if (action.equalsIgnoreCase("action_play")) {
                    try {

                        controller.getTransportControls().play();
                    } catch (Exception ex) {
                    }
                } else if (action.equalsIgnoreCase("action_pause")) {
                    try {

                        controller.getTransportControls().pause();
                    } catch (Exception ex) {
                    }
                } else if (action.equalsIgnoreCase("action_fast_forward")) {


                    controller.getTransportControls().fastForward();
                } else if (action.equalsIgnoreCase("action_rewind")) {


                    controller.getTransportControls().rewind();
                } else if (action.equalsIgnoreCase("action_previous")) {


                    controller.getTransportControls().skipToPrevious();
                } else if (action.equalsIgnoreCase("action_next")) {


                    controller.getTransportControls().skipToNext();
                } else if (action.equalsIgnoreCase("action_stop")) {
                    try {

                        controller.getTransportControls().stop();
                    } catch (Exception ex) {
                    }

                }


            } 


        }

    }

    /**
     * Binder whose getService gives bound clients this running service instance.
     */
    public class LocalBinder extends Binder {
        public AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }

    }
    
        /**
         * Returns false only when the request is answered with something other than granted; if
         * the call itself throws, it returns true.
         */
        private boolean requestAudioFocus() {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                   boolean bResult = true;
            try {
            
                int result = mAudioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if( result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) bResult = false;
            } catch (Exception ex) {
            } 

                return bResult;
            }
    
    
    /**
     * These direct controls bypass the session, so the notification's play or pause button is not
     * updated.
     */
    public void pause() {


        player.pause();

    }
    public void seekTo(int milliseconds) {

        player.seekTo(milliseconds);

    }
    public void play() {


        player.start();

    }

    /**
     * Removes the notification but leaves the service running.
     */
    public void stop() {


        player.stop();

        stopForeground(true);

        cancelNotification(this.getApplicationContext(),notificationId);
    }
    public int getDuration() {
        return player.getDuration();
    }

    /**
     * Formats the duration as minutes and seconds. For example, 125000 ms is 2 minutes and 125 −
     * 120 = 5 seconds, giving "02:05". Minutes are not wrapped into hours, so 3,725,000 ms gives
     * "62:05".
     */
    public String getDurationText() {
        long duration = player.getDuration();
        return String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

    }

    /**
     * Works only on API 23 and later, and errors are ignored.
     */
    public void setSpeed2(float speed){
        if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.M)) {
            try {

                player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
            } catch (Exception ex) {
            } 
        }

    }
    
        /**
         * The intent targets this service with the given action, so a tap reaches onStartCommand
         * and then handleMediaAction. Every action uses request code 1, but different action
         * strings still yield distinct PendingIntents.
         */
        public NotificationCompat.Action createAction(int icon, String title, String intentAction) {

            Intent intent = new Intent(this.getApplicationContext(), AudioPlaybackService.class);
            intent.setAction(intentAction);

            int FLAG_IMMUTABLE = PendingIntent.FLAG_IMMUTABLE;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                FLAG_IMMUTABLE = PendingIntent.FLAG_ONE_SHOT;
            }
            PendingIntent pendingIntentClose =   PendingIntent.getService(this.getApplicationContext(), 1, intent, FLAG_IMMUTABLE);

            return new NotificationCompat.Action.Builder(icon, title, pendingIntentClose).build();
        }
    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public String getTitle() {
        return title;
    }

}
