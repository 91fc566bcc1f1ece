/*
 * Lets a signed-in user write a comment on one question of one lesson and keeps it as a single
 * string in the realtime database. onCreate reads the theme from the "Options" preferences and
 * takes the lesson and question ids from the launching intent. It builds a title from their
 * numbers with parseChapter, then loads any saved comment into the text field. Pressing the
 * keyboard's done action writes the field back to the same node,
 * gep/users/<uid>/comentario/<lesson>/<question>, so loading and saving share one path and a new
 * save replaces the earlier comment.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import app.binding.CardEditBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import app.adapters2.ThemeUtils

class SalComentariosProfActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    private var themeMode = 0
    private var adsRemoved: Boolean? = null
    private var bibleVersion: String? = null

    private var lessonId: String? = null
    private var questionId: String? = null
    private var user: FirebaseUser? = null
    private lateinit var binding: CardEditBinding

    @SuppressLint("StringFormatMatches")
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        adsRemoved = prefs?.getBoolean("compra_noads", false)
        themeMode = prefs!!.getInt("modo", 0)
        bibleVersion = prefs?.getString("versaob", getString(R.string.Bible))

        // The theme is set before super.onCreate and before the layout is inflated, so the views
        // are built with it; mode 0 keeps the manifest theme.
        if (themeMode >= 1) setTheme(ThemeUtils.getThemeForMode(themeMode, true))

        super.onCreate(savedInstanceState)

        val extras = intent.extras
        if (extras != null) {
            // The defaults apply only when extras exist but lack the key; with no extras both ids
            // stay null, and the database calls below are then skipped.
            lessonId = extras.getString("aulaid", "aula01")
            questionId = extras.getString("perguntaid", "pergunta-01")
        }

        binding = CardEditBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        user = FirebaseAuth.getInstance().currentUser

        // Calling toString on a null id gives "null", which matches no code in parseChapter, so
        // the title then shows 1. Example: ids "aula03" and "pergunta-12" give "<chapter> 3 ->
        // <question> 12".
        val title = java.lang.String.format("%s %s -> %s %s", getString(R.string.chapter), parseChapter(lessonId.toString()), getString(R.string.question), parseChapter(questionId.toString()))
        binding.titleText.text = title
        binding.inputLayout.hint = getString(R.string.comment_here)
        binding.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        binding.editText.setRawInputType(InputType.TYPE_CLASS_TEXT)

        val mDatabase = FirebaseDatabase.getInstance("https://sample-project.example/").getReference("")
        // Only the done action saves. Returning false leaves the action unconsumed, so the
        // editor's own handling still runs after the save.
        binding.editText.setOnEditorActionListener { view, i, event ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                // The write needs all three path parts; without a signed-in user or either id,
                // nothing is stored and no message appears. setValue replaces the string stored at
                // that node, and the snackbar is shown as soon as the write is issued, without
                // waiting for the server.
                if (lessonId != null && questionId != null && user != null && user?.uid != null) {
                    mDatabase
                            .child("gep")
                            .child("users")
                            .child(user!!.uid)
                            .child("comentario")
                            .child(lessonId!!)
                            .child(questionId!!)
                            .setValue(binding.editText.text.toString())
                    Snackbar.make(binding.cardView, getString(R.string.msg_coment_saved), BaseTransientBottomBar.LENGTH_LONG).show()
                }
            }
            false
        }


        // The stored comment is read once rather than watched, so later changes elsewhere do not
        // overwrite what the user is typing. A missing node yields null, which leaves the field
        // empty.
        if (lessonId != null && questionId != null && user != null && user!!.uid != null) {
            mDatabase
                    .child("gep")
                    .child("users")
                    .child(user!!.uid)
                    .child("comentario")
                    .child(lessonId!!)
                    .child(questionId!!).addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(error: DatabaseError) {
                        }

                        override fun onDataChange(snapshot: DataSnapshot) {
                            binding.editText.setText(snapshot.getValue(String::class.java))
                        }
                    })
        }

        if (adsRemoved == false) {
            // anúncio não está sendo usado neste layout
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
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

    /**
     * Turns an id such as "aula07" into its number by checking the codes 01 to 16 in order. Each
     * match overwrites the previous one, so the last matching code wins. Example: "pergunta-10"
     * matches only "10" and returns "10"; an id containing none of the codes returns "1".
     */
    fun parseChapter(mstring: String): String {
        var aulaNumero = "1"
        if (mstring.contains("01")) aulaNumero = "1"

        if (mstring.contains("02")) aulaNumero = "2"

        if (mstring.contains("03")) aulaNumero = "3"

        if (mstring.contains("04")) aulaNumero = "4"

        if (mstring.contains("05")) aulaNumero = "5"

        if (mstring.contains("06")) aulaNumero = "6"

        if (mstring.contains("07")) aulaNumero = "7"

        if (mstring.contains("08")) aulaNumero = "8"

        if (mstring.contains("09")) aulaNumero = "9"

        if (mstring.contains("10")) aulaNumero = "10"

        if (mstring.contains("11")) aulaNumero = "11"

        if (mstring.contains("12")) aulaNumero = "12"

        if (mstring.contains("13")) aulaNumero = "13"

        if (mstring.contains("14")) aulaNumero = "14"

        if (mstring.contains("15")) aulaNumero = "15"

        if (mstring.contains("16")) aulaNumero = "16"
        return aulaNumero
    }
}
