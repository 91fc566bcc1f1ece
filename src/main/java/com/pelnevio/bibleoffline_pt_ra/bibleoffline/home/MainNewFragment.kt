/*
 * Shows one Bible chapter as a RecyclerView of verse rows and handles what a reader does with
 * them: selecting verses to highlight, bookmark, copy, annotate or share, changing chapter, and
 * playing the chapter's audio. Position and per-verse marks live in the "Options"
 * SharedPreferences. onCreateView reads those prefs, wires the views and starts LoadBibleTask,
 * which queries the database off the UI thread and fills the shared verses list in onPostExecute.
 * onStart connects the MediaBrowserCompat; once connected, controller state changes drive a
 * once-a-second tick that moves the seek bar, marks the verse being read and follows chapter
 * changes, until onStop disconnects.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import colors.CoresAdapter
import com.facebook.CallbackManager
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.PurchasesUpdatedListener
import app.binding.PlayerControlsBinding2
import callbacks.FragmentCallbacks
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import database.ApostolicaDatabase
import database.BibleDatabaseHelper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import kotlin.jvm.internal.Ref
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.Button
import app.adapters2.ThemeUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.google.android.gms.tasks.Task
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.net.Uri
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia.AcademiaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho.CaminhoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.VerseDayActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MeusPlanosActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.squareup.picasso.Picasso
import com.google.android.youtube.player.YouTubeIntents
import adapters.VerseListAdapter
import java.util.ArrayList
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.core.text.HtmlCompat
import kotlin.math.abs
import android.text.Html
import androidx.recyclerview.widget.GridLayoutManager
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.android.billingclient.api.BillingClient
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar.CompareActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdSize
import android.content.ClipData
import android.content.ClipboardManager
import android.util.DisplayMetrics
import com.android.billingclient.api.BillingClientStateListener
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.google.android.gms.ads.AdRequest
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import org.json.JSONArray
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.util.Date
import com.codemybrainsout.ratingdialog.RatingDialog
import android.content.ComponentName
import android.view.WindowManager
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.models.LivroModel
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy
import com.google.android.gms.ads.AdListener
import java.text.SimpleDateFormat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Random
import android.annotation.SuppressLint
import android.widget.EditText
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import app.adapters2.IconArrayAdapter
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Collections
import android.database.SQLException
import android.os.AsyncTask
import java.io.IOException
import app.adapters2.AssetLineReader

/**
 * Most members read or write the shared fields below and reach prefs, prefsEditor, mContext or
 * mainView through !! or lateinit access, so they assume onCreateView has already run; calls made
 * earlier throw, and many of these methods swallow the exception.
 */
class MainNewFragment : Fragment(), FragmentCallbacks {


