package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget

import com.pelnevio.bibleoffline_pt_ra.R
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Color
import android.widget.RemoteViews
import widgetprefs.WidgetPrefs

object VerseWidgetUpdater {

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

        // Only darkback and lightback are handled. Other values keep the layout's colours, and
        // darkback leaves the label colour unchanged.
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

        val intent = VerseWidgetHelper.createVerseIntent(context, "myOnClickTag", bibleVar, appWidgetId)
        views.setOnClickPendingIntent(R.id.widgetlo, intent)

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }


}
