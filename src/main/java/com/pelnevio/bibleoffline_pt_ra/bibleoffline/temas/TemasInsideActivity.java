/*
 * Shows the verses of one Bible theme. The launching intent supplies a title word and an
 * '@'-separated list of references. Each reference is parsed into book code, chapter and verse
 * range, and the text of that range is read from the SQLite Bible through BibleDatabaseHelper.
 * buildItems turns the parsed arrays into the VerseItem list held in items and handed to
 * VerseListAdapter, and search narrows that list by note or title. A menu action flips the stored
 * "reorder_temas" preference and reloads, sorting the raw reference strings when it is on. A
 * banner ad is loaded once after layout unless "compra_noads" is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import database.BibleDatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters2.VerseItem;
import app.adapters2.ThemeUtils;
import app.adapters2.VerseListAdapter;

public class TemasInsideActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Parallel arrays filled by loadVerses: index i of chapters, firstVerses, lastVerses,
     * bookCodes and verseTexts all describe the same reference.
     */
    Integer[] chapters, firstVerses, lastVerses;
    Integer mode;
    String word, versionId, verseTexts[],bookCodes[], bookNames[];
    private VerseListAdapter adapter;
    BibleDatabaseHelper database;
    /**
     * Only noVerses gets an initial value here; reorderTemas and noAds are set from preferences in
     * onCreate.
     */
    Boolean reorderTemas,noAds,noVerses = Boolean.valueOf(false);
    private List<VerseItem> items;
    private Boolean bannerLoaded = Boolean.valueOf(false);
    Cursor cursor;
    private BackupManager backupManager;
    private FirebaseAnalytics analytics;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Called from a global layout listener that stays registered and can run on every layout pass.
     * The bannerLoaded flag makes only the first call load the ad, after the container has been
     * laid out.
     */
    private void loadBannerOnce()
    {
        if (!this.bannerLoaded.booleanValue())
        {
            this.bannerLoaded = Boolean.valueOf(true);
            loadBanner();
        }
    }

    /**
     * Reads the stored flag and writes its opposite, then tells BackupManager the preferences
     * changed. It shows the matching snackbar and rebuilds the list in the new order. reorderTemas
     * keeps the value read before the flip.
     */
    private void toggleReorder()
    {
        Boolean boolSettings = Boolean.valueOf(this.prefs.getBoolean("reorder_temas", false));
        this.reorderTemas = boolSettings;
        if (boolSettings.booleanValue())
        {
            this.prefsEditor.putBoolean("reorder_temas", false);
            this.prefsEditor.apply();
            this.backupManager.dataChanged();
            Snackbar.make(findViewById(R.id.main_content), getString(R.string.reorder_off), Snackbar.LENGTH_LONG).show();
            loadVerses(Boolean.valueOf(false));
        }
        else
        {
            this.prefsEditor.putBoolean("reorder_temas", true);
            this.prefsEditor.apply();
            this.backupManager.dataChanged();
            Snackbar.make(findViewById(R.id.main_content), getString(R.string.reorder_on), Snackbar.LENGTH_LONG).show();
            loadVerses(Boolean.valueOf(true));
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units for the anchored adaptive
     * banner, truncating the result: a 1080 px wide screen at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int)(widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Needs adView to exist, which onCreate only arranges when ads are not disabled. Its only
     * caller is loadBannerOnce, reached from the listener registered in that same branch.
     */
    private void loadBanner()
    {
        AdSize adSize = getAdSize();
        this.adView.setAdUnitId(getString(R.string.admob_id_1));
        this.adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        this.adView.loadAd(adRequest);

    }

    /**
     * Builds one VerseItem per text, pairing index i of the text with index i of the parsed
     * reference arrays, so those arrays must be at least as long as arrayNotes. The title reads
     * like 'Name 3:16-18' for a range, or 'Name 3:16' when first and last verse match. The name
     * comes from bookNames at the index ThemeUtils.getBookIndex gives for the code. The list is
     * also kept in items for the search filter.
     */
    private List<VerseItem> buildItems(String[] arrayNotes) {
        items = new ArrayList<>();
        for(int i = 0; i < arrayNotes.length; i++) {
            VerseItem item = new VerseItem();
            item.note = arrayNotes[i];
            if (this.noVerses) {
                item.title = "";
            }else if (lastVerses[i]>firstVerses[i]) {
                item.title = bookNames[ThemeUtils.getBookIndex(bookCodes[i])]+" "+chapters[i]+":"+firstVerses[i]+"-"+lastVerses[i];
            }else {
                item.title = bookNames[ThemeUtils.getBookIndex(bookCodes[i])]+" "+chapters[i]+":"+firstVerses[i];
            }
            item.book = ThemeUtils.getBookIndex(bookCodes[i]);
            item.chapter = chapters[i];
            item.verse = firstVerses[i];
            items.add(item);
        }
        return items;
    }

    /**
     * Case-insensitive substring match on either note or title. An empty query matches every item,
     * and a null list yields an empty one. If reading an item throws, the items gathered up to
     * then are returned.
     */
    private List<VerseItem> filterItems(List<VerseItem> noteItems,String query)
    {
        String lowerCaseQuery = query.toLowerCase();
        List<VerseItem> filteredList = new ArrayList<>();
        if (noteItems!=null) {
            try {
                for (VerseItem item : noteItems) {
                    String text = item.getNote().toLowerCase();
                    String textTitle = item.getTitle().toLowerCase();
                    if (text.contains(lowerCaseQuery) || textTitle.contains(lowerCaseQuery)) {
                        filteredList.add(item);
                    }
                }
            }catch (Exception e) {

            }
        }
        return filteredList;
    }

    /**
     * Rebuilds the whole list from the intent extras on each call, so onCreate and toggleReorder
     * both end here. Nothing happens when the intent has no extras. Any failure in parsing or
     * lookup is caught and reported with a snackbar instead of a list.
     */
    private void loadVerses(Boolean reorder)
    {
        String allVerses;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            try {
                this.word = extras.getString("palavra");
                allVerses = extras.getString("verses");
                setTitle(this.word);
                this.analytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString("word", this.word);
                // versionId was already read from preferences in onCreate before the first call.
                bundle.putString("versionsid", this.versionId);
                this.analytics.logEvent("biblethemes", bundle);

                String[] arrayVerses = allVerses.split("@");
                int arrayLength = arrayVerses.length;
                for (int i = 0; i < arrayVerses.length; i++) {
                    Log.v("Temas", arrayVerses[i]);
                }
                // Sorting works on the raw reference strings, so the order is textual. Within one
                // book code, chapter '10' sorts ahead of chapter '9' because '1' is less than '9'.
                if (reorder.booleanValue())
                    Arrays.sort(arrayVerses);
                verseTexts = new String[arrayLength];
                bookCodes = new String[arrayLength];
                chapters = new Integer[arrayLength];
                firstVerses = new Integer[arrayLength];
                lastVerses = new Integer[arrayLength];

                // Each entry reads book_chapter_first or book_chapter_first-last
                for (int i = 0; i < arrayLength; i++) {
                    String verse = arrayVerses[i];
                    String partVerse[] = verse.split("_");
                    this.bookCodes[i] = partVerse[0];
                    this.chapters[i] = Integer.valueOf(Integer.parseInt(partVerse[1]));
                    String firstlastverse = partVerse[2];
                    // For '16-18' first is 16 and last is 18. For a single '16' both become 16, so
                    // the database range covers one verse.
                    String pallast[] = firstlastverse.split("-");
                    this.firstVerses[i] = Integer.valueOf(Integer.parseInt(pallast[0]));
                    if (pallast.length >= 2) {
                        this.lastVerses[i] = Integer.valueOf(Integer.parseInt(pallast[1]));
                    } else {
                        this.lastVerses[i] = Integer.valueOf(Integer.parseInt(pallast[0]));
                    }
                    // Each reference gets its own database create, open and close cycle inside
                    // loadVerseText.
                    String verseText = loadVerseText(this.bookCodes[i], this.chapters[i], this.firstVerses[i], this.lastVerses[i]);
                    this.verseTexts[i] = verseText;
                }
                RecyclerView verseList = (RecyclerView) findViewById(R.id.recycler_view);
                verseList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                verseList.setLayoutManager(layoutManager);
                if (this.verseTexts == null) {
                    this.noVerses = Boolean.valueOf(true);
                    this.verseTexts = new String[1];
                    this.verseTexts[0] = getString(R.string.nenhum_versiculo);
                }
                this.adapter = new VerseListAdapter(buildItems(this.verseTexts),this);
                verseList.setAdapter(this.adapter);

            } catch (Exception exs) {
                Log.e("Temas", "Unable to load verses", exs);
                Snackbar.make(findViewById(R.id.main_content), getString(R.string.nenhum_versiculo), Snackbar.LENGTH_LONG).show();
            }
    }

    /**
     * Returns the texts of verses primeiro through ultimo of one chapter, each followed by a
     * space. It returns an empty string when no row matches or the query throws. A failure to
     * create the database aborts with an Error instead. A fresh helper is made on each call and
     * closed before returning.
     */
    public String loadVerseText(String bookCode, Integer capi, Integer primeiro, Integer ultimo) {
        String versiculosCapitulo = "";
        this.database = new BibleDatabaseHelper(this);
        try {
            this.database.createDatabase();
        }
        catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        this.database.openDatabase();
        try {
            SQLiteDatabase db = this.database.getWritableDatabase();
            // The bound arguments fill the four placeholders in order: book code, chapter, first
            // verse, last verse.
            this.cursor = db.query("bible", new String[]{"texto, versiculo"}, "livro = ? and capitulo = ? and versiculo >= ? and versiculo <= ? ORDER by versiculo DESC", new String[]{String.valueOf(bookCode), String.valueOf(capi), String.valueOf(primeiro), String.valueOf(ultimo)}, null, null, null);
            // Rows come newest verse first, so each text is prepended
            for(int i = 0; i<this.cursor.getCount(); i++) {
                // Verses 16 to 18 arrive as 18, 17, 16, and prepending builds 't18 ', then 't17
                // t18 ', then 't16 t17 t18 '.
                this.cursor.moveToPosition(i);
                String textoVersiculo = this.cursor.getString(0);
                textoVersiculo = textoVersiculo.replace("\ufffd", "à");
                versiculosCapitulo = textoVersiculo+" "+versiculosCapitulo;
            }
            this.cursor.close();
        } catch (Exception e) {
        }
        this.database.close();
        return versiculosCapitulo;
    }

    /**
     * Preferences are read and the theme is applied before super.onCreate, since a theme must be
     * set before views are created. Mode 0 keeps the default theme.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.backupManager = new BackupManager(this);
        this.prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.versionId = this.prefs.getString("versaob", getString(R.string.defaultVersion));
        this.bookNames = ThemeUtils.getBookNames(this.versionId,this);
        this.mode = Integer.valueOf(this.prefs.getInt("modo", 0));
        this.reorderTemas = Boolean.valueOf(this.prefs.getBoolean("reorder_temas", false));
        this.noAds = Boolean.valueOf(this.prefs.getBoolean("compra_noads", false));
        if (this.mode.intValue() >= 1) {
            setTheme(ThemeUtils.getThemeForMode(this.mode, Boolean.valueOf(true)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temas_inside);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.adContainer = ((FrameLayout)findViewById(R.id.AdRelativeLayout));
        // When ads are disabled adView stays null, which is why the lifecycle methods check it
        // before pausing, resuming or destroying.
        if (!this.noAds) {
            this.adView = new AdView(this);
            this.adContainer.addView(this.adView);
            this.adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    TemasInsideActivity.this.adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            this.adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> TemasInsideActivity.this.loadBannerOnce());
        }
        // The first load follows whatever order the stored preference selects.
        loadVerses(this.reorderTemas);
    }

    /**
     * In dark mode each menu icon is tinted. mutate gives the drawable its own state, so the tint
     * does not reach other uses of the same resource.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.menu_inside, menu);
        if (ThemeUtils.isDarkMode(this.mode))
            for (int i=0; i< menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                }
            }
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(menuItem);
        if (searchView != null)
            searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.adView != null)
            this.adView.destroy();
    }

    /**
     * Up returns at once. The reorder item flips the order and then still falls through to the
     * superclass handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.setOrderPref:
                toggleReorder();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
        if (this.adView != null)
            this.adView.pause();
    }

    /**
     * Filters the full list from the last buildItems call, not the list currently shown, so both
     * narrowing and widening a query start from all verses. Exceptions are swallowed, leaving the
     * shown list as it was.
     */
    public boolean onQueryTextChange(String newText) {
        try {
            List<VerseItem> filteredList = filterItems(items, newText);
            this.adapter.setItems(filteredList);
        }catch (Exception exs){}
        return true;
    }

    /**
     * Returning false leaves submit handling to the SearchView, since the list already updates on
     * every change.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    public void onResume() {
        super.onResume();
        if (this.adView != null)
            this.adView.resume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
