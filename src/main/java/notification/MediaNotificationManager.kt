/*
 * Shows playback controls in a notification. The manager is built with notification id 412 on
 * channel "audio_bible" and tied to the media session. startNotification attaches a player, and
 * cancelNotification detaches it, which removes the notification.
 */
package notification

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.pelnevio.bibleoffline_pt_ra.R

/** The audio Bible's playback notification, handed on to ExoPlayer's PlayerNotificationManager. */
class MediaNotificationManager(
    context: Context,
    token: MediaSessionCompat.Token,
    listener: PlayerNotificationManager.NotificationListener,
) {
    private val manager = PlayerNotificationManager.Builder(context, 412, "audio_bible")
        .setChannelNameResourceId(R.string.app_name)
        .setNotificationListener(listener)
        .build().apply { setMediaSessionToken(token) }

    fun startNotification(player: Player) = manager.setPlayer(player)

    fun cancelNotification() = manager.setPlayer(null)
}
