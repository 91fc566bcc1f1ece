/*
 * Shows a screen for browsing reading plans and their progress: a two-page pager linked to a tab
 * bar, plus a banner ad unless the no-ads purchase flag is set. The outer fragment reads
 * preferences and an optional plan code from its arguments, then hands the code to
 * PlanosPagerAdapter, which creates one PlanosSectionFragment per page. Each page fragment loads
 * plan data from two Firebase Remote Config JSON strings into parallel lists and builds
 * RecyclerView item lists from them. Section 1 shows featured plans, categories, one category's
 * plans and all plans, and can scroll to and open the plan named by the code. Section 2 lists
 * started plans with a percent computed from per-day flags in the "Options" preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.ImageAdapter;
import adapters.PlanDividerDecoration;
import app.adapters2.PlanItem;
import app.adapters2.PlanListAdapter;
import app.adapters2.PlanProgressAdapter;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomViewPager;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MyNestedScrollView;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Owns the pager, the tab bar and the ad view for this screen; what each page shows is built in
 * the nested PlanosSectionFragment.
 */
public class PlanosNewFragmentNewHOME extends Fragment {

    /**
     * Display mode read from the "modo" preference, 0 when unset.
     */
    Integer mode;
    /**
     * Read from "compra_noads"; when true no AdView is created, so adView stays null and every ad
     * call below is skipped by its null check.
     */
    Boolean purchasedNoAds;

    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private BackupManager backupManager;

    private PlanosPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;

    /**
     * Plan code from the "cod_plano" argument, empty when none was given; passed to both pages so
     * the first page can jump to that plan.
     */
    String codPlano = "";

    private AdView adView;

    private FrameLayout adContainer;

    /**
     * Guards ensureAdLoaded so one request is sent per view creation, although the layout listener
     * fires on every layout pass.
     */
    private Boolean loadAd = false;

    /**
     * Public no-argument constructor, which the system needs to recreate the fragment.
     */
    public PlanosNewFragmentNewHOME() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        backupManager = new BackupManager(getActivity());
        // Obter valores de preferências
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Obter valores de preferências
        mode = prefs.getInt("modo", 0);
        purchasedNoAds = prefs.getBoolean("compra_noads", false);

