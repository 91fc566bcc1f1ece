/*
 * Shows one offering page from a local HTML file in a WebView, styled by the user's saved display
 * settings. onCreate reads the theme mode, font size and version from the "Options" preferences
 * before super.onCreate, so the theme can take effect. It then passes the "item" extra to
 * loadContent, which reads <filesDir>/unzipFolder/files/ofertas/<item>.html, recolours the page
 * for modes 1 and 15, and loads it. Without extras nothing is loaded, and a read failure only
 * prints a stack trace, which leaves the WebView empty.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.adapters2.ThemeUtils;

public class OfertasInsideActivity extends AppCompatActivity  {

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    String version;
    String[] versions;

    Boolean noAds;
    Integer mode;
    /**
     * Saved font size, default 18; loadContent scales the WebView's minimum font size from it.
     */
    Float fontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);

        mode = prefs.getInt("modo",0);
        fontSize = prefs.getFloat("fonte",18f);
        version = prefs.getString("versaob",getString(R.string.default_version));
        versions = ThemeUtils.getBookNames(version, this);

        // setTheme only works if it runs before super.onCreate and setContentView inflate the
        // views. A mode below 1 keeps the activity's default theme.
        if(mode>=1){
            setTheme(ThemeUtils.getThemeForMode(mode,true));
        }



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_oferta);


        // Shows the Up arrow. A tap on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any exception while reading the extra or setting up the page is swallowed, so the
            // screen stays without content.
            try {

                //get value passed from the key-pair
                String oferta = extras.getString("item");
                setTitle(getString(R.string.oferta_menu));
                // A null "item" value still reaches loadContent, where string concatenation makes
                // it look for a file named null.html.
                loadContent(oferta);
            } catch (Exception e) {
            }
        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up acts exactly like Back, so it returns to whichever screen started this one.
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Needs the content view to be set first because it looks up R.id.webview. It is called once,
     * from onCreate.
     */
    protected void loadContent(String resultadoName) {

        WebView mWebView = (WebView) findViewById(R.id.webview);
        // A transparent WebView lets the theme's window background show behind the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSetting = mWebView.getSettings();
            webSetting.setDisplayZoomControls(true);
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setUseWideViewPort(true);

        // The minimum font size grows linearly with the saved size and is 60 at the default of 18.
        // A saved 27 gives round(60*27/18) = 90, and a saved 12 gives 40.
        webSetting.setMinimumFontSize(Math.round(60*fontSize/18));
        //html width
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            webSetting.setSupportZoom(true);





        try {
            String workingDir = getFilesDir().toString();
            String path = workingDir + "/unzipFolder/" + "files/ofertas";
            // For resultadoName "x" the path is <filesDir>/unzipFolder/files/ofertas/x.html. The
            // file must already be extracted there, or the catch below swallows the failure.
            File file = new File( path + "/" + resultadoName + ".html");
            InputStream is = new FileInputStream(file);
            int size = is.available();
            byte[] buffer = new byte[size];
             is.read(buffer);
            is.close();
            // Decodes as UTF-8, the same encoding passed to loadDataWithBaseURL.
            String layout = new String(buffer,"UTF-8");

            // Dark modes: white text on a transparent background
            if(mode==1 || mode==15){
                // Both calls are plain text replacements of every occurrence. The CSS is added
                // only if the page contains a literal "<style>" tag, and only the exact spelling
                // "color:black" with no space is changed.
                layout=layout.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;}");
                layout=layout.replace("color:black", "color:white");
            }
                // With a null base URL the page loads as about:blank, so relative paths in the
                // HTML do not resolve against the ofertas folder.
                mWebView.loadDataWithBaseURL(null,layout,"text/html", "utf-8",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
