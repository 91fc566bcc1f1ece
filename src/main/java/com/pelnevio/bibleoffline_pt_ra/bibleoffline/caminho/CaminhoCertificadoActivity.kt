/*
 * Shows a course certificate, lets the user put names on it and shares it as an image. onCreate
 * picks the path from the launching intent: a teacher first goes through two chained single-value
 * Realtime Database reads, its own referred_by and then that user's questionario/nome, handled by
 * loadReferrer and ProfessorNameListener. Any other user goes straight to showCertificate.
 * showCertificate reveals the certificate views and opens showNameDialog, whose OK button copies
 * the typed names onto the certificate. The share menu item renders the layout to a PNG in the
 * external cache and hands it to a chooser through a FileProvider URI.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import app.binding.CaminhoCertificadoBinding
import app.adapters2.ThemeUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CaminhoCertificadoActivity : AppCompatActivity() {
    private lateinit var preferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager

    private lateinit var b: CaminhoCertificadoBinding

    /**
     * Theme mode read from the "modo" preference. 0 keeps the manifest theme. onCreateOptionsMenu
     * reads it again to decide icon tinting.
     */
    private var mode = 0

    /**
     * Set from the "userkey" extra, or empty when that extra is absent. It names the student node
     * that the baptism switch writes under.
     */
    private lateinit var studentKey: String
    private lateinit var language: String
    private lateinit var teacherName: String
    private lateinit var referredBy: String

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        //region Read Options
        preferences = getSharedPreferences("Options", MODE_PRIVATE)
        editor = preferences.edit()

        mode = preferences.getInt("modo", 0)
        // setTheme runs before super.onCreate and setContentView so the inflated views pick up the
        // chosen theme.
        if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, true))
        //endregion
        super.onCreate(savedInstanceState)

        b = CaminhoCertificadoBinding.inflate(layoutInflater)
        setContentView(b.root)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        b.titleText.text = getString(R.string.codigo_tab_certificado)
        language = "en"
        // Any language code starting with "pt" selects "pt". Any other locale, or an exception
        // while reading it, leaves "en".
        try { val locale = Locale.getDefault(); val pt_br = locale.language; if (pt_br != null && pt_br.startsWith("pt")) { language = "pt" } } catch(ignore:Exception) {}
        val extras : Bundle? = intent.extras
        // Without extras nothing further happens, so the certificate views keep their layout
        // visibility and no dialog opens.
        if (extras != null) {
            val isTeacher = intent.extras!!.getBoolean("tipo", false)
            val studentName = intent.extras!!.getString("nomeAluno", "")
            studentKey = if (intent.extras != null) intent.extras!!.getString("userkey","") ?: "" else ""
            if (isTeacher) {
                // loadReferrer ignores its name argument; the name passed on comes from the
                // database reads.
                loadReferrer(isTeacher, studentName)
            } else {
                showCertificate(isTeacher, studentName)
            }


        }
    }

    // Reads the referring teacher's name, then shows the certificate
    private class ProfessorNameListener(private val activity: CaminhoCertificadoActivity, private val isTeacher: Boolean) : ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // A missing name becomes an empty string. The loading view is hidden once this or a
            // cancellation arrives.
            activity.teacherName = dataSnapshot.getValue(String::class.java) ?: ""
            activity.showCertificate(isTeacher, activity.teacherName)
            activity.b.loadingView.visibility = View.GONE
        }

        /**
         * A failed or denied read still shows the certificate, with an empty name, so the screen
         * does not stay on the loading view.
         */
        override fun onCancelled(error: DatabaseError) {
            activity.showCertificate(isTeacher, "")
            activity.b.loadingView.visibility = View.GONE
        }
    }

    private fun loadReferrer(isTeacher : Boolean, name : String) {

            b.loadingView.visibility = View.VISIBLE
            val dbReference = FirebaseDatabase.getInstance("https://app-database.example/").getReference("")
            val user = FirebaseAuth.getInstance().currentUser

            // With no signed-in user, uid is null and toString() yields the text "null", so the
            // read targets a node with that name.
            val refUid = user?.uid.toString()
            dbReference.child("gep").child("users")
                .child(refUid).child("referred_by")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    showCertificate(isTeacher, "")
                    b.loadingView.visibility = View.GONE
                }

                // The second read starts only after the first returns. An absent referred_by
                // becomes an empty key.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    referredBy = dataSnapshot.getValue(String::class.java) ?: ""
                    dbReference.child("gep").child("users").child(referredBy).child("questionario").child("nome")
                        .addListenerForSingleValueEvent(ProfessorNameListener(this@CaminhoCertificadoActivity, isTeacher))
                }
            })

    }

    private fun showCertificate(isTeacher : Boolean, name : String) {
        b.dateText.visibility = View.VISIBLE
        b.studentNameText.visibility = View.VISIBLE
        b.titleText.visibility = View.VISIBLE
        b.certificateBody.visibility = View.VISIBLE
        b.teacherNameText.visibility = View.VISIBLE
        showNameDialog(isTeacher, name)
        // Today's date with the full month name, formatted in the configuration locale and
        // inserted into the id366 string template.
        val d = SimpleDateFormat("d MMMM yyyy", resources.configuration.locale).format(Calendar.getInstance().time)
        b.dateText.text = String.format(getString(R.string.id366),d)
        // Picasso loads the image asynchronously into the view, independently of the names the
        // dialog fills in.
        val imageURL = ThemeUtils.getBaseUrl() + "/caminhoperfeito/certificado.jpg"
        val creator = Picasso.get().load(imageURL)
        creator.into(b.certificateImage)
    }

    private fun showNameDialog(isTeacher: Boolean, name: String) {
        val viewGroup = findViewById<ViewGroup>(android.R.id.content)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.caminho_custom_dialog, viewGroup.getChildAt(0) as ViewGroup, false)
        val builder = AlertDialog.Builder(this)
        val editText1 = dialogView.findViewById<EditText>(R.id.nome_student)
        val editText2 = dialogView
                .findViewById<EditText>(R.id.nome_teacher)
        val tvStudentName = dialogView
            .findViewById<TextView>(R.id.nome_student_name)
        val swBatizado = dialogView.findViewById<Switch>(R.id.sw_batizado)
        // Each toggle writes the boolean straight to
        // cp/users/<uid>/listaalunos/<studentKey>/batizado, with no local state and no completion
        // handling.
        swBatizado.setOnCheckedChangeListener { _, isChecked ->
            val dbReference = FirebaseDatabase.getInstance("https://app-database.example/").getReference("")
            val user = FirebaseAuth.getInstance().currentUser
            val refUid = user?.uid.toString()
            dbReference.child("cp").child("users")
                .child(refUid).child("listaalunos").child(studentKey).child("batizado").setValue(isChecked)
        }

        val user = FirebaseAuth.getInstance().currentUser
        // In teacher mode only the first field shows, prefilled with the signed-in display name.
        // The teacher line and label on the certificate are hidden.
        if (isTeacher) {
            editText1.setText(user?.displayName)
            editText2.visibility = View.GONE
            tvStudentName.visibility = View.GONE
            swBatizado.visibility = View.GONE
            b.teacherLine.visibility =View.GONE
            b.teacherLabel.visibility = View.GONE
        } else {
            // Otherwise the first field gets the passed name and the second gets the signed-in
            // user's display name.
            editText1.setText(name)
            editText2.setText(user?.displayName)
            tvStudentName.visibility = View.VISIBLE
            swBatizado.visibility = View.VISIBLE
        }

        builder.setView(dialogView)
            .setPositiveButton(android.R.string.ok
            ) { dialog, _ ->
                dialog.dismiss()
                // Names reach the certificate only on OK; Cancel leaves the name texts unchanged.
                // In teacher mode the hidden second field is never filled here, so its text is
                // what the layout gives it.
                b.studentNameText.text = editText1.text.toString()
                b.teacherNameText.text = editText2.text.toString()
            }
            .setNegativeButton(android.R.string.cancel
            ) { dialog, _ -> dialog.cancel() }
        builder.show()
    }

    // Renders the certificate layout to a PNG and opens the share chooser
    protected fun shareCertificate() {
        try {
            b.shareImage.isDrawingCacheEnabled = true
            // Forces a layout 100 pixels wider than the first child, with the child's height. For
            // example, a 900x1200 child gives a 1000x1200 capture.
            b.shareImage.layout(
                0, 0,
                b.shareImage.getChildAt(0).width + 100,
                b.shareImage.getChildAt(0).height
            )
            b.shareImage.buildDrawingCache(true)
            // createBitmap copies the cache. The copy is needed because disabling the cache on the
            // next line releases it.
            val bitmap = Bitmap.createBitmap(b.shareImage.drawingCache)
            b.shareImage.isDrawingCacheEnabled = false

            // The same file name is overwritten on every share. The authority must match a
            // FileProvider declared as packageName + ".provider", or getUriForFile throws and
            // control lands in the catch.
            val cachePath = File(applicationContext.externalCacheDir, "toshare.png")
            val contentUri = FileProvider.getUriForFile(
                applicationContext,
                applicationContext.packageName + ".provider",
                cachePath
            )
            // PNG is lossless, so the quality value 100 does not change the output.
            FileOutputStream(cachePath).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
            }
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/*"
            share.putExtra(Intent.EXTRA_STREAM, contentUri)
            // The read grant lets the receiving app open the content URI without a storage
            // permission.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(share, getString(R.string.id493)))
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.caminho_menu, menu)

        if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
            val n = menu.size()
            for (i in 0 until n) {
                // Items without an icon are skipped.
                val drawable : Drawable = menu.getItem(i).icon ?: continue
                // mutate gives this item its own drawable state, so the tint does not spread to
                // other uses of the same resource.
                drawable.mutate()
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.secondary_text_light), PorterDuff.Mode.SRC_ATOP)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow behaves like the back button.
                onBackPressed()
                true
            }
            R.id.action_share -> {
                shareCertificate()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
