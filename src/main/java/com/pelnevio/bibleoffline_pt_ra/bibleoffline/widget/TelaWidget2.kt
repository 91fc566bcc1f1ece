package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import widgetprefs.WidgetPrefs

/**
 * Implementation of App Widget functionality.
 */
class TelaWidget2 : AppWidgetProvider() {

    /**
     * Same flow as TelaWidget, but rendering goes through VerseWidgetUpdater.
     */
    override fun onUpdate(context: Context,
                          appWidgetManager: AppWidgetManager,
                          appWidgetIds: IntArray) {
        val verse = VerseWidgetHelper.loadWidgetVerse(context)
        for (appWidgetId in appWidgetIds) {
            VerseWidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId, verse)
        }

    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Clears the stored option of each deleted widget, so no entry is left behind.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            WidgetPrefs.deleteWidgetPref(context, appWidgetId)
        }
    }

}
