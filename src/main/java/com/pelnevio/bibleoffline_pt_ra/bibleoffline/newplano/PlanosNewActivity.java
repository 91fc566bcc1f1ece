/*
 * Shows the reading-plans screen as two tabs in a CustomViewPager. SectionsPagerAdapter creates a
 * PlanFragment for each tab and gives it section number 1 or 2. Section 1 builds a catalog of four
 * lists: featured plans, category images, the plans of the selected category, and all plans.
 * Section 2 shows the plans the user has started, with a percentage read, rebuilt from preferences
 * each time it resumes. Every list indexes the same parallel resource arrays (plano_imgs,
 * plano_ids, plano_emoji, plano, plano_descricao, type), so entry i in each describes one plan.
 * Unless "compra_noads" is set, an adaptive banner loads once the ad container has been laid out.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomViewPager;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MyNestedScrollView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapters2.DividerItemDecoration;
import app.adapters2.ImageAdapter;
import app.adapters2.PlanListAdapter;
import app.adapters2.PlanProgressAdapter;
import app.adapters2.PlanItem;
import app.adapters2.ThemeUtils;

public class PlanosNewActivity extends AppCompatActivity {


    private SharedPreferences preferences; // Configuracao
    private SharedPreferences.Editor editor; // Edicao das preferencias
    private BackupManager backupManager;

    Integer themeMode;
    Boolean noAds;

    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Guards maybeLoadBanner so that the ad request goes out only once, although the layout
     * listener fires on every layout pass.
     */
    private Boolean bannerLoaded = false;

    private SectionsPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;


    /**
     * Width in dp is pixels divided by density, e.g. 1080 px at density 3.0 gives 360 dp, which is
     * the unit the adaptive banner API expects.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Needs adView to exist, so it is only reached through the layout listener registered when ads
     * are enabled.
     */
    private void loadBanner() {
        // Create an ad request.
        adView.setAdUnitId(getString(R.string.mMADMOB_PLANOS_BANNER_ID));
        AdSize adSize = getAdSize();


        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * The global layout listener is never removed, so later layout passes end here at the first
     * check.
     */
    private void maybeLoadBanner() {
        if (bannerLoaded) {
            return;
        }
        bannerLoaded = true;
        loadBanner();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        backupManager = new BackupManager(this);

        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        editor = preferences.edit();


        // 0 keeps the manifest theme; a value of 1 or more is applied with setTheme before
        // super.onCreate so that the inflated views use it.
        themeMode = preferences.getInt("modo", 0);
        // A stored true skips creating the AdView, which leaves adView null for the lifecycle
        // methods below.
        noAds = preferences.getBoolean("compra_noads",false);
        if (themeMode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(themeMode,false));
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_planos_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e){};


        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The two listeners keep tab and page in step in both directions: swiping moves the tab
        // indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener (tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener (viewPager));






        // Adsview
        adContainer = findViewById(R.id.ad_view_container);

        // When ads are disabled, adView stays null and nothing is added to the container.
        if (noAds == false) {
            // Set up an AdView
            adView = new AdView(this);
            adContainer.addView(adView);
            // The banner is loaded once the container has been laid out.

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Paints the container black only after an ad has actually loaded, so an empty
                    // container keeps its layout background.
                    getAdContainer(PlanosNewActivity.this).setBackgroundColor(Color.BLACK);
                }
            });

            ViewTreeObserver observer = adContainer.getViewTreeObserver();
            // Loading waits for layout because getAdSize reads the window's display metrics, and
            // the flag in maybeLoadBanner turns later layout passes into no-ops.
            observer.addOnGlobalLayoutListener(this::maybeLoadBanner);
        }
    }

    /**
     * Static accessor used from the anonymous AdListener to reach the container of the given
     * activity.
     */
    static FrameLayout getAdContainer(PlanosNewActivity selectVersionActivity) {
        return selectVersionActivity.adContainer;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each lifecycle forward checks for null because adView exists only when ads are enabled.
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


    /**
     * One page of the pager. Section 1 holds the plan catalog in mv; any higher section inflates
     * fragment_empty into mv_empty and fills its progress list in onResume. It also receives
     * clicks from the category image header.
     */
    public static class PlanFragment extends Fragment implements  ImageAdapter.ItemClickListener {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        View mv;
        View mv_empty;
        /**
         * Progress adapter for section 2, replaced on every onResume.
         */
        PlanProgressAdapter adapter;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlanFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments Bundle, so the fragment gets it back
            // after the system recreates it.
            PlanFragment fragment = new PlanFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlanFragment() {
        }

        /**
         * Selects the plans whose type appears in the comma-separated "plano_destaque" remote
         * config value, or in the built-in default list when that value is empty. Matching is
         * exact, so "a, b" keeps " b" with its space, and that entry never matches. Output follows
         * resource order, not the order of the config string, and duplicates in the string
         * collapse in the set; e.g. "marriage,cronologica" yields those two plans in their
         * resource positions, with rank holding each resource index. The size argument must not
         * exceed the length of R.array.type.
         */
        private List<PlanItem> buildFeaturedPlans(int size) {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String destaque = mFirebaseRemoteConfig.getString("plano_destaque");
            if (destaque.isEmpty()) {
                destaque = "all365day,cronologica,conhecendojesus,marriage";
            }

            final String[] stringArray = destaque.split(",");
            Set<String> featured = new HashSet<>(Arrays.asList(stringArray));
            List<PlanItem> results = new ArrayList<PlanItem>();

            Resources res = getResources();

            TypedArray stringImagens = res.obtainTypedArray(R.array.plano_imgs);
            TypedArray stringValuesTags = res.obtainTypedArray(R.array.plano_ids);
            TypedArray stringValues_emoji = res.obtainTypedArray(R.array.plano_emoji);

            TypedArray stringValues = res.obtainTypedArray(R.array.plano);
            TypedArray stringValuesDes = res.obtainTypedArray(R.array.plano_descricao);
            TypedArray stringValuesTags_plano = res.obtainTypedArray(R.array.type);

            for (int a = 0; a < size; a++) {
                if (featured.contains(stringValuesTags_plano.getString(a))) {
                    Log.v("plano_destaque", stringValuesTags_plano.getString(a));
                    PlanItem item = new PlanItem();
                    item.thumbnail = VectorDrawableCompat.create(getActivity().getResources(),
                            stringImagens.getResourceId(a, 0), getActivity().getTheme());
                    item.key = stringValuesTags.getString(a);
                    item.rank = a;
                    item.icon = stringValues_emoji.getDrawable(a);
                    item.title = stringValues.getString(a);
                    item.subtitle = stringValuesDes.getString(a);
                    item.type = stringValuesTags_plano.getString(a);
                    item.available = false;
                    results.add(item);
                    // Adding and then removing hidden plans means ThemeUtils.isPlanHidden filters
                    // them out of the result.
                    if (ThemeUtils.isPlanHidden(item.type)) {
                        results.remove(item);
                    }
                }
            }
            // All six arrays are recycled only after the loop, since each item reads from every
            // one of them.
            stringImagens.recycle();
            stringValuesTags.recycle();
            stringValues_emoji.recycle();
            stringValues.recycle();
            stringValuesDes.recycle();
            stringValuesTags_plano.recycle();
            return results;
        }

        /**
         * Builds one item per resource index below size, in resource order, with hidden plans
         * dropped; rank is the resource index and available stays false.
         */
        private List<PlanItem> buildAllPlans(int size) {
            List<PlanItem> results = new ArrayList<PlanItem>();
            Resources resources = getResources();

            TypedArray stringImagens = resources.obtainTypedArray(R.array.plano_imgs);
            TypedArray stringValuesTags = resources.obtainTypedArray(R.array.plano_ids);
            TypedArray stringValues_emoji = resources.obtainTypedArray(R.array.plano_emoji);

            TypedArray stringValues = resources.obtainTypedArray(R.array.plano);
            TypedArray stringValuesDes = resources.obtainTypedArray(R.array.plano_descricao);
            TypedArray stringValuesTags_plano = resources.obtainTypedArray(R.array.type);

            for (int i = 0; i < size; i++) {
                PlanItem item = new PlanItem();
                item.thumbnail = VectorDrawableCompat.create(getActivity().getResources(),
                        stringImagens.getResourceId(i, 0), getActivity().getTheme());
                item.key = stringValuesTags.getString(i);
                item.rank = i;
                item.icon = stringValues_emoji.getDrawable(i);
                item.title = stringValues.getString(i);
                item.subtitle = stringValuesDes.getString(i);
                item.type = stringValuesTags_plano.getString(i);
                item.available = false;
                results.add(item);
                if (ThemeUtils.isPlanHidden(item.type)) {
                    results.remove(item);
                }
            }
            stringImagens.recycle();
            stringValuesTags.recycle();
            stringValues_emoji.recycle();
            stringValues.recycle();
            stringValuesDes.recycle();
            stringValuesTags_plano.recycle();
            return results;
        }

        /**
         * Builds the list for the progress tab: a plan counts as started when the long preference
         * "<type>_date" is nonzero. For each started plan, the days listed in the string array
         * named after its type are checked against the boolean preference "<type>_<day>_0". Their
         * share becomes item.count as a whole percentage.
         */
        private List<PlanItem> buildActivePlans() {
            Log.v("plano_destaque", "createListAtivo");
            // The "config_first" flag read below only feeds the log lines and the branch for the
            // last unstarted plan.
            SharedPreferences prefs = getActivity().getSharedPreferences("Options", MODE_PRIVATE);

            boolean first = prefs.getBoolean("config_first",  false);
            if (first)
            {
                Log.v("plano_destaque", "True");
            } else {
                Log.v("plano_destaque", "False");
            }

            List<PlanItem> results = new ArrayList<PlanItem>();

            Resources resources = getResources();
            TypedArray stringImagens = resources.obtainTypedArray(R.array.plano_imgs);
            TypedArray stringValues_emoji = resources.obtainTypedArray(R.array.plano_emoji);
            TypedArray stringValuesTags = resources.obtainTypedArray(R.array.plano_ids);
            TypedArray stringValues = resources.obtainTypedArray(R.array.plano);
            TypedArray stringValuesDes = resources.obtainTypedArray(R.array.plano_descricao);
            TypedArray stringValuesTags_plano = resources.obtainTypedArray(R.array.type);

            for (int j = 0; j < stringValuesTags_plano.length(); j++) {
                PlanItem item = new PlanItem();
                item.thumbnail = VectorDrawableCompat.create(getActivity().getResources(),
                        stringImagens.getResourceId(j, 0), getActivity().getTheme());
                item.key = stringValuesTags.getString(j);
                item.rank = j;
                item.icon = stringValues_emoji.getDrawable(j);
                item.title = stringValues.getString(j);
                item.subtitle = stringValuesDes.getString(j);
                item.type = stringValuesTags_plano.getString(j);
                item.available = false;
                // A stored 0 or no value at all means the plan has never been started.
                if (prefs.getLong(stringValuesTags_plano.getString(j) + "_date", 0) != 0){
                    item.available = true;

                    Resources res = getResources();
                    // Each plan has its own array resource named after its type, looked up at
                    // runtime; its length is the plan's number of days.
                    TypedArray stringValues2 = res.obtainTypedArray(res.getIdentifier(item.type, "array", getActivity().getPackageName()));
                    int ci = 0;
                    for (int a = 0; a < stringValues2.length(); a++) {
                        if (prefs.getBoolean(item.type + "_" + a + "_" + 0, false)) {
                            ci++;
                        }
                    }

                    // Percentage of the plan's days already read
                    int count = (ci*100)/stringValues2.length();
                    item.count = count;
                    stringValues2.recycle();
                    results.add(item);
                    if (ThemeUtils.isPlanHidden(item.type)) {
                        results.remove(item);
                    }
                } else {
                    if (first && j == stringValuesTags_plano.length() -1)
                    {
                        item.available = true;
                        item.count = 50;
                    }
                }
            }
            stringImagens.recycle();
            stringValues_emoji.recycle();
            stringValuesTags.recycle();
            stringValues.recycle();
            stringValuesDes.recycle();
            stringValuesTags_plano.recycle();
            return results;
        }

        /**
         * Lists the plans of the category at position in plano_categorias, whose entry is a
         * comma-separated list of types, and sets the section title from the same position in
         * plano_topicos. The outer loop follows the category string, so the list keeps that order
         * and rank is the position within it. A type that appears twice in the string yields two
         * items.
         */
        private List<PlanItem> buildCategoryPlans(int position, View rootView) {
            Resources resources = getResources();
            TypedArray category = resources.obtainTypedArray(R.array.plano_categorias);
            TypedArray category_title = resources.obtainTypedArray(R.array.plano_topicos);

            final String[] stringArray = category.getString(position).split(",");
            Set<String> featured = new HashSet<>(Arrays.asList(stringArray));

            List<PlanItem> results = new ArrayList<PlanItem>();

            TypedArray stringImagens = resources.obtainTypedArray(R.array.plano_imgs);
            TypedArray stringValuesTags = resources.obtainTypedArray(R.array.plano_ids);
            TypedArray stringValues_emoji = resources.obtainTypedArray(R.array.plano_emoji);

            TypedArray stringValues = resources.obtainTypedArray(R.array.plano);
            TypedArray stringValuesDes = resources.obtainTypedArray(R.array.plano_descricao);
            TypedArray stringValuesTags_plano = resources.obtainTypedArray(R.array.type);

            for (int b = 0; b < stringArray.length; b++) {
                for (int j = 0; j < stringValuesTags_plano.length(); j++) {
                    Log.v("Click", "" + stringValuesTags_plano.length());
                    Log.v("Click", stringValuesTags_plano.getString(j));
                    Log.v("Click", stringArray[b] + " " + stringArray.length);

                    // Compares against every type entry, so the cost is category entries × plan
                    // count; a type with no matching entry yields nothing.
                    if (stringArray[b].contentEquals(stringValuesTags_plano.getString(j))) {
                        PlanItem item = new PlanItem();
                        item.thumbnail = VectorDrawableCompat.create(getActivity().getResources(),
                                stringImagens.getResourceId(j, 0), getActivity().getTheme());
                        item.key = stringValuesTags.getString(j);
                        item.rank = b;
                        item.icon = stringValues_emoji.getDrawable(j);
                        item.title = stringValues.getString(j);
                        item.subtitle = stringValuesDes.getString(j);
                        item.type = stringValuesTags_plano.getString(j);
                        item.available = false;
                        results.add(item);
                        if (ThemeUtils.isPlanHidden(item.type)) {
                            results.remove(item);
                        }
                    }
                }
            }
            // The title lives in the passed root view, so this needs mv, the inflated catalog
            // layout.
            TextView type_title = (TextView) rootView.findViewById(R.id.category_type_title);
            type_title.setText(category_title.getString(position));
            category.recycle();
            category_title.recycle();
            stringImagens.recycle();
            stringValuesTags.recycle();
            stringValues_emoji.recycle();
            stringValues.recycle();
            stringValuesDes.recycle();
            stringValuesTags_plano.recycle();
            return results;
        }

        /**
         * One header card per category_image entry. rank carries the resource id from
         * category_middle, defaulting to 1, rather than a position; the title comes from
         * plano_topicos at the same index, and the index a click reports is passed to
         * buildCategoryPlans.
         */
        private List<PlanItem> buildHeaderItems() {

            List<PlanItem> results = new ArrayList<PlanItem>();

            Resources resources = getResources();
            TypedArray stringImagens = resources.obtainTypedArray(R.array.category_image);
            TypedArray stringValues_middle = resources.obtainTypedArray(R.array.category_middle);
            TypedArray stringValues_topic = resources.obtainTypedArray(R.array.plano_topicos);
            for (int j = 0; j < stringImagens.length(); j++) {
                PlanItem item = new PlanItem();
                item.thumbnail = VectorDrawableCompat.create(getActivity().getResources(),
                        stringImagens.getResourceId(j, 0), getActivity().getTheme());
                item.rank = stringValues_middle.getResourceId(j, 1);
                item.title = stringValues_topic.getString(j);
                results.add(item);
            }
            stringImagens.recycle();
            stringValues_middle.recycle();
            stringValues_topic.recycle();
            return results;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Sections above 1 get only the empty layout here; its list is filled in onResume,
            // once per resume.
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            if (sectionNumber > 1) {
                mv_empty = inflater.inflate(R.layout.fragment_empty, container, false);
                return mv_empty;
            } else {
                mv = inflater.inflate(R.layout.fragment_plano, container, false);

                try {
                    RecyclerView recyclerView = (RecyclerView) mv.findViewById(R.id.list_header_featured);
                    recyclerView.setNestedScrollingEnabled(false);

                    // The plano_ids length sets how many indices the featured and all-plans
                    // builders read from every parallel array.
                    int size = getResources().getStringArray(R.array.plano_ids).length;

                    PlanListAdapter adapter1 = new PlanListAdapter(buildFeaturedPlans(size), getActivity());

                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(adapter1);

                    RecyclerView recyclerViewHeader = (RecyclerView) mv.findViewById(R.id.list_header_category);
                    recyclerViewHeader.setNestedScrollingEnabled(false);
                    ImageAdapter imagemAdapter = new ImageAdapter(buildHeaderItems(), getActivity());
                    // Makes this fragment the click target, so taps on a category card reach
                    // onItemClick.
                    imagemAdapter.setListener(this);
                    recyclerViewHeader.setNestedScrollingEnabled(false);
                    recyclerViewHeader.setAdapter(imagemAdapter);


                    RecyclerView recyclerViewPart = (RecyclerView) mv.findViewById(R.id.list_part);
                    recyclerViewPart.setNestedScrollingEnabled(false);
                    // The category section starts with the first category, position 0, until a
                    // header card is tapped.
                    PlanListAdapter adapter2 = new PlanListAdapter(buildCategoryPlans(0,mv), getActivity());
                    recyclerViewPart.setAdapter(adapter2);

                    RecyclerView recyclerViewAll = (RecyclerView) mv.findViewById(R.id.list_all);
                    recyclerViewAll.setNestedScrollingEnabled(false);
                    PlanListAdapter adapter3 = new PlanListAdapter(buildAllPlans(size), getActivity());
                    recyclerViewAll.setAdapter(adapter3);

                } catch(Exception e){}
            }

            // Only section 1 reaches this return; the other branch already returned mv_empty.
            return mv;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilt on every resume, so progress saved while another screen was open shows when
            // the user returns.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {

                Log.v("plano_destaque", "Refresh 123");
                RecyclerView recyclerViewAll = (RecyclerView) mv_empty.findViewById(R.id.list_progress);
                recyclerViewAll.setNestedScrollingEnabled(false);
                adapter = new PlanProgressAdapter(buildActivePlans(), getActivity());
                // setHasStableIds must be called before setAdapter, because RecyclerView rejects
                // the change once the adapter has observers.
                adapter.setHasStableIds(true);
                // onResume runs repeatedly on the same RecyclerView, and this check stops a new
                // divider from being added on every return.
                if (recyclerViewAll.getItemDecorationCount() == 0) {
                    recyclerViewAll.addItemDecoration(new DividerItemDecoration(getActivity()));
                }
                recyclerViewAll.setAdapter(adapter);
            }
        }


        /**
         * Only section 1 registers this listener, so mv is the catalog layout here.
         */
        @Override
        public void onItemClick(int position) {
            MyNestedScrollView nested_content = (MyNestedScrollView) mv.findViewById(R.id.nestedScrollView);
            TextView type_title = (TextView) mv.findViewById(R.id.plan_type_title);
            // The title's offset inside the scroll content is its grandparent's top plus its own
            // top, e.g. 400 + 24 scrolls to 424.
            final View container = ((View) type_title.getParent().getParent());
            Integer stationInt = container.getTop() + type_title.getTop();
            // Scrolling to 0 first and then to the target always lands on the category title,
            // whatever the current position.
            nested_content.scrollTo(0,0);
            nested_content.scrollTo(0, stationInt);

            RecyclerView recyclerViewPart = (RecyclerView) mv.findViewById(R.id.list_part);
            recyclerViewPart.setNestedScrollingEnabled(false);
            // Swaps in a new adapter for the tapped category instead of updating the old one.
            PlanListAdapter adapter2 = new PlanListAdapter(buildCategoryPlans(position,mv), getActivity());

            recyclerViewPart.setAdapter(adapter2);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page positions 0 and 1 become section numbers 1 and 2, which PlanFragment reads: 1 is
         * the catalog, 2 is the progress list.
         */
        @Override
        public Fragment getItem(int position) {
            // Called to instantiate the fragment for the given page.
            return PlanFragment.newInstance(position + 1);
        }

        /**
         * Must stay consistent with PlanFragment, which builds the catalog only for section 1 and
         * the progress list only for section 2.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }
}
