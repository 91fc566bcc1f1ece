/*
 * Shows a reading plan that spreads chapters from a chosen starting book and chapter over a chosen
 * number of months, and lets the user tick off each day's chapters. The plan's start chapter,
 * start and end dates and duration live in the "Options" shared preferences. computeReadings and
 * loadReadings turn these into per-day arrays of comma-separated chapters, books and 0/1 flags,
 * taken from a one-row-per-chapter query on the "bible" table. onCreate opens the database and
 * fills the spinners before refreshPlan, loadReadings and showCheckBoxes run, because each reads
 * what the one before it stored. The menu moves the day index, checkbox clicks save flags, and a
 * button hands the day's first chapter to the main reading screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import database.BibleDatabaseHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.adapters2.ThemeUtils;

public class PlanoDefault extends AppCompatActivity {
	/**
	 * Action-view menu item whose TextView (menuDayText) shows the 1-based day on screen; both are
	 * set in onCreateOptionsMenu, so they stay null until the menu is built.
	 */
	MenuItem planMenuItem;
	TextView menuDayText;
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * firstRun mirrors the config_first preference, which onCreate sets to true after its first
	 * pass; bookSelectionPending swallows the book spinner's initial selection event so that event
	 * does not reset the chapter.
	 */
	Boolean adsPurchased, firstRun, bookSelectionPending;
	/**
	 * selectedBook, selectedChapter and selectedMonth are 0-based spinner positions written by the
	 * listeners below; currentIndex is the 0-based plan day on screen, and readingCount is the day
	 * count the menu uses to wrap it.
	 */
	Integer themeMode, news214Flag, version, selectedBook, selectedChapter, selectedMonth,readingCount,currentIndex;
	Boolean listenersReady;
	BibleDatabaseHelper database;
	Spinner chapterSpinner, bookSpinner, monthSpinner;
	String bookCode, versionName;
	Float fontSize;
	Integer chapter;
	/**
	 * One entry per plan day. plano_r_cap and plano_r_livro hold that day's chapter numbers and
	 * book codes as comma-separated lists in matching order. plano_r_sel holds one 0 or 1 per
	 * chapter, and all days are joined with semicolons in the i_plano_r_sel preference.
	 */
	String [] plano_r_cap, plano_r_livro, plano_r_sel, bookNames;
	/**
	 * Rebuilt by showCheckBoxes for the day shown; each box's view id is its position within that
	 * day.
	 */
	CheckBox[] checkboxes;
	private AdView adView;
	ArrayAdapter<Integer> chapterAdapter;
	private BackupManager backupManager;
	private FrameLayout adContainer;
	/**
	 * Becomes true once the banner load has started, so repeated layout passes start it only once.
	 */
	private Boolean bannerLoaded = false;
	LinearLayout stackedLayout;

	/**
	 * Makes the first chapter of the day shown the reader's current position in the cap, livro and
	 * ver preferences, then opens the main screen.
	 */
	private View.OnClickListener startReadingListener = new View.OnClickListener() { public void onClick(View v) { 
		try{
			// Only index 0 of each list is used, so a day holding chapters 5,6,7 of one book opens
			// at chapter 5.
			String[] stringCap = plano_r_cap[currentIndex].split(",");
			String[] stringLivro = plano_r_livro[currentIndex].split(",");
			prefsEditor.putInt("cap", Integer.parseInt(stringCap[0].toString())); 
			prefsEditor.putInt("ver", 1); 
			prefsEditor.putString("livro", stringLivro[0]); 
			prefsEditor.commit();
			backupManager.dataChanged();

			// escolheumenu defaults to 1, which picks the drawer variant of the main screen; any
			// other value keeps YourAppMainActivity.
			int menuPref = prefs.getInt("escolheumenu", 1);

			Intent i = new Intent(PlanoDefault.this, YourAppMainActivity.class);
			if (menuPref == 1) { i = new Intent(PlanoDefault.this, YourAppMainActivityDrawer.class); }
			startActivity(i);
		} catch (Exception e) {}
	}};

	/**
	 * Flips one chapter's flag for the day shown, then saves the flags of all days back to
	 * i_plano_r_sel.
	 */
	private View.OnClickListener checkboxListener = new View.OnClickListener() { public void onClick(View v) { 
		try{
			int count2, count3;
			String[] stringToEdit = plano_r_sel[currentIndex].split(",");

			String[] stringEdit = plano_r_sel[currentIndex].split(",");
			String[] stringCap = plano_r_cap[currentIndex].split(",");

			// A stored day can carry fewer flags than chapters; the copy pads the missing entries
			// with 0, so "1,0" for three chapters becomes "1,0,0" before the flip.
			if(stringToEdit.length < stringCap.length){
				stringToEdit = new String[stringCap.length];  		    			
				for (count2 =0; count2<stringCap.length; count2++) {
					if(count2 >= stringEdit.length) { stringToEdit[count2] = "0"; } else { stringToEdit[count2] = stringEdit[count2]; }

				}
			}

			for (count3 =0; count3<stringCap.length; count3++) {
				// The clicked view's id is the chapter's position in the day, as set in
				// showCheckBoxes, so it selects which flag to flip.
				if(count3==v.getId()) {
					if(stringToEdit[count3].contentEquals("0")) { stringToEdit[count3] = "1"; } else { stringToEdit[count3] = "0"; }
				} else{
					stringToEdit[count3] = stringToEdit[count3];
				}
			}

			Log.v("Planos", "-----------------> : "+v.getId());

			// The edited day is joined with commas into the shared array first, and only then are
			// all days joined with semicolons, so the saved string includes the change.
			plano_r_sel[currentIndex] = TextUtils.join(",", stringToEdit);
			String plano_r_sel_new = TextUtils.join(";", plano_r_sel);
			prefsEditor.putString("i_plano_r_sel", plano_r_sel_new); 
			prefsEditor.commit();
			backupManager.dataChanged();
		} catch (Exception e) {}
	}};

	/**
	 * Saves a new plan from the spinners. The start is now and the end is now plus (12 minus the
	 * month spinner position) months; the plan is then rebuilt and redrawn.
	 */
	private View.OnClickListener planoListener = new View.OnClickListener() { public void onClick(View v) { 
		try{ 
			prefsEditor.putString("plano_livro", ThemeUtils.getBookCode(selectedBook)); 
			// Spinner positions are 0-based while chapters start at 1. Month position 0 stores 12
			// months and position 3 stores 9, and onCreate turns the stored value back into a
			// position as 12 minus it.
			prefsEditor.putInt("plano_cap", selectedChapter+1); 
			prefsEditor.putInt("plano_month", 12-selectedMonth); 

			Calendar startCal_P = new GregorianCalendar();
			Date trialTimeStart = startCal_P.getTime();
			startCal_P.setTime(trialTimeStart);
			Calendar endCal_P = new GregorianCalendar();
			endCal_P.add(Calendar.MONTH, 12-selectedMonth);
			// daysBetween counts every started day, so twelve months from now gives 365 or 366.
			long numeroDeDias_P = daysBetween(startCal_P,endCal_P);
			prefsEditor.putInt("plano_inicial_dia", startCal_P.get(Calendar.DATE));
			prefsEditor.putInt("plano_inicial_mes", startCal_P.get(Calendar.MONTH));
			prefsEditor.putInt("plano_inicial_ano", startCal_P.get(Calendar.YEAR));

			prefsEditor.putInt("plano_final_dia", endCal_P.get(Calendar.DATE));
			prefsEditor.putInt("plano_final_mes", endCal_P.get(Calendar.MONTH));
			prefsEditor.putInt("plano_final_ano", endCal_P.get(Calendar.YEAR));
			prefsEditor.putString("plano_duracao", String.valueOf(numeroDeDias_P)); 
			prefsEditor.commit();
			backupManager.dataChanged();
		} catch (Exception e) {}
		// This runs even if the save above failed. computeReadings writes all-zero flags for the
		// new plan, loadReadings reads them back into the fields, and showCheckBoxes draws the
		// current day.
		computeReadings();
		loadReadings();
		try{
			showCheckBoxes(currentIndex, plano_r_cap[currentIndex], plano_r_livro[currentIndex], plano_r_sel[currentIndex]); 
		} catch (Exception e) {}
	}};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.context = this;
		backupManager = new BackupManager(this);
		this.prefs = getSharedPreferences("Options", MODE_PRIVATE);
		this.prefsEditor = this.prefs.edit();
		bookSelectionPending = true;
		listenersReady = true;

		bookCode = this.prefs.getString("livro","01O");
		chapter = this.prefs.getInt("cap", 1);
		version = this.prefs.getInt("ver", 1);	
		// fontSize becomes the checkbox text size in showCheckBoxes.
		fontSize = this.prefs.getFloat("fonte", 18.0F);	
		themeMode = this.prefs.getInt("modo", 0);
		news214Flag = this.prefs.getInt("news214", 0);
		adsPurchased = this.prefs.getBoolean("compra_noads", false);

		versionName = this.prefs.getString("versaob", getString(R.string.default_bible_version));
		// config_first stays false until onCreate completes once; refreshPlan uses it to decide
		// whether to seed the plan's flags.
		firstRun = this.prefs.getBoolean("config_first", false);

		//set theme from preferences
		if (themeMode >= 1) {
			// setTheme runs before super.onCreate and setContentView so that the inflated layout
			// uses it; mode 0 keeps the manifest theme.
			setTheme(ThemeUtils.getThemeForMode(themeMode, true));
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.plano_layout);

		database = new BibleDatabaseHelper(this);

		try {
			database.createDatabase();
		} catch (IOException ioe) {
			// Without the database nothing on this screen can work, so a failure here ends the
			// activity with an Error instead of being swallowed like the other failures in this
			// class.
			throw new Error("Unable to create database");
		}  

		database.openDatabase();

		// Spinner para selecionar livro
		bookSpinner = (Spinner) findViewById(R.id.book_spinner_plano);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ThemeUtils.getBookNamesResource(versionName), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bookSpinner.setAdapter(adapter);
		bookSpinner.setOnItemSelectedListener(new BookSelectedListener());
		String livroCorrente = this.prefs.getString("plano_livro","01O");

		Log.i("Planos", "Transaction status: ----->" + livroCorrente);

		// This selection later fires BookSelectedListener; with bookSelectionPending set, that
		// call only records the position and keeps the stored chapter.
		bookSpinner.setSelection(ThemeUtils.getBookIndex(livroCorrente)); 

		// Spinner para selecionar meses
		monthSpinner = (Spinner) findViewById(R.id.month_spinner_plano);
		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this, R.array.month_array, android.R.layout.simple_spinner_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthSpinner.setAdapter(adapter4);
		monthSpinner.setOnItemSelectedListener(new MonthSelectedListener());
		Integer mesCorrente = this.prefs.getInt("plano_month",12);
		// A stored 12 months maps to position 0 and 9 months to position 3; with nothing stored,
		// the default of 12 selects the first entry.
		monthSpinner.setSelection(12-mesCorrente);		

		// Spinner para selecionar capitulo
		populateChapterSpinner(livroCorrente);		 
		prepareReading(livroCorrente,this.prefs.getInt("plano_cap", 1),mesCorrente);

		// Botão para salvar o plano
		final Button botaoLe = (Button) findViewById(R.id.plano_save);
		botaoLe.setOnClickListener(planoListener);

		Log.v("Planos",String.valueOf(firstRun));
		try{ 
			// Before the first run this builds and stores an all-zero plan; on later runs it only
			// redraws the progress views, so saved ticks survive.
			refreshPlan(); 
		} catch (Exception e) {}

		// Set only after refreshPlan, so the first visit to this screen is the one that seeds
		// i_plano_r_sel.
		prefsEditor.putBoolean("config_first", true);
		prefsEditor.commit();   	
		backupManager.dataChanged();
		loadReadings();
		try{ 
			// After the plan ends, the day index can pass the number of loaded flag days; clamping
			// to the last day keeps the array reads below in range.
			if(plano_r_sel.length <= currentIndex) { currentIndex=plano_r_sel.length-1; } 
			showCheckBoxes(currentIndex, plano_r_cap[currentIndex], plano_r_livro[currentIndex], plano_r_sel[currentIndex]);
		} catch (Exception e) {}

		adContainer = findViewById(R.id.topPlanaltobases);
		// The ad view exists only while the no-ads purchase flag is false, which is why onPause,
		// onResume and onDestroy check adView for null.
		if (!adsPurchased) {
			// Create an ad.
			adView = new AdView(this);
			adContainer.addView(adView);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// Give the ad container a black background once an ad is shown.
					adContainer.setBackgroundColor(Color.BLACK);
				}
			});

			// Load the banner once the container has been laid out.
			adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadBannerOnce());
		}

		this.setTitle(getString(R.string.menu_plano_base));
	}

	/**
	 * Builds the menu and shows the current plan day in the action view of menu_plano_i, working
	 * out the day again from the stored start date.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{ 
			// Inflate the menu; this adds items to the action bar if it is present.
			MenuInflater inflater = this.getMenuInflater();
			inflater.inflate(R.menu.plano, menu);

			planMenuItem = menu.findItem(R.id.menu_plano_i);
			View planMenu = MenuItemCompat.getActionView(planMenuItem);
			menuDayText = (TextView)planMenu.findViewById(R.id.plan_menu_day);			

			// Preferences, editor and backup manager are fetched again here, replacing the ones
			// set in onCreate.
			backupManager = new BackupManager(this);
			this.prefs = getSharedPreferences("Options", MODE_PRIVATE);
			this.prefsEditor = this.prefs.edit();

			Calendar startCal = new GregorianCalendar();
			Date trialTimeStart = startCal.getTime();
			startCal.setTime(trialTimeStart);
			Calendar endCal = new GregorianCalendar();
			endCal.setTime(trialTimeStart);
			endCal.add(Calendar.MONTH, 12);
			int plano_inicial_dia = this.prefs.getInt("plano_inicial_dia", startCal.get(Calendar.DATE));
			int plano_inicial_mes = this.prefs.getInt("plano_inicial_mes", startCal.get(Calendar.MONTH));
			int plano_inicial_ano = this.prefs.getInt("plano_inicial_ano", startCal.get(Calendar.YEAR));
			int plano_final_dia = this.prefs.getInt("plano_final_dia", endCal.get(Calendar.DATE));
			int plano_final_mes = this.prefs.getInt("plano_final_mes", endCal.get(Calendar.MONTH));
			int plano_final_ano = this.prefs.getInt("plano_final_ano", endCal.get(Calendar.YEAR));

			Integer cap_correto = this.prefs.getInt("plano_cap", 1);
			String livro_correto = this.prefs.getString("plano_livro","01O");
			String plano_r_sel_sDup = this.prefs.getString("i_plano_r_sel", "0");

			Log.v("Planos","-----------------> : "+plano_r_sel_sDup);

			String Data_inicial_plano = plano_inicial_dia+"/"+(plano_inicial_mes+1)+"/"+plano_inicial_ano;
			String Data_final_plano = plano_final_dia+"/"+(plano_final_mes+1)+"/"+plano_final_ano;
			Log.v("Planos","-----------------> : "+Data_inicial_plano+" +++++ "+Data_final_plano);

			Calendar d1 = new GregorianCalendar();
			d1.set(plano_inicial_ano, plano_inicial_mes, plano_inicial_dia);
			Calendar d2 = new GregorianCalendar();
			d2.set(plano_final_ano,  plano_final_mes,  plano_final_dia);
			long numeroDeDias = daysBetween(d1,d2);    
			Calendar d3 = new GregorianCalendar();
			d3.setTime(d3.getTime());
			d3.add(Calendar.MILLISECOND, 1); // after d1, as in loadReadings
			// Same 0-based day index as in loadReadings: 0 on the start date and 1 a day later.
			currentIndex = (int) daysBetween(d1,d3)-1;
			// plano_r_sel is null if loadReadings never got as far as filling it; in that case the
			// index is shown unclamped.
			if(plano_r_sel != null && plano_r_sel.length <= currentIndex) { currentIndex=plano_r_sel.length-1; }
			// The index is shown 1-based, so index 0 reads as day 1.
			menuDayText.setText((currentIndex+1)+"° "+getString(R.string.plan_menu_day));	        	

			// Tint menu icons
			if (ThemeUtils.isDarkMode(themeMode)) {
				for (int k = 0; k < menu.size(); k ++) {
					Drawable icon = menu.getItem(k).getIcon();
					if (icon != null) {
						// mutate gives this icon its own drawable state, so the tint does not
						// carry over to other uses of the same drawable.
						icon.mutate();
						icon.setColorFilter(ContextCompat.getColor(this, R.color.menu_icon_tint), PorterDuff.Mode.SRC_ATOP);
					}
				}
			}
		} catch (Exception e) {}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		if(database != null) {      
			database.close();
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Next wraps from the last day (readingCount-1) to day 0, and previous wraps from day 0 to the
	 * last day; both clamp to the arrays before redrawing the boxes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_plano_c:
			try{ 
				// With readingCount 90, index 89 moves to 0 and index 10 moves to 11.
				if (currentIndex == readingCount-1) { currentIndex=0; } else { currentIndex=currentIndex+1; }
				if (currentIndex >= plano_r_cap.length) { currentIndex=plano_r_cap.length-1; }
				if (plano_r_sel.length <= currentIndex) { currentIndex = 0; }
				menuDayText.setText((currentIndex+1)+"° "+getString(R.string.plan_menu_day));
				Log.v("Planos","-----------------> Plano_Sel VO: "+plano_r_sel[currentIndex]+" - "+plano_r_livro[currentIndex]+" - "+plano_r_cap[currentIndex]);
				showCheckBoxes(currentIndex, plano_r_cap[currentIndex], plano_r_livro[currentIndex], plano_r_sel[currentIndex]);

			} catch (Exception e) {}
			return true;
		case R.id.menu_plano_v:
		case android.R.id.home:
			// Home calls onBackPressed and then still steps back one day, exactly as menu_plano_v
			// does.
			if (item.getItemId() == android.R.id.home) {
				this.onBackPressed();
			}
			try{ 
				if (currentIndex == 0) { currentIndex=readingCount-1; } else { currentIndex=currentIndex-1; }
				if (currentIndex >= plano_r_sel.length) { currentIndex=plano_r_sel.length-1; }
				menuDayText.setText((currentIndex+1)+"° "+getString(R.string.plan_menu_day));

				Log.v("Planos","-----------------> Plano_Sel VO: "+currentIndex);
				Log.v("Planos","-----------------> Plano_Sel VO: "+plano_r_sel[currentIndex]);
				Log.v("Planos","-----------------> Plano_Sel VO: "+plano_r_livro[currentIndex]);
				Log.v("Planos","-----------------> Plano_Sel VO: "+plano_r_cap[currentIndex]);

				showCheckBoxes(currentIndex, plano_r_cap[currentIndex], plano_r_livro[currentIndex], plano_r_sel[currentIndex]);

			} catch (Exception e) {}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Keeps the skip armed only until the initial selection event from setSelection arrives.
		bookSelectionPending = (selectedBook == null);
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(database != null) { 
			database.close();
		}
	}

	private void prepareReading(String Livro, Integer Cap, Integer Meses) {	
	}

	/**
	 * Replaces the contents of plano_scroll with one checkbox per chapter of the given day,
	 * followed by a start-reading button. The three strings are parallel comma-separated lists, so
	 * entry k of each describes checkbox k.
	 */
	private void showCheckBoxes(Integer currentIndex, String plano_r_cap_c, String plano_r_livro_c, String plano_r_sel_c) {

		final String[] cap = plano_r_cap_c.split(",");
		final String[] livro = plano_r_livro_c.split(",");
		final String[] sel = plano_r_sel_c.split(",");
		int count2;

		bookNames = ThemeUtils.getBookNames(versionName, context);
		checkboxes = new CheckBox[cap.length];
		stackedLayout = (LinearLayout) findViewById(R.id.plano_scroll);
		// Clearing the layout first means switching days replaces the list instead of adding to
		// it.
		stackedLayout.removeAllViews();

		for (count2 =0; count2<cap.length; count2++) {
			checkboxes[count2] = new CheckBox(this);
			checkboxes[count2].setTextSize(fontSize);

			checkboxes[count2].isFocusable();
			checkboxes[count2].setPadding(60, 0, 0, 0);
			// The id is the chapter's position in the day, and checkboxListener uses it to find
			// the flag, so ids restart at 0 on every day.
			checkboxes[count2].setId(count2);
			checkboxes[count2].setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)); 
			// The book code maps to an index into the book-name array of the current version, and
			// the chapter number is appended to that name.
			checkboxes[count2].setText(bookNames[ThemeUtils.getBookIndex(livro[count2])] + " " + cap[count2]);
			checkboxes[count2].setTypeface(null, Typeface.BOLD);	

			// A flag list shorter than the chapter list leaves the remaining boxes unchecked.
			if(count2 < sel.length){
				if(sel[count2].contentEquals("1")) { checkboxes[count2].setChecked(true); }
			}

			checkboxes[count2].setOnClickListener(checkboxListener);
			stackedLayout.addView(checkboxes[count2]);
		}

		// The button starts reading at the day's first chapter through startReadingListener.
		final Button newFileButton = new Button(this);
		newFileButton.setText(getString(R.string.plan_start_reading));
		newFileButton.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		newFileButton.setOnClickListener(startReadingListener);
		newFileButton.setGravity(Gravity.CENTER);
		stackedLayout.addView(newFileButton);

		if(chapter==null){ chapter = 1; }
	}

	/**
	 * Rebuilds the per-day chapter and book arrays from the stored plan, loads the saved flags
	 * into plano_r_sel, and sets currentIndex and readingCount for the menu. It splits the
	 * chapters the same way computeReadings does, but keeps the result in fields and stores
	 * nothing.
	 */
	private void loadReadings() {
		int index_cap, index_string, count;

		Calendar startCal = new GregorianCalendar();
		Date trialTimeStart = startCal.getTime();
		startCal.setTime(trialTimeStart);
		Calendar endCal = new GregorianCalendar();
		endCal.setTime(trialTimeStart);
		endCal.add(Calendar.MONTH, 12);
		// With no stored plan, the defaults describe a plan that starts today and ends twelve
		// months from now. Calendar.MONTH is 0-based, hence the +1 in the logged dates.
		int plano_inicial_dia = this.prefs.getInt("plano_inicial_dia", startCal.get(Calendar.DATE));
		int plano_inicial_mes = this.prefs.getInt("plano_inicial_mes", startCal.get(Calendar.MONTH));
		int plano_inicial_ano = this.prefs.getInt("plano_inicial_ano", startCal.get(Calendar.YEAR));
		int plano_final_dia = this.prefs.getInt("plano_final_dia", endCal.get(Calendar.DATE));
		int plano_final_mes = this.prefs.getInt("plano_final_mes", endCal.get(Calendar.MONTH));
		int plano_final_ano = this.prefs.getInt("plano_final_ano", endCal.get(Calendar.YEAR));

		Integer cap_correto = this.prefs.getInt("plano_cap", 1);
		String livro_correto = this.prefs.getString("plano_livro","01O");
		String plano_r_sel_sDup = this.prefs.getString("i_plano_r_sel", "0");

		Log.v("Planos","-----------------> : "+plano_r_sel_sDup);

		String Data_inicial_plano = plano_inicial_dia+"/"+(plano_inicial_mes+1)+"/"+plano_inicial_ano;
		String Data_final_plano = plano_final_dia+"/"+(plano_final_mes+1)+"/"+plano_final_ano;
		Log.v("Planos","-----------------> : "+Data_inicial_plano+" +++++ "+Data_final_plano);

		Calendar d1 = new GregorianCalendar();
		// set changes only the date fields, so d1 and d2 keep the current time of day; the
		// one-millisecond offset below relies on that.
		d1.set(plano_inicial_ano, plano_inicial_mes, plano_inicial_dia);
		Calendar d2 = new GregorianCalendar();
		d2.set(plano_final_ano,  plano_final_mes,  plano_final_dia);
		long numeroDeDias = daysBetween(d1,d2);
		Calendar d3 = new GregorianCalendar();
		d3.setTime(d3.getTime());
		// d3 can fall in the same millisecond as d1, which would count as no time passed; one
		// millisecond on keeps d3 after d1.
		d3.add(Calendar.MILLISECOND, 1);
		// The day index is 0-based. On the start date the count from d1 to now is 1, so the index
		// is 0.
		currentIndex = (int) daysBetween(d1,d3)-1;
		readingCount = (int) numeroDeDias;
		// After the plan's end the day index can exceed the day count, and readingCount is raised
		// to that index so menu wrapping can still reach it.
		if(currentIndex > readingCount){ readingCount = currentIndex; }

		try{ 			        	
			SQLiteDatabase db = database.getWritableDatabase();			    
			// First _id of the plan's start chapter, taken from its verse 1. If that chapter is
			// missing, getInt throws and the catch leaves the arrays as they were.
			Cursor c = db.query("bible", new String[]{"_id"}, "livro = ? and capitulo = ? and versiculo = '1'" , new String[]{String.valueOf(livro_correto), String.valueOf(cap_correto)}, null, null, null);
			c.moveToPosition(0);
			Integer idNumber = c.getInt(0);
			c.close();
			Log.v("Planos","id: "+idNumber);

			// Grouping by book and chapter yields one row per chapter from the start chapter
			// onward; column 1 is the chapter number and column 2 the book code.
			c = db.query("bible", new String[]{"_id,capitulo,livro"}, "_id >= ? group by livro,capitulo" , new String[]{String.valueOf(idNumber)}, null, null, null);

			int c_tamanho = c.getCount();	

			// A plan cannot have more days than chapters, so 30 chapters over 365 days shrinks to
			// 30 days of one chapter each.
			if((int) numeroDeDias > c_tamanho) {
				numeroDeDias = c_tamanho;
				readingCount = (int) numeroDeDias;
			}

			// Whole chapters per day, rounded down. For example, 10 chapters over 4 days gives
			// 10/4 = 2.5, so 2.
			int idNumberI = Float.valueOf(((float) c_tamanho)/numeroDeDias).intValue();   

			// Chapters left over after giving every day idNumberI. In the same example, 10 - 2*4 =
			// 2. Days with an index below this value take idNumberI+1 chapters;
			// later days take idNumberI.
			int idNumberD = c_tamanho-idNumberI*(int) numeroDeDias;

			int idNumberC = (int) numeroDeDias;
			// The arrays reach at least up to today's index so it can still be used after the plan
			// ends; the loop fills only as many days as the chapters need, and later slots stay
			// null apart from the last-slot fill below.
			if(currentIndex > idNumberC){ idNumberC = currentIndex; }

			plano_r_cap = new String[idNumberC];
			plano_r_livro = new String[idNumberC];

			index_cap = 0;
			index_string = 0;

			// The default "0" means no flags were ever stored, so a new flag array gets zeros
			// alongside the chapters; otherwise the stored string replaces it after the loop.
			if(plano_r_sel_sDup.contentEquals("0")) { plano_r_sel = new String[idNumberC]; }

			while (index_cap< c.getCount()) {
				// Days below idNumberD take one extra chapter. The cursor advances on every pass
				// here, with no per-step bound.
				if (index_string < idNumberD) {
					for (count = 0; count < idNumberI+1; count++) {
						c.moveToPosition(index_cap);

						if(count == 0)
						{ 
							if (index_cap < c.getCount() && index_string < plano_r_cap.length) {
								plano_r_cap[index_string] =  c.getString(1);
								plano_r_livro[index_string] =  c.getString(2);
								if(plano_r_sel_sDup.contentEquals("0")) { plano_r_sel[index_string] =  "0"; }
							}
						} 
						else 
						{

							Log.v("Planos","plano_r_cap.length = "+plano_r_cap.length+"  o:"+index_string+" Query2:"+c.getPosition()+" m:"+index_cap);
							if (index_cap <c.getCount() && index_string < plano_r_cap.length ) {
								Log.v("Planos","plano_r_cap.length = "+plano_r_cap.length+"  o:"+c.getString(1)+" Query2:"+c.getString(2));
								plano_r_cap[index_string] =  plano_r_cap[index_string] + "," + c.getString(1);
								plano_r_livro[index_string] =  plano_r_livro[index_string] + "," + c.getString(2);
								if(plano_r_sel_sDup.contentEquals("0")) { plano_r_sel[index_string] = plano_r_sel[index_string] + ",0"; }
							}
						}
						index_cap++;
					}
					// In the 10-chapter example, days 0 and 1 take three chapters each and days 2
					// and 3 take two, so 3+3+2+2 = 10.
					index_string++;
				} 
				else 
				{
					for (count = 0; count < idNumberI; count++) {
						if (index_cap < c.getCount()) {
							c.moveToPosition(index_cap);
							if(count == 0)
							{	
								if (index_cap < c.getCount() && index_string < plano_r_cap.length) {
									plano_r_cap[index_string] = c.getString(1);
									plano_r_livro[index_string] = c.getString(2);
									if(plano_r_sel_sDup.contentEquals("0")) { plano_r_sel[index_string] = "0"; }
								}
							} 
							else 
							{
								if (index_cap < c.getCount() && index_string < plano_r_cap.length) {
									plano_r_cap[index_string] = plano_r_cap[index_string] + "," + c.getString(1);
									plano_r_livro[index_string] = plano_r_livro[index_string] + "," + c.getString(2);
									if(plano_r_sel_sDup.contentEquals("0")) { plano_r_sel[index_string] = plano_r_sel[index_string] + ",0"; }
								}
							}
							index_cap++;
						}
					}
					index_string++;
				}
			}

			// If the loop left the last slot empty, it takes the previous day's entry so the last
			// reachable day has chapters; this needs at least two slots.
			plano_r_cap[plano_r_cap.length -1] = (plano_r_cap[plano_r_cap.length -1] == null)? plano_r_cap[plano_r_cap.length -2] : plano_r_cap[plano_r_cap.length -1];
			plano_r_livro[plano_r_livro.length -1] = (plano_r_livro[plano_r_livro.length -1] == null)? plano_r_livro[plano_r_livro.length -2] : plano_r_livro[plano_r_livro.length -1];

			if(!plano_r_sel_sDup.contentEquals("0")) {
				// Saved flags take priority over the zeros; their day count comes from the stored
				// string and can differ from the chapter arrays' length.
				plano_r_sel = plano_r_sel_sDup.split(";");
			}

			plano_r_sel[plano_r_sel.length -1] = (plano_r_sel[plano_r_sel.length -1] == null)? plano_r_sel[plano_r_sel.length -2] : plano_r_sel[plano_r_sel.length -1];
			c.close();

			// Closes the helper after the split; later queries call getWritableDatabase on it
			// again.
			database.close();

		} catch (Exception e) {Log.v("Planos",e.getMessage().toString());}
	}

	/**
	 * Fills the chapter spinner with 1..n, where n is the number of distinct chapters of the book,
	 * so chapters are assumed to run from 1 without gaps. It then selects the stored plan chapter,
	 * at position plano_cap - 1.
	 */
	private void populateChapterSpinner(String BibleBook) {
		int bkCount = 0; 
		Integer num[];
		try{ 
			SQLiteDatabase db = database.getWritableDatabase();
			Cursor c = db.query("bible", new String[]{"livro","capitulo","versiculo","texto"},"livro = ? group by capitulo" , new String[]{String.valueOf(BibleBook)}, null, null, null);
			bkCount = c.getCount();
			num = new Integer[bkCount];
			int  count = 0;
			while (count< bkCount) {
				num[count] = count+1;
				count++;
			}
			chapterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, num);
			chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			chapterSpinner = (Spinner) findViewById(R.id.chapter_spinner_plano);
			// The adapter and listener are replaced on every call, so selectedChapter always
			// refers to positions in the current book's list.
			chapterSpinner.setAdapter(chapterAdapter);

			// Implement listener for chapter spinner
			chapterSpinner.setOnItemSelectedListener(new ChapterSelectedListener());
			c.close();
			Integer cap = this.prefs.getInt("plano_cap", 1);
			chapterSpinner.setSelection(cap-1); 
		} catch (Exception e){}

	}

	/**
	 * Same as populateChapterSpinner but always selects chapter 1; it is used when the user picks
	 * a different book.
	 */
	private void populateChapterSpinnerFromStart(String BibleBook) {
		int bkCount = 0; 
		Integer num[];
		try{ 
			SQLiteDatabase db = database.getWritableDatabase();
			Cursor c = db.query("bible", new String[]{"livro","capitulo","versiculo","texto"},"livro = ? group by capitulo" , new String[]{String.valueOf(BibleBook)}, null, null, null);
			bkCount = c.getCount();
			num = new Integer[bkCount];
			int  count = 0;
			while (count< bkCount) {
				num[count] = count+1;
				count++;
			}
			chapterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, num);
			chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			chapterSpinner = (Spinner) findViewById(R.id.chapter_spinner_plano);
			chapterSpinner.setAdapter(chapterAdapter);

			// Implement listener for chapter spinner
			chapterSpinner.setOnItemSelectedListener(new ChapterSelectedListener());
			c.close();
			Integer cap = this.prefs.getInt("plano_cap", 1);
			chapterSpinner.setSelection(0); 
		} catch (Exception e){}

	}

	/**
	 * The first event after creation, or after a resume with no book recorded yet, only stores the
	 * position. Later picks reset the chapter to the first one and rebuild the chapter list for
	 * the new book.
	 */
	public class BookSelectedListener implements AdapterView.OnItemSelectedListener {  
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Log.v("Planos","Entrei no Listener LIVRO estado: "+pos);

			if(bookSelectionPending) {
				bookSelectionPending = false;
				selectedBook = pos;
			} else {  
				selectedChapter = 0;
				selectedBook = pos;
				populateChapterSpinnerFromStart(ThemeUtils.getBookCode(pos));		   
			}  
		}  
		public void onNothingSelected(AdapterView parent) { } 	  	
	}  

	public class ChapterSelectedListener implements AdapterView.OnItemSelectedListener {  
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Log.v("Planos","Entrei no Listener CAP estado: "+pos);
			// The position is 0-based; planoListener saves it plus one as the chapter number.
			selectedChapter = pos;		 
		}  
		public void onNothingSelected(AdapterView parent) { } 	  	
	}  

	public class MonthSelectedListener implements AdapterView.OnItemSelectedListener {  
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Log.v("Planos","Entrei no Listener Month estado: "+listenersReady);
			// planoListener stores 12 minus this position as the plan length in months.
			selectedMonth = pos;		 
		}  
		public void onNothingSelected(AdapterView parent) { } 	  	
	}  

	/**
	 * Counts whole-day steps from a copy of the start until the copy is no longer before the end,
	 * so any part of a day counts as a full day. From day 1 at 10:00 to day 3 at 11:00, the copy
	 * moves to day 2, day 3 and day 4 at 10:00, giving 3. An end at or before the start gives 0,
	 * and the loop runs once per day.
	 */
	public static long daysBetween(Calendar startDate, Calendar endDate) {
		Calendar date = (Calendar) startDate.clone();
		long daysBetween = 0;
		while (date.before(endDate)) {
			date.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	/**
	 * On the very first visit the flags are seeded with zeros; on later visits only the date and
	 * progress views are refreshed.
	 */
	private void refreshPlan() {
		if (!firstRun) {
			computeReadings();
		} else {
			updateProgressViews();
		}
	}

	/**
	 * Fills the date and progress views from the stored plan and saves a fresh all-zero flag
	 * string for every day in i_plano_r_sel, which clears earlier ticks. It splits the chapters
	 * the same way loadReadings does, but the chapter and book lists stay local and only the flags
	 * are saved.
	 */
	private void computeReadings() {
		TextView plano_inicial = (TextView)findViewById(R.id.plano_inicial);
		TextView plano_final = (TextView)findViewById(R.id.plano_final);
		TextView plano_duracao = (TextView)findViewById(R.id.plano_duracao);
		TextView plano_progresso_relativo = (TextView)findViewById(R.id.plano_progresso_relativo);
		TextView plano_porcentagem = (TextView)findViewById(R.id.plano_porcentagem);
		ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.plano_progresso_barra);

		int index_cap, index_string, count;

		Calendar startCal = new GregorianCalendar();
		Date trialTimeStart = startCal.getTime();
		startCal.setTime(trialTimeStart);
		Calendar endCal = new GregorianCalendar();
		endCal.setTime(trialTimeStart);
		endCal.add(Calendar.MONTH, 12);

		int plano_inicial_dia = this.prefs.getInt("plano_inicial_dia", startCal.get(Calendar.DATE));
		int plano_inicial_mes = this.prefs.getInt("plano_inicial_mes", startCal.get(Calendar.MONTH));
		int plano_inicial_ano = this.prefs.getInt("plano_inicial_ano", startCal.get(Calendar.YEAR));
		int plano_final_dia = this.prefs.getInt("plano_final_dia", endCal.get(Calendar.DATE));
		int plano_final_mes = this.prefs.getInt("plano_final_mes", endCal.get(Calendar.MONTH));
		int plano_final_ano = this.prefs.getInt("plano_final_ano", endCal.get(Calendar.YEAR));

		int progressoPorcentagem;

		Integer cap_correto = this.prefs.getInt("plano_cap", 1);
		String livro_correto = this.prefs.getString("plano_livro", "01O");

		String data_inicial = plano_inicial_dia+"/"+(plano_inicial_mes+1)+"/"+plano_inicial_ano;
		String data_final = plano_final_dia+"/"+(plano_final_mes+1)+"/"+plano_final_ano;

		Calendar d1 = new GregorianCalendar();
		d1.set(plano_inicial_ano, plano_inicial_mes, plano_inicial_dia);
		Calendar d2 = new GregorianCalendar();
		d2.set(plano_final_ano,  plano_final_mes,  plano_final_dia);
		long numeroDeDias = daysBetween(d1,d2);
		Calendar d3 = new GregorianCalendar();
		d3.setTime(d3.getTime());
		d3.add(Calendar.MILLISECOND, 1); // after d1, as in loadReadings
		// Days started since the start date; this is 1 on the start date itself, one more than the
		// 0-based index in loadReadings.
		long numeroDeDiasAtuais = daysBetween(d1,d3);

		plano_inicial.setText(data_inicial);
		plano_final.setText(data_final);
		plano_duracao.setText(String.valueOf(numeroDeDias));
		plano_progresso_relativo.setText(String.valueOf(numeroDeDiasAtuais));
		// Integer percentage of days started, so day 73 of 365 gives 7300/365 = 20.
		progressoPorcentagem = (int) ((100 * numeroDeDiasAtuais) / numeroDeDias);
		mProgressBar.setProgress(progressoPorcentagem);
		plano_porcentagem.setText((String.valueOf((100 * numeroDeDiasAtuais) / numeroDeDias)+"%"));

		try{
			SQLiteDatabase db = database.getWritableDatabase();
			Log.v("Planos","livro = '" + livro_correto + "' and capitulo = '"+ cap_correto +"' and versiculo = '1'");

			Cursor c = db.query("bible", new String[]{"_id"}, "livro = ? and capitulo = ? and versiculo = '1'" , new String[]{String.valueOf(livro_correto), String.valueOf(cap_correto)}, null, null, null);

			c.moveToPosition(0);
			Integer idNumber = c.getInt(0);
			c.close();

			c = db.query("bible", new String[]{"_id,capitulo,livro"}, "_id >= ? group by livro,capitulo" , new String[]{String.valueOf(idNumber)}, null, null, null);

			Log.v("Planos","_id >= '" + idNumber + "' group by livro,capitulo");

			int c_tamanho = c.getCount();
			Log.v("Planos","id total:"+String.valueOf(c.getCount()));

			// Same clamp as in loadReadings; the views are redrawn with the shorter duration, so
			// 10 chapters on day 5 shows 50%.
			if((int) numeroDeDias > c_tamanho) {
				numeroDeDias = c_tamanho;
				plano_duracao.setText(String.valueOf(numeroDeDias));
				plano_progresso_relativo.setText(String.valueOf(numeroDeDiasAtuais));
				progressoPorcentagem = (int) ((100 * numeroDeDiasAtuais) / numeroDeDias);
				mProgressBar.setProgress(progressoPorcentagem);
				plano_porcentagem.setText((String.valueOf((100 * numeroDeDiasAtuais) / numeroDeDias)+"%"));
			}

			// idNumberI chapters a day, with the first idNumberD days taking one chapter more, as
			// in loadReadings.
			int idNumberI = Float.valueOf(((float) c_tamanho)/numeroDeDias).intValue();
			int idNumberD = c_tamanho-idNumberI*(int) numeroDeDias;
			int idNumberC = (int) numeroDeDias;

			String plano_r_livro_c[] = new String[idNumberC];
			String plano_r_cap_c[] = new String[idNumberC];
			String plano_r_sel_c[] = new String[idNumberC];

			index_cap = 0;
			index_string = 0;

			Log.v("Planos","-----------------> Plano_Sel JOIN T: "+c_tamanho);
			Log.v("Planos","-----------------> Plano_Sel JOIN INT: "+numeroDeDias);
			Log.v("Planos","-----------------> Plano_Sel JOIN I: "+idNumberI);
			Log.v("Planos","-----------------> Plano_Sel JOIN D: "+idNumberD);
			Log.v("Planos","-----------------> Plano_Sel JOIN C: "+idNumberC);

			while (index_cap< c.getCount()) {
				if (index_string < idNumberD) {
					for (count = 0; count < idNumberI+1; count++) {
						c.moveToPosition(index_cap);

						if(count == 0)
						{
							if (index_cap < c.getCount() && index_string < idNumberC) {
								plano_r_cap_c[index_string] =  c.getString(1);
								plano_r_livro_c[index_string] =  c.getString(2);
								plano_r_sel_c[index_string] = "0";
							}
						}
						else
						{
							if (index_cap <c.getCount() && index_string < idNumberC ) {
								plano_r_cap_c[index_string] =  plano_r_cap_c[index_string] + "," + c.getString(1);
								plano_r_livro_c[index_string] =  plano_r_livro_c[index_string] + "," + c.getString(2);

								plano_r_sel_c[index_string] = plano_r_sel_c[index_string] + ",0";
							}
						}
						index_cap++;
					}
					index_string++;
				}
				else
				{
					for (count = 0; count < idNumberI; count++) {
						if (index_cap < c.getCount()) {
							c.moveToPosition(index_cap);
							if(count == 0)
							{
								if (index_cap < c.getCount() && index_string < idNumberC) {
									plano_r_cap_c[index_string] = c.getString(1);
									plano_r_livro_c[index_string] = c.getString(2);
									plano_r_sel_c[index_string] = "0";
								}
							}
							else
							{
								if (index_cap < c.getCount() && index_string < idNumberC) {
									plano_r_cap_c[index_string] = plano_r_cap_c[index_string] + "," + c.getString(1);
									plano_r_livro_c[index_string] = plano_r_livro_c[index_string] + "," + c.getString(2);
									plano_r_sel_c[index_string] = plano_r_sel_c[index_string] + ",0";
								}
							}
							index_cap++;
						}
					}
					index_string++;
				}
			}

			// Empty last slots take the previous day's value, matching loadReadings so both
			// produce the same day count.
			plano_r_sel_c[plano_r_sel_c.length -1] = (plano_r_sel_c[plano_r_sel_c.length -1] == null)? plano_r_sel_c[plano_r_sel_c.length -2] : plano_r_sel_c[plano_r_sel_c.length -1];
			plano_r_cap_c[plano_r_cap_c.length -1] = (plano_r_cap_c[plano_r_cap_c.length -1] == null)? plano_r_cap_c[plano_r_cap_c.length -2] : plano_r_cap_c[plano_r_cap_c.length -1];
			plano_r_livro_c[plano_r_livro_c.length -1] = (plano_r_livro_c[plano_r_livro_c.length -1] == null)? plano_r_livro_c[plano_r_livro_c.length -2] : plano_r_livro_c[plano_r_livro_c.length -1];
			c.close();

			String plano_r_sel_sCK = TextUtils.join(";", plano_r_sel_c);
			Log.v("Planos","-----------------> Plano_Sel JOIN: "+plano_r_sel_sCK);
			Log.v("Planos","-----------------> Plano_Sel RCAP: "+plano_r_cap_c[0]);

			// Replaces any saved ticks with zeros for the rebuilt plan.
			this.prefsEditor.putString("i_plano_r_sel", plano_r_sel_sCK);
			this.prefsEditor.commit();
			backupManager.dataChanged();
		} catch (Exception e) {}
	}

	/**
	 * Redraws only the date and progress views, clamping the duration to the chapter count as
	 * computeReadings does, and leaves the stored flags untouched.
	 */
	private void updateProgressViews() {
		try {
			TextView plano_inicial = (TextView)findViewById(R.id.plano_inicial);
			TextView plano_final = (TextView)findViewById(R.id.plano_final);
			TextView plano_duracao = (TextView)findViewById(R.id.plano_duracao);
			TextView plano_progresso_relativo = (TextView)findViewById(R.id.plano_progresso_relativo);
			TextView plano_porcentagem = (TextView)findViewById(R.id.plano_porcentagem);
			ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.plano_progresso_barra);

			Calendar startCal = new GregorianCalendar();
			Date trialTimeStart = startCal.getTime();
			startCal.setTime(trialTimeStart);
			Calendar endCal = new GregorianCalendar();
			endCal.setTime(trialTimeStart);
			endCal.add(Calendar.MONTH, 12);

			int plano_inicial_dia = this.prefs.getInt("plano_inicial_dia", startCal.get(Calendar.DATE));
			int plano_inicial_mes = this.prefs.getInt("plano_inicial_mes", startCal.get(Calendar.MONTH));
			int plano_inicial_ano = this.prefs.getInt("plano_inicial_ano", startCal.get(Calendar.YEAR));
			int plano_final_dia = this.prefs.getInt("plano_final_dia", endCal.get(Calendar.DATE));
			int plano_final_mes = this.prefs.getInt("plano_final_mes", endCal.get(Calendar.MONTH));
			int plano_final_ano = this.prefs.getInt("plano_final_ano", endCal.get(Calendar.YEAR));

			Integer cap_correto = this.prefs.getInt("plano_cap",1);
			String livro_correto = this.prefs.getString("plano_livro","01O");

			String data_inicial = plano_inicial_dia+"/"+(plano_inicial_mes+1)+"/"+plano_inicial_ano;
			String data_final = plano_final_dia+"/"+(plano_final_mes+1)+"/"+plano_final_ano;

			Calendar d1 = new GregorianCalendar();
			d1.set(plano_inicial_ano, plano_inicial_mes, plano_inicial_dia);
			Calendar d2 = new GregorianCalendar();
			d2.set(plano_final_ano,  plano_final_mes,  plano_final_dia);
			long numeroDeDias = daysBetween(d1,d2);
			Calendar d3 = new GregorianCalendar();
			d3.setTime(d3.getTime());
			d3.add(Calendar.MILLISECOND, 1); // after d1, as in loadReadings
			long numeroDeDiasAtuais = daysBetween(d1,d3);

			plano_inicial.setText(data_inicial);
			plano_final.setText(data_final);
			plano_duracao.setText(String.valueOf(numeroDeDias));
			plano_progresso_relativo.setText(String.valueOf(numeroDeDiasAtuais));
			mProgressBar.setProgress((int) ((100 * numeroDeDiasAtuais) / numeroDeDias));
			plano_porcentagem.setText((String.valueOf((100 * numeroDeDiasAtuais) / numeroDeDias)+"%"));

			SQLiteDatabase db = database.getWritableDatabase();
			Log.v("Planos","livro = '" + livro_correto + "' and capitulo = '"+ cap_correto +"' and versiculo = '1'");

			Cursor c = db.query("bible", new String[]{"_id"}, "livro = ? and capitulo = ? and versiculo = '1'" , new String[]{String.valueOf(livro_correto), String.valueOf(cap_correto)}, null, null, null);

			c.moveToPosition(0);
			Integer idNumber = c.getInt(0);
			c.close();

			c = db.query("bible", new String[]{"_id,capitulo,livro"}, "_id >= ? group by livro,capitulo" , new String[]{String.valueOf(idNumber)}, null, null, null);

			Log.v("Planos","_id >= '" + idNumber + "' group by livro,capitulo");

			int c_tamanho = c.getCount();
			Log.v("Planos","id total:"+String.valueOf(c.getCount()));

			if((int) numeroDeDias > c_tamanho) {
				numeroDeDias = c_tamanho;
				plano_duracao.setText(String.valueOf(numeroDeDias));
				plano_progresso_relativo.setText(String.valueOf(numeroDeDiasAtuais));
				mProgressBar.setProgress((int) ((100 * numeroDeDiasAtuais) / numeroDeDias));
				plano_porcentagem.setText((String.valueOf((100 * numeroDeDiasAtuais) / numeroDeDias)+"%"));
			}

			Float.valueOf(((float) c_tamanho)/numeroDeDias).intValue();
			c.close();
		} catch (Exception e) {}
	}

	/**
	 * The global layout listener fires on every layout pass and is never removed; the flag lets
	 * only the first pass start a load.
	 */
	private void loadBannerOnce() {
		if (!bannerLoaded) {
			bannerLoaded = true;
			loadBanner();
		}
	}

	/**
	 * The ad width in dp is the screen width in pixels divided by density, so 1080 px at density
	 * 2.625 gives 411 dp; that width goes into the adaptive anchored banner size for the current
	 * orientation.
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
	 * Sets the unit id and size on the ad view before loadAd; it is reached only through
	 * loadBannerOnce, so this runs at most once per activity.
	 */
	private void loadBanner() {
		// Create an ad request.
		AdSize adSize = getAdSize();
		adView.setAdUnitId(getString(R.string.admob_banner_1));
		adView.setAdSize(adSize);


		AdRequest adRequest =
				new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

}
