/*
 * Exercises the versions screens and imports: a paid version, downloading a version database or a
 * book's audio from a local server, choosing a second version for the split reader, and importing
 * a SQLite Bible file from storage. Download tests serve a temp folder with LocalFileServer and
 * write its URL as "host" into remote_config.json in the app's files folder before the screen is
 * built, expecting requests to go there. tab opens LangNewActivity on one tab, lays it out and
 * returns the fragment of the asked type; list builds a one-row VersionsAdapter directly. Results
 * are read from the "Options" preferences, files on disk and BibleDatabaseHelper's bible table,
 * with bounded polls where work runs off the main thread.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity;

import org.robolectric.shadows.ShadowDialog;

import app.adapters2.BookInfo;
import app.adapters2.VersionsAdapter;
import app.versions.AudioDownloadFragment;
import app.versions.VersionSelectListener;
import app.versions.VersionsFragment;
import app.versions.VersionsFragment2;
import database.BibleDatabaseHelper;
import fileserver.LocalFileServer;

/** Versions: a row downloads its database from the base URL and installs it; a paid version stays locked. */
@RunWith(HostRunner.class)
public class VersionsTest {

    private static SharedPreferences prefs() {
        // Each test starts from a fresh application, so preferences written in one test do not
        // reach the next.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    /** A row as VersionsFragment builds it, in a list on a screen; the row's view comes back. */
    private static RecyclerView list(Activity activity, String code) {
        // A single row, so the laid-out recycler's first child is its view; shortName and link
        // both take the code.
        BookInfo row = new BookInfo();
        row.shortName = code;
        row.link = code;
        row.title = "pt";
        row.textColor = android.view.View.VISIBLE;
        row.iconRes = android.view.View.INVISIBLE;
        List<BookInfo> rows = new ArrayList<>();
        rows.add(row);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(new VersionsAdapter(rows, activity, new VersionSelectListener(null)));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(recycler, 480, 800);
        recycler.measure(480, 800);
        recycler.layout(0, 0, 480, 800);
        return recycler;
    }

    @Test
    public void paidVersionStaysLockedUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = list(activity, "msgpt");
        // The paid code msgpt, tapped with nothing bought, must open the buy screen and leave
        // versaob unset.
        recycler.getChildAt(0).performClick();
        assertEquals(BuyMsgActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("versaob", ""));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The versions screen on the given tab, as the profile screen opens it; its fragment of that tab comes back. */
    private static <T extends Fragment> T tab(int tab, Class<T> type) {
        // The tabselect extra picks the tab; in these tests 0 is VersionsFragment, 1
        // VersionsFragment2 and 2 AudioDownloadFragment.
        LangNewActivity screen = Robolectric.buildActivity(LangNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LangNewActivity.class).putExtra("tabselect", tab)).setup().get();
        View root = screen.getWindow().getDecorView();
        // Exact 1080 by 1920 px specs give the lists room to bind rows before rows are looked up
        // by position.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
        // The first attached fragment of the asked type comes back; the test fails if the tab did
        // not add one.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type + " not shown");
    }

