/*
 * Lists the offering entries stored as string resources, lets the user filter them from a search
 * box, and shows an adaptive banner ad unless the no-ads purchase flag is set. buildNotes pairs
 * each title in R.array.acoes_titles with the entry at the same index in R.array.acoes_contents.
 * It stores the result in the notes field, which is the adapter's starting list and the source
 * that search and collapse both read. Typing filters notes by title or text and passes the subset
 * to the adapter, and closing the search restores the full list. The banner is requested on the
 * first layout of its container, and the activity's pause, resume and destroy are passed on to it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas;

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
import android.view.MenuInflater;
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

import app.adapters.OfertasNotesAdapter;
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

public class OfertasMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * The full unfiltered list, filled by buildNotes. Filtering never changes it; only subsets go
     * to the adapter.
     */
    private List<NotesInfo> notes;
    Boolean noAds;
    int position;
    TextView notaView;
    FloatingActionButton addButton;
    private OfertasNotesAdapter adapter;
    RecyclerView recyclerView;
    Integer mode;

    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Set before loadBanner runs and never reset, so neither later layout passes nor a failed load
     * start a second request.
     */
    private Boolean bannerLoaded=false;

    // Called from the layout listener; the banner is loaded only once.
    private void loadBannerOnce(){
        if (!bannerLoaded) {
            bannerLoaded = true;
            loadBanner();
        }
    }

    /**
     * The adaptive banner API expects a width in dp, so the pixel width is divided by the density.
     * A 1080 px screen at density 2.75 gives (int)(1080/2.75) = 392 dp. The ads library then picks
     * the banner height for that width in the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float scaleDensity = outMetrics.density;


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels / scaleDensity));
    }


    /**
     * Needs adView, which onCreate creates only when noAds is false. The unit id and size are set
     * before loadAd because the ads library needs both before the first request.
     */
    private void loadBanner() {
        //ADMOB
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.banner_us));
        adView.setAdSize(adSize);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    /**
     * The theme is chosen from the saved mode before super.onCreate so it applies to the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo",0);
        if(mode>=1){
            setTheme(ThemeUtils.getThemeForMode(mode,true));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ofertas);



        adContainer = findViewById(R.id.ad_view_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView that adapter changes do not change its own size, so updates skip
        // a full relayout.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // On every scroll, copies the text of the first visible row into notaView.
        // findFirstVisibleItemPosition returns -1 when no row is visible; the exception that
        // follows is swallowed along with any other.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int n = layoutManager.findFirstVisibleItemPosition();
                    notaView.setText(notes.get(n).getNota());
                }catch (Exception e){

                }
            }
        });

        getIntent().getExtras();
        String[] titulos =
                getResources().getStringArray(R.array.acoes_titles);





        // buildNotes has to run here because it also fills the notes field that search and
        // collapse read later.
        adapter = new OfertasNotesAdapter(buildNotes(titulos), getApplicationContext());
        recyclerView.setAdapter(adapter);
        notaView = (TextView) findViewById(R.id.textViewNota);
        addButton = (FloatingActionButton) findViewById(R.id.floatingActionButton2);
        position = 0;
        // Both views stay in the layout but are hidden on this screen. notaView still receives
        // text from the scroll listener.
        addButton.setVisibility(View.GONE);
        notaView.setVisibility(View.GONE);

        setTitle(getString(R.string.ofertas_menu));


        // When the no-ads flag is set, adView stays null, and the lifecycle methods check for that
        // before they use it.
        if(!noAds){
            // ADMOB
            adView = new AdView(this);
            adContainer.addView(adView);

            // Once the layout is ready, request the banner ad.
            adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The container turns black only after a banner has loaded, so an empty
                        // slot keeps the layout's background.
                        adContainer.setBackgroundColor(Color.BLACK);
                    }
            });
            // The listener is never removed, so it runs on every layout of the container.
            // loadBannerOnce turns every call after the first into a no-op.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            loadBannerOnce();
                        }
                    });
        }

        ProgressBar spinner = (ProgressBar) findViewById(R.id.progressBar2);
        spinner.setVisibility(View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);
        // In dark modes each menu icon is tinted with the light text colour. mutate comes first so
        // the tint does not change the drawable shared by other users of the same resource.
        if(ThemeUtils.isDarkMode(mode)){
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if(drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.light_text_color), PorterDuff.Mode.SRC_ATOP);
                }}
        }

        final MenuItem menuItem = menu.findItem(R.id.action_search);
        final SearchView searchView =
                (SearchView) menuItem.getActionView();
        if (searchView != null){
            searchView.setOnQueryTextListener(this);
        }

        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search always restores the full list, whatever the last query was.
                adapter.updateNotes(notes);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // Returning true lets the search item expand; false would block it.
                return true;
            }
        });

        return true;
    }

    /**
     * Case-insensitive substring match on both the note text and the title, keeping the order of
     * notes. For example, query "Paz" keeps an entry titled "A paz" and one whose text contains
     * "PAZ". A query with no characters matches every entry.
     */
    private List<NotesInfo> filterNotes(List<NotesInfo> notes, String query) {
        query = query.toLowerCase();

        final List<NotesInfo> filteredNotesModelList = new ArrayList<>();
        for (NotesInfo notesClass : notes) {
            final String text = notesClass.getNota().toLowerCase();
            String title = notesClass.getTitle().toLowerCase();
            if (text.contains(query) || title.contains(query)) {
                filteredNotesModelList.add(notesClass);
            }
        }
        return filteredNotesModelList;
    }



    @Override
    public boolean onQueryTextChange(String newText) {

        final List<NotesInfo> filteredModelList = filterNotes(notes, newText);
        // Each keystroke filters the full notes list again, so deleting characters widens the
        // result.
        adapter.updateNotes(filteredModelList);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submission to the SearchView's default handling; filtering has
        // already happened as the text changed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Splits each contents entry on '|' and keeps the first part as the note text only when there
     * are at least three parts. "Texto|a|b" sets nota to "Texto", while "Texto|a" leaves nota at
     * NotesInfo's default. verses holds the one-based position, "1" for the first title. The
     * contents array needs at least as many entries as there are titles, or the lookup throws.
     */
    private List<NotesInfo> buildNotes(String[] titulos) {
        String[] notas_content = getResources().getStringArray(R.array.acoes_contents);
        notes = new ArrayList<NotesInfo>();
        for (int i = 0; i < titulos.length; i++ ) {

            NotesInfo notesClass = new NotesInfo();
            notesClass.verses = String.valueOf(i+1);
            notesClass.title = titulos[i];

            String[] str_posicoes = notas_content[i].split("\\|");
            if(str_posicoes.length>=3){
                notesClass.nota = str_posicoes[0];
            }
            notes.add(notesClass);

        }

        return notes;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are passed to the banner so it stops its work while the activity is not
        // in the foreground; onDestroy releases it.
        if (adView != null) {
            adView.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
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
