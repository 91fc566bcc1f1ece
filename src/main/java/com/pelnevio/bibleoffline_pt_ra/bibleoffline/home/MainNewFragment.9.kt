package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import app.binding.PlayerControlsBinding2
import app.adapters2.ThemeUtils
import utils.TourDialog
import handlers.ActivityResultHandler
import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.media.MediaPlaybackService
import com.pelnevio.bibleoffline_pt_ra.android.models.LivroModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import billing.PurchaseListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import ads.AdManager
import callbacks.FragmentCallbacks
import org.json.JSONArray

class MainNewFragment : Fragment(), FragmentCallbacks {
    private lateinit var mainView: PlayerControlsBinding2
    var progressBar: ProgressBar? = null
    lateinit var coresLayout: LinearLayout
    private lateinit var notesScrollView: ScrollView
    private lateinit var notesText: TextView
    private var currentVerseNumber = 1

    private var isLoaded = false

    private var verses: MutableList<ModelVerses>? = null
    private var container: ViewGroup? = null
    private var version = "acf"
    private var chapter = 1
    private var fontSize: Float? = null
    private var lineSpacing: Int? = null
    private var fontStyleIndex: Int = 0
    private var isActive = false
    private var currentAudioLanguage: String? = null
    private var fullScreen: Int? = null
    private var isOrientationLocked: Boolean = false
    private var dataVersion: Int? = null
    private var lastTrackIndex: Int? = null
    private var keepScreenOnSetting: Int? = null
    private var fontScale: Float? = null
    private var bookName: String? = null
    private var bookId: String? = null
    private var bookIndex: Int? = null
    private var scrollPosition = 0
    private var bookCount = 0
    private var themeMode: Int? = null
    private var deepLink: Boolean? = null
    private var videoId: String? = null
    private var context: Context? = null
    private var adsEnabled2 = true
    private var adsEnabled: Boolean? = null
    private var adChance: Int = 0
    private var inviteCount: Int? = null
    private var apostolicaPurchased: Boolean? = null
    private var adsDisabled = false
    private var audioPurchased: Boolean? = null
    private var background: String? = null
    private var bookAudio: String? = null
    private var bgMusic = false
    private var currentIndex = 0

    private var adView: AdView? = null

