/*
 * Shows one dictionary entry: the "palavra" extra becomes the title and the "texto" extra becomes
 * the body text, on a background chosen from the saved mode.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_ra.R;

import app.adapters2.ThemeUtils;

public class DicionarioInsideActivity extends AppCompatActivity {
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    String word;
    String text;
    Integer mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = this.prefs.edit();
        mode = this.prefs.getInt("modo", 0);
        // The theme is applied before super.onCreate so the inflated layout uses it.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, Boolean.TRUE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dicionario_inside);
        ScrollView scrollview = findViewById(R.id.document_view);
        // Modes 1 and 15 get a black scroll background; every other mode uses the textColor
        // resource.
        if (mode==1 || mode==15) scrollview.setBackgroundResource(R.color.black);
        else scrollview.setBackgroundResource(R.color.textColor);

        // Get the message from the intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, the screen keeps the layout's default text and the default title.
        if (extras != null) {
            word = extras.getString("palavra");
            text = extras.getString("texto");

            TextView textView = findViewById(R.id.txtDictionaryContent);
            textView.setText(text);

            setTitle(word);
        }
    }
}
