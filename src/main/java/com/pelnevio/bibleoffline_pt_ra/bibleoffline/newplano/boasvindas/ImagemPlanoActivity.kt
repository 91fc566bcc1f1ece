/*
 * Shows one image step of a reading plan and lets the user share that image or move on to the next
 * step. The activity receives the whole item list, the plan code, the week and its own index
 * through intent extras. onCreate loads the current item's image with Picasso and sets up two
 * buttons. The primary one records the step as done and opens the activity that matches the next
 * item's namecod, passing the same extras forward. The secondary one, like a tap on the image,
 * goes through shareOrRequestPermission to shareImage, and below Android 13 this first needs
 * storage permission. When ads are not purchased, a banner is sized and loaded once after layout,
 * and it is paused, resumed and destroyed along with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import app.binding.ConstraintFabBinding
import android.Manifest
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import app.adapters2.ThemeUtils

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
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import java.util.Calendar

class ImagemPlanoActivity : AppCompatActivity() {
    private lateinit var binding: ConstraintFabBinding
    private lateinit var backupManager: BackupManager
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    /**
     * Theme mode read from "modo". Zero keeps the manifest theme, and one or more selects a theme
     * through ThemeUtils.
     */
    private var mode: Int = 0
    private var versionName: String? = null
    private var noAds: Boolean? = null
    /**
     * Fallback image source given to Picasso when the current item's nota is null.
     */
    private var imageUrl = "J7sgH1qfZVY"
    private var planitems: ArrayList<ModelParce>? = null
    private var itemCount = 0
    /**
     * Index of the current item in planitems. It is also the last part of the completion key
     * written in openNextItem.
     */
    private var position: Int = 0
    private var week: Int = 0
    /**
     * When week equals lastWeek, finishing the final item also cancels the plan's reminder alarm.
     */
    private var lastWeek: Int = 0
    private var adView: AdView? = null
    /**
     * The global layout listener can fire on every layout pass, so this flag makes sure the banner
     * is loaded only on the first one.
     */
    private var bannerLoaded = false
    private var planCode: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        preferences = this.getSharedPreferences("Options", MODE_PRIVATE)
        editor = preferences?.edit()
        noAds = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)!!
        versionName = preferences?.getString("versaob", getString(R.string.app_biblia_padrao))
        // setTheme has to come before super.onCreate and the inflation below so that the views
        // pick up the chosen theme's attributes.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding = ConstraintFabBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val intent = intent
        week = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        position = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
        lastWeek = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
        planitems = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL)
        // A missing list extra gives zero items. The image block is then skipped, and openNextItem
        // goes straight to its finishing branch.
        itemCount = if (planitems != null) planitems!!.size else 0

        if (planitems != null) {
            // nota of the item at position is the image source, so position must lie inside the
            // list.
            imageUrl = planitems?.let { it[position].nota } ?: "J7sgH1qfZVY"

            title = planitems?.let { it[position].name }

            // The same drawable is shown while the image loads and if loading fails.
            val picasso: RequestCreator = Picasso.get()
                .load(imageUrl)
                .placeholder(R.drawable.consulta_image_desenvolvimento)
                .error(R.drawable.consulta_image_desenvolvimento)

            picasso.into(binding.image)
            binding.image.setOnClickListener { // verifica as permissoes
                shareOrRequestPermission()

            }
        }

        //pimary fab
        binding.primaryFab.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getColorFromAttr(this, R.attr.colorPrimary)))
        var mipmap = VectorDrawableCompat.create(resources, R.drawable.baseline_play_arrow_white_24, theme)
        // The icon tells the user whether the button finishes the sequence. For example, with 5
        // items, position 4 shows the done-all icon and positions 0 to 3 show the play arrow.
        if (position == itemCount - 1) {
            mipmap = VectorDrawableCompat.create(resources, R.drawable.baseline_done_all_white_24, theme)
        }
        mipmap?.setColorFilter(ContextCompat.getColor(this, R.color.black_light), PorterDuff.Mode.SRC_ATOP)
        binding.primaryFab.setImageDrawable(mipmap)
        binding.primaryFab.setOnClickListener { openNextItem() }
        binding.primaryFab.bringToFront()

        //secondary fab
        binding.secondaryFab.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getColorFromAttr(this, R.attr.colorPrimary)))
        val mipmap2 = VectorDrawableCompat.create(resources, R.drawable.mipmap_ic_launcher_share, theme)
        mipmap2?.setColorFilter(ContextCompat.getColor(this, R.color.black_light), PorterDuff.Mode.SRC_ATOP)
        binding.secondaryFab.setImageDrawable(mipmap2)
        binding.secondaryFab.setOnClickListener {
            shareOrRequestPermission()
        }
        binding.secondaryFab.bringToFront()

        // Admob
        if (noAds == false) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The frame's background turns black only after an ad has actually loaded.
                    binding.frame.setBackgroundColor(Color.BLACK)
                }
            })

            binding.frame.addView(adView)
            // The banner waits for layout so that binding.frame has a measured width when
            // getAdSize reads it.
            binding.frame.getViewTreeObserver().addOnGlobalLayoutListener {

                if (!bannerLoaded){
                    bannerLoaded = true
                    loadBanner()
                }
            }
        }
    }

    private fun openNextItem() {
        // Marks this step done under the key plan_week_position. For example, plan "p1", week 2,
        // position 3 gives "p1_2_3" = true. commit writes synchronously, so the value is stored
        // before the next activity starts.
        editor?.putBoolean(planCode + "_" + week + "_" + position, true)
        editor?.commit()
        position++
        if (position < itemCount) {
            // NewPlanoTexto is used when namecod is null or matches none of the names checked
            // below.
            var intent: Intent? = Intent(this, NewPlanoTexto::class.java)
            val parce = planitems?.get(position)
            val namecod = parce?.namecod
            if (namecod != null) {
                if ("texto".contentEquals(namecod)) {
                    intent = Intent(this, DevPlanoTextoActivity::class.java)
                }
                if ("versiculo".contentEquals(namecod)) {
                    intent = Intent(this, NewPlanoTexto::class.java)
                }
                if ("video".contentEquals(namecod)) {
                    intent = Intent(this, VideoPlanoActivity::class.java)
                }
                if ("audio".contentEquals(namecod)) {
                    intent = Intent(this, AudioPlanoActivity::class.java)
                }
                if ("imagem".contentEquals(namecod)) {
                    intent = Intent(this, ImagemPlanoActivity::class.java)
                }
            }
            // The same list and plan extras go forward with the incremented position, so the next
            // activity carries on the sequence. finish then removes this step from the back stack.
            intent!!.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_MODEL, planitems)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planCode)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, week)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, lastWeek)
            val bundle = ActivityOptions.makeCustomAnimation(this, R.anim.anim_trans_left, R.anim.anim_trans_right).toBundle()
            startActivity(intent, bundle)
            finish()
        } else {
            if (week == lastWeek) {
                // Extras play no part in PendingIntent matching. So empty title and image values
                // still find the scheduled alarm, because the receiver class and the request code
                // match.
                planCode?.let { cancelNotification(it, "", "", false) }
            }
            position--
            finish()
        }
    }

    fun shareOrRequestPermission(){
        // Below Android 13 the MediaStore insert in shareImage is gated on storage permissions.
        // From 13 on, the image is shared directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (hasStoragePermissions()) {
                shareImage()
            } else {
                requestStoragePermissions()
            }
        }
        else {
            shareImage()
        }
    }
    
    /**
     * Logs a "planoImagem" analytics event with the plan code, then shares the bitmap currently
     * shown. If the drawable is not a BitmapDrawable the cast throws, and the catch ends the share
     * without showing a chooser.
     */
    fun shareImage(){
        val bundle1 = Bundle()
        bundle1.putString("planosid", planCode)
        FirebaseAnalytics.getInstance(this).logEvent("planoImagem", bundle1)

        try {
            val iconmipmap = binding.image.drawable
            val bitmap = (iconmipmap as android.graphics.drawable.BitmapDrawable).bitmap
            // insertImage writes the bitmap into the shared image store and returns the new
            // entry's URI as a string, so each share adds another stored image.
            val mainImageUri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, bitmap, "temp", "teste"))
            val share = Intent(Intent.ACTION_SEND)
            share.setType("image/jpeg")
            share.putExtra(Intent.EXTRA_STREAM, mainImageUri)
            startActivity(Intent.createChooser(share, getString(R.string.consulta_text_share)))
        } catch (e: java.lang.Exception) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves the same as the back button.
        if(item.itemId == android.R.id.home){
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Permission
    private val storageRequestCode = 23
    /**
     * Returns true only when both read and write storage are granted.
     */
    private fun hasStoragePermissions(): Boolean {
        val readPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED
    }

    private fun requestStoragePermissions() {
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The user's answer comes back in onRequestPermissionsResult with request code 23.
        ActivityCompat.requestPermissions(this, permissions, storageRequestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == storageRequestCode){
            // Only the first result, the read permission, is checked before sharing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(binding.content, R.string.consulta_permission_success_message, Snackbar.LENGTH_SHORT).show()
                shareImage()
            } else {
                Snackbar.make(binding.content, R.string.consulta_permission_denied_message, Snackbar.LENGTH_SHORT).show()
            }
        }
        // Path for request code 107. Any pending permission still not granted is added to
        // deniedPermissions. If the system advises a rationale for the first one, a dialog offers
        // to request all the denied ones again, and that request returns here.
        if (requestCode == permissionRequestCode) {
            try {
                // A null pendingPermissions is treated as an empty list.
                for (what in pendingPermissions ?: listOf()) {
                    if (!hasPermission(what)) {
                        deniedPermissions.add(what)
                    }
                }
            } catch (ignored: Exception) {
            }
            if (deniedPermissions.size > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val showRationale = shouldShowRequestPermissionRationale(deniedPermissions[0])
                if (showRationale)
                    showPermissionDialog("These permissions are mandatory for the application. Please allow access.",
                        { dialog: DialogInterface, which: Int ->
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestPermissions(deniedPermissions.toTypedArray(), permissionRequestCode)
                        }
                    )
            }
        }
    }

    /**
     * OK runs the given listener, and Cancel only dismisses the dialog.
     */
    private fun showPermissionDialog(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(android.R.string.ok), okListener)
            .setNegativeButton(getString(android.R.string.cancel), null)
            .create()
            .show()
    }

    private val permissionRequestCode = 107

    /**
     * Before API 23 permissions are granted at install, so the method returns true there.
     * Otherwise it checks the runtime grant.
     */
    private fun hasPermission(permission: String): Boolean {
        return !supportsRuntimePermissions() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    }

    /**
     * True from API 23 on.
     */
    private fun supportsRuntimePermissions(): Boolean {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
    }

    private val permissionList = ArrayList<String>()
    private val deniedPermissions = ArrayList<String>()
    private var pendingPermissions: ArrayList<String>? = null

    //com o admob
    private fun getAdSize(): AdSize {
        // Use the container width, or the screen width before layout, as the ad width in dp.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = binding.frame.width.toFloat()
        val density = outMetrics.density
        // Converts the width from pixels to dp. For example, a 1080 px frame at density 2.625
        // gives 411 dp. An unmeasured frame, which has width 0, falls back to the screen width.
        val adWidth = ((if (widthPixels == 0f) outMetrics.widthPixels.toFloat() else widthPixels) / density).toInt()
        // The height is picked by the SDK for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The ad unit and size must be set before loadAd. This method is called only once, from the
     * layout listener.
     */
    private fun loadBanner() {
        adView!!.setAdUnitId(getString(R.string.banner_biblia_texto_plano))
        adView!!.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    protected fun cancelNotification(cod_Plano: String, title: String, image: String, flag: Boolean) {
        Calendar.getInstance()
        val intent1 = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intent1.putExtra("notId", cod_Plano.hashCode())
        intent1.putExtra("titPlano", title)
        intent1.putExtra("imgPlano", image)
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
         
        // The request code must equal the one the alarm was scheduled with, which is the plan
        // code's hashCode.
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, cod_Plano.hashCode(), intent1, flags)
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    override fun onPause() {
        super.onPause()
        // Pausing the ad while the activity is not in front stops its refresh, and resume restarts
        // it.
        if (adView != null) {
            adView!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    override fun onDestroy() {
        // The ad is destroyed before super.onDestroy tears down the views that hold it.
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }
}
