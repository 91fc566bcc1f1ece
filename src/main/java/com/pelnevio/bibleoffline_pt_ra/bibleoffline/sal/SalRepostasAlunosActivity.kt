/*
 * Lists one lesson's questions paired with a student's answers, read from Firebase Realtime
 * Database. onCreate applies the stored theme, reads the user and lesson keys from the intent,
 * sets up a one- or two-column grid and starts loading. loadPerguntas fills items and perguntaKeys
 * as parallel lists and only then calls loadRespostas. loadRespostas copies each answer's script
 * onto the matching question, then attaches a new AnswerAdapter and hides the progress bar. Either
 * query failing only hides the progress bar and leaves the list without an adapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.pro.AnswerAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.StatusListBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Locale
import app.adapters2.ThemeUtils

class SalRepostasAlunosActivity : AppCompatActivity() {

    private lateinit var backupManager: BackupManager
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null

    private var mode: Int = 0
    private var noAdsPurchased: Boolean? = null
    private var versaoBible: String? = null

    private lateinit var binding: StatusListBinding

    private var userKey: String = ""
    private var aulaKey: String = "aula01"
    /**
     * Holds one entry per question, and perguntaKeys holds that question's child key at the same
     * index, so the two lists must always be cleared and filled together.
     */
    val items: ArrayList<GepModel> = ArrayList()
    private val perguntaKeys: ArrayList<String?> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)

        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()
        noAdsPurchased = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)!!
        versaoBible = preferences?.getString("versaob", getString( R.string.abbreviation))

        // Apply the selected theme for non-default modes
        if (mode >= 1) {
            // setTheme has to run before super.onCreate and before the view is inflated, or the
            // theme would not apply to this screen.
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }

        super.onCreate(savedInstanceState)

        binding = StatusListBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val extras = intent.extras
        if (extras != null) {
            // Without extras, userKey stays empty and aulaKey keeps its "aula01" default, and both
            // go straight into the database paths.
            userKey = extras.getString("userkey", "")
            aulaKey = extras.getString("aulakey", "aula01")
        }

        binding.recyclerView.setHasFixedSize(true)
        // Landscape gets two columns and portrait one; both are GridLayoutManager, which is why a
        // LinearLayoutManager variable can hold them.
        val mLayoutManager: LinearLayoutManager =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(this, 2)
            } else {
                GridLayoutManager(this, 1)
            }
        mLayoutManager.orientation = RecyclerView.VERTICAL
        binding.recyclerView.layoutManager = mLayoutManager
        binding.progressBar.visibility = View.VISIBLE
        loadPerguntas()

        if (noAdsPurchased == false) {
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun loadPerguntas() {
        val database: FirebaseDatabase =
            FirebaseDatabase.getInstance("https://lesson-data.example/")
        val myRef: DatabaseReference = database.getReference("")
        // Maps the device language to "pt", "es" or "fr" by prefix, and any other language, or an
        // exception, to "en"; for example "pt-BR" gives "pt".
        var app = "fr"
        try {
            val language: String? = Locale.getDefault().language
            if (language != null) {
                when {
                    language.startsWith("pt") -> {
                        app = "pt"
                    }
                    language.startsWith("es") -> {
                        app = "es"
                    }
                    language.startsWith("fr") -> {
                        app = "fr"
                    }
                    else -> {
                        app = "en"
                    }
                }
            } else {
                app = "en"
            }
        } catch (e: Exception) {
            app = "en"
        }
        // The returned name picks which question set under "gep" is read, based on the Bible
        // version and the language code.
        val campo = ThemeUtils.checkLinguaGEP(versaoBible, app, "alunos")

        myRef.child("gep").child(campo).child(aulaKey).child("perguntas")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    items.clear()
                    perguntaKeys.clear()
                    for (postSnapshot in dataSnapshot.children) {
                        // The !! throws if a question child cannot be mapped to GepModel, which
                        // aborts the loop before loadRespostas is reached.
                        val gepModelFB: GepModel = postSnapshot.getValue(GepModel::class.java)!!
                        items.add(gepModelFB)
                        perguntaKeys.add(postSnapshot.key)
                    }
                    // Answers are loaded only after the question keys are known, because the
                    // pairing in loadRespostas depends on perguntaKeys.
                    loadRespostas()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    binding.progressBar.visibility = View.GONE
                }
            })

    }

    fun loadRespostas() {
        val database: FirebaseDatabase =
            FirebaseDatabase.getInstance("https://lesson-data.example/")
        val myRef: DatabaseReference = database.getReference("")

        myRef.child("gep").child("tarefas").child(userKey).child(aulaKey).child("respostas")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    var i = 0
                    // Answers are paired with questions by child key; an answer whose key is not a
                    // question key goes to the i-th question by child order. Answers beyond the
                    // last question are skipped. A child that maps to null clears that question's script.
                    for (postSnapshot in dataSnapshot.children) {
                        val gepModelFB: GepModel? = postSnapshot.getValue(GepModel::class.java)
                        // Example: for question keys [p1, p2, p3] and answer children [p2, x], p2
                        // maps to index 1, and x is not found, so it falls back to i = 1 and
                        // overwrites that same question's script.
                        val pos = perguntaKeys.indexOf(postSnapshot.key).takeIf { it >= 0 } ?: i
                        if (pos < items.size) {
                            items[pos].script = gepModelFB?.script
                        }
                        i++
                    }
                    // A new adapter is built on every load, so the following notifyDataSetChanged
                    // only refreshes an adapter that already has the final list.
                    binding.recyclerView?.adapter = AnswerAdapter(
                        items,
                        this@SalRepostasAlunosActivity,
                        ItemClickLogger
                    )
                    binding.progressBar.visibility = View.GONE
                    binding.recyclerView?.adapter?.notifyDataSetChanged()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    binding.progressBar.visibility = View.GONE
                }

            })

    }
}
