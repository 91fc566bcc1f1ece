/*
 * Unpacks a zip archive into a target directory and refuses any entry whose resolved path falls
 * outside that directory. The constructor creates the target directory. extract then streams the
 * entries in order, creating folders for directory entries and copying bytes for file entries.
 */
package app.adapters2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private String targetDir;
    private String destDir;
    private String zipPath;

    public ZipExtractor(String zipPath, String targetDir, String destDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.destDir = destDir;
        _dirChecker("");
    }

    /**
     * Paths are joined by plain string concatenation, so targetDir must end with a separator. With
     * targetDir /a/b/, an entry ../c resolves to /a/c, which lacks the /a/b/ prefix and is
     * rejected.
     */
    private boolean _isInsideTarget(String name) throws IOException {
        String base = new File(targetDir).getCanonicalPath();
        String path = new File(targetDir + name).getCanonicalPath();
        // Appending the separator stops a sibling such as /a/bc from counting as inside /a/b.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private void _dirChecker(String dir) {
        File f = new File(targetDir + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public void extract() {
        try (FileInputStream fis = new FileInputStream(zipPath);
             ZipInputStream zin = new ZipInputStream(fis)) {
            ZipEntry ze = null;
            // The first entry that resolves outside targetDir returns from extract. Entries
            // already written stay on disk, and the rest are skipped.
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                // ensure file will not escape targetDir
                if (!_isInsideTarget(ze.getName()))
                    return;

                if (ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else {
                    try (FileOutputStream fout = new FileOutputStream(targetDir + ze.getName())) {
                        // Copies in 8 KB chunks until read returns -1 at the end of the current
                        // entry.
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                    }
                    zin.closeEntry();
                }
            }
            zin.close();
        } catch (Exception e) {
            // Any exception, such as a missing archive, is logged, and extraction stops with
            // whatever was already written.
            Log.e("Decompress", "unzip", e);
        }

    }
}
