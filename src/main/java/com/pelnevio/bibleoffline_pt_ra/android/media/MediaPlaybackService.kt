/*
 * Builds an in-memory catalogue of chapter audio tracks when the service is created, lets media
 * browsers walk it as a tree, and drives one ExoPlayer from the session's transport callbacks.
 * Play, search and play-by-id requests rebuild the player queue with the chosen track and at most
 * one following track. After that, the player listener appends the next catalogue entry on each
 * transition and republishes session metadata with the duration. The callbacks share
 * currentMetadata, paused, playbackSpeed and foregroundStarted. The player and session are
 * lateinit, so onCreate must finish before any session or listener callback runs.
 */
package com.pelnevio.bibleoffline_pt_ra.android.media

import android.app.ActivityManager
import android.app.Notification
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import com.pelnevio.bibleoffline_pt_ra.R
import app.adapters2.ThemeUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.video.VideoRendererEventListener
import notification.MediaNotificationManager
import java.io.File

/**
 * The notification listener moves the service into the foreground while playback is ongoing, and
 * back out when playback pauses or the notification goes away.
 */
class MediaPlaybackService : MediaBrowserServiceCompat() {

    /**
     * Verifica se o processo do app está em primeiro plano ou visível.
     */

    fun isAppInForeground(): Boolean {
        // getMyMemoryState fills the object passed in with the calling process's state, so a fresh
        // instance is enough here.
        val appProcessInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(appProcessInfo)

        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }

    /**
     * Set after startForeground succeeds and cleared on pause or notification cancel, so
     * startForeground runs once per ongoing stretch.
     */
    private var foregroundStarted: Boolean = false

    /**
     * Indexed by book key 0..65 and read by onLoadChildren for the titles of the book nodes.
     */
    private lateinit var bookNames: Array<String>

    private var preferences: SharedPreferences? = null

    private lateinit var backupManager: BackupManager

    private lateinit var mediaSession: MediaSessionCompat

    private lateinit var mediaPlayer: ExoPlayer

    private lateinit var stateBuilder: PlaybackStateCompat.Builder

    /**
     * The catalogue entry treated as the current track. It stays null until the first play request
     * and is published to the session on READY and on every handled transition.
     */
    private var currentMetadata: MediaMetadataCompat? = null

    /**
     * Catalogue positions just before and after the last chosen entry. For index 0, previousIndex
     * is -1. The skip handlers only log them.
     */
    private var previousIndex: Int = 0
    private var nextIndex: Int = 0

    /**
     * Player duration in milliseconds, narrowed to Int and published as METADATA_KEY_DURATION.
     */
    private var duration = 0

    /**
     * Decides whether reaching READY reports PLAYING and calls play(), or reports PAUSED. It is
     * set by onPause, cleared by handlePlay, and mirrors !playWhenReady.
     */
    private var paused = false


    /**
     * Catalogue index of the last item onPlayFromMediaId added to the queue.
     */
    private var currentIndex  = 0

    private lateinit var notificationManager: MediaNotificationManager

    /**
     * Replaced in onCreate by ThemeUtils.getBaseUrl() plus "/audio/", and used as the prefix of
     * every catalogue media id.
     */
    private var audioBaseUrl = "https://cdn.example/audio/"

    /**
     * Replaced in onCreate, and then used for the book icons both in the catalogue and in the
     * browse tree.
     */
    private var imageBaseUrl = "https://cdn.example/androidauto"

    /**
     * Read from the "versaob" preference. It selects both the remote audio folder and the local
     * mp3 folder in createMediaItem.
     */
    private var bibleVersion = "acf"

    private var savedSpeed = 1.0f


    /**
     * Chosen in onCreate as PT, ES or EN, and used as the suffix of the "livros_" icon folder.
     */
    private var languageCode = "PT"

    private val mediaItems = mutableListOf<MediaMetadataCompat>()

    /**
     * Starts from the saved speed. It is applied in handlePlay and reported in every playback
     * state built by createPlaybackState.
     */
    private var playbackSpeed: Float = 1.0f


    /**
     * Returns true when the package name contains the given text; the uid is not consulted.
     */
    private fun isAllowedClient(packageName: String, uid: Int): Boolean {
        return packageName.contains("com.pelnevio.bibleoffline_de_luther_1912")
    }


