/*
 * Shows one audio step of a reading plan and lets the user download its mp3, play or stop it, and
 * move on to the next step. onCreate reads the step list and position from the launching intent,
 * then fills the labels and loads a round cover image. The image button either downloads the file
 * through the inner DownloadAudioTask or calls togglePlayback. Playback goes through
 * AudioPlaybackService, which is bound in onStart. Once playback starts, pollPlaybackState waits
 * for the service to report playing, and setupSeekBar then starts the syncProgress loop on the
 * handler. The floating button records the step as done in shared preferences and opens the
 * activity for the next step's type.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_ra.R
import app.binding.PlayerControlsBinding
import app.adapters2.ThemeUtils
import app.adapters2.CircleTransform
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Deprecation warnings are silenced for the whole class because it uses AsyncTask, ProgressDialog,
 * the no-argument Handler, activeNetworkInfo and defaultDisplay.
 */
@Suppress("DEPRECATION")
class AudioPlanoActivity : AppCompatActivity() {

    private lateinit var binding: PlayerControlsBinding
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from the "modo" preference; any value of 1 or more picks a theme before the
     * views are created.
     */
    private var mode = 0
    private var showAds: Boolean? = null
    private var bibleVersion: String? = null

    /**
     * Full step list of the plan; it is passed unchanged to whichever activity shows the next
     * step.
     */
    private var planSteps: ArrayList<ModelParce>? = null
    private var planCode: String? = null
    private var planNumber = 0
    /**
     * Position of this step inside planSteps; goToNextStep advances it and sends it on to the next
     * activity.
     */
    private var stepIndex = 0
    private var stepCount = 0
    /**
     * Compared with planNumber to tell whether this is the plan's final day, which decides if the
     * reminder alarm is cancelled.
     */
    private var planTotal = 0
    /**
     * Number of one-second polls pollPlaybackState has made while waiting for the service to start
     * playing.
     */
    private var retryCount = 0

    /**
     * Assigned only when serviceConnection connects, so reading it earlier throws; the try/catch
     * blocks in onDestroy, syncProgress and togglePlayback absorb that case.
     */
    private lateinit var mService: AudioPlaybackService
    private var bound = false

    private var adView: AdView? = null
    /**
     * Guards the global layout listener, which fires on every layout pass, so the banner is loaded
     * only once.
     */
    private var bannerLoaded = false

    private var baseUrl = "https://media.example/"
    /**
     * Media key of the current step; it builds the cover image URL, the download URL and the local
     * file name, so all three stay in step.
     */
    private var audioId = "J7sgH1qfZVY"
    /**
     * Created on the thread that builds the activity, so the posted polling and progress callbacks
     * run on the UI thread and may touch views.
     */
    private val handler = Handler()

