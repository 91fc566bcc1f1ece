/*
 * Sells a one-time in-app item through Play Billing, plays an audio sample, and, once the item is
 * owned, unpacks a gzip-compressed database into the app's databases folder and opens the home
 * screen. onCreate reads the "Options" preferences and connects the billing client, whose setup
 * fetches the item's details so the buy buttons have something to launch. Purchase results flow
 * through purchasesUpdatedListener to handlePurchase and onPurchaseSuccess, which records
 * ownership and then installs from an earlier download, downloads with DownloadTask, or goes
 * straight home. The preferences, editor and backup manager are used with !! by these paths, so
 * onCreate must run first.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy

import com.facebook.appevents.AppEventsLogger
import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.binding.NivLiveBuyBinding
import app.adapters2.ThemeUtils
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.net.URL
import java.util.Currency
import java.util.zip.GZIPInputStream

class NivLiveBuyActivity : AppCompatActivity() {
    private lateinit var binding: NivLiveBuyBinding
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from "modo"; values of 1 or more pick a theme in onCreate, and the value
     * also decides the menu colours.
     */
    private var mode = 0
    private var noAdsPurchased: Boolean? = null
    /**
     * Current "versaob" value; onPurchaseSuccess compares it with "niv" to decide whether a
     * database install is needed.
     */
    private var version: String? = null
    var view: View? = null
    private var nivPurchased: Boolean? = null
    private var player: MediaPlayer? = null
    /**
     * Written by DownloadTask.doInBackground and compared in onPostExecute; equal counts are taken
     * as a complete download.
     */
    var totalBytes = 0
    var fileBytes = 0
    private var billingClient: BillingClient? = null
    /**
     * Stays null until queryInAppProducts gets a result, and launchPurchaseFlow does nothing while
     * it is null.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Default only; onCreate replaces both URLs with ones built from ThemeUtils.getBaseUrl().
     */
    private var audioUrl = "https://files.example/audio/niv/16/43N_3.mp3"
    private var versionsUrl = "https://files.example/versions/"

    /**
     * Restores an earlier purchase from the menu text button; any exception is swallowed.
     */
    private val menuClickListener = View.OnClickListener {
        try {
            queryPurchases()
        } catch (e: Exception) {
        }
    }

    /**
     * Gets the outcome of launchBillingFlow. OK with a list sends each purchase to handlePurchase;
     * ITEM_ALREADY_OWNED grants at once as a restore (code 2) without acknowledging; cancel and
     * every other code show the generic purchase error.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->
        Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            showPurchaseMessage(1)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            onPurchaseSuccess(2)
        } else {
            showPurchaseMessage(1)
        }
    }

    private val buyClickListener = View.OnClickListener {
        try {
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {}
        launchPurchaseFlow()
    }

    /**
     * Without loaded item details the click does nothing. The response code is discarded because
     * the real outcome arrives through purchasesUpdatedListener.
     */
    private fun launchPurchaseFlow() {
        skuDetails?.let {
            val billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(it)
                .build()
            billingClient?.launchBillingFlow(this, billingFlowParams)?.responseCode
        } ?: ignore()
    }

    /**
     * 2 selects the restore error text; any other value selects the purchase error text.
     */
    private fun showPurchaseMessage(i: Int) {
        if (i == 2) {
            Snackbar.make(binding.contentLayout, getString(R.string.message_purchase_error_restore), Snackbar.LENGTH_LONG).show()
        } else {
            Snackbar.make(binding.contentLayout, getString(R.string.message_purchase_error), Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * i == 2 marks a restore; any other value is a new purchase and also logs a 9.99 USD purchase
     * event. commit writes synchronously, so the flag is stored before dataChanged asks for a
     * backup.
     */
    private fun onPurchaseSuccess(i: Int) {
        prefsEditor!!.putBoolean("compra_niv", true)
        prefsEditor!!.commit()
        backupManager!!.dataChanged()
        if (i == 2) {
            Snackbar.make(binding.contentLayout, getString(R.string.nivlive_restore_success2), Snackbar.LENGTH_LONG).show()
        } else {
            try {
                AppEventsLogger.newLogger(this).logPurchase(BigDecimal.valueOf(9.99), Currency.getInstance("USD"))
            } catch (e: Exception) {}
            Snackbar.make(binding.contentLayout, getString(R.string.nivlive_purchase_success2), Snackbar.LENGTH_LONG).show()
        }
        // Unless "niv" is already the active version, the database must be installed, from the
        // downloaded file if it exists, otherwise by downloading it.
        if (!version!!.contentEquals("niv")) {
            if (File(getExternalFilesDir(null)!!, "/" + this.packageName + "/versions/niv.jpg").exists()) {
                installLocalVersion(0)
            } else {
                downloadVersion()
            }
        } else {
            // "escolheumenu" of 1, the default, opens the drawer home screen; any other value
            // opens YourAppMainActivity.
            val pref = prefs?.getInt("escolheumenu", 1) ?: 1
            var nextIntent = Intent(this, YourAppMainActivity::class.java)
            if (pref == 1) {
                nextIntent = Intent(this, com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer::class.java)
            }
            startActivity(nextIntent)
        }
    }

    /**
     * Only PURCHASED purchases that are not yet acknowledged are granted; pending or already
     * acknowledged ones pass with no message. The grant waits for the acknowledge call to return
     * OK.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : $purchase")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    val responseCode = billingResult.responseCode
                    val debugMessage = billingResult.debugMessage
                    Log.v("TAG_INAPP", "response code: $responseCode")
                    Log.v("TAG_INAPP", "debugMessage : $debugMessage")
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        onPurchaseSuccess(1)
                        Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
                    } else {
                        Log.w("TAG_INAPP", billingResult.debugMessage)
                        showPurchaseMessage(1)
                    }
                }
            }
        }
    }

    /**
     * Toggles playback: a playing player is stopped and the label reset; otherwise, including when
     * no player exists yet, a new player streams the sample. The label changes as soon as
     * preparation starts, before sound is heard.
     */
    private val playClickListener = View.OnClickListener {
        if (player != null) {
            if (player!!.isPlaying) {
                player!!.stop()
                binding.listenButton.text = getString(R.string.nivlive_hear)
            } else {
                try {
                    playAudio(audioUrl)
                    binding.listenButton.text = getString(R.string.nivlive_stop_hear)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            try {
                playAudio(audioUrl)
                binding.listenButton.text = getString(R.string.nivlive_stop_hear)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Called before every new player and from onDestroy, so at most one player holds resources.
     */
    private fun releasePlayer() {
        if (player != null) {
            try {
                player!!.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun ignore() {
    }

    /**
     * Close errors are swallowed so cleanup after a failure cannot throw a second exception.
     */
    private fun closeQuietly(c: Closeable?) {
        try {
            c?.close()
        } catch (e: IOException) {
        }
    }

    /**
     * prepareAsync returns at once and start runs from the prepared listener when the stream is
     * ready; a bad data source throws to the click listener, which logs it.
     */
    private fun playAudio(url: String) {
        releasePlayer()
        player = MediaPlayer()
        player!!.setDataSource(url)
        player!!.setOnPreparedListener { it.start() }
        player!!.prepareAsync()
    }

    /**
     * Asks for the single item id; each returned detail is stored, so with one id requested the
     * list normally holds one entry. A failed or empty result leaves skuDetails null and the buy
     * buttons inert.
     */
    private fun queryInAppProducts() {
        val skuList = ArrayList<String>()
        skuList.add(PURCHASE_ITEM_ID)

        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)

        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                for (skuDetails in skuDetailsList) {
                    Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                    storeSkuDetails(skuDetails)
                }
            }
        }
    }

    /**
     * Restore path: the first owned in-app purchase whose skus include PURCHASE_ITEM_ID grants the
     * item as a restore and ends the callback; if none matches, including an empty list, the
     * restore error is shown.
     */
    private fun queryPurchases() {
        billingClient?.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, compras ->
            if (compras.isNotEmpty()) {
                for (purchase in compras) {
                    if (purchase.skus.contains(PURCHASE_ITEM_ID)) {
                        onPurchaseSuccess(2)
                        return@queryPurchasesAsync
                    }
                }
            }
            showPurchaseMessage(2)
        }
    }

    /**
     * The listener receives every launchBillingFlow result; connecting right after building starts
     * the chain that loads the item's details.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient
            .newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        startBillingConnection()
    }

    private fun startBillingConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {

            // Item details are queried only after a successful setup, since the client cannot
            // answer queries before it is connected.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    queryInAppProducts()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * i == 1 reads the database bundled in assets; any other value reads the downloaded niv.jpg.
     * On IOException the streams are closed, an error dialog shown, the downloaded file deleted,
     * and a download-based attempt retries once from assets; an assets attempt does not recurse,
     * so there is at most one retry.
     */
    private fun installLocalVersion(i: Int) {
        var `in`: InputStream? = null
        var gzin: GZIPInputStream? = null
        var os: FileOutputStream? = null
        try {
            // The version file is a gzip-compressed database
            if (i == 1) {
                `in` = assets.open(resources.getString(R.string.nivlive_database))
            } else {
                val filePath = getExternalFilesDir(null)!!.path + "/" + packageName + "/versions/niv.jpg"
                `in` = FileInputStream(filePath)
            }
            gzin = GZIPInputStream(`in`)
            var dbfolder = filesDir.path
            // Drops the last path segment of filesDir, e.g. "/data/user/0/pkg/files" becomes
            // "/data/user/0/pkg", giving "/data/user/0/pkg/databases/".
            dbfolder = dbfolder.substring(0, dbfolder.lastIndexOf("/"))
            dbfolder = "$dbfolder/databases/"
            os = FileOutputStream(dbfolder + resources.getString(R.string.nivlive_database))

            val buffer = ByteArray(1024)
            var len: Int
            // read returns -1 at end of stream; the loop stops on any value that is not positive.
            while (gzin.read(buffer).also { len = it } > 0) {
                os.write(buffer, 0, len)
            }
            os.flush()
            os.close()
            gzin.close()
            `in`!!.close()
            // Recording "niv" as the active version only after the copy finishes means a failed
            // copy leaves the old version selected.
            prefsEditor!!.putString("versaob", "niv")
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
            val pref = prefs?.getInt("escolheumenu", 1) ?: 1
            var nextIntent = Intent(this, YourAppMainActivity::class.java)
            if (pref == 1) {
                nextIntent = Intent(this, com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer::class.java)
            }
            startActivity(nextIntent)
        } catch (e: IOException) {
            closeQuietly(os)
            closeQuietly(gzin)
            closeQuietly(`in`)
            try {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.errodownload)).setCancelable(false).setPositiveButton(getString(R.string.teste_update_ok_button)) { dialog, id -> dialog.cancel() }
                val alert = builder.create()
                alert.show()
            } catch (ex: Exception) {}
            val file = File(getExternalFilesDir(null)!!.path + "/" + packageName + "/versions/niv.jpg")
            file.delete()
            if (i != 1) installLocalVersion(1)
        }
    }

    /**
     * A non-empty "hostversion" remote value replaces the host; the file name is appended
     * directly, so the host must end with a separator, e.g. "…/versions/" + "niv.jpg". Offline, a
     * dialog is shown and nothing is downloaded.
     */
    private fun downloadVersion() {
        if (isNetworkAvailable()) {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            if (remoteConfig.getString("hostversion").length != 0) {
                versionsUrl = remoteConfig.getString("hostversion")
            }
            val url = "${versionsUrl}niv.jpg"
            val downloadTask = DownloadTask()
            downloadTask.execute(url)
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.semInternet3)).setCancelable(false).setPositiveButton(getString(R.string.teste_update_ok_button)) { dialog, id -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Preferences and theme are read before super.onCreate because setTheme must come before the
     * views are inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAdsPurchased = prefs?.getBoolean("compra_noads", false)
        mode = prefs!!.getInt("modo", 0)
        version = prefs?.getString("versaob", getString(R.string.default_version_code))
        nivPurchased = prefs?.getBoolean("compra_niv", false)
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)
        binding = NivLiveBuyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Billing is set up before the ownership check; users who already own the item are sent to
        // NivLiveListDownload and this screen finishes.
        setupBillingClient()
        val baseUrl = ThemeUtils.getBaseUrl()
        audioUrl = "$baseUrl/audio/niv/16/43N_3.mp3"
        versionsUrl = "$baseUrl/versions/"
        binding.buyButton.setOnClickListener(buyClickListener)
        binding.checkoutButton.setOnClickListener(checkoutClickListener)
        binding.listenButton.setOnClickListener(playClickListener)
        if (nivPurchased == true) {
            val i = Intent(this, NivLiveListDownload::class.java)
            startActivity(i)
            finish()
        }
        title = ""
    }

    /**
     * The action view of action_settings holds the text button that triggers a restore. When
     * ThemeUtils reports white toolbar icons, each icon is mutated before tinting so the shared
     * drawable elsewhere keeps its colour; menu errors are swallowed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            menuInflater.inflate(R.menu.main_menu, menu)
            val menuItem = MenuItemCompat.getActionView(menu?.findItem(R.id.action_settings))
            val menuText = menuItem.findViewById<View>(R.id.menuTextButton) as TextView
            menuText.setOnClickListener(menuClickListener)
            val isLight = ThemeUtils.usesWhiteToolbarIcons(mode)
            if (isLight) {
                val n = menu?.size() ?: 0
                for (i in 0 until n) {
                    val drawable = menu?.getItem(i)?.icon
                    if (drawable != null) {
                        drawable.mutate()
                        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
                    }
                }
                menuText.setTextColor(Color.WHITE)
                menuText.setBackgroundResource(R.drawable.button_light)
            } else {
                menuText.setTextColor(Color.BLACK)
                menuText.setBackgroundResource(R.drawable.button_dark)
            }
        } catch (e: Exception) {
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * True when a network is connected or connecting; it does not show that the download host can
     * be reached.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground saves the file to niv.jpg while
     * publishing percentages, and onPostExecute installs it when the byte counts match.
     */
    inner class DownloadTask : AsyncTask<String, String, String?>() {
        private var progressDialog: ProgressDialog? = null
        private var progressPercent = 0

        /**
         * Same unpacking as installLocalVersion but with no fallback: an IOException goes to
         * onPostExecute, which runs on the main thread. It also resets the "niv" preference to 0.
         */
        fun installDatabase(i: Int) {
            var `in`: InputStream? = null
            if (i == 1) {
                `in` = assets.open(resources.getString(R.string.nivlive_database))
            } else {
                val filePath = getExternalFilesDir(null)!!.path + "/" + packageName + "/versions/niv.jpg"
                `in` = FileInputStream(filePath)
            }
            val gzin = GZIPInputStream(`in`)
            var dbfolder = filesDir.path
            dbfolder = dbfolder.substring(0, dbfolder.lastIndexOf("/"))
            dbfolder = "$dbfolder/databases/"
            val os = FileOutputStream(dbfolder + resources.getString(R.string.nivlive_database))
            val buffer = ByteArray(1024)
            var len: Int
            while (gzin.read(buffer).also { len = it } > 0) {
                os.write(buffer, 0, len)
            }
            os.flush()
            os.close()
            gzin.close()
            prefsEditor!!.putString("versaob", "niv")
            prefsEditor!!.putInt("niv", 0)
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
            val pref = prefs?.getInt("escolheumenu", 1) ?: 1
            var nextIntent = Intent(this@NivLiveBuyActivity, YourAppMainActivity::class.java)
            if (pref == 1) {
                nextIntent = Intent(this@NivLiveBuyActivity, com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer::class.java)
            }
            startActivity(nextIntent)
        }

        /**
         * Exceptions are only logged and null is always returned; onPostExecute judges success
         * from the byte counts alone.
         */
        override fun doInBackground(vararg aurl: String): String? {
            var count: Int
            var input: InputStream? = null
            var output: OutputStream? = null
            try {
                val url = URL(aurl[0])
                val conection = url.openConnection()
                conection.connect()
                // contentLength is -1 when the server sends no length; then no progress is
                // published and totalBytes becomes the downloaded count afterwards.
                val lenghtOfFile = conection.contentLength
                totalBytes = lenghtOfFile
                input = BufferedInputStream(url.openStream())
                val testDirectory = File(getExternalFilesDir(null)!!.path + "/" + packageName + "/versions/")
                testDirectory.mkdirs()
                output = FileOutputStream(getExternalFilesDir(null)!!.path + "/" + packageName + "/versions/niv.jpg")
                val data = ByteArray(1024)
                var total: Long = 0
                while (input.read(data).also { count = it } != -1) {
                    total += count.toLong()
                    // Example: after 1,024,000 of 2,048,000 bytes, 1,024,000 * 100 / 2,048,000
                    // gives 50. The Long product keeps large files from overflowing before the
                    // division.
                    if (lenghtOfFile > 0) publishProgress("" + (total * 100 / lenghtOfFile).toInt())
                    output.write(data, 0, count)
                }
                output.flush()
                output.close()
                input.close()
                if (lenghtOfFile < 0) totalBytes = total.toInt()
                val input2 = FileInputStream(getExternalFilesDir(null)!!.path + "/" + packageName + "/versions/niv.jpg")
                // For a freshly opened local file, available() reports the bytes left, i.e. the
                // file size within Int range.
                fileBytes = input2.available()
                input2.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                closeQuietly(output)
                closeQuietly(input)
            }
            return null
        }

        override fun onCancelled(result: String?) {
            progressDialog!!.dismiss()
        }

        /**
         * Percent strings are parsed back to Int; parse failures are ignored.
         */
        override fun onProgressUpdate(vararg progress: String) {
            try {
                progressDialog!!.progress = Integer.parseInt(progress[0])
            } catch (e: Exception) {
            }
        }

        /**
         * If the connection failed before any count was set, both counts stay 0 and match, so
         * installDatabase runs; an absent file then throws IOException and the error path follows.
         */
        override fun onPostExecute(unused: String?) {
            try {
                progressDialog!!.dismiss()
            } catch (e: Exception) {
            }
            var installed = false
            if (totalBytes == fileBytes) {
                try {
                    installDatabase(0)
                    installed = true
                } catch (e: IOException) {
                }
            }
            // A mismatch or failed install deletes the file so the next purchase success downloads
            // it again rather than reusing a partial copy.
            if (!installed) {
                try {
                    val file = File(getExternalFilesDir(null)!!.path + "/" + packageName + "/versions/niv.jpg")
                    file.delete()
                } catch (e: Exception) {
                }
                try {
                    if (this@NivLiveBuyActivity!=null) {
                        val builder = AlertDialog.Builder(this@NivLiveBuyActivity)
                        builder.setMessage(getString(R.string.errodownload)).setCancelable(false).setPositiveButton(getString(R.string.teste_update_ok_button)) { dialog, id -> dialog.cancel() }
                        val alert = builder.create()
                        alert.show()
                    }
                } catch (e: NullPointerException) {
                }
            }
        }

        /**
         * The dialog can be cancelled and the cancel listener is empty, so cancelling hides the
         * dialog while the download keeps running.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@NivLiveBuyActivity)
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog!!.setCancelable(true)
            val window = progressDialog!!.window
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Keeping the screen on stops the display from sleeping during a long download.
            progressDialog!!.setMessage(getString(R.string.downloadwait) + "\nNIV (English)")
            progressPercent = 0
            progressDialog?.show()
            progressDialog!!.setOnCancelListener {

            }
        }

    }

    /**
     * Same action as buyClickListener, bound to the second checkout button.
     */
    private val checkoutClickListener = View.OnClickListener {
        try {
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {}
        launchPurchaseFlow()

    }

    /**
     * Runs the text update through runOnUiThread so the view is touched on the main thread
     * whichever thread delivers the details callback.
     */
    private fun storeSkuDetails(skuDetails: SkuDetails?) {
        if (skuDetails != null) {
            this.skuDetails = skuDetails
            try {
                this@NivLiveBuyActivity.runOnUiThread { binding.productText.text = skuDetails.price }
            } catch (e: Exception) {}
        }
    }

    private companion object {
        /**
         * Requested in queryInAppProducts and matched against owned purchases in queryPurchases.
         */
        const val PURCHASE_ITEM_ID = "com.pelnevio.bibleoffline_de_luther_1912.item.nivlive"
    }
}
