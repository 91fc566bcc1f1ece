/*
 * Drives the history, font-settings and compare screens under Robolectric and checks what each
 * writes to the shared "Options" preferences or shows on screen. History entries are seeded as a
 * JSON string array before launch, so each screen reads its state from preferences when it starts.
 * The compare test serves copies of the bundled database from a local file server and points the
 * app at it through a config file. It then polls the main looper until background results reach
 * the list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import androidx.appcompat.app.AppCompatActivity;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history.HistoryActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class ReadingToolsTest {

    /**
     * Opens the private "Options" preferences, the store the activities under test read at launch
     * and write on save, so the tests seed and assert through it.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    @Test
    public void historyTapJumpsToTheVerseAndOpensHome() {
        // Each history entry is a book code, chapter, verse and a trailing field, joined by "@";
        // the second entry gives book "19O", chapter 23 and verse 1, which the assertions below
        // check.
        prefs().edit().putString("history", "[\"43N@3@16@1434724751\",\"19O@23@1@1434724751\"]").commit();
        AppCompatActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The row text for the second entry ends in " 23.1", chapter and verse joined by a dot;
        // the message argument prints the actual text on failure.
        assertTrue(list.getAdapter().getItem(1).toString(), list.getAdapter().getItem(1).toString().endsWith(" 23.1"));
        // Clicking position 1 (id 1) selects the second entry, so the reader's position should
        // become 19O, chapter 23, verse 1.
        list.performItemClick(null, 1, 1);
        assertEquals("19O", prefs().getString("livro", null));
        assertEquals(23, prefs().getInt("cap", 0));
        assertEquals(1, prefs().getInt("ver", 0));
        // The tap must also start the home drawer activity, so the reader lands on the chosen
        // verse.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), next.getComponent().getClassName());
    }

    /** Clearing the history twice in a row still lets the last undo bring the real history back. */
    @Test
    public void historyClearedTwiceIsRestoredByUndo() {
        String history = "[\"43N@3@16@1434724751\",\"19O@23@1@1434724751\"]";
        prefs().edit().putString("history", history).commit();
        AppCompatActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The same menu item is clicked twice in a row, so the second clear acts on a history that
        // is already empty.
        shadowOf(a).clickMenuItem(R.id.menu_backup);
        shadowOf(a).clickMenuItem(R.id.menu_backup);
        // Idling the main looper lets the snackbar be posted and shown before its action view is
        // looked up in the window.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(history, prefs().getString("history", null));
    }

    @Test
    public void fontSettingsSaveSizeThemeAndType() {
        // The new values only reach preferences when saveSettings is clicked, so the asserts come
        // after that click.
        android.app.Activity a = Robolectric.buildActivity(FontMainActivity.class).setup().get();
        ((SeekBar) a.findViewById(R.id.seekBarFontSize)).setProgress(24);
        ((Switch) a.findViewById(R.id.switchMode)).setChecked(true);
        // The third font option is stored as 2 under "fonte_tipo", which the assertion below
        // checks.
        a.findViewById(R.id.font_type_3).performClick();
        a.findViewById(R.id.saveSettings).performClick();
        // The slider progress of 24 is stored as the float 24f under "fonte", and the checked
        // switch is stored as 1 under "modo".
        assertEquals(24f, prefs().getFloat("fonte", 0), 0f);
        assertEquals(1, prefs().getInt("modo", 0));
        assertEquals(2, prefs().getInt("fonte_tipo", -1));
        assertTrue(a.isFinishing());
    }

    /**
     * Binds one row straight from the adapter without laying out the RecyclerView, which keeps
     * off-screen positions readable; the raw adapter type needs the suppressed warnings.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static android.widget.TextView shown(androidx.recyclerview.widget.RecyclerView list, int position) {
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // The row text is read through the card binding's textDate view.
        return app.binding.ItemCardTextBinding.bind(holder.itemView).textDate;
    }

    /** Compare lists the reader's verse, then each added version's, as the compare service reads them from the served version databases. */
    @Test
    public void compareShowsTheLocalVerseThenTheSelectedVersions() throws Exception {
        // A temporary directory acts as the server root; each selected version code gets a copy of
        // the bundled default_version.db at versions/<code>.jpg.
        java.io.File served = java.nio.file.Files.createTempDirectory("compare").toFile();
        new java.io.File(served, "versions").mkdirs();
        for (String code : new String[]{"acf", "kjv"})
            try (java.io.InputStream db = RuntimeEnvironment.getApplication().getAssets().open("default_version.db")) {
                java.nio.file.Files.copy(db, new java.io.File(served, "versions/" + code + ".jpg").toPath());
            }
        // Two codes are selected, so the list should hold three rows: the local verse, then acf,
        // then kjv.
        prefs().edit().putString("versoesselecionadas", "[\"acf\",\"kjv\"]").commit();
        // The server is closed by try-with-resources when the test ends, even after a failed
        // assertion.
        try (fileserver.LocalFileServer server = fileserver.LocalFileServer.start(served)) {
            // Writes remote_config.json into the app's files directory with the local server's url
            // under "host", so the compare screen fetches from this server.
            java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.json").toPath(),
                    ("{\"host\":\"" + server.url() + "\"}").getBytes("UTF-8"));
            // The extras ask for book 43N, chapter 1, verse 1.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar.CompareActivity.class)
                    .putExtra("verd", 1).putExtra("livrod", "43N").putExtra("capd", 1);
            AppCompatActivity a = Robolectric.buildActivity(com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar.CompareActivity.class, intent).setup().get();
            androidx.recyclerview.widget.RecyclerView list = a.findViewById(R.id.recyclerView);
            // Results arrive from a background load, so the loop runs queued main-thread work and
            // waits up to 100 × 50 ms, about five seconds, for three rows.
            for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 3); i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(3, list.getAdapter().getItemCount());
            // Every row comes from the same bundled database, so the local row (0) and the last
            // added version (2) carry the same verse text.
            assertTrue(shown(list, 0).getText().toString(), shown(list, 0).getText().toString().contains("No princípio era o Verbo"));
            assertTrue(shown(list, 2).getText().toString(), shown(list, 2).getText().toString().contains("No princípio era o Verbo"));
        }
    }
}
