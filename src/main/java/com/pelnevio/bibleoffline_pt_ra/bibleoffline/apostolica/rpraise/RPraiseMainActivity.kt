/*
 * Shows a searchable list of songs read from a JSON file fetched at run time, with an optional
 * adaptive banner ad. onCreate reads the "Options" preferences before super.onCreate, so the
 * stored mode can set the theme. It then builds the list view and starts fetchJson. fetchJson
 * fills notes off the main thread and hands it to a new InboxAdapter. Typing in search passes
 * filtered copies of notes to that adapter, and collapsing search passes notes back whole. The
 * banner is added only when the no-ads flag is false, and it is loaded once, after the first
 * layout pass.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.InboxAdapter
import app.adapters2.ThemeUtils
import app.binding.DicionarioBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.MusicaModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import java.io.IOException
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The activity is its own SearchView listener, so the options menu wires the search action view
 * straight to onQueryTextChange and onQueryTextSubmit.
 */
class RPraiseMainActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Read from the "modo" preference: 1 and above pick a theme through ThemeUtils, and the value
     * also decides the menu icon tint.
     */
    private var mode = 0
    /**
     * The banner is set up only when this is exactly false, so a stored true skips all ad work.
     */
    private var noAds: Boolean? = null
    private var bibleVersion: String? = null

    private var adapter: InboxAdapter? = null
    /**
     * Full song list built by fetchJson; filtering only reads it, so collapsing search can restore
     * it.
     */
    private var notes: MutableList<NotesInfo>? = null
    private var recyclerView: RecyclerView? = null
    private var messageView: TextView? = null
    private var fab: FloatingActionButton? = null
    private var selectedIndex = 0

    private var jsonUrl = "https://storage.example/res/xml/renascerpraise.json"

    private lateinit var binding: DicionarioBinding
    private var adView: AdView? = null
    /**
     * Recomputed on every read from the container width in pixels, falling back to the screen
     * width while the container still has width 0. Dividing by density gives dp: 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp for the anchored adaptive banner.
     */
    private val adSize: AdSize get() {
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

    private var bannerLoaded = false

    private fun fetchJson() {
        val progress = findViewById<ProgressBar>(R.id.progress_barFeeds)
        progress.visibility = View.VISIBLE

        // Runs on the main thread so the adapter and progress bar can be touched after await; only
        // the download and parsing use the IO dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            val result = async(Dispatchers.IO) {
                // Each call makes a fresh list, so a repeated fetch replaces songs instead of
                // appending to them.
                notes = mutableListOf()

                // Rebuilt from ThemeUtils.getBaseUrl() on every fetch, so the field's initial
                // value is overwritten before it is read.
                jsonUrl = ThemeUtils.getBaseUrl() + "/res/xml/renascerpraise.json"

                // Offline or on a server error the list stays empty
                val json = try { URL(jsonUrl).readBytes().toString(Charsets.UTF_8) } catch (e: IOException) { return@async notes }

                val gson = Gson()
                // Expects a top-level JSON array of groups, each holding a musicas list whose
                // items carry letra and titulo.
                val array: Array<MusicaModel.MusicaModelInfo>? =
                    gson.fromJson(json, Array<MusicaModel.MusicaModelInfo>::class.java)

                // Songs are tagged with the 1-based number of their group
                var abbrev = 1

                // The counter grows once per group, even for a group with no songs, so songs in
                // the third group are tagged "RP3" whatever the earlier groups held.
                array?.forEach { musicaModel ->
                    val groupMusicas = musicaModel.musicas
                    groupMusicas.forEach { musicinfos ->
                        val note = NotesInfo().apply {
                            verses = ThemeUtils.formatVerses(musicinfos.letra)
                            title = musicinfos.titulo
                            nota = "RP$abbrev"
                        }
                        notes?.add(note)
                    }
                    abbrev++
                }
                notes
            }

            val list = result.await()
            // The search listeners reach the list only through this field, so they do nothing
            // until the fetch completes.
            adapter = InboxAdapter(list, applicationContext)
            recyclerView?.adapter = adapter
            progress.visibility = View.GONE
        }
    }

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        preferences = getSharedPreferences(
            "Options", Context.MODE_PRIVATE
        )
        preferencesEditor = preferences?.edit()

        noAds = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)!!
        bibleVersion = preferences?.getString(
            "versaob",
            resources.getString(R.string.versao_usada_com_app)
        )
        // The theme must be applied before super.onCreate and before inflation, or views are built
        // with the default theme.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)

        binding = DicionarioBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView?.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView?.layoutManager = layoutManager

        // Called only after recyclerView and its layout manager exist, because the fetched list is
        // attached to recyclerView.
        fetchJson()

        messageView = findViewById<View>(R.id.message_view) as TextView

        fab = findViewById<View>(R.id.fabmais) as FloatingActionButton

        selectedIndex = 0

        fab?.hide()
        messageView?.visibility = View.GONE

        if (noAds == false) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    binding.adViewContainer.setBackgroundColor(Color.BLACK)
                }
            })
            binding.adViewContainer.addView(adView)
            // Load the banner after the first layout pass, once the container width is known
            binding.adViewContainer.viewTreeObserver.addOnGlobalLayoutListener {
                loadBannerOnce()
            }
        }

        findViewById<ProgressBar>(R.id.progress_barFeeds).visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.biblia_menu_no_cab, menu)
        // Icons are tinted only for modes ThemeUtils marks as using white toolbar icons. mutate
        // gives each icon its own state, so the filter does not carry over to other uses of the
        // same drawable.
        if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
            val size = menu.size()
            for (i in 0 until size) {
                val drawable = menu.getItem(i).icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.preto),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }

        val item = menu.findItem(R.id.search)
        val searchView = item.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // Collapsing search gives the adapter the full notes list again, undoing any filter
            // left from typing.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                adapter?.updateNotes(notes)
                return true
            }
        })

        return true
    }

    /**
     * The banner is paused, resumed and destroyed alongside the activity's own lifecycle
     * callbacks.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    /**
     * Filters on every keystroke. An empty query matches every note, since any string contains the
     * empty string, so clearing the field shows the whole list.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        val filtered = filterNotes(notes, newText)
        adapter?.updateNotes(filtered)
        return true
    }

    /**
     * Returning false leaves submit to SearchView's default handling; the list is already filtered
     * while typing.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    private fun loadBannerOnce() {
        if (bannerLoaded) return
        // The flag is set before loading, so later layout passes return at once.
        bannerLoaded = true
        loadBanner()
    }

    private fun loadBanner() {
        // adView is non-null here because this is reached only from the listener registered after
        // adView was created.
        adView!!.setAdUnitId(getString(R.string.banner_ad_unit_id_top))
        adView!!.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Case-insensitive substring match on the group tag (nota) or the title, lowercased with the
     * default locale. Typing "rp1" keeps "RP1" and also "RP10" to "RP19", because matching is not
     * exact.
     */
    private fun filterNotes(notes: MutableList<NotesInfo>?, q: String): List<NotesInfo> {
        val queryLower = q.lowercase(Locale.getDefault())
        val list = mutableListOf<NotesInfo>()
        notes?.forEach { note ->
            val nameLower = note.nota.lowercase(Locale.getDefault())
            val keyLower = note.title.lowercase(Locale.getDefault())
            if (nameLower.contains(queryLower) || keyLower.contains(queryLower)) {
                list.add(note)
            }
        }
        return list
    }
}
