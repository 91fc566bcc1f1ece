/*
 * Shows the readings for one day of a reading plan as a checkable list. newInstance puts the plan
 * code and the zero-based day number into the arguments. onCreateView reads them along with saved
 * preferences and prepares the RecyclerView, and onResume then calls loadPlanItems, which needs
 * that RecyclerView. loadPlanItems looks up a string-array resource named after the plan code,
 * splits the day's entry on semicolons and builds one BookInfo row per reading, preceded by
 * devotional rows for plans that have them. Each row carries in footer the preference key that
 * records whether it is checked.
 */
package reading;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters2.ThemeUtils;
import app.adapters2.BookInfo;
import app.adapters2.PlanAdapter;
import com.pelnevio.bibleoffline_pt_ra.R;

public class PlanDayFragment extends Fragment {

    String book, version;
    String [] abbreviations, bookNames;
    int selectedIndex, highlightIndex;
    boolean versionChanged;
    boolean purchasedNiv;
    int mode, sortMode;
    Integer[] bookOrder, chapterOrder;
    /**
     * Static, so it is shared by every instance; each loadPlanItems call replaces it with a fresh
     * list.
     */
    private static List<BookInfo> items;
    PlanAdapter adapter;
    View rootView;
    RecyclerView recyclerView;
    private BackupManager backupMgr;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    TypedArray planDays;
    TypedArray devotionalDays;
    private String planCode;
    private int dayNumber;
    /**
     * Flipped on every resume; both values lead to the same reload.
     */
    Boolean showingDevotional = true;

    /**
     * These argument keys are the ones onCreateView reads back.
     */
    public static PlanDayFragment newInstance(String plan_code, int day_num) {
        PlanDayFragment f = new PlanDayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cod_plano", plan_code);
        bundle.putInt("dia_plano", day_num);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_sample, container, false);

        backupMgr = new BackupManager(getContext());
        // Holds the book, Bible version, sort mode and purchase flag read below, and the per-row
        // checked states read in loadPlanItems.
        prefs = getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        book = prefs.getString("livro", "01O");
        version = prefs.getString("versaob", getString(R.string.versao_biblia));
        bookNames = ThemeUtils.getBookNames(version, getContext());
        bookOrder = new Integer[bookNames.length];
        chapterOrder = new Integer[bookNames.length];
        sortMode = prefs.getInt("sort", 0);
        mode = prefs.getInt("modo", 0);
        purchasedNiv = prefs.getBoolean("compra_niv", false);
        selectedIndex = 0;
        highlightIndex = 0;
        versionChanged = false;
        prefs.getInt("tabcapo", 0);

        // The alternate versions use the plain abbreviation array; all others use the standard
        // one.
        if (ThemeUtils.isAlternateVersion(version)) {
            abbreviations = getResources().getStringArray(R.array.abblivrosplain);
        } else {
            abbreviations = getResources().getStringArray(R.array.abblivros);
        }

        if(getArguments() != null){
            planCode = getArguments().getString("cod_plano");
            dayNumber = getArguments().getInt("dia_plano");
        }

