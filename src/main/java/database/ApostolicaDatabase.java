package database;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Apostólica version: databases/apostolica.split, copied there by the subscription screen
 * from the unpacked download (files/unzipFolder/files/bancodedados/apostolica.sql).
 */
public class ApostolicaDatabase extends BibleDatabaseHelper {

    public ApostolicaDatabase(Context context) {
        super(context, "apostolica.split");
    }

    @Override
    protected InputStream openSource() throws IOException {
        return new FileInputStream(new File(context.getFilesDir(), "unzipFolder/files/bancodedados/apostolica.sql"));
    }
}
