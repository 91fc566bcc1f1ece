/*
 * Shows one video item from a reading-plan day and then moves the user on to the next item. The
 * launching screen passes the item list, plan code, group, current index and last index as extras.
 * The current item's note supplies a YouTube id, which drives both the thumbnail and playback. The
 * next button records the item as done in the "Options" preferences. It then starts the activity
 * for the next item's kind with the same extras and the index advanced, or, on the last item,
 * finishes and may cancel the plan's reminder alarm. Banner code runs only when adsRemoved is
 * false.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.adapters2.ThemeUtils
import app.binding.ActivityVideoPlanoBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.squareup.picasso.Picasso
import com.google.android.youtube.player.YouTubeIntents
import java.util.Calendar

class VideoPlanoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityVideoPlanoBinding
    private var backupManager: BackupManager? = null
    private var optionsPrefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Read from the "modo" preference; values of 1 or more pick a theme from ThemeUtils, while 0
     * keeps the manifest theme.
     */
    private var readingMode = 0
    private var adsRemoved: Boolean? = null
    private var bibleVersion: String? = null

    /**
     * Position of the shown item in planItems; it is also the last part of the completion key
     * written by advanceToNext.
     */
    private var itemIndex = 0
    private var itemCount = 0
    /**
     * Taken from EXTRA_TAB_TOTAL and forwarded unchanged; advanceToNext compares it with planGroup
     * to decide whether the reminder should be cancelled.
     */
    private var lastIndex = 0
    private var planCode: String? = null
    private var planGroup = 0
    /**
     * YouTube id taken from the item's note; it stays empty when the item or its note is null.
     */
    private var videoId = ""
    private var planItems: ArrayList<ModelParce>? = null

    private var adView: AdView? = null
    /**
     * Set on the first layout pass, because the global layout listener is never removed and fires
     * on every later layout.
     */
    private var bannerLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        optionsPrefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = optionsPrefs?.edit()

        adsRemoved = true
        readingMode = optionsPrefs?.getInt("modo", 0)!!
        bibleVersion = optionsPrefs?.getString("versaob", getString(R.string.versaob))

        // setTheme has to run before super.onCreate and inflation, or the views would be built
        // with the default theme.
        if (readingMode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(readingMode, adsRemoved))
        }

        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding = ActivityVideoPlanoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val intent = getIntent()
        planGroup = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        itemIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
        lastIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
        planItems = intent.getParcelableArrayListExtra<ModelParce>(ReflexaoTextoActivityAnimation.EXTRA_MODEL)
        itemCount = planItems?.size ?: 0

        // The index from the extras must lie within the list, otherwise items[itemIndex] throws.
        planItems?.let { items ->
            videoId = items[itemIndex]?.getNota() ?: ""
            title = items[itemIndex]?.getName()
            val videoUrl = "https://img.youtube.com/vi/" + videoId + "/0.jpg"
            // The placeholder shows while loading and also replaces a failed load, such as one for
            // an empty or unknown id.
            val thumbnailRequest = Picasso.get().load(videoUrl).placeholder(R.drawable.thumbnail).error(R.drawable.thumbnail)
            thumbnailRequest.into(binding.videoThumbnail)
            binding.videoThumbnail.setOnClickListener { playVideo() }
            binding.playButton.setOnClickListener { playVideo() }
        }

        binding.nextButton.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getColorFromAttr(this, R.attr.bg_conclusao)))
        var fabDrawable: Drawable? = VectorDrawableCompat.create(resources, R.drawable.baseline_keyboard_arrow_rig_24, theme)
        // The last item shows a check icon instead of an arrow; with 3 items, index 2 gets the
        // check.
        if (itemIndex == (itemCount - 1)) {
            fabDrawable = VectorDrawableCompat.create(resources, R.drawable.baseline_check_24, theme)
        }
        // SRC_ATOP paints the icon's opaque pixels white, so the icon reads on any tint from
        // bg_conclusao.
        fabDrawable?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        binding.nextButton.setImageDrawable(fabDrawable)
        binding.nextButton.setOnClickListener { advanceToNext() }
        binding.nextButton.bringToFront()

        if (adsRemoved == false) {
            adView = AdView(this)
            adView?.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    binding.adContainer.setBackgroundColor(Color.BLACK)
                }
            }
            binding.adContainer.addView(adView)

            // The banner size depends on the container width, so load it once laid out
            binding.adContainer.viewTreeObserver.addOnGlobalLayoutListener {
                if (!bannerLoaded) {
                    bannerLoaded = true
                    loadBanner()
                }
            }
        }
    }

    /**
     * With planCode "abc", group 4 and index 1, the stored key is "abc_4_1". commit writes
     * synchronously, so the flag is saved before the next screen starts.
     */
    private fun advanceToNext() {
        // Mark the current item of the plan day as done
        prefsEditor?.putBoolean("" + planCode + "_" + planGroup + "_" + itemIndex, true)
        prefsEditor?.commit()
        itemIndex++
        if (itemIndex < itemCount) {
            // Stays on NewPlanoTexto when the next item has no namecod or an unrecognised one.
            var intent = Intent(this@VideoPlanoActivity, NewPlanoTexto::class.java)
            planItems?.let { items ->
                val namecod = items[itemIndex]?.getNamecod()
                if (namecod != null) {
                    if ("texto" contentEquals namecod) intent = Intent(this@VideoPlanoActivity, DevPlanoTextoActivity::class.java)
                    if ("versiculo" contentEquals namecod) intent = Intent(this@VideoPlanoActivity, NewPlanoTexto::class.java)
                    if ("video" contentEquals namecod) intent = Intent(this@VideoPlanoActivity, VideoPlanoActivity::class.java)
                    if ("audio" contentEquals namecod) intent = Intent(this@VideoPlanoActivity, AudioPlanoActivity::class.java)
                    if ("imagem" contentEquals namecod) intent = Intent(this@VideoPlanoActivity, ImagemPlanoActivity::class.java)
                }
            }
            intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, planItems)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planCode)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, planGroup)
            // Each screen receives the advanced index, so the chain walks the list one item per
            // activity.
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, itemIndex)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, lastIndex)
            // finish after starting the next screen keeps back navigation from returning to a
            // completed item.
            val options = ActivityOptions.makeCustomAnimation(this, R.anim.not_enter, R.anim.exit)
            startActivity(intent, options.toBundle())
            finish()
        } else {
            // Only when the group equals the forwarded last index is the plan's alarm cancelled;
            // empty title and image are passed because the cancel only needs the matching intent.
            if (planGroup == lastIndex) {
                planCode?.let { cancelNotification(it, "", "", false) }
            }
            // Moves the index back to the last valid position, since it was advanced past the end.
            itemIndex--
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Converts the container width from pixels to dp, using the screen width when the container
     * has not been laid out yet; for example, 1080 px at density 2.625 gives 411 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density

        var adWidthPixels = binding.adContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The unit id and size must be set before loadAd, and the size depends on layout, which is why
     * this waits for the first layout pass.
     */
    private fun loadBanner() {
        val ad = adView
        ad?.setAdUnitId(getString(R.string.banner_ad_id))
        ad?.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        ad?.loadAd(adRequest)
    }

    override fun onResume() {
        super.onResume()
        // The ad view is resumed, paused and destroyed in step with the activity; it is destroyed
        // before super.onDestroy.
        adView?.resume()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    public override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Tries the YouTube intent first; if no app handles it, or any other exception occurs,
     * ThemeUtils.openLink receives the bare video id and the screen title.
     */
    fun playVideo() {

        val intent: Intent = YouTubeIntents.createPlayVideoIntent(this, videoId)
        val webpage = "" + videoId

        val name = getTitle().toString()
        try {
            this.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            ThemeUtils.openLink(this, webpage, name)
        } catch (ex: Exception) {
            ThemeUtils.openLink(this, webpage, name)
        }
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class and request code (the plan code's
     * hashCode) used to schedule the alarm. AlarmManager.cancel matches intents with filterEquals,
     * which ignores extras.
     */
    protected fun cancelNotification(cod_Plano: String, titlePlano: String, imagePlano: String, requestCode: Boolean) {
        var flags: Int
        Calendar.getInstance()
        val it = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        it.putExtra("notId", cod_Plano.hashCode())
        it.putExtra("titPlano", titlePlano)
        it.putExtra("imgPlano", imagePlano)
        flags = PendingIntent.FLAG_UPDATE_CURRENT
        // From Android 12 (API level 31) on, every PendingIntent must declare its mutability, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), it, flags)
        val am = getSystemService(ALARM_SERVICE)
        (am as AlarmManager).cancel(pendingIntent)
    }
}
