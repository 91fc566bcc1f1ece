package helpers;

import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** A plain screen of one view whose Up arrow goes back; showPage shows a page of the unzipped Apostólica content. */
public class PageActivity extends AppCompatActivity {

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** Shows filesDir/unzipFolder/files/<page>.html under this title; a missing page leaves it blank. */
    protected void showPage(String title, String page) {
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(title);
        File file = new File(getFilesDir() + "/unzipFolder/files/" + page + ".html");
        try (InputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            int read = is.read(buffer);
            webView.loadDataWithBaseURL(null, new String(buffer, 0, Math.max(read, 0), "UTF-8"), "text/html", "utf-8", null);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
