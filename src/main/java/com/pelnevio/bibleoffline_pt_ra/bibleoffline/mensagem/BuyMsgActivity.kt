/*
 * Sells and restores a single in-app product through the Play Billing client, and records
 * ownership in shared preferences under "compra_msg". onCreate builds the screen and starts the
 * billing connection; once that connection reports OK, the product details are queried and stored
 * in skuDetails, and the price appears. Checkout is possible only after that step. Purchase
 * results come back through purchasesUpdatedListener, are acknowledged, and then go to
 * grantPurchase. The restore path checks a Firebase flag first and falls back to querying the
 * store; it also ends in grantPurchase, which saves the flag and opens the language download
 * screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuItemCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import app.binding.CollapsingToolbarBinding
import app.adapters2.ThemeUtils
import java.math.BigDecimal
import java.util.Currency

class BuyMsgActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate before any other method touches a view, so calling any helper earlier
     * would throw an uninitialized-property exception.
     */
    private lateinit var binding: CollapsingToolbarBinding

    private var prefs: SharedPreferences? = null
    /**
     * One editor is created in onCreate and reused for every write in the activity's lifetime.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    /**
     * Theme mode read from the "modo" preference. Mode 0 gets the collapsing-toolbar recoloring in
     * setupToolbar, and mode 1 and above also switches the theme before super.onCreate.
     */
    private var mode = 0
    private var billingClient: BillingClient? = null
    /**
     * Stays null until onSkuDetailsResponse delivers details, and launchBillingFlow refuses to
     * start while it is null.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Restore label from the options menu action view. It is stored here so the app-bar offset
     * listener can recolor it; it is null until onCreateOptionsMenu runs, so earlier recolor calls
     * are skipped by the safe calls.
     */
    private var menuTextView: TextView? = null

    /**
     * Prefix for every image path; for example, loadImages requests baseUrl + "/mensagem/2.jpg".
     */
    private var baseUrl = "https://media-cdn.example"

    private var version = "acf"

    /**
     * Handed to the BillingClient builder, so it receives the outcome of every launchBillingFlow
     * call made by this activity.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onBillingResult(billingResult, purchases)
    }

    // ---------------------------------------------------------------------
    // Launch helpers
    // ---------------------------------------------------------------------

    private fun startCheckout() {
        try {
            // A failure in event logging is swallowed so that it can never block the checkout that
            // follows.
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout")
        } catch (_: Exception) {
        }
        launchBillingFlow()
    }

    private fun launchBillingFlow() {
        // If product details have not arrived yet (connection still pending or the query failed),
        // a tap only writes a log line and no purchase screen opens.
        val sku = skuDetails ?: return logRestoreComplete()
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(sku)
            .build()

        // responseCode is a non-null Int, so the elvis branch runs only when billingClient itself
        // is null; the actual purchase outcome arrives later through purchasesUpdatedListener.
        billingClient?.launchBillingFlow(this, params)?.responseCode ?: logRestoreComplete()
    }

    // ---------------------------------------------------------------------
    // UI / icons / content
    // ---------------------------------------------------------------------

    private fun loadImages() {
        val imageUrl = baseUrl + "/mensagem/2.jpg"
        val imageUrl2 = baseUrl + "/mensagem/1.jpg"

        // Both images load with no placeholder or error callback, unlike the header image in
        // setupToolbar.
        val request1: RequestCreator = Picasso.get().load(imageUrl)
        request1.into(binding.imageView2)

        val request2: RequestCreator = Picasso.get().load(imageUrl2)
        request2.into(binding.imageView3)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (_: Exception) {
        }

        val collapsingToolbarLayout: CollapsingToolbarLayout = binding.collapsingToolbarLayout
        val appBarLayout: AppBarLayout = binding.appBarLayout

        // Only mode 0 follows the collapse state with dynamic colors; the other modes use fixed
        // white styling in the else branch.
        if (mode == 0) {
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

            // Tint the toolbar icons and the restore button to match the collapse state
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout2, verticalOffset ->
                var d: Drawable? = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_arrow_back_black_24dp,
                    null
                )
                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // collapses. For example, -250 switches to the black icons for the light collapsed
                // bar, while -100 keeps the white ones over the image.
                if (verticalOffset < -200) {
                    d?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#000000"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    supportActionBar?.setHomeAsUpIndicator(d)

                    // The overflow icon is also built from the back-arrow drawable, tinted to
                    // match the up indicator.
                    val menuIcon: Drawable? = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_arrow_back_black_24dp,
                        null
                    )
                    menuIcon?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#000000"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    binding.toolbar.setOverflowIcon(menuIcon)

                    // These safe calls do nothing if the offset changes before the options menu
                    // has created menuTextView.
                    menuTextView?.setTextColor(Color.parseColor("#000000"))
                    menuTextView?.setBackgroundResource(R.drawable.bottom_border)
                } else {
                    d?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#FFFFFF"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    supportActionBar?.setHomeAsUpIndicator(d)

                    // Re-enabled on every offset change in the expanded range, alongside the new
                    // indicator.
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)

                    val menuIcon: Drawable? = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_arrow_back_black_24dp,
                        null
                    )
                    menuIcon?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#FFFFFF"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    binding.toolbar.setOverflowIcon(menuIcon)

                    menuTextView?.setTextColor(Color.parseColor("#FFFFFF"))
                    menuTextView?.setBackgroundResource(R.drawable.bottom_border_white)
                }
            })
        } else {
            // Non-zero modes keep white titles in both states and set a white arrow once, with no
            // offset listener.
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

            val dWhite: Drawable? = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_arrow_back_black_24dp,
                null
            )
            dWhite?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#FFFFFF"),
                    BlendModeCompat.SRC_ATOP
                )
            )
            supportActionBar?.setHomeAsUpIndicator(dWhite)
        }

        val imageUrl = baseUrl + "/res/drawable/introducao/msgpt.jpg"

        val title: String = getString(R.string.menu_buy_msg)
        setTitle(title)

        // The placeholder color shows while loading; on failure onError leaves a gray background
        // instead.
        var request: RequestCreator = Picasso.get().load(imageUrl)
            .placeholder(R.color.image_placeholder)
        request.into(binding.imageView1, object : Callback {
            override fun onSuccess() {}

            override fun onError(e: Exception) {
                binding.imageView1.setBackgroundColor(Color.GRAY)
            }
        })
    }

    /** Prevent Snackbar from usually only displaying two lines of text */
    fun Snackbar.allowMultiLineSnackbar(): Snackbar {
        val snackTextId = R.id.snackbar_text

        // The safe cast yields null if the view is missing or is not a TextView, and then the
        // snackbar is left unchanged.
        val textView: TextView? = this.view.findViewById<View>(snackTextId) as? TextView

        textView?.isSingleLine = false

        // Returning the receiver lets callers chain .show() directly, as showPurchaseError does.
        return this
    }

    // ---------------------------------------------------------------------
    // Purchase result handling / error display
    // ---------------------------------------------------------------------

    private fun onBillingResult(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Log.v("TAG_INAPP", "billingResult responseCode : ${billingResult.responseCode}")

        // A null purchase list with an OK code falls through to the final else branch and shows
        // the generic error.
        if (billingResult.responseCode == BillingResponseCode.OK
            && purchases != null
        ) {
            for (purchase: Purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            // A user cancel shows the same generic purchase error as any unhandled code.
            showPurchaseError(1)
        } else if (billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The user already owns this item
            grantPurchase(2)
        } else {
            // Handle any other error codes.
            showPurchaseError(1)
        }
    }

    /**
     * Mode 2 is used only when a restore finds no matching purchase; every other caller passes 1.
     */
    private fun showPurchaseError(mode: Int) {
        if (mode == 2) {
            val snackbar = Snackbar.make(
                binding.coordinatorLayout,
                getString(R.string.message_purchase_error_restore),
                Snackbar.LENGTH_LONG
            )
            snackbar.allowMultiLineSnackbar().show()
        } else {
            val snackbar = Snackbar.make(
                binding.coordinatorLayout,
                getString(R.string.message_purchase_error),
                Snackbar.LENGTH_LONG
            )
            snackbar.allowMultiLineSnackbar().show()
        }
    }

    // ---------------------------------------------------------------------
    // Entitlement / post-purchase actions
    // ---------------------------------------------------------------------

    private fun grantPurchase(mode: Int) {
        // commit writes synchronously, so the flag is on disk before dataChanged asks the backup
        // service to schedule a backup of the changed data.
        prefsEditor?.putBoolean("compra_msg", true)
        prefsEditor?.commit()
        backupManager?.dataChanged()

        // Mode 2 is used for restores and already-owned items, and mode 1 for a freshly
        // acknowledged purchase.
        if (mode == 2) {
            Snackbar.make(
                binding.coordinatorLayout,
                getString(R.string.message_purchase_completed),
                Snackbar.LENGTH_LONG
            ).show()
        } else {
            Snackbar.make(
                binding.coordinatorLayout,
                getString(R.string.message_purchase_confirm),
                Snackbar.LENGTH_LONG
            ).show()
            // Logs the completed purchase
            try {
                // The amount and currency are fixed constants here and are not read from
                // skuDetails.
                AppEventsLogger.newLogger(this).logPurchase(
                    BigDecimal.valueOf(9.99),
                    Currency.getInstance("USD")
                )
            } catch (_: Exception) {
            }
        }

        // Runs after every grant, restores included, so the download screen opens each time
        // ownership is confirmed.
        openLanguageDownload()
    }

    private fun openLanguageDownload() {
        val intent = Intent(this, LangNewActivity::class.java)
        // The "versaodownload" extra tells LangNewActivity which content to download.
        intent.putExtra("versaodownload", "msgpt")
        startActivity(intent)
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : $purchase")

        // Pending or unspecified purchases are ignored here. An already-acknowledged purchase also
        // grants nothing on this path; only the restore flow grants in that case.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // Granting waits for the acknowledgement callback, so the flag is saved only after
                // the store confirms it.
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    onAcknowledged(billingResult)
                }
            }
        }
    }

    private fun onAcknowledged(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        Log.v("TAG_INAPP", "response code: $responseCode")
        Log.v("TAG_INAPP", "debugMessage : $debugMessage")

        // Only a successful acknowledgement grants; any failure leaves "compra_msg" unset and
        // shows the generic error.
        if (billingResult.responseCode == BillingResponseCode.OK) {
            grantPurchase(1)
            Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
        } else {
            Log.w("TAG_INAPP", billingResult.debugMessage)
            showPurchaseError(1)
        }
    }

    // ---------------------------------------------------------------------
    // Billing client / restore / sku details
    // ---------------------------------------------------------------------

    private fun logRestoreComplete() {
        Log.v("Restore Function", "2")
    }

    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        // This product id must match the literal checked in onPurchasesQueried, or a restore would
        // never recognise the purchase.
        skuList.add("com.pelnevio.bibleoffline_de_luther_1912.item.msgpt")
        val params = SkuDetailsParams.newBuilder()

        params.setSkusList(skuList).setType(SkuType.INAPP)

        // The response goes to onSkuDetailsResponse, which is the only place skuDetails gets set.
        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(billingResult, skuDetailsList)
        }
    }

    private fun restoreFromCloud() {
        Log.v("Restore", "click")

        try {
            val firebaseAuth = FirebaseAuth.getInstance()

            val user = firebaseAuth.currentUser

            if (user != null) {
                val database = FirebaseDatabase.getInstance()
                val databaseRef = database.reference

                // The lookup reads users/<uid>/msgpt for the signed-in account.
                val firebaseHistoryChild = databaseRef.child("users")
                    .child(user.uid)
                    .child("msgpt")

                firebaseHistoryChild.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A true value grants immediately; false, a missing or non-Boolean value,
                        // a cancelled read, or no signed-in user all fall back to querying the
                        // store.
                        val buySku: Boolean? = dataSnapshot.getValue(Boolean::class.java)
                        if (buySku != null) {
                            if (buySku) {
                                grantPurchase(2)
                            } else {
                                restorePurchases()
                            }
                        } else {
                            restorePurchases()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        restorePurchases()
                    }
                })
            } else {
                restorePurchases()
            }
        } catch (e: Exception) {
            // Errors thrown while setting up the lookup are only logged, and no message is shown
            // to the user.
            Log.v("Restore", e.localizedMessage)
        }
    }

    private fun restorePurchases() {
        Log.v("Restore Function", "1")

        // The result is handed to onPurchasesQueried, which decides only from the returned list.
        billingClient?.queryPurchasesAsync(SkuType.INAPP) { billingResult, compras ->
            onPurchasesQueried(billingResult, compras)
        }
    }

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
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Non-OK setup results are silently dropped, so skuDetails stays null and the
                // progress bar keeps showing.
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    querySkuDetails()
                }
            }

            // Nothing happens on disconnect; the connection is started only once, from
            // setupBillingClient.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    // ---------------------------------------------------------------------
    // Restore / SKU / price UI update
    // ---------------------------------------------------------------------

    private fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        val responseCode = billingResult.responseCode
        when (responseCode) {
            // Any response other than OK is ignored without feedback.
            BillingResponseCode.OK -> {
                if (skuDetailsList != null
                    && skuDetailsList.isNotEmpty()
                ) {
                    // Only one product id is queried, so normally one entry arrives; if several
                    // did, the last one would remain in skuDetails.
                    for (skuDetails: SkuDetails in skuDetailsList) {
                        Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                        showSkuDetails(skuDetails)
                    }
                }
            }
        }
    }

    private fun showSkuDetails(details: SkuDetails?) {
        if (details != null) {
            skuDetails = details

            try {
                // Views are updated through the UI thread whatever thread delivers the billing
                // callback.
                runOnUiThread {
                    updatePriceView(details)
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun updatePriceView(details: SkuDetails) {
        // This swaps the loading spinner for the store-formatted price string, such as a localized
        // currency amount.
        binding.progressBar.setVisibility(View.GONE)
        binding.textView.setVisibility(View.VISIBLE)

        binding.textView.setText(details.price)
    }

    private fun onPurchasesQueried(
        billingResult: BillingResult,
        compras: MutableList<Purchase>
    ) {
        Log.v("TAG_INAPP", "$compras - $billingResult")

        // The first purchase whose skus include the product id grants and returns; with no match,
        // or an empty list, the restore error is shown.
        if (compras.size > 0) {
            for (purchase: Purchase in compras) {
                if (purchase.skus.contains("com.pelnevio.bibleoffline_de_luther_1912.item.msgpt")) {
                    grantPurchase(2)
                    return
                }
            }
        }

        showPurchaseError(2)
    }

    // ---------------------------------------------------------------------
    // Activity lifecycle
    // ---------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // The backup manager is created before anything writes preferences, because grantPurchase
        // notifies it after each change.
        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)

        prefsEditor = prefs?.edit()

        // getSharedPreferences returns a non-null object, so in practice a missing "modo" key
        // yields 0 and the fallback of 1 is not reached.
        mode = prefs?.getInt("modo", 0) ?: 1

        version = prefs?.getString("versaob", getString(R.string.VERSION)) ?: "acf"

        // * Setting theme. Call thee method before super.onCreate
        if (mode >= 1) {
            // setTheme has to run before super.onCreate so the chosen theme applies to the
            // inflated views.
            val theme = ThemeUtils.getThemeForMode(mode, false)
            setTheme(theme)
        }

        super.onCreate(savedInstanceState)

        binding = CollapsingToolbarBinding.inflate(getLayoutInflater())
        setContentView(binding.root)

        ThemeUtils.initialize()

        setupToolbar()

        loadImages()

        // The button and the row start the same checkout; both rely on skuDetails being loaded.
        binding.fab.setOnClickListener { startCheckout() }

        binding.linearLayout.setOnClickListener { startCheckout() }

        // Billing starts last, after the views exist, because its callbacks write to binding.
        setupBillingClient()
    }

    // ---------------------------------------------------------------------
    // Menu / options
    // ---------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            val inflater = getMenuInflater()
            inflater.inflate(R.menu.menu_activity_buy_bible, menu)
            // If the restore item or its action view is missing, the resulting exception is caught
            // below and the menu keeps its default colors.
            val restore = MenuItemCompat.getActionView(menu?.findItem(R.id.action_restore))
                .findViewById<View>(R.id.txt) as TextView
            menuTextView = restore
            restore.setOnClickListener { view ->
                restoreFromCloud()
            }

            // ThemeUtils decides from the mode whether the toolbar icons should be white.
            val changeIconColor = ThemeUtils.usesWhiteToolbarIcons(mode)
            if (changeIconColor) {
                val colorIcon: Int = ContextCompat.getColor(this, R.color.white)
                val mi: Int = menu?.size() ?: 0
                for (i in 0 until mi) {
                    val m: MenuItem? = menu?.getItem(i)
                    val drawableIcon = m?.getIcon()
                    if (drawableIcon != null) {
                        // mutate gives this item its own drawable state, so the tint does not
                        // spread to other users of the same drawable resource.
                        drawableIcon.mutate()
                        drawableIcon.setColorFilter(
                            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                colorIcon,
                                BlendModeCompat.SRC_ATOP
                            )
                        )
                    }
                }
                // This sets the initial restore label colors; for mode 0 the offset listener later
                // overrides them as the bar scrolls.
                menuTextView?.setTextColor(Color.parseColor("#FFFFFF"))
                menuTextView?.setBackgroundResource(R.drawable.bottom_border_white)
            } else {
                menuTextView?.setTextColor(Color.parseColor("#000000"))
                menuTextView?.setBackgroundResource(R.drawable.bottom_border)
            }
        } catch (_: Exception) {
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
