/*
 * Drives the media screens under Robolectric and feeds them data in three ways: Remote Config
 * values written to remote_config.json in the files dir, a LocalFileServer over a temp folder, and
 * FirebaseDatabase values. settle() drains the main looper again and again, with short sleeps, so
 * loads on other threads can post back. routed() lets MainNewFragment act on a "classw" extra and
 * returns the intent it starts. Each test then checks that intent's target and builds the activity
 * from it. Each test then waits for the adapter and reads the laid-out rows or pages.
 */
package com.pelnevio.bibleoffline_pt_ra.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters2.PagerFragmentAdapter;
import app.adapters2.ThemeUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.reels.ReelsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation;

import fileserver.LocalFileServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The media screens: daily reels, video playlists and the Talmidim plan. */
@RunWith(HostRunner.class)
public class MediaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Eight rounds of idle plus 25 ms sleeps give background work time to finish and post its
     * results. One idle() only runs what is already queued.
     */
    private static void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException ignored) { }
        }
    }

    /**
     * Each call replaces the whole file, so a later call drops the keys an earlier one wrote. The
     * JSON is stored as its text in UTF-8.
     */
    private void config(JSONObject values) throws Exception {
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The screen the reader's push router (extra classw) opens. */
    private Intent routed(String classw) {
        // The route is read from the host activity's intent extra. commitNow attaches the fragment
        // at once, and settle lets it act before the started intent is read. That intent is null
        // if nothing was started.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class, new Intent().putExtra("classw", classw)).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainNewFragment()).commitNow();
        settle();
        return shadowOf(host).getNextStartedActivity();
    }

    /** Reels start at the requested verse; a zero ad interval from Remote Config inserts no ad slots. */
    @Test
    public void reelsOpenAtTheRequestedVerseWithEveryDayOnce() throws Exception {
        JSONArray codes = new JSONArray();
        // 366 codes, one per day. Index 40 holds the requested verse and every other index holds
        // "19O_1_" followed by index + 1.
        for (int i = 0; i < 366; i++) codes.put(i == 40 ? "43N_3_16" : "19O_1_" + (i + 1));
        // The biblereels value is itself a JSON string that wraps the string_cod array, so it is
        // encoded twice.
        config(new JSONObject().put("biblereels", new JSONObject().put("string_cod", codes).toString()));
        // capd goes in as an int while verd goes in as a String.
        Intent intent = new Intent(app, ReelsActivity.class).putExtra("livrod", "43N").putExtra("capd", 3).putExtra("verd", "16");
        ReelsActivity activity = Robolectric.buildActivity(ReelsActivity.class, intent).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // Polls up to 200 settle rounds of about 200 ms each, so the wait is roughly 40 s at most.
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) settle();

        assertNotNull("the reels load", pager.getAdapter());
        // No ad items are added, so the count equals the 366 codes.
        assertEquals(366, pager.getAdapter().getItemCount());
        // The ViewPager2's first child is its inner RecyclerView. Position 0 shows the requested
        // verse even though its code sits at index 40.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(0);
        assertEquals(activity.livros[ThemeUtils.getBookIndex("43N")] + " 3:16", ((TextView) page.findViewById(R.id.reel_title)).getText().toString());
        // Day index 40 is the 41st day: January's 31 days leave 10, which gives the 10th of
        // February.
        assertEquals("10 - Feb", ((TextView) page.findViewById(R.id.reel_date)).getText().toString());
        // The default here is true, so false shows that the activity wrote the flag.
        assertFalse(app.getSharedPreferences("Options", 0).getBoolean("firstreels", true));
    }

    /** A playlist from the push route lists its public videos; a tap plays the video. */
    @Test
    public void playlistListsPublicVideosAndATapPlaysIt() throws Exception {
        File root = Files.createTempDirectory("served").toFile();
        // The playlist file for route "miaf" is served at res/xml/miaf.json under the root, and
        // the root's URL becomes the "host" config value.
        new File(root, "res/xml").mkdirs();
        JSONArray items = new JSONArray();
        // Two entries: one titled "Private video" and one with a non-ASCII title. The list must
        // keep only the second.
        for (String[] v : new String[][]{{"Private video", "x0"}, {"Missões na Ásia", "abc123"}}) {
            items.put(new JSONObject().put("snippet", new JSONObject().put("title", v[0]).put("description", "d")
                    .put("resourceId", new JSONObject().put("videoId", v[1]))
                    .put("thumbnails", new JSONObject().put("standard", new JSONObject().put("url", "")))));
        }
        Files.write(new File(root, "res/xml/miaf.json").toPath(), new JSONObject().put("items", items).toString().getBytes(StandardCharsets.UTF_8));
        // try-with-resources stops the server when the test ends, even if it fails.
        try (LocalFileServer server = LocalFileServer.start(root)) {
            config(new JSONObject().put("host", server.url()));
            Intent intent = routed("miaf");
            assertEquals(ProfetizandoMainActivity.class.getName(), intent.getComponent().getClassName());
            ProfetizandoMainActivity activity = Robolectric.buildActivity(ProfetizandoMainActivity.class, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            for (int i = 0; i < 200 && list.getAdapter() == null; i++) settle();

            assertEquals(1, list.getAdapter().getItemCount());
            // A RecyclerView creates no rows until it is measured and laid out, so getChildAt(0)
            // needs these two calls.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.getChildAt(0).performClick();
            // The tap starts a view intent whose data is the YouTube watch URL built from videoId
            // abc123.
            assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    /** The Talmidim plan gets one tab per day of talmidim/total; each page lists that day's readings. */
    @Test
    public void talmidimShowsOneTabPerDayWithItsReadings() {
        // The plan length comes from talmidim/total; 3 must give three tabs.
        FirebaseDatabase.getInstance().getReference("talmidim/total").setValue(3);
        Intent intent = routed("talmidim");
        assertEquals(TalmidimActivityAnimation.class.getName(), intent.getComponent().getClassName());
        TalmidimActivityAnimation activity = Robolectric.buildActivity(TalmidimActivityAnimation.class, intent).setup().get();
        settle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Day numbers are zero-padded to two digits, so day 1 is labelled "01".
        assertEquals("01", tabs.getTabAt(0).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        settle();
        // requireView throws until the fragment's view exists, hence the settle after
        // setCurrentItem.
        RecyclerView day = ((PagerFragmentAdapter) pager.getAdapter()).getItem(0).requireView().findViewById(R.id.rootview);
        day.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        day.layout(0, 0, 480, 800);
        String[] books = app.getResources().getStringArray(R.array.livros_pt);
        // Expects day 1's first reading to be the book at index 39 of livros_pt, followed by "
        // 4:18-22".
        assertEquals(books[39] + " 4:18-22", ((TextView) day.getChildAt(0).findViewById(R.id.text_plan)).getText().toString());
    }
}
