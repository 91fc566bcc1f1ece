/*
 * Shows a list of devotionals that comes from a Firebase Remote Config JSON string and handles
 * what happens after sign-in. In onCreate the theme is read from the "Options" preferences,
 * loadRemoteConfig parses the JSON with Gson into four parallel lists and turns them into
 * DestaqueModel items, and DevocionalAdapter shows those items in the RecyclerView.
 * loadRemoteConfig has to run before the adapter is built, because destaqueItems is lateinit. A
 * sign-in result with request code 201 writes the user's profile and FCM token under users/<uid>
 * in the Realtime Database and then opens TalmidimActivityAnimation. A banner ad is loaded once,
 * and only when noAds is false.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import app.adapters2.ThemeUtils
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.firebase.ui.auth.IdpResponse
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.DestaqueModel
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.firebase.ui.auth.ErrorCodes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.binding.ActivityDevocionaisBinding
import app.home.DevocionalAdapter
import java.util.Locale

@Suppress("DEPRECATION") // for android.os.Handler()
class DevocionaisActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDevocionaisBinding
    private var adapter: DevocionalAdapter? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from the "modo" preference. 0 keeps the manifest theme, and 1 or more is
     * mapped by ThemeUtils.
     */
    private var mode = 0
    /**
     * Passed to ThemeUtils with the mode, and decides whether onCreate builds a banner.
     */
    private var noAds: Boolean? = null
    /**
     * Bible version read from "versaob", with R.string.kjv as the default. It is stored with the
     * user record after sign-in.
     */
    private var version: String? = null
    private lateinit var adView: AdView
    /**
     * Assigned only in loadRemoteConfig; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var destaqueItems: MutableList<DestaqueModel>
    /**
     * The global layout listener fires on every layout pass, so this flag lets loadBannerOnce
     * request a banner just once.
     */
    private var adLoaded = false

    // user devocionais info
    lateinit var devocionaisCod: ArrayList<String>
    /**
     * These lists are parallel: loadRemoteConfig reads index i from all four for every index of
     * devocionaisCod, so each must be at least that long.
     */
    lateinit var devocionaisPlaylistId: ArrayList<String>
    lateinit var devocionaisTitle: ArrayList<String>
    lateinit var devocionaisSubtitle: ArrayList<String>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 201 is handled here, the same code onLoginSuccess checks. Other codes
        // only reach super.
        if (requestCode == 201) {
            handleLoginResult(resultCode, data, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this@DevocionaisActivity)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = true
        mode = prefs?.getInt("modo", 0) ?: 0
        version = prefs?.getString("versaob", getString(R.string.kjv))
        // The theme has to be set before super.onCreate and inflation, or the views keep the
        // default theme.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, noAds))
        }
        super.onCreate(savedInstanceState)
        binding = ActivityDevocionaisBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.recyclerView.setHasFixedSize(true)
        // GridLayoutManager is a LinearLayoutManager, so the variable can be replaced with a
        // two-column grid in landscape. Portrait gets one column.
        var mLayoutManager: LinearLayoutManager = GridLayoutManager(this, 1)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager = GridLayoutManager(this, 2)
        }
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        binding.recyclerView.setLayoutManager(mLayoutManager)
        // RemoteConfig
        loadRemoteConfig()
        // country of the configured locale (result unused)
        val country = resources.configuration.locale.country
        country.contains("US") || country.contains("CA")
        // Adapter: initialized with list
        adapter = DevocionalAdapter(destaqueItems, this)
        binding.recyclerView.adapter = adapter
        title = getString(R.string.devocionais)
        // -----------Ads-------------
        if (noAds == false) {
            adView = AdView(this)
            binding.adViewContainer.addView(adView)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    binding.adViewContainer.setBackgroundColor(Color.BLACK)
                }
            }
            // The container's width is known only after layout, and getAdSize reads it, so the
            // load waits for the first layout pass.
            binding.adViewContainer.viewTreeObserver.addOnGlobalLayoutListener { loadBannerOnce(this) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // adView is created only when ads are on, so every lifecycle call checks first that it
        // exists.
        if (::adView.isInitialized){ adView.destroy() }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }
    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized){ adView.pause() }
    }
    override fun onResume() {
        if (::adView.isInitialized){ adView.resume() }
        super.onResume()
    }
    // Ads: adaptive anchored banner
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // The adaptive banner needs a width in dp. For example, a container 1080 px wide at
        // density 2.75 gives 392 dp. A container not yet measured reports 0, so the screen width
        // is used instead.
        var adWidthPixels = binding.adViewContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    private fun loadBanner() {
        val adRequest    = AdRequest.Builder()
            .build()
        // The ad unit id and size must be set before loadAd.
        adView.setAdUnitId(getString(R.string.test_banner_devocionais))
        adView.setAdSize(getAdSize())
        adView.loadAd(adRequest)
    }
    //====LOGIN
    private fun handleLoginResult(resultCode: Int,data: Intent?,requestCode: Int) {
        // RESULT_OK means success. A null response means the sign-in flow was left without a
        // result. Any other case has an error, and only NO_NETWORK gets its own message.
        val response = IdpResponse.fromResultIntent(data)
        if (resultCode == RESULT_OK) {
            onLoginSuccess(requestCode, 1)
            return
        }
        if (response == null) {
            showSnackbar(R.string.sign_in_cancelled)
            return
        }
        val exception = response.error!!
        if (exception.errorCode == ErrorCodes.NO_NETWORK) {
            showSnackbar(R.string.no_internet_connection)
            return
        }
        showSnackbar(R.string.unknown_error)
    }
    private fun showSnackbar(stringresId: Int) {
        try {
            // Any failure to show the snackbar, for example while the window is going away, is
            // ignored.
            Snackbar.make(window.decorView.rootView, stringresId, Snackbar.LENGTH_LONG)
                .show()
        } catch (ignored: Exception) {
        }
    }
    private fun onLoginSuccess(requestCode: Int, result: Int) {
        if (requestCode == 201) {
            registerUser(version)
            try {
                // registerUser only starts an asynchronous token request, so the next screen opens
                // after 100 ms without waiting for the database write.
                Handler().postDelayed({ startTalmidim(this) },100)
            } catch (ignored: Exception) {
            }
        }
    }
    private fun registerUser(version: String?) {
        // The listener runs whether the token task succeeds or fails. On failure saveUserData gets
        // an empty token and leaves the token keys out.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            saveUserData(this, version, task)
        }

    }

    // COMPANION OBJECT FUNCTIONS  ----------------------------------------------------------------------------
    companion object {
        // stores the signed-in user's profile, token, language, country and version
        private fun saveUserData(context: DevocionaisActivity, version: String?, task: Task<*>) {
            // An FCM token task gives a String on success, and a failed task gives "".
            val tokenID = if (task.isSuccessful) (task.result as String).toString() else ""
            val userinfo = FirebaseAuth.getInstance().currentUser
            // A signed-in Firebase user is required here; with no current user the !! throws.
            val useruid = userinfo!!.uid
            val language = Locale.getDefault().language
            var countryOperator: String
            try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // This is the ISO country code of the mobile network. It stays "" if the telephony
                // service can't be read.
                countryOperator = manager.networkCountryIso
            } catch (ignored: Exception) {
                countryOperator = ""
            }
            val database = FirebaseDatabase.getInstance()
            val reference = database.reference
            val userReference = reference.child("users").child(useruid)
            // Only non-empty values are added, so blanks never overwrite stored fields. Keys with
            // slashes are paths under userReference: a version "kjv" writes users/<uid>/version =
            // "kjv" and users/<uid>/versions/kjv = "true".
            val childUpdates: MutableMap<String, Any?> = HashMap()
            if (!TextUtils.isEmpty(userinfo.displayName)) {
                childUpdates["username"] = userinfo.displayName
            }
            if (!TextUtils.isEmpty(userinfo.email)) {
                childUpdates["email"] = userinfo.email
            }
            if (!TextUtils.isEmpty(language)) {
                childUpdates["language"] = language
            }
            if (!TextUtils.isEmpty(tokenID)) {
                childUpdates["tokenid"] = tokenID
                childUpdates["/notificationTokens/$tokenID"] = "true"
            }
            if (!TextUtils.isEmpty(countryOperator)) {
                childUpdates["country"] = countryOperator
            }
            if (!TextUtils.isEmpty(version)) {
                childUpdates["version"] = version
                childUpdates["/versions/$version"] = "true"
            }
            childUpdates["os"] = "android"
            childUpdates["/planos/talmidim"] = "true"
            // updateChildren writes only the listed paths and leaves the user's other children as
            // they are. The returned task isn't observed, so write failures pass silently.
            userReference.updateChildren(childUpdates)
        }
        private fun startTalmidim(context: DevocionaisActivity){
            try {
                // Any error from starting the activity is ignored, so a failure leaves the user on
                // this screen.
                val intent = Intent(context, TalmidimActivityAnimation::class.java)
                context.startActivity(intent)
            } catch (ignored: Exception) {
            }
        }
        private fun loadBannerOnce(context: DevocionaisActivity) {
            if (!context.adLoaded) {
                // The flag is set before loading, so a layout pass triggered by the banner itself
                // can't request a second one.
                context.adLoaded = true
                context.loadBanner()
            }
        }
    }

    private fun loadRemoteConfig(){
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // A missing key makes Remote Config return an empty string, and Gson parses empty input to
        // null. The lists then stay uninitialized.
        val jsonPlaneDevocional: String = if (mFirebaseRemoteConfig.getString("devocionaislista").isEmpty()) {
            ""
        } else {
            mFirebaseRemoteConfig.getString("devocionaislista")
        }
        // parse the devotional list JSON and fill the recyclerview items
        val gson = Gson()
        val modelDevocionalInfo: PlanoModel.DevocionalModelInfo? = gson.fromJson(jsonPlaneDevocional, PlanoModel.DevocionalModelInfo::class.java)
        if (modelDevocionalInfo != null) {
            devocionaisCod = modelDevocionalInfo.getDevocionais_cod()
            devocionaisPlaylistId = modelDevocionalInfo.getDevocionais_playlistid()
            devocionaisTitle = modelDevocionalInfo.getDevocionais_title()
            devocionaisSubtitle = modelDevocionalInfo.getDevocionais_subtitle()
        }
        // Always a fresh list, so the adapter gets an empty list when nothing was parsed.
        destaqueItems = ArrayList()

        // The isInitialized check covers the null parse. The size check skips an empty code list.
        if (::devocionaisCod.isInitialized && devocionaisCod.size>=1){
            Locale.getDefault().language
            val cols = devocionaisCod.size
            var i = 0
            while (i < cols) {
                if (i == 0) {
                    DestaqueModel()
                    // Arguments go in this order: playlist id, title, code, subtitle, then the
                    // code again. Three codes give three items in the same order.
                    val docmodelInfo = DestaqueModel(devocionaisPlaylistId[i],devocionaisTitle[i],devocionaisCod[i],devocionaisSubtitle[i],devocionaisCod[i]
                    )
                    destaqueItems.add(docmodelInfo)
                } else {
                    destaqueItems.add(
                        DestaqueModel(
                            devocionaisPlaylistId[i],
                            devocionaisTitle[i],
                            devocionaisCod[i],
                            devocionaisSubtitle[i],
                            devocionaisCod[i]
                        )
                    )

                }
                i++
            }
        }

    }
}
