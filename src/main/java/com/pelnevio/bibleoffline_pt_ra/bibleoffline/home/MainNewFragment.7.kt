package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import billing.BillingSetupListener
import callbacks.FragmentCallbacks
import databinding.FragmentMainNewBinding
import utils.bibleIsValid
import utils.bookIndexOf
import utils.openInBrowser
import video.PlayVideoIntents
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.json.JSONArray

class MainNewFragment : Fragment(), FragmentCallbacks {
    private var billingClient: BillingClient? = null

    private var verseAll: Int? = null
    private lateinit var notesText: TextView
    private var verses: List<ModelVerses>? = null
    private var fontSize: Float? = null
    private var interstitialAd: InterstitialAd? = null
    private var bookId: String = ""
    lateinit var notes: Array<String?>
    private lateinit var adView: AdView
    private var prefs: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var container: ViewGroup? = null
    private var scheduledFuture: ScheduledFuture<*>? = null
    private var audioStarted: Boolean = false
    private var bookCursor: Cursor? = null
    private lateinit var mainView: FragmentMainNewBinding
    private var audioTimes: List<String?> = ArrayList()
    private var version: String = "acf"
    private var chapter: Int = 1
    private var videoId: String = ""
    private var adChance: Int = 0

    private val controllerCallback = MediaCallback(this)

    private lateinit var mediaBrowser: MediaBrowserCompat

    private var verseCount :Int = 0
    private var isBloque: String? = null

    private var arrayVersiculosOperacional = ArrayList<Int>()



    private fun copyNote() {
        try {
            var verse = notesText.text.toString()

            val clipboard =
                y()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                                    // The marker character is removed so the copied text shows
                                    // only the reference and the note.
                                    val appUrl = getString(R.string.notes)
                                    val endText = "Explicação da passagem " + bookNameList[bookId.bookIndexOf()] + " " + chapter + ":" + verse.replace("\ud83d\udcac", "") + " - " + appUrl
                                    val clip = ClipData.newPlainText(getString(R.string.notes), endText)
                                    clipboard.setPrimaryClip(clip)


            Snackbar.make(mainView.coordinatorLayout, getString(R.string.copied_note), Snackbar.LENGTH_LONG).R()
            resetAudioUi()
            refreshVerseViews()

        } catch (e: Exception) {


        }
    }

    private fun showContent() {
        mainView.progressBar.visibility = View.VISIBLE
        mainView.seekBar.visibility = View.GONE
    }