    /**
     * Receives transport controls from the session and from controllers bound through
     * sessionToken.
     */
    private val sessionCallback = object : MediaSessionCompat.Callback() {
        override fun onSetPlaybackSpeed(speed: Float) {
            Log.v("MediaPlaybackService","onSetPlaybackSpeed: "+speed)
            // Kept in the field so that the next handlePlay, which runs after each queue rebuild,
            // applies the same speed again.
            playbackSpeed = speed
            mediaPlayer.setPlaybackSpeed(playbackSpeed)
            mediaSession.setPlaybackState(createPlaybackState(mediaPlayer.playbackState))
            super.onSetPlaybackSpeed(speed)
        }

        override fun onPlay() {
            Log.v("MediaPlaybackService","onPlay")
            try {
                // The first play with nothing chosen starts the first catalogue entry. With an
                // empty catalogue, mediaItems[0] throws, and the catch below ends the call without
                // playing.
                if (currentMetadata == null) {

                    Log.v("MediaPlaybackService","onPlay 1 " + mediaItems[0])

                    currentMetadata = mediaItems[0]
                    onPlayFromMediaId(mediaItems[0].description.mediaId.toString(), Bundle())
                } else {
                    Log.v("MediaPlaybackService","onPlay 2 " + currentMetadata)

                    // After stop or an error the player is IDLE, and play() alone would not load
                    // anything. handlePlay prepares the player again first.
                    if (mediaPlayer.playbackState == Player.STATE_IDLE) handlePlay()
                    mediaPlayer.play()
                    mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_PLAYING))
                }
            } catch(e: Exception) {

            }
        }

        override fun onPause() {
            Log.v("MediaPlaybackService","onPause")
            mediaPlayer.pause()
            mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_PAUSED))
            // onPlayWhenReadyChanged also sets this flag. Setting it here as well keeps it true
            // even before the player reports the change.
            paused = true
            super.onPause()
        }

        override fun onStop() {
            Log.v("MediaPlaybackService","onStop")
            mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_NONE))
            // The queue is not cleared here, so a later onPlay finds the player IDLE and prepares
            // the same items again.
            mediaPlayer.stop()
            notificationManager.cancelNotification()
            super.onStop()
        }

        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            super.onCommand(command, extras, cb)
            Log.v("MediaPlaybackService", "onCommand " + command + " " + extras)
        }

        override fun onSkipToPrevious() {
            Log.v("MediaPlaybackService","Entrei Previous: "+previousIndex)
            // Moves within the player's queue only. The queue starts at the chosen track, so
            // catalogue entries before it are not queued. ExoPlayer restarts the current item
            // instead when its position is past the seek-to-previous threshold.
            mediaPlayer.seekToPrevious()
        }

        override fun onSkipToNext() {
            Log.v("MediaPlaybackService","Entrei Skip: "+nextIndex)
            Log.v("MediaPlaybackService","Entrei skip: 1 "+mediaPlayer.currentMediaItemIndex)
            // With the chosen track plus one queued, this reaches the queued track. The transition
            // listener then appends the entry after it.
            mediaPlayer.seekToNext()
            Log.v("MediaPlaybackService","Entrei skip: 2 "+mediaPlayer.currentMediaItemIndex)
        }

        override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) {

            // With the "noplaylist" extra set to true, only the chosen track is queued. Without
            // extras it defaults to false, so one following track is queued too.
            val noplaylist = extras?.getBoolean("noplaylist") ?: false

            Log.v("MediaPlaybackService", "noplaylist " + noplaylist)

            val playerPosition = mediaPlayer.currentMediaItemIndex
            if (playerPosition >= 0) {
                // Current playback is stopped and reported as NONE before the queue is rebuilt, so
                // controllers do not show the old track as playing.
                mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_NONE))
                mediaPlayer.stop()

            }

            var count = 0

            // Sem playlist enfileira só a faixa escolhida; com playlist, também a seguinte
            var skip = if (noplaylist) 0 else 1

            var setMediaItem = false

            // The queue is rebuilt from scratch on every call, which drops any items the
            // transition listener had appended earlier.
            mediaPlayer.clearMediaItems()

            // Trace with skip 1 and the chosen id at index 5. At index 5, count is 0, so that
            // entry is added and count becomes 1. At index 6, count is 1, so entry 6 is added
            // unless the chosen id is the 66N_22 track. At index 7 and later, count is 2, which is
            // past skip. If the id matches no entry, nothing is queued.
            for ((index,metadata) in mediaItems.withIndex()) {

                if (metadata.description.mediaId == mediaId) {
                    previousIndex = index - 1
                    nextIndex = index + 1
                    currentMetadata = metadata
                    setMediaItem = true
                }

                if (setMediaItem && count <= skip) {

                    // count 1 means the entry after the chosen one. The special-track check is
                    // made on the chosen mediaId, not on this entry.
                    if (count == 1) {
                        if (!checkSpecialTrack(mediaId)) {
                            Log.v("MediaPlaybackService","Entrei SKIP FALSO")

                            mediaPlayer.addMediaItem(createMediaItem(metadata.description.mediaId.toString()))
                            currentIndex = index
                        } else {
                            Log.v("MediaPlaybackService","Entrei SKIP FALSO 2")
                        }

                    } else {

                        Log.v("MediaPlaybackService","Entrei SKIP TRUE")

                        mediaPlayer.addMediaItem(createMediaItem(metadata.description.mediaId.toString()))
                        currentIndex = index
                    }
                    count += 1


                }



            }

            // Prepares the player and clears paused. The READY branch of the listener then calls
            // play() and starts the notification.
            handlePlay()
        }

        // A non-empty query picks a book and a chapter. An empty query starts the first catalogue
        // entry. Any exception, such as an empty catalogue, ends the call without playing.
        override fun onPlayFromSearch(query: String, extras: Bundle?) {
            try {


                if (!TextUtils.isEmpty(query)){

                    // Tokens are split on single spaces. A book matches when its subtitle (the book
                    // name) appears as whole tokens in the query; the longest such name wins.
                    val queryFormat = " ".toRegex().split(query).dropLastWhile{it.isEmpty()}.toTypedArray()

                    // Padding both ends means a name matches only on whole-token boundaries. With
                    // names "Ab" and "Ab Cd", the query "Ab Cd 2" becomes " Ab Cd 2 ", which
                    // contains both, and maxByOrNull keeps "Ab Cd". A book that matches nothing
                    // leaves matchedBook null.
                    val paddedQuery = " " + queryFormat.joinToString(" ") + " "
                    val matchedBook = mediaItems.map { it.description.subtitle.toString() }
                        .filter { paddedQuery.contains(" $it ") }
                        .maxByOrNull { it.length }

                    // Matches any single non-digit, so replacing with "" keeps only the digits. A
                    // title ending in " 12" gives "12", as long as the rest of the title holds no
                    // digits.
                    val chapterSplit = "[^0-9]".toRegex()

                    // The matched book name is taken out and every non-digit is dropped from what
                    // is left. For example, a query of
                    // "Gênesis 3" gives tokens ["Gênesis", "3"] and a chapter of "3".
                    val formattedChapter = chapterSplit.replace(if (matchedBook != null) query.replace(matchedBook, "") else query, "")

                    for ((index,metadata) in mediaItems.withIndex()) {

                        val bookNameResult = metadata.description.subtitle.toString()
                        val chapterResult = metadata.description.title.toString()

                        val chapterResultFormatted = chapterSplit.replace(chapterResult, "")

                        // With matchedBook null, this comparison is never true, so the loop
                        // changes nothing.
                        if (bookNameResult == matchedBook) {
                            Log.v("MediaPlaybackService", bookNameResult)
                            Log.v("MediaPlaybackService", chapterResultFormatted)
                            Log.v("MediaPlaybackService", formattedChapter)

                            // Chapter 1 of the matched book is remembered as a fallback. A query
                            // that names only the book has formattedChapter "", which equals no
                            // digit string, so the search starts that book at its first chapter.
                            if (chapterResultFormatted == "1") {
                                previousIndex = index - 1

                                nextIndex = index + 1

                                currentMetadata = metadata
                            }



                            // The first entry whose chapter digits equal the query's digits wins,
                            // so for books present in both folders the "16" copy is chosen.
                            if (formattedChapter ==  chapterResultFormatted) {
                                Log.v("MediaPlaybackService", bookNameResult)
                                Log.v("MediaPlaybackService", chapterResultFormatted)
                                Log.v("MediaPlaybackService", formattedChapter)
                                Log.v("MediaPlaybackService", metadata.description.title.toString())

                                previousIndex = index - 1

                                nextIndex = index + 1


                                currentMetadata = metadata


                                break
                            }
                        }
                    }

                    // If nothing matched, currentMetadata keeps its earlier value and that track
                    // is started again. If it is still null, the id becomes the text "null", which
                    // matches no entry and leaves the queue empty.
                    onPlayFromMediaId(currentMetadata?.description?.mediaId.toString(), Bundle())
                } else {
                    currentMetadata = mediaItems[0]
                    onPlayFromMediaId(mediaItems[0].description.mediaId.toString(), Bundle())
                }

            } catch (e:Exception) {
            }
        }

        override fun onSeekTo(pos: Long) {
            Log.v("MediaPlaybackService","onSeekTo")
            mediaPlayer.seekTo(pos)
            super.onSeekTo(pos)
        }
    }


    /**
     * A new state is built on each call with a fixed set of actions. The timestamp from
     * elapsedRealtime lets controllers extrapolate the position from the current position and
     * speed.
     */
    private fun createPlaybackState(state: Int): PlaybackStateCompat {
        return PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            )
            .setState(state, mediaPlayer.currentPosition, playbackSpeed, SystemClock.elapsedRealtime())
            .build()
    }

    // Identifica a faixa 66N_22 pelo nome do arquivo
    private fun checkSpecialTrack(mediaid: String): Boolean {

        Log.v("MediaPlaybackService","Skip: mediaid "+mediaid)

        val url = mediaid
        val filenameWithExtension = url.substringAfterLast("/")
        val filenameWithoutExtension = filenameWithExtension.replace(".mp3", "")

        val parts = filenameWithoutExtension.split("_")

        if (parts.size >= 2) {
            val book = parts[0]
            val chapter = parts[1]

            if (book == "66N" && chapter == "22") {
                return true
            } else {
                return false
            }

        }
        return false
    }

    // Usa o mp3 baixado quando existe; senão, o endereço remoto
    private fun createMediaItem(mediaid: String): MediaItem {

        val url = mediaid
        val filenameWithExtension = url.substringAfterLast("/")
        val filenameWithoutExtension = filenameWithExtension.replace(".mp3", "")


        val mp3File = File(getExternalFilesDir(null), "/" + packageName + "/" + bibleVersion +"/mp3/" + filenameWithoutExtension + ".mp3")


        if (mp3File.exists()) {

            // The media id stays the remote URL even for a local file, so onMediaItemTransition
            // can find the catalogue entry by id whichever source plays.
            val mediaItem = MediaItem.Builder()
                .setUri(Uri.fromFile(mp3File))
                .setMediaId(mediaid)
                .setTag(filenameWithoutExtension)
                .build()

            return mediaItem
        } else {

            val mediaItem = MediaItem.Builder()
                .setUri(mediaid)
                .setMediaId(mediaid)
                .setTag(filenameWithoutExtension)
                .build()

            return mediaItem

        }
    }

    /**
     * The speed is set before prepare so that it holds from the first frame of the rebuilt queue.
     */
    private fun handlePlay() {
        try{
            mediaPlayer.setPlaybackSpeed(playbackSpeed)
            mediaPlayer.prepare()

            paused = false

            Log.v("MediaPlaybackService","handlePlay 3")
        } catch(e: Exception) {
            Log.v("MediaPlaybackService","Erro: "+e.message)
        }
    }





    /**
     * The catalogue is built first, then the player and its listener, then the session and the
     * notification manager. The listener only fires after a session command prepares the player,
     * by which time the session exists.
     */
    override fun onCreate() {
        super.onCreate()

        mediaItems.clear()

        audioBaseUrl = ThemeUtils.getBaseUrl() + "/audio/"

        imageBaseUrl = ThemeUtils.getBaseUrl() + "/androidauto/"

        backupManager = BackupManager(applicationContext)

        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)

        // Falls back to the default_version string resource when the key is missing. "acf" is used
        // only when the preferences object is null.
        bibleVersion = preferences?.getString("versaob", getString(R.string.default_version)) ?: "acf"

        savedSpeed = preferences?.getFloat("speed_tipo", 1.0f) ?: 1.0f
        playbackSpeed = savedSpeed

        bookNames = ThemeUtils.getBookNames(bibleVersion, this)

        // Every version gets folder "16". Versions listed by getVersionsWithBackground also get
        // "sfundo", so their catalogue holds each chapter twice, with the "16" copies first.
        var bookNumbers = arrayOf("16")

        val biblesHasBackGround = ThemeUtils.getVersionsWithBackground()

        val bibleType = bibleVersion

        bibleType.let {
            val book_names = ThemeUtils.getBookNames(bibleType, this)

            if (biblesHasBackGround.contains(bibleType)) {

                bookNumbers = arrayOf("16", "sfundo")
            }

            languageCode = if (bibleType.let { code -> ThemeUtils.isPortugueseVersion(code) }) {
                "PT"
            } else if (bibleType.let { code -> ThemeUtils.isSpanishVersion(code) }) {
                "ES"
            } else {
                "EN"
            }

            // Trace for version "acf", folder "16", book symbol S, chapter 3: the media id is
            // <base>/audio/acf/16/S_3.mp3 and the media URI is "@16_S", the key that
            // onLoadChildren matches book nodes against.
            for (bookNumber in bookNumbers) {
                val audioURLFirstpart =
                    audioBaseUrl + bibleType + "/" + bookNumber + "/"

                for (bookKey in 0..65) {
                    val bookSymbol: String = ThemeUtils.getBookCode(bookKey)
                    val bookName = book_names[bookKey]
                    // One entry for each chapter from 1 to getChapterCount. The title is the
                    // cpt_map string with ":" removed, followed by the chapter number.
                    for (i in 1..ThemeUtils.getChapterCount(bookSymbol)) {
                        val mediaMetadata = MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, audioURLFirstpart + bookSymbol + "_" + i + ".mp3").putString(
                            MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.cpt_map).replace(":", "")+" "+i).putString(MediaMetadataCompat.METADATA_KEY_ARTIST, bookName).putString(
                            MediaMetadataCompat.METADATA_KEY_GENRE, bookName).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, imageBaseUrl+"livros_" + languageCode + "/" +
                                bookSymbol + ".jpg").putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI,"@"+bookNumber+"_"+bookSymbol).build()
                        mediaItems.add(mediaMetadata)
                    }

                }


            }



        }

        // Só renderizador de áudio
        val factory = RenderersFactory {

            eventHandler: Handler,
            videoRendererEventListener: VideoRendererEventListener,
            audioRendererEventListener: AudioRendererEventListener,
            textRendererOutput: TextOutput,
            metadataRendererOutput: MetadataOutput ->

            return@RenderersFactory arrayOf<Renderer>(
                MediaCodecAudioRenderer(
                    baseContext,
                    MediaCodecSelector.DEFAULT,
                    eventHandler,
                    audioRendererEventListener
                )
            )
        }



        mediaPlayer = ExoPlayer.Builder(baseContext, factory).build()

        val audioAttributes =
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build()


        // Passing true makes the player handle audio focus itself. A focus loss that pauses
        // playback arrives at onPlayWhenReadyChanged and sets paused.
        mediaPlayer.setAudioAttributes(audioAttributes, true)

        mediaPlayer.trackSelectionParameters =
            DefaultTrackSelector.Parameters.Builder(baseContext)
                .setTunnelingEnabled(false)
                .build()

        mediaPlayer.addListener(object : Player.Listener {
            // READY is reached again after seeks and buffering as well, so this branch runs each
            // time: it reports the state, republishes metadata with the duration, resumes unless
            // paused, and posts the notification.
            override fun onPlaybackStateChanged(playbackState: Int) {
                Log.v("MediaPlaybackService","onPlaybackStateChanged - " + playbackState)
                if (playbackState == Player.STATE_READY) {

                    Log.v("MediaPlaybackService","STATE_READY - MetaLivro")

                    duration = (mediaPlayer.duration).toInt()

                    mediaSession.setPlaybackState(createPlaybackState(if (paused) PlaybackStateCompat.STATE_PAUSED else PlaybackStateCompat.STATE_PLAYING))
                    // currentMetadata is published first and then replaced by a copy that adds
                    // duration and album fields from the player.
                    mediaSession.setMetadata(currentMetadata)

                    val metadataSetDuration = MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentMetadata?.description?.mediaId.toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentMetadata?.description?.title.toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentMetadata?.description?.subtitle.toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, currentMetadata?.description?.subtitle.toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, currentMetadata?.description?.iconUri.toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mediaPlayer.mediaMetadata.albumTitle.toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, mediaPlayer.mediaMetadata.albumArtist.toString())
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration.toLong()).build()

                    mediaSession.setMetadata(metadataSetDuration)
                    if (!paused) mediaPlayer.play()

                    notificationManager.startNotification(mediaPlayer)
                }
                // ENDED is only reported as STOPPED. The queue is left in place.
                if (playbackState == Player.STATE_ENDED) {

                    Log.v("MediaPlaybackService", "STATE_ENDED")
                    mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_STOPPED))

                }
                if (playbackState == Player.STATE_BUFFERING) {
                    Log.v("MediaPlaybackService", "STATE_BUFFERING")
                    mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_BUFFERING))

                }
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                Log.v("MediaPlaybackService","Metadata onMediaItemTransition "+reason)
                // Transitions caused by clearMediaItems and addMediaItem (playlist changes) are
                // ignored, so rebuilding the queue in onPlayFromMediaId does not append anything
                // extra here.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_SEEK || reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO || reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) {
                    if (mediaItem != null) {

                        duration = (mediaPlayer.duration).toInt()

                        val setMetaItemTransactionMediaIDName = mediaItem.mediaId

                        Log.v("MediaPlaybackService","Metadata onMediaItemTransition - "+setMetaItemTransactionMediaIDName)

                        // A transition to the last queued track queues the catalogue entry after it,
                        // keeping the queue one track ahead. Nothing is queued after 66N_22.
                        for ((index, metadata) in mediaItems.withIndex()) {
                            // Trace with queue [A, B]: an automatic move to B puts the player at
                            // index 1, which equals count - 1, so the entry after B is appended.
                            // Seeking back to A (index 0) appends nothing.
                            if (metadata.description.mediaId == mediaItem.mediaId) {
                                // Enfileira a faixa seguinte
                                if (!checkSpecialTrack(metadata.description.mediaId ?: "") && mediaPlayer.currentMediaItemIndex == mediaPlayer.mediaItemCount - 1) {
                                    mediaPlayer.addMediaItem(createMediaItem(mediaItems[index+1].description.mediaId.toString()))
                                }

                                // currentMetadata follows the player here, so a later READY
                                // publishes the track actually playing.
                                currentMetadata = mediaItems[index]
                                // SKIPPING_TO_NEXT is reported for every handled transition,
                                // including automatic ones and seeks backwards.
                                mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT))

                                val metadataSetDuration = MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentMetadata?.description?.mediaId.toString())
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentMetadata?.description?.title.toString())
                                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentMetadata?.description?.subtitle.toString())
                                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, currentMetadata?.description?.subtitle.toString())
                                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, currentMetadata?.description?.iconUri.toString())
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mediaPlayer.mediaMetadata.albumTitle.toString())
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, mediaPlayer.mediaMetadata.albumArtist.toString())
                                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration.toLong()).build()

                                mediaSession.setMetadata(metadataSetDuration)

                                break
                            }

                        }

                    } else {
                        mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_NONE))
                    }
                }
            }

            // Also covers pauses from audio focus loss and from the notification's controls.
            // stopForeground(false) keeps the notification, and clearing foregroundStarted lets
            // the next ongoing post enter the foreground again.
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                Log.v("MediaPlaybackService","onPlayWhenReadyChanged - " + playWhenReady + " - " + reason)
                paused = !playWhenReady

                if (!playWhenReady) {
                    stopForeground(false)
                    foregroundStarted = false
                    mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_PAUSED))

                }

            }
            override fun onPlayerError(error: PlaybackException) {
                Log.v("MediaPlaybackService","STATE_ERROR")

                // The player stays IDLE after an error, so the next onPlay goes through handlePlay
                // and prepares again.
                mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_ERROR))

            }
        })

        mediaSession = MediaSessionCompat(baseContext, "MediaPlaybackService")

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)


        // Until the first createPlaybackState call, controllers see only the play and play-pause
        // actions.
        stateBuilder = PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE)

        mediaSession.setPlaybackState(stateBuilder.build())
        mediaSession.setCallback(sessionCallback)

        // MediaBrowserServiceCompat hands this token to connecting browsers. It must be set in
        // onCreate, before any client connects.
        sessionToken = mediaSession.sessionToken

        // startNotification is called from the READY branch. This listener turns posted and
        // cancelled notifications into foreground changes.
        notificationManager = MediaNotificationManager(this, mediaSession.sessionToken, MediaNotificationListener())

    }

    override fun onDestroy() {
        try {
            // release() throws if onCreate failed before these lateinit fields were set; the catch
            // only logs it.
            mediaPlayer.release()

            mediaSession.release()

        } catch(e: Exception) {
            Log.v("MediaPlaybackService",""+e)
        }


        super.onDestroy()
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        // Both branches return the same root id with no extras, so every client gets the same
        // tree.
        return if (isAllowedClient(clientPackageName, clientUid)) {
            BrowserRoot("media_root_id", null)
        } else {
            BrowserRoot("media_root_id", null)
        }
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        val mediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

        if ("media_root_id" == parentId) {
            val oldDescBuilder = MediaDescriptionCompat.Builder()
            oldDescBuilder.setMediaId("ot")
            oldDescBuilder.setTitle(getString(R.string.old_testament))


            // The icon bitmaps are decoded again on every request for the root.
            oldDescBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.old_testament))
            mediaItems.add(MediaBrowserCompat.MediaItem(oldDescBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))

            val newDescBuilder = MediaDescriptionCompat.Builder()
            newDescBuilder.setMediaId("nt")
            newDescBuilder.setTitle(getString(R.string.new_testament))


            newDescBuilder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.new_testament))
            mediaItems.add(MediaBrowserCompat.MediaItem(newDescBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))

        } else if ("ot".equals(parentId, ignoreCase = true)) {
            // "ot" lists book keys 0..38 and "nt" lists 39..65. Both give ids in folder "16" only,
            // so "sfundo" copies are not reached through book nodes.
            for (bookKey in 0..38) {
                val bookSymbol: String = ThemeUtils.getBookCode(bookKey)

                val descBuilder = MediaDescriptionCompat.Builder()
                descBuilder.setMediaId("@16_"+bookSymbol)
                descBuilder.setTitle(bookNames[bookKey])
                descBuilder.setIconUri(Uri.parse(imageBaseUrl+"livros_" + languageCode + "/" + bookSymbol + ".jpg"))
                mediaItems.add(MediaBrowserCompat.MediaItem(descBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
            }

        } else if ("nt".equals(parentId, ignoreCase = true)) {
            for (bookKey in 39..65) {
                val bookSymbol: String = ThemeUtils.getBookCode(bookKey)

                val descBuilder = MediaDescriptionCompat.Builder()
                descBuilder.setMediaId("@16_"+bookSymbol)
                descBuilder.setTitle(bookNames[bookKey])
                descBuilder.setIconUri(Uri.parse(imageBaseUrl+"livros_" + languageCode + "/" + bookSymbol + ".jpg"))
                mediaItems.add(MediaBrowserCompat.MediaItem(descBuilder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
            }

        } else if (parentId.contains("@16_")) {
            for (metadata in this.mediaItems) {

                // The description's mediaUri holds the "@folder_symbol" key set in onCreate. The
                // compare ignores case, so "@16_s" matches "@16_S".
                if (metadata.description.mediaUri.toString().equals(parentId, ignoreCase = true)) {
                    mediaItems.add(MediaBrowserCompat.MediaItem(metadata.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
                }
            }


        } else {
            // Any other parent id lists the whole catalogue, both folders included, as playable
            // items.
            for (metadata in this.mediaItems) {

                mediaItems.add(MediaBrowserCompat.MediaItem(metadata.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
            }
        }

        // The result is sent synchronously before returning, so detach() is not needed.
        result.sendResult(mediaItems)
    }

    private inner class MediaNotificationListener : PlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
            // Only an ongoing notification enters the foreground, and only once until
            // foregroundStarted is cleared.
            if (ongoing && !foregroundStarted) {

                try {


                    // The foreground is entered only while the app process reports foreground or
                    // visible importance. Otherwise the notification stays up without it, and a
                    // later ongoing post tries again.
                    if (isAppInForeground()) {

                        ContextCompat.startForegroundService(
                            applicationContext,
                            Intent(applicationContext, this@MediaPlaybackService.javaClass)
                        )

                        // startForeground follows startForegroundService immediately, which meets
                        // the platform's deadline for a service started that way. Exceptions from
                        // either call are caught and the flag stays false.
                        startForeground(notificationId, notification)

                        foregroundStarted = true

                    }

                } catch (e: Exception) {
                }

            }
        }

        /**
         * Cancelling the notification ends the service: the foreground and the notification are
         * removed, the player stops, and stopSelf lets onDestroy release the player and session.
         */
        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
            Log.v("MediaPlaybackService", "Entrei em onNotificationCancelled")

            stopForeground(true)

            foregroundStarted = false


            mediaSession.setPlaybackState(createPlaybackState(PlaybackStateCompat.STATE_NONE))
            mediaPlayer.stop()
            stopSelf()

        }
    }
}
