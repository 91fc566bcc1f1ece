/*
 * Shows a fullscreen, swipeable set of news pages with a tab indicator; each page is a
 * PlaceholderFragment filled from parallel resource arrays (titles, messages, backgrounds, picture
 * names) at index section number minus one. The activity keeps its ViewPager in a static field so
 * the fragments' arrow buttons can call setCurrentItem on it. onCreate sets that field and
 * onDestroy clears it. The page count depends on the device language, choosing the pt or en count.
 * Each page also loads a remote picture with Picasso while a spinner is shown.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.news;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import app.adapters2.ThemeUtils;

public class NewsActivity extends AppCompatActivity {

    // Atualize Aqui: (Update Here)
    private static int defaultCount=2, ptCount=2, enCount=2;
    /**
     * The field is static so fragments, which hold no reference to the activity's views, can page
     * through getViewPager(). It is null before onCreate and after onDestroy of the activity that
     * set it.
     */
    private static ViewPager viewPager;
    /**
     * This is only the starting value. onViewCreated overwrites it with ThemeUtils.getBaseUrl()
     * plus "/res/drawable/news" each time a page view is created.
     */
    private static String baseUrl = "https://media-cdn.example/res/drawable/news";
    static void setBaseUrl(String s) { baseUrl = s; }
    static ViewPager getViewPager() { return viewPager; }
    static int getDefaultCount() { return defaultCount; }
    static int getPtCount() { return ptCount; }
    static int getEnCount() { return enCount; }
    static String getBaseUrl() { return baseUrl; }
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    Integer mode;
    private SectionsPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        setContentView(R.layout.activity_news);
// Fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getItem turns pager position 0 into section 1, so every later array lookup subtracts one
        // to get back to the index.
        adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Passing true makes the tabs refresh if the adapter's contents change.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The identity check avoids clearing a pager that a newer instance of this activity has
        // already stored, since the new instance's onCreate can run before the old one's
        // onDestroy.
        if (viewPager == findViewById(R.id.container)) { viewPager = null; }
        super.onDestroy();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions are 0-based and sections 1-based: position 0 becomes section 1.
            return PlaceholderFragment.newInstance(position+1);
        }

        @Override
        public int getCount() {
            String lang = "pt";
            // Any language code containing "pt" selects the Portuguese count, and an exception
            // leaves the default "pt". For example, "pt" gives ptCount and "de" gives enCount.
            try { if (Locale.getDefault().getLanguage()==null || Locale.getDefault().getLanguage().contains("pt")) { lang = "pt"; } else { lang = "en"; } } catch (Exception ae) {}
            if (lang.contentEquals("pt")) { return ptCount; } else { return enCount; }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The 1-based section number goes into the arguments Bundle, which the framework restores
         * with the fragment, so pages rebuild from it after recreation.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The spinner is shown before the load and hidden in both Picasso callbacks, so it
            // disappears whether the picture arrives or fails.
            final ProgressBar mProgress = view.findViewById(R.id.spinner);
            mProgress.setVisibility(View.VISIBLE);
            final ImageView img = view.findViewById(R.id.imgView);
            Resources res = getResources();
            TypedArray array = res.obtainTypedArray(R.array.news_pictures);
            // The value is written into the static field and read back through getBaseUrl,
            // replacing the activity's default.
            String baseUrl = ThemeUtils.getBaseUrl()+"/res/drawable/news";
            setBaseUrl(baseUrl);
            // The URL is base + "/792/" + the news_pictures entry for this section. fit() makes
            // Picasso wait until the ImageView is measured and then resize to it.
            Picasso.get().load(getBaseUrl()+"/792/"+array.getString(getArguments().getInt("section_number")-1)).fit().into(img,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            mProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            mProgress.setVisibility(View.GONE);
                        }
                    });
            // The TypedArray is released once the string is read, because only the built URL
            // string is passed on.
            array.recycle();
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_news, container, false);
            RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.backstar);
            Resources res = getResources();
            // All three arrays are read at the same index, so story_titles, story_msgs and
            // backstar_array must stay aligned entry for entry.
            TypedArray titles = res.obtainTypedArray(R.array.story_titles);
            TypedArray msgs = res.obtainTypedArray(R.array.story_msgs);
            TypedArray array = res.obtainTypedArray(R.array.backstar_array);
            Log.v("NewsActivity", array.length() + " " + titles.length() + " " + msgs.length());
            TextView title = (TextView) rootView.findViewById(R.id.title);
            title.setText(titles.getString(getArguments().getInt("section_number")-1));
            titles.recycle();
            TextView body = (TextView) rootView.findViewById(R.id.body);
            body.setText(msgs.getString(getArguments().getInt("section_number")-1));

            msgs.recycle();
            rl.setBackground(array.getDrawable(getArguments().getInt("section_number")-1));
            array.recycle();
            ImageButton close = (ImageButton) rootView.findViewById(R.id.button);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing from any page finishes the whole activity.
                    getActivity().finish();
                }
            });

            ImageButton ulButton = (ImageButton) rootView.findViewById(R.id.ulButton);
            ImageButton urButton = (ImageButton) rootView.findViewById(R.id.urButton);

            // Cases
            int defCount = 2;
            int ptCount = 2;
            int enCount = 2;

            String lang2 = "pt";
            try { if (Locale.getDefault().getLanguage()==null || Locale.getDefault().getLanguage().contains("pt")) { lang2 = "pt"; } else { lang2 = "en"; } } catch (Exception ae) {}

            int total = ptCount;
            if (lang2.contentEquals("en")) { total = enCount; }

            // Section 1 shows only ulButton, which moves forward, and the last section shows only
            // urButton, which moves back. Middle sections show both. With total 1, ulButton is
            // hidden too, leaving no arrow.
            if (getArguments().getInt("section_number") == 1) {
                ulButton.setVisibility(View.VISIBLE); urButton.setVisibility(View.INVISIBLE);

                if (total == 1) { ulButton.setVisibility(View.INVISIBLE); }
                ulButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // setCurrentItem takes a 0-based position, so passing the 1-based
                            // section number opens the next page: section 1 goes to position 1.
                            getViewPager().setCurrentItem(getArguments().getInt("section_number"), true);
                        }
                    }
                );
            } else if (getArguments().getInt("section_number") == (total)) {
                ulButton.setVisibility(View.INVISIBLE); urButton.setVisibility(View.VISIBLE);
                urButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Section n sits at position n-1, so n minus defCount (2) is the
                            // previous page. For example, section 2 goes to position 0.
                            getViewPager().setCurrentItem(getArguments().getInt("section_number") - (defCount), true);
                        }
                    }
                );
            } else {
                ulButton.setVisibility(View.VISIBLE);
                ulButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getViewPager().setCurrentItem(getArguments().getInt("section_number") , true);
                        }
                    }
                );
                urButton.setVisibility(View.VISIBLE);
                urButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getViewPager().setCurrentItem(getArguments().getInt("section_number") - (defCount), true);
                        }
                    }
                );
            }
            return rootView;
        }
    }
}
