package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import adapter.VerseListAdapter
import ads.AdManager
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
import billing.PurchaseResultListener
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
import results.ActivityResultHandler
import util.BibleUtils

class MainNewFragment : Fragment(), FragmentCallbacks {

    inner class Subscribe : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(intent)
        }
    }

    private var currentTrackIndex: Int? = null
    private var audioStarted = false
    private var fullScreen: Int? = null
    private var lastMediaId: String? = null
    private var newsShown: Int? = null
    lateinit var fabMain: FloatingActionButton
    private var bookCount = 0
    lateinit var fabSecondary: FloatingActionButton
    private var inviteCount: Int? = null
    lateinit var fabTertiary: FloatingActionButton
    private var keepScreenOnSetting: Int? = null
    private lateinit var scrollnotas: ScrollView
    private var optionsMenuVisible: Boolean = false
    private lateinit var notesText: TextView
    private var isPlaybackEnabled: Boolean? = null
    private var isOrientationLocked: Boolean = false
    private var isNightMode: Boolean? = null
    lateinit var bookName: String
    lateinit var bookAudio: String
    private var isLoadingNextChapter = false
    private var billingClient: com.android.billingclient.api.a_2? = null
    lateinit var mainBinding: ActivityResultHandler
    lateinit var shareDialog: AdManager
    private var isPausedByApp = false
    private var scrollByCode: Boolean = false
    private var isChapterLoaded = false
    private var isAudioReady = false
    private var isBillingReady = false
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var verseList: MutableList<ModelVerses>? = null
    private var verseAdapter: VerseListAdapter? = null
    private var isViewCreated = false
    lateinit var bottomBar: LinearLayout
    private var isAdShown = false
    private var bibleDatabase: BibleDatabaseHelper? = null
    private var scaleFactor: Float? = null
    private var colorOption: ApostolicaDatabase? = null
    private var lastScale: Float? = null
    private var interstitialAd: InterstitialAd? = null
    lateinit var bookNames: Array<String>
    lateinit var secondaryLayout: LinearLayout
    private var isAdLoaded: Boolean = false
    lateinit var titles: Array<String>
    lateinit var subtitles: Array<String>
    private var recyclerHelper: RecyclerView.A_2? = null
    private var bookId: String? = null
    lateinit var notes: Array<String?>
    private var adView: AdView? = null
    private var currentBookId: String? = null
    lateinit var imageIds: Array<Int>
    private var isStartupDone: Boolean = false
    lateinit var colorValues: IntArray
    private var versionName: String? = null
    private var mContext: Context? = null
    private var scrollPosition = 0
    private var urlDelete: String? = null
    private var currentLanguageAudio: String? = null
    private var prefs: SharedPreferences? = null
    private var currentPosition = 0
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var mediaBrowser: MediaBrowserCompat
    private var themeMode: Int? = null
    private var backupManager: BackupManager? = null
    private var lineSpacing: Int? = null
    private var fontStyleIndex = 0
    private var historyList: ArrayList<String>? = null
    private var container: ViewGroup? = null
    private var scheduledFuture: ScheduledFuture<*>? = null
    private var dataVersion: Int? = null
    lateinit var menuItem: MenuItem
    private var playbackState: PlaybackStateCompat? = null
    private var verseCount = 0
    private var modeMenuItem3: MenuItem? = null
    private var isSeeking = false
    private var currentDisplayedChapter: Int? = null
    lateinit var progressBar: ProgressBar
    private var isPlaying = false
    private var lastTrackIndex: Int? = null
    private var bookCursor: Cursor? = null
    private var chapterCount = 0
    private var verseCursor: Cursor? = null
    private lateinit var mainView: PlayerControlsBinding2
    private var fontSize: Int? = null
    private var apostolicaPurchased: Boolean? = null
    private var textSize: Int? = null
    private var audioPurchased: Boolean? = null
    private var audioTimes: MutableList<String> = ArrayList()
    private var typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    private var version = "acf"
    private var chapter = 1
    private var verse = 1
    private var bgMusic: Boolean = true
    private val handler = Handler()
    private var adsEnabled: Boolean? = false
    private val mainTag = "maintag"
    private var bookTitle = ""
    private var audioBaseUrl = "https://cdn.example/audio/"
    private var background = "16"
    private var autoScroll = true
    private var deepLink: Boolean? = false
    private var columnCount = 6
    private var selectedItemId = 2131362512
    private var coresList = ArrayList<CoresModel>()
    private var updateInterval = 1000
    private val progressHandler = Handler()

    private val hideControlsRunnable = Runnable {
        onRetryClick(this)
    }

    /**
     * A single-thread scheduler runs its tasks one at a time, in submission order.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var verseIndexes = ArrayList<Int>()

    private val connectionCallbacks = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            try {
                val token: MediaSessionCompat.Token = mediaBrowser.sessionToken
                // The media controller is attached only while the fragment has a context and
                // activity. connectController() is still called in either case.
                if (context != null && activity != null) {
                    val mediaController = MediaControllerCompat(requireContext(), token)
                    MediaControllerCompat.setMediaController(requireActivity(), mediaController)
                }
                connectController()
            } catch (e: Exception) {
                Log.v(TAG, "Metadata onConnected " + e.localizedMessage)
            }
        }

        override fun onConnectionSuspended() {
        }

        override fun onConnectionFailed() {
        }
    }

    private var controllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            super.onMetadataChanged(metadata)
            // Null metadata is skipped, so the last known duration stays on screen.
            if (metadata != null) {
                updateDuration(metadata)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            updatePlaybackState(state)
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

    private val purchasesUpdatedListener = PurchaseResultListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    private val languageClickListener = View.OnClickListener { view -> onLanguageClick(this, view) }
    private val bookClickListener = View.OnClickListener { view -> onBookClick(this, view) }
    private val openBookClickListener = View.OnClickListener { view -> onOpenBookClick(this, view) }

    private fun setVerseColor(cores: String, position: Int) {
        if (cores.contentEquals("transparent")) {
            verseList!![position].cores = "transparent"
            verseList!![position].getBookmarkBack = BibleUtils.getBackgroundColor(verseList!![position].cores, mContext)
            verseList!![position].getTextColor = BibleUtils.getTextColor(verseList!![position].cores, mContext, themeMode)
            // Highlights are stored under "cores_<book>_<chapter>_<verse>". Choosing "transparent"
            // deletes the key instead of storing the value, so unhighlighted verses leave no
            // entry.
            prefsEditor!!.remove("cores_" + BibleUtils.getBook(bookId) + "_" + chapter + "_" + verseList!![position].versiculo)
            prefsEditor!!.commit()
        } else {
            verseList!![position].cores = cores
            verseList!![position].getBookmarkBack = BibleUtils.getBackgroundColor(verseList!![position].cores, mContext)
            verseList!![position].getTextColor = BibleUtils.getTextColor(verseList!![position].cores, mContext, themeMode)
            prefsEditor!!.putString("cores_" + BibleUtils.getBook(bookId) + "_" + chapter + "_" + verseList!![position].versiculo, cores)
            prefsEditor!!.commit()
            // Analytics runs after the highlight is committed. A failure here is swallowed and
            // cannot undo the saved color.
            try {
                val params = Bundle()
                params.putString("color", cores)
                params.putString("item_id", bookId.toString() +"_" + chapter + "_" + verseList!![position].versiculo)
                params.putString("versionsid",version.toString())
                mFirebaseAnalytics!!.logEvent("highlightverse", params)
            } catch (ignored: java.lang.Exception) {
            }
        }
    }

    private fun updateDuration(compat: MediaMetadataCompat?) {
        try {
            Log.v(TAG, "Metadata updateDuration : $playbackState")
            if (compat == null) {
                return
            }
            // The duration is narrowed to Int because the seek bar max is an Int.
            val duration = compat.getLong("android.media.metadata.DURATION").toInt()
            // A zero or negative duration means the length is not known yet. The seek bar and
            // duration text are then left unchanged.
            if (duration <= 0) {
                return
            }
            mainView.seekBar.max = duration
            mainView.textDuration.text = formatTime(duration)
            // The album field carries a comma-separated list used for the verses
            val album = compat.getString("android.media.metadata.ALBUM")
            if (album != null) {
                audioTimes.clear()
                // Trailing empty entries are dropped, so "0,12,30," becomes ["0", "12", "30"].
                audioTimes = album.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toMutableList()
            } else {
                // Without an album field, the "naotem" marker is put at the front of audioTimes.
                audioTimes.add(0, "naotem")
            }
            Log.v(TAG, "Array Verses: $audioTimes")
        } catch (ignored: Exception) {
        }
    }

    // Follows the chapter that the player is playing when it differs from the one shown
    private fun updateChapterFromMedia() {
        if (activity != null) {
            val controller = MediaControllerCompat.getMediaController(requireActivity())
            // State 3 is PlaybackStateCompat.STATE_PLAYING, so the shown chapter only follows the
            // player while audio is actually playing.
            if (controller?.metadata != null && controller.playbackState.state == 3) {
                val mediaId = controller.metadata.getString("android.media.metadata.MEDIA_ID")!!
                // The media id's file name holds book and chapter, so "…/43_3.mp3" gives parts
                // ["43", "3"]. Ids with fewer than two parts are ignored.
                val parts = mediaId.substringAfterLast("/").replace(".mp3", "").split("_")
                if (parts.size >= 2) {
                    val bookMeta = parts[0]
                    val chapterMeta = parts[1]
                    // A reload happens only when the player's book or chapter differs from the one
                    // shown. Otherwise every metadata check would reload the same chapter.
                    if (!bookMeta.contentEquals(bookId) || chapter != chapterMeta.toInt()) {
                        Log.v(TAG, "Troquei CAP e VER - updateDuration")
                        Log.v(TAG, "MetaLivro: " + bookMeta + " | " + bookId + "  capmetadata: " + chapterMeta + " | " + chapter)
                        val versionLabel = if (versionName != null) {
                            versionName.toString()
                        } else {
                            BibleUtils.convertSQL(version)
                        }
                        // The title is built from the media metadata before bookId and chapter are
                        // overwritten. The version label falls back to the converted version code
                        // when versionName is null.
                        mainView.textTitle.text = String.format(
                            "%s %s - %s",
                            bookNames[BibleUtils.getBook(bookMeta)],
                            chapterMeta,
                            versionLabel
                        )
                        bookId = BibleUtils.toBookId(bookMeta)
                        // A chapter that is not a number falls back to 1 instead of throwing.
                        chapter = chapterMeta.toIntOrNull() ?: 1
                        // Switching chapter resets the verse to 1 and saves the book, chapter and
                        // verse together, so a restart reopens the chapter being played.
                        verse = 1
                        prefsEditor?.putInt("ver", 1)
                        prefsEditor?.putInt("cap", chapter)
                        prefsEditor?.putString("livro", bookId)
                        prefsEditor?.commit()
                        // The backup system is notified only after commit(), so a backup sees the
                        // new position.
                        backupManager?.dataChanged()
                        requireActivity().invalidateOptionsMenu()
                        LoadBibleTask().execute()
                    }
                }
            }
        }
    }

    private fun resetNavigationTitle() {
        try {
            // The host is identified by the activity class name, so a renamed host activity
            // matches neither branch and the title is left as is.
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
     * Defaults to true, so a detached fragment (requireActivity() throws and is caught) or an
     * unknown host counts as outside the drawer.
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

    private fun showReadingControls(currentVerseNumber: Int) {

        // Controls are revealed only if the bar was gone. Calling this again while visible does
        // not reopen the notes panel.
        if (bottomBar.visibility == View.GONE) {
            bottomBar.visibility = View.VISIBLE
            // notes is indexed by verse number. The notes panel opens only for the apostolica
            // version when that verse has a note.
            if (version.contentEquals("apostolica") && notes[currentVerseNumber] != null) {
                scrollnotas.visibility = View.VISIBLE
            }
        }
        if (fabTertiary.visibility == View.VISIBLE) {
            fabTertiary.l()
            // Hidden buttons also stop taking clicks, so a tap on their old area does nothing.
            fabTertiary.isClickable = false
        }
        if (fabSecondary.visibility == View.VISIBLE) {
            fabSecondary.l()
            fabSecondary.isClickable = false
        }
        showVideo(false)
    }

    companion object {
        val TAG = "MyActivity"
        private const val OPTIONS_TAG = "Options"
        private const val TEXT_FRAGMENT_TAG = "TEXT_FRAGMENT"

        private fun startOnce(f: MainNewFragment) {
            // The flag makes loadAd() run at most once per fragment instance, however often
            // startup is reached.
            if (!f.isStartupDone) {
                f.isStartupDone = true
                f.loadAd()
            }
        }

        private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
            Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)
            // Response code 0 is BillingResponseCode.OK and 1 is USER_CANCELED.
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
                    Log.v("TAG_INAPP", purchase.h().toString())
                    if (purchase.h().contains("com.pelnevio.bibleoffline_de_luther_1912.item.apostolica")) {
                        if  (purchase.d() == 1) {
                            if (purchase.i()) {
                                Log.v("TAG_INAPP", "Entrei aqui")
                                compraApostolica.element = true
                                val purchaseDataOld = f.prefs?.getString("purchaseData", "")?: ""
                                Log.v("TAG_INAPP", "OLD: " + purchaseDataOld.isNotEmpty())
                                Log.v("TAG_INAPP", "OLD: " + purchase.h())
                                val newPurchaseData = purchase.toString()

                                // The messaging task and save run only when the stored purchase
                                // data differs from this purchase, which avoids rewriting on every
                                // check.
                                if (!purchaseDataOld.contentEquals(newPurchaseData)) {
                                    Log.v("TAG_INAPP", "Entrei aqui 2")
                                    FirebaseMessaging.getInstance().q().addOnCompleteListener { task ->
                                        run {
                                            saveApostolicaPurchase(purchaseDataOld, purchase, f, task)
                                        }
                                    }
                                }
                                // Returns on the first active matching purchase, so the
                                // deactivation path below is skipped.
                                return
                            }
                        }
                    }
                }
            }

            // The deactivation path runs when no matching purchase set the flag, including an
            // empty purchase list. It clears the local flag and stored purchase data.
            if (!compraApostolica.element) {
                Log.v("TAG_INAPP", "Assinatura Desativada")
                f.prefsEditor!!.putBoolean("compra_apostolica", false)
                f.prefsEditor!!.putString("purchaseData","")
                // A reader left on the apostolica version is moved back to "acf", since access has
                // ended.
                if (f.version.contentEquals("apostolica")) {
                    f.prefsEditor!!.putString("versaob", "acf")
                }
                val mDatabase: DatabaseReference
                val user = FirebaseAuth.getInstance().currentUser
                // The remote "ativado" flag is cleared only for a signed-in user. Local
                // preferences are cleared either way.
                if (user != null) {
                    val uid = user.uid
                    mDatabase = FirebaseDatabase.getInstance().getReference()
                    mDatabase.child("apostolica").child(uid).child("ativado").setValue(false)
                }
                // The commit comes before dataChanged() so the backup picks up the cleared values.
                f.prefsEditor!!.commit()
                f.backupManager!!.dataChanged()
                // Showing the snackbar needs a live view. Any failure is ignored so the preference
                // changes above still stand.
                try {
                    val sn = Snackbar.make(f.mainView.coordinatorLayout, f.i0(R.string.noactive), Snackbar.LENGTH_LONG
                    )
                    // The snackbar action opens the subscription screen through Subscribe.
                    sn.setAction(R.string.assuact, f.Subscribe())
                    sn.j0(Color.WHITE)
                    sn.R()
                } catch (ignored: java.lang.Exception) {
                }
            } else {
                Log.v("TAG_INAPP", "Assinatura Ativa")
            }
        }

    }

}
