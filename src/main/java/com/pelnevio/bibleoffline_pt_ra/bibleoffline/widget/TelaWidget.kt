package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import widgetprefs.WidgetPrefs

/**
 * Implementation of App Widget functionality.
 */
class TelaWidget : AppWidgetProvider() {

    /**
     * The verse is loaded once and every widget ID in this batch shows the same verse.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        val verse = VerseWidgetHelper.loadWidgetVerse(context)
        for (appWidgetId in appWidgetIds) {
            VerseWidgetHelper.updateWidget(context, appWidgetManager, appWidgetId, verse)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Removes each deleted widget's stored option, so no entry outlives its widget.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            WidgetPrefs.deleteWidgetPref(context, appWidgetId)
        }
    }

    /**
     * Holds one verse's fields as strings, plus the stored home-screen choice as an Int.
     */
    data class BibleVerse(
        val bok: String,
        val livro: String,
        val cap: String,
        val ver: String,
        val texto: String,
        val escolheumenu: Int
    )

}
