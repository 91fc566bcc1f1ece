/*
 * Runs an introduction screen that signs the user in, can play an optional video, and collects an
 * enrollment form whose data goes to Firebase Realtime Database. onCreate applies the stored
 * theme, installs SettingsFragment, and picks the video from Remote Config. It also adds an auth
 * listener that hides the sign-in panel and copies the user's name and email into the default
 * preference keys the form fields use. Sign-in runs startSignIn, then launchSignIn, then
 * onActivityResult, then handleSignInResult, and on success registerMessagingToken writes the
 * profile under users/uid. The form's send button calls back into startSignIn when no user is
 * signed in.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.DatePreferenceFragment
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.PreferencesDate
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuth.AuthStateListener
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import app.binding.YouTubePlayerBinding
import app.adapters2.ThemeUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds the sign-in flow, the video player and the auth listener; the preference form lives in the
 * nested SettingsFragment.
 */
class CaminhoIntroducaoActivity : AppCompatActivity() {
    private lateinit var binding: YouTubePlayerBinding
    /**
     * Both fields use the "Options" file set up in onCreate; registerMessagingToken reads it with
     * !!, so it must run after onCreate.
     */
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager
    /**
     * Theme mode read from the "modo" key; 0 keeps the manifest theme and 1 or more picks a theme
     * through ThemeUtils.
     */
    private var mode = 0
    /**
     * App version from the "versaob" key, falling back to a string resource;
     * registerMessagingToken only writes it when non-empty.
     */
    private var versionName: String? = null
    private var auth: FirebaseAuth? = null
    private var authListener: AuthStateListener? = null
    /**
     * Tags the FirebaseUI sign-in launch, so onActivityResult handles only results that carry this
     * code.
     */
    private val requestCode = 110
    /**
     * Replaced in onCreate by the Remote Config value or the sentinel that hides the player.
     */
    private var videoId = "Ut9R6J5jIwE"
    /**
     * A new empty list on each read; authProviders passes it as the Google provider's scope list.
     */
    private val providers: List<String>
        get() {
            val authProviders: MutableList<String> = ArrayList()
            return authProviders
        }
    /**
     * Built fresh on each read with two providers: Google, and email sign-in that allows new
     * accounts and requires a name.
     */
    private val authProviders: List<AuthUI.IdpConfig>
        get() {
            val providers = ArrayList<AuthUI.IdpConfig>()
            providers.add(
                AuthUI.IdpConfig.GoogleBuilder()
                    .setScopes(
                        this.providers
                    )
                    .build()
            )
            providers.add(
                AuthUI.IdpConfig.EmailBuilder()
                    .setAllowNewAccounts(true)
                    .setRequireName(true)
                    .build()
            )
            return providers
        }

    /**
     * Handles the FirebaseUI result: on RESULT_OK it stores the messaging token and profile.
     * Otherwise it shows one snackbar, picked in order: cancelled when there is no response,
     * no-network for that error code, else a generic error.
     */
    private fun handleSignInResult(resultCode: Int, intent: Intent?, request: Int) {
        val response = IdpResponse.fromResultIntent(intent)

        // Successfully signed in
        if (resultCode == RESULT_OK) {
            registerMessagingToken()

            onSignInComplete(request)
        } else {
            // Sign in failed
            if (response == null) {
                // User pressed back button
                showSnackbar(R.string.sign_in_cancelled)
                return
            }
            if (response.error!!.errorCode == ErrorCodes.NO_NETWORK) {
                showSnackbar(R.string.no_internet_connection)
                return
            }
            showSnackbar(R.string.unknown_error)
        }
    }

    /**
     * Any exception is swallowed, including binding not being set yet, so a failed snackbar never
     * interrupts the caller.
     */
    private fun showSnackbar(message: Int) {
        try {
            val view = binding.constraintLayout
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
        } catch (e: Exception) {
        }
    }


    private fun onSignInComplete(request: Int) {}

