/*
 * Builds the RemoteViews for the verse-of-the-day widget and pushes them to one widget instance.
 * updateDayWidget reads the colour preference for that widget, fills the reference label and verse
 * text, and tints the text and icons. It then wires three click targets: the verse text uses
 * VerseWidgetHelper.createVerseIntent, and two share icons use createActivityIntent, so every tap
 * opens Splash.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget

import com.pelnevio.bibleoffline_pt_ra.R
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash
import widgetprefs.WidgetPrefs

object DayVerseWidgetUpdater {

    /**
     * Builds a PendingIntent that opens Splash with the given action and the tipointent value as
     * the "classw" extra. The widget id arrives as requestCode, so each widget instance gets its
     * own PendingIntent.
     */
    fun createActivityIntent(
        context: Context?,
        action: String?,
        tipointent: String,
        requestCode: Int
    ): PendingIntent {
        val intent = Intent(context, Splash::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("classw", tipointent)
        intent.action = action

        // From Android S onward a literal flag value is used; earlier versions use
        // FLAG_UPDATE_CURRENT, so an existing PendingIntent gets the new extras.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 201326592 else PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(context, requestCode, intent, flags)
    }


    fun updateDayWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        bibleVar: TelaWidget.BibleVerse
    ) {
        val labelColorId = WidgetPrefs.loadWidgetPref(context, appWidgetId)
        // Example: livro "Gen", cap "1", ver "3" gives "Gen 1.3", with no dash, unlike the label
        // in the standard widget layout.
        val label = "${bibleVar.livro} ${bibleVar.cap}.${bibleVar.ver}"

        val views = RemoteViews(context.packageName, R.layout.day_widgetverse)
        views.setTextViewText(R.id.appwidget_text1, label)
        views.setTextViewText(R.id.appwidget_text2, bibleVar.texto)

        // Any stored choice other than lightback, including an unset or unknown value, gives white
        // text on a black background.
        val color = if (labelColorId != R.id.lightback) Color.WHITE else Color.BLACK
        val backgroundColor = if (labelColorId != R.id.lightback) Color.BLACK else Color.WHITE

        views.setTextColor(R.id.appwidget_text2, color)
        views.setTextColor(R.id.appwidget_text1, color)
        views.setTextColor(R.id.tex3, color)
        views.setInt(R.id.dsocialm, "setColorFilter", color)
        views.setInt(R.id.dverpinterest, "setColorFilter", color)
        views.setInt(R.id.dverselido, "setColorFilter", color)
        views.setInt(R.id.dverselistar, "setColorFilter", color)

        // With the mea choice the layout keeps its own background, but the text and icon tints
        // above still apply.
        if (labelColorId != R.id.mea) {
            views.setInt(R.id.widgetlo, "setBackgroundColor", backgroundColor)
        }

        val intentVerse = VerseWidgetHelper.createVerseIntent(context, "dayverse", bibleVar, appWidgetId)
        views.setOnClickPendingIntent(R.id.appwidget_text2, intentVerse)

        val intentShare =
            createActivityIntent(context, "dayshare", "versedayshare", appWidgetId)
        views.setOnClickPendingIntent(R.id.dverselido, intentShare)

        val intentImageShare =
            createActivityIntent(context, "dayimageshare", "versedayimgshare", appWidgetId)
        views.setOnClickPendingIntent(R.id.dverpinterest, intentImageShare)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

}
