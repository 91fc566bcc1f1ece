/*
 * Lists characters with a search filter and an optional adaptive banner ad. buildNotes pairs each
 * title from one string array with the first pipe-separated field of the same index in a second
 * array, stores the list in the notes field and hands it to InboxAdapter. Text typed in the menu
 * SearchView filters notes by note text or title, ignoring case, and collapsing the search
 * restores the full list. The banner is created only when the "compra_noads" flag is false, loaded
 * on the first global layout pass, and paused, resumed and destroyed with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens;

import app.adapters.InboxAdapter;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class PersonagensMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    Integer mode;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    Boolean noAds;
    RecyclerView recyclerView;
    FloatingActionButton fab;
    int position;
    private List<NotesInfo> notes;
    TextView noteView;
    private InboxAdapter adapter;

    /**
     * Returns a new list of the items whose note text or title contains the query once both are
     * lowercased. An empty query keeps every item, because every string contains "".
     */
    private List<NotesInfo> filterNotes(List<NotesInfo> notes, String query) {
        query = query.toLowerCase();

        final List<NotesInfo> filteredModelList = new ArrayList<>();
        for (NotesInfo model : notes) {
            final String text = model.getNota().toLowerCase();
            final String text2 = model.getTitle().toLowerCase();
            if (text.contains(query) || text2.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering always starts from the full notes list, not the last result, so deleting
        // characters widens the match again.
        final List<NotesInfo> filteredModelList = filterNotes(notes, newText);
        adapter.updateNotes(filteredModelList);
        return true;
    }

    // Banner
    private AdView adView;
    /**
     * Guards loadBanner so it runs once per activity instance, even though the layout listener
     * keeps firing.
     */
    private Boolean bannerLoaded = false;
    private FrameLayout adContainer;

    // Toutch global to create adview
    private void loadBannerIfNeeded() {
        // The global layout listener is never removed and fires on every layout pass; only the
        // first pass gets through this check and loads the ad.
        if (!bannerLoaded) {
            bannerLoaded = true;
            loadBanner();
        }
    }

    // Banner
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner needs the width in density-independent units: 1080 px at density
        // 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // Banner
    private void loadBanner() {

        // The ad unit id and size must be set on the ad view before loadAd is called. The ad view
        // was added to its container in onCreate.
        AdSize adSize = getAdSize();
        // Step 4 - Set the adaptive ad size on the ad view.
        adView.setAdUnitId(getString(R.string.banner_ad_vsnoite));
        adView.setAdSize(adSize);
        // Step 5 - Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

    }

    /**
     * Item i gets number i+1 and title facts[i]. Its note text is the first field of facts2[i]
     * split on "|", but only when that entry has at least three fields: "A|B|C" gives "A", while
     * "A|B" leaves the note unset. facts2 needs at least as many entries as facts. The result also
     * replaces the notes field, which search, collapse and the scroll listener read.
     */
    private List<NotesInfo> buildNotes(String[] facts) {
        String[] facts2=getResources().getStringArray(R.array.ci_persfaltas);
        notes = new ArrayList<>();
        for (int i = 0; i < facts.length; i++) {
            NotesInfo note = new NotesInfo();
            note.verses = String.valueOf(i + 1);
            note.title = facts[i];
            // The pipe is escaped because split takes a regular expression and a bare "|" means
            // alternation.
            String[] parts = facts2[i].split("\\|");
            if (parts.length >= 3) {
                note.nota = parts[0];
            }
            notes.add(note);
        }
        return notes;
    }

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
        // Definir tema
        if(mode >= 1)setTheme(ThemeUtils.getThemeForMode(mode,true));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personagens_main);
        // Defining ActionBar as SupportActionBar and providing Up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation( RecyclerView.VERTICAL );
        recyclerView.setLayoutManager(layoutManager);

        // On each scroll, noteView shows the note of the first visible item. When no item is
        // visible the position is -1 and the lookup throws, which is ignored.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    noteView.setText(notes.get(position).getNota());
                } catch (Exception ignored) {
                }
            }
        });
        Bundle extras = getIntent().getExtras();
        String news [] = getResources().getStringArray(R.array.ci_persfaltassaped);
        // buildNotes fills the notes field here, before the adapter gets the list; the same list
        // object is passed back to the adapter when the search collapses.
        adapter = new InboxAdapter(buildNotes(news), getApplicationContext());
        recyclerView.setAdapter(adapter);

        // Set views for no open the menu
        noteView = findViewById(R.id.text);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);
        position=0;

        setTitle(getString(R.string.title_section_personagens));
        // Banner
        adContainer = findViewById(R.id.ad_view_container);
        // The ad view is created only without the purchase flag, so adView stays null otherwise;
        // the lifecycle methods below check for that.
        if(!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener( new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has arrived, so it takes no
                    // visible space color before then.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            } );
            ViewTreeObserver observer = adContainer.getViewTreeObserver();
            // Loading waits for layout so getAdSize reads the display after the window is set up.
            observer.addOnGlobalLayoutListener(this::loadBannerIfNeeded );
        }

        ProgressBar progressBar = findViewById(R.id.progressBar2); progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.unidade, menu);

        // Coloring icons
        if (ThemeUtils.isDarkMode(mode)) {
            // In dark modes each menu icon is tinted; mutate gives the drawable its own state so
            // the filter doesn't change other users of the same icon resource. Items without icons
            // are skipped.
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if(drawable == null) {
                    continue;
                }
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.switchcontroldarkmode), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Listen to search queries
        final MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();
        // Queries reach onQueryTextChange only when the search item's action view exists.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search hands the adapter the full notes list again, undoing any
                // filter.
                adapter.updateNotes(notes);
                return true;
            }
        });

        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources; adView is null when ads are disabled.
        if (adView != null) {adView.destroy();}
    }
    // when options menu is selected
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

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {adView.pause();}
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {adView.resume();}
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
