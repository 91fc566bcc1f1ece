/*
 * Shows the signed-in user's profile screen: a header with name and avatar, a reading-progress
 * bar, a list of shortcuts to other screens, and, unless ads were bought off, a banner and
 * occasional interstitial ads. Data flows from the "Options" preferences and Firebase Auth into
 * the views, and each list tap is routed by the item's icon resource id to an activity. Some taps
 * first store a pending action and may pass through an ad before openSelectedScreen acts on it.
 * Sign-in goes through FirebaseUI; a successful result writes the user's profile, messaging token
 * and any stored purchase to the Realtime Database.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import app.binding.PerfilBinding

import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.AuthUI

import adapters.PerfilAdapter

import app.adapters2.CircleTransform
import app.adapters2.ThemeUtils

import android.app.Activity.RESULT_OK
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceActivity
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.PerfilModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity
import com.firebase.ui.auth.ErrorCodes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.Locale
import java.util.Random

import org.json.JSONObject

class PerfilFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from the "modo" preference; it picks the toolbar icon tint and the sign-in
     * screen theme.
     */
    private var mode: Int = 0
    /**
     * True when the "compra_noads" preference is set; it suppresses the banner and every
     * interstitial path.
     */
    private var adsRemoved: Boolean = false
    /**
     * Bible version key from "versaob", used for the book list in progress and stored with the
     * user record.
     */
    private var versionName: String? = null

    private val profileItems = ArrayList<PerfilModel>()
    /**
     * Request codes passed to startLoginFlow; onActivityResult uses them to decide whether to
     * refresh the header or open the backup screen.
     */
    private val REQUEST_SIGN_IN = 101
    private val REQUEST_BACKUP = 102
    private var rootView: View? = null

    /**
     * Out of ten: a random draw from 1 to 10 shows an interstitial when it is at most this value,
     * so the default of 6 gives six chances in ten.
     */
    private var adFrequency = 6

    lateinit var interstitial: InterstitialAd

    /**
     * Drawable id of the last ad-gated list item tapped; the initial menu id matches none of the
     * checks in openSelectedScreen, so nothing opens until an item sets it.
     */
    private var pendingAction: Int = R.id.action_none

    private lateinit var binding: PerfilBinding

    private var adView: AdView? = null
    /**
     * Guards the banner request so the repeated layout callbacks load it only once.
     */
    private var adRequested = false

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        setHasOptionsMenu(true)
    }

    /**
     * If the interstitial has been assigned, it is shown over the current activity. Otherwise the
     * pending screen opens at once, so a tap is not lost when no ad exists.
     */
    fun showInterstitialAd() {
        if (!adsRemoved) {
            if (this::interstitial.isInitialized) {
                interstitial.show(requireActivity())
            } else {
                openSelectedScreen()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with no data Intent are ignored here, so those produce neither a snackbar nor a
        // refresh.
        if (requestCode == REQUEST_SIGN_IN || requestCode == REQUEST_BACKUP) {
            if (data != null) {
                handleSignInResult(resultCode, data, requestCode)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        backupManager = BackupManager(context)
        prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        // Every read falls back to a default, so a fresh install starts with ads on, mode 0 and
        // the default version string.
        adsRemoved = prefs?.getBoolean("compra_noads", false) ?: false
        mode = prefs?.getInt("modo", 0)!!
        versionName = prefs?.getString("versaob", getString(R.string.txt_versao_default)) ?: null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is cleared before inflating, so items left by the host activity do not appear
        // beside the profile menu.
        menu.clear()
        inflater.inflate(R.menu.menu_perfil, menu)
        // In modes with white toolbar icons, each item's icon is mutated before tinting so the
        // shared drawable in other screens keeps its colour. The overflow icon is tinted only from
        // inside this loop, so a menu with no items leaves it as it is.
        if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
            val size = menu.size()
            for (i in 0 until size) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
                val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbarActionBar)
                var overFlowDrawable = toolbar!!.overflowIcon
                if (overFlowDrawable != null) {
                    overFlowDrawable = DrawableCompat.wrap(overFlowDrawable)
                    DrawableCompat.setTint(overFlowDrawable.mutate(), ContextCompat.getColor(requireActivity(), R.color.white))
                    toolbar.overflowIcon = overFlowDrawable
                }
            }
        }

        // The delete-account item shows only while someone is signed in; updateProfileUi
        // invalidates the menu, so this is re-run after sign-in or deletion.
        val isSignedIn = FirebaseAuth.getInstance().currentUser != null
        val deleteAccountMenuItem = menu.findItem(R.id.menu_delete_account)
        deleteAccountMenuItem.isVisible = isSignedIn
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PerfilBinding.inflate(inflater, container, false)
        rootView = binding.root
        setHasOptionsMenu(true)

        binding.recyclerView.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(context, 1)
        layoutManager.setOrientation(GridLayoutManager.VERTICAL)
        binding.recyclerView.setLayoutManager(layoutManager)
        val itemDecor = DividerItemDecoration(context, layoutManager.orientation)
        binding.recyclerView.addItemDecoration(itemDecor)

        // The title, image and count arrays are read by the same index, so each must have at least
        // as many entries as the title array.
        val contentTitles = resources.getStringArray(R.array.perfil_content_title_array)
        val contentLabels = resources.getStringArray(R.array.perfil_content_title_array)
        val imageResources = resources.obtainTypedArray(R.array.perfil_content_image_array)
        val contentCounts = resources.getIntArray(R.array.perfil_content_notes_array)

        // Cleared first because onCreateView can run again for the same fragment, and the list
        // would otherwise grow duplicates.
        profileItems.clear()
        for (i in contentTitles.indices) {
            val id = imageResources.getResourceId(i, -1)
            val titleLabel = contentTitles[i]
            val valueLabel = contentLabels[i]
            val count = contentCounts[i]
            val perfilModel = PerfilModel(id, titleLabel, valueLabel, count)
            profileItems.add(perfilModel)
        }
        // The typed array must be recycled after the ids are copied out.
        imageResources.recycle()

        val clickHandler = ItemClickHandler()
        binding.recyclerView.setAdapter(
            PerfilAdapter(profileItems, requireContext()) { itemDto, position -> clickHandler.onItemClick(itemDto, position) }
        )

        setHeaderTitle()
        updateProfileUi()

        // Tapping the header starts sign-in when nobody is signed in and opens the account screen
        // otherwise.
        binding.rightLayout.setOnClickListener { view ->
            if (FirebaseAuth.getInstance().currentUser == null) {
                startLoginFlow(REQUEST_SIGN_IN)
            } else {
                startActivity(Intent(context, LoginProfileActivity::class.java))
            }
        }

        val progress = computeReadProgress()
        // With a progress of 42 the format turns "%%" into a literal percent sign, giving " 42% ".
        val progressPercent = " $progress%% ".format(progress)
        binding.secondLabel.setText(progressPercent)
        binding.progressBar.setProgress(progress)

        val config = FirebaseRemoteConfig.getInstance()

        // A non-numeric "ninterstitial" value makes valueOf throw; the catch keeps the current
        // frequency, so the default of 6 is used.
        try {
            val ninterstitial = config.getString("ninterstitial")
            if (ninterstitial.isNotEmpty()) {
                val ninterstitialProp = Integer.valueOf(config.getString("ninterstitial"))
                adFrequency = ninterstitialProp
            }
        } catch (e: Exception) {}

        if (!adsRemoved) {
            val contextWrapper = requireContext()
            adView = AdView(contextWrapper)
            // The ad container gets a black background only once a banner has actually loaded.
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    binding.frameLayout.setBackgroundColor(Color.BLACK)
                }
            })
            binding.frameLayout.addView(adView)

            // Request the banner once the container has been laid out and its width is known
            binding.frameLayout.getViewTreeObserver().addOnGlobalLayoutListener {
                if (!adRequested) {
                    adRequested = true
                    loadBannerAd()
                }
            }
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The banner follows the fragment lifecycle: destroyed here, paused in onPause and resumed
        // in onResume.
        if (adView != null) adView!!.destroy()
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) adView!!.pause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) adView!!.resume()

        // Progress and the header are recomputed on resume so that chapters read or a sign-in done
        // in other screens show up when the user returns.
        val progress = computeReadProgress()
        val progressPercent = " $progress%% ".format(progress)
        binding.secondLabel.setText(progressPercent)
        binding.progressBar.setProgress(progress)

        Log.v("ProfileLog", "Resume")

        updateProfileUi()
        resetMainActivityState()
    }

    /**
     * Adds the "readtotal_" preference for every book code and divides by the sum of their chapter
     * counts, truncating to a whole percent. For example, 300 chapters read out of 1189 gives
     * 30000 / 1189 = 25.
     */
    private fun computeReadProgress(): Int {
        val nomesLivros = ThemeUtils.getBookNames(versionName, requireContext())
        val lista = arrayOfNulls<Int>(nomesLivros.size)
        Log.v("ProfileLog", nomesLivros.toList().toString())
        // Fills the array with 0, 1, 2 … so that each book index maps to its code through
        // ThemeUtils.getBookCode.
        for (i in lista.indices) lista[i] = i
        var total = 0
        var totalMax = 0
        for (i in nomesLivros.indices) {
            val capitulosLiSeguidos = prefs!!.getInt("readtotal_" + ThemeUtils.getBookCode(lista[i]!!), 0)
            val totalDeCapitulos = ThemeUtils.getChapterCount(ThemeUtils.getBookCode(lista[i]!!))
            total += capitulosLiSeguidos
            totalMax += totalDeCapitulos
        }
        return (total * 100) / totalMax
    }

    /**
     * Asks for confirmation, then deletes the account through AuthUI. The header is refreshed when
     * the task completes, whether it succeeded or not.
     */
    fun showDeleteAccountDialog() {
        val activity = context
        val alertDialog = if (activity != null) {
            val builder = AlertDialog.Builder(activity)
            builder.setPositiveButton(R.string.txt_delete_account) { dialog, which ->
                val context = builder.context
                if (context != null) {
                    AuthUI.getInstance().delete(context).addOnCompleteListener {
                        updateProfileUi()
                    }
                }
            }
            builder.setNegativeButton(R.string.allow_ads_cancel) { dialog, which ->
                dialog.cancel()
            }
            builder.setMessage(getString(R.string.txt_meesage_delete_account))
            builder.create()
        } else {
            null
        }
        alertDialog?.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_delete_account -> {
                showDeleteAccountDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setHeaderTitle() {
        try {
            // The host is identified by its local class name, and the matching activity gets the
            // profile title and a menu refresh. If the context is not that activity, or the
            // fragment is detached, the exception is swallowed and the title stays unchanged.
            if (requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                (context as YourAppMainActivityDrawer).setToolbarTitle("  " + getString(R.string.txt_perfil))
                (context as YourAppMainActivityDrawer).refreshOptionsMenu()
            } else if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                (context as YourAppMainActivity).setToolbarTitle("  " + getString(R.string.txt_perfil))
                (context as YourAppMainActivity).refreshOptionsMenu()
            }
        } catch (e: Exception) {}
    }

    private fun resetMainActivityState() {
        try {
            // Only the non-drawer main activity has its overlay hidden; the drawer host is left
            // untouched.
            if (!requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                    val activity = context as? YourAppMainActivity
                    activity?.setOverlayVisible(false)
                }
            }
        } catch (e: Exception) {}
    }

    private inner class ItemClickHandler {

        /**
         * Routes a tap by comparing the item's icon resource id with fixed drawables; the checks
         * are independent, and an icon that matches none does nothing. Progress, inbox, language,
         * settings and backup open directly. Bookmark, history and note first set pendingAction
         * and go through the interstitial chance.
         */
        fun onItemClick(itemDto: PerfilModel, i: Int) {
            Log.e("MyActivity", "Clicked on item  " + itemDto.titleLabel + " at position " + i + " id " + itemDto.imageInt + " = " + R.drawable.ic_action_settings)
            val user = FirebaseAuth.getInstance().currentUser
            if (itemDto.imageInt == R.drawable.ic_action_force){
                val intent = Intent(this@PerfilFragment.context, ProgressActivity::class.java)
                this@PerfilFragment.startActivity(intent)
            }
            if (itemDto.imageInt == R.drawable.ic_action_sent){
                val intent = Intent(this@PerfilFragment.context, InboxMainActivity::class.java)
                this@PerfilFragment.startActivity(intent)
            }
            if (itemDto.imageInt == R.drawable.ic_action_bookmark){
                pendingAction = R.drawable.ic_action_bookmark
                maybeShowInterstitial()
            }
            if (itemDto.imageInt == R.drawable.ic_action_history){
                pendingAction = R.drawable.ic_action_history
                maybeShowInterstitial()
            }
            if (itemDto.imageInt == R.drawable.ic_action_note){
                pendingAction = R.drawable.ic_action_note
                maybeShowInterstitial()
            }
            if (itemDto.imageInt == R.drawable.ic_action_reorder){
                val intent = Intent(this@PerfilFragment.context, LangNewActivity::class.java)
                intent.putExtra("tabselect", 1)
                this@PerfilFragment.startActivity(intent)
            }
            if (itemDto.imageInt == R.drawable.ic_action_settings){
                val intent = Intent(this@PerfilFragment.context, SettingsActivity::class.java)
                // Opens the settings activity straight onto its general preference page with the
                // header list hidden.
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment::class.java.name)
                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)
                this@PerfilFragment.startActivity(intent)
            }
            if (itemDto.imageInt == R.drawable.ic_action_book){
                // Backup needs a signed-in user; otherwise sign-in is started with REQUEST_BACKUP,
                // and a successful result opens the backup screen.
                if (user != null) {
                    val intent = Intent(this@PerfilFragment.context, BackupActivity::class.java)
                    this@PerfilFragment.startActivity(intent)
                } else {
                    startLoginFlow(REQUEST_BACKUP)
                }
            }
        }
    }

    /**
     * Launches the FirebaseUI sign-in screen themed for the current mode, with the terms and
     * privacy links and Smart Lock on. The result comes back to onActivityResult under the given
     * request code.
     */
    protected fun startLoginFlow(req: Int) {
        startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTheme(ThemeUtils.getThemeForMode(mode, false))
                .setLogo(R.mipmap.ic_launcher)
                .setAvailableProviders(buildAuthProviders())
                .setTosUrl(ThemeUtils.getTermsUrl())
                .setPrivacyPolicyUrl(ThemeUtils.getPrivacyUrl())
                .setIsSmartLockEnabled(true, true)
                .build(), req
        )
    }

    private fun getProviders(): List<String> {
        return ArrayList<String>()
    }


    /**
     * Offers two providers, in this order: Google with the scope list from getProviders, and
     * email/password, which allows new accounts and asks for a name.
     */
    private fun buildAuthProviders(): List<AuthUI.IdpConfig> {
        val providers: MutableList<AuthUI.IdpConfig> = ArrayList()

        val emailProvider = AuthUI.IdpConfig.GoogleBuilder().setScopes(getProviders()).build()
        providers.add(emailProvider)
        val anonProvider = AuthUI.IdpConfig.EmailBuilder().setAllowNewAccounts(true).setRequireName(true).build()
        providers.add(anonProvider)

        return providers
    }

    /**
     * Opens the screen chosen in pendingAction. Bookmarks and history share the bookmark activity
     * and differ only by the "posicao" value of 0 or 1. It is saved with commit, which writes
     * synchronously, so the value is on disk before the activity starts.
     */
    protected fun openSelectedScreen() {
        if (pendingAction == R.drawable.ic_action_note){
            val intentNote = Intent(context, CardNote::class.java)
            startActivity(intentNote)
        }
        if (pendingAction == R.drawable.ic_action_bookmark){
            val intentBook = Intent(context, CardBookmark::class.java)
            prefsEditor?.putInt("posicao", 0)
            prefsEditor?.commit()
            startActivity(intentBook)
        }
        if (pendingAction == R.drawable.ic_action_history){
            val intentHistory = Intent(context, CardBookmark::class.java)
            prefsEditor!!.putInt("posicao", 1)
            prefsEditor!!.commit()
            startActivity(intentHistory)
        }
    }

    private fun showSnackbar(errorMessageRes: Int) {
        try {
            // Any failure to build or show the snackbar is ignored.
            Snackbar.make(binding.contentLayout, errorMessageRes, Snackbar.LENGTH_LONG).show()
        } catch (e: Exception){}
    }

    private fun handleSignInResult(resultCode: Int, data: Intent, req: Int) {
        val response = IdpResponse.fromResultIntent(data)
        // On success the messaging token is fetched and saved in the background while the
        // follow-up for the request code runs at once.
        if (resultCode == RESULT_OK) {

            updateFcmToken()

            handleActivityResult(req)
            return
        }

        // A null response means the user backed out of the sign-in screen.
        if (response == null) {
            showSnackbar(R.string.login_cancelled)
            return
        }

        if (response.error!!.errorCode == ErrorCodes.NO_NETWORK) {
            showSnackbar(R.string.no_internet)
            return
        }

        showSnackbar(R.string.unknown_error)
    }

    private fun updateFcmToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            if (task.isSuccessful) saveUserData(task)
        }
    }

    /**
     * Builds a map of non-empty fields for users/<uid> and writes it with updateChildren, so keys
     * not in the map keep their stored values. Keys that start with "/" are paths under the user
     * node, so the token and the version are also recorded as "true" children.
     */
    private fun saveUserData(task: Task<String>) {
        val user = FirebaseAuth.getInstance().currentUser!!
        val uid = user.uid
        val token = task.result.toString()
        val language = Locale.getDefault().language
        var networkCountryIso: String
        try {
            // If the telephony service is missing or throws, the country is left empty and so is
            // not written.
            val manager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            networkCountryIso = if (manager != null) manager.networkCountryIso else ""
        } catch (e: Exception) {
            networkCountryIso = ""
        }

        val reference = FirebaseDatabase.getInstance().reference
        val userReference = reference.child("users").child(uid)
        val map = HashMap<String, Any?>()
        if (!TextUtils.isEmpty(user.displayName)) {
            map["username"] = user.displayName
        }
        if (!TextUtils.isEmpty(user.email)) {
            map["email"] = user.email
        }
        if (!TextUtils.isEmpty(language)) {
            map["language"] = language
        }
        if (!TextUtils.isEmpty(token)) {
            map["tokenid"] = token
            map["/notificationTokens/$token"] = "true"
        }
        if (!TextUtils.isEmpty(networkCountryIso)) {
            map["country"] = networkCountryIso
        }
        if (!TextUtils.isEmpty(versionName)) {
            map["version"] = versionName
            map["/versions/$versionName"] = "true"
        }
        map["os"] = "android"
        userReference.updateChildren(map)

        // When a purchase JSON is stored, it is copied to apostolica/<uid> with the current token.
        // A missing or mistyped field throws JSONException, the catch drops it, and nothing is
        // written.
        val purchaseData = prefs!!.getString("purchaseData", null)
        if (purchaseData != null && purchaseData != "") {
            try {
                val purchase = JSONObject(purchaseData)
                val orderId = purchase.getString("orderId")
                val packageName = purchase.getString("packageName")
                val productId = purchase.getString("productId")
                val purchaseTime = purchase.getLong("purchaseTime")
                val purchaseState = purchase.getInt("purchaseState")
                val purchaseToken = purchase.getString("purchaseToken")
                val autoRenewing = purchase.getBoolean("autoRenewing")
                val apostolica = UserApostolica(
                    orderId, packageName, productId, purchaseTime, purchaseState,
                    purchaseToken, autoRenewing, "android", true, token
                )
                reference.child("apostolica").child(uid).setValue(apostolica)
            } catch (e: Exception) {}
        }
    }

    /**
     * After a successful sign-in: REQUEST_SIGN_IN just refreshes the header, while REQUEST_BACKUP
     * continues to the backup screen that asked for the login.
     */
    private fun handleActivityResult(req: Int) {
        if (req == REQUEST_SIGN_IN) {
            updateProfileUi()
        }
        if (req == REQUEST_BACKUP) {
            startActivity(Intent(context, BackupActivity::class.java))
        }
    }

    private fun updateProfileUi() {
        val user = FirebaseAuth.getInstance().currentUser
        VectorDrawableCompat.create(
            resources,
            R.drawable.ic_action_user_avatar,
            context?.theme
        )
        var photoUrl: Uri? = null
        // Signed in: the name goes in the footer only when it is non-empty, otherwise the footer
        // keeps its previous text.
        if (user != null) {
            photoUrl = user.photoUrl
            val name = user.displayName
            val email = user.email
            if (!TextUtils.isEmpty(name)) {
                binding.footerText.setText(name)
            }
            binding.headerText.setText(getString(R.string.txt_account))

            // Use the Facebook profile photo unless the photo is already stored on the app's own host
            for (profile in user.providerData) {
                val provider: String = profile.providerId
                if (provider.contains(FacebookAuthProvider.PROVIDER_ID)) {
                    if ("$photoUrl".contains("photos-host.example")) {

                    } else {
                        photoUrl = profile.photoUrl
                    }
                }
            }

            // The avatar is loaded only when a photo URL exists and the view was created. Picasso
            // crops it to a circle, and on a load error the launcher icon is shown.
            if (photoUrl != null && rootView != null) {
                val crt = Picasso.get().load(photoUrl).transform(
                    CircleTransform()
                )
                crt.into(binding.iconImage, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(ee: Exception) {
                        binding.iconImage.setImageResource(R.mipmap.ic_launcher)
                    }
                })
            }

        } else {
            binding.footerText.setText(getString(R.string.login_account_synch))
            binding.headerText.setText(getString(R.string.txt_anonymous))
            binding.iconImage.setImageResource(R.mipmap.ic_launcher)
        }
        // Rebuilding the menu re-evaluates whether the delete-account item should show.
        activity?.invalidateOptionsMenu()
    }

    private fun loadBannerAd() {
        try {
            // The unit id and size must be set before loadAd; an exception anywhere here is
            // swallowed and no banner is shown.
            adView!!.setAdUnitId(getString(R.string.banner_ad_unit_id))
            adView!!.setAdSize(computeAdSize())
            val adRequest = AdRequest.Builder().build()
            adView!!.loadAd(adRequest)
        } catch (e: Exception){}
    }

    /**
     * Converts the container width from pixels to dp for an adaptive anchored banner. If the
     * container has not been measured yet, the full display width is used instead, so 1080 px at
     * density 2.75 gives 392 dp.
     */
    private fun computeAdSize(): AdSize {
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = binding.frameLayout.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth)
    }

    private fun maybeShowInterstitial() {
        if (!adsRemoved) {
            val numeromaximo = 10
            val minimo = 1
            // Draws a whole number from 1 to 10 inclusive. With adFrequency 6, a draw of 4 shows
            // the interstitial and a draw of 7 opens the screen directly. A value of 0 never shows
            // one, and 10 or more always does.
            val numeroAleatorio = Random().nextInt(numeromaximo - minimo + 1) + minimo
            if (numeroAleatorio <= adFrequency) {
                showInterstitialAd()
            } else {
                openSelectedScreen()
            }
        } else {
            openSelectedScreen()
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
