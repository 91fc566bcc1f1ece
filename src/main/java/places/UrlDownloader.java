package places;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a whole HTTP response body into one string.
 */
public class UrlDownloader {

    // Fetches data from url passed
    public String downloadUrl(String strUrl) throws IOException {
        // Holds the body once it has been read; any failure is logged and passed to the caller.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // Line breaks are dropped while joining, so the result is the body without its
            // newlines.
            while( ( line = br.readLine()) != null){
                sb.append(line);
            }

            data = sb.toString();

            Log.d("downloadUrl", data.toString());

            br.close();

        }catch(Exception e){
            Log.d("Exception", e.toString());
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        }finally{
            // Runs on success and on failure; a failing close() here still throws IOException to
            // the caller.
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