        // Any exception in the setup below, such as one from missing arguments, is printed, and
        // the inflated view is still returned.
        try {
            Log.v("Plano: ", getArguments().getString("cod_plano") + " " + dayNumber);


        recyclerView = rootView.findViewById(R.id.rootview);
        // Returning true lets change animations reuse the same ViewHolder instead of cross-fading
        // a copy, so a row updated in place does not flicker.
        DefaultItemAnimator animator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder holder) {
                return true;
            }
        };

        recyclerView.setItemAnimator(animator);

        LinearLayoutManager llm;
            llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        int bookIndex = ThemeUtils.getBookIndex(book);
        if(sortMode == 1) {
            int listIndex = Arrays.asList(bookOrder).indexOf(bookIndex);
        }
        // The list always opens at its first row.
        llm.scrollToPositionWithOffset(0, 0);
        recyclerView.setLayoutManager(llm);


        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {
        super.onResume();

        if(showingDevotional) {
            showingDevotional = false;
            loadPlanItems();
        } else {
            showingDevotional = true;
            loadPlanItems();
        }

    }

    public void loadPlanItems(){
        items = new ArrayList<>();

        Resources res = getResources();
        // getIdentifier returns 0 when the plan code names no array, and obtainTypedArray then
        // throws Resources.NotFoundException.
        planDays = res.obtainTypedArray(getResources().getIdentifier(planCode, "array",
                getContext().getPackageName()));
            // The devotional array is loaded only for plans with some kind of devotional; it is
            // recycled below without being read here.
            if (ThemeUtils.hasDailyDevotional(planCode) || ThemeUtils.hasFirstDayDevotional(planCode) || ThemeUtils.hasWeeklyDevotional(planCode)) {
                devotionalDays = res.obtainTypedArray(
                        getResources().getIdentifier("devocional_" + planCode, "array",
                getContext().getPackageName()));
            }

        // dayNumber indexes the plan array directly, and each semicolon-separated reading becomes
        // one row, so an entry with three readings yields three rows.
        String [] thisDay = planDays.getString(dayNumber).split(";");

        if (ThemeUtils.hasDailyDevotional(planCode)) {
            BookInfo title = new BookInfo();
            // The displayed day is one-based, so day 0 shows as day 1.
            title.shortName = getString(R.string.text_nt) + " " + (dayNumber + 1);
            // The key format is planCode_devotional_dayNumber, so plan x on day 3 reads
            // x_devotional_3; the first-day and weekly blocks use the same format, so a day's
            // devotional keeps one state whichever block adds it.
            title.enabled = prefs.getBoolean(planCode + "_" + "devotional" + "_" + dayNumber, false);
            title.footer = planCode + "_" + "devotional" + "_" + dayNumber;
            title.subtitle = planCode;
            title.backgroundColor = dayNumber;
            // sortOrder holds the plan's total day count on every row, devotional or reading.
            title.sortOrder = planDays.length();
            items.add(title);
        }

        if (ThemeUtils.hasFirstDayDevotional(planCode) && dayNumber == 0) {
            BookInfo title = new BookInfo();
            title.shortName = getString(R.string.text_nt_devotional_1);
            title.enabled = prefs.getBoolean(planCode + "_" + "devotional" + "_" + dayNumber, false);
            title.footer = planCode + "_" + "devotional" + "_" + dayNumber;
            title.subtitle = planCode;
            title.backgroundColor = dayNumber;
            title.sortOrder = planDays.length();
            items.add(title);
        }

        // Weekly devotional on the first day of each week
        if (ThemeUtils.hasWeeklyDevotional(planCode) && (dayNumber == 0 || dayNumber == 7 || dayNumber == 14 || dayNumber == 21 || dayNumber == 28 || dayNumber == 35
        || dayNumber == 42 || dayNumber == 49 || dayNumber == 56 || dayNumber == 63 || dayNumber == 70 || dayNumber == 77 || dayNumber == 84)) {
            BookInfo title = new BookInfo();
            // The week number is dayNumber/7 + 1, so day 14 shows week 3.
            title.shortName = getString(R.string.text_nt) + " " + ((dayNumber/7) + 1);
            title.enabled = prefs.getBoolean(planCode + "_" + "devotional" + "_" + dayNumber, false);
            title.footer = planCode + "_" + "devotional" + "_" + dayNumber;
            title.subtitle = planCode;
            title.backgroundColor = dayNumber;
            title.sortOrder = planDays.length();
            items.add(title);
        }

        for(int i = 0; i < thisDay.length; i++) {
            BookInfo bi = new BookInfo();
            bi.shortName = ThemeUtils.getReadingName(thisDay[i], bookNames);

            // Reading keys add the reading's position, so plan x, day 3, second reading reads
            // x_3_1.
            bi.enabled = prefs.getBoolean(planCode + "_" + dayNumber + "_" + i, false);
            bi.footer = planCode + "_" + dayNumber + "_" + i;
            bi.subtitle = planCode;
            bi.backgroundColor = dayNumber;
            bi.sortOrder = planDays.length();
            // rowSpan is the reading count minus one, so three readings give 2.
            bi.rowSpan = thisDay.length - 1;
            items.add(bi);
        }


        // Both typed arrays are recycled once all strings are read, and devotionalDays is nulled
        // so that a later call for a plan without devotionals does not recycle it a second time.
        planDays.recycle();
        if (devotionalDays != null) {
            devotionalDays.recycle();
            devotionalDays = null;
        }

        adapter = new PlanAdapter(items, getContext(), new PlanAdapter.PlanListener() {
        });
        // Each call swaps in a new adapter rather than updating the old one.
        recyclerView.setAdapter(adapter);
    }

}
