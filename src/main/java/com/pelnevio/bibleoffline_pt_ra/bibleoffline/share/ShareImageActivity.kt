/*
 * Turns the selected verses into a shareable picture. onCreate works out the verse numbers and
 * readVerses joins their text with tags stripped. drawImage renders the text and reference centred
 * on a 1080-pixel square. The picture is shown, written as a PNG to the cache and sent through a
 * chooser with the reference as text.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.adapters2.ThemeUtils
import com.pelnevio.bibleoffline_pt_ra.R
import database.BibleDatabaseHelper
import java.io.File
import java.io.FileOutputStream

/**
 * Shares verses as an image. Extras: livrod (book code), capd (chapter), verd (first verse) and
 * sver (the selected verse numbers joined by ";", or "0" for verd alone). The verses are read
 * from the chosen version, drawn on a square image that is shown and handed to the share chooser.
 */
class ShareImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val book = intent.getStringExtra("livrod") ?: "01O"
        val chapter = intent.getStringExtra("capd") ?: "1"
        val verse = intent.getStringExtra("verd") ?: "1"
        val sver = intent.getStringExtra("sver")
        // A sver of "3;5;;7" gives ["3","5","7"], since empty pieces from doubled or trailing
        // separators are dropped; a null, empty or "0" sver falls back to verd alone.
        val numbers = if (sver.isNullOrEmpty() || sver == "0") listOf(verse) else sver.split(";").filter { it.isNotEmpty() }
        val version = getSharedPreferences("Options", Context.MODE_PRIVATE).getString("versaob", getString(R.string.default_version))
        val text = readVerses(book, chapter, numbers)
        // The numbers are listed as picked, e.g. "3:3,5,7", not collapsed into a range.
        val reference = ThemeUtils.getBookNames(version, this)[ThemeUtils.getBookIndex(book)] + " " + chapter + ":" + numbers.joinToString(",")
        val image = drawImage(text, reference)
        setContentView(ImageView(this).apply { setImageBitmap(image) })
        // The same cache file name is reused, so each share overwrites the previous image.
        val file = File(cacheDir, "verse.png")
        FileOutputStream(file).use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The authority must match a FileProvider declared as the package name plus ".provider"
        // whose paths cover the cache directory, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        // The read-permission flag lets the receiving app open the content URI.
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, reference).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.share_versicle)))
    }

    private fun readVerses(book: String, chapter: String, numbers: List<String>): String {
        val helper = BibleDatabaseHelper(this)
        helper.createDatabase()
        val db = helper.readableDatabase
        val sb = StringBuilder()
        for (n in numbers) {
            db.rawQuery("select texto from bible where livro = ? and capitulo = ? and versiculo = ?", arrayOf(book, chapter, n)).use {
                // Verses missing from the table are skipped and found ones are joined by single
                // spaces; every <...> tag is removed, so "<i>Deus</i>" becomes "Deus".
                if (it.moveToFirst()) sb.append(if (sb.isEmpty()) "" else " ").append(it.getString(0).replace(Regex("<[^>]*>"), ""))
            }
        }
        helper.close()
        return sb.toString()
    }

    private fun drawImage(text: String, reference: String): Bitmap {
        val size = 1080
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(33, 47, 61))
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 52f }
        // The end index spans text, the two newlines and the reference, which is the whole string;
        // lines wrap at 1080 - 160 = 920 pixels.
        val layout = StaticLayout.Builder.obtain("$text\n\n$reference", 0, text.length + reference.length + 2, paint, size - 160)
            .setAlignment(Layout.Alignment.ALIGN_CENTER).build()
        // The 80-pixel shift gives equal side margins. The block is centred vertically, but a
        // layout taller than 1000 pixels is pinned 40 pixels from the top.
        canvas.translate(80f, ((size - layout.height) / 2).coerceAtLeast(40).toFloat())
        layout.draw(canvas)
        return bitmap
    }
}
