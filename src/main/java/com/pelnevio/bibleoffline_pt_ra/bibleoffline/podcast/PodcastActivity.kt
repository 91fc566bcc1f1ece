/*
 * Shows a single-column list of podcast listening options and opens the matching app or web page
 * when one is tapped, with an adaptive banner ad along the top unless ad removal was bought.
 * onCreate reads the stored theme mode and purchase flag, applies the theme before inflating the
 * layout, then creates the banner and builds the list. The banner waits for the container's first
 * layout and loads only once, through a shared flag. Its lifecycle calls are forwarded only when
 * it was created.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.podcast

import adapters.PerfilAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.PerfilModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.binding.FrameRecyclerBinding
import app.adapters2.ThemeUtils

class PodcastActivity : AppCompatActivity() {

    private lateinit var binding: FrameRecyclerBinding

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager
    /**
     * Theme mode stored under "modo"; only values of 1 or more replace the default theme.
     */
    private var mode = 0
    /**
     * Defaults to false when the key is absent, so a fresh install shows the banner.
     */
    private var noAdsPurchased: Boolean? = null
    private var bibleVersion: String? = null

    private lateinit var adView: AdView
    /**
     * Global layout callbacks fire on every layout pass, so this flag limits loading to the first
     * one.
     */
    private var bannerLoaded = false

    /**
     * Converts the container width from pixels to dp for the adaptive size, falling back to screen
     * width while the container is still unmeasured; e.g. 1080 px at density 2.75 gives 392 dp.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = binding.frameLayout.width.toFloat()
            if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        editor = preferences?.edit()

        noAdsPurchased = preferences?.getBoolean("compra_noads", false)
        mode = checkNotNull(preferences?.getInt("modo", 0))

        bibleVersion = preferences?.getString("versaob", getString(R.string.nvi))
        // setTheme must run before super.onCreate and inflation, or the views would keep the
        // default theme.
        if (mode >= 1)
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        super.onCreate(savedInstanceState)
        binding = FrameRecyclerBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        // Only an explicit false creates adView; otherwise it stays uninitialized, which the
        // lifecycle methods check for.
        if (noAdsPurchased == false) {
            adView = AdView(this)
            binding.frameLayout.addView(adView)

            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The container turns black only after an ad actually loads, so a failed load
                    // leaves its background unchanged.
                    binding.frameLayout.setBackgroundColor(Color.BLACK)
                }
            })

            val activity = this
            // The banner is loaded once the container has been laid out, so its width is known
            binding.frameLayout.viewTreeObserver.addOnGlobalLayoutListener {
                loadBannerWhenReady(activity)
            }
        }

        setupList()
    }

    /**
     * Sets the flag before loading, so a layout pass triggered by the banner itself cannot start a
     * second request.
     */
    private fun loadBannerWhenReady(activity: PodcastActivity) {
        if (!bannerLoaded) {
            bannerLoaded = true
            activity.loadBanner()
        }
    }

    /**
     * Reachable only from the layout listener registered in the ad branch, so adView is already
     * assigned here.
     */
    private fun loadBanner() {
        adView.setAdUnitId(getString(R.string.adBannerPodcastActivity))
        adView.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun onDestroy() {
        // adView is a lateinit that exists only when ads are shown, so each lifecycle forward
        // checks it first.
        if (::adView.isInitialized) adView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        if (::adView.isInitialized) adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) adView.resume()
    }

    private fun setupList() {

        // Names and images are parallel arrays: the name count sets the item count, and index i
        // reads the image at the same position, or -1 when that slot holds no resource.
        val stringArray = resources.getStringArray(R.array.podcast_names)
        val imageArray = resources.obtainTypedArray(R.array.podcast_images)
        val itemList = ArrayList<PerfilModel>()
        val n = stringArray.size
        for (i in 0 until n)
            itemList.add(
                    PerfilModel(imageArray.getResourceId(i, -1),
                            stringArray[i],
                            stringArray[i],
                            (ViewGroup.LayoutParams.WRAP_CONTENT)))
        // The TypedArray is released only after every resource id has been read, since it must not
        // be used afterwards.
        imageArray.recycle()

        binding.recyclerView.setHasFixedSize(true)
        // A span count of 1 makes the grid act as a plain vertical list.
        val llm = GridLayoutManager(this, 1)

        llm.setOrientation(GridLayoutManager.VERTICAL)
        binding.recyclerView.layoutManager = llm
        val dividerItemDecoration = DividerItemDecoration(this, llm.orientation)
        binding.recyclerView.addItemDecoration(dividerItemDecoration)
        binding.recyclerView.isNestedScrollingEnabled = false
        // The tapped item's action is chosen by its image resource id, not by position or name, so
        // reordering the arrays does not change which link opens.
        binding.recyclerView.adapter = PerfilAdapter(itemList, this) { itemDto: PerfilModel, i: Int ->
            val packageManager = packageManager
            var spotifyInstalled = false
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // leaves the flag false.
            try {
                packageManager.getPackageInfo("com.spotify.music", 0)
                spotifyInstalled = true

            } catch (e: PackageManager.NameNotFoundException) {
                spotifyInstalled = false
            }

            var deezerInstalled = false
            try {
                packageManager.getPackageInfo("deezer.android.app", 0)
                deezerInstalled = true
            } catch (e: PackageManager.NameNotFoundException) {
                deezerInstalled = false
            }

            // With the app installed, a view intent with a referrer opens the show in it;
            // otherwise the web address opens through openLink with the chooser title.
            if (itemDto.imageInt == R.drawable.img_bibliacast_spotify) {
                if (spotifyInstalled) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse("spotify:show:1oPpsdhC8TKSyBH9VDD0uM"))
                    intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://$packageName"))
                    startActivity(intent)
                } else {
                    ThemeUtils.openLink(this@PodcastActivity, "https://open.spotify.com/show/1oPpsdhC8TKSyBH9VDD0uM", getString(R.string.abrir_com))
                }
            }

            // These two entries have no app check and always open a web address.
            if (itemDto.imageInt == R.drawable.img_bibliacast_googlepodcasts) {
                ThemeUtils.openLink(this@PodcastActivity, "https://podcasts.google.com/?feed=aHR0cHM6Ly9hbmNob3IuZm0vcy8xMGJiNjFiNC9wb2RjYXN0L3Jzcw%3D%3D", getString(R.string.abrir_com))
            }

            if (itemDto.imageInt == R.drawable.img_bibliacast_anchorfm) {
                ThemeUtils.openLink(this@PodcastActivity, "https://anchor.fm/example-show", getString(R.string.abrir_com))
            }

            // Same app-or-web fallback as above, based on the second package check.
            if (itemDto.imageInt == R.drawable.img_bibliacast_deezer) {
                if (deezerInstalled) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse("deezer://www.deezer.com/show/929752"))
                    intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://$packageName"))
                    startActivity(intent)
                } else {
                    ThemeUtils.openLink(this@PodcastActivity, "https://www.deezer.com/br/show/929752", getString(R.string.abrir_com))
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_podcast, menu)
        // Returns the superclass result after inflating, so the menu is shown as usual.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_help -> {
                ThemeUtils.openLink(this, "https://example-show.example/podcast/", getString(R.string.abrir_com))
                return true
            }

            // The toolbar up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