    private fun loadReels() {

        // Cleared first so the list holds only the verses for the current book and chapter.
        arrayVersiculosOperacional.clear()
        try {
            // A missing pref and a null prefs both count as enabled, because only an explicit
            // false skips loading.
            if (prefs?.getBoolean("rreels", true) != false) {
                if (version.bibleIsValid()) {
                    var current: PlanoModel.PlanoModelInfo
                    val gson: Gson = Gson()
                    val mRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    // An empty remote value becomes "{}", so Gson gives an object with a null
                    // string_cod instead of failing.
                    val sharedPrefs = if (mRemoteConfig.getString("biblereels").isEmpty()) {
                        "{}"
                    } else { mRemoteConfig.getString("biblereels")   }
                    current = gson.fromJson(sharedPrefs, PlanoModel.PlanoModelInfo::class.java)
                    if (current.string_cod != null) {
                        for (pos in current.string_cod) {

                            // The trailing underscore stops chapter 1 from matching entries for
                            // chapter 10 or 11.
                            if (pos.contains("${bookId}_${chapter}_", false)) {
                                val b = pos.split("_")
                                if (b.size >= 3) {
                                    // The third field is the verse number. A non-numeric value
                                    // throws, and the rest of the list is dropped by the catch.
                                    arrayVersiculosOperacional.add(b.get(2).toInt())
                                }
                            }
                        }

                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun loadAd() {
       try {
           val mRemoteConfig2: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
           mainView.frameLayout.visibility = View.VISIBLE
           adView.adUnitId = getString(R.string.banner_admob)
           adView.adSize = getAdaptiveAdSize()
           val adRequest = AdRequest.Builder().build()
           adView.loadAd(adRequest)
       } catch (exception: Exception) {
       } catch (error: OutOfMemoryError) {
       }
    }


    private fun showNote(all: Boolean) {
        var notas = ""
        var verses = ""
        var y = 0
        verseAll = 0
        // Only rows marked 1 are collected. verseAll ends as the 0-based index of the first
        // selected verse, or stays 0 when none is selected.
        for (i2 in 0 until verseCount) {
            if (getVerseRows()[i2] == 1) {


                notas += " " + Html.fromHtml(this.verses!![i2].noti).toString().trim()
                verses += if (notas == "") {
                    "" + (i2 + 1)
                } else {
                    ";" + (i2 + 1)
                }




                if (version.contentEquals("niv")) {
                    if (getNoteCounts()[i2]!! > 0) {
                        // For niv, brace contents are removed in steps: "a {x} b" becomes "a {}
                        // b", then "a  b", then "a b".
                        notas = "(?<=\\{).*?(?=\\})".toRegex().replace(notas, "")
                        notas = "\\{\\}".toRegex().replace(notas, "")
                        notas = "  ".toRegex().replace(notas, " ")
                    }
                }





                if (y == 0) {
                    verseAll = i2
                    y = 1
                }
            }
        }

        var traducao =  getString(R.string.bv_aa)
        if (this.version == "kja") traducao =  "Bíblia KJA Offline"

        if (this.version == "apostolica") traducao = getString(R.string.notes)

        var info = ((bookNameList[bookId.bookIndexOf()] + " " + chapter + ":" + notas.replace("\ud83d\udcac", "")))
        var note = ((bookNameList[bookId.bookIndexOf()] + " " + chapter + ":" + notas.replace("\ud83d\udcac", "") + " - " + traducao))
        resetAudioUi()
        R1().invalidateOptionsMenu()
        openNotes(note, bookId, chapter, verseAll!!, verses, info, all)
    }


    private fun showVideo(isVisible: Boolean) {
        Log.v(TAG, "Entrei showVideo")
        // An id of length 0 or 1 is treated as no video, so the button is hidden.
        if (this.videoId.length > 1) {
            if (isVisible) {
                Log.v(TAG, "Entrei showVideo 1")
                mainView.fab5.t()
            } else {
                Log.v(TAG, "Entrei showVideo 2")
                mainView.fab5.l()
            }
        } else mainView.fab5.l()

    }


    private fun openVideo() {
        val intent = PlayVideoIntents.createPlayVideoIntent(y(), this.videoId)
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {

            val verse = bookNameList[bookId.bookIndexOf()] + " " + chapter

            openInBrowser(y(), "https://youtu.be/$videoId", verse)
        }
    }

    private fun audioBack() {
        val controller = MediaControllerCompat.getMediaController(R1())
        val timeInMilliseconds: Double = getPlaybackPosition().toDouble()
        try {
            val currentSecond = timeInMilliseconds * 0.001
            // audioTimes holds ascending start seconds. The first entry later than now means the
            // current segment is i - 1, so going back seeks to the start of i - 2. With [5, 12.5,
            // 30] at 20 s, i is 2 and the seek is to 5000 ms.
            for (i in audioTimes.indices) {
                if (currentSecond < audioTimes[i]?.replace("\ufeff", "")!!.toDouble()) {
                    // When i is 0, playback is before the first mark and nothing is seeked. When i
                    // is 1, the previous start is the beginning of the track.
                    if (i >= 1) {
                        if (i == 1) {
                            audioStarted = true
                            controller.f().f(0L)
                            return
                        } else {
                            audioStarted = true
                            val timeMiliseconds = audioTimes[i - 2].toString().replace("\ufeff", "").toDouble() * 1000
                            controller.f().f((timeMiliseconds).toLong())
                            return
                        }
                    }



                    return
                }
            }

        } catch (e: Exception) {
            Log.v(TAG, "buttonAudioBackClick: $e")
        }
    }

    private fun audioForward() {
        Log.v(TAG, "buttonAudioForwardClick 1")
        val controller = MediaControllerCompat.getMediaController(R1())
        val timeInMilliseconds = getPlaybackPosition().toDouble()
        try {
            val currentSecond = timeInMilliseconds * 0.001
            // Seeks to the next mark after now. With [5, 12.5, 30] at 8 s, the seek is to 12500
            // ms. At 20 s, i is the last index, so playback is left where it is.
            for (i in audioTimes.indices) {
                // "naotem" entries are skipped so they are never parsed as numbers.
                if (audioTimes[i]?.contentEquals("naotem")!!) continue
                if (currentSecond < audioTimes[i]?.replace("\ufeff", "")!!.toDouble()) {
                    if (i < audioTimes.size - 1) {
                        audioStarted = true
                        val timeMiliseconds = audioTimes[i]?.replace("\ufeff", "")!!.toDouble() * 1000
                        controller.f().f((timeMiliseconds).toLong())
                    }
                    return
                }
            }
        } catch (e: Exception) {
            Log.v(TAG, "buttonAudioForwardClick: $e")
        }

    }

    private fun setupBilling() {
        billingClient?.g(object : BillingSetupListener {
            override fun onSetupFinished(billingResult: BillingResult) {
                // The subscription is checked only when the result equals 0. A disconnect is
                // ignored and nothing retries the setup.
                if (billingResult.b() == 0) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    checkSubscription()
                }
            }

            override fun onServiceDisconnected() {
            }
        })
    }

    /**
     * Gives mm:ss with minutes not wrapped at an hour: 125000 gives "02:05" and 3725000 gives
     * "62:05". Locale.ENGLISH keeps the digits ASCII.
     */
    private fun formatApostolicaTime(i: Int) :String {
        return java.lang.String.format(Locale.ENGLISH,
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(i.toLong()),
            TimeUnit.MILLISECONDS.toSeconds(i.toLong()) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    i.toLong()
                )
            )
        )
    }

    private fun playMetadata() {
        Log.v(TAG, "Metada PlayClick 1")
        // Stops before reaching the media controller when y() is null.
        if (y() == null)
            return
        Log.v(TAG, "Metada PlayClick 2")
        val controller = MediaControllerCompat.getMediaController(R1())

        try {
            Log.v(TAG, "Metada PlayClick 3")
            togglePlayback(controller!!)
        } catch (e: Exception) {
            Log.v(TAG, "Metada PlayClick " + e.localizedMessage.toString())

            // When toggling fails, the controller is still sent f().b().
            controller.f().b()
        }


    }

    private fun stopPlayback() {
        try {
            val mediaControllerCompat : MediaControllerCompat = MediaControllerCompat.getMediaController(R1())
            // Only a playing session is stopped and its audio panel hidden. A paused session keeps
            // its UI.
            if (mediaControllerCompat.c().g() == PlaybackStateCompat.STATE_PLAYING) {

                mediaControllerCompat.f().b()

                mediaControllerCompat.f().j()
                hideAudioPanel()
                refreshVerseViews()
            }

            // Reading an uninitialised lateinit property throws, so the callback is unregistered
            // only after the browser was created.
            if (this::mediaBrowser.isInitialized) {
                val mediaController = MediaControllerCompat.getMediaController(R1())
                mediaController?.j(controllerCallback)
                mediaBrowser.b()
            }
        } catch (exception :Exception) {
        }

    }


    private fun loadNotes() {
        val uNoteList = ArrayList<Int>()
        val uVersList = ArrayList<Int>()
        val noteList = ArrayList<String>()
        var json: String? = null

        try {
            // Only notes whose "cap" equals the current chapter are kept. A parse error part-way
            // through keeps the entries read so far.
            val file = R1().filesDir.toString() + "/" + "unzipFolder" + "/files/notas"
            json = FileInputStream(File("$file/$bookId.json")).run {
                val bytes = ByteArray(available())
                read(bytes)
                close()
                String(bytes, Charsets.UTF_8)
            }

            JSONArray(json).run {
                for (i in 0 until length()) {

                    if (getJSONObject(i).getString("cap").toInt() == chapter) {
                        uNoteList.add(getJSONObject(i).getString("veri").toInt())
                        uVersList.add(getJSONObject(i).getString("verf").toInt())
                        noteList.add(getJSONObject(i).getString("texto"))

                    }
                }
            }
        } catch (e: Exception) {
            Log.v("Pergunta Apo:", e.localizedMessage)
        }

        // One slot per verse row, so notes[k] belongs to verse k + 1. If the file could not be
        // read, json stays null and every slot stays null.
        this.notes = arrayOfNulls(bookCursor!!.count)
        for (k in 0 until bookCursor!!.count) {

            if (json != null) {
                for (i in uNoteList.indices) {

                    // A note whose first and last verse match is labelled with that one number,
                    // e.g. "7 : text".
                    if (uVersList[i] == uNoteList[i]) {
                        if (k + 1 == uNoteList[i]) {
                            if (notes[k] == null) {
                                notes[k] = "" + uNoteList[i] + " : " + noteList[i]
                            } else {
                                // Later notes for the same verse are put in front, so the last one
                                // in the file is shown first.
                                notes[k] = "" + uNoteList[i] + " : " + noteList[i] + "\n" + notes[k]
                            }
                        }
                    } else {
                        // A range note goes on every verse it covers. Veri 3 and verf 5 put "3-5 :
                        // text" on slots 2, 3 and 4.
                        for (l in uNoteList[i]..uVersList[i]) {
                            if (k + 1 == l) {
                                if (notes[k] == null) {
                                    notes[k] =
                                        "" + uNoteList[i] + "-" + uVersList[i] + " : " + noteList[i]
                                } else {
                                    notes[k] =
                                        "" + uNoteList[i] + "-" + uVersList[i] + " : " + noteList[i] + "\n" + notes[k]
                                }
                            }

                        }

                    }
                }
            }

        }


    }

    companion object {
        private val TAG: String = MainNewFragment::class.java.simpleName

        @JvmStatic
        private fun onPlayerClick(self: MainNewFragment, view: View) {

            self.openPlayer()

        }

        @JvmStatic
        private fun onShareNotesClick(self: MainNewFragment, view: View) {
            self.shareNotes()
        }


        //Notes Click
        @JvmStatic
        private fun onNotesClick2(self: MainNewFragment, view: View)  {
            self.showNote(false)
        }

        // Forwards both press and release of a touch to the button's click handler
        @JvmStatic
        private fun handleTouch(self: MainNewFragment, view: View?, event: MotionEvent?): Boolean {


            if (event?.action == MotionEvent.ACTION_UP) {
                self.mainView.imageButton7.performClick()
            }

            if (event?.action == MotionEvent.ACTION_DOWN) {
                self.mainView.imageButton7.performClick()
            }

            // When there is no view, the touch is reported as consumed.
            return view?.onTouchEvent(event) ?: true
        }

        @JvmStatic
        private fun onLanguageClick(self: MainNewFragment, view: View) {

            try {
                // Playback is stopped before leaving the screen. Both language and book pick use
                // request code 500.
                self.stopPlayback()
                self.startActivityForResult(Intent(self.y(), LangNewActivity::class.java), 500)
                self.R1().overridePendingTransition(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left
                )
            } catch (e: Exception) {

            }
        }


        @JvmStatic
        private fun onBookClick(self: MainNewFragment, view: View) {
            try {
                self.stopPlayback()
                self.startActivityForResult(Intent(self.y(), LivroActivity::class.java), 500)
                self.R1().overridePendingTransition(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left
                )
            } catch (e: Exception) {

                                    }
        }

        @JvmStatic
        private fun onVerseClick(self: MainNewFragment, view: View) {
            self.openVerses()
        }

        @JvmStatic
        private fun onAudioClick(self: MainNewFragment, view: View) {
            self.copyVerses()
        }

        @JvmStatic
        private fun onCopyNoteClick(self: MainNewFragment, view: View) {
            self.copyNote()
        }

        @JvmStatic
        private fun onReadClick(self: MainNewFragment, view: View) {
            self.addBookmarks()
        }

        @JvmStatic
        private fun noOp() {
        }

        @JvmStatic
        private fun onSubscribeClick(self: MainNewFragment, dialog: DialogInterface, which: Int) {
            self.startActivity(Intent(self.y(), SubApostolicaActivity::class.java))
        }

        @JvmStatic
        private fun onDialogDismiss(dialog: DialogInterface, which: Int) {

        }

        @JvmStatic
        fun refreshPlayback(self: MainNewFragment) {
            // Playback refresh moves to the next chapter.
            self.advanceToNextChapter()
        }

        @JvmStatic
        private fun onShowNoteClick(self: MainNewFragment, view: View) {
            self.showNote(true)
        }


    }

}
