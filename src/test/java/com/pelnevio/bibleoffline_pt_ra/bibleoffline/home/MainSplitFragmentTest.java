/*
 * Tests the two-pane reader, MainSplitFragment, in a bare AppCompatActivity with a toolbar added
 * by hand. openSplitReader() writes John 1 and split mode into the "Options" preferences, then
 * attaches the fragment. It gives the fragment about a second of real time to load, with no
 * readiness check. The tests then check the left pane, a right pane fed from a second downloaded
 * version, the read button, and a route taken from the launch intent.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import com.pelnevio.bibleoffline_pt_ra.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class MainSplitFragmentTest {

    /**
     * Joins the text of every TextView below v, one per line, depth first; unlike the other reader
     * test, it ignores visibility.
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    private static View openSplitReader() {
        // Opens with no launch intent.
        return openSplitReader(null);
    }

    /** Opens the split reader on John 1, in a host started by this intent, and waits for both panes to load. */
    private static View openSplitReader(android.content.Intent launch) {
        // commit() writes synchronously, so the position and split flag are in place before the
        // fragment is attached.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putString("livro", "43N").putInt("cap", 1).putInt("ver", 1).putBoolean("split", true).commit();
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class, launch).setup().get();
        // The home screen's toolbar, which the fragment looks up in its host.
        androidx.appcompat.widget.Toolbar toolbar = new androidx.appcompat.widget.Toolbar(activity);
        toolbar.setId(R.id.toolbar);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(toolbar);
        MainSplitFragment fragment = new MainSplitFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A fixed 20 rounds of idling and 50 ms sleeps, about one second, with no check that
        // either pane has finished.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        return fragment.requireView();
    }

    @Test
    public void splitReaderShowsTheChapterInTheLeftPane() {
        String left = texts(openSplitReader().findViewById(R.id.leftVerseContainer));
        assertTrue(left, left.contains("No princípio era o Verbo"));
    }

    @Test
    public void rightPaneShowsTheSecondVersionOfTheSameChapter() throws Exception {
        // A downloaded second version, chosen in the versions screen (pref versaosplitCOD).
        Context app = RuntimeEnvironment.getApplication();
        File plain = new File(app.getCacheDir(), "second.db");
        SQLiteDatabase source = SQLiteDatabase.openOrCreateDatabase(plain, null);
        source.execSQL("CREATE TABLE bible (capitulo INTEGER, _id INTEGER, livro TEXT, texto TEXT, versiculo INTEGER)");
        source.execSQL("INSERT INTO bible VALUES (1, 1, '43N', 'No princípio era a Palavra', 1)");
        // This row is chapter 2 of the same book, so it must stay out of a pane that shows chapter
        // 1.
        source.execSQL("INSERT INTO bible VALUES (2, 2, '43N', 'Três dias depois', 1)");
        source.close();
        // Gzipped into versions/<code>.jpg under the external files dir; versaosplitCOD names the
        // same code, sgd.
        File download = new File(app.getExternalFilesDir(null), app.getPackageName() + "/versions/sgd.jpg");
        download.getParentFile().mkdirs();
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(download))) {
            out.write(Files.readAllBytes(plain.toPath()));
        }
        app.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putString("versaosplitCOD", "sgd").commit();

        View view = openSplitReader();
        String right = texts(view.findViewById(R.id.rightVerseContainer));
        // The right pane writes each verse as number, dot, space, then the text.
        assertTrue(right, right.contains("1. No princípio era a Palavra"));
        assertFalse(right, right.contains("Três dias depois"));
        assertTrue(texts(view.findViewById(R.id.leftVerseContainer)).contains("No princípio era o Verbo"));
    }

    /** The chapter's read button writes the keys the progress screen reads and opens the confirmation. */
    @Test
    public void markingAChapterReadSavesItAndConfirms() {
        View view = openSplitReader();
        // The read button is looked up inside the left pane's container.
        view.findViewById(R.id.leftVerseContainer).findViewById(R.id.read).performClick();
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("read_43N_1", false));
        assertEquals(1, prefs.getInt("readtotal_43N", 0));
        // Here the started intent is taken from the application's shadow rather than from an
        // activity's.
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CheckViewActivity.class.getName(), next.getComponent().getClassName());
        CheckViewActivity check = Robolectric.buildActivity(CheckViewActivity.class, next).setup().get();
        assertEquals("João 1", ((TextView) check.findViewById(R.id.checkViewTxt)).getText().toString());
        // Confirming finishes the confirmation screen.
        check.findViewById(R.id.confirmBtn).performClick();
        assertTrue(check.isFinishing());
    }

    /** A push's "meusplanos" route opens My plans. */
    @Test
    public void meusplanosRouteOpensMyPlans() {
        // The route arrives as the classw extra of the host's launch intent, and the fragment
        // starts MeusPlanosActivity from it.
        openSplitReader(new android.content.Intent().putExtra("classw", "meusplanos"));
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MeusPlanosActivity.class.getName(), next.getComponent().getClassName());
    }
}
