/*
 * Lists one introduction note for each book name of the selected translation in a searchable
 * RecyclerView, with an optional adaptive banner ad. onCreate picks the note text array by
 * translation, builds the full list once with loadNotes and keeps it in notes. On each keystroke
 * the search view filters that full list through filterNotes and hands the result to the adapter,
 * and collapsing the search restores the full list. The banner is created only when the
 * "compra_noads" flag is false. It is loaded on the first layout pass, then paused, resumed and
 * destroyed with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ChapterNotesAdapter;
import app.adapters2.ThemeUtils;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class IntroCapituloAPOMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    TextView noteText;
    Boolean noAds;
    FloatingActionButton fab;
    int position;
    RecyclerView recyclerView;
    private ChapterNotesAdapter adapter;
    /**
     * Full, unfiltered list built by loadNotes. Filtering always starts from it, so shortening a
     * query widens the results again.
     */
    private List<NotesInfo>notes;
    Integer mode;
    String[] books;
    String[] verses;
    String version;

    /**
     * Case-insensitive substring match on the note text or the title. An empty query keeps every
     * entry, because every string contains "". A query "ex" keeps a note whose title contains
     * "Ex".
     */
    private List<NotesInfo> filterNotes(List<NotesInfo> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();
        final List<NotesInfo> filteredModelList = new ArrayList<>();
        for (NotesInfo model : models) {
            final String text = model.getNota().toLowerCase();
            final String title = model.getTitle().toLowerCase();
            if (text.contains(lowerCaseQuery) || title.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    //Banner
    private FrameLayout bannerContainer;
    private AdView adView;
    /**
     * Set as soon as the first load starts, because the global layout listener that calls
     * loadBannerOnce stays registered and fires on every layout pass.
     */
    private Boolean bannerLoaded = false;

    private void loadBannerOnce() {
        // Do not load ads if already loaded
        if(!bannerLoaded) {
            this.bannerLoaded = true;
            loadBanner();
        }
    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts the window width from pixels to density-independent units for the adaptive
        // size; for example, 1080 px at density 2.625 gives 411 dp after truncation.
        int adWidth = (int) (adWidthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Needs adView to exist, so it only runs from the layout listener, which is registered after
     * the AdView is created.
     */
    private void loadBanner() {
        // Get Banner Id
        String bannerId = getString(R.string.intro_banner);
        // Get Ad Size
        AdSize adSize = getAdSize();
        this.adView.setAdUnitId(bannerId);
        this.adView.setAdSize(adSize);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
    }
    //End Banner

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = this.prefs.edit();
        noAds = this.prefs.getBoolean("compra_noads", false);
        mode = this.prefs.getInt("modo", 0);
        version = this.prefs.getString("versaob", getString(R.string.key_aa));
        // The translation decides which note array feeds loadNotes. verses must be assigned before
        // loadNotes runs, since each note takes its text from verses by book index.
        if(ThemeUtils.isAlternateVersion(version)) {
            verses = getResources().getStringArray(R.array.notes_series_trad);
        }
        else verses = getResources().getStringArray(R.array.notes_series);
        // The theme is applied before super.onCreate so the layout inflated below uses it.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, Boolean.TRUE));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notes);
        bannerContainer = findViewById(R.id.banner_container);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rv_notes);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Shows the note text of the first visible row in noteText. The catch absorbs a missing
        // position (-1 when the list is empty) or a noteText that is not yet assigned.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    noteText.setText(notes.get(firstVisibleItemPosition).getNota());
                } catch (Exception e) {}
            }
        });
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String [] livros = getResources().getStringArray(R.array.intro_books);
        books = ThemeUtils.getBookNames(version, getApplicationContext());
        // loadNotes also stores its list in the notes field, and that same list is what the search
        // restores on collapse.
        adapter = new ChapterNotesAdapter(loadNotes(books), getApplicationContext());

        recyclerView.setAdapter(adapter);

        noteText = findViewById(R.id.tvNoteText);
        fab = findViewById(R.id.fab);
        position = 0;

        // The floating button and the note text view are hidden here, although the scroll listener
        // still updates the hidden text.
        fab.setVisibility(View.GONE);
        noteText.setVisibility(View.GONE);

        // set title
        setTitle("Introdução dos Livros");

        //Banner Ads
        if (!noAds) {
            adView = new AdView(this);
            bannerContainer.addView(adView);
            // The container turns black only once an ad has actually loaded.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(){
                    super.onAdLoaded();
                    bannerContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Wait until the container's layout has been laid out at least once.
            final ViewTreeObserver layoutObserver = bannerContainer.getViewTreeObserver();
            // Loading waits for layout so the window has its final width when getAdSize measures
            // it; loadBannerOnce ignores the later callbacks.
            layoutObserver.addOnGlobalLayoutListener(() -> loadBannerOnce());
        }
        //spin wheel
        ((ProgressBar) findViewById(R.id.loading)).setVisibility(View.GONE);
    }

    /**
     * Builds one note per book: verses gets the code from ThemeUtils.getBookCode(i), title gets
     * the book name and nota gets the i-th entry of verses. The verses array must therefore hold
     * at least books.length items, or the loop throws. The list is also stored in notes.
     */
    private List<NotesInfo> loadNotes(String[] books) {
        String [] series = getResources().getStringArray(R.array.intro_notes);
        notes = new ArrayList<>();

        for (int i = 0; i < books.length; i++) {
            NotesInfo note = new NotesInfo();
            note.verses = ThemeUtils.getBookCode(i);
            note.title = books[i];
            note.nota = verses[i];
            notes.add(note);
        }
        return notes;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        // In dark mode each menu icon is first mutated, so the tint stays on this drawable
        // instance, and then tinted with textColor.
        if (ThemeUtils.isDarkMode(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.textColor), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) this);
        }
        // Handle menu item expand and collapse events
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restore the full list
                adapter.updateNotes(notes);
                return true; // Return true to collapse action view
            }
        });
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens in onQueryTextChange.
        return false;

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        final List<NotesInfo> filteredModelList = filterNotes(notes, newText);
        adapter.updateNotes(filteredModelList);
        return true;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView stays null when ads are disabled, which is why each lifecycle callback checks it
        // before use.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
