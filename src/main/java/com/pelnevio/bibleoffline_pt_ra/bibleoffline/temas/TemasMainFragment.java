/*
 * Shows an alphabetically sorted list of theme notes, read from one of two string-array resources
 * chosen by an intent extra, in a RecyclerView, with search filtering and a dialog that jumps to a
 * two-letter prefix. onCreateView parses the array into NotesInfo objects, keeping the full list
 * in notes and the prefix labels for the dialog. shownNotes always points at whichever list the
 * adapter currently displays, and both the footer label and the dialog scroll read it. Typing in
 * search replaces it with a filtered copy, and collapsing search restores the full list. Unless
 * the "compra_noads" preference is true, a banner ad is added and requested on the first layout
 * pass, then paused, resumed and destroyed with the fragment.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapters2.NotesAdapter;
import app.adapters2.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TemasMainFragment
        extends Fragment
        implements SearchView.OnQueryTextListener {

    //region DECLARATIVO
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private android.app.backup.BackupManager backupManager;
    /**
     * Display mode read from the "modo" preference; ThemeUtils decides from it whether menu icons
     * get tinted.
     */
    Integer mode;

    TextView notaLabel;
    FloatingActionButton floatingButton;

    private NotesAdapter notesAdapter;
    /**
     * Full parsed list in sorted order. Filtering always starts from this list, never from
     * shownNotes, so deleting search characters widens the results again.
     */
    private List<NotesInfo> notes;
    /**
     * The list the adapter is showing right now, either notes itself or a filtered copy. Positions
     * from the layout manager index into this list, so it must be updated with every setNotes
     * call.
     */
    private List<NotesInfo> shownNotes;

    int selectedIndex;
    /**
     * One entry per run of notes sharing a two-character prefix, in list order; these are the
     * dialog's choices.
     */
    ArrayList<String> notaLabels;
    /**
     * Index in the sorted resource array where each label in notaLabels first appears, kept
     * parallel to notaLabels.
     */
    ArrayList<Integer> notaPositions;

    RecyclerView recyclerView;
    Boolean adsRemoved;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Guards loadAdOnce, because a global layout listener fires on every layout pass, not just the
     * first.
     */
    private Boolean adRequested = false;
    //endregion

    //region Ciclo de vida
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_temas_main, menu);

        // Relies on mode being set in onCreateView, which also calls setHasOptionsMenu and so
        // causes this menu to be built afterwards.
        if (ThemeUtils.isDarkMode(mode)){
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();

                if (drawable != null) {
                    // mutate gives this icon its own drawable state, so the tint does not spread
                    // to other users of the same drawable resource.
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.searchcontent_temas), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        //Registra este fragmento como listener de la consulta del SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem arg0) {
                // Allowed
                return true;
            }

            // Closing the search view drops the filter: the adapter and shownNotes both go back to
            // the full list, so the footer and dialog scroll index it correctly again.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Refresh the list view
                notesAdapter.setNotes(notes);
                shownNotes = notes;
                return true;
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Creación del objeto BackupManager
        backupManager = new android.app.backup.BackupManager(getActivity());
        //inicializamos preferencias control de anuncios
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Missing keys fall back to ads shown and mode 0.
        adsRemoved = preferences.getBoolean("compra_noads", false);
        mode = preferences.getInt("modo",0);

        // Inflate the layout for this fragment
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.activity_temas_main_fragment, container, false);
        setHasOptionsMenu(true);

        adContainer = rootView.findViewById(R.id.adsContainer);

        // Gets a reference to the RecyclerView in the layout
        recyclerView = (RecyclerView) rootView.findViewById(R.id.notesrecyclerView);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With an empty list findFirstVisibleItemPosition returns -1, and get(-1) throws;
                // the catch keeps scrolling from failing in that case.
                try {
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    // The footer shows the prefix label of the top visible note, for example "Fé"
                    // while notes starting with "fé" are at the top.
                    notaLabel.setText(shownNotes.get(firstPos).getNota());
                } catch (Exception ignored) {
                }
            }
        });

        final Bundle extras = getActivity().getIntent().getExtras();
        //Determina si se selecciona el array en modo mujeres o no
        Boolean mujeresMode = extras != null && extras.getBoolean("mulheres", false);
        final int notesArrayId = mujeresMode ? R.array.notes_mujeres : R.array.notes_homens;
        // This local array shadows the notes field; the field is filled by parseNotes and is what
        // search reads.
        final String[] notes = getResources().getStringArray(notesArrayId);
        //ordenar las notas en orden alfabetico
        Arrays.sort(notes, String.CASE_INSENSITIVE_ORDER);
        //array de notas pie de pagina
        notaLabels = new ArrayList<>();
        //array de notas pos indices
        notaPositions = new ArrayList<>();
        // Create an adapter and supply the data to be displayed.
        notesAdapter = new NotesAdapter(parseNotes(notes), getContext());
        // Connect the adapter with the RecyclerView.
        recyclerView.setAdapter(notesAdapter);
        notaLabel = rootView.findViewById(R.id.pie_pagina_label);
        floatingButton = rootView.findViewById(R.id.floating_button);
        selectedIndex = 0;
        floatingButton.setOnClickListener(this::onFloatingButtonClick);

        // The AdView is created only in this branch, which is why every lifecycle method checks
        // adView for null.
        if (!adsRemoved) {
            adView = new AdView(getActivity());
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    getAdContainer().setBackgroundColor(Color.BLACK);
                }
            });

            ViewTreeObserver observer = adContainer.getViewTreeObserver();
            // The ad size depends on the screen width, so the request waits until layout has
            // happened.
            observer.addOnGlobalLayoutListener(this::loadAdOnce);
        }

        updateActivityTitle();
        ProgressBar progressbar = rootView.findViewById(R.id.progress_bar);
        progressbar.setVisibility(View.GONE);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the host activity's progress or overlay view every time the fragment returns to
        // the foreground.
        restoreActivityState();
        if (adView != null) adView.resume();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }
    //endregion

    //region OTROS MEJODOS

    private void updateActivityTitle() {
        try {
            // Picks the host by a substring of its class name before casting. If the host matches
            // neither name nothing happens, and any failure in the cast or call is swallowed.
            if (getActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                ((YourAppMainActivityDrawer) getActivity()).setToolbarTitle("  " + getString(R.string.temas));
                ((YourAppMainActivityDrawer) getActivity()).refreshOptionsMenu();
            } else if (getActivity().getLocalClassName().contains("home.YourAppMainActivity")) {
                ((YourAppMainActivity) getActivity()).setToolbarTitle("  " + getString(R.string.temas));
                ((YourAppMainActivity) getActivity()).refreshOptionsMenu();
            }

        } catch (Exception ignored) {
        }
    }

    private void restoreActivityState() {
        try {
            if (getActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                ((YourAppMainActivityDrawer) getActivity()).setProgressVisible(false);
            } else if (getActivity().getLocalClassName().contains("home.YourAppMainActivity")) {
                ((YourAppMainActivity) getActivity()).setOverlayVisible(false);
            }

        } catch (Exception ignored) {
        }
    }

    private void showNotaDialog(){
        Log.v("Temas", notaLabels.toString());
        Log.v("Temas", notaPositions.toString());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> notaAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item,
                notaLabels);

        dialogBuilder.setNegativeButton(getString(android.R.string.cancel), TemasMainFragment::dismissDialog);
        // The click handler gets the clicked row index, which is also the index into notaLabels
        // because the ArrayAdapter is backed by that list.
        dialogBuilder.setAdapter(notaAdapter, this::scrollToSelectedNota);
        dialogBuilder.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }

    private void scrollToSelectedNota(DialogInterface dialog, int which) {
        // The dialog index selects a label; the list scrolls to the first shown note with that
        // label, so a search filter is followed.
        int shownPos = -1;
        // Stops at the first match. If the chosen label has no note in the current filter,
        // shownPos stays -1 and the list does not move.
        for (int k = 0; k < shownNotes.size() && shownPos < 0; k++) {
            if (notaLabels.get(which).equals(shownNotes.get(k).getNota())) shownPos = k;
        }
        if (shownPos >= 0) {
            recyclerView.scrollToPosition(shownPos);
        }
    }


    /**
     * Also resets notes and shownNotes to the new list and appends to notaLabels and
     * notaPositions, so both of those lists must be created before this is called. Each array
     * entry is split on '|' into title, an unused second part, and any number of verse references.
     */
    private List<NotesInfo> parseNotes(String[] allNotes) {
        notes = new ArrayList<>();
        shownNotes = notes;
        String selectedNota = "";

        for (int i = 0; i < allNotes.length; i++) {
            NotesInfo note = new NotesInfo();
            String noteItems = allNotes[i];
            String[] parsedItems = noteItems.split("\\|");

            // Entries with fewer than two parts are still added, as NotesInfo objects with no
            // fields set.
            if (parsedItems.length >= 2){
                String v = "";

                // Joins parts from index 2 on with '@'. For example "fé|x|Hb 11:1|Rm 10:17" gives
                // verses "Hb 11:1@Rm 10:17", title "fé" and label "Fé", and "a|b" gives empty
                // verses.
                for (int j = 2; j < parsedItems.length; j++) {
                    if (j == 2) {
                        v = parsedItems[j];
                    } else {
                        v += "@" + parsedItems[j];
                    }
                }

                note.verses = v;
                note.title = parsedItems[0];
                // The label is the first character upper-cased plus the second character
                // unchanged, so the title needs at least two characters.
                char initChar1 = note.title.charAt(0);
                char initChar2 = parsedItems[0].charAt(1);
                note.nota = String.valueOf(initChar1).toUpperCase() + initChar2;
                // Compared only with the previous note's label, so a label is recorded at the
                // start of each run. Because the array was sorted without regard to case, equal
                // prefixes are normally next to each other.
                if (!note.nota.contentEquals(selectedNota)) {
                    notaLabels.add(note.nota);
                    notaPositions.add(i);
                    selectedNota = note.nota;
                }
            }

            notes.add(note);
        }

        return notes;
    }

    private List<NotesInfo> filterNotes(List<NotesInfo> notes, String query) {
        // Matches the lower-cased query against each note's label and title. An empty query
        // matches every note, so clearing the search text shows the full list again, but as a new
        // list rather than notes itself.
        query = query.toLowerCase();

        final List<NotesInfo> filteredNoteList = new ArrayList<>();
        for (NotesInfo notesini : notes) {
            final String content = notesini.getNota().toLowerCase();
            final String title = notesini.getTitle().toLowerCase();
            if (content.contains(query) || title.contains(query)) {
                filteredNoteList.add(notesini);
            }
        }

        return filteredNoteList;
    }

    private void onFloatingButtonClick(View view) {
        showNotaDialog();
    }


    private void loadAdOnce() {
        // Set before loadAd runs, so even a load that fails inside loadAd's catch is never
        // retried.
        if (!adRequested) {
            adRequested = true;
            loadAd();
        }
    }

    private void loadAd() {
        try {
            AdSize adSize = computeAdSize();
            adView.setAdUnitId(this.getString(R.string.adUnitBanner));
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }
    }


    private AdSize computeAdSize() {
        try {
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Converts pixels to dp for the adaptive banner, for example 1080 px at density 2.75
            // gives 392 dp after truncation.
            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireActivity(), adWidth);
        } catch (Exception e) {
            // Any failure while measuring falls back to the fixed standard banner size.
            return AdSize.BANNER;
        }
    }

    //endregion



    @Override
    public boolean onQueryTextChange(String newText) {
        List<NotesInfo> filteredModelList;

        filteredModelList = filterNotes(notes, newText);

        notesAdapter.setNotes(filteredModelList);
        // Kept in step with the adapter so footer updates and dialog jumps use positions in the
        // filtered list.
        shownNotes = filteredModelList;
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query){
        // Returning false leaves submit handling to the SearchView's default behaviour, since
        // filtering already happens on every change.
        return false;
    }

    private FrameLayout getAdContainer() {
        return adContainer;
    }
}
