/*
 * Shows one character page as local HTML in a WebView. onCreate reads the theme mode, the stored
 * font size and the book version from the "Options" preferences, applies the theme, then calls
 * loadPage with the "item" extra. loadPage reads the file from the app's files directory under
 * unzipFolder/files/personagens, recolors it for dark modes 1 and 15, and renders it with a
 * minimum font scaled from the stored size. Read or load failures are caught and logged, leaving
 * the page empty.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_ra.R;

import app.adapters2.ThemeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class PersonagensInsideActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    // Backup
    private BackupManager backupManager;
    Boolean noAds;
    Integer mode;
    String versionB;
    Float fontSize;
    String[] versions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Backup
        backupManager = new BackupManager(this);
        // Pegar dados frefeencias
        prefs =
                getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor= prefs.edit();
        // NoAds
        noAds=prefs.getBoolean("compra_noads", false);
        // Pegar dados do tema
        mode=prefs.getInt("modo", 0);

        // Pegar dado da versao Biblia Online (B)
        versionB=prefs.getString("versaob", this.getString(R.string.versaopadr));

        fontSize=prefs.getFloat("fonte",18);
        // Definir versao das contas por idioma
        versions= ThemeUtils.getBookNames(versionB,this);

        // Definir tema
        if(mode >= 1)setTheme(ThemeUtils.getThemeForMode(mode,true));
        // The theme picked from the stored mode is set before super.onCreate and setContentView so
        // the layout inflates with it; mode 0 keeps the manifest theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personagens_inside);
        // Defining ActionBar as SupportActionBar and providing Up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any failure while reading the extra or building the page is ignored. A missing
            // "item" turns into the text "null" in the file name, and loadPage's own catch logs
            // the failed open.
            try {
                String item = extras.getString("item");
                setTitle(getString(R.string.title_section_personagens_item));
                loadPage(item);
            }catch(Exception e){ }

        }
    }

    // when icon action bar is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // ActionBar Home icon
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void loadPage(String nomeArq) {
        WebView webview = findViewById(R.id.webviewsc);
        webview.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webview.getSettings();
        settings.setDisplayZoomControls(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Support to zoom
        settings.setSupportZoom(true);
        // The minimum font is scaled against a base of 18: the default 18 gives 60, a stored 24
        // gives round(60*24/18)=80, and 12 gives 40.
        int size= Math.round(60*(fontSize)/18);
        settings.setMinimumFontSize(size);

        try {
            String directoryPath = getFilesDir().toString()+"/unzipFolder/files/personagens";
            InputStream in = new FileInputStream(new File(directoryPath +
                    "/" + nomeArq + ".html"));
            // The buffer is sized from available(), which for a local file stream is the file
            // length, and the whole page is then read in one call.
            int size2 = in.available();
            byte[] buffer = new byte[size2];
            in.read(buffer);
            in.close();

            String responsePage = new String(buffer, "UTF-8");

            // In modes 1 and 15 every "<style>" tag gets a rule making body and h1 text white on a
            // transparent background, and inline "color:black" becomes white. The WebView
            // background is already transparent, so the dark theme shows through.
            if(mode == 1 || mode == 15) responsePage = responsePage.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;}").replace("color:black", "color:white");
            webview.loadDataWithBaseURL(null, responsePage, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