        View rootView = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_planos_new_home_main, container, false);

        // Without arguments the code stays empty, which the first page treats as no plan to open.
        if (getArguments() != null) {
            codPlano = getArguments().getString("cod_plano", "");
        }

        Log.v("Quinn", "Entrei plano 4 - " + codPlano);

        // Create adapter that will return a fragment for each section
        pagerAdapter = new PlanosPagerAdapter(getChildFragmentManager(), codPlano);

        viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        final TabLayout tabLayout = rootView.findViewById(R.id.tabs);

        // When swiping between different sections, select the corresponding tab.
        viewPager.setOffscreenPageLimit(2);

        // Page 1 is the progress page. Because getItemPosition returns POSITION_NONE for it,
        // notifyDataSetChanged makes the pager rebuild that page, so the progress list is read
        // again from preferences each time that tab is selected. Any failure is ignored and the
        // page stays as it was.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                if (position == 1) {
                    try {
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                    catch (Exception er) {
                    }
                }
            }
        });

        // Selecting a tab switches the page.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        adContainer = rootView.findViewById(R.id.adViewPlan);

        // The view can be created again while this fragment instance lives on, so any ad view from
        // the previous view is destroyed before a new one is made.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (!purchasedNoAds) {
            adView = new AdView(getActivity());
            // Reset so the new ad view gets its own request.
            loadAd = false;
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has arrived, so it keeps its
                    // layout background while empty.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // The request is sent from the container's first layout pass; the listener stays
            // registered, and the loadAd flag keeps later passes from requesting again.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::ensureAdLoaded);
        }

        setActivityTitle();
        return rootView;
    }

    /**
     * Gives an anchored adaptive banner size as wide as the screen in dp, for example 1080 px at
     * density 2.75 gives 392 dp after the cast drops the fraction. Any failure, such as
     * requireActivity throwing when the fragment is detached, falls back to the standard banner
     * size.
     */
    private AdSize createAdSize() {
        try {
            // Determine the screen width to use for the ad width.
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);

            // Get adaptive ad size and return for setting on the ad view.

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.getActivity(), adWidth);
        }
        catch (Exception er) {
            return AdSize.BANNER; // Ad size default
        }
    }

    /**
     * Matches the host by its local class name, sets the toolbar title and refreshes the menu on
     * either of the two known activities; any other host is left alone and failures are ignored.
     */
    private void setActivityTitle() {
        try {
            if (getActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                ((YourAppMainActivityDrawer) getActivity()).setToolbarTitle("  " + getString(R.string.share_pray));
                ((YourAppMainActivityDrawer) getActivity()).refreshOptionsMenu();
            }
            else if (getActivity().getLocalClassName().contains("home.YourAppMainActivity")) {
                ((YourAppMainActivity) getActivity()).setToolbarTitle("  " + getString(R.string.share_pray));
                ((YourAppMainActivity) getActivity()).refreshOptionsMenu();
            }
        }
        catch (Exception er) {
        }
    }

    /**
     * Called on every global layout of the ad container; only the first call after onCreateView
     * reaches loadAd.
     */
    private void ensureAdLoaded() {
        if (!loadAd) {
            loadAd = true;
            loadAd();
        }
    }

    /**
     * Sets unit id and size on the ad view, then starts the request; errors are ignored and leave
     * the container empty. The listener set in onCreateView reacts to a successful load.
     */
    private void loadAd() {
        try {
            // Load an adaptive ad using an AdRequest with the adaptive ad size.
            AdSize adSize = createAdSize();

            adView.setAdUnitId(getString(R.string.banner_plans));
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        catch (Exception er) {
        }
    }

    /**
     * Matches the host the same way as setActivityTitle and asks it to hide its options; failures
     * are ignored.
     */
    private void hideActivityOptions() {
        try {
            if (getActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                ((YourAppMainActivityDrawer) getActivity()).setOptionsVisible(false);
            }
            else if (getActivity().getLocalClassName().contains("home.YourAppMainActivity")) {
                ((YourAppMainActivity) getActivity()).setOptionsVisible(false);
           }
        }
        catch (Exception er) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         // The search item opens SearchPlanoActivity; any other item goes to the default handling.
         if (item.getItemId() == R.id.search_options) {

             Intent i = new Intent(getActivity(), SearchPlanoActivity.class);
             getActivity().startActivity(i);

             return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view when the fragment itself ends; a new view creation already replaced
        // any older one in onCreateView.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.v("Avery", "teste onPause");

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the host's options are hidden again each time this screen comes
        // back.
        hideActivityOptions();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * One pager page. Index i of codes, dateCodes, titles and descriptions describes the same
     * plan, and index i of catCodes, catList and categoryNames the same category; the builders
     * below read these lists in step. The section_number argument chooses between the browsing
     * page and the progress page.
     */
    public static class PlanosSectionFragment extends Fragment implements ImageAdapter.ItemClickListener {
        View mainView;
        View destaqueView;

        ArrayList<String> catCodes;
        /**
         * Codes of featured plans, in the order they are shown.
         */
        ArrayList<String> destaques;
        ArrayList<String> codes;
        /**
         * Per plan, its day count, used as rank and as the divisor for progress.
         */
        ArrayList<Integer> dateCodes;
        /**
         * Per category, a comma-separated list of plan codes.
         */
        ArrayList<String> catList;
        ArrayList<String> categoryNames;
        ArrayList<String> titles;
        ArrayList<String> descriptions;
        PlanProgressAdapter destaqueAdapter;

        /**
         * Keeps the page number and plan code as arguments, so they survive the fragment being
         * recreated by the system.
         */
        public static PlanosSectionFragment newInstance(int index, String codPlan) {
            Log.v("Avery", "teste placeholder");

            PlanosSectionFragment fragment = new PlanosSectionFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("section_number", index);
            bundle.putString("cod_plano", codPlan);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.v("Avery", "teste conCreateView");

            // Runs on every view creation, so a rebuilt page uses the current Remote Config
            // values.
            loadRemoteConfig();

            int index = getArguments().getInt("section_number");

            // Only section 1 takes this branch, because the adapter numbers pages from 1.
            if (index <= 1) {
                mainView = inflater.inflate(R.layout.fragment_plans_dia, container, false);

                // A failure here, such as codes being null when no plan data was loaded, stops
                // filling the remaining lists; the layout is still returned.
                try {
                    RecyclerView featuredRecycler;
                    PlanListAdapter featuredAdapter;

                    featuredRecycler = mainView.findViewById(R.id.destaque_dia_rec);
                    featuredRecycler.setNestedScrollingEnabled(false);

                    // Every plan list below assumes dateCodes, titles and descriptions are at
                    // least this long.
                    int totalPlans = codes.size();

                    featuredAdapter = new PlanListAdapter(buildDestaqueList(totalPlans), getActivity());
                    featuredRecycler.setNestedScrollingEnabled(false);

                    featuredRecycler.setAdapter(featuredAdapter);

                    RecyclerView categoryRecycler = mainView.findViewById(R.id.categoria_rec);
                    categoryRecycler.setNestedScrollingEnabled(false);

                    ImageAdapter categoryAdapter = new ImageAdapter(buildCategoryList(), getActivity());
                    categoryAdapter.setListener(this);

                    categoryRecycler.setNestedScrollingEnabled(false);

                    categoryRecycler.setAdapter(categoryAdapter);

                    RecyclerView categoryItemsRecycler = mainView.findViewById(R.id.categoria_select_rec);
                    categoryItemsRecycler.setNestedScrollingEnabled(false);

                    // Starts with the first category's plans; onItemClick swaps in a new adapter
                    // for a tapped category.
                    PlanListAdapter categoryItemsAdapter = new PlanListAdapter(buildCategoryItems(0, mainView), getActivity());
                    categoryItemsRecycler.setAdapter(categoryItemsAdapter);

                    RecyclerView planRecycler = mainView.findViewById(R.id.plano_rec);
                    planRecycler.setNestedScrollingEnabled(false);

                    PlanListAdapter planAdapter = new PlanListAdapter(buildPlanoList(totalPlans), getActivity());
                    planRecycler.setAdapter(planAdapter);

                    // Waits for the plan list's first layout so the scroll and click below act on
                    // laid-out rows; the listener removes itself, so this runs once.
                    planRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            planRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            String codPlano = getArguments().getString("cod_plano", "");

                            Objects.requireNonNull(codPlano);
                            // An empty code means nothing to open. The loop does not stop at the
                            // first match, so a code listed twice is handled at each of its
                            // indexes.
                            if (!codPlano.contentEquals("")) {
                                int size = codes.size();

                                for (int i = 0; i < size; i++) {

                                    if (codPlano.contentEquals(codes.get(i))) {
                                        final MyNestedScrollView scrollView = mainView.findViewById(R.id.scroll);

                                        // Posted so the outer scroll to the end runs after the
                                        // current layout work.
                                        scrollView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.fullScroll(View.FOCUS_DOWN);
                                            }
                                        });

                                        planRecycler.getLayoutManager().scrollToPosition(i);

                                        //Add delay here
                                        final int index = i;
                                        // The 100 ms delay gives the recycler time to bind the row
                                        // at that index; if no holder exists yet, the exception is
                                        // caught and no click happens.
                                        planRecycler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    planRecycler.findViewHolderForAdapterPosition(index).itemView.performClick();
                                                }
                                                catch (Exception e) {
                                                }
                                            }
                                        }, 100);
                                    }
                                }
                            }
                        }
                    });

                }
                catch (Exception er) {
                }

                return mainView;
            }

            // Any section above 1 shows the progress list.
            destaqueView = inflater.inflate(R.layout.fragment_plans_destaque, container, false);

            Log.v("plano_destaque", "Refresh");

            try {
                RecyclerView featuredRecycler;

                featuredRecycler = destaqueView.findViewById(R.id.destaque_rec);
                featuredRecycler.setNestedScrollingEnabled(false);

                destaqueAdapter = new PlanProgressAdapter(buildProgressList(), getActivity());

                // Set before the adapter is attached, as RecyclerView requires for stable ids.
                destaqueAdapter.setHasStableIds(true);

                featuredRecycler.addItemDecoration(new PlanDividerDecoration(getActivity()));

                featuredRecycler.setAdapter(destaqueAdapter);
            }
            catch (Exception er) {
            }

            return destaqueView;
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.v("Avery", "onResume 1");
        }

        @Override
        public void onItemClick(int position) {
            // Called with the tapped category's index from the category image list.
            final MyNestedScrollView scrollView = mainView.findViewById(R.id.scroll);

            TextView tx_cat = mainView.findViewById(R.id.categoria_txt1);
            View parent = (View) ((View) tx_cat.getParent()).getParent();

            // The header's top inside its parent's parent plus that view's top gives the scroll
            // target, for example 40 + 1200 = 1240 pixels.
            int y = tx_cat.getTop() + parent.getTop();

            scrollView.scrollTo(0, 0);
            scrollView.scrollTo(0, y);

            RecyclerView categoryItemsRecycler = mainView.findViewById(R.id.categoria_select_rec);

            categoryItemsRecycler.setNestedScrollingEnabled(false);

            // buildCategoryItems also writes the category name into the header text.
            PlanListAdapter categoryItemsAdapter = new PlanListAdapter(buildCategoryItems(position, mainView), getActivity());

            categoryItemsRecycler.setAdapter(categoryItemsAdapter);
        }

        /**
         * Walks the featured codes in order and adds every plan with the same code, so destaques
         * ["b","a"] over codes ["a","b","c"] gives b then a; a featured code with no match adds
         * nothing.
         */
        private List<PlanItem> buildDestaqueList(int totalSize) {
            final List<PlanItem> planItems = new ArrayList<>();

            if (destaques != null) {
                for (int i = 0; i < destaques.size(); i++) {
                    for (int j = 0; j < totalSize; j++) {
                        if (destaques.get(i).contentEquals(codes.get(j))) {
                            PlanItem item = new PlanItem();

                            item.type = codes.get(j);
                            item.rank = dateCodes.get(j);
                            item.title = titles.get(j);
                            item.subtitle = descriptions.get(j);
                            item.key = codes.get(j);
                            item.started = false;

                            planItems.add(item);
                        }
                    }
                }
            }

            return planItems;
        }

        /**
         * One item per plan in codes order, reading only the first size entries of every parallel
         * list.
         */
        private List<PlanItem> buildPlanoList(int size) {
            final List<PlanItem> planItems = new ArrayList<>();

            if (codes != null) {
               for (int i = 0; i < size; i++) {
                    PlanItem item = new PlanItem();

                    item.type = codes.get(i);

                    item.rank = dateCodes.get(i);
                    item.title = titles.get(i);
                    item.subtitle = descriptions.get(i);
                    item.key = codes.get(i);
                    item.started = false;

                    planItems.add(item);
                }
            }

            return planItems;
        }

        /**
         * Reads the same "Options" preferences as the outer fragment, so progress saved elsewhere
         * shows up whenever this page is rebuilt.
         */
        private List<PlanItem> buildProgressList() {
            SharedPreferences prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
            boolean hasFirstConfig = prefs.getBoolean("config_first", false);

            if (hasFirstConfig) {
                Log.v("plano_destaque", "True");
            } else {
                Log.v("plano_destaque", "False");
            }

            final List<PlanItem> planItems = new ArrayList<>();

            if (codes != null) {
                for (int i = 0; i < codes.size(); i++) {
                    PlanItem item = new PlanItem();

                    item.type = codes.get(i);

                    item.rank = dateCodes.get(i);
                    item.title = titles.get(i);
                    item.subtitle = descriptions.get(i);
                    item.key = codes.get(i);
                    item.started = false;

                    // A nonzero "<code>_date" value marks the plan as started.
                    long progressPlan = prefs.getLong(codes.get(i) + "_date", 0);

                    if (progressPlan != 0) {
                        item.started = true;
                        int nCheck = 0;

                        // Day j counts as done when "<code>_<j>_0" is true, for j from 0 up to the
                        // plan's day count minus one.
                        for (int j = 0; j < dateCodes.get(i); j++) {
                            boolean progressPlanCheck = prefs.getBoolean(item.key + "_" + j + "_0", false);

                            if (progressPlanCheck) {
                                nCheck++;
                            }
                        }

                        // Integer percent rounded down, e.g. 7 of 30 days gives 700 / 30 = 23. A
                        // day count of 0 throws ArithmeticException, which the catch in
                        // onCreateView absorbs, leaving the page without an adapter.
                        item.count = (nCheck * 100) / dateCodes.get(i);

                        planItems.add(item);
                    }
                    else {
                        // A plan not yet started is listed only when config_first is set and it is
                        // the last plan in codes, shown as started at 0 percent.
                        if (hasFirstConfig && i == codes.size() - 1) {
                            item.started = true;
                            item.count = 0;

                            planItems.add(item);
                        }
                    }
                }
            }

            return planItems;
        }

        /**
         * Splits the chosen category's entry on commas and adds, per code in that order, every
         * plan with the same code; parts are not trimmed, so "a, b" matches plan "a" but not "b".
         * Also writes the category name into categoria_txt2 of the given view.
         */
        private List<PlanItem> buildCategoryItems(int posSelected, View view) {
            final List<PlanItem> planItems = new ArrayList<>();

            if (catList != null) {
               String[] catListInfo = catList.get(posSelected).split(",");

                for (int i = 0; i < catListInfo.length; i++) {
                   for (int j = 0; j < codes.size(); j++) {
                       if (catListInfo[i].contentEquals(codes.get(j))) {
                           PlanItem item = new PlanItem();

                           item.type = codes.get(j);
                           item.rank = dateCodes.get(j);
                           item.title = titles.get(j);
                           item.subtitle = descriptions.get(j);
                           item.key = codes.get(j);
                           item.started = false;

                           planItems.add(item);
                       }
                    }
                }

                TextView tx_cat = view.findViewById(R.id.categoria_txt2);
                tx_cat.setText(categoryNames.get(posSelected));
            }

            return planItems;
        }

        /**
         * One item per category: title is its name, key its comma list of plan codes, type its
         * category code, and rank the dateCodes entry at the same index.
         */
        private List<PlanItem> buildCategoryList() {
           final List<PlanItem> planItems = new ArrayList<>();

            if (catCodes != null) {
                for (int i = 0; i < catCodes.size(); i++) {
                    PlanItem item = new PlanItem();

                    item.title = categoryNames.get(i);
                    item.key = catList.get(i);
                    item.type = catCodes.get(i);
                    item.rank = dateCodes.get(i);

                    planItems.add(item);
                }
            }

            return planItems;
        }

        /**
         * The planos_online_destaque string supplies codes, featured codes, day counts and
         * category codes and lists; planos_online_texto supplies titles, descriptions and category
         * names. Remote Config returns an empty string for an unset key, so such a key leaves its
         * lists as they were.
         */
        public void loadRemoteConfig() {
            FirebaseRemoteConfig plansOnline;

            // Instancia do Remote Config
            plansOnline = FirebaseRemoteConfig.getInstance();
            Gson gson;

            String featuredPlans, categoryPlans;

            if (!plansOnline.getString("planos_online_destaque").isEmpty()) {
                featuredPlans = plansOnline.getString("planos_online_destaque");
            }
            else {
                featuredPlans = "";
            }

            if (!plansOnline.getString("planos_online_texto").isEmpty()) {
                categoryPlans = plansOnline.getString("planos_online_texto");
            } else {
                categoryPlans = "";
            }

            PlanoModel.PlanoModelInfo planoFeatured, planoCategory;
            gson = new Gson();

            // Gson returns null for an empty string, which the null checks below rely on.
            planoFeatured = gson.fromJson(featuredPlans, PlanoModel.PlanoModelInfo.class);
            planoCategory = gson.fromJson(categoryPlans, PlanoModel.PlanoModelInfo.class);

            if (planoFeatured != null) {
                codes = planoFeatured.getString_cod();
                destaques = planoFeatured.getDestaque();
                dateCodes = planoFeatured.getDate_cod();
                catList = planoFeatured.getCat_list();
                catCodes = planoFeatured.getCat_cod();
            }

            if (planoCategory != null) {
                titles = planoCategory.getString_titulo();
                descriptions = planoCategory.getString_descricao();
                categoryNames = planoCategory.getString_cat();
            }
        }

    }

    /**
     * Supplies the two pages; the pager calls getItem only when a page's fragment does not exist
     * yet.
     */
    public class PlanosPagerAdapter extends FragmentPagerAdapter {

        private PlanosSectionFragment currentSection = null;
        String codPlano;

        public PlanosPagerAdapter(FragmentManager fm, String codPlan) {
            super(fm);
            codPlano = codPlan;
        }

        @Override
        public Fragment getItem(int i) {
            // getItem is called to instantiate the fragment for the given page.
            PlanosSectionFragment fragment = PlanosSectionFragment.newInstance(i + 1, codPlano);

            if (i == 0) {
                currentSection = fragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting the progress page as changed is what lets notifyDataSetChanged rebuild
            // it; the first page is kept as it is.
            if (object instanceof PlanosSectionFragment && ((Fragment) object).getArguments() != null
                    && ((Fragment) object).getArguments().getInt("section_number") == 1) {
                return POSITION_UNCHANGED;
            }
            // A page whose arguments are missing is reported as removed too, so it is also rebuilt
            // on notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
}
