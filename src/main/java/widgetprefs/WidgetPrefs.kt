package widgetprefs

import android.content.Context

/** The background option (the chosen radio button's id) saved per home-screen widget. */
object WidgetPrefs {
    private const val PREFS_NAME = "widgetprefs"
    private const val PREF_PREFIX_KEY = "appwidget_"

    fun saveWidgetPref(context: Context, appWidgetId: Int, value: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putInt(PREF_PREFIX_KEY + appWidgetId, value).apply()
    }

    /** The saved option, or -1 (none checked) when the widget has none. */
    fun loadWidgetPref(context: Context, appWidgetId: Int): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREF_PREFIX_KEY + appWidgetId, -1)

    fun deleteWidgetPref(context: Context, appWidgetId: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .remove(PREF_PREFIX_KEY + appWidgetId).apply()
    }
}
