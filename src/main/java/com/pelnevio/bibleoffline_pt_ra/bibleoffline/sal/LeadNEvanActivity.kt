/*
 * Shows an intro screen whose text and action depend on the "tipo" extra, then sends the user to
 * an external chat link or into teacher registration. With "naoevan", which is also the default
 * when no extra is given, the screen shows only a notice and a button that opens a chat link.
 * Otherwise a toggle is shown. When it is checked, the button marks the signed-in user as a
 * teacher in two databases, logs an analytics event, saves flags to preferences and opens
 * SalMainActivity; when it is unchecked, the button opens a second chat link.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import app.adapters2.ThemeUtils
import com.pelnevio.bibleoffline_pt_ra.R
import app.binding.ToggleFormBinding
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import androidx.appcompat.app.AppCompatActivity
import java.util.HashMap

class LeadNEvanActivity : AppCompatActivity() {
    private lateinit var prefs: SharedPreferences
    private var mode = 0
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager
    /**
     * Defaults to "naoevan", so a launch without extras makes the button behave as in the
     * non-Christian case.
     */
    private var userType = "naoevan"
    private var noAdsPurchased: Boolean? = null
    private var bibleVersion: String? = null
    private lateinit var analytics: FirebaseAnalytics
    private lateinit var binding: ToggleFormBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()
        noAdsPurchased = prefs.getBoolean("compra_noads", false)
        mode = prefs.getInt("modo", 0)
        bibleVersion = prefs.getString("versaob", getString(R.string.pref_bversion_default))
        // The theme must be set before super.onCreate so the inflated views use it.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)
        binding = ToggleFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        analytics = FirebaseAnalytics.getInstance(this)
        val b = intent.extras
        // The initial label matches the toggle's unchecked state, and the listener below keeps the
        // label in step with the toggle.
        binding.actionButton.text = getString(R.string.send_and_continue)
        if (b != null) {
            userType = b.getString("tipo", "naoevan")
            if (userType.contentEquals("naoevan")) {
                binding.subtitleText.text = toSpanned(getString(R.string.notice_non_christian))
                binding.titleText.visibility = View.GONE
                binding.toggleButton.visibility = View.GONE
            } else {
                binding.subtitleText.text = toSpanned(getString(R.string.notice_prospective))
                binding.titleText.visibility = View.VISIBLE
                binding.toggleButton.visibility = View.VISIBLE
            }
        }
        binding.toggleButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.actionButton.text = getString(R.string.just_send_and_leave)
            } else {
                binding.actionButton.text = getString(R.string.send_and_continue)
            }
        }
        binding.actionButton.setOnClickListener {
            if (userType.contentEquals("naoevan")) {
                val webIntent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://chat.example/1000000001")
                    )
                startActivity(webIntent)
            } else {
                // Only a checked toggle registers the user as a teacher; unchecked sends them to
                // the chat link instead.
                if (binding.toggleButton.isChecked) {
                    val database = FirebaseDatabase.getInstance("https://realtime-db.example/")
                    val reference = database.getReference("")
                    val user = FirebaseAuth.getInstance().currentUser
                    //Registro como professor
                    val codeRef = user?.uid?.let { reference.child("gep")
                        .child("users")
                        .child(it) }
                    // updateChildren merges only these two keys and leaves the user's other
                    // children in place.
                    val data = HashMap<String, Any>()
                    data.put("professor", true)
                    data.put("codigo","qualificado")
                    codeRef?.updateChildren(data)
                    //Log do evento para estatísticas
                    val bundle = Bundle()
                    bundle.putString("codigo", "qualificado")
                    bundle.putInt("religiao", 0)
                    bundle.putInt("temporel", 0)
                    analytics.logEvent("salentra", bundle)
                    // A second write goes to the default database instance, setting professor
                    // under that database's own users node.
                    val mDatabase = FirebaseDatabase.getInstance().reference
                    val users = mDatabase.child("users")
                    val userSnap = user?.uid?.let { users.child(it) }
                    val mData = HashMap<String, Any>()
                    mData.put("professor", true)
                    userSnap?.updateChildren(mData)
                    //Navegar para tela do professor
                    prefsEditor.putInt("salqualificado", 0).apply()
                    prefsEditor.putBoolean("sal_professor", true).apply()
                    prefsEditor.putString("sal_professor_key",user?.uid).apply()
                    backupManager.dataChanged()
                    val listClass = SalMainActivity::class.java
                    val intent = Intent(this, listClass)
                    intent.putExtra("tipo", "Professor")
                    startActivity(intent)
                    // finish removes this screen, so going back from the teacher screen does not
                    // return here.
                    finish()
                } else {
                    val webIntent =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://chat.example/1000000002")
                        )
                    startActivity(webIntent)
                }
            }
        }
    }

    /**
     * API 24 and later take a flags argument; FROM_HTML_MODE_LEGACY keeps the block spacing of the
     * single-argument call used on older versions.
     */
    fun toSpanned(html: String): Spanned {
        val result: Spanned
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result =
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            result = Html.fromHtml(html)
        }
        return result
    }
}
