package video

import android.content.Context
import android.content.Intent
import com.google.android.youtube.player.YouTubeIntents

/** The video intents the app opens, handed on to the YouTube Player API's YouTubeIntents. */
object PlayVideoIntents {
    @JvmStatic
    fun createPlayVideoIntent(context: Context?, videoId: String?): Intent =
        YouTubeIntents.createPlayVideoIntent(context, videoId)
}
