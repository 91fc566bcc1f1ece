/*
 * Tests the verse-of-the-day screen and the devotionals list. The shown reference is rebuilt from
 * the "daysarray" resource by day of the year, with the book name taken from ThemeUtils. The tests
 * step forward and back through the days, open the reader at the verse, and let a Remote Config
 * file override the day or supply the list. A `@Before` step starts the Facebook SDK and marks ads
 * as bought before each screen is built.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.adapters2.ThemeUtils;

@RunWith(HostRunner.class)
public class VerseDayActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Pattern "D" is the day of the year, starting at 1 (1 to 366), captured once when the test
     * instance is created.
     */
    private final int today = Integer.parseInt(new SimpleDateFormat("D", Locale.US).format(new Date()));

    @Before
    public void noAds() {
        // on a device the Facebook SDK starts itself through the provider its library manifest declares
        com.facebook.FacebookSdk.sdkInitialize(app);
        // With "compra_noads" true, the screens take their no-ads path.
        app.getSharedPreferences("Options", 0).edit().putBoolean("compra_noads", true).commit();
    }

    /** The reference daysarray gives for a day of the year (1-based): "Book - chapter.verse: ". */
    private String referenceFor(int day) {
        // Each entry is split on "|" into book code, chapter and verse. Day 1 reads index 0.
        String[] entry = app.getResources().getStringArray(R.array.daysarray)[day - 1].split("\\|");
        // The book code is turned into an index into the "nvi" book names, so the expected name
        // matches what the screen shows.
        String book = ThemeUtils.getBookNames("nvi", app)[ThemeUtils.getBookIndex(entry[0])];
        // For chapter 3, verse 16 this gives "<book> - 3.16: ". The screen's text must start with
        // it.
        return book + " - " + entry[1] + "." + entry[2] + ": ";
    }

    private String shown(VerseDayActivity activity) {
        return ((TextView) activity.findViewById(R.id.subtitleText)).getText().toString();
    }

    /** Today's verse comes from daysarray by day of the year; next/previous day step through it; a tap opens the reader there. */
    @Test
    public void showsTheDaysVerseStepsDaysAndOpensIt() {
        VerseDayActivity activity = Robolectric.buildActivity(VerseDayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, shown(activity).startsWith(referenceFor(today)));
        // The text must not end right after the reference, so the verse text was appended.
        assertEquals(false, shown(activity).endsWith(": "));

        // Day 366 wraps to 1. Any other day simply adds 1.
        int next = today >= 366 ? 1 : today + 1;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.verseday_forward));
        assertEquals(true, shown(activity).startsWith(referenceFor(next)));
        // Two steps back from the next day land on the day before today.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.verseday_backward));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.verseday_backward));
        // Day 1 wraps back to 365, matching what the screen shows when stepping back from day 1.
        int previous = today <= 1 ? 365 : today - 1;
        assertEquals(true, shown(activity).startsWith(referenceFor(previous)));

        // Tapping the verse stores its book code in "livro" and its chapter in "cap", then opens
        // the main drawer screen at that place.
        activity.findViewById(R.id.subtitleText).performClick();
        String[] entry = app.getResources().getStringArray(R.array.daysarray)[previous - 1].split("\\|");
        assertEquals(entry[0], app.getSharedPreferences("Options", 0).getString("livro", null));
        assertEquals(Integer.parseInt(entry[1]), app.getSharedPreferences("Options", 0).getInt("cap", 0));
        assertEquals(YourAppMainActivityDrawer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Remote Config `verseday` names the verse for its dates over daysarray. */
    @Test
    public void remoteConfigOverridesTheDay() throws Exception {
        // Today's date in the form the override's "verseday_date" array holds.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String verseday = "{\"verseday_date\":[\"" + date + "\"],\"verseday_livro\":[\"19O\"],\"verseday_cap\":[23],\"verseday_ver\":[\"4\"]}";
        // The "verseday" value is stored as a quoted JSON string, not a nested object, so the
        // screen must parse it a second time.
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                ("{\"verseday\": " + org.json.JSONObject.quote(verseday) + "}").getBytes(StandardCharsets.UTF_8));
        VerseDayActivity activity = Robolectric.buildActivity(VerseDayActivity.class).setup().get();
        // The override's book must be the one at index 18 of the "nvi" names, with chapter 23,
        // verse 4.
        String book = ThemeUtils.getBookNames("nvi", app)[18];
        assertEquals(true, shown(activity).startsWith(book + " - 23.4: "));
    }

    /** The devotionals screen lists Remote Config's `devocionaislista`; the "devocional" card opens the verse of the day. */
    @Test
    public void devotionalsAreListedAndOneOpens() throws Exception {
        // Parallel arrays, where each index is one devotional: code, playlist id, title and
        // subtitle.
        String list = "{\"devocionais_cod\":[\"devocional\",\"louvor\"],\"devocionais_playlistid\":[\"PL1\",\"PL2\"],"
                + "\"devocionais_title\":[\"Palavra do dia\",\"Louvores\"],\"devocionais_subtitle\":[\"Um versículo por dia\",\"Canções\"]}";
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                ("{\"devocionaislista\": " + org.json.JSONObject.quote(list) + "}").getBytes(StandardCharsets.UTF_8));
        DevocionaisActivity activity = Robolectric.buildActivity(DevocionaisActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        // An exact 1080 by 1920 size is laid out so the list binds its rows.
        recycler.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Row 0 is the "devocional" entry, so tapping it opens the verse of the day.
        android.view.View card = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Palavra do dia", ((TextView) card.findViewById(R.id.destaque_title)).getText().toString());
        card.performClick();
        assertEquals(VerseDayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
