/*
 * Lets a signed-in Firebase user copy the app's "Options" SharedPreferences to a per-user file in
 * Firebase Storage and restore them from it. onCreate fetches that file's metadata, and its
 * presence decides three things: whether backup asks before overwriting, whether restore does
 * anything at all, and which date is shown. Upload flattens every preference value to a string
 * inside one JSON object. Restore downloads that JSON and RestoreTask writes back only the keys
 * whose names contain known fragments, picking each value's type from the key name. A banner ad is
 * created unless the no-ads purchase flag is set, and it is loaded once after the first layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.adapters2.ThemeUtils;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupActivity extends AppCompatActivity {

    //Dialogs
    private ProgressDialog uploadDialog;
    /**
     * Created in RestoreTask.onPreExecute and dismissed either by the task or by the
     * download-failure path. It is still null before the first restore starts.
     */
    private ProgressDialog downloadDialog;
    private ProgressBar progressBar;
    private String logTag = "Firebase";
    private TextView titleView, nameView, emailView, dateView;
    private LinearLayout contentLayout;
    private Button backupButton;
    private Button restoreButton;
    private FirebaseAuth auth;
    private StorageReference rootRef;
    /**
     * The per-user backup file, set in onCreate only when a user is signed in; both upload and
     * download go through it.
     */
    private StorageReference fileRef;
    /**
     * Non-null only once the backup file is known to exist. It is set by the metadata lookup or by
     * a successful upload, and both button listeners branch on it.
     */
    private StorageMetadata metadata;
    private SharedPreferences prefs;
    private BackupManager backupManager;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Holds the serialized JSON from the most recent uploadBackup call.
     */
    byte[] backupBytes;
    private Context appContext;
    Integer mode;
    Boolean noAds;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * The global layout listener fires on every layout pass, so this flag makes sure the ad is
     * requested only on the first one.
     */
    private Boolean bannerLoaded = false;

    private void showBannerOnce() {
        if (bannerLoaded) return;
        bannerLoaded = true;
        loadBanner();
    }

    /**
     * Does nothing while metadata is null, which covers both no backup found and a lookup that has
     * not finished yet. Otherwise it asks for confirmation, because restoring overwrites local
     * values for every key it writes back.
     */
    private View.OnClickListener restoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (metadata != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
                builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        restoreBackup();
                    }
                });
                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setTitle(R.string.data_backup_title);
                builder.setMessage(R.string.data_backup_warning);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    /**
     * Uploads at once when no backup is known. When one exists it confirms first, because putBytes
     * replaces the stored file.
     */
    private View.OnClickListener backupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (metadata == null) {
                //no existing backup
                uploadBackup();
            } else {
                //existing backup... confirm dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
                builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        uploadBackup();
                    }
                });
                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                builder.setTitle(R.string.data_override_title);
                builder.setMessage(R.string.data_override_warning);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    /**
     * Receives the downloaded JSON as its single argument and writes the recognised keys into
     * prefsEditor off the UI thread. It publishes the percentage of keys processed to
     * downloadDialog.
     */
    class RestoreTask extends AsyncTask<String, String, String> {

        private boolean finished = false;
        private int count = 0;

        @Override
        protected String doInBackground(String... arg) {
            String json = arg[0];
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray Jname = obj.names();
                JSONArray Jvalue = obj.toJSONArray(Jname);
                // Jname and Jvalue are parallel, because toJSONArray returns values in the order
                // of the names passed in, so index i pairs a key with its value. An empty object
                // makes names() null, which throws here and ends in the catch as a restore error.
                for (int i = 0; i < obj.names().length(); i++) {
                    String key = Jname.get(i).toString();
                    String value = Jvalue.get(i).toString();
                    // Counts the keys done before this one. For example, index 3 of 8 keys gives
                    // 300/8 = 37. The loop never reaches 100; onPostExecute sets that.
                    int percentagem = (i * 100)/obj.names().length();
                    publishProgress(""+percentagem);
                    // String-typed keys, matched by substring anywhere in the name. A key that
                    // matches none of the groups below is not restored.
                    if (key.contains("cores_") || key.contains("anotacoes_") || key.contains("bookmark_") || key.contains("plano_livro") || key.contains("i_plano_r_sel") || key.contains("plano_duracao") || key.contains("MarkerAmarelo") || key.contains("MarkerVermelho") || key.contains("MarkerVerde") || key.contains("MarkerAzul") || key.contains("MarkerLaranja") || key.contains("MarkerRosa") || key.contains("MarkerRoxo") || key.contains("namemarker_")) {
                        prefsEditor.putString(key, value);
                    }
                    // Integer-typed keys. A value that is not a valid integer throws
                    // NumberFormatException, which jumps to the catch before commit, so nothing
                    // from this restore is saved.
                    if (key.contains("readtotal_") || key.contains("plano_inicial_dia") || key.contains("plano_inicial_mes") || key.contains("plano_inicial_ano") || key.contains("plano_final_dia") || key.contains("plano_final_mes") || key.contains("plano_final_ano") || key.contains("plano_cap") || key.contains("plano_month")) {
                        prefsEditor.putInt(key, Integer.valueOf(value));
                    }
                    // uploadBackup saved this string set through toString, for example "[a, b]".
                    // Stripping the brackets and splitting on ", " rebuilds {a, b}. Errors here
                    // are swallowed so that the remaining keys are still restored.
                    if (key.contentEquals("coresCustom")) {
                        try {
                            String listAsString = value.substring(1, value.length() - 1);
                            String[] cores_custom = listAsString.split(", ");
                            Set<String> cores_tmp = new HashSet<>();
                            Collections.addAll(cores_tmp, cores_custom);
                            prefsEditor.putStringSet("coresCustom", cores_tmp);
                        } catch (Exception ignored) {
                        }
                    }
                    // Long-typed keys are checked before the boolean group. Because of the
                    // else-if, a key containing both "_date" and, say, "read_" is stored only as a
                    // long.
                    if (key.contains("_date")) {
                        prefsEditor.putLong(key, Long.parseLong(value));
                    } else if (key.contains("read_") || key.contains("all365day_") || key.contains("nt90day_") || key.contains("ot90day_") || key.contains("greatmiracles_") || key.contains("famouspsalms_") || key.contains("strongwomen_") || key.contains("mt28day_") || key.contains("thegospels_") || key.contains("easter7day_") || key.contains("easter40day_")) {
                        prefsEditor.putBoolean(key, Boolean.valueOf(value));
                    }
                }
                // commit writes synchronously, which is why it runs here on the background thread.
                // dataChanged then asks Android's backup service to schedule a backup of the new
                // values.
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.d("score", obj.keys().toString());
                downloadDialog.dismiss();
                // A Snackbar must be shown from the UI thread, hence runOnUiThread from
                // doInBackground.
                runOnUiThread(() -> Snackbar.make(findViewById(android.R.id.content), getString(R.string.data_restored), Snackbar.LENGTH_LONG).show());
            } catch (Throwable t) {
                downloadDialog.dismiss();
                runOnUiThread(() -> Snackbar.make(findViewById(android.R.id.content), getString(R.string.restore_error), Snackbar.LENGTH_LONG).show());
            }
            return null;
        }
        @Override
        protected void onCancelled(String arg) {
            try {
                downloadDialog.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(final String success) {
            try {
                // doInBackground has normally dismissed the dialog already; the try swallows any
                // error from touching it again.
                downloadDialog.setProgress(100);
                downloadDialog.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // Progress travels as strings and is parsed back to an int for the dialog.
                downloadDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception e) {
            }
        }

        /**
         * Runs on the UI thread before doInBackground. It creates the progress dialog and a fresh
         * editor on the "Options" file, which the background loop then writes through.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                downloadDialog = new ProgressDialog(BackupActivity.this);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setCancelable(true);
                downloadDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                downloadDialog.setMessage(getString(R.string.generic_restoring));
                if (downloadDialog != null) {
                    downloadDialog.show();
                }
                downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
                appContext = getApplicationContext();
                backupManager = new BackupManager(appContext);
                prefs = appContext.getSharedPreferences("Options", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads the whole backup into memory, decodes it as UTF-8 and hands it to RestoreTask. It
     * relies on fileRef from onCreate; the restore button only reaches this point once metadata
     * fetched through that same fileRef is non-null.
     */
    private void restoreBackup() {
        appContext = getApplicationContext();
        backupManager = new BackupManager(appContext);
        prefs = appContext.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // 10 * 1024 * 1024 = 10,485,760 bytes. getBytes fails rather than downloading a file
        // larger than this limit.
        final long TEN_MEGABYTES = 10 * 1024 * 1024;
        fileRef.getBytes(TEN_MEGABYTES).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    String json = new String(bytes, "UTF-8");
                    String[] arrayOfString = {json};
                    RestoreTask restoreFiles = new RestoreTask();
                    restoreFiles.execute(arrayOfString);
                } catch (UnsupportedEncodingException ex) {
                    try {
                        downloadDialog.dismiss();
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.restore_error), Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                try {
                    // On this path the task never started, so downloadDialog may still be null.
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.restore_error), Snackbar.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The display name is shown as returned, while the email field is filled only when an email
     * exists.
     */
    private void showUser(FirebaseUser currentUser) {
        if (currentUser != null) {
            nameView.setText(currentUser.getDisplayName());
            String email = currentUser.getEmail();
            if (email != null) {
                emailView.setText(email);
            }
        }
    }

    /**
     * Converts the screen width from pixels to dp, which the adaptive banner API expects. For
     * example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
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
     * Needs adView to be non-null. It is reached only through showBannerOnce, whose listener
     * onCreate registers when noAds is false.
     */
    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.ad_unit_id_banner));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        backupManager = new BackupManager(appContext);
        prefs = appContext.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The theme must be set before super.onCreate and setContentView. A mode of 0 keeps the
        // default theme.
        mode = prefs.getInt("modo" , 0);
        noAds = prefs.getBoolean("compra_noads", false);

        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {
        }

        titleView = (TextView) findViewById(R.id.textView1);
        nameView = (TextView) findViewById(R.id.textView2);
        emailView = (TextView) findViewById(R.id.textView3);
        dateView = (TextView) findViewById(R.id.textView5);

        titleView.setText(R.string.data_backup);
        backupButton = (Button) findViewById(R.id.backup);
        restoreButton = (Button) findViewById(R.id.restore);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentLayout.setVisibility(View.VISIBLE);

        backupButton.setOnClickListener(backupListener);
        restoreButton.setOnClickListener(restoreListener);

        auth = FirebaseAuth.getInstance();
        // When nobody is signed in, fileRef and metadata stay null and the user and date views are
        // not filled.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        rootRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
        if (currentUser != null) {
            //User is signed in
            showUser(currentUser);
            // One file per user id, so each upload replaces that user's previous backup.
            fileRef = rootRef.child("MySharedPreferences").child(currentUser.getUid()).child("MySharedPreferences.txt");
            //check name
            Log.v(logTag, "StoregeMetadata: " + fileRef.toString());
            // The lookup is asynchronous. Until it answers, metadata is null: restore does nothing
            // and backup uploads without asking.
            fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {
                    // Metadata now contains the metadata for the backup file
                    // Name, size, and download URL
                    metadata = storageMetadata;
                    Log.v(logTag, "Metadata: " + metadata.toString());
                    Log.v(logTag, "Metadata: " + metadata.getUpdatedTimeMillis());
                    progressBar.setVisibility(View.GONE);
                    // The update time is in milliseconds since the epoch and is shown through
                    // Date.toString.
                    Date date = new Date(metadata.getUpdatedTimeMillis());
                    dateView.setText(getString(R.string.data_last_backup) + "\n" + date);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Uh-oh, an error occurred!
                    metadata = null;
                    Log.v(logTag, "Metadata E: " + exception.toString());
                    progressBar.setVisibility(View.GONE);
                    dateView.setText(getString(R.string.data_last_backup) + "\n" + getString(R.string.no_backup));
                    contentLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        //Loading ad.
        adContainer = findViewById(R.id.ad_view_container);
        // The no-ads purchase flag read from preferences decides whether an ad view is created at
        // all.
        if (noAds == false) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Defer banner load until after first layout
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> BackupActivity.this.showBannerOnce());
        }

    }

    @Override
    public void onDestroy() {
        // adView is null when the no-ads flag is set, so each lifecycle hook checks for it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Serializes every entry of "Options" into one JSON object with each value stored as its
     * toString. Types are therefore lost, and RestoreTask rebuilds them from key names. Entries
     * with null values are skipped.
     */
    public void uploadBackup() {
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setCancelable(true);
        uploadDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uploadDialog.setMessage(getString(R.string.generic_uploading));
        if (uploadDialog != null) {
            uploadDialog.show();
        }
        uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        appContext = getApplicationContext();
        backupManager = new BackupManager(appContext);
        prefs = appContext.getSharedPreferences("Options", Context.MODE_PRIVATE);
        try {
            Map<String,?> prefs_data = prefs.getAll();
            JSONObject obj = new JSONObject();
            for(Map.Entry<String,?> entry : prefs_data.entrySet()){
                Object value = entry.getValue();
                if (value != null) {
                    Log.d("score1", entry.getKey() + " " + value.toString());
                    obj.put(entry.getKey(), value.toString());
                }
            }
            // UTF-8 here matches the decoding in restoreBackup.
            backupBytes = obj.toString().getBytes("UTF-8");

            fileRef.putBytes(backupBytes).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle unsuccessful uploads
                    try {
                        uploadDialog.dismiss();
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.upload_fail), Snackbar.LENGTH_LONG).show();
                    } catch (Exception ignored) {
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // taskSnapshot.getMetadata() contains file metadata such as size, content-type, and download URL.
                    try {
                        uploadDialog.dismiss();
                        // Recording the new metadata makes later backups ask for confirmation and
                        // lets restore proceed without reopening the screen.
                        metadata = taskSnapshot.getMetadata();
                        Date date = new Date(taskSnapshot.getMetadata().getUpdatedTimeMillis());
                        dateView.setText(getString(R.string.data_last_backup) + "\n" + date);
                    } catch (Exception e) {
                    }
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                    try {
                        // Multiplying before dividing keeps integer division from rounding to 0.
                        // For example, 512 of 2048 bytes gives 51200/2048 = 25. A zero total
                        // throws, and the catch swallows it.
                        int progress = (int) ((100 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount());
                        uploadDialog.setProgress(progress);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            try {
                if (uploadDialog != null)
                    uploadDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.upload_fail), Snackbar.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
        }
    }
}
