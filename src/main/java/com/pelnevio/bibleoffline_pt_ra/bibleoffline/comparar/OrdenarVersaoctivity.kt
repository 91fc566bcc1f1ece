/*
 * Shows the Bible versions used for comparison as a draggable list, where the user can reorder or
 * remove versions, and saves that order to preferences. onCreate reads the preferences and theme.
 * carregaSync then builds movieList off the main thread, from the versoes string array and the
 * saved JSON list, and setAdapter binds it to the drag helper. Row 0 holds the version in
 * linguaBan and cannot be moved. Every drag end and every removal calls saveList, which writes
 * rows from index 1 onward through saveArrayList and signals the backup manager. When the no-ads
 * purchase flag is unset, an adaptive banner is loaded once after the first layout pass.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.VersaoModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.binding.RecyclerContainerBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.adapters2.ThemeUtils

class OrdenarVersaoctivity : AppCompatActivity() {

    private lateinit var binding: RecyclerContainerBinding
    /**
     * Backing list for the adapter. Row 0 is the version from linguaBan, and later rows follow the
     * saved selection order. The drag and remove handlers change this list in place.
     */
    var movieList: MutableList<VersaoModel> = ArrayList()
    private lateinit var adapter: OrdenarVersaoAdapter
    private lateinit var adView: AdView
    /**
     * Read in onCreate. When it is true, adView is never created, so the lifecycle methods check
     * isInitialized before using it.
     */
    private var compra_noads = false
    private var settings: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var test: MutableList<VersaoModel> = ArrayList()
    /**
     * The global layout listener is never removed, so this flag limits loadBanner to its first
     * call.
     */
    private var initialLayoutComplete = false
    /**
     * Code of the version shown at row 0. onCreate replaces it with the versaob preference.
     */
    internal var linguaBan = "acf"

    internal var modo = 0

    fun carregaDados() {

        movieList.clear()
        // Each entry is a ';'-separated record whose first field is a version code. Four fields
        // are read, so an entry with fewer fields throws an exception.
        val backupFileString: Array<String> = resources.getStringArray(R.array.versoes)
        val arrayBackup: ArrayList<String> = ArrayList(listOf(*backupFileString))
        val arrayTeste1 = arrayOfNulls<String>(arrayBackup.size)
        val arrayResult = arrayBackup.toArray(arrayTeste1)
        val getArraySelecionadas: ArrayList<String>? = getArrayList("versoesselecionadas")
        for (i in arrayResult.indices) {
            val linhaPorLinha = arrayResult[i]?.split(";")
            // The first pass adds the entry that matches linguaBan, with its last flag set to
            // true. When exactly one entry matches, it becomes row 0.
            if (linguaBan.equals(linhaPorLinha?.get(0), ignoreCase = false)) {
                movieList.add(
                    VersaoModel(
                        linhaPorLinha?.get(0),
                        linhaPorLinha?.get(1),
                        linhaPorLinha?.get(2),
                        linhaPorLinha?.get(3),
                        false,
                        true,
                        true
                    )
                )
            }
        }
        // This is null when nothing has been saved, which leaves only the pinned row. The saved
        // codes drive the outer loop, so the rows follow the saved order, not the order of the
        // array.
        if (getArraySelecionadas != null) {
            for (item in getArraySelecionadas) {
                for (element in arrayResult) {
                    val linha = element?.split(";")
                    if (item.equals(linha?.get(0), ignoreCase = false))
                        movieList.add(
                            VersaoModel(
                                linha?.get(0), linha?.get(1), linha?.get(2),
                                linha?.get(3), false, true, false
                            )
                        )
                }
            }
        }
        // Assigns the same list object, not a copy.
        test = movieList
    }

    private fun carregaSync() {
        // carregaDados runs on the IO dispatcher and setAdapter resumes on Main, so the list is
        // complete before it is bound.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) { carregaDados() }
            setAdapter()
        }
    }

    private val adSize: AdSize
        private get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // Frame width is 0 before layout, so the code falls back to the screen width. For
            // example, 1080 px at density 2.75 gives 392 dp for the adaptive size.
            var adWidthPixels = binding.frame.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    private fun loadBanner() {
        // Create an ad request.
        adView.setAdUnitId(getString(R.string.admobOrdenar_id))
        adView.setAdSize(adSize)
        val adRequestBuilder = AdRequest.Builder()

        adView.loadAd(adRequestBuilder.build())
    }

    /**
     * Lazy, so the helper is created on its first use in setAdapter. Dragging works in all four
     * directions, and the swipe directions are 0, so onSwiped has no work.
     */
    private val itemTouchHelper by lazy {
        val simpleItemTouchCallback = object :
            ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END,
                0
            ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val adapter = recyclerView.adapter as OrdenarVersaoAdapter
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition
                // Moves that involve position 0 are ignored. The pinned version therefore can't be
                // moved, and no other row can be dragged above it.
                if (from >= 1 && to >= 1) {
                    movieList.swap(from, to)
                    adapter.notifyItemMoved(from, to)
                }
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // NO-OP
            }

            // Runs when a drag ends. It resets the 0.5 alpha set in onSelectedChanged and saves
            // the order once per gesture, not on each swap.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.alpha = 1.0f
                saveList()
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder?.itemView?.alpha = 0.5f
                }
            }

            fun <T> MutableList<T>.swap(index1: Int, index2: Int) {
                val tmp = this[index1]
                this[index1] = this[index2]
                this[index2] = tmp
            }
        }
        ItemTouchHelper(simpleItemTouchCallback)
    }

    fun saveList() {

        val list  = mutableListOf<String>()
        // Skips index 0, so the pinned version is not stored among the selections, and distinct
        // drops repeated codes. For example, rows with codes A, B, C, B save the list [B, C].
        movieList.forEachIndexed{ index, i ->
            if( index >=1 ) list.add(
                i.linguaCod.toString()
            )
        }
        saveArrayList(ArrayList(list.distinct()), "versoesselecionadas")
    }

    private fun setAdapter() {

        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
        adapter = OrdenarVersaoAdapter()
        // movieList itself is passed to the differ. Later swaps and removals change that same list
        // and are reported through notify calls, not through a new submitList.
        adapter.differ.submitList(movieList)
        // A removal changes movieList, redraws the whole list and then saves the new order.
        adapter.setOnRemoveItemClickListener { modelo ->
            movieList.remove(modelo)
            adapter.notifyDataSetChanged()
            saveList()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
    }

    fun getArrayList(key: String?): ArrayList<String>? { // get string containing JSON-formatted array
        val gson = Gson()
        // A missing key or missing preferences give an empty string, which Gson parses to null, so
        // callers must handle null.
        val json = settings?.getString(key, "")
                ?: ""
        val type =
            object : TypeToken<ArrayList<String?>?>() {
            }.type
        return gson.fromJson(json, type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        settings = getSharedPreferences(Options, MODE_PRIVATE)
        // A single editor is created here and reused by every later saveArrayList call.
        editor = settings?.edit()

        compra_noads = settings?.getBoolean("compra_noads", false) ?: false
        // settings was assigned just above, so the !! cannot fail here.
        modo = settings?.getInt("modo", 0)!!
        linguaBan = settings?.getString("versaob", getString(R.string.default_versao)) ?: "acf"
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards. Mode 0 keeps the activity's default theme.
        if (modo >= 1) {
            setTheme(ThemeUtils.getThemeForMode(modo, true))
        }
        super.onCreate(savedInstanceState)
        binding = RecyclerContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs after setContentView because setAdapter uses binding.
        carregaSync()

        if (!compra_noads) {
            adView = AdView(this)
            binding.frame.addView(adView)
            adView.setAdListener(object :AdListener() {

                override fun onAdLoaded() {
                    super.onAdLoaded()

                    binding.frame!!.setBackgroundColor(Color.BLACK)
                }
            }
            )

            // The banner waits for layout so that binding.frame has a real width when adSize is
            // read.
            binding.frame.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
                // Load the banner only once, after the initial layout is complete.
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true

                    loadBanner()
                }
            })
        }

        title = getString(R.string.label3)
    }

    override fun onDestroy() {
        super.onDestroy()
        // adView is lateinit and is only created when ads are shown, which is why this check is
        // needed.
        if (::adView.isInitialized) {

            adView.destroy()
        }
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {

            adView.pause()
        }
    }

    override fun onResume() {
        if (::adView.isInitialized) {

            adView.resume()
        }
        super.onResume()
    }

    /**
     * apply writes in the background. dataChanged then asks the backup service to schedule a
     * backup of the changed preferences.
     */
    fun saveArrayList(list: java.util.ArrayList<String>?, key: String?) {
        val gson = Gson()
        val json = gson.toJson(list)
        editor?.putString(key, json)
        editor?.apply()

        backupManager?.dataChanged()
    }

    companion object {
        /**
         * Name of the SharedPreferences file that holds the settings and the saved version order.
         */
        private const val Options = "Options"
    }
}
