package media

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.gms.ads.AdView

/** A reel page's prepared player (or its ad view, for an ad slot) and the page position it belongs to. */
data class ExoPlayerItem(val player: ExoPlayer?, val nativeAd: AdView?, val position: Int)