    /**
     * Stores the service from the local binder and marks it bound; on disconnect only the flag is
     * cleared and mService keeps its last value.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioPlaybackService.LocalBinder
            val audioService = binder.service
            setService(audioService)
            setBound(true)
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            setBound(false)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        showAds = true
        val showAdsLocal = showAds
        mode = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob", getString(R.string.versao_inicial))

        // The theme has to be applied before super.onCreate and inflation, otherwise the views
        // would use the manifest theme.
        if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, showAdsLocal))
        super.onCreate(bundle)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding = PlayerControlsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val intent = intent

        planNumber = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        stepIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
        planTotal = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
        planSteps = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL)
        // Falls back to 0 when the intent carries no list, so the last-step icon test and the
        // routing in goToNextStep treat the plan as empty.
        stepCount = planSteps?.size ?: 0
        retryCount = 0

        planSteps?.let {
            // stepIndex must be a valid index into the list; a null field on the step falls back
            // to a default key or an empty label.
            audioId = it[stepIndex]?.nota ?: "J7sgH1qfZVY"
            val stepName = it[stepIndex]?.name ?: ""
            title = stepName
            binding.textLabelTwo.text = this@AudioPlanoActivity.title
            val linkBtn = it[stepIndex]?.linkbtn ?: ""
            binding.textTitle.text = linkBtn
            val titleBtn = it[stepIndex]?.titulobtn ?: ""
            binding.textElapsed.text = titleBtn

            // For example, the key "abc" gives the base URL followed by
            // /mente_renovada/contents/images/abc.jpg.
            val imageUrl = ThemeUtils.getBaseUrl() + "/mente_renovada/contents/images/" + audioId + ".jpg"
            val target = object : Callback {
                override fun onSuccess() { Log.v("Planno", "Carreguei a imagem ") }

                // If the image fails to load, a vector profile icon is shown instead, so the art
                // view is never left blank.
                override fun onError(ee: Exception) {
                    Log.v("Planno", "Deu pau na imagem")
                    val g = VectorDrawableCompat.create(resources, R.drawable.ic_profile_vector, theme)
                    binding.imageArt.setImageDrawable(g)
                }
            }
            Picasso.get().load(imageUrl).transform(CircleTransform()).into(binding.imageArt, target)

            // Downloads the mp3 if it is not stored locally, otherwise toggles playback of the
            // stored file.
            binding.imageNext.setOnClickListener { playOrDownload() }
        }

        binding.fabPlay.setBackgroundTintList(
            ColorStateList.valueOf(ThemeUtils.getColorFromAttr(this, R.attr.colorAccent))
        )

        var icon = VectorDrawableCompat.create(resources, R.drawable.ic_step, theme)
        // The last step gets a different icon; with 5 steps, stepIndex 4 shows ic_step_last.
        if (stepIndex == stepCount - 1) icon = VectorDrawableCompat.create(resources, R.drawable.ic_step_last, theme)
        if (icon != null) icon.setColorFilter(ContextCompat.getColor(this, R.color.step_icon_color), PorterDuff.Mode.SRC_ATOP)
        binding.fabPlay.setImageDrawable(icon)
        binding.fabPlay.setOnClickListener { goToNextStep() }
        binding.fabPlay.bringToFront()

        // The banner load waits for the first layout pass so that adSize can read the container's
        // real width.
        if (showAdsLocal == false) {
            val bannerView = AdView(this)
            bannerView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    binding.frameContainer.setBackgroundColor(Color.BLACK)
                }
            }
            adView = bannerView
            binding.frameContainer.addView(bannerView)
            binding.frameContainer.viewTreeObserver.addOnGlobalLayoutListener {
                if (!bannerLoaded) {
                    bannerLoaded = true
                    loadBanner()
                }
            }
        }
    }

    /**
     * Unbinds first, then pauses and stops the service if it is still playing; if mService was
     * never set, the exception is swallowed and teardown continues.
     */
    public override fun onDestroy() {
        adView?.destroy()
        if (bound) {
            unbindService(serviceConnection)
            bound = false
        }
        try {
            if (mService.isPlaying()) {
                mService.pause()
                mService.stop()
            }
        } catch (_: Exception) {}
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    /**
     * BIND_AUTO_CREATE creates the service when needed; mService becomes usable only after
     * onServiceConnected runs later.
     */
    override fun onStart() {
        super.onStart()
        try {
            bindService(Intent(this, AudioPlaybackService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (_: Exception) {}
    }

    private fun loadBanner() {
        val adView = adView!!
        adView.adUnitId = getString(R.string.ad_banner_audio_plano)
        adView.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Works out the adaptive banner width in dp. For example, a 1080 px container at density 2.625
     * gives 411 dp. If the container has not been laid out yet, the screen width is used instead.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density

            var adWidthPixels = binding.frameContainer.width.toFloat()
            if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()

            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Marks the current step as done with a key like "abc_3_2" for planCode "abc", day 3 and step
     * 2. commit writes the key synchronously before the activity changes.
     */
    private fun goToNextStep() {
        prefsEditor?.putBoolean(planCode + "_" + planNumber + "_" + stepIndex, true)
        prefsEditor?.commit()

        stepIndex += 1
        // A null or unknown namecod falls back to NewPlanoTexto. The new intent carries the list
        // and the advanced index, and finish keeps finished steps off the back stack.
        if (stepIndex < stepCount) {
            var intent = Intent(this, NewPlanoTexto::class.java)
            val namecod = planSteps?.get(stepIndex)?.namecod

            if (namecod != null) {
                if ("texto".contentEquals(namecod)) intent = Intent(this, DevPlanoTextoActivity::class.java)
                if ("versiculo".contentEquals(namecod)) intent = Intent(this, NewPlanoTexto::class.java)
                if ("video".contentEquals(namecod)) intent = Intent(this, VideoPlanoActivity::class.java)
                if ("audio".contentEquals(namecod)) intent = Intent(this, AudioPlanoActivity::class.java)
                if ("imagem".contentEquals(namecod)) intent = Intent(this, ImagemPlanoActivity::class.java)
            }

            intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, planSteps)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planCode)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, planNumber)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, stepIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, planTotal)

            startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
            finish()
            return
        }

        // Past the last step, the reminder alarm is cancelled only when this is the plan's final
        // day (planNumber equals planTotal). The index is then put back before finishing.
        if (planNumber == planTotal && planCode != null) {
            cancelNotification(planCode!!, "", "", false)
        }
        stepIndex -= 1
        finish()
    }

    /**
     * Builds the mp3 URL from the current base URL and audioId; without a connection it only shows
     * a dialog and downloads nothing.
     */
    private fun downloadAudio() {
        if (isOnline()) {
            baseUrl = ThemeUtils.getBaseUrl()!!
            val audioUrl = baseUrl + "/mente_renovada/contents/voice_audio/" + audioId + ".mp3"
            DownloadAudioTask().execute(audioUrl)
        } else {
            AlertDialog.Builder(this)
                .setMessage(R.string.necessario_internet)
                .setCancelable(false)
                .setPositiveButton(R.string.label_ok) { dialog, _ -> dialog.cancel() }
                .create()
                .show()
        }
    }

    /**
     * Returns true when there is an active network that is connected or connecting.
     */
    fun isOnline(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    /**
     * Cancels the plan alarm by rebuilding a matching PendingIntent. It uses the same receiver and
     * cod_Plano.hashCode() as the request code. Extras do not take part in PendingIntent matching,
     * so the titles passed here do not matter.
     */
    protected fun cancelNotification(cod_Plano: String, titPlano: String?, imgPlano: String?, flag: Boolean) {
        Calendar.getInstance()
        val intent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", cod_Plano.hashCode())
        intent.putExtra("titPlano", titPlano)
        intent.putExtra("imgPlano", imgPlano)

        // Android 12 and later require a mutability flag on PendingIntents, so FLAG_IMMUTABLE is
        // added there.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val pendingIntent = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), intent, flags)
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * While playing, it reschedules itself every 50 ms and updates the seek bar and the mm:ss
     * label; for example, 75000 ms shows "01:15". It stops the service once the position comes
     * within 0.4 s of the end. For a 120000 ms track that happens at 119600 ms.
     */
    fun syncProgress() {
        try {
            val currentPosition = mService.getCurrentPosition()
            val duration = mService.getDuration() * 0.001
            if (currentPosition * 0.001 < duration - 0.4) {
                if (mService.isPlaying()) {
                    handler.postDelayed({
                        syncProgress()
                        // currentPosition was captured when the previous call ran, so the bar and
                        // label trail the real position by one 50 ms tick.
                        binding.seekBar.progress = currentPosition
                        val duration2 = currentPosition.toLong()
                        val textToDisplay = String.format(
                            Locale.ENGLISH,
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(duration2),
                            TimeUnit.MILLISECONDS.toSeconds(duration2) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration2))
                        )
                        binding.textLabelOne.text = textToDisplay
                    }, 50)
                } else {
                    // If playback was paused elsewhere, it pauses and ends the loop without
                    // rescheduling.
                    mService.pause()
                }
                return
            }

            Log.v("Media", "Entrei final ")
            Log.v("Media", "Entrei final 2")
            mService.pause()
            mService.stop()
        } catch (_: Exception) {}
    }

    /**
     * Seeking happens only while the service is playing; the position comes from the bar's current
     * progress in milliseconds.
     */
    private fun onSeekTouch(view: View?) {
        if (mService.isPlaying()) {
            val seekBar = view as SeekBar
            mService.seekTo(seekBar.progress)
        }
    }

    fun getService(): AudioPlaybackService = mService
    fun setService(audioService: AudioPlaybackService) { mService = audioService }
    fun setBound(bound: Boolean) { this.bound = bound }
    fun getAudioId(): String = audioId

    /**
     * Checks once per second until the service is playing or more than 10 retries have passed. In
     * the worst case the seek bar is set up after about 11 seconds anyway, and the counter is
     * reset for the next start.
     */
    fun pollPlaybackState() {
        if (mService.isPlaying() || retryCount > 10) {
            retryCount = 0
            setupSeekBar()
        } else {
            retryCount += 1
            handler.postDelayed({ pollPlaybackState() }, 1000)
        }
    }

    /**
     * The bar's max is the service duration, so progress and seekTo both use milliseconds. The
     * touch listener returns false so the SeekBar still handles the drag itself.
     */
    private fun setupSeekBar() {
        try {
            binding.seekBar.max = mService.getDuration()
            binding.textLabelOne.text = mService.getDurationText()
            binding.seekBar.setOnTouchListener { view, _ ->
                onSeekTouch(view)
                false
            }
            try { syncProgress() } catch (_: IllegalStateException) {}
        } catch (e: NullPointerException) {
            Log.v("score error", e.toString())
        }
    }

    /**
     * Stops playback and resets the icon when playing. Otherwise it starts the service with the
     * stored file's path and begins polling. If no file exists, it asks the user to download
     * first.
     */
    private fun togglePlayback() {
        try {
            if (mService.isPlaying()) {
                mService.pause()
                mService.stop()
                binding.imageNext.setImageResource(R.drawable.ic_audio_next)
            } else {
                // Same path DownloadAudioTask writes to: the app's external files dir, then the
                // package name, then /biblegym/<audioId>.mp3.
                if (File(getExternalFilesDir(null), "/" + packageName + "/biblegym/" + audioId + ".mp3").exists()) {
                    val intent = Intent(this, AudioPlaybackService::class.java)
                    intent.putExtra("audio_url", "/" + packageName + "/biblegym/" + audioId + ".mp3")
                    intent.putExtra("title_url", "Titulo")
                    intent.putExtra("01O", "Narrador")
                    intent.putExtra("1", "Fonte")
                    intent.putExtra("speed", 1.0)
                    intent.action = "action_play"

                    startService(intent)
                    pollPlaybackState()
                    binding.imageNext.setImageResource(R.drawable.ic_audio_done)
                } else {
                    AlertDialog.Builder(this)
                        .setMessage(R.string.necessario_baixar)
                        .setCancelable(true)
                        .setPositiveButton(R.string.label_ok) { dialog, _ -> dialog.cancel() }
                        .create()
                        .show()
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * The file's existence alone decides between playing and downloading.
     */
    private fun playOrDownload() {
        val file = File(getExternalFilesDir(null), "/" + packageName + "/biblegym/" + audioId + ".mp3")
        if (file.exists()) togglePlayback() else downloadAudio()
    }

    companion object {
        private const val PREFS_NAME = "Options"
        private const val TAG = "AudioPlano"
    }

    /**
     * An inner class, so it holds a reference to the activity in order to reach its paths,
     * getAudioId and togglePlayback.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DownloadAudioTask : AsyncTask<String?, String?, String?>() {
        private var progressDialog: ProgressDialog? = null
        private var hasError = false
        private var progress = 0

        override fun doInBackground(vararg aurl: String?): String? {
            try {
                val url = URL(aurl[0])
                val urlConnection = url.openConnection()
                urlConnection.connect()

                val lenghtOfFile = urlConnection.contentLength
                Log.d("ANDRO_ASYNC", "Lenght of file: $lenghtOfFile")
                Log.v("ANDRO_ASYNC", "URL no if " + aurl[0].toString())

                // contentLength is -1 when unknown, so unknown or very small responses (under 1000
                // bytes) are treated as errors and nothing is written.
                if (lenghtOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if $lenghtOfFile")

                    // Opens a second connection for the body; the first one served only to read
                    // the length.
                    val inputStream = BufferedInputStream(url.openStream())
                    try {
                        val dir = this@AudioPlanoActivity.getExternalFilesDir(null)!!.path + "/" + this@AudioPlanoActivity.packageName + "/biblegym/"
                        // Creates the biblegym directory tree before the FileOutputStream opens a
                        // file inside it.
                        File(dir).mkdirs()

                        val filePath = this@AudioPlanoActivity.getExternalFilesDir(null)!!.path +
                            "/" + this@AudioPlanoActivity.packageName +
                            "/biblegym/" + getAudioId() + ".mp3"

                        val outputStream = FileOutputStream(filePath)
                        var complete = false
                        try {
                            val data = ByteArray(1024)
                            var total = 0L
                            var count: Int
                            // Reads in 1 KB chunks and reports the percentage so far; for example,
                            // 512000 of 1024000 bytes reports "50".
                            while (inputStream.read(data).also { count = it } != -1) {
                                total += count
                                publishProgress("" + (100 * total / lenghtOfFile).toInt())
                                outputStream.write(data, 0, count)
                            }
                            outputStream.flush()
                            complete = true
                        } finally {
                            outputStream.close()
                            // A partial file is deleted so the existence check in playOrDownload
                            // and togglePlayback never treats a truncated download as complete.
                            if (!complete) {
                                hasError = true
                                File(filePath).delete()
                            }
                        }
                    } finally {
                        inputStream.close()
                    }
                } else {
                    hasError = true
                }
            } catch (e: Exception) {
                hasError = true
                Log.v("ANDRO_ASYNC", e.toString())
            }
            // The outcome is kept in hasError; the task returns no result.
            return null
        }

        /**
         * Runs on the UI thread before the download starts. The horizontal bar uses the default
         * max of 100, matching the percentages sent from doInBackground.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@AudioPlanoActivity)
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog?.setCancelable(true)
            progressDialog?.window!!.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            progressDialog?.setMessage(getString(R.string.baixando_audio))
            progress = 0
            progressDialog?.show()
            // The listener is empty, so cancelling the dialog only hides it and the download keeps
            // running.
            progressDialog?.setOnCancelListener { }
        }

        override fun onProgressUpdate(vararg values: String?) {
            Log.d("ANDRO_ASYNC", values[0].toString())
            // The percentage string is turned back into an int; a bad value or a missing dialog is
            // ignored.
            try { progressDialog!!.progress = values[0]!!.toInt() } catch (_: Exception) {}
        }

        override fun onCancelled(result: String?) {
            try { progressDialog!!.dismiss() } catch (_: Exception) {}
        }

        /**
         * Always calls togglePlayback. After a failed download the file is missing, so the user
         * sees the download-needed dialog instead of playback.
         */
        override fun onPostExecute(unused: String?) {
            try { progressDialog!!.dismiss() } catch (_: Exception) {}
            togglePlayback()
        }
    }
}
