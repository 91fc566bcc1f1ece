/*
 * Shows the launch screen, then does setup and routing on a worker thread. onCreate sets the
 * theme, installs a splash screen that is dismissed at once, and starts a thread that runs
 * initInBackground. That method resets two stored counters and initializes the theme utilities and
 * Mobile Ads. It then opens YourAppMainActivityDrawer when "escolheumenu" is 1 (the default) and
 * YourAppMainActivity otherwise, passes on the launch intent's extras and usually its data URI,
 * and finishes. If starting the thread throws, onCreate opens the drawer screen directly.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import app.adapters2.ThemeUtils.initialize
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import java.util.ArrayList

class Splash : Activity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: android.app.backup.BackupManager? = null

    private var escolheumenu: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before installSplashScreen and super.onCreate, so both use it.
        setTheme(R.style.AppThemeNoActionBar)

        val splashScreen = installSplashScreen()
        // shouldKeepSplash always returns false, so the system splash is removed at the first
        // frame and activity_splash shows while the thread runs.
        splashScreen.setKeepOnScreenCondition { shouldKeepSplash() }


        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        try {
            Thread { initInBackground() }.start()


        } catch (e: Exception) {
            // On this fallback path only the extras are copied, not the data URI, and the drawer
            // screen is always used.
            val extras2 = intent.extras
            val intent = Intent(applicationContext, YourAppMainActivityDrawer::class.java)
            if (extras2 != null) intent.putExtras(extras2)
            startActivity(intent)
            finish()
        }

    }

    private fun shouldKeepSplash(): Boolean {
        return false
    }

    private fun initInBackground() {
        // This runs on the worker thread, so the fields below are assigned off the main thread.
        backupManager = android.app.backup.BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1

        // Both counters are reset to 0 at every launch, before any home screen opens.
        prefsEditor?.putInt("backstackkey_size", 0)
        prefsEditor?.putInt("tfragment_size", 0)
        prefsEditor?.apply()

        initialize()

        // Get the intent that started this activity
        val extras = intent.extras
        // Get the data URI
        val action = intent.data

        //admob initialization
        try {
            // Initialization is asynchronous, so the volume and mute calls below take effect
            // before the callback runs.
            MobileAds.initialize(this) { initializationStatus ->
                onAdsInitialized(initializationStatus)
            }

            val listtest = ArrayList<String>()
            listtest.add("B3EEABB8EE11C2BE770B684D95219ECB")
            listtest.add("B6E80F6EF6C99D82719B4D3C346E52DA")
            listtest.add("C9750155261A8A161CC5B45AAD2717BB")
            listtest.add("F99DF65A5544CEAA736A188F95224A4F")
            listtest.add("9E083C670F17F3DAD09DC75390EF2BAE")
            listtest.add("93140549786DAAF192221240B79D6AD9")
            listtest.add("BB77F26CD516AFFE217F02351B3360F3")
            listtest.add("279F883D935059A7A3DB220BB8CF8496")
            listtest.add("B3EEABB8EE11C2BE770B684D95219ECB")
            listtest.add("E2D39AF03A6D476A35FB612133210FE9")
            listtest.add("D231A79FDA2DD41F260D5FAE24B9350D")
            listtest.add("6E05A7DE685AEB9FE8F91E6F1B260F04")
            listtest.add("1AB86E747485D8B9A27BE8E085AD05FE")
            listtest.add("FBA3D0530094083FC783089BC0C3B7A1")
            listtest.add("DE0B44F481ED00C8C322F66244A10C9D")
            listtest.add("2CFCAB7B5520095C225C6AB90AF6CBFE")
            listtest.add("E95A596E8C147BFE4CD9C0D1B49B60EC")
            listtest.add("C5A5DB12E98230E6F03A3EBC0EE69A3E")
            listtest.add("3A13D6C4F70978960259D049A74BB2A7")
            listtest.add("6E05A7DE685AEB9FE8F91E6F1B260F04")

            // The test device list applies only to ad requests made after setRequestConfiguration.
            val configuration = RequestConfiguration.Builder().setTestDeviceIds(listtest).build()
            MobileAds.setAppVolume(0.0f)
            MobileAds.setAppMuted(true)
            MobileAds.setRequestConfiguration(configuration)
        } catch (e: UnsupportedOperationException) {
            Log.v("Spalsh", e.toString())
        } catch (e: Exception) {
            Log.v("Splash", e.toString())
        }

        // This first assignment is always replaced. A value of 1 gives the drawer screen, and any
        // other value, such as 2, gives YourAppMainActivity.
        var intent2 = Intent(applicationContext, YourAppMainActivityDrawer::class.java)
        if (escolheumenu == 1) {
            intent2 = Intent(applicationContext, YourAppMainActivityDrawer::class.java)
        } else {
            intent2 = Intent(applicationContext, YourAppMainActivity::class.java)
        }

        if (extras!=null) {Log.v("intent extras 3", extras.toString());intent2.putExtras(extras)}
        if (action!=null) {Log.v("intent extras 4", action.toString());
            // Extras are always passed on. The data URI is passed on unless its string equals one
            // fixed address exactly.
            if (!(action.toString().contentEquals("https://bibliajfa.com.br"))) {intent2.setData(action)}
        }
        startActivity(intent2)

        // Finishing keeps the splash out of the back stack, so Back from the home screen does not
        // return here.
        finish()
    }

    private fun onAdsInitialized(status: InitializationStatus) {

        val language_PACKAGE_NAME ="de_luther_1912"
        // admob after initialize

        if (!language_PACKAGE_NAME.contentEquals("pt_ra")) {
            language_PACKAGE_NAME.contentEquals("pt_raDebug")
        }
        // This runs after initialization completes, so the 0.1 volume replaces the 0.0 set
        // earlier, while the app stays muted.
        MobileAds.setAppVolume(0.1f)
        MobileAds.setAppMuted(true)
    }
}
