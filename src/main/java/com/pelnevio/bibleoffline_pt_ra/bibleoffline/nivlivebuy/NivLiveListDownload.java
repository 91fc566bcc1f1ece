/*
 * Lists the books of the current version, with an icon per book showing whether all its audio
 * chapters are saved. Tapping a book downloads its missing chapter mp3 files through the system
 * DownloadManager. onCreate scans the niv/mp3 folder under the app's external files directory to
 * flag complete books, builds the row list and registers a receiver for finished downloads. A tap
 * enqueues one request per missing chapter and records each id in pendingIds. The receiver removes
 * ids as downloads finish, updates the row's percentage from files on disk, and clears the
 * downloading flag once none remain, which lets the next book be tapped.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import android.app.DownloadManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters2.BookInfo;
import app.adapters2.ItemAdapter2;
import app.adapters2.ThemeUtils;

public class NivLiveListDownload extends AppCompatActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    int themeMode, chapterCount, selectedPosition;
    Integer[] downloadedFlags;
    String[] bookLabels, bookNames;
    String versionName, bookAbbrev;
    ItemAdapter2 adapter;
    RecyclerView recyclerView;
    int sortMode;
    Integer order[];
    boolean downloading;
    private DownloadManager downloadManager;
    private final List<Long> pendingIds = new ArrayList<>();
    private static List<BookInfo> items;
    BroadcastReceiver downloadReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        themeMode = prefs.getInt("modo", 0);
        // setTheme runs before super.onCreate and setContentView so the chosen theme applies to
        // the inflated views. Mode 0 keeps the default theme.
        if (themeMode >= 1) { setTheme(ThemeUtils.getThemeForMode(themeMode, true)); }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nivlive_downloader);

        // Barra de Ação
            try { getSupportActionBar().setDisplayHomeAsUpEnabled(true); } catch (Exception ae) {}
            setTitle(getString(R.string.action_nivlive_title));
            // FIim Barra de Ação()

        bookAbbrev = prefs.getString("livro", "01O");
        versionName = prefs.getString("versaob", getString(R.string.config_padrao));
        bookNames = ThemeUtils.getBookNames(versionName, this);
        // order maps a list position to a book index and is filled as the identity, so position i
        // is book i. downloadedFlags holds 1 for a complete book and 0 otherwise.
        order = new Integer[bookNames.length];
        downloadedFlags = new Integer[bookNames.length];
        sortMode=prefs.getInt("sort", 0);
        chapterCount=0;
        selectedPosition=0;
        downloading=false;
        prefs.getInt("tabcapo",0);

        // Alternate versions label books from psalm_titles instead of book_titles.
        if (ThemeUtils.isAlternateVersion(versionName)) { bookLabels = getResources().getStringArray(R.array.psalm_titles);
        } else { bookLabels = getResources().getStringArray(R.array.book_titles); }
        int i;
        for (i=0; i<bookNames.length; i++) {
            order[i]=i;
            downloadedFlags[i]=0;
        }
        // A book counts as downloaded when every chapter has an mp3 file
        File dir0 = getApplicationContext().getExternalFilesDir(null);
        // This folder is the same one used as the download destination and by the delete-all
        // action, so all three paths must stay identical.
        File dir = new File(dir0, "/" + getPackageName() + "/niv/mp3/");
        File[] fList = dir.listFiles();
        int totMp3Dir=0, chapBook;
        String singleBook;
        // listFiles returns null when the folder does not exist, and then no book is flagged.
        if (fList != null) {
            for (int c = 0; c < bookNames.length; c++) {
                singleBook = ThemeUtils.getBookCode(c);
                chapBook = ThemeUtils.getChapterCount(singleBook);
                totMp3Dir=0;
                for (int z = 0; z < fList.length; z++) {
                    // Files are matched on their first three characters, the book code in names
                    // like code_chapter.mp3. For example, a 4-chapter book with 4 matching files
                    // gets flag 1, while 3 files leave it at 0.
                    if (fList[z].getName().substring(0, 3).contentEquals(singleBook)) { totMp3Dir++; }
                }
                Log.v("Audios Total: ", totMp3Dir + " - Deveria: " + chapBook);
                if (totMp3Dir == chapBook) {
                    downloadedFlags[c] = 1;
                }
            }
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager lLayout = new LinearLayoutManager(this);
        lLayout.setOrientation(LinearLayoutManager.VERTICAL);
        int rwInt = ThemeUtils.getBookIndex(bookAbbrev);
        // The stored book's index is turned into a list position through order. Since order is the
        // identity here, indexOf returns the same number.
        if (sortMode == 1) {
            Integer[] aInteger = order;
            List<Integer> asList = Arrays.asList(aInteger);
            int indexOf = asList.indexOf(rwInt);
            rwInt = indexOf;
        }
        Log.v("Array :", " " + rwInt);
        // Scrolls so the book saved in preferences starts at the top.
        lLayout.scrollToPositionWithOffset(rwInt, 0);
        recyclerView.setLayoutManager(lLayout);


        // items is static, so it is replaced on each onCreate and edited by position from both the
        // click listener and the receiver.
        items = new ArrayList<>();

        for (i = 0; i < bookNames.length; i++) {
            BookInfo info = new BookInfo();
            info.shortName = bookNames[i];
            info.flags = (byte) (i+20);
            Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_baseline_cloud_done_24, getTheme());
            // Complete books get the offline-pin icon and the rest the cloud icon. Mode 1 tints
            // either one deep orange.
            if (downloadedFlags[i] == 1) {
                drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_baseline_offline_pin_24, getTheme());
            }
            if (themeMode == 1) { drawable.setColorFilter(ContextCompat.getColor(this, R.color.deeporange), PorterDuff.Mode.SRC_ATOP); }
            info.icon = drawable;
            info.iconRes = View.INVISIBLE;
            items.add(info);
        }

        adapter = new ItemAdapter2(items, new ItemAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("NivLiveListDownload", "STORAGE permission has already been granted. Displaying Storage preview.");
                try {
                    // Only one book downloads at a time. While downloading is true, a tap shows a
                    // snackbar instead of queueing more.
                    if (downloading==false) {

                        // bookAbbrev and chapterCount are stored in fields because the receiver
                        // later recounts files for this same book.
                        bookAbbrev = ThemeUtils.getBookCode(order[position]);
                        chapterCount = ThemeUtils
                                .getChapterCount(bookAbbrev);
                        Log.v("Toquei", "Toquei Livro: " + position + " - "+ chapterCount);
                        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        String textRead=bookAbbrev;
                        int cnt=0;
                        // Queue every chapter of the book that is not on disk yet
                        for (int ch = 1; ch <= chapterCount; ch++) {


                            File dir0 = getApplicationContext().getExternalFilesDir(null);
                            File file2 = new File(dir0, "/" + getPackageName() + "/niv/mp3/"+textRead+"_" + ch + ".mp3");
                            // Chapters already on disk are skipped. For example, a 3-chapter book
                            // with chapter 2 saved enqueues chapters 1 and 3, and cnt ends at 2.
                            if (!file2.exists()) {
                                Log.v("Vou baixar: ", textRead + "_" + ch + ".mp3");
                                cnt++;
                                String baseUrl = ThemeUtils.getBaseUrl();
                                // The remote and local names are both code_chapter.mp3, which the
                                // completeness scan and the progress count depend on.
                                Uri uri = Uri.parse(baseUrl + "/audio/niv/16/" + textRead + "_" + ch + ".mp3");
                                DownloadManager.Request request = new DownloadManager.Request(uri);
                                request.setDestinationInExternalFilesDir(getApplicationContext(), getPackageName() + "/niv/mp3/", textRead + "_" + ch + ".mp3");
                                request.setTitle(bookNames[position]+" "+ch);
                                // Every enqueued id is kept, and the receiver tracks the whole
                                // book through them.
                                pendingIds.add(downloadManager.enqueue(request));
                            }
                        }
                        // If every chapter was already present, cnt stays 0, no row changes and
                        // downloading stays false.
                        if (cnt > 0) {
                            selectedPosition = position;
                            BookInfo bookInfo = new BookInfo();
                            bookInfo.flags = (byte) (21);
                            bookInfo.shortName = bookNames[selectedPosition];
                            Drawable img = VectorDrawableCompat.create(getResources(), R.drawable.ic_baseline_offline_pin_24, getTheme());
                            if (themeMode == 1) { img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deeporange), PorterDuff.Mode.SRC_ATOP); }
                            bookInfo.icon = img;
                            bookInfo.backgroundColor = 0;
                            bookInfo.textColor = View.INVISIBLE;
                            bookInfo.iconRes = View.VISIBLE;
                            // textColor and iconRes get the opposite View visibility values from
                            // the done state. backgroundColor 0 is the starting percentage, which
                            // the receiver later replaces.
                            items.set(position, bookInfo);
                            adapter.notifyDataSetChanged();

                            downloading = true;
                        }
                    } else {
                        Snackbar.make(view, getString(R.string.news_downloading), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ae) { }
            }
        });
        try { recyclerView.setAdapter(adapter); } catch (Exception ae) {
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // This broadcast arrives once per finished chapter. Each time, the status of
                    // the chapter that just finished is checked.
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                        long finishedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        // remove returns false for ids not in pendingIds, such as other apps'
                        // downloads, since the broadcast covers the whole system. Those are
                        // ignored.
                        if (!pendingIds.remove(Long.valueOf(finishedId))) { return; }
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(finishedId);
                        // The finally block closes the cursor even when processing throws.
                        Cursor cursor = downloadManager.query(query);
                        try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = cursor.getInt(columnIndex);
                            // While other chapters are still pending, progress is recounted from
                            // files on disk.
                            if (!pendingIds.isEmpty()) {
                                // Progress of the selected book as a percentage of chapters on disk
                                int getExists = 0;
                                // chapterCount is positive here, because ids are only added inside
                                // the loop over chapterCount chapters, so the division below is
                                // never by zero.
                                for (int ch = 1; ch <= chapterCount; ch++) {
                                    File dir0 = getApplicationContext().getExternalFilesDir(null);
                                    File file = new File(dir0, "/" + getPackageName() + "/niv/mp3/"+bookAbbrev+"_" + ch + ".mp3");
                                    if (file.exists()){
                                        Log.v("mp3 existe: ", bookAbbrev+"_" + ch + ".mp3");
                                        getExists++;
                                    }
                                }
                                // Integer division truncates: 2 of 3 chapters present gives 66.
                                int percent = (getExists * 100) / chapterCount;
                                Log.v("mp3: ", percent + "");

                                BookInfo bookInfo = new BookInfo();
                                bookInfo.flags = (byte) (21);
                                bookInfo.shortName = bookNames[selectedPosition];
                                Drawable img = VectorDrawableCompat.create(getResources(), R.drawable.ic_baseline_offline_pin_24, getTheme());
                                if (themeMode == 1) { img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deeporange), PorterDuff.Mode.SRC_ATOP); }
                                bookInfo.icon = img;
                                bookInfo.textColor = View.INVISIBLE;
                                bookInfo.iconRes = View.VISIBLE;
                                bookInfo.backgroundColor = percent;
                                // selectedPosition was set when the downloads were queued, so the
                                // tapped book's row is the one updated.
                                items.set(selectedPosition, bookInfo);
                                adapter.notifyDataSetChanged();

                            }

                            // Once the last pending chapter succeeds, the row shows the done state
                            // and a new book may be tapped.
                            if (pendingIds.isEmpty() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                                        BookInfo bookInfo = new BookInfo();
                                        bookInfo.flags = (byte) (21);
                                        bookInfo.shortName = bookNames[selectedPosition];
                                        Drawable img = VectorDrawableCompat.create(getResources(), R.drawable.ic_baseline_offline_pin_24, getTheme());
                                        if (themeMode == 1) { img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.deeporange), PorterDuff.Mode.SRC_ATOP); }
                                        bookInfo.icon = img;
                                        bookInfo.textColor = View.VISIBLE;
                                        bookInfo.iconRes = View.INVISIBLE;
                                        items.set(selectedPosition, bookInfo);
                                        adapter.notifyDataSetChanged();
                                        downloading = false;
                            }
                        }
                        } finally { cursor.close(); }
                        // Clears the flag whenever no ids remain, whatever the last status was.
                        if (pendingIds.isEmpty()) { downloading = false; }
                    }
                } catch (Exception ec) { }
            }
        };

            // The receiver is registered on the application context, so onDestroy must unregister
            // it on that same context. RECEIVER_EXPORTED lets the system DownloadManager's
            // broadcast reach it.
            ContextCompat.registerReceiver(getApplicationContext(), downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),ContextCompat.RECEIVER_EXPORTED);


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(downloadReceiver);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_download, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // finish followed by startActivity(getIntent()) reruns onCreate, whose scan then flags
            // no book. If listFiles returns null, nothing is deleted and the screen stays.
            case R.id.ic_delete_all:
                // Delete every downloaded mp3 and reload the list
                File dir0 = getApplicationContext().getExternalFilesDir(null);
                File dir = new File(dir0, "/" + getPackageName() + "/niv/mp3/");
                File[] fList = dir.listFiles();
                if (fList != null) {
                    for (int c = 0; c < fList.length; c++) {
                        fList[c].delete();
                    }
                    finish();
                    startActivity(getIntent());
                }
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);

        }
    }

    /**
     * Opens the system downloads screen through ACTION_VIEW_DOWNLOADS.
     */
    public void showDownload(View view){
        Intent i = new Intent();
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(i);
    }
}
