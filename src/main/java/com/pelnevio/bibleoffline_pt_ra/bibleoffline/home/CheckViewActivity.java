/*
 * Shows a confirmation screen with an animated success image and the book name and chapter passed
 * in the launching intent, themed from the saved "modo" preference. Tapping the confirm button
 * closes the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_ra.R;

import app.adapters2.ThemeUtils;

public class CheckViewActivity extends AppCompatActivity {

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    Integer mode;
    String bookName;
    Integer chapter;
    Integer readTotal;

    /**
     * Takes a View so that it matches View.OnClickListener and can be passed as a method reference
     * below.
     */
    private void closeActivity(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        backupManager = new BackupManager(this);

        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Defaults to 0 when nothing is stored, and only values of 1 or more switch the theme, so
        // 0 keeps the activity's declared theme.
        mode = prefs.getInt("modo", 0);

        if (mode >= 1){
            setTheme(ThemeUtils.getThemeForMode(mode, Boolean.FALSE));
        }

        // setTheme must run before super.onCreate and setContentView, or the inflated views would
        // not use the chosen theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verificacao_anuncio);

        // The cast requires the layout's image drawable to implement Animatable, or it throws
        // ClassCastException.
        ImageView success = findViewById(R.id.success);
        ((Animatable) success.getDrawable()).start();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookName = extras.getString("livro");
            // getInt returns 0 for a missing key, so without "cap" the text reads the book name
            // followed by " 0".
            chapter = extras.getInt("cap");
            readTotal = extras.getInt("readtotal");
            TextView txt = findViewById(R.id.checkViewTxt);
            txt.setText(bookName + " " + chapter);
        }

        FrameLayout view = findViewById(R.id.confirmBtn);
        view.setOnClickListener(this::closeActivity);
    }
}
