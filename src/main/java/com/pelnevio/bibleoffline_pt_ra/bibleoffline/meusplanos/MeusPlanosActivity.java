/*
 * Shows the hub screen for the plans section as a list of three tiles: find out more, share and
 * memorise. Each tile is a DestaqueModel displayed through DestaqueAdapter. On creation it applies
 * the saved theme, uses one column in portrait or two in landscape, and sets the title. Its
 * options menu tints icons white in dark mode, opens MeusPlanosNewsActivity from the news item and
 * treats the home item as back.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.DestaqueModel;
import com.google.android.gms.ads.AdView;

import app.adapters2.ThemeUtils;

import app.home.DestaqueAdapter;

import java.util.ArrayList;
import java.util.List;

public class MeusPlanosActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<DestaqueModel> items;
    private DestaqueAdapter adapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    Integer mode;
    Boolean noAds;
    String bibleVersion;
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.biblia));
        // Set before super.onCreate so the layout inflates with the chosen theme; mode 0 keeps the
        // default theme.
        if(mode >= 1) {
            int theme = ThemeUtils.getThemeForMode(mode, true);
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meus_planos);
        recyclerView = (RecyclerView)findViewById(R.id.listFeatured);
        // Tells RecyclerView that adapter changes do not alter its own dimensions.
        recyclerView.setHasFixedSize(true);
        // One column by default; in landscape it is replaced by a two-column grid.
        RecyclerView.LayoutManager layoutmanager = new GridLayoutManager(this,1);
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutmanager = new GridLayoutManager(this,2);
        }
        ((GridLayoutManager) layoutmanager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutmanager);
        items = new ArrayList<>();
        // Each tile passes the same label twice, an image file name and the same key twice. How
        // these values are shown and acted on is up to DestaqueAdapter.
        DestaqueModel day = new DestaqueModel(getString(R.string.find_out_more), getString(R.string.find_out_more),"conhecer.jpg","conhecer","conhecer");
        items.add(day);
        day = new DestaqueModel(getString(R.string.compartilhar),getString(R.string.compartilhar),"compartilhar.jpg","compartilhar","compartilhar");
        items.add(day);
        day = new DestaqueModel(getString(R.string.memorizar),getString(R.string.memorizar),"memorizar.jpg","memorizar","memorizar");
        items.add(day);
        adapter = new DestaqueAdapter(items, this);
        recyclerView.setAdapter(adapter);
        setTitle(getString(R.string.menu_meusplanos));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_meusplanos, menu);
        // Only dark modes need recolouring; other modes keep the icons as supplied.
        if(ThemeUtils.isDarkMode(mode)){
            for(int i = 0; i < menu.size(); i++){
                Drawable drawable = menu.getItem(i).getIcon();
                if(drawable != null) {
                    // mutate gives this icon its own drawable state, so the white filter does not
                    // tint other places that use the same resource.
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The news item opens a separate activity on top of this one.
            case R.id.menu_item_news:
                Intent intent = new Intent(this, MeusPlanosNewsActivity.class);
                startActivity(intent);
                return true;
            // Home acts like back and closes this screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