    private var newsShown: Int? = null
    private var configFirst: Boolean? = null
    private var interstitialClicks: Int = 0
    private val tag = MainNewFragment::class.java.simpleName

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var purchaseListener: PurchaseListener
    /**
     * The index stored under "fonte_tipo" selects from this array, so the order must stay fixed.
     * Stored values must be 0 to 3.
     */
    private val typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE,
            Typeface.SANS_SERIF, Typeface.SERIF)
    private var scheduledTask: ScheduledFuture<*>? = null
    private var bannerRect: Boolean = false

    //////////////////////////////////////////////////////////////////////////
    // Media fields
    //////////////////////////////////////////////////////////////////////////
    private lateinit var mediaBrowser: MediaBrowserCompat
    private val connectionCallback = MediaConnectionCallback()
    private var backupManager: BackupManager? = null
    private lateinit var analytics: FirebaseAnalytics

    private var pagerLayoutManager: RecyclerView.A_2? = null


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Any of these failures is swallowed, so view creation continues without that setup.
        try {
            setMainBinding(ActivityResultHandler.AdsManagerFactory.getInstance())
            setAdManager(AdManager(this))
        } catch (e: Exception) {

        } catch (e: IllegalAccessError) {

        } catch (e: ExceptionInInitializerError) {

        }
        this.container = container

        context = y()

        // Obter o BackupManager
        backupManager = BackupManager(context)

        // Obter sharedpreferences se existir ou criar uma nova
        prefs = R1().getSharedPreferences(
                "Options", Context.MODE_PRIVATE)

        // A single editor is kept for the whole method. Each apply() or commit() also writes
        // whatever puts are still pending on it.
        prefsEditor = prefs?.edit()

        isOrientationLocked = prefs?.getBoolean("salvarads", false) ?: false

        // assign book, chapter and verse variables stored
        // (the user restarts exactly where he was when he left the application)
        bookId = prefs?.getString("livro", "01O")
        // The default is chapter 1 and verse 1 when nothing is stored.
        chapter = prefs?.getInt("cap", 1) ?: 1
        currentVerseNumber = prefs?.getInt("ver", 1) ?: 1
        Log.v(tag, "VER 1 $currentVerseNumber")
        // assign the value stored in font size variable
        fontSize = prefs?.getFloat("fonte", 18F)
        lineSpacing = prefs?.getInt("espac", 0)
        fontStyleIndex = prefs?.getInt("fonte_tipo", 0) ?: 0
        themeMode = prefs?.getInt("modo", 0)
        keepScreenOnSetting = prefs?.getInt("power", 0)
        lastTrackIndex = prefs?.getInt("rtitulos", 0)
        newsShown = prefs?.getInt("news2_801", 0)
        configFirst = prefs?.getBoolean("config_first", false)
        version = prefs?.getString("versaob", i0(R.string.default_version)).toString()
        deepLink = prefs?.getBoolean("deep_link", false)
        fullScreen = prefs?.getInt("full", 0)
        // When no history is stored, the default is 20 identical entries in the same
        // "book@chapter@verse@seconds" layout that the shift below writes, so the array always has
        // 20 slots to shift.
        currentAudioLanguage = prefs?.getString("history",
                "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")
        bookIndex = ThemeUtils.getBookIndex(bookId)

        // The scroll position is reset on every creation rather than restored.
        scrollPosition = 0

        inviteCount = prefs?.getInt("rinvite", 0)

        audioPurchased = prefs?.getBoolean("compra_niv", false)

        fontScale = prefs?.getFloat("speed_tipo", 1.0f)


        // Registar o recurso usado para uso:
        // [READ]_[BOOK]_[CHAPTER]
        // nomes dos recursos consoante o livro e capítulo
        setShareText("read_" + bookId + "_" + chapter)
        // getString returns the "01O" default when the key is absent, so bookId is non-null here
        // unless prefs is null.
        setReadTotalKey("readtotal_" + bookId!!)
        isLoaded = prefs?.getBoolean(getReadKey(), false) ?: false


        adsEnabled2 = prefs?.getBoolean("jesus_red", true) ?: true
        apostolicaPurchased = prefs?.getBoolean("compra_apostolica", false)

        bgMusic = prefs?.getBoolean("bgmusicpref", true) ?: true

        // Firebase Remote config
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        bannerRect = firebaseRemoteConfig.getBoolean("bannerrect")
        interstitialClicks = firebaseRemoteConfig.k("nclickinterstitial").toInt()

        // instanciate layout
        mainView = PlayerControlsBinding2.inflate(inflater, container, false)

        // Any failure while reading or parsing remote config is only logged. adChance stays 0,
        // videoId stays null and the music switch keeps its layout state.
        try {
            // get value passed. if length is 0, we assume the value has not been received by the app, so we use the default provided
            if (firebaseRemoteConfig.getString("ninterstitial").isNotEmpty()) {
                // convert string to integer
                adChance = firebaseRemoteConfig.getString("ninterstitial").toInt()
            }

            // Customize Filename
            var fileName = ""
            // The English check runs second, so it wins if both checks match. Other versions leave
            // fileName empty, and the block below is skipped.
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

                // With the "{}" default, video is null and no video id is set.
                val albumsItemJson = Gson().fromJson(value, LivroModel.LivroModelInfo::class.java)

                Log.v(tag, albumsItemJson.toString())
                if (albumsItemJson.video != null) {
                    // Videos are indexed by chapter minus one. Chapter 3 needs at least 3 entries
                    // and takes video[2].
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

            val albumsItemJson = Gson().fromJson(tmpValue, LivroModel.LivroModelInfo::class.java)

            // On the first entry equal to version, the switch is shown and the loop stops. Every
            // earlier non-matching entry hides it. An empty list leaves it as laid out.
            if (albumsItemJson.video != null) {
                for (json in albumsItemJson.video) {
                    if (json.contentEquals(version)) {
                        mainView.switchToggle.visibility = View.VISIBLE
                        if (!bgMusic) {
                            // The background key follows the stored music preference and is set
                            // only when this version is listed.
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
            Log.v(tag, e.toString())
        }

        val tmp = b0().getStringArray(R.array.audios)
        val audios = ArrayList(listOf(*tmp))

        // The entry used is the last one whose first ";" field equals version, because the loop
        // never breaks. A matching entry needs at least three fields, or strings[2] throws.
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
            val timestamp = System.currentTimeMillis() / 1000
            // The history array keeps a fixed length: each entry moves one slot later, the last
            // one drops off, and slot 0 gets the current "book@chapter@verse@seconds" entry. For
            // example, [A, B, C] becomes [new, A, B].
            val json = JSONArray(currentAudioLanguage)
            // join() quotes each string element, so old entries carry their quotes into
            // arrayString while the new slot-0 entry does not. Splitting on "," assumes no entry
            // contains a comma.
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
            // contentToString writes the "[a, b, c]" form, and the next creation parses that back
            // with JSONArray.
            prefsEditor!!.putString("history", arrayString.contentToString())
        } catch (e: Exception) {
        }

        // One apply() writes the backstack, fragment and history edits together. If the history
        // block throws, only the history stays unchanged.
        prefsEditor!!.apply() // Store the updated preferences asynchronously

        // Caso tenha comprado remover ad
        adsDisabled = prefs!!.getBoolean("compra_noads", false)
        dataVersion = 0
        bookCount = 0

        // full screen
        if (fullScreen != 1) {
            R1().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        } else {
            R1().window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        loadThemeColor()
        resetNavigationTitle()

        val adLayout = mainView.InnerRelativeLayoutAD

        ///////////////////////////////////////////////////////////////////////
        // RecyclerView
        ///////////////////////////////////////////////////////////////////////
        val recycler = mainView.recyclerView1
        // A grid with 1 column lays the verses out as a single vertical list.
        val mLayoutManager = GridLayoutManager(y(), 1) // columns
        mLayoutManager.A2(LinearLayoutManager.VERTICAL)
        recycler.layoutManager = mLayoutManager
        // The scroll listener is attached only when ads are not removed and the "bannerrect"
        // remote config flag is true.
        if (!adsDisabled && bannerRect) {
            recycler.l(object : RecyclerView.OnScrollListener() {
                // allowAds starts true and is only ever set to false, on the first IDLE or
                // DRAGGING state. Until then, the FAB toggling below is skipped.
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
                        // FAB toggling is skipped while the colour bar or the audio player is
                        // showing.
                        if (mainView.hscrollcores.visibility != View.VISIBLE && mainView.playeraudio.visibility != View.VISIBLE) {
                            if (!allowAds) {
                                if (dy > 0) {
                                    //Scrolling down
                                    // a missing button counts as visible
                                    val isFabVisible = mainView.fabava.let { it == null || it.visibility == View.VISIBLE }
                                    val fab2_visible = mainView.fabvol.let { it == null || it.visibility == View.VISIBLE }
                                    val fab5_visible = mainView.fabvideo.let { it == null || it.visibility == View.VISIBLE }
                                    // near the end of the list
                                    if (layoutManager.b2() >= layoutManager.Z() - 6) {
                                        if (!isFabVisible) {
                                            mainView.fabava?.t()
                                        }
                                        if (!fab2_visible) {
                                            mainView.fabvol?.t()
                                        }
                                        if (!fab5_visible) {
                                            applyMusicState(true)
                                        }
                                    } else {
                                        if (isFabVisible) {
                                            mainView.fabava?.l()
                                        }
                                        if (fab2_visible) {
                                            mainView.fabvol?.l()
                                        }
                                        if (fab5_visible) {
                                            applyMusicState(false)
                                        }
                                    }
                                } else {
                                    //Scrolling up
                                    mainView.fabava?.t()
                                    mainView.fabvol?.t()
                                    applyMusicState(true)
                                }
                            }
                        }
                        if (!isAdCheckDisabled()) {
                            val pos = layoutManager.b2()
                            val min = layoutManager.Z1()
                            // The flag is cleared before each scan. It ends true only if the range
                            // holds an ad row while playback is not in the playing state.
                            setHasOptionsFlag(false)
                            // This indexes verses directly over the range. An out-of-range index,
                            // or a missing media controller at the playing check, is swallowed by
                            // the catch below, and the ad pass stops for that scroll.
                            for (i in min..pos) {
                                if (verses!![i].publicidade) {
                                    if (MediaControllerCompat.getMediaController(R1()).c().g() == PlaybackStateCompat.STATE_PLAYING) {
                                        verses!![i].estudos = true
                                    } else {
                                        setHasOptionsFlag(true)

                                        if (adView != null) {
                                            mainView.frameLayout.visibility = View.INVISIBLE
                                            adView!!.c()
                                        }
                                    }
                                }
                            }
                            // The ad frame is restored only when it was hidden and no ad row was
                            // found in this pass.
                            if (!hasOptionsFlag() && adView != null) {
                                if (mainView.frameLayout.visibility == View.INVISIBLE) {
                                    mainView.frameLayout.visibility = View.VISIBLE
                                    adView?.d()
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
        pagerLayoutManager = PagerLayoutManager(y())
        setupAdapter()


        ////////////////////////////////////////////////////////////////////////
        // Progress
        ////////////////////////////////////////////////////////////////////////
        setProgressBar(mainView.progressBar2)

        ////////////////////////////////////////////////////////////////////////
        // Ativar manter ligado ecra
        ////////////////////////////////////////////////////////////////////////
        if (keepScreenOnSetting == 1) {
            mainView.root.keepScreenOn = true
        }
        ////////////////////////////////////////////////////////////////////////
        // Analitics
        ////////////////////////////////////////////////////////////////////////
        analytics = FirebaseAnalytics.getInstance(R1())

        setBottomBar(mainView.hscrollcores)

        notesScrollView = mainView.scrollnotas
        notesText = mainView.textnotas
        // Notes use a size 2 smaller than the stored font size. For example, the default 18 gives
        // 16.
        notesText.textSize = fontSize!! - 2
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        notesText.typeface = typefaces[fontStyleIndex]
        val fab3 = mainView.fabcopiarnota
        fab3.setOnClickListener { v -> this.onCopyNoteClick(v) }

        val fab4 = mainView.fabsharenota
        fab4.setOnClickListener { v -> this.onPlayerClick(v) }

        val fab7 = mainView.fabbuy
        fab7.setOnClickListener { v -> this.onVerseClick(v) }
        if (ThemeUtils.isNotesUnlocked(bookId, apostolicaPurchased)) {
            fab3.t()
            fab4.t()
            fab7.l()
        } else {
            fab3.l()
            fab4.l()
            fab7.t()
        }

        notesText.setTextColor(ThemeUtils.getTextColor(y(), themeMode))
        adLayout.setBackgroundColor(ThemeUtils.getBackgroundColor(y(), themeMode))
        audioBack().setBackgroundColor(ThemeUtils.getPanelColor(y(), themeMode))
        mainView.recyclerView2.setBackgroundColor(ThemeUtils.getPanelColor(y(), themeMode))
        mainView.playeraudio.setBackgroundColor(ThemeUtils.getPanelColor(y(), themeMode))


        // find imagebuttons and textview resource depending on screen type
        mainView.imageButton1.setColorFilter(ThemeUtils.getTextColor(y(), themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.imageButton5.setColorFilter(ThemeUtils.getTextColor(y(), themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.imageButton3.setColorFilter(ThemeUtils.getTextColor(y(), themeMode), PorterDuff.Mode.SRC_ATOP)
        mainView.imageButton7.setColorFilter(ThemeUtils.getTextColor(y(), themeMode), PorterDuff.Mode.SRC_ATOP)

        mainView.imageButton2.setColorFilter(ThemeUtils.getTextColor(y(), themeMode), PorterDuff.Mode.SRC_ATOP)

        mainView.imageButton6.setColorFilter(ThemeUtils.getTextColor(y(), themeMode), PorterDuff.Mode.SRC_ATOP)

        mainView.imageButton4.setColorFilter(ThemeUtils.getTextColor(y(), themeMode), PorterDuff.Mode.SRC_ATOP)


        ////////////////////////////////////////////////////////////////////////
        // Caso a tradução for apostolica
        ////////////////////////////////////////////////////////////////////////
        // caso a versao selecionda for apostolica
        if (version.contentEquals("apostolica")) {

            // Locale.US keeps the digits ASCII and the fixed-width "yyyy/MM/dd" form, so plain
            // string equality against the stored date is stable on any device locale.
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
            // This must come after the general theme colours above, because it overrides the
            // audioBack background for this version.
            audioBack().setBackgroundColor(ThemeUtils.getBackgroundColor(y(), themeMode))
            mainView.recyclerView2.setBackgroundColor(ThemeUtils.getPanelColor(y(), themeMode))
            notesScrollView.setBackgroundResource(ThemeUtils.getNotesBackground(y(), themeMode))
        }


        ////////////////////////////////////////////////////////////////////////
        // Atualizar o dataset
        ////////////////////////////////////////////////////////////////////////
        val books = ThemeUtils.langlivros(version, context!!)
        setBookNames(books)

        refreshViews()


        ////////////////////////////////////////////////////////////////////////
        // Click nos botões
        ////////////////////////////////////////////////////////////////////////
        mainView.imageButton14.setOnClickListener { v -> this.onImageButton14Click(v) }
        mainView.imageButton11.setOnClickListener { v -> this.onAudioClick(v) }
        mainView.imageButton9.setOnClickListener { v -> this.onReadClick(v) }
        mainView.imageButton12.setOnClickListener { v -> this.onAudioBackClick(v) }
        mainView.imageButton13.setOnClickListener { v -> this.onShowNoteClick(v) }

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
        setFabMain(mainView.fabava)
        getFabMain().setOnClickListener { v5 -> this.onFirstTabClick(v5) }
        getFabMain().bringToFront()

        setFabSecondary(mainView.fabvol)
        getFabSecondary().setOnClickListener { v5 -> this.onSecondTabClick(v5) }
        getFabSecondary().bringToFront()

        setFabTertiary(mainView.fabvideo)
        getFabTertiary().setOnClickListener { v5 -> this.onUnlockClick(v5) }
        getFabTertiary().bringToFront()

        showVideo(true)

        mainView.coordinatorLayout.bringToFront()

        Log.v(tag, "onCreateView 1 Antes AD")

        ////////////////////////////////////////////////////////////////////////
// Ads
////////////////////////////////////////////////////////////////////////
        // caso tenha comprado remover os ads
        if (!adsDisabled) {
            try {

                // Create an ad.
                adView = AdView(S1())
                adView!!.setAdListener(
                        object : AdListener() {
                            override fun onAdLoaded() {

                                // -0x1000000 is the ARGB int 0xFF000000, which is opaque black.
                                mainView.frameLayout.setBackgroundColor(-0x1000000)
                            }
                        }
                )
                // Dynamically add it to our layout.
                mainView.frameLayout.addView(adView)

                if (mainView.frameLayout.viewTreeObserver != null) {
                    if (mainView.frameLayout.viewTreeObserver.isAlive) {
                        // The listener runs onFirstLoad on each global layout pass for as long as
                        // it stays registered.
                        mainView.frameLayout.viewTreeObserver.addOnGlobalLayoutListener { onFirstLoad() }
                    }
                }
            } catch (e: Exception) {

            }

            // deepLink must be exactly false, because null skips the rate dialog.
            if (deepLink == false && !adsDisabled) {
                AppBuy.showRateDialogIfDue(R1())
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

        // Only an explicit false shows the tour. Otherwise the stored flag is reset to false, so
        // the next normal launch shows it.
        if (deepLink == false) {
            TourDialog.Builder(R1())
                    .setThreshold(4f)
                    .setSessions(2)
                    .setOnFeedback { subject -> sendFeedbackEmail(subject) }
                    .build()
                    .show()
        } else {
            prefsEditor!!.putBoolean("deep_link", false)
            prefsEditor!!.apply()
            backupManager!!.dataChanged() // Backup!
        }


        mainView.imageButton8.setOnClickListener { view -> this.onNotesClick(view) }

        val taskBible = LoadBibleTask()
        taskBible.execute()


        ////////////////////////////////////////////////////////////////////////
// Using touch events and animate an object from position A to B
////////////////////////////////////////////////////////////////////////
        mainView.playeraudio.setOnTouchListener { view, motionEvent -> this.handleTouch(view, motionEvent) }

        ////////////////////////////////////////////////////////////////////////
// Setup básico para o MediaBrowser
////////////////////////////////////////////////////////////////////////
        mediaBrowser = MediaBrowserCompat(y(),
                ComponentName(S1(), MediaPlaybackService::class.java), connectionCallback, null)

        setupViews()

        return mainView.root
    }
}
