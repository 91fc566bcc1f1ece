/*
 * Builds the quiz home screen. It loads the game themes for the device language from Firebase
 * Realtime Database and, for a signed-in user, adds that user's stored score and last answered
 * question key to each theme, then shows the user's overall score in the header. The games list
 * and its adapter are shared by nested asynchronous callbacks, so onCreate sets user and
 * databaseRef before loadGameThemes runs. It also shows the account avatar, a collapsing toolbar
 * title and a prize-draw link toggled by Remote Config, plus an adaptive banner unless the no-ads
 * purchase flag is stored.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.JogoModel;
import com.pelnevio.bibleoffline_pt_ra.android.models.UserJogos;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.ui.lists.GameLevelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.adapters2.CircleTransform;
import app.adapters2.ThemeUtils;

public class GameMainActivity extends AppCompatActivity {
    private DatabaseReference databaseRef;
    private List<JogoModel> games;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private GameLevelAdapter gamesAdapter;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Set by loadBannerOnce so the banner is requested a single time, even though the layout
     * listener that calls it fires on every layout pass.
     */
    private Boolean adLoaded = false;
    String bibleVersion, userName, userEmail;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    Integer mode;
    Boolean noAds;
    FirebaseUser user;
    ImageView avatarView;
    TextView scoreView;
    /**
     * Works the same way as the result screen's count-up: each frame writes the current integer
     * plus the points label into text.
     */
    private void animateNumber(int a, int b, TextView text, int duration) {
        ValueAnimator mAnimator = ValueAnimator.ofInt(a,b);
            mAnimator.setDuration(duration);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    text.setText(String.format("%s %s",animation.getAnimatedValue().toString(),getString(R.string.points)));
                }
            });
            mAnimator.start();
    }

    /**
     * Reads the user's node once and copies its overall pontuacaop into pontuacaopT of every game
     * in the list. It then redraws the list and animates the header from 0 to that total in 500
     * ms. It dereferences user, and it is only reached from the per-theme callback, which is
     * skipped for guests.
     */
    private void loadUserScores() {
        DatabaseReference userRef =
                databaseRef.child("jogos").child("users").child(user.getUid());
        userRef.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        UserJogos somaPontos = dataSnapshot.getValue(UserJogos.class);
                        if (somaPontos != null) {
                            for (int i = 0; i < games.size(); i++) {
                                games.get(i).pontuacaopT = somaPontos.pontuacaop;
                                }
                        }
                        gamesAdapter.notifyDataSetChanged();
                        // When the node has no pontuacaop child, the header still animates but
                        // ends at 0.
                        if (dataSnapshot.hasChild("pontuacaop")) {
                            animateNumber(0,(int)somaPontos.pontuacaop,scoreView,500);
                        }
                        else{animateNumber(0,0,scoreView,500);}
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {}
                });
    }

    private void loadBannerOnce(){
        if(!adLoaded){
            adLoaded = true;
            loadBanner();
        }
    }

    /**
     * Takes the photo, email and display name from the signed-in account. For each linked provider
     * whose id contains the given domain, that provider's photo replaces the account photo, unless
     * the account photo already points at the given storage host. With no user or no photo the
     * avatar keeps its layout image, and a failed download swaps in the no-profile vector
     * drawable.
     */
    private void loadProfileImage(){
        Uri photoUrl = null;
        if (user != null) {
            photoUrl = user.getPhotoUrl();
            userEmail = user.getEmail();
            userName = user.getDisplayName();
            Log.v("gamesmain",user.getEmail() + ' ' + user.getDisplayName() + ' ' + user.getProviderId());
            for (UserInfo profile : user.getProviderData()) {
                // Id of the provider (ex: google.com)
                String providerId = profile.getProviderId();
                Log.v("gamesmain",profile.getEmail() + ' ' + profile.getDisplayName() + ' ' + user.getProviderId());
                if(providerId.contains("facebook.com") && (photoUrl == null || !photoUrl.toString().contains("quiz-storage.example"))){photoUrl = profile.getPhotoUrl();}
            }
        }
        if (photoUrl != null){
            Picasso.get().load(photoUrl).transform(new CircleTransform()).into(avatarView, new Callback() {
                @Override
                public void onSuccess() {
                    Log.v("gamesmain","Carreguei a imagem ");
                }
                @Override
                public void onError(Exception e) {
                    Log.v("gamesmain","Deu pau na imagem");
                    Drawable placeholder = VectorDrawableCompat.create(getResources(),R.drawable.ic_no_profile_image,getTheme());
                    avatarView.setImageDrawable(placeholder);
                }
            });
        }

    }

    /**
     * The adaptive banner API takes a width in dp, so the screen width in pixels is divided by
     * density. For example, 1080 px at density 2.75 gives 392 dp after the cast truncates.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The unit id and size are set on the AdView before loadAd, which is the order the ads library
     * requires.
     */
    private void loadBanner() {
        // Create an ad request.
        AdSize adSize = getAdSize();
        // Set the adSize and adUnitI2 for the AdView.
        adView.setAdUnitId(getString(R.string.banner_homepage_ad_unit_id));
        adView.setAdSize(adSize);

        AdRequest request = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(request);
    }

    public void loadGameThemes() {
        // Maps the device language to a theme branch. pt and es use their own branch and any other
        // language falls back to en, so a French device reads the en list.
        String language = Locale.getDefault().getLanguage();
        String themeLanguage = "pt";
        if (!language.contentEquals("pt")) {
            themeLanguage = "es";
            if (!language.contentEquals("es")) {
                themeLanguage = "en";
            }
        }
        databaseRef.child("jogos").child("temas").child(themeLanguage).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read only the spinner is hidden. No adapter is set, so the list
                // stays empty.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.v("Entrei","3");
                try {
                    // A fresh list replaces any earlier one. Every theme is added, but only
                    // signed-in users trigger the per-theme progress reads below.
                    games = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Log.v("Entrei",ds.getKey());
                        JogoModel jogo = ds.getValue(JogoModel.class);
                        games.add(jogo);
                        if (user == null) continue;
                        // Reads jogos/users/uid/themeKey, so the snapshot key in the nested
                        // callback equals the theme key.
                        DatabaseReference userRef =
                                databaseRef.child("jogos").child("users").child(user.getUid()).child(ds.getKey());
                        userRef.addListenerForSingleValueEvent(
                                new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // Linear search for the theme whose id equals this
                                        // snapshot's key. The last match wins, and -1 means none
                                        // was found.
                                        int gameIndex = -1;
                                        for (int i = 0; i < games.size(); i++) {
                                            if(games.get(i).id.contentEquals(dataSnapshot.getKey())){gameIndex = i;}
                                        }
                                        // Default last-question key when the user has no respostas
                                        // yet.
                                        String pLast = "000";
                                        for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                                            // Any exception while reading the score is ignored, so
                                            // that game keeps the score it had.
                                            try{
                                                if(snapshot.getKey().contentEquals("pontuacaop")){
                                                    games.get(gameIndex).pontuacaop = snapshot.getValue(Double.class);}
                                            } catch (Exception ex) {}
                                            if(snapshot.getKey().contentEquals("respostas")){
                                                // Children arrive in key order, so pLast ends as the
                                                // greatest key: answers 001, 002 and 005 give 005.
                                                for (DataSnapshot rid: snapshot.getChildren()) {
                                                    Log.v("Entrei 1",rid.getKey());
                                                    pLast = rid.getKey();
                                                }
                                            }
                                            }
                                        // The question key is stored only when a matching theme
                                        // was found.
                                        if(gameIndex >= 0){games.get(gameIndex).perguntalast=pLast;}
                                        gamesAdapter.notifyDataSetChanged();
                                        // Runs once per theme callback, so the header score and
                                        // every pontuacaopT are reloaded each time a theme's
                                        // progress arrives.
                                        loadUserScores();
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError)
                                    {}
                                });
                    }
                    // The adapter wraps the same list that the nested callbacks change, so their
                    // notifyDataSetChanged calls redraw these rows. It has to exist before those
                    // callbacks run.
                    gamesAdapter = new GameLevelAdapter(games, GameMainActivity.this);
                    recyclerView.setAdapter(gamesAdapter);
                    progressBar.setVisibility(View.GONE);
                } catch(Exception ex) {}
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        mode = preferences.getInt("modo", 0);
        bibleVersion = preferences.getString("versaob", getString(R.string.version));
        noAds = preferences.getBoolean("compra_noads", false);
        // The theme has to be applied before super.onCreate and setContentView. Mode 0 keeps the
        // manifest theme.
        if(mode>=1){
            int themeId = ThemeUtils.getThemeForMode(mode,false);
            this.setTheme(themeId);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_main);
        adContainer = findViewById(R.id.ad_view_container_bottom);

        // A blank title keeps the expanded toolbar empty. The offset listener below sets the real
        // title only when the toolbar is collapsed.
        setTitle(" ");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapsing_toolbar);
        // user is read before loadProfileImage and loadGameThemes, because both branch on whether
        // it is null.
        user = FirebaseAuth.getInstance().getCurrentUser();
        avatarView = findViewById(R.id.img_profile);
        scoreView = findViewById(R.id.textPontos);
        // Exceptions from reading the profile or starting the image load are swallowed, so the
        // rest of the screen still builds.
        try{
            loadProfileImage();} catch (Exception ex) {}

        AppBarLayout appBarLayout = findViewById(R.id.appbarlayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;
            @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // scrollRange is cached on the first callback. verticalOffset is zero when
                // expanded and negative when scrolled, so the sum is zero only when fully
                // collapsed: a range of 300 and an offset of -300 shows the title.
                if (scrollRange == -1) { scrollRange = appBarLayout.getTotalScrollRange(); }
                if (scrollRange + verticalOffset == 0) {
                    String jogosComInternet = getString(R.string.jogoscominternet);
                    collapsingToolbar.setTitle(jogosComInternet); isShow = true; if(ThemeUtils.isDarkMode(mode)) {collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);}
                } else if(isShow) { collapsingToolbar.setTitle(" "); isShow = false; }
            } });

        // Has to be set before loadGameThemes, whose callbacks read it.
        databaseRef = FirebaseDatabase.getInstance("https://quiz-data.example/").getReference();
        recyclerView = (RecyclerView) findViewById(R.id.recView);
        recyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so one variable holds either a one-column
        // grid in portrait or a two-column grid in landscape.
        LinearLayoutManager linearLayoutManagerVertical = new GridLayoutManager(this,1);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                linearLayoutManagerVertical = new GridLayoutManager(this, 2);
            }
        linearLayoutManagerVertical.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManagerVertical);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays visible until the themes read either succeeds or is cancelled.
        progressBar.setVisibility(View.VISIBLE);
        loadGameThemes();

        LinearLayout sorteio = (LinearLayout) findViewById(R.id.linlaysorteio);
        sorteio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the draw rules page through the shared ThemeUtils.openLink helper.
                String drawRuleLink = "https://quiz-site.example/regras-do-sorteio/";
                ThemeUtils.openLink(GameMainActivity.this, drawRuleLink, "Regulamento");
            }
        });

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Uses whatever Remote Config values are active at this point, since nothing is fetched
        // here. INVISIBLE still reserves the row's space in the layout.
        if (mFirebaseRemoteConfig.getBoolean("jogos_sorteio_ativo")) {
            sorteio.setVisibility(View.VISIBLE);
        } else {
            sorteio.setVisibility(View.INVISIBLE);
        }

        // With the no-ads purchase stored, adView stays null, which the lifecycle methods below
        // check for.
        if(!noAds) {
            // AdView should only be initialized one time.
            adView = new AdView(this);

            // The viewTreeObserver is used here to delay loading the ad until the first Activity
            // layout pass is complete. The AdView's width is dependent on its container's width,
            // which is only set after the very first layout pass.
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // This listener fires on every layout pass. loadBannerOnce turns it into a single load
            // after the first pass, when the container has its width.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadBannerOnce());

        }


        // Dark modes tint the score text and toolbar icons white. requireNonNull throws if either
        // icon is absent.
        if(ThemeUtils.isDarkMode(mode)){
            scoreView.setTextColor(Color.WHITE);
            Drawable upArrow = toolbar.getNavigationIcon();
                Objects.requireNonNull(upArrow).setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                Drawable menuItem = toolbar.getOverflowIcon();
            Objects.requireNonNull(menuItem).setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is null when ads are disabled, so this check and the ones in onPause and onResume
        // skip the ad calls.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back, the ranking item opens the leaderboard, and any other item goes to
        // the default handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_ranking:
                Intent rankingIntent = new Intent(GameMainActivity.this, GameRankingActivity.class);
                startActivity(rankingIntent);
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

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