    /**
     * Used in three places: showSubscribeDialog calls it with the fragment's root view, and the
     * subscription snackbars in checkSubscription and handlePurchases pass a new instance as their
     * action. Because it starts from v.context, any attached view works as the source.
     */
    inner class Subscribe : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }

    private var currentTrackIndex: Int? = null
    /**
     * Set true while the user drags the seek bar or jumps with audioBack or audioForward, and
     * false again when the drag ends. While it is true, a STATE_BUFFERING update leaves the seek
     * bar visible instead of swapping in the progress spinner.
     */
    private var audioStarted = false
    /**
     * Pref "full": 1 adds FLAG_FULLSCREEN to the activity window in onCreateView, and any other
     * value, including the default 0, clears it.
     */
    private var fullScreen: Int? = null
    private var lastMediaId: String? = null
    /**
     * Pref "news2_801": while it is 0, onCreateView runs updatePushSubscriptions and then stores
     * 1, so the topic setup happens on the first creation only.
     */
    private var newsShown: Int? = null
    lateinit var fabMain: FloatingActionButton
    private var bookCount = 0
    lateinit var fabSecondary: FloatingActionButton
    private var inviteCount: Int? = null
    lateinit var fabTertiary: FloatingActionButton
    /**
     * Pref "power": 1 makes onCreateView set keepScreenOn on the root view.
     */
    private var keepScreenOnSetting: Int? = null
    private lateinit var scrollnotas: ScrollView
    private var optionsMenuVisible: Boolean = false
    private lateinit var notesText: TextView
    private var isPlaybackEnabled: Boolean? = null
    private var isOrientationLocked: Boolean = false
    private var isNightMode: Boolean? = null
    lateinit var bookName: String
    /**
     * Toolbar label for the version button. onCreateView takes it from the third ';'-separated
     * field of the R.array.audios entry whose first field equals version.
     */
    lateinit var bookAudio: String
    private var isLoadingNextChapter = false
    private var billingClient: BillingClient? = null
    /**
     * Facebook CallbackManager created in onCreateView. Creation errors, including linkage errors
     * from the SDK, are swallowed and leave this unassigned.
     */
    lateinit var mainBinding: CallbackManager
    /**
     * Facebook share dialog bound to this fragment; option 0 of shareVerse shows a link share
     * through it.
     */
    lateinit var shareDialog: ShareDialog
    private var isPausedByApp = false
    private var scrollByCode: Boolean = false
    private var isChapterLoaded = false
    private var isAudioReady = false
    private var isBillingReady = false
    private var isViewCreated = false
    lateinit var bottomBar: View
    private var isAdShown = false
    /**
     * Database helper for every version except "apostolica". loadBible closes the previous helper
     * before it creates a new one on each load, and onStop and onDestroy close it too.
     */
    private var bibleDatabase: BibleDatabaseHelper? = null
    private var scaleFactor: Float? = null
    /**
     * Database for the "apostolica" version. loadBible opens it in place of bibleDatabase, and
     * onStop and onDestroy close it.
     */
    private var colorOption: ApostolicaDatabase? = null
    private var lastScale: Float? = null
    /**
     * Set by the load callback in loadInterstitial and cleared after the ad is dismissed or fails
     * to show. While it is null, showInterstitialAd runs the pending action straight away.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Localized book names from ThemeUtils.getBookNames for the current version, indexed with
     * ThemeUtils.getBookIndex(bookId). onCreateOptionsMenu refreshes it.
     */
    lateinit var bookNames: Array<String>
    lateinit var secondaryLayout: LinearLayout
    private var isAdLoaded: Boolean = false
    /**
     * NIV only: per-row HTML in which each note body is replaced by the note icon. This is the
     * form shown while a verse is not selected. loadBible sizes it to the chapter's row count.
     */
    lateinit var subtitles: Array<String?>
    /**
     * Current book code, read from pref "livro" with default "01O". It is part of every per-verse
     * pref key, of the audio path and of the database query.
     */
    private var bookId: String? = null
    /**
     * NIV only: per-row HTML with the note bodies inlined as bold "{ … }" text. It is swapped in
     * while a verse is selected.
     */
    lateinit var notes: Array<String?>
    /**
     * Banner view created in onCreateView unless the no-ads purchase is stored. It is paused and
     * resumed with the lifecycle, and also when an in-list ad row scrolls in or out of view.
     */
    private var adView: AdView? = null
    private var currentBookId: String? = null
    lateinit var imageIds: Array<Int>
    /**
     * Guard for startOnce: the banner loads on the first global layout only, and nothing resets
     * the guard for the life of this instance.
     */
    private var isStartupDone: Boolean = false
    lateinit var colorValues: IntArray
    private var versionName: String? = null
    /**
     * Context captured in onCreateView. loadBible and the ThemeUtils colour lookups use it with
     * !!.
     */
    private var mContext: Context? = null
    private var scrollPosition = 0
    private var urlDelete: String? = null
    private var currentLanguageAudio: String? = null
    /**
     * The "Options" preferences. prefsEditor is a single editor made from them in onCreateView and
     * shared by every writer, so any commit or apply also saves values another method put but had
     * not yet committed.
     */
    private var prefs: SharedPreferences? = null
    private var currentPosition = 0
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Created in onCreateView, connected in onStart, and disconnected in onStop or stopPlayback.
     */
    private lateinit var mediaBrowser: MediaBrowserCompat
    /**
     * Pref "modo". Values 1 and 15 select the outlined button style and white button text in
     * buildVerseButtons, and every ThemeUtils colour lookup takes this value.
     */
    private var themeMode: Int? = null
    private var backupManager: BackupManager? = null
    private var lineSpacing: Int? = null
    /**
     * Pref "fonte_tipo", used as an index into typefaces, so it has to stay within 0..3.
     */
    private var fontStyleIndex = 0
    private var historyList: ArrayList<String>? = null
    private var container: ViewGroup? = null
    private var dataVersion: Int? = null
    lateinit var menuItem: MenuItem
    /**
     * Last playback state received from the controller. updateProgress and currentPlaybackPosition
     * return early while it is null, which is the case before the first state arrives.
     */
    private var playbackState: PlaybackStateCompat? = null
    /**
     * Number of verse rows in the loaded chapter, set from the cursor count in onPostExecute. The
     * list also holds footer rows after the verses, so loops over the selection stop at verseCount
     * rather than at verses.size.
     */
    private var verseCount = 0
    private var modeMenuItem3: MenuItem? = null
    private var isSeeking = false
    private var currentDisplayedChapter: Int? = null
    lateinit var progressBar: ProgressBar
    private var isPlaying = false
    /**
     * Pref "rtitulos": loadBible attaches section titles to verse rows only when this is 0.
     */
    private var lastTrackIndex: Int? = null
    /**
     * Cursor over the chapter's rows. loadNotes and onPostExecute read its count, and
     * onPostExecute closes it.
     */
    private var bookCursor: Cursor? = null
    private var chapterCount = 0
    /**
     * Cursor over the "titulos" rows for the chapter. It exists only when that table does, and
     * onPostExecute closes it.
     */
    private var verseCursor: Cursor? = null
    private lateinit var mainView: PlayerControlsBinding2
    /**
     * Pref "fonte", default 18. Verse rows use this size and the notes panel uses 2 less.
     */
    private var fontSize: Float? = null
    /**
     * True when either "compra_apostolica" or "compra_apostolica_ios" is stored. It is passed
     * together with bookId to ThemeUtils.hasApostolicaAccess.
     */
    private var apostolicaPurchased: Boolean? = null
    private var textSize: Int? = null
    /**
     * Pref "compra_niv". toggleAudio lets NIV audio play when this is anything but false, so a
     * null value also counts as allowed; books "01O" and "40N" play without it.
     */
    private var audioPurchased: Boolean? = null
    /**
     * Per-verse time boundaries in seconds, kept as strings and taken from the album metadata;
     * entry i is the time at which row i ends. A "naotem" entry at index 0 means there are no
     * boundaries, which turns off verse tracking in updateProgress.
     */
    private var audioTimes: MutableList<String> = ArrayList()
    /**
     * Typefaces for the verse rows and the notes text, selected by fontStyleIndex.
     */
    private var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var version = "acf"
    private var chapter = 1
    private var verse = 1
    /**
     * Pref "bgmusicpref". It chooses the background path segment: "16" when true, "sfundo" when
     * false.
     */
    private var bgMusic: Boolean = true
    private var adsEnabled: Boolean? = false
    private var bookTitle = ""
    private var audioBaseUrl = "https://cdn.example/audio/"
    /**
     * Path segment between the version and the file name in the audio URL that togglePlayback
     * builds, e.g. "…/audio/acf/16/01O_3.mp3".
     */
    private var background = "16"
    private var autoScroll = true
    private var deepLink: Boolean? = false
    private var columnCount = 6
    private var selectedItemId = R.id.default_selected_item
    /**
     * Marker colours shown in recyclerView2: the custom ones first, then the seven built-in ones,
     * then the "more" entry. setUpCores rebuilds the list and toggleVerse updates each entry's
     * selButton.
     */
    private var coresList = ArrayList<CoresModel>()
    /**
     * Passed as the duration argument of scrollToIndex when audio tracking scrolls the list.
     */
    private var updateInterval = 1000

    /**
     * Runs updateProgress. postProgressUpdate posts it to the main looper, so the scheduler thread
     * never touches views itself.
     */
    private val hideControlsRunnable = Runnable {
        updateProgress()
    }

    /**
     * Single background thread for the progress tick. onDestroy shuts it down, after which
     * startPositionTimer returns without scheduling, because scheduling on a shut-down executor
     * throws RejectedExecutionException.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var verseIndexes = ArrayList<Int>()

    /**
     * Connection flow: onStart calls mediaBrowser.connect, and on success this callback builds a
     * controller from the session token.
     */
    private val connectionCallbacks = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            try {
                val token: MediaSessionCompat.Token = mediaBrowser.sessionToken
                if (context != null && activity != null) {
                    val mediaController = MediaControllerCompat(requireContext(), token)
                    // The controller is stored on the activity before buildTransportControls runs,
                    // because that method and every other audio path fetch it with
                    // MediaControllerCompat.getMediaController(requireActivity()).
                    MediaControllerCompat.setMediaController(requireActivity(), mediaController)
                }
                buildTransportControls()
            } catch (e: Exception) {
                Log.v(TAG, "Metadata onConnected " + e.localizedMessage)
            }
        }

        // A suspended or failed connection leaves the UI as it is; the next onStart calls connect
        // again.
        override fun onConnectionSuspended() {
        }

        override fun onConnectionFailed() {
        }
    }

    /**
     * buildTransportControls registers this on the activity's controller, and onStop and
     * stopPlayback remove it, so updates only arrive between a connect and the next stop or
     * disconnect.
     */
    private var controllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            super.onMetadataChanged(metadata)
            if (metadata != null) {
                updateDuration(metadata)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            // A qualified call to the fragment's own handler, which stores the state and updates
            // the panel.
            this@MainNewFragment.onPlaybackStateChanged(state)
        }

        override fun onSessionDestroyed() {
            Log.v(TAG, "on: Metadata: onSessionDestroyed")
            super.onSessionDestroyed()
        }

        override fun onSessionReady() {
            Log.v(TAG, "Metadata: onSessionReady")
            super.onSessionReady()
        }
    }

    /**
     * Passed to the BillingClient builder; purchase updates only reach the logging in
     * onPurchasesUpdated.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    /**
     * Each listener is stored once so the same instance is reused. languageClickListener stops
     * playback before opening LangNewActivity, and openBookClickListener is set on the book button
     * in onCreateOptionsMenu.
     */
    private val languageClickListener = View.OnClickListener { view -> onLanguageClick(this, view) }
    private val openBookClickListener = View.OnClickListener { view -> onOpenBookClick(view) }

    /**
     * Applies marker colour cores to the row at position and saves it. The key is
     * "cores_<bookIndex>_<chapter>_<versiculo>", e.g. book index 0, chapter 3, verse 16 gives
     * "cores_0_3_16". "transparent" removes that key instead of storing it, so an erased mark
     * reads back as the default "" in toggleVerse and refreshVerseViews. Only real colours log the
     * "highlightverse" analytics event.
     */
    private fun setVerseColor(cores: String, position: Int) {
        if (cores.contentEquals("transparent")) {
            verses!![position].cores = "transparent"
            verses!![position].getBookmarkBack = ThemeUtils.getMarkerColor(verses!![position].cores, mContext!!)
            verses!![position].getTextColor = ThemeUtils.getMarkerTextColor(verses!![position].cores, mContext!!, themeMode)
            // commit writes synchronously, so the removal is already visible to the next getString
            // in the same click.
            prefsEditor!!.remove("cores_" + ThemeUtils.getBookIndex(bookId) + "_" + chapter + "_" + verses!![position].versiculo)
            prefsEditor!!.commit()
        } else {
            verses!![position].cores = cores
            verses!![position].getBookmarkBack = ThemeUtils.getMarkerColor(verses!![position].cores, mContext!!)
            verses!![position].getTextColor = ThemeUtils.getMarkerTextColor(verses!![position].cores, mContext!!, themeMode)
            prefsEditor!!.putString("cores_" + ThemeUtils.getBookIndex(bookId) + "_" + chapter + "_" + verses!![position].versiculo, cores)
            prefsEditor!!.commit()
            // Analytics failures, including a null analytics instance, are swallowed, so they
            // cannot undo the colour change.
            try {
                val params = Bundle()
                params.putString("color", cores)
                params.putString("item_id", bookId.toString() +"_" + chapter + "_" + verses!![position].versiculo)
                params.putString("versionsid",version.toString())
                analytics!!.logEvent("highlightverse", params)
            } catch (ignored: java.lang.Exception) {
            }
        }
    }

    /**
     * Reads the duration and the verse timings from new metadata. A duration of 0 or less returns
     * before the seek bar or the timings change. E.g. 125000 ms sets the seek bar max to 125000
     * and shows "02:05".
     */
    private fun updateDuration(compat: MediaMetadataCompat?) {
        try {
            Log.v(TAG, "Metadata updateDuration : $playbackState")
            if (compat == null) {
                return
            }
            val duration = compat.getLong("android.media.metadata.DURATION").toInt()
            if (duration <= 0) {
                return
            }
            // The seek bar works in milliseconds, matching the positions that updateProgress
            // writes into it.
            mainView.seekBar.max = duration
            mainView.textDuration.text = formatApostolicaTime(duration)
            // The album field carries a comma-separated list used for the verses
            val album = compat.getString("android.media.metadata.ALBUM")
            if (album != null) {
                audioTimes.clear()
                // Splitting "3.2,7.8,12.5," gives ["3.2","7.8","12.5"], because dropLastWhile
                // removes the empty piece after a trailing comma.
                audioTimes = album.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toMutableList()
            } else {
                // Without an album, "naotem" is inserted at index 0 of the existing list.
                // updateProgress reads that as "no verse timings".
                audioTimes.add(0, "naotem")
            }
            Log.v(TAG, "Array Verses: $audioTimes")
        } catch (ignored: Exception) {
        }
    }

    // Follows the chapter that the player is playing when it differs from the one shown
    private fun updateChapterFromMedia() {
        // Runs on every progress tick through updateProgress, and on STATE_SKIPPING_TO_NEXT.
        if (activity != null) {
            val controller = MediaControllerCompat.getMediaController(requireActivity())
            // The shown chapter only follows the player while audio is actually playing.
            if (controller?.metadata != null && controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                // The media id is the URL built by togglePlayback. Its last segment without ".mp3"
                // is "<book>_<chapter>", so "01O_3" gives book "01O" and chapter "3".
                val mediaId = controller.metadata.getString("android.media.metadata.MEDIA_ID")!!
                val parts = mediaId.substringAfterLast("/").replace(".mp3", "").split("_")
                if (parts.size >= 2) {
                    val bookMeta = parts[0]
                    val chapterMeta = parts[1]
                    // The reader is moved only when the media id names a different book or chapter
                    // from the one shown, so repeated ticks during the same track do nothing.
                    if (!bookMeta.contentEquals(bookId) || chapter != chapterMeta.toInt()) {
                        Log.v(TAG, "Troquei CAP e VER - updateDuration")
                        Log.v(TAG, "MetaLivro: " + bookMeta + " | " + bookId + "  capmetadata: " + chapterMeta + " | " + chapter)
                        val versionLabel = if (versionName != null) {
                            versionName.toString()
                        } else {
                            ThemeUtils.getVersionName(version)
                        }
                        // The title uses the book from the media id, so it changes before the
                        // reload finishes.
                        mainView.textTitle.text = String.format(
                            "%s %s - %s",
                            bookNames[ThemeUtils.getBookIndex(bookMeta)],
                            chapterMeta,
                            versionLabel
                        )
                        bookId = ThemeUtils.toBookCode(bookMeta)
                        bookIndex = ThemeUtils.getBookIndex(bookId)
                        // The new position is committed to prefs before the reload. The options
                        // menu is invalidated so that onCreateOptionsMenu re-reads "livro" and
                        // "cap" for the book button.
                        chapter = chapterMeta.toIntOrNull() ?: 1
                        verse = 1
                        prefsEditor?.putInt("ver", 1)
                        prefsEditor?.putInt("cap", chapter)
                        prefsEditor?.putString("livro", bookId)
                        prefsEditor?.commit()
                        backupManager?.dataChanged()
                        requireActivity().invalidateOptionsMenu()
                        // Reloads the list for the new bookId and chapter fields; onPreExecute
                        // clears the current rows first.
                        LoadBibleTask().execute()
                    }
                }
            }
        }
    }

    /**
     * Clears the toolbar title on whichever of the two known host activities is showing this
     * fragment, matched by a substring of localClassName. Any other host is left as it is, and the
     * exception from a detached fragment is swallowed.
     */
    private fun resetNavigationTitle() {
        try {
            if (requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                (activity as YourAppMainActivityDrawer?)!!.setToolbarTitle("")
                (activity as YourAppMainActivityDrawer?)!!.refreshOptionsMenu()
            } else if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                (activity as YourAppMainActivity?)!!.setToolbarTitle("")
                (activity as YourAppMainActivity?)!!.refreshOptionsMenu()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Defaults to true, so only a host whose localClassName contains
     * "homedrawer.YourAppMainActivityDrawer" yields false. onCreateOptionsMenu uses the result to
     * show the add-to-history item.
     */
    private fun isOutsideDrawer(): Boolean {
        var outsideDrawer = true

        try {
            if (requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                outsideDrawer = false
            } else if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                outsideDrawer = true
            }
        } catch (ignored: Exception) {
        }

        return outsideDrawer
    }

    /**
     * Shows the colour strip (bottomBar) for the row passed in and hides the secondary button, the
     * tertiary button and the video button. The argument is a 0-based row position, as toggleVerse
     * passes it, and it indexes footnotes directly.
     */
    private fun showReadingControls(currentVerseNumber: Int) {

        if (bottomBar.visibility == View.GONE) {
            bottomBar.visibility = View.VISIBLE
            // For "apostolica" the notes panel appears only when that row has a footnote. The
            // strip and the panel are opened here only when the strip was GONE, so selecting more
            // verses leaves them as they are.
            if (version.contentEquals("apostolica") && footnotes[currentVerseNumber] != null) {
                scrollnotas.visibility = View.VISIBLE
            }
        }
        if (fabTertiary.visibility == View.VISIBLE) {
            fabTertiary.hide()
            fabTertiary.isClickable = false
        }
        if (fabSecondary.visibility == View.VISIBLE) {
            fabSecondary.hide()
            fabSecondary.isClickable = false
        }
        showVideo(false)
    }

    /**
     * Holds a colour int, not a chapter number. loadThemeColor stores colorPrimary here and
     * loadBible copies it to each row's corAccent.
     */
    private var currentChapter = 0
    /**
     * Set by buildVerseButtons when a character entry matches this book and chapter. loadBible
     * copies it, together with isLoadingChapter and isPaused, onto the first row's personagens,
     * ofertas and estudos flags.
     */
    private var firstButtonVisible= false
    private var isLoadingChapter = false
    private var isPaused = false

    private var isActive = false
    private var fontScale: Float? = null

    lateinit var chapterNumbers: Array<String>

    /**
     * Handle of the repeating progress task. startPositionTimer replaces it and cancelPendingTask
     * stops it.
     */
    private var scheduledTask: ScheduledFuture<*>? = null
    /**
     * Main-thread handler that hands each tick from the scheduler thread to the UI.
     */
    private val delayHandler = Handler(Looper.getMainLooper())

    /**
     * Subscribes push topics by device language. Any locale starting with "pt" picks the "PT"
     * topics and every other locale the "EN" ones, so "es" gives "EN". For each enabled pref
     * (value 1) it subscribes the chosen variant and unsubscribes the other one, so a language
     * change moves the device between them. The topic "global" is always subscribed.
     */
    private fun updatePushSubscriptions(){

        val pushDay = prefs!!.getInt("pushday", 1)
        val pushDayF = prefs!!.getInt("pushdayF", 1)
        val pushPlanoF = prefs!!.getInt("pushplanoF", 1)
        val pushDataF = prefs!!.getInt("pushdataF", 1)
        val pushDomingoF = prefs!!.getInt("pushdomingoF", 1)
        val pushNewsF = prefs!!.getInt("pushnewsF", 1)
        val apostolica = prefs!!.getBoolean("compra_apostolica", false)

        var userLanguage = "pt"
        try {
            if (Locale.getDefault().language != null) {
                userLanguage = if(Locale.getDefault().language.startsWith("pt")){
                    "pt"
                }else{
                    "en"
                }
            }
        } catch (e: Exception) { }

        // The Apostolica topic is subscribed only with the "PT" prefix, whatever the language, and
        // this method never unsubscribes it.
        if(apostolica) {

            FirebaseMessaging.getInstance().subscribeToTopic("PT" + "apostolica")

        }

        if(pushDomingoF == 1) {

            when(userLanguage){
                "pt"-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("PT" + "domingo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("EN" + "domingo")
                }
                else-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("EN" + "domingo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PT" + "domingo")
                }
            }

        }

        if(pushDataF == 1) {

            when(userLanguage){
                "pt"-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("PT" + "data")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("EN" + "data")
                }
                else-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("EN" + "data")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PT" + "data")
                }
            }

        }

        if(pushPlanoF == 1) {

            when(userLanguage){
                "pt"-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("PT" + "plano")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("EN" + "plano")
                }
                else-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("EN" + "plano")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PT" + "plano")
                }
            }

        }

        if(pushNewsF == 1) {

            /* PUSH NEWS SUBSCRIPTION */
            when(userLanguage){
                "pt"-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("PT" + "news")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("EN" + "news")
                }
                else-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("EN" + "news")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PT" + "news")
                }
            }

        }

        // pushday and pushdayF each run the same cancel-then-schedule pair. The hour comes from
        // the default SharedPreferences (not "Options") key "NEW_verseday_times", default "14"; a
        // value that is not a number throws NumberFormatException out of this method.
        if(pushDay == 1) {

            /* PUSH DAY SUBSCRIPTION */
            ThemeUtils.cancelDailyVerse()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            ThemeUtils.scheduleDailyVerse(ThemeUtils.dailyVerseTime(sharedPreferences.getString("NEW_verseday_times", "14")!!.toInt()))

        }


        if(pushDayF == 1) {

            /* PUSH DAY SUBSCRIPTION */
            ThemeUtils.cancelDailyVerse()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            ThemeUtils.scheduleDailyVerse(ThemeUtils.dailyVerseTime(sharedPreferences.getString("NEW_verseday_times", "14")!!.toInt()))

        }

        /* ALWAYS SUBSCRIBE TO TOPIC GLOBAL */
        FirebaseMessaging.getInstance().subscribeToTopic("global")

    }

    // Response to playback changes so the UI stays accurate

    private fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        // A null state returns before playbackState changes, so the last known state stays.
        // PLAYING shows the seek bar, sets the ic_audio_play icon and starts the tick. PAUSED,
        // STOPPED and NONE set ic_audio_pause and stop the tick. BUFFERING does the same but shows
        // the spinner unless the user is seeking. ERROR stops playback, closes the panel, clears
        // the selection and reports R.string.redeem_error.
        playbackState = state ?: return
        when (state.state) {

            PlaybackStateCompat.STATE_PLAYING -> {

                try {

                    showTextPanel()

                    val imageButton5 = mainView.imageButton5
                    val imageButton6 = mainView.imageButton6
                    imageButton5.setImageResource(R.drawable.ic_audio_play)
                    imageButton6.setImageResource(R.drawable.ic_audio_play)

                    // Because the tick restarts here, every transition into PLAYING, including a
                    // resume after pause, brings the seek bar back to life.
                    startPositionTimer()

                } catch (e: java.lang.Exception) {

                }
            }

            PlaybackStateCompat.STATE_ERROR -> {
                if (context != null) {
                    showTextPanel()
                    // The context check guards requireActivity; once the fragment is detached, the
                    // error is ignored.
                    MediaControllerCompat.getMediaController(requireActivity()).transportControls.stop()
                    try {
                        hideAudioPanel()
                        refreshVerseViews()
                    } catch (e: java.lang.Exception) {

                    }
                    cancelPendingTask()
                    Snackbar.make(mainView.coordinatorLayout, getString(R.string.redeem_error), Snackbar.LENGTH_LONG).show()
                }
            }

            PlaybackStateCompat.STATE_PAUSED ->
                    try {
                        showTextPanel()
                        val imageButton5 = mainView.imageButton5
                        val imageButton6 = mainView.imageButton6
                        imageButton5.setImageResource(R.drawable.ic_audio_pause)
                        imageButton6.setImageResource(R.drawable.ic_audio_pause)

                        cancelPendingTask()

                    } catch (e: java.lang.Exception) {

                    }
            PlaybackStateCompat.STATE_STOPPED -> try {
                showTextPanel()
                val imageButton5 = mainView.imageButton5
                val imageButton6 = mainView.imageButton6
                imageButton5.setImageResource(R.drawable.ic_audio_pause)
                imageButton6.setImageResource(R.drawable.ic_audio_pause)
                cancelPendingTask()
            } catch (e: java.lang.Exception) {

            }
            PlaybackStateCompat.STATE_NONE -> try {
                showTextPanel()
                val imageButton5 = mainView.imageButton5
                val imageButton6 = mainView.imageButton6
                imageButton5.setImageResource(R.drawable.ic_audio_pause)
                imageButton6.setImageResource(R.drawable.ic_audio_pause)
                cancelPendingTask()
            } catch (e: java.lang.Exception) {

            }
            PlaybackStateCompat.STATE_BUFFERING -> try {
                // The user-seek flag keeps the seek bar on screen while the service re-buffers
                // after a seek.
                if (!audioStarted) {
                    showContent()
                    audioStarted = false
                }
                val imageButton5 = mainView.imageButton5
                val imageButton6 = mainView.imageButton6
                imageButton5.setImageResource(R.drawable.ic_audio_pause)
                imageButton6.setImageResource(R.drawable.ic_audio_pause)
                cancelPendingTask()
            } catch (e: java.lang.Exception) {

            }
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                Log.v(TAG, "! Metadata STATE_SKIPPING_TO_NEXT")
                if (context != null) {
                    // Issues pause and then play on the transport, then lets
                    // updateChapterFromMedia move the text to the chapter named in the current
                    // media id.
                    MediaControllerCompat.getMediaController(requireActivity()).transportControls.pause()
                    MediaControllerCompat.getMediaController(requireActivity()).transportControls.play()
                    updateChapterFromMedia()
                }
            }
            else -> Log.v(TAG, "Unhandled STATE " + state.state)
        }
    }

    /**
     * Starts a regular call on the scheduler to refresh the progress
     * on the presentation.
     */
    private fun startPositionTimer() {// Cancel any previously-running progress task

        // Replaces any running tick with a new one that first runs after 100 ms and then every
        // 1000 ms, each run posting updateProgress to the main thread. Cancelling first keeps at
        // most one repeating task started from here.
        cancelPendingTask()

        if (scheduler.isShutdown) return
        // Send a continuous scheduled runnable to update the progress onto the UI and post it

        scheduledTask = scheduler.scheduleAtFixedRate(
            {
                postProgressUpdate(this)
            },
            100L,
            1000L,
            TimeUnit.MILLISECONDS
        )

    }

    /**
     * Updates the current progress of the track onto the presentation
     */
    private fun updateProgress() {
        // One progress tick: it marks the verse being read, moves the seek bar and its mm:ss
        // label, then checks whether the player moved to another chapter. It returns at once when
        // there is no state or the fragment is detached, and any exception ends the tick silently.
        if(playbackState == null) return
        if (context == null) return

        try {

            val baseProgress = playbackState?.position ?: 0L

            val mediaController = MediaControllerCompat.getMediaController(requireActivity())

            if (mediaController.metadata != null) {

                // currentPlaybackPosition also re-applies the controller's latest state through
                // onPlaybackStateChanged before it estimates the position.
                val thisPosition = currentPlaybackPosition()

                // Verse tracking needs three things: a position before the end of the track
                // (compared in seconds), a controller that is playing, and real timings. A list
                // that is empty or starts with "naotem" skips it.
                if (thisPosition*0.001 < mediaController.metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)*0.001
                    && mediaController.playbackState.state == PlaybackStateCompat.STATE_PLAYING
                    && audioTimes.isNotEmpty() && audioTimes[0] != "naotem") {

                    scrollToHighlightedVerse(thisPosition)

                }

                if (playbackState != null && playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                    // The position is extrapolated from the last report. E.g. position 30000 ms,
                    // reported 1500 ms ago at speed 1.0, gives 31500 ms, shown as "00:31".
                    val timeDelta = (SystemClock.elapsedRealtime()-(playbackState?.lastPositionUpdateTime ?: 0L)).toInt()
                    val currentPosition = baseProgress + (timeDelta * (playbackState?.playbackSpeed ?: 0f)).toLong()

                    mainView.seekBar.progress = currentPosition.toInt()

                    // Formatted current playback position
                    val playbackPosition = String.format(
                        Locale.ENGLISH, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                        TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
                    )
                    mainView.titleText.text = playbackPosition
                }
            }

            // Runs even when metadata is missing, so following the chapter does not depend on the
            // timings.
            updateChapterFromMedia()

        }catch (e: java.lang.Exception){

        }
    }

    /**
     * Adds a button for each content list that has an entry for the current book and chapter.
     */
    private fun buildVerseButtons() {

        // Themes 1 and 15 use the outlined style with white text; every other theme uses the tonal
        // filled style with colorPrimary text.
        var buttonThemeTwo =
            ContextThemeWrapper(requireContext(), R.style.ThemeOverlay_FilledButton_TonalButton)

        if(themeMode == 1 || themeMode == 15){
            buttonThemeTwo =
                ContextThemeWrapper(requireContext(), R.style.ThemeOverlay_OutlinedButton)
        }


        // Each id-array entry is "|"-separated, with the book code in field 1 and the chapter in
        // field 2. The parallel name array gives the button label at the same index.
        val idArrayPersonagem = resources.getStringArray(R.array.idArrayPersonagem)
        val nameButtonsPersonagem = resources.getStringArray(R.array.buttonNamesPersonagem)
        val idArrayLess = resources.getStringArray(R.array.idArrayLess)
        val nameButtonsLess = resources.getStringArray(R.array.buttonNamesLess)
        val idArrayPsalm = resources.getStringArray(R.array.idArrayPsalm)
        val nameButtonsPsalm = resources.getStringArray(R.array.buttonNamesPsalm)

        // A new row container is made on every call and kept only in tup. loadBible attaches it to
        // the first verse row, so this method must run before LoadBibleTask.
        tup = LinearLayout(requireContext())

        // Layout that fills the width
        val llp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llp.gravity = Gravity.CENTER

        val scaleResource: Float = resources.displayMetrics.density
        // Side margins are 10 dp rounded to pixels, e.g. density 2.0 gives 20 px and density 1.5
        // gives 15 px. The 7 px vertical margins are not scaled.
        val margin: Int = (10 * scaleResource + 0.5f).toInt()

        llp.setMargins(margin, 7, margin, 7)

        tup.layoutParams = llp

        // Layout of each button
        val llpTwo = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        llpTwo.gravity = Gravity.CENTER
        // Equal weights split the row's width evenly between however many of the three buttons are
        // added.
        llpTwo.weight = 1f

        ////////// CHECK ANCHOR FOR PERSONAGES - Btn1 /////

        var anchorPersonagem = 0

        for( i in idArrayPersonagem.indices){
            val sep = "|"[0]
            val id  = idArrayPersonagem[i]
            val array = id.split(sep.toString()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Entries with fewer than three fields are skipped, and the chapter field has to be
            // numeric.
            if (array.size >= 3) {
                val bkAttr = array[1]
                val chAttr = array[2].toInt()
                // When several entries match, the loop keeps the last one, so each list adds at
                // most one button.
                if(bkAttr == bookId!! && chAttr == chapter){
                    firstButtonVisible = true
                    anchorPersonagem = i
                }
            }
        }

        if(firstButtonVisible){

            val anchorBtnPersonagem = Button(buttonThemeTwo)
            anchorBtnPersonagem.text = nameButtonsPersonagem[anchorPersonagem]
            // The tag stores the 1-based index, which the click handlers pass on as the "item"
            // extra.
            anchorBtnPersonagem.setTag(R.string.tag_number, anchorPersonagem+1)

            anchorBtnPersonagem.textSize = 12F

            anchorBtnPersonagem.layoutParams = llpTwo

            if(themeMode == 1 || themeMode == 15) {
                anchorBtnPersonagem.setTextColor(Color.WHITE)
            } else {
                anchorBtnPersonagem.setTextColor(
                    ThemeUtils.getColorFromAttr(
                        mContext!!,
                        R.attr.colorPrimary
                    )
                )
            }

            anchorBtnPersonagem.setOnClickListener {
                // The handler receives this fragment explicitly and reads bookId and
                // apostolicaPurchased as they are when the button is clicked.
                handlePersonagensClick(this, it)
            }

            tup.addView(anchorBtnPersonagem)

        }

        ////////////// - Btn2 /////

        var anchorOferta = 0

        // Same matching for R.array.idArrayLess. A match sets isLoadingChapter, which loadBible
        // copies to the first row's ofertas flag.
        for( i in idArrayLess.indices){
            val sep = "|"[0]
            val id  = idArrayLess[i]
            val array = id.split(sep.toString()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (array.size >= 3) {
                val bkAttr = array[1]
                val chAttr = array[2].toInt()
                if(bkAttr == bookId!! && chAttr == chapter){
                    isLoadingChapter = true
                    anchorOferta = i
                }
            }
        }

        // INCLUDE A BUTTON FOR OFERTAS in the dynamic content
        if(isLoadingChapter){

            val anchorBtnOferta = Button(buttonThemeTwo)
            anchorBtnOferta.text = nameButtonsLess[anchorOferta]
            anchorBtnOferta.setTag(R.string.tag_number, anchorOferta+1)

            anchorBtnOferta.textSize = 12F

            anchorBtnOferta.layoutParams = llpTwo

            if(themeMode == 1 || themeMode == 15) {
                anchorBtnOferta.setTextColor(Color.WHITE)
            } else {
                anchorBtnOferta.setTextColor(
                    ThemeUtils.getColorFromAttr(
                        mContext!!,
                        R.attr.colorPrimary
                    )
                )
            }

            anchorBtnOferta.setOnClickListener {
                handleOfertasClick(this, it)
            }

            tup.addView(anchorBtnOferta)

        }

        ////////////// - Btn3 /////

        // Starts from the second button's index when no entry matches
        var anchorEstudo = anchorOferta

        // Same matching for R.array.idArrayPsalm. A match sets isPaused, which loadBible copies to
        // the first row's estudos flag.
        for( i in idArrayPsalm.indices){
            val sep = "|"[0]
            val id  = idArrayPsalm[i]
            val array = id.split(sep.toString()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (array.size >= 3) {
                val bkAttr = array[1]
                val chAttr = array[2].toInt()
                if(bkAttr == bookId!! && chAttr == chapter){
                    isPaused = true
                    anchorEstudo = i
                }
            }
        }

        if(isPaused){
            val anchorBtnEstudo = Button(buttonThemeTwo)
            anchorBtnEstudo.text = nameButtonsPsalm[anchorEstudo]
            anchorBtnEstudo.setTag(R.string.tag_number, anchorEstudo+1)

            anchorBtnEstudo.textSize = 12F

            anchorBtnEstudo.layoutParams = llpTwo

            if(themeMode == 1 || themeMode == 15) {
                anchorBtnEstudo.setTextColor(Color.WHITE)
            } else {
                anchorBtnEstudo.setTextColor(
                    ThemeUtils.getColorFromAttr(
                        mContext!!,
                        R.attr.colorPrimary
                    )
                )
            }

            anchorBtnEstudo.setOnClickListener {
                handleEstudosClick(this, it)
            }

            tup.addView(anchorBtnEstudo)

        }

    }
    /**
     * Number of chapters in the previous book, counted as capitulo groups and set in loadBible.
     * saveReadingPosition uses it when stepping back from chapter 1.
     */
    private var savedChapter: Int? = null
    /**
     * Index of bookId from ThemeUtils.getBookIndex. saveReadingPosition wraps at 0 to "66N"
     * chapter 22, and advanceToNextChapter wraps at 65 to "01O" chapter 1.
     */
    private var bookIndex: Int? = null
    /**
     * The list instance handed to VerseListAdapter in setupAdapter. It is only cleared and
     * refilled, never replaced, so the adapter always sees the current rows.
     */
    private var verses: MutableList<ModelVerses>? = null
    private var adapter: VerseListAdapter? = null

    /**
     * Set when a push or deep link chose a verse. The next onPause then skips saving the first
     * visible verse once, so the requested "ver" survives until the list has scrolled to it.
     */
    private var hasVerseRequest = false
    /**
     * 1-based verse to show, read from pref "ver". onPostExecute scrolls to it, and onPause
     * replaces it with the first visible row + 1.
     */
    private var currentVerseNumber = 1
    private var highlightedVerses: ArrayList<Int>? = null

    /**
     * How many chapter-button presses have been counted towards the next interstitial. It is
     * carried between instances in the "nclickinterstitialA" argument.
     */
    private var interstitialClickCount = 0

    /**
     * Opens the item only with Apostolica access and otherwise offers the subscription. All three
     * handlers pass the view tag stored under R.string.tag_number as "item". FLAG_ACTIVITY_NEW_TASK
     * lets the start work even when view.context is not an Activity.
     */
    private fun handlePersonagensClick(mainNewFragment : MainNewFragment , view: View) {
        // ThemeUtils decides access from the book and the stored purchase flag; without access the
        // subscription screen opens instead.
        if (ThemeUtils.hasApostolicaAccess(mainNewFragment.bookId, mainNewFragment.apostolicaPurchased)) {
            val personagens = Intent(view.context, PersonagensInsideActivity :: class.java)
            personagens.putExtra("item", view.getTag(R.string.tag_number).toString())
            personagens.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(personagens)
        } else {
            mainNewFragment.showSubscribeDialog()
        }
    }

    private fun handleOfertasClick(mainNewFragment : MainNewFragment , view: View) {
        if (ThemeUtils.hasApostolicaAccess(mainNewFragment.bookId, mainNewFragment.apostolicaPurchased) ) {
            val ofertas = Intent(view.context, OfertasInsideActivity ::class.java)
            ofertas.putExtra("item", view.getTag(R.string.tag_number).toString())
            ofertas.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(ofertas)
        } else {
            mainNewFragment.showSubscribeDialog()
        }
    }

    private fun handleEstudosClick(mainNewFragment : MainNewFragment , view: View) {
        if (ThemeUtils.hasApostolicaAccess(mainNewFragment.bookId, mainNewFragment.apostolicaPurchased)) {
            val estudos = Intent(view.context, EstudosInsideActivity ::class.java)
            estudos.putExtra("item", view.getTag(R.string.tag_number).toString())
            estudos.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(estudos)
        } else {
            mainNewFragment.showSubscribeDialog()
        }
    }

    // Offers the Apostolica subscription to a reader without access.
    private fun showSubscribeDialog() {
        // requireView gives a view whose context is this fragment's activity, so Subscribe starts
        // SubApostolicaActivity from there.
        Subscribe().onClick(requireView())
    }

    // The no-ads purchase is read again after each chapter load, as onResume does.
    private fun iterateSubscriptionPurchaseAndShowAdsFree() {
        // A null prefs counts as no purchase.
        adsDisabled = prefs?.getBoolean("compra_noads", false) ?: false
    }

    /**
     * Steps the stored position back one chapter and then navigates. Within a book "cap" becomes
     * chapter - 1. At chapter 1 it moves to the last chapter of the previous book, e.g. bookIndex
     * 5 with savedChapter 34 stores getBookCode(4) chapter 34. With bookIndex 0 or null it stores
     * "66N" chapter 22. "ver" is reset to 1 first, and nothing else happens until loadBible has
     * set savedChapter.
     */
    private fun saveReadingPosition() {
        prefsEditor!!.putInt("ver", 1)
        dataVersion = 1
        if (savedChapter != null) {
            if (chapter == 1) {
                if (bookIndex != null  && bookIndex != 0){
                    val bookName2: String = ThemeUtils.getBookCode(bookIndex!! - 1)
                    prefsEditor!!.putString("livro", bookName2)
                    prefsEditor!!.putInt("cap", savedChapter!!)
                    prefsEditor!!.commit()
                } else {
                    prefsEditor!!.putInt("cap", 22)
                    prefsEditor!!.putString("livro", "66N")
                    prefsEditor!!.commit()
                }
            } else {
                prefsEditor!!.putInt("cap", chapter - 1)
                prefsEditor!!.putString("livro", bookId)
                prefsEditor!!.commit()
            }
            // Backup is notified after the commit and before navigating.
            backupManager!!.dataChanged()

            try {
                val bundle = Bundle()
                bundle.putInt("nclickinterstitialA", interstitialClickCount)
                // Navigates to R.id.annotation_list_new_main with the click count, so the next
                // instance continues the interstitial count. Navigation errors are swallowed,
                // which leaves only the prefs changed.
                NavHostFragment.findNavController(this).navigate(R.id.annotation_list_new_main, bundle)
            } catch (e: Exception){
            }
        }
    }

    /**
     * Acts on extras left in the host activity's intent by a push notification or a link, and runs
     * on every onResume. With "classw" it opens the named screen; otherwise "livrow", "capw" and
     * "verw" select a book, chapter and verse. The extras are removed afterwards so the same
     * intent is not handled again on the next resume, and any exception ends the method quietly.
     */
    private fun handlePushExtras() {
        try {
            val act = activity ?: return
            val intent = act.intent ?: return
            val extras = intent.extras ?: return

            val classw = extras.getString("classw")
            Log.v("Push", extras.toString())

            if (classw != null) {
                Log.v("Push", classw)
                // Pref "escolheumenu": with 1, reading-plan targets are reached through the
                // NavController; with any other value, by selecting the bottom navigation item
                // through the host's FragmentCallbacks.
                val escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1
                // Removed before dispatch, so a screen opened here and then closed does not
                // trigger the same route again on return.
                requireActivity().intent.removeExtra("classw")

                when {
                    classw.contentEquals("nivlivebuy") -> {
                        startActivity(Intent(act, NivLiveBuyActivity ::class.java))
                    }
                    classw.contentEquals("caminhoperfeito") -> {
                        startActivity(Intent(act, CaminhoMainActivity ::class.java))
                    }
                    classw.contentEquals("devocional") -> {
                        startActivity(Intent(act, DevocionaisActivity ::class.java))
                    }
                    classw.contentEquals("versedayshare") -> {
                        val dayshare = Intent(act, VerseDayActivity ::class.java)
                        dayshare.putExtra("intentshare", "share")
                        startActivity(dayshare)
                    }
                    classw.contentEquals("versedayimgshare") -> {
                        val dayshare = Intent(act, VerseDayActivity ::class.java)
                        dayshare.putExtra("intentshare", "imageshareimage")
                        startActivity(dayshare)
                    }
                    classw.contentEquals("mapa") -> {
                        startActivity(Intent(act, MapaActivity ::class.java))
                    }
                    classw.contentEquals("plano") -> {
                        if (escolheumenu == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.placesFragment)
                        } else {
                            (activity as FragmentCallbacks).selectBottomItem(R.id.placesFragment)
                        }
                    }
                    classw.contentEquals("newplano") -> {
                        if (escolheumenu == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.placesFragment)
                        } else {
                            (activity as FragmentCallbacks).selectBottomItem(R.id.placesFragment)
                        }
                    }
                    classw.contentEquals("newplanoapo") -> {
                        if (escolheumenu == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.placesFragment)
                        } else {
                            (activity as FragmentCallbacks).selectBottomItem(R.id.placesFragment)
                        }
                    }
                    classw.contentEquals("lang") -> {
                        startActivity(Intent(act, LangNewActivity ::class.java))
                    }
                    classw.contentEquals("academia") -> {
                        startActivity(Intent(act, AcademiaMainActivity ::class.java))
                    }
                    classw.contentEquals("bookmark") -> {
                        startActivity(Intent(act, CardBookmark ::class.java))
                    }
                    classw.contentEquals("busca") -> {
                        startActivity(Intent(act, NewBuscaActivity ::class.java))
                    }
                    classw.contentEquals("dicionario") -> {
                        startActivity(Intent(act, DicionarioActivity ::class.java))
                    }
                    classw.contentEquals("hinario") -> {
                        startActivity(Intent(act, com.pelnevio.hinario.HinarioMainActivity::class.java))
                    }
                    classw.contentEquals("notes") -> {
                        startActivity(Intent(act, CardNote ::class.java))
                    }
                    // These recognised values do nothing here, and an unknown value also falls
                    // through with no action.
                    classw.contentEquals("pesquisa") -> {
                    }
                    classw.contentEquals("splitscreen") -> {
                    }
                    classw.contentEquals("land") -> {
                        startActivity(Intent(act, SubApostolicaActivity ::class.java))
                    }
                    classw.contentEquals("meusplanos") -> {
                        startActivity(Intent(act, MeusPlanosActivity ::class.java))
                    }
                    classw.contentEquals("oracaoapostolica") -> {
                        startActivity(Intent(act, OracaoAPOActivity ::class.java))
                    }
                    classw.contentEquals("inbox") -> {
                        startActivity(Intent(act, InboxMainActivity ::class.java))
                    }
                    classw.contentEquals("webview") -> {
                        try {
                            val url = extras.getString("urlw")
                            val title = extras.getString("titlew")
                            if (url != null && activity != null) {
                                when {
                                    // URLs containing this host pattern restart the host activity
                                    // with the URL as its intent data. The push extras are removed
                                    // from that same intent object first, so the restarted
                                    // activity sees only the data.
                                    url.contains("links.example") -> {

                                        val dailyBible: Intent? = requireActivity().intent
                                        dailyBible?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        dailyBible?.setData(Uri.parse(url))

                                        requireActivity().intent.removeExtra("classw")
                                        requireActivity().intent.removeExtra("urlw")
                                        requireActivity().intent.removeExtra("titlew")
                                        activity?.finish()
                                        startActivity(dailyBible!!)
                                    }
                                    // Short video links open a confirmation dialog. The video id
                                    // is the text after the last "/", so a URL ending in "/abc123"
                                    // plays "abc123".
                                    url.contains("youtu.be") -> {

                                        Log.v("Push", "Entrei aqui $url")
                                        val dialogBuilder = AlertDialog.Builder(act)
                                        // ...set up the alert dialog
                                        // Get the layout inflater
                                        val inflater = requireActivity().layoutInflater
                                        val dialogView =
                                            inflater.inflate(R.layout.alert_dialog_video, null)

                                        dialogBuilder.setView(dialogView)

                                        dialogBuilder.setPositiveButton(R.string.confirmation_dialog_ok) { dialog: DialogInterface, which: Int ->

                                            val youtubeId = url.substringAfterLast("/")
                                            val intent =
                                                YouTubeIntents.createPlayVideoIntent(activity, youtubeId)
                                            try {
                                                startActivity(intent)
                                            } catch (ex: ActivityNotFoundException) {
                                                // When no video app is installed, or on any other
                                                // failure, the URL opens through ThemeUtils.openLink
                                                // instead.
                                                ThemeUtils.openLink(requireActivity(), url, title)
                                            } catch (ex: Exception) {
                                                ThemeUtils.openLink(requireActivity(), url, title)
                                            }
                                            dialog.cancel()
                                        }

                                        dialogBuilder.setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, which: Int -> dialog.cancel() }


                                        dialogBuilder.setTitle(getString(R.string.sharedpref_verse_of_day_video_title))
                                            .setMessage(title)
                                        val youtubeThumbnail =
                                            dialogView.findViewById<ImageView>(R.id.youtube_thumbnail)
                                        // Picasso fetches the thumbnail from the standard image
                                        // path for that id and shows R.drawable.mais while loading
                                        // and on error.
                                        Picasso.get()
                                            .load("https://img.youtube.com/vi/" + url.substringAfterLast("/") + "/sddefault.jpg")
                                            .placeholder(R.drawable.mais)
                                            .error(R.drawable.mais)
                                            .into(youtubeThumbnail)
                                        val videoDialog = dialogBuilder.create()
                                        // Tapping the thumbnail cancels the dialog and plays the
                                        // video, the same as pressing OK.
                                        youtubeThumbnail.setOnClickListener {
                                            // does the same as the Ok button
                                            videoDialog.cancel()
                                            val youtubeId = url.substringAfterLast("/")
                                            val intent =
                                                YouTubeIntents.createPlayVideoIntent(activity, youtubeId)
                                            try {
                                                startActivity(intent)
                                            } catch (ex: ActivityNotFoundException) {
                                                ThemeUtils.openLink(requireActivity(), url, title)
                                            } catch (ex: Exception) {
                                                ThemeUtils.openLink(requireActivity(), url, title)
                                            }
                                        }
                                        videoDialog.show()
                                    }
                                    else -> {
                                        // Any other URL goes straight to ThemeUtils.openLink with
                                        // the push title.
                                        ThemeUtils.openLink(act, url, title)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.v("Push", "Deu erro ${e.message}")
                        }
                    }
                    classw.contentEquals("games") -> {

                        startActivity(Intent(act, GameMainActivity ::class.java))
                    }
                    classw.contentEquals("profetizando") -> {
                        val profetizando = Intent(act, ProfetizandoMainActivity ::class.java)
                        profetizando.putExtra("tipo", "profetizando")
                        startActivity(profetizando)
                    }
                    classw.contentEquals("talmidim") -> {

                        startActivity(Intent(act, TalmidimActivityAnimation ::class.java))
                    }
                    classw.contentEquals("miaf") -> {
                        val gdjd = Intent(act, ProfetizandoMainActivity ::class.java)
                        gdjd.putExtra("tipo", "miaf")
                        startActivity(gdjd)
                    }
                    classw.contentEquals("lumo") -> {
                        val profetizando = Intent(act, ProfetizandoMainActivity ::class.java)
                        profetizando.putExtra("tipo", "lumo")
                        startActivity(profetizando)
                    }
                    classw.contentEquals("nmm") -> {
                        val profetizando = Intent(act, ProfetizandoMainActivity ::class.java)
                        profetizando.putExtra("tipo", "tab_devocionais_nmn_1")
                        startActivity(profetizando)
                    }
                }


                // Clears all remaining extras, so "urlw", "titlew" and anything else from the push
                // are gone.
                requireActivity().intent.replaceExtras(null as Bundle?)
            } else {
                // Deep link to a passage: each of the three values is optional and applies on its
                // own.
                val urlw = extras.getString("livrow")
                if (urlw != null) {
                    // The value is converted with ThemeUtils.toBookCode before it is used as
                    // bookId.
                    bookId = ThemeUtils.toBookCode(urlw)
                    requireActivity().intent.removeExtra("livrow")
                }
                val titlew = extras.getString("capw")
                if (titlew != null) {
                    // Everything except digits and "." is stripped before parsing, so "cap 3"
                    // gives 3. "3.1" keeps the dot and fails toInt, which ends the method through
                    // the outer catch.
                    chapter  = titlew.replace("[^\\d.]".toRegex(), "").toInt()
                    requireActivity().intent.removeExtra("capw")
                }
                val ver = extras.getString("verw")
                if (ver != null) {
                    // Only a verse request saves the position and navigates again to
                    // R.id.main_new_fragment; a book or chapter on its own only changes the
                    // fields.
                    hasVerseRequest = true
                    currentVerseNumber  = ver.replace("[^\\d.]".toRegex(), "").toInt()
                    requireActivity().intent.removeExtra("verw")
                    prefsEditor?.putInt("ver", currentVerseNumber)
                    prefsEditor?.putInt("cap", chapter)
                    prefsEditor?.putString("livro", bookId)
                    prefsEditor?.commit()
                    backupManager?.dataChanged()
                    NavHostFragment.findNavController(this).navigate(R.id.main_new_fragment)
                }
            }

            requireActivity().intent.replaceExtras(null as Bundle?)

        } catch (e: Exception) {
        }
    }
    private var selectedCores: String? = null

    /**
     * Creates the adapter over the shared verses list and attaches it to the main RecyclerView. A
     * tap and a long press both toggle selection. Every touch also goes to a GestureDetector, so a
     * horizontal fling changes chapter.
     */
    private fun setupAdapter() {
        adapter = VerseListAdapter(verses, requireContext()).apply {
            setClickListener(object : VerseListAdapter.VerseClickListener {
                // One detector per listener, created with the fragment's context when setupAdapter
                // runs.
                private val gestureDetector =
                    GestureDetector(
                        requireContext(),
                        SwipeGestureListener(),
                    )

                override fun onItemClick(
                    position: Int,
                    view: View,
                ) {
                    Log.d("Pergunta", "Vou clicar -1")
                    Log.d("Pergunta", "onItemClick pos = $position")
                    Log.d("Pergunta", "Vou clicar 0")
                    toggleVerse(position)
                    Log.d("Pergunta", "Vou clicar 1")
                }

                override fun onItemLongClick(
                    position: Int,
                    view: View,
                ) {
                    Log.d("Pergunta", "onItemLongClick pos = $position")
                    toggleVerse(position)
                }

                override fun onItemTouch(
                    position: Int,
                    view: View,
                    event: MotionEvent,
                ) {
                    gestureDetector.onTouchEvent(event)
                }

                // Fling classifier: whichever of the x and y distances is larger decides the axis,
                // and that distance must exceed 50 px with a speed above 100 px/s. E.g. dx = 120,
                // dy = 30, vx = 400 is a rightward swipe. dx = -40, dy = 10 is too short, does
                // nothing, and still returns true.
                private inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
                    private val SWIPE_THRESHOLD = 50
                    private val SWIPE_VELOCITY_THRESHOLD = 100

                    override fun onDown(e: MotionEvent) = true.also { Log.d("Pergunta", "onDown ") }

                    override fun onFling(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        velocityX: Float,
                        velocityY: Float,
                    ): Boolean {
                        Log.d("Pergunta", "onFling")
                        try {
                            // A missing start event returns false before any distance is measured.
                            val diffY = e2.y - (e1?.y ?: return false)
                            val diffX = e2.x - (e1?.x ?: return false)
                            Log.v("Pergunta", "SWIPE " + abs(diffX) + " Velo: " + abs(velocityX))
                            if (abs(diffX) > abs(diffY)) {
                                if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                    if (diffX > 0) {
                                        onRightSwipe()
                                    } else {
                                        onLeftSwipe()
                                    }
                                }
                            } else if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                                if (diffY > 0) {
                                    onBottomSwipe()
                                } else {
                                    onTopSwipe()
                                }
                            }
                            return true
                        } catch (ex: Exception) {
                        }
                        return false
                    }
                }

                // A swipe with the finger moving left to right calls refreshPlayback, and the
                // opposite direction calls saveReadingPosition. Vertical swipes only log.
                fun onRightSwipe() {
                    // refreshPlayback only calls advanceToNextChapter, which stores the next
                    // chapter and navigates.
                    refreshPlayback(this@MainNewFragment)
                    Log.d("Pergunta", "right 2")
                }

                fun onLeftSwipe() {
                    // saveReadingPosition stores the previous chapter and navigates, so a fling in
                    // this direction goes back one chapter.
                    saveReadingPosition()
                    Log.d("Pergunta", "left 2")
                }

                fun onTopSwipe() {
                    Log.d("Pergunta", "top 2")
                }

                fun onBottomSwipe() {
                    Log.d("Pergunta", "bottom 2")
                }
            })
        }
        mainView.recyclerView.adapter = adapter
    }

    /**
     * Fills the player title and wires the player controls. The buttons map by code, not by name.
     * stopButton and stopButtonCollapsed both stop audio and close the panel. playButton and
     * playButtonCollapsed both call playMetadata. backButton and backButtonCollapsed jump back a
     * verse, nextButton and nextButtonCollapsed jump forward, and speedText cycles the playback
     * speed. A NullPointerException in the first block returns before the rest is wired.
     */
    private fun setupViews() {
        try {
            val bookName = if (versionName != null) versionName.toString() else ThemeUtils.getVersionName(version)
            // Shown as "<book name> <chapter> - <version label>", using versionName when it is set
            // and ThemeUtils.getVersionName(version) otherwise.
            mainView.titleText.text =
                String.format(
                    "%s %d - %s",
                    bookNames[ThemeUtils.getBookIndex(bookId)],
                    chapter,
                    bookName,
                )
            Log.v(TAG, "Entrei aqui no showCustom")
            mainView.toggleButton.setOnClickListener { view: View -> toggleNotesVisibility(view) }
            mainView.musicSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean -> onMusicSwitch(isChecked) }
            mainView.stopButton.setOnClickListener { view: View -> onPlayClick(view) }
            mainView.stopButtonCollapsed.setOnClickListener { view: View -> onPauseClick(view) }
        } catch (ex: NullPointerException) {
            Log.v("score error", ex.toString())
            return
        }
        try {
            mainView.seekBar.setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean,
                    ) {
                        // Only drags by the user seek, and only while the controller is actually
                        // playing; the progress value is in milliseconds.
                        if (fromUser) {
                            val mediaController =
                                MediaControllerCompat
                                    .getMediaController(
                                        this@MainNewFragment.requireActivity(),
                                    )
                            if (mediaController
                                    .playbackState
                                    .state == PlaybackStateCompat.STATE_PLAYING
                            ) {
                                audioStarted = true
                                mediaController.transportControls.seekTo(progress.toLong())
                            }
                        }
                    }

                    // The tick is stopped during a drag so it does not pull the thumb back to the
                    // playing position, and it restarts on release.
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        Log.v(TAG, "onStartTrackingTouch")
                        audioStarted = true
                        cancelPendingTask()
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        Log.v(TAG, "onStopTrackingTouch")
                        audioStarted = false
                        startPositionTimer()
                    }
                },
            )
        } catch (ex: Exception) {
            try {
                Log.v(TAG, ex.toString())
            } catch (npe: NullPointerException) {
                Log.v("score error", npe.toString())
                return
            }
        }
        try {
            mainView.playButton.setImageResource(R.drawable.ic_pause_audio)
            mainView.playButton.setOnClickListener { view: View -> onPreviousClick(view) }
            mainView.playButtonCollapsed.setImageResource(R.drawable.ic_pause_audio)
            mainView.playButtonCollapsed.setOnClickListener { view: View -> onNextClick(view) }
            mainView.backButton.setOnClickListener { view: View -> onVolumeClick(view) }
            mainView.backButtonCollapsed.setOnClickListener { view: View -> onShareClick(this, view) }
            mainView.nextButton.setOnClickListener { view: View -> onCopyClick(this, view) }
            mainView.nextButtonCollapsed.setOnClickListener { view: View -> onCloseClick(this, view) }
            // fontScale holds the playback speed from pref "speed_tipo". The !! throws if that
            // read returned null, and the catch turns that into a log entry.
            mainView.speedText.text = toSpeedLabel(fontScale!!)
            mainView.speedText.setOnClickListener { view: View -> onFontSizeClick(this, view) }
        } catch (ex: NullPointerException) {
            Log.v("score error", ex.toString())
        }
    }

    // Selects or deselects the verse at the given position and refreshes its colours and notes.
    private fun toggleVerse(pos: Int) {
        Log.d("Pergunta", "Cheguei no inicio 0")
        try {
            Log.d("Pergunta", "Cheguei no inicio")
            requireActivity().invalidateOptionsMenu()
            // Taps on footer rows (position ≥ verseCount) change nothing, but the list is still
            // refreshed and the empty-selection check below still runs.
            if (pos < verseCount) {
                // Deselect: the verse gets back its saved marker colour and, for NIV with notes,
                // the icon form of its text.
                if (verseRows[pos] == 1) {
                    if (version.contentEquals("niv") && noteCounts[pos]!! > 0) {
                        verses!![pos].noti = subtitles[pos]
                        verses!![pos].notiHTML = HtmlCompat.fromHtml(subtitles[pos].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                    // Colour keys use position + 1 as the verse number, so row i is taken to be
                    // verse i + 1.
                    selectedCores = prefs!!.getString("cores_" + ThemeUtils.getBookIndex(bookId) + "_" + chapter + "_" + (pos + 1), "")
                    verses!![pos].cores = selectedCores
                    verses!![pos].getBookmarkBack = ThemeUtils.getMarkerColor(selectedCores, mContext!!)
                    verses!![pos].getTextColor = ThemeUtils.getMarkerTextColor(selectedCores, mContext!!, themeMode)
                    verseRows[pos] = 0
                } else {
                    verseRows[pos] = 1
                    // Select: for NIV with notes, the inline-note form is shown while the verse is
                    // selected.
                    if (version.contentEquals("niv") && noteCounts[pos]!! > 0) {
                        verses!![pos].noti = notes[pos]
                        verses!![pos].notiHTML = HtmlCompat.fromHtml(notes[pos].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                    if (version.contentEquals("apostolica")) {
                        // For "apostolica" the notes panel shows the row's footnote when the
                        // reader has access and R.string.sem_notas otherwise. A row without a
                        // footnote hides the panel.
                        if (ThemeUtils.hasApostolicaAccess(bookId, apostolicaPurchased)) {
                            notesText.text = footnotes[pos]
                        } else {
                            notesText.text = getString(R.string.sem_notas) + "\n"
                        }
                        scrollnotas.scrollTo(0, 0)
                        if (footnotes[pos] == null) scrollnotas.visibility = View.INVISIBLE
                    }
                    showReadingControls(pos)
                    selectedCores = prefs!!.getString("cores_" + ThemeUtils.getBookIndex(bookId) + "_" + chapter + "_" + (pos + 1), "")
                    // Marks the marker button whose colour equals this verse's saved colour, so
                    // tapping it again in setUpCores removes the mark.
                    for (index in 0 until coresList.size) if (coresList[index] != null) {
                        coresList[index].selButton = (coresList[index].intCor == ThemeUtils.getMarkerColor(selectedCores, requireContext()))
                    }
                    mainView.recyclerView2.adapter?.notifyDataSetChanged()
                    // A selected verse is painted with the temporary "cinza" colour, which is not
                    // written to prefs here; deselecting or refreshVerseViews restores the saved
                    // one.
                    verses!![pos].cores = "cinza"
                    verses!![pos].getBookmarkBack = ThemeUtils.getMarkerColor(verses!![pos].cores, mContext!!)
                    verses!![pos].getTextColor = ThemeUtils.getMarkerTextColor(verses!![pos].cores, mContext!!, themeMode)
                }
            }
            adapter!!.notifyDataSetChanged()
            var select = false
            for (i in 0 until verseCount) {
                if (verseRows[i] == 1) {
                    select = true
                }
            }
            // When the last selection is removed, resetAudioUi hides the colour strip and brings
            // the buttons back.
            if (!select) {
                resetAudioUi()
            }
            Log.d("Pergunta", "Cheguei no final")
        } catch (ex: Exception) {
            Log.d("Pergunta", "Error pos = " + ex.localizedMessage)
        }
    }

    // Switches the player controls between the expanded and the collapsed layout.
    private fun toggleNotesVisibility(view: View) {
        if (mainView.expandedPanel.visibility == View.VISIBLE) {
            mainView.expandedPanel.visibility = View.GONE
            mainView.expandedHeader.visibility = View.GONE
            mainView.speedText.visibility = View.GONE
            mainView.expandedSeekLayout.visibility = View.GONE
            mainView.expandedFooter.visibility = View.GONE
            mainView.stopButtonCollapsed.visibility = View.VISIBLE
            mainView.stopButton.visibility = View.GONE
            mainView.backButtonCollapsed.visibility = View.VISIBLE
            mainView.playButtonCollapsed.visibility = View.VISIBLE
            mainView.nextButtonCollapsed.visibility = View.VISIBLE
        } else {
            mainView.expandedPanel.visibility = View.VISIBLE
            mainView.expandedHeader.visibility = View.VISIBLE
            mainView.speedText.visibility = View.VISIBLE
            mainView.expandedSeekLayout.visibility = View.VISIBLE
            mainView.expandedFooter.visibility = View.VISIBLE
            mainView.stopButtonCollapsed.visibility = View.INVISIBLE
            mainView.stopButton.visibility = View.VISIBLE
            mainView.backButtonCollapsed.visibility = View.GONE
            mainView.playButtonCollapsed.visibility = View.GONE
            mainView.nextButtonCollapsed.visibility = View.GONE
        }
    }

    /**
     * Stores the background-music choice and stops playback, because the choice is part of the
     * audio path: the next play request asks for the "16" or the "sfundo" file. The play icons are
     * reset to ic_play_audio.
     */
    private fun onMusicSwitch(isChecked: Boolean) {
        try {
            prefsEditor?.putBoolean("bgmusicpref", isChecked)
            prefsEditor?.commit()
            bgMusic = isChecked
            MediaControllerCompat.getMediaController(requireActivity()).transportControls.stop()
            mainView.playButton.setImageResource(R.drawable.ic_play_audio)
            mainView.playButtonCollapsed.setImageResource(R.drawable.ic_play_audio)
            if (!bgMusic) {
                background = "sfundo"
            } else {
                background = "16"
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Stops playback, then closes the audio panel and clears any verse selection.
     */
    private fun onPlayClick(view: View) {
        MediaControllerCompat.getMediaController(requireActivity()).transportControls.stop()
        try {
            hideAudioPanel()
            refreshVerseViews()
        } catch (ex: Exception) {
        }
    }

    /**
     * Same as onPlayClick, for the collapsed layout.
     */
    private fun onPauseClick(view: View) {
        MediaControllerCompat.getMediaController(requireActivity()).transportControls.stop()
        try {
            hideAudioPanel()
            refreshVerseViews()
        } catch (ex: Exception) {
        }
    }

    /**
     * Plays, pauses or resumes through togglePlayback, depending on the controller's state.
     */
    private fun onPreviousClick(view: View) {
        playMetadata()
    }

    private fun onNextClick(view: View) {
        playMetadata()
    }

    private fun onVolumeClick(view: View) {
        audioBack()
    }

	private var lastChapter: Int? = null
	/**
	 * Pref "compra_noads". It is read in onCreateView, in onResume and after each chapter load,
	 * and every ad path checks it first.
	 */
	private var adsDisabled = false
	/**
	 * Set in onCreateView. The event loggers use it with !! inside try blocks, so events logged
	 * before that point are skipped silently.
	 */
	private var analytics: FirebaseAnalytics? = null
	private var textScale: Float? = null
	lateinit var itemNames: Array<String>
	private var savedPosition = 0
	/**
	 * First word of the last selected verse's plain text, which is its verse label. shareNotes
	 * sets it and uses it in the annotation key.
	 */
	private lateinit var tokens1anot: String
	/**
	 * Base of the audio URL, rebuilt from ThemeUtils.getBaseUrl on every togglePlayback.
	 */
	private var audioPath: String? = null
	private var savedOffset = 0
	private var interstitialClicks = 0

	/**
	 * Exibe o painel do audio e esconde os botoes flutuantes
	 */
	private fun showAudioPanel() {
		// linearLayout4 is the view whose visibility marks the full panel as open. toggleAudio
		// reads it to choose between this method and hideAudioPanel, and isVerseVisible uses its
		// top as the bottom edge of the readable area.
		try {
			Log.v("Jonas", "audioBIGAnimation")
			mainView.linearLayout4.visibility = View.VISIBLE
			mainView.linearLayout.visibility = View.VISIBLE
			mainView.audioControls.visibility = View.VISIBLE
			mainView.button3.visibility = View.VISIBLE
			mainView.titleText.visibility = View.VISIBLE
			mainView.constraintLayout2.visibility = View.VISIBLE
			mainView.button1.visibility = View.VISIBLE
			mainView.button2.visibility = View.INVISIBLE
			mainView.imageButton2.visibility = View.GONE
			mainView.imageButton6.visibility = View.GONE
			mainView.imageButton4.visibility = View.GONE
			//Ao mostrar o audio esconde os botoes flutuantes
			if (fabMain.visibility == View.VISIBLE)
				fabMain.hide()
			if (fabSecondary.visibility == View.VISIBLE)
				fabSecondary.hide()
			showVideo(false)
		} catch (ignored: Exception) {
		}

	}

	/**
	 * Swaps the buffering spinner for the seek bar; showContent does the reverse.
	 */
	private fun showTextPanel() {
		mainView.progressBar.visibility = View.GONE
		mainView.seekBar.visibility = View.VISIBLE
	}

	/**
	 * Closes the full audio panel (linearLayout4) but keeps the compact controls, then shows the
	 * main button, the secondary button and the video button again.
	 */
	private fun hideAudioPanel() {
		Log.v("Jonas", "audioCLOSEAnimation")
		Log.v("Jonas", mainView.linearLayout4.visibility.toString())
		mainView.linearLayout4.visibility = View.GONE
		Log.v("Jonas", "audioCLOSEAnimation GONE")
		Log.v("Jonas", mainView.linearLayout4.visibility.toString())
		mainView.linearLayout.visibility = View.VISIBLE
		mainView.audioControls.visibility = View.VISIBLE
		mainView.button3.visibility = View.VISIBLE
		mainView.titleText.visibility = View.VISIBLE
		mainView.constraintLayout2.visibility = View.VISIBLE
		mainView.button1.visibility = View.VISIBLE
		mainView.button2.visibility = View.INVISIBLE
		mainView.imageButton2.visibility = View.GONE
		mainView.imageButton6.visibility = View.GONE
		mainView.imageButton4.visibility = View.GONE
		if (fabMain.visibility == View.GONE)
			fabMain.show()
		if (fabSecondary.visibility == View.GONE)
			fabSecondary.show()
		showVideo(true)

	}

	// Destaca o versiculo correspondente a posicao do audio e rola a lista ate ele
	private fun scrollToHighlightedVerse(verse: Int) {
		// The argument is the playback position in milliseconds. The row is the first index whose
		// boundary exceeds the position in seconds. With timings "3.2,7.8,12.5", 5000 ms is 5.0 s,
		// which is not below 3.2 but is below 7.8, so row 1 is marked. Rows whose visibilidade is
		// 8 (GONE) are not marked, and the method returns after the first matching index.
		try {
			val audio_position = verse * 0.001

			for (row_audiobar in 0 until this.audioTimes.size) {
				// Byte-order marks are stripped before parsing; a non-numeric entry throws and is
				// only logged.
				val texto_audio_capnames =
					this.audioTimes[row_audiobar]?.replace("\uFEFF", "").toString().toDouble()
				if (audio_position < texto_audio_capnames) {
					if (row_audiobar < this.audioTimes.size)
						if (this.verses!![row_audiobar].visibilidade != 8) {
							for (i in 0 until verseCount) {
								if (i == row_audiobar) {
									// The current row's audio bar is VISIBLE and every other verse
									// row's bar is 4 (INVISIBLE), so exactly one bar shows.
									verses!![i].audiobar = View.VISIBLE
								} else
									verses!![i].audiobar = 4
							}

							adapter?.notifyDataSetChanged()

							// Scrolls only when the row is not already fully between the top of
							// the list and the audio panel.
							if (!this.isVerseVisible(row_audiobar)) {
								Log.v("audioscroll", "vou me mexer $row_audiobar")
								mainView.recyclerView.scrollToIndex(row_audiobar, updateInterval)
							}
						}
					return
				}
			}
		} catch (e: Exception) {
			Log.v(TAG, "Array Verses: Error: $e")
		}

	}

	// Inicia, pausa ou retoma o audio conforme o estado atual
	private fun togglePlayback(mediaController: MediaControllerCompat) {
		// Every call rebuilds the URL as
		// <base>/audio/<version>/<background>/<bookId>_<chapter>.mp3. E.g. version "acf",
		// background "16", book "01O" and chapter 3 give …/audio/acf/16/01O_3.mp3.
		// updateChapterFromMedia later parses the "<book>_<chapter>" part back out.
		audioPath =
			ThemeUtils.getBaseUrl() + "/audio/"
		val path = audioPath + version + "/" + background + "/" + bookId + "_" + chapter + ".mp3"
		val pbState = mediaController.playbackState.state

		// Only NONE starts a new item; PLAYING pauses and PAUSED resumes. Any other state, such as
		// STOPPED, BUFFERING or ERROR, falls through with no action.
		when (pbState) {
			PlaybackStateCompat.STATE_NONE -> {
				Log.v(TAG, "Entrei STATE_NONE")
				try {
					val bundle = Bundle()
					mediaController.transportControls.playFromMediaId(path, bundle)
					// The full panel opens only when a new item is started.
					this.showAudioPanel()
				} catch (e: Exception) {
				}

			}

			PlaybackStateCompat.STATE_PLAYING -> {
				Log.v(TAG, "Entrei STATE_PLAYING")
				mediaController.transportControls.pause()
			}

			PlaybackStateCompat.STATE_PAUSED -> {
				Log.v(TAG, "Entrei STATE_PAUSED")

				mediaController.transportControls.play()
			}
		}

	}

	// Conta os cliques e exibe o intersticial ao atingir o limite
	private fun showInterstitialIfDue() {
		// The click count is re-read from arguments on every call. It therefore accumulates
		// through the bundle that advanceToNextChapter and saveReadingPosition pass to the next
		// destination, not inside one instance.
		try {
			if (arguments != null) {
				val extras = arguments
				if (extras != null) {
					interstitialClickCount = extras.getInt("nclickinterstitialA", 0)
				}
			}
		} catch (e: Exception) {
			Log.v(TAG, "INTERSTITIAL - $e")
		}

		Log.v(TAG, "INTERSTITIAL - $interstitialClicks - $interstitialClickCount")
		if (adsDisabled) {
			this.handleMenuAction()
		} else {
			// Only thresholds from 1 to 499 are used; 0, or 500 and above, never shows the
			// interstitial. With threshold 3, the count after the increment is 1 and then 2 on the
			// first two presses, which run the action directly. On the third press it is 3, so it
			// resets to 0 and shows the ad, and the action runs when the ad closes or fails.
			interstitialClickCount++
			if (interstitialClicks in 1 until 500) {
				if (interstitialClickCount >= interstitialClicks) {
					interstitialClickCount = 0
					this.showInterstitialAd()
				} else {
					this.handleMenuAction()
				}
			} else {
				this.handleMenuAction()
			}
		}
	}

	/**
	 * Steps the stored position forward one chapter and then navigates. Within a book "cap"
	 * becomes chapter + 1. On the last chapter (chapter equals lastChapter) it moves to chapter 1
	 * of the next book, e.g. chapter 50 of 50 at book index 0 stores getBookCode(1) chapter 1.
	 * With bookIndex 65 or null it wraps to "01O" chapter 1. Nothing happens until loadBible has
	 * set lastChapter.
	 */
	private fun advanceToNextChapter() {
		dataVersion = 1
		prefsEditor!!.putInt("ver", 1)
		if (lastChapter != null) {

			if (chapter == lastChapter) {
				if (bookIndex != null && bookIndex != 65) {
					prefsEditor!!.putString("livro", ThemeUtils.getBookCode(bookIndex!! + 1))
					prefsEditor!!.putInt("cap", 1)
					prefsEditor!!.commit()
				} else {
					prefsEditor!!.putInt("cap", 1)
					prefsEditor!!.putString("livro", "01O")
					prefsEditor!!.commit()
				}

			} else {
				prefsEditor!!.putInt("cap", chapter + 1)
				prefsEditor!!.putString("livro", bookId)
				prefsEditor!!.commit()
			}


			backupManager!!.dataChanged()
			try {
				val bundle = Bundle()
				bundle.putInt("nclickinterstitialA", interstitialClickCount)
				// Navigates to R.id.action_notes_delete with the click count; a failed navigation
				// leaves only the prefs changed.
				NavHostFragment.findNavController(this)
					.navigate(R.id.action_notes_delete, bundle)
			} catch (_: Exception) {
			}

		}
	}

	/**
	 * Reset the audio related UI
	 */
	private fun resetAudioUi() {
		// Runs after every action on a selection. It hides the colour strip (and the notes panel
		// for "apostolica"), shows the main button, the secondary button and the video button, and
		// clears the selection through refreshVerseViews.
		bottomBar.visibility = View.GONE
		if (version.contentEquals("apostolica"))
			this.scrollnotas.visibility = View.GONE

		if (fabSecondary.visibility == View.GONE) {
			fabSecondary.show()
			fabSecondary.isClickable = true
		}
		if (fabMain.visibility == View.GONE) {
			fabMain.show()
			fabMain.isClickable = true
		}
		Log.v(TAG, "show video 100")
		showVideo(true)
		Log.v(TAG, "show video 100")
		refreshVerseViews()
	}

	/**
	 * True when the row's top is not above the first visible row's top and its bottom is not below
	 * the top of the audio panel (linearLayout4). Any exception returns false.
	 */
	private fun isVerseVisible(pos: Int): Boolean {
		try {
			val firstPosition = (mainView.recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
			(mainView.recyclerView.layoutManager as GridLayoutManager).findLastVisibleItemPosition()


			val targetView =
				(mainView.recyclerView.layoutManager as GridLayoutManager).findViewByPosition(pos)
			val firstView =
				(mainView.recyclerView.layoutManager as GridLayoutManager).findViewByPosition(firstPosition)


			val y0 = if (targetView != null) targetView.top else -100
			val y1_ = if (targetView != null) targetView.bottom else -50
			val y2 = if (firstView != null) firstView.top else 0
			val divBarY = mainView.linearLayout4.top

			val Y = if (y0 >= y2 && y1_ <= divBarY) {
				true
			} else {
				false
			}

			return Y
		} catch (_: Exception) {
		}

		return false
	}

	// Abre a tela de anotacoes com os versiculos selecionados
	private fun shareNotes() {

		// Opens AnotacoesNew for the selection, passing the book, the chapter, the last selected
		// verse label, that verse's text, the verse range and any saved note.
		var text2 = ""
		var text3 = ""
		tokens1anot = ""
		var j = 0
		var interestingRowsVerses = ""

		// The verse range is built from the first and the latest selected rows, 1-based. E.g. rows
		// 2, 3 and 5 give "3", then "3-4", then "3-6". text3 ends up as the last selected verse's
		// plain text.
		for (i in 0 until verseCount) {
			if (verseRows[i] == 1) {
				j += 1
				if (j == 1) {
					interestingRowsVerses = (i + 1).toString() + ""
					text2 = interestingRowsVerses
				} else {
					text2 = interestingRowsVerses + "-" + (i + 1)
				}
				// After fromHtml and trim, the text starts with the verse label written by
				// loadBible, so its first word is that label.
				val anota = Html.fromHtml(this.verses!![i].noti)
				text3 = anota.trim().toString()
				val book =
					text3.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
						.toTypedArray()
				tokens1anot = book[0]

				try {
					val bundleB = Bundle()
					bundleB.putString("item_id", bookId + "_" + chapter + "_" + tokens1anot)
					bundleB.putString("versionsid", version)
					analytics!!.logEvent("notes", bundleB)
				} catch (_: Exception) {
				}

			}
		}

		val id_anotacaointerna = ThemeUtils.getBookIndex(bookId)

		// Any existing note for that verse is read from "anotacoes_<bookIndex>_<chapter>_<label>"
		// and passed along, so the editor can show it.
		val b35 =
			prefs!!.getString(
				"anotacoes_" + id_anotacaointerna + "_" + chapter + "_" + tokens1anot,
				""
			)

		Log.v("Jonas", tokens1anot)
		// The selection is cleared only here, after every value has been read from it.
		resetAudioUi()
		this.refreshVerseViews()
		val myIntent = Intent(requireContext(), AnotacoesNew::class.java)
		myIntent.putExtra("livrod", bookId)
		myIntent.putExtra("capd", chapter)
		myIntent.putExtra("verd", tokens1anot)
		myIntent.putExtra("shareText", text3)
		myIntent.putExtra("shareText1", text2)
		myIntent.putExtra("shareText3", b35)
		startActivity(myIntent)
	}

	/**
	 * Returns 0 on any error. An empty list gives -1 (RecyclerView.NO_POSITION), which onPause
	 * turns into verse 1.
	 */
	private fun getFirstVisibleItemPosition(): Int {
		return try {
			(mainView.recyclerView.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
		} catch (e: Exception) {
			0
		}

	}


	/**
	 * Called with true from the toolbar item and the audio button, and with false from the
	 * one-shot "audiodownload" argument after a load. With true and audio already playing, it only
	 * opens or closes the full panel. Otherwise it logs "audioverse" and toggles playback, except
	 * that NIV audio outside books "01O" and "40N" without the purchase asks the reader to buy
	 * first. The selection is cleared at the end.
	 */
	private fun toggleAudio(v: Boolean) {
		try {
			val mediaController = MediaControllerCompat.getMediaController(requireActivity())
			val isPlay_Pause = v
			if (isPlay_Pause) {
				Log.v(TAG, "Entrei aqui 102: 3")
				if (mediaController.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
					if (mainView.linearLayout4.visibility == View.VISIBLE)
						this.hideAudioPanel()
					else {
						Log.v("Jonas", "Entrei aqui no true")
						this.showAudioPanel()
					}

					return
				}
			}
			val bundleA = Bundle()
			bundleA.putString("item_id", bookId + "_" + chapter)
			bundleA.putString("versionsid", version)
			analytics!!.logEvent("audioverse", bundleA)

			var title = ""
			if (isPlay_Pause) {
				try {
					for (i in 0 until verseCount) {
						title = title + " " + verses!![i].noti
					}

				} catch (ignored: Exception) {
				}

			}

			if (version.contentEquals("niv")) {
				// NIV audio plays for books "01O" and "40N", or when audioPurchased is anything
				// but false; otherwise the dialog offers NivLiveBuyActivity.
				if (bookId!!.contentEquals("01O") || bookId!!.contentEquals("40N") || audioPurchased != false) {
					Log.i(TAG, "Audio comprado")
					this.togglePlayback(mediaController)
				} else {
					val builder = AlertDialog.Builder(requireActivity())
					builder.setMessage(getString(R.string.dialog_niv_subtitle))
							.setTitle(getString(R.string.dialog_niv_title))
							.setCancelable(true)
							.setPositiveButton(getString(R.string.dialog_niv_button)) { arg0, v1 -> onBuyNivClick(arg0, v1) }
							.setNegativeButton(getString(R.string.dialog_cancel_button)) { arg0, v1 ->
								onDialogNoop(
									arg0,
									v1
								)
							}.show()
				}
			} else {
				Log.i(TAG, "Audio comprado")
				this.togglePlayback(mediaController)
			}

			this.refreshVerseViews()

		} catch (e: Exception) {
			// Errors, including a missing controller before the browser has connected, are only
			// printed.
			System.out.print("Jonas " + e.localizedMessage)
		}

	}


    private var savedScroll: Int? = null
    lateinit var labels: Array<String>
    private var cores: String? = null
    private var selectedIndex = 0
    private var savedText: String? = null
    private var initialized = false
    /**
     * Which action handleMenuAction runs after a possible interstitial: R.id.search, R.id.fab or
     * R.id.second_tab_action.
     */
    private var pendingActionId = 0

    private fun onProgressTick() {
        updateProgress()
    }

    /**
     * fabMain goes to the next chapter, and the press counts towards the interstitial.
     */
    private fun onFirstTabClick(view: View) {
        pendingActionId = R.id.fab
        showInterstitialIfDue()
    }

    /**
     * fabSecondary goes to the previous chapter, and the press counts towards the interstitial.
     */
    private fun onSecondTabClick(view: View) {
        pendingActionId = R.id.second_tab_action
        showInterstitialIfDue()
    }

    private fun onVideoClick(view: View) {
        openVideo()
    }

    private fun onNotiFabClick(view: View) {
        resetAudioUi()
    }

    /**
     * Positive button of the NIV audio dialog.
     */
    private fun onBuyNivClick(dialog: DialogInterface, which: Int) {
        startActivity(Intent(activity, NivLiveBuyActivity::class.java))
    }

    private fun onDialogNoop(dialog: DialogInterface, which: Int) {
        Unit
    }

    /**
     * Cancelling and dismissing the share dialog both clear the selection.
     */
    private fun onShareDialogDismiss(dialog: DialogInterface) {
        refreshVerseViews()
    }

    private fun onOtherDialogDismiss(d: DialogInterface) {
        refreshVerseViews()
    }

    /**
     * Sets "tabcapo" to 1, then opens the book picker for result code 500. Audio is stopped first,
     * and stopPlayback also disconnects the media browser.
     */
    private fun onOpenBookClick(view: View) {
        prefsEditor!!.putInt("tabcapo", 1).commit()
        try {
            stopPlayback()
            startActivityForResult(Intent(activity, LivroActivity::class.java), 500)
            requireActivity().overridePendingTransition(R.anim.slide_row_up, R.anim.slide_row_down)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds a billing client only while the fragment is attached; otherwise billingClient stays
     * null and setupBilling does nothing. The client is then connected, and checkSubscription runs
     * once the connection reports OK.
     */
    private fun setupBillingClient() {
        billingClient = activity
            ?.let {
                BillingClient.newBuilder(it)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build()
            }
        setupBilling()
    }

    /**
     * Banner width in dp: the frame's measured width, or the screen width while the frame has not
     * been laid out (width 0), divided by density. E.g. 1080 px at density 2.75 gives 392 dp.
     * loadAd calls this from the first global layout, when the frame width is known.
     */
    private fun getAdaptiveAdSize(): AdSize {
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val density = outMetrics.density

        var adWidthPixels = mainView.frameLayout.width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth)
    }

    /**
     * Stores a bookmark for each selected row and offers undo. The key uses the first number of
     * the verse label, so label "4-5" gives "bookmark_<bookIndex>_<chapter>_4", and the value is
     * "<book name> <chapter>: <text>". bmMask records which rows were written, so the snackbar's
     * undo removes exactly those.
     */
    private fun addBookmarks() {
        val bmMask = IntArray(verseRows.size)

        for (i in 0 until verseCount) {
            bmMask[i] = 0
            if (verseRows[i] != 1) continue

            val notiText  = Html.fromHtml(verses!![i].noti).toString()
            val verseNum  = notiText.trim().split(" ").dropLastWhile { it.isEmpty() }
                .toTypedArray()[0].trim()
            val verseNo   = verseNum.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()

            prefsEditor!!.putString(
                "bookmark_${ThemeUtils.getBookIndex(bookId)}_${chapter}_${verseNo[0]}",
                "${bookNames[ThemeUtils.getBookIndex(bookId)]} $chapter: $notiText"
            ).commit()

            backupManager!!.dataChanged()
            bmMask[i] = 1

            try {
                val params = Bundle()
                params.putString("item_id", "${bookId}_${chapter}_${verseNo[0]}")
                params.putString("versionsid", version)
                analytics!!.logEvent("bookmark", params)
            } catch (e: Exception) {}
        }

        // The undo action keeps bmMask and rebuilds the keys from the rows on screen, so it
        // expects the same chapter to still be loaded.
        Snackbar.make(mainView.coordinatorLayout, getString(R.string.bookmark_added), Snackbar.LENGTH_LONG)
            .setActionTextColor(Color.WHITE)
            .setAction(getString(R.string.undo)) { removeBookmarks(bmMask, it) }
            .show()

        // The selection is cleared right afterwards, which is why undo is driven by the mask and
        // not by verseRows.
        resetAudioUi()
        refreshVerseViews()
    }

    /**
     * Removes the bookmark keys for the rows flagged in bmMask, rebuilding each key the same way
     * addBookmarks did, and clears the flags so a second undo does nothing.
     */
    private fun removeBookmarks(bmMask: IntArray, view: View) {
        for (i in 0 until verseCount) {
            if (bmMask[i] != 1) continue

            val notiText = Html.fromHtml(verses!![i].noti).toString().trim()
            val verseNum = notiText.split(" ").dropLastWhile { it.isEmpty() }
                .toTypedArray()[0].trim()
            val verseNo = verseNum.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()

            prefsEditor!!.remove(
                "bookmark_${ThemeUtils.getBookIndex(bookId)}_${chapter}_${verseNo[0]}"
            ).commit()

            backupManager!!.dataChanged()
            bmMask[i] = 0
        }
    }

    /**
     * Clears the verse selection and closes its UI. Each selected row gets back its icon-form NIV
     * text and its saved marker colour, its audio bar is hidden (8 = GONE), and it is unmarked.
     * The colour strip (and the "apostolica" notes panel) then closes, and unless the player
     * controls are showing, the buttons and the video button return. The menu is invalidated so it
     * reflects the cleared selection.
     */
    private fun refreshVerseViews() {
        try {
            for (i in 0 until verseCount) {
                if (verseRows[i] != 1) continue

                if (version.contentEquals("niv")) {
                    if (noteCounts[i]!! > 0) {
                        verses!![i].noti = subtitles[i]
                        verses!![i].notiHTML = HtmlCompat.fromHtml(subtitles[i].toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                }

                cores = prefs!!.getString("cores_${ThemeUtils.getBookIndex(bookId)}_${chapter}_${i + 1}", "")
                verses!![i].cores = cores
                verses!![i].getBookmarkBack = ThemeUtils.getMarkerColor(verses!![i].cores, mContext!!)
                verses!![i].getTextColor = ThemeUtils.getMarkerTextColor(verses!![i].cores, mContext!!, themeMode)
                // Only selected rows lose their audio bar here; a row marked by audio tracking but
                // not selected keeps its bar.
                verses!![i].audiobar = 8
                verseRows[i] = 0
            }
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {}

        try {
            if (bottomBar.visibility == View.VISIBLE) {
                bottomBar.visibility = View.GONE
                if (version.contentEquals("apostolica")) {
                    scrollnotas.visibility = View.GONE
                }
            }
            // A strip that was VISIBLE is GONE by now, so this block runs unless the strip was
            // INVISIBLE.
            if (bottomBar.visibility == View.GONE) {
                if (mainView.playerControls.visibility == View.GONE) {
                    if (fabMain.visibility == View.GONE) {
                        fabMain.show()
                        fabMain.isClickable = true
                    }
                    if (fabSecondary.visibility == View.GONE) {
                        fabSecondary.show()
                        fabSecondary.isClickable = true
                    }
                    showVideo(true)
                }
            }
            requireActivity().invalidateOptionsMenu()
        } catch (e: Exception) {}
    }

    /**
     * Estimated playback position in ms. It first re-applies the controller's current state
     * through onPlaybackStateChanged, which updates playbackState and, while playing, restarts the
     * tick. It then adds elapsed time multiplied by speed, e.g. 20000 ms reported 500 ms ago at
     * 1.5x gives 20750. Returns 0 before any state has arrived.
     */
    private fun currentPlaybackPosition(): Int {
        if (playbackState == null) return 0

        onPlaybackStateChanged(MediaControllerCompat.getMediaController(requireActivity()).playbackState)

        var currentPosition = playbackState?.position ?: 0L
        if (playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            // avança a posição pelo tempo decorrido desde a última atualização
            val timeDelta = (SystemClock.elapsedRealtime() - (playbackState?.lastPositionUpdateTime ?: 0L)).toInt()
            currentPosition += (timeDelta * (playbackState?.playbackSpeed ?: 0f)).toLong()
        }
        return currentPosition.toInt()
    }

    /**
     * Copies the selected verses to the clipboard as "<book name> <chapter>: <text>", followed by
     * a link built from the version, bookId, chapter and first selected verse, then clears the
     * selection. Each verse adds one leading space.
     */
    private fun copyVerses() {
        try {
            val clipboard = activity
                ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            var versiculo = "1"
            var shareText = ""
            var verseFirst = true

            for (i in 0 until verseCount) {
                if (verseRows[i] != 1) continue

                shareText += " ${Html.fromHtml(verses!![i].noti).toString().trim()}"

                if (verseFirst) {
                    versiculo = (i + 1).toString()
                    verseFirst = false
                }

                if (version.contentEquals("niv")) {
                    // Selected NIV verses carry their inline notes. The content between the braces
                    // is removed first, then the empty braces, then double spaces, e.g. "love {
                    // see } all" becomes "love {} all", then "love  all", then "love all".
                    if (noteCounts[i]!! > 0) {
                        // remove o texto das notas entre chaves
                        shareText = shareText
                            .replace("(?<=\\{).*?(?=\\})".toRegex(), "")
                            .replace("\\{\\}".toRegex(), "")
                            .replace("  ".toRegex(), " ")
                    }
                }

                try {
                    val params = Bundle()
                    params.putString("item_id", "${bookId}_${chapter}_${i + 1}")
                    params.putString("versionsid", version)
                    analytics!!.logEvent("copyverse", params)
                } catch (e: Exception) {}
            }

            var fullText = getString(R.string.app_name)
            version.contentEquals("kja")
            if (version.contentEquals("apostolica")) {
                fullText = getString(R.string.apostolica_full_text)
            }

            // The note icon character is removed from the text before the link is appended.
            val sign =
                "${bookNames[ThemeUtils.getBookIndex(bookId)]} $chapter:" +
                        shareText.replace("\uD83D\uDCAC", "").trim() +
                        "\n https://verses.example/app/$version/$bookId/$chapter/$versiculo"

            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.key_versiculo), sign))

            Snackbar.make(
                mainView.coordinatorLayout, getString(R.string.copied), Snackbar.LENGTH_LONG
            ).show()

            resetAudioUi()
            refreshVerseViews()
        } catch (e: Exception) {}
    }

    /**
     * Runs the share option picked in the dialog from shareVerseOptions. i = 0 shares a link
     * through the Facebook dialog with pretxt as the quote; 1 sends plain text to the com.whatsapp
     * package; 2 opens ShareImageActivity with the verse list in sver; 3 opens the system chooser
     * with pretxt. livrod is the book code, capd the chapter, verd the first verse (1-based) and
     * senl the same verse as a 0-based row. The "share" event is logged with the method
     * afterwards, and the selection is cleared.
     */
    private fun shareVerse(
        livrod: String?,
        capd: String,
        verd: String,
        senl: Int,
        pretxt: String,
        acts: String,
        sver: String,
        dialogInterface: DialogInterface,
        i: Int
    ) {
        val params = Bundle()
        params.putString("item_id", "${livrod}_${capd}_${verd}")
        params.putString("content_type", "versiculomain")
        params.putString("versionsid", version)

        // Facebook
        if (i == 0) {
            Log.i("Facebook", "Entrei no log do Facebook")
            params.putString("method", "Facebook")
            // Skipped when the Facebook dialog cannot show link content.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                try {
                    val shareContent = ShareLinkContent.Builder()
                        .setContentUrl(
                            Uri.parse(
                                "https://verses.example/app/$version/$bookId/$chapter/${senl + 1}"
                            )
                        )
                        .setQuote(pretxt)
                        .build()
                    shareDialog.show(shareContent)
                } catch (e: Exception) {
                    Log.v("Alex 3", e.toString())
                }
                Log.i("Facebook", "Entrei no log do Facebook 2")
            }
        }

        // WhatsApp
        if (i == 1) {
            params.putString("method", "WhatsApp")
            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "$acts\n https://verses.example/app/$version/$livrod/$capd/$verd"
            )
            sendIntent.setType("text/plain")
            sendIntent.setPackage("com.whatsapp")
            // When no app in that package is installed, the start fails and the failure is
            // ignored.
            try { startActivity(sendIntent) } catch (e: Exception) {}
        }

        // Imagem
        if (i == 2) {
            params.putString("method", "Image")
            val shareIntent = Intent(activity, ShareImageActivity::class.java)
            shareIntent.putExtra("livrod",      livrod)
            shareIntent.putExtra("capd",        capd)
            shareIntent.putExtra("verd",        verd)
            shareIntent.putExtra("sver",        sver)
            startActivity(shareIntent)
        }

        // Outros apps
        if (i == 3) {
            params.putString("method", "Other")
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, pretxt)
            try {
                startActivity(
                    Intent.createChooser(sendIntent, getString(R.string.share_versicle))
                )
            } catch (e: Exception) {}
        }

        analytics!!.logEvent("share", params)
        refreshVerseViews()
    }

    /**
     * Opens an email chooser carrying the rating dialog's feedback text. Setting type after data
     * clears the mailto data (Intent.setType resets it), so the chooser lists apps that accept
     * message/rfc822.
     */
    private fun sendFeedbackEmail(body: String) {
        val recipients = arrayOf("contato@verses.example")
        val intent = Intent(Intent.ACTION_SEND).apply {
            data = Uri.parse("mailto:")
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, recipients)
            putExtra(
                Intent.EXTRA_SUBJECT,
                "${getString(R.string.app_name)} - Android - Feedback"
            )
            putExtra(Intent.EXTRA_TEXT, body)
        }
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email_intent)))
        } catch (e: ActivityNotFoundException) {
            // When no app matches, a snackbar reports it instead of the activity failing to start.
            Snackbar.make(
                mainView.coordinatorLayout, getString(R.string.app_not_found), Snackbar.LENGTH_LONG
            ).show()
        }
    }

    private fun onCompareClick(@Suppress("UNUSED_PARAMETER") v: View) {
        compareVerses()
    }

    /**
     * Opens CompareActivity for the first selected row only. The verse number comes from the row's
     * versiculo, with 1 when that is missing.
     */
    private fun compareVerses() {
        for (z in 0 until verseCount) {
            if (verseRows[z] != 1) continue
            val intent = Intent(activity, CompareActivity::class.java)
            intent.putExtra("verd",    verses?.get(z)?.versiculo?.toInt() ?: 1)
            intent.putExtra("livrod",  bookId)
            intent.putExtra("capd",    chapter)
            startActivity(intent)
            break  // abre apenas o primeiro selecionado
        }
    }

    /**
     * 0-based row of the first selected verse, set by showNote.
     */
    private var verseAll: Int? = null
    /**
     * Video id for this chapter, taken from remote config. showVideo shows the video button only
     * when the id is longer than one character.
     */
    private var videoId: String = ""
    /**
     * Remote "ninterstitial" value, compared against a random draw when the search item is used.
     */
    private var adChance: Int = 0
    private var isBloque: String? = null

    /**
     * Verse numbers in this chapter that have a reel. loadReels fills it and loadBible checks it
     * for each row.
     */
    private var arrayVersiculosOperacional = ArrayList<Int>()



    /**
     * Copies the notes panel text with a fixed prefix, the book and chapter, and R.string.notes
     * appended, then clears the selection.
     */
    private fun copyNote() {
        try {
            var verse = notesText.text.toString()

            val clipboard =
                requireContext()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                                    val appUrl = getString(R.string.notes)
                                    val endText = "Explicação da passagem " + bookNames[ThemeUtils.getBookIndex(bookId)] + " " + chapter + ":" + verse.replace("\ud83d\udcac", "") + " - " + appUrl
                                    val clip = ClipData.newPlainText(getString(R.string.notes), endText)
                                    clipboard.setPrimaryClip(clip)


            Snackbar.make(mainView.coordinatorLayout, getString(R.string.copied_note), Snackbar.LENGTH_LONG).show()
            resetAudioUi()
            refreshVerseViews()

        } catch (e: Exception) {


        }
    }

    /**
     * Shows the buffering spinner in place of the seek bar.
     */
    private fun showContent() {
        mainView.progressBar.visibility = View.VISIBLE
        mainView.seekBar.visibility = View.GONE
    }


    /**
     * Collects the verse numbers that have reels in the current chapter. It runs only when pref
     * "rreels" is not false and the version is Portuguese. The string_cod entries of the remote
     * "biblereels" JSON are "<book>_<chapter>_<verse>", so "01O_3_16" adds 16 for book "01O"
     * chapter 3. An empty config parses as "{}" and adds nothing. This runs on the background
     * thread, called from loadBible.
     */
    private fun loadReels() {

        arrayVersiculosOperacional.clear()
        try {
            if (prefs?.getBoolean("rreels", true) != false) {
                if (ThemeUtils.isPortugueseVersion(version)) {
                    var current: PlanoModel.PlanoModelInfo
                    val gson: Gson = Gson()
                    val mRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    val sharedPrefs = if (mRemoteConfig.getString("biblereels").isEmpty()) {
                        "{}"
                    } else { mRemoteConfig.getString("biblereels")   }
                    current = gson.fromJson(sharedPrefs, PlanoModel.PlanoModelInfo::class.java)
                    if (current.string_cod != null) {
                        for (pos in current.string_cod) {

                            // The trailing "_" keeps chapter 3 from matching entries such as
                            // "01O_30_…".
                            if (pos.contains("${bookId}_${chapter}_", false)) {
                                val b = pos.split("_")
                                if (b.size >= 3) {
                                    arrayVersiculosOperacional.add(b.get(2).toInt())
                                }
                            }
                        }

                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Loads the adaptive banner, called only from startOnce. Any failure, including
     * OutOfMemoryError, leaves the frame visible with no ad.
     */
    private fun loadAd() {
       try {
           val mRemoteConfig2: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
           mainView.frameLayout.visibility = View.VISIBLE
           adView!!.adUnitId = getString(R.string.banner_admob)
           adView!!.setAdSize(getAdaptiveAdSize())
           val adRequest = AdRequest.Builder().build()
           adView!!.loadAd(adRequest)
       } catch (exception: Exception) {
       } catch (error: OutOfMemoryError) {
       }
    }


    /**
     * Collects the selected verses for sharing: the text of each row (with NIV inline notes
     * removed as in copyVerses), the 1-based verse list joined with ";", and verseAll as the first
     * selected row. It then clears the selection and either opens ShareImageActivity directly (all
     * = true) or shows the share dialog.
     */
    private fun showNote(all: Boolean) {
        var notas = ""
        var verses = ""
        var y = 0
        verseAll = 0
        for (i2 in 0 until verseCount) {
            if (verseRows[i2] == 1) {


                notas += " " + Html.fromHtml(this.verses!![i2].noti).toString().trim()
                // E.g. rows 2 and 4 selected give "3;5".
                verses += if (verses == "") {
                    "" + (i2 + 1)
                } else {
                    ";" + (i2 + 1)
                }




                if (version.contentEquals("niv")) {
                    if (noteCounts[i2]!! > 0) {
                        notas = "(?<=\\{).*?(?=\\})".toRegex().replace(notas, "")
                        notas = "\\{\\}".toRegex().replace(notas, "")
                        notas = "  ".toRegex().replace(notas, " ")
                    }
                }





                if (y == 0) {
                    verseAll = i2
                    y = 1
                }
            }
        }

        // Suffix naming the translation: R.string.bv_aa by default, a fixed name for "kja", and
        // R.string.notes for "apostolica".
        var traducao =  getString(R.string.bv_aa)
        if (this.version == "kja") traducao =  "Bíblia KJA Offline"

        if (this.version == "apostolica") traducao = getString(R.string.notes)

        // info has no translation suffix and is what the messaging option sends; note has the
        // suffix and is used for the link quote and for the chooser.
        var info = ((bookNames[ThemeUtils.getBookIndex(bookId)] + " " + chapter + ":" + notas.replace("\ud83d\udcac", "")))
        var note = ((bookNames[ThemeUtils.getBookIndex(bookId)] + " " + chapter + ":" + notas.replace("\ud83d\udcac", "") + " - " + traducao))
        resetAudioUi()
        requireActivity().invalidateOptionsMenu()
        shareVerseOptions(note, bookId, chapter, verseAll!!, verses, info, all)
    }


    /**
     * With a video id longer than one character, the video button follows isVisible; otherwise it
     * is hidden whatever is asked.
     */
    private fun showVideo(isVisible: Boolean) {
        Log.v(TAG, "Entrei showVideo")
        if (this.videoId.length > 1) {
            if (isVisible) {
                Log.v(TAG, "Entrei showVideo 1")
                mainView.fab5.show()
            } else {
                Log.v(TAG, "Entrei showVideo 2")
                mainView.fab5.hide()
            }
        } else mainView.fab5.hide()

    }


    /**
     * Plays videoId in a video app. When none is installed, its short link opens in
     * ThemeUtils.openLink with the title "<book> <chapter>".
     */
    private fun openVideo() {
        val intent = YouTubeIntents.createPlayVideoIntent(requireContext(), this.videoId)
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {

            val verse = bookNames[ThemeUtils.getBookIndex(bookId)] + " " + chapter

            ThemeUtils.openLink(requireActivity(), "https://youtu.be/$videoId", verse)
        }
    }

    /**
     * Jumps to the start of the previous verse. i is the row now playing, the first boundary above
     * the position. Row 0 does nothing, row 1 seeks to 0, and row i ≥ 2 seeks to boundary i - 2.
     * E.g. with timings 3.2, 7.8, 12.5: at 9.0 s, i = 2, so it seeks to 3200 ms; at 5.0 s, i = 1,
     * so it seeks to 0. Past the last boundary nothing happens.
     */
    private fun audioBack() {
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        val timeInMilliseconds: Double = currentPlaybackPosition().toDouble()
        try {
            val currentSecond = timeInMilliseconds * 0.001
            for (i in audioTimes.indices) {
                if (currentSecond < audioTimes[i]?.replace("\ufeff", "")!!.toDouble()) {
                    if (i >= 1) {
                        if (i == 1) {
                            audioStarted = true
                            controller.transportControls.seekTo(0L)
                            return
                        } else {
                            audioStarted = true
                            val timeMiliseconds = audioTimes[i - 2].toString().replace("\ufeff", "").toDouble() * 1000
                            controller.transportControls.seekTo((timeMiliseconds).toLong())
                            return
                        }
                    }



                    return
                }
            }

        } catch (e: Exception) {
            Log.v(TAG, "buttonAudioBackClick: $e")
        }
    }

    /**
     * Jumps to the start of the next verse, which is the first boundary above the position, unless
     * that boundary is the last entry. E.g. timings 3.2, 7.8, 12.5 at 5.0 s seek to 7800 ms, and
     * in the last verse nothing happens. "naotem" entries are skipped.
     */
    private fun audioForward() {
        Log.v(TAG, "buttonAudioForwardClick 1")
        val controller = MediaControllerCompat.getMediaController(requireActivity())
        val timeInMilliseconds = currentPlaybackPosition().toDouble()
        try {
            val currentSecond = timeInMilliseconds * 0.001
            for (i in audioTimes.indices) {
                if (audioTimes[i]?.contentEquals("naotem")!!) continue
                if (currentSecond < audioTimes[i]?.replace("\ufeff", "")!!.toDouble()) {
                    if (i < audioTimes.size - 1) {
                        audioStarted = true
                        val timeMiliseconds = audioTimes[i]?.replace("\ufeff", "")!!.toDouble() * 1000
                        controller.transportControls.seekTo((timeMiliseconds).toLong())
                    }
                    return
                }
            }
        } catch (e: Exception) {
            Log.v(TAG, "buttonAudioForwardClick: $e")
        }

    }

    /**
     * Connects the billing client. Response code 0 is BillingResponseCode.OK, the only result that
     * goes on to checkSubscription; a disconnect is not retried here.
     */
    private fun setupBilling() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    checkSubscription()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Formats milliseconds as "mm:ss" without folding minutes into hours, e.g. 125000 gives
     * "02:05" and 3725000 gives "62:05".
     */
    private fun formatApostolicaTime(i: Int) :String {
        return java.lang.String.format(Locale.ENGLISH,
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(i.toLong()),
            TimeUnit.MILLISECONDS.toSeconds(i.toLong()) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    i.toLong()
                )
            )
        )
    }

    /**
     * Play button handler. It toggles playback through togglePlayback, and if that throws, the
     * controller is told to pause.
     */
    private fun playMetadata() {
        Log.v(TAG, "Metada PlayClick 1")
        // Stops before reaching the media controller when context is null.
        if (context == null)
            return
        Log.v(TAG, "Metada PlayClick 2")
        val controller = MediaControllerCompat.getMediaController(requireActivity())

        try {
            Log.v(TAG, "Metada PlayClick 3")
            togglePlayback(controller!!)
        } catch (e: Exception) {
            Log.v(TAG, "Metada PlayClick " + e.localizedMessage.toString())

            // When toggling fails, the controller is still sent pause().
            controller.transportControls.pause()
        }


    }

    /**
     * If audio is playing, pauses and stops it, closes the panel and clears the selection.
     * Whenever the browser was created, it then unregisters controllerCallback and disconnects the
     * browser. Used before opening another screen; onStart connects again when the fragment
     * returns.
     */
    private fun stopPlayback() {
        try {
            val mediaControllerCompat : MediaControllerCompat = MediaControllerCompat.getMediaController(requireActivity())
            if (mediaControllerCompat.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {

                mediaControllerCompat.transportControls.pause()

                mediaControllerCompat.transportControls.stop()
                hideAudioPanel()
                refreshVerseViews()
            }

            if (this::mediaBrowser.isInitialized) {
                val mediaController = MediaControllerCompat.getMediaController(requireActivity())
                mediaController?.unregisterCallback(controllerCallback)
                mediaBrowser.disconnect()
            }
        } catch (exception :Exception) {
        }

    }


    /**
     * Builds the footnotes for the "apostolica" notes panel from
     * <filesDir>/unzipFolder/files/notas/<bookId>.json, an array of objects with "cap", "veri",
     * "verf" and "texto". Each entry of the current chapter goes onto every verse it covers: a
     * single verse 4 gives "4 : text" on row 3, and a range 4–6 gives "4-6 : text" on rows 3, 4
     * and 5. Later entries for the same row go in front, separated by a newline. A missing file
     * leaves every slot null.
     */
    private fun loadNotes() {
        val uNoteList = ArrayList<Int>()
        val uVersList = ArrayList<Int>()
        val noteList = ArrayList<String>()
        var json: String? = null

        try {
            val file = requireActivity().filesDir.toString() + "/" + "unzipFolder" + "/files/notas"
            json = FileInputStream(File("$file/$bookId.json")).run {
                val bytes = ByteArray(available())
                read(bytes)
                close()
                String(bytes, Charsets.UTF_8)
            }

            JSONArray(json).run {
                for (i in 0 until length()) {

                    if (getJSONObject(i).getString("cap").toInt() == chapter) {
                        uNoteList.add(getJSONObject(i).getString("veri").toInt())
                        uVersList.add(getJSONObject(i).getString("verf").toInt())
                        noteList.add(getJSONObject(i).getString("texto"))

                    }
                }
            }
        } catch (e: Exception) {
            Log.v("Pergunta Apo:", e.localizedMessage)
        }

        // One slot per verse row, so footnotes[k] belongs to verse k + 1. If the file could not be
        // read, json stays null and every slot stays null.
        this.footnotes = arrayOfNulls(bookCursor!!.count)
        for (k in 0 until bookCursor!!.count) {

            if (json != null) {
                for (i in uNoteList.indices) {

                    if (uVersList[i] == uNoteList[i]) {
                        if (k + 1 == uNoteList[i]) {
                            if (footnotes[k] == null) {
                                footnotes[k] = "" + uNoteList[i] + " : " + noteList[i]
                            } else {
                                footnotes[k] = "" + uNoteList[i] + " : " + noteList[i] + "\n" + footnotes[k]
                            }
                        }
                    } else {
                        // The range is inclusive; an entry whose verf is below veri covers no
                        // verse.
                        for (l in uNoteList[i]..uVersList[i]) {
                            if (k + 1 == l) {
                                if (footnotes[k] == null) {
                                    footnotes[k] =
                                        "" + uNoteList[i] + "-" + uVersList[i] + " : " + noteList[i]
                                } else {
                                    footnotes[k] =
                                        "" + uNoteList[i] + "-" + uVersList[i] + " : " + noteList[i] + "\n" + footnotes[k]
                                }
                            }

                        }

                    }
                }
            }

        }


    }

    private lateinit var titlivro: String
    var reading = false
    private var firstRun: Boolean? = null
    /**
     * Pref key "read_<bookId>_<chapter>", e.g. "read_01O_3". This key and its stored boolean
     * (isLoaded) go into the footer read-marker row.
     */
    lateinit var readkey: String
    var playing = false
    var opened = false
    var changed = false
    private var speed: Float? = null
    lateinit var linearLayout: LinearLayout
    lateinit var note: Array<String>
    private var extraText: String? = null
    var selectedPosition = 0
    lateinit var modeMenuItem: MenuItem
    var mainCursor: Cursor? = null
    var offset = 0
    var extraCursor: Cursor? = null
    private var lastState: Boolean? = null

    /**
     * Version button (vbutton4): a reader on an "apostolica" version without either Apostolica
     * purchase flag sees the validation dialog, and everyone else gets SetListDialogFragment for
     * the book and version. Other view ids get the subscription screen or the chapter picker under
     * the same rule.
     */
    private val onVersionClick = View.OnClickListener { v ->

        val manager = mainView
        val compra = prefs!!.getBoolean("compra_apostolica", false) || prefs!!.getBoolean("compra_apostolica_ios", false)
        if (v.id ==  R.id.vbutton4) {
            if (version.contains("apostolica") && !compra){

                val menuDrawer = manager.menuDrawer

                val dialogView = LayoutInflater.from(menuDrawer.context).inflate(
                    R.layout.dialog_apostolica_validate, menuDrawer, false
                )

                MaterialAlertDialogBuilder(this.context!!,  R.style.AlertDialogDarkRed)
                    .setView(dialogView)
                    .setPositiveButton("Fechar", null)
                    .show()
            } else {
                val dialogFragment = SetListDialogFragment.newInstance(
                    bookId.toString(),
                    version
                )
                dialogFragment.show(
                    (activity as AppCompatActivity).supportFragmentManager,
                    "active_translations"
                )
            }
        } else {

            if(version.contains("apostolica") && !compra){
                Subscribe().onClick(v)
            } else {
                val chapterDialogFragment = ChapterDialogFragment.newInstance(
                    chapterNumbers,
                    bookNames[ThemeUtils.getBookIndex(bookId)],
                    chapter,
                    bookId,
                    version
                )
                chapterDialogFragment.show(
                    (activity as AppCompatActivity).supportFragmentManager, "Livros"
                )
            }
        }
    }



    /**
     * Needed for the host to call onCreateOptionsMenu and onOptionsItemSelected on this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Builds the toolbar menu. The book button shows "<book name> <chapter>" and opens
     * LivroActivity; the version button shows bookAudio and opens the version dialog. Icons are
     * tinted for dark toolbars. Because it re-reads "livro" and "cap" from prefs, invalidating the
     * menu after a commit is enough to update the book button. Any exception, such as a host with
     * no toolbar, is only logged.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try{
            Log.v("Marcel", "Marcel 1")
            menu.clear()

            val host = activity

            val toolbar = host?.findViewById<View>(R.id.toolbar) as Toolbar

            inflater.inflate(R.menu.menu_parallel, menu)

            // themeMode must already be set by onCreateView, or the !! throws into the catch.
            val isDark = ThemeUtils.usesWhiteToolbarIcons(themeMode!!)

            if (isDark) {

                for (i in 0 until menu.size()) {
                    val item = menu.getItem(i)
                    val icon: Drawable? = item.icon
                    icon?.let {
                        it.mutate()
                        it.setColorFilter(
                            resources.getColor(R.color.textColorPrimary),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }

                val overflowIcon: Drawable? = toolbar.overflowIcon
                overflowIcon?.let {
                    it.setColorFilter(
                        resources.getColor(R.color.textColorPrimary),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            } else {
                val navigationIcon: Drawable? = toolbar.navigationIcon
                navigationIcon?.let {
                    it.setColorFilter(
                        resources.getColor(R.color.colorPrimaryToolbar),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }

            if (host != null) {
                // These reassign backupManager and prefs from the host, while prefsEditor stays
                // the one created in onCreateView.
                backupManager = BackupManager(host)
                prefs = host.getSharedPreferences("Options", Context.MODE_PRIVATE)
                bookId = prefs!!.getString("livro", "01O")
                chapter = prefs!!.getInt("cap", 1)
                bookNames = ThemeUtils.getBookNames(version, mContext!!)
            }

            modeMenuItem = menu.findItem(R.id.vbutton)
            val v: View = MenuItemCompat.getActionView(modeMenuItem)

            val book = v.findViewById<Button>(R.id.vbutton2)

            // Setting button title
            if(bookId != null) {
                titlivro = bookNames[ThemeUtils.getBookIndex(bookId)]
                book.text = "$titlivro $chapter"
            }
            // Adding click listener
            book.setOnClickListener(openBookClickListener)

            modeMenuItem3 = menu.findItem(R.id.vbutton3)
            val v2: View = MenuItemCompat.getActionView(modeMenuItem3)

            val book2 = v2.findViewById<Button>(R.id.vbutton4)

            if(bookAudio != null) {
                book2.text = bookAudio
            } else book2.text = ThemeUtils.getVersionName(version)

            // Adding click listener
            book2.setOnClickListener(onVersionClick)

            if(isDark){

                book.setTextColor(Color.WHITE)
                book2.setTextColor(Color.WHITE)

                book.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.baseline_arrow_drop_down_white_24dp, 0
                )
                book2.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.baseline_arrow_drop_down_white_24dp, 0
                )

            } else {
                book.setTextColor(Color.BLACK)
                book2.setTextColor(Color.BLACK)
                book.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.baseline_arrow_drop_down_black_24dp, 0
                )
                book2.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.baseline_arrow_drop_down_black_24dp, 0
                )
            }

            isActive = false
            isPlaybackEnabled = false

            val add: MenuItem = menu.findItem(R.id.action_add_to_history)
            add.setVisible(isOutsideDrawer())

            Log.v("Marcel", "Marcel 2")
        } catch (e: Exception) {
            Log.v("Marcel", e.toString())
        }
    }


    /**
     * Back key handler set in onResume. On key release it pops one entry off the "tfragment" stack
     * kept in prefs. When that entry is this fragment, it restores the position from
     * "backstackkey_<size - 2>" (never below index 0), which onCreateView wrote as
     * "book;chapter;verse", and writes the new stack size. E.g. backstackkey_size 3 reads entry 1,
     * "01O;2;5", and stores ver 5, cap 2, livro "01O" and size 1. It always returns false, so the
     * default back handling still runs.
     */
    private fun handleBackKey(tele: MainNewFragment, v: View?, keyCode: Int, event: KeyEvent):Boolean{
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            try {

                val backStackSize = tele.prefs!!.getInt("tfragment_size", 0)
                if (backStackSize>0) {
                    tele.prefsEditor!!.putInt("tfragment_size", backStackSize - 1)
                    tele.prefsEditor!!.commit()
                    val fragmentTag = tele.prefs!!.getString("tfragment_" + (backStackSize - 1), "Zero")
                    if (fragmentTag!!.contains("MainNewFragment")) {
                        var position = tele.prefs!!.getInt("backstackkey_size", 0) -2
                        if (position <= -1) {
                            position = 0
                        }
                        val backstack = tele.prefs!!.getString("backstackkey_"+position, "falhou")
                        if (!backstack!!.contains("falhou") || position < 0) {
                            // Entry format: livro;capitulo;versao
                            val list: List<String> = backstack.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                            val array: Array<String> = list.toTypedArray()
                            tele.prefsEditor!!.putInt("ver", array[2].toInt()) // versao
                            tele.prefsEditor!!.putInt("cap", array[1].toInt()) // capitulo
                            tele.prefsEditor!!.putString("livro", array[0]) // livro
                            tele.prefsEditor!!.putInt("backstackkey_size", position)
                            tele.prefsEditor!!.commit()
                        }
                    }
                }
            }catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * cancel(false) lets a tick that is already running finish but stops later ones; with no task
     * it does nothing.
     */
    private fun cancelPendingTask() {
        scheduledTask?.cancel(false)
    }

    /**
     * Verifies the stored Apostolica subscription. Without the iOS flag, a stored
     * "compra_apostolica" purchase is checked again against Play subscriptions in handlePurchases.
     * With the flag, the signed-in user's "apostolica/<uid>" record is read once. If that check
     * ends with isExpired false, the purchase prefs are cleared, an "apostolica" reader is moved
     * to "acf", "ativado" is set false remotely, and a snackbar offers the subscription. With no
     * signed-in user the same clearing happens locally.
     */
    protected fun checkSubscription(){
        Log.v("TAG_INAPP", "checkAssinatura")

        try {

            val availableIos = prefs!!.getBoolean("compra_apostolica_ios",false)


            if (!availableIos) {
                var compra_apostolica = prefs!!.getBoolean("compra_apostolica",false)
                if (compra_apostolica){
                    compra_apostolica = false
                    billingClient?.queryPurchasesAsync(
                        BillingClient.SkuType.SUBS
                    ) { billingResult, purchases ->
                        handlePurchases(Ref.BooleanRef().also { it.element = compra_apostolica },  this, billingResult, purchases)
                    }
                }
            }
            else{

                val auth = FirebaseAuth.getInstance().currentUser


                if (auth != null) {
                    val database = FirebaseDatabase.getInstance().reference
                    val userDB = database.child("apostolica").child(auth.uid)

                    val postListener = object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            try {
                                // A missing record throws on !!, and the catch turns that into no
                                // change at all.
                                val dado = dataSnapshot.getValue(UserApostolicaIOS::class.java)!!

                                var isExpired = false

                                val campo = dado.tipo

                                if (campo != null){

                                    // isExpired starts as the record's ativado value and stays
                                    // true only while the grace period below has not passed.
                                    isExpired = dado.ativado

                                    if (isExpired){

                                        if (campo.contentEquals("ios")){

                                            val currentTime: Long = Date().time

                                            // Whole days since expirationDateMs, by integer
                                            // division. Records of type "ios" lapse at 40 days
                                            // past expiry, so 41 days clears the purchase and 39
                                            // keeps it; "campanhaAndroid" records lapse at 1 day.
                                            val deltaTime = (currentTime- dado.expirationDateMs)/86400000 //1 day

                                            if (deltaTime >= 40) {
                                                isExpired = false
                                            }
                                        }
                                        if (campo.contentEquals("campanhaAndroid")){

                                            val currentTime: Long = Date().time

                                            val deltaTime = (currentTime- dado.expirationDateMs)/86400000 //1 day

                                            if (deltaTime >= 1) {
                                                isExpired = false
                                            }


                                        }
                                    }
                                }

                                if(!isExpired){
                                    Log.v("TAG_INAPP", "Assinatura Desativada")
                                    prefsEditor!!.putBoolean("compra_apostolica", false)
                                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                                    prefsEditor!!.putString("purchaseData", "")

                                    if (version.contentEquals("apostolica")){
                                        prefsEditor!!.putString("versaob", "acf")
                                    }

                                    val id = FirebaseAuth.getInstance().currentUser!!.uid

                                    val database = FirebaseDatabase.getInstance().reference
                                    database.child("apostolica").child(id)
                                        .child("ativado").setValue(false)

                                    prefsEditor!!.commit()
                                    backupManager!!.dataChanged()

                                    try {
                                        val mSnackbar =
                                            Snackbar.make(
                                                mainView.coordinatorLayout,
                                                getString(R.string.activate_money),
                                                Snackbar.LENGTH_LONG
                                            )
                                        mSnackbar.setAction(
                                            R.string.subscript_music,
                                            Subscribe()
                                        ).setActionTextColor(Color.WHITE)
                                            .show()
                                    } catch (_: Exception) {
                                    }
                                }

                            }  catch (_: Exception) {
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {

                            Log.v("TAG_INAPP", "No IOS Signature")
                        }
                    }
                    userDB.addListenerForSingleValueEvent(postListener)
                } else {
                    Log.v("TAG_INAPP", "Assinatura Desativada")
                    prefsEditor!!.putBoolean("compra_apostolica", false)
                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                    prefsEditor!!.putString("purchaseData", "")

                    if (version.contentEquals("apostolica")){
                        prefsEditor!!.putString("versaob", "acf")
                    }

                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()

                    try {
                        val mSnackbar = Snackbar.make(
                            mainView.coordinatorLayout,
                            getString(R.string.activate_money),
                            Snackbar.LENGTH_LONG
                        )
                        mSnackbar.setAction(R.string.subscript_music, Subscribe())
                            .setActionTextColor(Color.WHITE).show()
                    } catch (_: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
            Log.v("TAG_INAPP", e.toString())
        }
    }

    /**
     * Label for the speed button. The comparison is an exact float match, so only the seven values
     * cycled by onFontSizeClick get their own label and anything else reads "1.00x".
     */
    fun toSpeedLabel(playbackSpeed: Float): String {
        return when (playbackSpeed) {
            1f -> "1.00x"
            0.75f -> "0.75x"
            0.9f -> "0.90x"
            1.25f -> "1.25x"
            1.5f -> "1.50x"
            1.75f -> "1.75x"
            2f -> "2.00x"
            else -> "1.00x"
        }
    }
    lateinit var coresLayout: LinearLayout

    /**
     * Pref value stored under readkey, i.e. whether this chapter is marked read; the footer
     * read-marker row shows it.
     */
    private var isLoaded = false
    private var currentAudioLanguage: String? = null
    /**
     * Pref "jesus_red". When it is true, loadBible turns <J>…</J> spans into red-letter font tags.
     */
    private var adsEnabled2 = true
    private var currentIndex = 0
    private var configFirst: Boolean? = null
    /**
     * Remote "bannerrect". With ads on, it adds the in-list ad row and the scroll listener that
     * swaps the banner out while that row is on screen.
     */
    private var bannerRect: Boolean = false

    private var pagerLayoutManager: PagerLayoutManager? = null


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Facebook SDK setup may fail with linkage errors as well as exceptions; all of them are
        // swallowed so the rest of the screen still builds.
        try {
            mainBinding = CallbackManager.Factory.create()
            shareDialog = ShareDialog(this)
        } catch (e: Exception) {

        } catch (e: IllegalAccessError) {

        } catch (e: ExceptionInInitializerError) {

        }
        this.container = container

        mContext = requireContext()

        // Obter o BackupManager
        backupManager = BackupManager(mContext)

        // Obter sharedpreferences se existir ou criar uma nova
        prefs = requireActivity().getSharedPreferences(
                "Options", Context.MODE_PRIVATE)

        // The single shared editor. Everything below puts into it, and the apply further down
        // saves the back-stack and history entries together.
        prefsEditor = prefs?.edit()

        isOrientationLocked = prefs?.getBoolean("salvarads", false) ?: false

        // assign book, chapter and verse variables stored
        // (the user restarts exactly where he was when he left the application)
        bookId = prefs?.getString("livro", "01O")
        chapter = prefs?.getInt("cap", 1) ?: 1
        currentVerseNumber = prefs?.getInt("ver", 1) ?: 1
        Log.v(TAG, "VER 1 $currentVerseNumber")
        // assign the value stored in font size variable
        fontSize = prefs?.getFloat("fonte", 18F)
        lineSpacing = prefs?.getInt("espac", 0)
        fontStyleIndex = prefs?.getInt("fonte_tipo", 0) ?: 0
        themeMode = prefs?.getInt("modo", 0)
        keepScreenOnSetting = prefs?.getInt("power", 0)
        lastTrackIndex = prefs?.getInt("rtitulos", 0)
        newsShown = prefs?.getInt("news2_801", 0)
        configFirst = prefs?.getBoolean("config_first", false)
        version = prefs?.getString("versaob", getString(R.string.default_version)).toString()
        deepLink = prefs?.getBoolean("deep_link", false)
        fullScreen = prefs?.getInt("full", 0)
        // Reading history as a JSON array string, with a default of 20 identical entries; each
        // entry is "book@chapter@verse@seconds".
        currentAudioLanguage = prefs?.getString("history",
                "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")
        bookIndex = ThemeUtils.getBookIndex(bookId)

        scrollPosition = 0

        inviteCount = prefs?.getInt("rinvite", 0)

        audioPurchased = prefs?.getBoolean("compra_niv", false)

        fontScale = prefs?.getFloat("speed_tipo", 1.0f)


        // Registar o recurso usado para uso:
        // [READ]_[BOOK]_[CHAPTER]
        // nomes dos recursos consoante o livro e capítulo
        readkey = "read_" + bookId + "_" + chapter
        // Used by the footer rows. It needs a non-null bookId, which the default "01O" provides.
        readtotalkey = "readtotal_" + bookId!!
        isLoaded = prefs?.getBoolean(readkey, false) ?: false


        adsEnabled2 = prefs?.getBoolean("jesus_red", true) ?: true
        apostolicaPurchased = prefs?.getBoolean("compra_apostolica", false) == true || prefs?.getBoolean("compra_apostolica_ios", false) == true

        bgMusic = prefs?.getBoolean("bgmusicpref", true) ?: true

        // Firebase Remote config
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        bannerRect = firebaseRemoteConfig.getBoolean("bannerrect")
        // Number of presses between interstitials, used by showInterstitialIfDue.
        interstitialClicks = firebaseRemoteConfig.getLong("nclickinterstitial").toInt()

        // instanciate layout
        mainView = PlayerControlsBinding2.inflate(inflater, container, false)

        // A remote "ninterstitial" value that is not an integer throws here and skips the video
        // and background-music setup in this block.
        try {
            // get value passed. if length is 0, we assume the value has not been received by the app, so we use the default provided
            if (firebaseRemoteConfig.getString("ninterstitial").isNotEmpty()) {
                // convert string to integer
                adChance = firebaseRemoteConfig.getString("ninterstitial").toInt()
            }

            // Customize Filename
            var fileName = ""
            // Only versions that ThemeUtils classes as Portuguese or English get a chapter video;
            // the remote key is "livro_<bookId>" or "livro_en_<bookId>".
            if (ThemeUtils.isPortugueseVersion(version)) {
                fileName = "livro_" + bookId
            }
            if (ThemeUtils.isEnglishVersion(version)) {
                fileName = "livro_en_" + bookId
            }

            if (fileName.startsWith("livro")) {
                // default value
                var value = "{}"

                if (firebaseRemoteConfig.getString(fileName).isNotEmpty()) {
                    value = firebaseRemoteConfig.getString(fileName)
                }

                val albumsItemJson = Gson().fromJson(value, LivroModel.LivroModelInfo::class.java)

                Log.v(TAG, albumsItemJson.toString())
                if (albumsItemJson.video != null) {
                    // The video list is indexed by chapter from 0, so chapter 3 needs at least
                    // three entries and takes entry 2.
                    if (albumsItemJson.video.size >= chapter) {
                        videoId = albumsItemJson.video[chapter - 1]
                    }
                }

            }

            // default value
            var tmpValue = "{}"
            if (firebaseRemoteConfig.getString("bgmusic").isNotEmpty()) {
                tmpValue = firebaseRemoteConfig.getString("bgmusic")
            }

            // The "bgmusic" config reuses the same model, with video holding the version codes
            // that have background music.
            val albumsItemJson = Gson().fromJson(tmpValue, LivroModel.LivroModelInfo::class.java)

            // The switch is hidden on each non-matching code, and the loop stops at a match, so it
            // ends visible exactly when version is listed. An empty list leaves it as laid out.
            if (albumsItemJson.video != null) {
                for (json in albumsItemJson.video) {
                    if (json.contentEquals(version)) {
                        mainView.switchToggle.visibility = View.VISIBLE
                        if (!bgMusic) {
                            background = "sfundo"
                        } else {
                            background = "16"
                        }
                        mainView.switchToggle.isChecked = bgMusic
                        // if found
                        break
                    } else {
                        mainView.switchToggle.visibility = View.INVISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            Log.v(TAG, e.toString())
        }

        val tmp = resources.getStringArray(R.array.audios)
        val audios = ArrayList(listOf(*tmp))

        // Entries of R.array.audios are ";"-separated with the version code first; the third field
        // of the matching entry becomes bookAudio.
        for (audio in audios.toTypedArray()) {
            val strings = audio?.split(";")
            if (strings?.get(0)?.contentEquals(version)!!) {
                bookAudio = strings!![2]
            }
        }

        // store values in SharedPreferences
        val backstackSize = prefs!!.getInt("backstackkey_size", 0) // saving number of backstacks
        val tfragmentSize = prefs!!.getInt("tfragment_size", 0)
        // mt backstack
        prefsEditor!!.putString("backstackkey_" + backstackSize, "$bookId;$chapter;$currentVerseNumber")
        prefsEditor!!.putInt("backstackkey_size", backstackSize + 1)
        // mt tfragment
        prefsEditor!!.putString("tfragment_" + tfragmentSize, MainNewFragment::class.java.simpleName)
        prefsEditor!!.putInt("tfragment_size", tfragmentSize + 1)

        // salvar historico
        try {
            // Shifts the history right by one and puts the current visit first, keeping the
            // length: [A, B, C] becomes [new, A, B]. A history that is not valid JSON is left
            // unchanged.
            val timestamp = System.currentTimeMillis() / 1000
            val json = JSONArray(currentAudioLanguage)
            val items = json.join(",")
            val arrayString = items.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // shift the items and put the current position first
            var i = arrayString.size - 1
            while (i >= 0) {
                if (i > 0) {
                    arrayString[i] = arrayString[i - 1]
                } else {
                    arrayString[i] = "$bookId@$chapter@$currentVerseNumber@$timestamp"
                }
                i--
            }
            prefsEditor!!.putString("history", arrayString.contentToString())
        } catch (e: Exception) {
        }

        // apply saves to disk asynchronously, but later reads through prefs see the new values at
        // once.
        prefsEditor!!.apply() // Store the updated preferences asynchronously

        // Caso tenha comprado remover ad
        adsDisabled = prefs!!.getBoolean("compra_noads", false)
        dataVersion = 0
        bookCount = 0

        // full screen
        if (fullScreen != 1) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        } else {
            requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        loadThemeColor()
        resetNavigationTitle()

        val adLayout = mainView.InnerRelativeLayoutAD

        ///////////////////////////////////////////////////////////////////////
        // RecyclerView
        ///////////////////////////////////////////////////////////////////////
        val recycler = mainView.recyclerView
        // A one-column grid. GridLayoutManager extends LinearLayoutManager, so the casts to either
        // type elsewhere both hold.
        val mLayoutManager = GridLayoutManager(requireContext(), 1) // columns
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler.layoutManager = mLayoutManager
        // Added only with ads on and the in-list ad row enabled.
        if (!adsDisabled && bannerRect) {
            recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Starts true and turns false at the first idle or drag state, so the button
                // auto-hide below only begins after the first scroll gesture.
                private var allowAds = true
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        allowAds = false
                    }
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        allowAds = false
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    try {
                        val layoutManager = recyclerView.layoutManager as GridLayoutManager
                        // Skipped while the colour strip or the audio player is showing.
                        if (mainView.hscrollcores.visibility != View.VISIBLE && mainView.playeraudio.visibility != View.VISIBLE) {
                            if (!allowAds) {
                                // Scrolling down within the last six items (e.g. last visible 34
                                // of 40) brings the buttons back, and scrolling down anywhere else
                                // hides them. Scrolling up always shows them.
                                if (dy > 0) {
                                    //Scrolling down
                                    // a missing button counts as visible
                                    val isFabVisible = mainView.fabava.let { it == null || it.visibility == View.VISIBLE }
                                    val fab2_visible = mainView.fabvol.let { it == null || it.visibility == View.VISIBLE }
                                    val fab5_visible = mainView.fabvideo.let { it == null || it.visibility == View.VISIBLE }
                                    // near the end of the list
                                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 6) {
                                        if (!isFabVisible) {
                                            mainView.fabava?.show()
                                        }
                                        if (!fab2_visible) {
                                            mainView.fabvol?.show()
                                        }
                                        if (!fab5_visible) {
                                            showVideo(true)
                                        }
                                    } else {
                                        if (isFabVisible) {
                                            mainView.fabava?.hide()
                                        }
                                        if (fab2_visible) {
                                            mainView.fabvol?.hide()
                                        }
                                        if (fab5_visible) {
                                            showVideo(false)
                                        }
                                    }
                                } else {
                                    //Scrolling up
                                    mainView.fabava?.show()
                                    mainView.fabvol?.show()
                                    showVideo(true)
                                }
                            }
                        }
                        // Keeps the banner and the in-list ad row from showing together. When an
                        // ad row is on screen and audio is not playing, the banner frame is hidden
                        // and paused; once no ad row is visible, it is shown and resumed. While
                        // audio plays, the ad row only gets estudos set.
                        if (!adsDisabled) {
                            val pos = layoutManager.findLastVisibleItemPosition()
                            val min = layoutManager.findFirstVisibleItemPosition()
                            hasOptionsFlag = false
                            for (i in min..pos) {
                                if (verses!![i].publicidade) {
                                    if (MediaControllerCompat.getMediaController(requireActivity()).playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                                        verses!![i].estudos = true
                                    } else {
                                        hasOptionsFlag = true

                                        if (adView != null) {
                                            mainView.frameLayout.visibility = View.INVISIBLE
                                            adView!!.pause()
                                        }
                                    }
                                }
                            }
                            if (!hasOptionsFlag && adView != null) {
                                if (mainView.frameLayout.visibility == View.INVISIBLE) {
                                    mainView.frameLayout.visibility = View.VISIBLE
                                    adView?.resume()
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            })
        }

        ///////////////////////////////////////////////////////////////////////
        // **Adapter das versiculos
        ///////////////////////////////////////////////////////////////////////
        verses = ArrayList()
        pagerLayoutManager = PagerLayoutManager(requireContext())
        // setupAdapter hands the verses list created just above to the adapter, which keeps that
        // instance for the fragment's life.
        setupAdapter()


        ////////////////////////////////////////////////////////////////////////
        // Progress
        ////////////////////////////////////////////////////////////////////////
        progressBar = mainView.progressBar2

        ////////////////////////////////////////////////////////////////////////
        // Ativar manter ligado ecra
        ////////////////////////////////////////////////////////////////////////
        if (keepScreenOnSetting == 1) {
            // Only turns the flag on; nothing here clears it.
            mainView.root.keepScreenOn = true
        }
        ////////////////////////////////////////////////////////////////////////
        // Analitics
        ////////////////////////////////////////////////////////////////////////
        analytics = FirebaseAnalytics.getInstance(requireActivity())

        // bottomBar is the colour strip that appears while verses are selected.
        bottomBar = mainView.hscrollcores

        scrollnotas = mainView.scrollnotas
        notesText = mainView.textnotas
        notesText.textSize = fontSize!! - 2
        notesText.typeface = typefaces[fontStyleIndex]
        val fab3 = mainView.fabcopiarnota
        fab3.setOnClickListener { v -> onCopyNoteClick(this, v) }

        val fab4 = mainView.fabsharenota
        fab4.setOnClickListener { v -> onPlayerClick(this, v) }

        val fab7 = mainView.fabbuy
        fab7.setOnClickListener { v -> onVerseClick(this, v) }
        if (ThemeUtils.hasApostolicaAccess(bookId, apostolicaPurchased)) {
            fab3.show()
            fab4.show()
            fab7.hide()
        } else {
            fab3.hide()
            fab4.hide()
            fab7.show()
        }

        notesText.setTextColor(ThemeUtils.getTextColor(requireContext(), themeMode))
        adLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(requireContext(), themeMode))
        mainView.audioControls.setBackgroundColor(ThemeUtils.getPanelColor(requireContext(), themeMode))
        mainView.recyclerView2.setBackgroundColor(ThemeUtils.getPanelColor(requireContext(), themeMode))
        mainView.playeraudio.setBackgroundColor(ThemeUtils.getPanelColor(requireContext(), themeMode))


        // find imagebuttons and textview resource depending on screen type
        mainView.imageButton1.setColorFilter(ThemeUtils.getTextColor(requireContext(), themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.imageButton5.setColorFilter(ThemeUtils.getTextColor(requireContext(), themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.imageButton3.setColorFilter(ThemeUtils.getTextColor(requireContext(), themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.imageButton7.setColorFilter(ThemeUtils.getTextColor(requireContext(), themeMode), PorterDuff.Mode.SRC_ATOP)

        mainView.imageButton2.setColorFilter(ThemeUtils.getTextColor(requireContext(), themeMode), PorterDuff.Mode.SRC_ATOP)

        mainView.imageButton6.setColorFilter(ThemeUtils.getTextColor(requireContext(), themeMode), PorterDuff.Mode.SRC_ATOP)

        mainView.imageButton4.setColorFilter(ThemeUtils.getTextColor(requireContext(), themeMode), PorterDuff.Mode.SRC_ATOP)


        ////////////////////////////////////////////////////////////////////////
        // Caso a tradução for apostolica
        ////////////////////////////////////////////////////////////////////////
        // caso a versao selecionda for apostolica
        if (version.contentEquals("apostolica")) {

            val mDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
            // Ao invés de armazenar datas em outros formatos como "dd/mm/yyyy" ou "dd/M/yyyy",
            // armazene em um formato propício para comparações como no formato "ano/mes/dia" > "2016/01/01"
            val mCurrentDate = mDateFormat.format(Date())
            // Armazena a ultima data, caso nunca tenha sido definida será atribuido a data "2016/01/01"
            val mLastDate = prefs!!.getString("lastday", "2016/01/01")
            // Aqui eu comparo a data atual do SYSTEM com a data armazenada em "lastday"
            if (!mCurrentDate.contentEquals(mLastDate!!)) {
                // Como a data é diferente ele salva a data como hoje, para comparar novamente no futuro.
                prefsEditor!!.putString("lastday", mCurrentDate)
                prefsEditor!!.commit()
                setupBillingClient()
            }
            mainView.audioControls.setBackgroundColor(ThemeUtils.getBackgroundColor(requireContext(), themeMode))
            mainView.recyclerView2.setBackgroundColor(ThemeUtils.getPanelColor(requireContext(), themeMode))
            scrollnotas.setBackgroundResource(ThemeUtils.getNotesBackground(requireContext(), themeMode))
        }


        ////////////////////////////////////////////////////////////////////////
        // Atualizar o dataset
        ////////////////////////////////////////////////////////////////////////
        val books = ThemeUtils.getBookNames(version, mContext!!)
        bookNames = books

        setUpCores()


        ////////////////////////////////////////////////////////////////////////
        // Click nos botões
        ////////////////////////////////////////////////////////////////////////
        mainView.imageButton14.setOnClickListener { v -> this.shareNotes() }
        mainView.imageButton11.setOnClickListener { v -> onAudioClick(this, v) }
        mainView.imageButton9.setOnClickListener { v -> onReadClick(this, v) }
        mainView.imageButton12.setOnClickListener { v -> this.toggleAudio(true) }
        mainView.imageButton13.setOnClickListener { v -> onShowNoteClick(this, v) }

        mainView.imageButton10.setOnClickListener { v -> this.onCompareClick(v) }


        ////////////////////////////////////////////////////////////////////////
        // Texto versiculos apostolica
        ////////////////////////////////////////////////////////////////////////
        if (version.contentEquals("apostolica")) {
            buildVerseButtons()
        }

        ////////////////////////////////////////////////////////////////////////
// FloatingActionButton
////////////////////////////////////////////////////////////////////////
        fabMain = mainView.fabava
        fabMain.setOnClickListener { v5 -> this.onFirstTabClick(v5) }
        fabMain.bringToFront()

        fabSecondary = mainView.fabvol
        fabSecondary.setOnClickListener { v5 -> this.onSecondTabClick(v5) }
        fabSecondary.bringToFront()

        fabTertiary = mainView.fabvideo
        fabTertiary.setOnClickListener { v5 -> this.onVideoClick(v5) }
        fabTertiary.bringToFront()

        showVideo(true)

        mainView.coordinatorLayout.bringToFront()

        Log.v(TAG, "onCreateView 1 Antes AD")

        ////////////////////////////////////////////////////////////////////////
// Ads
////////////////////////////////////////////////////////////////////////
        // caso tenha comprado remover os ads
        if (!adsDisabled) {
            try {

                // Create an ad.
                adView = AdView(requireContext())
                adView!!.setAdListener(
                        object : AdListener() {
                            override fun onAdLoaded() {

                                mainView.frameLayout.setBackgroundColor(Color.BLACK)
                            }
                        }
                )
                // Dynamically add it to our layout.
                mainView.frameLayout.addView(adView)
                loadInterstitial()

                if (mainView.frameLayout.viewTreeObserver != null) {
                    if (mainView.frameLayout.viewTreeObserver.isAlive) {
                        mainView.frameLayout.viewTreeObserver.addOnGlobalLayoutListener { startOnce(this) }
                    }
                }
            } catch (e: Exception) {

            }

            if (deepLink == false && !adsDisabled) {
                AppBuy.showRateDialogIfDue(requireActivity())
            }
        } else {
            mainView.frameLayout.visibility = View.GONE
        }


        ////////////////////////////////////////////////////////////////////////
        // Novidades
        ////////////////////////////////////////////////////////////////////////
        if (newsShown == 0) {
            updatePushSubscriptions()
            // Guardar = 1 para não por a opção de pgs quando entrar novamente
            prefsEditor!!.putInt("news2_801", 1)
            prefsEditor!!.apply()
            backupManager!!.dataChanged()
        }

        if (deepLink == false) {
            RatingDialog.Builder(requireActivity())
                    .threshold(4f)
                    .session(2)
                    .onRatingBarFormSumbit { subject -> sendFeedbackEmail(subject) }
                    .build()
                    .show()
        } else {
            prefsEditor!!.putBoolean("deep_link", false)
            prefsEditor!!.apply()
            backupManager!!.dataChanged() // Backup!
        }


        mainView.imageButton8.setOnClickListener { view -> onNotesClick2(this, view) }

        val taskBible = LoadBibleTask()
        taskBible.execute()


        ////////////////////////////////////////////////////////////////////////
// Using touch events and animate an object from position A to B
////////////////////////////////////////////////////////////////////////
        mainView.playeraudio.setOnTouchListener { view, motionEvent -> handleTouch(this, view, motionEvent) }

        ////////////////////////////////////////////////////////////////////////
// Setup básico para o MediaBrowser
////////////////////////////////////////////////////////////////////////
        mediaBrowser = MediaBrowserCompat(requireContext(),
                ComponentName(requireContext(), MediaPlaybackService::class.java), connectionCallbacks, null)

        setupViews()

        return mainView.root
    }

    override fun onDestroy() {
        Log.v(TAG, "on: Entrei e Destroy o app")
        // adView is null when the fragment is destroyed before the ad view was assigned.
        if (adView != null) {
            adView!!.destroy()
        }
        bibleDatabase?.close()
        colorOption?.close()
        cancelPendingTask()
        scheduler.shutdownNow()

        if (::mainView.isInitialized && mainView.mainLayout.viewTreeObserver != null && mainView.mainLayout.viewTreeObserver.isAlive) {
            mainView.mainLayout.viewTreeObserver.removeOnGlobalLayoutListener {
                noOp()
            }
        }
        _isDestroyed = true
        super.onDestroy()
    }

    override fun selectBottomItem(itemId: Int) {

        activity?.findViewById<BottomNavigationView>(R.id.navigation_view)?.selectedItemId = itemId

    }
    lateinit var tup: LinearLayout
    var adapter2: RecyclerView.Adapter<*>? = null
    var bookCursor2: Cursor? = null
    var featureEnabled: Boolean? = null

    protected fun handleMenuAction() {
        if (pendingActionId == R.id.search) {
            startActivity(Intent(activity, NewBuscaActivity::class.java))
        }
        if (pendingActionId == R.id.fab) {
            advanceToNextChapter()
        }

        if (pendingActionId == R.id.second_tab_action) {
            saveReadingPosition()
        }
    }

    lateinit var currentVersion: String

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.listen -> {
                toggleAudio(true)
                return true
            }

            R.id.search -> {
                pendingActionId = R.id.search
                if (!adsDisabled) {
                    // Randomly show an interstitial before running the action
                    val random = Random().nextInt(10) + 1
                    if (random <= adChance) {
                        showInterstitialAd()
                    } else {
                        handleMenuAction()
                    }
                } else {
                    handleMenuAction()
                }
                return true
            }

            R.id.font -> {
                try {
                    val b1 = Bundle()
                    b1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    b1.putString("versionsid", version)
                    analytics?.logEvent("changeFont", b1)
                } catch (e: Exception) {

                }
                startActivity(Intent(activity, FontMainActivity::class.java))
                return true
            }

            R.id.split -> {
                try {
                    val b1 = Bundle()
                    b1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    b1.putString("versionsid", version)
                    analytics?.logEvent("changeSplit", b1)
                } catch (e: Exception) {

                }
                startActivity(Intent(activity, LangSplitDialogActivity::class.java))
                return true
            }

            R.id.update -> {
                refreshVerseViews()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    lateinit var readtotalkey: String

    fun getFontIndex(): Int {
        return currentVerseNumber
    }

    fun loadThemeColor() {
        // mContext!! throws if mContext is still null, so it must be set before this runs.
        currentChapter =
            ThemeUtils.getColorFromAttr(
                mContext!!,
                R.attr.colorPrimary
            )
    }
    var historyStack: ArrayList<String>? = null
    lateinit var noteCounts: Array<Int?>
    lateinit var verseRows: IntArray

    fun setCurrentPage(r: Int) {
        this.verseCount = r
    }



    fun setUpCores() {
        val MarkerAmarelo = prefs!!.getString("MarkerAmarelo", getString(R.string.Marcador_amarelo))
        val MarkerVermelho = prefs!!.getString("MarkerVermelho", getString(R.string.Marcador_vermelho))
        val MarkerVerde = prefs!!.getString("MarkerVerde", getString(R.string.Marcador_verde))
        val MarkerAzul = prefs!!.getString("MarkerAzul", getString(R.string.Marcador_azul))
        val MarkerLaranja = prefs!!.getString("MarkerLaranja", getString(R.string.Marcador_Laranja))
        val MarkerRosa = prefs!!.getString("MarkerRosa", getString(R.string.Marcador_Rosa))
        val MarkerRoxo = prefs!!.getString("MarkerRoxo", getString(R.string.Marcador_Roxo))
        val coresCustom = prefs!!.getStringSet("coresCustom", HashSet())
        val coresList2 = ArrayList(coresCustom!!)
        coresList.clear()

        // for marker selection
        val array_size = coresList2.size
        for (i in 0 until array_size) {
            val namemarker = prefs!!.getString("namemarker_" + coresList2[i], coresList2[i])
            val ColorInt: Int
            try {
                ColorInt = Color.parseColor("#" + coresList2[i])
                coresList.add(CoresModel(coresList2[i], ColorInt, namemarker, false, false))
            } catch (e: Exception) {
                // custom colours that cannot be parsed are skipped
            }
        }
        coresList.add(CoresModel("amarelo", resources.getColor(R.color.Marcador_Amarelo), MarkerAmarelo, false, false))
        coresList.add(CoresModel("vermelho", resources.getColor(R.color.Marcador_vermelho), MarkerVermelho, false, false))
        coresList.add(CoresModel("verde", resources.getColor(R.color.Marcador_verde), MarkerVerde, false, false))
        coresList.add(CoresModel("azul", resources.getColor(R.color.Marcador_azul), MarkerAzul, false, false))
        coresList.add(CoresModel("laranja", resources.getColor(R.color.Marcador_Laranja), MarkerLaranja, false, false))
        coresList.add(CoresModel("rosa", resources.getColor(R.color.Marcador_Rosa), MarkerRosa, false, false))
        coresList.add(CoresModel("roxo", resources.getColor(R.color.Marcador_Roxo), MarkerRoxo, false, false))
        coresList.add(CoresModel("more", resources.getColor(R.color.Text_splashColor), getString(R.string.Add_more), true, false))
        val recyclerView = mainView.recyclerView2
        val context = requireContext()
        val h1: (CoresModel?, Int) -> Unit = { model, pos ->
            try {
                var versiculoArray: MutableList<String> = ArrayList()
                var textoArray: MutableList<String> = ArrayList()
                var AchedByteArray: IntArray
                var nameCor: String?
                var k: Int
                var editString = ""
                var corCode = ""
                val rowCount = verseCount
                k = 0
                var j = 0
                var id = 0
                while (j < rowCount) {  // Let only be colored verses that were selected by the user and exists in the current chapter

                    if (verseRows[j] == 1) {
                        when {
                            model?.nomeCor!!.contentEquals("amarelo") -> {
                                setVerseColor("amarelo", j)
                                nameCor = prefs?.getString("MarkerAmarelo", getString(R.string.Marcador_amarelo))
                                editString = nameCor.toString()
                                corCode = "MarkerAmarelo"
                                id = 1
                            }
                            model!!.nomeCor!!.contentEquals("azul") -> {
                                setVerseColor("azul", j)
                                nameCor = prefs?.getString("MarkerAzul", getString(R.string.Marcador_azul))
                                editString = nameCor.toString()
                                corCode = "MarkerAzul"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("verde") -> {
                                setVerseColor("verde", j)
                                nameCor = prefs?.getString("MarkerVerde", getString(R.string.Marcador_verde))
                                editString = nameCor.toString()
                                corCode = "MarkerVerde"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("vermelho") -> {
                                setVerseColor("vermelho", j)
                                nameCor = prefs?.getString("MarkerVermelho", getString(R.string.Marcador_vermelho))
                                editString = nameCor.toString()
                                corCode = "MarkerVermelho"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("laranja") -> {
                                setVerseColor("laranja", j)
                                nameCor = prefs?.getString("MarkerLaranja", getString(R.string.Marcador_Laranja))
                                editString = nameCor.toString()
                                corCode = "MarkerLaranja"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("rosa") -> {
                                setVerseColor("rosa", j)
                                nameCor = prefs?.getString("MarkerRosa", getString(R.string.Marcador_Rosa))
                                editString = nameCor.toString()
                                corCode = "MarkerRosa"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("roxo") -> {
                                setVerseColor("roxo", j)
                                nameCor = prefs?.getString("MarkerRoxo", getString(R.string.Marcador_Roxo))
                                editString = nameCor.toString()
                                corCode = "MarkerRoxo"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("more") -> {
                                versiculoArray.add(k, verses!![j].versiculo)
                                textoArray.add(k, verses!![j].texto)
                                id = 0
                                k++
                                println("Joana Entrei More 2")
                            }
                            else -> {
                                setVerseColor(model.nomeCor.toString(), j)
                                nameCor = prefs?.getString("namemarker_" + model.nomeCor, model.nomeCor)
                                editString = nameCor.toString()
                                corCode = "namemarker_" + model.nomeCor
                                id = 1
                            }
                        }
                        if (model!!.selButton) {
                            setVerseColor("transparent", j)
                            id = 0
                        }
                    }
                    j++
                }

                if (model?.nomeCor!!.contentEquals("more")) {
                    println("Joana Entrei More 3")
                    resetAudioUi()
                    requireActivity().invalidateOptionsMenu()
                    val i = Intent(activity, CoresNew::class.java)
                    i.putExtra("radif", verseRows)
                    i.putExtra("livrod", bookId)
                    i.putExtra("capd", chapter)
                    i.putExtra("versiculoArray", versiculoArray.toTypedArray<String>())
                    i.putExtra("textoArray", textoArray.toTypedArray<String>())
                    startActivity(i)
                    println("Joana Entrei More 4")
                    id = 0
                }
                adapter!!.notifyDataSetChanged()
                val clearCount = verseCount
                k = 0
                while (k < clearCount) {
                    AchedByteArray = verseRows
                    AchedByteArray[k] = 0
                    k++
                }
                resetAudioUi()
                requireActivity().invalidateOptionsMenu()
                val bm = backupManager!!
                bm.dataChanged()
                if (id != 0) {
                    val snackbar = Snackbar
                            .make(mainView.coordinatorLayout, String.format(getString(R.string.Marcador_de_um_versiculo), editString), Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                    snackbar.setAction(getString(R.string.Mudar_cor)) { v: View ->
                        showRenameMarkerDialog(editString, corCode)
                    }
                    snackbar.show()
                }
            } catch (ex: Exception) {
                println("Joana " + ex.localizedMessage)
            }
        }
        val adapter = CoresAdapter(coresList, context, h1)
        recyclerView.adapter = adapter
    }

    private fun showRenameMarkerDialog(editString: String, corCode: String) {
        val alertDialog = AlertDialog.Builder(
            requireActivity()
        )
        alertDialog.setTitle(getString(R.string.Alterar_nome_Marcador))
        val li = layoutInflater
        @SuppressLint("InflateParams") val promptsView = li.inflate(R.layout.promp, null)
        // set prompts view to alertdialog builder
        val userInput = promptsView.findViewById<View>(R.id.editTextDialogUserInput) as EditText
        alertDialog.setView(promptsView)
        userInput.setText(editString)
        // Settting Positive "Yes" Btn
        alertDialog
                .setPositiveButton(
                        getString(R.string.OK)
                ) { dialog: DialogInterface, which: Int ->
                    val resultValue = userInput.text
                    if (resultValue.isBlank()) {
                        userInput.error = getString(R.string.Preencha_campo)
                        val snackbar = Snackbar
                            .make(mainView.coordinatorLayout, getString(R.string.Preencha_campo), Snackbar.LENGTH_LONG)
                        snackbar.show()
                        dialog.dismiss()
                    } else {
                        if (corCode.contains("namemarker_")) {
                            val coresCustom = prefs!!.getStringSet("coresCustom", HashSet())
                            val coresList = ArrayList(coresCustom!!)
                            val array_size = coresList.size
                            for (k in 0 until array_size) {
                                if (corCode.contentEquals("namemarker_" + coresList[k])) {
                                    prefsEditor!!.putString("namemarker_" + coresList[k], resultValue.toString())
                                }
                            }
                        } else {
                            prefsEditor!!.putString(corCode, resultValue.toString())
                        }
                        prefsEditor!!.commit()
                        dialog.dismiss()
                    }
                }
        // Settting Negative "NO" Btn
        alertDialog
                .setNegativeButton(
                        android.R.string.cancel
                ) { dialog: DialogInterface, which: Int -> dialog.cancel() }
        // Showing Alert Message
        alertDialog.show()
    }

    private var enabled = false

    override fun onPause() {
        super.onPause()
        Log.v(TAG, "on: Entrei final Pause")
        isMetadataReady = true
        // PauseAd
        if (adView != null) {
            adView!!.pause()
        }
        try {
            if (State != null && State == 0) {
                currentVerseNumber = getFirstVisibleItemPosition()
                currentVerseNumber++
                if (currentVerseNumber > verseCount) {
                    currentVerseNumber = verseCount
                }
                if (currentVerseNumber < 1) currentVerseNumber = 1
                if (!hasVerseRequest) {
                    prefsEditor!!.putInt("ver", currentVerseNumber)
                    prefsEditor!!.commit()
                } else {
                    hasVerseRequest = false
                }
            }
        } catch (ex: Exception) {
        }
    }

    private var isMetadataReady = false

    private var crossReferences: String? = null

    fun showInterstitialAd() {
        if (!adsDisabled) {
            try {
                if (interstitialAd != null) {
                    interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d(TAG, "Ad was dismissed.")
                            interstitialAd = null
                            loadInterstitial()
                            handleMenuAction()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "Ad failed to show.")
                            interstitialAd = null
                            handleMenuAction()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d(TAG, "Ad showed fullscreen content.")
                        }
                    }
                    interstitialAd?.show(requireActivity())
                } else {
                    handleMenuAction()
                }
            } catch (ex: Exception) {
                Log.v("Runtime", ex.toString())
                handleMenuAction()
            }
        }
    }

    var State: Int? = 0

            var hasOptionsFlag = false
            lateinit var footnotes: Array<String?>
            private var hasLoadedVerses = false


        override fun onStop() {
            super.onStop()
            Log.v(TAG, "on: Entrei final Stop")
            Log.v(TAG, "on: STOP")
            // The session is torn down on every stop; the callback is unregistered before
            // disconnecting so it stops receiving controller events.
            if (this.mediaBrowser != null) {
                val mediaController =
                    MediaControllerCompat.getMediaController(
                        requireActivity()
                    )
                mediaController?.unregisterCallback(this.controllerCallback)
                this.mediaBrowser!!.disconnect()
            }
            bibleDatabase?.close()
            colorOption?.close()
        }

        fun buildTransportControls() {
            if (activity != null) {
                val mediaController =
                    MediaControllerCompat.getMediaController(
                        requireActivity()
                    )
                val mediaMetadata = mediaController.metadata
                val playbackState = mediaController.playbackState
                onPlaybackStateChanged(playbackState)

                if (mediaMetadata != null) {
                    Log.v(TAG, "Metadata: buildTransportControls")
                    updateDuration(mediaMetadata)
                }
                updateProgress()
                if (playbackState != null && (playbackState.state == PlaybackStateCompat.STATE_PLAYING
                            || playbackState.state == PlaybackStateCompat.STATE_BUFFERING)
                ) {
                    startPositionTimer()
                }

                // Register a Callback to stay in sync
                mediaController.registerCallback(this.controllerCallback)
            }
        }


        override fun onResume() {
            super.onResume()
            Log.v("Media", "Entrei final Resume")
            handlePushExtras()
            // This is reset on each resume.
            this.isMetadataReady = false
            // Focus on the fragment's view
            requireView().isFocusableInTouchMode = true
            requireView().requestFocus()
            val context = this
            requireView().setOnKeyListener(View.OnKeyListener { v, keyCode, event ->

                handleBackKey(context, v, keyCode, event)

            })
            Log.v(TAG, "RESUME")
            this.viewMode = 1
            try {
                if (adView != null) {
                    val ref = adView!!
                    this.adsDisabled = this.prefs?.getBoolean("compra_noads", false) ?: false
                    if (this.adsDisabled) {
                        ref.removeAllViews()
                    } else {
                        ref.resume()
                    }
                }

            } catch (e: Exception) {
            }

            val testview = this.mainView.frameLayout
            if (testview.viewTreeObserver != null) {
                if (testview.viewTreeObserver.isAlive) {

                    // One shared listener is registered on resume, and startOnce is called on every global
                    // layout pass of the frame layout.
                    testview.viewTreeObserver.removeOnGlobalLayoutListener(frameLayoutListener)
                    testview.viewTreeObserver.addOnGlobalLayoutListener(frameLayoutListener)

                }
            }
        }

        override fun onStart() {
            super.onStart()
            Log.v(TAG, "START")
            this.bookId = prefs!!.getString("livro", "01O")
            this.chapter = prefs!!.getInt("cap", 1)
            this.currentVerseNumber = prefs!!.getInt("ver", 1)
            this.hasLoadedVerses = prefs!!.getBoolean("split", false)
            try {
                if (this.mediaBrowser != null) {
                    this.mediaBrowser!!.connect()
                }
            } catch (e: Exception) {
            }
        }

        protected fun loadInterstitial() {
            if (!this.adsDisabled) {
                try {
                    val adRequest2 = AdRequest.Builder().build()
                    val adUnitId = getString(R.string.interstitial_ad_unit_id)

                    InterstitialAd.load(requireActivity(), adUnitId, adRequest2, object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            Log.d(TAG, "Ad was loaded.")
                            this@MainNewFragment.interstitialAd = interstitialAd
                            this@MainNewFragment.isLoading = false
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Log.d(TAG, adError.message)
                            this@MainNewFragment.interstitialAd = null
                            this@MainNewFragment.isLoading = false
                        }
                    })

                } catch (ignored: Exception) {
                    // Empty catch block
                } catch (ignored: OutOfMemoryError) {
                    // Empty catch block
                }
            }

            Log.v(TAG, "onCreate: 5 " + System.currentTimeMillis())
        }

        fun shareVerseOptions(msg: String, chapterNumberString: String?, verseNumberString: Int, verseNumber: Int, svver: String, msg2: String, useImage: Boolean) {
            val listTitles = arrayOf(
                "Facebook",
                "WhatsApp",
                getString(R.string.share_image),
                getString(R.string.share_other)
            )

            val listImage = arrayOf(
                R.drawable.ic_facebook_icon_24dp,
                R.drawable.ic_whatsapp_brands,
                R.drawable.ic_library_remote,
                R.drawable.ic_messenger_brands
            )

            val cccap = verseNumberString.toString()
            val vvver = (verseNumber + 1).toString()
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            val resInfo = requireActivity().packageManager.queryIntentActivities(intent, 0)
            Collections.reverse(resInfo)
            val adapter = IconArrayAdapter(activity, listTitles, listImage)
            if(useImage){
                val params = Bundle()
                val item_id = chapterNumberString + "_" + cccap + "_" + vvver
                params.putString("item_id", item_id)
                params.putString("content_type", "versiculomain")
                params.putString("versionsid", this.version)
                params.putString("method", "Image")
                val intent = Intent(activity, ShareImageActivity::class.java)
                intent.putExtra("livrod", chapterNumberString)
                intent.putExtra("capd", cccap)
                intent.putExtra("verd", vvver)
                intent.putExtra("sver", svver)
                startActivity(intent)
            }else{
                val history = this
                val dlg = AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.action_share))
                    .setAdapter(adapter) { di, i1 ->
                        shareVerse(chapterNumberString, cccap, vvver, verseNumber, msg, msg2, svver, di, i1)
                    }
                    .show()

                dlg.setOnCancelListener { dialog: DialogInterface -> history.onShareDialogDismiss(dialog) }
                dlg.setOnDismissListener { dialog: DialogInterface -> history.onOtherDialogDismiss(dialog) }
            }
        }

        fun shareFootnote() {
            val map = notesText.text.toString()
            val adRelevantTitle = getString(R.string.app_name)
            val sharingM = "Explicação da passagem " + bookNames[ThemeUtils.getBookIndex(this.bookId)] + " " + chapter + ":" + map.replace("💬","") + " - $adRelevantTitle"
            val intent = Intent(android.content.Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, sharingM)
            try {
                startActivity(
                    Intent.createChooser(
                        intent,
                        getString(R.string.action_share)
                    )
                )
            } catch (e: Exception) {
            }
        }
        fun showInfoDialog() {
            val history = this
            AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.info_tts))
                .setTitle(getString(R.string.info))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok)) { dialog, whichButton ->
                    onSubscribeClick(history, dialog, whichButton) }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss() }
                .show()
        }

        fun RecyclerView.scrollToIndex(position: Int, duration: Int) {
            val scroller = ScaledLayoutManager(duration, this.context)
            scroller.targetPosition = position
            (this.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }


    private var labelText: String? = null
    private var book = 0
    private var requirePassword: Boolean? = null
    private var hasTitles: Boolean? = null
    private var chapterLines: ArrayList<String>? = null
    private var viewMode = 0
    private var isLoading = false
    private var _isDestroyed = false
    private var loadedVerses: MutableList<ModelVerses>? = null
    private val frameLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { startOnce(this) }

    /**
     * Reads the selected book and chapter from the Bible database and builds the verse rows,
     * followed by the footer rows (read marker, NVT offer, ad slot, audio and copyright notes).
     */
    private fun loadBible(): String {
            Log.v(TAG, "CarregaBanco doInBackground")
            val verses: MutableList<ModelVerses>? = ArrayList<ModelVerses>().also { loadedVerses = it }
            try {
                Log.v(TAG, "onCreateView 1 Antes DB")
                if (version.contentEquals("apostolica")) {
                    colorOption = ApostolicaDatabase(mContext)
                    try {
                        colorOption!!.createDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        colorOption!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    bibleDatabase?.close()
                    bibleDatabase = BibleDatabaseHelper(mContext)
                    try {
                        bibleDatabase!!.createDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        bibleDatabase!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                }
                version = prefs!!.getString("versaob", getString(R.string.default_version)).toString()
                Log.v(TAG, "lingua: $version")
                var sqle2: SQLException? = null
                try {
                    loadReels()
                    val db = if (version.contentEquals("apostolica")) colorOption!!.writableDatabase else bibleDatabase!!.writableDatabase
                    bookCursor = if (version.contentEquals("ntlh") || version.contentEquals("msgpt")) db.query("bible",
                        arrayOf(
                            "livro",
                            "capitulo",
                            "versiculo",
                            "texto",
                            "rver"
                        ), "livro = '" + bookId + "' and capitulo = '" + chapter + "' order by versiculo", null, null, null, null
                    ) else db.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = '" + bookId + "' and capitulo = '" + chapter + "' order by versiculo",
                        null,
                        null,
                        null,
                        null
                    )
                    val queryPrevious = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = '" + ThemeUtils.getBookCode(bookIndex!! - 1) + "' group by capitulo", null, null, null, null)
                    savedChapter = queryPrevious.count
                    val queryCurrent = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = '" + bookId + "' group by capitulo", null, null, null, null)
                    lastChapter = queryCurrent.count
                    chapterNumbers = Array(queryCurrent.count) { (it + 1).toString() }
                    queryPrevious.close()
                    queryCurrent.close()
                    hasTitles = false
                    val qq = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'", null)
                    if (qq != null) {
                        val count = qq.count
                        if (count > 0) {
                            qq.close()
                            hasTitles = true
                        }
                        qq.close()
                    }
                    if (hasTitles!!) {
                        verseCursor = db.query(
                            "titulos", arrayOf(
                                "livro",
                                "capitulo",
                                "versiculo",
                                "texto",
                                "textoadd"
                            ), "livro = '" + bookId + "' and capitulo = '" + chapter + "'", null,
                            null,
                            null,
                            null
                        )
                    } else if (version.contentEquals("acf")
                        || version.contentEquals("portuguese")
                        || version.contentEquals("kja")
                        || version.contentEquals("ptrecebida")
                        || version.contentEquals("ptantiga")
                        || version.contains("sqlite")
                        || version.contains("ntlh")
                        || version.contains("nvipt")
                        || version.contains("nvt")
                        || version.contains("arc")
                    ) {
                        chapterLines = AssetLineReader.readLinesContaining(
                            mContext!!,
                            "$bookId@$chapter@",
                            "3"
                        )
                    }
                } catch (sqle: SQLException) {
                    sqle2 = sqle
                }
                if (sqle2 != null) {
                    try {
                        if (version.contentEquals("apostolica")) {
                            colorOption!!.restoreDatabase()
                        } else {
                            bibleDatabase!!.restoreDatabase()
                        }
                    } catch (ioe: IOException) {
                    } catch (sqle: Exception) {
                    }
                } else {
                    // If the verse is below 1 or larger than the verse count, it falls back to 1.
                    if (currentVerseNumber >= 1) {
                        if (currentVerseNumber > bookCursor!!.count) currentVerseNumber = 1
                    } else {
                        currentVerseNumber = 1
                    }
                    notes = arrayOfNulls(bookCursor!!.count)

                    subtitles = arrayOfNulls(bookCursor!!.count)
                    verseRows = IntArray(bookCursor!!.count)
                    noteCounts = arrayOfNulls(bookCursor!!.count)

                    loadNotes()
                }
            } catch (e: Exception) {
            }
            try {
                if (version.contentEquals("niv")) {
                    val cTemp: Int = bookCursor!!.count
                    for (h in 0 until cTemp) {
                        bookCursor!!.moveToPosition(h)
                        noteCounts[h] = bookCursor!!.getString(3)
                            .split("<n>".toRegex()).toTypedArray().size - 1
                    }
                }
            } catch (e: Exception) {
                return "Done!"
            }
            var iconNote = "&#128172;"
            val cTemp: Int = try {
                bookCursor!!.count
            } catch (e: Exception) {
                return "Done!"
            }
            var i = 0
            while (i < cTemp) {
                try {
                    verseRows[i] = 0
                    bookCursor!!.moveToPosition(i)
                    var textoTitulos = ""
                    val model = ModelVerses()
                    model.versiculo = bookCursor!!.getString(2)
                    model.texto = bookCursor!!.getString(3)
                    model.textoHTML = HtmlCompat.fromHtml(model.texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    model.tyfontes = typefaces[fontStyleIndex]
                    model.modo = themeMode
                    model.audiobar = 4
                    model.fonte = fontSize
                    model.cap = chapter
                    model.livro = bookId
                    model.linguaBan = version
                    model.visibilidade = View.VISIBLE
                    model.cores = prefs!!.getString(
                        "cores_" + ThemeUtils.getBookIndex(bookId) + "_" + chapter + "_" + bookCursor!!.getString(2), ""
                    )
                    model.anotacoes = prefs!!.getString("anotacoes_" + ThemeUtils.getBookIndex(bookId) + "_" + chapter + "_" + bookCursor!!.getString(2), "")
                    if (version.contentEquals("apostolica") && i == 0) {
                        model.personagens = firstButtonVisible
                        model.estudos = isPaused
                        model.ofertas = isLoadingChapter
                        model.tup = tup
                    }
                    model.reels = arrayVersiculosOperacional.contains(bookCursor!!.getString(2).toInt())
                    if (version.contentEquals("niv")) {
                        noteCounts[i] = bookCursor!!.getString(3)
                            .split("<n>".toRegex()).toTypedArray().size - 1
                        model.notc = noteCounts[i]
                        notes[i] =
                            "&nbsp&nbsp&nbsp&nbsp<small><b>" + bookCursor!!.getString(2) + "</b></small> " + bookCursor!!.getString(
                                3
                            ).replace("\uFFFD", "à").replace("{~}", "")
                                .replace("<n>".toRegex(), "<b>{ ").replace("</n>".toRegex(), " }</b>")
                        subtitles[i] =
                            "&nbsp&nbsp&nbsp&nbsp<small><b>" + bookCursor!!.getString(2) + "</b></small> " + bookCursor!!.getString(
                                3
                            ).replace("\uFFFD", "à").replace("{~}", "")
                                .replace("(?<=<n>).*?(?=</n>)".toRegex(), iconNote)
                    }
                    model.rver = bookCursor!!.getString(2)
                    if (version.contentEquals("ntlh") || version.contentEquals("msgpt")) model.rver =
                        bookCursor!!.getString(
                            4
                        )
                    if (version.contentEquals("niv") && noteCounts[i]!! > 0) {
                        model.noti = subtitles[i]
                        model.notiHTML = HtmlCompat.fromHtml(model.noti, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else if (version.contentEquals("apostolica")) {
                        iconNote = if (footnotes[i] != null) "&#128172;" else ""
                        var textNote = "&nbsp&nbsp&nbsp&nbsp<small><b>" + model.rver + "</b></small> " + bookCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", "")
                            .replace("(?<=<n>).*?(?=</n>)".toRegex(), "")
                        textNote += iconNote
                        if (adsEnabled2) textNote = textNote.replace("<J>", "<font color=\"" + ThemeUtils.getRedLetterColor(mContext!!, themeMode) + "\">")
                            .replace(
                            "</J>", "</font>")
                        model.noti = textNote
                        model.notiHTML = HtmlCompat.fromHtml(textNote, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }
                        else {
                            var textNote =
                                "&nbsp&nbsp&nbsp&nbsp<small><b>" + model.rver + "</b></small> " + bookCursor!!.getString(
                                    3
                                ).replace("\uFFFD", "à").replace("{~}", "")
                                    .replace("(?<=<n>).*?(?=</n>)".toRegex(), "")
                            if (adsEnabled2) textNote =
                                (textNote.replace("<J>", "<font color=\"" + ThemeUtils.getRedLetterColor(mContext!!, themeMode) + "\">")).replace("</J>",
                                "</font>"
                            )
                            if (version.contentEquals("ntlh") || version.contentEquals("msgpt")) {
                                model.noti = textNote.replace("\n", "<br />")
                                model.notiHTML = HtmlCompat.fromHtml(model.noti, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                if (bookCursor!!.getString(3).isEmpty()) model.visibilidade = View.GONE
                            } else {
                                model.noti = textNote
                                model.notiHTML = HtmlCompat.fromHtml(textNote, HtmlCompat.FROM_HTML_MODE_LEGACY)
                            }

                        }

                    Log.v("Titulos", "${hasTitles!!} ")
                    if (lastTrackIndex == 0) {
                        if (hasTitles != false) {
                            try {
                                for (j in 0 until verseCursor!!.count) {
                                    verseCursor!!.moveToPosition(j)
                                    if (verseCursor!!.getString(2).toInt() == bookCursor!!.getString(2).toInt()) if (verseCursor!!.getString(
                                            4
                                        ).length > 0
                                    ) textoTitulos =
                                        "<b>" + verseCursor!!.getString(3).replace("\\sc", "") + "</b><br />" + verseCursor!!.getString(
                                            4
                                        ) else textoTitulos =
                                        "<b>" + verseCursor!!.getString(3).replace("\\sc", "") + "</b>"
                                }
                            } catch (e: Exception) {
                            }
                        } else if (chapterLines != null) {
                            for (h in chapterLines!!.indices) {
                                try {
                                    val parts: Array<String> =
                                        chapterLines!!.get(h).split("@".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                    if (parts[2].toInt() == bookCursor!!.getString(2).toInt()) if (parts.size > 4) textoTitulos = "<b>" + parts[3] + "</b><br />" + parts[4] else textoTitulos = "<b>" + parts[3] + "</b>"
                                } catch (npe: NullPointerException) {
                                }
                            }
                        }
                    }
                    Log.v("Titulos 2", "$textoTitulos ")
                    model.titulo = textoTitulos
                    model.copyright = false
                    model.read = false
                    model.nvt = false
                    model.publicidade = false
                    model.audiocopy = false
                    model.corAccent = currentChapter
                    model.getBookmarkBack = ThemeUtils.getMarkerColor(model.cores, mContext!!)
                    model.getTextColor = ThemeUtils.getMarkerTextColor(model.cores, mContext!!, themeMode)
                    verses!!.add(model)
                } catch (e: Exception) {
                    return "Done!"
                }
                i++
            }
            try {
                val model = ModelVerses()
                model.read = true
                model.copyright = false
                model.audiocopy = false
                model.cap = chapter
                model.livro = bookId
                model.linguaBan = version
                model.readkey = readkey
                model.readtotalkey = readtotalkey
                model.readchapter = isLoaded
                model.nvt = false
                model.publicidade = false
                verses!!.add(model)
                if (version.contentEquals("nvt")) {
                    val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    var vText = "Adquira a versão física da NVT"
                    var vLink = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=YOUR_AFFILIATE_TAG"
                    if (firebaseRemoteConfig.getString("nvttext").isNotEmpty()) {
                        vText = firebaseRemoteConfig.getString("nvttext")
                    }
                    if (firebaseRemoteConfig.getString("nvtlink").isNotEmpty()) {
                        vLink = firebaseRemoteConfig.getString("nvtlink")
                    }
                    val textSize = firebaseRemoteConfig.getLong("nvtTextSize")
                    val model2 = ModelVerses()
                    model2.read = false
                    model2.audiocopy = false
                    model2.copyright = false
                    model2.texto = vText
                    model2.textoHTML = HtmlCompat.fromHtml(vText, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    model2.fonte = textSize.toFloat()
                    model2.titulo = vText
                    model2.readkey = vLink
                    model2.nvt = true
                    model2.publicidade = false
                    verses!!.add(model2)
                }
                if (!adsDisabled && bannerRect) {
                    val modelZero = ModelVerses()
                    modelZero.read = false
                    modelZero.audiocopy = false
                    modelZero.copyright = false
                    modelZero.nvt = false
                    modelZero.publicidade = true
                    modelZero.cap = chapter
                    modelZero.livro = bookId
                    modelZero.linguaBan = version
                    modelZero.readkey = readkey
                    modelZero.readtotalkey = readtotalkey
                    modelZero.readchapter = isLoaded
                    modelZero.estudos = false
                    verses!!.add(modelZero)
                }
                if (version.contentEquals("ara")) {
                    val hidePrev = ModelVerses()
                    hidePrev.copyright = false
                    hidePrev.audiocopy = true
                    hidePrev.read = false
                    hidePrev.nvt = false
                    hidePrev.linguaBan = version
                    hidePrev.publicidade = false
                    hidePrev.texto = ThemeUtils.getAudioCopyright(version, mContext!!)
                    hidePrev.textoHTML = HtmlCompat.fromHtml(hidePrev.texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    verses!!.add(hidePrev)
                }
                val modelZero = ModelVerses()
                modelZero.copyright = true
                modelZero.audiocopy = false
                modelZero.read = false
                modelZero.nvt = false
                modelZero.linguaBan = version
                modelZero.publicidade = false
                modelZero.texto = ThemeUtils.getCopyright(version, mContext!!)
                modelZero.textoHTML = HtmlCompat.fromHtml(modelZero.texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                verses!!.add(modelZero)
            } catch (e: Exception) {
                return "Done!"
            }
            return "Done!"
        }

    inner class LoadBibleTask : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            progressBar.visibility = View.VISIBLE
            Log.v(TAG, "CarregaBanco onPreExecute")
            // Cleared on the UI thread before loading starts, so the list is only refilled with the
            // background load's result.
            verses!!.clear()
            adapter?.notifyDataSetChanged()
        }

        override fun doInBackground(vararg params: Void?): String? {
            if (!_isDestroyed)
                loadBible()
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                val bibleAdapter = adapter
                loadedVerses?.let { verses!!.addAll(it) }
                loadedVerses = null
                refreshVerseViews()
                if (bookCursor != null) {
                    verseCount = bookCursor!!.count
                    bookCursor!!.close()
                } else {
                    verseCount = 0
                }
                if (verseCursor != null) {
                    verseCursor!!.close()
                }
                bibleAdapter!!.notifyDataSetChanged()
                val bundle = arguments
                if (bundle != null) {
                    Log.v("Media", "Entrei final 5")
                    val audiodownload = bundle.getBoolean("audiodownload", false)
                    if (audiodownload) {
                        // Removing the flag means it acts once: later loads of the same arguments
                        // do not start the audio again.
                        bundle.remove("audiodownload")
                        toggleAudio(false)
                    }
                }
            } catch (ex: Exception) {
            }

            Log.v(TAG, "VER 1 $currentVerseNumber")
            try {
                if (viewMode == 1 && currentVerseNumber > 0 && currentVerseNumber <= verseCount) {
                    Log.v(TAG, "VER 2 $currentVerseNumber")
                    try {
                        // Some translations hide verses: go back to the nearest visible one
                        var index = 0
                        if (version!!.contentEquals("ntlh") || version!!.contentEquals("msgpt")) {
                            for (i in currentVerseNumber downTo 1) {
                                val m = verses?.get(i - 1)
                                if ((m?.visibilidade ?: 0) == 0) {
                                    adapter?.notifyItemChanged(i - 1)
                                    index = i - 1
                                    break
                                }
                            }
                        } else {
                            adapter?.notifyItemChanged(currentVerseNumber - 1)
                            index = currentVerseNumber - 1

                        }

                        var layoutManager = mainView.recyclerView.layoutManager as LinearLayoutManager
                        layoutManager.scrollToPositionWithOffset(index, 0)
                    } catch (ex: Exception) {
                        Log.v("Scroll", ex.toString())
                    }
                }
                viewMode = 0
            } catch (ignored: Exception) {
            }

            progressBar.visibility = View.GONE

            iterateSubscriptionPurchaseAndShowAdsFree()

        }
    }

    companion object {

        val TAG = "MyActivity"
        private const val OPTIONS_TAG = "Options"
        private const val TEXT_FRAGMENT_TAG = "TEXT_FRAGMENT"

        private fun startOnce(f: MainNewFragment) {
            if (!f.isStartupDone) {
                f.isStartupDone = true
                f.loadAd()
            }
        }

        private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
            Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)
            if (billingResult.responseCode == 0 && purchases != null) {
                for (purchase in purchases) { }
            } else if (billingResult.responseCode == 1) {
                // onUserCanceled
            } else {
                // handle any other error codes
            }
        }

        private fun handlePurchases(compraApostolica: Ref.BooleanRef, f: MainNewFragment, billingResult: BillingResult, compras: List<Purchase>) {
            val size = compras.size
            if (size > 0) {
                for (purchase in compras) {
                    Log.v("TAG_INAPP", purchase.skus.toString())
                    if (purchase.skus.contains("com.pelnevio.bibleoffline_de_luther_1912.item.apostolica")) {
                        if  (purchase.purchaseState == 1) {
                            if (purchase.isAutoRenewing) {
                                Log.v("TAG_INAPP", "Entrei aqui")
                                compraApostolica.element = true
                                val purchaseDataOld = f.prefs?.getString("purchaseData", "")?: ""
                                Log.v("TAG_INAPP", "OLD: " + purchaseDataOld.isNotEmpty())
                                Log.v("TAG_INAPP", "OLD: " + purchase.skus)
                                val newPurchaseData = purchase.originalJson

                                if (!purchaseDataOld.contentEquals(newPurchaseData)) {
                                    Log.v("TAG_INAPP", "Entrei aqui 2")
                                    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                                        run {
                                            saveApostolicaPurchase(purchaseDataOld, purchase, f, task)
                                        }
                                    }
                                }
                                return
                            }
                        }
                    }
                }
            }

            if (!compraApostolica.element) {
                Log.v("TAG_INAPP", "Assinatura Desativada")
                f.prefsEditor!!.putBoolean("compra_apostolica", false)
                f.prefsEditor!!.putString("purchaseData","")
                if (f.version.contentEquals("apostolica")) {
                    f.prefsEditor!!.putString("versaob", "acf")
                }
                val mDatabase: DatabaseReference
                val user = FirebaseAuth.getInstance().currentUser
                if (user != null) {
                    val uid = user.uid
                    mDatabase = FirebaseDatabase.getInstance().getReference()
                    mDatabase.child("apostolica").child(uid).child("ativado").setValue(false)
                }
                f.prefsEditor!!.commit()
                f.backupManager!!.dataChanged()
                try {
                    val sn = Snackbar.make(f.mainView.coordinatorLayout, f.getString(R.string.noactive), Snackbar.LENGTH_LONG
                    )
                    sn.setAction(R.string.assuact, f.Subscribe())
                    sn.setActionTextColor(Color.WHITE)
                    sn.show()
                } catch (ignored: java.lang.Exception) {
                }
            } else {
                Log.v("TAG_INAPP", "Assinatura Ativa")
            }
        }

        private fun saveApostolicaPurchase(purchaseDataOLD: String, purchase: Purchase, thiz: MainNewFragment, result: Task<String>) {
            try {
                val token = result.result.toString()

                val jsonObjectNEW = JSONObject(purchaseDataOLD.replace("Purchase. Json: ", "").ifEmpty { "{}" })
                val orderIdNEW = jsonObjectNEW.optString("orderId")
                val orderId = purchase.orderId

                if (orderIdNEW != orderId) {
                    val uid :String
                    val packageName = purchase.packageName
                    val purchaseTime = purchase.purchaseTime
                    val purchaseState = purchase.purchaseState
                    val purchaseToken = purchase.purchaseToken
                    val acknowledged = purchase.isAcknowledged
                    val productId = "com.pelnevio.bibleoffline_de_luther_1912.item.apostolica"

                    val userPropertySetKlass = UserApostolica(orderId, packageName, productId, purchaseTime,
                                                            purchaseState, purchaseToken,
                                                            acknowledged, "android",
                                                            true, token)
                    val user = FirebaseAuth.getInstance().currentUser
                    if(user!=null) {
                        uid = user.uid
                        var mDatabase = FirebaseDatabase.getInstance().getReference()
                        mDatabase.child("apostolica").child(uid).setValue(userPropertySetKlass)

                        //Save apostolica
                        thiz.prefsEditor!!.putString("purchaseData", purchase.originalJson)
                        thiz.prefsEditor!!.commit()
                        thiz.backupManager!!.dataChanged()
                    }

                }
            } catch (e1: Exception) {
                Log.v("TAG_INAPP", e1.localizedMessage)
            }

        }

        private fun postProgressUpdate(thiz: MainNewFragment) {
            thiz.delayHandler.post(thiz.hideControlsRunnable)
        }

		/**
		 * Alterna a velocidade de reprodução do áudio
		 */
		private fun onFontSizeClick(fragment: MainNewFragment, view: View) {
			if (fragment.fontScale == 1.0f) {
				fragment.fontScale = 1.25f
			} else if (fragment.fontScale == 0.75f) {
				fragment.fontScale = 0.9f
			} else if (fragment.fontScale == 0.9f) {
				fragment.fontScale = 1.0f
			} else if (fragment.fontScale == 1.25f) {
				fragment.fontScale = 1.5f
			} else if (fragment.fontScale == 1.5f) {
				fragment.fontScale = 1.75f
			} else if (fragment.fontScale == 1.75f) {
				fragment.fontScale = 2.0f
			} else if (fragment.fontScale == 2.0f) {
				fragment.fontScale = 0.75f
			}
			MediaControllerCompat.getMediaController(fragment.requireActivity()).transportControls.setPlaybackSpeed(fragment.fontScale ?: 1.0f)
			fragment.prefsEditor!!.putFloat("speed_tipo", fragment.fontScale!!)
			fragment.prefsEditor!!.commit()
			fragment.mainView.speedText.text = fragment.toSpeedLabel(fragment.fontScale!!)
		}

		fun onSessionDestroyed(fragment: MainNewFragment) {
			fragment.saveReadingPosition()
		}

		/**
		 * Repassa os novos metadados do áudio
		 */
		fun onMetadataChanged(fragment: MainNewFragment, metadata: MediaMetadataCompat) {
			fragment.updateDuration(metadata)
		}

		/**
		 * Repassa o novo estado de reprodução do áudio
		 */
		fun onPlaybackStateChanged(fragment: MainNewFragment, state: PlaybackStateCompat) {
			fragment.onPlaybackStateChanged(state)
		}

		/**
		 * Avança o áudio
		 */
		private fun onCloseClick(fragment: MainNewFragment, view: View) {
			fragment.audioForward()
		}

		/**
		 * Avança o áudio
		 */
		private fun onCopyClick(fragment: MainNewFragment, view: View) {
			fragment.audioForward()
		}

		/**
		 * Volta o áudio
		 */
		private fun onShareClick(fragment: MainNewFragment, arg: View) {
			fragment.audioBack()
		}

        @JvmStatic
        private fun onPlayerClick(self: MainNewFragment, view: View) {

            self.shareFootnote()

        }

        @JvmStatic
        private fun onShareNotesClick(self: MainNewFragment, view: View) {
            self.shareFootnote()
        }


        //Notes Click
        @JvmStatic
        private fun onNotesClick2(self: MainNewFragment, view: View)  {
            self.showNote(false)
        }

        // Forwards both press and release of a touch to the button's click handler
        @JvmStatic
        private fun handleTouch(self: MainNewFragment, view: View?, event: MotionEvent?): Boolean {


            if (event?.action == MotionEvent.ACTION_UP) {
                self.mainView.imageButton7.performClick()
            }

            if (event?.action == MotionEvent.ACTION_DOWN) {
                self.mainView.imageButton7.performClick()
            }

            return view?.onTouchEvent(event) ?: true
        }

        @JvmStatic
        private fun onLanguageClick(self: MainNewFragment, view: View) {

            try {
                self.stopPlayback()
                self.startActivityForResult(Intent(self.requireContext(), LangNewActivity::class.java), 500)
                self.requireActivity().overridePendingTransition(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left
                )
            } catch (e: Exception) {

            }
        }


        @JvmStatic
        private fun onVerseClick(self: MainNewFragment, view: View) {
            self.showSubscribeDialog()
        }

        @JvmStatic
        private fun onAudioClick(self: MainNewFragment, view: View) {
            self.copyVerses()
        }

        @JvmStatic
        private fun onCopyNoteClick(self: MainNewFragment, view: View) {
            self.copyNote()
        }

        @JvmStatic
        private fun onReadClick(self: MainNewFragment, view: View) {
            self.addBookmarks()
        }

        @JvmStatic
        private fun noOp() {
        }

        @JvmStatic
        private fun onSubscribeClick(self: MainNewFragment, dialog: DialogInterface, which: Int) {
            self.startActivity(Intent(self.requireContext(), SubApostolicaActivity::class.java))
        }

        @JvmStatic
        private fun onDialogDismiss(dialog: DialogInterface, which: Int) {

        }

        @JvmStatic
        fun refreshPlayback(self: MainNewFragment) {
            self.advanceToNextChapter()
        }

        @JvmStatic
        private fun onShowNoteClick(self: MainNewFragment, view: View) {
            self.showNote(true)
        }
    }
}
