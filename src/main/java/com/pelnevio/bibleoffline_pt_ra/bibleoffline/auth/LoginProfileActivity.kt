/*
 * Shows the signed-in Firebase user's profile under a collapsing header and lets them edit their
 * name and email, replace the photo, enter a campaign key, sign out or delete the account.
 * onCreate applies the saved theme, reads remote config into campaignEnabled and salesKeys, then
 * calls loadProfile, which sets the title and image and builds the form through
 * setupProfileFields. The save button pushes changes to Firebase Auth and to the "users" node of
 * the realtime database. For the photo, openImagePicker leads to onActivityResult, which calls
 * uploadProfilePicture to start MyUploadService; results come back as local broadcasts to
 * uploadReceiver (registered in onStart, removed in onStop) or through onNewIntent. Both routes
 * reach handleProfileDownload, which sets the new photo URI and reloads the profile.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import com.firebase.ui.auth.AuthUI
import com.pelnevio.bibleoffline_pt_ra.R
import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnevio.bibleoffline_pt_ra.android.services.MyDownloadService
import com.pelnevio.bibleoffline_pt_ra.android.services.MyUploadService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.binding.CollapsingHeaderBinding
import form.EmailFormElement
import form.FormElement
import form.TextFormElement
import app.ui.list.RecyclerListController
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import app.adapters2.CircleTransform
import app.adapters2.ThemeUtils

/*Single account activity activity*/


@Suppress("DEPRECATION")
class LoginProfileActivity : AppCompatActivity() {
    /**
     * Preferences file "Options": holds the theme mode under "modo" and the flags written by
     * onSalesKeyEntered.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Created once in onCreate and reused by onSalesKeyEntered, which commits through it; the !!
     * there relies on onCreate having run first.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Told about changes after preferences are committed, so the backup service knows the data
     * changed.
     */
    private var backupManager: BackupManager? = null
    /**
     * Read from "modo" with 0 as the default; 0 keeps the default theme and the colour-switching
     * toolbar, and values of 1 or more pick a theme from ThemeUtils before the layout is inflated.
     */
    private var themeMode: Int = 0

    //Variavels para formulário
    private lateinit var recyclerView: RecyclerView
    /**
     * Rebuilt on each setupProfileFields call, so every loadProfile creates a fresh adapter;
     * fields are looked up by tag (1 name, 3 email, 4 login key).
     */
    private lateinit var formAdapter: RecyclerListController
    private var actionButton: Button? = null
    /**
     * Root of the default database, set in onCreate; the save and key handlers dereference it with
     * !!.
     */
    private var rootRef: DatabaseReference? = null
    /**
     * Last display-name change request built by the save button.
     */
    private var pendingProfileUpdate: UserProfileChangeRequest? = null
    private lateinit var coordinatorLayout: CoordinatorLayout
    private var photoContainer: RelativeLayout?=null

    //Variaveis para mostrar o perfil
    private var displayName: String?=null
    /**
     * Last known email, compared with the form value to decide whether updateEmail runs; it
     * changes only after a successful update.
     */
    private var email: String? =null
    private var selectedFileUri: Uri? = null
    /**
     * Matched in onActivityResult to recognise the image picker's result.
     */
    private val pickImageRequestCode = 71
    private var storage: FirebaseStorage? = null
    private var storageRef: StorageReference? = null
    private lateinit var progressDialog: ProgressDialog
    /**
     * Photo download URL from the upload flow; written to and restored from the instance state
     * bundle.
     */
    private var downloadUrl: Uri? = null
    private var fileUri: Uri? = null
    /**
     * Built in onCreate and registered in onStart, so the !! in onStart and onStop relies on
     * onCreate running first, which the activity lifecycle ensures.
     */
    private var uploadReceiver: BroadcastReceiver?=null
    private var profileImage: ImageView? = null
    private lateinit var binding: CollapsingHeaderBinding

