package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import adapters.VerseListAdapter
import ads.AdManager
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.support.v4.media.MediaBrowserCompat
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.binding.PlayerControlsBinding2
import callbacks.FragmentCallbacks
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.ScheduledFuture

/**
 * Reader screen that lists the marker colours, applies the chosen one to the selected verse rows,
 * and saves the reading position on pause.
 */
class MainNewFragment : Fragment(), FragmentCallbacks {

    lateinit var adManager: AdManager

    fun setUpCores() {
        val MarkerAmarelo = prefs!!.getString("MarkerAmarelo", getString(R.string.Marcador_amarelo))
        val MarkerVermelho = prefs!!.getString("MarkerVermelho", getString(R.string.Marcador_vermelho))
        val MarkerVerde = prefs!!.getString("MarkerVerde", getString(R.string.Marcador_verde))
        val MarkerAzul = prefs!!.getString("MarkerAzul", getString(R.string.Marcador_azul))
        val MarkerLaranja = prefs!!.getString("MarkerLaranja", getString(R.string.Marcador_Laranja))
        val MarkerRosa = prefs!!.getString("MarkerRosa", getString(R.string.Marcador_Rosa))
        val MarkerRoxo = prefs!!.getString("MarkerRoxo", getString(R.string.Marcador_Roxo))
        val coresCustom = prefs!!.getStringSet("coresCustom", HashSet())
        // The custom list follows the iteration order of the stored set, which HashSet does not
        // fix. These chips therefore have no stable order among themselves.
        val coresList2 = ArrayList(coresCustom!!)

        // for marker selection
        val array_size = coresList2.size
        for (i in 0 until array_size) {
            val namemarker = prefs!!.getString("namemarker_" + coresList2[i], coresList2[i])
            val ColorInt: Int
            try {
                // Stored entries are hex codes without the leading "#". For example "FF0000"
                // parses as "#FF0000". Entries that fail to parse get no chip.
                ColorInt = Color.parseColor("#" + coresList2[i])
                coresList.add(CoresModel(coresList2[i], ColorInt, namemarker, false, false))
            } catch (e: Exception) {
                // custom colours that cannot be parsed are skipped
            }
        }
        // Built-in colours come after the custom ones, and the "more" entry is always last. It is
        // the only one created with the first flag true.
        coresList.add(CoresModel("amarelo", resources.getColor(R.color.Marcador_Amarelo), MarkerAmarelo, false, false))
        coresList.add(CoresModel("vermelho", resources.getColor(R.color.Marcador_vermelho), MarkerVermelho, false, false))
        coresList.add(CoresModel("verde", resources.getColor(R.color.Marcador_verde), MarkerVerde, false, false))
        coresList.add(CoresModel("azul", resources.getColor(R.color.Marcador_azul), MarkerAzul, false, false))
        coresList.add(CoresModel("laranja", resources.getColor(R.color.Marcador_Laranja), MarkerLaranja, false, false))
        coresList.add(CoresModel("rosa", resources.getColor(R.color.Marcador_Rosa), MarkerRosa, false, false))
        coresList.add(CoresModel("roxo", resources.getColor(R.color.Marcador_Roxo), MarkerRoxo, false, false))
        coresList.add(CoresModel("more", resources.getColor(R.color.Text_splashColor), getString(R.string.Add_more), true, false))
        val recyclerView = mainView.recyclerView2
        val context = requireContext()
        // Tap handler for a colour chip. It colours every row flagged 1 in getVerseRows(), then
        // clears all flags. id ends non-zero only when the last handled row got a real colour, and
        // only then is the rename snackbar shown.
        val h1: (CoresModel?, Int) -> Unit = { model, pos ->
            try {
                var versiculoArray: MutableList<String> = ArrayList()
                var textoArray: MutableList<String> = ArrayList()
                var AchedByteArray: IntArray
                var nameCor: String?
                var k: Int
                var editString = ""
                var corCode = ""
                val rowCount = getFragmentIndex()
                k = 0
                var j = 0
                var id = 0
                while (j < rowCount) {  // Let only be colored verses that were selected by the user and exists in the current chapter

                    if (getVerseRows()[j] == 1) {
                        when {
                            model?.nomeCor!!.contentEquals("amarelo") -> {
                                applyCores("amarelo", j)
                                nameCor = prefs?.getString("MarkerAmarelo", getString(R.string.Marcador_amarelo))
                                editString = nameCor.toString()
                                corCode = "MarkerAmarelo"
                                id = 1
                            }
                            model!!.nomeCor!!.contentEquals("azul") -> {
                                applyCores("azul", j)
                                nameCor = prefs?.getString("MarkerAzul", getString(R.string.Marcador_azul))
                                editString = nameCor.toString()
                                corCode = "MarkerAzul"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("verde") -> {
                                applyCores("verde", j)
                                nameCor = prefs?.getString("MarkerVerde", getString(R.string.Marcador_verde))
                                editString = nameCor.toString()
                                corCode = "MarkerVerde"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("vermelho") -> {
                                applyCores("vermelho", j)
                                nameCor = prefs?.getString("MarkerVermelho", getString(R.string.Marcador_vermelho))
                                editString = nameCor.toString()
                                corCode = "MarkerVermelho"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("laranja") -> {
                                applyCores("laranja", j)
                                nameCor = prefs?.getString("MarkerLaranja", getString(R.string.Marcador_Laranja))
                                editString = nameCor.toString()
                                corCode = "MarkerLaranja"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("rosa") -> {
                                applyCores("rosa", j)
                                nameCor = prefs?.getString("MarkerRosa", getString(R.string.Marcador_Rosa))
                                editString = nameCor.toString()
                                corCode = "MarkerRosa"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("roxo") -> {
                                applyCores("roxo", j)
                                nameCor = prefs?.getString("MarkerRoxo", getString(R.string.Marcador_Roxo))
                                editString = nameCor.toString()
                                corCode = "MarkerRoxo"
                                id = 1
                            }
                            model.nomeCor!!.contentEquals("more") -> {
                                // k always equals the list size here, so the selected verses are
                                // appended in row order and stay paired index by index with
                                // textoArray.
                                versiculoArray.add(k, verses!![j].versiculo)
                                textoArray.add(k, verses!![j].texto)
                                id = 0
                                k++
                                println("Joana Entrei More 2")
                            }
                            else -> {
                                applyCores(model.nomeCor.toString(), j)
                                nameCor = prefs?.getString("namemarker_" + model.nomeCor, model.nomeCor)
                                editString = nameCor.toString()
                                corCode = "namemarker_" + model.nomeCor
                                id = 1
                            }
                        }
                        // selButton wins over the colour branch above. The row is painted
                        // "transparent" and id drops to 0, so no rename snackbar appears for it.
                        if (model!!.selButton) {
                            applyCores("transparent", j)
                            id = 0
                        }
                    }
                    j++
                }

                // Runs after the loop so the collected verses and the selection flags are put into
                // the intent before the flags are zeroed below.
                if (model?.nomeCor!!.contentEquals("more")) {
                    println("Joana Entrei More 3")
                    refreshLayout()
                    refreshPlayerView()
                    val i = Intent(activity, CoresNew::class.java)
                    i.putExtra("radif", getVerseRows())
                    i.putExtra("livrod", getCurrentBook())
                    i.putExtra("capd", getCurrentChapter())
                    i.putExtra("versiculoArray", versiculoArray.toTypedArray<String>())
                    i.putExtra("textoArray", textoArray.toTypedArray<String>())
                    startActivity(i)
                    println("Joana Entrei More 4")
                    id = 0
                }
                bibleRepository!!.notifyDataSetChanged()
                val clearCount = getFragmentIndex()
                k = 0
                // Resets every selection flag up to getFragmentIndex(), so the next tap starts
                // with no rows selected.
                while (k < clearCount) {
                    AchedByteArray = getVerseRows()
                    AchedByteArray[k] = 0
                    k++
                }
                refreshLayout()
                refreshPlayerView()
                val bm = backupManager!!
                // Tells the backup service that stored data changed after markers were applied.
                bm.dataChanged()
                if (id != 0) {
                    val snackbar = Snackbar
                            .make(mainView.coordinatorLayout, String.format(getString(R.string.Marcador_de_um_versiculo), editString), Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                    snackbar.setAction(getString(R.string.Mudar_cor)) { v: View ->
                        showRenameMarkerDialog(editString, corCode)
                    }
                    snackbar.show()
                }
            } catch (ex: Exception) {
                println("Joana " + ex.localizedMessage)
            }
        }
        val adapter = VerseListAdapter(coresList, context, h1)
        recyclerView.adapter = adapter
    }

    private fun showRenameMarkerDialog(editString: String, corCode: String) {
        val alertDialog = AlertDialog.Builder(
            requireActivity()
        )
        alertDialog.setTitle(getString(R.string.Alterar_nome_Marcador))
        val li = layoutInflater
        @SuppressLint("InflateParams") val promptsView = li.inflate(R.layout.promp, null)
        // set prompts view to alertdialog builder
        val userInput = promptsView.findViewById<View>(R.id.editTextDialogUserInput) as EditText
        alertDialog.setView(promptsView)
        userInput.setText(editString)
        // Settting Positive "Yes" Btn
        alertDialog
                .setPositiveButton(
                        getString(R.string.OK)
                ) { dialog: DialogInterface, which: Int ->
                    val resultValue = userInput.text
                    // Blank input saves nothing, and the dialog still closes. The user only sees
                    // the field error and a snackbar.
                    if (resultValue.isBlank()) {
                        userInput.error = getString(R.string.Preencha_campo)
                        val snackbar = Snackbar
                            .make(mainView.coordinatorLayout, getString(R.string.Preencha_campo), Snackbar.LENGTH_LONG)
                        snackbar.show()
                        dialog.dismiss()
                    } else {
                        // Custom markers use the key "namemarker_" plus their hex code. The name
                        // is written only if that code is still in the stored set. Built-in
                        // markers use corCode itself as the key.
                        if (corCode.contains("namemarker_")) {
                            val coresCustom = prefs!!.getStringSet("coresCustom", HashSet())
                            val coresList = ArrayList(coresCustom!!)
                            val array_size = coresList.size
                            for (k in 0 until array_size) {
                                if (corCode.contentEquals("namemarker_" + coresList[k])) {
                                    prefsEditor!!.putString("namemarker_" + coresList[k], resultValue.toString())
                                }
                            }
                        } else {
                            prefsEditor!!.putString(corCode, resultValue.toString())
                        }
                        // commit() writes synchronously, so the new name is stored before the
                        // dialog closes.
                        prefsEditor!!.commit()
                        dialog.dismiss()
                    }
                }
        // Settting Negative "NO" Btn
        alertDialog
                .setNegativeButton(
                        android.R.string.cancel
                ) { dialog: DialogInterface, which: Int -> dialog.cancel() }
        // Showing Alert Message
        alertDialog.show()
    }

    private var fontScale: Float? = null
    private var scheduledTask: ScheduledFuture<*>? = null
    private lateinit var mainView: PlayerControlsBinding2

    private var enabled = false

    private var hasVerseRequest = false
    private var verseCount = 0

    override fun onPause() {
        super.onPause()
        Log.v(TAG, "on: Entrei final Pause")
        isMetadataReady = true
        // PauseAd
        if (this::adView.isInitialized) {
            adView.pause()
        }
        try {
            // The position is saved only when State is 0.
            if (State != null && State == 0) {
                // The first visible position is 0-based, so +1 turns it into a verse number. For
                // example, position 0 becomes verse 1.
                currentVerseNumber = getFirstVisibleItemPosition()
                currentVerseNumber++
                if (currentVerseNumber > verseCount) {
                    currentVerseNumber = verseCount
                }
                // This clamps the verse to the range 1..verseCount. When verseCount is 0, the
                // upper clamp gives 0 and this line raises it back to 1.
                if (currentVerseNumber < 1) currentVerseNumber = 1
                // A pending verse request suppresses exactly one save and is then cleared. This
                // stops the scroll position from overwriting the requested verse.
                if (!hasVerseRequest) {
                    prefsEditor!!.putInt("ver", currentVerseNumber)
                    prefsEditor!!.commit()
                } else {
                    hasVerseRequest = false
                }
            }
        } catch (ex: Exception) {
        }
    }

    private val coresList: ArrayList<CoresModel> = ArrayList()

    private var isMetadataReady = false

    private var container: ViewGroup? = null

    private var crossReferences: String? = null

    var lastChapter: Int? = null

    var adsEnabled: Boolean? = null
    private var background: String? = null
    private var bgMusic = false
    private var currentChapter = 0
    private var bookId: String? = null
    private var adsDisabled = false
    private var currentVerseNumber = 1

    private var mediaBrowser: MediaBrowserCompat? = null
    private lateinit var adView: AdView
    private var interstitialAd: InterstitialAd? = null

    /**
     * When adsDisabled is true, this returns without showing an ad and without calling
     * continueAfterAd. In every other path, continueAfterAd runs exactly once: after dismissal,
     * after a failure to show, when no ad is loaded, or after an exception.
     */
    fun showInterstitialAd() {
        if (!adsDisabled) {
            try {
                if (interstitialAd != null) {
                    interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d(TAG, "Ad was dismissed.")
                            // An interstitial can be shown only once, so the reference is dropped.
                            // A fresh ad has to be loaded before the next call can show one.
                            interstitialAd = null
                            // afterAdDismissed runs only when the ad was actually shown and
                            // closed, and always before continueAfterAd.
                            afterAdDismissed()
                            continueAfterAd()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "Ad failed to show.")
                            // The failure path skips afterAdDismissed and goes straight to
                            // continueAfterAd.
                            interstitialAd = null
                            continueAfterAd()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d(TAG, "Ad showed fullscreen content.")
                        }
                    }
                    // The callback is attached before show() so that dismissal and failure events
                    // reach it.
                    interstitialAd?.show(requireActivity())
                } else {
                    continueAfterAd()
                }
            } catch (ex: Exception) {
                Log.v("Runtime", ex.toString())
                continueAfterAd()
            }
        }
    }

    var State: Int? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null

    lateinit var bookNames: Array<String>
    lateinit var bookNameList: Array<String>

    companion object {
        private val TAG: String = MainNewFragment::class.java.simpleName
    }
}
