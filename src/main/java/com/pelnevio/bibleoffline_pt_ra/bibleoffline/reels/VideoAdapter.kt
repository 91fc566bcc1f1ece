/*
 * Binds each reel page to either a looping video or a banner ad, and reports every bound page to
 * the listener. Each holder owns at most one ExoPlayer. Binding releases the previous player,
 * builds and prepares a new one, and the attach and detach callbacks then play or pause it. A
 * detached page keeps its prepared player until its holder is bound again.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.reels

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.MediaObject
import com.squareup.picasso.Picasso
import media.ExoPlayerItem

/** Reel pages: each plays its video in a loop (poster image until it starts); ad slots show a banner. */
class VideoAdapter(
    private val context: Context,
    private val activity: Activity,
    private val items: ArrayList<MediaObject>,
    private val listener: VideoPreparedListener
) : RecyclerView.Adapter<VideoAdapter.ReelViewHolder>() {

    /**
     * Receives each bound page with its position, carrying the player for a video page or the
     * AdView for an ad page, with the other left null.
     */
    interface VideoPreparedListener {
        fun onVideoEvent(exoPlayerItem: ExoPlayerItem)
    }

    class ReelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val playerView: StyledPlayerView = view.findViewById(R.id.reel_player)
        val image: ImageView = view.findViewById(R.id.reel_image)
        val title: TextView = view.findViewById(R.id.reel_title)
        val date: TextView = view.findViewById(R.id.reel_date)
        val adFrame: FrameLayout = view.findViewById(R.id.reel_ad)
        /**
         * This is the player currently attached to this holder's view. It is null for ad pages and
         * between binds.
         */
        var player: ExoPlayer? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReelViewHolder =
        ReelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reel, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ReelViewHolder, position: Int) {
        val item = items[position]
        // Holders are recycled, so the player from the previous item is released first. Otherwise
        // it would keep running with no page showing it.
        holder.player?.release()
        holder.player = null
        // This drops any banner left from an earlier ad bound to this holder.
        holder.adFrame.removeAllViews()
        if (item.isAd) {
            holder.playerView.visibility = View.GONE
            holder.image.visibility = View.GONE
            holder.title.text = ""
            holder.date.text = ""
            holder.adFrame.visibility = View.VISIBLE
            // A new banner is created on each bind, using the activity as its context.
            val adView = AdView(activity)
            adView.setAdUnitId(context.getString(R.string.banner_ad_unit_id))
            adView.setAdSize(AdSize.BANNER)
            holder.adFrame.addView(adView)
            adView.loadAd(AdRequest.Builder().build())
            listener.onVideoEvent(ExoPlayerItem(null, adView, position))
            return
        }
        holder.adFrame.visibility = View.GONE
        holder.playerView.visibility = View.VISIBLE
        holder.image.visibility = View.VISIBLE
        holder.title.text = item.title
        holder.date.text = item.date
        // For an empty thumbnail, any pending load for this recycled view is cancelled so an
        // earlier image cannot land on it, and the poster is cleared.
        if (item.thumbnail.isNotEmpty()) Picasso.get().load(item.thumbnail).into(holder.image)
        else { Picasso.get().cancelRequest(holder.image); holder.image.setImageDrawable(null) }
        val player = ExoPlayer.Builder(context).build()
        // REPEAT_MODE_ONE restarts the same item at its end, which makes the video loop.
        player.repeatMode = Player.REPEAT_MODE_ONE
        player.setMediaItem(MediaItem.fromUri(item.mediaUrl))
        // The poster covers the player until the first frame is drawn, then it is hidden.
        player.addListener(object : Player.Listener {
            override fun onRenderedFirstFrame() {
                holder.image.visibility = View.GONE
            }
        })
        // The player is prepared but not started; playback begins when the page attaches to the
        // window.
        player.prepare()
        holder.playerView.player = player
        holder.player = player
        listener.onVideoEvent(ExoPlayerItem(player, null, position))
    }

    override fun onViewAttachedToWindow(holder: ReelViewHolder) {
        // Bind runs before attach, so the player built there starts here. Ad pages have no player,
        // so nothing happens for them.
        holder.player?.play()
    }

    override fun onViewDetachedFromWindow(holder: ReelViewHolder) {
        // Pausing keeps the buffered media, so scrolling back resumes without preparing again.
        holder.player?.pause()
    }

    /** The pages request no runtime permission; the activity forwards results here for them. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
    }
}
