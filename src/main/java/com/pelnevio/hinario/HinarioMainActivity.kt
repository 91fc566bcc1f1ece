/*
 * Shows one hymn from a local database, with its title in the toolbar and buttons that step to the
 * previous or next hymn. Shared preferences from the "Options" file say which hymnal table, hymn
 * id, theme mode, font size and screen-on setting to use. Paging writes the new id back to those
 * preferences and relaunches the activity, so onCreate reads the hymn again. A banner ad is loaded
 * only when the no-ads purchase flag is false. The share menu lists text-sharing apps and sends
 * either plain text or, for Facebook targets, a bitmap rendered from the text.
 */
package com.pelnevio.hinario

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.facebook.CallbackManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import database.DatabaseHelper
import app.binding.ActivityHinarioBinding
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.android.play.core.splitcompat.SplitCompat
import com.facebook.share.widget.ShareDialog
import com.pelnevio.bibleoffline_pt_ra.R
import app.adapters2.ResolveInfoAdapter
import app.adapters2.ThemeUtils.getBackgroundColor
import app.adapters2.ThemeUtils.usesWhiteToolbarIcons
import app.adapters2.ThemeUtils.getTextColor
import app.adapters2.ThemeUtils.getThemeForMode

class HinarioMainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityHinarioBinding
    private lateinit var dbHelper: DatabaseHelper

    /**
     * Created in onCreate; every preference read and write goes through these, and each write is
     * followed by a call to backupManager.dataChanged().
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    /**
     * Stays null only if prefs is null; the ad check in onCreate compares it with false, so null
     * means no ad is created.
     */
    private var noAds: Boolean? = null
    private var hinoCode = "cc"
    private var mode = 0
    /**
     * Highest hymn id for the current hymnal, used to wrap paging; it keeps 640 when hinoCode
     * matches none of the branches in onCreate.
     */
    private var maxHymnId = 640
    private var hinoTitle = "cc"
    private var keepScreenOn = 0

    /**
     * Text of every row the query returned, built by putting each later row in front of the
     * earlier ones, and shared by the share menu item.
     */
    private var allText = ""
    private var fontSize = 18f
    /**
     * Title column of the cursor row read last, shown in the toolbar action view; it stays empty
     * if the query returned no rows.
     */
    private var footerText = ""
    private var hymnId = 1

    /**
     * Receives results forwarded from onActivityResult; both Facebook objects stay null if their
     * creation throws.
     */
    private var resultHandler: CallbackManager? = null
    private var shareDialog: ShareDialog? = null

    private lateinit var adView: AdView
    /**
     * Makes sure the banner is requested once, even though the global layout listener can fire
     * many times.
     */
    private var bannerLoaded = false

    override fun attachBaseContext(base: Context) {
        // SplitCompat.install runs right after the base context is attached, so code and resources
        // from installed split modules can be used by this activity.
        super.attachBaseContext(base)
        SplitCompat.install(this)
    }

    private fun onTabsClicked(it: View) {
        // Saves hinotipo 0 before opening the tab-based hymnal screen, so that screen can read the
        // choice.
        prefsEditor?.putInt("hinotipo", 0)
        prefsEditor?.commit()
        backupManager?.dataChanged()
        startActivity(Intent(this, HinarioTabMainActivity::class.java))
    }

    @Suppress("DEPRECATION")
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        // The container is 0 wide until it has been laid out, so the full screen width is used in
        // that case.
        val sizeEmQueNoBoaEstaAdView = binding.adContainer.width.toFloat()
        val parelho = if (sizeEmQueNoBoaEstaAdView == 0f) outMetrics.widthPixels.toFloat() else sizeEmQueNoBoaEstaAdView
        val density = outMetrics.density
        // Converts pixels to dp for the adaptive banner, for example 1080 px / 2.625 density gives
        // 411 dp.
        val adWidth = (parelho / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadBanner() {
        // adView must already exist, so this is only reached through onLayoutReady after the ad
        // view was created in onCreate.
        adView.adUnitId = getString(R.string.banner_id)
        adView.setAdSize(getAdSize())

        val request = AdRequest.Builder().build()
        adView.loadAd(request)
    }

    fun getShareDialog(): ShareDialog? = shareDialog

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        // Each read has a default, so a missing key or a null prefs still gives usable values such
        // as hymnal "cc" and hymn 1.
        hinoCode = prefs?.getString("hino", "cc") ?: "cc"
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0) ?: 0
        keepScreenOn = prefs?.getInt("power", 0) ?: 0
        fontSize = prefs?.getFloat("fonte", 18f) ?: 18f
        hymnId = prefs?.getInt("hinoid", 1) ?: 1

        try {
            resultHandler = CallbackManager.Factory.create()
            shareDialog = ShareDialog(this)
        } catch (e: Exception) {
        } catch (e: IllegalAccessError) {
        }

        // setTheme runs before setContentView below, because a theme set after inflation would not
        // be applied to the views.
        if (mode >= 1) setTheme(getThemeForMode(mode, true))
        if (keepScreenOn == 1) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Chooses the last hymn id and display title for the hymnal code. Codes that match none of
        // these branches keep the defaults set on the fields.
        if (hinoCode.contentEquals("hc")) {
            maxHymnId = 640
            hinoTitle = getString(R.string.hinario_cc_hino)
        }
        if (hinoCode.contentEquals("cc")) {
            maxHymnId = 581
            hinoTitle = getString(R.string.cc)
        }
        if (hinoCode.contentEquals("nc")) {
            maxHymnId = 400
            hinoTitle = getString(R.string.hinario_nc_hino)
        }
        if (hinoCode.contentEquals("hcc")) {
            maxHymnId = 613
            hinoTitle = getString(R.string.hinario_hcc_hino)
        }
        if (hinoCode.contentEquals("ccb")) {
            maxHymnId = 450
            hinoTitle = getString(R.string.hinario_ccb)
        }
        if (hinoCode.contentEquals("adv")) {
            maxHymnId = 610
            hinoTitle = getString(R.string.adv)
        }

        binding = ActivityHinarioBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.mainLayout.setBackgroundColor(getBackgroundColor(this, mode))

        dbHelper = DatabaseHelper(this)
        try {
            // A database that cannot be created stops the activity with an Error instead of
            // carrying on without data.
            dbHelper.createDatabase()
        } catch (ioe: IOException) {
            throw Error("Unable to create database")
        }
        dbHelper.openDatabase()

        var openCursor: Cursor? = null
        try {
            // Converts 12 dp to pixels, rounded to the nearest pixel; with density 2.0 this gives
            // (24 + 0.5).toInt() = 24.
            val espaçamento = (12 * resources.displayMetrics.density + 0.5f).toInt()
            // Selects the rows of the hymnal table whose id equals the saved hymn id. Columns are
            // indexed titulo 0, id 1, texto 2.
            val cursor = dbHelper.writableDatabase.query(hinoCode, arrayOf("titulo", "id", "texto"), "id = '$hymnId'", null, null, null, null)
            openCursor = cursor
            val textos = arrayOfNulls<TextView>(cursor.count)

            allText = ""
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                textos[i] = TextView(this)
                // Replaces the Unicode replacement character with "à" and turns c plus a combining
                // cedilla into the single character ç before showing the text.
                textos[i]!!.text = cursor.getString(2).replace("\ufffd", "à").replace("c\u0327", "ç")
                allText = cursor.getString(2).replace("\ufffd", "à").replace("c\u0327", "ç") + allText
                textos[i]!!.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT)
                textos[i]!!.textSize = fontSize
                textos[i]!!.setTextColor(getTextColor(this, mode))
                textos[i]!!.isFocusable = true
                // Only the last TextView gets 250 px of bottom padding, so its text can scroll up
                // above the buttons at the bottom.
                if (i == cursor.count - 1) textos[i]!!.setPadding(espaçamento, 0, espaçamento, 250) else textos[i]!!.setPadding(espaçamento, 0, espaçamento, 0)
                textos[i]!!.id = i
                binding.textLayout.addView(textos[i])
            }
            try {
                // Runs with the cursor still on the last row of the loop; if there are no rows,
                // getString throws and footerText stays empty.
                footerText = cursor.getString(0).replace("\ufffd", "à").replace("c\u0327", "ç")
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        } finally {
            openCursor?.close()
            // The cursor and the database are closed here whether the query worked or not; the
            // views already hold their text.
            dbHelper.close()
        }

        if (noAds == false) {
            adView = AdView(this)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    binding.adContainer.setBackgroundColor(Color.BLACK)
                }
            }
            binding.adContainer.addView(adView)
            // Waits for layout so that getAdSize can read the real container width before the
            // banner is requested.
            binding.adContainer.viewTreeObserver.addOnGlobalLayoutListener { onLayoutReady() }
        }

        binding.nextButton.setOnClickListener {
            // Wraps at the end, so for hymnal "cc" hymn 581 goes to 1. The new id is only saved
            // here, and onCreate reads it after the relaunch.
            if (hymnId != maxHymnId) {
                prefsEditor?.putInt("hinoid", hymnId + 1)
                prefsEditor?.apply()
            } else {
                prefsEditor?.putInt("hinoid", 1)
                prefsEditor?.apply()
            }
            backupManager?.dataChanged()
            finish()
            // Finishing and then starting the same intent rebuilds the screen, so the new hymn id
            // is read again.
            startActivity(intent)
        }
        binding.nextButton.bringToFront()
        binding.previousButton.setOnClickListener {
            // Wraps at the start, so going back from hymn 1 goes to maxHymnId, for example 581 for
            // "cc".
            if (hymnId == 1) {
                prefsEditor?.putInt("hinoid", maxHymnId)
                prefsEditor?.commit()
            } else {
                prefsEditor?.putInt("hinoid", hymnId - 1)
                prefsEditor?.commit()
            }
            backupManager?.dataChanged()
            finish()
            startActivity(intent)
        }
        binding.previousButton.bringToFront()
        title = ""
    }

    private fun onLayoutReady() {
        if (!bannerLoaded) {
            bannerLoaded = true
            loadBanner()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the Facebook callback manager so share dialog results reach it.
        resultHandler?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            menuInflater.inflate(R.menu.hinario_main, menu)

            val menuItem = menu?.findItem(R.id.menu_item_hino)
            // The hymn title is shown in the action view of this menu item, and tapping it opens
            // the tab screen.
            val actionView: View = MenuItemCompat.getActionView(menuItem)
            val tv = actionView.findViewById<TextView>(R.id.text)

            tv.text = footerText
            tv.setOnClickListener(shareClickListener)

            // On themes with white toolbar icons, each menu icon is mutated before the dark tint
            // is applied, so the shared drawable used elsewhere is not changed.
            if (usesWhiteToolbarIcons(mode)) {
                for (i in 0 until (menu?.size() ?: 0)) {
                    val drawable = menu?.getItem(i)?.icon
                    drawable?.mutate()
                    drawable?.setColorFilter(ContextCompat.getColor(this, R.color.dark), PorterDuff.Mode.SRC_ATOP)
                }
                tv.setTextColor(Color.WHITE)
                tv.setBackgroundResource(R.drawable.abc_ab_share_pack_mtrl_alpha)
            } else {
                tv.setTextColor(Color.BLACK)
                tv.setBackgroundResource(R.drawable.abc_ab_bottom_solid_dark_holo)
            }
        } catch (e: Exception) {
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // adView exists only when ads were enabled in onCreate, hence the isInitialized checks
        // here and in onPause and onResume.
        if (::dbHelper.isInitialized) dbHelper.close()
        if (::adView.isInitialized) adView.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_item_search -> {
                startActivity(Intent(this, HinarioBuscaActivity::class.java))
                true
            }
            R.id.menu_item_share -> {
                // The shared message is the hymn text, a newline, then the hymnal title and the
                // app title joined by " - ".
                showShareDialog(allText + "\n" + hinoTitle + " - " + getString(R.string.tAppTitle))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        if (::adView.isInitialized) adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) adView.resume()
    }

    private val shareClickListener = View.OnClickListener { onTabsClicked(it) }

    fun showShareDialog(msg: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // Lists every activity that accepts a plain-text ACTION_SEND, then shows them in reverse
        // of the order the package manager returned.
        val pInfo: MutableList<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
        pInfo.reverse()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.selectDots))
        val adapter = ResolveInfoAdapter(this, R.layout.pacote_list_item, pInfo.toTypedArray<Any>())

        builder.setAdapter(adapter) { _, i ->
            val info = adapter.getItem(i) as ResolveInfo
            val packageName = info.activityInfo.packageName

            // Targets whose package name contains "facebook" get a rendered image instead of text.
            // If ShareDialog.canShow returns false, picking one does nothing.
            if (packageName.contains("facebook")) {
                if (ShareDialog.canShow(SharePhotoContent::class.java)) {
                    CoroutineScope(Dispatchers.Main).launch {
                        // The bitmap is rendered on the IO dispatcher and the dialog is shown back
                        // on the main thread. If shareDialog is null, nothing is shown.
                        val bm = withContext(Dispatchers.IO) { renderTextToBitmap(msg) }
                        val photo = SharePhoto.Builder().setBitmap(bm).build()
                        val photoContent = SharePhotoContent.Builder().addPhoto(photo).build()
                        getShareDialog()?.show(photoContent)
                    }
                }
            } else {
                val i_local = Intent(Intent.ACTION_SEND)
                // Targets the chosen activity directly, so no system chooser appears after the
                // dialog.
                i_local.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                i_local.type = "text/plain"
                i_local.putExtra(Intent.EXTRA_TEXT, msg)
                startActivity(i_local)
            }
        }
        val alert = builder.create()
        alert.show()
    }

    fun renderTextToBitmap(mes: String): Bitmap {
        android.util.Log.i("Facebook", "Entrei no log do Facebook :" + mes)
        val paint = TextPaint().apply {
            isAntiAlias = true
            textSize = 30f
        }
        // Wraps the text at 484 px with 30 px glyphs; the bitmap is 20 px wider and 20 px taller
        // than the layout.
        val staticLayout = StaticLayout(mes, paint, 484, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, true)
        val mBitmap = Bitmap.createBitmap(504, 20 + staticLayout.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mBitmap)
        canvas.drawPaint(Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        })
        canvas.save()
        // Moves the text 20 px in from the left and 10 px down, so there are 10 px of white above
        // and below it.
        canvas.translate(20f, 10f)
        staticLayout.draw(canvas)
        canvas.restore()
        return mBitmap
    }
}
