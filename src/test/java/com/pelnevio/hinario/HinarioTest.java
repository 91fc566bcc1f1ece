/*
 * Walks the hymnal screens under Robolectric, passing each screen's started intent on to the next.
 * The path runs from the hymn view, to the index opened by tapping the hymn text, to the search
 * form whose submitted query opens a result list. The chosen hymn is read back from the Options
 * preferences: "hinoid" for the number and "hino" for the hymnal, as written by the row taps.
 * find() and texts() walk the view tree depth first. tapRow() builds whichever activity an intent
 * names, lays out its first RecyclerView and clicks a row. Both tests first store compra_noads as
 * true.
 */
package com.pelnevio.hinario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The hymnal, opened by the readers' "hinario" route: a hymn, the hymn index, search. */
@RunWith(HostRunner.class)
public class HinarioTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first, in child order. The root itself counts, and null comes back if no view of the
     * type is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Each TextView adds its text plus a newline. A TextView is treated as a leaf, and views of
     * other kinds add nothing.
     */
    private static String texts(View root) {
        if (root instanceof TextView) return ((TextView) root).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(texts(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }

    /** Starts the activity an intent names and taps the list row at position; the next started intent comes back. */
    private static Intent tapRow(Intent start, int position) throws ClassNotFoundException {
        // Loading the class from the component name lets any activity type be built, with the
        // start intent as its intent.
        Activity a = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
        RecyclerView list = find(a.getWindow().getDecorView(), RecyclerView.class);
        // Measuring and laying out makes the list bind its rows. A position that does not fit in
        // 1080x1920 has no view holder and would throw a NullPointerException here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsAHymnListsTheHymnalAndFindsAHymnByItsText() throws Exception {
        app.getSharedPreferences("Options", 0).edit().putBoolean("compra_noads", true).commit();
        HinarioMainActivity hymn = Robolectric.buildActivity(HinarioMainActivity.class, new Intent(app, HinarioMainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(hymn.getWindow().getDecorView()).contains("Desperta, minha alma"));
        // The first line of the hymn text must be focusable.
        assertTrue(((ViewGroup) hymn.findViewById(R.id.textLayout)).getChildAt(0).isFocusable());

        hymn.getWindow().getDecorView().findViewById(R.id.text).performClick();
        Intent index = shadowOf(hymn).getNextStartedActivity();
        // Row 1 is the second row of the index, and tapping it stores hinoid 2.
        Intent opened = tapRow(index, 1);
        assertEquals(2, app.getSharedPreferences("Options", 0).getInt("hinoid", 0));
        hymn = Robolectric.buildActivity(HinarioMainActivity.class, opened).setup().get();
        // Hymn 2's text contains "o Pastor me conduz", which the search below looks for.
        assertTrue(texts(hymn.getWindow().getDecorView()).contains("o Pastor me conduz"));

        // Resetting hinoid to 1 means the later 2 can only come from the search result tap.
        app.getSharedPreferences("Options", 0).edit().putInt("hinoid", 1).commit();
        hymn.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_search));
        Intent search = shadowOf(hymn).getNextStartedActivity();
        HinarioBuscaActivity form = Robolectric.buildActivity(HinarioBuscaActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // submit=true sends the query, and the form starts the result list read on the next line.
        find(form.getWindow().getDecorView(), SearchView.class).setQuery("Pastor", true);
        tapRow(shadowOf(form).getNextStartedActivity(), 0);
        assertEquals(2, app.getSharedPreferences("Options", 0).getInt("hinoid", 0));
    }

    @Test
    public void searchFindsHymnsInTheChosenHymnal() throws Exception {
        app.getSharedPreferences("Options", 0).edit().putBoolean("compra_noads", true).commit();
        HinarioBuscaActivity form = Robolectric.buildActivity(HinarioBuscaActivity.class, new Intent(app, HinarioBuscaActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each pair is a hymnal code and a query. The code picks its radio button, and the first
        // result must be hymn 2 of that hymnal.
        for (String[] hymnal : new String[][] {{"nc", "rocha"}, {"hcc", "rio"}}) {
            form.findViewById(hymnal[0].equals("nc") ? R.id.radioNc : R.id.radioHcc).performClick();
            find(form.getWindow().getDecorView(), SearchView.class).setQuery(hymnal[1], true);
            tapRow(shadowOf(form).getNextStartedActivity(), 0);
            // "hino" holds the chosen hymnal's code, so the radio choice must be stored with the
            // hymn.
            assertEquals(hymnal[0], app.getSharedPreferences("Options", 0).getString("hino", null));
            assertEquals(2, app.getSharedPreferences("Options", 0).getInt("hinoid", 0));
        }
    }
}
