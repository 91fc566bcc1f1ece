/*
 * Checks the themes flow: the theme list starts with three entries, a tapped theme opens its verse
 * screen with a word and a verse reference as extras, and that screen shows one row with the
 * reference label and the verse text. A helper measures and lays out each RecyclerView at a fixed
 * size so that row views exist before they are clicked or read.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapters2.ThemeUtils;

@RunWith(HostRunner.class)
public class TemasTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without measure and layout a RecyclerView under Robolectric has no child views; 480×2000
     * exact pixels is enough room for every row this test reads.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Themes are listed in order; a theme opens its verses, read from the Bible with their references. */
    @Test
    public void themeOpensItsVerses() {
        // The compra_noads flag is set in Options before launch.
        app.getSharedPreferences("Options", 0).edit().putBoolean("compra_noads", true).commit();
        // on a device the Facebook SDK starts itself through the provider its library manifest declares
        com.facebook.FacebookSdk.sdkInitialize(app);
        TemasMainActivity main = Robolectric.buildActivity(TemasMainActivity.class).setup().get();
        RecyclerView themes = laidOut(main, R.id.list);
        // Three themes are listed, and child 0 is the first, so its extras are those of "Amor de
        // Deus".
        assertEquals(3, themes.getAdapter().getItemCount());
        themes.getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TemasInsideActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Amor de Deus", opened.getStringExtra("palavra"));
        // The verse reference is book code, chapter and verse range joined by underscores: book
        // 43N, chapter 1, verses 1 to 2.
        assertEquals("43N_1_1-2", opened.getStringExtra("verses"));

        // The intent captured from the list is replayed to build the inside screen, so it gets
        // exactly the extras the list sent.
        TemasInsideActivity inside = Robolectric.buildActivity(TemasInsideActivity.class, opened).setup().get();
        RecyclerView verses = laidOut(inside, R.id.recycler_view);
        assertEquals(1, verses.getAdapter().getItemCount());
        View row = verses.getChildAt(0);
        // Book names come from a zero-based array, so book code 43N is index 42; the label joins
        // that name with "1:1-2".
        String john = ThemeUtils.getBookNames("nvi", app)[42];
        assertEquals(john + " 1:1-2", ((TextView) row.findViewById(R.id.save_note)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.textoversiculo)).getText().toString().trim().isEmpty());
    }
}
