/*
 * Lets the user browse external storage from its root, pick a file, and import it as a SQLite
 * database into the app's own Bible database. Each listing fills two parallel lists, one of
 * display names and one of full paths, so a tapped row's position indexes both. Tapping a readable
 * directory relists it through showDirectory. Tapping a file asks for confirmation, then runs
 * ImportDatabaseTask, which copies the chosen file's "Bible" rows into the app's "bible" table and
 * writes a gzip copy of the app database to external files storage. Failures are reported through
 * the shared hasError flag, which onPostExecute reads to show an error or save the new version
 * name.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_pt_ra.R;

import database.BibleDatabaseHelper;
import app.adapters2.ThemeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class FileExploreActivity extends AppCompatActivity {

	BibleDatabaseHelper database;
	/**
	 * Kept in step with filePaths: entry i of each describes the same row, so the two lists must
	 * always be rebuilt together.
	 */
	private List<String> displayNames = null;
	private List<String> filePaths = null;

	/**
	 * Set on each row click, then read by the import dialog and by onPostExecute for the error
	 * title.
	 */
	File selectedFile;

	ListView fileList;

	private String rootPath = Environment.getExternalStorageDirectory().getPath();

	private TextView pathLabel;

 	/**
 	 * Theme mode from the "modo" preference; 0 keeps the layout's default theme.
 	 */
 	Integer mode;
	private BackupManager backupManager;
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Shared by the activity and ImportDatabaseTask: reset at the start of doInBackground and set
	 * by any failing step, including exportDatabaseCopy and progress updates.
	 */
	boolean hasError = false;
	final String logTag = "maintag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.context = this;
		backupManager = new BackupManager(this.context);

		prefs = getSharedPreferences("Options", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		mode = prefs.getInt("modo", 0);

		// setTheme has to run before super.onCreate and setContentView so the chosen theme applies
		// to the inflated views.
		if (mode >= 1) {

			setTheme(ThemeUtils.getThemeForMode(mode, Boolean.TRUE));

		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fileexplore);

		fileList = findViewById(R.id.ToastExampleListView1);

		database = new BibleDatabaseHelper(this);

		// A createDatabase failure ends the activity with an Error; openDatabase follows so the
		// helper is ready before any import.
		try {

			database.createDatabase();

		} catch (IOException ioe) {

			throw new Error("Unable to create database");
		}

		database.openDatabase();

		pathLabel = findViewById(R.id.pathLabel);
		pathLabel.setText(getString(R.string.location) + rootPath);

		displayNames = new ArrayList<>();
		filePaths = new ArrayList<>();

		File file = Environment.getExternalStorageDirectory();
		File newFile = new File(file, "/");
		File[] files = newFile.listFiles();


		// never true: the listing starts at the storage root
		if (!rootPath.equals(rootPath)) {
			displayNames.add(rootPath);
			filePaths.add(rootPath);
			displayNames.add("../");
			filePaths.add(newFile.getParent());
		}

		// Any exception while listing is swallowed, keeping whatever entries were already added.
		try {
	    if (files != null) { 
		for (int i = 0; i < files.length; i++) {
			File newFile2 = files[i];

			filePaths.add(newFile2.getPath());
			if (newFile2.isDirectory()) {
				displayNames.add(newFile2.getName() + "/");
			} else {
				displayNames.add(newFile2.getName());
			}
		    }
		}
		} catch (Exception ignored) {
		}

		ArrayAdapter<String> fileList1 = new ArrayAdapter<>(this, R.layout.row, displayNames);
		fileList.setAdapter(fileList1);


		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// arg2 is the row position; it indexes filePaths because both lists are filled in
				// the same order.
				selectedFile = new File(filePaths.get(arg2));

				if (selectedFile.isDirectory()) {
					if (selectedFile.canRead()) {

						showDirectory(filePaths.get(arg2));

					} else {

						// An unreadable directory only shows an alert whose OK button just closes
						// it.
						new AlertDialog.Builder(FileExploreActivity.this)
								.setIcon(R.drawable.ic_alert_red_48dp)
								.setTitle("[" + selectedFile.getName() + "] " +
										getString(R.string.error_cannot_understand))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).show();
					}

				} else {

					new AlertDialog.Builder(FileExploreActivity.this)
							.setIcon(R.drawable.ic_alert_red_48dp)
							.setTitle(getString(R.string.importbible))
							.setMessage(getString(R.string.importbible) +
									" " + selectedFile.getName() + " " + getString(R.string.importbible_question) )
					.setPositiveButton(getString(R.string.importbible), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									ImportDatabaseTask importTask = new ImportDatabaseTask();
									// The absolute path is opened as the source database; the bare
									// name later becomes part of the saved version name and the
									// export file name.
									importTask.execute(selectedFile.getAbsolutePath(), selectedFile.getName());

								}
							}).setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							dialog.dismiss();
						}
					}).show();
				}
			}
		});

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {

		if (database != null)
			database.close();

		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();
	}


	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onStop() {

		super.onStop();
	}


	/**
	 * Replaces both lists with a fresh listing of the given directory and swaps in a new adapter.
	 * The parameter shadows the field, so this.rootPath is the storage root. Except at "/", rows 0
	 * and 1 are that root and "../" pointing to the parent, so a directory's own entries start at
	 * position 2.
	 */
	private void showDirectory(String rootPath) {

		pathLabel.setText(getString(R.string.location) + rootPath);

		displayNames = new ArrayList<>();
		filePaths = new ArrayList<>();

		File file = new File(rootPath);
		File[] files = file.listFiles();


		if (!rootPath.equals("/")) {
			displayNames.add(this.rootPath);
			filePaths.add(this.rootPath);
			displayNames.add("../");
			filePaths.add(file.getParent());
		}


		// listFiles returns null when the directory cannot be listed; then only the navigation
		// rows appear.
		if (files != null) {
		for (int i = 0; i < files.length; i++) {
			File newFile2 = files[i];
			filePaths.add(newFile2.getPath());

			if (newFile2.isDirectory()) {
				displayNames.add(newFile2.getName() + "/");
			} else {
				displayNames.add(newFile2.getName());
			}
		}
		}


		ArrayAdapter<String> fileList1 = new ArrayAdapter<>(this, R.layout.row, displayNames);
		fileList.setAdapter(fileList1);
	}


    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

	/**
	 * Reads the app database file named by R.string.sqlite_name from the databases directory and
	 * writes it gzip-compressed under the external files directory as versions/sqlite_ plus
	 * fileName plus ".jpg". Errors set hasError instead of throwing; every path returns false.
	 */
	public boolean exportDatabaseCopy(String fileName) {

		if (isStorageMounted()) {

			String fileName2 = getFilesDir().getPath();
			// Goes up one level from the files directory: a files path ending in /files becomes
			// the sibling /databases/ folder followed by the database name.
			fileName2 = fileName2.substring(0, fileName2.lastIndexOf("/")) + "/databases/" + getString(R.string.sqlite_name);

			InputStream is = null;

			try {
				is = new FileInputStream(fileName2);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				hasError = true;
			}

			// mkdirs creates the versions folder and any missing parents, and simply returns false
			// when it already exists.
			new File(getApplicationContext().getExternalFilesDir(null).getPath() + "/" + getPackageName() + "/versions/").mkdirs();

			fileName2 = getApplicationContext().getExternalFilesDir(null).getPath() + "/" + getPackageName() + "/versions/sqlite_" + fileName + ".jpg";

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName2);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				hasError = true;
			}


			GZIPOutputStream gos = null;
			try {
				gos = new GZIPOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = is.read(buffer)) > 0)
					gos.write(buffer, 0, len);
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}

			// Flushing and closing the gzip stream writes its trailer; the input stream is closed
			// last.
			try {
				gos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}

			try {
				gos.close();
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				hasError = true;
			}

		} else {
			hasError = true;
		}

		return false;
	}


	/**
	 * args[0] is the source database path and args[1] its file name. onPreExecute shows a
	 * horizontal progress dialog, doInBackground copies the rows and publishes percentages,
	 * onProgressUpdate moves the bar, and onPostExecute dismisses it and reports the result.
	 */
	class ImportDatabaseTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private int progress = 0;
		String fileName;

		@Override
		protected String doInBackground(final String... args) {

			SQLiteDatabase db = null;
			hasError = false;

			try {

				File file = new File(args[0]);

				fileName = args[1];

				// If the file cannot be opened as a database, hasError is set and the task ends
				// early; onPostExecute still dismisses the dialog and shows the error.
				db = SQLiteDatabase.openOrCreateDatabase(file, null);

			} catch (Exception e) {
				hasError = true;
				return null;
			}

			try {

				Cursor cursor = null;

				String[] projection1 = {"Book", "Chapter", "Verse", "Scripture"};

				cursor = db.query("Bible", projection1, null, null, null, null, null);

				Log.v("FILEEXPLORER", "Tamanho da Query: " + cursor.getCount());

				// A source table with fewer than 7000 rows counts as a failed import, and the app
				// table is left as it was.
				if ((cursor.getCount()) < 7000) {
					hasError = true;
				} else {

					SQLiteDatabase db2 = database.getWritableDatabase();

					if (db2 != null) {

						DatabaseUtils.InsertHelper ih1 = new DatabaseUtils.InsertHelper(db2, "bible");
						// The delete and all inserts share one transaction: an exception skips
						// setTransactionSuccessful, so endTransaction rolls back and the old rows
						// remain.
						db2.beginTransaction();
						try {
						db2.delete("bible", null, null);

						SQLiteStatement stmt1 = null;

						db2.setLockingEnabled(false);
						// The bind indexes below give the column order: chapter, position, book
						// code, text, verse.
						String str1 = "INSERT INTO bible VALUES (?,?,?,?,?);";
						stmt1 = db2.compileStatement(str1);

						for (int i = 0; i < cursor.getCount(); i++) {

							cursor.moveToPosition(i);

							// Book is 1-based, so book 1 uses getBookCode index 0. Integer.valueOf
							// throws on a non-numeric value, and the outer catch turns that into
							// hasError.
							int numero_capitulo_int = Integer.valueOf(cursor.getString(0));
							String numero_capitulo = ThemeUtils.getBookCode(numero_capitulo_int - 1);
							int capitulo = Integer.valueOf(cursor.getString(1));
							int versiculo = Integer.valueOf(cursor.getString(2));
							// The 1-based position of the row in the source cursor, bound as the
							// second column, which is later queried as _id.
							int posicao = i + 1;
							String texto = cursor.getString(3);

							stmt1.clearBindings();

							stmt1.bindLong(1, capitulo);
							stmt1.bindLong(2, posicao);
							stmt1.bindString(3, numero_capitulo);
							stmt1.bindString(4, texto);
							stmt1.bindLong(5, versiculo);
							stmt1.execute();


							// Whole percent of rows done before this one: with 31102 rows, i =
							// 15551 gives 1555100 / 31102 = 50. The last row uses count minus one,
							// so the value stays below 100.
							publishProgress("" + (i * 100) / cursor.getCount());

						}

						db2.setTransactionSuccessful();
						} finally {
						db2.endTransaction();
						}
						db2.setLockingEnabled(true);
						ih1.close();

						// Counts the rows in the app table after the commit; only an exact match
						// with the source count triggers the export copy.
						Cursor importedCursor = db2.query("bible", new String[]{"capitulo", "_id", "livro", "texto", "versiculo"}, null, null, null, null, null);

						if ((importedCursor.getCount()) == (cursor.getCount())) {
							exportDatabaseCopy(fileName);
						} else {
							hasError = true;
						}
						importedCursor.close();
					}
				}
				cursor.close();


			} catch (SQLException e) {
				hasError = true;
			} catch (Exception e) {
				hasError = true;
			}

			// The source database is closed whatever happened before, and close failures are
			// ignored.
			if (db != null) {
				try {
					db.close();
				} catch (Exception ignore) {
				}
			}

			return null;
		}


		@Override
		protected void onCancelled(String result) {
			Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + result);
			progressDialog.dismiss();
		}


		@Override
		protected void onPostExecute(String result) {

			try {

				progressDialog.dismiss();

				// hasError holds the outcome from doInBackground and any failed progress update.
				if (hasError) {

					new AlertDialog.Builder(FileExploreActivity.this)
							.setIcon(R.drawable.ic_alert_red_48dp)
							.setTitle("[" + selectedFile.getName() + "] ")
							.setMessage(getString(R.string.error_import_bible))
				    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();

				} else {

					// Both preferences get "sqlite_" plus the imported file name, the same prefix
					// as the export file. commit writes synchronously before dataChanged requests
					// a backup.
					prefsEditor.putString("versaob", "sqlite_" + fileName);
					prefsEditor.putString("sqlite", "sqlite_" + fileName);

					prefsEditor.commit();

					backupManager.dataChanged();
				}

			} catch (Exception e) {
				hasError = true;
			}
		}

		@Override
		protected void onProgressUpdate(String... args) {

			try {
				// args[0] is the percentage string from publishProgress; a parse failure sets
				// hasError.
				progressDialog.setProgress(Integer.parseInt(args[0]));

			} catch (Exception e) {
				hasError = true;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(FileExploreActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back can close the dialog, and the empty cancel listener does nothing more, so the
			// import keeps running after it closes.
			progressDialog.setCancelable(true);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog.setMessage(getString(R.string.importing));
			progress = 0;

			if (progressDialog != null) {
				progressDialog.show();
			}

			progressDialog.setOnCancelListener(dialog -> {
			});
		}
	}
}
