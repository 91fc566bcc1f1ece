/*
 * Lists the books of the version saved in preferences and downloads each book's chapter audio
 * through the system DownloadManager. onCreateView reads preferences and scans the version's mp3
 * folder to mark finished books. It then builds the rows and registers a receiver for
 * download-complete broadcasts. A tap enqueues only the chapters missing from disk and sets
 * downloading, which blocks further taps until the receiver sees the last pending request succeed
 * or any request fail. The tap handler and the receiver share downloadIds, bookCode, chapterCount,
 * selectedBook and the static rows list, and the clean menu action deletes the files and
 * reattaches the fragment to rebuild everything.
 */
package app.versions;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters2.ThemeUtils;
import app.adapters2.BookInfo;
import app.adapters2.VersionPickerAdapter;

public class AudioDownloadFragment extends Fragment {
    /**
     * Read from the "modo" preference; a value of 1 tints row icons white, while
     * ThemeUtils.isDarkMode decides whether menu icons are tinted.
     */
    int displayMode;
    boolean purchased;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    VersionPickerAdapter adapter;
    String bookCode;
    String versionCode;
    int chapterCount;
    private DownloadManager downloadManager;
    /**
     * Ids of requests enqueued for the current book that have not yet been reported complete; the
     * tap handler fills it and the receiver removes each id as its broadcast arrives, so an empty
     * list after a success marks the end of the batch.
     */
    private final List<Long> downloadIds = new ArrayList<>();
    int selectedBook;
    /**
     * True from the moment at least one file is enqueued until the batch ends in success or any
     * failure; while true, taps only show a snackbar.
     */
    boolean downloading;
    BroadcastReceiver downloadReceiver;

    String[] bookNames;
    /**
     * Maps a list position to a book index; it is filled with the identity order, so position i is
     * book i.
     */
    Integer[] sortOrder;
    /**
     * Per book, 1 when every chapter file is on disk, otherwise 0.
     */
    Integer[] downloaded;
    View rootView;
    String[] titles;
    int sortMode;
    /**
     * Static, so shared by every instance of the class; onCreateView replaces it with a new list,
     * and the tap handler and receiver swap single entries with rows.set.
     */
    private static List<BookInfo> rows = null;
    RecyclerView recyclerView;

    public AudioDownloadFragment() {
    }

