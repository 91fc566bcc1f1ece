package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnevio.bibleoffline_pt_ra.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * The reader's active Bible version: databases/&lt;default_version_path&gt;, with table
 * bible(capitulo, _id, livro, texto, versiculo) and, per version, titulos, introducao and prefacio.
 * The version screens unpack the chosen version into that file; on first use it is unpacked from
 * the gzipped asset of the same name (the default version).
 */
public class BibleDatabaseHelper extends SQLiteOpenHelper {

    protected final Context context;
    private final String name;

    public BibleDatabaseHelper(Context context) {
        this(context, context.getString(R.string.default_version_path));
    }

    protected BibleDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
        this.context = context;
        this.name = name;
    }

    /** Unpacks the database into databases/ unless it is already there. */
    public void createDatabase() throws IOException {
        if (!context.getDatabasePath(name).exists()) {
            install(openSource(), context.getDatabasePath(name));
        }
    }

    public void openDatabase() {
        getWritableDatabase();
    }

    /** Unpacks the database again over a damaged copy. */
    public void restoreDatabase() throws IOException {
        close();
        install(openSource(), context.getDatabasePath(name));
    }

    /** The chosen version (versaob pref) as downloaded, else the bundled default. */
    protected InputStream openSource() throws IOException {
        return openVersion("versaob");
    }

    /** Unpacks the gzipped version named by the given pref from versions/&lt;code&gt;.jpg, else the bundled default. */
    protected InputStream openVersion(String pref) throws IOException {
        String code = context.getSharedPreferences("Options", Context.MODE_PRIVATE).getString(pref, null);
        File download = new File(context.getExternalFilesDir(null), context.getPackageName() + "/versions/" + code + ".jpg");
        if (code != null && download.exists()) {
            return new GZIPInputStream(new FileInputStream(download));
        }
        return new GZIPInputStream(context.getAssets().open(context.getString(R.string.default_version_path)));
    }

    /** Writes the unpacked source to the database file target. */
    static void install(InputStream source, File target) throws IOException {
        target.getParentFile().mkdirs();
        try (InputStream in = source; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
