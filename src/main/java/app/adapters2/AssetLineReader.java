/*
 * Reads a gzip-compressed UTF-8 text asset picked by a version string and returns, in file order,
 * each line after the first that contains a given substring.
 */
package app.adapters2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class AssetLineReader {

    /**
     * The asset name is "libcompatv" + version + ".jar"; a missing asset or any read error ends
     * the scan and returns the matches gathered so far, never null.
     */
    public static ArrayList<String> readLinesContaining(Context context, String text, String version) {
        BufferedReader reader = null;
        ArrayList<String> linesContainingCount = new ArrayList<>();
        String line;
        try  {
           reader = new BufferedReader(
                    new InputStreamReader(new GZIPInputStream(context.getAssets().open("libcompatv"+ version +".jar")),"UTF-8"));
            // the first line is skipped
            line=reader.readLine();
            while ( (line=reader.readLine()) != null)
            {
                if(line != null && line.contains(text)) {
                    linesContainingCount.add(new String(line));
                }

            }
        } catch (IOException ignored) {


        }finally{
            // Closing the outer reader also closes the gzip and asset streams under it.
            try {
                if(reader != null)
                reader.close();
            } catch (IOException ignored) {
            }

        }
        return linesContainingCount;

    }




}