    /**
     * Starts true but onCreate overwrites it with the remote config boolean "campanhasal".
     */
    private var campaignEnabled: Boolean = true
    /**
     * Comma-separated list of accepted keys, replaced in onCreate by remote config
     * "campanhasalkeys" when that value is non-empty; matching in onSalesKeyEntered is exact and
     * case-sensitive.
     */
    private var salesKeys: String = "professor,aluno,icfanalia,icfaparecida,icfavelino,icfbarueri,icfbutanta,icfcapao,icfcurimata,icffeira,icfguaianases,icfguarulhos,icfibitinga,icfibiuna,icfigarassucentro,icfigarassulot,icfelba,icfmanaus,icfpenha,icfponte,icfsandre,icfsantos,icfsbc,icfteresina,icfvila"

    private fun openImagePicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode)
    }
    companion object
    //***PROFILE
    private fun loadProfile() {
        // Does nothing when no user is signed in, so in that case the form is never built; any
        // exception in the body is swallowed.
        try {
            val user = FirebaseAuth.getInstance().currentUser
            if (user != null) {
                // Starts with the account's own photo URL and may be replaced by a provider photo
                // below.
                var photo = user.photoUrl
                displayName = user.displayName
                email = user.email
                Log.v("PROFILE", user.email+" " +user.displayName+" " +user.providerId)
                for (profile in user.providerData) {
                    Log.v("PROFILE", profile.email+" " +profile.displayName+" " +user.providerId)
                    // A Facebook provider photo replaces the account photo unless the account
                    // photo's string contains the marker in this condition; with a null account
                    // photo, toString() gives "null", which lacks the marker, so the Facebook
                    // photo is used.
                    if (profile.providerId.contains("facebook.com")
                        && !photo.toString().contains("app-storage.example")) photo = profile.photoUrl
                }
                // Set title
                if (!TextUtils.isEmpty(displayName)) title = displayName else {
                    // An empty name is stored as a single space, which also becomes the name
                    // field's initial value; saving with that space unchanged skips the name
                    // update.
                    displayName = " "
                    title = getString(R.string.perfil_sem_nome)
                }
                if (photo != null) {
                    try {
                        // Picasso loads the image asynchronously with a circular crop into the
                        // header image; on failure the callback puts the vector profile
                        // placeholder there instead.
                        Picasso.get().load(photo).transform(CircleTransform())
                            .into(binding.image, object : Callback {
                                override fun onError(ee: Exception) {
                                    Log.v("PROFILE", "Deu pau na imagem")
                                    var thumb = VectorDrawableCompat.create(
                                        resources,
                                        R.drawable.ic_profile_vector,
                                        theme
                                    )
                                    var logoIc = binding
                                    logoIc.image.setImageDrawable(thumb)
                                }
                                override fun onSuccess() {
                                    Log.v("PROFILE", "Carreguei a imagem ")
                                }
                            })
                    } catch (ex: IllegalStateException) {
                    }

                }
                // Runs on every loadProfile, including the one after a photo update, so unsaved
                // edits in the form are replaced by the account's current values.
                setupProfileFields(displayName, email)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Needs both a picked URI and a signed-in user; it passes the URI, the uid as the file key and
     * "profile" as the child name to MyUploadService.
     */
    private fun uploadProfilePicture() {
        //Procedimento para upload da imagem
        if (selectedFileUri != null) {
            val userUid = FirebaseAuth.getInstance().currentUser
            if (userUid != null) {
                val uid = userUid.uid
                startService(Intent(this, MyUploadService::class.java)
                    .putExtra("extra_file_uri", selectedFileUri)
                    .putExtra("extra_file_key", uid)
                    .putExtra("extra_child_name", "profile")
                    .setAction("action_upload"))
                // Show loading spinner
                showProgressDialog(getString(R.string.progress_uploading))
            }
        }
    }


    /**
     * Finds the list and action button, builds a new adapter whose field callback goes to
     * onSalesKeyEntered, and adds the name (tag 1) and email (tag 3) elements.
     */
    private fun setupProfileFields(displayName: String?, email: String?) {
        //Code for the profile view
        recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        actionButton = findViewById<View>(R.id.action_button) as Button?
        formAdapter = RecyclerListController(
            this,
            recyclerView
        ) { field -> onSalesKeyEntered(field) }
        /*******FORM*/
        val formNome = TextFormElement.newInstance()
            .setTitle(getString(R.string.form_nome))
            .setValue(displayName)
            .setTag(1)
        val formEmail = EmailFormElement.newInstance()
            .setTitle("E-mail")
            .setValue(email)
            .setTag(3)
        val formLogin = TextFormElement.newInstance()
            .setTitle(getString(R.string.form_login))
            .setHint(getString(R.string.form_login_hint))
            .setTag(4)


        val fields: MutableList<FormElement> =
            ArrayList()
        fields.add(formNome)
        fields.add(formEmail)
        formAdapter.addFormElements(fields)
        // Both comparisons run independently, so one save can change name and email together; any
        // exception, such as no signed-in user, makes the whole save do nothing.
        binding.saveButton.setOnClickListener {
            try {
                val user = FirebaseAuth.getInstance().currentUser
                val currentDB = rootRef!!.child("users")
                val namedUserData = currentDB.child(user!!.uid)
                val childUpdates: MutableMap<String, Any> =
                    HashMap()
                val name = formAdapter.getFormElement(1).getValue()
                val newEmail = formAdapter.getFormElement(3).getValue()
                // Case-sensitive comparison: "Ana" against "ana" counts as a change and triggers
                // an update.
                if (!this.displayName.equals(
                        name,
                        false
                    )
                ) {
                    pendingProfileUpdate = UserProfileChangeRequest.Builder()
                        .setDisplayName(name)
                        .build()
                    // If the name field returns null, this !! throws before any write, and the
                    // outer catch swallows it.
                    childUpdates["username"] = name!!
                    // Updates the user profile but not the user's email address.
                    user.updateProfile(pendingProfileUpdate!!).addOnCompleteListener(
                        ProfileUpdateListener(
                            this
                        )
                    )
                    //Update the profile
                    namedUserData.updateChildren(childUpdates)
                    // The title changes right away, without waiting for either write to finish.
                    this.displayName = name
                    val actionBar = this.supportActionBar
                    actionBar!!.setTitle(this.displayName)
                }
                if (!this.email.equals(
                        newEmail,
                        false
                    )
                ) {
                    Log.d("PROFILE", newEmail)
                    // On failure, both listeners fire: the complete listener shows the generic
                    // error and the failure listener adds a specific dialog or message.
                    user.updateEmail(newEmail)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful
                            ) {
                                this@LoginProfileActivity.email = newEmail
                                showSnackbar(R.string.email_atualizado)
                            } else {
                                showSnackbar(R.string.erro_atualizar)
                            }
                        }
                        .addOnFailureListener { e ->
                            if (e is FirebaseAuthException) {
                                var ex = e as FirebaseAuthException
                                val error = ex.errorCode
                                // A stale login opens showErrorDialog, whose OK button signs the
                                // user out so they can log in again.
                                if (error.contentEquals("ERROR_REQUIRES_RECENT_LOGIN")) {
                                    val message = getString(R.string.reauth_email)
                                    showErrorDialog(message)
                                }else{
                                    // Other auth errors show Firebase's localized message on the
                                    // coordinator layout.
                                    val errorMessage = ex.getLocalizedMessage()
                                    if (errorMessage != null) {
                                        Snackbar.make(
                                            coordinatorLayout,
                                            errorMessage,
                                            Snackbar.LENGTH_LONG
                                        ).show()
                                    }
                                }
                            } else {
                                val errorMessage = e.getLocalizedMessage()
                                if (errorMessage != null) {
                                    Snackbar.make(
                                        coordinatorLayout,
                                        errorMessage,
                                        Snackbar.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }

                }
                Log.v("sal", "1")
            } catch (ex: Exception) {
            }
        }
    }
    /**
     * Acts only on the login field (tag 4) while the campaign is enabled, and only when its
     * non-empty value exactly matches one of the comma-separated keys.
     */
    private fun onSalesKeyEntered(field: FormElement) {
        //Trigger save on key pressed by code checking
        if (field.getTag() == 4 && campaignEnabled) {
            Log.v("sal", "2")
            val name = formAdapter.getFormElement(4).getValue()
            if (name.length > 0) {
                Log.v("sal", "3")
                val camp = salesKeys
                val regexCamps = ","
                // dropLastWhile removes trailing empty entries, so "a,b," gives [a, b]; entries
                // are not trimmed, so " b" does not match "b".
                val keys = camp.split(regexCamps.toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                if (keys.contains(name)) {
                    Log.v("sal", "4")
                    // Hides the soft keyboard from whichever view has focus before confirming.
                    val view = this.currentFocus
                    if (view != null) {
                        val imm =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                    val user = FirebaseAuth.getInstance().currentUser
                    // The flag and the user's uid are stored locally; commit() writes
                    // synchronously, so the backup notification that follows sees the new values.
                    prefsEditor!!.putBoolean("sal_professor",true)
                    prefsEditor!!.putString("sal_professor_key", user!!.uid)
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                    //Mostra mem
                    showSnackbar(R.string.perfil_salvo)
                    //Alterar as opções para professor
                    val childUpdates: MutableMap<String, Any> =
                        HashMap()
                    // Marks the user as professor under users/uid in the default database, then
                    // records the key itself through saveCampaignCode.
                    childUpdates["professor"] = true
                    val currentDB = rootRef!!.child("users")
                    val namedUserData = currentDB.child(user.uid)
                    namedUserData.updateChildren(childUpdates)
                    saveCampaignCode(name)

                }
            }
        }
    }


    /**
     * Creates one indeterminate dialog on first use and reuses it afterwards, only changing its
     * caption.
     */
    private fun showProgressDialog(caption: String) {
        if (!::progressDialog.isInitialized) {
            progressDialog = ProgressDialog(this)
            progressDialog.setIndeterminate(true)
        }
        progressDialog.setMessage(caption)
        progressDialog.show()
    }
    private fun dismissProgressDialog() {
        // The guard makes broadcasts that arrive before any dialog exists, or while it is hidden,
        // do nothing.
        if (::progressDialog.isInitialized && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Anchors on the binding's coordinator and swallows any failure, such as a call while the view
     * is gone.
     */
    private fun showSnackbar(errorMessageRes: Int) {
        try {
            Snackbar.make(binding.coordinator, errorMessageRes, Snackbar.LENGTH_LONG).show()
        } catch (ex: Exception) {
        }
    }
    /**
     * Writes professor=true and the entered key to gep/users/uid in the separate database instance
     * passed to getInstance; a missing user or any other exception means nothing is written.
     */
    private fun saveCampaignCode(camp: String) {
        Log.v("sal", "5")
        try {
            val database = FirebaseDatabase.getInstance("https://campaign-db.example/")
            val databaseReference = database.getReference()
            val firebaseAuth = FirebaseAuth.getInstance()
            val user = firebaseAuth.currentUser
            val culturaDb = databaseReference.child("gep")
            val currentDB = culturaDb.child("users")
            val namedUserData = currentDB.child(user!!.uid)
            val childUpdates: MutableMap<String, Any> =
                HashMap()
            childUpdates["professor"] = true
            childUpdates["codigo"] = camp
            namedUserData.updateChildren(childUpdates)
        } catch (ex: Exception) {
        }
    }
    //DIALOGS

    fun showSignOutDialog() {
        // On OK, signs out through AuthUI and leaves the screen when sign-out completes, whether
        // or not it succeeded; cancel only closes the dialog.
        val alert1 = AlertDialog.Builder(this)
        alert1.setPositiveButton(
            R.string.ok_button
        ) { di, _ ->
            AuthUI.getInstance().signOut(this@LoginProfileActivity)
                .addOnCompleteListener {
                    try {
                        onBackPressed()
                    } catch (ex: Exception) {
                    }
                }
        }
        alert1.setNegativeButton(
            R.string.cancelar
        ) { di, _ -> di.cancel() }
        alert1.setMessage(getString(R.string.confirm_sign_out))
        val alert2 = alert1.create()
        alert2.show()
    }

    /**
     * Same buttons as the sign-out dialog but with a caller-supplied message; it is used for
     * recent-login errors, so confirming signs the user out and leaves the screen.
     */
    fun showErrorDialog(message: String) {
        val alert1 = AlertDialog.Builder(this)
        alert1.setPositiveButton(
            R.string.ok_button
        ) { di, _ ->
            AuthUI.getInstance().signOut(this@LoginProfileActivity)
                .addOnCompleteListener {
                    try {
                        onBackPressed()
                    } catch (ex: Exception) {
                    }
                }
        }
        alert1.setNegativeButton(
            R.string.cancelar
        ) { di, _ -> di.cancel() }
        alert1.setMessage(message)
        try {
            val alert2 = alert1.create()
            alert2.show()
        } catch (ex: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Requires the picker's request code, RESULT_OK and a non-null content URI.
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK && data != null && data.data != null) {
            selectedFileUri = data.data
            try {
                // The decoded bitmap is discarded; if the URI cannot be read as an image, the
                // IOException skips the upload.
                MediaStore.Images.Media.getBitmap(contentResolver, selectedFileUri)
                //Enviar para firebase cloud
                uploadProfilePicture()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate and setContentView, so preferences are
        // read before anything else.
        backupManager = BackupManager(this)
        //Preferencias
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        themeMode = prefs?.getInt("modo", 0) ?: 0
        if (themeMode >= 1) {
            setTheme(
                ThemeUtils
                    .getThemeForMode(themeMode, false)
            )
        }
        super.onCreate(savedInstanceState)
        binding = CollapsingHeaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(
            toolbar
        )
        // The database root is needed by the save button and the key handler.
        rootRef =
            FirebaseDatabase.getInstance()
                .getReference()
        //Reference no formulario
        coordinatorLayout = findViewById<View>(
            R.id.coordinator_layout) as CoordinatorLayout
        photoContainer =findViewById<View>(R.id.photo_container) as RelativeLayout
        //Alterar somente a imagem do profile
        /****Profile Fields*/
        if (photoContainer != null) {
            photoContainer!!.setOnClickListener {
                openImagePicker()
            }
        }
        storage = FirebaseStorage.getInstance()
        storageRef = storage?.reference
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // An empty remote value keeps the built-in key list.
        if (remoteConfig.getString("campanhasalkeys").length != 0) {
            salesKeys = remoteConfig.getString("campanhasalkeys")
        }
        campaignEnabled = remoteConfig.getBoolean(
            "campanhasal"
        )
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        profileImage = findViewById<View>(
            R.id.profile_image
        ) as ImageView
        // loadProfile runs before the saved URIs are restored, and its failures are swallowed here
        // as well.
        try {
            loadProfile()
        } catch (ex: Exception) {
        }
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("key_file_uri")
            downloadUrl = savedInstanceState.getParcelable("key_download_url")
        }
        // Handle extras of the launch intent
        val intent = getIntent()
        // Sends the launch intent through onNewIntent, so a launch carrying "extra_download_url"
        // is handled like a later one.
        onNewIntent(intent)
        // Every broadcast first dismisses the spinner; "upload_completed" reads the download URL
        // and file URI from the broadcast's own extras.
        uploadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d("PROFILE", "onReceive:$intent")
                dismissProgressDialog()
                when (intent.action) {
                    "upload_completed" -> handleProfileDownload(intent)
                    "upload_error" -> showSnackbar(R.string.erro_atualizar)
                    "download_error" -> showSnackbar(R.string.download_error)
                }
            }
        }

        try {
            var collapsingToolbar =findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
            var appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
            // In the default theme the expanded title is white and the collapsed title black, and
            // the offset listener switches the toolbar icons between white and black.
            if (themeMode == 0) {
                var textColor1 = Color.WHITE
                collapsingToolbar.setExpandedTitleColor(textColor1)
                var textColor2 = Color.BLACK
                collapsingToolbar.setCollapsedTitleTextColor(textColor2)
                if (toolbar.getNavigationIcon() != null) {
                    val color2 = Color.WHITE
                    toolbar
                        .getNavigationIcon()!!
                        .setColorFilter(
                            BlendModeColorFilterCompat
                                .createBlendModeColorFilterCompat(
                                    color2,
                                    BlendModeCompat.SRC_ATOP
                                )
                        )
                }
                collapsingToolbar.setCollapsedTitleTextColor(  Color.BLACK)
                appBarLayout
                    .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
                        try {
                            Log.v("contato", "$i")
                            // The offset becomes more negative as the bar collapses: at -200 the
                            // icons turn black to stand out on the collapsed bar, and at -100 they
                            // return to white.
                            if (i < -170) {
                                if (toolbar.getNavigationIcon() != null) {
                                    val color2 = Color.BLACK
                                    toolbar
                                        .getNavigationIcon()!!
                                        .setColorFilter(
                                            BlendModeColorFilterCompat
                                                .createBlendModeColorFilterCompat(
                                                    color2,
                                                    BlendModeCompat.SRC_ATOP
                                                )
                                        )
                                }
                                // menu.getItem(0) throws when the menu has no items; the
                                // surrounding catch swallows that for this offset change.
                                if (toolbar.menu.getItem(0) != null) {
                                    toolbar.menu.getItem(0).icon?.setColorFilter(
                                        BlendModeColorFilterCompat
                                            .createBlendModeColorFilterCompat(
                                                Color.BLACK,
                                                BlendModeCompat.SRC_ATOP
                                            )
                                    )
                                }
                            } else {
                                if (toolbar.getNavigationIcon() != null) {
                                    val color2 = Color.WHITE
                                    toolbar
                                        .getNavigationIcon()!!
                                        .setColorFilter(
                                            BlendModeColorFilterCompat
                                                .createBlendModeColorFilterCompat(
                                                    color2,
                                                    BlendModeCompat.SRC_ATOP
                                                )
                                        )
                                }
                                if (toolbar.menu.getItem(0) != null) {
                                    toolbar.menu.getItem(0).icon?.setColorFilter(
                                        BlendModeColorFilterCompat
                                            .createBlendModeColorFilterCompat(
                                                Color.WHITE,
                                                BlendModeCompat.SRC_ATOP
                                            )
                                    )
                                }
                            }
                        } catch (ex: Exception) {
                        }

                    })
            } else {
                // Other themes use white titles and a white navigation icon, with no offset
                // listener.
                var textColor1 = Color.WHITE
                collapsingToolbar.setExpandedTitleColor(textColor1)
                var textColor2 = Color.WHITE
                collapsingToolbar.setCollapsedTitleTextColor(textColor2)
                if (toolbar.getNavigationIcon() != null) {
                    val color2 = Color.WHITE
                    toolbar
                        .getNavigationIcon()!!
                        .setColorFilter(
                            BlendModeColorFilterCompat
                                .createBlendModeColorFilterCompat(
                                    color2,
                                    BlendModeCompat.SRC_ATOP
                                )
                        )
                }
            }
        } catch (ex: Exception) {
        }
        // Tapping the header title asks before deleting the signed-in account; on success it shows
        // a message and leaves the screen.
        binding.title.setOnClickListener {
            val user = FirebaseAuth.getInstance().currentUser

            if (user != null) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.txt_meesage_delete_account)
                    .setNegativeButton(android.R.string.cancel) { di, _ -> di.cancel() }
                    .setPositiveButton(R.string.txt_delete_account) { _, _ ->
                user?.delete()?.addOnCompleteListener { task ->
                    if (task.isSuccessful()) {
                        showSnackbar(R.string.conta_apagada)
                        try {
                            onBackPressed()
                        } catch (ex: Exception) {
                        }
                    } else {
                        showSnackbar(R.string.erro_atualizar)
                    }
                }?.addOnFailureListener { e ->
                    if (e is FirebaseAuthException) {
                        var ex = e as FirebaseAuthException
                        val error = ex.errorCode
                        // A stale login opens showErrorDialog with the delete-specific message,
                        // where OK signs the user out.
                        if (error.contentEquals("ERROR_REQUIRES_RECENT_LOGIN")) {
                            val message = getString(R.string.reauth_delete)
                            showErrorDialog(message)
                        }else{
                            val errorMessage = ex.getLocalizedMessage()
                            if (errorMessage != null) {
                                Snackbar.make(
                                    coordinatorLayout,
                                    errorMessage,
                                    Snackbar.LENGTH_LONG
                                ).show()
                            }
                        }
                    } else {
                        val errorMessage = e.getLocalizedMessage()
                        if (errorMessage != null) {
                            Snackbar.make(
                                coordinatorLayout,
                                errorMessage,
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    }
                 }
                    }.show()
            }
        }
    }

    /**
     * In themes where ThemeUtils reports white toolbar icons, each menu icon is mutated before
     * tinting so the colour filter does not change other users of the same drawable.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_perfil, menu)
        val isLightTheme = ThemeUtils.usesWhiteToolbarIcons(
            themeMode
        )
        if (isLightTheme) {
            val length = menu.size()
            for (i in 0 until length) {
                val item = menu.getItem(i)
                val drawable = item.icon
                drawable?.let {
                    it.mutate()
                    it.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.step_icon_color
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }
    /**
     * Only intents carrying "extra_download_url" are acted on; anything else is ignored.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("extra_download_url")) {
            // New download
            handleProfileDownload(intent)
        }
    }
    /**
     * Sets the Auth photo URI to the downloaded URL, then reloads the profile so the header image
     * and form are refreshed; it throws if no user is signed in.
     */
    private fun handleProfileDownload(intent: Intent) {
        downloadUrl = intent.getParcelableExtra("extra_download_url")
        fileUri = intent.getParcelableExtra("extra_file_uri")
        Log.v("PROFILE", "$downloadUrl @ $fileUri")
        val user = FirebaseAuth.getInstance().currentUser
        val profileUpdates = UserProfileChangeRequest.Builder().setPhotoUri(downloadUrl).build()
        user!!.updateProfile(profileUpdates)
            .addOnCompleteListener { task ->
                if (task.isSuccessful()) {
                    Log.d("PROFILE", "User profile updated.")
                    loadProfile()
                }
            }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            R.id.action_sign_out->{
                showSignOutDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Persists the two URIs so onCreate can restore them after recreation.
     */
    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        out.putParcelable("key_file_uri", fileUri)
        out.putParcelable("key_download_url", downloadUrl)
    }

    /**
     * The same receiver is registered under both the download and upload filters.
     */
    override fun onStart() {
        super.onStart()
        // Register download and upload receivers
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(uploadReceiver!!, MyDownloadService.createDownloadFilter())
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(uploadReceiver!!, MyUploadService.createUploadFilter())
    }

    override fun onStop() {
        super.onStop()
        // A single unregister removes the receiver from both filters registered in onStart.
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(uploadReceiver!!)
    }

    /**
     * Holds the activity so that, when the display-name update succeeds, it shows the
     * email_verificacao message through showSnackbar.
     */
    private class ProfileUpdateListener(private val activity: LoginProfileActivity) :
        OnCompleteListener<Void> {

        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                activity.showSnackbar(R.string.email_verificacao)
            }
        }
    }
}
