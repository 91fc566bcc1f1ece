package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.binding.PlayerControlsBinding2
import callbacks.FragmentCallbacks
import app.adapters2.ThemeUtils
import com.android.billingclient.api.Purchase
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class MainNewFragment : Fragment(), FragmentCallbacks {

    companion object {

        private val TAG = MainNewFragment::class.java.simpleName

        private fun saveApostolicaPurchase(purchaseDataOLD: String, purchase: Purchase, thiz: MainNewFragment, result: Task<String>) {
            try {
                val token = result.result.toString()

                val jsonObjectNEW = JSONObject(purchaseDataOLD.replace("Purchase. Json: ", ""))
                val orderIdNEW = jsonObjectNEW.getString("orderId") ?: ""
                val orderId = purchase.a()

                if (orderIdNEW != orderId) {
                    val uid :String
                    val packageName = purchase.packageName
                    val purchaseTime = purchase.purchaseTime
                    val purchaseState = purchase.d()
                    val purchaseToken = purchase.purchaseToken
                    val acknowledged = purchase.j()
                    val productId = "com.pelnevio.bibleoffline_de_luther_1912.item.apostolica"

                    val userPropertySetKlass = UserApostolica(orderId, packageName, productId, purchaseTime,
                                                            purchaseState, purchaseToken,
                                                            acknowledged, "android",
                                                            true, token)
                    val user = FirebaseAuth.getInstance().currentUser
                    if(user!=null) {
                        uid = user.uid
                        var mDatabase = FirebaseDatabase.getInstance().getReference()
                        mDatabase.child("apostolica").child(uid).setValue(userPropertySetKlass)

                        //Save apostolica
                        thiz.prefsEditor!!.putString("purchaseData", purchase.b())
                        thiz.prefsEditor!!.commit()
                        thiz.backupManager!!.dataChanged()
                    }

                }
            } catch (e1: Exception) {
                Log.v("TAG_INAPP", e1.localizedMessage)
            }

        }

        private fun postProgressUpdate(thiz: MainNewFragment) {
            thiz.delayHandler.post(thiz.hideControlsRunnable)
        }

    }

    private lateinit var mainView: PlayerControlsBinding2

    private var currentChapter = 0

    private var bookName: String? = null
    private var chapter: Int = 1
    private var bookId: String? = null
    private var firstButtonVisible= false
    private var isLoadingChapter = false
    private var isPaused = false

    private var audioStarted: Boolean = false

    private var isActive = false
    private var fontSize: Float? = null
    private var fontScale: Float? = null

    lateinit var bookNameList: Array<String>
    lateinit var colorValues: kotlin.IntArray
    lateinit var chapterNumbers: Array<Int>

    private var appContext: Context? = null
    private var container: ViewGroup? = null

    private var themeMode: Int? = null

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    private var background: String? = null
    private var audioTimes: MutableList<String> = mutableListOf()

    // Timers and delays
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var scheduledTask: ScheduledFuture<*>? = null
    private var playbackState: PlaybackStateCompat? = null
    private val delayHandler = Handler(Looper.getMainLooper())
    private val hideControlsRunnable = Runnable { updateProgress() }

    private fun updatePushSubscriptions(){

        val pushDay = prefs!!.getInt("pushday", 1)
        val pushDayF = prefs!!.getInt("pushdayF", 1)
        val pushPlanoF = prefs!!.getInt("pushplanoF", 1)
        val pushDataF = prefs!!.getInt("pushdataF", 1)
        val pushDomingoF = prefs!!.getInt("pushdomingoF", 1)
        val pushNewsF = prefs!!.getInt("pushnewsF", 1)
        val apostolica = prefs!!.getBoolean("compra_apostolica", false)

        var userLanguage = "pt"
        try {
            if (Locale.getDefault().language != null) {
                userLanguage = if(Locale.getDefault().language.startsWith("pt")){
                    "pt"
                }else{
                    "en"
                }
            }
        } catch (e: Exception) { }

        if(apostolica) {

            FirebaseMessaging.getInstance().subscribeToTopic("PT" + "apostolica")

        }

        if(pushDomingoF == 1) {

            when(userLanguage){
                "pt"-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("PT" + "domingo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("EN" + "domingo")
                }
                else-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("EN" + "domingo")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PT" + "domingo")
                }
            }

        }

        if(pushDataF == 1) {

            when(userLanguage){
                "pt"-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("PT" + "data")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("EN" + "data")
                }
                else-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("EN" + "data")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PT" + "data")
                }
            }

        }

        if(pushPlanoF == 1) {

            when(userLanguage){
                "pt"-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("PT" + "plano")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("EN" + "plano")
                }
                else-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("EN" + "plano")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PT" + "plano")
                }
            }

        }

        if(pushNewsF == 1) {

            /* PUSH NEWS SUBSCRIPTION */
            when(userLanguage){
                "pt"-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("PT" + "news")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("EN" + "news")
                }
                else-> {
                    FirebaseMessaging.getInstance().subscribeToTopic("EN" + "news")
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PT" + "news")
                }
            }

        }

        if(pushDay == 1) {

            /* PUSH DAY SUBSCRIPTION */
            ThemeUtils.cancelDailyVerse()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(F())
            ThemeUtils.scheduleDailyVerse(ThemeUtils.dailyVerseTime(sharedPreferences.getString("NEW_verseday_times", "14")!!.toInt()))

        }


        if(pushDayF == 1) {

            /* PUSH DAY SUBSCRIPTION */
            ThemeUtils.cancelDailyVerse()
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(F())
            ThemeUtils.scheduleDailyVerse(ThemeUtils.dailyVerseTime(sharedPreferences.getString("NEW_verseday_times", "14")!!.toInt()))

        }

        /* ALWAYS SUBSCRIBE TO TOPIC GLOBAL */
        FirebaseMessaging.getInstance().subscribeToTopic("global")

    }

    // Response to playback changes so the UI stays accurate

    private fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        playbackState = state ?: return
        when (state.g()) {

            PlaybackStateCompat.STATE_PLAYING -> {

                try {

                    showTextPanel()

                    val imageButton5 = mainView.imageButton5
                    val imageButton6 = mainView.imageButton6
                    imageButton5.setImageResource(R.drawable.ic_audio_play)
                    imageButton6.setImageResource(R.drawable.ic_audio_play)

                    startPositionTimer()

                } catch (e: java.lang.Exception) {

                }
            }

            PlaybackStateCompat.STATE_ERROR -> {
                if (y() != null) {
                    showTextPanel()
                    MediaControllerCompat.getMediaController(requireActivity()).f().j()
                    try {
                        hideAudioPanel()
                        refreshVerseViews()
                    } catch (e: java.lang.Exception) {

                    }
                    cancelPendingTask()
                    Snackbar.make(mainView.coordinatorLayout, i0(R.string.redeem_error), Snackbar.LENGTH_LONG).R()
                }
            }

            PlaybackStateCompat.STATE_PAUSED ->
                    try {
                        showTextPanel()
                        val imageButton5 = mainView.imageButton5
                        val imageButton6 = mainView.imageButton6
                        imageButton5.setImageResource(R.drawable.ic_audio_pause)
                        imageButton6.setImageResource(R.drawable.ic_audio_pause)

                        cancelPendingTask()

                    } catch (e: java.lang.Exception) {

                    }
            PlaybackStateCompat.STATE_STOPPED -> try {
                showTextPanel()
                val imageButton5 = mainView.imageButton5
                val imageButton6 = mainView.imageButton6
                imageButton5.setImageResource(R.drawable.ic_audio_pause)
                imageButton6.setImageResource(R.drawable.ic_audio_pause)
                cancelPendingTask()
            } catch (e: java.lang.Exception) {

            }
            PlaybackStateCompat.STATE_NONE -> try {
                showTextPanel()
                val imageButton5 = mainView.imageButton5
                val imageButton6 = mainView.imageButton6
                imageButton5.setImageResource(R.drawable.ic_audio_pause)
                imageButton6.setImageResource(R.drawable.ic_audio_pause)
                cancelPendingTask()
            } catch (e: java.lang.Exception) {

            }
            PlaybackStateCompat.STATE_BUFFERING -> try {
                if (!audioStarted) {
                    showContent()
                    audioStarted = false
                }
                val imageButton5 = mainView.imageButton5
                val imageButton6 = mainView.imageButton6
                imageButton5.setImageResource(R.drawable.ic_audio_pause)
                imageButton6.setImageResource(R.drawable.ic_audio_pause)
                cancelPendingTask()
            } catch (e: java.lang.Exception) {

            }
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                Log.v(TAG, "! Metadata STATE_SKIPPING_TO_NEXT")
                if (y() != null) {
                    MediaControllerCompat.getMediaController(requireActivity()).f().b()
                    MediaControllerCompat.getMediaController(requireActivity()).f().c()
                    syncCurrentVerse()
                }
            }
            else -> Log.v(TAG, "Unhandled STATE " + state.g())
        }
    }

    /**
     * Starts a regular call on the scheduler to refresh the progress
     * on the presentation.
     */
    private fun startPositionTimer() {// Cancel any previously-running progress task

        cancelPendingTask()

        if (scheduler.isShutdown) return
        // Send a continuous scheduled runnable to update the progress onto the UI and post it

        scheduledTask = scheduler.scheduleAtFixedRate(
            {
                postProgressUpdate(this)
            },
            100L,
            1000L,
            TimeUnit.MILLISECONDS
        )

    }

    /**
     * Updates the current progress of the track onto the presentation
     */
    private fun updateProgress() {
        if(playbackState == null) return
        if (y() == null) return

        try {

            val baseProgress = playbackState?.f() ?: 0L

            val mediaController = MediaControllerCompat.getMediaController(requireActivity())

            if (mediaController.b() != null) {

                val thisPosition = getPlaybackPosition()

                if (thisPosition*0.001 < mediaController.b().e(MediaMetadataCompat.METADATA_KEY_DURATION)*0.001
                    && mediaController.c().g() == PlaybackStateCompat.STATE_PLAYING
                    && audioTimes.isNotEmpty() && audioTimes[0] != "naotem") {

                    scrollToHighlightedVerse(thisPosition)

                }

                if (playbackState != null && playbackState?.g() == PlaybackStateCompat.STATE_PLAYING) {
                    val timeDelta = (SystemClock.elapsedRealtime()-(playbackState?.c() ?: 0L)).toInt()
                    val currentPosition = baseProgress + (timeDelta * (playbackState?.d()?.toInt() ?: 0))

                    mainView.seekBar.progress = currentPosition.toInt()

                    // Formatted current playback position
                    val playbackPosition = String.format(
                        Locale.ENGLISH, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentPosition),
                        TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))
                    )
                    mainView.titleText.text = playbackPosition
                }
            }

            syncCurrentVerse()

        }catch (e: java.lang.Exception){

        }
    }

    /**
     * Adds a button for each content list that has an entry for the current book and chapter.
     */
    private fun buildVerseButtons() {

        var buttonThemeTwo =
            ContextThemeWrapper(y(), R.style.ThemeOverlay_FilledButton_TonalButton)

        if(themeMode == 1 || themeMode == 15){
            buttonThemeTwo =
                ContextThemeWrapper(y(), R.style.ThemeOverlay_OutlinedButton)
        }


        val idArrayPersonagem = resources.getStringArray(R.array.idArrayPersonagem)
        val nameButtonsPersonagem = resources.getStringArray(R.array.buttonNamesPersonagem)
        val idArrayLess = resources.getStringArray(R.array.idArrayLess)
        val nameButtonsLess = resources.getStringArray(R.array.buttonNamesLess)
        val idArrayPsalm = resources.getStringArray(R.array.idArrayPsalm)
        val nameButtonsPsalm = resources.getStringArray(R.array.buttonNamesPsalm)

        tupLayout = LinearLayout(y())

        // Layout that fills the width
        val llp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llp.gravity = Gravity.CENTER

        val scaleResource: Float = resources.displayMetrics.density
        val margin: Int = (10 * scaleResource + 0.5f).toInt()

        llp.setMargins(margin, 7, margin, 7)

        tupLayout.layoutParams = llp

        // Layout of each button
        val llpTwo = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        llpTwo.gravity = Gravity.CENTER
        llpTwo.weight = 1f

        ////////// CHECK ANCHOR FOR PERSONAGES - Btn1 /////

        var anchorPersonagem = 0

        for( i in idArrayPersonagem.indices){
            val sep = "|"[0]
            val id  = idArrayPersonagem[i]
            val array = id.split(sep.toString()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (array.size >= 3) {
                val bkAttr = array[1]
                val chAttr = array[2].toInt()
                if(bkAttr == bookId!! && chAttr == chapter){
                    firstButtonVisible = true
                    anchorPersonagem = i
                }
            }
        }

        if(firstButtonVisible){

            val anchorBtnPersonagem = Button(buttonThemeTwo)
            anchorBtnPersonagem.text = nameButtonsPersonagem[anchorPersonagem]
            anchorBtnPersonagem.setTag(R.string.tag_number, anchorPersonagem+1)

            anchorBtnPersonagem.textSize = 12F

            anchorBtnPersonagem.layoutParams = llpTwo

            if(themeMode == 1 || themeMode == 15) {
                anchorBtnPersonagem.setTextColor(Color.WHITE)
            } else {
                anchorBtnPersonagem.setTextColor(
                    ThemeUtils.resolveColor(
                        appContext!!,
                        R.attr.colorPrimary
                    )
                )
            }

            anchorBtnPersonagem.setOnClickListener {
                handlePersonagensClick(this, it)
            }

            tupLayout.addView(anchorBtnPersonagem)

        }

        ////////////// - Btn2 /////

        var anchorOferta = 0

        for( i in idArrayLess.indices){
            val sep = "|"[0]
            val id  = idArrayLess[i]
            val array = id.split(sep.toString()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (array.size >= 3) {
                val bkAttr = array[1]
                val chAttr = array[2].toInt()
                if(bkAttr == bookId!! && chAttr == chapter){
                    isLoadingChapter = true
                    anchorOferta = i
                }
            }
        }

        // INCLUDE A BUTTON FOR OFERTAS in the dynamic content
        if(isLoadingChapter){

            val anchorBtnOferta = Button(buttonThemeTwo)
            anchorBtnOferta.text = nameButtonsLess[anchorOferta]
            anchorBtnOferta.setTag(R.string.tag_number, anchorOferta+1)

            anchorBtnOferta.textSize = 12F

            anchorBtnOferta.layoutParams = llpTwo

            if(themeMode == 1 || themeMode == 15) {
                anchorBtnOferta.setTextColor(Color.WHITE)
            } else {
                anchorBtnOferta.setTextColor(
                    ThemeUtils.resolveColor(
                        appContext!!,
                        R.attr.colorPrimary
                    )
                )
            }

            anchorBtnOferta.setOnClickListener {
                handleOfertasClick(this, it)
            }

            tupLayout.addView(anchorBtnOferta)

        }

        ////////////// - Btn3 /////

        // Starts from the second button's index when no entry matches
        var anchorEstudo = anchorOferta

        for( i in idArrayPsalm.indices){
            val sep = "|"[0]
            val id  = idArrayPsalm[i]
            val array = id.split(sep.toString()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (array.size >= 3) {
                val bkAttr = array[1]
                val chAttr = array[2].toInt()
                if(bkAttr == bookId!! && chAttr == chapter){
                    isPaused = true
                    anchorEstudo = i
                }
            }
        }

        if(isPaused){
            val anchorBtnEstudo = Button(buttonThemeTwo)
            anchorBtnEstudo.text = nameButtonsPsalm[anchorEstudo]
            anchorBtnEstudo.setTag(R.string.tag_number, anchorEstudo+1)

            anchorBtnEstudo.textSize = 12F

            anchorBtnEstudo.layoutParams = llpTwo

            if(themeMode == 1 || themeMode == 15) {
                anchorBtnEstudo.setTextColor(Color.WHITE)
            } else {
                anchorBtnEstudo.setTextColor(
                    ThemeUtils.resolveColor(
                        appContext!!,
                        R.attr.colorPrimary
                    )
                )
            }

            anchorBtnEstudo.setOnClickListener {
                handleEstudosClick(this, it)
            }

            tupLayout.addView(anchorBtnEstudo)

        }

    }}
