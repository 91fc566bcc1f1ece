package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** One study: the page filesDir/unzipFolder/files/estudos/<item>.html of the unzipped Apostólica content. */
public class EstudosInsideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String item = getIntent().getStringExtra("item");
        setTitle(item);
        File file = new File(getFilesDir() + "/unzipFolder/files/estudos/" + item + ".html");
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
