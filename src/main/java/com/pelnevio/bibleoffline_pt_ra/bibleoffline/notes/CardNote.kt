/*
 * Shows the user's verse notes, stored in SharedPreferences under keys that contain "anotacoes_",
 * as a list that can be searched, shared as a text file or wiped. onCreate counts and parses those
 * keys into parallel arrays of book, chapter, verse and text. buildNotesInfo then joins the arrays
 * into VerseItem rows for NotesAdapter2. notesInfo keeps the full list: the SearchView filters it
 * on each change and restores it on collapse. A banner is created only when the "compra_noads"
 * preference is false, and it loads once after the first layout pass.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.VerseItem
import app.adapters2.NotesAdapter2
import app.adapters2.ThemeUtils
import app.binding.ActivityDevocionaisBinding as CardNoteBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import java.io.File
import java.io.FileWriter
import java.util.Locale

/**
 * Implements SearchView.OnQueryTextListener so the search box in the menu sends each edit to
 * onQueryTextChange.
 */
class CardNote : AppCompatActivity(), SearchView.OnQueryTextListener {

    private lateinit var binding: CardNoteBinding

    private val PREFS_NAME = "Options"
    /**
     * prefs, prefsEditor and backupManager are set at the start of onCreate; confirmDeleteNotes
     * uses them with !! and so relies on onCreate having run.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    private val fragmentTag = "NOTES_FRAGMENT"

    private var container: ViewGroup? = null

    /**
     * bookIds, bookNames-indexed titles, noteTexts, chapters and verses are parallel: index n in
     * each array describes the same note, and bookIds holds the book number as a decimal string
     * used to index bookNames.
     */
    private var bookIds: Array<String>? = null
    private var bookNames: Array<String>? = null
    private var noteTexts: Array<String>? = null
    /**
     * Only initialised when at least one note key exists.
     */
    private lateinit var noteKeys: MutableList<String>
    private var chapters: Array<Int?>? = null
    private var verses: Array<Int?>? = null
    private var bibleVersion: String? = null

    /**
     * True while the list shows the single placeholder row; it blanks titles and is passed on to
     * the adapter.
     */
    private var noNotes = false

    private var themeMode = 0

    private var adapter: NotesAdapter2? = null
    /**
     * Full unfiltered list, reassigned by buildNotesInfo; search filters from it and collapsing
     * the search restores it.
     */
    private lateinit var notesInfo: MutableList<VerseItem>
    private var currentNotes: List<VerseItem>? = null

    /**
     * Reads index n from every parallel array. If any access throws, the loop stops and the list
     * keeps only the rows built before it. Example: bookIds[n]="43", chapters[n]=3, verses[n]=16
     * gives the title bookNames[43] + " 3:16".
     */
    private fun buildNotesInfo(notes: Array<String>): List<VerseItem> {
        notesInfo = ArrayList()
        try {
            var n = 0
            val itemCount = notes.size
            while (n < itemCount) {
                val dados = VerseItem()
                dados.note = notes[n]
                // Title shows "book chapter:verse", left empty for the placeholder entry
                dados.title =
                    if (noNotes) "" else bookNames!![bookIds!![n].toInt()] + " " + chapters!![n] + ":" + verses!![n]
                dados.book = bookIds!![n].toInt()
                dados.chapter = chapters!![n]
                dados.verse = verses!![n]
                notesInfo.add(dados)
                n++
            }
        } catch (e: Exception) {
        }
        return notesInfo
    }

