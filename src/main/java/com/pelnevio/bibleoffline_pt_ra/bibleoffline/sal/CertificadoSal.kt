/*
 * Displays a certificate for a student and teacher pair. The user can edit the names, record a
 * baptism flag and share the result as an image. onCreate applies the saved theme, then either
 * reads the inviter's name from the Realtime Database through two chained single-value reads
 * (loadReferredBy, then TeacherNameListener) or goes straight to populateCertificate.
 * populateCertificate reveals the text views, opens the name dialog, stamps today's date and loads
 * the background image, and the dialog's OK button copies both names onto the certificate. The
 * share menu item renders the layout into a PNG and hands it to other apps through a FileProvider
 * URI.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import com.pelnevio.bibleoffline_pt_ra.R
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.adapters2.ThemeUtils
import app.binding.CertificadoBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CertificadoSal : AppCompatActivity() {
    private lateinit var prefs: SharedPreferences
    private var mode = 0
    private lateinit var prefsEditor: SharedPreferences.Editor
    private lateinit var backupManager: BackupManager
    private lateinit var binding: CertificadoBinding

    /**
     * Filled by loadReferredBy with the signed-in user's referred_by value; it stays empty until
     * that read succeeds, and also when the value is absent.
     */
    private var referredBy = ""
    private lateinit var language: String
    /**
     * Assigned in onCreate only when extras exist. saveBaptismStatus reads it, and the switch that
     * triggers that method is shown only on the non-tipoB path, which is reached only through that
     * same extras branch.
     */
    private lateinit var studentId: String
    /**
     * Set by TeacherNameListener from the second database read; it stays empty if that read is
     * cancelled or finds nothing.
     */
    private var teacherName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        // The theme must be chosen from the saved "modo" value before super.onCreate and
        // inflation, or the views would be built with the default theme; mode 0 keeps the manifest
        // theme.
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()
        mode = prefs.getInt("modo", 0)
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }

        super.onCreate(savedInstanceState)
        binding = CertificadoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        binding.headerText.text = getString(R.string.certification_header)
        // Defaults to "en" and switches to "pt" for any default locale whose language code starts
        // with "pt"; an exception while reading the locale leaves "en".
        language = "en"
        try {
            val locale: String = Locale.getDefault().language
            if (locale.startsWith("pt")) {
                language = "pt"
            }
        } catch (e: Exception) {
        }
        // Without extras populateCertificate is never called, so no dialog opens and no date or
        // image is set.
        if (intent.extras != null) {
            val tipoB = intent.extras!!.getBoolean("tipo", false)
            val nomeAluno = intent.extras!!.getString("nomeAluno", "")
            studentId = intent.extras?.getString("userkey", "") ?: ""
            // When "tipo" is true the names come from the database. Otherwise the "nomeAluno"
            // extra goes straight into populateCertificate's teacher-name parameter, and
            // showNameDialog's non-tipoB branch puts it back into the student field.
            if (tipoB) {
                loadReferredBy(tipoB, nomeAluno)
            } else {
                populateCertificate(tipoB, nomeAluno)
            }
        }
    }

    /**
     * The progress bar stays visible until the chain of reads ends. Every outcome ends in
     * populateCertificate followed by hiding the bar, so the dialog opens even when the database
     * read fails.
     */
    private fun loadReferredBy(tipoB: Boolean, nomeAluno: String) {
        binding.progressBar.visibility = View.VISIBLE
        val database = FirebaseDatabase.getInstance("https://realtime-db.example/")
        val reference = database.getReference("")
        val user = FirebaseAuth.getInstance().currentUser
        val referByRef: DatabaseReference =
            reference.child("gep").child("users").child(user?.uid.toString())
                .child("referred_by")
        referByRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing referred_by node yields null, which becomes an empty string, and that
                // value is then used as the key for the second lookup.
                referredBy = dataSnapshot.getValue(String::class.java) ?: ""
                reference.child("gep").child("users").child(referredBy)
                    .child("questionario")
                    .child("nome").addListenerForSingleValueEvent(
                        TeacherNameListener(
                            this@CertificadoSal,
                            tipoB
                        )
                    )
            }

            // If the first read is cancelled, the second is never made and the certificate opens
            // with an empty teacher name.
            override fun onCancelled(databaseError: DatabaseError) {
                populateCertificate(tipoB, "")
                binding.progressBar.visibility = View.GONE
            }
        })
    }

    private fun populateCertificate(tipoB: Boolean, nomeProfessor: String) {
        binding.dateText.visibility = View.VISIBLE
        binding.studentNameText.visibility = View.VISIBLE
        binding.headerText.visibility = View.VISIBLE
        binding.footerText.visibility = View.VISIBLE
        binding.teacherNameText.visibility = View.VISIBLE
        showNameDialog(tipoB, nomeProfessor)
        // The configuration locale makes the month name follow the device language, and the
        // formatted text is inserted into the certificate_date_format string.
        val df: DateFormat = SimpleDateFormat("d MMMM yyyy", resources.configuration.locale)
        val date = Calendar.getInstance().time
        val dfDate = df.format(date)
        binding.dateText.text = getString(R.string.certification_date_format).format(dfDate)

        // The background image comes from ThemeUtils' base URL plus a fixed path; Picasso loads it
        // asynchronously, so it may appear after the dialog is already showing.
        val urlBase = ThemeUtils.getBaseUrl()
        val imgUrl = "/gep/certificado/certificado.png"
        val url = (urlBase + imgUrl)
        Picasso.get().load(url).into(binding.certificateImage)
    }

    /**
     * tipoB decides which side is the signed-in user. When true, the user's display name goes into
     * the student field, nomeProfessor into the teacher field, and the baptism switch is hidden.
     * When false, the roles swap and the switch is shown.
     */
    private fun showNameDialog(tipoB: Boolean, nomeProfessor: String) {
        val contentView: ViewGroup = findViewById(android.R.id.content)
        val rootView: ViewGroup = contentView.getChildAt(0) as ViewGroup
        val adb = AlertDialog.Builder(this)
        val adbInflater = LayoutInflater.from(this)
        // The root view is passed only so layout parameters resolve; attachToRoot is false because
        // the dialog takes ownership of the view.
        val eulaLayout = adbInflater.inflate(R.layout.certificate_form, rootView, false)
        val input_aluno = eulaLayout.findViewById(R.id.aluno_certificado_nome) as EditText
        val input_professor = eulaLayout.findViewById(R.id.aluno_certificado_professor) as EditText
        val text_batizado = eulaLayout.findViewById(R.id.text_batizado) as TextView

        val switch_batizado = eulaLayout.findViewById(R.id.switch_batizado) as Switch
        // Each toggle writes to the database at once, whether or not the dialog is later confirmed
        // or cancelled.
        switch_batizado.setOnCheckedChangeListener { compoundButton, isChecked ->
            saveBaptismStatus(
                compoundButton, isChecked
            )
        }
        val user = FirebaseAuth.getInstance().currentUser
        if (tipoB) {
            input_aluno.setText(user?.displayName)
            input_professor.setText(nomeProfessor)
            text_batizado.visibility = View.GONE
            switch_batizado.visibility = View.GONE
        } else {
            input_aluno.setText(nomeProfessor)
            input_professor.setText(user?.displayName)
            text_batizado.visibility = View.VISIBLE
            switch_batizado.visibility = View.VISIBLE
        }
        adb.setView(eulaLayout)
        adb.setPositiveButton(android.R.string.ok) { dialog, which ->
            applyNames(
                input_aluno,
                input_professor,
                dialog,
                which
            )
        }
        adb.setNegativeButton(android.R.string.cancel) { dialog, which -> onNameDialogCancelled(dialog, which) }
        adb.show()
    }

    private fun onNameDialogCancelled(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.cancel()
    }

    private fun applyNames(
        input_aluno: EditText,
        input_professor: EditText,
        dialog: DialogInterface,
        which: Int
    ) {
        // Names are copied onto the certificate only on OK; Cancel leaves the certificate's name
        // fields unchanged.
        dialog.dismiss()
        binding.studentNameText.text = input_aluno.text.toString()
        binding.teacherNameText.text = input_professor.text.toString()
    }

    private fun saveBaptismStatus(compoundButton: CompoundButton?, isChecked: Boolean) {
        val database = FirebaseDatabase.getInstance("https://realtime-db.example/")
        val reference = database.getReference("")
        val user = FirebaseAuth.getInstance().currentUser
        // The flag is stored as batizado under the signed-in user's listaalunos entry keyed by
        // studentId, the "userkey" extra from the intent.
        val codeRef = reference.child("gep").child("users").child(user?.uid.toString())
            .child("listaalunos").child(studentId)
        val codeRef2: DatabaseReference = codeRef.child("batizado")
        codeRef2.setValue(isChecked)
    }

    // Renders the certificate layout to a PNG in the cache and opens the share chooser
    protected fun shareCertificate() {
        try {
            // Uses the drawing cache. Layout is forced to the first child's size plus 100 extra
            // pixels of width, e.g. a 980-pixel-wide child yields a 1080-pixel-wide bitmap, and
            // the cache is copied before being disabled.
            val shareWithID = findViewById<View>(R.id.mainLayout)
            shareWithID.isDrawingCacheEnabled = true
            val mDrawingLayout = findViewById<ConstraintLayout>(R.id.mainLayout)
            val extra = 100
            val w: Int = mDrawingLayout.getChildAt(0).width + extra
            val h: Int = mDrawingLayout.getChildAt(0).height
            shareWithID.layout(0, 0, w, h)
            shareWithID.buildDrawingCache(true)
            val bitmap = Bitmap.createBitmap(shareWithID.drawingCache)
            shareWithID.isDrawingCacheEnabled = false
            // The same file name in the external cache is overwritten on every share. The
            // authority built from the package name plus ".provider" must match a FileProvider
            // declared for that directory, or getUriForFile throws.
            val cachePath = File(applicationContext.externalCacheDir, "toshare.png")
            val contentUri = FileProvider.getUriForFile(
                applicationContext,
                applicationContext.packageName.toString() + ".provider",
                cachePath
            )
            FileOutputStream(cachePath).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
            }
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            // Grants the app chosen in the chooser read access to the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_certificado, menu)
        // When the mode calls for it, every menu icon is tinted black; mutate keeps the tint from
        // spreading to other users of the same drawable resource.
        if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
            val size = menu.size()
            for (i in 0 until size) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.black),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                shareCertificate()
                true
            }
            // Home acts like back, so the up arrow returns to the previous screen.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Handles the second chained read, the referrer's questionario/nome, and writes its result
     * back into the activity's fields.
     */
    private class TeacherNameListener(
        private val sal: CertificadoSal,
        private val tipoB: Boolean
    ) : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // The name is stored in teacherName before being passed on, so the field and the
            // dialog get the same value.
            sal.teacherName = dataSnapshot.getValue(String::class.java) ?: ""
            sal.populateCertificate(tipoB, sal.teacherName)
            sal.binding.progressBar.visibility = View.GONE
        }

        override fun onCancelled(databaseError: DatabaseError) {
            sal.populateCertificate(tipoB, "")
            sal.binding.progressBar.visibility = View.GONE
        }
    }
}
