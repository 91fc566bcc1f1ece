/*
 * Runs a verse text search for the query saved under "textpesq" and lists the hits as
 * reference-plus-text rows. A background SearchTask first asks an online search service when the
 * device is connected. If that fails or returns no verses, it runs an accent-insensitive LIKE
 * query over the local "bible" table, limited by the "pconf" scope. Both paths fill four parallel
 * arrays that onPostExecute hands to ResultAdapter, which colours matches red and bolds the
 * reference. Tapping a row saves that verse as the reading position and opens a main activity; a
 * banner ad is loaded unless "compra_noads" is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.adapters2.ThemeUtils;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import database.BibleDatabaseHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Arrays;

import places.UrlDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuscaResultActivity extends AppCompatActivity {


    /**
     * Value of "modo"; 1 or more selects a theme through ThemeUtils before the layout is inflated.
     */
    Integer themeMode;
    /**
     * Read from "realpesq"; onCreate only starts the search task when this is true.
     */
    boolean exactSearch;
    /**
     * Translation key from "versaob"; it is sent to the online service, picks the book-name list
     * and decides which SQL form the local search uses.
     */
    String translation;
    BibleDatabaseHelper database;
    /**
     * Hit count shown in the snackbar; it is 0 when the local search finds nothing, while
     * resultCount is then 1 for the placeholder row.
     */
    Integer resultTotal;
    /**
     * Book names indexed by ThemeUtils.getBookIndex of a book code.
     */
    String[] bookNames;
    String selectedBook;
    Cursor cursor;
    /**
     * From "switchincompletos"; when true the online query sends an empty "fixed" and the local
     * query becomes one plain substring match.
     */
    boolean includeIncomplete;
    /**
     * From "switchinorder"; only affects the online query, since the local query always orders by
     * book, chapter and verse.
     */
    boolean orderAlphabetically;

    /**
     * 0 searches everything, 1 books whose code ends in 'O', 2 those ending in 'N', 3 the single
     * book in "plivro"; online, 1 and 2 are sent as "atest" and "ntest".
     */
    Integer searchScope;
    
    /**
     * Parallel result arrays: the same index describes one row, verseTexts feeds the adapter and
     * the other three are read when that row is tapped.
     */
    String[] verseTexts;
    String[] bookIndexes;
    Integer resultCount;
    Integer[] chapters;
    Integer[] verseNumbers;

    Boolean noAds;

    private FrameLayout adContainer;
    private AdView adView;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    private Context appContext;

    private ListView listView;
    private SearchTask searchTask;

    /**
     * Guards loadBanner so it runs once even though the layout listener fires on every layout
     * pass.
     */
    private Boolean bannerLoaded = false;

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Stop search task
        super.onPause();
        // The task stays referenced after cancel, which lets onResume detect it and run the search
        // again.
        if ((searchTask != null)) {
            searchTask.cancel(true);
        }
        if (adView != null) {
            adView.pause();
        }

    }

    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {
        // Close up the database and stop any threads.
        if (database != null) {
            // Closes the database the task opened in its local path.
            database.close();
        }
        if ((searchTask != null)) {
            searchTask.cancel(true);
        }
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // A task cancelled in onPause or onStop is not cleared, so on return a fresh SearchTask
        // reruns the whole search; an AsyncTask can be executed only once, hence the new instance.
        if (searchTask != null && searchTask.isCancelled()) {
            searchTask = new SearchTask();
            searchTask.execute();
        }

        super.onResume();
    }

    /**
     * Colours every occurrence of search in originalText, ignoring case and accents. For a
     * precomposed letter such as é, NFD gives e plus a mark and the mark is dropped, so indexes in
     * the stripped copy line up with the original. Example: "deus" in "Deus é amor" is found at 0,
     * span 0 to 4, fromIndex becomes 4, and the next indexOf returns -1. A failing setSpan ends
     * the loop and the text is returned with the spans set so far.
     */
    private Spannable highlight(String search, String originalText, int color) {
        // ignore case distinctions
        Spannable sb = new SpannableString(originalText);
        int index = 0;
        int fromIndex = 0;
        try {
            while ((index = stripAccents(originalText.toLowerCase()).indexOf(stripAccents(search.toLowerCase()), fromIndex)) >= 0) {
                ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                sb.setSpan(fcs, index, index + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Continues the search after the current match so overlapping occurrences are not
                // coloured twice.
                fromIndex = index + search.length();
            }
        } catch (Exception localException) {
        }
        return sb;
    }
    private void loadBannerOnce() {
        if (!bannerLoaded) {
            bannerLoaded = true;
            loadBanner();
        }
    }
    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px at
     * density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the adaptive ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void loadBanner() {
        AdSize adSize = getAdSize();
        // The ad unit and size must be set on the AdView before loadAd is called.
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }
    /**
     * Decomposes with NFD and removes the combining diacritical marks, so "ção" becomes "cao".
     */
    private String stripAccents(String s)
    {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

    /**
     * An {@link AsyncTask} that runs the search online through UrlDownloader and
     * falls back to the local database when that gives no results.
     */
    class SearchTask extends AsyncTask<Void, Void, String> {
        /**
         * Shown from onPreExecute to onPostExecute; being cancelable only lets the user hide it,
         * the task keeps running.
         */
        private ProgressDialog progressDialog;

        /**
         * Initializes a new AsyncTask.
         */
        public SearchTask() {

        }

        /**
         * Performed on a background thread. Fills the result arrays, from the online
         * search if possible, else from the local database.
         *
         * @param params Not used.
         * @return Always "Done!".
         */
        @Override
        protected String doInBackground(Void... params) {
            // Without a connection the online attempt is skipped and the local database is
            // searched directly.
            if (isOnline()) {
                try {
                    // "fixed" defaults to "1" and is emptied when incomplete words are allowed;
                    // orderAZ is "1" only for alphabetical order.
                    String fixed = "1";
                    String orderAZ = "";
                    if (includeIncomplete) {
                        fixed = "";
                    }
                    if (orderAlphabetically) {
                        orderAZ = "1";
                    }
                    searchScope = prefs.getInt("pconf", 0);
                    String pesq = prefs.getString("textpesq", "");
                    String pesquisa = "";
                    // Scope 0 leaves "tipo" empty; scope 3 sends the book code stored in "plivro".
                    if (searchScope == 1) {
                        pesquisa = "atest";
                    }
                    if (searchScope == 2) {
                        pesquisa = "ntest";
                    }
                    if (searchScope == 3) {
                        pesquisa = prefs.getString("plivro", "01O");
                    }
                    // The query text is URL-encoded as UTF-8; the other parameters are appended as
                    // they are.
                    String url = "https://api.example/ws/busca_api.php?s=" + URLEncoder.encode(pesq, "UTF-8") + "&tipo=" + pesquisa + "&trad=" + translation + "&fixed=" + fixed + "&orderAZ=" + orderAZ;
                    Log.v("Download", url);
                    String download = new UrlDownloader().downloadUrl(url);
                    try {
                        JSONObject json = new JSONObject(download);
                        JSONArray results = json.getJSONArray("results");
                        // The online hit count sizes all four arrays, so their indexes match the
                        // JSON array.
                        resultCount = results.length();
                        resultTotal = resultCount;
                        verseTexts = new String[resultCount];
                        bookIndexes = new String[resultCount];
                        chapters = new Integer[resultCount];
                        verseNumbers = new Integer[resultCount];
                        bookNames = ThemeUtils.getBookNames(translation, appContext);
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject oneObject = results.getJSONObject(i);
                            // Builds rows like "Name 3.16 - text": the book code maps to a name,
                            // "{~}" and everything between <n> and </n> are removed, and the rest
                            // is rendered from HTML.
                            String texto = bookNames[ThemeUtils.getBookIndex(oneObject.get("orig_book_index").toString())] + " " + oneObject.get("orig_chapter").toString() + "." + oneObject.get("orig_verse").toString() + " - " + Html.fromHtml(oneObject.get("text").toString().replace("\uFFFD", "à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)",""));
                            verseTexts[i] = texto;
                            bookIndexes[i] = oneObject.get("orig_book_index").toString();
                            chapters[i] = Integer.valueOf(oneObject.get("orig_chapter").toString());
                            verseNumbers[i] = Integer.valueOf(oneObject.get("orig_verse").toString());
                        }
                        // Only a non-empty result returns here; an empty array or a parse failure
                        // falls through to the local search, which overwrites the arrays.
                        if ((verseTexts.length > 0)) {
                            return "Done!";
                        }
                    } catch (Throwable t) {
                        // Logs the raw response so a malformed reply can be inspected.
                        Log.e("My App", "Could not parse malformed JSON: \"" + download + "\"");
                    }
                } catch (Exception e) {
                    Log.d("Download", e.toString());
                    // Catch error
                }
            }
            // Local path: the helper prepares the database file, and an IOException is rethrown as
            // an Error that ends the task.
            database = new BibleDatabaseHelper(getApplicationContext());
            try {
                database.createDatabase();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            }
            // Opening the database for writing.
            database.openDatabase();

            // Search text
            String pesquisa = prefs.getString("textpesq", "");
            // For queries longer than two characters, logs the last character, the first character
            // and the query with quotes replaced by spaces.
            if (pesquisa.length()>2) {
                Log.v("Pesquisa ---->", pesquisa.substring(pesquisa.length() - 1, pesquisa.length()));
                Log.v("Pesquisa ---->", pesquisa.substring(0, 1));
                Log.v("Pesquisa ---->", pesquisa.replace("\"", " "));
            }


            // All following queries run on this handle, which is closed after the arrays are
            // filled.
            SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();


            // Lowercased search text without accents
		String pesquisaClean = Normalizer.normalize(Normalizer.normalize(pesquisa.toLowerCase().trim(), Normalizer.Form.NFD).replaceAll("(?<=\\p{ASCII})\\p{InCombiningDiacriticalMarks}+", ""), Normalizer.Form.NFC);
		// pesquisaClean is lowercased, trimmed, stripped of marks that follow ASCII letters and
		// recomposed with NFC. The five patterns match the query as a whole word: at the start,
		// after a hyphen, at the end with one trailing character, between spaces, or with one
		// character then a space. For "luz" they are "luz %", "%-luz %", "% luz_", "% luz %" and
		// "% luz_ %"; since _ matches any character, "luzes" is not found but "luz," is.
		String[] likeArgs = new String[]{pesquisaClean + " %", "%-" + pesquisaClean + " %", "% " + pesquisaClean + "_", "% " + pesquisaClean + " %", "% " + pesquisaClean + "_ %"};
		// Each of the five conditions lowercases texto and replaces twelve accented letters (a
		// with acute, tilde or circumflex, e with acute or circumflex, i acute, o with acute,
		// tilde, diaeresis or circumflex, u acute, c cedilla) with plain letters, then applies one
		// pattern; the five placeholders match the five likeArgs in order.
		String sql = "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), '\u00E1','a'), '\u00E3','a'), '\u00E2','a'), '\u00E9','e'), '\u00EA','e'), '\u00ED','i'),'\u00F3','o') ,'\u00F5','o'),'\u00F6','o') ,'\u00F4','o'),'\u00FA','u'), '\u00E7','c') LIKE ?" +
				" or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), '\u00E1','a'), '\u00E3','a'), '\u00E2','a'), '\u00E9','e'), '\u00EA','e'), '\u00ED','i'),'\u00F3','o') ,'\u00F5','o') ,'\u00F6','o') ,'\u00F4','o'),'\u00FA','u'), '\u00E7','c') LIKE ?" +
				" or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), '\u00E1','a'), '\u00E3','a'), '\u00E2','a'), '\u00E9','e'), '\u00EA','e'), '\u00ED','i'),'\u00F3','o') ,'\u00F5','o') ,'\u00F6','o') ,'\u00F4','o'),'\u00FA','u'), '\u00E7','c') LIKE ?" +
				" or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), '\u00E1','a'), '\u00E3','a'), '\u00E2','a'), '\u00E9','e'), '\u00EA','e'), '\u00ED','i'),'\u00F3','o') ,'\u00F5','o') ,'\u00F6','o') ,'\u00F4','o'),'\u00FA','u'), '\u00E7','c') LIKE ?" +
				" or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), '\u00E1','a'), '\u00E3','a'), '\u00E2','a'), '\u00E9','e'), '\u00EA','e'), '\u00ED','i'),'\u00F3','o') ,'\u00F5','o') ,'\u00F6','o') ,'\u00F4','o'),'\u00FA','u'), '\u00E7','c') LIKE ?" ;
            // For these translation keys, texto is only lowercased and no letters are replaced
            // before matching.
            if (translation.contentEquals("niv") || translation.contentEquals("kjv_apocrypha") || translation.contentEquals("asv") || translation.contains("basic_english")
                    || translation.contains("darby") || translation.contains("douay_rheims") || translation.contains("webster") || translation.contains("weymouth_nt")
                    || translation.contains("web") || translation.contains("ylt") || translation.contains("russian_synodal_1876") || translation.contains("russian_makarij")) {
                sql = "  lower(texto) LIKE ?" +
                        " or lower(texto) LIKE ?" +
                        " or lower(texto) LIKE ?" +
                        " or lower(texto) LIKE ?" +
                        " or lower(texto) LIKE ?";
            }
            // Incomplete words use a single substring pattern such as "%luz%" with a
            // one-placeholder condition; the plain-lowercase list here leaves out the two Russian
            // keys, so those get the replacing form.
            if (includeIncomplete) {
                likeArgs = new String[]{"%" + pesquisaClean + "%"};
                sql = "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), '\u00E1','a'), '\u00E3','a'), '\u00E2','a'), '\u00E9','e'), '\u00EA','e'), '\u00ED','i'),'\u00F3','o') ,'\u00F6','o') ,'\u00F5','o') ,'\u00F4','o'),'\u00FA','u'), '\u00E7','c') LIKE ?" ;
                if (translation.contentEquals("niv") || translation.contentEquals("kjv_apocrypha") || translation.contentEquals("asv") || translation.contains("basic_english")
                        || translation.contains("darby") || translation.contains("douay_rheims") || translation.contains("webster") || translation.contains("weymouth_nt")
                        || translation.contains("web") || translation.contains("ylt")) {
                    sql = "  lower(texto) LIKE ?";
                }
            }

            // The scope is read again because the online block may have been skipped.
            searchScope = prefs.getInt("pconf",0);
            Log.v("Pesquisa ----> ",String.valueOf(searchScope));
            Log.v("Pesquisa ---->",sql);
            try {
                // The ORDER BY is appended to the selection text because the orderBy argument is
                // null; the query builder places it right after WHERE.
                if (searchScope == 0) {
                    cursor = sqLiteDatabase.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, /* select */
                            " " + sql + " order by livro,capitulo,versiculo", /* where */
                            likeArgs, null, null, null); /* orderby */
                }
                // Parentheses keep the OR list together before the AND filter on the book code
                // suffix.
                if (searchScope == 1) {
                    cursor = sqLiteDatabase.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, /* select */
                            " (" + sql + ") and livro like '%O' order by livro,capitulo,versiculo", /* where */
                            likeArgs, null, null, null); /* orderby */
                }
                if (searchScope == 2) {
                    cursor = sqLiteDatabase.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, /* select */
                            " (" + sql + ") and livro like '%N' order by livro,capitulo,versiculo", /* where */
                            likeArgs, null, null, null); /* orderby */
                }
                if (searchScope == 3) {
                    selectedBook = prefs.getString("plivro", "01O");
                    // The book code is bound as one extra argument after the LIKE patterns,
                    // matching the trailing "livro = ?".
                    String[] bookArgs = Arrays.copyOf(likeArgs, likeArgs.length + 1);
                    bookArgs[likeArgs.length] = selectedBook;
                    cursor = sqLiteDatabase.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, /* select */
                            " (" + sql + ") and livro = ? order by livro,capitulo,versiculo", /* where */
                            bookArgs, null, null, null); /* orderby */
                }

                Log.v("Pesquisa ---->", sql);

                // A cancelled task returns without filling the arrays.
                if (isCancelled()) {
                    return "Done!";
                } else {
                    // Resultado
                    // Converting book number to book name
                    if (cursor.getCount() == 0) {
                        // No hits gives one placeholder row holding the "no result" message and
                        // the current reading position from "livro", "cap" and "ver", so tapping
                        // it returns there; resultTotal stays 0 for the snackbar.
                        resultCount = 1;
                        resultTotal = 0;
                        verseTexts = new String[resultCount];
                        bookIndexes = new String[resultCount];
                        chapters = new Integer[resultCount];
                        verseNumbers = new Integer[resultCount];
                        bookNames = ThemeUtils.getBookNames(translation, appContext);
                        for (int i = 0; i < resultCount; i++) {
                            cursor.moveToPosition(i);
                            verseTexts[i] = getResources().getString(R.string.sem_resultado);
                            bookIndexes[i] = prefs.getString("livro", "01O");
                            chapters[i] = prefs.getInt("cap", 1);
                            verseNumbers[i] = prefs.getInt("ver", 1);
                        }

                    } else {
                        resultCount = cursor.getCount();
                        resultTotal = resultCount;
                        verseTexts = new String[cursor.getCount()];
                        bookIndexes = new String[cursor.getCount()];
                        chapters = new Integer[cursor.getCount()];
                        verseNumbers = new Integer[cursor.getCount()];

                        bookNames = ThemeUtils.getBookNames(translation, appContext);
                        for (int i = 0; i < resultCount; i++) {
                            cursor.moveToPosition(i);
                            // Columns 0 to 3 follow the select list: livro, capitulo, versiculo,
                            // texto; the row text is built as in the online path.
                            verseTexts[i] = bookNames[ThemeUtils.getBookIndex(cursor.getString(0))] + " " + cursor.getString(1) + "." + cursor.getString(2) + " - " + Html.fromHtml(cursor.getString(3).replace("\uFFFD", "à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)",""));
                            bookIndexes[i] = cursor.getString(0);
                            chapters[i] = Integer.valueOf(cursor.getString(1));
                            verseNumbers[i] = Integer.valueOf(cursor.getString(2));
                        }
                    }
                }
                cursor.close();
                database.close();
            } catch (Exception e) {

            } finally {
                // The finally block closes the cursor whether or not the query and row building
                // completed.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return "Done!";
        }

        /**
         * Runs on the UI thread when the AsyncTask is done and shows the results.
         *
         * @param result The value returned from doInBackground.
         */
        // Resultado
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clearing the reference stops onResume from rerunning a finished search.
            searchTask = null;
            try {
                ListView listView = (ListView) findViewById(R.id.lvSearchResults);
                // The adapter receives verseTexts itself, so list positions equal indexes into the
                // other arrays.
                listView.setAdapter(new ResultAdapter(getApplicationContext(), R.layout.item_busca_list, R.id.tvBusca, verseTexts));
                listView.setTextFilterEnabled(true);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The tapped row becomes the reading position; commit writes it
                        // synchronously, and BackupManager is told that the preferences changed.
                        editor.putString("livro", bookIndexes[position]);
                        editor.putInt("cap", chapters[position]);
                        editor.putInt("ver", verseNumbers[position]);
                        editor.commit();
                        backupManager.dataChanged();

                        // Prepare for return
                        int escolheumenu = prefs.getInt("escolheumenu", 1);
                        // Go to >>> Main Activity
                        Intent it = new Intent(BuscaResultActivity.this,
                                YourAppMainActivity.class);
                        // "escolheumenu" equal to 1, the default, opens the drawer variant; any
                        // other value keeps YourAppMainActivity.
                        if (escolheumenu == 1) {
                            // Go to >>> Main Activity
                            it = new Intent(BuscaResultActivity.this,
                                    YourAppMainActivityDrawer.class);
                        }
                        startActivity(it);

                    }
                });


                progressDialog.dismiss();
                // resultTotal is formatted into the "achados" string, so the placeholder case
                // reports 0.
                final Snackbar mSnackBar = Snackbar.make(findViewById(R.id.mycoordinatorlayout), String.format(getString(R.string.achados),resultTotal), (Snackbar.LENGTH_LONG));
                mSnackBar.show();
            } catch (Exception localException) {
            }
        }

        /**
         * Called once the background thread has been declared, and executes on the UI
         * thread. Declares and defines a ProgressDialog to tell the user similar to
         * "Loading..." .
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Uses the activity context, since a dialog needs a window token.
            progressDialog = new ProgressDialog(BuscaResultActivity.this);
            progressDialog.setMessage(getString(R.string.searching));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            try {
                // Hides the dialog when the task is cancelled instead of finishing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception localException) {
            }
        }
    }

    /**
     * Whether the device is connected to the Internet. Used to prevent AsyncTasks from
     * running unsuccessfully when no connection is available.
     *
     * @return Is the phone connected to the Internet?
     */
    public boolean isOnline() {
        ConnectivityManager connectivityHandler = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityHandler.getActiveNetworkInfo();
        // Connecting counts as online, so the online attempt may still fail and fall back to the
        // database.
        return networkInfo != null && networkInfo.isConnectedOrConnecting(); // Are we connected? Yes == true
    }

    /**
     * Initialization of the activity's objects.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void onCreate(Bundle icicle) {

        // Get application context
        appContext = getApplicationContext();
        backupManager = new BackupManager(BuscaResultActivity.this);

        // Every preference this class reads and writes lives in the private "Options" file.
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = prefs.edit();

        themeMode = prefs.getInt("modo", 0);
        int fragmentsCount = prefs.getInt("tfragment_size", 0);
        // Appends this class name as entry "tfragment_N" and increments the count; these pending
        // edits are written by the next commit on this editor, in onCreate only when exactSearch
        // is true, otherwise on a row tap.
        editor.putString("tfragment_" + fragmentsCount, getClass().getSimpleName());
        editor.putInt("tfragment_size", fragmentsCount + 1);
        exactSearch = prefs.getBoolean("realpesq", false);
        translation = prefs.getString("versaob", getString(R.string.abrev_almeida));
        includeIncomplete = prefs.getBoolean("switchincompletos", false);
        orderAlphabetically = prefs.getBoolean("switchinorder", false);
        noAds = prefs.getBoolean("compra_noads", false);

        // The theme is applied before super.onCreate so inflated views pick it up.
        if (themeMode >= 1) {
            int mTheme = ThemeUtils.getThemeForMode(themeMode,true);
            setTheme(mTheme);
        }

        super.onCreate(icicle);
        setContentView(R.layout.result_layout);
        listView = (ListView) findViewById(R.id.lvSearchResults);
        getSupportActionBar();

        // Commits the pending edits and starts the search; without "realpesq" the list stays
        // empty.
        if (exactSearch) {
            editor.commit();
            searchTask = new SearchTask();
            searchTask.execute();
        }


        //Instantiate adMob
        adContainer = findViewById(R.id.adViewBi);

        // The banner is created only when ad removal has not been bought.
        if(!noAds) {
            adView = new AdView(BuscaResultActivity.this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Gives the container a black background once an ad has loaded.
                    adContainer.setBackgroundColor(Color.BLACK);

                }
            });
            // Loading waits for layout so the window has a size for the adaptive banner.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                // Call load banner
                BuscaResultActivity.this.loadBannerOnce();
            });
        }

    }

    /**
     * Called when the activity stops
     */
    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here too means a return through onStart and onResume restarts the search.
        if ((searchTask != null)) {
            searchTask.cancel(true);
        }
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar Up button behaves like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Inflates a fresh row for every position, shows the result text, colours the raw "textpesq"
     * query and bolds the reference.
     */
    private class ResultAdapter extends ArrayAdapter<String> {

        String[] items;
        LayoutInflater inflater;

        public ResultAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
            super(context, resource, textViewResourceId, objects);
            items = objects;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_busca_list, null, false);
            TextView textView = view.findViewById(R.id.tvBusca);
            textView.setText(items[position]);
            Spannable wordtoSpan = BuscaResultActivity.this.highlight(prefs.getString("textpesq", ""), textView.getText().toString(), Color.RED);
            try {
                // Bolds from the start up to the first hyphen, which is the reference part;
                // without a hyphen indexOf gives -1, setSpan throws and the row keeps only the
                // colouring.
                wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, textView.getText().toString().indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

            }
            textView.setText(wordtoSpan);
            return view;
        }
    }

}
