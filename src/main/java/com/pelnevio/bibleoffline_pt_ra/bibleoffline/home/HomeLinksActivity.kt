/*
 * Turns the link an incoming intent carries into stored reading positions, screen launches or SAL
 * invitations for the home screens that extend this class. onCreate reads the "Options"
 * preferences first, and the other methods share that prefsEditor. handleAppLinks parses the
 * intent's data URI on the spot and commits once at the end. handleDynamicLink resolves a Firebase
 * dynamic link asynchronously, then either opens a screen, selects a tab through selectBottomItem,
 * or asks whether to accept a student (invitedby) or teacher (codsal) invitation. Accepting while
 * signed out starts FirebaseUI sign-in with request code 109 or 110, and onActivityResult then
 * fetches the push token and runs the matching registration, which reads the inviter code kept in
 * referredBy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavArgument
import androidx.navigation.NavType
import androidx.navigation.fragment.NavHostFragment
import app.adapters2.ThemeUtils
import callbacks.FragmentCallbacks
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia.AcademiaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho.CaminhoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.ShowEventActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalAulasActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalIntroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.facebook.appevents.AppEventsLogger
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * What both homes (the bottom-nav YourAppMainActivity and the drawer YourAppMainActivityDrawer) do
 * with the link Splash hands on: the app links, the dynamic links, and the SAL invites and sign-in
 * these lead to. A home's screens are selected through selectBottomItem.
 */
abstract class HomeLinksActivity : AppCompatActivity(), FragmentCallbacks {

    /**
     * Created in onCreate; its dataChanged is called after each SAL registration so the new flags
     * in the preferences are scheduled for backup.
     */
    private var backupManager: BackupManager? = null
    /**
     * The "Options" preferences file, shared with the subclasses, which read and write the same
     * keys.
     */
    protected var prefs: SharedPreferences? = null
    /**
     * One editor kept for the activity's life, so puts from different methods pile up until
     * something calls commit or apply; handleAppLinks swaps in a fresh editor when it has to drop
     * pending puts.
     */
    protected var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Passed to ThemeUtils.getThemeForMode when the sign-in screen is built; this class never
     * assigns it, so it stays 0 unless a subclass sets it.
     */
    protected var themeMode = 0
    /**
     * Set to true whenever handleAppLinks stores a verse position from a link, matching the
     * "deep_link" preference it writes.
     */
    private var deepLinkHandled = false
    /**
     * Inviter code taken from the invitedby or codsal query parameter, or passed in through
     * setReferredBy. registerStudent requires it non-null, and registerTeacher falls back to
     * "qualificado" when it is null.
     */
    private var referredBy: String? = null
    /**
     * This and salAluno are snapshots taken in onCreate. The registration methods write the
     * preferences but not these fields, so isSalProfessor and isSalAluno report the state as it
     * was when the activity was created.
     */
    private var salProfessor = false
    private var salAluno = false
    /**
     * Preferred Bible version from "versaob", sent to the user's database node by fetchPushToken.
     */
    private var version: String? = "acf"

    /**
     * Request codes for sign-in, chosen by which invitation was accepted; registerByRequestCode
     * uses them to pick the matching registration.
     */
    private val aluno_RC = 109
    private val professor_RC = 110

