/*
 * Search options screen that loads stored settings from the "Options" preferences, binds radio
 * buttons, two switches and a book spinner, and commits each change at once with a backup request.
 * A search intent, arriving in onCreate or onNewIntent, is saved as a recent suggestion. If it has
 * at least two characters, it is logged, stored under "textpesq" and passed to
 * BuscaResultActivity. Searches add to an in-memory history set, which onStop writes back. Unless
 * "compra_noads" is set, an adaptive banner loads once after the first layout and follows the
 * activity lifecycle.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import com.facebook.appevents.AppEventsLogger;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Set;

import app.adapters2.ThemeUtils;

public class NewBuscaActivity extends AppCompatActivity {

    private BackupManager backupManager;
    private SharedPreferences prefs;
    /**
     * A single editor is shared by every listener, and each one commits its own puts right away.
     */
    private SharedPreferences.Editor prefsEditor;
    private FirebaseAnalytics analytics;
    RadioButton radioOption0;
    RadioButton radioOption1;
    RadioButton radioOption2;
    RadioButton radioOption3;
    private Switch switchIncompletos;
    private Switch switchInOrder;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Theme mode read from preferences; values of 1 or more pick a theme before super.onCreate,
     * and it also decides the menu icon tint.
     */
    Integer modo;
    Boolean adsRemoved;
    Boolean incompletosOn;
    Boolean orderOn;
    /**
     * The global layout listener fires on every layout pass, so this flag keeps the banner from
     * loading more than once.
     */
    private Boolean bannerLoaded = false;
    Integer pconf;
    String version;
    /**
     * Mutable copy of the stored history set; searches add to it and onStop writes it back.
     */
    private Set<String> searchHistory;

    /**
     * Only the standard search action and the Google Actions search action are handled; any other
     * intent, such as a plain launch, does nothing.
     */
    private void handleSearchIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) || "com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
            String thisquery = intent.getStringExtra(SearchManager.QUERY);
            // The query is saved as a suggestion before the length check, so a one-character query
            // still becomes a suggestion even though it is then rejected.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(), "com.pelnevio.bibleoffline_de_luther_1912.bibleoffline.busca.MySuggestionProvider", MySuggestionProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(thisquery, null);
            Log.v("Busquei: ", thisquery);
            // A query of "a" (length 1) only shows the snackbar, while "ab" (length 2) goes on to
            // logging and results.
            if (thisquery.length() >= 2) {
                // Hide keyboard on results
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null && this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                }

                // logs the search event and adds the query to the search history
                try {
                    // addToHistory runs in this try after the logging calls, so an exception from
                    // the logger skips it and is swallowed silently.
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    Bundle params = new Bundle();
                    params.putString("fb_search_string", thisquery);
                    logger.logEvent("fb_mobile_search", params);
                    // add query to search history
                    addToHistory(thisquery);
                } catch (Exception exc2) {
                }

                // logs searches to firebase
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.SEARCH_TERM, thisquery);
                    // The stored "versaob" value is sent with the search term so searches can be
                    // split by version.
                    params.putString("versionsid", version);
                    analytics.logEvent("search", params);
                } catch (Exception exc3) {
                }

                // commit writes synchronously, so the query and the "realpesq" flag are stored
                // before the results activity is started.
                prefsEditor.putString("textpesq", thisquery);
                prefsEditor.putBoolean("realpesq", true);
                prefsEditor.commit();
                backupManager.dataChanged();
                // Intent to show results on another activity
                startActivity(new Intent(this,BuscaResultActivity.class));
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.erro_minimo), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps the selected position to a book code through ThemeUtils and stores it under "plivro".
     */
    public class BookSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int id, long g) {
            prefsEditor.putString("plivro", ThemeUtils.getBookCode(id));
            prefsEditor.commit();
            backupManager.dataChanged();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    }

    /**
     * The first call sets the flag and loads the banner; later layout passes return at once
     * because the listener is never removed.
     */
    private void loadBannerOnce() {
        if (!bannerLoaded) { bannerLoaded = Boolean.TRUE; loadBanner(); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate because the theme must be chosen before the
        // views are built.
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adsRemoved = prefs.getBoolean("compra_noads", false);
        incompletosOn = prefs.getBoolean("switchincompletos",true);
        orderOn = prefs.getBoolean("switchinorder",true);
        modo = prefs.getInt("modo",0);
        version = prefs.getString("versaob",getString(R.string.standard_version));
        // Appends this class name to an indexed list: with "tfragment_size" at 3, it writes
        // "tfragment_3" and sets the size to 4, once for every creation, including recreations.
        int size =  prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + size, getClass().getSimpleName());
        prefsEditor.putInt("tfragment_size", size + 1);
        prefsEditor.commit();
        // Mode 0 keeps the theme from the manifest; any higher mode swaps it in, and that has to
        // happen before super.onCreate and setContentView.
        if (modo >= 1) { setTheme(ThemeUtils.getThemeForMode(modo, Boolean.TRUE)); }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busca);
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Copy the stored set: the instance returned by SharedPreferences must not be modified
        searchHistory = new HashSet<>(prefs.getStringSet("SearchHistory",new HashSet<>()));
        analytics = FirebaseAnalytics.getInstance(this);
        radioOption0 = (RadioButton) findViewById(R.id.radioOption0);
        radioOption1 = (RadioButton) findViewById(R.id.radioOption1);
        radioOption2 = (RadioButton) findViewById(R.id.radioOption2);
        radioOption3 = (RadioButton) findViewById(R.id.radioOption3);
        switchIncompletos = (Switch) findViewById(R.id.switchincompletos);
        switchInOrder = (Switch) findViewById(R.id.switchinorder);
        Spinner spinner = (Spinner) findViewById(R.id.plivro);
        // The spinner entries come from a string-array resource chosen for the stored version.
        ArrayAdapter<CharSequence>  adapter = ArrayAdapter.createFromResource(this,  ThemeUtils.getBookNamesResource(version), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new BookSpinnerListener());
        // The first selection comes from the "livro" key (default "01O"), while user selections
        // are written under "plivro".
        spinner.setSelection(ThemeUtils.getBookIndex(prefs.getString("livro","01O")));
        pconf = prefs.getInt("pconf",0);

        // Stored values 0 to 3 check the matching button; any other value leaves all four
        // unchecked.
        if (pconf == 0) { radioOption0.setChecked(true); }
        if (pconf == 1) { radioOption1.setChecked(true); }
        if (pconf == 2) { radioOption2.setChecked(true); }
        if (pconf == 3) { radioOption3.setChecked(true); }

        // After a click, the listener reads which button is checked and stores its index; if
        // several were checked, the last put overwrites the earlier ones.
        View.OnClickListener radioListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (radioOption0.isChecked()) {  prefsEditor.putInt("pconf",0); }
                if (radioOption1.isChecked()) {  prefsEditor.putInt("pconf",1); }
                if (radioOption2.isChecked()) {  prefsEditor.putInt("pconf",2); }
                if (radioOption3.isChecked()) {  prefsEditor.putInt("pconf",3); }
                prefsEditor.commit();
                backupManager.dataChanged();
            }
        };

        radioOption0.setOnClickListener(radioListener);
        radioOption1.setOnClickListener(radioListener);
        radioOption2.setOnClickListener(radioListener);
        radioOption3.setOnClickListener(radioListener);

        // The listener is attached before setChecked, so a stored value that differs from the
        // layout's first state fires it and recommits that same value.
        switchIncompletos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton c, boolean isChecked) {
                if (isChecked) {  prefsEditor.putBoolean("switchincompletos",true); }
                else { prefsEditor.putBoolean("switchincompletos",false); }
                prefsEditor.commit();
                backupManager.dataChanged();
            }
        });
        switchIncompletos.setChecked(incompletosOn);
        switchInOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton c, boolean isChecked) {
                if (isChecked) {  prefsEditor.putBoolean("switchinorder",true); }
                else { prefsEditor.putBoolean("switchinorder",false); }
                prefsEditor.commit();
                backupManager.dataChanged();
            }
        });
        switchInOrder.setChecked(orderOn);

        // adView stays null when ads are removed, which is why the lifecycle methods check it
        // before using it.
        if ( !adsRemoved) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // Load the banner once the container has been laid out
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::loadBannerOnce);

        }

        // Processes the intent that started the activity, so a search that launches this screen
        // goes straight to results.
        handleSearchIntent(getIntent());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.busca_menu, menu);
        // mutate gives each icon its own drawable state, so the dark-mode tint does not leak to
        // other users of the same drawable.
        if (ThemeUtils.isDarkMode(modo)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        MenuItem searchViewMenuItem = menu.findItem(R.id.pbusca);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
        // The field is kept expanded and bound to this activity's searchable configuration, so a
        // submitted query comes back as a search intent for handleSearchIntent.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.busca_campo));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        mSearchView.setSearchableInfo(searchableInfo);
        return true;
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before super.onDestroy so its resources are released while the
        // activity still exists.
        if (adView != null) { adView.destroy(); }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest search rather than the launch
        // intent.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, mirroring onResume, which resumes it before
        // super.onResume.
        if (adView != null) { adView.pause(); }
        // Hide the keyboard; failures are ignored
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null && this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) { adView.resume(); }
        super.onResume();
    }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onStop() {
        super.onStop();
        // Persist the search history
        saveSearchHistory();
    }

    private void addToHistory(String recentquery) {
        // Duplicate queries are ignored; only a new query causes the adapter to be rebuilt.
        if (!searchHistory.contains(recentquery)) {
            searchHistory.add(recentquery);
            createSuggestionAdapter();
        }
    }

    private void saveSearchHistory() {
        // The whole set replaces the stored "SearchHistory" value each time.
        prefsEditor.putStringSet("SearchHistory",searchHistory);
        prefsEditor.commit();
    }

    private ArrayAdapter<String> createSuggestionAdapter() {
        // Built from a snapshot array of the history, so its order follows HashSet iteration
        // rather than the order of the searches; each row's text is drawn in white.
        return new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, searchHistory.toArray(new String[searchHistory.size()])) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.WHITE);
                return view;
            }
        };
    }

    private AdSize getAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width from pixels to dp: 1080 px at density 2.625 gives 411.43,
        // truncated to 411.
        int adWidth = (int) (widthPixels / density);
        // Asks for an anchored adaptive banner sized to that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        // The unit id and size must both be set before loadAd; the request carries an empty extras
        // bundle for the AdMob adapter.
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adSize);
        Bundle extras = new Bundle();
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);
    }

}