    /**
     * Shares currentNotes, which is set once in onCreate. Search never changes it, so the file
     * always holds the full list, with each entry written as a title line, a note line and a blank
     * line.
     */
    private fun shareNotes() {
        try {
            val allNotes = currentNotes
            var dados = ""
            if (allNotes != null) {
                for (h in allNotes) {
                    dados += h?.title + "\n" + h?.note + "\n\n"
                }
            }

            val extFilesDir = applicationContext.externalCacheDir
            val arquivo = File(extFilesDir, getString(R.string.app_name) + "-" + getString(R.string.notes) + ".txt")
            // append=false overwrites the file left by an earlier share.
            val gravar = FileWriter(arquivo, false)
            gravar.use { it.write(dados) }

            // The authority must match the FileProvider declared for this app, or getUriForFile
            // throws and the catch below logs the error and ends the share.
            val fileUri: Uri = FileProvider.getUriForFile(
                applicationContext,
                applicationContext.packageName + ".provider",
                arquivo
            )

            val target = Intent(Intent.ACTION_SEND)
            target.type = "text/plain"
            target.putExtra(Intent.EXTRA_STREAM, fileUri)
            target.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.app_name) + " - " + getString(R.string.notes)
            )
            val intent = Intent.createChooser(target, getString(R.string.notas_out_app))
            startActivity(intent)
        } catch (e: Exception) {
            Log.e("CardNote", "Sharing notes failed", e)
        }
    }

    /**
     * Case-insensitive substring match on note text or title, using the default locale, and
     * keeping the input order. An empty query matches every item because contains("") is true.
     */
    private fun filterNotes(modelList: List<VerseItem>, query: String): List<VerseItem> {
        val lowerCaseQuery = query.lowercase(Locale.getDefault())
        val filteredModelList: MutableList<VerseItem> = ArrayList()
        for (model in modelList) {
            val text = model.note.lowercase(Locale.getDefault())
            val title = model.title.lowercase(Locale.getDefault())
            if (text.contains(lowerCaseQuery) || title.contains(lowerCaseQuery)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }

    // Asks before removing every stored note
    private fun confirmDeleteNotes() {
        // Removes every key containing "anotacoes_" and commits synchronously before notifying
        // backup and calling recreate. The rebuilt activity therefore reads the emptied
        // preferences and shows the placeholder row.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.menu_delete_notes))
            .setMessage(getString(R.string.delete_all_notes_message))
            .setPositiveButton(android.R.string.yes) { _: DialogInterface?, _: Int ->
                val chaves = prefs!!.all
                for (chave in chaves.keys) {
                    if (chave.contains("anotacoes_")) {
                        prefsEditor!!.remove(chave)
                    }
                }
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                recreate()
            }
            .setNegativeButton(android.R.string.no) { dialog: DialogInterface, which: Int -> }
            .show()
    }

    // =========================
    // BANNER
    // =========================
    private fun getAdSize(): AdSize {
        // Converts the banner width from pixels to dp for the adaptive size. Example: a width of
        // 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        // Container width, or screen width while the container is not laid out yet
        var adWidthPixels = binding.adViewContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private var bannerLoaded = false
    /**
     * The global layout listener fires on every layout pass, and this flag keeps the ad request to
     * one.
     */
    private fun loadBannerOnce() {
        if (!bannerLoaded) {
            bannerLoaded = true
            loadBanner()
        }
    }
    private lateinit var adView: AdView
    private var noAds = false
    /**
     * Requires adView to be initialised; it is only reached through the listener that onCreate
     * adds right after creating adView.
     */
    private fun loadBanner() {
        adView.setAdUnitId(getString(R.string.ad_unit_id_banner))
        adView.setAdSize(getAdSize())

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * The theme is applied before super.onCreate and inflation so that the views are built with
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        bibleVersion = prefs?.getString("versaob", getString(R.string.acf))
        bookNames = ThemeUtils.getBookNames(bibleVersion, this)
        themeMode = prefs?.getInt("modo", 0) ?: 0
        noAds = prefs?.getBoolean("compra_noads", false) ?: false

        prefsEditor = prefs?.edit()
        if (themeMode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(themeMode, true))
        }

        super.onCreate(savedInstanceState)

        binding = CardNoteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Note keys look like anotacoes_<book>_<chapter>_<verse>
        val chaves = prefs!!.all
        // The arrays below are sized from this count, so slots for keys that fail to parse stay ""
        // or null.
        var totalNotes = 0
        for (key in chaves.keys) {
            if (key.contains("anotacoes_")) {
                totalNotes++
            }
        }
        var n = 0

        // Placeholder row: the book comes from ThemeUtils.getBookIndex on the "livro" preference,
        // and the chapter and verse come from "cap" and "ver", each defaulting to 1.
        if (totalNotes == 0) {
            noteTexts = Array(1) { "" }
            bookIds = Array(1) { "" }
            chapters = arrayOfNulls(1)
            verses = arrayOfNulls(1)
            bookIds!![0] = ThemeUtils.getBookIndex(prefs?.getString("livro", "01O")).toString()
            chapters!![0] = prefs?.getInt("cap", 1) ?: 1
            verses!![0]   = prefs?.getInt("ver", 1) ?: 1
            noteTexts!![0] = getString(R.string.nonotes)
            noNotes = true
        } else {
            noNotes = false
            noteKeys = ArrayList()
            for (key in chaves.keys) {
                if (key.contains("anotacoes_")) {
                    try {
                        Log.v("Notas 0", key)
                        // Parts are [0] prefix, [1] book, [2] chapter, [3] verse, and a literal
                        // "null" part becomes 1. A key with fewer than four parts or a non-numeric
                        // part throws, is logged and is skipped.
                        val splited = key.split("_").toTypedArray()
                        Log.v("Notas 0", "" + splited.size)
                        if (splited[1].contentEquals("null")) {
                            splited[1] = "1"
                        }
                        if (splited[2].contentEquals("null")) {
                            splited[2] = "1"
                        }
                        if (splited[3].contentEquals("null")) {
                            splited[3] = "1"
                        }
                        // Zero-padded so that sorting the keys orders by book, chapter and verse
                        val val1 = String.format("%03d", splited[1].toInt())
                        val val2 = String.format("%03d", splited[2].toInt())
                        Log.v("Notas 100", "Nao deu pau")
                        val val3 = String.format("%03d", splited[3].toInt())
                        Log.v("Notas 101", "Deu pau")
                        // Example: "anotacoes_1_10_2" becomes "anotacoes_001_010_002"; without the
                        // padding, "10" would sort before "2".
                        noteKeys.add("anotacoes_" + val1 + "_" + val2 + "_" + val3)
                    } catch (exception: Exception) {
                        Log.v("Notas 0", exception.toString())
                    }
                }
            }
            try {
                // Lexicographic sort of the padded keys, which matches numeric order while each
                // part stays at three digits or fewer.
                noteKeys.sort()
                noteTexts = Array(totalNotes) { "" }
                bookIds = Array(totalNotes) { "" }
                chapters = arrayOfNulls(totalNotes)
                verses = arrayOfNulls(totalNotes)
                n = 0
                val listSize = noteKeys.size
                while (n < listSize) {
                    Log.v("Notas 05", noteKeys[n] + " " + n)
                    val splited = noteKeys[n].split("_").toTypedArray()
                    if (splited[1].contentEquals("null")) {
                        splited[1] = "1"
                    }
                    if (splited[2].contentEquals("null")) {
                        splited[2] = "1"
                    }
                    if (splited[3].contentEquals("null")) {
                        splited[3] = "1"
                    }
                    // toInt().toString() strips the padding, for example "001" becomes "1".
                    bookIds!![n] = splited[1].toInt().toString()
                    chapters!![n] = splited[2].toInt()
                    verses!![n] = splited[3].toInt()
                    // Back to the unpadded key under which the note is stored
                    noteKeys[n] = "anotacoes_" + bookIds!![n] + "_" + chapters!![n] + "_" + verses!![n]
                    // A key that cannot be found yields the text "error".
                    noteTexts!![n] = prefs?.getString(noteKeys[n], "error") ?: "error"
                    n++
                }
            } catch (e: Exception) {
                Log.v("Notas 1", e.toString())
            }
        }

        // create new recycler list
        val listNoteRV = binding.recyclerView
        listNoteRV.setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        llm.setOrientation(RecyclerView.VERTICAL)
        listNoteRV.layoutManager = llm

        // Placeholder entry when no notes could be read
        if (noteTexts == null) {
            noNotes = true
            noteTexts = Array(1) { "" }
            noteTexts!![0] = getString(R.string.nonotes)
        }

        // build notes info list and create adapter
        val notas = buildNotesInfo(noteTexts!!)
        // Kept for shareNotes, which must not see filtered results.
        currentNotes = notas
        // The adapter gets the noNotes flag so it can treat the placeholder row differently.
        adapter = NotesAdapter2(notas, this, container, noNotes)
        listNoteRV.adapter = adapter

        title = getString(R.string.app_name)

        // adView is created only here, which is why the lifecycle methods check isInitialized.
        if (!noAds) {
            adView = AdView(this)
            // The container background turns black only once an ad has actually loaded.
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    binding.adViewContainer.setBackgroundColor(Color.BLACK)
                }
            })
            binding.adViewContainer.addView(adView)
            // Loading waits for layout so that getAdSize can read a real container width.
            binding.adViewContainer.viewTreeObserver.addOnGlobalLayoutListener { loadBannerOnce() }
        }
    }

    // =========================
    // SEARCH / MENU
    // =========================

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_notes, menu)

        // Tint action icons on light themes
        val isLightTheme = ThemeUtils.usesWhiteToolbarIcons(themeMode)
        if (isLightTheme) {
            val white = ContextCompat.getColor(this, R.color.white)
            // Each icon is mutated before tinting so the colour filter does not spread to other
            // users of the same drawable.
            for (i in 0 until menu.size()) {
                val icon = menu.getItem(i).icon
                if (icon != null) {
                    icon.mutate()
                    icon.setColorFilter(white, PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        // find and configure SearchView
        val searchItem = menu.findItem(R.id.menu_search_notes)
        // The cast requires the menu's search item to have a SearchView as its action view.
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.setOnQueryTextListener(this)

        // restore full list when search collapsed
        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Collapsing the search puts the full list back after filtering.
                adapter!!.setNotes(notesInfo)
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.menu_share_notes -> {
                shareNotes()
                true
            }
            R.id.menu_delete_notes -> {
                confirmDeleteNotes()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // =========================
    // BANNER LIFECYCLE
    // =========================
    override fun onResume() {
        super.onResume()
        // Guarded because adView exists only when ads are enabled.
        if (::adView.isInitialized) adView.resume()
    }
    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) adView.pause()
    }
    override fun onDestroy() {
        super.onDestroy()
        if (::adView.isInitialized) adView.destroy()
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens on every change.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Always filters the full notesInfo rather than the previous result, so deleting
        // characters widens the matches again.
        val filteredModelList = filterNotes(notesInfo, newText)
        adapter!!.setNotes(filteredModelList)
        return true
    }
}