    /**
     * Salva o token
     */
    private fun registerMessagingToken() {
        // The token fetch is asynchronous, so the profile write happens inside the completion
        // callback; a failed fetch yields an empty token, which is then left out of the map.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            val mFirebaseAuth = FirebaseAuth.getInstance()
            val mFirebaseUser = mFirebaseAuth.currentUser
            // Relies on the sign-in that just completed, so a current user is expected here.
            val mUsername = mFirebaseUser!!.uid
            val token = if (task.isSuccessful) task.result.toString() else ""

            var simCountryISO = ""
            val language = Locale.getDefault().language
            // The network country code is best effort; any exception leaves it empty so the key is
            // skipped.
            try {
                val telephonyManager =
                    getSystemService(TELEPHONY_SERVICE) as TelephonyManager
                simCountryISO = telephonyManager.networkCountryIso
            } catch (ex: Exception) {
                simCountryISO = ""
            }
            val mDatabase = FirebaseDatabase.getInstance().reference
            val path = mDatabase.child("users").child(mUsername)

            // Empty values are left out, so an update never clears an existing field with a blank
            // one.
            val data = HashMap<String, Any?>()
            if (!TextUtils.isEmpty(mFirebaseUser.displayName)) {
                data["username"] = mFirebaseUser.displayName
            }
            if (!TextUtils.isEmpty(mFirebaseUser.email)) {
                data["email"] = mFirebaseUser.email
            }
            if (!TextUtils.isEmpty(language)) {
                data["language"] = language
            }
            if (!TextUtils.isEmpty(token)) {
                data["tokenid"] = token
                // A key with slashes is a multi-path update, writing a nested child such as
                // notificationTokens/<token> under this user's node.
                data["/notificationTokens/$token"] = "true"
            }
            if (!TextUtils.isEmpty(simCountryISO)) {
                data["country"] = simCountryISO
            }
            if (!TextUtils.isEmpty(versionName)) {
                data["version"] = versionName
                data["/versions/$versionName"] = "true"
            }
            data["os"] = "android"

            // updateChildren merges these keys into users/uid without removing other children of
            // that node.
            path.updateChildren(data as MutableMap<String, Any?>)

            preferences!!.getString("purchaseData", null)
        }
    }

    fun startSignIn() {
        launchSignIn(requestCode)
    }

    /**
     * Builds the FirebaseUI sign-in intent using the current theme mode, the logo, the providers
     * above, the terms and privacy links, and smart lock. Its result comes back through
     * onActivityResult with the given request code.
     */
    protected fun launchSignIn(request: Int) {
        val intent = AuthUI.getInstance().createSignInIntentBuilder()
            .setTheme(ThemeUtils.getThemeForMode(mode, false))
            .setLogo(R.drawable.bible_icongrande)
            .setAvailableProviders(authProviders)
            .setTosUrl(ThemeUtils.getTermsUrl())
            .setPrivacyPolicyUrl(ThemeUtils.getPrivacyUrl())
            .setIsSmartLockEnabled(
                true,
                true
            )
            .build()

        startActivityForResult(intent, request)
    }

    protected override fun onActivityResult(request: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(request, resultCode, intent)

        if (request == requestCode) {
            handleSignInResult(resultCode, intent, request)
        }
    }

    /**
     * The whole setup sits in one try, so an IllegalStateException skips every step after the one
     * that threw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            backupManager = BackupManager(this)

            preferences = getSharedPreferences("Options", MODE_PRIVATE)
            preferencesEditor = preferences?.edit()
            mode = preferences?.getInt("modo", 0) ?: 0
            versionName = preferences?.getString("versaob", getString(R.string.versao_sistema))
            // setTheme has to come before super.onCreate and inflation, or the views would use the
            // manifest theme.
            if (mode >= 1) {
                setTheme(ThemeUtils.getThemeForMode(mode, true))
            }


            super.onCreate(savedInstanceState)

            binding = YouTubePlayerBinding.inflate(layoutInflater)

            setContentView(binding.root)
            // The form fragment goes into the settings container each time the activity is
            // created.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.settings,
                    SettingsFragment()
                )
                .commit()
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }

            var mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            videoId = "SEMVIDEO"
            // An empty Remote Config value maps to the sentinel, so the one check below covers
            // both "no value" and "explicitly disabled".
            videoId =
                if (mFirebaseRemoteConfig.getString("cpintroducao").isEmpty())
                    "SEMVIDEO"
                else
                    mFirebaseRemoteConfig.getString("cpintroducao")

            if (videoId.contentEquals("SEMVIDEO")) {
                binding!!.linearLayout2.visibility = View.GONE
            } else {
                binding!!.linearLayout2.visibility = View.VISIBLE

                // Registering the player view as a lifecycle observer lets it follow the
                // activity's lifecycle without manual pause or release calls.
                lifecycle.addObserver(binding!!.youtubePlayerView)

                binding!!.youtubePlayerView.addYouTubePlayerListener(object :
                    AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        super.onReady(youTubePlayer)
                        // cueVideo loads the video at 0 seconds without starting playback; the
                        // user has to press play.
                        youTubePlayer.cueVideo(videoId, 0f)
                    }
                })
            }

            binding!!.frameLayout1.setBackgroundColor(
                ThemeUtils.getColorFromAttr(
                    this,
                    R.attr.faintBackgroundColor
                )
            )
            // The framed area and the button both start the same sign-in flow.
            binding!!.frameLayout1.setOnClickListener { startSignIn() }

            binding!!.button.text = String.format("  %s", getString(R.string.signin_action))
            binding!!.button.setOnClickListener { startSignIn() }
            Log.v("TAG", "Entrei 0")
            auth = FirebaseAuth.getInstance()
            // Fires when it is registered and on each sign-in or sign-out, so the sign-in panel
            // shows only while no user is signed in.
            authListener = AuthStateListener { firebaseAuth ->
                val user = firebaseAuth.currentUser
                if (user != null) {
                    // User is signed in
                    binding!!.linearLayout1.visibility = View.GONE
                    // These keys match the form's name and email fields, which read default shared
                    // preferences, so the form is prefilled with the account's data.
                    val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    val editor = preferences.edit()
                    editor.putString("cp_formulario_P7", user.displayName ?: "")
                    editor.putString("cp_formulario_P8", user.email ?: "")
                    editor.apply()
                } else {
                    // User is signed out
                    binding!!.linearLayout1.visibility = View.VISIBLE
                }
            }
            auth?.addAuthStateListener(authListener!!)
        } catch (e: IllegalStateException) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        val result: Boolean
        // The toolbar Up arrow acts like the back button; every other item goes to the default
        // handling.
        result = if (id == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
        return result
    }

    override fun onPause() {
        super.onPause()
        // Removing the listener while paused stops UI updates to views that are not showing.
        authListener?.let { auth?.removeAuthStateListener(it) }
    }

    override fun onResume() {
        super.onResume()
        // Removing the listener before adding it again keeps it from being registered twice, since
        // onCreate and onStart may already have added it.
        authListener?.let { auth?.removeAuthStateListener(it); auth?.addAuthStateListener(it) }
    }

    override fun onStart() {
        super.onStart()
        authListener?.let { auth?.removeAuthStateListener(it); auth?.addAuthStateListener(it) }
    }

    override fun onStop() {
        super.onStop()
        authListener?.let { auth?.removeAuthStateListener(it) }
    }

    /**
     * A preference form gated by a consent switch. Turning the switch on unlocks the first
     * question, and answering that question unlocks the personal section. The send button writes
     * to the database only when all of them are filled in.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        private lateinit var firebaseAnalytics: FirebaseAnalytics
        private var preferences: SharedPreferences? = null
        private var preferencesEditor: SharedPreferences.Editor? = null
        private lateinit var backupManager: BackupManager
        private fun showMessage(message: Int) {
            try {
                val view = view
                if (view != null) {
                    Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Errors while loading the XML are ignored, which would leave the screen empty.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            try {
                setPreferencesFromResource(R.xml.f_formulario2, rootKey)
            } catch (e: IllegalStateException) {

            }
        }

        /**
         * androidx calls onCreatePreferences from super.onCreate, so every findPreference below
         * has to come after that call.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            try {
                super.onCreate(savedInstanceState)
                firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity())
                backupManager = BackupManager(requireContext())
                preferences = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
                preferencesEditor = preferences?.edit()

                findPreference<Preference>("cp_termos_lgpd")
                val button = findPreference<SwitchPreferenceCompat>("cp_termos_switch")
                // The casts need both button keys to exist in the XML; an absent key throws an
                // exception the IllegalStateException catch does not handle.
                val buttonertm = findPreference<Preference>("cp_termos_button") as Preference
                val baseFRM = findPreference<PreferenceCategory>("cp_formulario_header")
                val P1 = findPreference<ListPreference>("cp_formulario_1")
                val baseFRM2 = findPreference<PreferenceCategory>("cp_pessoal_header")
                val p7 = findPreference<EditTextPreference>("cp_formulario_P7")
                val p8 = findPreference<EditTextPreference>("cp_formulario_P8")
                val p9 = findPreference<EditTextPreference>("cp_formulario_P9")
                val p10 = findPreference<PreferencesDate>("cp_formulario_P10")
                val buttonerr = findPreference<Preference>("cp_enviar_button") as Preference
                buttonertm.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        ThemeUtils.openLink(
                            requireContext(),
                            "https://app.example/terms/",
                            getString(
                                R.string.app_msg_no_browser
                            )
                        )
                        true
                    }
                if (button != null) {
                    // Switching on enables the form header and P1. Switching off disables those
                    // and the personal section. Turning it back on does not re-enable the personal
                    // section; P1's listener does that.
                    button.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { preference, newValue ->
                            if (baseFRM != null) {
                                baseFRM.isEnabled = newValue as Boolean
                            }
                            if (P1 != null) {
                                P1.isEnabled = newValue as Boolean
                            }
                            if (!(newValue as Boolean) && baseFRM2 != null) {
                                baseFRM2.isEnabled = newValue
                            }
                            true
                        }
                }
                if (P1 != null) {
                    // A non-empty choice enables the personal section; clearing the choice never
                    // disables it again.
                    P1.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { preference, newValue ->
                            if ((newValue as String).length > 0 && baseFRM2 != null) {
                                baseFRM2.isEnabled = true
                            }
                            true
                        }
                }

                // The starting state matches the stored values: with the switch off, both the
                // header and P1 start disabled, and the personal section is enabled only when P1
                // already has a value.
                if (baseFRM != null) {
                    baseFRM.isEnabled = button?.isChecked ?: false
                }
                if (P1 != null) {
                    P1.isEnabled = button?.isChecked ?: false
                }
                if (baseFRM2 != null) {
                    var isVal = false
                    if (P1 != null) {
                        isVal = P1.value != null && P1.value!!.length > 0
                    }
                    baseFRM2.isEnabled = isVal
                }
                if (p10 != null) {
                    // The date field is seeded from the "sal_formulario_P10" key, not its own key,
                    // and gets an empty string when that key is missing.
                    p10.value = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sal_formulario_P10", "")
                }
                buttonerr.onPreferenceClickListener =
                    Preference.OnPreferenceClickListener {
                        println(p10?.text.toString())
                        println(p10?.summary.toString())
                        println(p10?.dateText.isNullOrEmpty())

                        // Every item has to be present and non-empty, with the switch checked; for
                        // example, a checked switch with an empty phone (p9) goes to the else
                        // branch.
                        if (button != null && button.isChecked &&
                            P1 != null && P1.value != null && P1.value!!.length > 0 &&
                            p7 != null && p7.text != null && p7.text!!.length > 0 &&
                            p8 != null && p8.text != null && p8.text!!.length > 0 &&
                            p9 != null && p9.text != null && p9.text!!.length > 0 &&
                            p10 != null && p10.dateText != null && p10.dateText!!.length > 0
                        ) {
                            val database = FirebaseDatabase.getInstance(PROD_URL)
                            val data: MutableMap<String, Any?>
                            val reference = database.getReference("")
                            // With no signed-in user, nothing is written; the host activity opens
                            // sign-in and the click is still consumed.
                            val user = FirebaseAuth.getInstance().currentUser ?: run {
                                (requireActivity() as CaminhoIntroducaoActivity).startSignIn()
                                return@OnPreferenceClickListener true
                            }
                            val userRef = reference.child("cp").child("users").child(
                                user?.uid ?: ""
                            )
                            data = HashMap()
                            data["aluno"] = true
                            data["photoUrl"] = user?.photoUrl.toString()
                            data["lastclass"] = "aula00"
                            // A server-side placeholder that the database replaces with its own
                            // time; the same placeholder is reused for the task timestamps below.
                            val lastAccess = ServerValue.TIMESTAMP
                            data["lastactive"] = lastAccess
                            // Integer.valueOf needs P1's entry values to be integer strings, or a
                            // NumberFormatException escapes this listener.
                            data["questionario/religiao/"] = Integer.valueOf(P1.value!!)
                            data["questionario/nome/"] = p7.text
                            data["questionario/email/"] = p8.text
                            data["questionario/telefone/"] = p9.text
                            // The birth date is parsed as day-month-year in the default time zone
                            // and stored in seconds; in UTC, "02-01-1970" is 86400000 ms and
                            // becomes 86400.
                            data["questionario/nascimento/"] = SimpleDateFormat("dd-MM-yyyy")
                                .parse(p10.dateText.toString()).time / 1000
                            // This enrollment record goes through the PROD_URL database instance,
                            // while the cpaluno flag below goes to the default instance.
                            userRef.updateChildren(data)
                            val p = Bundle()
                            p.putInt("religiao", Integer.valueOf(P1.value!!))
                            firebaseAnalytics.logEvent("cpentra", p)


                            val mDatabase = FirebaseDatabase.getInstance().reference
                            val path = mDatabase.child("users").child(
                                user?.uid ?: ""
                            )
                            val dataEnviar = HashMap<String, Any?>()
                            dataEnviar["cpaluno"] = true
                            path.updateChildren(dataEnviar)

                            // Libera AULA 00 e AULA 01
                            val path2 = reference.child("cp").child("tarefas").child(
                                user?.uid ?: ""
                            )
                            val hashMap = HashMap<String, Any?>()
                            // Slash keys update nested children under cp/tarefas/uid, activating
                            // aula00 and aula01 in one call.
                            hashMap["aula00/ativo"] = true
                            hashMap["aula00/updatedAt"] = lastAccess
                            hashMap["aula01/ativo"] = true
                            hashMap["aula01/updatedAt"] = lastAccess
                            path2.updateChildren(hashMap)
                            // The writes are queued by the Firebase client before the activity
                            // closes; finish does not wait for the server to confirm them.
                            requireActivity().finish()
                            true
                        } else {
                            println("Nao está completo")
                            showMessage(R.string.not_complete)
                            true
                        }
                    }
            } catch (e: IllegalStateException) {
                Log.v("Problema", e.toString())
            }
        }

        /**
         * For date preferences, shows the custom DatePreferenceFragment under the same tag
         * androidx uses for its own preference dialogs. Setting this fragment as target is the
         * link androidx preference dialogs use to reach their host. Every other preference type
         * uses the default dialog.
         */
        override fun onDisplayPreferenceDialog(preference: Preference) {
            try {
                if (preference is PreferencesDate) {
                    val fragment = DatePreferenceFragment.Factory.newInstance(preference)
                    fragment.setTargetFragment(this, 0)
                    val manager = fragmentManager
                    if (manager != null) {
                        fragment.show(
                            manager,
                            "androidx.preference.PreferenceDialogFragmentCompat"
                        )
                    }
                } else {
                    super.onDisplayPreferenceDialog(preference)
                }
            } catch (e: IllegalStateException) {

            }
        }
    }

    companion object {
        /**
         * The database URL the send button uses for the enrollment record and the unlocked tasks.
         */
        private const val PROD_URL = "https://app-database.example/"
    }
}