    /**
     * The preferences are read before AppCompatActivity.onCreate, so the fields are already set
     * while it runs, when restored fragments may already attach and call back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        salProfessor = prefs?.getBoolean("sal_professor", false) ?: false
        salAluno = prefs?.getBoolean("sal_aluno", false) ?: false
        // The elvis covers the nullable return of getString; the same resource default is used
        // either way.
        version = prefs?.getString("versaob", getString(R.string.version)) ?: getString(R.string.version)
        super.onCreate(savedInstanceState)
    }

    /**
     * Only the two sign-in request codes are handled here; any other result goes to the superclass
     * only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == aluno_RC || requestCode == professor_RC) {
            handleSignInResult(resultCode, data, requestCode)
        }
    }

    // ---------------------------------------------------------------------------------------------
    // AppLinks / Deep Links
    // ---------------------------------------------------------------------------------------------
    @Suppress("EmptyCatchBlock")
    protected fun handleAppLinks() {
        // Any malformed link ends the method silently, such as a missing "&id=", too few segments
        // or a non-numeric chapter. The commit below is then skipped, and the puts already made
        // are dropped with the editor.
        try {
            val appLinkIntent = intent
            // Cleared first, so a true flag left by an earlier launch is overwritten when this run
            // commits; a run that hits the catch commits nothing, so the old value stays.
            prefsEditor!!.putBoolean("deep_link", false)
            Log.v("App Links", appLinkIntent.data.toString())

            if (appLinkIntent.data != null) {
                val link = appLinkIntent.data.toString().split("/").toTypedArray()
                // Branches are tried in order and only the first match runs, so the special forms
                // below are caught before the general http branch.
                when {
                    appLinkIntent.data.toString().contains("eventos.php") -> {
                        // The id is the text between "&id=" and the next "&url=" (or the end); an
                        // empty id opens nothing.
                        val eventId = appLinkIntent.data.toString().split("&id=").toTypedArray()[1].split("&url=").toTypedArray()
                        Log.v("App Links", eventId[0])
                        if (eventId[0].isNotEmpty()) {
                            startActivity(Intent(this, ShowEventActivity::class.java).apply {
                                putExtras(Bundle().apply { putString("id", eventId[0]) })
                            })
                        }
                    }
                    appLinkIntent.data.toString().contains("/app/") -> {
                        // Each index is visited in turn and only the branch for that index writes,
                        // so later segments overwrite earlier ones. Example in the app form,
                        // segments [.., "app", s4, "b", "5", "12"]: at i=5 livro=code of "b",
                        // cap=1, ver=1; at i=6 cap=5; at i=7 ver=12.
                        for (i in link.indices) {
                            if (link[0] == "http:" || link[0] == "https:") {
                                when {
                                    // Only the "app"/"appkja" form reads the book at index 5.
                                    // Other http links containing "/app/" read a slug at index 4.
                                    link[3] == "appkja" || link[3] == "app" -> {
                                        Log.v("App Links", "Entrei APP")
                                        // A link that ends at the book keeps chapter 1 verse 1,
                                        // and one that ends at the chapter keeps verse 1.
                                        if (i == 5) {
                                            prefsEditor!!.putInt("ver", 1)
                                            prefsEditor!!.putInt("cap", 1)
                                            prefsEditor!!.putString("livro", ThemeUtils.toBookCode(link[5]))
                                        }
                                        if (i == 6) {
                                            prefsEditor!!.putInt("ver", 1)
                                            prefsEditor!!.putInt("cap", link[6].toInt())
                                        }
                                        if (i == 7) {
                                            prefsEditor!!.putInt("ver", link[7].toInt())
                                        }
                                        prefsEditor!!.putBoolean("deep_link", true)
                                        deepLinkHandled = true
                                    }
                                    else -> {
                                        Log.v("App Links", "Entrei Biblia")
                                        if (i == 4) {
                                            prefsEditor!!.putInt("ver", 1)
                                            prefsEditor!!.putInt("cap", 1)
                                            prefsEditor!!.putString("livro", ThemeUtils.toBookCode(link[4]))
                                        }
                                        if (i == 5) {
                                            prefsEditor!!.putInt("ver", 1)
                                            prefsEditor!!.putInt("cap", link[5].toInt())
                                            prefsEditor!!.putString("livro", ThemeUtils.toBookCode(link[4]))
                                        }
                                        prefsEditor!!.putBoolean("deep_link", true)
                                        deepLinkHandled = true
                                    }
                                }
                            }
                            if (link[0] == "bibliajfa:") {
                                if (i == 3) {
                                    prefsEditor!!.putInt("ver", 1)
                                    prefsEditor!!.putInt("cap", 1)
                                    prefsEditor!!.putString("livro", ThemeUtils.toBookCode(link[3]))
                                }
                                if (i == 4) {
                                    prefsEditor!!.putInt("ver", 1)
                                    prefsEditor!!.putInt("cap", link[4].toInt())
                                    prefsEditor!!.putString("livro", ThemeUtils.toBookCode(link[3]))
                                }
                                prefsEditor!!.putBoolean("deep_link", true)
                                deepLinkHandled = true
                            }
                            Log.v("App Links", "$i: ${link[i]}")
                        }
                    }
                    // Listed ahead of the general http branch so these links are neither parsed as
                    // verse links nor opened as web pages.
                    appLinkIntent.data.toString().contains("invitedby") ||
                    appLinkIntent.data.toString().contains("codsal") ||
                    appLinkIntent.data.toString().contains("/plano/") ||
                    appLinkIntent.data.toString().contains("/gepsal/") ||
                    appLinkIntent.data.toString().contains("/noads/") ||
                    appLinkIntent.data.toString().contains(".page.link/") -> {
                        // handled by dynamic link elsewhere
                    }
                    appLinkIntent.data.toString().contains("/caminhoperfeito/") -> {
                        startActivity(Intent(this, CaminhoMainActivity::class.java))
                    }
                    // Any other http(s) link is handed whole to ThemeUtils.openLink together with
                    // the media URL string.
                    appLinkIntent.data.toString().contains("http") || appLinkIntent.data.toString().contains("https") -> {
                        ThemeUtils.openLink(this, appLinkIntent.data.toString(), getString(R.string.midia_url))
                    }
                }
                // A synchronous write of every put above. It runs for every branch, so "deep_link"
                // is stored as false when no verse was parsed.
                prefsEditor!!.commit()
                // A push extra on the opening intent is reported to the Facebook events logger as
                // a notification open.
                val pushBundle = appLinkIntent.getBundleExtra("push")
                if (pushBundle != null) {
                    AppEventsLogger.newLogger(this).logPushNotificationOpen(pushBundle, appLinkIntent.action)
                }
            }
        } catch (e: Exception) {
            Log.w("App Links", "Malformed app link", e)
            prefsEditor = prefs?.edit()
        }
    }

    /**
     * Passed to the Google provider as its scope list, so no scopes are added to the ones
     * FirebaseUI already asks for.
     */
    private fun newEmptyList(): List<String> {
        return java.util.ArrayList()
    }

