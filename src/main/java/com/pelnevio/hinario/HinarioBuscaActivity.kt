package com.pelnevio.hinario

import android.app.SearchManager
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.play.core.splitcompat.SplitCompat
import com.pelnevio.bibleoffline_pt_ra.R
import app.binding.HinarioBuscaBinding
import app.adapters2.ThemeUtils

class HinarioBuscaActivity : AppCompatActivity() {

    private val prefsName = "Options"
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var pconfSetting: Int? = null
    private var hinoCode: String? = null
    private lateinit var backupManager: BackupManager
    /**
     * Read once in onCreate, and only false sets up a banner. Otherwise adView stays
     * uninitialized, which is why the lifecycle methods check isInitialized.
     */
    private var noAdsPurchased: Boolean? = null
    /**
     * Theme mode read from "modo". A value of 1 or more picks a theme through ThemeUtils before
     * inflation, and the mode also decides whether the toolbar icons are tinted white.
     */
    private var mode = 0
    private lateinit var binding: HinarioBuscaBinding

    // Banner AdMob
    private lateinit var adView: AdView
    /**
     * The global layout listener fires on every layout pass, so this flag makes sure the ad is
     * requested only once.
     */
    private var bannerLoaded = false

    private val clickListener = View.OnClickListener {
        prefsEditor!!.putString("textpesq", "")
        prefsEditor!!.commit()
        backupManager.dataChanged()
    }


    /**
     * Gives the banner width in dp: the container width in pixels, or the full screen width while
     * the container is still unmeasured (width 0), divided by density. Example: 1080 px at density
     * 2.75 gives 392 dp after truncation.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val layoutWidth = binding.adViewContainer.width.toFloat()

        val adWidthPixels: Float =
            if (layoutWidth == 0f) outMetrics.widthPixels.toFloat() else layoutWidth
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * getAdSize needs the container measured, so this is called from the layout listener rather
     * than directly in onCreate.
     */
    private fun loadBanner() {
        adView.adUnitId = getString(R.string.banner_home_footer)
        adView.setAdSize(getAdSize())

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * SplitCompat.install runs after super so this activity can reach code and resources from
     * installed split modules.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        SplitCompat.install(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        // Initialize shared preferences
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        // Get stored selections
        hinoCode = prefs?.getString("hino", "cc")
        pconfSetting = prefs?.getInt("pconf", 0)
        noAdsPurchased = prefs?.getBoolean("compra_noads", false)

        mode = prefs!!.getInt("modo", 0)
        // setTheme must run before the binding inflates the layout, or the chosen theme would not
        // apply.
        if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, true))


        // Setup view binding and layout
        binding = HinarioBuscaBinding.inflate(layoutInflater)
        val root = binding.root
        setContentView(root)
        // The adv option is hidden but still gets checked when "adv" is stored.
        binding.radioAdv.visibility = View.INVISIBLE

        // Set the current hymn selection
        if (hinoCode!!.contentEquals("cc")) binding.radioCc.isChecked = true
        if (hinoCode!!.contentEquals("nc")) binding.radioNc.isChecked = true
        if (hinoCode!!.contentEquals("hcc")) binding.radioHcc.isChecked = true
        if (hinoCode!!.contentEquals("adv")) binding.radioAdv.isChecked = true

        // Set listener for hymn selection radio buttons
        val hymnClickListener = View.OnClickListener {
            if (binding.radioCc.isChecked) prefsEditor!!.putString("hino", "cc")
            if (binding.radioNc.isChecked) prefsEditor!!.putString("hino", "nc")
            if (binding.radioHcc.isChecked) prefsEditor!!.putString("hino", "hcc")
            if (binding.radioAdv.isChecked) prefsEditor!!.putString("hino", "adv")
            prefsEditor!!.commit()
            backupManager.dataChanged()
        }

        binding.radioCc.setOnClickListener(hymnClickListener)
        binding.radioNc.setOnClickListener(hymnClickListener)
        binding.radioHcc.setOnClickListener(hymnClickListener)
        binding.radioAdv.setOnClickListener(hymnClickListener)

        // Any value other than false, meaning a no-ads purchase is recorded, skips the banner
        // entirely.
        if (noAdsPurchased == false) {

            adView = AdView(this).apply {
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        // The container turns black only once an ad has loaded.
                        binding.adViewContainer.setBackgroundColor(Color.BLACK)
                    }
                }
            }
            binding.adViewContainer.addView(adView)

            //Load banner when activity ready
            val vto = binding.adViewContainer.viewTreeObserver
            vto.addOnGlobalLayoutListener {

                if (!bannerLoaded) {
                    bannerLoaded = true
                    loadBanner()
                }
            }
        }
        title = getString(R.string.hinario_title)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the searchview.
        menuInflater.inflate(R.menu.hinario_search_001, menu)

        var dark = false

        dark = ThemeUtils.usesWhiteToolbarIcons(mode)

        // Icons are tinted white only when ThemeUtils.usesWhiteToolbarIcons returns true for the mode.
        if (dark) {
            val menuItemCount = menu.size()
            for (i in 0 until menuItemCount) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    // mutate keeps the white tint from spreading to other users of the same
                    // drawable resource.
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }

        // Get the menu item.
        val searchMenuItem = menu.findItem(R.id.action_hinario_search)


        // Get the SearchView.
        val searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
        // The search field is expanded and focused, so it is ready for typing as soon as the menu
        // appears.
        searchView.setIconifiedByDefault(false)
        searchView.requestFocus()
        searchView.setQueryHint(getString(R.string.intro_search))

        // Get the SearchManager.
        val searchManager =
            getSystemService(SEARCH_SERVICE) as SearchManager

        // Links the SearchView to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // Add query listener to SearchView.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Nothing is filtered while typing; returning false leaves text changes to the default
            // handling.
            override fun onQueryTextChange(newText: String): Boolean {
                return false

            }

            // Stores the query and opens the results screen.
            override fun onQueryTextSubmit(query: String): Boolean {
                // The intent below carries no extras, so the query reaches the result screen only
                // through these committed preferences.
                prefsEditor!!.putString("textpesq", query)
                prefsEditor!!.putBoolean("realpesq", true)
                prefsEditor!!.commit()
                backupManager.dataChanged()

                val intent = Intent(
                    this@HinarioBuscaActivity,
                    HinarioBuscaResultActivity::class.java
                )
                startActivity(intent)
                // Returning false leaves the SearchView's default submit handling enabled as well.
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        //Destroy Ad
        if (::adView.isInitialized)
            adView.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's home button behaves like the back button.
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        //Pause Ad
        if (::adView.isInitialized)
            adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized)
        //Resume Ad
            adView.resume()
    }

}
