package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget

import com.pelnevio.bibleoffline_pt_ra.R
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import androidx.core.text.HtmlCompat
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash
import database.BibleDatabaseHelper
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import app.adapters2.ThemeUtils
import widgetprefs.WidgetPrefs

object VerseWidgetHelper {

    /**
     * Always returns a BibleVerse. On any exception, or when the query gives no cursor, it falls
     * back to book code 01O, Gen 1.1, with empty text and the theme value read from prefs. The
     * database helper is closed in finally on every path.
     */
    fun loadWidgetVerse(
        context: Context,
        isDayVerse: Boolean = false
    ): TelaWidget.BibleVerse {
        val prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
        val defaultVersion = context.resources.getString(R.string.default_bible_version)
        val version = prefs.getString("versaob", defaultVersion)
        val themePublic = prefs.getInt("escolheumenu", 1)
        val abbre = ThemeUtils.getBookAbbreviations(version, context)

        val helper = BibleDatabaseHelper(context)
        // Failures in createDatabase and openDatabase are caught separately, so the query still
        // runs and any error it raises is absorbed by the outer catch.
        try {
            helper.createDatabase()
        } catch (e: IOException) {
            print(e)
        }
        try {
            helper.openDatabase()
        } catch (e: SQLException) {
            print(e)
        }

        return try {

            val widgetList = context.resources.getStringArray(R.array.widgetsuper).toList()
            // This value is drawn even for the day verse. An empty array makes nextInt throw,
            // which ends in the fallback verse.
            val randomInt = Random().nextInt(widgetList.size)
            // Verse of the day uses the day of the year, otherwise a random entry
            val part = widgetList[if (isDayVerse) {
                // Day-of-year pattern "D" is 1-based, so 1 January maps to index 0 and 31 December
                // of a leap year to 365. If the array is shorter than the index, the lookup throws
                // and the fallback is returned.
                SimpleDateFormat("D", Locale.US).format(Date()).toInt() - 1
            } else randomInt]
            // Entries are pipe-separated, and parts 0, 1 and 2 are matched against livro, capitulo
            // and versiculo. Trailing empty fields are dropped, so an entry with fewer than three
            // fields throws on indexing and falls back.
            val stringParts = part.split("\\|".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

            val db: SQLiteDatabase? = helper.writableDatabase
            val c = db?.query(
                "bible",
                arrayOf("livro", "capitulo", "versiculo", "texto"),
                "livro = '${stringParts[0]}' and capitulo = '${stringParts[1]}' and versiculo = '${stringParts[2]}'",
                null,
                null,
                null,
                null
            )
            return if (c != null) c.use {
                // Only the first matching row is read. With no matching row, getString throws and
                // the catch supplies the fallback.
                c.moveToPosition(0)
                val firstU = c.getString(0) ?: "01O"
                // The display name is the version's abbreviation at the index
                // ThemeUtils.getBookIndex gives for the stored book code. "Gen" is used only when
                // the list or that element is null.
                val secondU = abbre?.get(ThemeUtils.getBookIndex(c.getString(0))) ?: "Gen"
                val thirdU = c.getString(1) ?: "1"

                val fourthU = c.getString(2) ?: "1"
                // Cleanup runs in this order: the replacement character becomes "à", "{~}" markers
                // are removed, then everything between <n> and </n> is deleted. The empty tags are
                // left for HTML parsing.
                val fifthU = (c.getString(3) ?: "")
                    .replace("\uFFFD", "à")
                    .replace("{~}", "")
                    .replace("(?<=<n>).*?(?=</n>)".toRegex(), "")

                // fromHtml returns a Spanned, and the string template below keeps only its plain
                // text.
                val textTrimmed =
                    HtmlCompat.fromHtml(fifthU, HtmlCompat.FROM_HTML_MODE_LEGACY)

                TelaWidget.BibleVerse(
                    firstU,
                    secondU,
                    thirdU,
                    fourthU,
                    "$textTrimmed",
                    themePublic
                )

            } else {
                TelaWidget.BibleVerse("01O", "Gen", "1", "1", "", themePublic)
            }
        } catch (_: Exception) {
            TelaWidget.BibleVerse("01O", "Gen", "1", "1", "", themePublic)
        } finally {
            helper.close()
        }
    }

    /**
     * Passes bok, the stored book code, as "livrow" rather than the display name livro, along with
     * cap and ver. The flags are chosen the same way as in
     * DayVerseWidgetUpdater.createActivityIntent.
     */
    fun createVerseIntent(
        context: Context?,
        action: String?,
        bibleVar: TelaWidget.BibleVerse,
        requestCode: Int
    ): PendingIntent {
        val intent = Intent(context, Splash::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("livrow", bibleVar.bok)
        intent.putExtra("capw", bibleVar.cap)
        intent.putExtra("verw", bibleVar.ver)
        intent.action = action

        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 201326592 else PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(context, requestCode, intent, flags)
    }

    /**
     * Label example: "Gen - 1.3". Only darkback and lightback change colours; any other choice
     * keeps the layout's colours, and darkback leaves the label colour unset. The whole widget
     * area is the click target.
     */
    fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        bibleVar: TelaWidget.BibleVerse
    ) {
        val labelColorId = WidgetPrefs.loadWidgetPref(context, appWidgetId)
        val label = "${bibleVar.livro} - ${bibleVar.cap}.${bibleVar.ver}"

        val views = RemoteViews(context.packageName, R.layout.widget_layout)
        views.setTextViewText(R.id.appwidget_text1, label)
        views.setTextViewText(R.id.appwidget_text2, bibleVar.texto)

        when (labelColorId) {
            R.id.darkback -> {
                views.setTextColor(R.id.appwidget_text2, Color.WHITE)
                views.setInt(R.id.widgetlo, "setBackgroundColor", Color.BLACK)
            }

            R.id.lightback -> {
                views.setTextColor(R.id.appwidget_text2, Color.BLACK)
                views.setTextColor(R.id.appwidget_text1, Color.BLACK)
                views.setInt(R.id.widgetlo, "setBackgroundColor", Color.WHITE)
            }
        }

        val intent = createVerseIntent(context, "myOnClickTag", bibleVar, appWidgetId)
        views.setOnClickPendingIntent(R.id.widgetlo, intent)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

}
