package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.content.SharedPreferences
import android.database.SQLException
import android.os.AsyncTask
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import callbacks.FragmentCallbacks
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import database.ApostolicaDatabase
import database.BibleDatabaseHelper
import java.io.IOException
import java.util.concurrent.ScheduledFuture
import app.adapters2.AssetLineReader
import app.adapters2.ThemeUtils

class MainNewFragment : Fragment(), FragmentCallbacks {

    private var recyclerElement: RecyclerView.A_2? = null
    private var labelText: String? = null
    lateinit var bookNameList: Array<String>
    private var adView: AdView? = null
    lateinit var colorValues: IntArray
    private var hostContext: Context? = null
    private var book = 0
    private var extraText: String? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var container: ViewGroup? = null
    private var scheduledTask: ScheduledFuture<*>? = null
    lateinit var menuItem: MenuItem
    private var requirePassword: Boolean? = null

    /**
     * Reads the selected book and chapter from the Bible database and builds the verse rows,
     * followed by the footer rows (read marker, NVT offer, ad slot, audio and copyright notes).
     */
    inner class LoadBibleTask : AsyncTask<Void?, Void?, String>() {
        override fun doInBackground(vararg params: Void?): String {
            Log.v(MainNewFragment.tag, "CarregaBanco doInBackground")
            try {
                Log.v(MainNewFragment.tag, "onCreateView 1 Antes DB")
                if (language.contentEquals("apostolica")) {
                    noteDatabase = ApostolicaDatabase(hostContext)
                    try {
                        fontSizeSettings!!.createDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        fontSizeSettings!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    fontSettings = BibleDatabaseHelper(hostContext)
                    try {
                        fontSettings!!.createDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        fontSettings!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                }
                versionCode = prefs!!.getString("versaob", getString(R.string.pref_versaob_padrao)).toString()
                Log.v(MainNewFragment.tag, "lingua: $language")
                var sqle2: SQLException? = null
                try {
                    refreshView()
                    val db = if (language.contentEquals("apostolica")) fontSizeSettings!!.writableDatabase else fontSettings!!.writableDatabase
                    // ntlh and msgpt add a fifth column, rver. It is read at index 4 below. In
                    // every query, index 2 is versiculo and index 3 is texto.
                    bookCursor = if (language.contentEquals("ntlh") || language.contentEquals("msgpt")) db.query("bible",
                        arrayOf(
                            "livro",
                            "capitulo",
                            "versiculo",
                            "texto",
                            "rver"
                        ), "livro = '" + currentBook + "' and capitulo = '" + chapter + "' order by versiculo", null, null, null, null
                    ) else db.query(
                        "bible",
                        arrayOf("livro", "capitulo", "versiculo", "texto"),
                        "livro = '" + currentBook + "' and capitulo = '" + chapter + "' order by versiculo",
                        null,
                        null,
                        null,
                        null
                    )
                    // "group by capitulo" returns one row per chapter, so count is the number of
                    // chapters. A book with 50 chapters gives 50.
                    val queryPrevious = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = '" + ThemeUtils.getBookName(bookNumber!! - 1) + "' group by capitulo", null, null, null, null)
                    previousBookChapters = queryPrevious.count
                    val queryCurrent = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = '" + currentBook + "' group by capitulo", null, null, null, null)
                    currentBookChapters = queryCurrent.count
                    queryPrevious.close()
                    queryCurrent.close()
                    hasTitles = false
                    // hasTitles becomes true only when the open database has a table named
                    // titulos.
                    val qq = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'", null)
                    if (qq != null) {
                        val count = qq.count
                        if (count > 0) {
                            qq.close()
                            hasTitles = true
                        }
                        qq.close()
                    }
                    if (hasTitles!!) {
                        verseCursor = db.query(
                            "titulos", arrayOf(
                                "livro",
                                "capitulo",
                                "versiculo",
                                "texto",
                                "textoadd"
                            ), "livro = '" + currentBook + "' and capitulo = '" + chapter + "'", null,
                            null,
                            null,
                            null
                        )
                    } else if (language.contentEquals("acf")
                        || language.contentEquals("portuguese")
                        || language.contentEquals("kja")
                        || language.contentEquals("ptrecebida")
                        || language.contentEquals("ptantiga")
                        || language.contains("sqlite")
                        || language.contains("ntlh")
                        || language.contains("nvipt")
                        || language.contains("nvt")
                        || language.contains("arc")
                    ) {
                        // Only asset lines containing "<book>@<chapter>@" are kept, which limits
                        // them to this chapter's lines.
                        chapterLines = AssetLineReader.readLinesContaining(
                            hostContext!!,
                            "$currentBook@$chapter@",
                            "3"
                        )
                    }
                } catch (sqle: SQLException) {
                    sqle2 = sqle
                }
                // After an SQLException the database is restored and no per-verse arrays are
                // sized. The count lookup below then returns early if bookCursor is still null.
                if (sqle2 != null) {
                    try {
                        if (language.contentEquals("apostolica")) {
                            fontSizeSettings!!.restoreDatabase()
                        } else {
                            fontSettings!!.restoreDatabase()
                        }
                    } catch (ioe: IOException) {
                    } catch (sqle: Exception) {
                    }
                } else {
                    // If fontIndex is below 1 or larger than the verse count, chapter falls back
                    // to 1.
                    if (fontIndex >= 1) {
                        if (fontIndex > bookCursor!!.count) chapter = 1
                    } else {
                        chapter = 1
                    }
                    // All four arrays have one slot per verse row. They are indexed by the same i
                    // as the cursor position.
                    titles = arrayOfNulls(bookCursor!!.count)

                    subtitles = arrayOfNulls(bookCursor!!.count)
                    selectedPositions = IntArray(bookCursor!!.count)
                    selectedIndexes = arrayOfNulls(bookCursor!!.count)

                    resetTrackState()
                }
            } catch (e: Exception) {
            }
            try {
                if (language.contentEquals("niv")) {
                    val cTemp: Int = bookCursor!!.count
                    for (h in 0 until cTemp) {
                        bookCursor!!.moveToPosition(h)
                        // The note count is the number of pieces after splitting on "<n>", minus
                        // one. For example, "a<n>x</n>b<n>y</n>" splits into 3 pieces, which means
                        // 2 notes.
                        noteCounts[h] = bookCursor!!.getString(3)
                            .split("<n>".toRegex()).toTypedArray().size - 1
                    }
                }
            } catch (e: Exception) {
                // If niv note counting fails, the task stops before any verse row is built.
                return "Done!"
            }
            var iconNote = "&#128172;"
            val cTemp: Int = try {
                bookCursor!!.count
            } catch (e: Exception) {
                return "Done!"
            }
            var i = 0
            while (i < cTemp) {
                try {
                    verseRows[i] = 0
                    bookCursor!!.moveToPosition(i)
                    var textoTitulos = ""
                    val model = ModelVerses()
                    model.versiculo = bookCursor!!.getString(2)
                    model.texto = bookCursor!!.getString(3)
                    model.textoHTML = HtmlCompat.fromHtml(model.texto, 0)
                    model.tyfontes = typefaces[typefaceIndex]
                    model.modo = themeMode
                    model.audiobar = 4
                    model.fonte = fontSize
                    model.cap = chapter
                    model.livro = currentBook
                    model.linguaBan = language
                    model.visibilidade = View.VISIBLE
                    // Colour and note preferences are stored per verse. For example, book number
                    // 43, chapter 3, verse 16 reads "cores_43_3_16".
                    model.cores = prefs!!.getString(
                        "cores_" + ThemeUtils.getBookNumber(currentBook) + "_" + chapter + "_" + bookCursor!!.getString(2), ""
                    )
                    model.anotacoes = prefs!!.getString("anotacoes_" + ThemeUtils.getBookNumber(currentBook) + "_" + chapter + "_" + bookCursor!!.getString(2), "")
                    // For apostolica only the first row carries these flags.
                    if (language.contentEquals("apostolica") && i == 0) {
                        model.personagens = isRefreshPending
                        model.estudos = studiesEnabled
                        model.ofertas = isSecondaryPane
                        model.tup = tupLayout
                    }
                    // getString(2).toInt() expects a numeric verse label. A non-numeric label
                    // throws and ends the build.
                    model.reels = selectedVerses.contains(bookCursor!!.getString(2).toInt())
                    if (language.contentEquals("niv")) {
                        noteCounts[i] = bookCursor!!.getString(3)
                            .split("<n>".toRegex()).toTypedArray().size - 1
                        model.notc = noteCounts[i]
                        // The regex replacements run in sequence: first the opening "<n>" tags
                        // become "<b>{ ", then the closing "</n>" tags become " }</b>". So
                        // "a<n>x</n>" becomes "a<b>{ x }</b>", which shows each note inline in
                        // braces.
                        notes[i] =
                            "&nbsp&nbsp&nbsp&nbsp<small><b>" + bookCursor!!.getString(2) + "</b></small> " + bookCursor!!.getString(
                                3
                            ).replace("\uFFFD", "à").replace("{~}", "")
                                .replace("<n>".toRegex(), "<b>{ ").replace("</n>".toRegex(), " }</b>")
                        // The lookbehind and lookahead replace only the text between "<n>" and
                        // "</n>" and leave the tags in place. The lazy ".*?" keeps each note
                        // separate, so "a<n>x</n>b<n>y</n>" becomes two icons, not one.
                        notifications[i] =
                            "&nbsp&nbsp&nbsp&nbsp<small><b>" + bookCursor!!.getString(2) + "</b></small> " + bookCursor!!.getString(
                                3
                            ).replace("\uFFFD", "à").replace("{~}", "")
                                .replace("(?<=<n>).*?(?=</n>)".toRegex(), iconNote)
                    }
                    // The label defaults to the verse number. For ntlh and msgpt it is replaced by
                    // the rver column.
                    model.rver = bookCursor!!.getString(2)
                    if (language.contentEquals("ntlh") || language.contentEquals("msgpt")) model.rver =
                        bookCursor!!.getString(
                            4
                        )
                    // niv rows with no notes fall through to the plain branch below.
                    if (language.contentEquals("niv") && noteCounts[i]!! > 0) {
                        model.noti = notifications[i]
                        model.notiHTML = HtmlCompat.fromHtml(model.noti, 0)
                    } else if (language.contentEquals("apostolica")) {
                        // This branch strips the note contents. The icon is appended only when
                        // noteFlags has an entry for this row.
                        iconNote = if (noteFlags[i] != null) "&#128172;" else ""
                        var textNote = "&nbsp&nbsp&nbsp&nbsp<small><b>" + model.rver + "</b></small> " + bookCursor!!.getString(3).replace("\uFFFD", "à").replace("{~}", "")
                            .replace("(?<=<n>).*?(?=</n>)".toRegex(), "")
                        textNote += iconNote
                        // With red letters on, <J>…</J> become font tags in the theme's red-letter
                        // colour.
                        if (isRedLetter) textNote = textNote.replace("<J>", "<font color=\"" + ThemeUtils.getRedLetterColor(hostContext, themeMode) + "\">")
                            .replace(
                            "</J>", "</font>")
                        model.noti = textNote
                        model.notiHTML = HtmlCompat.fromHtml(textNote, 0)
                    }
                        else {
                            var textNote =
                                "&nbsp&nbsp&nbsp&nbsp<small><b>" + model.rver + "</b></small> " + bookCursor!!.getString(
                                    3
                                ).replace("\uFFFD", "à").replace("{~}", "")
                                    .replace("(?<=<n>).*?(?=</n>)".toRegex(), "")
                            if (isRedLetter) textNote =
                                (textNote.replace("<J>", "<font color=\"" + ThemeUtils.getRedLetterColor(hostContext, themeMode) + "\">")).replace("</J>",
                                "</font>"
                            )
                            if (language.contentEquals("ntlh") || language.contentEquals("msgpt")) {
                                // HTML collapses newlines, so they are turned into "<br />" to
                                // keep the line breaks.
                                model.noti = textNote.replace("\n", "<br />")
                                model.notiHTML = HtmlCompat.fromHtml(model.noti, 0)
                                // Rows with empty text are hidden rather than dropped, so row
                                // positions still match verse indexes.
                                if (bookCursor!!.getString(3).isEmpty()) model.visibilidade = View.GONE
                            } else {
                                model.noti = textNote
                                model.notiHTML = HtmlCompat.fromHtml(textNote, 0)
                            }

                        }

                    Log.v("Titulos", "${hasTitles!!} ")
                    // Headings are attached only when selectedId is 0.
                    if (selectedId == 0) {
                        if (hasTitles != false) {
                            try {
                                for (j in 0 until noteCursor!!.count) {
                                    noteCursor!!.moveToPosition(j)
                                    // Each heading row is matched on verse number. If several rows
                                    // match, the last one wins. The subtitle goes after "<br />"
                                    // only when it is not empty.
                                    if (noteCursor!!.getString(2).toInt() == bookCursor!!.getString(2).toInt()) if (noteCursor!!.getString(
                                            4
                                        ).length > 0
                                    ) textoTitulos =
                                        "<b>" + noteCursor!!.getString(3).replace("\\sc", "") + "</b><br />" + noteCursor!!.getString(
                                            4
                                        ) else textoTitulos =
                                        "<b>" + noteCursor!!.getString(3).replace("\\sc", "") + "</b>"
                                }
                            } catch (e: Exception) {
                            }
                        } else if (items != null) {
                            for (h in items!!.indices) {
                                try {
                                    // dropLastWhile removes trailing empty fields, so "b@c@3@T@"
                                    // gives 4 parts and a heading without a subtitle. Field 2 is
                                    // the verse number, 3 is the heading and 4 is the optional
                                    // subtitle.
                                    val parts: Array<String> =
                                        items!!.get(h).split("@".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                    if (parts[2].toInt() == bookCursor!!.getString(2).toInt()) if (parts.size > 4) textoTitulos = "<b>" + parts[3] + "</b><br />" + parts[4] else textoTitulos = "<b>" + parts[3] + "</b>"
                                } catch (npe: NullPointerException) {
                                }
                            }
                        }
                    }
                    Log.v("Titulos 2", "$textoTitulos ")
                    model.titulo = textoTitulos
                    model.copyright = false
                    model.read = false
                    model.nvt = false
                    model.publicidade = false
                    model.audiocopy = false
                    model.corAccent = accentColor
                    model.getBookmarkBack = ThemeUtils.getBookmarkBackground(model.cores, hostContext)
                    model.getTextColor = ThemeUtils.getTextColor(model.cores, hostContext, themeMode)
                    verses!!.add(model)
                } catch (e: Exception) {
                    return "Done!"
                }
                i++
            }
            try {
                val model = ModelVerses()
                model.read = true
                model.copyright = false
                model.audiocopy = false
                model.cap = chapter
                model.livro = currentBook
                model.linguaBan = language
                model.readkey = readKey
                model.readtotalkey = readTotalKey
                model.readchapter = readChapter
                model.nvt = false
                model.publicidade = false
                verses!!.add(model)
                if (language.contentEquals("nvt")) {
                    val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    var vText = "Adquira a versão física da NVT"
                    var vLink = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=YOUR_AFFILIATE_TAG"
                    // Remote config text and link replace the defaults only when they are not
                    // empty.
                    if (firebaseRemoteConfig.getString("nvttext").isNotEmpty()) {
                        vText = firebaseRemoteConfig.getString("nvttext")
                    }
                    if (firebaseRemoteConfig.getString("nvtlink").isNotEmpty()) {
                        vLink = firebaseRemoteConfig.getString("nvtlink")
                    }
                    // getLong gives 0 for a key with no value, and that becomes the offer's font
                    // size.
                    val textSize = firebaseRemoteConfig.getLong("nvtTextSize")
                    val model2 = ModelVerses()
                    model2.read = false
                    model2.audiocopy = false
                    model2.copyright = false
                    model2.texto = vText
                    model2.textoHTML = HtmlCompat.fromHtml(vText, 0)
                    model2.fonte = textSize.toFloat()
                    model2.titulo = vText
                    // The offer row carries its link in readkey.
                    model2.readkey = vLink
                    model2.nvt = true
                    model2.publicidade = false
                    verses!!.add(model2)
                }
                // The ad slot is added only when the app is not ad-free and showAds is set.
                if (!isAdFree && showAds) {
                    val modelZero = ModelVerses()
                    modelZero.read = false
                    modelZero.audiocopy = false
                    modelZero.copyright = false
                    modelZero.nvt = false
                    modelZero.publicidade = true
                    modelZero.cap = chapter
                    modelZero.livro = currentBook
                    modelZero.linguaBan = language
                    modelZero.readkey = readKey
                    modelZero.readtotalkey = readTotalKey
                    modelZero.readchapter = readChapter
                    modelZero.estudos = false
                    verses!!.add(modelZero)
                }
                if (language.contentEquals("ara")) {
                    val hidePrev = ModelVerses()
                    hidePrev.copyright = false
                    hidePrev.audiocopy = true
                    hidePrev.read = false
                    hidePrev.nvt = false
                    hidePrev.linguaBan = language
                    hidePrev.publicidade = false
                    hidePrev.texto = ThemeUtils.getAudioCopyright(language, hostContext)
                    hidePrev.textoHTML = HtmlCompat.fromHtml(hidePrev.texto, 0)
                    verses!!.add(hidePrev)
                }
                val modelZero = ModelVerses()
                modelZero.copyright = true
                modelZero.audiocopy = false
                modelZero.read = false
                modelZero.nvt = false
                modelZero.linguaBan = language
                modelZero.publicidade = false
                modelZero.texto = ThemeUtils.getCopyright(language, hostContext)
                modelZero.textoHTML = HtmlCompat.fromHtml(modelZero.texto, 0)
                verses!!.add(modelZero)
            } catch (e: Exception) {
                return "Done!"
            }
            // Every path returns "Done!", so the result cannot tell a full build from one that
            // stopped early.
            return "Done!"
        }
    }

    companion object
}
