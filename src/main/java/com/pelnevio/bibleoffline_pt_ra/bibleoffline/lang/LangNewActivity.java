/*
 * Shows the version-management screen as a three-tab pager, with an optional adaptive banner ad
 * underneath. onCreate reads the "Options" preferences for the theme mode, the ad-purchase flag
 * and the last tab, and it applies the theme before the layout is built. A "tabselect" extra in
 * the intent overrides the stored tab, and every page change writes the new tab back to
 * "tabselect". When ads are not removed, an AdView is created and loaded once after the first
 * layout pass, and the lifecycle callbacks pass pause, resume and destroy on to it. Activity
 * results are handed to every attached fragment.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Objects;

import app.adapters2.ThemeUtils;
import app.versions.AudioDownloadFragment;
import app.versions.VersionsFragment;
import app.versions.VersionsFragment2;

public class LangNewActivity extends AppCompatActivity {

    Integer mode;
    Boolean adsRemoved;
    Integer tabSelect;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;
    private FrameLayout adContainer;
    private AdView adView;
    private Boolean bannerLoaded = false;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, which truncates to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = (float)outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Any exception while sizing or requesting the ad is swallowed, so the container just stays
     * empty. This runs only after layout, when the window metrics are settled.
     */
    private void loadBanner() {
        try {
            AdSize adSize = getAdSize(); //get ad size
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            adView.setAdSize(adSize); //set ad size
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * The global-layout listener is never removed and fires on every layout pass. This flag makes
     * sure only the first pass issues an ad request.
     */
    private void loadBannerOnce() {
        if (!bannerLoaded) {
            bannerLoaded = true;
            loadBanner();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.v("Versoes", "onActivityResult + LangNewActivity");
        // Every fragment currently held by the support fragment manager, including the pager's
        // tabs, gets the same request code, result and intent.
        List<Fragment> fragList = this.getSupportFragmentManager().getFragments();
        for (Fragment frag : fragList) {
            frag.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        adsRemoved = prefs.getBoolean("compra_noads", false);
        tabSelect = prefs.getInt("tabselect", 0);
        mode = prefs.getInt("modo", 0);
        // The theme must be set before super.onCreate and setContentView to take effect. Mode 0
        // keeps the manifest theme.
        if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, false));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_langnew);
        adContainer = (FrameLayout) this.findViewById(R.id.adMobView);

        //ActionBar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
            myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
            // requireNonNull throws if the toolbar has no navigation icon. The icon exists only
            // because setDisplayHomeAsUpEnabled(true) ran above, so the two steps must stay in
            // this order.
            Objects.requireNonNull(myToolbar.getNavigationIcon()).setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(tabAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);

        // Modes 1 and 15 keep the theme's own tab background, and every other mode gets a white
        // one.
        if (mode != 1 && mode != 15) {
            tabLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        }

        if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
            tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.tab_selector_yad));
        }

        tabLayout.setupWithViewPager(viewPager);

        //Seleciona a aba
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If extras exist but lack "tabselect", getInt returns 0, so the first tab opens
            // instead of the stored one.
            tabSelect = extras.getInt("tabselect");
        }
        viewPager.setCurrentItem(tabSelect);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //Imprime a posicao:
                Log.v("Plano: Posicao:", ""+position);
                // commit writes synchronously, so the next onCreate reads this position as the
                // starting tab.
                prefsEditor.putInt("tabselect", position);
                prefsEditor.commit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // When the purchase flag is set, adView stays null, and the null checks in onPause,
        // onResume and onDestroy skip the ad calls.
        if (!adsRemoved) {
            // Create an ad.
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually been filled.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Load the banner once the container has been laid out
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadBannerOnce());
        }

    }

    /**
     * Maps positions 0 to 2 to the three fragments, passing position + 1, so their arguments are
     * 1, 2 and 3.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return VersionsFragment.newInstance(position + 1);
                case 1:
                    return VersionsFragment2.newInstance(position + 1);
                case 2:
                    return AudioDownloadFragment.newInstance(position + 1);
            }
            // Reached only for positions outside 0 to 2, which the pager does not request because
            // getCount returns 3.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_section1);
                case 1:
                    return getString(R.string.title_section2);
                case 2:
                    return getString(R.string.title_section3);
            }
            return null;
        }
    }

    //Opção
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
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

    /**
     * Called before the activity is destroyed
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

}
