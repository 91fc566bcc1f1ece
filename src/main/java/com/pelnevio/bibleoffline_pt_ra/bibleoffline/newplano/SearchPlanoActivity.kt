/*
 * Shows a searchable list of reading plans built from two Firebase Remote Config JSON values, and
 * opens a different screen for each kind of plan. onCreate reads the theme mode and ad flag from
 * preferences and sets the theme. It then builds an ad banner when needed, fills the parallel
 * lists in loadRemoteConfig, turns them into ModelParce items in buildParcels, and hands them to
 * the adapter in setupRecycler. This order matters, because the adapter receives a copy of parcels
 * when it is created. Afterwards, the SearchView in the options menu swaps filtered subsets into
 * the adapter on each keystroke and restores the full list on collapse.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import adapters.ContactAdapter
import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters2.DividerItemDecoration
import app.adapters2.ThemeUtils
import app.binding.ActivityDevocionaisBinding as SearchPlanoBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.Locale

/**
 * Registers itself as the SearchView query listener in onCreateOptionsMenu, so typing reaches
 * onQueryTextChange.
 */
class SearchPlanoActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private lateinit var binding: SearchPlanoBinding
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from the "modo" preference; values of 1 or more select a theme in onCreate,
     * and it also decides the menu icon tint.
     */
    private var mode = 0
    /**
     * Read from "compra_noads"; the banner is created only when this is false, so adView can stay
     * uninitialized.
     */
    private var removeAds: Boolean? = null
    private var versionName: String? = null
    /**
     * Assigned only when ads are shown, which is why onPause, onResume and onDestroy check
     * isInitialized first.
     */
    private lateinit var adView: AdView
    private  var adRequested:Boolean=false

    private lateinit var contactAdapter: ContactAdapter
    /**
     * Full, unfiltered plan list, filled once by buildParcels; searches pass filtered copies to
     * the adapter and leave this list unchanged.
     */
    val parcels: MutableList<ModelParce> = mutableListOf()

    /**
     * Parallel lists from remote config: index i of namecodes, titulos, descricoes and dateCodes
     * describes the same plan.
     */
    private var namecodes: List<String> = emptyList()
    private var catNames: List<String> = emptyList()
    private var catList: List<String> = emptyList()
    private var catCodes: List<String> = emptyList()
    private var destaques: List<String> = emptyList()
    private var titulos: List<String> = emptyList()
    private var descricoes: List<String> = emptyList()
    private var dateCodes: List<Int> = emptyList()

    private fun setupRecycler() {

        // Desativa aninhamento
        binding.recyclerView.setNestedScrollingEnabled(false)

        binding.recyclerView.adapter?.setHasStableIds(true)
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(this)
        )
        binding.recyclerView.setLayoutManager(
            LinearLayoutManager(this)
        )

        // Cria o contact adapter aqui, adiciona o listener de click
        contactAdapter = ContactAdapter(
            parcels.toList(),
            this@SearchPlanoActivity
        ) { parce, posicao ->
            val namecod = parce?.namecod ?: ""
            val title = parce?.title ?: ""
            val tituloExibicao = parce?.titulobtn ?: ""
            val imgprogress = parce?.imgprogress ?: 1

            // Verifica se é o plano default
            if (namecod == "default") {
                val intent = Intent(this, PlanoDefault::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } else {

                // Estrutura condicional para identificar diferentes tipos de planos
                if (namecod.contains("apo_")) {

                    // Plano apostólico
                    val intent = Intent(this, PlanosApoActivityAnimation::class.java)
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, namecod)
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title)
                    // The plan code itself doubles as the image key passed to the next screen.
                    intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, namecod)
                    startActivity(intent)

                } else {
                    // Any exception thrown while starting the online or other plan screens is
                    // swallowed, so a failed launch leaves the user on this list.
                    try {
                        if (namecod.contains("internet_")) {

                            // Plano online
                            val intent =
                                Intent(this, BoasVindasAnimation::class.java)
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, namecod)
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title)
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_DESCRICAO, tituloExibicao)
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, namecod)
                            // imgprogress comes from dateCodes and is sent as text, e.g. 7 becomes
                            // "7".
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL,
                                imgprogress.toString()
                            )
                            // Assigning flags replaces any earlier ones, then NEW_TASK is added,
                            // so the intent carries both flags.
                            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        } else {

                            // Demais planos
                            val intent = Intent(this, ReflexaoTextoActivityAnimation::class.java)
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, namecod)
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title)
                            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, namecod)
                            startActivity(intent)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        binding.recyclerView.setAdapter(contactAdapter)
    }

    /**
     * Case-insensitive substring match on title or titulobtn using the default locale; an empty
     * query matches every item, because "" is contained in any string. Example: "fé" matches the
     * title "A Fé Cristã".
     */
    private fun filterParcels(
        parcels: List<ModelParce>,
        query: String
    ): MutableList<ModelParce> {
        val lowerQuery = query.lowercase(Locale.getDefault())
        val filteredList: MutableList<ModelParce> = ArrayList()

        for (parce in parcels) {
            // A null title or button text counts as "", so it matches only an empty query.
            val title = parce.title?.lowercase(Locale.getDefault()) ?: ""
            val titleBtn = parce.titulobtn?.lowercase(Locale.getDefault()) ?: ""

            if (title.contains(lowerQuery) || titleBtn.contains(lowerQuery)) {
                filteredList.add(parce)
            }
        }
        return filteredList
    }

    /**
     * Converts the container width from pixels to dp for an adaptive anchored banner, e.g. 1080 px
     * at density 2.75 gives 392 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = binding.adViewContainer.width.toFloat()
        // Width is 0 before the container is laid out, so the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The unit id and size are set on the AdView before loadAd sends the request.
     */
    private fun loadBanner() {
        adView.adUnitId = getString(R.string.banner_home_footer)
        adView.adSize = getAdSize()
        val adRequest = AdRequest.Builder()
            .build()
        adView.loadAd(adRequest)
    }

    /**
     * Builds one parcel per index present in namecodes, titulos, descricoes and dateCodes. For
     * example, 3 codes with only 2 titles gives 2 parcels. An empty config gives
     * no parcels.
     */
    private  fun buildParcels() {

        val count = minOf(namecodes.size, titulos.size, descricoes.size, dateCodes.size)

        for (i in 0 until count) {

            val parce = ModelParce()

            parce.title = titulos[i]
            parce.titulobtn = descricoes[i]
            parce.namecod = namecodes[i]
            // The dateCodes value is stored as imgprogress and later becomes the EXTRA_TAB_TOTAL
            // extra for online plans.
            parce.imgprogress = dateCodes[i]
            parcels.add(parce)
        }
    }

    /**
     * Preferences are read before super.onCreate so that setTheme takes effect before the layout
     * is inflated.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        removeAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        versionName = prefs?.getString("versaob", getString(R.string.versao_biblia_default))

        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)

        binding = SearchPlanoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Compared with false because removeAds is nullable; only a stored false creates the
        // banner.
        if (removeAds == false) {
            adView = AdView(this)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The container turns black only once an ad has actually loaded.
                    binding.adViewContainer.setBackgroundColor(Color.BLACK)
                }
            }
            binding.adViewContainer.addView(adView)

            // Carrega o banner uma única vez, quando o layout estiver pronto
            binding.adViewContainer
                .getViewTreeObserver()
                .addOnGlobalLayoutListener {
                    // Global layout fires on every layout pass, so the flag limits loading to
                    // once. Waiting for layout also lets adViewContainer report a real width to
                    // getAdSize.
                    if (!adRequested) {
                        adRequested = true
                        loadBanner()
                    }
                }
        }
        // loadRemoteConfig must run before buildParcels, and buildParcels before setupRecycler,
        // since the adapter copies parcels when it is built.
        loadRemoteConfig()
        buildParcels()

        setupRecycler()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_edit, menu)

        // When usesWhiteToolbarIcons returns true for the mode, every menu icon is tinted with
        // color_gray_dark.
        val isStaticMode = ThemeUtils.usesWhiteToolbarIcons(mode)
        if (isStaticMode) {
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                val icon = menuItem.icon
                if (icon != null) {
                    icon.mutate() // Permitir modificar apenas os ícones, não outros recursos

                    // Aqui aplicamos a cor cinza escuro definida como color_gray_dark
                    val grayColor = ContextCompat.getColor(this, R.color.color_gray_dark)
                    icon.setColorFilter(grayColor, android.graphics.PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        // Aqui encontramos o menu item chamado "search_dialog"
        val searchItem: MenuItem = menu.findItem(R.id.search_dialog)

        // Expande automaticamente o item de menu para mostrar o SearchView
        searchItem.expandActionView()
        // The item is expanded before its action view is fetched, so the search box is open as
        // soon as the menu appears.
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView

        searchView.setOnQueryTextListener(this)

        MenuItemCompat.setOnActionExpandListener(
            searchItem,
            object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {

                    return true
                }

                // Collapsing the search puts the whole parcels list back into the adapter, undoing
                // any filter.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    try {
                        contactAdapter.setContacts(parcels)
                    } catch (ignored: Exception) {
                    }

                    return true
                }
            })

        return true
    }

    /**
     * Destroys the banner only if it was created, that is, when ads were not removed.
     */
    override fun onDestroy() {
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        // The toolbar home button behaves like the system back button.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        if (::adView.isInitialized) {
            adView.pause()
        }
        super.onPause()
    }

    /**
     * Each change re-filters the full parcels list rather than the previous result, so deleting
     * characters widens the matches again.
     */
    override fun onQueryTextChange(newText: String): Boolean {

        try {
            val filtered = filterParcels(parcels, newText)
            contactAdapter.setContacts(filtered)
        } catch (ignored: Exception) {
        }

        return true
    }

    /**
     * Filtering already happens on each change; returning false leaves submit handling to the
     * SearchView.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onResume() {
        if (::adView.isInitialized) {
            adView.resume()
        }
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Reads the "planos_online_destaque" and "planos_online_texto" values from the Remote Config
     * instance without fetching, and parses each into a PlanoModelInfo with Gson.
     */
    fun loadRemoteConfig(){


        val mFirebaseRemoteConfig =
            FirebaseRemoteConfig.getInstance()

        val jsonString =
            "planos_online_destaque"
        var json1 =
            if (mFirebaseRemoteConfig.getString(jsonString)
                    .isEmpty()
            ) "" else mFirebaseRemoteConfig.getString(jsonString)

        val json =
            "planos_online_texto"
        val json2 =
            if (mFirebaseRemoteConfig.getString(json)
                    .isEmpty()
            ) "" else mFirebaseRemoteConfig.getString(json)
        val jsString: PlanoModel.PlanoModelInfo? = Gson().fromJson(
            json1,
            PlanoModel.PlanoModelInfo::class.java
        )

        val jsTexto: PlanoModel.PlanoModelInfo? = Gson().fromJson(
            json2,
            PlanoModel.PlanoModelInfo::class.java
        )

        // Codes and date codes come from the highlight JSON, while titles and descriptions come
        // from the text JSON. Because buildParcels uses the shortest list, both values must parse
        // for any plan to appear.
        if (jsString != null) {
            namecodes = jsString.string_cod
            destaques = jsString.destaque
            dateCodes = jsString.date_cod
            catList = jsString.cat_list
            catCodes = jsString.cat_cod

        }

        // If this parse yields null, titulos and descricoes stay empty, so buildParcels builds no
        // items even when codes exist.
        if (jsTexto != null) {
            titulos = jsTexto.string_titulo
            descricoes = jsTexto.string_descricao
            catNames = jsTexto.string_cat

        }


    }


}
