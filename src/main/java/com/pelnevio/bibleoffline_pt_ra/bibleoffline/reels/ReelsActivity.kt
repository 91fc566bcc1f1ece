/*
 * Shows a paged feed of daily Bible verse reels, where each item is a video with a cover image, a
 * verse reference and a date label. onCreate reads preferences and builds a reel key from the
 * intent extras, then starts a coroutine. On the IO dispatcher the coroutine loads reel codes from
 * the "biblereels" remote config JSON and builds mediaItems, inserting ad placeholders. Back on
 * the main thread it attaches the adapter. Players that the adapter reports are collected in
 * players, and the lifecycle methods pause, resume and release them by page position.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.reels

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.MediaObject
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.binding.ToolbarPagerBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.ExoPlayerItem
import app.adapters2.ThemeUtils

class ReelsActivity : AppCompatActivity() {
    private var preferences: SharedPreferences? = null
    private var backupManager: BackupManager? = null
    private var editor: SharedPreferences.Editor? = null
    private lateinit var binding: ToolbarPagerBinding
    private lateinit var adapter: VideoAdapter
    private var mediaItems = ArrayList<MediaObject>()
    private var codes = listOf<String>()
    private var version = "acf"
    /**
     * Filled by the adapter's VideoPreparedListener. onPause and onResume search it for the item
     * whose position equals the current page, and onDestroy releases every entry.
     */
    private val players = ArrayList<ExoPlayerItem>()
    /**
     * Built in onCreate as book_chapter_verse. carregaDados compares it with each code, and only
     * an exact match sets selectedIndex.
     */
    private var reelKey = ""
    /**
     * A value of -1 means no code matched reelKey, so loadMedia starts at today's day of the year
     * instead.
     */
    private var selectedIndex = -1
    private val logTag = "TAG_REELS"
    private var purchasedNoAds = false
    private var mode = 0
    private var nativeAdInterval = 4
    /**
     * Read once in onCreate. The stored flag is cleared immediately, but this field stays true for
     * the whole activity instance.
     */
    private var firstReels = true
    private lateinit var rocketAnimation: AnimationDrawable
    lateinit var livros: Array<String>
    private fun addNativeAds() {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        nativeAdInterval = mFirebaseRemoteConfig.getLong("reelsnativeads").toInt()
        // insert an ad placeholder every nativeAdInterval items
        var i = mFirebaseRemoteConfig.getLong("reelsnativeadsstart").toInt()
        // Each insert shifts later items, so ads are interval - 1 reels apart. For example, with
        // start 3, interval 4 and 10 items, ads go in at 3, 7 and 11, and then 15 > 13 stops the
        // loop. Using <= allows an ad at the very end. An interval of 0 or less adds none.
        while (nativeAdInterval > 0 && i <= mediaItems.size) {
            mediaItems.add(
                i, MediaObject("", "", "", "", "", "", "", "", "", true))
            i += nativeAdInterval
        }
    }

    /**
     * The range is inclusive, and it is empty when end < start. Every index must be valid for
     * codes, so callers clamp end first. The date label is computed from the code's index i, not
     * from its position in mediaItems.
     */
    private fun addMediaRange(start: Int, end: Int) {
        val year = Calendar.getInstance()[Calendar.YEAR]
        val date = SimpleDateFormat(
            "dd/MM/yyyy", Locale.getDefault()).parse("01/01/$year")
        for (i in start..end) {
            val reelKey = codes[i]
            val basePath = ThemeUtils.getBaseUrl()
            val videoURL = basePath + "/reels/pt/mov/" + reelKey + ".mp4"
            val img = basePath + "/reels/pt/img/" + reelKey + ".jpg"
            val parts = reelKey.split("_").toTypedArray()
            // Only keys that split into exactly three parts become items. For example, "X_3_16"
            // gives the reference "<book name> 3:16", and other keys are skipped silently.
            if (parts.size == 3) {
                val b = parts[0]
                val c = parts[1]
                val v = parts[2]
                val fullRef = livros[ThemeUtils.getBookIndex(b)] + " " + c + ":" + v
                val dayDate = ThemeUtils.addDays(date, i)
                val day = SimpleDateFormat("dd", Locale.getDefault()).format(dayDate)
                val month = SimpleDateFormat("MMM", Locale.getDefault()).format(dayDate)
                val fullDate = "$day - $month"

                mediaItems.add(MediaObject(fullRef, videoURL, img, "", fullDate, reelKey, b, c, v, false))
            }
        }
    }

    private fun loadMedia() {
        mediaItems.clear()
        val year = Calendar.getInstance()[Calendar.YEAR]
        val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("31/12/$year")
        // The "D" pattern gives the day of the year, so for 31 December this is 365 or 366.
        val df = SimpleDateFormat("D", Locale.US)
        var endDate = df.format(date).toInt()
        if (endDate > 365) {
            endDate = 365
        }
        // A list with one code per day of a 365-day year ends at index 364.
        if (endDate > codes.size - 1) {
            endDate = codes.size - 1
        }
        // This is a zero-based index for today. For example, 1 February is day 32, which gives
        // index 31, so the reels run from 31 to endDate and then from 0 to 30.
        var startDate = df.format(Date()).toInt() - 1
        if (selectedIndex >= 0) {
            startDate = selectedIndex
        }
        // start at today's (or the selected) reel, then wrap around to the start of the year
        addMediaRange(startDate, endDate)
        // When startDate is 0, this range is 0..-1 and adds nothing.
        addMediaRange(0, startDate - 1)
        // Ads are inserted after both ranges, so their positions count over the combined, wrapped
        // list.
        if (!purchasedNoAds) {
            addNativeAds()
        }
    }

    /**
     * If the config string is empty, Gson returns null for empty input. In that case codes keeps
     * its previous value, which starts as an empty list.
     */
    private suspend fun carregaDados() = withContext(Dispatchers.IO)  {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val string = mFirebaseRemoteConfig.getString("biblereels")
        val infosResponse: String = if (string.isEmpty()) {
            ""
        } else {
            mFirebaseRemoteConfig.getString("biblereels")
        }
        val planModel = Gson().fromJson(
            infosResponse, PlanoModel.PlanoModelInfo::class.java)
        if (planModel != null) {
            codes = planModel.string_cod
        }
        selectedIndex = -1
        // The loop does not stop at a match, so with duplicate codes the last matching index wins.
        for ((i, cod) in codes.withIndex()) {
            if (cod == reelKey) {
                selectedIndex = i
            }
        }
        // mediaItems is filled here on the IO thread, before setAdapter hands the same list to the
        // adapter on the main thread.
        loadMedia()
    }

    private fun setAdapter() {
        adapter = VideoAdapter(this, this, mediaItems, object : VideoAdapter.VideoPreparedListener {
            override fun onVideoEvent(exoPlayerItem: ExoPlayerItem) {
                players.add(exoPlayerItem)
            }
        })
        binding.viewPager.adapter = adapter
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The intro overlay shows only on page 0 while firstReels is true, so swiping back to
            // page 0 shows it again during this instance. Tapping the overlay or the image hides
            // it.
            override fun onPageSelected(position: Int) {
                if (position == 0 && firstReels) {
                    binding.linearLayout.visibility = View.VISIBLE
                    binding.linearLayout.setOnClickListener { binding.linearLayout.visibility = View.GONE }
                    binding.imageView.setBackgroundResource(R.drawable.anime_estrela)
                    rocketAnimation = binding.imageView.background as AnimationDrawable
                    binding.imageView.setOnClickListener { binding.linearLayout.visibility = View.GONE }
                    // The animation is started through post so that it runs after the view has
                    // been laid out.
                    binding.imageView.post { rocketAnimation.start() }
                } else {
                    binding.linearLayout.visibility = View.GONE
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", MODE_PRIVATE)
        editor = preferences?.edit()
        version = preferences?.getString("versaob", getString(R.string.versao_padrao)).toString()
        livros = ThemeUtils.getBookNames(version, this)
        mode = preferences?.getInt("modo", 0) ?: 0
        purchasedNoAds = preferences?.getBoolean("compra_noads", false) ?: false
        firstReels = preferences?.getBoolean("firstreels", true) ?: true
        val extras = intent.extras
        if (extras != null) {
            try {
                // The key joins book, chapter and verse with underscores. This matches the
                // three-part format that addMediaRange splits.
                reelKey = extras.getString("livrod", "") + "_" + extras.getInt("capd", 1) + "_" + extras.getString("verd", "")
            } catch (e: Exception) {
                Log.v(logTag, "Erro OnCreate")
            }
        }
        // setTheme runs before super.onCreate and setContentView so that the theme applies to the
        // inflated views.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, false))
        }
        super.onCreate(savedInstanceState)
        binding = ToolbarPagerBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
            // The progress bar stays visible until the codes are loaded and the adapter is
            // attached.
            lifecycleScope.launch {
                carregaDados()
                withContext(Dispatchers.Main) {
                    setAdapter()
                    binding.progressBar.visibility = View.GONE
                }
        }
        //empty title
        title = ""

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""
        val upArrow =
            ResourcesCompat.getDrawable(resources, R.drawable.ic_fechar_black, null)
        upArrow!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The flag is persisted as false at once, so only the first opening of this screen shows
        // the intro overlay.
        if (firstReels) {
            editor?.putBoolean("firstreels", false)
            editor?.apply()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each player is stopped, cleared and released, and any native ad attached to the same
        // item is destroyed.
        for (item in players) {
            val exo = item.player
            exo?.stop()
            exo?.clearMediaItems()
            exo?.release()

            val adView = item.nativeAd
            adView?.destroy()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        val ind = players.indexOfFirst { it.position == binding.viewPager.currentItem }
        if (ind != -1) {
            val exo = players[ind].player
            if (exo != null) {
                exo.pause()
                exo.playWhenReady = false
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to the adapter, which is assigned only after the
        // coroutine has finished loading.
        adapter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        val ind = players.indexOfFirst { it.position == binding.viewPager.currentItem }
        if (ind != -1) {
            val exo = players[ind].player
            // Playback resumes only when the "isFoto" preference is not true. Otherwise the player
            // stays paused from onPause.
            val notPhotoMode: Boolean = preferences?.getBoolean("isFoto", false) != true
            if (notPhotoMode) {
                exo?.playWhenReady = true
                exo?.play()
            }
        }
    }
}
