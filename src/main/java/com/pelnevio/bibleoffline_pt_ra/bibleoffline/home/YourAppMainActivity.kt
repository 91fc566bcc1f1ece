/*
 * Hosts the app's bottom-tab screens. onCreate reads the saved "Options" preferences and sets the
 * theme before the base class is created, then inflates the layout. On a later pass of the main
 * thread it builds the navigation graph, picks the start screen from the split preference, and
 * wires the toolbar and bottom bar to one NavController. Tab taps go through onNavItemSelected,
 * which shows the progress bar before every tab except the first. In the same onCreate it
 * subscribes to push topics until the newPush flag is saved, colors the bottom bar for theme 1,
 * requests ad consent and logs a login event for a signed-in user, while fragments call the public
 * helpers to set the title, overlay, options menu and selected tab.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.adapters2.ThemeUtils
import app.binding.MainBottomNavBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fechar.FecharActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale

class YourAppMainActivity : HomeLinksActivity() {

    // === Core ===
    private lateinit var binding: MainBottomNavBinding
    private var analytics: FirebaseAnalytics? = null

    // === Preferences / State ===
    private var splitScreen = false
    /**
     * Nullable because these take prefs?.getBoolean directly, which yields null whenever prefs is
     * null; the non-null flags fall back to false through the elvis operator instead.
     */
    private var salvarAds: Boolean? = false
    private var compraApostolica: Boolean? = false
    private var compraNoAds: Boolean? = false
    /**
     * When false, subscribeToTopics does the first-run subscriptions and saves true, so later
     * launches skip them.
     */
    private var newPush = false
    /**
     * Read by onCreateOptionsMenu, where false suppresses the menu; changed only through
     * setOptionsVisible.
     */
    private var optionsVisible = true

    // === AdMob / UMP ===
    private var consentInformation: ConsentInformation? = null

    // ---------------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // Preferences are read before super.onCreate because the theme has to be chosen before the
        // base class creates its views.
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        themeMode = prefs?.getInt("modo", 0) ?: 0
        salvarAds = prefs?.getBoolean("salvarads", false)
        splitScreen = prefs?.getBoolean("split", false) ?: false
        compraApostolica = prefs?.getBoolean("compra_apostolica", false)

        newPush = prefs?.getBoolean("newPush", false) ?: false

        Log.v("Sub - Your APP Main", compraApostolica.toString())

        // Mode 0 keeps the manifest theme; any mode of 1 or more, for example 2, swaps in
        // ThemeUtils.getThemeForMode(2, false) before views exist.
        if (themeMode >= 1) setTheme(ThemeUtils.getThemeForMode(themeMode, false))

        super.onCreate(savedInstanceState)

        compraNoAds = prefs?.getBoolean("compra_noads", false)

        // === ViewBinding ===
        binding = MainBottomNavBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = ""

        // === Toolbar ===
        try {
            // setSupportActionBar throws if the window already has an action bar from the theme;
            // the catch keeps the activity running without the toolbar as its action bar.
            setSupportActionBar(binding.toolbar)
        } catch (_: Exception) {
        }

        // === Navigation setup ===
        // The nav host goes into fragment_container_view once; after a recreation it is restored.
        val navHost = supportFragmentManager.findFragmentById(R.id.fragment_container_view) as NavHostFragment?
            ?: NavHostFragment().also { supportFragmentManager.beginTransaction().replace(R.id.fragment_container_view, it).setPrimaryNavigationFragment(it).commitNow() }

        val navController = navHost.navController

        // The block runs after onCreate returns, so subscribeToTopics, handleAppLinks,
        // applyNavColors and requestConsent below all run before the graph exists.
        binding.container.post {
            val navInflater = navController.navInflater
            val navGraph = navInflater.inflate(R.xml.your_app_nav_graph)

            // === Decide o destino inicial ===
            if (splitScreen) {
                // Assigning graph makes the controller open the start destination, so the start is
                // set first; with split true the player screen opens instead of the first tab.
                navGraph.setStartDestination(R.id.bibliaPlayerDestination)
                navController.graph = navGraph
            } else {
                navGraph.setStartDestination(R.id.shootsFragment)
                navController.graph = navGraph
            }

            // --- Top-level destinations (tabs) ---
            val topLevels = setOf(
                R.id.shootsFragment,
                R.id.placesFragment,
                R.id.devocionaisDestination,
                R.id.bibliaFragment,
                R.id.moreFragment)

            // These five destinations show no Up arrow; with no drawer and a fallback that returns
            // false, navigateUp from a tab does nothing further.
            val appBarConfiguration = AppBarConfiguration.Builder(topLevels)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()

            // ActionBar
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)

            // BottomNav
            NavigationUI.setupWithNavController(binding.navView, navController)

            // This replaces the listener that setupWithNavController installed one line above, so
            // taps reach only onNavItemSelected; moving it before that call would let
            // NavigationUI's listener win.
            binding.navView.setOnItemSelectedListener { item ->
                onNavItemSelected(navController, item)
            }

            // A dynamic link may select a tab, so it is read once the graph and tabs are set.
            handleDynamicLink()
        }

        // === Outras inicializações ===
        subscribeToTopics()
        handleAppLinks()
        applyNavColors()
        requestConsent()

        // Analytics is created only for a signed-in user, so analytics stays null otherwise; any
        // exception is swallowed so it cannot stop onCreate.
        if (FirebaseAuth.getInstance().currentUser != null) {
            try {
                analytics = FirebaseAnalytics.getInstance(this)
                val params = Bundle().apply { putString("method", "android") }
                analytics?.logEvent(FirebaseAnalytics.Event.LOGIN, params)
            } catch (_: Exception) {
                // ignore analytics errors
            }
        }
    }

    /**
     * The base class decides whether a menu exists and optionsVisible can only veto it: base true
     * with optionsVisible false returns false and no menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean = super.onCreateOptionsMenu(menu) && optionsVisible

    override fun onOptionsItemSelected(item: MenuItem): Boolean = super.onOptionsItemSelected(item)

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back on the task's root screen opens FecharActivity and consumes the key, so the default
        // finish never runs; back on any other screen keeps default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot) {
            try { startActivity(Intent(this, FecharActivity::class.java)) } catch (_: Exception) {}
            true
        } else super.onKeyDown(keyCode, event)
    }

    // ---------------------------------------------------------------------------------------------
    // Navigation
    // ---------------------------------------------------------------------------------------------
    private fun onNavItemSelected(navController: NavController, item: MenuItem): Boolean {
        Log.v("Tomas","Entrei "+item.itemId)
        // Ids not listed fall through without navigating.
        when (item.itemId) {
            R.id.shootsFragment -> {
              // The first tab navigates without showing the progress bar.
              navController.navigate(R.id.shootsFragment)
            }
            R.id.devocionaisDestination -> {
                // The bar stays visible after navigating until setOverlayVisible(false) is called.
                binding.progressBar.visibility = View.VISIBLE
                navController.navigate(R.id.devocionaisDestination)
            }
            R.id.placesFragment -> {
                binding.progressBar.visibility = View.VISIBLE
                navController.navigate(R.id.placesFragment)
            }
            R.id.bibliaFragment -> {
                binding.progressBar.visibility = View.VISIBLE
                navController.navigate(R.id.bibliaFragment)
            }
            R.id.moreFragment -> {
                binding.progressBar.visibility = View.VISIBLE
                navController.navigate(R.id.moreFragment)
            }
        }
        // Returning true marks the tapped item as selected for every id, matched or not.
        return true
    }

    // ---------------------------------------------------------------------------------------------
    // Topics / Misc
    // ---------------------------------------------------------------------------------------------
    private fun subscribeToTopics() {
        // Starts as "pt" so a failed locale lookup keeps Portuguese topics.
        var lang: String? = "pt"
        try {
            if (Locale.getDefault().language != null) {
                // Any language code containing "pt" maps to "pt"; everything else, for example
                // "es", maps to "en".
                lang = if (Locale.getDefault().language.contains("pt")) "pt" else "en"
            }
        } catch (_: Exception) { }

        if (!newPush) {
            if (lang == "pt") {
                FirebaseMessaging.getInstance().subscribeToTopic("PTplano")
                FirebaseMessaging.getInstance().subscribeToTopic("PTdata")
                FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo")
                FirebaseMessaging.getInstance().subscribeToTopic("PTnews")
                FirebaseMessaging.getInstance().subscribeToTopic("PTblog")
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic("ENplano")
                FirebaseMessaging.getInstance().subscribeToTopic("ENdata")
                FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo")
                FirebaseMessaging.getInstance().subscribeToTopic("ENnews")
                FirebaseMessaging.getInstance().subscribeToTopic("ENblog")
            }
            FirebaseMessaging.getInstance().subscribeToTopic("global")
            FirebaseMessaging.getInstance().subscribeToTopic("verseday")
            // Also subscribes to a topic named after the language itself, "pt" or "en".
            FirebaseMessaging.getInstance().subscribeToTopic(lang!!)

            // Each push flag is stored as 1 together with newPush=true; commit writes
            // synchronously, so the flag is on disk before onCreate goes on.
            prefsEditor!!.putInt("pushdayF", 1)
            prefsEditor!!.putInt("pushplanoF", 1)
            prefsEditor!!.putInt("pushdataF", 1)
            prefsEditor!!.putInt("pushdomingoF", 1)
            prefsEditor!!.putInt("pushnewsF", 1)
            prefsEditor!!.putBoolean("newPush", true)
            prefsEditor!!.commit()
        }

        // This runs on every launch, whether or not the first-run block ran.
        if (lang == "pt") {
            FirebaseMessaging.getInstance().subscribeToTopic("PTblog")
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("ENblog")
        }
    }

    // ---------------------------------------------------------------------------------------------
    // UI helpers
    // ---------------------------------------------------------------------------------------------
    fun setToolbarTitle(title: String) {
        binding.toolbar.title = title
        // A true result gives a white title and false a black one, matching the toolbar icons for
        // the current themeMode.
        val isLight = ThemeUtils.usesWhiteToolbarIcons(themeMode)
        if (isLight) binding.toolbar.setTitleTextColor(Color.WHITE) else binding.toolbar.setTitleTextColor(Color.BLACK)
    }

    fun applyNavColors() {
        // Only theme mode 1 recolors the bottom bar; every other mode keeps the colors from its
        // theme.
        if (themeMode == 1) {
            // API 23 and up use the theme-aware getColorStateList overload, while older versions
            // fall back to the deprecated one without a theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.navView.itemTextColor =
                    resources.getColorStateList(R.color.colorPrimary, theme)
                binding.navView.itemIconTintList =
                    resources.getColorStateList(R.color.colorPrimary, theme)
            } else {
                @Suppress("DEPRECATION")
                binding.navView.itemTextColor =
                    resources.getColorStateList(R.color.colorPrimary)
                @Suppress("DEPRECATION")
                binding.navView.itemIconTintList =
                    resources.getColorStateList(R.color.colorPrimary)
            }
        }
    }

    fun refreshOptionsMenu() {
        // Invalidating makes the framework call onCreateOptionsMenu again, so a new optionsVisible
        // takes effect.
        invalidateOptionsMenu()
    }

    /** Shows or hides this activity's own options; a fragment's options stay as the fragment sets them. */
    fun setOptionsVisible(visible: Boolean) {
        optionsVisible = visible
        invalidateOptionsMenu()
    }

    fun setOverlayVisible(visible: Boolean) {
        if (visible) binding.progressBar.visibility = View.VISIBLE else binding.progressBar.visibility = View.GONE
    }

    override fun selectBottomItem(itemId: Int) {
        // Setting selectedItemId fires the bottom bar's item-selected listener, so
        // onNavItemSelected runs and navigates just as a tap would.
        binding.navView.selectedItemId = itemId
    }

    private fun requestConsent() {
        // Built with default parameters and no debug settings.
        val params = ConsentRequestParameters.Builder()
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // The update runs asynchronously; on success the form is shown only if consent is still
        // required, and both outcomes only log errors, so the activity continues either way.
        consentInformation!!.requestConsentInfoUpdate(this, params, ConsentInformation.OnConsentInfoUpdateSuccessListener {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { formError: FormError? ->
                if (formError != null) {
                    Log.w("UMP", formError.errorCode.toString() + ": " + formError.message)
                }
            }
        }, ConsentInformation.OnConsentInfoUpdateFailureListener { formError: FormError ->
            // Handle the error
            Log.w("UMP", formError.errorCode.toString() + ": " + formError.message)
        })
    }
}
