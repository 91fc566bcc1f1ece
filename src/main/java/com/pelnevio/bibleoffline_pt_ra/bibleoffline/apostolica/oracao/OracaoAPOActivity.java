/*
 * Shows the signed-in user's own prayers from Firebase Realtime Database, each with its read flag,
 * and opens OracaoAddActivity to add one. loadPrayers reads oracao/<uid> once, ordered by its data
 * child, collects titles and read flags, and installs a new ReadStatusAdapter. It runs from
 * onCreate and again on every onResume, so the list reloads when the user returns from the add
 * screen. The progress bar and empty view are switched around each load, and tapping the empty
 * view also opens the add screen. Unless the no-ads flag is set, a banner ad is requested once, on
 * the first layout of its container.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import app.adapters.ReadStatusAdapter;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.ThemeUtils;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class OracaoAPOActivity extends AppCompatActivity {

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private List<NotesInfo> prayers;
    Boolean noAds;
    LinearLayout emptyView;
    Integer mode;
    private FrameLayout adContainer;
    private AdView adView;
    private Boolean bannerLoaded=false;

    /**
     * Called from the container's global layout listener, which fires on every layout pass. The
     * flag makes every call after the first a no-op.
     */
    private void loadBannerOnce(){
        if (!bannerLoaded) {
            bannerLoaded = true;
            loadBanner();
        }
    }

    /**
     * Converts the display width from pixels to dp, the unit the adaptive banner API expects. A
     * 1440 px screen at density 3.5 gives (int)(1440/3.5) = 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float scaleDensity = outMetrics.density;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels / scaleDensity));
    }


    /**
     * Needs adView, which onCreate creates only when noAds is false. The unit id and size have to
     * be set before loadAd starts the request.
     */
    private void loadBanner() {
        //ADMOB
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.banner_us));
        adView.setAdSize(adSize);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    /**
     * Pairs titles and read flags by index, so lida must hold at least as many items as oracoes.
     * onDataChange adds to both lists once per child, which keeps their lengths equal. The new
     * list replaces prayers and is returned.
     */
    private List<NotesInfo> buildPrayers(ArrayList<String> oracoes, ArrayList<Boolean> lida) {
        prayers = new ArrayList<NotesInfo>();
        for (int i = 0; i < oracoes.size(); i++ ) {
            NotesInfo notesClass = new NotesInfo();
            notesClass.title = oracoes.get(i);
            notesClass.lida = lida.get(i);
            prayers.add(notesClass);

        }
        return prayers;
    }

    private ReadStatusAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    /**
     * The theme comes from the saved mode before super.onCreate so it applies to the layout
     * inflated below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo",0);
        if(mode>=1){
            setTheme(ThemeUtils.getThemeForMode(mode,true));
        }
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main_oracao);

        adContainer = findViewById(R.id.ad_view_container);
        // If there is no support action bar, this call throws and the exception is ignored, so the
        // screen opens without an Up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){

        }

        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        // Tapping the empty view opens the add screen, the same target as the floating button.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), OracaoAddActivity.class);
                startActivity(intent);
            }
        });
        // Stays hidden until a load returns no prayers or fails.
        emptyView.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);




        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // onResume also calls loadPrayers, so opening the screen for the first time runs two
        // single reads.
        loadPrayers();
        setTitle(getString(R.string.oracao_menu));





        final FloatingActionButton actionA = findViewById(R.id.add_fab);
        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), OracaoAddActivity.class);
                startActivity(intent);
            }
        });

        // When the no-ads flag is set, adView stays null, and the lifecycle methods check for that
        // before they use it.
        if(!noAds){
            adView = new AdView(this);
            adContainer.addView(adView);

            // Once the layout is ready, request the banner ad.
            adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.setBackgroundColor(Color.BLACK);
                    }
            });
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            loadBannerOnce();
                        }
                    });
        }
    }
    /**
     * Attaches a one-shot listener, so later changes in the database are not pushed to this
     * screen; new data arrives only on the next call. The callbacks run on the main thread and
     * update the views directly.
     */
    private void loadPrayers(){

        final FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user no query runs, and the progress bar is hidden.
        if (currentFirebaseUser != null) {
            Log.v("Oracao 1", "Entrei 123");
            // Children come back sorted in ascending order of their data child, and the loop below
            // keeps that order.
            FirebaseDatabase.getInstance().getReference().child("oracao").child(currentFirebaseUser.getUid()).orderByChild("data").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed or denied read hides the spinner and shows the empty view, just as
                    // an empty result does.
                    Log.v("Oracao 1", databaseError.getDetails().toString());
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.v("Oracao 1", "Entrei");
                    ArrayList<String> oracoes = new ArrayList<>();
                    ArrayList<Boolean> lida = new ArrayList<>();
                    // Iteration follows the query order. A child without an oracao value adds a
                    // null title.
                    for(DataSnapshot ds : dataSnapshot.getChildren()) {
                        oracoes.add(ds.child("oracao").getValue(String.class));
                        // A missing lida child counts as unread: {oracao: "X"} gives title "X"
                        // with false.
                        if(ds.child("lida").exists()){
                            lida.add(ds.child("lida").getValue(Boolean.class));
                        }else{
                            lida.add(false);
                        }

                    }

                    if(oracoes.size()==0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                    // Each load installs a new adapter instead of updating the old one.
                    adapter = new ReadStatusAdapter(buildPrayers(oracoes, lida), getApplicationContext());
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                }
            });

        } else {
            // The empty view also stays hidden here, so a signed-out user sees neither a list nor
            // the empty view's add shortcut, only the floating button.
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }


    @Override
    public void onResume() {
        // The spinner and empty view are reset before each reload so the previous state does not
        // show while the query is pending.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadPrayers();
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
