/*
 * Shows one Bible verse for each day of the year and lets the user copy it, share it or open it in
 * the reader. onCreate reads the saved preferences, takes today's day of year and calls
 * loadVerseForDay. That method takes a book|chapter|verse entry from a bundled string array, lets
 * a remote config entry for the same day replace it, then reads the verse text from the bible
 * table into the subtitle. The toolbar arrows move dayOfYear and reload. Sharing goes through a
 * three-entry dialog, a Facebook task or ShareImageActivity, and unless the no-ads flag is set, a
 * banner is loaded once after layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.ClipboardManager
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import app.binding.ScrollToolbarBinding
import app.adapters2.IconArrayAdapter
import app.adapters2.ThemeUtils
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.pelnevio.bibleoffline_pt_ra.android.models.VerseDayModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import database.BibleDatabaseHelper
import com.facebook.share.widget.ShareDialog
import com.facebook.CallbackManager
import com.facebook.share.model.ShareLinkContent
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Keeps the verse that is currently shown in bookId, chapter, verse and verseLabel. Every button
 * reads these fields, so they hold whatever the last successful loadVerseForDay set.
 */
class VerseDayActivity : AppCompatActivity() {
    private lateinit var binding: ScrollToolbarBinding
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from the "modo" preference. Values of 1 or more switch the theme in onCreate
     * and can change the toolbar icon tint in onCreateOptionsMenu.
     */
    private var mode = 0
    /**
     * Read from "compra_noads". Only the value false creates and loads adView, so adView is null
     * whenever this is true or null.
     */
    var noAds: Boolean? = null
        private set
    /**
     * Version code from "versaob", with R.string.version as the fallback. It selects the book-name
     * list and goes into the share links and the Facebook URL.
     */
    internal var linguaBan: String? = null
        private set
    var bookId: String? = null
        private set
    var chapter = "1"
        private set
    var verse = "1"
        private set
    private var bookName = ""
    var verseLabel: String? = null
        private set
    lateinit var daysArray: Array<String>
    lateinit var bookNames: Array<String>
    /**
     * Day of the year, starting at 1, for the verse on screen. It starts as today and the toolbar
     * arrows change it.
     */
    private var dayOfYear = 0
    private var dbHelper: BibleDatabaseHelper? = null
    private var activityResultHandler: CallbackManager? = null
    var shareHelper: ShareDialog? = null
        private set
    private var dateView: TextView? = null
    private var adView: AdView? = null
    /**
     * Set by loadBannerOnce so that the global layout listener, which fires on every layout pass,
     * requests only one ad.
     */
    private var bannerLoaded = false

    private val copyListener = View.OnClickListener { copyVerseToClipboard() }

    private val openMainListener = View.OnClickListener { saveSelectionAndOpen() }

    /**
     * Builds "label - version" and opens the text share dialog. The version name is replaced with
     * a fixed title when linguaBan is "kja".
     */
    private val shareListener: View.OnClickListener = object : View.OnClickListener {
        private var text: String? = ""
        override fun onClick(v: View) {
            text = ""
            var version = getString(R.string.localversao)
            if (linguaBan!!.contentEquals("kja")) {
                version = "Bíblia KJA Offline"
            }
            text = "$verseLabel - $version"
            if (noAds == false) {
                // INVISIBLE, so the banner keeps its space. adView exists only when
                // noAds is false.
                adView!!.setVisibility(View.INVISIBLE)
            }
            shareVerseText(text ?: "", bookId ?: "01O", chapter.toInt(), verse.toInt(), verse, text ?: "", false)
            text = null
        }
    }

    private val shareImageListener = View.OnClickListener { shareVerseAsImage() }

