/*
 * Shows a scrolling grid of cards built from three parallel resource arrays (icons, backgrounds,
 * titles), one card per index, and hands the cards to ApostolicaAdapter. onCreate applies the
 * saved colour theme before inflating the layout. It then picks the column count from the
 * orientation, takes the card count from the backgrounds array and calls loadItems to build the
 * list. The action bar's up arrow acts as back.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ApostolicaAdapter;
import app.adapters.SpacingItemDecoration;
import app.adapters2.ThemeUtils;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.ApostolicaInfo;

import java.util.ArrayList;
import java.util.List;

public class ApostolicaMainActivity extends AppCompatActivity {

    private List<ApostolicaInfo> items;
    private ApostolicaAdapter adapter;

    Integer mode;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    /**
     * Reads entry i of each array for i from 0 to listLength-1, so every array must hold at least
     * listLength entries. The arrays are recycled after the loop because TypedArray holds pooled
     * resources. The list is also kept in the items field.
     */
    private List<ApostolicaInfo> loadItems(int listLength) {
        items = new ArrayList<>();
        Resources resource = getResources();
        TypedArray icons = resource.obtainTypedArray(R.array.apostolica_icons);
        TypedArray fundos = resource.obtainTypedArray(R.array.apostolica_fundos);
        TypedArray titulos = resource.obtainTypedArray(R.array.apostolica_titulos);
        for (int i = 0; i < listLength; i++) {
            ApostolicaInfo apostolicaInfo = new ApostolicaInfo();
            apostolicaInfo.image_icon =  androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), icons.getResourceId(i, 0), getTheme());
            apostolicaInfo.image_fundo = fundos.getString(i);
            apostolicaInfo.string_titulo = titulos.getString(i);
            items.add(apostolicaInfo);
        }
        icons.recycle();
        fundos.recycle();
        titulos.recycle();
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        // The theme must be applied before super.onCreate and setContentView so that inflated
        // views use it. A missing "modo" key reads as 0, which keeps the manifest theme.
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo" , 0);
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apostolica);
        setTitle(getString(R.string.menu_apostolica));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewApostolica);
        recyclerView.setHasFixedSize(true);

        // Two columns by default and four in landscape. The orientation is checked only when the
        // activity is created.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, 4);
        }
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getApplicationContext(), R.dimen.spacing));

        // The backgrounds array sets the card count, so the icons and titles arrays must be at
        // least as long.
        int listLength = getResources().getStringArray(R.array.apostolica_fundos).length;

        adapter = new ApostolicaAdapter(loadItems(listLength), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The action bar's up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
