/*
 * Shows a full-screen, swipeable series of news pages about reading plans, with dot tabs that
 * track the current page. The activity gives a ViewPager an adapter that builds one
 * PlaceholderFragment per position and passes it a 1-based section number. Each fragment uses that
 * number minus one to index several resource arrays for its title, HTML content, background,
 * complement text and image. The pager and page count are held in static fields, so the static
 * fragments reach the pager through getViewPager() to drive their next and back buttons. Each
 * page's main image is loaded from a remote base URL with Picasso while a progress bar shows, and
 * the close button opens MeusPlanosActivity and ends this screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.adapters2.ThemeUtils;

public class MeusPlanosNewsActivity extends AppCompatActivity {

    private SectionsPagerAdapter pagerAdapter;
    /**
     * Static so the static fragment class can page it. It is set in onCreate and cleared in
     * onDestroy, so it is null before the first onCreate and after the activity is gone.
     */
    private static ViewPager viewPager;
    /**
     * Number of pages the adapter reports. Every resource array indexed by section number minus
     * one must hold at least this many entries.
     */
    private static int pageCount = 4;
    /**
     * Starting image root. onViewCreated overwrites it from ThemeUtils before each image load, and
     * a page's file name is appended after a slash.
     */
    private static String baseUrl = "https://cdn.planreader.example/res/drawable/meusplanos/meusplanos";

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Display mode from the "modo" option, 0 when unset.
     */
    Integer mode;

    static ViewPager getViewPager() { return viewPager;}
    static int getPageCount() { return pageCount;}
    static String getBaseUrl() {return baseUrl;}
    static void setBaseUrl(String url) {baseUrl = url;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       backupManager = new BackupManager(this);

        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);

        setContentView(R.layout.meusplanos_news);
        // Set after the content view so the news pages cover the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Create the adapter that will return a fragment for each page.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_dots);
        // The true flag makes the dot tabs repopulate when the adapter's data changes, so there is
        // one dot per page as reported by getCount().
        tabLayout.setupWithViewPager(viewPager, true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this activity's pager. A newer
        // instance that has already replaced it keeps its own pager, and the field stops holding a
        // destroyed view.
        if (viewPager == findViewById(R.id.container)) { viewPager = null; }
        super.onDestroy();
    }

    /**
     * Maps pager positions 0 to pageCount-1 to fragments.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions are zero-based but sections are one-based, so position 0 becomes section
            // 1, the first page.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

    }

    /**
     * The section number travels in the arguments bundle, which the framework restores when it
     * re-creates the fragment. That is why the empty public constructor is needed.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Arguments survive fragment re-creation, unlike constructor parameters.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Section 1 keeps the base layout. Every later section re-inflates with the complement
            // layout, which holds the extra text and image views, and the first inflated view is
            // discarded.
            View rootView = inflater.inflate(R.layout.fragment_meusplano_news, container, false);
            if (getArguments().getInt("section_number") > 1){
                rootView = inflater.inflate(R.layout.fragment_meusplano_news_complement, container, false);}

            Resources resources = getResources();

            // Each array is read at section minus one, so section 3 reads entry 2 of every array.
            // Each TypedArray is recycled after its last read.
            android.content.res.TypedArray textstitle = resources.obtainTypedArray(R.array.news_plan_title_array);
            android.content.res.TypedArray textscontent = resources.obtainTypedArray(R.array.news_plan_content_array);
            android.content.res.TypedArray textscomplement = resources.obtainTypedArray(R.array.news_img_complement_array);
            android.content.res.TypedArray colorBackgrounds = resources.obtainTypedArray(R.array.news_color_backgrounds);
            android.content.res.TypedArray complementImgs = resources.obtainTypedArray(R.array.news_img_complement_int);

            TextView txtTitle = rootView.findViewById(R.id.nto);
            txtTitle.setText(textstitle.getString(getArguments().getInt("section_number") -1));
            textstitle.recycle();

            TextView txtContent = rootView.findViewById(R.id.ntc);
            // FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older versions use the
            // one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtContent.setText(Html.fromHtml(textscontent.getString(getArguments().getInt("section_number") -1),
                        Html.FROM_HTML_MODE_LEGACY));}
            else {txtContent.setText(Html.fromHtml(textscontent.getString(getArguments().getInt("section_number") -1)));}
            textscontent.recycle();

            // The complement views exist only in the complement layout, so only sections above 1
            // look them up and fill them.
            if (getArguments().getInt("section_number") > 1) {
                TextView txtComplement = rootView.findViewById(R.id.ntci);
                txtComplement.setText(textscomplement.getString(getArguments().getInt("section_number") -1));

                AppCompatImageView mImageComplement = rootView.findViewById(R.id.ntid);
                // Falls back to the image-not-supported icon when the entry holds no resource
                // reference.
                mImageComplement.setImageResource(complementImgs.getResourceId(getArguments().getInt("section_number") - 1, R.drawable.ic_image_not_supported_black_24dp));}

            textscomplement.recycle();
            complementImgs.recycle();

            RelativeLayout mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.ng);
            // The entry can be a color or a drawable, and either becomes the page background.
            mRelativeLayout.setBackground(colorBackgrounds.getDrawable(getArguments().getInt("section_number") - 1));

            colorBackgrounds.recycle();

            ImageButton dButton = rootView.findViewById(R.id.dialog_close_button);
            dButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing the host activity keeps the news screen off the back stack once
                    // the plans list opens.
                    Intent intentRedirect = new Intent(getActivity(), MeusPlanosActivity.class);
                    startActivity(intentRedirect);
                    getActivity().finish();
                }
            });

            ImageButton nextButton = rootView.findViewById(R.id.next);
            ImageButton backButton = rootView.findViewById(R.id.back);

            int mCount = getPageCount();

            // The first page hides back. With a count of 1 it also hides next, and the else-if
            // below is skipped, so a one-page pager shows neither button.
            if (getArguments().getInt("section_number") == 1) {
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                if (mCount == 1) {nextButton.setVisibility(View.INVISIBLE);}
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setCurrentItem is zero-based while the section is one-based, so passing
                        // the section itself moves one page forward: section 1 goes to item 1, the
                        // second page.
                        getViewPager().setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });

            } else if (getArguments().getInt("section_number") == mCount) {
                // The last page shows only back.
                nextButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Section minus 2 is the previous page's zero-based index, so section 4
                        // goes to item 2, the third page.
                        getViewPager().setCurrentItem(getArguments().getInt("section_number")-2, true);
                    }
                });
            } else {
                // Middle pages show both buttons, each moving one page.
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewPager().setCurrentItem(getArguments().getInt("section_number"), true);
                    }
                });

                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getViewPager().setCurrentItem(getArguments().getInt("section_number")-2, true);
                    }
                });
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)    {
            super.onViewCreated(view, savedInstanceState);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressdins);
            // The bar is shown while the image loads, and both callbacks hide it, so it is hidden
            // whether the load succeeds or fails.
            progressBar.setVisibility(View.VISIBLE);

            ImageView image = (ImageView) view.findViewById(R.id.ntii);
            Resources resImg = getResources();
            android.content.res.TypedArray imgPlanNews = resImg.obtainTypedArray(R.array.news_plan_imgs_array);
            // Rebuilt on every page view, so the static field follows whatever root ThemeUtils
            // returns at that moment. The image URL is this root, a slash and the array entry for
            // section minus one.
            setBaseUrl(ThemeUtils.getBaseUrl() + "/res/drawable/meusplanos/meusplanos");
            Log.v("Teste", getBaseUrl()+ "/" + imgPlanNews.getString(getArguments().getInt("section_number") - 1));

            // Pages after the first use fit() alone, which scales the image to the view's bounds.
            // The first page adds centerInside so its image keeps its aspect ratio inside the
            // view.
            if(getArguments().getInt("section_number") > 1) {
                Picasso.get()
                       .load(getBaseUrl()+ "/" + imgPlanNews.getString(getArguments().getInt("section_number") - 1))
                       .fit()
                       .into(image, new Callback() {
                           @Override
                           public void onSuccess() {
                               progressBar.setVisibility(View.GONE);
                           }

                           @Override
                           public void onError(Exception e) {
                               progressBar.setVisibility(View.GONE);
                           }
                       });
            } else {
                Picasso.get()
                       .load(getBaseUrl()+ "/" + imgPlanNews.getString(getArguments().getInt("section_number") - 1))
                       .fit()
                       .centerInside()
                       .into(image, new Callback() {
                               @Override
                                public void onSuccess() {
                                   progressBar.setVisibility(View.GONE);
                               }

                               @Override
                               public void onError(Exception e) {
                                   progressBar.setVisibility(View.GONE);
                               }
                           });
            }

            // The URL strings have already been read, so the array is no longer needed once both
            // loads are queued.
            imgPlanNews.recycle();
        }
    }
}
