/*
 * Shows reading progress. Per-group and per-book chapter counts come from "readtotal_<book code>"
 * preferences and are listed in a RecyclerView, with an overall percentage under a collapsing
 * toolbar. onCreate reads the theme, book-name version, sort order and ad-purchase flag first,
 * then setupBookList builds the rows and sets the shared percent field. openCertificate and the
 * onResume progress animation both read percent, so setupBookList must run before them. Resetting
 * deletes the read keys, requests a backup and restarts the activity. A banner ad is created only
 * when no no-ads purchase is stored, and it is loaded once after the first layout pass.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.pelnevio.bibleoffline_pt_ra.R;
import app.adapters2.BookInfo;
import app.adapters2.ChapterAdapter;
import app.adapters2.DividerItemDecoration;
import app.adapters2.IndexComparator;
import app.adapters2.ProgressAnimation;
import app.adapters2.ThemeUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ProgressActivity extends AppCompatActivity  {
    private Context mContext;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    Boolean noAdsPurchased;
    ChapterAdapter mChapterAdapter;
    /**
     * A value of 1 sorts the books alphabetically, ignoring accents; any other value keeps the
     * canonical order.
     */
    Integer sortOrder;
    Integer themeMode;
    String versionName;
    String[] bookNames;
    /**
     * Maps each display position to the original book index. Every lookup of a book code or
     * chapter count goes through it, so the counts stay with the right book after sorting.
     */
    Integer[] bookOrder;

    /**
     * The overall read percentage, set by setupBookList and read by openCertificate and onResume.
     */
    Integer percent;
    Integer readPages;
    Integer totalPages;



    private BackupManager backupManager;

    /**
     * The adapter rows, rebuilt on every setupBookList call: all group rows come first, then one
     * row per book in display order.
     */
    private static List<BookInfo> test;
    private AdView adView;
    private FrameLayout adContainerView;
    private Boolean bannerLoaded = false;

    /**
     * The global layout listener fires on every layout pass, so this flag makes loadBanner run
     * only on the first one.
     */
    private void loadBannerOnce() {
        if (!bannerLoaded) {
            bannerLoaded = true;
            loadBanner();
        }
    }
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to dp for the adaptive banner; for example, 1080 px at density
        // 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Expects adView to be created and attached already, which onCreate does only when no no-ads
     * purchase is stored.
     */
    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.ADMOB_ADVIEW));
        adView.setAdSize(adSize);


        // Create a new ad request and load the ad into the ad view.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        adView.loadAd(adRequest);
    }





    protected void setupBookList(Toolbar toolbar) {

        if (sortOrder==1){
            String[] tempNames = new String[bookNames.length];

            for (int i=0;i<bookNames.length;i++){
                tempNames[i] = bookNames[i];
                // NFD splits an accented letter into its base letter plus a combining mark, and
                // the regex then drops the mark, so "Êxodo" sorts as "Exodo". Only the sort key is
                // stripped; the shown names keep their accents.
                tempNames[i] = Normalizer.normalize(tempNames[i], Normalizer.Form.NFD);
                tempNames[i] = tempNames[i].replaceAll("[^\\p{ASCII}]", "");
            }

            IndexComparator indexComparator = new IndexComparator(tempNames);
            Integer[] indexes = indexComparator.indices();
            Arrays.sort(indexes, indexComparator);
            String[] sorted = new String[bookNames.length];
            for(int i=0; i<bookNames.length;i++){
                // sorted[i] takes the original, accented name at the i-th sorted index, and
                // bookOrder keeps those indexes as the position-to-book mapping.
                sorted[i] = bookNames[indexes[i]];
            }
            bookNames = sorted;
            bookOrder = indexes;
            //indexes now contains sorted indices
        } else {
            for (int i=0;i<bookNames.length;i++){
                // Without sorting, the mapping is the identity.
                bookOrder[i] = i;
            }
        }

        // The totals are reset because every call adds them up again from the preferences.
        percent = readPages = totalPages = 0;

        test = new ArrayList<>();

        String[] bookGroups = getResources().getStringArray(R.array.bookgroups);
        String[] bookGroupsRanges = getResources().getStringArray(R.array.bookgroupsranges);

        Log.v("Evento",  bookGroups.length+" "+bookGroupsRanges.length);

        for (int index = 0; index < bookGroups.length; index++) {
            BookInfo li = new BookInfo();
            Log.v("Evento",  bookGroups[index]+" "+bookGroupsRanges[index]);

            String tempitem = bookGroups[index];

            li.shortName = tempitem;
            // A range is either "start;end" or a single book index
            String[] tempnums = bookGroupsRanges[index].split(";");
            // For "start;end", both ends are included, so "0;4" adds up books 0 through 4.
            if (tempnums.length>1) {
                int tempStart = Integer.valueOf(tempnums[0]);
                int tempEnd = Integer.valueOf(tempnums[1]);

                int pagesRead=0;
                int pagesTotal=0;

                for (int i = tempStart; i <= tempEnd; i++) {

                    int internalPagesRead = prefs.getInt("readtotal_" + ThemeUtils.getBookCode(i), 0);
                    int internalPagesTotal = ThemeUtils.getChapterCount(ThemeUtils.getBookCode(i));

                    pagesRead += internalPagesRead;
                    pagesTotal += internalPagesTotal;
                }

                // Integer division truncates; 150 of 187 chapters gives 15000/187 = 80, not 80.2.
                int tempPercentage = pagesRead*100/pagesTotal;
                li.summary = tempPercentage+"%";
                li.subtitle = pagesRead+"/"+pagesTotal;

                test.add(li);
            } else {
                int tempStart = Integer.valueOf(tempnums[0]);
                int internalPagesRead = prefs.getInt("readtotal_" + ThemeUtils.getBookCode(tempStart), 0);
                int internalPagesTotal = ThemeUtils.getChapterCount(ThemeUtils.getBookCode(tempStart));
                int tempPercentage = internalPagesRead*100/internalPagesTotal;
                li.summary = tempPercentage+"%";
                li.subtitle = internalPagesRead+"/"+internalPagesTotal;
                test.add(li);
            }
        }

        // Only book rows add to readPages and totalPages, so group rows never count a chapter
        // twice in the overall total.
        for (int i = 0; i < bookNames.length; i++) {
            Integer tempPercentage;
            BookInfo li = new BookInfo();

            String tempitem = bookNames[i];

            li.shortName =tempitem;

            Integer pagesRead =prefs.getInt("readtotal_"+ThemeUtils.getBookCode(bookOrder[i]),0);
            Integer totalRead = ThemeUtils.getChapterCount(ThemeUtils.getBookCode(bookOrder[i]));

            tempPercentage = pagesRead*100/totalRead;

            readPages+=pagesRead;
            totalPages+=totalRead;


            li.summary = tempPercentage+"%";
            li.subtitle = pagesRead+"/"+totalRead;
            // Only book rows get a link, holding the book's code; group rows leave it unset.
            li.link = ThemeUtils.getBookCode(bookOrder[i]);
            test.add(li);
        }
        // For example, 900 of 1189 chapters gives 90000/1189 = 75, shown as "75%".
        percent = readPages*100/totalPages;

        TextView percentageText = (TextView) findViewById(R.id.textcircle);
        percentageText.setText(String.format(Locale.getDefault(), "%d%%", percent));

        TextView pagesRead = (TextView) findViewById(R.id.totalprogress);
        pagesRead.setText(String.format(Locale.getDefault(), "%d/%d %s", readPages, totalPages, getString(R.string.progress_pages_read)));

        // Non-default themes make the progress texts, the up arrow and the overflow icon white.
        if (themeMode>0) {
            percentageText.setTextColor(Color.WHITE);
            pagesRead.setTextColor(Color.WHITE);
            Drawable arrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_arrow_left_black_24dp, null);
            arrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrow);
            Drawable dr = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_more_vert_black_24dp,null);
            dr.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            toolbar.setOverflowIcon(dr);
        }

        final RecyclerView bookList = findViewById(R.id.progress_book_list);


        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        bookList.setItemAnimator(animator);

        final LinearLayoutManager textsLayout = new LinearLayoutManager(this);
        textsLayout.setOrientation(LinearLayoutManager.VERTICAL);
        bookList.setLayoutManager(textsLayout);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(this);
        bookList.addItemDecoration(dividerItemDecoration);


        mChapterAdapter = new ChapterAdapter(test, new ChapterAdapter.ChapterClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                    }
                });

        try {

            bookList.setNestedScrollingEnabled(false);




            bookList.setAdapter(mChapterAdapter);

        } catch (Exception e){

        }

    }


    /**
     * Asks for confirmation; on yes it deletes every key containing "read_" or "readtotal_",
     * anywhere in the key name.
     */
    protected void resetProgress() {
        AlertDialog.Builder alert = new AlertDialog.Builder(ProgressActivity.this);

        alert.setTitle(getString(R.string.progress_reset_title)); //Set Alert dialog title here
        alert.setMessage(getString(R.string.progress_reset_message)); //Message here

        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { // On press Yes button

            public void onClick(DialogInterface dialog, int whichButton) {
                // getAll returns a snapshot, and the removals only take effect on commit, so
                // iterating while queuing removals does not disturb the loop.
                Iterator<String> iter = prefs.getAll().keySet().iterator();
                while (iter.hasNext()) {
                    String tempKey = iter.next();

                    if (tempKey.contains("read_") || tempKey.contains("readtotal_")){
                        prefsEditor.remove(tempKey);
                    }
                }
                // commit writes synchronously, so the restarted activity reads the cleared values
                // rather than stale ones.
                prefsEditor.commit();

                // Tells the backup service that the preferences changed, so the reset is included
                // in the next backup.
                backupManager.dataChanged();

                Intent intent = getIntent();
                // Restarting with the same intent rebuilds the list and the percentage from the
                // now-empty progress.
                finish();
                startActivity(intent);
            }
        });

        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() { //On press No Button


            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();  //Shows The dialog
    }

    protected void openCertificate() {
        // Above 70 percent, the full certificate opens directly with "tipo" true.
        if (percent > 70){
            Intent intent = new Intent(ProgressActivity.this, CertificadoActivity.class);
            intent.putExtra("tipo", true);
            startActivity(intent);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(ProgressActivity.this);

            alert.setTitle(getString(R.string.certificate_less_than_seventy_title)); //Set Alert dialog title here
            alert.setMessage(getString(R.string.certificate_less_than_seventy_message)); //Message here

            alert.setPositiveButton(getString(R.string.certificate_more_than_ninty), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // This branch runs with percent at most 70, so the positive button takes the
                    // else path and opens the example image with "tipo" false.
                    if (percent > 99){
                        Intent intent = new Intent(ProgressActivity.this, CertificadoActivity.class);
                        intent.putExtra("tipo", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ProgressActivity.this, CertificadoActivity.class);
                        intent.putExtra("tipo", false);
                        startActivity(intent);
                    }

                }
            });

            alert.setNegativeButton(getString(R.string.progress_confirm_checkbox_certificateerror_continue), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });





            alert.show();  //Shows The dialog
        }
    }

    /**
     * Preferences are read before super.onCreate, so the theme chosen from "modo" can be set
     * before the layout inflates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mContext = this;
        backupManager = new BackupManager(this);
        prefs = mContext.getSharedPreferences("Options", this.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        themeMode = prefs.getInt("modo", 0);
        // The stored book-name version decides which name list is loaded; bookOrder is sized to
        // match it before setupBookList fills it.
        versionName = prefs.getString("versaob", mContext.getString(R.string.old_book_hunt_new));
        bookNames = ThemeUtils.getBookNames(versionName,mContext);
        bookOrder = new Integer[bookNames.length];

        sortOrder = prefs.getInt("sort", 0);

        noAdsPurchased = prefs.getBoolean("compra_noads", false);

        if (themeMode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(themeMode, false));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        // The title is a single space so the expanded toolbar shows no text; the offset listener
        // swaps in the app name only when the toolbar is collapsed.
        setTitle(" ");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.anim_toolbar);

        setSupportActionBar(toolbar);


        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.hide();

        fab.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

            }
        });


        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {
        }

        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbarlayout);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbarhome);

        // Show the title only while the toolbar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // Captured lazily on the first callback, because the total scroll range is known only
            // after layout.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 down to -scrollRange, so a sum of zero means fully
                // collapsed; with a range of 300, the title appears at -300 and clears at any
                // other offset.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name2));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });

        if (themeMode>0) {
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        }


        // Runs after setSupportActionBar, because setupBookList changes the support action bar's
        // up indicator.
        setupBookList(toolbar);

        adContainerView = findViewById(R.id.ad_view_container);


        // Create an AdView and add it to the container.
        if (!noAdsPurchased) {
            adView = new AdView(this);
            adContainerView.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually loaded.
                    adContainerView.setBackgroundColor(Color.BLACK);
                }
            });
            // Load the banner once the container has been laid out.
            adContainerView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            () -> {
                                loadBannerOnce();
                            });

        }

        ((Button)findViewById(R.id.buttoncertificate)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCertificate();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_progress, menu);

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView stays null when the no-ads purchase is stored, so each ad lifecycle call checks
        // for null first.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                return true;
            case R.id.resetProgress:
                resetProgress();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Each resume replays the circle animation from 0 to percent over 2000 ms; the first run comes
     * right after onCreate has set percent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        ProgressBar circleBar = (ProgressBar) findViewById(R.id.progress_bar);
        Animation an = new ProgressAnimation(circleBar, 0, percent);
        an.setDuration(2000);
        circleBar.startAnimation(an);
    }


    @Override
    public void onStop() {
        super.onStop();

    }




}
