/*
 * Turns one media key press into an action string and starts AudioPlaybackService with it. The
 * toggle keys are resolved against the system's current music state.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * The media-button receiver of AudioPlaybackService's session: a headset or lock-screen key is
 * handed to the service as the notification action of the same name.
 */
public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only ACTION_DOWN is handled; since a press also delivers an ACTION_UP event, this makes
        // one press start the service once rather than twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return;
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY: action = "action_play"; break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE: action = "action_pause"; break;
            case KeyEvent.KEYCODE_MEDIA_NEXT: action = "action_next"; break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: action = "action_previous"; break;
            case KeyEvent.KEYCODE_MEDIA_STOP: action = "action_stop"; break;
            // The hook and play/pause keys become a toggle: if any music is playing they send
            // pause, otherwise play. With no AudioManager they fall back to play.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                action = audio != null && audio.isMusicActive() ? "action_pause" : "action_play"; break;
            // Any other key is ignored and no service is started.
            default: return;
        }
        context.startService(new Intent(context, AudioPlaybackService.class).setAction(action));
    }
}
