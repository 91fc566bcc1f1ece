/*
 * Shows a store screen built from the remote config string "lojajfa": loadDestaques decodes it
 * with Gson into parallel lists and turns them into DestaqueModel entries, which a DestaqueAdapter
 * shows in a grid. A tap logs a "lojajfa" analytics event and then opens a purchase screen or a
 * link, chosen by the entry's tipo. A banner ad is created only in one branch of onCreate, so the
 * pause, resume and destroy handlers check whether adView was ever assigned.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lojajfa

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import app.adapters2.ThemeUtils
import app.binding.ActivityDevocionaisBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.DestaqueModel
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.Locale
import unnamed.DestaqueAdapter

class LojaJFAActivity : AppCompatActivity()  {

    private lateinit var binding : ActivityDevocionaisBinding
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager
    private var mode = 0
    private  var adsEnabled : Boolean? = null
    private var bibleVersion: String? = null
    private lateinit var adView: AdView
    private lateinit var mDestaqueModel : MutableList<DestaqueModel>
    /**
     * Set on the first layout pass so that later layout passes do not load the banner again.
     */
    private var bannerLoaded = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    /**
     * The global layout listener is never removed and fires on every layout pass. The flag is set
     * before loadBanner runs, so the banner is requested at most once.
     */
    private fun runBannerOnce(activity: LojaJFAActivity) {
        if (activity.bannerLoaded) return // already loaded, do nothing
        activity.bannerLoaded = true
        // safely run loadBanner() once
        activity.loadBanner()
    }

    /**
     * The adaptive banner width is in dp. The container's pixel width is used, or the screen width
     * if the container has not been laid out yet and reports 0. For example, 1080 px at density
     * 2.75 gives 392 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = binding.adViewContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    
    /**
     * The ad unit and size are set before loadAd, because the request uses both.
     */
    private fun loadBanner() {
        adView.setAdUnitId(getString(R.string.ad_banner_loja_jfa))

        adView.adSize = getAdSize()
        val adRequest = AdRequest.Builder().build()
        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }


    /**
     * These are parallel lists: entry i of each one describes the same item. They are assigned
     * only when the remote config decodes to a non-null object.
     */
    lateinit var  lojajfa_cod :ArrayList<String>
    lateinit var lojajfa_link : ArrayList<String>
    lateinit var lojajfa_title:ArrayList<String>
    lateinit var lojajfa_subtitle:ArrayList<String>


    /**
     * Gson returns null for an empty string, so an empty config leaves the lists unassigned and
     * the model list empty.
     */
    private fun loadDestaques() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val planoData: PlanoModel.LojaJFAModelInfo? = Gson().fromJson(
            if (remoteConfig.getString("lojajfa").isEmpty()) "" else remoteConfig.getString("lojajfa"),
            PlanoModel.LojaJFAModelInfo::class.java
        )
        if (planoData != null) {
            lojajfa_cod = planoData.getLojajfa_cod()
            lojajfa_link = planoData.lojajfa_link
            lojajfa_title = planoData.lojajfa_title
            lojajfa_subtitle = planoData.lojajfa_subtitle
        }
        
        mDestaqueModel = ArrayList()
        if (::lojajfa_cod.isInitialized && lojajfa_cod.size >= 1) {
            val language = Locale.getDefault().language
            val numLojaJFA = lojajfa_cod.size
            // The loop runs over lojajfa_cod's size and reads index i from the other three lists,
            // so each of them must have at least as many entries, or an IndexOutOfBoundsException
            // is thrown.
            for (i in 0 until numLojaJFA) {
                mDestaqueModel.add(DestaqueModel(lojajfa_link[i], lojajfa_title[i], lojajfa_cod[i], lojajfa_subtitle[i], lojajfa_cod[i]))
            }
        }
    }



    /**
     * The theme has to be applied before super.onCreate to affect the inflated views. A mode of 0
     * keeps the theme the activity already has.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        adsEnabled = true
        mode = prefs?.getInt("modo", 0) ?: 0
        bibleVersion = prefs?.getString("versaob", getString(R.string.versao_inicial))
        firebaseAnalytics = FirebaseAnalytics.getInstance(this@LojaJFAActivity)

        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, adsEnabled))
        }

        super.onCreate(savedInstanceState)
        binding = ActivityDevocionaisBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerView.setHasFixedSize(true)

        // Two columns in landscape and one in portrait. The count is fixed at creation, and a
        // rotation that recreates the activity picks it again.
        val mGridLayoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) GridLayoutManager(this, 2) else GridLayoutManager(this, 1)
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL)
        binding.recyclerView.setLayoutManager(mGridLayoutManager)

        // This must run before the adapter is built, because mDestaqueModel is lateinit and is
        // only assigned here.
        loadDestaques()

        binding.recyclerView.adapter = DestaqueAdapter(mDestaqueModel, this@LojaJFAActivity, object : (DestaqueModel, Int) -> Unit {

            // tipo is sent as ITEM_ID before routing. The four known tipo values each open their
            // own purchase screen, and any other value opens a link built from caption and
            // comment.
            override fun invoke(itemDto: DestaqueModel, i: Int) {
                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.ITEM_ID, itemDto.tipo)
                firebaseAnalytics.logEvent("lojajfa", params)
                if (itemDto.tipo.contentEquals("noads")) {
                    startActivity(Intent(this@LojaJFAActivity, RemoveAdsActivity::class.java))
                } else if (itemDto.tipo.contentEquals("apostolica")) {
                    startActivity(Intent(this@LojaJFAActivity, SubApostolicaActivity::class.java))
                } else if (itemDto.tipo.contentEquals("msgpt")) {
                    startActivity(Intent(this@LojaJFAActivity, BuyMsgActivity::class.java))
                } else if (itemDto.tipo.contentEquals("nivlive")) {
                    startActivity(Intent(this@LojaJFAActivity, NivLiveBuyActivity::class.java))
                } else {
                    ThemeUtils.openLink(this@LojaJFAActivity, itemDto.caption, itemDto.comment)
                }
            }
        })

        title = getString(R.string.loja_jfa_title)
        // The banner is not loaded here. It waits for a layout pass so that getAdSize can read the
        // container's real width. The container turns black only after an ad has actually loaded.
        if (adsEnabled == false) {
            // AdView
            adView = AdView(this)
            binding.adViewContainer.addView(adView)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    binding.adViewContainer.setBackgroundColor(Color.BLACK)
                }
            })

            // Lazy-load BannerAd with the latest screen size
            val activity = this
            binding.adViewContainer.getViewTreeObserver().addOnGlobalLayoutListener {
                runBannerOnce(activity)
            }

        }


    }

    /**
     * adView is created only in the banner branch of onCreate, so the isInitialized check keeps
     * these calls from throwing when it never was.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (::adView.isInitialized) adView.destroy()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    public override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) adView.pause()
    }


    /**
     * The ad is resumed before super.onResume, the reverse of onPause, which pauses it after
     * super.onPause.
     */
    override fun onResume() {
        if (::adView.isInitialized) adView.resume()
        super.onResume()
    }
}
