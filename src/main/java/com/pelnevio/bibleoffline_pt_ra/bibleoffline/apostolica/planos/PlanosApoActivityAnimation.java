/*
 * Shows one reading plan: onCreate reads theme, ad and notification settings from the "Options"
 * preferences, takes the plan id from the launching intent, stores a start date the first time the
 * plan is opened and counts the calendar days since then. setupViews builds one pager tab per
 * entry of the plan's resource array and selects today's tab. loadPlanoViews then fills the
 * collapsing header from resource arrays at the plan's position. The floating button and options
 * menu open reader activities, reset the plan, toggle a daily alarm, share a snapshot of the
 * header, or go to the home screen. setupViews must run before loadPlanoViews, because it installs
 * the toolbar whose action bar loadPlanoViews configures.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.squareup.picasso.Picasso;

import reading.PlanDayFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.adapters2.PagerFragmentAdapter;
import app.adapters2.PlanItem;
import app.adapters2.ThemeUtils;

@SuppressLint("ResourceAsColor")
public class PlanosApoActivityAnimation extends AppCompatActivity  {
	
	/**
	 * Holds the banner AdView added in onCreate; its background turns black once an ad has loaded.
	 */
	private FrameLayout adContainer;

	CoordinatorLayout coordinator;

	/**
	 * Editor for the "Options" store; plan progress keys contain the plan id, such as planoId +
	 * "_date", which reset and return-to-home remove by substring match.
	 */
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	/**
	 * Told of changes by dataChanged after plan keys are removed or the notification setting is
	 * toggled.
	 */
	private BackupManager backupManager;

	Toolbar toolbar;
	CollapsingToolbarLayout collapsingToolbar;
	AppBarLayout appBar;
	FloatingActionButton fab;
	ViewPager viewPager;
	TabLayout tabLayout;

	String logTag = "Cliquei 4 : ";
	/**
	 * Comes from the intent extra; it is also the name of the plan's array resource, the prefix of
	 * its preference keys and the value searched for in apo_planochamada.
	 */
	String planoId;
	String planoTitle;
	String planoImage;

	/**
	 * Time the plan was first opened; tab dates are this value plus the tab index in days.
	 */
	Date startDate;

	/**
	 * Keeps the banner from loading more than once, since the global layout listener that calls
	 * maybeLoadBanner can fire on every layout pass.
	 */
	private Boolean adLoaded = false;
	private AdView adView;

	Boolean adsRemoved;
	Integer mode;
	/**
	 * 1 when the "pushplanoF" setting is on; only then does a newly started plan schedule its
	 * alarm.
	 */
	int pushEnabled;
	/**
	 * Whole calendar days from the start date to today, e.g. 3 when the plan began three days ago;
	 * setupViews clamps it to the last tab.
	 */
	int dayDiff;
	/**
	 * Position of planoId in apo_planochamada, or 0 if it is not found; it indexes the title,
	 * description and image arrays in loadPlanoViews.
	 */
	int selectedIndex;
	/**
	 * Pager page the user is on; the tab listener updates it and openPlanoReader passes it to the
	 * reader.
	 */
	int currentTab;
	float textSize;

	/**
	 * Filled in loadPlanoViews from the title and short-description arrays; tabIds receives the
	 * same strings as tabTitles.
	 */
	String[] titles;
	String[] tabTitles;
	String[] tabIds;


	/**
	 * Fills the collapsing header for the plan at selectedIndex, so selectedIndex must already be
	 * set and the toolbar installed by setupViews.
	 */
	@SuppressLint({"CutPasteId", "UseCompatLoadingForDrawables"})
	private void loadPlanoViews() {

		// Add the up affordance
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Carrega o tamnho do texto
		coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
		// Text size comes from the separate "pref" store, not "Options", with 18 as the default.
		SharedPreferences prefs1 = getSharedPreferences("pref", Context.MODE_PRIVATE);
		textSize = prefs1.getFloat("tamanhotexto", 18);

		Resources res = this.getResources();

		TypedArray titledata = res.obtainTypedArray(R.array.apo_planoratitle);
		TypedArray shortdata = res.obtainTypedArray(R.array.apo_planoshortdesc);

		try {
			titles = new String[titledata.length()];
			tabTitles = new String[shortdata.length()];
			tabIds = new String[shortdata.length()];

			// Each index i copies the title and short description at the same position, so the two
			// arrays must line up by index.
			for (int i = 0; i < shortdata.length(); i++) {
				PlanItem data = new PlanItem();
				titles[i] = titledata.getString(i);
				tabTitles[i] = shortdata.getString(i);
				tabIds[i] = shortdata.getString(i);
			}
		} catch (Exception e) {
		}

		// Three image arrays read at the same plan index: the vector icon, the header photo name
		// and the back image.
		TypedArray img = res.obtainTypedArray(R.array.apo_planoiconimagemanim);
		TypedArray imgImage = res.obtainTypedArray(R.array.apo_planoimagemanim);
		TypedArray imgOth = res.obtainTypedArray(R.array.apo_planoiconimageman);

		int tamanho = selectedIndex; // que passa de No Plano Sele√ßao o plano em especifico

		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		collapsingToolbar.setTitle(titles[selectedIndex]);

		appBar = (AppBarLayout) findViewById(R.id.app_bar);

			ImageView image = (ImageView) findViewById(R.id.header_background);

		// Header photo URL is the base URL plus "/res/drawable/planos/" plus the array name plus
		// ".jpg"; the default image shows while it loads and if it fails.
		String uriPic = ThemeUtils.getBaseUrl();
		Picasso.get()
				.load(uriPic + "/res/drawable/planos/"+imgImage.getString(tamanho)+".jpg")
				.placeholder(R.drawable.imgvphotosdefault)
				.error(R.drawable.imgvphotosdefault)
				.into(image);


		ImageView imgBackPlano = (ImageView) findViewById(R.id.imgVBackPlano);
		imgBackPlano.setImageDrawable(imgOth.getDrawable(tamanho));

		// Inflates the vector icon with the current theme; a missing entry yields resource id 0.
		Drawable myImage = VectorDrawableCompat.create(res, img.getResourceId(tamanho, 0), getTheme());
		ImageView imMini = (ImageView) findViewById(R.id.imgVBack2);
		imMini.setImageDrawable(myImage);

		TextView tvTitPlano = (TextView) findViewById(R.id.flip1);
		tvTitPlano.setText(titledata.getString(tamanho));

		TextView tvBackPlano = (TextView) findViewById(R.id.flip2);
		tvBackPlano.setText(shortdata.getString(tamanho));

		// Translucent status bar
		Window window = getWindow();
		// Drops the translucent status flag and lets the window draw the system bar background
		// itself.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		Log.d(logTag,  selectedIndex + " ");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// All five arrays are recycled only after the last read, because reading a recycled
		// TypedArray throws.
		titledata.recycle();
		shortdata.recycle();
		img.recycle();
		imgImage.recycle();
		imgOth.recycle();
		
	}

	/**
	 * Wires the toolbar, pager, tabs and floating button; compTable is the plan's per-day array,
	 * and its length is the number of tabs.
	 */
	private void setupViews(TypedArray compTable) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Load the tabs titles (must be done before setting the viewpager adapter)
		viewPager = (ViewPager) findViewById(R.id.planTextPager);
		// The adapter is set before setupWithViewPager so the tabs take their labels from the
		// adapter's page titles.
		populateTabs(viewPager, compTable);
		tabLayout = (TabLayout) findViewById(R.id.pagerTabStrip);
		tabLayout.setupWithViewPager(viewPager);

		// Clamps today's index to the last tab: with 30 entries size is 29, so dayDiff 40 selects
		// tab 29 and dayDiff 5 selects tab 5.
		int size = compTable.length() - 1;
		if (dayDiff > size) {
			currentTab = size;
		} else {
			currentTab = dayDiff;
		}
		// Set the current tab to the current plan's day
		try{
			viewPager.setCurrentItem(currentTab);
		}catch (Exception e){

		}

		// Installing the toolbar here is what gives loadPlanoViews an action bar to set the up
		// button on.
		setSupportActionBar(toolbar);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPlanoReader();
			}
		});
		// Raises the button above its siblings in drawing order.
		fab.bringToFront();

		tabLayout.addOnTabSelectedListener(new OnTabSelectedListener() {
			@Override
			public void onTabSelected(Tab tab) {
				currentTab = tab.getPosition();
				Log.v("Plano: ", "" + selectedIndex);
			}

			@Override
			public void onTabUnselected(Tab tab) {

			}

			@Override
			public void onTabReselected(Tab tab) {

			}
		});

	}

	/**
	 * Loads the banner the first time the ad container is laid out; later layout passes find
	 * adLoaded already true.
	 */
	private void maybeLoadBanner() {
		if (!adLoaded) {
			adLoaded = true;
			loadBanner();
		}
	}

	/**
	 * Adds one PlanDayFragment per entry, labelled with the day number and the date; entry 2 gets
	 * "3" on the first line and the start date plus two days, formatted as short month and day, on
	 * the second.
	 */
	private void populateTabs(ViewPager pager, TypedArray compTable) {
		PagerFragmentAdapter adapter = new PagerFragmentAdapter(getSupportFragmentManager());
		int tabsize = compTable.length();
		for (int i = 0; i < tabsize; i++) {
			Date currentPlanDate = ThemeUtils.addDays(startDate, i);		
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
			String date = sdf.format(currentPlanDate);
			adapter.addFragment(PlanDayFragment.newInstance(planoId, i), (i + 1) + "\n" + date);
		}
		pager.setAdapter(adapter);
	}

	/**
	 * Removes every "Options" key containing the plan id, including its start date, then restarts
	 * with the same intent; onCreate then finds no date, stores the current time and opens the
	 * plan at day 0.
	 */
	private void resetPlano() {
		// Clear all the preferences for the current plan
		Map<String, ?> prefsMap = prefs.getAll();
		for (String prefKey : prefsMap.keySet()) {
			if (prefKey.contains(planoId)) {
				prefsEditor.remove(prefKey);
			}
		}
		prefsEditor.commit();

		// Restart the activity so the plan starts again from day zero
		finish();
		startActivity(getIntent());
	}

	/**
	 * Converts screen width to density-independent pixels, e.g. 1080 px at density 3.0 gives 360,
	 * for an anchored adaptive banner.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Needs adView to exist, which holds because maybeLoadBanner is only registered when ads are
	 * not removed.
	 */
	private void loadBanner() {
		AdSize adSize = getAdSize();
		adView.setAdUnitId(getString(R.string.ac_admob_banner_ad_unit_id));
		adView.setAdSize(adSize);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Clears this plan's keys as resetPlano does and notifies backup, then opens the drawer home
	 * screen when "escolheumenu" is 1 (the default) or the other home screen otherwise, passing
	 * the "classw" extra.
	 */
	private void returnToHome() {
		// Clear all the preferences for the current plan
		Map<String, ?> prefsMap = prefs.getAll();
		for (String prefKey : prefsMap.keySet()) {
			if (prefKey.contains(planoId)) {
				prefsEditor.remove(prefKey);
			}
		}
		prefsEditor.commit();
		backupManager.dataChanged();

		int menuOpcao = prefs.getInt("escolheumenu", 1);
		if (menuOpcao == 1) {
			Intent intent = new Intent(this, YourAppMainActivityDrawer.class);
			intent.putExtra("classw", "newplanoapo");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, YourAppMainActivity.class);
			intent.putExtra("classw", "newplanoapo");
			startActivity(intent);
		}

	}

	/**
	 * Opens the devotional reader for plans with a daily devotional, for tab 0 of first-day plans,
	 * or for weekly plans on tabs that are multiples of 7; every other case opens NewPlanoTexto.
	 * All branches pass the plan id, currentTab and version 0.
	 */
	private void openPlanoReader() {
		if (ThemeUtils.hasDailyDevotional(planoId)) {
			Intent intent = new Intent(this, DevPlanoTextoActivity.class);
			intent.putExtra("bibleoffline.newplano.PLANO", planoId);
			intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
			intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}else if (ThemeUtils.hasFirstDayDevotional(planoId) && currentTab == 0) {
			Intent intent = new Intent(this, DevPlanoTextoActivity.class);
			intent.putExtra("bibleoffline.newplano.PLANO", planoId);
			intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
			intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}else if(ThemeUtils.hasWeeklyDevotional(planoId)) {
			// Devotional text on the first day of each week
			if(currentTab == 0 || currentTab == 7 || currentTab == 14 || currentTab == 21|| currentTab == 28|| currentTab == 35|| currentTab == 42|| currentTab == 49|| currentTab == 56|| currentTab == 63|| currentTab == 70|| currentTab == 77 || currentTab == 84) {
				Intent intent = new Intent(this, DevPlanoTextoActivity.class);
				intent.putExtra("bibleoffline.newplano.PLANO", planoId);
				intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
				intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, NewPlanoTexto.class);
				intent.putExtra("bibleoffline.newplano.PLANO", planoId);
				intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
				intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}

		}else{
			Intent intent = new Intent(this, NewPlanoTexto.class);
			intent.putExtra("bibleoffline.newplano.PLANO", planoId);
			intent.putExtra("bibleoffline.newplano.PLANO_TAB", currentTab);
			intent.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	}

	/**
	 * The alarm first fires 23 hours from now, then daily. The plan id's hash serves as both the
	 * request code and "notId", so enabling again replaces the same PendingIntent, and disabling
	 * builds a matching one to cancel.
	 */
	protected void schedulePlanoNotification(String planId, String tit,String imagem,boolean enabled) {
		// Schedule the daily plan notification
		
		Calendar notification = Calendar.getInstance();
		notification.add(Calendar.HOUR,23);
		Log.v("Plano Data: ", notification.getTime()+"");
		
		Intent intent = new Intent(getApplicationContext(), Notification_APOPlano_Receiver.class);

		intent.putExtra("notId", planId.hashCode());
		intent.putExtra("titPlano",tit);
		intent.putExtra("imgPlano",imagem);

		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// Android 12 and later require PendingIntents to declare mutability.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), planId.hashCode(), intent,

				flags);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (enabled) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, notification.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					pendingIntent);
		
		} else {
			alarmManager.cancel(pendingIntent);
		}

		
	}

	/**
	 * Writes the header snapshot to images/image.png in the cache, replacing any earlier one, then
	 * shares it through the package's ".provider" FileProvider authority; failures are only
	 * printed.
	 */
	public void sharePlanoImage() {

		try {

			// mkdirs does nothing when the folder already exists.
			File file = new File(getCacheDir(), "images");
			file.mkdirs();
			Log.v("CachePath", file.toString());

			FileOutputStream stream = new FileOutputStream(file + "/image.png");
			try {
				Bitmap image = captureHeaderBitmap();
				image.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} finally {
				stream.close();
			}

			File imagePath = new File(getCacheDir(), "images");
			File newFile = new File(imagePath, "image.png");
			Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", newFile);

			if (contentUri != null) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
				// The MIME type is whatever the content resolver reports for the provider URI.
				shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
				shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://sharelink.example");

				startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));


			}



		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the collapsing toolbar's drawing cache into a new bitmap before turning the cache
	 * off, so the result remains usable after the cache is released.
	 */
	public Bitmap captureHeaderBitmap() {
		View linearLayout = findViewById(R.id.collapsing_toolbar);
		linearLayout.setDrawingCacheEnabled(true);
		Bitmap  originalBitmap = Bitmap.createBitmap(linearLayout.getDrawingCache());
		linearLayout.setDrawingCacheEnabled(false);
		Log.v("Tamnho da Imagem:", originalBitmap.getWidth() + " " + originalBitmap.getHeight());
		return originalBitmap;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The theme is applied before super.onCreate and setContentView so the inflated views use it;
	 * mode 0 keeps the default theme.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Initialize backup manager
		backupManager = new BackupManager(this);

		// Initialize preferences
		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		adsRemoved = prefs.getBoolean("compra_noads", false);
		mode = prefs.getInt("modo", 0);

		pushEnabled = prefs.getInt("pushplanoF", 0);

		if (mode >= 1) {
			setTheme(ThemeUtils.getThemeForMode(mode,false));
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_planoapo);
		adContainer = (FrameLayout) findViewById(R.id.ad_container);

		// Load the stored intent extras
		Intent intent = getIntent();
		planoId = intent.getStringExtra("bibleoffline.newplano.PLANO");
		planoTitle = intent.getStringExtra("bibleoffline.newplano.PLANO_TITULO");
		planoImage = intent.getStringExtra("bibleoffline.newplano.PLANO_IMAGE");

		// Load the start date of the current plan
		// Generate an new "start date" if there's none
		Date currentDate = new Date(System.currentTimeMillis());
		// The default is the current time, so equality means no date was stored and this is the
		// plan's first opening.
		long startTime = prefs.getLong(planoId + "_date", currentDate.getTime());
		if (startTime == currentDate.getTime()) {
			prefsEditor.putLong(planoId + "_date", currentDate.getTime());
			prefsEditor.commit();

			// Schedule a notification if we are creating a new plan
			if (pushEnabled == 1) {
				schedulePlanoNotification(planoId,planoTitle,planoImage,true);
			}
		}

		startDate = new Date(startTime);
		Date tempDate = ThemeUtils.startOfDay(startDate);
		currentDate = ThemeUtils.startOfDay(currentDate);
		// Both times are cut to the start of the day, so a plan started yesterday at 23:00 and
		// opened today at 01:00 gives 1.
		dayDiff = ThemeUtils.daysBetween(tempDate, currentDate);

		// Activity setup
		// Get the reading plan reference texts
		Resources res = this.getResources();
		// Looks up the array resource named exactly as the plan id; getIdentifier returns 0 when
		// there is none.
		TypedArray compTable = res.obtainTypedArray(
				getResources()
						.getIdentifier(planoId, "array", getPackageName()
				)
		);

		TypedArray ids = res.obtainTypedArray(R.array.apo_planochamada);
		selectedIndex = 0;
		// There is no break, so the last matching position wins; with no match the index stays 0.
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).contentEquals(planoId)) {
				selectedIndex = i;
			}
		}
		ids.recycle();


		setupViews(compTable);
		// Only its length was needed, so the table is recycled once the tabs exist.
		compTable.recycle();
		loadPlanoViews();

		// The ad view is created only without the no-ads purchase, which is why later lifecycle
		// methods check adView for null.
		if (!adsRemoved) {
			// Create the banner ad view
			adView = new AdView(this);
			adContainer.addView(adView);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adContainer.setBackgroundColor(Color.BLACK);
				}
			});
			adContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::maybeLoadBanner);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Load the menu
		getMenuInflater().inflate(R.menu.menu_plano, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	/**
	 * Menu actions; notification toggles write to two stores and notify backup, and the share
	 * action falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Home
			case R.id.action_home:
				returnToHome();
				return true;
				// Reset
			case R.id.action_resetplano:
				resetPlano();
				return true;
				// Enable notification
			case R.id.action_pushplanoon:
				schedulePlanoNotification(planoId,planoTitle,planoImage,true);
				// Enabling writes a boolean to the default preferences and the int "pushplanoF" to
				// "Options", which onCreate reads when a plan starts.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("NEW_pushplanoF", true);
				prefsEditor.putInt("pushplanoF", 1);
				editor.commit();
				prefsEditor.commit();
				backupManager.dataChanged();
				Snackbar.make(coordinator, getString(R.string.notificationsetup) + ": " + getString(R.string.on), Snackbar.LENGTH_LONG).show();
				return true;
				// Disable notification
			case R.id.action_pushplanooff:
				schedulePlanoNotification(planoId,planoTitle,planoImage,false);
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("NEW_pushplanoF", false).commit();
				prefsEditor.putInt("pushplanoF", 0);
				prefsEditor.commit();
				backupManager.dataChanged();
				Snackbar.make(coordinator, getString(R.string.notificationsetup) + ": " + getString(R.string.off), Snackbar.LENGTH_LONG).show();
				return true;
				// Share
			case R.id.action_share:
				ShareImageTask shareTask = new ShareImageTask();
				shareTask.execute();
				// Breaks instead of returning, so the final superclass call decides the return
				// value.
				break;
				// Info
			case R.id.action_planoinfo:
				Intent intent = new Intent(this, InfoAPOPlanoActivity.class);
				intent.putExtra("bibleoffline.newplano.PLANO", planoId);
				intent.putExtra("bibleoffline.newplano.PLANO_TITULO",planoTitle);
				intent.putExtra("bibleoffline.newplano.PLANO_IMAGE",planoImage);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				return true;
			case android.R.id.home:
				// The up arrow behaves like the back button.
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


	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Expands the app bar and shows a non-cancelable dialog on the UI thread, waits one second off
	 * it, then dismisses the dialog and calls sharePlanoImage back on the UI thread, so the header
	 * is captured after the expand request.
	 */
	class ShareImageTask extends AsyncTask<String, String, String> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... aurl) {

			// Short delay while the progress dialog is shown
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return "Done!";
		}

		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/


		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);

			progressDialog.dismiss();
			sharePlanoImage();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			appBar.setExpanded(true);

			progressDialog = new ProgressDialog(PlanosApoActivityAnimation.this);
			progressDialog.setMessage(getString(R.string.share_via));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}
	}
}
