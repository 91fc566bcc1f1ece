/*
 * Loads the dictionary from a JSON array file and shows its terms in a searchable RecyclerView
 * with an initial-letter index, plus an optional banner ad. onCreate reads each object's "termo"
 * and "texto" into parallel lists. buildEntries turns them into notes and records where each
 * initial letter starts, in letters and letterPositions. Two lists are kept: notes, the full list,
 * and shownNotes, whatever the adapter currently shows. The search callbacks update the adapter
 * and shownNotes together, and the scroll listener and the letter dialog read shownNotes to map
 * positions. The banner exists only when no-ads is off, loads on the first layout pass and follows
 * the activity lifecycle.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.NotesAdapter;
import app.adapters2.ThemeUtils;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DicionarioMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    TextView letterView;
    Boolean noAds;
    FloatingActionButton fab;
    /**
     * Initial letters in first-seen order, parallel to letterPositions, which holds the full-list
     * index where each letter starts. buildEntries fills both, so they must exist before it runs.
     */
    ArrayList<String> letters;
    ArrayList<Integer> letterPositions;
    int scrollIndex;
    RecyclerView recyclerView;
    private NotesAdapter adapter;
    private List<NotesInfo>notes;
    /**
     * Entries currently given to the adapter. This equals notes until a search replaces it.
     */
    private List<NotesInfo> shownNotes;
    Integer mode;

    /**
     * Each dialog row scrolls to the first shown entry at or after the matching index in
     * letterPositions. That index is a position in the full list built by buildEntries.
     */
    private void buildLetterDialog(){
        Log.v("Temas", letters.toString());
        Log.v("Temas", letterPositions.toString());
        AlertDialog.Builder letterAdapter = new AlertDialog.Builder(this);
        ArrayAdapter  arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, letters);
        letterAdapter.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        letterAdapter.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored index refers to the full list, so shownPosition translates it into a
                // row of the possibly filtered list before scrolling.
                recyclerView.scrollToPosition(shownPosition(letterPositions.get(which)));
            }
        });
        letterAdapter.show();
    }

    /**
     * Returns the first shown row whose full-list index is at least fullPosition, or the last row
     * when there is none; with nothing shown it returns -1. Example: A starts at index 0 and B at
     * index 2, and the filter shows full indexes 0 and 3; picking B gives row 1. Each step calls
     * indexOf, so the scan is quadratic in list size.
     */
    private int shownPosition(int fullPosition) {
        for (int i = 0; i < shownNotes.size(); i++) {
            if (notes.indexOf(shownNotes.get(i)) >= fullPosition) {
                return i;
            }
        }
        return shownNotes.size() - 1;
    }

    /**
     * Walks the terms in file order and appends a letter whenever the uppercased first character
     * differs from the previous term's. Example: "Abel", "Adão", "Babel" give letters [A, B] and
     * positions [0, 2]. If the file is not grouped by initial, a letter is added once for every
     * run. An empty term makes charAt(0) throw.
     */
    private List<NotesInfo> buildEntries(String[] titles, String[] texts) {
        notes = new ArrayList<>();
        String letter;
        String character = "";

        for (int i = 0; i < titles.length; i++) {

            NotesInfo note = new NotesInfo();
            titles[i].split("\\|");
            String texto = texts[i];
            // Each note keeps the definition in verses, the term in title and its initial in nota.
            // The scroll label shows nota, and the search matches against it.
            note.verses = texto;
            note.title = titles[i];
            letter = String.valueOf(titles[i].charAt(0)).toUpperCase();
            // Remember where each new initial letter starts
            if (!letter.contentEquals(character)) {
                letters.add(letter);
                letterPositions.add(i);
                character = letter;
            }
            note.nota = letter;
            notes.add(note);
        }
        return notes;
    }

    /**
     * Matches the query case-insensitively against nota (the one-letter initial) or the title. A
     * single-letter query such as "b" therefore keeps every term starting with B, plus any title
     * containing b. The callers always pass the full list.
     */
    private List<NotesInfo> filterEntries(List<NotesInfo> models, String query) {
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
     * Guards loadBannerOnce, since the layout listener stays registered and fires on each layout
     * pass.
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
        // Width in dp is pixels divided by density, truncated; for example, 720 px at density 2.0
        // gives 360.
        int adWidth = (int) (adWidthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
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
        // Shows the initial of the first visible row in letterView. It reads shownNotes rather
        // than notes so the letter stays correct while a filter is active. Errors such as position
        // -1 on an empty list are swallowed.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    letterView.setText(shownNotes.get(firstVisibleItemPosition).getNota());
                } catch (Exception e) {}
            }
        });
        Bundle extras = getIntent().getExtras();
        List<String> names = new ArrayList<>();
        List<String> descr = new ArrayList<String>();
        boolean mulheres = false;

        if (extras != null) {
            mulheres = extras.getBoolean("mulheres", false);
        }
        // If reading or parsing throws, the exception is swallowed and names and descr keep
        // whatever entries were added before it. That may be none, which yields an empty list.
        try{
            JSONArray jsonarray = new JSONArray(readDictionaryJson(this));
            for (int i = 0; i < jsonarray.length(); i++) {
                names.add(jsonarray.getJSONObject(i).getString("termo"));
                descr.add(jsonarray.getJSONObject(i).getString("texto"));
            }
        }
        catch(Exception e){}
        // The index lists are created here, just before buildEntries appends to them.
        letters = new ArrayList<>();
        letterPositions = new ArrayList<>();
        // names and descr are parallel lists: buildEntries pairs the i-th term with the i-th
        // definition.
        String[]names4Letters = new String [names.size()];
        names.toArray(names4Letters);
        String[]names4Titles = new String[descr.size()];
        descr.toArray(names4Titles);
        adapter = new NotesAdapter(buildEntries(names4Letters, names4Titles), getApplicationContext());
        // buildEntries assigns the notes field, so shownNotes can only start as the full list
        // after it returns.
        shownNotes = notes;
        recyclerView.setAdapter(adapter);

        letterView = findViewById(R.id.tvNoteText);
        fab = findViewById(R.id.fab);
        scrollIndex = 0;
        // The floating button opens the letter index dialog.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildLetterDialog();
            }
        });

        // set title
        setTitle(getString(R.string.it_dictionary));
        //Banner Ads
        if (!noAds) {
            // adView exists only when ads are enabled, which is why the lifecycle callbacks below
            // check it for null.
            adView = new AdView(this);
            bannerContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(){
                    super.onAdLoaded();
                    bannerContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Wait until the container's layout has been laid out at least once.
            final ViewTreeObserver layoutObserver = bannerContainer.getViewTreeObserver();
            // Loading waits for a layout pass so the measured width is final.
            layoutObserver.addOnGlobalLayoutListener(() -> loadBannerOnce());
        }
        //spin wheel
        ((ProgressBar) findViewById(R.id.loading)).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        // Tint the menu icons in dark mode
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
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restore the full list
                adapter.setNotes(notes);
                shownNotes = notes;
                return true; // Return true to collapse action view
            }
        });
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke filters the full list again and records the result in shownNotes, so
        // later letter jumps and the scroll label use the filtered rows.
        final List<NotesInfo> filteredModelList = filterEntries(notes, newText);
        adapter.setNotes(filteredModelList);
        shownNotes = filteredModelList;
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

    /**
     * Reads <filesDir>/unzipFolder/files/dicionario/dicionario.json whole, decoded as UTF-8. It
     * returns null when the file is missing or cannot be read.
     */
    public String readDictionaryJson(Context context) {
        try{ // get input stream
            String filesDir = getFilesDir().toString();
            String dictDir = filesDir+"/unzipFolder/files/dicionario";
            File myFile = new File(dictDir+"/dicionario.json");
            FileInputStream fis = new FileInputStream(myFile);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            String content = new String(buffer, "UTF-8");
            return content;
        } catch (Exception e){}
        return null;
    }
}
