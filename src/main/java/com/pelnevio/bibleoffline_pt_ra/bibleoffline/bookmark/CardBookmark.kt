/*
 * Shows either the user's bookmarks or the verses highlighted in one marker color, using entries
 * from the "Options" shared preferences and verse text from the bible database. onCreate applies
 * the theme and builds colorOptions: a no-marker entry, then seven built-in colors, then each
 * custom color that parses. It then calls loadSelectedList, which picks a loader from the stored
 * "posicao" index. Each loader turns preference keys into sorted parallel arrays, builds SQL where
 * clauses, calls queryVerseTexts and wraps each row in a PassageRef for HighlightAdapter. Changing
 * the spinner entry, deleting a custom color or clearing everything commits preferences and calls
 * recreate, so every new list is built again by onCreate.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark

import app.adapters2.ColorItem
import app.adapters2.HighlightAdapter
import app.adapters2.PassageRef
import app.adapters2.ThemeUtils
import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import database.BibleDatabaseHelper
import app.binding.ActivityDevocionaisBinding as BookmarkBinding
import java.io.IOException
import java.util.Arrays
import java.util.HashSet
import adapters.ColorClickListener
import adapters.ColorAdapter

/**
 * Implements ColorClickListener so the ColorAdapter inside the menu spinner can report picks
 * through onColorClick.
 */
class CardBookmark : AppCompatActivity(), ColorClickListener {

    /**
     * Name of the shared preferences file that holds bookmarks, highlights, marker names, the
     * selected position, the theme mode and the purchase flag.
     */
    private val PREFS_NAME = "Options"
    private val LOG_TAG = "MyActivity"
    private val FRAGMENT_TAG = "BOOKMARK_FRAGMENT"

    // Filter options for selectable colored marker
    private val colorOptions = ArrayList<ColorItem>()
    private var markerPurple: String? = null

    // Theme mode read from the preferences; values >= 1 select a theme
    private var mode = 0

    /**
     * Hex codes of the custom colors as stored under "coresCustom"; deleteColorGroup reloads and
     * rewrites this set.
     */
    private var coresCustom: MutableSet<String?>? = null
    /**
     * List copy of coresCustom made in onCreate, so custom colors can be read by index when
     * colorOptions is built.
     */
    lateinit var coresCustomArray: List<String?>

    private lateinit var recyclerView: RecyclerView

    /**
     * Rows handed to HighlightAdapter; each loader replaces it with a new list, so it must be
     * filled before the adapter is created in onCreate.
     */
    private lateinit var recyclerItems: MutableList<Any>
    private lateinit var adapter: HighlightAdapter

    // Admob variables
    private var adView: AdView? = null
    private val columnCount = 8
    private val bannerHeight = 150
    private val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    private var noAds = false
    private var bannerLoaded = false
    private lateinit var binding: BookmarkBinding

    // Bible database
    private var dbHelper: BibleDatabaseHelper? = null
    /**
     * Parallel arrays: entry i of bookIds, titles, chapters and verses describes the same row, and
     * each loader reallocates all of them with the row count.
     */
    private lateinit var bookIds: Array<String>
    private lateinit var  bookNames: Array<String>
    private lateinit var titles: Array<String?>
    /**
     * Preference keys of the listed rows; they are zero-padded while sorting and rewritten without
     * padding afterwards.
     */
    private lateinit var bookmarkKeys: Array<String?>
    private lateinit var chapters: Array<Int>
    private lateinit var verses: Array<Int>
    /**
     * Spinner position read once in onCreate; onColorClick compares against it so that picking the
     * entry already shown does not reload.
     */
    private var selectedPosition: Int? = null
    private var themeFlag: Boolean? = null
    private var cursor: Cursor? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var rootLayout: ViewGroup? = null
    private lateinit var spinner: Spinner

    private var bibleVersion: String? = null
    private var markerYellow: String? = null
    private var markerRed: String? = null
    private var markerGreen: String? = null
    private var markerBlue: String? = null
    private var markerOrange: String? = null
    private var markerPink: String? = null

