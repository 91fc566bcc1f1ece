/*
 * Shows a list of study plans and opens a chosen plan's welcome screen. onCreate applies the saved
 * theme, then loadAcademiaData parses a JSON list from Firebase Remote Config into four parallel
 * lists and builds AcademiaModel items from them. setupRecyclerView then hands a copy of those
 * items to AcademiaAdapter in a one-column grid, or two columns in landscape. A tap starts
 * BoasVindasAnimation with the plan's fields as extras. An optional anchored adaptive banner
 * follows the activity's pause, resume and destroy calls.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters2.ThemeUtils
import app.binding.ScreenListBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel.AcademiaModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.adapters.AcademiaAdapter
import java.util.Locale

class AcademiaMainActivity : AppCompatActivity() {
    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager
    /**
     * Read from the "modo" preference; 0 keeps the manifest theme and any value of 1 or more is
     * mapped through ThemeUtils.
     */
    private var themeMode = 0
    private var showAds = false
    private var bibleVersion: String? = null
    private lateinit var adView: AdView
    private lateinit var academiaModels: MutableList<AcademiaModel>
    /**
     * Set by the first global layout pass so the banner request is sent once.
     */
    private var bannerLoaded = false
    /**
     * These four lists are parallel: index i of each describes the same plan. They stay
     * uninitialized when the remote JSON does not parse to an object.
     */
    lateinit var devotionalCodes: ArrayList<String>
    lateinit var devotionalTitles: ArrayList<String>
    lateinit var devotionalSubtitles: ArrayList<String>
    lateinit var devotionalDays: ArrayList<Int>
    private lateinit var adapter: AcademiaAdapter
    private lateinit var binding: ScreenListBinding

    /**
     * Converts the available width from pixels to dp for the adaptive banner. The container width
     * is 0 before layout, so the screen width is used instead. For example, 1080 px at density
     * 2.75 gives 392 dp.
     */
    private val adSize: AdSize
        get() {
            @Suppress("DEPRECATION")
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = binding.frameContainer.width.toFloat()
            if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    private fun loadBanner() {
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id))
        adView.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun loadAcademiaData() {
        val config = FirebaseRemoteConfig.getInstance()
        // A missing or empty Remote Config value is passed on as an empty string rather than used
        // directly.
        val jsonText2: String = if (config.getString("academialista").isEmpty()) "" else config.getString("academialista")

        val jsonText = Gson().fromJson(jsonText2, PlanoModel.AcademiaModelInfo::class.java)
        print(jsonText)
        // On a null parse result this block is skipped, so the lists keep whatever state they had.
        jsonText?.let {
            devotionalCodes = it.academia_cod
            devotionalTitles = it.academia_title
            devotionalSubtitles = it.academia_subtitle
            devotionalDays = it.academia_dias
        }

        academiaModels = mutableListOf()
        // The isInitialized check covers the case where nothing was parsed. The loop is driven by
        // the size of devotionalCodes, so the other three lists must be at least that long or
        // indexing throws.
        if (::devotionalCodes.isInitialized && devotionalCodes.size >= 1) {
            val lang = Locale.getDefault().language
            val n = devotionalCodes.size
            for (i in 0 until n) {
                var dia = devotionalDays[i]
                val codigo = devotionalCodes[i]
                val title = devotionalTitles[i]
                val sub = devotionalSubtitles[i]
                academiaModels.add(AcademiaModel(dia, codigo, title, sub))
            }
        }
    }
    private fun setupRecyclerView() {
        binding.recyclerList.isNestedScrollingEnabled = false
        binding.recyclerList.adapter?.setHasStableIds(true)
        binding.recyclerList.setHasFixedSize(true)
        val orientation = resources.configuration.orientation

        // Portrait gets one column and landscape two. Items still scroll vertically.
        var layoutManager: LinearLayoutManager = GridLayoutManager(this, 1)
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = GridLayoutManager(this, 2)
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        binding.recyclerList.layoutManager = layoutManager


        // Callback open
        val onOpen: (PlanoModel.AcademiaModel?, Int) -> Unit = { item, position ->
            var codigo = item?.cod ?: ""
            var title = item?.title ?: ""
            var sub = item?.subtitle ?: ""
            var dia = item?.dias ?: 1
            try {
                val intent = Intent(this, BoasVindasAnimation::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, codigo)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO, sub)
                // The plan code is sent twice, as the plan key and as the image key.
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, codigo)
                // The day count is sent as a string, not an Int.
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, dia.toString())
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
            }


        }

        // The adapter gets a snapshot copy of academiaModels, so it must be built after
        // loadAcademiaData has filled the list.
        adapter = AcademiaAdapter(
            academiaModels.toList(),
            this,
            onOpen
        )
        binding.recyclerList.adapter = adapter
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()
        showAds = true
        themeMode = prefs.getInt("modo", 0)
        bibleVersion = prefs.getString("versaob", getString(R.string.defaultbible))

        // The theme must be set before super.onCreate and inflation so the views pick it up.
        if (themeMode >= 1) setTheme(ThemeUtils.getThemeForMode(themeMode, showAds))

        super.onCreate(savedInstanceState)
        binding =  ScreenListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerList.setHasFixedSize(true)

        val orientation = resources.configuration.orientation

        var layoutManager: LinearLayoutManager = GridLayoutManager(this, 1)
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = GridLayoutManager(this, 2)
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        binding.recyclerList.layoutManager = layoutManager

        // Data is loaded first because setupRecyclerView copies academiaModels into the adapter.
        loadAcademiaData()
        setupRecyclerView()
        title = getString(R.string.academia)
        // The banner is built only when showAds is false. The container turns black once an ad has
        // loaded.
        if (showAds == false)
        {
            // Banner
            print("Ad nao entrei aqui 1")
            adView = AdView(this)
            binding.frameContainer.addView(adView)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    binding.frameContainer.setBackgroundColor(Color.BLACK)
                }
            })
            // This listener runs on every layout pass. The bannerLoaded flag limits loading to the
            // first pass, which comes after the container has a measured width for adSize.
            binding.frameContainer.viewTreeObserver.addOnGlobalLayoutListener {

                print("Ad nao entrei aqui")
                if (!bannerLoaded) {
                    print("Ad entrei aqui")
                    bannerLoaded = true
                    loadBanner()
                }

            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // adView exists only when the banner branch ran, hence the guard here and in onPause and
        // onResume.
        if (::adView.isInitialized) adView.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // The toolbar's home (up) button closes this screen like the back key.
            onBackPressed() // fecha a Activity
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    public override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) adView.pause()
    }

    override fun onResume() {
        // The ad resumes before the activity's own resume handling.
        if (::adView.isInitialized) adView.resume()
        super.onResume()
    }
}