    @Suppress("EmptyFunctionBlock")
    protected fun handleDynamicLink() {
        // Resolves asynchronously. A listener registered with the activity is removed when the
        // activity stops, so a result that arrives after that is dropped.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingLinkData: PendingDynamicLinkData? ->
                val deepLink: Uri? =
                    pendingLinkData?.link
                // Uri.getBooleanQueryParameter is false only when the parameter is missing or
                // equals "false" or "0", so "?invitedby=XYZ" passes and XYZ becomes the inviter
                // code.
                if (deepLink != null && deepLink.getBooleanQueryParameter("invitedby", false)) {
                    referredBy = deepLink.getQueryParameter("invitedby")
                    // Someone already marked as a teacher is only told that a teacher cannot join
                    // as a student; no dialog is shown.
                    if (isSalProfessor()) {
                        showSnackbar(R.string.sal_professor_no_aluno)
                    } else {
                        val ad = AlertDialogBuilder(this)
                            .setTitle(getString(R.string.sal))
                            .setMessage(getString(R.string.sal_aceitar_convite))
                        // When the user is already signed in, registration happens at once.
                        // Otherwise sign-in starts, and registration resumes in onActivityResult
                        // with the same referredBy. Cancelling does nothing, but referredBy stays
                        // set.
                        ad.setPositiveButton("Aceito") { _: DialogInterface?, _: Int ->
                            if (FirebaseAuth.getInstance().currentUser != null) {
                                registerStudent()
                            } else {
                                launchSignIn(aluno_RC)
                            }
                        }.setNegativeButton("Cancelar") { _: DialogInterface?, _: Int -> }.show()
                    }
                } else if (deepLink != null && deepLink.getBooleanQueryParameter("codsal", false)) {
                    referredBy = deepLink.getQueryParameter("codsal")
                    // A teacher invitation is offered only to someone who is neither teacher nor
                    // student; anyone else gets no dialog and no message.
                    if (!isSalProfessor() && !isSalAluno()) {
                        val ad = AlertDialogBuilder(this)
                            .setTitle(getString(R.string.sal))
                            .setMessage(getString(R.string.sl_aceitar_convite_professor))
                        ad.setPositiveButton("Aceito") { _: DialogInterface?, _: Int ->
                            if (FirebaseAuth.getInstance().currentUser != null) {
                                registerTeacher()
                            } else {
                                launchSignIn(professor_RC)
                            }
                        }.setNegativeButton("Cancelar") { _: DialogInterface?, _: Int -> }.show()
                    }
                } else {
                    Log.v("Dynamic TESTE", "Entrei 12")
                    if (deepLink != null) {
                        Log.v("Dynamic TESTE", deepLink.toString())
                        when {
                            deepLink.toString().contains("/blog/") -> {
                                ThemeUtils.openLink(this, deepLink.toString(), deepLink.toString())
                            }
                            // Same index scheme as handleAppLinks, but only the "app" segment is
                            // accepted, "deep_link" is not written, and there is no catch around
                            // the toInt calls.
                            deepLink.toString().contains("/app/") -> {
                                val dlink = deepLink.toString().split("/").toTypedArray()
                                for (i in dlink.indices) {
                                    if ((dlink[0] == "http:" || dlink[0] == "https:")) {
                                        if (dlink[3] == "app") {
                                            Log.v("Dynamic", "Entrei APP")
                                            if (i == 5) {
                                                prefsEditor?.putInt("ver", 1)
                                                prefsEditor?.putInt("cap", 1)
                                                prefsEditor?.putString("livro", ThemeUtils.toBookCode(dlink[5]))
                                            }
                                            if (i == 6) {
                                                prefsEditor?.putInt("ver", 1)
                                                prefsEditor?.putInt("cap", dlink[6].toInt())
                                            }
                                            if (i == 7) {
                                                prefsEditor?.putInt("ver", dlink[7].toInt())
                                            }
                                        }
                                    }
                                    Log.v("Dynamic", "$i: ${dlink[i]}")
                                }
                                prefsEditor?.commit()
                            }
                            deepLink.toString().contains("/plano/") -> {
                                var code_plano = ""
                                // When codplano is missing the code stays empty, and the tab is
                                // still selected with that empty default.
                                if (deepLink.getBooleanQueryParameter("codplano", false)) {
                                    code_plano = deepLink.getQueryParameter("codplano") ?: ""
                                }
                                // Needs the navigation host to be the primary navigation fragment;
                                // otherwise the !! throws inside this listener.
                                val navGraph = NavHostFragment.findNavController(supportFragmentManager.primaryNavigationFragment!!).graph
                                val argument = NavArgument.Builder()
                                    .setType(NavType.StringType)
                                    .setDefaultValue(code_plano)
                                    .build()
                                val tabNav = navGraph.findNode(R.id.placesFragment)
                                tabNav?.addArgument("cod_plano", argument)

                                // Selecting the tab navigates while the default is present.
                                // Removing it afterwards keeps later taps on the tab from reusing
                                // the code.
                                selectBottomItem(R.id.placesFragment)
                                tabNav?.removeArgument("cod_plano")
                            }
                            deepLink.toString().contains("/gepsal/") -> {
                                startActivity(Intent(this, SalIntroActivity::class.java))
                            }
                            deepLink.toString().contains("/temas/") -> {
                                selectBottomItem(R.id.devocionaisDestination)
                            }
                            deepLink.toString().contains("/perfil/") -> {
                                selectBottomItem(R.id.bibliaFragment)
                            }
                            deepLink.toString().contains("/more/") -> {
                                selectBottomItem(R.id.moreFragment)
                            }
                            // This tests the bare substring "land", not a path segment, so any
                            // link that reaches this branch and contains it opens the subscription
                            // screen. The current intent's extras are emptied first.
                            deepLink.toString().contains("land") -> {
                                intent.replaceExtras(Bundle())
                                startActivity(Intent(this, SubApostolicaActivity::class.java))
                            }
                            deepLink.toString().contains("/nivlivebuy/") -> {
                                startActivity(Intent(this, NivLiveBuyActivity::class.java))
                            }
                            deepLink.toString().contains("/devocional/") -> {
                                startActivity(Intent(this, DevocionaisActivity::class.java))
                            }
                            deepLink.toString().contains("/mapa/") -> {
                                startActivity(Intent(this, MapaActivity::class.java))
                            }
                            deepLink.toString().contains("/lang/") -> {
                                startActivity(Intent(this, LangNewActivity::class.java))
                            }
                            deepLink.toString().contains("/academia/") -> {
                                startActivity(Intent(this, AcademiaMainActivity::class.java))
                            }
                            deepLink.toString().contains("/bookmark/") -> {
                                startActivity(Intent(this, CardBookmark::class.java))
                            }
                            deepLink.toString().contains("/busca/") -> {
                                startActivity(Intent(this, NewBuscaActivity::class.java))
                            }
                            deepLink.toString().contains("/dicionario/") -> {
                                startActivity(Intent(this, DicionarioActivity::class.java))
                            }
                            deepLink.toString().contains("/notes/") -> {
                                startActivity(Intent(this, CardNote::class.java))
                            }
                            deepLink.toString().contains("/inbox/") -> {
                                startActivity(Intent(this, InboxMainActivity::class.java))
                            }
                            deepLink.toString().contains("/games/") -> {
                                startActivity(Intent(this, GameMainActivity::class.java))
                            }
                            // These four branches open the same activity and differ only in the
                            // "tipo" extra: "profetizando", "miaf", "lumo" or
                            // "tab_devocionais_nmn_1".
                            deepLink.toString().contains("/profetizando/") -> {
                                val intentProfetizando = Intent(this, ProfetizandoMainActivity::class.java)
                                intentProfetizando.putExtra("tipo", "profetizando")
                                startActivity(intentProfetizando)
                            }
                            deepLink.toString().contains("/talmidim/") -> {
                                startActivity(Intent(this, TalmidimActivityAnimation::class.java))
                            }
                            deepLink.toString().contains("/miaf/") -> {
                                val intentProfetizando = Intent(this, ProfetizandoMainActivity::class.java)
                                intentProfetizando.putExtra("tipo", "miaf")
                                startActivity(intentProfetizando)
                            }
                            deepLink.toString().contains("/lumo/") -> {
                                val intentProfetizando = Intent(this, ProfetizandoMainActivity::class.java)
                                intentProfetizando.putExtra("tipo", "lumo")
                                startActivity(intentProfetizando)
                            }
                            deepLink.toString().contains("/nmm/") -> {
                                val intentProfetizando = Intent(this, ProfetizandoMainActivity::class.java)
                                intentProfetizando.putExtra("tipo", "tab_devocionais_nmn_1")
                                startActivity(intentProfetizando)
                            }
                            deepLink.toString().contains("/noads/") -> {
                                startActivity(Intent(this, RemoveAdsActivity::class.java))
                            }
                            deepLink.toString().contains("/caminhoperfeito/") -> {
                                startActivity(Intent(this, CaminhoMainActivity::class.java))
                            }
                        }
                    }
                }
            }
    }

    // ---------------------------------------------------------------------------------------------
    // Auth helpers
    // ---------------------------------------------------------------------------------------------
    @Suppress("EmptyFunctionBlock")
    private fun buildAuthProviders(): List<AuthUI.IdpConfig> {
        // Google comes first, then email, which allows new accounts and asks for a name;
        // FirebaseUI shows providers in list order.
        val providers: MutableList<AuthUI.IdpConfig> = ArrayList()
        val googleConfig = AuthUI.IdpConfig.GoogleBuilder().setScopes(newEmptyList()).build()
        providers.add(googleConfig)

        val emailConfig = AuthUI.IdpConfig.EmailBuilder().setAllowNewAccounts(true).setRequireName(true).build()
        providers.add(emailConfig)

        return providers
    }

    @Suppress("EmptyFunctionBlock")
    private fun handleSignInResult(resultCode: Int, data: Intent?, requestCode: Int) {
        // FirebaseUI gives a null response when the user backed out, which is why null is treated
        // as cancelled; any other failure has a non-null error.
        val response = IdpResponse.fromResultIntent(data)
        if (resultCode == RESULT_OK) {
            // The token fetch is asynchronous, so registration runs at once without waiting for
            // the user profile to be written.
            fetchPushToken()
            registerByRequestCode(requestCode)
        } else {
            if (response == null) {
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

    @Suppress("EmptyFunctionBlock")
    private fun registerByRequestCode(requestCode: Int) {
        // Any code other than 109 or 110 registers nothing.
        if (requestCode == aluno_RC) registerStudent()
        if (requestCode == professor_RC) registerTeacher()
    }

    /**
     * Requires a signed-in user and a non-null referredBy, and each !! throws otherwise. It writes
     * the local flags, users/<uid>/aluno on the default database and gep/users/<uid> on the second
     * database, then opens the lessons as "Aluno". The database writes attach no listener, so
     * their success is not checked.
     */
    private fun registerStudent() {
        val firebaseUser = FirebaseAuth.getInstance().currentUser!!
        prefsEditor!!.putBoolean("sal_aluno", true)
        prefsEditor!!.putString("sal_aluno_key", firebaseUser.uid)
        prefsEditor!!.commit()
        backupManager!!.dataChanged()

        val token: MutableMap<String?, Any?> = HashMap()
        token["aluno"] = true
        val mDatabase = FirebaseDatabase.getInstance().reference
        mDatabase.child("users").child(firebaseUser.uid).updateChildren(token)

        val mDbNew = FirebaseDatabase.getInstance("https://sample-db.example/").reference
        val aluno: MutableMap<String?, Any?> = HashMap()
        aluno["aluno"] = true
        aluno["codigo"] = "aluno"
        aluno["referred_by"] = referredBy!!
        mDbNew.child("gep").child("users").child(firebaseUser.uid).updateChildren(aluno)

        val intentAulas = Intent(this, SalAulasActivity::class.java)
        intentAulas.putExtra("tipo", "Aluno")
        startActivity(intentAulas)
    }

    private fun registerTeacher() {
        val firebaseUser = FirebaseAuth.getInstance().currentUser!!
        // apply persists the editor's pending changes, salqualificado=0 among them, asynchronously
        // right away; the commit below then writes the two teacher keys as well.
        prefsEditor!!.putInt("salqualificado", 0).apply()
        prefsEditor!!.putBoolean("sal_professor", true)
        prefsEditor!!.putString("sal_professor_key", firebaseUser.uid)
        prefsEditor!!.commit()
        backupManager!!.dataChanged()

        val token: MutableMap<String?, Any?> = HashMap()
        token["professor"] = true
        val mDatabase = FirebaseDatabase.getInstance().reference
        mDatabase.child("users").child(firebaseUser.uid).updateChildren(token)

        val mDbNew = FirebaseDatabase.getInstance("https://sample-db.example/").reference
        val user: MutableMap<String?, Any?> = HashMap()
        user.put("professor", true)
        // The invitation code when one exists, otherwise "qualificado".
        user["codigo"] = referredBy ?: "qualificado"
        // Keys containing "/" are treated by updateChildren as paths, so these fill
        // questionario/nome and questionario/email under the user's node and leave the node's
        // other children untouched.
        user["questionario/nome/"] = firebaseUser.displayName ?: ""
        user["questionario/email/"] = firebaseUser.email ?: ""
        mDbNew.child("gep").child("users").child(firebaseUser.uid).updateChildren(user)

        val intentAulas = Intent(this, SalMainActivity::class.java)
        intentAulas.putExtra("tipo", "Professor")
        startActivity(intentAulas)
    }

    /**
     * Failures, for instance when there is no content view to attach to, are swallowed, so a
     * message may simply not appear.
     */
    private fun showSnackbar(messageId: Int) {
        try {
            Snackbar.make(findViewById(android.R.id.content), messageId, Snackbar.LENGTH_LONG).show()
        } catch (_: Exception) {}
    }

    fun isSalAluno(): Boolean {
        return salAluno
    }

    fun isSalProfessor(): Boolean {
        return salProfessor
    }


    /**
     * Lets the subclasses supply the inviter code that a later registerStudent or registerTeacher
     * will store.
     */
    fun setReferredBy(s: String?) {
        referredBy = s
    }

    /**
     * The result comes back through onActivityResult under the same request code, and only 109 and
     * 110 lead to a registration.
     */
    protected fun launchSignIn(requestCode: Int) {
        val signInIntent = AuthUI.getInstance()
            .createSignInIntentBuilder()
            .setTheme(ThemeUtils.getThemeForMode(themeMode, false))
            .setLogo(R.mipmap.ic_launcher)
            .setAvailableProviders(buildAuthProviders())
            .setTosUrl(ThemeUtils.getTermsUrl())
            .setPrivacyPolicyUrl(ThemeUtils.getPrivacyUrl())
            .setIsSmartLockEnabled(true, true)
            .build()
        startActivityForResult(signInIntent, requestCode)
    }

    private fun fetchPushToken() {
        // When the token task fails nothing is written. On success the current user must still be
        // signed in, because of the !! below.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            if (!task.isSuccessful) return@addOnCompleteListener
            val firebaseUser = FirebaseAuth.getInstance().currentUser!!
            val uid = firebaseUser.uid
            val pushToken = task.result.toString()
            val language = Locale.getDefault().language

            // Empty when the device has no telephony service or the lookup throws; an empty value
            // leaves out the "country" key.
            var countryIso = try {
                val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager?
                telephonyManager?.networkCountryIso ?: ""
            } catch (_: Exception) { "" }

            val dbRef = FirebaseDatabase.getInstance().reference
            // Only non-empty values are added, and updateChildren leaves every other child of
            // users/<uid> unchanged. Keys starting with "/" are paths under that node: with
            // version "acf" this writes version="acf" and versions/acf="true", and the token is
            // written the same way under notificationTokens.
            val tokenMap: MutableMap<String?, Any?> = HashMap()
            if (!TextUtils.isEmpty(firebaseUser.displayName)) tokenMap["username"] = firebaseUser.displayName
            if (!TextUtils.isEmpty(firebaseUser.email)) tokenMap["email"] = firebaseUser.email
            if (!TextUtils.isEmpty(language)) tokenMap["language"] = language
            if (!TextUtils.isEmpty(pushToken)) {
                tokenMap["tokenid"] = pushToken
                tokenMap["/notificationTokens/$pushToken"] = "true"
            }
            if (!TextUtils.isEmpty(countryIso)) tokenMap["country"] = countryIso
            if (!TextUtils.isEmpty(version)) {
                tokenMap["version"] = version
                tokenMap["/versions/$version"] = "true"
            }
            tokenMap["os"] = "android"

            dbRef.child("users").child(uid).updateChildren(tokenMap)

            // A stored purchase record is copied to apostolica/<uid> together with the platform
            // "android", a true flag and the push token. setValue replaces that whole node. A
            // missing key or bad JSON skips the write silently.
            val pdata = prefs!!.getString("purchaseData", null)
            if (pdata != null && pdata != "") {
                try {
                    val json = JSONObject(pdata)
                    val orderId = json.getString("orderId")
                    val packageName = json.getString("packageName")
                    val productId = json.getString("productId")
                    val purchaseTime = json.getLong("purchaseTime")
                    val purchaseState = json.getInt("purchaseState")
                    val purchaseToken = json.getString("purchaseToken")
                    val autoRenewing = json.getBoolean("autoRenewing")
                    val userApostolicaJSON = UserApostolica(
                        orderId, packageName, productId, purchaseTime,
                        purchaseState, purchaseToken, autoRenewing, "android", true, pushToken
                    )
                    dbRef.child("apostolica").child(uid).setValue(userApostolicaJSON)
                } catch (_: Exception) { }
            }
        }
    }
}
