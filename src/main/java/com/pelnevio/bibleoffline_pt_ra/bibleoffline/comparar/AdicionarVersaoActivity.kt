/*
 * Shows the Bible versions listed in a string-array resource and lets the user tick which ones to
 * compare, storing the ticked codes as a JSON list under "versoesselecionadas" in the "Options"
 * preferences. onCreate reads the preferences and theme, builds the list on an IO dispatcher, then
 * attaches the adapter on the main thread. The adapter's click callback rewrites the stored list
 * through getArrayList and saveArrayList, and each save also notifies BackupManager. The search
 * box filters the loaded list by accent-free, lowercase text, and unless the no-ads flag is set, a
 * banner sized to its container is loaded once after the first layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.VersaoModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.binding.RecyclerScreenBinding
import java.text.Normalizer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.adapters2.ThemeUtils

class AdicionarVersaoActivity : AppCompatActivity() {

    /**
     * Filled by carregaDados and handed to the adapter in setAdapter; filtering builds new lists
     * and never changes this one.
     */
    private val listaversoes: ArrayList<VersaoModel> = ArrayList()

    private var adView: AdView? = null
    private lateinit var adapter: AdicionarVersaoAdapter
    private var backupManager: BackupManager? = null
    var compra_noads = false
    private lateinit var binding: RecyclerScreenBinding
    private var editor: SharedPreferences.Editor? = null
    private var initialLayoutComplete = false

    internal var modo = 0
    internal  var selecionado = 0
    private var settings: SharedPreferences? = null

    /**
     * Code of the version currently in use; onCreate overwrites it from the "versaob" preference
     * before the list is built.
     */
    internal var linguaBan = "acf"

    /**
     * Each resource entry is a semicolon-separated string: field 0 is the version code and fields
     * 1 to 3 go into VersaoModel, so an entry with fewer than four fields throws. Codes starting
     * with msgpt, nbv or apostolica are left out. The item is flagged padrao when its code is "0",
     * selec when the stored selection contains it, and load when it equals linguaBan.
     */
    fun carregaDados() {
        listaversoes.clear()
        val mainList = resources.getStringArray(R.array.versoes)
        val ml2: ArrayList<String> = ArrayList(mainList.toList())
        val str = arrayOfNulls<String>(ml2.size)
        ml2.toArray(str)
        val versoessel = getArrayList("versoesselecionadas")
        for (i in mainList.indices) {
            val codigo = str[i]
            val listaCodigo: List<String>? = codigo?.split(";")
            val veCodigo = listaCodigo?.get(0)
            if(veCodigo!!.startsWith("msgpt") || veCodigo.startsWith("nbv") || veCodigo.startsWith("apostolica"))
                continue
            val padrao = veCodigo=="0"
            // getArrayList returns null when nothing has been saved yet, so no item starts ticked.
            val selec = versoessel!=null && veCodigo in versoessel
            val load = veCodigo == linguaBan
            if(load)
                // The position in the shown list, so skipped entries are not counted.
                selecionado = listaversoes.size
            listaversoes.add(VersaoModel(veCodigo, listaCodigo[1], listaCodigo[2], listaCodigo[3],padrao, selec, load))
        }
    }

    /**
     * An item matches when the query occurs in its linguaTexto, idioma or linguaCodTexto, ignoring
     * accents and case. An empty query matches every item and restores the full list. When nothing
     * matches, the adapter is not updated, so the previous results stay on screen.
     */
    private fun filter(text: String) {
        // Nothing to filter until the list has loaded and the adapter is attached.
        if (!::adapter.isInitialized) return
        val filteredlist: ArrayList<VersaoModel> = ArrayList()
        val addfilt = text.stripAccents()
        for (modelItem in listaversoes) {
            val lojatxt = modelItem.linguaTexto.orEmpty().stripAccents()
            val loja = modelItem.idioma.orEmpty().stripAccents()
            val cod = modelItem.linguaCodTexto.orEmpty().stripAccents()
            if (lojatxt.lowercase().contains(addfilt.lowercase())
                || loja.lowercase().contains(addfilt.lowercase())
                || cod.lowercase().contains(addfilt.lowercase())
            ) {
                filteredlist.add(modelItem)
            }
        }
        if (filteredlist.isNotEmpty()) {
            adapter.filterList(filteredlist)
        }
    }

    /**
     * The width is converted from pixels to density-independent units, e.g. 1080 px at density 3.0
     * gives 360.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = binding.frameContainer.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Runs once from the layout listener in onCreate, so frameContainer already has a measured
     * width when getAdSize reads it.
     */
    private fun loadBanner() {
        adView?.apply {
            adUnitId = getString(R.string.banner_footer)
            adSize = this@AdicionarVersaoActivity.getAdSize()
            val adRequest = AdRequest.Builder()
                .build()
            loadAd(adRequest)
        }
    }

    /**
     * Must run on the main thread after carregaDados, because it touches views and reads
     * listaversoes and selecionado. Scrolling to selecionado brings the version in use into view.
     */
    private fun setAdapter() {
        adapter = AdicionarVersaoAdapter(listaversoes,this)

        // settings manager for recycler view
        val layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        binding.recyclerList.layoutManager = layoutManager

        // adding adapter to recycler view
        binding.recyclerList.adapter = adapter
        binding.recyclerList.scrollToPosition(selecionado)

        //implementando clique
        adapter.onItemClick = {
            val lista = getArrayList("versoesselecionadas")
            val nova = mutableListOf<String?>()
            if(lista!=null) {
                // With no saved list or an empty one, the clicked code becomes the only entry,
                // whatever its checked state.
                if(lista.isEmpty()) {
                    nova.add(it.linguaCod)
                }
                else {
                    var cont = 0
                    var sf = false
                    for(i in lista) {
                        if(i==it.linguaCod) {
                            // A ticked item whose code is already stored is appended again; an
                            // unticked one is removed. Example: stored [a, b], unticking b finds
                            // it at cont 1, which gives [a].
                            if(it.isChecked) {
                                nova.clear()
                                nova.addAll(lista)
                                nova.add(it.linguaCod)
                            }
                            else {
                                nova.clear()
                                nova.addAll(lista)
                                // cont is the index of the matching code in lista, and nova holds
                                // a copy of lista at this point, so the same index removes that
                                // entry.
                                nova.removeAt(cont)
                            }
                            sf = true
                        }
                        cont++
                    }
                    // A code not found in the list is appended whatever its checked state, e.g.
                    // [a, b] becomes [a, b, c].
                    if(!sf) {
                        nova.clear()
                        nova.addAll(lista)
                        nova.add(it.linguaCod)
                    }
                }
            }
            else {
                nova.add(it.linguaCod)
            }
            saveArrayList(ArrayList(nova.filterNotNull()),"versoesselecionadas")
        }
    }

    /**
     * NFD splits an accented letter into its base letter plus a combining mark, and the regex
     * drops the marks, so "Português" becomes "Portugues".
     */
    private fun String.stripAccents(): String {
        return Normalizer.normalize(this, Normalizer.Form.NFD)
            .replace("[\\p{InCombiningDiacriticalMarks}]".toRegex(), "")
    }

    /**
     * A missing key falls back to "", which Gson parses to null, so callers must handle null as
     * well as an empty list.
     */
    fun getArrayList(key: String?): ArrayList<String>? {
        val gson = Gson()
        val json = settings?.getString(key, "") ?: ""
        val type = object : TypeToken<ArrayList<String>>() {}.type
        return gson.fromJson(json, type)
    }

    /**
     * Preferences are read before super.onCreate because setTheme has to be applied before any
     * views are created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)

        settings = getSharedPreferences("Options", Context.MODE_PRIVATE)
        editor = settings?.edit()
        compra_noads = settings?.getBoolean("compra_noads", false) ?: false
        modo = settings?.getInt("modo", 0)!!

        //carregando versões
        linguaBan = settings?.getString("versaob", getString(R.string.tipodefault)) ?: "acf"

        if (modo >= 1) {
            setTheme(ThemeUtils.getThemeForMode(modo, true))
        }

        super.onCreate(savedInstanceState)
        binding = RecyclerScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // carregaDados runs on the IO dispatcher, and execution then resumes on Main so that
        // setAdapter can touch the RecyclerView.
        CoroutineScope(Dispatchers.Main).launch {
            val dadosCarregados = withContext(Dispatchers.IO) {
                carregaDados()
                true
            }
            if(dadosCarregados)
                setAdapter()
        }


        //inicia ads
        if (!compra_noads) {
            // The banner is created only when the no-ads purchase flag is false, so every ad call
            // below uses a safe call on adView.
            adView = AdView(this)

            binding.frameContainer.addView(adView)

            adView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The container turns black only after an ad has actually loaded.
                    binding.frameContainer.setBackgroundColor(Color.BLACK)
                }
            }

            binding.frameContainer.viewTreeObserver.addOnGlobalLayoutListener {
                // The global layout listener fires on every layout pass; the flag limits
                // loadBanner to the first one.
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true
                    loadBanner()
                }
            }
        }

        //título
        title = getString(R.string.adicionarversao)
    }// fim do oncreate

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_view_menu, menu)
        // For modes with a white toolbar, each menu icon is tinted white; mutate keeps the tint
        // from reaching other users of the same drawable.
        val posicao_icone = ThemeUtils.usesWhiteToolbarIcons(modo)
        if (posicao_icone) {
            val size = menu.size()
            for (i in 0 until size) {
                val drawable = menu.getItem(i).icon
                drawable?.let {
                    it.mutate()
                    it.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            resources.getColor(R.color.BRANCO),
                            BlendModeCompat.SRC_ATOP))
                }
            }
        }
        val searchIem = menu.findItem(R.id.ic_actionSearch).getActionView();
        val searchView: SearchView = searchIem as SearchView;
        // Expanded by default, so the search field is open without a tap.
        searchView.setIconifiedByDefault(false) //making it full length
        searchView.queryHint = this.getString(R.string.datasearch)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Filters on every keystroke instead of waiting for submit.
            override fun onQueryTextChange(newText: String): Boolean {
                // inside on query text change method we are
                // calling a method to filter our recycler view.
                filter(newText)
                return false
            }
        })

        return true
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    public override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The banner is paused and resumed together with the activity.
     */
    public override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        adView?.resume()
        super.onResume()
    }

    /**
     * Serializes the list to JSON and writes it with the shared editor; apply saves
     * asynchronously, and dataChanged asks BackupManager to schedule a backup.
     */
    fun saveArrayList(list: ArrayList<String>, key: String) {
        val gson = Gson()
        val json = gson.toJson(list)
        editor?.putString(key, json)
        editor?.apply()
        backupManager?.dataChanged()
    }
}