    /**
     * Returns a new fragment; everything it shows comes from preferences read in onCreateView, not
     * from arguments.
     */
    public static AudioDownloadFragment newInstance(int dummy) {
        AudioDownloadFragment s = new AudioDownloadFragment();
        Bundle args = new Bundle();

        return s;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_common, menu);
        if (ThemeUtils.isDarkMode(displayMode)) {
            for(int i = 0; i < menu.size(); i++){
                try {
                    Drawable drawable = menu.getItem(i).getIcon();
                    if(drawable != null) {
                        // mutate gives this icon its own state, so the white filter does not
                        // spread to other users of the same drawable resource.
                        drawable.mutate();
                        drawable.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                    // The toolbar overflow icon is retinted in the same pass; wrapping it with
                    // DrawableCompat lets setTint work across platform levels, and any exception
                    // is swallowed so one item does not stop the loop.
                    Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                    Drawable overflowIcon = toolbar.getOverflowIcon();
                    if (overflowIcon != null) {
                        overflowIcon = DrawableCompat.wrap(overflowIcon);
                        DrawableCompat.setTint(overflowIcon.mutate(), ContextCompat.getColor(getActivity(), R.color.white));
                        toolbar.setOverflowIcon(overflowIcon);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.activity_book_download, container, false);
        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences(
                "Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Defaults to book code 01O when no book was saved.
        bookCode = prefs.getString("livro", "01O");
        versionCode = prefs.getString("versaob",getString(R.string.default_version));
        bookNames=ThemeUtils.getBookNames(versionCode,getActivity());
        sortOrder = new Integer[bookNames.length];
        downloaded = new Integer[bookNames.length];
        sortMode = prefs.getInt("sort", 0);
        displayMode = prefs.getInt("modo", 0);
        purchased = prefs.getBoolean("compra_niv",false);
        chapterCount = 0;
        selectedBook = 0;
        downloading = false;
        // The same fragment instance survives the detach/attach in the clean action, so these
        // fields are reset here; requests from an earlier view are no longer followed and taps are
        // accepted again.
        downloadIds.clear();
        int tabSelected = prefs.getInt("tabcapo", 0);



        if (ThemeUtils.isAlternateVersion(versionCode)) {
            titles = getResources().getStringArray(R.array.divisoes_antigo);
        } else {
            titles = getResources().getStringArray(R.array.divisoes_novo);
        }

        for (int i = 0; i < bookNames.length; i++) {
            sortOrder[i] = i;
            downloaded[i] = 0;
        }


        // A book counts as downloaded when all of its chapter files are present
        File folder2;
        folder2 = getActivity().getExternalFilesDir(null);
        // Layout used by every step here: external files dir, then package name, version code and
        // mp3; downloads are written to the same place, so existence checks see finished files.
        File f2 = new File(folder2, "/"+getActivity().getPackageName()+"/"+versionCode+"/mp3/");
        File[] files = f2.listFiles();
        if (files!=null) {
            for (int i=0;i<bookNames.length;i++) {
                    String bkAb = ThemeUtils.getBookCode(i);
                    int exCapos = ThemeUtils.getChapterCount(bkAb);
                    int totalC=0;
                    for (int b=0; b < files.length;b++) {
                        // Only the first three characters are compared, so for book code 01O every
                        // 01O_k.mp3 counts; with 50 expected chapters, 50 matching files mark the
                        // book 1 and 49 leave it 0.
                        String file = files[b].getName().substring(0,3);
                        if (file.contentEquals(bkAb)) totalC++;
                    }
                    Log.v("Audios Total: ",String.valueOf(totalC)+" - Deveria: "+exCapos);
                    if (totalC==exCapos) {
                        downloaded[i]=1;
                    }
            }
        }


        List<String> listw = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countries)));
        String[] countries = new String[listw.size()];
        listw.toArray(countries);

        TextView headerView = rootView.findViewById(R.id.textVersions);
        for (int i = 0; i < countries.length; i++) {
            // Each entry has the form code;label, and the entry whose code equals versionCode
            // supplies the header label; with no match the layout's own text stays.
            String[] parts = countries[i].split(";");
            if (parts[0].contentEquals(versionCode)) {
                headerView.setText(getString(R.string.livros) + ": " + parts[1]);

            }
        }
        recyclerView = rootView.findViewById(R.id.chapter_recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Position of the saved book in the list, only logged; the list itself starts at the top.
        int position = ThemeUtils.getBookIndex(bookCode);
        if (sortMode == 1) {
            position = Arrays.asList(sortOrder).indexOf(position);
        }
        Log.v("Array :", " " + position);
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        recyclerView.setLayoutManager(mLayoutManager);
        rows = new ArrayList<>();
        // Without the purchase flag and with that one version code, a single prompt row is shown
        // whose tap opens the purchase screen; otherwise there is one row per book.
        if (!purchased && versionCode.contentEquals("niv")) {
            BookInfo book = new BookInfo();
            book.shortName = getString(R.string.downbooks);
            book.flags = (byte) 1;
            book.textColor = View.INVISIBLE;
            book.iconRes = View.INVISIBLE;
            rows.add(book);
        } else {
            for (int i = 0; i < bookNames.length; i++) {
                BookInfo book = new BookInfo();
                book.shortName = bookNames[i];
                // Idle rows carry i + 20, so book 0 gets 20; a row being downloaded uses the fixed
                // value 21 instead.
                book.flags = (byte) (i + 20);
                Drawable drawable = VectorDrawableCompat.create(getResources(),R.drawable.download, getActivity().getTheme());
                if (downloaded[i]==1) {
                    drawable = VectorDrawableCompat.create(getResources(),R.drawable.dcheck_24, getActivity().getTheme());
                }
                if(displayMode==1) drawable.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                book.icon = drawable;
                book.iconRes = View.INVISIBLE;
                rows.add(book);
            }
        }

        adapter = new VersionPickerAdapter(rows , new VersionPickerAdapter.SelectionListener() {
            @Override
            public void onItemSelected(View v, int i) {
                if (!purchased && versionCode.contentEquals("niv")) {
                    // The prompt tap starts the drawer variant of the main activity when
                    // escolheumenu is 1, which is also the default, and the plain one otherwise.
                    int va = prefs.getInt("escolheumenu",1);
                    Intent i2 = new Intent(getActivity(), YourAppMainActivity.class);
                    if (va == 1) i2 = new Intent(getActivity(), YourAppMainActivityDrawer.class);
                    i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i2.putExtra("classw", "nivlivebuy");
                    startActivity(i2);
                } else {
                    Log.i("NivLiveListDownload", "STORAGE permission has already been granted. Displaying Storage preview.");
                try {
                    if (!downloading) {
                        // The tapped position goes through sortOrder to a book code; bookCode and
                        // chapterCount are stored in fields because the receiver later rebuilds
                        // file paths from them.
                        String bkAb = ThemeUtils.getBookCode(sortOrder[i]);
                        bookCode = bkAb;
                        chapterCount = ThemeUtils.getChapterCount(bookCode);
                        Log.v("Toquei", "Toquei Livro: " + i + " - " + chapterCount);
                        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        // Enqueue every chapter file that is not on disk yet
                        int downloads = 0;
                        downloadIds.clear();
                        // Chapters are numbered from 1 to chapterCount and only missing files are
                        // enqueued, so a partly downloaded book resumes; for a 3-chapter book with
                        // 2 files present, one request is made and downloads is 1.
                        for (int k = 1; k <= chapterCount; k++) {
                            File folder;
                            folder = getActivity().getExternalFilesDir(null);
                            File f = new File(folder, "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bkAb + "_" + k + ".mp3");
                            if (!f.exists()) {
                                Log.v("Vou baixar: ", bkAb + "_" + k + ".mp3");
                                String url = ThemeUtils.getBaseUrl();
                                Uri uri = Uri.parse(url+"/audio/" + versionCode + "/16/" + bkAb + "_" + k + ".mp3");
                                DownloadManager.Request request = new DownloadManager.Request(uri);
                                request.setDestinationInExternalFilesDir(getContext(), getActivity().getPackageName() + "/" + versionCode + "/mp3/", bkAb + "_" + k + ".mp3");
                                request.setTitle(bookNames[i] + " " + k);
                                downloadIds.add(downloadManager.enqueue(request));
                                downloads++;
                            }
                        }
                        // When nothing was missing, the row is left as it is and downloading stays
                        // false.
                        if (downloads > 0) {
                            selectedBook = i;
                            BookInfo book = new BookInfo();
                            book.shortName = bookNames[selectedBook];
                            book.flags = (byte) (21);
                            // The row switches to its in-progress form: check icon shown, text
                            // hidden and a progress value of 0 carried in backgroundColor.
                            Drawable drawable = VectorDrawableCompat.create(getResources(),R.drawable.dcheck_24, getActivity().getTheme());
                            if(displayMode==1) drawable.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                            book.icon = drawable;
                            book.textColor = View.INVISIBLE;
                            book.iconRes = View.VISIBLE;
                            book.backgroundColor=0;
                            rows.set(selectedBook, book);
                            adapter.notifyDataSetChanged();
                            downloading = true;
                        }
                    } else {
                        Snackbar.make(v, getString(R.string.wdownload), Snackbar.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception e) {
                    Log.v("Download", e.toString());

                }
                }
            }
        });

        try {recyclerView.setAdapter(adapter);} catch (Exception ignored) {}

        // A receiver left by an earlier view of this same instance is unregistered first, so only
        // one follows downloads at a time.
        if (downloadReceiver != null) {
            try {
                getActivity().unregisterReceiver(downloadReceiver);
            } catch (Exception ignored) {}
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        // Long.valueOf makes remove take the List.remove(Object) overload rather
                        // than remove by index, so a broadcast for any id not pending returns
                        // early.
                        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        // Only requests enqueued for the current book are followed. Each one is
                        // removed from the pending list as it finishes.
                        if (!downloadIds.remove(Long.valueOf(downloadId))) return;
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor c = downloadManager.query(query);
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            // The finished id is already removed, so a non-empty list means more
                            // chapters are pending; a single-chapter batch never reaches this
                            // progress update.
                            if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL && !downloadIds.isEmpty()) {
                                // Progress is the share of chapter files already on disk
                                int downloads = 0;
                                for (int k = 1; k <= chapterCount; k++) {
                                    File folder;
                                    folder = getActivity().getExternalFilesDir(null);
                                    File f = new File(folder, "/" + getActivity().getPackageName() + "/" + versionCode + "/mp3/" + bookCode + "_" + k + ".mp3");
                                    if (f.exists()) downloads++;
                                }
                                // Percent of chapter files on disk with integer division, such as
                                // 12 of 50 giving 24; it is passed to the adapter in
                                // backgroundColor.
                                int value = downloads*100/chapterCount;
                                Log.v("mp3: ", value+"");
                                BookInfo book = new BookInfo();
                                book.shortName = bookNames[selectedBook];
                                book.flags = (byte) (21);
                                Drawable drawable = VectorDrawableCompat.create(getResources(),R.drawable.dcheck_24, getActivity().getTheme());
                                if(displayMode==1) drawable.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                                book.icon = drawable;
                                book.textColor = View.INVISIBLE;
                                book.iconRes = View.VISIBLE;
                                book.backgroundColor=value;
                                rows.set(selectedBook, book);
                                adapter.notifyDataSetChanged();
                            }
                            // Success of the last pending request brings back the check icon and
                            // clears downloading, which lets another book be tapped. A failed
                            // request also clears downloading.
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex) && downloadIds.isEmpty()) {
                                BookInfo book = new BookInfo();
                                book.shortName = bookNames[selectedBook];
                                book.flags = (byte) (21);
                                Drawable drawable = VectorDrawableCompat.create(getResources(),R.drawable.dcheck_24, getActivity().getTheme());
                                if(displayMode==1) drawable.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                                book.icon = drawable;
                                book.textColor = View.VISIBLE;
                                book.iconRes = View.INVISIBLE;

                                rows.set(selectedBook, book);
                                adapter.notifyDataSetChanged();
                                downloading = false;

                            } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                                // Clearing drops the rest of the batch, so broadcasts for those
                                // requests fail the remove check and are ignored; the row gets
                                // back its download icon and its idle flag value.
                                downloadIds.clear();
                                BookInfo book = new BookInfo();
                                book.shortName = bookNames[selectedBook];
                                book.flags = (byte) (selectedBook + 20);
                                Drawable drawable = VectorDrawableCompat.create(getResources(),R.drawable.download, getActivity().getTheme());
                                if(displayMode==1) drawable.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
                                book.icon = drawable;
                                book.iconRes = View.INVISIBLE;
                                rows.set(selectedBook, book);
                                adapter.notifyDataSetChanged();
                                downloading = false;
                            }

                        }
                        // The cursor is closed whatever the status was.
                        c.close();
                    }
                } catch (Exception e) {}
            }
        };

        // Exported so that broadcasts sent by the system download service can reach it; it is
        // unregistered on the next rebuild or in onDestroy.
        ContextCompat.registerReceiver(getActivity(), downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception, such as the receiver not being registered, is ignored.
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception ignored) {}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clean) {
            File folder;

            folder = getActivity().getExternalFilesDir(null);

            // Every entry in the current version's mp3 folder is deleted.
            File f2 = new File(folder, "/"+getActivity().getPackageName()+"/"+versionCode+"/mp3/");
            File[] files = f2.listFiles();
            if (files!=null) {
                for (int i=0;i<files.length;i++) {
                    files[i].delete();
                    }

                // Reattach the fragment so the list is rebuilt
                getParentFragmentManager().beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
