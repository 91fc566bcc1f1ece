/*
 * Shows one reading plan as a collapsing header with the plan image and title, one ViewPager tab
 * per day, an optional progress block, an optional banner ad and a menu for notifications,
 * restart, reset, info and sharing. onCreate reads the plan id, title and day count from the
 * launching Intent, stores a start date under "<planId>_date" on first opening, and derives
 * dayOffset as the days since then. setupTabs then builds the pages, opens on today's clamped day
 * and calls updateProgress, which reads per-day check flags stored as "<planId>_<day>_0" in the
 * "Options" preferences. The FAB or a tapped row opens a content screen chosen by screenFor, and
 * the continue button opens CheckPlanoActivity with request code 99, whose result moves the pager
 * or relaunches this screen. onCreate must set preferences, totalDays, startDate and dayOffset
 * before setupTabs runs, because setupTabs and updateProgress read all of them.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import app.adapters2.PagerFragmentAdapter
import app.adapters2.ThemeUtils
import app.binding.ScreenCollapsingBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CheckPlanoModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.CheckPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class BoasVindasAnimation : AppCompatActivity() {

    /**
     * Inflated in onCreate before any view is touched; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var binding: ScreenCollapsingBinding

    private var floatingButton: FloatingActionButton? = null
    private var analytics: FirebaseAnalytics? = null
    private var continueButton: Button? = null
    private var typedArray: TypedArray? = null
    /**
     * These five promo strings come from Remote Config as "@"-separated lists whose entries line
     * up by index: entry i of each list belongs to the plan id at index i of promo.
     */
    private var promoActive: String? = null
    private var promoSubtitle: String? = null
    private var promoButtonText: String? = null
    private var promoUrl: String? = null
    private var promo: String? = null

    /**
     * Created only when ads are not removed, so onPause, onResume and onDestroy check
     * isInitialized before using it.
     */
    private lateinit var adView: AdView

    /**
     * Built in setupAdapter; openPlanActivity and openCheckPlano cast its item at currentTab to
     * BoasVindasDiasFragment.
     */
    private lateinit var adapter: PagerFragmentAdapter

    /**
     * Removes every key whose name starts with planId followed by "_". This includes
     * "<planId>_date", so the next opening stores a new start date.
     */
    private fun resetPlan() {
        // This is the single editor created in onCreate, so commit also writes any edits still
        // pending on it from other paths.
        val editor = preferencesEditor!!
        for (str in preferences!!.all.keys){
            if (str.startsWith(planId + "_")){
                editor.remove(str)
            }
        }
        // commit writes synchronously, so the removals are stored before dataChanged asks for a
        // backup and before the main screen starts.
        editor.commit()
        backupManager!!.dataChanged()
        val classe1: Class<*>
        classe1 =
            if (preferences!!.getInt("escolheumenu", 1) == 1) {
                YourAppMainActivityDrawer::class.java
            } else {
                YourAppMainActivity::class.java
            }
        val intent2 = Intent(this@BoasVindasAnimation, classe1)
        intent2.putExtra("classw", "newplano")
        startActivity(intent2)
    }

    /**
     * Counts checked days up to lastUnlockedDay and lists unchecked days before it as missed. For
     * example, with lastUnlockedDay 3 and days 0 and 2 checked, marcado is 2, titulos holds only
     * day 1 (day 3 is today, not missed), and the button offers one lesson to retake.
     */
    private fun updateProgress() {
        val titulos = ArrayList<CheckPlanoModel>()
        val locale = Locale.getDefault()
        // Dates of missed rows use the device locale, one SimpleDateFormat shared by the loop.
        val c2 = SimpleDateFormat("dd MMM yyyy", locale)

        var marcado = 0
        // Runs over every day index, 0 to lastIndex.
        for (i in 0..lastIndex) {
            val calc = ThemeUtils.addDays(startDate, i)
            // Days after lastUnlockedDay are not reached yet, so they are neither counted as done
            // nor listed as missed.
            if (i <= lastUnlockedDay) {
                if (preferences!!.getBoolean(planId + "_" + i + "_0", false)) {
                    marcado++
                } else if (i < lastUnlockedDay) {
                    // Each missed row gets the formatted date, a label built from R.string.dia_1
                    // and the 1-based day number, the day's check key, the plan id, typedArray and
                    // the 0-based index.
                    titulos.add(CheckPlanoModel(
                        c2.format(calc), String.format("%s %s",
                            getString(R.string.dia_1), i + 1), planId + "_" + i + "_0", planId, typedArray, i))
                }
            }
        }

        if (titulos.isEmpty()) {
            continueButton?.text = getString(R.string.continuar)
        } else {
            // Each unchecked day before today is one lesson to retake.
            val niveis = titulos.size
            if (continueButton != null) continueButton!!.text = String.format(getString(R.string.retake_missed_lessons), niveis)
        }

        // The progress block shows only for plan ids containing "internet_academia", the same test
        // updateViewVisibility uses to show these views.
        if (planId.contains("internet_academia")) {
            // Integer division truncates: 7 checked days of 30 give 700 / 30 = 23 percent.
            val j10 = marcado * 100 / totalDays

            binding.progressBar.progress = j10
            binding.percentText.text = j10.toString() + "%"
            // Shows the current day as a 1-based number.
            binding.subtitleText.text = (this.currentTab + 1).toString()
            binding.countText.text = getString(R.string.b7_auladia_global)
            if (titulos.isEmpty()) {
                binding.dateText.text = getString(R.string.continuar)
                binding.imageFive.visibility = View.VISIBLE
                binding.titleText.visibility = View.GONE
            } else {
                binding.imageFive.visibility = View.GONE
                binding.titleText.visibility = View.VISIBLE
                binding.titleText.setTextColor(Color.RED)
                binding.titleText.text = String.format(getString(R.string.comecar_setenta_dias), titulos.size)
                binding.dateText.text = getString(R.string.b7_porpagina)
            }
        }
    }

    /** Opens item [itemPosition] of the current day: the FAB opens the first, a tapped row its own. */
    fun openPlanActivity(itemPosition: Int = 0) {
        // setupAdapter adds only BoasVindasDiasFragment pages, so the cast matches; while the
        // fragment's modelList is null nothing opens.
        val f: BoasVindasDiasFragment = adapter.getItem(currentTab) as BoasVindasDiasFragment
        if (f.modelList != null) {
            // The item's namecod picks the screen. A null item gives "vazio", and with any unknown
            // type nothing opens.
            val namecod = f.modelList?.get(itemPosition)?.namecod ?: "vazio"
            // The whole day's list is copied into an ArrayList so it can travel as a parcelable
            // extra; the chosen item is passed separately as EXTRA_TAB_VER.
            val parcelItem: ArrayList<ModelParce>? = f.modelList?.let { ArrayList<ModelParce>(it) }

            val activityClass: Class<*>? = screenFor(namecod)
            if (activityClass != null) {
                val intentPlano = Intent(this@BoasVindasAnimation, activityClass)
                intentPlano.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planId)
                intentPlano.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, currentTab)
                intentPlano.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, itemPosition)
                // This screen receives the last day index here, while openCheckPlano sends
                // totalDays itself under the same key.
                intentPlano.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, totalDays - 1)
                intentPlano.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, parcelItem)
                // Starts the content screen without the default window animation.
                intentPlano.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intentPlano)
            }
        }
    }

    /**
     * Configurações para cabeçalho com abas e conteúdo com ViewPager
     */
    private fun setupTabs() {
        // The views are cached in fields that other methods read later, such as viewPager in
        // onActivityResult and toolbar in onOffsetChanged.
        toolbar = binding.toolbar

        viewPager = binding.pager
        tabLayout = binding.tabs
        continueButton = binding.retryButton

        floatingButton = binding.fab
        // A FAB tap opens item 0 of the current day through openPlanActivity.
        floatingButton!!.setOnClickListener { view -> onFabClick(view) }
        // Raises the FAB above its sibling views so it stays on top of the collapsing header.
        floatingButton!!.bringToFront()

        // set tab click listener
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // currentTab follows the selection; openPlanActivity and openCheckPlano use it to
                // find the day's fragment.
                currentTab = tab.position

                // texto_status gets the 1-based tab number and the day count, so tab index 4 of a
                // 30-day plan passes 5 and 30.
                val status = String.format(getString(R.string.texto_status), currentTab+1, lastIndex+1)
                binding.statusText.text = status
                // Each time the last day is selected, "planoFinish" is logged again with the plan
                // id.
                if (currentTab == lastIndex) {
                    val bundle = Bundle()
                    bundle.putString("planosid", planId)
                    analytics!!.logEvent("planoFinish", bundle)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Must be set before any tab selection or updateProgress reads it; with totalDays 0 it
        // becomes -1.
        this.lastIndex = totalDays - 1
        setSupportActionBar(toolbar)
        // The adapter must be on the pager before setupWithViewPager, which builds the tabs from
        // the adapter's page titles.
        setupAdapter(viewPager)
        tabLayout!!.setupWithViewPager(viewPager)

        // These fields, with lastIndex, must be set before updateProgress, which reads all of them.
        // Clamped to the last tab. For example, a 30-day plan started 40 days ago opens on index
        // 29.
        this.currentTab = if (dayOffset > this.lastIndex) this.lastIndex else dayOffset
        // Today's clamped index is the last unlocked day; updateProgress treats every later day as
        // not reached.
        this.lastUnlockedDay = currentTab
        // Opening the screen on the final day logs "planoFinish" as well, the same event a tab
        // selection logs.
        if (currentTab == this.lastIndex) {
            val bundle = Bundle()
            bundle.putString("planosid", planId)
            analytics!!.logEvent("planoFinish", bundle)
        }
        // Any exception from here to updateProgress is caught and logged. That includes a
        // division by zero when totalDays is 0.
        try {
            // Opens the pager on today's day.
            viewPager!!.currentItem = currentTab
            val from = ThemeUtils.addDays(startDate, currentTab)
            val dateFormat = SimpleDateFormat("MMM dd")
            val format = dateFormat.format(from)
            val status = String.format(getString(R.string.texto_status), currentTab + 1, this.lastIndex + 1)
            binding.statusText.text = status
            continueButton?.setOnClickListener { view -> openCheckPlano(view) }
            updateProgress()
        } catch (e: Exception) {
            Log.e(LOG_TAG, "setupTabs", e)
        }
    }

    private fun onFabClick(view: View) {
        openPlanActivity()
    }

    /**
     * Sends the plan id, title, image, current tab, day count and the day's item list; request
     * code 99 is matched in onActivityResult.
     */
    private fun openCheckPlano(view: View) {
        val intentCheckPlano = Intent(this@BoasVindasAnimation, CheckPlanoActivity::class.java)
        Log.v("Robin", "Estou na TAB $currentTab")
        val f: BoasVindasDiasFragment = adapter.getItem(currentTab) as BoasVindasDiasFragment
        if (f.modelList != null) {
            val parcelItem: ArrayList<ModelParce>? = f.modelList?.let { ArrayList<ModelParce>(it) }
            intentCheckPlano.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planId)
            intentCheckPlano.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, planTitle)
            intentCheckPlano.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, image)
            intentCheckPlano.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, currentTab)
            intentCheckPlano.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, totalDays)
            intentCheckPlano.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, parcelItem)
            // Only a non-null modelList opens the check screen; otherwise the tap does nothing.
            startActivityForResult(intentCheckPlano, 99)
        }
    }

    /**
     * Logs "clickBuyPlano" with the plan id, then opens the promo URL with its subtitle through
     * ThemeUtils.openLink.
     */
    private fun openBuyLink(url: String, title: String, view: View) {
        val bundle = Bundle()
        bundle.putString("item_id", planId)
        analytics!!.logEvent("clickBuyPlano", bundle)
        ThemeUtils.openLink(this, url, title)
    }

    /**
     * Guards the banner request; the global layout listener fires on every layout pass, and
     * without this flag each pass would load a new ad.
     */
    private var bannerLoaded = false

    private fun loadBannerOnce() {
        if (!bannerLoaded) {
            bannerLoaded = true
            loadBanner()
        }
    }

    /**
     * One page per day, titled with the 1-based day number over the date; a plan started on Mar 3
     * titles its third page "3\nMar 05" in an English locale.
     */
    private fun setupAdapter(viewPager: ViewPager?) {
        adapter = PagerFragmentAdapter(supportFragmentManager)

        // Keeps one page on each side of the visible one alive.
        viewPager?.offscreenPageLimit = 1
        // With totalDays 0 the loop adds no pages and the pager stays empty.
        for (i in 0 until totalDays) {
            val count = i + 1
            val from = ThemeUtils.addDays(startDate, i)
            val dateFormat = SimpleDateFormat("MMM dd")
            val format = dateFormat.format(from)
            adapter.addFragment(
                BoasVindasDiasFragment.newInstance(planId, i, totalDays),
                count.toString() + "\n" + format
            )
        }

        viewPager?.adapter = adapter
    }

    /**
     * Clears every "<planId>_" key, start date included, then relaunches this screen with the same
     * Intent, so onCreate sees a first opening: a new start date, a "planoStart" event, and an
     * alarm if "pushplanoF" is 1.
     */
    private fun restartActivity() {
        val editor = preferencesEditor!!
        for (str in preferences!!.all.keys){
            if (str.startsWith(planId + "_")){
                editor.remove(str)
            }
        }
        editor.commit()

        this.finish()
        this.startActivity(this.intent)
    }

    /**
     * Uses the ad frame's width in pixels, or the screen width while the frame is not laid out yet
     * (0), and converts it to dp. For example, 1080 px at density 2.625 asks for a 411 dp wide
     * adaptive banner.
     */
    private val adSize: AdSize
        get() {
            val defaultDisplay = this.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            defaultDisplay.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = binding.frame.width.toFloat()
            if (adWidthPixels == 0.0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (adWidthPixels / density).toInt())
        }

    private fun loadBanner() {
        // Unit id and size must be set before loadAd; this runs once through loadBannerOnce, after
        // layout, when the frame has a width.
        adView.setAdUnitId(getString(R.string.mybanner_unit_id))
        adView.setAdSize(this.adSize)
        val build = AdRequest.Builder().build()
        adView.loadAd(build)
    }

    /**
     * Builds a short dynamic link carrying the plan id as a query parameter, with Android and iOS
     * parameters and a social preview, and on success shares the short link as plain text through
     * a chooser.
     */
    fun sharePlan() {
        val string = "https://devotional-app.example/plano/?codplano=$planId"
        val linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(string))
            .setDomainUriPrefix("https://devotional-links.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.bibleapp").setMinimumVersion(832).build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.bibleapp")
                    .setAppStoreId("000000000")
                    .setMinimumVersion("7.0.5")
                    .build()
            )
        // The preview uses the title and description, or empty strings when they are null, and
        // imagePath, which setupToolbarAndDrawable sets during onCreate.
        val socialParameters = DynamicLink.SocialMetaTagParameters.Builder()
            .setTitle(planTitle ?: "")
            .setImageUrl(Uri.parse(imagePath))
            .setDescription(description ?: "")
            .build()
        linkBuilder.setSocialMetaTagParameters(socialParameters)
            .buildShortDynamicLink()
            .addOnSuccessListener { result ->
                val shortLink = result.shortLink
                val subject = description ?: ""
                val share = Intent()
                share.action = Intent.ACTION_SEND
                share.putExtra(Intent.EXTRA_TEXT, shortLink.toString())
                share.putExtra(Intent.EXTRA_SUBJECT, subject)
                share.type = "text/plain"
                this.startActivity(Intent.createChooser(share, this.getString(R.string.share_using)))
            }
    }

    /**
     * Lookup order is the requested language, then "en", then "pt", then the literal "Devocional";
     * with lingua "es" and a map holding only "en" and "pt", the "en" value is returned. A present
     * value that is not a String throws ClassCastException.
     */
    fun getLocalizedText(map: HashMap<String, Any>?, lingua: String, tipo: String) : String {

        var linguanavegador: String

        if (map?.get(lingua) != null) {
            linguanavegador = (map[lingua] ?: "Devocional") as String
            return linguanavegador
        } else if(map?.get("en") != null){
            linguanavegador = (map["en"] ?: "Devocional") as String
            return linguanavegador
        }else if(map?.get("pt") != null){
            linguanavegador = (map["pt"] ?: "Devocional") as String
            return linguanavegador
        } else {
            linguanavegador = "Devocional"
            return linguanavegador
        }
    }

    /**
     * Both the PendingIntent request code and "notId" come from involucro.hashCode(), so each plan
     * id has its own alarm, and the cancel call matches the same PendingIntent. A null involucro
     * gives 0.
     */
    protected fun scheduleNotification(involucro: String?, titulo: String?, image: String?, isColocarNotificacao: Boolean) {
        val calendar = Calendar.getInstance()
        // The first alarm falls 23 hours from now; setRepeating then repeats it every
        // INTERVAL_DAY.
        calendar.add(Calendar.HOUR, 23)
        Log.v("Plano Data: ", calendar.time.toString() + "" )

        val intent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", involucro.hashCode())
        intent.putExtra("titPlano", titulo)
        intent.putExtra("imgPlano", image)

        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there; FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val pendingIntent = PendingIntent.getBroadcast(applicationContext, involucro.hashCode(), intent, flag)

        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (isColocarNotificacao) {
            Log.v(LOG_TAG, "Notificação salva")
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
        }else{
            alarmManager.cancel(pendingIntent)
        }
    }

    private var toolbar: Toolbar? = null
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private val clickLabel = "Cliquei 4 : "
    private var textSize = 0f
    private var mode: Int? = null
    private var removeAds: Boolean? = null


    /**
     * Used when the Intent carries no plan id, and the prefix of every per-plan preference key.
     */
    var planId = "icf_boasvindas_1"
        private set
    var planTitle: String? = null
        private set
    var description: String? = null
        private set
    private var image: String? = null
    private var startDate: Date? = null


    /**
     * Whole days from startDate to today as ThemeUtils.daysBetween computes them; setupTabs clamps
     * it to the last tab.
     */
    private var dayOffset: Int = 0
    var currentTab: Int = 0

    private var pushSetting: Int = 0

    private var lastUnlockedDay: Int = 0
    var lastIndex: Int = 0
        private set

    private var status: String = "zerado"
    private var imagePath = ""

    /**
     * Taken from a String extra in onCreate; a missing or non-numeric value gives 0.
     */
    private var totalDays = 0


    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    /**
     * The theme has to be set before super.onCreate and setContentView to apply to this window.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        preferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()
        removeAds = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)
        pushSetting = preferences?.getInt("pushplanoF",0) ?: 0

        // Mode 0 keeps the manifest theme; 1 or more picks ThemeUtils' theme for that mode.
        if (mode!! >= 1) {
            this.setTheme(ThemeUtils.getThemeForMode(mode, false))
        }

        super.onCreate(savedInstanceState)

        binding = ScreenCollapsingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The language code is later used by the info menu to pick the localized info link.
        language = try {
            Locale.getDefault().language
        } catch (e: Exception) {
            "en"
        }

        analytics = FirebaseAnalytics.getInstance(this)

        val intent = intent
        planId = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO) ?: "icf_boasvindas_1"
        planTitle = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO) ?: ""
        // The day count arrives as a String: "12" gives 12, and a missing or non-numeric value
        // gives 0.
        val totalcap = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL) ?: "0"

        totalDays = (totalcap.toIntOrNull() ?: 0)
        Log.e("MyActivity", "Clicked on item  " + totalDays + " at position " + intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL))
        setTitle(planTitle)

        description = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO)
        image = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE)

        val currentTimeMillis = System.currentTimeMillis()
        val calendar = Date(currentTimeMillis)

        // Passing now as the default means a missing key returns exactly calendar.time, which is
        // how the next check spots a first opening.
        val timestamp = preferences?.getLong(planId + "_date", calendar.time)

        // First opening of the plan: store the start date
        if (timestamp == calendar.time) {
            // apply writes asynchronously; later commits on the same editor write it too.
            preferencesEditor?.putLong(planId + "_date", calendar.time)
            preferencesEditor?.apply()
            // The daily alarm is set only on a plan's first opening, and only while "pushplanoF"
            // is 1.
            if(pushSetting == 1){
                Log.v(LOG_TAG, "Ativando Notificação")
                scheduleNotification(planId, planTitle, image, true)
            }

            val bundle = Bundle()
            bundle.putString("planosid", planId)
            analytics!!.logEvent("planoStart", bundle)
        }

        // startDate is either the stored date or now on a first opening, so dayOffset is 0 on that
        // first day.
        startDate = Date(timestamp!!)
        val called = ThemeUtils.toCalendar(startDate)
        val today = ThemeUtils.toCalendar(calendar)
        // A plan started 5 days ago gives dayOffset 5, so the sixth tab opens.
        dayOffset = ThemeUtils.daysBetween(called, today)

        // A stored "compra_noads" of true skips the ad view entirely.
        if (removeAds == false) {
            adView = AdView(this)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    binding.frame.setBackgroundColor(Color.BLACK)
                }
            })
            binding.frame.addView(adView)
            // The listener is never removed, so loadBannerOnce keeps repeated layout passes to a
            // single request.
            binding.frame.viewTreeObserver.addOnGlobalLayoutListener {
                loadBannerOnce()
            }
        }
        // setupTabs must run first: it calls setSupportActionBar, and setupToolbarAndDrawable
        // dereferences supportActionBar.
        setupTabs()
        setupToolbarAndDrawable()
        updateViewVisibility()
    }

    private fun setupToolbarAndDrawable() {
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        coordinatorLayout = binding.coordinatorCheckPlano

        // Recupera a configuração do tamanho do texto
        this.textSize = getSharedPreferences("pref", Context.MODE_PRIVATE).getFloat("tamanhotexto", 18.0f)
        this.collapsingToolbar = binding.collapsingToolbar
        this.appBarLayout = binding.appBarLayout
        val image = binding.imagemPrincipal

        // The header image URL is ThemeUtils' base URL plus "/drawable/<planId>.jpg"; sharePlan
        // reuses it.
        imagePath = ThemeUtils.getBaseUrl() + "/drawable/" + planId + ".jpg"
        // The gradient shows while loading and stays if the image fails to load.
        Picasso.get().load(imagePath).placeholder(R.drawable.gradiente_plano).error(R.drawable.gradiente_plano).into(image)
        binding.stringTitulo.text = planTitle
        binding.stringDescricao.text = description

        val win = this.window
        // Lets the window draw the system bar background itself instead of using a translucent
        // status bar.
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Finds this plan's index in promo and uses the same index in the other lists. With promo
        // "a@b" and plan id "b", index 1 picks the second active flag, subtitle, button text and
        // URL; a shorter list throws and lands in the catch.
        try {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            promoActive = firebaseRemoteConfig.getString("plano_promo_ativo")
            promoSubtitle = firebaseRemoteConfig.getString("plano_promo_subtitle")
            promoButtonText = firebaseRemoteConfig.getString("plano_promo_button_text")
            promoUrl = firebaseRemoteConfig.getString("plano_promo_http")
            promo = firebaseRemoteConfig.getString("plano_promo")
            val arrayButtonPromo = promo!!.split("@").toTypedArray()

            for (i in arrayButtonPromo.indices) {
                val s = arrayButtonPromo[i]
                if (s.contentEquals(planId)) {
                    if (promoActive!!.split("@").toTypedArray()[i].contentEquals("true")) {
                        val button3 = binding.button3
                        button3.visibility = View.VISIBLE
                        val arraySubtitle = promoSubtitle!!.split("@").toTypedArray()
                        val arrayButtonText = promoButtonText!!.split("@").toTypedArray()
                        val url: String = promoUrl!!.split("@").toTypedArray()[i]
                        val subtitle = arraySubtitle[i]
                        // The promo subtitle replaces the plan description in the header.
                        binding.stringDescricao.text = subtitle

                        button3.text = arrayButtonText[i]

                        button3.setOnClickListener { view -> openBuyLink(url, subtitle, view) }
                    }
                }
            }
        } catch (e: Exception) {
            Log.v("audioscroll", e.localizedMessage)
        }

        val appBar = binding.appBarLayout

        // Outside mode 0 the back arrow is always white; mode 0 sets a black collapsed title and
        // tints icons by scroll offset in onOffsetChanged.
        if (mode == null || mode != 0) {
            val defaultToolDrawable = ResourcesCompat.getDrawable(resources, R.drawable.arrow_back, null)!!
            defaultToolDrawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(defaultToolDrawable)
        } else {
            collapsingToolbar!!.setCollapsedTitleTextColor(Color.BLACK)
            appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset -> onOffsetChanged(appBarLayout, verticalOffset) })
        }
    }

    /**
     * verticalOffset is 0 when the header is fully open and grows more negative as it collapses;
     * below -325 the back and overflow icons turn black, otherwise white.
     */
    private fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val drawable1 = ResourcesCompat.getDrawable(resources, R.drawable.arrow_back, null)
        if (verticalOffset < -325) {
            drawable1!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(drawable1)
            val toolbar_icon_overflow = ResourcesCompat.getDrawable(resources, R.drawable.more_vert, null)!!
            toolbar_icon_overflow.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
            toolbar!!.overflowIcon = toolbar_icon_overflow
        } else {
            drawable1!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(drawable1)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            val toolbar_icon_overflow = ResourcesCompat.getDrawable(resources, R.drawable.more_vert, null)!!
            toolbar_icon_overflow.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
            toolbar!!.overflowIcon = toolbar_icon_overflow
        }
    }

    /**
     * The academia plans show the progress views and hide the description; all other plans show
     * the reverse.
     */
    private fun updateViewVisibility() {
        if (planId.contains("internet_academia")) {
            binding.stringDescricao.visibility = View.GONE
            binding.imageOne.visibility = View.VISIBLE
            binding.progressBar.visibility = View.VISIBLE
            binding.imageThree.visibility = View.VISIBLE
        } else {
            binding.stringDescricao.visibility = View.VISIBLE
            binding.imageOne.visibility = View.GONE
            binding.progressBar.visibility = View.GONE
            binding.imageThree.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.plano_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::adView.isInitialized) {
            adView.destroy()
        }
    }

    private var language: String = "en"


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.action_notification -> {
                // Turning reminders on writes two flags: "NEW_pushplanoF" in the default
                // preferences and "pushplanoF" in "Options", which onCreate reads on a plan's
                // first opening.
                scheduleNotification(planId, planTitle, image, true)

                val sharedEditor = PreferenceManager.getDefaultSharedPreferences(this).edit()
                sharedEditor.putBoolean("NEW_pushplanoF", true)
                preferencesEditor!!.putInt("pushplanoF", 1)
                sharedEditor.commit()
                preferencesEditor!!.commit()
                backupManager!!.dataChanged()
                Snackbar.make(coordinatorLayout!!, getString(R.string.marcapagina) + ": " + getString(R.string.notificacao_15), Snackbar.LENGTH_LONG).show()
                return true
            }

            R.id.action_docancel_notification -> {
                // Cancels the alarm and clears "pushplanoF", so later first openings of plans
                // schedule no alarms.
                scheduleNotification(planId, planTitle, image, false)
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("NEW_pushplanoF", false).commit()
                preferencesEditor!!.putInt("pushplanoF", 0)
                preferencesEditor!!.commit()
                backupManager!!.dataChanged()
                Snackbar.make(coordinatorLayout!!, getString(R.string.marcapagina) + ": " + getString(R.string.sem_notificacao), Snackbar.LENGTH_LONG).show()
                return true
            }

            R.id.action_restart -> {
                restartActivity()
                return true
            }

            R.id.action_info -> {
                // Reads document "planos/<planId>" from Firestore; when it does not exist toObject
                // gives null, getLocalizedText returns "Devocional", and that text is passed to
                // openLink.
                val docRef = FirebaseFirestore.getInstance().collection("planos").document(planId)
                docRef.get().addOnSuccessListener { document ->
                    if (document != null) {
                        val planoPro = document.toObject(PlanoModel.PlanoDiasInfo::class.java)
                        val infoplano = getLocalizedText(planoPro?.infoplano, language, "infoplano")
                        ThemeUtils.openLink(this, infoplano, planTitle)
                    }
                }
                return true
            }

            R.id.action_reset_progress -> {
                resetPlan()
                return true
            }

            R.id.action_share -> {
                sharePlan()
                // Returns the superclass result instead of true after starting the share.
                return super.onOptionsItemSelected(item)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Request 99 comes from openCheckPlano. RESULT_OK moves the pager to the returned
     * "tabPosition" (0 when absent), and result code 365 with "restart" true relaunches this
     * screen with its original Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                val tabPosition = data!!.getIntExtra("tabPosition", 0)
                currentTab = tabPosition
                viewPager!!.currentItem = tabPosition
            }
            if (resultCode == 365) {
                val reLoad = data!!.getBooleanExtra("restart", false)
                if (reLoad) {
                    finish()
                    startActivity(intent)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    companion object {
        private const val LOG_TAG = "robin"

        /** Each content type of a plan's day opens its own screen; null for an unknown type. */
        @JvmStatic
        fun screenFor(namecod: String?): Class<*>? = when (namecod) {
            "texto" -> DevPlanoTextoActivity::class.java
            "versiculo" -> NewPlanoTexto::class.java
            "video" -> VideoPlanoActivity::class.java
            "audio" -> AudioPlanoActivity::class.java
            "imagem" -> ImagemPlanoActivity::class.java
            else -> null
        }
    }
}
