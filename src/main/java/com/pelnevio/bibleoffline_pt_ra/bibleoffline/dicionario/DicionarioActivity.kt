/*
 * Shows a scrollable dictionary of terms, each paired with a scripture reference, and lets the
 * user jump by leading letters or filter by typing in the search box. When
 * ThemeUtils.isPortugueseVersion is true for the saved version, entries come from a string
 * resource split on "|". Otherwise they come from the "dicionario" table of a SQLite file, which
 * DownloadTask fetches into the app files directory first if DatabaseHelper reports no database.
 * Both paths fill five parallel arrays indexed by term, which buildNotesList turns into NotesInfo
 * items plus the letter-jump tables. A banner ad is loaded once after layout unless the no-ads
 * preference is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario

import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.NotesAdapter
import app.adapters2.ThemeUtils
import app.binding.DicionarioBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import database.DatabaseHelper
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.util.Locale

/**
 * Also acts as the SearchView query listener, so typing in the menu search box calls
 * onQueryTextChange on this activity.
 */
class DicionarioActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    private val PREFS_NAME = "Options"
    private val TAG = "DICIONARIO_FRAGMENT"

    private lateinit var backupManager: BackupManager
    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor
    /**
     * Theme mode from the "modo" preference; it picks the theme in onCreate and decides the
     * toolbar icon tint in onCreateOptionsMenu.
     */
    private var mode = 0

    /**
     * Read from "compra_noads"; the ad view is only created when this is false.
     */
    private var noAds: Boolean? = null
    private var adView: AdView? = null
    /**
     * The global layout listener fires on every layout pass, so this flag makes loadBanner run
     * only on the first one.
     */
    private var bannerLoaded = false

    /**
     * Number of entries, and the size given to resultTitles, resultTexts, books, caps and
     * versions, which all share the same index i.
     */
    private var termCount = 0
    /**
     * Saved Bible version string; ThemeUtils.isPortugueseVersion on it chooses between the
     * resource list and the downloaded database.
     */
    internal var linguaBan: String? = null
    private lateinit var alphabet: Array<String>
    private lateinit var resultTitles : Array<String?>
    private lateinit var resultTexts : Array<String?>
    var dbHelper: DatabaseHelper? = null
    /**
     * Kept as a field so onDestroy can close it; it stays null on the resource path, where
     * termCount then falls back to 0 inside loadLetterInBackground.
     */
    private var cursor: Cursor? = null

    /**
     * Chapter per entry, parsed from the reference text, with 1 as the fallback.
     */
    lateinit var caps : Array<Int?>
    /**
     * Verse per entry, parsed the same way, with 1 as the fallback.
     */
    lateinit var versions : Array<Int?>
    lateinit var books : Array<String?>

    private var progressDialog: ProgressDialog? = null

    private lateinit var adapter: NotesAdapter
    private lateinit var notesInfo: ArrayList<NotesInfo>
    /**
     * letters[k] is a leading-letter prefix, and lettersIndex[k] is the list position of the first
     * item where that prefix starts. buildNotesList appends to both, and showLetterDialog reads
     * them.
     */
    private var letters = arrayListOf<String>()
    private var lettersIndex = arrayListOf<Int>()

    private lateinit var binding: DicionarioBinding
    /**
     * Set in onCreate to a file under filesDir; it is the final target of the download.
     */
    var dbPath = ""
    /**
     * Replaced in onCreate by the URL built from ThemeUtils.getBaseUrl before any download starts.
     */
    private var dataUrl = "https://cdn.example/dicionario/libplayservices.jpg"

    /**
     * Keeps letterText showing the prefix of the top visible row. With no visible row the position
     * is -1, and before notesInfo is assigned the access throws; both exceptions are caught and
     * only logged.
     */
    private inner class ScrollListener(private val lm: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            try {
                val firstVisibleItem = lm.findFirstVisibleItemPosition()
                // Show the initial letters of the first visible term
                binding.letterText.text = notesInfo[firstVisibleItem].nota
            } catch (ex: Exception) {
                Log.v("dicionario", ex.localizedMessage)
            }
        }
    }

    /**
     * Downloads the dictionary file with a cancelable horizontal progress dialog. The outcome is
     * passed through downloadStatus as "true" or "false", not through the task result.
     */
    inner class DownloadTask : AsyncTask<String?, String?, String?>() {
        private var downloadStatus = ""
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@DicionarioActivity)
            progressDialog?.setMessage(getString(com.pelnevio.bibleoffline_pt_ra.R.string.loading_wait))
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog?.setCancelable(true)
            progressDialog?.show()
        }

        /**
         * Runs off the main thread and reads only aurl[0]. It always returns null, and
         * onPostExecute checks downloadStatus instead.
         */
        override fun doInBackground(vararg aurl: String?): String? {
            var count: Int
            try {
                val url = URL(aurl[0])
                val conexion = url.openConnection()
                conexion.connect()
                // this will be useful so that you can show a tipical 0-100% progress bar
                val lenghtOfFile = conexion.contentLength

                // download the file
                val input: InputStream = BufferedInputStream(url.openStream())
                // The download is written to a temporary file and moved to dbPath, the same file
                // the database helper later creates and opens, only once it is complete.
                try {
                    val output: OutputStream = FileOutputStream("$dbPath.tmp")
                    try {
                        val data = ByteArray(1024)
                        // Running byte count used for the percentage; for example, 512000 bytes
                        // read of a reported 1024000 publishes "50".
                        var total: Long = 0
                        // read returns the number of bytes filled, up to 1024, or -1 at end of
                        // stream, which ends the loop.
                        while (input.read(data).also { count = it } != -1) {
                            total += count.toLong()
                            // publishing the progress....
                            publishProgress("" + (total * 100 / lenghtOfFile).toInt())
                            output.write(data, 0, count)
                        }
                    } finally {
                        output.close()
                    }
                } finally {
                    input.close()
                }
                // The rename succeeds only after the streams are closed, so dbPath never holds a
                // partial file from this task.
                downloadStatus = if (File("$dbPath.tmp").renameTo(File(dbPath))) "true" else "false"
            } catch (ex: Exception) {
                Log.v("dicionario", ex.localizedMessage)
                // Any failure, including a network error or a failed parse, removes the partial
                // temporary file and marks the download as failed.
                File("$dbPath.tmp").delete()
                downloadStatus = "false"
            }
            return null
        }

        override fun onProgressUpdate(vararg progress: String?) {
            // Progress arrives as a decimal string and is parsed back to an int for the dialog.
            progressDialog?.progress = Integer.parseInt(progress[0])
        }

        /**
         * Runs on the main thread. Only after a successful download, and only when not on the
         * resource path, does it open the database and build the list. Otherwise the loading view
         * stays as it is.
         */
        override fun onPostExecute(unused: String?) {
            try {
                progressDialog?.dismiss()
                if (downloadStatus.equals("true", ignoreCase = true)) {
                    try {
                        if (!ThemeUtils.isPortugueseVersion(linguaBan)) {
                            dbHelper = DatabaseHelper(this@DicionarioActivity)
                            try {
                                dbHelper?.createDataBase()
                            } catch (ioe: IOException) {
                                throw Error("Unable to create database")
                            }
                            try {
                                dbHelper?.openDataBase()
                            } catch (sqlE: SQLException) {
                                // The rethrown SQLException is caught by the enclosing catch and
                                // only printed.
                                throw sqlE
                            }
                            // The letter argument only selects the alphabet entry written to the
                            // log.
                            loadLetterInBackground(this@DicionarioActivity, 1)
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } catch (ex: Exception) {
                Log.v("dicionario", ex.localizedMessage)
            }
        }

    }

    override fun onCreate(icicle: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        prefsEditor = prefs.edit()
        noAds = prefs.getBoolean("compra_noads", false)
        mode = prefs.getInt("modo", 0)
        linguaBan = prefs.getString("versaob", getString(com.pelnevio.bibleoffline_pt_ra.R.string.defaultVersionValue))
        // The theme has to be set before super.onCreate and layout inflation for it to take
        // effect; mode 0 keeps the theme declared for the activity.
        if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, true))
        // Initialize the theme based on the user's preference.
        super.onCreate(icicle)
        binding = DicionarioBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Log.v("dicionario", "Entrei 1")

        // The same name is used for the remote path and the local file, so the downloaded file
        // lands where dbPath points.
        val ext = if (ThemeUtils.isPortugueseVersion(linguaBan)) "libplayservicesPT.jpg" else "libplayservices.jpg"
        dataUrl = "${ThemeUtils.getBaseUrl()}/dicionario/$ext"
        dbPath = "${filesDir}/$ext"

        // Reset here because buildNotesList only appends to these lists.
        letters = arrayListOf()
        lettersIndex = arrayListOf()

        binding.recyclerView.setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = llm
        // The listener keeps a reference to llm so it can find the first visible row on every
        // scroll.
        binding.recyclerView.addOnScrollListener(ScrollListener(llm))

        Log.v("dicionario", "Entrei 2")

        // Resource path: each entry is "title|reference". For "Jo 3:16", ":" splits it into "Jo 3"
        // and "16". The last two characters of the first part, " 3", are stripped of ";", space,
        // ",", ")" and "." to give chapter 3. "16" has length 2, so its first two characters give
        // verse 16.
        if (ThemeUtils.isPortugueseVersion(linguaBan)) {
            val arr = resources.getStringArray(com.pelnevio.bibleoffline_pt_ra.R.array.slDictionaryEs_ar)
            termCount = arr.size
            resultTitles = arrayOfNulls(termCount)
            resultTexts = arrayOfNulls(termCount)
            books = arrayOfNulls(termCount)
            caps = arrayOfNulls(termCount)
            versions = arrayOfNulls(termCount)
            for (i in 0 until termCount) {
                val termo = arr[i]
                val verses = termo.split("|")
                // Book code comes from the full reference text, before it is split on ":".
                books[i] = ThemeUtils.toBookCode(verses[1])
                val splittedText = verses[1].split(":").toTypedArray()
                // Default when the reference has no ":" or a number fails to parse.
                caps[i] = 1
                versions[i] = 1
                if (splittedText.size >= 2) {
                    try {
                        caps[i] = splittedText[0].substring(splittedText[0].length - 2, splittedText[0].length).replace(";", "")
                            .replace(" ", "").replace(",", "").replace(")", "").replace(".", "").toInt()
                    } catch (ex: NumberFormatException) {
                        caps[i] = 1
                        Log.v("dicionario 1", ex.localizedMessage)
                    }
                    // Takes the first 1, 2 or 3 characters depending on length, then strips
                    // punctuation. For example, "16,18" gives "16," and then 16. Text that is
                    // still not a number falls back to 1.
                    if (splittedText[1].length <= 1) {
                        try {
                            versions[i] = splittedText[1].substring(0, 1).replace(";", "").replace(" ", "")
                                .replace(",", "").replace(")", "").replace(".", "").toInt()
                        } catch (ex: NumberFormatException) {
                            versions[i] = 1
                            Log.v("dicionario 2", ex.localizedMessage)
                        }
                    } else if (splittedText[1].length == 2) {
                        try {
                            versions[i] = splittedText[1].substring(0, 2).replace(";", "").replace(" ", "")
                                .replace(",", "").replace(")", "").replace(".", "").toInt()
                        } catch (ex: NumberFormatException) {
                            versions[i] = 1
                            Log.v("dicionario 3", ex.localizedMessage)
                        }
                    } else {
                        try {
                            versions[i] = splittedText[1].substring(0, 3).replace(";", "").replace(" ", "")
                                .replace(",", "").replace(")", "").replace(".", "").toInt()
                        } catch (ex: NumberFormatException) {
                            versions[i] = 1
                            Log.v("dicionario 4", ex.localizedMessage)
                        }
                    }
                }
                resultTitles[i] = verses[0]
                resultTexts[i] = verses[1]
            }

            // This path fills the list synchronously, so the loading view is hidden right away.
            adapter = NotesAdapter(buildNotesList(), applicationContext)
            binding.recyclerView.adapter = adapter
            binding.loadingView.visibility = View.GONE
        } else {
            // Database path: if the file is present, it is opened and listed immediately.
            // Otherwise the asynchronous download runs, and onPostExecute builds the list later.
            dbHelper = DatabaseHelper(this)
            if (dbHelper!!.databaseExists()) {
                try {
                    dbHelper!!.createDataBase()
                } catch (ioe: IOException) {
                    throw Error("Unable to create database")
                }
                dbHelper!!.openDataBase()
                loadLetterInBackground(this@DicionarioActivity, 1)
            } else {
                DownloadTask().execute(dataUrl)
            }
        }

        if (noAds == false) {
            adView = AdView(this).apply {
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        binding.adContainer.setBackgroundColor(Color.BLACK)
                    }
                }
            }
            binding.adContainer.addView(adView)
            // The banner waits for a layout pass so that adContainer has a real width when
            // getAdSize measures it.
            binding.adContainer.viewTreeObserver.addOnGlobalLayoutListener {
                if (!bannerLoaded) {
                    bannerLoaded = true
                    loadBanner()
                }
            }
        }

        title = getString(com.pelnevio.bibleoffline_pt_ra.R.string.dictionary_main_title)

        binding.letterButton.setOnClickListener {
            showLetterDialog()
        }

        Log.v("dicionario", "Entrei 3")

    }

    /**
     * Runs synchronously on the calling thread. It queries every row ordered by termo, then parses
     * column 1 (descricao) the same way onCreate parses resource references, and installs a new
     * adapter.
     */
    private fun loadLetterInBackground(context: Context, letter: Int) {
        try {
            val arra = resources.getStringArray(com.pelnevio.bibleoffline_pt_ra.R.array.slAlphabetEs_ar)
            alphabet = arra
            val projection = arrayOf("termo", "descricao")
            if (!ThemeUtils.isPortugueseVersion(linguaBan)) {
                val db = dbHelper!!.writableDatabase
                // Column 0 is termo (the title), and column 1 is descricao (the reference text
                // that gets parsed).
                cursor = db.query("dicionario", projection, null, null, null, null, "termo ASC")
            }
            Log.v("dicionario", "termo like '${alphabet[letter-1]}%'")
            // When cursor is null, for example on the resource path, this yields 0 entries and an
            // empty list.
            termCount = cursor?.count ?: 0
            resultTitles = arrayOfNulls(termCount)
            resultTexts = arrayOfNulls(termCount)
            books = arrayOfNulls(termCount)
            caps = arrayOfNulls(termCount)
            versions = arrayOfNulls(termCount)

            for (i in 0 until termCount) {
                cursor?.moveToPosition(i)
                // Book code is derived from the descricao text, the same column that chapter and
                // verse are parsed from.
                books[i] = ThemeUtils.toBookCode(cursor?.getString(1))
                val verses = cursor?.getString(1)!!.split(":").toTypedArray()
                // Default when the text has no ":" or parsing fails.
                caps[i] = 1
                versions[i] = 1
                if (verses.size >= 2) {
                    try {
                        caps[i] = verses[0].substring(verses[0].length - 2, verses[0].length).replace(";", "")
                            .replace(" ", "").replace(",", "").replace(")", "").replace(".", "").toInt()
                    } catch (ex: NumberFormatException) {
                        caps[i] = 1
                        Log.v("dicionario 1", ex.localizedMessage)
                    }
                    // Same 1-, 2- or 3-character prefix rule as in onCreate, with 1 as the
                    // fallback when parsing fails.
                    if (verses[1].length <= 1) {
                        try {
                            versions[i] = verses[1].substring(0, 1).replace(";", "").replace(" ", "")
                                .replace(",", "").replace(")", "").replace(".", "").toInt()
                        } catch (ex: NumberFormatException) {
                            versions[i] = 1
                            Log.v("dicionario 2", ex.localizedMessage)
                        }
                    } else if (verses[1].length == 2) {
                        try {
                            versions[i] = verses[1].substring(0, 2).replace(";", "").replace(" ", "")
                                .replace(",", "").replace(")", "").replace(".", "").toInt()
                        } catch (ex: NumberFormatException) {
                            versions[i] = 1
                            Log.v("dicionario 3", ex.localizedMessage)
                        }
                    } else {
                        try {
                            versions[i] = verses[1].substring(0, 3).replace(";", "").replace(" ", "")
                                .replace(",", "").replace(")", "").replace(".", "").toInt()
                        } catch (ex: NumberFormatException) {
                            versions[i] = 1
                            Log.v("dicionario 4", ex.localizedMessage)
                        }
                    }
                }
                resultTitles[i] = cursor?.getString(0)
                resultTexts[i] = cursor?.getString(1)
            }
            // A new adapter is built here; buildNotesList also appends this list's prefixes to
            // letters and lettersIndex.
            adapter = NotesAdapter(buildNotesList(), applicationContext)
            binding.recyclerView.adapter = adapter
            binding.loadingView.visibility = View.GONE

        } catch (ex: Exception) {
        }
    }

    /**
     * Converts the container width to dp for the adaptive banner. For example, 1080 px at density
     * 2.625 gives a 411 dp ad width.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = binding.adContainer.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Requires adView to be non-null; it is only called from the layout listener that is
     * registered right after adView is created.
     */
    private fun loadBanner() {
        val adView = this.adView!!
        adView.adUnitId = getString(com.pelnevio.bibleoffline_pt_ra.R.string.banner_home_footer)
        val adSize = getAdSize()
        adView.adSize = adSize
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * The dialog lists the prefixes in letters. Choosing item k scrolls so that row
     * lettersIndex[k] sits at the top with no offset.
     */
    private fun showLetterDialog() {
        val dialogBuilder = AlertDialog.Builder(
            this)
        val adapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item, letters)
        dialogBuilder.setNegativeButton(
            getString(android.R.string.cancel)
        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        dialogBuilder.setAdapter(adapter) { _, which ->
            val llm = binding.recyclerView.layoutManager as LinearLayoutManager
            llm.scrollToPositionWithOffset(lettersIndex[which], 0)
        }
        dialogBuilder.show()
    }

    /**
     * Rebuilds notesInfo from the parallel arrays. Each item's nota is the first two characters of
     * its trimmed title, or the first one if the title has a single character. A new letters entry
     * is added only when nota differs from the previous item's, so titles "Abba", "Abel", "Adão"
     * give letters ["Ab", "Ad"] and lettersIndex [0, 2].
     */
    private fun buildNotesList(): List<NotesInfo> {
        notesInfo = ArrayList()
        var lastNote = ""
        for (i in 0 until resultTitles.size) {
            val item = NotesInfo()
            item.verses = books[i]
            item.title = resultTitles[i]
            item.subtitle = resultTexts[i]
            // A null chapter or verse becomes 0 in the item.
            item.cap = caps[i] ?: 0
            item.ver = versions[i] ?: 0
            item.livro = books[i]

            var note: String? = resultTitles[i]?.trim()?.substring(0, 1)
            if (resultTitles[i]?.trim()?.length!! > 1) note = resultTitles[i]?.trim()?.substring(0, 2)
            item.nota = note.toString()
            if (item.nota != lastNote) {
                letters.add(item.nota)
                lettersIndex.add(i)
                lastNote = item.nota
            }
            notesInfo.add(item)
        }
        return notesInfo
    }

    /**
     * Case-insensitive substring match in the default locale against nota or title. The query "ab"
     * keeps "Abba" and "Jacó e Labão" alike.
     */
    private fun filterNotes(notes: List<NotesInfo>, query: String): List<NotesInfo> {
        val q = query.lowercase(Locale.getDefault())
        val filtered: MutableList<NotesInfo> = ArrayList()
        for (note in notes) {
            val note1 = note.nota.lowercase(Locale.getDefault())
            val note2 = note.title.lowercase(Locale.getDefault())
            if (note1.contains(q) || note2.contains(q)) {
                filtered.add(note)
            }
        }
        return filtered
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(com.pelnevio.bibleoffline_pt_ra.R.menu.menu_dictionary, menu)
        val isLight = ThemeUtils.usesWhiteToolbarIcons(mode)
        // Drawable.mutate gives this icon its own state, so the color filter does not tint other
        // users of the same drawable.
        if (isLight) for (i in 0 until menu.size()) {
            val icon = menu.getItem(i).icon
            if (icon != null) {
                icon.mutate()
                icon.setColorFilter(
                    ContextCompat.getColor(this, com.pelnevio.bibleoffline_pt_ra.R.color.md_theme_icons), PorterDuff.Mode.SRC_ATOP
                )
            }
        }

        val searchItem = menu.findItem(com.pelnevio.bibleoffline_pt_ra.R.id.search)
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        // Query text changes are delivered to onQueryTextChange on this activity.
        searchView.setOnQueryTextListener(this)

        MenuItemCompat.setOnActionExpandListener(searchItem,
            object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    // Restore the full list when the search is closed
                    try {
                        adapter.setNotes(notesInfo)
                    } catch (ex: Exception) {
                    }
                    return true
                }
            })
        return true
    }

    /**
     * Releases the cursor, the database helper and the ad view before the activity is destroyed.
     */
    override fun onDestroy() {
        cursor?.close()
        if (dbHelper != null) dbHelper!!.close()
        if (adView != null) adView!!.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
        }

    override fun onPause() {
        // Pauses ad refresh while the activity is not in the foreground.
        if (adView != null) adView!!.pause()
        super.onPause()
    }

    /**
     * Always filters from the full notesInfo list, not the previous result, so deleting characters
     * widens the results again.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        try {
            val filteredNotes = filterNotes(notesInfo, newText)
            adapter.setNotes(filteredNotes)
        } catch (ex: Exception) {
            Log.v("dicionario", ex.localizedMessage)
        }
        return true
    }

    /**
     * Returning false leaves the submit action to the SearchView's default handling; filtering
     * already happens as the user types.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onResume() {
        // Resumes the ad view that onPause paused.
        if (adView != null) adView!!.resume()
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // The helper is closed on every stop, while onDestroy closes the cursor and closes the
        // helper again.
        if (dbHelper != null) dbHelper!!.close()
    }

    /**
     * Uses the clicked view's id as the entry index and saves that entry's book, chapter and verse
     * under "livro", "cap" and "ver". For book "41N" with chapter 78, it stores chapter 5 and
     * verse 15 instead. commit writes synchronously.
     */
    private val itemClickListener = View.OnClickListener { view ->
        val clickedButtonId = view.id
        if (books[clickedButtonId]!!.contentEquals("41N")) {
            if (caps[clickedButtonId] == 78) {
                caps[clickedButtonId] = 5
                versions[clickedButtonId] = 15
            }
        }
        prefsEditor.putString("livro", books[clickedButtonId])
        prefsEditor.putInt("cap", caps[clickedButtonId] ?: 1)
        prefsEditor.putInt("ver", versions[clickedButtonId] ?: 1)
        prefsEditor.commit()
    }
}
