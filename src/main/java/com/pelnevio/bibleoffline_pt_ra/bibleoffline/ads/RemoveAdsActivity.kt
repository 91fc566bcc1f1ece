/*
 * Offers a single one-time in-app product that removes ads, shows its store price and title over a
 * header image, and restores an earlier purchase. onCreate applies the saved theme, builds the
 * toolbar and connects the billing client. Once connected, it queries the product details and
 * caches them in skuDetails, which the purchase buttons need before a checkout can start. Purchase
 * results arrive through purchasesListener and are acknowledged, then end in grantNoAds, which
 * writes the compra_noads flag to the Options preferences and asks for a backup. Restoring checks
 * the signed-in user's database record, falls back to the store's purchase list, and ends in
 * grantNoAds or an error snackbar.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads

import android.app.backup.BackupManager
import android.content.Context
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
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuItemCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.pelnevio.bibleoffline_pt_ra.R
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import app.binding.DetailScreenBinding
import app.adapters2.ThemeUtils
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Currency

class RemoveAdsActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    /**
     * Taken once in onCreate and reused by grantNoAds for every write.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    /**
     * Theme mode read from the "modo" preference. Mode 0 turns on the scroll-driven colour
     * switching in setupToolbar, and values of 1 or more also pick a theme in onCreate.
     */
    private var mode = 0
    private var billingClient: BillingClient? = null

    /**
     * Cached product details set by showProduct. While this is null, launchBillingFlow cannot
     * start a checkout.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Restore button from the menu's action view. It stays null until onCreateOptionsMenu runs,
     * and the app bar offset listener recolours it.
     */
    private var restoreView: TextView? = null

    private lateinit var binding: DetailScreenBinding

    /**
     * Root of the header image URL built in setupToolbar.
     */
    private var baseUrl: String = "https://assets.example"
    private var bibleVersion = "acf"

    override fun onCreate(savedInstanceState: Bundle?) {

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        // When preferences exist, a missing key reads as 0. Only a null prefs object falls back to
        // 1.
        mode = prefs?.getInt("modo", 0) ?: 1
        bibleVersion = prefs?.getString("versaob", getString(R.string.versao_inicial)) ?: "acf"

        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        if (mode >= 1)
            setTheme(ThemeUtils.getThemeForMode(mode, false))

        super.onCreate(savedInstanceState)
        binding = DetailScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ThemeUtils.initialize();

        setupToolbar()


        // Both the floating button and the info layout start the same checkout.
        binding.fabEdit.setOnClickListener { startPurchaseFlow() }
        binding.layoutInfo.setOnClickListener { startPurchaseFlow() }

        // Billing starts last, after the binding exists, because its callbacks write into the
        // bound views.
        initBillingClient()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            menuInflater.inflate(R.menu.remove_ads_menu, menu)

            val restoreMenuItem: MenuItem? = menu?.findItem(R.id.action_restore_purchases)
            // If the item has no action view or restore_button is not a TextView, the exception is
            // caught below and the menu still shows without the restore listener.
            restoreView = MenuItemCompat.getActionView(restoreMenuItem)
                .findViewById<View>(R.id.restore_button) as TextView
            restoreView?.setOnClickListener { restorePurchases() }

            if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
                val total: Int = menu?.size() ?: 0
                for (i in 0 until total) {
                    val item: MenuItem? = menu?.getItem(i)
                    val drawable: Drawable? = item?.getIcon()
                    if (drawable != null) {
                        // mutate gives this item its own drawable state so the tint does not
                        // spread to other uses of the same icon resource.
                        drawable.mutate()
                        drawable.setColorFilter(
                                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                    ContextCompat.getColor(this, R.color.bao),
                                    BlendModeCompat.SRC_ATOP
                                )
                            )
                    }
                }
                // The restore button gets light text on a dark background to match the tinted
                // icons. The else branch uses the opposite pair.
                restoreView?.setTextColor(Color.WHITE)
                restoreView?.setBackgroundResource(R.drawable.e_button_dark_drawable)

            } else {
                restoreView?.setTextColor(Color.BLACK)
                restoreView?.setBackgroundResource(R.drawable.e_button_drawable)
            }

        } catch (e: Exception) {
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen the same way as the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
        }

        val collapsingToolbarLayout: CollapsingToolbarLayout = binding.detailToolbarLayout
        val appBarLayout: AppBarLayout = binding.detailAppBar

        // Only mode 0 changes colours while scrolling. Every other mode keeps a white title and a
        // white up arrow at all times.
        if (mode == 0) {
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

            // Dark icons once the app bar is mostly collapsed, light ones over the header image
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
                val upArrow: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_back_black_24dp, null)
                // verticalOffset is 0 when fully expanded and grows negative as the bar collapses.
                // At -250 the arrow, overflow icon and restore button turn black; at -100 they
                // stay white.
                if (verticalOffset < -200) {
                    upArrow?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#000000"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    supportActionBar?.setHomeAsUpIndicator(upArrow)
                    // The overflow icon reuses the back-arrow image, tinted the same colour as the
                    // up arrow in this branch.
                    val drawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_back_black_24dp, null)
                    drawable?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#000000"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    binding.toolbar.setOverflowIcon(drawable)
                    restoreView?.setTextColor(Color.BLACK)
                    restoreView?.setBackgroundResource(R.drawable.e_button_drawable)
                } else {
                    upArrow?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#FFFFFF"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    supportActionBar?.setHomeAsUpIndicator(upArrow)
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)

                    val drawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_back_black_24dp, null)
                    drawable?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            Color.parseColor("#FFFFFF"),
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    binding.toolbar.setOverflowIcon(drawable)
                    restoreView?.setTextColor(Color.WHITE)
                    restoreView?.setBackgroundResource(R.drawable.e_button_dark_drawable)
                }
            })

        } else {
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)
            val upArrow: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_back_black_24dp, null)
            upArrow?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#FFFFFF"),
                    BlendModeCompat.SRC_ATOP
                )
            )
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }

        // The header image URL is baseUrl followed by /noads/noads.jpg.
        val imageUrlNoAds: String = baseUrl + "/noads/noads.jpg"

        val title: String = getString(R.string.title_buynoads)
        setTitle(title)

        // Picasso shows the placeholder colour while loading. On failure the header falls back to
        // a grey background; success needs no extra work.
        val creator: RequestCreator = Picasso.get().load(imageUrlNoAds)
            .placeholder(R.color.placeholder)
        creator.into(
            binding.imageHeader,
            object: Callback {
                override fun onSuccess() {}

                override fun onError(e: Exception) {
                    binding.imageHeader.setBackgroundColor(Color.GRAY)
                }
            })
    }

    private fun startPurchaseFlow() {

        try {
            // Analytics errors are caught and ignored, so a logging failure does not stop the
            // checkout below.
            AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT)
        } catch (e: Exception) {
        }

        launchBillingFlow()
    }

    private fun launchBillingFlow() {
        // Copied into a local val so the null check still holds while the params are built.
        val product: SkuDetails? = skuDetails
        if (product != null) {
            val params = BillingFlowParams.newBuilder()
                .setSkuDetails(product)
                .build()
            // Any non-null response code ends the method here. onBillingUnavailable is reached
            // only when no product details are cached yet or billingClient is null.
            val responseCode: Int? = billingClient?.launchBillingFlow(this, params)?.responseCode
            if (responseCode != null) {
                return
            }
        }
        onBillingUnavailable()
    }

    private fun showErrorSnackbar(errorType: Int) {

        // Type 2 is the restore failure from queryExistingPurchases. Every other value shows the
        // general purchase error.
        if (errorType == 2) {
            val noInternetSnackbar: Snackbar = Snackbar.make(
                binding.contentCoordinator,
                getString(R.string.message_noads_restore_error),
                Snackbar.LENGTH_LONG
            )
            // makeSnackbarMultiline lets the longer error text wrap across lines.
            makeSnackbarMultiline(noInternetSnackbar).show()

        } else {

            val noInternetSnackbar: Snackbar = Snackbar.make(
                binding.contentCoordinator,
                getString(R.string.message_noads_error),
                Snackbar.LENGTH_LONG
            )
            makeSnackbarMultiline(noInternetSnackbar).show()

        }
    }

    /**
     * The parameter shadows the mode field. A value of 2 means a restore and shows the restore
     * message; any other value counts as a new purchase and is also logged.
     */
    private fun grantNoAds(mode: Int) {
        Log.v("TAG_INAPP", "compra_no_ads")

        prefsEditor?.putBoolean("compra_noads", true)
        // commit writes synchronously, so the flag is stored before dataChanged asks the backup
        // service to copy the changed preferences.
        prefsEditor?.commit()
        backupManager?.dataChanged()

        if (mode == 2) {
            Snackbar.make(
                binding.contentCoordinator,
                getString(R.string.message_noads_restore_success),
                Snackbar.LENGTH_LONG
            ).show()

        } else {
            Snackbar.make(
                binding.contentCoordinator,
                getString(R.string.message_noads_success), Snackbar.LENGTH_LONG
            ).show()

            try {
                val logger: AppEventsLogger = AppEventsLogger.newLogger(this)
                // The purchase event records a constant amount of 9.99 USD. As with the checkout
                // event, logging errors are ignored.
                val price: BigDecimal = BigDecimal.valueOf(9.99)
                val curreny: Currency = Currency.getInstance("USD")
                logger.logPurchase(price, curreny)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Registered on the client in initBillingClient, so the client's purchase updates are routed
     * to onPurchasesUpdated.
     */
    private val purchasesListener: PurchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases -> onPurchasesUpdated(billingResult, purchases) }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Log.v("TAG_INAPP", "billingResult responseCode : " + billingResult.responseCode)

        // An OK result with a null purchase list falls through to the last branch and shows the
        // error snackbar.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase: Purchase in purchases)
                handlePurchase(purchase)

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

            showErrorSnackbar(1)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // Already owning the item is treated as a restore, so the user sees the restore
            // success message instead of an error.
            grantNoAds(2)
        } else

            showErrorSnackbar(1)
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : " + purchase)

        // Pending purchases are skipped. An already acknowledged purchase is not granted on this
        // path; the restore button's store query grants by product id instead.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams: AcknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        .build()
                // Ads are removed only after the acknowledgement comes back OK. A failed
                // acknowledgement shows the general error and leaves the flag unset.
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    val responseCode: Int = billingResult.responseCode
                    val debugMessage: String = billingResult.debugMessage
                    Log.v("TAG_INAPP", "response code: " + responseCode)
                    Log.v("TAG_INAPP", "debugMessage : " + debugMessage)

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        grantNoAds(1)
                        Log.d(
                            "TAG_INAPP",
                            " Update the appropriate tables/databases to grant user the items"
                        )
                    } else {
                        Log.w("TAG_INAPP", billingResult.debugMessage)
                        showErrorSnackbar(1)
                    }
                }
            }
        }
    }

    private fun initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()
        startBillingConnection()
    }

    private fun startBillingConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    // Product details are requested only after a successful setup, because the
                    // query needs a connected client.
                    queryProductDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun onBillingUnavailable() {
    }

    private fun queryProductDetails() {
        val skuList = ArrayList<String>()

        // The same product id is matched in queryExistingPurchases, so the two strings must stay
        // identical.
        skuList.add("com.pelnevio.bibleoffline_de_luther_1912.item.noads")

        val paramBuilder: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
        paramBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        billingClient?.querySkuDetailsAsync(paramBuilder.build()) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Each entry passes through showProduct, which overwrites skuDetails. If several
                // entries arrive, the last one stays.
                if (list != null && !list.isEmpty())
                    for (skuDetails in list) {
                        Log.v("TAG_INAPP", "skuDetailsList : " + list)
                        showProduct(skuDetails)
                    }
            }
        }
    }

    private fun showProduct(details: SkuDetails?) {
        if (details != null) {
            // Stored before the UI update, so checkout can start even if updating the views
            // throws.
            skuDetails = details
            try {
                // runOnUiThread runs the view changes on the main thread, whichever thread
                // delivers the query callback.
                runOnUiThread {
                    binding.progressLoading.setVisibility(View.GONE)
                    binding.textCaption.setVisibility(View.VISIBLE)

                    binding.textCaption.setText(details.getPrice())
                    binding.textHeader.setText(details.getTitle())
                }
            } catch (e: Exception) {
            }
        }
    }

    // Looks up the purchase in the signed-in user's database record first, then in the store's purchases
    private fun restorePurchases() {

        Log.v("TAG_INAPP", "restore 1")

        try {
            val firebaseUser: FirebaseUser? = FirebaseAuth.getInstance().getCurrentUser()
            // Without a signed-in user, the database lookup is skipped and only the store is
            // checked.
            if (firebaseUser !== null) {

                val rootRef = FirebaseDatabase.getInstance().getReference()
                val boughtRef: DatabaseReference =
                    rootRef.child("users").child(firebaseUser.getUid()).child("noads")

                boughtRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {

                        queryExistingPurchases()
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Only a stored true grants the restore. A false value, a missing value or
                        // a cancelled read all fall back to the store query.
                        val bought: Boolean? = dataSnapshot.getValue(Boolean::class.java)

                        if (bought != null) {
                            if (bought) {
                                grantNoAds(2)
                            } else
                                queryExistingPurchases()
                        } else
                            queryExistingPurchases()
                    }
                })
            } else {

                queryExistingPurchases()
            }
        } catch (e: Exception) {
            // Errors while starting the database lookup are only logged, and no snackbar appears
            // in that case.
            Log.v("TAG_INAPP", e.localizedMessage)
        }
    }

    private fun queryExistingPurchases() {
        billingClient?.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, compras ->

            Log.v("TAG_INAPP", compras.toString() + " - " + billingResult)
            // The first purchase whose product ids include the no-ads id grants the restore and
            // returns from the callback. An empty list or no match shows the restore error.
            if (compras.size > 0) {
                for (purchase in compras)
                    if (purchase.skus
                            .contains("com.pelnevio.bibleoffline_de_luther_1912.item.noads")
                    ) {
                        grantNoAds(2)
                        return@queryPurchasesAsync
                    }
            }
            showErrorSnackbar(2)
        }
    }

    fun makeSnackbarMultiline(snackbar: Snackbar): Snackbar {
        // snackbar_text is the Material library's message view. If it is missing, the as? cast
        // yields null and the snackbar is returned unchanged.
        val textView: TextView? = snackbar.view.findViewById<View>(R.id.snackbar_text) as? TextView
        // Turning off single-line mode lets long messages wrap instead of being cut off. The same
        // snackbar is returned so the caller can chain show().
        textView?.setSingleLine(false)
        return snackbar
    }
}
