/*
 * Shows one book's introduction as HTML in a WebView. onCreate reads the theme mode, font size and
 * translation from the "Options" preferences. It applies the theme before the layout is inflated,
 * then takes the book key from the "livro" extra to build the title and to call loadChapter.
 * loadChapter reads <book>.html from the unpacked files folder and loads it into the WebView.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_ra.R;

import app.adapters2.ThemeUtils;

import java.io.File;
import java.io.FileInputStream;

public class IntroCapituloAPOActivity extends AppCompatActivity {
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    String version;
    String[] books;
    Integer mode;
    Float fontSize;
    Boolean noAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = this.prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = this.prefs.getInt("modo", 0);
        version = this.prefs.getString("versaob", getString(R.string.key_aa));
        fontSize = this.prefs.getFloat("fonte", 18);
        books = ThemeUtils.getBookNames(version, this);
        // setTheme must run before super.onCreate and setContentView so the inflated views pick up
        // the theme; mode 0 keeps the manifest theme.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, Boolean.TRUE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_chapter);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The lookup, the title and the load share one try. A failure in any of them, for example
        // an index outside books, is swallowed and skips everything after it, so no content is
        // loaded.
        if (extras != null) {
            try {
                String book = extras.getString("livro");
                int i = ThemeUtils.getBookIndex(book);
                setTitle(getString(R.string.intro_al)+" - "+books[i]);
                loadChapter(book);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void loadChapter(String book){
        WebView contentDisplay = findViewById(R.id.content);
        WebSettings webSettings = contentDisplay.getSettings();
        contentDisplay.setBackgroundColor(Color.TRANSPARENT);
        webSettings.setDisplayZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // The minimum font size scales linearly from 60 at the default size 18. A stored size of
        // 24 gives round(60*24/18) = 80, and 12 gives 40.
        webSettings.setMinimumFontSize(Math.round(60*fontSize/18));
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSettings.setSupportZoom(true);

        try{ // get input stream
            String filesDir = getFilesDir().toString();
            String chaptersDir = filesDir+"/unzipFolder/files/capitulos";
            File myFile = new File(chaptersDir+"/"+book+".html");
            FileInputStream fis = new FileInputStream(myFile);
            // The file is read whole into a buffer sized by available() and decoded as UTF-8.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            String content = new String(buffer, "UTF-8");
            // In modes 1 and 15 a rule giving body and h1 white text on a black background is
            // inserted after every <style> tag, and a page without that tag is shown unchanged.
            // Any read failure is swallowed, which leaves the WebView empty.
            if (mode==1 || mode==15)
                contentDisplay.loadDataWithBaseURL(null, content.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #000000;}"), "text/html", "utf-8",null);
            else contentDisplay.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } catch (Exception e){}
    }
}
