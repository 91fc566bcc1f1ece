/*
 * Offers a dialog for choosing a Bible version to install as the second pane of split-screen
 * reading. onCreate builds "code;display;name;source" entries from a string array plus any
 * "sqlite_" files in the external versions folder. It keeps only the entries whose "<code>.jpg"
 * file exists, or the one at index 1, and lists them as "display - name" rows. Tapping a row calls
 * installVersion, which unzips the chosen source to databases/second.split, records the choice in
 * preferences, notifies backup, and reopens the main screen with the "classw" extra set to
 * "splitscreen".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import app.adapters2.ThemeUtils;

public class LangSplitDialogActivity extends Activity {
	String[] displayNames;
	String[] versionCodes;
	String[] versionNames;
	String[] versionSources;
	Integer[] available;
	int entryCount;
	List<String> entryNames;
	List<String> entryFiles;
	List<String> entryLangs;
	int selectedIndex;
	String savedVersion;
	Integer mode;
	boolean splitChecked;
	int scanCount;
	int loadCount;
	Integer defaultFlag;
	int savedIndex;
	boolean splitInstalled;
	private BackupManager backupManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Both strings are lowercased and NFD-normalized, then stripped of combining marks, so
	 * accented and unaccented forms match. Matches are found in the normalized text, but span
	 * length and the next search start use the original term's length. For example, "Robin" in
	 * "robin hood" is found at 0 and colored over 0 to 5.
	 */
	private Spannable highlightMatches (String text, String highlightText, int color) {
		Spannable WordtoSpan = new SpannableString(text);
		int beginPos = 0;
		//Normalize text
		String str_aux = text.toLowerCase();
		String strNorm =
				Normalizer.normalize(str_aux,
						Normalizer.Form.NFD);
		strNorm = strNorm.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
		String str_aux2 = highlightText.toLowerCase();
		String strNorm2 =
				Normalizer.normalize(str_aux2,
						Normalizer.Form.NFD);
		strNorm2 = strNorm2.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
		//Sets the range when it finds
		for (int end; (end = strNorm.indexOf(strNorm2, beginPos)) >= 0; beginPos = end + highlightText.length()) {
			ForegroundColorSpan fcs = new ForegroundColorSpan(color);
			WordtoSpan.setSpan(fcs, end, end + highlightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return WordtoSpan;
	}

	private class LanguageAdapter extends ArrayAdapter<String> {
		String[] items;
		LayoutInflater inflater;
		public LanguageAdapter(Context context, int resource, int textViewResourceId, String[] items) {
			super(context, resource, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A fresh row is inflated for every position, and convertView is not reused.
			View row=inflater.inflate(R.layout.listversions, null,false);
			//Searched text
		    TextView textView=(TextView)row.findViewById(R.id.textv);
		    //Complete text
		    textView.setText(items[position]);
			Spannable WordtoSpan = highlightMatches(textView.getText().toString(), "robin", Color.RED);
			try {
				// Bolds from the start to the first "-". For "NVI - Nova", that is "NVI ". If the
				// row has no "-", indexOf returns -1, setSpan throws, and the row is shown without
				// bold.
				WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, textView.getText().toString().indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			}
			//Change the colors
			textView.setText(WordtoSpan);
		return row;
	}

	}

	/**
	 * arquivoInstalado is the tapped list position plus one. sigla is the version code, used for
	 * the file name and saved preference, and versao is the saved display name.
	 */
	private void installVersion(int arquivoInstalado, String sigla, String versao) {
		InputStream is = null;
		GZIPInputStream gzis = null;
		OutputStream os = null;
		try {
			//assets
			// The first listed row, position 0, reads the bundled gzip asset. Every other row
			// reads "<code>.jpg" from the external versions folder.
			if (arquivoInstalado == 1) {
				is = this.getApplicationContext().getAssets().open(getString(R.string.default_version_path));
				//External files dir
			} else {
				is = new FileInputStream(
						getExternalFilesDir(null).getPath()
								+ "/" + this.getPackageName() + "/versions/" + sigla + ".jpg");
			}
			gzis = new GZIPInputStream(is);
			// Swaps the files directory's last segment for "databases". For example,
			// ".../pkg/files" becomes ".../pkg/databases/".
			String currentDB = getFilesDir().getPath();
			int str = currentDB.lastIndexOf("/");
			String stripped = currentDB.substring(0, str);
			String database_path = stripped + "/databases/";
			os = new FileOutputStream(database_path + "second.split");
			int read = 0;
			byte[] bytes = new byte[1024];
			// Copies the decompressed bytes in 1 KB chunks until read signals end of stream with
			// -1.
			while ((read = gzis.read(bytes)) > 0) {
				os.write(bytes, 0, read);
			}
			os.flush();
			os.close();
			gzis.close();
			File dir = new File(database_path);
			dir.listFiles();
			prefsEditor.putString("versaosplitCOD", sigla);
			prefsEditor.putString("versaosplitNAME", versao);
			prefsEditor.putBoolean("split", true);
			// The synchronous commit stores the preferences before the main screen is started and
			// reads them.
			prefsEditor.commit();
			backupManager.dataChanged();

			//Open the main screen in split mode
			int menuSelected = prefs.getInt("escolheumenu", 1);
			Intent intent = new Intent(LangSplitDialogActivity.this,
					YourAppMainActivity.class);
			if (menuSelected == 1)
				intent = new Intent(LangSplitDialogActivity.this,
						YourAppMainActivityDrawer.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("classw", "splitscreen");
			startActivity(intent);
		} catch (Exception e) {
			try {
				Snackbar snackbar = Snackbar
						.make(findViewById(android.R.id.content), getString(R.string.dialogerrordatabase), Snackbar.LENGTH_LONG);
				snackbar.show();
			} catch (Exception ex) {
			}

		} finally {
			// Runs on both success and failure. Each close is guarded on its own, so one failing
			// close does not stop the others.
			try { if (os != null) os.close(); } catch (Exception e) { }
			try { if (gzis != null) gzis.close(); } catch (Exception e) { }
			try { if (is != null) is.close(); } catch (Exception e) { }
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		backupManager = new BackupManager(this);
		prefs = getSharedPreferences("Options",Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		mode = prefs.getInt("modo", 0);
		splitInstalled = prefs.getBoolean("split", false);
		// Version code used to preselect the entry matching the reader's current version.
		savedVersion = prefs.getString("versaob", getString(R.string.dialogpadrao));
		defaultFlag = 0;
		scanCount = 0;
		loadCount = 0;
		splitChecked = false;
		// As in other screens, the theme is set before super.onCreate so the dialog layout picks
		// it up.
		if (mode >= 1) setTheme(ThemeUtils.dialogThemeForMode(mode,true));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.langsplitdialog);
		((TextView)findViewById(R.id.dialogtitulo)).setTextColor(ThemeUtils.getColorFromAttr(this, R.attr.tema_dialogo_titulo));
		if (mode == 1 || mode == 15) {
			((LinearLayout)findViewById(R.id.linear)).
					setBackgroundColor(Color.BLACK);
		}

		List<String> aListVersions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.lista_versoes)));

		File directory = new File(getExternalFilesDir(null), "/" + this.getPackageName() + "/versions/");
		File[] files = directory.listFiles();

		if (files != null) {
			boolean sqlite_once = false;
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				Log.v("Sqlite",f.getName());
				// For a file such as "sqlite_kjv.jpg", this adds code "sqlite_kjv", display
				// "Bíblia Sqlite: kjv" (characters 7 up to the 4-character extension), and source
				// "Sqlite". Only the first match also adds the "0;Sqlite;0;Sqlite" header entry.
				if (f.getName().startsWith("sqlite_")) {
					Log.v("Sqlite","Entrei para atualizar Sqlite");
					if (!sqlite_once) {
						aListVersions.add(0 + ";" + "Sqlite" + ";" + 0 + ";" + "Sqlite");
						sqlite_once = true;
					}
					aListVersions.add(f.getName().substring(0, f.getName().length() -4)
							+ ";" + "Bíblia Sqlite: " + f.getName().substring(7, f.getName().length() -4)+";"
							+ f.getName().substring(0, f.getName().length() -4) +";"+ "Sqlite");
				}
			}
		}
		//Convert list to array
		String[] aListVers = new String[aListVersions.size()];
		aListVersions.toArray(aListVers);
		entryCount = aListVers.length;
		displayNames = new String[entryCount];
		versionCodes = new String[entryCount];
		available = new Integer[entryCount];
		versionNames = new String[entryCount];
		versionSources = new String[entryCount];
		for (int i = 0; i < entryCount; i++) {
			// Every entry must have at least four ";"-separated fields, or indexing split[3]
			// throws and onCreate fails.
			String[] split = aListVers[i].split(";");
			displayNames[i] = split[1];
			versionCodes[i] = split[0];
			versionNames[i] = split[2];
			versionSources[i] = split[3];
			// If several codes match, the last one wins. With no match, savedIndex and
			// selectedIndex stay at their default of 0.
			if (versionCodes[i].contentEquals(savedVersion)) {
				savedIndex = i;
				selectedIndex = i;
			}
			// Index 1 is always treated as available even without a file. Every other entry,
			// including the Sqlite header, needs "<code>.jpg" in the versions folder.
			if (! new File(getExternalFilesDir(null),
					"/" + this.getPackageName() + "/versions/" + versionCodes[i] + ".jpg").exists() && i != 1) {
				available[i] = 0;
			} else {
				available[i] = 1;
			}
		}

		//List of the available versions
		entryNames = new ArrayList<String>();
		entryFiles = new ArrayList<String>();
		entryLangs = new ArrayList<String>();
		// These three lists are parallel and hold only available entries, so a row position
		// indexes all three directly.
		for (int i = 0; i < displayNames.length; i++) {
			if (available[i] == 1) {
				entryNames.add(displayNames[i]
						+ " - " + versionNames[i]);
				//Get versions
				entryFiles.add(versionCodes[i]);
				entryLangs.add(versionNames[i]);
			}
		}

		String[] array = entryNames.toArray(new String[entryNames.size()]);
		ListView lv=(ListView)findViewById(R.id.textv);
		lv.setAdapter(new LanguageAdapter(getApplicationContext(), R.layout.listversions,R.id.textv,array));
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 becomes arquivoInstalado 1, which reads the bundled asset. That row is the
				// first available entry, which may come from full-list index 0 or index 1.
				installVersion(position + 1, entryFiles.get(position), entryLangs.get(position));
			}
		});

	}

}
