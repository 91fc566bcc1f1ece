/*
 * Lists Bible themes from a string array resource, using the women's themes array when the
 * intent's "mulheres" extra is true. The array is sorted case-insensitively, and buildNotes turns
 * it into NotesInfo entries with a title, an upper-cased initial and '@'-joined references. While
 * building, buildNotes records each new initial in letters and its list position in
 * letterPositions, and the floating button opens a picker that scrolls to that position.
 * shownNotes holds the filtered list during a search and is null otherwise. Both the picker and
 * the scroll listener that updates letterLabel read it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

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
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters2.NotesAdapter;
import app.adapters2.ThemeUtils;

public class TemasMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    Integer mode;
    Boolean noAds;
    int currentIndex;
    private NotesAdapter adapter;
    private List<NotesInfo> notes;
    private Boolean bannerLoaded = Boolean.valueOf(false);
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private FrameLayout adContainer;
    private AdView adView;
    FloatingActionButton fab;
    TextView letterLabel;
    RecyclerView recyclerView;
    /**
     * Parallel lists: letters[k] is an initial and letterPositions[k] is the index in notes where
     * titles with that initial begin.
     */
    ArrayList<String> letters;
    ArrayList<Integer> letterPositions;
    /**
     * Null while the full list is shown. onQueryTextChange sets it to the filtered list, and
     * collapsing the search view clears it.
     */
    private List<NotesInfo> shownNotes;

    /**
     * Offers the recorded initials in a dialog. Choosing one scrolls its first matching item to
     * the top of the list, while the negative button only dismisses the dialog.
     */
    private void showLetterPicker()
    {
        Log.v("Temas", this.letters.toString());
        Log.v("Temas", this.letterPositions.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter <String> arrayAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, this.letters);
        builder.setNegativeButton(getString(17039360), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int j)
            {
                dialogInterface.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int j)
            {
                LinearLayoutManager myLayoutManager = (LinearLayoutManager)TemasMainActivity.this.recyclerView.getLayoutManager();
                // letters and letterPositions are appended together, so picker index j maps to the
                // start of that letter in the full list. A filtered list is searched for the letter.
                int position = TemasMainActivity.this.letterPositions.get(j).intValue();
                List<NotesInfo> shown = TemasMainActivity.this.shownNotes;
                if (shown != null) {
                    position = -1;
                    for (int k = 0; k < shown.size(); k++) {
                        if (TemasMainActivity.this.letters.get(j).equals(shown.get(k).getNota())) {
                            position = k;
                            break;
                        }
                    }
                }
                // A letter absent from the filtered list leaves position at -1, so nothing
                // scrolls.
                if (position >= 0)
                    myLayoutManager.scrollToPositionWithOffset(position, 0);
            }

        });
        builder.show();
    }

    /**
     * Each input string yields exactly one NotesInfo, so the index i recorded in letterPositions
     * is also that item's index in notes. For example, 'Faith|x|A_1_1|B_2_3' gives title 'Faith',
     * initial 'F' and verses 'A_1_1@B_2_3', and the second part is not used. Entries with fewer
     * than two parts are added without a title, initial or verses.
     */
    private List<NotesInfo> buildNotes(String[] arrayNotes)
    {
        this.notes = new ArrayList();
        String prevLetter = "";
        for(int i = 0; i < arrayNotes.length; i++) {
            NotesInfo nota = new NotesInfo();
            // Entry layout: title|...|verse@verse..., verses start at the third part
            String[] partTheme = arrayNotes[i].split("\\|");
            if (partTheme.length >= 2) {
                String onetheme = "";
                for(int j = 2; j < partTheme.length; j++) {
                    if (j == 2) {
                        onetheme = partTheme[j];
                    } else {
                        onetheme = onetheme + "@" + partTheme[j];
                    }
                }
                nota.verses = onetheme;
                nota.title = partTheme[0];
                String firstletter = String.valueOf(nota.title.charAt(0)).toUpperCase();
                nota.nota = firstletter;
                // Remember where each new initial letter starts for the letter picker
                if (!firstletter.contentEquals(prevLetter)) {
                    this.letters.add(nota.nota);
                    this.letterPositions.add(Integer.valueOf(i));
                    prevLetter = firstletter;
                }
            }
            this.notes.add(nota);
        }
        return this.notes;
    }


    /**
     * Case-insensitive match on the initial or the title; an empty query keeps every theme.
     */
    private List<NotesInfo> filterNotes(List<NotesInfo> notesInfos, String query)
    {

        String lowerCaseQuery = query.toLowerCase();
        List<NotesInfo> filteredList = new ArrayList<>();
        for (NotesInfo nota : notesInfos) {
            String text = nota.getNota().toLowerCase();
            String textTitle = nota.getTitle().toLowerCase();
            if (text.contains(lowerCaseQuery) || textTitle.contains(lowerCaseQuery)) {
                filteredList.add(nota);
            }
        }
        return filteredList;
    }

    /**
     * The global layout listener can fire on every layout pass, and the bannerLoaded flag lets
     * only the first call load the ad.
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
     * Converts the screen width from pixels to dp for the anchored adaptive banner, truncating:
     * 1080 px at density 2.75 gives 392 dp.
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

    private void loadBanner()
    {
        AdSize adSize = getAdSize();
        this.adView.setAdUnitId(getString(R.string.admob_id_1));
        this.adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        this.adView.loadAd(adRequest);

    }

    /**
     * The theme is chosen from the "modo" preference before super.onCreate, because a theme must
     * be set before views are created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        this.backupManager = new BackupManager(this);
        this.prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.noAds = Boolean.valueOf(this.prefs.getBoolean("compra_noads", false));
        this.mode = Integer.valueOf(this.prefs.getInt("modo", 0));
        if (this.mode.intValue() >= 1) {
            setTheme(ThemeUtils.getThemeForMode(this.mode, Boolean.valueOf(true)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes_main);
        this.adContainer = ((FrameLayout)findViewById(R.id.AdRelativeLayout));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.recyclerView = ((RecyclerView)findViewById(R.id.list));
        this.recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int currentPosition = layoutManager.findFirstVisibleItemPosition();
                    // The index is read from the shown list, filtered while searching. A bad
                    // index is ignored.
                    List<NotesInfo> shown = TemasMainActivity.this.shownNotes != null ? TemasMainActivity.this.shownNotes : TemasMainActivity.this.notes;
                    TemasMainActivity.this.letterLabel.setText(shown.get(currentPosition).getNota());
                }catch (Exception exs) {
                }
            }
        });
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or a false "mulheres" value both fall back to the general themes
        // array.
        int arId = (extras != null) ?  Boolean.valueOf(extras.getBoolean("mulheres", false)).booleanValue() ? R.array.temas_mulheres_array : R.array.temas_array : R.array.temas_array;
        String[] themes = getResources().getStringArray(arId);
        // Case-insensitive sorting keeps titles with the same initial next to each other, which
        // buildNotes needs in order to record one start per letter.
        Arrays.sort(themes, String.CASE_INSENSITIVE_ORDER);
        // The letter lists must exist before buildNotes runs, since it appends to them.
        this.letters = new ArrayList<>();
        this.letterPositions = new ArrayList<>();
        this.adapter = new NotesAdapter(buildNotes(themes),getApplicationContext());
        this.recyclerView.setAdapter(this.adapter);
        this.letterLabel = ((TextView)findViewById(R.id.letterLabel));
        this.fab = ((FloatingActionButton)findViewById(R.id.alphabetscroll));
        this.currentIndex = 0;
        this.fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TemasMainActivity.this.showLetterPicker();
            }
        });
        setTitle(getString(R.string.titulo_Temas));
        // With ads disabled adView stays null, and the lifecycle methods check for that before
        // using it.
        if (!this.noAds) {
            this.adView = new AdView(this);
            this.adContainer.addView(this.adView);
            this.adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    TemasMainActivity.this.adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            this.adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> TemasMainActivity.this.loadBannerOnce());
        }
        // The list is built synchronously above, so the progress bar is hidden once that work is
        // done.
        ProgressBar progressAbrindo = findViewById(R.id.progress_bar);
        progressAbrindo.setVisibility(View.GONE);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.menu_main, menu);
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
        // Collapsing the search restores the full list and clears shownNotes, so the picker and
        // the scroll label go back to indexing notes.
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {
                TemasMainActivity.this.adapter.setNotes(TemasMainActivity.this.notes);
                TemasMainActivity.this.shownNotes = null;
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

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
        if (this.adView != null)
            this.adView.pause();
    }

    /**
     * Always filters the full notes list and stores the result as shownNotes. This keeps the
     * adapter contents in step with the index used by the picker and the scroll label.
     */
    public boolean onQueryTextChange(String newText) {
        List<NotesInfo> filteredList = filterNotes(this.notes, newText);
        this.adapter.setNotes(filteredList);
        this.shownNotes = filteredList;
        return true;
    }

    /**
     * Returning false leaves submit handling to the SearchView, since filtering already happens on
     * each change.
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
