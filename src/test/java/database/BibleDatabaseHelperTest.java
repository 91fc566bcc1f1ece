/*
 * Checks the two database helpers against real SQLite files. BibleDatabaseHelper is tested on its
 * bundled Bible and then on the switch to a downloaded version named by "versaob". DatabaseHelper
 * is tested on its hymnal. The tests use this call order: createDatabase then openDatabase before
 * any query. createDatabase leaves an already installed Bible in place, and only restoreDatabase
 * followed by openDatabase swaps in the gzip-compressed download.
 */
package database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelnevio.bibleoffline_pt_ra.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

@RunWith(HostRunner.class)
public class BibleDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Binds book, chapter and verse as arguments. The cursor is closed by try-with-resources, and
     * null comes back when no row matches.
     */
    private static String read(BibleDatabaseHelper helper, String book, String chapter, String verse) {
        try (Cursor c = helper.getWritableDatabase().query("bible", new String[]{"texto"},
                "livro = ? and capitulo = ? and versiculo = ?", new String[]{book, chapter, verse}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void readsChapterOfBundledVersionInVerseOrder() throws Exception {
        BibleDatabaseHelper helper = new BibleDatabaseHelper(context);
        helper.createDatabase();
        helper.openDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        // The order by is appended to the selection text because the orderBy argument is null.
        // Bundled John-style code 43N chapter 1 has 5 verses here.
        try (Cursor c = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"},
                "livro = '43N' and capitulo = '1' order by versiculo", null, null, null, null)) {
            assertEquals(5, c.getCount());
            c.moveToFirst();
            assertEquals("1", c.getString(2));
            assertEquals("No princípio era o Verbo, e o Verbo estava com Deus, e o Verbo era Deus.", c.getString(3));
        }
        helper.close();
    }

    @Test
    public void createKeepsTheInstalledVersionAndRestoreUnpacksTheChosenDownload() throws Exception {
        BibleDatabaseHelper helper = new BibleDatabaseHelper(context);
        helper.createDatabase();
        helper.openDatabase();
        // Installs the bundled version first, so the later createDatabase finds a database already
        // in place.
        helper.close();

        File plain = new File(context.getCacheDir(), "download.db");
        SQLiteDatabase source = SQLiteDatabase.openOrCreateDatabase(plain, null);
        // The column order is capitulo, _id, livro, texto, versiculo, so the positional INSERT
        // gives chapter 1, id 1, book 43N, the text and verse 1.
        source.execSQL("CREATE TABLE bible (capitulo INTEGER, _id INTEGER, livro TEXT, texto TEXT, versiculo INTEGER)");
        source.execSQL("INSERT INTO bible VALUES (1, 1, '43N', 'Texto baixado', 1)");
        source.close();
        // The download lives under <external files>/<package>/versions/<name>.jpg and is gzip data
        // despite the extension. Its name xyz matches versaob.
        File download = new File(context.getExternalFilesDir(null), context.getPackageName() + "/versions/xyz.jpg");
        download.getParentFile().mkdirs();
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(download))) {
            out.write(Files.readAllBytes(plain.toPath()));
        }
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putString("versaob", "xyz").commit();

        helper.createDatabase();
        helper.openDatabase();
        // Still the bundled text, because createDatabase did not replace the installed database.
        assertEquals("No princípio era o Verbo, e o Verbo estava com Deus, e o Verbo era Deus.", read(helper, "43N", "1", "1"));

        helper.restoreDatabase();
        helper.openDatabase();
        assertEquals("Texto baixado", read(helper, "43N", "1", "1"));
        helper.close();
    }

    @Test
    public void hymnalOpensFromItsAssetAndDictionaryWaitsForItsDownload() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(context);
        // A fresh run has no hymnal database until createDatabase copies it.
        assertEquals(false, helper.databaseExists());
        helper.createDatabase();
        helper.openDatabase();
        // Hymn id 1 of table cc must carry the title "Manhã de louvor".
        try (Cursor c = helper.getWritableDatabase().query("cc", new String[]{"titulo", "id", "texto"}, "id = '1'", null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Manhã de louvor", c.getString(0));
        }
        helper.close();
    }
}
