package com.pelnevio.hinario

import app.binding.ActivityDevocionaisBinding
import database.DatabaseHelper
import com.google.android.play.core.splitcompat.SplitCompat
import com.pelnevio.bibleoffline_pt_ra.R
import adapters.ResultAdapter
import app.adapters2.ThemeUtils

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import java.io.IOException

class HinarioBuscaResultActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDevocionaisBinding

    private lateinit var dbHelper: DatabaseHelper
    private var cursor: Cursor? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    var hinoName: String? = null
        private set

    private val hinoNames = ArrayList<String>()
    private val titles = ArrayList<String>()
    val hinoIds: MutableList<Int> = ArrayList()

    private var resultCount = 0
    private lateinit var backupManager: BackupManager
    private var mode = 0
    private var adsDisabled = false

    // Load an ad into the AdMob banner view.
    private lateinit var adView: AdView

    private fun getAdSize(): AdSize {
        val display = this.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // The container width is 0 until it has been laid out.
        var adWidthPixels = binding.adViewContainer.width.toFloat()
        // Se a largura for 0, use a largura da tela como fallback
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Converts pixels to dp for the adaptive size. For example, 1080 px at density 2.75 gives
        // 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadBanner() {
        adView.setAdUnitId(getString(R.string.ad_banner))
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * The global layout listener fires on every layout pass and is never removed, so this flag
     * keeps the ad from being requested again.
     */
    private fun loadBannerOnce() {
        // Garante que o banner seja carregado apenas uma vez
        if (!bannerLoaded) {
            bannerLoaded = true
            loadBanner()
        }
    }

    private var bannerLoaded = false

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        SplitCompat.install(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        // Shared Preferences
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit() // Use ?. para segurança
        // The 0 default means no saved mode, so the default theme stays; the 1 after the Elvis
        // operator applies only when prefs is null.
        mode = prefs?.getInt("modo", 0) ?: 1 // Use Elvis operator
        // setTheme must run before the layout is inflated or the views keep the default theme.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        binding = ActivityDevocionaisBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Log.e("Marcel", "1")
        // SQLite
        dbHelper = DatabaseHelper(this)
        Log.e("Marcel", "2")
        try {
            dbHelper.createDatabase()
        } catch (e: IOException) {
        }
        try {
            dbHelper.openDatabase()
        } catch (sqle: SQLException) {
        }
        Log.e("Marcel", "3")

        val textPesq = prefs?.getString("textpesq", "") ?: ""
        val db = dbHelper.writableDatabase
        // Commas, plus signs and spaces become LIKE wildcards, so the words must appear in order
        // with anything between them. "Deus, amor" becomes "Deus%%amor".
        var textpesq1a = textPesq.replace(",", "%")
        textpesq1a = textpesq1a.replace("+", "%")
        textpesq1a = textpesq1a.replace(" ", "%")
        // The table name cannot be a bound argument; it is the stored "hino" value, defaulting to
        // "cc".
        hinoName = prefs?.getString("hino", "cc")

        // O texto pesquisado vai como argumento do LIKE
        cursor = db.query(
            hinoName,
            arrayOf("id", "titulo", "texto"),
            "texto like ? order by id",
            arrayOf("% $textpesq1a%"),
            null,
            null,
            null
        )

        Log.e("Marcel --", (cursor?.count ?: 0).toString()) // Use Elvis operator para count

        // verifica se encontrou algum texto e cria uma Lista
        if (cursor?.count == 0) {
            resultCount = 1
            var i = 0
            while (i < 1) {
                cursor?.moveToPosition(i)
                titles.add(i, getString(R.string.nohinofound))
                hinoNames.add(i, hinoName ?: "cc") // Use Elvis operator
                hinoIds.add(i, prefs?.getInt("hinoid", 1) ?: 1) // Use Elvis operator
                i++
            }
        } else {
            resultCount = cursor?.count ?: 0 // Use Elvis operator
            var i = 0
            while (i < resultCount) {
                cursor?.moveToPosition(i)
                titles.add(i, cursor?.getString(1) ?: "") // Use Elvis operator
                hinoNames.add(i, hinoName ?: "cc") // Use Elvis operator
                val idStr = cursor?.getString(0) ?: "1" // Use Elvis operator
                // toInt throws NumberFormatException if the id column holds non-numeric text.
                hinoIds.add(i, idStr.toInt())
                i++
            }
        }

        // The lists already hold every row, so the cursor and database can be closed before the
        // adapter is built.
        cursor?.close()
        dbHelper.close() // Fechar o banco de dados após uso
        Log.e("Marcel", "4")

        // Configuração do RecyclerView usando ViewBinding
        binding.recyclerView.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(this, 1)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        binding.recyclerView.setLayoutManager(layoutManager)
        val dividerItemDecoration = DividerItemDecoration(this, layoutManager.getOrientation())
        binding.recyclerView.addItemDecoration(dividerItemDecoration)
        Log.e("MyActivity", "Clicked on item  $titles")
        // Configuração da RecyclerView
        binding.recyclerView.adapter = ResultAdapter(titles, this) { item,position ->
            // Ação ao clicar no item
            Log.e("MyActivity", "Clicked on item  $item at position $position")
            // The chosen table and id go back under the same "hino" and "hinoid" keys read above.
            // dataChanged asks the backup service to save the changed preferences.
            prefsEditor?.putString("hino", hinoName)
            prefsEditor?.putInt("hinoid", hinoIds[position])
            prefsEditor?.apply()
            backupManager.dataChanged()

            val intent = Intent(this, HinarioMainActivity::class.java)
            startActivity(intent)
        }

        // Carregar o banner
        Log.e("Marcel", "5")
        if (!adsDisabled) { // Carrega o anúncio APENAS se os anúncios NÃO estiverem desabilitados
            // Garante que o layout esteja pronto para medir o banner, carregando o anúncio após o layout
            adView = AdView( this)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // Quando um anúncio carrega, definir o fundo do contêiner como preto
                    binding.adViewContainer.setBackgroundColor(Color.BLACK)
                }
            })

            binding.adViewContainer.addView(adView)

            // Usar um ViewTreeObserver para carregar o anúncio uma vez que o contêiner obtém seu tamanho
            val vto = binding.adViewContainer.viewTreeObserver
            // Loading waits for layout so getAdSize can read the container's real width.
            vto.addOnGlobalLayoutListener { loadBannerOnce() }
        }
    }

    override fun onDestroy() {
        // Verificar se dbHelper foi inicializado antes de fechá-lo
        if (::dbHelper.isInitialized) { // Use o operador de verificação de inicialização
            dbHelper.close()
        }

        // Limpar o próprio AdView (se houver)
        if (::adView.isInitialized) { // Use o operador de verificação de inicialização
            adView.destroy()
        }

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true // Indica que o evento foi consumido.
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
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onStop() {
        super.onStop()
        // The helper was already closed after the query; this covers any reopening while the
        // activity lives.
        if (::dbHelper.isInitialized) {
            dbHelper.close()
        }
    }

}
