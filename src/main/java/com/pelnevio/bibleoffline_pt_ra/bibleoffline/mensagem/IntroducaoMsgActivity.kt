/*
 * Shows the introduction text for the book saved in preferences, or a preface text when the
 * launching intent's "tipo" extra asks for it. The text appears under a collapsing toolbar with a
 * header image that Picasso loads from a path built on ThemeUtils.getBaseUrl(). onCreate reads the
 * "Options" preferences before super.onCreate so the theme can be applied first. It then builds
 * the layout, sets the toolbar colours, loads the text through BibleDatabaseHelper and, unless ads
 * were bought off, adds a banner that is requested on the first layout pass. The banner's pause,
 * resume and destroy calls follow the activity lifecycle.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import app.binding.ToolbarHeaderBinding
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.picasso.Picasso
import database.BibleDatabaseHelper
import app.adapters2.ThemeUtils
import java.io.IOException

class IntroducaoMsgActivity : AppCompatActivity() {

    private lateinit var binding        : ToolbarHeaderBinding
    private var dbHelper                : BibleDatabaseHelper? = null
    private lateinit var preferences    : SharedPreferences
    private var preferencesEditor       : SharedPreferences.Editor? = null
    private var backupManager           : BackupManager? = null
    /**
     * Read from "modo": 0 keeps the light colours and the scroll-driven icon tint, and 1 or more
     * also applies a theme from ThemeUtils.
     */
    private var mode                   = 0
    private var cursor                  : Cursor? = null
    private var adsRemoved              = false
    lateinit var livros                 : Array<String>

    private var bookCode                = "01O"
    private var bibleVersion            = "acf"
    private var fontSize                = 18f
    /**
     * "introducao" queries the introducao table for bookCode, and any other value queries
     * prefacio; "prefacio" also switches the header image and title.
     */
    private var type                    = "introducao"
    private var adView                  : AdView? = null
    private var bannerLoaded            = false

    companion object {
        /**
         * The global layout listener fires on every layout pass, so the flag is set before
         * loadBanner to keep it to a single ad request.
         */
        private fun loadBannerOnce(activity: IntroducaoMsgActivity) {
            if (!activity.bannerLoaded) {
                activity.bannerLoaded = true
                activity.loadBanner()
            }
        }
        /**
         * Runs on every app bar offset change, but only in mode 0. The offset is 0 when fully
         * expanded and grows negative while collapsing, so -250 gives black icons and -100 keeps
         * them white. The overflow drawable is mutated so its tint does not spread to other users
         * of the same drawable.
         */
        private fun updateToolbarForOffset(
            activity: IntroducaoMsgActivity,
            appBarLayout: AppBarLayout,
            verticalOffset: Int
        ) {
            // Ícones pretos quando a barra encolhe, brancos quando expandida
            val useDarkIcons = verticalOffset < -200
            if (useDarkIcons) {
                Log.v("introducao", "$verticalOffset - 1")
            } else {
                Log.v("introducao", "$verticalOffset - 2")
            }
            val color = if (useDarkIcons) Color.parseColor("#000000") else Color.parseColor("#FFFFFF")

            val back = ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_arrow_back_white_24dp, null)!!.apply {
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
            activity.supportActionBar!!.setHomeAsUpIndicator(back)
            if (!useDarkIcons) {
                activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }

            val overflow = activity.binding.toolbar.overflowIcon?.mutate()?.apply {
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
            activity.binding.toolbar.overflowIcon = overflow
        }
    }

    /**
     * The frame's pixel width is used, or the screen width if the frame has not been laid out yet
     * (width 0). It is then converted to dp, so 1080 px at density 2.75 gives 392 dp for the
     * anchored adaptive size.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = binding.frame.width.toFloat()
            if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    private fun loadBanner() {
        // Does nothing when adView was never created, which is the case when ads are removed;
        // adSize must be set before loadAd.
        adView?.apply {
            adUnitId = getString(R.string.banner_reader)
            adSize = this@IntroducaoMsgActivity.adSize
            val adRequest = AdRequest.Builder().build()
            loadAd(adRequest)
        }
    }

    /**
     * Failures from createDatabase and openDatabase are swallowed, so the database and cursor can
     * be null, and the text then ends up empty.
     */
    private fun loadIntroText() {
        dbHelper = BibleDatabaseHelper(this@IntroducaoMsgActivity)
        try { dbHelper?.createDatabase() } catch (_: IOException) {}
        try { dbHelper?.openDatabase() } catch (_: SQLException) {}

        val database: SQLiteDatabase? = dbHelper?.writableDatabase
        cursor = when (type) {
            "introducao" -> {
                val column = arrayOf("texto")
                database?.query("introducao", column, "livro = ?", arrayOf(bookCode), null, null, null)
            }
            else -> {
                val column = arrayOf("texto")
                // The empty selection matches every row of prefacio.
                database?.query("prefacio", column, "", null, null, null, null)
            }
        }

        // Fica com o texto da última linha encontrada
        var text = ""
        val count = cursor?.count ?: 0
        // Only the last row's text survives the loop, and zero rows leave the text empty.
        for (i in 0 until count) {
            cursor?.moveToPosition(i)
            text = cursor?.getString(0) ?: ""
        }

        cursor?.close()
        dbHelper?.close()

        // The trailing breaks add blank space below the text so it can scroll clear of the banner
        // area.
        text = "$text<br><br><br><br><br><br>"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.titleText.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            binding.titleText.text = Html.fromHtml(text)
        }
        // TextView.setTextSize(float) takes sp, so the stored "fonte" value of 18 means 18 sp.
        binding.titleText.textSize = fontSize
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences.edit()
        preferences.apply {
            mode         = getInt("modo",0)
            bookCode     = getString("livro","01O") ?: "01O"
            // The default comes from the versao string resource, and "acf" is used only if that
            // lookup gives null.
            bibleVersion = getString("versaob",getString(R.string.versao)) ?: "acf"
            adsRemoved   = getBoolean("compra_noads",false)
            // Must follow bibleVersion, because the book names depend on the chosen version.
            livros       = ThemeUtils.getBookNames(bibleVersion, this@IntroducaoMsgActivity)
            fontSize     = getFloat("fonte",18f)
        }

        // Aplica tema
        if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, false))
        // The theme has to be set before super.onCreate and inflation so the views pick it up.
        super.onCreate(savedInstanceState)

        binding = ToolbarHeaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        try { supportActionBar?.setDisplayHomeAsUpEnabled(true) } catch (_: Exception) {}

        // Cores do título recolhido/expandido
        val collapse: CollapsingToolbarLayout = binding.toolbarLayout
        val appBarLayout: AppBarLayout = binding.appBar

        if (mode == 0) {
            collapse.setCollapsedTitleTextColor(Color.BLACK)
            collapse.setExpandedTitleColor(Color.WHITE)
            // Only light mode tints the icons by offset; dark modes keep one white arrow.
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
                updateToolbarForOffset(this, layout, verticalOffset)
            })
        } else {
            collapse.setCollapsedTitleTextColor(Color.WHITE)
            collapse.setExpandedTitleColor(Color.WHITE)
            // setas brancas no escuro
            val back = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_back_white_24dp, null)!!.apply {
                setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
            supportActionBar!!.setHomeAsUpIndicator(back)
        }

        // type has to be set before loadIntroText, which uses it to choose the table.
        intent?.let { type = it.getStringExtra("tipo") ?: "introducao" }
        loadIntroText()

        if (!adsRemoved) {
            adView = AdView(this).apply {
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        binding.frame.setBackgroundColor(Color.BLACK)
                    }
                }
            }
            binding.frame.addView(adView)

            // The listener is never removed, but loadBannerOnce limits it to one load, made after
            // the frame has a width.
            binding.frame.viewTreeObserver.addOnGlobalLayoutListener {
                loadBannerOnce(this@IntroducaoMsgActivity)
            }
        }

        // The title is looked up from livros using ThemeUtils.getBookIndex(bookCode), and it is
        // replaced by "A MENSAGEM" for the preface.
        var pageTitle = livros[ThemeUtils.getBookIndex(bookCode)]
        val url = ThemeUtils.getBaseUrl()
        var img = "$url/res/drawable/introducao/$bookCode.jpg"
        if (type == "prefacio") {
            img = "$url/res/drawable/introducao/msgpt.jpg"
            pageTitle = "A MENSAGEM"
        }
        title = pageTitle
        Picasso.get().load(img).into(binding.image)
    }

    /**
     * The ad view is released when the activity ends.
     */
    override fun onDestroy() { super.onDestroy(); adView?.destroy() }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow behaves like the back button.
        return if (item.itemId == android.R.id.home) { onBackPressed(); true } else super.onOptionsItemSelected(item)
    }

    override fun onPause()  { super.onPause();  adView?.pause() }
    override fun onResume() { super.onResume(); adView?.resume() }
}
