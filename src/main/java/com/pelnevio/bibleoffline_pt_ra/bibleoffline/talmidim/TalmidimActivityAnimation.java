/*
 * Shows the "talmidim" reading plan as swipeable day tabs and opens on the tab for today's day of
 * the year. The adapter starts empty and gets one PlanDayFragment per day once a single Firebase
 * read of talmidim/total returns; the progress bar hides when that read finishes or fails. Theme
 * and ad state come from the "Options" preferences, and a banner ad is built only when no-ads has
 * not been bought. It also loads a header image with Picasso. A button logs an analytics event and
 * opens an external link, and the menu offers a credits dialog.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.adapters2.PagerFragmentAdapter;
import app.adapters2.ThemeUtils;

import reading.PlanDayFragment;

public class TalmidimActivityAnimation extends AppCompatActivity {

	Toolbar toolbar;
	CollapsingToolbarLayout collapsingToolbar;
	AppBarLayout appBar;
	ViewPager viewPager;
	TabLayout tabLayout;
	float textSize;
	int tabPosition;
	CoordinatorLayout coordinatorLayout;
	Integer mode;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private BackupManager backupManager;
	Boolean noAds;
	private DatabaseReference mFirebaseDatabaseReference;
	private FirebaseAnalytics analytics;
	String planKey;
	int currentDay;
	ProgressBar progressBar;
	int pushPlan;
	private FrameLayout adContainer;
	private AdView adView;
	/**
	 * The layout listener below fires on every layout pass; this flag makes the banner request
	 * happen only on the first.
	 */
	private Boolean bannerLoaded = false;
	private void loadBannerOnce() {
		if (!bannerLoaded) {
			bannerLoaded = true;
			loadBanner();
		}
	}
	/**
	 * Sets an empty adapter, then fills it asynchronously. A total of 3 adds fragments for indices
	 * 0, 1 and 2 titled "01", "02" and "03". A null total adds nothing and leaves the progress bar
	 * showing.
	 */
	private void setupPages(ViewPager viewPager) {
		final PagerFragmentAdapter adapter = new PagerFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		mFirebaseDatabaseReference = FirebaseDatabase.getInstance("https://YOUR_FIREBASE_PROJECT.firebaseio.com/").getReference();

		DatabaseReference databaseReference = mFirebaseDatabaseReference;

		databaseReference.child("talmidim").child("total").addListenerForSingleValueEvent(new ValueEventListener() {

			@Override
			public void onDataChange(final DataSnapshot snapshot) {
				Integer total_days = snapshot.getValue(Integer.class);
				if(total_days != null) {
					for(int x=1;x<=total_days;x++){
						Log.v("Entrei ",String.format(Locale.ENGLISH,"%02d", x));
						adapter.addFragment(PlanDayFragment.newInstance(planKey, x - 1),String.format(Locale.ENGLISH,"%02d", x));
					}
					adapter.notifyDataSetChanged();
					// The callback uses tabLayout, which setupTabs assigns after this method
					// returns. Linking the tabs again makes them show the pages just added.
					tabLayout.setupWithViewPager(viewPager);
					try {
						// Selects today's page, using the zero-based index computed in onCreate.
						viewPager.setCurrentItem(currentDay);
						progressBar.setVisibility(View.GONE);
					} catch (Exception e){}
				}}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				try {
					progressBar.setVisibility(View.GONE);
				} catch (Exception e){}
			}
		});
	}

	/**
	 * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
	 * 2.75 gives 392 dp.
	 */
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	private void loadBanner() {
		AdSize adSize = getAdSize();
		adView.setAdUnitId(getString(R.string.id_banner_Talmidim));
		adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	/**
	 * Must run after setupTabs, because getSupportActionBar returns the toolbar installed there.
	 * The text size is read from the separate "pref" file, defaulting to 18.
	 */
	private void setupWindow() {
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayoutt);
		textSize = preferences.getFloat("tamanhotexto", 18);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		collapsingToolbar.setTitle(".");
		appBar = (AppBarLayout) findViewById(R.id.appbar);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void setupTabs() {
		toolbar = findViewById(R.id.toolbar);
		viewPager = findViewById(R.id.viewpager);
		setupPages(viewPager);
		tabLayout =  findViewById(R.id.tabs);
		// Links the tabs while the adapter is still empty; the data callback links them again once
		// pages exist.
		tabLayout.setupWithViewPager(viewPager);
		setSupportActionBar(toolbar);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Records the selected tab.
				tabPosition = tab.getPosition();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		backupManager = new BackupManager(this);
		prefs = getSharedPreferences("Options", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		noAds = prefs.getBoolean("compra_noads", false);
		mode = prefs.getInt("modo", 0);
		pushPlan = prefs.getInt("pushplanoF", 0);

		if (mode >= 1) {
			// The theme is applied before super.onCreate so the layout inflates with it.
			setTheme(ThemeUtils.getThemeForMode(mode, false));
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_plano_talamidim_4);

		adContainer = findViewById(R.id.banner_container);
		// With no-ads bought, adView stays null, which is why onPause, onResume and onDestroy
		// check for null.
		if(!noAds) {

			adView = new AdView(this);
			adContainer.addView(adView);
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded(){
					super.onAdLoaded();
					// The container turns black only once an ad has actually loaded.
					adContainer.setBackgroundColor(Color.BLACK);
				}
			});
			adContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::loadBannerOnce);
		}

		progressBar = findViewById(R.id.progressBarToDo);
		progressBar.setVisibility(View.VISIBLE);

		analytics = FirebaseAnalytics.getInstance(this);

		Intent intent = getIntent();
		planKey = "talmidim";
		Date currentTime = new Date(System.currentTimeMillis());
		// "D" is the day of the year, starting at 1
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("D");
		String currentDate = simpleDateFormat.format(new Date());
		// Day of year is 1-based, so 1 February gives 32 and index 31. Day 366 of a leap year
		// gives 365, clamped to 364.
		currentDay = Integer.valueOf(currentDate) - 1;
		Log.v("Talmidim", currentDay + "");
		if (currentDay >= 365) { currentDay = 364;}

		// setupTabs installs the toolbar as action bar, which setupWindow then configures, so this
		// order matters.
		setupTabs();
		setupWindow();

		ImageView planImage = findViewById(R.id.imageplan);
		String path = ThemeUtils.getBaseUrl() + "/res/drawable/planos/talmidim.jpg";
		Picasso.get().load(path).into(planImage, new Callback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(Exception ex) {
			}
		});

		Button buyBooks = (Button) findViewById(R.id.buy_book);
		buyBooks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The tap is logged to analytics before the link opens.
				Bundle params = new Bundle();
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "edrene");
				analytics.logEvent("clickBuyPlano", params);

				String url = "https://www.amazon.com.br/gp/product/8573258306/ref=as_li_qf_asin_il_tl?ie=UTF8&tag=YOUR_AFFILIATE_TAG&creative=9325&linkCode=as2&creativeASIN=8573258306&linkId=YOUR_LINK_ID";

				ThemeUtils.openLink(TalmidimActivityAnimation.this, url, "Talmidim");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tela_inicial, menu);
		// In dark mode the icons are tinted white; mutate keeps the tint from changing the
		// drawable shared with other screens.
		if (ThemeUtils.isDarkMode(mode)) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				Drawable drawable = item.getIcon();
				if (drawable != null) {
					drawable.mutate();
					drawable.setColorFilter(ContextCompat.getColor(this, R.color.white_1000), PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.credits:

				// The credits dialog only has an OK button that closes it; afterwards the method
				// returns the superclass result.
				AlertDialog.Builder adBuilder = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.credits_title))

						.setMessage("Copyright © 2012 por Ed René Kivitz\nPublicado por Editora Mundo Cristão.\nTodos os direitos reservados em língua portuguesa.\nUsado com permissão.")

						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				adBuilder.show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			// Pauses and resumes the banner with the activity, and destroys it on exit, whenever
			// one was created.
			adView.pause();
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
