package database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * The dictionary and the hymnal. The dictionary (createDataBase / openDataBase) is the file that
 * the dictionary screen downloads to files/libplayservices.jpg, table dicionario(termo, descricao).
 * The hymnal (createDatabase / openDatabase) is databases/hinario.db, unpacked from the gzipped
 * asset of that name, one table per hymnal (cc, hc, nc, …) with columns id, titulo, texto.
 */
public class DatabaseHelper {

    private static final String DICTIONARY = "libplayservices.jpg";
    private static final String HYMNAL = "hinario.db";

    private final Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    /** Whether the dictionary has been downloaded. */
    public boolean databaseExists() {
        return new File(context.getFilesDir(), DICTIONARY).exists();
    }

    public void createDataBase() throws IOException {
        if (!databaseExists()) {
            throw new IOException("Dictionary not downloaded");
        }
    }

    public void openDataBase() throws SQLException {
        open(new File(context.getFilesDir(), DICTIONARY));
    }

    /** Unpacks the hymnal into databases/ unless it is already there. */
    public void createDatabase() throws IOException {
        File target = context.getDatabasePath(HYMNAL);
        if (!target.exists()) {
            BibleDatabaseHelper.install(new GZIPInputStream(context.getAssets().open(HYMNAL)), target);
        }
    }

    public void openDatabase() throws SQLException {
        open(context.getDatabasePath(HYMNAL));
    }

    private void open(File file) {
        close();
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public SQLiteDatabase getWritableDatabase() {
        return database;
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
