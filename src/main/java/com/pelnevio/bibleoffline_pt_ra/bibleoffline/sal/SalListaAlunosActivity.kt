/*
 * Lists the signed-in user's students from the realtime database and lets the user share an
 * invitation link. onCreate applies the saved theme, builds the grid and calls loadStudents, which
 * keeps a listener on the user's student list and rebuilds the adapter on every change. Tapping a
 * student opens SalListaAlunosAulasActivity with the student's key and name. Both the frame and
 * the button run buildInviteLink, which asynchronously creates a short link and only then calls
 * shareInvite, because shareInvite reads the inviteUri it stores. onDestroy detaches the listener
 * that loadStudents attached.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.pro.StudentsAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.AdListBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.UserGEP
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import app.adapters2.ThemeUtils

class SalListaAlunosActivity: AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from the "modo" preference; 0 keeps the manifest theme, and any value of 1
     * or more picks a theme through ThemeUtils.
     */
    private var mode: Int = 0
    private var noAds: Boolean? = null
    private var bibleVersion: String? = null
    private lateinit var binding: AdListBinding

    private var inviteUri: Uri? = null
    /**
     * Kept together with studentsListener so that onDestroy can detach exactly the listener that
     * loadStudents attached.
     */
    private var studentsRef: DatabaseReference? = null
    private var studentsListener: ValueEventListener? = null


    override fun onCreate(inst: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs!!.getInt("modo", 0)
        bibleVersion = prefs?.getString("versaob", getString(R.string.APP_VERSION))

        // setTheme must run before super.onCreate and inflation, or the views already built would
        // not pick up the theme.
        if (mode >= 1) {
            val themeId = ThemeUtils.getThemeForMode(mode, true)
            setTheme(themeId)
        }

        super.onCreate(inst)

        binding = AdListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerView.setHasFixedSize(true)

        val mLayoutManager: LinearLayoutManager
        val orientation = resources.configuration.orientation
        // Landscape gives two columns and portrait gives one; both are vertical grids.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager = GridLayoutManager(this, 2)
        } else {
            mLayoutManager = GridLayoutManager(this, 1)
        }
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        binding.recyclerView.layoutManager = mLayoutManager

        // Hidden again by either database callback; if no user is signed in, loadStudents attaches
        // nothing and the bar stays visible.
        binding.progressBar.visibility = View.VISIBLE

        loadStudents()

        binding.adView.visibility = View.GONE

        binding.frame.setBackgroundColor(ThemeUtils.getColorFromAttr(this, R.attr.themeGrey4))
        binding.frame.setOnClickListener { v -> onShareClick(v) }

        binding.button.setOnClickListener { v -> onInviteClick(v) }

    }

    /**
     * Uses addValueEventListener rather than a single read, so onDataChange runs again on each
     * remote change. For example, when the delete action in SalListaAlunosAulasActivity sets
     * "cancelado" to true, this list drops that student without a manual refresh.
     */
    fun loadStudents() {

        val botDB = FirebaseDatabase.getInstance("https://app-database.example/").reference
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            studentsRef = botDB.child("gep").child("users").child(user.uid).child("listaalunos")
            studentsListener = studentsRef!!.addValueEventListener(object : ValueEventListener {

                override fun onCancelled(databaseError: DatabaseError) {
                    binding.progressBar.visibility = View.GONE
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val lessons = ArrayList<UserGEP?>()
                    Log.v("Entrei", "3")

                    for (postSnapshot in dataSnapshot.children) {
                        val model = postSnapshot.getValue(UserGEP::class.java)
                        // The node key is copied into the model because it is what the click
                        // handler sends on as "userkey".
                        model?.key = postSnapshot.key

                        // A missing or null "cancelado" counts as active. Only entries whose flag
                        // is true are left out.
                        val isCancelado = model?.cancelado ?: false
                        if (!isCancelado) {
                            lessons.add(model)
                        }
                    }
                    // The card is the empty-state view, shown when no active students remain.
                    if (lessons.isEmpty()) {
                        binding.card.visibility = View.VISIBLE
                    } else {
                        binding.card.visibility = View.GONE
                    }

                    // A new adapter is built on each data change instead of updating the old one,
                    // so the list always reflects the latest snapshot.
                    val adapter = StudentsAdapter(lessons, this@SalListaAlunosActivity) { item, index ->
                        Log.e("MyActivity", "Clicked on item  " + item?.displayName + " at position " + index)
                        val i = Intent(this@SalListaAlunosActivity, SalListaAlunosAulasActivity::class.java)
                        // These extra names must match the ones SalListaAlunosAulasActivity reads
                        // in its onCreate.
                        i.putExtra("userkey", item?.key)
                        i.putExtra("nomealuno", item?.displayName)
                        startActivity(i)
                    }

                    // set the adapter
                    binding.recyclerView.adapter = adapter
                    binding.progressBar.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Puts the user's uid into the "invitedby" query parameter of the long link and asks the
     * Dynamic Links service for a short version. The request runs asynchronously, and only its
     * success callback stores the result and goes on to share it. Nothing runs when no user is
     * signed in.
     */
    fun buildInviteLink() {
        val userGEP = FirebaseAuth.getInstance().currentUser  // Logged
        if (userGEP != null) {
            val uid = userGEP.uid

            val inviteLink = "https://invite.example/?invitedby=$uid"

            FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(inviteLink))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(
                    DynamicLink.AndroidParameters.Builder("com.example.androidapp")
                        .setMinimumVersion(752)
                        .build()
                )
                .setIosParameters(
                    DynamicLink.IosParameters.Builder("com.example.iosapp")
                        .setAppStoreId("APP_STORE_ID")
                        .setMinimumVersion("6.5.5")
                        .build()
                )
                .buildShortDynamicLink()
                .addOnSuccessListener { inviteLink ->
                    this.inviteUri = inviteLink.shortLink
                    // Called only after inviteUri is set; calling shareInvite before this would
                    // put the text "null" into the message.
                    shareInvite()
                }
        }
    }

    /**
     * Fills the subject with the user's display name and puts the link into both a plain-text and
     * an HTML body. It then opens a system chooser for ACTION_SEND, so any app that accepts text
     * can send the invitation.
     */
    fun shareInvite() {
        val userGEP = FirebaseAuth.getInstance().currentUser
        val appName = userGEP?.displayName
        val subject = String.format(getString(R.string.invitation_subject), appName)
        val invitationLink = inviteUri.toString()
        val htmlMessage = String.format(getString(R.string.invitation_html_message), invitationLink)
        val msg = String.format(getString(R.string.invitation_message), invitationLink)

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, msg)
        intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlMessage)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, getString(R.string.share)))

    }

    override fun onDestroy() {
        // Without this, the listener would keep firing after the activity is gone and would touch
        // views that no longer exist.
        studentsListener?.let { studentsRef?.removeEventListener(it) }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun onShareClick(view: View) {
        buildInviteLink()
    }

    private fun onInviteClick(view: View) {
        buildInviteLink()
    }


}
