/*
 * Shows one Bible verse in several translations side by side: the current translation's text comes
 * from the local SQLite database, and the other selected versions come from a server query. Both
 * are merged into one list shown in a RecyclerView. The previous and next buttons move the
 * book/chapter/verse position, wrapping across chapters, across books, and between the first and
 * last book, and each move reloads the list. Loads run in a main-thread coroutine behind a mutex,
 * and tapping a row copies its reference, text and a link to the clipboard. A banner ad is loaded
 * after the first layout unless the stored no-ads flag is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar

import android.app.backup.BackupManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import app.adapters2.ThemeUtils
import app.binding.ActivityCompareBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.CompareJsonModel
import com.pelnevio.bibleoffline_pt_ra.android.models.CompareModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import database.BibleDatabaseHelper
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class CompareActivity :  AppCompatActivity() {
    private lateinit var binding : ActivityCompareBinding
    internal var modo = 0
    /**
     * livrod is the current book code and ilivro its index (0 to 65); every place that changes one
     * also updates the other, and ilivro indexes the book-name lists.
     */
    private var livrod = "01O"
    private var verd = 1
    private var capd = 1
    internal var linguaBan = "acf"
    var compra_noads = false
    private var ilivro: Int = 0
    private lateinit var adapter: CompareAdapter
    /**
     * Cleared and refilled by each carregaDados call, and handed by reference to every new
     * CompareAdapter.
     */
    private val listaversos = ArrayList<CompareModel>()
    /**
     * Serializes loads from onResume and button taps, so one load's clear/fill/adapter sequence
     * never interleaves with another's.
     */
    private val carregaMutex = Mutex()
    /**
     * The global layout listener fires on every layout pass; this flag makes loadBanner run only
     * on the first.
     */
    private var initialLayoutComplete = false
    private lateinit var backupManager: BackupManager
    private var settings: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var adView: AdView? = null

    /**
     * Example: on verse 31 of a 31-verse chapter, the position moves to verse 1 of the next
     * chapter. On the last chapter it moves to the next book's chapter 1, and past index 65 it
     * wraps to "01O" 1:1.
     */
    private fun avancaDados() {
        if (verd == totalVersiculos(livrod, capd)) {
            if (capd == ThemeUtils.getChapterCount(livrod)) {
                if (ilivro == 65) {
                    capd = 1; livrod = "01O"
                    ilivro = 0; verd = 1;
                } else {
                    ilivro += 1; livrod = ThemeUtils.getBookCode(ilivro)
                    capd = 1;
                    verd = 1
                }
            } else {
                capd += 1; verd = 1
            }
        } else {
            verd += 1
        }
        carregaAsync()
    }
    private fun carregaAsync() {
        // Clears any earlier error view before the new load starts.
        binding.progressBar.setVisibility(View.VISIBLE)
        binding.errorLayout.setVisibility(View.GONE)
        // UI updates and the shared list stay on Main, and only the server read runs on IO. Any
        // failure, including the network read, shows the snackbar and the error layout, and the
        // spinner is hidden either way.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Inside the lock, the list is filled before setAdapter builds the adapter from
                // it.
                carregaMutex.withLock {
                    carregaDados()
                    setAdapter()
                }
            } catch (e: Exception) {
                Snackbar.make(
                    binding.root.rootView,
                    getString(R.string.batchworks),
                    Snackbar.LENGTH_LONG
                ).show()
                binding.errorLayout.setVisibility(View.VISIBLE)
            } finally {
                binding.progressBar.setVisibility(View.GONE)
            }
        }
    }

    // Loads the verse from the local database, then the same verse in the selected versions from the server
    suspend fun carregaDados() {
        // The stored version list is sent as its toString form, for example [x, y], URL-encoded
        // whole as the versao parameter.
        val versionsViewModel = getArrayList("versoesselecionadas")
        val myURL =
            ThemeUtils.getBaseUrl() + "/ws/busca_compare.php?" +
                    "codbook=" + livrod + "&chapter=" + capd + "&verse=" + verd + "&versao=" + URLEncoder.encode(versionsViewModel.toString(), "UTF-8")
        // If this read throws, the exception escapes before the list is cleared, so the previously
        // shown rows remain.
        val urlString = withContext(Dispatchers.IO) { URL(myURL).readText(Charsets.UTF_8) }
        // Book names in the current translation, indexed by ilivro for the first row's title.
        val livros = ThemeUtils.getBookNames(linguaBan, applicationContext)
        // The first row always holds the local database text for the current translation.
        val actualtext = pegaTexto(this,livrod, capd.toString(),verd.toString())
        listaversos.clear()
        // Elements 1 and 0 from getVersoes are passed in that order to the model.
        val IsBiblica = getVersoes(linguaBan)
        listaversos.add(
            CompareModel(livrod,
                livros[ilivro], capd, verd, linguaBan,
                        IsBiblica[1],IsBiblica[0], actualtext)
        )
        // Parse errors are ignored, so the local row and any server rows added before the failure
        // still show.
        try {
            val gson = Gson()
            val datacpm = gson.fromJson(urlString, CompareJsonModel.CompareJsonModelInfo::class.java)
            for (i in datacpm.master) {
                // Each server version uses its own book-name list, and a null versao is looked up
                // as an empty code.
                val livros = ThemeUtils.getBookNames(i.versao ?: "", applicationContext)
                val IsBiblica = getVersoes(i.versao ?: "")
                // Entries with null text are skipped entirely. Kept text gets the same cleanup as
                // pegaTexto: the lookaround regex empties only what sits between <n> and </n>, so
                // "a<n>12</n>b" becomes "a<n></n>b".
                if (i.text != null)
                    listaversos.add(
                        CompareModel(livrod,
                                livros[ilivro], capd, verd, i.versao
                                , IsBiblica[1],IsBiblica[0], (i.text ?: "")
                                .replace("\uFFFD", "à").replace("<J>", " ").replace("</J>", " ").replace("{~}", "")
                            .replace("(?<=<n>).*?(?=</n>)".toRegex(), ""))
                    )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Example: an adLayout 1080 px wide at density 2.75 gives 1080 / 2.75 = 392.7, truncated to
     * 392 dp for the adaptive banner.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = binding.adLayout.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Each versions_c entry is split on ';' and matched on its first field. Example: "acf;X;Y"
     * gives ["X","Y"]. A later match overwrites an earlier one, and no match returns two empty
     * strings.
     */
    private fun getVersoes(linguaBan: String): ArrayList<String> {
        val isBiblico = ArrayList<String>()
        isBiblico.add(""); isBiblico.add("")
        val MyArray = resources.getStringArray(R.array.versions_c)
        val MyArryList = MyArray.toMutableList()
        for (item in MyArryList) {
            val version = item.split(";")
            if (version[0] == linguaBan) {
                isBiblico[0] = version[1]
                isBiblico[1] = version[2]
            }
        }
        return isBiblico
    }

    /**
     * Unit id and size must be set before loadAd. Calling this only after the first layout lets
     * getAdSize read a real container width.
     */
    private fun loadBanner() {
         adView!!.adUnitId = getString(R.string.banner_ad_unit_id)
         adView!!.adSize = getAdSize()
        val adRequest = AdRequest.Builder()
            .build()

        // Start loading the ad in the background.
        adView!!.loadAd(adRequest)
    }

    /**
     * Failures from createDatabase and openDatabase are ignored, and the query is still attempted.
     * All matching rows are concatenated with no separator, and the <J> replacement runs once on
     * the joined string.
     */
    private fun pegaTexto(context: Context, livrod: String, cap: String, vers: String?): String {
        var string = ""
        val myDbHelper = BibleDatabaseHelper(context)
        try {
            myDbHelper.createDatabase()
        } catch (ioe: IOException) {
        }
        try {
            myDbHelper.openDatabase()
        } catch (sqle: SQLException) {
        }
        try {
            val mdb = myDbHelper.writableDatabase
            // "7" splits into one piece and uses the exact-match query. "3-5" splits into two
            // pieces, which become the range bounds.
            val verses = vers?.split("-")?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            var selectstr = "livro = ? and capitulo = ? and versiculo = ?"
            var selectargs = arrayOf(livrod, cap, vers.toString())
            // A verse like "3-5" selects the whole range
            if (verses!!.size > 1) {
                selectstr = "livro = ? and capitulo = ? and ( versiculo >= ? and versiculo <= ? )"
                selectargs = arrayOf(livrod, cap, verses[0], verses[1])
            }
            val c = mdb.query(
                "bible", arrayOf("texto", "capitulo", "versiculo", "livro"),
                selectstr, selectargs, null, null, null
            )
            try {
                // Rows are read in whatever order the database returns them, since no ordering is
                // requested.
                for (i in 0 until c.count) {
                    c.moveToPosition(i)
                    string += (c.getString(0).replace("\uFFFD", "à")
                        .replace("{~}", ""))
                    .replace("(?<=<n>).*?(?=</n>)".toRegex(), "")
                }
            } finally {
                c.close()
            }
        } finally {
            // Errors on close are ignored so the text already collected is still returned.
            try {
                myDbHelper.close()
            } catch (e: Exception) {
            }
        }
        return string.replace("<J>", " ").replace("</J>", " ")
    }

    private fun setAdapter() {
        // A fresh adapter and layout manager are built on every load, and the click handler is
        // attached afterwards.
        adapter = CompareAdapter(listaversos, this)
        val layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        with(binding.recyclerView) {
            this.layoutManager = layoutManager
            adapter = this@CompareActivity.adapter
        }
        // The copied text is "book chap:text", a newline, and a link built from linguaBan plus the
        // row's book code, chapter and verse. The link therefore uses the current translation even
        // for rows from other versions. A fixed character sequence is removed from the text first.
        adapter.onItemClick = {
                val texto = it.livrotexto+" "+it.cap+
                        ":"+it.texto?.replace("\uD83D\uDCAC", "")?.trim()+"\n https://bible-app.example/app/"+
                        linguaBan+"/"+it.livrocod+"/"+it.cap+"/"+it.ver
                Log.d("Compare",it.livrotexto+" "+it.cap+" "+it.ver)
            val clipboard = ContextCompat.getSystemService(
                applicationContext,
                ClipboardManager::class.java
            )
            val clip = ClipData.newPlainText(getString(R.string.verse), texto)
            clipboard!!.setPrimaryClip(clip)
            Snackbar.make(
                binding.root.rootView,
                getString(R.string.textcopied),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Returns the chapter's last verse number as the count of distinct versiculo values. The group
     * by in the selection collapses several rows for one verse into one. Both navigation methods
     * rely on this result.
     */
    private fun totalVersiculos(livrod: String, capd: Int): Int {
        //Defines the db
        val myDbHelper = BibleDatabaseHelper(applicationContext)
        try {
            myDbHelper.createDatabase()
        } catch (ioe: IOException) {
            System.out.print(ioe)
        }
        try {
            myDbHelper.openDatabase()
        } catch (sqle: SQLException) {
            System.out.print(sqle)
        }
        val mdb = myDbHelper.writableDatabase
        val cursor = mdb.query(
            "bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
            "livro = ? and capitulo = ? group by versiculo", arrayOf(livrod, capd.toString()), null, null, null
        )
        var totalverses = 0
        totalverses = cursor.count
        cursor.close()
        myDbHelper.close()
        return totalverses
    }

    /**
     * Mirrors avancaDados. Verse 1 of a chapter goes to the previous chapter's last verse, taken
     * from totalVersiculos. Chapter 1 goes to the previous book's last chapter, and the first book
     * wraps to "66N" chapter 22.
     */
    private fun voltaDados() {
        if (verd == 1) {
            if (capd == 1) {
                if (ilivro == 0) {
                    capd = 22; livrod = "66N"
                    ilivro = 65; verd = totalVersiculos("66N", 22)
                } else {
                    ilivro -= 1; livrod = ThemeUtils.getBookCode(ilivro)
                    capd = ThemeUtils.getChapterCount(livrod)
                    verd = totalVersiculos(livrod, capd)
                }
            } else {
                capd -= 1; verd = totalVersiculos(livrod, capd)
            }
        } else {
            verd -= 1
        }
        carregaAsync()
    }

    /**
     * A missing key reads as an empty string, and a null parse result becomes an empty list, so
     * callers always get a list.
     */
    fun getArrayList(key: String): ArrayList<String> {
        val gson = Gson()
        val json = settings?.getString(key, "")?: ""
        val type = object : TypeToken<ArrayList<String>>() {}.type
        return gson.fromJson(json, type) ?: ArrayList()
    }

    /**
     * Preferences are read and the theme applied before super.onCreate and setContentView, so the
     * chosen theme affects the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        backupManager = BackupManager(this)
        settings = getSharedPreferences("Options", Context.MODE_PRIVATE)
        editor = settings?.edit()
        compra_noads = settings?.getBoolean("compra_noads", false) ?: false
        modo = settings?.getInt("modo", 0)!!
        linguaBan = settings?.getString("versaob", getString(R.string.lang_base)) ?: "acf"
        if (modo >= 1) setTheme(ThemeUtils.getThemeForMode(modo,true))
        super.onCreate(savedInstanceState)
        binding = ActivityCompareBinding.inflate(layoutInflater)
        setContentView(binding.root)

        /** Getting the arguments passed to this activity  */
        val bundle = intent.extras
        // With no extras, the "01O" 1:1 defaults stay. A failure while reading them is logged, and
        // the values already assigned are kept.
        if (bundle != null) {
            try {
                livrod = bundle.getString("livrod", "")
                ilivro = ThemeUtils.getBookIndex(livrod)
                capd= bundle.getInt("capd", 1)
                verd = bundle.getInt("verd", 1)
            } catch (e: Exception) {
                Log.v("Compare", e.toString())
            }
        }
        binding.addVersionButton.setOnClickListener {
            startActivity(Intent(applicationContext, AdicionarVersaoActivity::class.java))
        }

        binding.previousButton.setOnClickListener {
            voltaDados()
        }

        binding.nextButton.setOnClickListener {
            avancaDados()
        }

        // adView stays null when the no-ads flag is set, which is why onPause, onResume and
        // onDestroy check it.
        if (!compra_noads) {
            adView = AdView(this)
            binding.adLayout.addView(adView)

            // Once the ad is loaded, set the container's background to black.
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    binding.adLayout.setBackgroundColor(Color.BLACK)
                }
            })
            // Waiting for layout gives adLayout a nonzero width for getAdSize.
            binding.adLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                ViewTreeObserver.OnGlobalLayoutListener {
                    if (!initialLayoutComplete) {
                        initialLayoutComplete = true
                        // The width has been initialized, so now you can call the function to
                        // display the ad.
                        loadBanner()
                    }
                })
        }
        var s = "+ " + getString(R.string.add_version)
        binding.addVersionButton.text = s
        s =getString(R.string.compare)
        setTitle(s)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val inflater = menuInflater
        inflater.inflate(R.menu.main_compare, menu)
        // Every menu icon is tinted white for themes that need white toolbar icons. mutate keeps
        // the tint off drawables shared with other users of the same resource.
        val modoescuro = ThemeUtils.usesWhiteToolbarIcons(modo)
        if (modoescuro) {
            val dobrado = menu.size()
            for (i in 0 until dobrado) {
                val drawablepesquisar = menu.getItem(i).icon
                if (drawablepesquisar != null) {
                    drawablepesquisar.mutate()
                    drawablepesquisar.setColorFilter(
                        resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) adView!!.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            // On return from this screen, onResume reloads the comparison with the new ordering.
            R.id.mudarversao -> {
                startActivity(Intent(applicationContext, OrdenarVersaoctivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onPause() {
        super.onPause()
        if (adView != null) adView!!.pause()
    }

    /**
     * onCreate never loads data, so this performs the first load and also reloads after returning
     * from the add-version or ordering screens.
     */
    override fun onResume() {
        carregaAsync()
        if (adView != null) adView!!.resume()
        super.onResume()
    }
}
