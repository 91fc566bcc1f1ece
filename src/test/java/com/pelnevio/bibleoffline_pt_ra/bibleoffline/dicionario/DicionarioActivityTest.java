/*
 * Checks the dictionary screen end to end against a temporary local file server. The test builds a
 * small SQLite dictionary under a served folder and points the app's remote config at the server.
 * It then waits for the list, filters it through the activity's query callback and clicks a row to
 * jump to a verse. The shared "Options" preferences carry both the setup (version and ad flag) and
 * the result of the click (book, chapter, verse).
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import fileserver.LocalFileServer;

@RunWith(HostRunner.class)
public class DicionarioActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A version outside Portuguese downloads the dictionary from the base URL, lists it, filters it and opens a term's verse. */
    @Test
    public void downloadsListsSearchesAndOpensTheVerse() throws Exception {
        File root = Files.createTempDirectory("served").toFile();
        new File(root, "dicionario").mkdir();
        // The served file is a plain SQLite database whatever its extension; its three rows give
        // the counts asserted below.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(root, "dicionario/libplayservices.jpg"), null);
        db.execSQL("CREATE TABLE dicionario (termo TEXT, descricao TEXT)");
        db.execSQL("INSERT INTO dicionario VALUES ('Bethel', 'Genesis 28:19'), ('Abraham', 'Genesis 12:1'), ('Bethlehem', 'Micah 5:2')");
        db.close();
        SharedPreferences prefs = app.getSharedPreferences("Options", 0);
        // commit() writes synchronously, so the version and flag are in place before the activity
        // is built; "kjv" is the version outside Portuguese that this scenario needs.
        prefs.edit().putString("versaob", "kjv").putBoolean("compra_noads", true).commit();

        try (LocalFileServer server = LocalFileServer.start(root)) {
            // The config has to be written before the activity is built, and only after the server
            // has started, because the server's URL becomes the host.
            Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                    ("{\"host\": \"" + server.url() + "\"}").getBytes(StandardCharsets.UTF_8));
            DicionarioActivity activity = Robolectric.buildActivity(DicionarioActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            // Polls up to 200 times at 25 ms, about five seconds of real time, and idles the main
            // looper each time so that results posted back from the download are delivered; it
            // stops as soon as an adapter appears.
            for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("the downloaded dictionary is listed", list.getAdapter());
            assertEquals(3, list.getAdapter().getItemCount());

            // The filter is case-insensitive: "beth" matches Bethel and Bethlehem but not Abraham,
            // and an empty query restores all three rows.
            activity.onQueryTextChange("beth");
            assertEquals(2, list.getAdapter().getItemCount());
            activity.onQueryTextChange("");
            assertEquals(3, list.getAdapter().getItemCount());

            // A RecyclerView has no child views until it is measured and laid out, so
            // getChildAt(0) would be null without this pass.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            // The first row is the Abraham entry, described as Genesis 12:1, so the rows are
            // ordered by term and not by insertion. The click stores that reference as book "01O",
            // chapter 12, verse 1 before starting the drawer activity.
            list.getChildAt(0).performClick();
            assertEquals("01O", prefs.getString("livro", null));
            assertEquals(12, prefs.getInt("cap", 0));
            assertEquals(1, prefs.getInt("ver", 0));
            assertEquals(YourAppMainActivityDrawer.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
