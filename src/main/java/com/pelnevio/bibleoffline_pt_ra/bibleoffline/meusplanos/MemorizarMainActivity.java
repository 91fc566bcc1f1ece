/*
 * Shows a daily verse to memorise and lets the user hide more or fewer of its words. On creation
 * it applies the saved theme and starts an adaptive banner unless the no-ads flag is set. It also
 * fills a horizontal strip of 366 day buttons and calls loadVerse for today. loadVerse maps the
 * day to a reference in the memorize_verses array, reads that verse from the "bible" table, stores
 * its words in verses and resets hideLevel to 1. The two floating buttons then change hideLevel
 * and rebuild the text from the stored words, replacing the selected words with asterisks.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.Data;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapters2.ThemeUtils;

import database.BibleDatabaseHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MemorizarMainActivity extends AppCompatActivity {
    Integer mode;
    Integer dayOfYear;
    Boolean noAds;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    String bibleVersion;
    RecyclerView dayList;
    MemorizeDayAdapter adapter;
    private List<Data> days;
    BibleDatabaseHelper database;
    /**
     * References of the form "book|chapter|verse" read from the memorize_verses resource; entry n
     * - 1 belongs to day n.
     */
    String[] passageRefs;
    String[] bookNames;
    String verseLine;
    /**
     * Words of verseLine, reference included, split on whitespace. The hide buttons mask these by
     * index.
     */
    String[] verses;
    TextView verseText;
    String book;
    String chapter;
    String verseNumber;
    int verseCount;
    /**
     * At 1, every word is shown. Larger values hide one word in every verses.length / hideLevel,
     * and the more-hidden button caps the value at verses.length.
     */
    int hideLevel;
    FloatingActionButton moreHiddenButton;
    FloatingActionButton fewerHiddenButton;
    private FrameLayout adContainer;
    /**
     * Set by the first layout pass that starts the banner load, so later layout passes don't
     * request another ad.
     */
    private Boolean bannerLoaded = false;
    private AdView adView;

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width from pixels to density-independent pixels, the unit the adaptive size
        // expects. For example, 1080 px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void loadBanner() {
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdUnitId(getString(R.string.admob_memorizeText_id));
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    /**
     * Called from a global layout listener that stays registered and fires on every layout pass,
     * so the flag limits loading to the first pass.
     */
    private void loadBannerOnce() {
        if (!bannerLoaded) {
            bannerLoaded = true;
            loadBanner();
        }
    }
    protected String[] splitWords(String line)
    {
        // Splitting on runs of whitespace avoids empty entries between repeated spaces. An empty
        // line yields an array holding one empty string.
        return line.split("\\s+");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.biblia));
        // Set before super.onCreate so the layout inflates with the chosen theme; mode 0 keeps the
        // default theme.
        if(mode >= 1) {
            int theme = ThemeUtils.getThemeForMode(mode, true);
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memorize_main);

        // Start loading ads here...
        adContainer = findViewById(R.id.ad_view_container);
        // With the no-ads flag set, no AdView is created, so adView stays null and the lifecycle
        // methods skip it.
        if (!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually arrived.
                    adContainer.setBackgroundColor(Color.BLACK);

                }
            });
            // The banner request waits for the first layout pass, after the view hierarchy is
            // attached.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadBannerOnce());
        }

        setTitle(getString(R.string.memorizar));

        dayList = findViewById(R.id.day_list);
        days = buildDayList();
        adapter = new MemorizeDayAdapter(days, getApplication());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        dayList.setLayoutManager(layoutManager);
        dayList.setAdapter(adapter);

        passageRefs = getResources().getStringArray(R.array.memorize_verses);

        verseText = findViewById(R.id.verseText);

        // Pattern "D" gives the day of the year from 1 to 366, which loadVerse uses as a 1-based
        // index into the references.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("D");
        dayOfYear = Integer.valueOf(simpleDateformat.format(new Date()));
        loadVerse(dayOfYear);
        // Strip positions start at 0 while days start at 1.
        dayList.scrollToPosition(dayOfYear-1);
        moreHiddenButton = (FloatingActionButton) findViewById(R.id.knappPlus);
        fewerHiddenButton = (FloatingActionButton) findViewById(R.id.knappMinus);
        moreHiddenButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                String selectedcolor = String.format("#%06X", (0xFFFFFF & verseText.getCurrentTextColor()));
                // Doubling the level hides twice as many words, and once the doubled level would
                // reach the word count it becomes the word count. With 10 words, level 2 hides
                // indexes 0 and 5 (step 5). Level 4 hides 0, 2, 4, 6 and 8 (step 2). Level 8 hides
                // every word (step 1).
                int tmpHideLevel = hideLevel * 2;
                if (tmpHideLevel >= verses.length) hideLevel = verses.length;
                else hideLevel = tmpHideLevel;
                // The step is at least 1 because the level is capped at the word count. The loop
                // may add index verses.length, which matches no word.
                int hiddenDiv = verses.length/hideLevel;
                List<Integer> hideIdxs = new ArrayList<Integer>();
                for (int hiddenWordIdx = 0; hiddenWordIdx <= verses.length; hiddenWordIdx += hiddenDiv){
                    hideIdxs.add(hiddenWordIdx);
                }
                String verseStrVis = "";
                // Each hidden word becomes one asterisk per character, so the text keeps its
                // shape. Every word, hidden or not, is followed by a single space.
                for (int verseIdx = 0; verseIdx < verses.length; verseIdx++){
                    if(hideIdxs.contains(verseIdx)){
                        String stars = "";
                        for (int lngStarIdx = 0; lngStarIdx < verses[verseIdx].length(); lngStarIdx++){
                            stars += "*";
                        }
                        verseStrVis += stars + " ";
                    }
                    else{
                        verseStrVis +=  verses[verseIdx] + " ";
                    }
                }

                // The fromHtml overload that takes flags exists only from API 24, so older devices
                // use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    verseText.setText(Html.fromHtml(verseStrVis, Html.FROM_HTML_MODE_LEGACY));
                }
                else {
                    verseText.setText(Html.fromHtml(verseStrVis));
                }
            }
        });
        fewerHiddenButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {

                String selectedcolor = String.format("#%06X", (0xFFFFFF & verseText.getCurrentTextColor()));
                // Halving reverses the doubling, and at level 1 nothing is hidden. For example, 10
                // words at level 8 drop to level 4; the step is 10 / 4 = 2, so indexes 0, 2, 4, 6
                // and 8 are hidden.
                int tmpHideLevel = hideLevel / 2;
                if (tmpHideLevel <= 1) hideLevel = 1;
                else hideLevel = tmpHideLevel;
                int hiddenDiv = verses.length/hideLevel;
                List<Integer> hideIdxs = new ArrayList<Integer>();
                // At level 1 the list stays empty. Otherwise the loop's +1 plus the in-body jump
                // of hiddenDiv - 1 advances by hiddenDiv, giving the same indexes as the other
                // button's step loop.
                for (int hiddenWordIdx = 0; hiddenWordIdx <= verses.length; hiddenWordIdx += 1){
                    if(hideLevel>1){
                        hideIdxs.add(hiddenWordIdx);
                        hiddenWordIdx = hiddenWordIdx + hiddenDiv-1;
                    }
                }
                String verseStrVis = "";
                for (int verseIdx = 0; verseIdx < verses.length; verseIdx++){
                    if(hideIdxs.contains(verseIdx)){
                        String stars = "";
                        for (int lngStarIdx = 0; lngStarIdx < verses[verseIdx].length(); lngStarIdx++){
                            stars += "*";
                        }
                        verseStrVis += stars + " ";
                    }
                    else{
                        verseStrVis +=  verses[verseIdx] + " ";
                    }
                }

                // This button uses the single-argument fromHtml on every API level.
                verseText.setText(Html.fromHtml(verseStrVis));
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView exists only when ads are enabled.
        if (adView != null) {
            adView.destroy();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Only the size of days matters here. Each button shows a date and loads the matching verse
     * when tapped.
     */
    public class MemorizeDayAdapter extends RecyclerView.Adapter<MemorizeDayAdapter.MemorizeDayViewHolder> {
        List<Data> days = Collections.emptyList();
        Context context;
        public MemorizeDayAdapter(List<Data> days, Context context) {
            this.days = days;
            this.context = context;
        }
        @Override
        public MemorizeDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_memorize_day_button, parent, false);
            MemorizeDayViewHolder holder = new MemorizeDayViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MemorizeDayViewHolder holder, final int position) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, 0);
                // The label date starts from 1 January of the current year, keeping the time of
                // day. It is offset by the adapter position through ThemeUtils.addDays and
                // formatted like " Feb 03". Failures leave the label unchanged.
                Date date2 = ThemeUtils.addDays(calendar.getTime(), holder.getAdapterPosition() );
                SimpleDateFormat simpleDateformat = new SimpleDateFormat(" MMM dd");
                String formattedDate = simpleDateformat.format(date2);
                holder.dayButton.setText(formattedDate);
            }
            catch(Exception e){}
            holder.dayButton.bringToFront();
            // The click handler uses the position captured at bind time.
            holder.dayButton.setOnClickListener(view -> onDayClicked(position, view));
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        private void onDayClicked(int dayPosition, View v) {
            // Converts the 0-based position to the same 1-based day number that today's date
            // produces.
            dayOfYear = dayPosition+1;
            MemorizarMainActivity.this.loadVerse(dayOfYear);
        }

        public class MemorizeDayViewHolder extends RecyclerView.ViewHolder {
            Button dayButton;

            public MemorizeDayViewHolder(View itemView) {
                super(itemView);

                dayButton = (Button) itemView.findViewById(R.id.day_label);
            }
        }
    }

    public void loadVerse(Integer dayOfYear){
        // A new helper is built and its database opened on every call; the finally block closes
        // the cursor and the database.
        database = new BibleDatabaseHelper(getApplicationContext());
        bookNames = ThemeUtils.getBookNames(bibleVersion, getApplicationContext());

        try {
            // An IOException here is turned into an Error, which stops the app instead of showing
            // a verse.
            database.createDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }


        database.openDatabase();
        // Days past the end of the reference list wrap once. With N references, day N + 1 uses the
        // first one.
        if(dayOfYear>passageRefs.length) dayOfYear -= passageRefs.length;
        // A reference splits on "|" into book, chapter and verse, which fill the query's three
        // conditions.
        String[] bookChapVerse = passageRefs[dayOfYear-1].split("\\|"); //BookChapVerse
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            cursor = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, "livro = '" + bookChapVerse[0] + "' and capitulo = '" + bookChapVerse[1] + "' and versiculo = '" + bookChapVerse[2] + "'", null, null, null, null);
            // Only the first matching row is read. With no match, getString throws and the catch
            // block takes over.
            cursor.moveToPosition(0);
            book = cursor.getString(0);
            // The display name comes from ThemeUtils.getBookNames for the chosen Bible version,
            // indexed by what getBookIndex returns for the book column.
            String bookName = bookNames[ThemeUtils.getBookIndex(cursor.getString(0))];
            chapter = cursor.getString(1);
            verseNumber=cursor.getString(2);
            // Cleans the stored text. The Unicode replacement character becomes "à", "{~}" markers
            // are dropped, and anything between <n> and </n> is emptied. fromHtml then removes the
            // markup, and + "" turns the result into a String.
            String verseBody= Html.fromHtml(cursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}","")
                            .replaceAll("(?<=<n>).*?(?=</n>)", "")
                    ) + "";
            // A line reads like "Name - 3.16: text". The reference pieces count as words, so the
            // hide buttons can mask them too.
            verseLine = bookName+ " - " + chapter + "." + verseNumber+ ": "+ verseBody;
            verses = splitWords(verseLine);
            verseCount = verses.length;
            verseText.setText(verseLine);
            // A new verse always starts fully visible. If the lookup throws first, the previous
            // verse and hide level remain, or an empty verse at level 1 on first load.
            hideLevel = 1;
        }
        catch (Exception e){
            // On first load nothing has been set yet, so an empty word list at level 1 gives the
            // hide buttons a non-null array to work on.
            if (verses == null) {
                verses = new String[]{""};
                hideLevel = 1;
            }
        }
        finally {
            if (cursor != null) cursor.close();
            database.close();
        }
    }
    /**
     * 366 entries cover every day number, leap day included, so the strip always reaches today.
     */
    public List<Data> buildDayList() {
        List<Data> data = new ArrayList<>();
        for (int i = 1; i <= 366; i++) {
            data.add(new Data(1, String.valueOf(i), true, i+".jpg"));
        }
        return data;
    }
}
