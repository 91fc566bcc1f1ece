/*
 * Shows a list of videos read from a remote JSON file chosen by the "tipo" intent extra, with an
 * optional adaptive banner ad below it. onCreate reads saved options, applies the theme, sets up
 * the grid and calls fetchJson. fetchJson downloads and parses the file off the main thread, then
 * installs a CaminhoAdapter whose click handler opens the chosen video. When ads are shown, an
 * AdView is added to frameLayout and the first layout pass loads the banner through onLayoutReady.
 * The pause, resume and destroy callbacks are forwarded to the AdView only if it was created.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando

import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import app.adapters2.ThemeUtils
import app.binding.StatusListBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.ProModel
import com.pelnevio.bibleoffline_pt_ra.android.models.YTListModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.android.youtube.player.YouTubeIntents
import adapters.CaminhoAdapter
import java.net.URL
import java.util.Locale

class ProfetizandoMainActivity : AppCompatActivity() {
    private lateinit var binding: StatusListBinding

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager
    /**
     * Theme mode from the "modo" option; values of 1 or more pick a theme through ThemeUtils,
     * while 0 leaves the activity's default theme.
     */
    private var mode = 0
    /**
     * Ad setup runs only when this is exactly false, so null skips it as well as true.
     */
    private var noAdsPurchased: Boolean? = null
    private var bibleVersion: String? = null
    private lateinit var adView: AdView
    /**
     * Set once the banner has been requested, because the layout listener that triggers loading
     * fires on every layout pass.
     */
    private var bannerShown = false

    private val proModels = ArrayList<ProModel>()
    private var jsonUrl: String = "https://cdn.appdata.example/res/xml/profetizando.json"

    /**
     * Converts the banner frame's width from pixels to dp. If the frame has not been measured yet
     * (width 0), it falls back to the screen width. Example: 1080 px at density 2.75 gives 392 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val bw = binding.frameLayout.width.toFloat()
        val width = if (bw == 0f) { outMetrics.widthPixels.toFloat() } else { bw }
        val adWidth = (width / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Needs adView to exist, which holds because its only caller is the layout listener registered
     * after adView is created.
     */
    private fun loadBanner() {
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id))
        adView.setAdSize(getAdSize())
        val adBuilder = AdRequest.Builder()
        adView.loadAd(adBuilder.build())
    }

    /**
     * The type selects which JSON file to fetch, which label to attach to the items and how clicks
     * behave. Any network or parse failure produces an empty list instead of an exception.
     */
    private fun fetchJson(type: String) {
        lifecycleScope.launch {
            // This runs on the main thread before the IO work; the bar is hidden only after the
            // adapter has been set, including when the list is empty.
            binding.progressBar.visibility = android.view.View.VISIBLE

            val vids = withContext(Dispatchers.IO) {
                // Default label and file; a type that matches no branch below keeps both.
                var q = "Profetizando Vida"

                var baseUrl = ThemeUtils.getBaseUrl()
                var fileUrl = "$baseUrl/res/xml/profetizando.json"

                when (type) {
                    "miaf" -> { fileUrl = "$baseUrl/res/xml/miaf.json" ; q = "Missões" }
                    "lumo" -> {
                        // Only the language code "pt" selects the pt folder; every other language
                        // uses the en file.
                        val lang = Locale.getDefault().language
                        if (lang.contentEquals("pt")) {
                            fileUrl = "$baseUrl/res/xml/lumo/android/pt/lumo.json"; q = "Lumo"
                        } else {
                            fileUrl = "$baseUrl/res/xml/lumo/android/en/lumo.json"; q = "Lumo"
                        }
                    }
                    "ondadura" -> { fileUrl = "$baseUrl/res/xml/ondadura.json" ; q = "Ahoy" }
                    "tab_devocionais_nmn_1" -> { fileUrl = "$baseUrl/res/xml/lerbiblianmn.json" ; q = "Não Morda a Maçã" }
                    "tab_devocionais_nmn_2" -> { fileUrl = "$baseUrl/res/xml/vencendopecnmn.json" ; q = "Não Morda a Maçã" }
                    "tab_devocionais_nmn_3" -> { fileUrl = "$baseUrl/res/xml/namoronmn.json" ; q = "Não Morda a Maçã" }
                    "tab_devocionais_nmn_4" -> { fileUrl = "$baseUrl/res/xml/devocionaisnmn.json" ; q = "Não Morda a Maçã" }
                }

                val text = try {
                    val url = URL(fileUrl)
                    url.readText()
                } catch (e: Exception) {
                    Log.e("ProfetizandoMain", "Error fetching JSON: ${e.message}")
                    // Returns an empty list straight out of withContext, skipping parsing, so the
                    // screen still gets an empty adapter.
                    return@withContext emptyList<ProModel>()
                }
                Log.v("Alex", text)

                if (type == "lumo") {
                    try {
                        // This file has a different shape from the others. Each entry's title
                        // fills both text fields of ProModel, and its video field is later passed
                        // unchanged to openLink.
                        val lmd = Gson().fromJson(text, YTListModel.LumoModelInfo::class.java)
                        lmd?.array?.map { lumoItem ->
                            ProModel(q, lumoItem.titulo, lumoItem.titulo, lumoItem.video, lumoItem.img, true)
                        } ?: emptyList()
                    } catch (e: Exception) {
                        Log.e("ProfetizandoMain", "Error parsing JSON: ${e.message}")
                        emptyList<ProModel>()
                    }
                } else {
                    try {
                        val rootList = Gson().fromJson(text, YTListModel.YTListModelInfo::class.java)
                        // Playlist-style JSON: entries titled "Private video" are dropped. Any
                        // exception while reading the nested snippet fields is caught below and
                        // yields an empty list.
                        rootList?.items
                            ?.filterNot { it.snippet.title == "Private video" }
                            ?.map { item -> ProModel(q, item.snippet.description, item.snippet.title, item.snippet.resourceId.videoId, item.snippet.thumbnails.standard.url, true) }
                            ?: emptyList()
                    } catch (e: Exception) {
                        Log.e("ProfetizandoMain", "Error parsing JSON: ${e.message}")
                        emptyList()
                    }
                }
            }

            val recyclerView = binding.recyclerView
            // Replaces the layout manager set in onCreate, using 2 columns in landscape and 1
            // otherwise, based on the orientation at the time the data arrives.
            recyclerView.layoutManager = if (recyclerView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(this@ProfetizandoMainActivity, 2, RecyclerView.VERTICAL, false)
            } else {
                GridLayoutManager(this@ProfetizandoMainActivity, 1, RecyclerView.VERTICAL, false)
            }
            recyclerView.adapter = CaminhoAdapter(vids, this@ProfetizandoMainActivity) { item, position ->
                Log.e("MyActivity", "Clicked on item  ${item.tituloLabel} at position $position")
                // Lumo items hold a full link, so it is opened directly. Other items hold a video
                // ID: the player app intent is tried first, and on any failure to start it the ID
                // is turned into a youtu.be link and opened instead.
                if (type == "lumo") {
                    val yturl2 = item.videoID
                    val tl2 = item.tituloLabel
                    ThemeUtils.openLink(this@ProfetizandoMainActivity, yturl2, tl2)
                } else {
                    val intent = YouTubeIntents.createPlayVideoIntent(this@ProfetizandoMainActivity, item.videoID)
                    val yturl = "https://youtu.be/${item.videoID}"
                    val tl1 = item.tituloLabel
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        ThemeUtils.openLink(this@ProfetizandoMainActivity, yturl, tl1.toString())
                    } catch (e: Exception) {
                        ThemeUtils.openLink(this@ProfetizandoMainActivity, yturl, tl1.toString())
                    }
                }
            }

            binding.progressBar.visibility = android.view.View.GONE
        }
    }

    /**
     * Loads the banner only on the first call; later layout passes do nothing because of
     * bannerShown.
     */
    private fun onLayoutReady(activity: ProfetizandoMainActivity) {
        if (!activity.bannerShown) {
            activity.bannerShown = true
            activity.loadBanner()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The options must be read before super.onCreate, because setTheme only affects views if
        // it is called before the activity creates them.
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAdsPurchased = prefs?.getBoolean("compra_noads", false)
        mode = prefs!!.getInt("modo", 0)
        bibleVersion = prefs?.getString("versaob", getString(R.string.biblia_default))
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)

        binding = StatusListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerView.setHasFixedSize(true)
        val llm = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager(this, 2)
        } else {
            GridLayoutManager(this, 1)
        }
        llm.orientation = RecyclerView.VERTICAL
        binding.recyclerView.layoutManager = llm
        binding.progressBar.visibility = android.view.View.VISIBLE

        // The list is fetched only when extras are present; a missing "tipo" key falls back to
        // "profetizando".
        val b = intent.extras
        if (b != null) {
            val s = b.getString("tipo", "profetizando")
            fetchJson(s)
        }

        if (noAdsPurchased == false) {
            val activity = this
            // adView is a lateinit that is assigned only here, which is why the lifecycle
            // callbacks check isInitialized before using it.
            adView = AdView(this)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The frame turns black only once an ad has actually loaded.
                    binding.frameLayout.setBackgroundColor(Color.BLACK)
                }
            })

            binding.frameLayout.addView(adView)
            // The banner is loaded from the layout listener, not right away, so that getAdSize can
            // read the frame's measured width.
            binding.frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener { onLayoutReady(activity) })
        }
    }

    override fun onDestroy() {
        // When no-ads was purchased, adView was never assigned and accessing it would throw, so it
        // is checked first.
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }
}