    /** The Versões tab lists the versions; a tap on one downloads it from the base URL, installs it for the reader; its import button opens the file explorer. */
    @Test
    public void versionsTabDownloadsAServedVersionForTheReader() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A one-verse bible table is made locally, then gzipped and served under versions/acf.jpg.
        File served = Files.createTempDirectory("versions").toFile();
        new File(served, "versions").mkdirs();
        File made = new File(served, "acf.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(made, null);
        db.execSQL("CREATE TABLE bible (livro TEXT, capitulo INTEGER, versiculo INTEGER, texto TEXT)");
        db.execSQL("INSERT INTO bible VALUES ('43N', 1, 1, 'No princípio era aquele que é a Palavra')");
        db.close();
        try (java.io.OutputStream gz = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(new File(served, "versions/acf.jpg")))) {
            Files.copy(made.toPath(), gz);
        }
        // The databases folder must exist before the install writes into it.
        new File(app.getDataDir(), "databases").mkdirs();
        try (LocalFileServer server = LocalFileServer.start(served)) {
            // The host file is written before the screen is built, so the screen's downloads
            // should reach this server.
            Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                    ("{\"host\":\"" + server.url() + "\"}").getBytes("UTF-8"));
            VersionsFragment versions = tab(0, VersionsFragment.class);
            RecyclerView list = versions.getView().findViewById(R.id.recycler_view);
            // Five versions are listed, and position 2 must be the one served as acf.
            assertEquals(5, list.getAdapter().getItemCount());
            // The import button's intent is read now, so the queue is empty again before the row
            // is tapped.
            versions.requireActivity().findViewById(R.id.version_action_support_button).performClick();
            assertEquals(FileExploreActivity.class.getName(), shadowOf(versions.requireActivity()).getNextStartedActivity().getComponent().getClassName());
            View acf = list.findViewHolderForAdapterPosition(2).itemView;
            assertEquals("Almeida Corrigida Fiel", ((android.widget.TextView) acf.findViewById(R.id.textParansha)).getText().toString());
            acf.performClick();
            // At most 250 polls of 20 ms, about 5 s, while the download and install run off the
            // main thread; the server stays open until then.
            for (int i = 0; i < 250 && !"acf".equals(prefs().getString("versaob", "")); i++) {
                Thread.sleep(20);
                idle();
            }
        }
        assertEquals("acf", prefs().getString("versaob", ""));
        // The reader's helper must now return the served verse from its bible table.
        BibleDatabaseHelper reader = new BibleDatabaseHelper(app);
        try (android.database.Cursor c = reader.getReadableDatabase().rawQuery("SELECT texto FROM bible WHERE livro = '43N' AND capitulo = 1 AND versiculo = 1", null)) {
            c.moveToFirst();
            assertEquals("No princípio era aquele que é a Palavra", c.getString(0));
        }
        reader.close();
    }

    /** A downloaded version with a two-letter code ("ra.jpg") in the versions folder still lets the tabs open. */
    @Test
    public void aShortVersionFileNameStillOpensTheVersionsTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // One byte is enough, since only a file with this short name in the versions folder
        // matters.
        File ra = new File(app.getExternalFilesDir(null), app.getPackageName() + "/versions/ra.jpg");
        ra.getParentFile().mkdirs();
        Files.write(ra.toPath(), new byte[]{1});
        VersionsFragment versions = tab(0, VersionsFragment.class);
        assertEquals(5, ((RecyclerView) versions.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The second tab must also build its view.
        assertNotNull(tab(1, VersionsFragment2.class).getView());
    }

    @Test
    public void secondVersionForTheSplitReaderIsUnpackedAndSaved() {
        // The databases folder is made for second.split to be written into.
        new File(RuntimeEnvironment.getApplication().getDataDir(), "databases").mkdirs();
        VersionsFragment2 split = tab(1, VersionsFragment2.class);
        ((Switch) split.getView().findViewById(R.id.switch_split_on_off)).setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The first item of the list dialog the switch raises is expected to be nvi.
        assertEquals("nvi", prefs().getString("versaosplitCOD", null));
        assertEquals(true, prefs().getBoolean("split", false));
        // second.split must exist with content, and the home restarts in split mode.
        assertEquals(true, RuntimeEnvironment.getApplication().getDatabasePath("second.split").length() > 0);
        Intent home = shadowOf(split.requireActivity()).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), home.getComponent().getClassName());
        assertEquals("splitscreen", home.getStringExtra("classw"));
    }

    @Test
    public void bookAudioIsFetchedFromTheBaseUrlIntoTheVersionsFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File served = Files.createTempDirectory("audio").toFile();
        // Three bytes are served at the path the audio tab is expected to request.
        new File(served, "audio/nvi/16").mkdirs();
        Files.write(new File(served, "audio/nvi/16/31O_1.mp3").toPath(), new byte[]{'I', 'D', '3'});
        try (LocalFileServer server = LocalFileServer.start(served)) {
            Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                    ("{\"host\":\"" + server.url() + "\"}").getBytes("UTF-8"));
            AudioDownloadFragment audio = tab(2, AudioDownloadFragment.class);
            RecyclerView books = audio.getView().findViewById(R.id.chapter_recycler_view);
            // Scrolling alone does not bind a row; measuring and laying out at full size makes
            // holder 30 exist before its click.
            books.scrollToPosition(30);
            books.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            books.layout(0, 0, 1080, 1920);
            books.findViewHolderForAdapterPosition(30).itemView.performClick();

            // the device's download manager: fetch the one request and report it done
            DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            // The click must queue exactly one download request.
            assertEquals(1, shadowOf(manager).getRequestCount());
            long id = 0;
            while (shadowOf(manager).getRequest(id) == null) id++;
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            // The request's file is fetched from the local server and written to the request's own
            // destination, doing the download manager's part.
            try (InputStream in = new java.net.URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath());
            }
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // Status is set to successful first, then the completion broadcast carries the request
            // id, so the app's receiver finds a finished download.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            idle();
            File mp3 = new File(app.getExternalFilesDir(null), app.getPackageName() + "/nvi/mp3/31O_1.mp3");
            // The file must end under nvi/mp3 with the same three bytes that were served.
            assertEquals(3, mp3.length());
            // Row 30 is bound again after the scroll and idle, and must now show the download
            // icon.
            books.scrollToPosition(30);
            idle();
            assertEquals(View.VISIBLE, books.findViewHolderForAdapterPosition(30).itemView.findViewById(R.id.iconAppDownload).getVisibility());
        }
    }

    @Test
    public void sqliteBibleFileIsImportedAndChosen() throws Exception {
        // Mounted external storage lets the explorer list the file placed there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "minha.sqlite");
        file.getParentFile().mkdirs();
        SQLiteDatabase source = SQLiteDatabase.openOrCreateDatabase(file, null);
        source.execSQL("CREATE TABLE Bible (Book TEXT, Chapter TEXT, Verse TEXT, Scripture TEXT)");
        source.beginTransaction();
        // 7000 rows in one transaction: chapter is 1 + i / 100 and verse 1 + i % 100, so chapters
        // run 1 to 70 with verses 1 to 100; i = 0 gives chapter 1, verse 1, "texto 0".
        for (int i = 0; i < 7000; i++) source.execSQL("INSERT INTO Bible VALUES (?, ?, ?, ?)", new Object[]{"1", 1 + i / 100, 1 + i % 100, "texto " + i});
        source.setTransactionSuccessful();
        source.endTransaction();
        source.close();

        FileExploreActivity explorer = Robolectric.buildActivity(FileExploreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileExploreActivity.class)).setup().get();
        ListView files = explorer.findViewById(R.id.ToastExampleListView1);
        int row = 0;
        while (!"minha.sqlite".equals(files.getAdapter().getItem(row))) row++;
        // Clicking the row raises the confirmation dialog whose positive button starts the import.
        files.performItemClick(null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // At most 500 polls of 20 ms, about 10 s, for the import to choose the new version.
        for (int i = 0; i < 500 && !"sqlite_minha.sqlite".equals(prefs().getString("versaob", "")); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("sqlite_minha.sqlite", prefs().getString("versaob", ""));
        Context app = RuntimeEnvironment.getApplication();
        // A copy of the import must be kept in the versions folder under the chosen code.
        assertEquals(true, new File(app.getExternalFilesDir(null), app.getPackageName() + "/versions/sqlite_minha.sqlite.jpg").exists());
        BibleDatabaseHelper reader = new BibleDatabaseHelper(app);
        // The import is expected to store book "1" as livro '01O', chapter 1, verse 1 holding
        // "texto 0".
        try (android.database.Cursor c = reader.getReadableDatabase().rawQuery("SELECT texto FROM bible WHERE livro = '01O' AND capitulo = 1 AND versiculo = 1", null)) {
            c.moveToFirst();
            assertEquals("texto 0", c.getString(0));
        }
        reader.close();
    }

    /** An import whose rows fail part-way says so and keeps the verses and the chosen version. */
    @Test
    public void failedSqliteImportKeepsTheBible() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "quebrada.sqlite");
        file.getParentFile().mkdirs();
        SQLiteDatabase source = SQLiteDatabase.openOrCreateDatabase(file, null);
        source.execSQL("CREATE TABLE Bible (Book TEXT, Chapter TEXT, Verse TEXT, Scripture TEXT)");
        // Every row but the last has book "1"; the last, i = 6999, has "x". These inserts run
        // without a transaction.
        for (int i = 0; i < 7000; i++) source.execSQL("INSERT INTO Bible VALUES (?, ?, ?, ?)", new Object[]{i < 6999 ? "1" : "x", 1 + i / 100, 1 + i % 100, "texto " + i});
        source.close();

        FileExploreActivity explorer = Robolectric.buildActivity(FileExploreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileExploreActivity.class)).setup().get();
        // The chosen version and verse count are read before the import so they can be compared
        // after it.
        String version = prefs().getString("versaob", "");
        BibleDatabaseHelper reader = new BibleDatabaseHelper(RuntimeEnvironment.getApplication());
        long verses = android.database.DatabaseUtils.queryNumEntries(reader.getReadableDatabase(), "bible");
        ListView files = explorer.findViewById(R.id.ToastExampleListView1);
        int row = 0;
        while (!"quebrada.sqlite".equals(files.getAdapter().getItem(row))) row++;
        files.performItemClick(null, row, row);
        // The confirmation dialog is kept so the wait below can tell a later dialog apart.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to about 10 s for a different alert dialog, the import's report.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm); i++) {
            Thread.sleep(20);
            idle();
        }
        // Neither the chosen version nor the number of verses may change.
        assertEquals(version, prefs().getString("versaob", ""));
        assertEquals(verses, android.database.DatabaseUtils.queryNumEntries(reader.getReadableDatabase(), "bible"));
        reader.close();
    }

    /** The split reader's version menu lists the bundled and the downloaded versions; a tap unpacks that one as the second. */
    @Test
    public void splitReadersVersionChoiceUnpacksTheDownloadedVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The bundled default database is copied in as a downloaded kjv version.
        File kjv = new File(app.getExternalFilesDir(null), app.getPackageName() + "/versions/kjv.jpg");
        kjv.getParentFile().mkdirs();
        try (InputStream db = app.getAssets().open("default_version.db")) {
            Files.copy(db, kjv.toPath());
        }
        new File(app.getDataDir(), "databases").mkdirs();
        Activity dialog = Robolectric.buildActivity(LangSplitDialogActivity.class, new Intent(app, LangSplitDialogActivity.class)).setup().get();
        ListView list = dialog.findViewById(R.id.textv);
        // The list must hold the bundled version and kjv, with kjv at position 1.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("kjv", prefs().getString("versaosplitCOD", null));
        assertEquals(true, prefs().getBoolean("split", false));
        assertEquals(true, app.getDatabasePath("second.split").length() > kjv.length()); // unpacked
        Intent home = shadowOf(dialog).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), home.getComponent().getClassName());
        assertEquals("splitscreen", home.getStringExtra("classw"));
    }
}
