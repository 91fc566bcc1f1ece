package database;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * The split view's second version: databases/second.split, unpacked by the version picker from
 * the chosen version (versaosplitCOD pref), else from the bundled default.
 */
public class SplitDatabaseHelper extends BibleDatabaseHelper {

    public SplitDatabaseHelper(Context context) {
        super(context, "second.split");
    }

    @Override
    protected InputStream openSource() throws IOException {
        return openVersion("versaosplitCOD");
    }
}