    private fun loadSelectedList() {
        // Position 0 is the bookmark list. Positions 1 to 7 map to the built-in color names in the
        // order onCreate adds them to colorOptions. Higher positions use the custom color's code,
        // so colorOptions must be filled before this runs. Example: position 4 loads the verses
        // highlighted "azul".
        val selectedPosition = prefs?.getInt("posicao", 0) ?: 0
        when (selectedPosition) {
            0 -> loadBookmarkList()
            1 -> loadCoreList("amarelo")
            2 -> loadCoreList("vermelho")
            3 -> loadCoreList("verde")
            4 -> loadCoreList("azul")
            5 -> loadCoreList("laranja")
            6 -> loadCoreList("rosa")
            7 -> loadCoreList("roxo")
            else -> loadCoreList(colorOptions[selectedPosition].code)
        }
    }

    private fun showDeleteColorDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.MarkerDeleteTItleDialog))
            .setMessage(getString(R.string.MarkerDeleteMessageDialog))
            .setPositiveButton(
                android.R.string.yes
            ) { obj, i -> deleteColorGroup(obj, i) }
            .setNegativeButton(
                android.R.string.no
            ) { obj, i -> ignoreDeleteResult(obj, i) }
            .show()
    }

    private fun deleteColorGroup(dialog: DialogInterface, which: Int) {
        // Reads the code of the custom color at the current position; a null code becomes the
        // empty string before matching.
        val selectedPosition = prefs?.getInt("posicao", 0) ?: 0
        var filter = colorOptions[selectedPosition].code

        val allPrefs = prefs!!
            .all
        val all: Set<String> = allPrefs.keys
        if(filter==null) filter=""

        // Removes every highlight under a "cores_" key whose value equals the code exactly;
        // highlights in other colors stay.
        for (k in all) {
            if(k.startsWith("cores_")){
                if((prefs?.getString(k, "error") ?: "error").contentEquals(filter)) {
                    prefsEditor?.remove(k)
                }
            }
        }

        // Also drops the code and its display name under "namemarker_", so the color is no longer
        // offered when onCreate runs again.
        coresCustom = prefs?.getStringSet("coresCustom", HashSet())
        coresCustom?.remove(filter)
        prefsEditor?.putStringSet("coresCustom", coresCustom)
        prefsEditor?.remove("namemarker_$filter")

        // Resets the position to 0 because the deleted color's index no longer exists. commit
        // writes synchronously, so the recreated activity reads the new values.
        prefsEditor?.putInt("posicao", 0)
        prefsEditor?.commit()
        backupManager?.dataChanged()

        recreate()

    }

    private fun ignoreDeleteResult(dialog: DialogInterface, which: Int){
    }

    private fun loadBannerOnce() {
        // The global layout listener fires on every layout pass. The flag limits loading to the
        // first pass, when the container already has a width for getAdSize.
        if (!bannerLoaded) {
            bannerLoaded = true
            loadBanner()
        }
    }

    private fun showClearAllDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.RemoverAllBookmarkTItleDialog))
            .setMessage(getString(R.string.RemoverAllBookmarkMessageDialog))
            .setPositiveButton(
                android.R.string.yes
            ) { obj, i -> clearAllBookmarks(obj, i) }
            .setNegativeButton(
                android.R.string.no
            ) { obj, i -> ignoreClearResult(obj, i) }
            .show()
    }

    private fun clearAllBookmarks(
        dialog: DialogInterface,
        which: Int
    ) {
        val allPrefs = prefs!!
            .all

        val all: Set<String> = allPrefs.keys

        // Removes only bookmark and highlight entries; the custom color list, marker names,
        // position and other settings keep their values.
        for (k in all) {
            if(k.startsWith("bookmark_") || k.startsWith("cores_")){
                prefsEditor!!.remove(k)
            }
        }
        // Commits before dataChanged so the backup request covers the removal, and before recreate
        // so the new instance finds nothing to list.
        prefsEditor!!.commit()
        backupManager!!.dataChanged() // Serviço de backup dos dados

        recreate()
    }

    private fun ignoreClearResult(dialog: DialogInterface, which: Int){

    }

    private fun getAdSize(): AdSize {
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density: Float = outMetrics.density
        // The container width is 0 before its first layout; in that case the full screen width is
        // used instead.
        var adWidthPixels: Float = binding.adViewContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Divides pixels by density to get dp for the adaptive size; for example, 1080 px at
        // density 2.625 gives 411 dp.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadBanner() {
        // adView exists only when noAds is false, and this method is reached only through the
        // layout listener set up in that same branch.
        adView!!.setAdUnitId(getString(R.string.banner_ad_unit_id))
        adView!!.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Maps the seven built-in Portuguese color names to their highlight color resources. Any other
     * value is treated as a hex code without the hash, so "FF8800" becomes #FF8800.
     * Color.parseColor throws IllegalArgumentException for a value it cannot parse.
     */
    fun getColorForName(colorType: String): Int {
        val backgroundColor: Int = resources.getColor(R.color.colorPrimaryLight)
        when {
            colorType.contentEquals("amarelo") -> {
                return resources.getColor(R.color.hColorYellow)
            }
            colorType.contentEquals("azul") -> {
                return resources.getColor(R.color.hColorBlue)
            }
            colorType.contentEquals("verde") -> {
                return resources.getColor(R.color.hColorGreen)
            }
            colorType.contentEquals("vermelho") -> {
                return resources.getColor(R.color.hColorRed)
            }
            colorType.contentEquals("laranja") -> {
                return resources.getColor(R.color.hColorOrange)
            }
            colorType.contentEquals("rosa") -> {
                return resources.getColor(R.color.hColorPink)
            }
            colorType.contentEquals("roxo") -> {
                return resources.getColor(R.color.hColorPurple)
            }
            else ->{
                return Color.parseColor("#"+colorType)
            }
        }
    }

    /**
     * Built-in names return the labels loaded in onCreate, which come from the Marker preferences
     * or the default strings. Custom codes look up "namemarker_" plus the code and fall back to
     * the NoMarker text.
     */
    fun getMarkerName(colorType: String): String? {
        // Fallback based on getString for general cases
        val notfound = getString(R.string.NoMarker)

        when {
            colorType.contentEquals("amarelo") -> {
                return markerYellow
            }
            colorType.contentEquals("azul") -> {
                return markerBlue
            }
            colorType.contentEquals("verde") -> {
                return markerGreen
            }
            colorType.contentEquals("vermelho") -> {
                return markerRed
            }
            colorType.contentEquals("laranja") -> {
                return markerOrange
            }
            colorType.contentEquals("rosa") -> {
                return markerPink
            }
            colorType.contentEquals("roxo") -> {
                return markerPurple
            }
            else ->{
                return prefs?.getString("namemarker_$colorType", notfound) ?: notfound
            }
        }
    }

    // Concatenates two arrays
    fun <T> concatArrays(first: Array<T>, second: Array<T>): Array<T> {
        // Arrays.copyOf extends the first array with nulls to the combined length, and the second
        // array is copied into that tail, so both keep their order.
        return Arrays.copyOf(first, first.size + second.size).also {
            System.arraycopy(second, 0, it, first.size, second.size)
        }
    }

    /**
     * Builds the bookmark rows from every preference key starting with "bookmark_". Keys have the
     * form bookmark_book_chapter_verse, and the verse part may be a range such as 16-18.
     */
    fun loadBookmarkList() {

        recyclerItems = ArrayList<Any>()

        val allPrefs = prefs!!
            .all

        val all: Set<String> = allPrefs.keys

        var bookmarksCount = 0
        for (key in all) {
            if(key.startsWith("bookmark_")){
                bookmarksCount++
            }
        }

        // With no bookmarks, a single placeholder row shows the NoBookmark text and points at the
        // book, chapter and verse last stored under "livro", "cap" and "ver".
        if(bookmarksCount==0) {
            titles = Array(1) { "" }
            bookIds = Array(1) { "" }
            chapters = Array(1) { 0 }
            verses = Array(1) { 0 }

            bookIds[0] = ThemeUtils.getBookIndex(prefs!!.getString("livro", "01O")).toString()
            chapters[0] = prefs!!.getInt("cap", 1)
            verses[0] = prefs!!.getInt("ver", 1)

            titles[0] = getString(R.string.NoBookmark)
            val item = PassageRef("", titles[0], "", bookIds[0].toInt(), chapters[0], verses[0], resources.getColor(R.color.colorWhite), "bookmark")
            recyclerItems.add(item)

        } else {
            Log.v("bookmark2","Renata $bookmarksCount")


            // Zero-padded keys, so that sorting follows book, chapter and verse order
            bookmarkKeys = arrayOfNulls(bookmarksCount)
            // Create filtered arrays for SQL query
            var filteredCount = 0
            for (key in all) {
                if (key.startsWith("bookmark_")) {
                    // Keys whose book or chapter is not a number are skipped. A bad verse falls
                    // back to 1, and a range keeps only its first number. Example:
                    // bookmark_1_10_16-18 becomes bookmark_001_010_016.
                    val parts = key.split("_")
                    var livro = ""
                    var capitulo = ""
                    var verso = "001"
                    try {
                        Log.v("Bookmark: ", key)
                        livro = String.format("%03d", parts[1].toInt())
                        capitulo = String.format("%03d", parts[2].toInt())
                    } catch (ex: Exception) {
                        // Invalid key; skip it
                        continue
                    }
                    try {
                        verso = String.format("%03d", parts[3].split("-")[0].toInt())
                    } catch (ex: Exception) {
                        // Keeps the default verse
                    }
                    try {
                        bookmarkKeys[filteredCount] = "bookmark_" + livro + "_" + capitulo + "_" + verso
                        filteredCount++
                    } catch (ex: Exception) {
                        continue
                    }
                }
            }

            // Skipped keys leave no empty slots behind.
            bookmarksCount = filteredCount
            bookmarkKeys = bookmarkKeys.copyOf(filteredCount)
            // Sorting the padded strings gives numeric order: bookmark_001_002_015 comes before
            // bookmark_001_010_002, which would not hold without padding.
            Arrays.sort(bookmarkKeys)

            titles = Array(bookmarksCount) { "" }
            bookIds = Array(bookmarksCount) { "" }
            chapters = Array(bookmarksCount) { 0 }
            verses = Array(bookmarksCount) { 0 }
            val color = IntArray(bookmarksCount)
            val typeMarker = Array(bookmarksCount) { "" }
            val nameMarker = Array(bookmarksCount) { "" }
            val haeder = Array(bookmarksCount) { "" }
            var whereQuery = ""
            var whereQueryA = ""
            var i = 0
            while (i < bookmarksCount) {
                try {
                    var key = bookmarkKeys[i]!!
                    // Parsing the parts back with toInt drops the padding, so the rewritten key,
                    // the header and the SQL values use plain numbers such as 1, 10 and 16.
                    val parts = key.split("_")

                    bookIds[i] = parts[1].toInt().toString()
                    chapters[i] = parts[2].toInt()
                    verses[i] = parts[3].toInt()

                    val livro = bookIds[i]
                    val capitulo = chapters[i]
                    val versiculo = verses[i]

                    key = "bookmark_" + livro + "_" + capitulo + "_" + versiculo
                    bookmarkKeys[i] = key

                    // Bookmark rows carry no color: a white background, the NoMarker name and the
                    // type "bookmark".
                    color[i] = resources.getColor(R.color.colorWhite)
                    nameMarker[i] = getString(R.string.NoMarker)
                    typeMarker[i] = "bookmark"

                    // The first 900 verses go into one query, the rest into a second one
                    if (i >= 900) {
                        // Each new clause is put in front of the others with OR, which does not
                        // change which rows match. bookNames is indexed by the book number taken
                        // from the key.
                        val book_name = ThemeUtils.getBookCode(bookIds[i].toInt())
                        whereQueryA = if (i == 900) " ( livro = '" + book_name + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') " else  " ( livro = '" + book_name + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') OR " + whereQueryA
                        haeder[i] = bookNames[bookIds[i].toInt()] + " " + chapters[i] + ":" + verses[i]
                    } else {
                        val livro_nome = ThemeUtils.getBookCode(bookIds[i].toInt())
                        whereQuery = if (i == 0) " ( livro = '" + livro_nome + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') " else " ( livro = '" + livro_nome + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') OR " + whereQuery
                        haeder[i] = bookNames[bookIds[i].toInt()] + " " + chapters[i] + ":" + verses[i]
                    }
                } catch (ex: Exception) {
                    // A row that fails to parse keeps its default values, and the loop moves on to
                    // the next index.
                    i++
                    continue
                }
                i++
            }

            // Each query returns rows ordered by book, chapter and verse, the same order as the
            // sorted keys. Joining the two results in sequence therefore lines titles up with the
            // other arrays by index when every verse is found.
            if (bookmarksCount > 900) {
                val half = bookmarksCount - 900
                val topHalf = arrayOfNulls<String>(half)

                val temp1: Array<String?> = queryVerseTexts(whereQuery,900)
                val temp2: Array<String?> = queryVerseTexts(whereQueryA,half)
                titles = concatArrays(temp1,temp2)
            } else {
                titles = queryVerseTexts(whereQuery,bookmarksCount)
            }

            // Each row combines the header, verse text and marker data that share the same index.
            for (i in 0 until bookmarksCount){
                val item = PassageRef(haeder[i], titles[i], nameMarker[i], bookIds[i].toInt(), chapters[i], verses[i], color[i], typeMarker[i])
                recyclerItems.add(item)
            }

        }
    }

    /**
     * Lists the verses highlighted with one color, taken from each "cores_book_chapter_verse" key
     * whose stored value starts with marker. Example: cores_43_3_16 with the value "azul" is
     * counted when marker is "azul".
     */
    fun loadCoreList(marker: String? ){

        recyclerItems = ArrayList<Any>()

        val allPrefs = prefs!!
            .all

        val all: Set<String> = allPrefs.keys
        var bookmarksCount = 0

        for (key in all) {
            if(key.startsWith("cores_") && prefs!!.getString(key, "error")!!.startsWith(marker!!)){
                bookmarksCount++
            }
        }

        // If no highlight matches, one placeholder row shows the NoHighlight text at the last read
        // position.
        if(bookmarksCount==0) {
            titles = Array(1) { "" }
            bookIds = Array(1) { "" }
            chapters = Array(1) { 0 }
            verses = Array(1) { 0 }

            bookIds[0] = ThemeUtils.getBookIndex(prefs!!.getString("livro", "01O")).toString()
            chapters[0] = prefs!!.getInt("cap", 1)
            verses[0] = prefs!!.getInt("ver", 1)

            titles[0] = getString(R.string.NoHighlight)
            val item = PassageRef("", titles[0], "", bookIds[0].toInt(), chapters[0], verses[0], resources.getColor(R.color.colorWhite), "cores")
            recyclerItems.add(item)

        } else {
            Log.v("bookmark2","Cores $bookmarksCount")


            // Zero-padded keys, so that sorting follows book, chapter and verse order
            bookmarkKeys = arrayOfNulls(bookmarksCount)
            // Create filtered arrays for SQL query
            var filteredCount = 0
            for (key in all) {
                if(key.startsWith("cores_")){
                    if(prefs!!.getString(key, "error")!!.startsWith(marker!!)){
                        // Pads book, chapter and verse to three digits so the sort below follows
                        // verse order; here the verse part is read as a plain number.
                        val parts = key.split("_")
                        val livro = String.format("%03d", parts[1].toInt())
                        val capitulo = String.format("%03d", parts[2].toInt())
                        val verso = String.format("%03d", parts[3].toInt())
                        bookmarkKeys[filteredCount] = "cores_" + livro +"_" + capitulo + "_" + verso
                        Log.v("Bookmark: ", key)
                        filteredCount++
                    }
                }
            }

            Arrays.sort(bookmarkKeys)


            titles = Array(bookmarksCount) { "" } // Before querying I need to create the variable for later
            bookIds = Array(bookmarksCount) { "" }
            chapters = Array(bookmarksCount) { 0 }
            verses = Array(bookmarksCount) { 0 }
            val color = IntArray(bookmarksCount)
            val typeMarker = Array(bookmarksCount) { "" }
            val nameMarker = arrayOfNulls<String>(bookmarksCount)
            val haeder = Array(bookmarksCount) { "" }
            var whereQuery = ""
            var whereQueryA = ""
            for (i in 0 until bookmarksCount) {
                val key = bookmarkKeys[i]!!
                val parts = key.split("_")

                bookIds[i] = parts[1].toInt().toString()
                chapters[i] = parts[2].toInt()
                verses[i] = parts[3].toInt()

                val livro = bookIds[i]
                val capitulo = chapters[i]
                val versiculo = verses[i]

                // The stored value is looked up with the unpadded key, the same form the highlight
                // was saved under.
                bookmarkKeys[i] = "cores_$livro"+"_$capitulo"+"_$versiculo"

                val stringMarker = prefs?.getString(bookmarkKeys[i], "error") ?: "error"
                // Color and label come from the row's own stored value, so both custom hex codes
                // and built-in names resolve.
                color[i] = getColorForName(stringMarker)
                nameMarker[i] = getMarkerName(stringMarker)
                println("Renata - cores - 1  - $marker")
                println("Renata - cores - 2  - $stringMarker")
                println("Renata - cores - 3  - ${nameMarker[i]}")
                println("Renata - cores - 4  - ${color[i]}")
                typeMarker[i] = "cores"

                // The first 900 verses go into one query, the rest into a second one
                if (i < 900) {
                    val book_name = ThemeUtils.getBookCode(bookIds[i].toInt())
                    whereQuery = if (i == 0) " ( livro = '" + book_name + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') " else " ( livro = '" + book_name + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') OR " + whereQuery
                    haeder[i] = bookNames[bookIds[i].toInt()] + " " + chapters[i] + ":" + verses[i]
                } else {
                    val book_name = ThemeUtils.getBookCode(bookIds[i].toInt())
                    whereQueryA = if (i == 900) " ( livro = '" + book_name + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') " else " ( livro = '" + book_name + "' and capitulo = '" + chapters[i] + "' and versiculo = '" + verses[i] + "') OR " + whereQueryA
                    haeder[i] = bookNames[bookIds[i].toInt()] + " " + chapters[i] + ":" + verses[i]
                }
            }

            // Uses the same split as loadBookmarkList: up to 900 verses go in whereQuery, the rest
            // in whereQueryA, and the two results are joined in order.
            if (bookmarksCount > 900) {
                val half = bookmarksCount - 900
                val topHalf = arrayOfNulls<String>(half)

                val temp1: Array<String?> = queryVerseTexts(whereQuery,900)
                val temp2: Array<String?> = queryVerseTexts(whereQueryA,half)
                titles = concatArrays(temp1,temp2)
            } else {
                titles = queryVerseTexts(whereQuery,bookmarksCount)
            }
            Log.v("Bookmark2: ", whereQuery)
            for (i in 0 until  bookmarksCount ){
                val item = PassageRef(haeder[i], titles[i], nameMarker[i], bookIds[i].toInt(), chapters[i], verses[i], color[i], typeMarker[i])
                recyclerItems.add(item)
            }
        }
    }

    /**
     * Runs one query on the "bible" table with the given where clause and returns the texto
     * column, with one slot per expected row; slots with no result stay null.
     */
    fun queryVerseTexts(pquery :String, integer: Int?): Array<String?> {
        val verseTitles = arrayOfNulls<String>(integer!!)
        // Creates a new helper on each call. Failures in createDatabase and openDatabase are
        // ignored, so a failed setup shows up only as null titles.
        dbHelper = BibleDatabaseHelper(this)
        try {
            dbHelper!!.createDatabase()
        } catch (ioe: IOException) {

        }
        try {
            dbHelper!!.openDatabase()
        } catch (sqle: SQLException) {

        }
        try {
            val db: SQLiteDatabase = dbHelper!!.writableDatabase
            Log.v("Bookmark2: ", pquery)
            // Orders results by book, chapter and verse, the order the callers' sorted keys use.
            cursor = db.query(
                "bible", arrayOf("texto"), pquery + " ORDER by livro,capitulo,versiculo", null, null, null, null
            )
            val count: Int = cursor?.count ?: 0
            for (i in 0 until count) {
                cursor?.moveToPosition(i)

                val text: String? = cursor?.getString(0)
                // Replaces U+FFFD with à, removes {~} markers, and empties the text between <n>
                // and </n> while keeping the tags themselves.
                verseTitles[i] =
                    text?.replace("\uFFFD", "\u00e0")
                        ?.replace("{~}", "")
                        ?.replace("(?<=<n>).*?(?=</n>)".toRegex(), "")

            }
        } catch (sqle: Exception) {

        } finally {
            // Closes the cursor and the helper whether or not the query succeeded.
            cursor?.close()
            dbHelper?.close()
        }
        return verseTitles
    }

    /**
     * Stores the chosen position and rebuilds the activity only when it differs from the position
     * read in onCreate. A back key down and up are sent to the root view of the clicked list
     * before recreate, and onCreate then reads the new position.
     */
    override fun onColorClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        println("Renata - cliquei - $position - ${selectedPosition}")
        if (selectedPosition==null || selectedPosition != position) {
            prefsEditor!!.putInt("posicao", position)
            prefsEditor!!.commit()

            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))

            recreate()
        }
    }

    /**
     * Preferences are read before super.onCreate because setTheme has to be called before the
     * views are created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Inicializa o BackupManager para backup dos dados
        backupManager = BackupManager(this)

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        bibleVersion = prefs?.getString("versaob", getString(R.string.default_bible_version))
        prefsEditor = prefs?.edit()

        themeFlag = true
        bookNames = ThemeUtils.getBookNames(bibleVersion, this)

        mode = prefs?.getInt("modo", 0) ?: 0
        noAds = prefs?.getBoolean("compra_noads", false) ?: false
        selectedPosition = prefs?.getInt("posicao", 0)

        if (mode >= 1) {
            // themeFlag is set to true just above, so the elvis default never applies here.
            setTheme(ThemeUtils.getThemeForMode(mode, themeFlag ?: true))
        }
        super.onCreate(savedInstanceState)

        binding = BookmarkBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle("")

        markerYellow = prefs?.getString("MarkerAmarelo",  getString(R.string.MarkerAmarelo))
        markerRed = prefs?.getString("MarkerVermelho" , getString(R.string.MarkerVermelho))
        markerGreen = prefs?.getString("MarkerVerde", getString(R.string.MarkerVerde))
        markerBlue = prefs?.getString("MarkerAzul", getString(R.string.MarkerAzul))
        markerOrange = prefs?.getString("MarkerLaranja", getString(R.string.MarkerLaranja))
        markerPink = prefs?.getString("MarkerRosa", getString(R.string.MarkerRosa))
        markerPurple = prefs?.getString("MarkerRoxo", getString(R.string.MarkerRoxo))

        // The order here fixes the spinner positions used by loadSelectedList: 0 is no marker, and
        // 1 to 7 are yellow, red, green, blue, orange, pink and purple. Built-in entries have an
        // empty code.
        colorOptions.add(ColorItem(getString(R.string.NoMarker), resources.getColor(R.color.colorPrimaryLight), ""))

        colorOptions.add(ColorItem(markerYellow, resources.getColor(R.color.hColorYellow), ""))
        colorOptions.add(ColorItem(markerRed, resources.getColor(R.color.hColorRed), ""))
        colorOptions.add(ColorItem(markerGreen, resources.getColor(R.color.hColorGreen), ""))
        colorOptions.add(ColorItem(markerBlue, resources.getColor(R.color.hColorBlue), ""))
        colorOptions.add(ColorItem(markerOrange, resources.getColor(R.color.hColorOrange), ""))
        colorOptions.add(ColorItem(markerPink, resources.getColor(R.color.hColorPink), ""))
        colorOptions.add(ColorItem(markerPurple, resources.getColor(R.color.hColorPurple), ""))

        coresCustom = prefs!!.getStringSet("coresCustom", HashSet<String?>())

        coresCustomArray = ArrayList<String?>(coresCustom!!)

        println("Renata - cores - $coresCustomArray")
        val numcores = coresCustomArray.size
        var markerNameLocal: String?

        for (currentIndex in 0 until numcores){
            // Each custom code is shown under its saved name, or "Marcador Teste" if none is
            // saved. A code that Color.parseColor rejects is skipped and gets no spinner position.
            markerNameLocal = prefs!!.getString("namemarker_" + coresCustomArray[currentIndex], "Marcador Teste")
            try {
                colorOptions.add(ColorItem(markerNameLocal, Color.parseColor("#"+coresCustomArray[currentIndex]),coresCustomArray[currentIndex]))
            } catch (ex: Exception){
                continue
            }
        }

        recyclerView = binding.recyclerView
        recyclerView.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = layoutManager

        recyclerItems = ArrayList<Any>()

        // Fills recyclerItems before the adapter is built from it.
        loadSelectedList()

        adapter = HighlightAdapter(this, recyclerItems, rootLayout)
        recyclerView!!.adapter = adapter

        if (!noAds) {
            // Configura o Adview do admob
            adView = AdView(this)

            // Create an ad listener to detect when the ad loads
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    binding.adViewContainer.setBackgroundColor(Color.BLACK)

                }
            })
            // Adds the banner to the container now but loads it only after layout, through
            // loadBannerOnce.
            binding.adViewContainer.addView(adView)

            // Carrega o banner somente apos o layout estar pronto
            binding.adViewContainer.viewTreeObserver.addOnGlobalLayoutListener { this@CardBookmark.loadBannerOnce() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_bookmark, menu)

        // Set up the spinner in the options menu (or app bar)
        val marker = menu.findItem(R.id.spinner_marker_type)

        // The spinner sits in the action view of the spinner_marker_type menu item.
        spinner = MenuItemCompat.getActionView(marker).findViewById<View>(R.id.options_spinner) as Spinner


        val adapter = ColorAdapter(
            this,
            R.layout.logo_layout,
            R.id.text_view,
            colorOptions,
            this,
            mode,true
        )
        spinner.adapter = adapter
        val position = prefs!!.getInt("posicao", 0)
        // Starts the spinner at the stored position, the same index loadSelectedList used to
        // choose the list.
        spinner.setSelection(position)

        // Deleting is offered only for custom colors
        menu.findItem(R.id.menu_delete).isVisible = (colorOptions[position].code != "")

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Destroys the ad view with the activity. The pause and resume overrides below forward
     * lifecycle changes to it, and each call is skipped when noAds left adView null.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes back. Delete asks to remove the current custom color, and clear all asks to
        // remove every bookmark and highlight. Both wait for the dialog's yes button.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.menu_delete -> {
                showDeleteColorDialog()
                true
            }
            R.id.menu_clear_all -> {
                showClearAllDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }


}
