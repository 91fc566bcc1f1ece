/*
 * Shows one reading plan as a collapsing header above a strip of day tabs, one page per entry in
 * the plan's own array resource. From there the user can open the current day's text, check
 * progress, share the plan, reset it or switch a daily reminder on and off. onCreate reads the
 * plan's stored start date, saving the current time on first open, and derives the elapsed days.
 * It then calls setupPager before setupHeader, because setupPager installs the toolbar as the
 * action bar that setupHeader uses. Progress is kept in the "Options" preferences under keys
 * prefixed with the plan key, and the status button summarizes it again on every resume.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import app.adapters2.PagerFragmentAdapter
import app.adapters2.PlanItem
import app.adapters2.ThemeUtils
import android.app.Activity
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
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.viewpager.widget.ViewPager
import app.binding.ScreenCollapsingBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso
import reading.PlanDayFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ReflexaoTextoActivityAnimation : AppCompatActivity() {

    /**
     * Notified after commits that change plan progress or reminder state, so the system backup
     * picks up the new preferences.
     */
    private lateinit var backupManager: BackupManager
    private lateinit var fab: FloatingActionButton
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Found in setupPager; shows whether the user is up to date or how many days behind, and opens
     * the check screen when tapped.
     */
    private var statusButton: Button? = null

    private lateinit var promoActive: String
    private lateinit var promoSubtitle: String
    private lateinit var promoButtonText: String
    private lateinit var promoHttp: String
    private lateinit var promoPlano: String

    /**
     * Stays null when ads were bought off, so every adView?. call below does nothing in that case.
     */
    private var adView: AdView? = null
    /**
     * Set by loadBannerOnce so the banner is requested a single time even though the layout
     * listener fires on every layout pass.
     */
    private var adLoaded = false

    private lateinit var binding: ScreenCollapsingBinding

    private lateinit var toolbar: Toolbar
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var appBar: AppBarLayout
    private lateinit var pager: ViewPager
    private lateinit var tabs: TabLayout
    private lateinit var coordinatorLayout: CoordinatorLayout

    /**
     * These arrays are indexed by position; subtitles and corpotexto are both filled from the
     * description array, so they hold the same strings.
     */
    lateinit var titles: Array<String?>
    lateinit var subtitles: Array<String?>
    lateinit var corpotexto: Array<String?>

    private var textSize: Float = 0.0f
    /**
     * Index of planKey in planos_entries; selects this plan's title, description, logo and
     * backdrop from the parallel plan arrays.
     */
    var position: Int = 0
        private set

    /**
     * Theme mode from the "modo" preference; 0 keeps the default theme and recolors toolbar icons
     * on scroll, any other value applies a mode theme and a fixed white up arrow.
     */
    private var mode = 0
    private var adsRemoved: Boolean = false
    /**
     * Comes from the launching intent and serves both as the preference key prefix and as the name
     * of the plan's array resource; the many !! uses assume it is present.
     */
    var planKey: String? = null
        private set
    private var planTitle: String? = null
    private var planImage: String? = null

    /**
     * Time the plan was first opened, read from "<planKey>_date"; tab dates are this date plus the
     * tab index in days.
     */
    private lateinit var startDate: Date
    private var daysElapsed = 0

    /**
     * Tracks the selected tab and changes with every tab selection, unlike currentDay.
     */
    var currentTab = 0
    /**
     * Day the plan is on today, fixed in setupPager as the elapsed days capped at lastIndex;
     * progress is measured against it.
     */
    private var currentDay = 0
    /**
     * Index of the plan's last day, one less than the number of entries in the plan array.
     */
    var lastIndex = 0
        private set
    /**
     * Stored "pushplanoF" value; when 1, the first open of a plan schedules its daily reminder.
     */
    private var pushFlag = 0

    /**
     * Intent extra keys shared with the other plan screens this activity starts.
     */
    companion object {
        private const val LOG_TAG = "planno"
        const val EXTRA_PLANO = "bibleoffline.newplano.PLANO"
        const val EXTRA_TITULO = "bibleoffline.newplano.PLANO_TITULO"
        const val EXTRA_DESCRICAO = "bibleoffline.newplano.PLANO_DESCRICAO"
        const val EXTRA_IMAGE = "bibleoffline.newplano.PLANO_IMAGE"
        const val EXTRA_TAB = "bibleoffline.newplano.PLANO_TAB"
        const val EXTRA_TAB_VER = "bibleoffline.newplano.PLANO_TAB_VER"
        const val EXTRA_TAB_TOTAL = "bibleoffline.newplano.PLANO_TAB_TOTAL"
        const val EXTRA_MODEL = "bibleoffline.newplano.PLANO_MODEL"
        const val EXTRA_WITH_AUDIO = "bibleoffline.newplano.PLANO_WITHAUDIO"
    }

    /**
     * The "Options" file holds "<planKey>_date" and per-day flags "<planKey>_<day>_0", alongside
     * app-wide settings read in onCreate.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor

    private var logPrefix = "Cliquei 4 : "
    /**
     * Backdrop URL stored by setupHeader and later read by sharePlan as the link preview image.
     */
    private var imageUrl = ""

    /**
     * Removes every preference of this plan ("<planKey>_..."), including "<planKey>_date", so
     * the next open starts again at day 0.
     */
    private fun resetPlan() {
        // The underscore in the prefix keeps other plans intact: for plan "abc", the key
        // "abcd_1_0" does not start with "abc_" and is kept.
        for (key in prefs.all.keys) {
            if (key.startsWith(planKey!! + "_")) prefsEditor.remove(key)
        }
        // commit writes synchronously, so the cleared state is on disk before the home screen
        // opens.
        prefsEditor.commit()
        backupManager.dataChanged()

        // An "escolheumenu" value of 1, which is also the default, picks the drawer home screen;
        // any other value picks the plain one.
        val optmenu = prefs.getInt("escolheumenu", 1)
        var intent = Intent(this, YourAppMainActivity::class.java)
        if (optmenu == 1) intent = Intent(this, YourAppMainActivityDrawer::class.java)
        intent.putExtra("classw", "newplano")
        startActivity(intent)
    }

    /**
     * Counts checked days from 0 up to currentDay, visiting indices only below lastIndex, and
     * compares the count with currentDay. Example: currentDay 5 with days 0, 1 and 2 checked gives
     * 3, so the button reads two days behind. Five checked days, even if today's is not among
     * them, reads as up to date. Needs statusButton, which setupPager finds first.
     */
    private fun updateProgressText() {
        var correctCount = 0
        for (i in 0 until lastIndex) {
            if (i <= currentDay) {
                if (prefs.getBoolean(planKey + "_" + i + "_0", false)) {
                    correctCount++
                }
            }
        }

        if (correctCount >= currentDay) {
            statusButton!!.text = getString(R.string.msg_initial_day)
        } else {
            val backLog = currentDay - correctCount
            val status = String.format(getString(R.string.msg_backward_day), backLog)
            statusButton!!.text = status
        }
    }

    /**
     * A plan with a daily devotional, or one with a first-day devotional while tab 0 is selected,
     * opens DevPlanoTextoActivity; every other case opens NewPlanoTexto. Each launch passes the
     * plan key, the selected tab and a zero EXTRA_TAB_VER.
     */
    private fun openPlanoScreen() {
        if (ThemeUtils.hasDailyDevotional(planKey)) {
            val intent = Intent(this, DevPlanoTextoActivity::class.java)
            intent.putExtra(EXTRA_PLANO, planKey)
            intent.putExtra(EXTRA_TAB, currentTab)
            intent.putExtra(EXTRA_TAB_VER, 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
        } else if (ThemeUtils.hasFirstDayDevotional(planKey) && currentTab == 0) {
            val intent = Intent(this, DevPlanoTextoActivity::class.java)
            intent.putExtra(EXTRA_PLANO, planKey)
            intent.putExtra(EXTRA_TAB, currentTab)
            intent.putExtra(EXTRA_TAB_VER, 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
        } else {
            val intent = Intent(this, NewPlanoTexto::class.java)
            intent.putExtra(EXTRA_PLANO, planKey)
            intent.putExtra(EXTRA_TAB, currentTab)
            intent.putExtra(EXTRA_TAB_VER, 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
        }
    }

    /**
     * Needs setSupportActionBar to have run already, which setupPager does, and position to be
     * set, which onCreate does; otherwise the supportActionBar!! calls throw.
     */
    private fun setupHeader() {

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Anchor view for the Snackbars shown when reminders are switched on or off.
        coordinatorLayout = binding.root

        val shared = getSharedPreferences("pref", AppCompatActivity.MODE_PRIVATE)
        textSize = shared.getFloat("tamanhotexto", 18.0f)

        val planosTilulos = resources.obtainTypedArray(R.array.planos_titulos)
        val planosDescricao = resources.obtainTypedArray(R.array.planos_descricao)

        try {
            titles = arrayOfNulls(planosTilulos.length())
            subtitles = arrayOfNulls(planosDescricao.length())
            corpotexto = arrayOfNulls(planosDescricao.length())

            // Loops over the description count while writing into titles too, so the titles array
            // needs at least as many entries; any exception here is swallowed and leaves the
            // arrays partly filled.
            val n = planosDescricao.length()
            for (i in 0 until n) {
                PlanItem()
                titles[i] = planosTilulos.getString(i)
                subtitles[i] = planosDescricao.getString(i)
                corpotexto[i] = planosDescricao.getString(i)
            }
        } catch (e: Exception) {
        }

        val planosImagens = resources.obtainTypedArray(R.array.planos_imagens)
        val planosNomes = resources.obtainTypedArray(R.array.planos_backdrop)

        collapsingToolbar = findViewById(R.id.collapsing_toolbar) as CollapsingToolbarLayout
        collapsingToolbar.setTitle(titles[position])
        appBar = findViewById(R.id.app_bar) as AppBarLayout

        val imagem = findViewById(R.id.image_four) as ImageView

        val planFolder = ThemeUtils.getMediaBaseUrl()
        // Built from the media base URL, "/drawable/", the plan's backdrop name and ".jpg";
        // Picasso shows the placeholder while loading and also if loading fails.
        imageUrl = planFolder + "/drawable/" + planosNomes.getString(position) + ".jpg"
        Picasso.get()
            .load(planFolder + "/drawable/" + planosNomes.getString(position) + ".jpg")
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .into(imagem)

        val imagemLogo = findViewById(R.id.image_one) as ImageView
        // A missing entry yields resource id 0.
        val res = planosImagens.getResourceId(position, 0)
        val image = VectorDrawableCompat.create(resources, res, theme)
        imagemLogo.setImageDrawable(image)

        val h2Headline = findViewById(R.id.screen_title) as TextView
        h2Headline.text = planosTilulos.getString(position)

        val h3HeadlineSubheadB = findViewById(R.id.screen_subtitle) as TextView
        h3HeadlineSubheadB.text = planosDescricao.getString(position)
        // Typed arrays are recycled only after their last read above.
        planosTilulos.recycle()
        planosDescricao.recycle()
        planosImagens.recycle()
        planosNomes.recycle()

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        Log.d(logPrefix, "$position ")

        val window: Window = this.window
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Reads whatever Remote Config values are already active; nothing is fetched here.
        try {
            val firebase = FirebaseRemoteConfig.getInstance()
            promoActive = firebase.getString("plano_promo_ativo")
            promoSubtitle = firebase.getString("plano_promo_subtitle")
            promoButtonText = firebase.getString("plano_promo_button_text")
            promoHttp = firebase.getString("plano_promo_http")
            promoPlano = firebase.getString("plano_promo")

            // Each promo value is an '@'-separated list, indexed like plano_promo
            val planos = promoPlano.split("@")
            for (i in planos.indices) {
                var plano = planos[i]
                // Example: plano_promo "a@b", plano_promo_ativo "false@true" and planKey "b" match
                // at i = 1, so the button shows with entry 1 of the subtitle, text and link lists.
                // The promo subtitle replaces the plan description in the header.
                if (plano == planKey!!) {
                    var actDataArray = promoActive.split("@")
                    if (actDataArray[i] == "true") {
                        val button = findViewById(R.id.action_button) as Button
                        button.visibility = View.VISIBLE

                        val sub = promoSubtitle.split("@")
                        val but = promoButtonText.split("@")
                        val httpw = promoHttp.split("@")

                        val urlw = httpw[i]
                        val titlew = sub[i]
                        val openw = but[i]
                        h3HeadlineSubheadB.text = titlew
                        button.text = openw

                        // The click handler captures this plan's link and subtitle, so each shown
                        // button opens its own entry.
                        button.setOnClickListener { view -> onBuyClicked(urlw, titlew, view) }
                    }
                }
            }
        } catch (ex: Exception) {
            // If a list has fewer '@' entries than plano_promo, the index lookup throws and ends
            // up here, leaving the header as it was.
            Log.v("audioscroll", ex.localizedMessage)
        }

        val appbar = findViewById<AppBarLayout>(R.id.app_bar)
        // In a mode theme the up arrow is tinted white once; the default theme instead gets a
        // black collapsed title plus an offset listener that recolors the icons while scrolling.
        if (mode != 0) {
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.abc_ic_ab_back_material, null)
            upArrow!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
        } else {
            collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK)
            appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                updateToolbarColors(appBarLayout, verticalOffset)
            })
        }

    }

    private fun onBuyClicked(urlw: String, titlew: String, view: View) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, planKey)
        analytics.logEvent("clickBuyPlano", bundle)
        ThemeUtils.openLink(this, urlw, titlew)
    }


    /**
     * verticalOffset is 0 when the app bar is fully expanded and grows more negative as it
     * collapses. Beyond 325 pixels of collapse, the up and overflow icons turn black to show on
     * the collapsed bar; otherwise they stay white over the image. Runs on every offset change,
     * fetching and tinting new drawables each time.
     */
    private fun updateToolbarColors(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.abc_ic_ab_back_material, null)
        if (verticalOffset < -325) {
            upArrow!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)

            val overflow = ResourcesCompat.getDrawable(resources, R.drawable.abc_ic_menu_overflow_material, null)
            overflow!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
            toolbar.overflowIcon = overflow
        } else {
            upArrow!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
            supportActionBar!!.setDisplayShowHomeEnabled(true)

            val overflow = ResourcesCompat.getDrawable(resources, R.drawable.abc_ic_menu_overflow_material, null)
            overflow!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
            toolbar.overflowIcon = overflow
        }
    }

    /**
     * Receives the plan's day array, whose length sets the tab count. Needs startDate, daysElapsed
     * and planKey, which onCreate sets first.
     */
    private fun setupPager(array: TypedArray) {
        toolbar = findViewById(R.id.toolbar) as Toolbar
        pager = findViewById(R.id.pager) as ViewPager
        tabs = findViewById(R.id.tabs) as TabLayout
        statusButton = findViewById(R.id.retry_button)
        fab = findViewById(R.id.fab) as FloatingActionButton
        fab.setOnClickListener { view -> onFabClicked(view) }
        fab.bringToFront()

        // Status text shows the selected day and total as one-based numbers, e.g. tab 0 of a
        // 30-entry plan reads 1 of 30. Selecting the last tab logs planoFinish.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentTab = tab.position
                Log.v("Plano: ", position.toString() + "")
                binding.statusText.text =
                    String.format(getString(R.string.msg_selek_day), currentTab + 1, lastIndex + 1)
                if (currentTab == lastIndex) {
                    val bundle = Bundle()
                    bundle.putString("planosid", planKey)
                    analytics.logEvent("planoFinish", bundle)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Must run before setupHeader, which uses supportActionBar.
        setSupportActionBar(toolbar)

        lastIndex = array.length() - 1
        setupPagerAdapter(pager, array)
        tabs.setupWithViewPager(pager)

        // Example: a 30-day plan (lastIndex 29) started 40 days ago opens on tab 29 rather than
        // past the end.
        currentTab = if (daysElapsed > lastIndex) lastIndex else daysElapsed
        currentDay = currentTab

        // Reaching the last day on open logs planoFinish here, as well as on selecting the last
        // tab.
        if (currentDay == lastIndex) {
            val bundle = Bundle()
            bundle.putString("planosid", planKey)
            analytics.logEvent("planoFinish", bundle)
        }
        try {
            // Status text is set explicitly after moving the pager, so it is correct even without
            // a tab-selection callback; any exception here also skips updateProgressText.
            pager.currentItem = currentTab
            val tabDate = ThemeUtils.addDays(startDate, currentTab)

            val dateText = SimpleDateFormat("MMM dd").format(tabDate)
            binding.statusText.text =
                String.format(getString(R.string.msg_selek_day), currentTab + 1, lastIndex + 1)
            // The status button is wired only when the steps above succeed.
            statusButton?.setOnClickListener { view -> openCheckPlano(view) }

            updateProgressText()
        } catch (ex: Exception) {
        }
    }

    private fun onFabClicked(view: View) {
        openPlanoScreen()
    }

    /**
     * Request code 99 is matched in onActivityResult to receive a chosen tab or a restart request.
     */
    private fun openCheckPlano(view: View) {
        val intent = Intent(this, CheckPlanoActivity::class.java)
        Log.v("Tomas", "Estou na TAB " + currentTab)
        intent.putExtra(EXTRA_PLANO, planKey)
        intent.putExtra(EXTRA_TITULO, planTitle)
        intent.putExtra(EXTRA_IMAGE, planImage)
        intent.putExtra(EXTRA_TAB, currentTab)
        startActivityForResult(intent, 99)
    }

    /**
     * Waiting for a layout pass lets getAdSize read the measured frame width.
     */
    private fun loadBannerOnce() {
        if (!adLoaded) {
            adLoaded = true
            loadBanner()
        }
    }

    /**
     * One PlanDayFragment per plan entry, with offscreenPageLimit 2 keeping two pages on each side
     * of the current one alive.
     */
    private fun setupPagerAdapter(pager: ViewPager, array: TypedArray) {
        val pagerAdapter = PagerFragmentAdapter(supportFragmentManager)
        pager.offscreenPageLimit = 2

        val n = array.length()
        for (i in 0 until n) {
            val tabDate = ThemeUtils.addDays(startDate, i)
            val dateText = SimpleDateFormat("MMM dd").format(tabDate)
            // Tab label is the one-based day number over the short date, e.g. "3" and "Mar 05" for
            // index 2.
            pagerAdapter.addFragment(PlanDayFragment.newInstance(planKey, i), "${i + 1}" + "\n" + "$dateText")
        }

        pager.adapter = pagerAdapter
    }

    /**
     * Unlike resetPlan, stays on this plan: it clears the plan's keys and relaunches with the same
     * intent. onCreate then finds no stored date and starts the plan again from today.
     */
    private fun resetAndRestart() {
        for (key in prefs.all.keys) {
            if (key.startsWith(planKey!! + "_")) prefsEditor.remove(key)
        }
        prefsEditor.commit()
        finish()
        startActivity(intent)
    }

    /**
     * Banner width in dp is the frame width divided by density, falling back to the screen width
     * if the frame is not yet measured. Example: 1080 px at density 2.625 gives 411 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels =
            binding.frame.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * When ads were bought off, adView is null and no request is made.
     */
    private fun loadBanner() {
        val adRequest = AdRequest.Builder().build()
        adView?.apply {
            adUnitId = getString(R.string.admobBannerBibleOffline)
            adSize = this@ReflexaoTextoActivityAnimation.getAdSize()
            loadAd(adRequest)
        }
    }

    /**
     * Builds a Firebase short dynamic link to the plan code, with a title, backdrop image and
     * description for link previews. Only the success listener is attached, so the share sheet
     * opens only once a short link exists. imageUrl and subtitles come from setupHeader.
     */
    fun sharePlan() {
        val link = "https://site-br.example/plano/?codplano=" + planKey
        val shortLinkTask: Task<ShortDynamicLink> = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(link))
            .setDomainUriPrefix("https://links.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.android")
                    .setMinimumVersion(832)
                    .build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.ios")
                    .setAppStoreId("YOUR_APP_STORE_ID")
                    .setMinimumVersion("7.0.5")
                    .build()
            )


            // Defina meta tags.
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(planTitle ?: "")
                    .setImageUrl(Uri.parse(imageUrl))
                    .setDescription(subtitles[position] ?: "")
                    .build()
            )
            .buildShortDynamicLink()

        shortLinkTask.addOnSuccessListener { shortLink ->

            // Short link created
            val shortLinkw: Uri? = shortLink.shortLink
            // The plan description is used as the share subject.
            val title = subtitles[position] ?: ""

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, shortLinkw.toString())
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            shareIntent.type = "text/plain"
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_text)))
        }
    }

    /**
     * First fire is 23 hours from now, then repeats daily and wakes the device. The plan key's
     * hash is both the notification id and the PendingIntent request code, so switching a plan on
     * again replaces its alarm (FLAG_UPDATE_CURRENT). Passing false cancels the same alarm, since
     * matching ignores the extras. A null key uses 0.
     */
    protected fun scheduleNotification(planno: String?, planop: String?, planopim: String?, ativar: Boolean) {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR, 23)

        Log.v("Plano Data: ", calendar.time.toString())

        val intent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", planno?.hashCode() ?: 0)
        intent.putExtra("titPlano", planop)
        intent.putExtra("imgPlano", planopim)

        // Android 12 and later require an explicit mutability flag on PendingIntents.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val pendingIntent = PendingIntent.getBroadcast(applicationContext, planno?.hashCode() ?: 0, intent, flags)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        if (ativar) {
            Log.v(LOG_TAG, "Notificação salva")
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
        } else {
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * For request 99, RESULT_OK moves the pager to the returned "tabPosition". A result code of
     * 365 with "restart" true relaunches this screen so start date and progress are read again.
     * Both cases expect data to be non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                currentTab = data!!.getIntExtra("tabPosition", 0)
                pager.currentItem = currentTab
            }

            if (resultCode == 365) {
                val df = data!!.getBooleanExtra("restart", false)
                if (df) {
                    finish()
                    startActivity(intent)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Builds the screen and sets the shared state that setupPager and then setupHeader rely on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()
        adsRemoved = prefs.getBoolean("compra_noads", false)
        mode = prefs.getInt("modo", 0)
        pushFlag = prefs.getInt("pushplanoF", 0)

        // The theme has to be set before super.onCreate and before inflating for it to apply to
        // this window.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, false))
        }

        super.onCreate(savedInstanceState)

        binding = ScreenCollapsingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        analytics = FirebaseAnalytics.getInstance(this)

        planKey = intent.getStringExtra(EXTRA_PLANO)
        planTitle = intent.getStringExtra(EXTRA_TITULO)
        planImage = intent.getStringExtra(EXTRA_IMAGE)

        var sttime = System.currentTimeMillis()
        val date = Date(sttime)
        // With no stored date, the default equals the current time, which marks a first open. The
        // time is then saved as the plan's start, the reminder is scheduled if enabled, and
        // planoStart is logged.
        var stDate = prefs.getLong("${planKey}_date", date.time)
        if (stDate == date.time) {
            prefsEditor.putLong("${planKey}_date", date.time)
            prefsEditor.apply()
            if (pushFlag == 1) {
                Log.v(LOG_TAG, "Ativando Notificação")
                scheduleNotification(planKey, planTitle, planImage, true)
            }
            val bundle = Bundle()
            bundle.putString("planosid", planKey)
            analytics.logEvent("planoStart", bundle)
        }
        startDate = Date(stDate)
        // Both dates are cut to the start of their day, so elapsed days count calendar days rather
        // than 24-hour spans.
        daysElapsed = ThemeUtils.daysBetween(ThemeUtils.startOfDay(startDate), ThemeUtils.startOfDay(date))

        // The plan key must name an existing array resource; otherwise the identifier is 0 and
        // obtainTypedArray throws.
        val planTab = resources.getIdentifier(planKey, "array", packageName)
        val array = resources.obtainTypedArray(planTab)

        val planosNomes = resources.obtainTypedArray(R.array.planos_entries)
        // If the key is absent, position stays 0; if it appears twice, the last match wins.
        position = 0
        val n = planosNomes.length()
        for (i in 0 until n) {
            if (planosNomes.getString(i)!!.contentEquals(planKey!!)) position = i
        }

        if (!adsRemoved) {
            adView = AdView(this)
            adView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    binding.frame.setBackgroundColor(Color.BLACK)
                }
            }

            binding.frame.addView(adView)
            // This listener stays registered, so it runs on every layout pass; loadBannerOnce
            // makes all runs after the first do nothing.
            binding.frame.getViewTreeObserver()
                .addOnGlobalLayoutListener {
                    loadBannerOnce()
                }
        }

        // setupPager must come before setupHeader because it installs the action bar. The typed
        // arrays are recycled in between, once setupPager has built its fragments.
        setupPager(array)
        array.recycle()
        planosNomes.recycle()
        setupHeader()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_card, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var webUrl = "https://site.example/informations-socorre-me/"
        when (item.itemId) {
            R.id.action_sharew -> {
                sharePlan()
                // Sharing returns the superclass result, while the other handled items return
                // true.
                return super.onOptionsItemSelected(item)
            }

            R.id.action_resetplan -> {
                resetPlan()
                return true
            }

            R.id.action_restart -> {
                resetAndRestart()
                return true
            }

            // Saves the on state in two places: "NEW_pushplanoF" in the default preferences and
            // "pushplanoF" in "Options", the flag onCreate checks on a first open.
            R.id.action_push_on -> {
                scheduleNotification(planKey, planTitle, planImage, true)
                val prefSuccess = PreferenceManager.getDefaultSharedPreferences(this)
                val edit = prefSuccess.edit()
                edit.putBoolean("NEW_pushplanoF", true)
                prefsEditor.putInt("pushplanoF", 1)
                edit.commit()
                prefsEditor.commit()
                backupManager.dataChanged()
                Snackbar.make(coordinatorLayout, getString(R.string.msg_push_plano) + ": " + getString(R.string.msg_push_on), Snackbar.LENGTH_LONG).show()
                return true

            }

            R.id.action_push_off -> {
                // Cancels the alarm and clears both stored push flags.
                scheduleNotification(planKey, planTitle, planImage, false)
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("NEW_pushplanoF", false).commit()
                prefsEditor.putInt("pushplanoF", 0)
                prefsEditor.commit()
                backupManager.dataChanged()
                Snackbar.make(coordinatorLayout, getString(R.string.msg_push_plano) + ": " + getString(R.string.msg_push_off), Snackbar.LENGTH_LONG).show()
                return true
            }
            R.id.action_info -> {
                // One plan opens an in-app web page, Portuguese when the device language contains
                // "pt" and the default page otherwise. Another plan opens an external link, and
                // all other plans open InfoPlanoActivity.
                if (planKey!! == "socorreme") {
                    try {
                        if (Locale.getDefault().language != null) {
                            val lang = Locale.getDefault().language
                            if (lang.contains("pt")) webUrl = "https://site-br.example/informacoes-sobre-o-socorre-me/"
                        }
                    } catch (ev: java.lang.Exception) {
                    }
                    ThemeUtils.openLink(this, webUrl,"Socorre-me")
                } else if (planKey!! == "defensoresliberdade") {
                    var intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse("https://bit.ly/yesheisbr"))
                    startActivity(intent)
                } else {
                    val intent = Intent(this, InfoPlanoActivity::class.java)
                    intent.putExtra(EXTRA_PLANO, planKey)
                    intent.putExtra(EXTRA_TITULO, planTitle)
                    intent.putExtra(EXTRA_IMAGE, planImage)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    startActivity(intent)
                }
                return true
            }
            // The toolbar's up arrow acts as back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause();
        adView?.pause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Refreshes the status button on every return, such as from the check screen, so marked days
     * show up without relaunching.
     */
    public override fun onResume() {
        super.onResume()
        updateProgressText()
        adView?.resume()
    }

    public override fun onStart() {
        super.onStart()
    }
}
