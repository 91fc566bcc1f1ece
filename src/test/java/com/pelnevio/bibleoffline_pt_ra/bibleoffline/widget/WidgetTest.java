/*
 * Places each app widget through Robolectric's AppWidgetManager shadow, which creates the provider
 * and runs its update, and then reads the text views of the rendered layout. The configure screens
 * are launched with the configure action and a widget id, or with no id at all. The tests then
 * check the background saved through WidgetPrefs, the activity result, and for the day-verse
 * widget the text colour drawn after configuration.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelnevio.bibleoffline_pt_ra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.android.controller.ActivityController;

import widgetprefs.WidgetPrefs;

@RunWith(HostRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host places the widget: onUpdate shows a verse of widgetsuper read from the bundled Bible. */
    @Test
    public void verseWidgetShowsAVerseFromTheBible() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget instantiates the provider and runs its update for the new id; getViewFor
        // returns the inflated layout as it was rendered.
        int id = shadowOf(manager).createWidget(TelaWidget.class, R.layout.widget_layout);
        View view = shadowOf(manager).getViewFor(id);
        String label = ((TextView) view.findViewById(R.id.appwidget_text1)).getText().toString();
        String text = ((TextView) view.findViewById(R.id.appwidget_text2)).getText().toString();
        assertFalse("the fallback verse has no text", text.isEmpty());
        // The label must be a name, " - ", then chapter and verse joined by a dot, such as "X -
        // 3.16".
        assertTrue(label, label.matches(".+ - \\d+\\.\\d+"));
    }

    /** The configure screen the host opens saves the chosen background for that widget and accepts it. */
    @Test
    public void configureScreenSavesTheChosenBackground() {
        // A real widget id is created first, because the configure screen keys the saved
        // background to that id.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TelaWidget.class, R.layout.widget_layout);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<TelaWidget3ConfigureActivity> c =
                Robolectric.buildActivity(TelaWidget3ConfigureActivity.class, intent).setup();
        Activity activity = c.get();
        // Picking the light background only marks the choice; the confirm click saves it and sets
        // the result.
        activity.findViewById(R.id.lightback).performClick();
        activity.findViewById(R.id.confirm_button).performClick();

        // The stored value is the view id of the chosen option itself, here R.id.lightback.
        assertEquals(R.id.lightback, WidgetPrefs.INSTANCE.loadWidgetPref(app, id));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent hands the same widget id back to the host, with -1 as the default if
        // the extra is missing.
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
    }

    /** Without a widget id the configure screen closes and saves nothing. */
    @Test
    public void configureScreenWithoutWidgetIdCancels() {
        // The activity is built with no intent extras, so there is no widget id; it must finish
        // during setup with RESULT_CANCELED.
        Activity activity = Robolectric.buildActivity(VersiculoDiaWidgetConfigureActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** The twin widget renders through its own updater: a verse of widgetsuper with its label. */
    @Test
    public void secondVerseWidgetShowsAVerse() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // TelaWidget2 renders into the same widget_layout, so the same two text ids and label
        // pattern apply.
        View view = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(TelaWidget2.class, R.layout.widget_layout));
        assertFalse(((TextView) view.findViewById(R.id.appwidget_text2)).getText().toString().isEmpty());
        assertTrue(((TextView) view.findViewById(R.id.appwidget_text1)).getText().toString().matches(".+ - \\d+\\.\\d+"));
    }

    /** The day-verse widget, configured by its screen, shows today's verse of widgetsuper on the chosen light panel. */
    @Test
    public void dayVerseWidgetShowsTodaysVerseOnTheChosenPanel() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The day-verse widget uses its own layout, day_widgetverse, and is configured through its
        // own configure activity.
        int id = shadowOf(manager).createWidget(VersiculoDiaWidget.class, R.layout.day_widgetverse);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity activity = Robolectric.buildActivity(VersiculoDiaWidgetConfigureActivity.class, intent).setup().get();
        activity.findViewById(R.id.lightback).performClick();
        activity.findViewById(R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The view is read again after confirm, so it reflects the update made once the background
        // was chosen.
        TextView text = shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_text2);
        assertFalse("today's verse has no text", text.getText().toString().isEmpty());
        // On the light panel the verse text is drawn in black.
        assertEquals(android.graphics.Color.BLACK, text.getCurrentTextColor());
    }
}
