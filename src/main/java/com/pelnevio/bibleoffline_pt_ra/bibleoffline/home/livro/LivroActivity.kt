/*
 * Shows a three-tab picker for books, chapters and verses, and on a verse pick saves the position
 * and opens the reader. onCreate reads the last position and options from the "Options"
 * preferences, orders the book names, sizes the grids from the screen width and counts chapters
 * and verses with grouped database queries. LivroPagerAdapter builds each page from the activity's
 * shared fields: bookCode, chapter, chapterCount, verseCount, bookNames, bookIndices and gridOn.
 * Each pick updates those fields and the preferences, then calls notifyDataSetChanged, which
 * rebuilds every page, and moves to the next tab. The search box filters the book list, and a
 * banner ad is shown unless "compra_noads" is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro

import app.adapters2.BookInfo
import app.adapters2.ChapterAdapter2
import app.adapters2.ChapterGridAdapter
import app.adapters2.IndexComparator
import app.adapters2.ItemAdapter
import app.adapters2.LetterTileDrawable
import app.adapters2.ThemeUtils
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.binding.ButtonFabBinding
import app.binding.TabPagerBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history.HistoryActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import database.BibleDatabaseHelper
import java.io.IOException
import java.text.Normalizer
import java.util.Arrays
import java.util.Locale

/**
 * Implements OnQueryTextListener so the search view in the menu can filter the book list on the
 * first tab.
 */
class LivroActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private lateinit var analytics: FirebaseAnalytics

    private var adView: AdView? = null
    /**
     * Read from preferences in onCreate. When true, no AdView is created and the FAB keeps its
     * normal bottom margin.
     */
    var compra_noads = false
    /**
     * The global layout listener fires on every layout pass and is never removed, so this flag
     * makes loadBanner run only once.
     */
    private var bannerLoaded = false

    private lateinit var binding : TabPagerBinding
    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager

    private lateinit var context: Context
    /**
     * Set once in onCreate from the screen width and used by every GridLayoutManager built in the
     * pager.
     */
    var gridColumns = 0
    /**
     * Row count of a query grouped by chapter. ChapterGridAdapter reads it to size the chapter
     * grid, so it must be updated before notifyDataSetChanged rebuilds page 1.
     */
    var chapterCount = 0
    /**
     * Row count of a query grouped by verse. It sizes the verse grid on page 2 and must be set
     * before that page is rebuilt.
     */
    var verseCount = 0
    /**
     * Chapter number, starting at 1. It is set from the chapter click and read by the verse click
     * to build the analytics id.
     */
    var chapter = 0
    var verse = 0
    /**
     * Current book code. It comes from preferences at start and is replaced by each book pick.
     */
    var bookCode: String? = null
    internal var linguaBan: String? = null
    lateinit var adapter: ItemAdapter
    lateinit var chapterGridAdapter: ChapterGridAdapter
    lateinit var chapterAdapter: ChapterAdapter2

    /**
     * Items for the list mode of page 0. instantiateItem rebuilds it, the search filters a copy of
     * it, and collapsing the search puts it back into the adapter.
     */
    private var books = ArrayList<BookInfo>()
    lateinit var dbHelper: BibleDatabaseHelper
    /**
     * Book names in display order, which is alphabetical when sortOrder is 1.
     */
    lateinit var bookNames: Array<String>
    lateinit var shortBookNames: Array<String>
    /**
     * Maps a display position to the canonical book index. For example, if the name now shown at
     * position 0 was originally at position 5, bookIndices[0] is 5.
     */
    lateinit var bookIndices: Array<Int>
    var sortOrder: Int = 0
    /**
     * Theme mode read from preferences. Values of 1 and above pick a theme in onCreate, and modes
     * 1 and 15 also change text colors.
     */
    internal var modo = 0
    /**
     * True when page 0 shows a grid of short names instead of the detailed list. It is re-read
     * from preferences whenever a page is built.
     */
    var gridOn: Boolean = false

    lateinit var searchItem: MenuItem
    lateinit var sortItem: MenuItem
    private val tag = "maintag"

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned first because the backup manager, preferences and book name lookups below all
        // use it.
        context = this

        backupManager = BackupManager(context)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()

        // get last read verse id set in the preferences
        bookCode = prefs.getString("livro", "01O")
        chapter = prefs.getInt("cap", 1)
        verse = prefs.getInt("ver", 1)
        linguaBan = prefs.getString("versaob", getString(R.string.PREF_INICIAL_LINGUA))
        bookNames = ThemeUtils.getBookNames(linguaBan, context)
        // Placeholder values only; both branches of the sort check below fill or replace this
        // array.
        bookIndices = Array(bookNames.size) { 0 }
        sortOrder = prefs.getInt("sort", 0)
        modo = prefs.getInt("modo", 0)
        // A one-shot flag. When it is 1, the chapters tab opens and the flag is reset to 0 further
        // down.
        val intentCap = prefs.getInt("tabcapo", 0)

        compra_noads = prefs.getBoolean("compra_noads", false)
        gridOn = prefs.getBoolean("gridon", false)

        // Short names come from the Portuguese array only when the version matches "pt"; every
        // other version uses the English array.
        if (ThemeUtils.checkLingua(linguaBan, "pt")) {
            shortBookNames = resources.getStringArray(R.array.array_bookshortnames_pt)
        }else{
            shortBookNames = resources.getStringArray(R.array.array_bookshortnames_en)
        }

        // Appends this activity's simple name to a numbered list in preferences. For example, with
        // a size of 3 it writes "tfragment_3" and raises the size to 4; commit writes
        // synchronously.
        val basicPos = prefs.getInt("tfragment_size", 0)

        prefsEditor.putString(
            "tfragment_" + basicPos,
            "" + LivroActivity::class.java.simpleName
        )
        prefsEditor.putInt("tfragment_size", basicPos + 1)
        prefsEditor.commit()

        // setTheme must come before super.onCreate and inflation so the views use it. Mode 0 keeps
        // the theme set for the activity.
        if (modo >= 1) {
            setTheme(ThemeUtils.getThemeForMode(modo, true))
        }

        super.onCreate(savedInstanceState)
        binding = TabPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        analytics = FirebaseAnalytics.getInstance(this)

        // sort book names alphabetically, ignoring accents
        if (sortOrder == 1) {
            val bookNamesForSort = Array(bookNames.size) { "" }
            val newOrder = Array(bookNames.size) { "" }

            for ((i, s) in bookNames.withIndex()) {
                // NFD splits accented letters into a base letter plus a combining mark. The regex
                // on the next line then removes every non-ASCII character, so "Êxodo" is sorted as
                // "Exodo".
                val nfdNormalizedString = Normalizer.normalize(s, Normalizer.Form.NFD)
                bookNamesForSort[i] = nfdNormalizedString
                bookNamesForSort[i] = Regex("[^\\p{ASCII}]").replace(nfdNormalizedString, "")
            }
            // wordIndexes is sorted with a comparator built from the stripped names. After that,
            // newOrder[i] takes the original name at wordIndexes[i], so sorting ignores accents
            // but the displayed names keep them.
            val comparator = IndexComparator(bookNamesForSort)
            val wordIndexes = comparator.indices()
            Arrays.sort(wordIndexes, comparator)
            for (i in bookNames.indices)
                newOrder[i] = bookNames[wordIndexes[i]]

            bookNames = newOrder
            // Keeps the sorted index array so that a display position can still be turned into the
            // canonical book code.
            bookIndices = wordIndexes

        } else {
            // Unsorted order: display position and canonical index are the same.
            for (i in bookNames.indices) {
                bookIndices[i] = i
            }
        }

        // Create adapter for the pages of the ViewPager
        val pagerAdapter = LivroPagerAdapter()
        binding.viewPager.adapter = pagerAdapter

        binding.tabLayout.setFittingChildren(true)
        binding.tabLayout.setTabType(SlidingTabLayout.TabType.TEXT)
        // Modes 1 and 15 keep the tab layout's default title color. The same two modes switch the
        // intro button text to white further down.
        if (modo != 1 && modo != 15)
            // color resource id
            binding.tabLayout.setTitleColor(R.color.tab_title_color)

        val color = ThemeUtils.getColorFromAttr(this, R.attr.accentColor)
        binding.tabLayout.setSelectedIndicatorColors(color)

        binding.tabLayout.setViewPager(binding.viewPager)

        binding.tabLayout.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // Called repeatedly while swiping. Invalidating the menu reruns onCreateOptionsMenu,
            // so the search and sort items match the page being shown.
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                invalidateOptionsMenu()
            }

            override fun onPageScrollStateChanged(state: Int) {}

            // Hides the keyboard left open by the search field. Search and sort are hidden on the
            // chapter and verse pages, and on page 0 search is shown only in list mode.
            override fun onPageSelected(position: Int) {
                try {
                    val inputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(
                        currentFocus!!.windowToken, 0
                    )
                    if (position > 0) {
                        searchItem.isVisible = false
                        sortItem.isVisible = false
                    } else {
                        searchItem.isVisible = !gridOn
                    }
                } catch (e: Exception) {

                }

            }
        })

        // Width in pixels decides the column count. For example, 600 gives 600/80 = 7, 1000 gives
        // 1000/120 = 8, and 1440 gives 1440/228 = 6.
        val width = windowManager.defaultDisplay.width
        gridColumns = when {
            width < 720 -> width / 80
            width < 1024 -> width / 120
            else -> width / 228
        }

        dbHelper = BibleDatabaseHelper(context)
        try {
            // The database must be created before openDatabase. An IOException here becomes an
            // Error, which ends the activity.
            dbHelper.createDatabase()
        } catch (ioe: IOException) {
            throw Error("Unable to create database")
        }
        dbHelper.openDatabase()

        try {
            val db = dbHelper.writableDatabase
            // Grouping by "capitulo" gives one row per chapter, so the count is the number of
            // chapters in the book; a book with 50 chapters returns 50 rows.
            var cursor = db.query(
                "bible",
                arrayOf("livro", "capitulo", "versiculo", "texto"),
                "livro = ?", arrayOf(bookCode.toString()), "capitulo", null, null
            )
            chapterCount = cursor.count
            cursor.close()
            // Grouped by "versiculo" within the saved chapter, so the count is that chapter's
            // number of verses.
            cursor = db.query(
                "bible",
                arrayOf("livro", "capitulo", "versiculo", "texto"),
                "livro = ? and capitulo = ?", arrayOf(bookCode.toString(), chapter.toString()),
                "versiculo", null, null
            )
            verseCount = cursor.count
            cursor.close()

        } catch (t: Exception) {
        }

        // A caller can open the chapters tab directly by passing the extra "tabcap" with the same
        // value.
        val tabcap = intent.getStringExtra("tabcap")
        if (tabcap != null) {
            if (tabcap.contentEquals("tabcap")) binding.viewPager.currentItem = 1
        }

        if (intentCap == 1) {
            binding.viewPager.currentItem = 1
            // Cleared right away so that the next time the activity opens, it starts on the books
            // tab again.
            prefsEditor.putInt("tabcapo", 0)
            prefsEditor.commit()
        }

        binding.viewPager.offscreenPageLimit = 0

        // The banner is only built for users without the no-ads purchase.
        if (!compra_noads) {

            adView = AdView(this)
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The frame behind the banner turns black only after an ad has loaded.
                    binding.frameLayout.setBackgroundColor(Color.BLACK)
                }
            }

            binding.frameLayout.addView(adView)
            // adSize reads the frame's width, which is only known after layout, so the first load
            // waits for the first global layout.
            binding.frameLayout.viewTreeObserver.addOnGlobalLayoutListener {
                if (!bannerLoaded) {
                    bannerLoaded = true
                    loadBanner()
                }
            }

        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Clearing first avoids duplicate items, since invalidateOptionsMenu calls this method
        // again on every page scroll.
        menu.clear()
        menuInflater.inflate(R.menu.activity_livro, menu)
        try {
            // mutate gives each icon its own drawable state, so the black tint for light themes
            // does not change other users of the same resource.
            if (ThemeUtils.isLightTheme(modo)) {
                val m = menu.size()
                for (i in 0 until m) {
                    val drawable = menu.getItem(i).icon
                    if (drawable != null) {
                        drawable.mutate()
                        drawable.setColorFilter(ContextCompat.getColor(this, R.color.black_icon), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }


            // These lateinit fields are set here. onPageSelected uses them only inside its try
            // block, because it can run before the menu exists.
            searchItem = menu.findItem(R.id.action_search)
            sortItem = menu.findItem(R.id.action_sort)
            val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
            searchView.setOnQueryTextListener(this)
            MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                // Collapsing the search view puts the full book list back into the adapter. The
                // adapter exists only after page 0 was built in list mode.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    adapter.replaceItems(books)
                    return true
                }
            })
            // Applies the same visibility rules as onPageSelected to the page shown when the menu
            // is rebuilt.
            if (binding.viewPager.currentItem > 0) {
                searchItem.isVisible = false
                sortItem.isVisible = false
            } else {
                searchItem.isVisible = !gridOn
            }
        } catch (e: Exception) {
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            // Releases the banner's resources together with the activity.
            adView!!.destroy()
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_history -> {
                this.startActivity(
                    Intent(this, HistoryActivity::class.java)
                )

                return true
            }
            // Toggles the stored sort between 0 and 1, then restarts the activity with the same
            // intent, so onCreate rebuilds bookNames and bookIndices in the new order.
            R.id.action_sort -> {
                sortOrder = prefs.getInt("sort", 0)
                if (sortOrder == 0) {
                    prefsEditor.putInt("sort", 1)
                    prefsEditor.commit()
                    sortOrder = 1
                } else {
                    prefsEditor.putInt("sort", 0)
                    prefsEditor.commit()
                    sortOrder = 0
                }
                finish()
                startActivity(intent)
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPause() {
        super.onPause()
        // onPause and onResume pass the activity's lifecycle on to the banner.
        if (adView != null) adView!!.pause()
    }

    /**
     * Filters on every keystroke. An empty query leaves the adapter's current items in place, and
     * the full list returns when the search view collapses.
     */
    override fun onQueryTextChange(newText: String): Boolean {

        val filteredModelList = filterBooks(books, newText)
        if (newText.length >= 1) adapter.replaceItems(filteredModelList)
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves the submit action to the SearchView; filtering already happens as
        // the text changes.
        return false
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) adView!!.resume()
    }

    /**
     * Unlike the sort in onCreate, this removes only combining diacritical marks and keeps any
     * other non-ASCII characters. For example, "Gênesis" becomes "Genesis".
     */
    fun stripAccents(s: String): String {
        val nfdNormalizedString = Normalizer.normalize(s, Normalizer.Form.NFD)
        val regex = "[\\p{InCombiningDiacriticalMarks}]".toRegex()
        return regex.replace(nfdNormalizedString, "")
    }

    /**
     * The positive button opens SubApostolicaActivity; the negative button only closes the dialog.
     */
    fun showSubscribeDialog() {
        val context: Context = this
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.str_dhapostolica_desc))
            .setTitle(getString(R.string.str_dhapostolica_titulo))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.str_item_histories),
                DialogInterface.OnClickListener { dialog, id ->
                    context.startActivity(Intent(context, SubApostolicaActivity::class.java))
                }
            )
            .setNegativeButton(getString(R.string.str_now),
                DialogInterface.OnClickListener { dialog, id ->}
            )
            .show()
    }

    /**
     * Lowercases and strips accents from both the query and each title, then keeps the books whose
     * title contains the query, in their original order. For example, "exo" matches "Êxodo". If an
     * exception occurs, the matches found so far are returned.
     */
    private fun filterBooks(listData: List<BookInfo>, query: String): ArrayList<BookInfo> {
        val books = ArrayList<BookInfo>()
        try {
            val lowerCaseQuery = stripAccents(query.lowercase(Locale.getDefault()))
            var text: String
            for (book in listData){
                text = stripAccents(book.title.lowercase(Locale.getDefault()))
                if (text.contains(lowerCaseQuery)) {
                    books.add(book)
                }
            }
        } catch (e: Exception) {}

        return books
    }

    // Determine the screen width (less decorations) to use for the ad width.
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            // Converts pixels to density-independent pixels for the adaptive banner. For example,
            // 1080 px at density 2.625 gives 411.
            val density = outMetrics.density
            var adWidthPixels = binding.frameLayout.width.toFloat()

            // If the ad hasn't been laid out yet, use the screen width
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)

        }

    /**
     * The ad unit id and size must be set before loadAd. This runs only after layout, so the frame
     * width used by adSize is real.
     */
    private fun loadBanner() {
        try {
            adView!!.adUnitId = getString(R.string.ad_banner_id)
            adView!!.setAdSize(adSize)
            val request = AdRequest.Builder().build()
            adView!!.loadAd(request)
        } catch (e: Exception) {}
    }

    /**
     * Three pages. Each one is built from scratch using the activity's current fields, and
     * getItemPosition makes every page rebuild after notifyDataSetChanged.
     */
    inner class LivroPagerAdapter : PagerAdapter() {

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> getString(R.string.PREF_BOOKS)
                1 -> getString(R.string.str_item_chapters)
                2 -> getString(R.string.tab_caps_verses)
                else -> super.getPageTitle(position)
            }
        }

        override fun getCount(): Int {
            return 3
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the inflated view itself, so the view is its own key.
            return obj === view
        }

        /**
         * All three pages inflate the same layout. The position decides whether it shows the book
         * list or grid, the chapter grid or the verse grid.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = layoutInflater
            val layout = inflater.inflate(R.layout.button_fab, container, false)
            val fabbinding = ButtonFabBinding.bind(layout)

            // Re-read on each build so the FAB icon and the page 0 mode follow the value the FAB
            // last saved.
            gridOn = prefs.getBoolean("gridon", false)
            if (gridOn) {
                fabbinding.fabAction.setImageResource(R.drawable.ic_library_books_white_24px)
            } else {
                fabbinding.fabAction.setImageResource(R.drawable.ic_grid_view_white_24px)
            }
            // Flips the stored grid mode, rebuilds all pages and returns to page 0, where the new
            // mode is read.
            fabbinding.fabAction.setOnClickListener { view ->
                if (gridOn) {
                    prefsEditor.putBoolean("gridon", false)
                    prefsEditor.commit()
                    binding.viewPager.adapter!!.notifyDataSetChanged()
                    binding.viewPager.currentItem = 0
                } else {
                    prefsEditor.putBoolean("gridon", true)
                    prefsEditor.commit()
                    binding.viewPager.adapter!!.notifyDataSetChanged()
                    binding.viewPager.currentItem = 0
                }
            }

            fabbinding.fabAction.bringToFront()

            if (!compra_noads) {

                // With ads on, the FAB's bottom margin is raised by the banner height plus 67
                // pixels so it sits above the banner; setMargins takes pixels.
                val relativeparams = fabbinding.fabAction.layoutParams as RelativeLayout.LayoutParams
                relativeparams.setMargins(0,0,0,adSize.getHeightInPixels(context) + 67)
                fabbinding.fabAction.layoutParams = relativeparams
            }

            container.addView(layout)

            if (position == 0 && layout != null) {
                fabbinding.fabAction.show()
                fabbinding.buttonAction.visibility = View.GONE

                fabbinding.recyclerList.setHasFixedSize(true)
                fabbinding.recyclerList.itemAnimator = DefaultItemAnimator()

                gridOn = prefs.getBoolean("gridon", false)
                if (gridOn) {
                    // Grid labels start as the first two characters of the name with spaces
                    // removed, for example "1 Samuel" becomes "1S". For "pt" and "en" they are
                    // replaced by the short name at the canonical index, so labels follow the
                    // sort.
                    val bookCodes2 = Array(bookNames.size) { "" }
                    for (i in bookNames.indices) {
                        var shortName = bookNames[i].replace(" ", "").substring(0, 2)

                        if (ThemeUtils.checkLingua(linguaBan, "pt")) shortName = shortBookNames[bookIndices[i]]
                        if (ThemeUtils.checkLingua(linguaBan, "en")) shortName = shortBookNames[bookIndices[i]]

                        bookCodes2[i] = shortName
                    }
                    val bookCodes = bookCodes2.toList()

                    fabbinding.recyclerList.layoutManager = GridLayoutManager(context, gridColumns)

                    // index is a display position, so bookIndices turns it into the canonical
                    // code. The pick counts the book's chapters, saves the book with chapter and
                    // verse reset to 1, rebuilds the pages and opens the chapters tab.
                    chapterAdapter = ChapterAdapter2(bookCodes, modo) { view, index ->
                        try {
                            bookCode = ThemeUtils.getBookCode(bookIndices[index])

                            var db = dbHelper.writableDatabase
                            var cursor = db.query(
                                "bible",
                                arrayOf("livro", "capitulo", "versiculo", "texto"),
                                "livro = ?", arrayOf(bookCode.toString()),
                                "capitulo", null, null
                            )
                            chapterCount = cursor.count
                            cursor.close()

                            prefsEditor.putString("livro", bookCode)
                            prefsEditor.putInt("cap", 1)
                            prefsEditor.putInt("ver", 1)
                            prefsEditor.commit()

                            binding.viewPager.adapter!!.notifyDataSetChanged()
                            binding.viewPager.currentItem = 1


                        } catch (t: Exception) {
                        }
                    }

                    try {
                        fabbinding.recyclerList.adapter = chapterAdapter
                    } catch (ex: Exception) { }

                } else {
                    // The canonical index of the saved book. When sorted, it is replaced by its
                    // display position, found by searching bookIndices, so both the scroll and the
                    // highlighted row match the shown order.
                    val bookIndexes2 = ThemeUtils.getBookIndex(bookCode)
                    var bookIndexes = bookIndexes2
                    if (sortOrder == 1) {
                        bookIndexes = listOf(*bookIndices).indexOf(bookIndexes2)
                    }

                    val layoutManager = LinearLayoutManager(context)
                    layoutManager.orientation = LinearLayoutManager.VERTICAL
                    layoutManager.scrollToPositionWithOffset(bookIndexes, 0)
                    fabbinding.recyclerList.layoutManager = layoutManager

                    books = ArrayList()
                    var shortName: String
                    for (i in bookNames.indices) {
                        var color = ContextCompat.getColor(this@LivroActivity, R.color.material_grey_500)
                        // Positions 39 and beyond get brown only in unsorted order; in
                        // alphabetical order every tile is grey.
                        if (sortOrder != 1 && i >= 39) {
                            color = ContextCompat.getColor(this@LivroActivity, R.color.material_brown_500)
                        }

                        val bookInfo = BookInfo().apply{
                            this.shortName = bookNames[i]
                            val readTotal = prefs.getInt("readtotal_" + ThemeUtils.getBookCode(bookIndices[i]), 0)
                            val chaptercount = ThemeUtils.getChapterCount(ThemeUtils.getBookCode(bookIndices[i]))
                            // Integer percentage of chapters read. For example, 5 of 50 chapters
                            // gives 10%.
                            val percent = readTotal * 100 / chaptercount
                            flags = (i + 20).toByte()
                            summary = "$percent%"
                            subtitle = "$readTotal/$chaptercount"
                            // Only the row of the saved book is marked enabled.
                            enabled = bookIndexes == i

                            shortName = bookNames[i].replace(" ", "").substring(0, 2)
                            if (ThemeUtils.checkLingua(linguaBan, "pt")) shortName = shortBookNames[bookIndices[i]]
                            if (ThemeUtils.checkLingua(linguaBan, "en")) shortName = shortBookNames[bookIndices[i]]
                            placeholder = LetterTileDrawable(shortName, color)
                            // The canonical book code of this row. The click handler takes the
                            // code from the clicked view's tag rather than from its position.
                            link = ThemeUtils.getBookCode(bookIndices[i])
                        }
                        books.add(bookInfo)
                    }

                    adapter = ItemAdapter(books) { view, position ->
                        try {
                            // Using the tag instead of the position gives the right book even when
                            // the list is filtered or sorted.
                            bookCode = view.tag.toString()
                            val db = dbHelper.writableDatabase
                            val cursor = db.query(
                                "bible",
                                arrayOf("livro", "capitulo", "versiculo", "texto"),
                                "livro = ?", arrayOf(bookCode.toString()),
                                "capitulo", null, null
                            )
                            chapterCount = cursor.count
                            cursor.close()

                            prefsEditor.putString("livro", bookCode)
                            prefsEditor.putInt("cap", 1)
                            prefsEditor.putInt("ver", 1)
                            prefsEditor.commit()

                            binding.viewPager.adapter!!.notifyDataSetChanged()
                            binding.viewPager.currentItem = 1
                        } catch (t: Exception) {
                        }
                    }

                    try {
                        fabbinding.recyclerList.adapter = adapter
                    } catch (ex: Exception) {
                        // Do nothing
                    }

                }

            }

            // Chapters page. The text button opens an introduction chosen by the version.
            if (position == 1 && layout != null) {
                try {
                    fabbinding.recyclerList.setHasFixedSize(true)
                    fabbinding.recyclerList.itemAnimator = DefaultItemAnimator()
                    fabbinding.fabAction.hide()

                    if (ThemeUtils.checkLingua(linguaBan,"apostolica")){

                        fabbinding.buttonAction.visibility = View.VISIBLE
                        fabbinding.buttonAction.setOnClickListener(View.OnClickListener {

                            // Read at click time, so a purchase made while this page is open is
                            // taken into account.
                            val compraApostolica  = prefs.getBoolean("compra_apostolica", false)

                            // Without access, the subscribe dialog is shown instead of the
                            // introduction.
                            if (ThemeUtils.hasApostolicaAccess(bookCode, compraApostolica)) {
                                val i = Intent(this@LivroActivity, IntroCapituloAPOActivity::class.java)
                                i.putExtra("livro", bookCode)
                                startActivity(i)
                            }else{
                                showSubscribeDialog()
                            }
                        })

                    }else{
                        if(ThemeUtils.checkLingua(linguaBan,"msgpt")){

                            fabbinding.buttonAction.visibility = View.VISIBLE
                            fabbinding.buttonAction.setOnClickListener(View.OnClickListener {
                                val i = Intent(this@LivroActivity, IntroducaoMsgActivity::class.java)
                                i.putExtra("livro", bookCode)
                                startActivity(i)
                            })

                        }else {

                            fabbinding.buttonAction.visibility = View.VISIBLE
                            fabbinding.buttonAction.setOnClickListener(View.OnClickListener {
                                val i = Intent(this@LivroActivity, IntroducaoGeralActivity::class.java)
                                i.putExtra("livro", bookCode)
                                startActivity(i)
                            })

                        }
                    }

                    if (modo != 1 && modo != 15) {
                        fabbinding.buttonAction.setTextColor(Color.BLACK)
                    } else {
                        fabbinding.buttonAction.setTextColor(Color.WHITE)
                    }

                    fabbinding.buttonAction.isAllCaps = false


                    fabbinding.recyclerList.layoutManager = GridLayoutManager(context, gridColumns)
                    // Shows chapterCount cells. The click turns the zero-based index into chapter
                    // number index + 1, counts that chapter's verses, saves the chapter with verse
                    // 1, rebuilds the pages and opens the verses tab.
                    chapterGridAdapter = ChapterGridAdapter(chapterCount, modo, true, context, bookCode) { view, index ->
                        val db = dbHelper.writableDatabase
                        chapter = index + 1
                        val cursor = db.query(
                            "bible",
                            arrayOf("livro", "capitulo", "versiculo", "texto"),
                            "livro = ? and capitulo = ?",
                            arrayOf(bookCode.toString(), chapter.toString()),
                            "versiculo", null, null
                        )
                        verseCount = cursor.count
                        cursor.close()

                        prefsEditor.putInt("cap", chapter)
                        prefsEditor.putInt("ver", 1)
                        prefsEditor.commit()

                        binding.viewPager.adapter!!.notifyDataSetChanged()
                        binding.viewPager.currentItem = 2

                    }
                    fabbinding.recyclerList.adapter = chapterGridAdapter
                } catch (e: Exception) { }
            }

            // Verses page. It has no FAB or text button, only a grid of verseCount cells.
            if (position == 2 && layout != null) {
                try {

                    fabbinding.recyclerList.setHasFixedSize(true)
                    fabbinding.recyclerList.itemAnimator = DefaultItemAnimator()
                    fabbinding.fabAction.hide()
                    fabbinding.buttonAction.visibility = View.GONE

                    fabbinding.recyclerList.layoutManager = GridLayoutManager(this@LivroActivity, gridColumns)
                    chapterGridAdapter = ChapterGridAdapter(verseCount, modo, false, context, "") { view, index ->

                        try {
                            // Verse numbers start at 1. Picking chapter 3, verse 16 logs the id
                            // "<bookCode>_3_16" together with the version under "versionsid".
                            verse = index + 1
                            val bundle = Bundle()
                            val chapterVerse = "${bookCode}_${chapter}_${verse}"
                            val props = bundle.apply {
                                putString(FirebaseAnalytics.Param.ITEM_ID, chapterVerse)
                                putString("versionsid", linguaBan)
                            }

                            analytics.logEvent("verses", props)

                            // The reader reads the saved "ver", so it must be committed before the
                            // activity starts.
                            prefsEditor.putInt("ver", verse)
                            prefsEditor.commit()
                            Log.v("Scroll", "Salvei ver: $verse")

                            // The default of 1 opens the drawer-based reader; any other stored
                            // value opens YourAppMainActivity.
                            val escolheuMenu = prefs.getInt("escolheumenu", 1)

                            if (escolheuMenu == 1) {
                                val i = Intent(this@LivroActivity, YourAppMainActivityDrawer::class.java)
                                startActivity(i)
                            } else {
                                val i = Intent(this@LivroActivity, YourAppMainActivity::class.java)
                                startActivity(i)
                            }
                        } catch (t: Exception) {}
                    }
                    fabbinding.recyclerList.adapter = chapterGridAdapter
                } catch (e: Exception) { }
            }

            return layout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the view that instantiateItem added, since that view is the page's key.
            container.removeView(`object` as View)
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, and that is
         * how new picks reach the pages built earlier.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

}