    /**
     * Puts the label and the version string on the clipboard. Unlike the share path, this always
     * uses R.string.localversao.
     */
    private fun copyVerseToClipboard() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val version = getString(R.string.localversao)
        clipboard.text = "$verseLabel - $version"
        Snackbar.make(binding.rootLayout, getString(R.string.clipboard), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Opens ShareImageActivity with the current book, chapter and verse as string extras.
     */
    private fun shareVerseAsImage() {
        val intent = Intent(this, ShareImageActivity::class.java)
        intent.putExtra("livrod", bookId)
        intent.putExtra("capd", chapter)
        intent.putExtra("verd", verse)
        startActivity(intent)
    }

    /**
     * Stores the shown verse under "ver", "cap" and "livro" so the reader can open at it. commit
     * writes synchronously before the next activity starts. The "escolheumenu" value, default 1,
     * picks the drawer activity for 1 and the plain main activity otherwise. Any exception, such
     * as a non-numeric chapter, is swallowed, and then nothing opens.
     */
    private fun saveSelectionAndOpen() {
        try {
            prefsEditor!!.putInt("ver", verse.toInt())
            prefsEditor!!.putInt("cap", chapter.toInt())
            prefsEditor!!.putString("livro", bookId)
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
            val choice = if (prefs != null) prefs!!.getInt("escolheumenu", 1) else 1
            val mainActivity = Intent(this, YourAppMainActivity::class.java)
            startActivity(
                if (choice == 1) Intent(
                    this,
                    YourAppMainActivityDrawer::class.java
                ) else mainActivity
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Runs from the global layout listener. By then frameLayout has a measured width that
     * getAdSize can use.
     */
    private fun loadBannerOnce() {
        if (!bannerLoaded) {
            bannerLoaded = true
            loadBanner()
        }
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner. For example, 1080 px
     * at density 2.625 gives 411 dp. Before layout the width is 0, so the full screen width is
     * used instead.
     */
    private fun getAdSize(): AdSize {
        val defaultDisplay = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        defaultDisplay.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = binding.frameLayout.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The "collapsible" = "bottom" extra is passed to the AdMob adapter through the network extras
     * bundle on the request.
     */
    private fun loadBanner() {
        adView!!.setAdUnitId(getString(R.string.banner_ad_unit_id))
        adView!!.setAdSize(getAdSize())
        val extras = Bundle()
        extras.putString("collapsible", "bottom")
        val adRequest =
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Reads remote overrides, opens the bundled database, chooses the reference for the given day
     * and queries its text. If no row matches, getString throws and the catch only logs, so the
     * fields and the subtitle keep the previous verse.
     */
    fun loadVerseForDay(day: Int) {
        var day = day
        val verseDayItems = fetchVerseDays()
        // createDatabase must run before openDatabase and the query. An IOException here is turned
        // into an Error that ends the activity.
        dbHelper = BibleDatabaseHelper(this)
        bookNames =
            ThemeUtils.getBookNames(linguaBan, this@VerseDayActivity)
        try {
            dbHelper?.createDatabase()
        } catch (ioe: IOException) {
            throw Error("Unable to create database")
        }
        dbHelper?.openDatabase()
        val daysArray =
            resources.getStringArray(R.array.daysarray)
        // days past the end of the bundled list wrap around
        if (day > daysArray.size) {
            // The subtraction happens only once. If the array held 365 entries, day 366 would read
            // entry 1 at index 0.
            day -= daysArray.size
        }
        val temp = daysArray[day - 1]
        Log.v("devocional 3.1", day.toString())
        Log.v("devocional 4", temp)
        // Each array entry is "book|chapter|verse". The three parts are used as strings in the
        // query arguments.
        val dados = temp.split("|").toTypedArray()
        var bookCode = dados[0]
        var chapterName = dados[1]
        var verseName = dados[2]
        // a remote config entry for the same day replaces the bundled verse
        for (i in verseDayItems.indices) {
            val livro = verseDayItems[i].livro ?: "01O"
            Log.v("devocional 4.5", livro)
            val intDay = verseDayItems[i].julian ?: 1
            Log.v("devocional 4.5", intDay.toString())
            if (verseDayItems[i].julian != null && verseDayItems[i].julian == day) {
                bookCode = verseDayItems[i].livro ?: "01O"
                chapterName = (verseDayItems[i].cap ?: 1).toString()
                verseName = verseDayItems[i].ver ?: "1"
            }
        }
        Log.v("devocional 5", "$bookCode  $chapterName $verseName")
        var cursor: Cursor? = null
        try {
            Log.v("devocional", "1")
            val db = dbHelper?.writableDatabase
            Log.v("devocional", "2")
            // Matches on book, chapter and verse together, so at most the first row is read.
            cursor = db?.query(
                "bible",
                arrayOf("livro", "capitulo", "versiculo", "texto"),
                "livro = ? and capitulo = ? and versiculo = ?",
                arrayOf(bookCode, chapterName, verseName),
                null,
                null,
                null
            )
            Log.v("devocional", "3")
            cursor?.moveToPosition(0)
            bookId = cursor?.getString(0)
            Log.v("devocional", "4")
            // The display name comes from bookNames, which was built for linguaBan, at the index
            // that ThemeUtils gives for the book code in the row.
            bookName = bookNames[ThemeUtils.getBookIndex(cursor?.getString(0))]
            Log.v("devocional", "5")
            chapter = cursor?.getString(1) ?: "1"
            verse = cursor?.getString(2) ?: "1"
            var aFormat: String? =
                cursor?.getString(3)?.replace("\uFFFD", "à")?.replace("{~}", "")
                    ?.let { Regex("(?<=<n>).*?(?=</n>)").replace(it, "") }
            aFormat = "" + Html.fromHtml(aFormat)
            verseLabel = "$bookName - $chapter.$verse: $aFormat"
            binding.subtitleText.setText(verseLabel)
            // The database is closed right after use. onStop and onDestroy close it again in case
            // this step was skipped by an exception.
            cursor?.close()
            dbHelper?.close()
        } catch (e: Exception) {
            Log.v("devocional", e.toString())
        } finally {
            cursor?.close()
        }
    }

    /**
     * Reads the "verseday" remote config JSON into four parallel lists: dates, books, chapters and
     * verses. They are used only when all four lists have the same length. Index i of each list
     * forms one VerseDayModel. If the parse returns null, the result is an empty list and the
     * bundled verses stay in use.
     */
    fun fetchVerseDays(): ArrayList<VerseDayModel> {
        val firebaseRemoteConfig =
            FirebaseRemoteConfig.getInstance()
        Log.v("alex", "1")
        val jsonData =
            if (firebaseRemoteConfig.getString("verseday").length == 0) "" else firebaseRemoteConfig.getString("verseday")
        val verseDayModellInfo: PlanoModel.VerseDayModellInfo? =
            Gson().fromJson(jsonData, PlanoModel.VerseDayModellInfo::class.java)
        val verseDayItems = ArrayList<VerseDayModel>()
        if (verseDayModellInfo != null) {
            Log.v("alex", "2")
            val lengthOfTitle = verseDayModellInfo.verseday_date.size
            val lengthOfUrl = verseDayModellInfo.verseday_livro.size
            val lengthOfTypeofurl = verseDayModellInfo.verseday_cap.size
            val lengthOfLiviewbyano = verseDayModellInfo.verseday_ver.size
            if (lengthOfTitle == lengthOfUrl && lengthOfTitle == lengthOfTypeofurl && lengthOfTitle == lengthOfLiviewbyano) {
                for (displayItemId in 0 until verseDayModellInfo.verseday_date.size) {
                    val formatadatas = SimpleDateFormat("yyyy-MM-dd")
                    val datadenvida = formatadatas.parse(
                        verseDayModellInfo.verseday_date.get(
                            displayItemId
                        )
                    )
                    // Pattern "D" formats the parsed yyyy-MM-dd date as its day of the year,
                    // counting the first of January as 1. That is the value loadVerseForDay
                    // compares against.
                    val mSingleDay =
                        SimpleDateFormat("D").format(datadenvida).toInt()
                    verseDayItems.add(
                        VerseDayModel(
                            mSingleDay,
                            verseDayModellInfo.verseday_livro.get(
                                displayItemId
                            ), verseDayModellInfo.verseday_cap.get(displayItemId),
                            verseDayModellInfo.verseday_ver.get(
                                displayItemId
                            )
                        )
                    )
                }
            }
        }
        return verseDayItems
    }

    /**
     * With imageShare true, opens ShareImageActivity directly. Otherwise it shows a dialog whose
     * entries are, in order, Facebook, WhatsApp and other apps. The item index 0, 1 or 2 picks the
     * branch, so TitleIcon, Titleicon and the if-blocks must stay in the same order.
     */
    fun shareVerseText(
        msg: String,
        bookCode: String?,
        chapterNumber: Int,
        verseIndex: Int,
        svver: String,
        msg2: String,
        imageShare: Boolean
    ) {
        val chapter = chapterNumber.toString()
        // The item id and the WhatsApp link use verseIndex + 1 as the verse number. svver is
        // passed on unchanged only on the image path.
        val verse = (verseIndex + 1).toString()
        val sendIntent = Intent("android.intent.action.SEND")
        sendIntent.type = "text/plain"
        val resInfo = packageManager.queryIntentActivities(sendIntent, 0)
        resInfo.reverse()
        val TitleIcon = arrayOf(
            "Facebook", "WhatsApp", getString(
                R.string.menuotherapps
            )
        )
        val Titleicon = arrayOf(R.drawable.facebook, R.drawable.whatsapp, R.drawable.share)
        val adapter =
            IconArrayAdapter(this, TitleIcon, Titleicon)
        if (imageShare) {
            val bundle = Bundle()
            bundle.putString("item_id", "$bookCode" + "_" + chapter + "_" + verse)
            bundle.putString("content_type", "versiculomain")
            bundle.putString("versionsid", linguaBan)
            bundle.putString("method", "Image")
            val intent = Intent(this, ShareImageActivity::class.java)
            intent.putExtra("livrod", bookCode)
            intent.putExtra("capd", chapter)
            intent.putExtra("verd", verse)
            intent.putExtra("sver", svver)
            startActivity(intent)
        } else {
            val alert =
                AlertDialog.Builder(
                    this
                )
            alert.setTitle(getString(R.string.menushare))
            alert.setAdapter(
                adapter
            ) { dlgInterface: DialogInterface, item: Int ->
                val bundle = Bundle()
                bundle.putString("item_id", "$bookCode" + "_" + chapter + "_" + verse)
                bundle.putString("content_type", "versiculomain")
                bundle.putString("versionsid", linguaBan)
                if (item == 0) {
                    Log.i("Facebook", "Entrei no log do Facebook")
                    bundle.putString("method", "Facebook")
                    // The Facebook share runs only when ShareDialog.canShow accepts ShareLinkContent;
                    // otherwise this tap does nothing.
                    if (ShareDialog.canShow(
                            ShareLinkContent::class.java
                        )
                    ) {
                        Log.i("Facebook", "Entrei no log do Facebook 2")
                        ShareVerseTask().execute(msg)
                    }
                }
                if (item == 1) {
                    bundle.putString("method", "WhatsApp")
                    // The intent is limited to the WhatsApp package. If that app is missing,
                    // startActivity throws and the exception is swallowed, so the tap does
                    // nothing.
                    val intent = Intent()
                    intent.action = "android.intent.action.SEND"
                    intent.putExtra(
                        "android.intent.extra.TEXT",
                        "$msg2\n https://verses.example/app/$linguaBan/$bookCode/$chapter/$verse"
                    )
                    intent.type = "text/plain"
                    intent.setPackage("com.whatsapp")
                    try {
                        startActivity(intent)
                    } catch (ex: Exception) {
                    }
                }
                if (item == 2) {
                    bundle.putString("method", "Other")
                    // msg alone is sent through the system chooser, without the verse link that
                    // the WhatsApp branch adds.
                    val verssicourlink = Intent("android.intent.action.SEND")
                    verssicourlink.type = "text/plain"
                    verssicourlink.putExtra("android.intent.extra.TEXT", msg)
                    try {
                        startActivity(
                            Intent.createChooser(
                                verssicourlink,
                                getString(R.string.menushare)
                            )
                        )
                    } catch (ex: Exception) {
                    }
                }
            }
            val alertD = alert.show()
            alertD.setOnCancelListener { dialog -> }
            alertD.setOnDismissListener { dialog: DialogInterface? -> }
        }
    }

    /**
     * Passes results on to the Facebook CallbackManager. If it was not created in onCreate, the
     * resulting NullPointerException is caught.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            activityResultHandler!!.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
        }
    }

    /**
     * Preferences are read before super.onCreate because setTheme must come before the window is
     * created. linguaBan must be set before loadVerseForDay, which builds bookNames from it.
     * binding must be inflated before that call, which writes the subtitle.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = if (prefs != null) prefs!!.edit() else null
        noAds = if (prefs != null) prefs!!.getBoolean("compra_noads", false) else null
        mode = prefs!!.getInt("modo", 0)
        linguaBan = if (prefs != null) prefs!!.getString("versaob", getString(R.string.version)) else null
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)
        binding = ScrollToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        try {
            // The Facebook helpers are optional. If they cannot be created, both stay null and
            // later uses check for null or catch errors.
            activityResultHandler = CallbackManager.Factory.create()
            shareHelper = ShareDialog(this)
        } catch (e: Exception) {
        } catch (e: IllegalAccessError) {
        }
        daysArray = resources.getStringArray(R.array.daysarray)
        binding.subtitleText.setOnClickListener(openMainListener)
        // Locale.US keeps the "D" output in ASCII digits so that toInt parses it.
        dayOfYear = SimpleDateFormat("D", Locale.US).format(Date()).toInt()
        loadVerseForDay(dayOfYear)
        binding.firstButton.setOnClickListener(copyListener)
        binding.secondButton.setOnClickListener(shareListener)
        binding.thirdButton.setOnClickListener(shareImageListener)
        if (noAds == false) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The black background is applied only after an ad has actually loaded.
                    binding.frameLayout.setBackgroundColor(Color.BLACK)
                }
            })
            binding.frameLayout.addView(adView)
            binding.frameLayout.getViewTreeObserver().addOnGlobalLayoutListener { loadBannerOnce() }
        }
        setTitle(getString(R.string.devocional))
        // The "intentshare" extra can start a share right away: "share" clicks the text-share
        // button and "imageshareimage" clicks the image button. This runs after the verse is
        // loaded, so the shared fields are set.
        if (getIntent() != null) {
            val appLinkData = getIntent().extras
            if (appLinkData != null) {
                val link = appLinkData.getString("intentshare")
                if (link != null) {
                    if (link == "share") {
                        binding.secondButton.performClick()
                    } else if (link == "imageshareimage") {
                        binding.thirdButton.performClick()
                    }
                }
            }
        }
    }

    /**
     * When the mode calls for white toolbar icons, every icon is tinted. mutate gives each icon
     * its own state so the tint does not reach other users of the same drawable. The date action
     * view starts with today's day and month.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        getMenuInflater().inflate(R.menu.toolbar_verse_day, menu)
        val temaclaro = ThemeUtils.usesWhiteToolbarIcons(mode)
        if (temaclaro) {
            val count = menu.size()
            for (i in 0 until count) {
                val drawable = menu.getItem(i).icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.floates1stroundlightcolor
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        val icmenuItem = menu.findItem(R.id.date)
        val sdf: DateFormat = SimpleDateFormat("dd/MM")
        val ldate = sdf.format(Date())
        val view = MenuItemCompat.getActionView(icmenuItem)
        dateView = view.findViewById<View>(R.id.verseday_date) as TextView
        dateView?.setText(ldate)
        return true
    }

    /**
     * adView is destroyed after super.onDestroy. It is null when ads are off.
     */
    override fun onDestroy() {
        dbHelper?.close()
        super.onDestroy()
        adView?.destroy()
    }

    /**
     * The base date is built again on each tap as 1 January of the current year, then dayOfYear -
     * 1 days are added. For example, dayOfYear 10 adds 9 days and shows the tenth day of January.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date: Date? = null
        val cal = Calendar.getInstance()
        try {
            // The base is 1 January of the current year. Adding dayOfYear - 1 days gives the date
            // for the selected day.
            date = sdf.parse(SimpleDateFormat("yyyy", Locale.US).format(Date()) + "-01-01")
            cal.time = date
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return when (item.itemId) {
            R.id.verseday_backward -> {
                // Going back from day 1 lands on 365.
                dayOfYear--
                if (dayOfYear <= 0) dayOfYear = 365
                loadVerseForDay(dayOfYear)
                cal.add(Calendar.DATE, dayOfYear - 1)
                val df = SimpleDateFormat("dd/MM").format(cal.time)
                dateView!!.setText(df)
                true
            }

            R.id.verseday_forward -> {
                // Going forward past 366 restarts at 1.
                dayOfYear++
                if (dayOfYear >= 367) dayOfYear = 1
                loadVerseForDay(dayOfYear)
                cal.add(Calendar.DATE, dayOfYear - 1)
                val df = SimpleDateFormat("dd/MM").format(cal.time)
                dateView!!.setText(df)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        adView?.resume()
        super.onResume()
    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onStop() {
        super.onStop()
        // Closes the database when the activity is hidden. loadVerseForDay creates a new helper on
        // each call.
        dbHelper?.close()
    }

    /**
     * Shows a progress dialog that cannot be cancelled. It then builds a ShareLinkContent with the
     * current verse URL, quotes params[0], hands it to shareHelper and dismisses the dialog when
     * done. Any exception while building or showing the content is ignored, and the task still
     * returns "Done!".
     */
    inner class ShareVerseTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        override fun doInBackground(vararg params: String): String {
            // The verse is read from the activity fields when the task runs, not from the values
            // that were current when the dialog opened.
            val verse = this@VerseDayActivity.verse
            try {
                val content =
                    ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://verses.example/app/$linguaBan/$bookId/$chapter/$verse"))
                        .setQuote(params[0])
                        .build()
                shareHelper?.show(content)
            } catch (e: Exception) {
            }
            return "Done!"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            progressDialog!!.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // onPreExecute runs before doInBackground, so progressDialog is set when onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog(this@VerseDayActivity)
            progressDialog!!.setMessage(getString(R.string.sharewarning))
            progressDialog!!.isIndeterminate = false
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }
}
