/*
 * Introduces the training with a cued video and sends the user on to the next step, signing them
 * in first when needed. Both the card and the register button call routeUser, which branches on
 * the signed-in state and on the "salqualificado" preference. Sign-in goes through the FirebaseUI
 * flow under request code 109, and its result comes back through onActivityResult to
 * handleSignInResult. On success, handleSignInResult starts the asynchronous token registration
 * and then opens the next screen at once. When the token arrives, syncUserData writes the profile,
 * and any stored purchase, under the user's uid.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.binding.VideoAdBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import org.json.JSONObject
import app.adapters2.ThemeUtils
import java.util.Locale

class SalIntroActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    private var themeMode = 0
    private var adsRemoved: Boolean? = null
    private var bibleVersion: String? = null

    private lateinit var binding: VideoAdBinding

    /**
     * Ties the sign-in screen's result to this activity. onActivityResult and openNextScreen both
     * compare against it, so a result carrying any other code is ignored.
     */
    private val requestCode = 109


    // CAMPOS DA CLASSE COM DADOS DA COMPRA NO APP
    lateinit var  orderId: String
    // Own JVM accessor names so the property does not clash with Context.getPackageName()
    @get:JvmName("getPurchasePackageName")
    @set:JvmName("setPurchasePackageName")
    lateinit var packageName: String
    /**
     * Like orderId and packageName above, these purchase fields are filled only by syncUserData
     * from the stored "purchaseData" JSON. Until then the lateinit ones are unset, and reading
     * them throws.
     */
    lateinit var productId: String
    private var purchaseTime: Long = 0
    private var purchaseState = 0
    lateinit var purchaseToken: String
    private var autoRenewing = false
    lateinit var userApostolica: UserApostolica


    @SuppressLint("StringFormatMatches")
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        adsRemoved = prefs?.getBoolean("compra_noads", false)
        themeMode = prefs!!.getInt("modo", 0)
        bibleVersion = prefs?.getString("versaob", getString(R.string.Bible))

        // Set before super.onCreate so the inflated views pick up the chosen theme.
        if (themeMode >= 1) setTheme(ThemeUtils.getThemeForMode(themeMode, true))

        super.onCreate(savedInstanceState)

        binding = VideoAdBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        val lifecycle = lifecycle
        // Registering the player view as a lifecycle observer lets it follow the activity's
        // lifecycle events. The listener added next cues the video once the player is ready.
        lifecycle.addObserver(binding.playerView)
        binding.playerView.addYouTubePlayerListener(VideoCueListener())
        title = getString(R.string.annual_training)
        binding.descriptionText.text = getString(R.string.video_summary)
        binding.titleText.text = getString(R.string.session)

        if (adsRemoved == false) {
            // anúncio não está sendo usado neste layout
        }

        (binding.frameLayout as View).setBackgroundColor(ThemeUtils.getColorFromAttr(this, R.attr.card_color))
        (binding.frameLayout as View).setOnClickListener {
            onButtonOneClick(this, it)
        }

        binding.button.text = java.lang.String.format("  %s", getString(R.string.register))
        binding.button.setOnClickListener {
            onButtonTwoClick(this, it)
        }

    }

    /**
     * Both click targets lead to routeUser; the view parameter only matches the click listener's
     * shape.
     */
    private fun onButtonOneClick (activity: SalIntroActivity, v: View) {
        activity.routeUser()
    }

    private fun onButtonTwoClick (activity: SalIntroActivity, v: View) {
        activity.routeUser()
    }

    private fun createEmptyProviderList(): List<String> {
        return java.util.ArrayList()
    }

    /**
     * Offers Google sign-in with no extra scopes, plus email sign-in that may create new accounts
     * and asks for a display name.
     */
    private fun buildAuthConfigs(): List<AuthUI.IdpConfig> {
        val authConfigs = java.util.ArrayList<AuthUI.IdpConfig>()
        authConfigs.add(AuthUI.IdpConfig.GoogleBuilder().setScopes(createEmptyProviderList()).build())
        authConfigs.add(AuthUI.IdpConfig.EmailBuilder()
                .setAllowNewAccounts(true)
                .setRequireName(true)
                .build())

        return authConfigs
    }

    private fun showSnackbar(titleResId: Int) {
        try {
            // Any exception from building or showing the snackbar is swallowed, so a message that
            // cannot be shown never interrupts the sign-in flow.
            Snackbar.make(binding.contentLayout, titleResId, BaseTransientBottomBar.LENGTH_LONG).show()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Success starts the token sync and moves on at once. A null response means the sign-in screen
     * was closed without signing in, which is reported as a cancellation. A network error gets its
     * own message, and every other error falls back to a generic one.
     */
    private fun handleSignInResult(resultCode: Int, data: Intent?, requestCode: Int) {
        val response: IdpResponse? = IdpResponse.fromResultIntent(data)
        if (resultCode == AppCompatActivity.RESULT_OK) {
            registerFcmToken()
            openNextScreen(requestCode)
            return
        }

        if (response == null) {
            showSnackbar(R.string.user_cancelled)
            return
        }

        val e = response.error

        if (e!!.errorCode == ErrorCodes.NO_NETWORK) {
            showSnackbar(R.string.no_internet_connection)
            return
        }

        // Unknown error
        showSnackbar(R.string.unknown_sign_in_response)
    }

    /**
     * Routes a signed-in user by the "salqualificado" preference. A value of 1 opens
     * LeadNEvanActivity with tipo "evan", 2 opens it with "naoevan", and any other value,
     * including the default 0, opens SalFormActivity. Without a current user it starts sign-in
     * instead, and the flow continues in onActivityResult.
     */
    fun routeUser() {
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) {
            // ** USUARIO JA LOGADO **
            if (prefs!!.getInt("salqualificado", 0) == 1) {
                // USUARIO SE CONSIDERA E. T. (EVANGELIZADOR TREINADO)
                val intent = Intent(this@SalIntroActivity, LeadNEvanActivity::class.java)
                intent.putExtra("tipo", "evan")
                startActivity(intent)
            } else  {
                if (prefs!!.getInt("salqualificado", 0) == 2) {

                    // USUARIO SE CONSIDERA E. N. T. (EVANGELIZADOR NAO TREINADO)
                    val intent = Intent(this@SalIntroActivity, LeadNEvanActivity::class.java)
                    intent.putExtra("tipo", "naoevan")
                    startActivity(intent)
                } else {
                    // USUARIO AINDA NAO SE QUALIFICOU
                    val intent = Intent(this@SalIntroActivity, SalFormActivity::class.java)
                    startActivity(intent)
                }
            }
        } else {
            // *** USUARIO NAO ESTA LOGADO ***
            launchSignIn(requestCode)
        }
    }

    /**
     * Launches the sign-in screen for a result under the given code. It uses a theme derived from
     * the same mode as this activity, the Google and email providers from buildAuthConfigs, and
     * the terms and privacy links from ThemeUtils.
     */
    protected fun launchSignIn(requestCode: Int) {
        startActivityForResult(
            AuthUI.getInstance().createSignInIntentBuilder()
                .setTheme(ThemeUtils.getThemeForMode(themeMode, false))
                .setLogo(R.drawable.bible_icongrande)
                .setAvailableProviders(buildAuthConfigs())
                .setTosUrl(ThemeUtils.getTermsUrl())
                .setPrivacyPolicyUrl(ThemeUtils.getPrivacyUrl())
                .setIsSmartLockEnabled(true, true)
                .build(),
            requestCode)
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            handleSignInResult(resultCode, data, requestCode)
        }
    }

    /**
     * After a successful sign-in, only a "salqualificado" value of 1 is handled differently: it
     * shows an alert instead of opening a screen. Every other value, including 2, opens
     * SalFormActivity, unlike routeUser, which sends 2 to LeadNEvanActivity.
     */
    private fun openNextScreen(requestCode: Int) {
        if (requestCode == this.requestCode) {
            val qualificado = prefs!!.getInt("salqualificado", 0)
            if (qualificado == 1) {
                // USUARIO SE CONSIDERA E. T. (EVANGELIZADOR TREINADO)
                showAlert(
                    getString(R.string.module2_title),
                    getString(R.string.describes_evan_trained_4)
                )
            } else {

                val intent = Intent(this@SalIntroActivity, SalFormActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * This positive-button handler does nothing, so the button only closes the dialog.
     */
    private fun ignoreDialogClick(dialog: DialogInterface, which: Int) {
    }

    fun showAlert(titulo: String, mensagem: String) {
        AlertDialog.Builder(this)
            .setTitle(titulo)
            .setMessage(mensagem)
            .setPositiveButton(android.R.string.yes, ::ignoreDialogClick)
            .show()
    }

    /**
     * The video is cued rather than played: once the player is ready, it is loaded at 0 seconds
     * and waits for the user to start it.
     */
    private class VideoCueListener : AbstractYouTubePlayerListener() {
        override fun onReady(youTubePlayer: YouTubePlayer) {
            super.onReady(youTubePlayer)

            // Cues the intro video
            youTubePlayer.cueVideo("8jIL-wriOBI", 0f)
        }
    }


    /**
     * The token is fetched asynchronously, and only a successful fetch leads to syncUserData. A
     * failure leaves the user record unwritten and shows no message.
     */
    private fun registerFcmToken() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task -> if (task.isSuccessful) syncUserData(this@SalIntroActivity, task) }
    }

    /**
     * Runs when the token task completes, after sign-in has succeeded, so it relies on a current
     * user being present.
     */
    private fun syncUserData(activity: SalIntroActivity?, task: Task<*>) {
        val firebaseAuth = FirebaseAuth.getInstance()

        val user = firebaseAuth.currentUser
        val uid = user!!.uid
        val fcmToken = (task.result as String).toString()

        Log.v("token", fcmToken)
        val language = Locale.getDefault().language
        // Reading the network country can throw. Any failure becomes an empty string, which the
        // checks below leave out of the update.
        var pais = try {
            val manager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            manager.networkCountryIso
        } catch (e: Exception) {
            ""
        }

        val mDatabase = FirebaseDatabase.getInstance().reference
        val usersRef = mDatabase.child("users").child(uid)

        // USUARIO AUTENTICADO - PODE-SE GRAVAR FIREBASE DATABASE
        val user_data: MutableMap<String, Any?> = HashMap()
        // Each optional field is added only when it is non-empty. Keys starting with "/" are paths
        // below the user node. So a token "abc" also writes notificationTokens/abc = "true", and a
        // version "XYZ" writes versions/XYZ = "true"; earlier tokens and versions stay alongside
        // them.
        if (!TextUtils.isEmpty(user.displayName)) {
            user_data["username"] = user.displayName
        }
        if (!TextUtils.isEmpty(user.email)) {
            user_data["email"] = user.email
        }
        if (!TextUtils.isEmpty(language)) {
            user_data["language"] = language
        }
        if (!TextUtils.isEmpty(fcmToken)) {
            user_data["tokenid"] = fcmToken
            user_data["/notificationTokens/$fcmToken"] = "true"
        }
        if (!TextUtils.isEmpty(pais)) {
            user_data["country"] = pais
        }
        if (!TextUtils.isEmpty(activity!!.bibleVersion)) {
            user_data["version"] = activity.bibleVersion
            user_data["/versions/" + activity.bibleVersion] = "true"
        }
        user_data["os"] = "android"
        // updateChildren changes only the listed keys and leaves other data under users/<uid> as
        // it was. "os" is the one key written every time.
        usersRef.updateChildren(user_data)


        //GRAVAR UserApostolica
        val json = prefs!!.getString("purchaseData", null)
        if ((json != null)&&(json != "")) {
            try {
                val jsonObject = JSONObject(json)
                activity.orderId = jsonObject.getString("orderId")
                activity.packageName = jsonObject.getString("packageName")
                activity.productId = jsonObject.getString("productId")
                activity.purchaseTime = jsonObject.getLong("purchaseTime")
                activity.purchaseState = jsonObject.getInt("purchaseState")
                activity.purchaseToken = jsonObject.getString("purchaseToken")
                activity.autoRenewing = jsonObject.getBoolean("autoRenewing")
                activity.userApostolica = UserApostolica(
                        activity.orderId,
                        activity.packageName,
                        activity.productId,
                        activity.purchaseTime,
                        activity.purchaseState,
                        activity.purchaseToken,
                        activity.autoRenewing,
                        "android",
                        true,
                        fcmToken)

                mDatabase.child("apostolica").child(uid).setValue(activity.userApostolica)

            } catch (e: Exception) {
            }
        }




    }

    /**
     * The toolbar's home arrow acts like the back button; other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
