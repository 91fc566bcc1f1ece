package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import widgetprefs.WidgetPrefs

/**
 * Implementation of App Widget functionality.
 */
class VersiculoDiaWidget : AppWidgetProvider() {

    /**
     * The day verse is loaded once with the true flag, and every ID in the batch shows it.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        val verse = VerseWidgetHelper.loadWidgetVerse(context, true)
        for (appWidgetId in appWidgetIds) {
            DayVerseWidgetUpdater.updateDayWidget(context, appWidgetManager, appWidgetId, verse)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Deletes the stored option of each removed widget, keeping prefs in step with live widgets.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            WidgetPrefs.deleteWidgetPref(context, appWidgetId)
        }
    }

}
