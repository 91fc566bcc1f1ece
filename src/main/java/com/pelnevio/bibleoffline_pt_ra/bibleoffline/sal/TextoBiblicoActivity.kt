/*
 * Shows the verses a lesson card points at. It reads the book, chapter and verse extras and titles
 * the screen with the book's name in the chosen version plus "cap:ver". It then queries the bible
 * table between the range's two ends and renders each verse as HTML, with its number in bold. The
 * helper must be created and opened before the query, and it is closed once the cursor is read.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.adapters2.ThemeUtils
import com.pelnevio.bibleoffline_pt_ra.R
import database.BibleDatabaseHelper

/**
 * The verses a lesson card points at: extras bibleoffline.sal.LIVRO (book code, e.g. "19O"),
 * bibleoffline.sal.CAP and bibleoffline.sal.VER (one verse or a range "1-3"), read from the
 * active version.
 */
class TextoBiblicoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.texto_biblico)
        // Without a book code the screen keeps only its empty layout.
        val livro = intent.getStringExtra("bibleoffline.sal.LIVRO") ?: return
        val cap = intent.getStringExtra("bibleoffline.sal.CAP") ?: ""
        val ver = intent.getStringExtra("bibleoffline.sal.VER") ?: ""
        val version = getSharedPreferences("Options", MODE_PRIVATE).getString("versaob", getString(R.string.versao_default))
        title = "${ThemeUtils.getBookNames(version, this)[ThemeUtils.getBookIndex(livro)]} $cap:$ver"

        // "1-3" splits into ["1","3"]; a single "5" gives ["5"], so range[0] and range.last() are
        // both "5" and one verse is read.
        val range = ver.split("-")
        val helper = BibleDatabaseHelper(this)
        helper.createDatabase()
        helper.openDatabase()
        val text = StringBuilder()
        helper.readableDatabase.query("bible", arrayOf("versiculo", "texto"),
            "livro = ? and capitulo = ? and versiculo >= ? and versiculo <= ?",
            arrayOf(livro, cap, range[0], range.last()), null, null, "versiculo").use { c ->
            while (c.moveToNext()) text.append("<b>").append(c.getInt(0)).append("</b> ").append(c.getString(1)).append("<br>")
        }
        helper.close()
        findViewById<TextView>(R.id.verse_text).text = Html.fromHtml(text.toString())
    }
}
