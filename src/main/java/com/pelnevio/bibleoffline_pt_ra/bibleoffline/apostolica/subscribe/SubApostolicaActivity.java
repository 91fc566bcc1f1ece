/*
 * Sells a subscription that unlocks an extra Bible version, then downloads and installs that
 * version's database. On create it reads the theme and campaign labels from the "Options"
 * preferences and remote config, then connects the billing client. Once connected, it loads the
 * product price so the buttons can launch checkout. A purchase that Play reports as already owned,
 * or that is acknowledged, or an active record in the realtime database sets the purchase flag and
 * starts DownloadTask. UnzipTask then expands the zip, and finishInstall copies the database file
 * and opens either the main screen or sign-in. The intent extras "download" and "copy" let callers
 * enter this install path directly.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.facebook.appevents.AppEventsLogger;
import app.adapters2.ZipExtractor;
import app.adapters2.ThemeUtils;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.json.JSONObject;

public class SubApostolicaActivity extends AppCompatActivity  {
    /**
     * These purchase fields are filled only in uploadUserInfo, from the purchase JSON saved in
     * preferences, and are then sent as one UserApostolica record.
     */
    int purchaseState;
    long purchaseTime;
    Boolean purchased;
    boolean autoRenewing;
    boolean saveAds;
    String packageName;
    String productId;
    String purchaseToken;
    private ProgressDialog progressDialog;
    /**
     * This is replaced in onCreate by the remote base URL plus the same path, so this value
     * applies only before onCreate runs.
     */
    String downloadUrl = "https://cdn.app.example/tapostolica/apostolica.zip";
    /**
     * The four path fields stay empty until onCreate builds them from getFilesDir; the download
     * and unzip tasks read them, so those tasks must start after onCreate.
     */
    String unzipFolderPath = "";
    String downloadedZipPath = "";
    String unzipFilesPath = "";
    String unzipFilesAbsolutePath = "";
    /**
     * This is the "Options" preference file, shared with the rest of the app; every purchase flag
     * and installed-version key below is written through the single editor.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    String orderId;
    Button primaryButton;
    Button secondaryButton;
    BillingClient billingClient;
    /**
     * This stays null until showPrice stores the queried product; launchBillingFlow ignores taps
     * while it is null.
     */
    SkuDetails skuDetails;
    ProgressBar progressBar;
    /**
     * This is the stored "modo" value; 0 keeps the default theme, and 1 or more selects a themed
     * variant through ThemeUtils.
     */
    Integer themeMode;
    /**
     * These campaign values are defaults; onCreate overwrites the text, keys and days only when
     * remote config returns non-empty strings.
     */
    Boolean campaignEnabled = false;
    String campaignText = "Jejum dos Celeiros Transbordantes";
    String campaignDays = "30";
    long campaignMin = 0;
    long campaignMax = 0;
    /**
     * dataChanged is called after each purchase-flag commit, so Android backup can save the
     * updated preferences.
     */
    private BackupManager backupManager;
    UserApostolica user;
    String campaignKeys = "jejumrenascer,celeiros,riopequeno,radio,tv";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences are read before super.onCreate because the theme chosen from them must
        // be set before the activity creates its views.
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Activity.MODE_PRIVATE);
        saveAds = preferences.getBoolean("salvarads", false);
        preferencesEditor = preferences.edit();
        purchased = preferences.getBoolean("compra_apostolica", false);

        themeMode = preferences.getInt("modo", 0);
        // setTheme has to run before super.onCreate and setContentView; applied later, the layout
        // would already be inflated with the default theme.
        if (themeMode >= 1)
            setTheme(ThemeUtils.getThemeForMode(themeMode, true));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscribe_activity_apostolica);

        String url = ThemeUtils.getBaseUrl();

        downloadUrl = url + "/tapostolica/apostolica.zip";

        setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageView imageBackground = findViewById(R.id.imageBackground);

        // If loading the remote image fails, the bundled drawable is shown, so the screen never
        // stays blank.
        Picasso.get().load(url + "/res/drawable/geral/bibliaapostolica.jpg").placeholder(R.drawable.bibliaapostolica).error(R.drawable.bibliaapostolica).into(imageBackground);

        // Files are first downloaded to DownloadedZip and then expanded under unzipFolder/files;
        // finishInstall later looks for bancodedados/apostolica.sql inside that folder.
        unzipFolderPath = getFilesDir() + "/unzipFolder/";
        downloadedZipPath = getFilesDir() + "/DownloadedZip";
        unzipFilesPath = getFilesDir() + "/unzipFolder/files/";
        unzipFilesAbsolutePath = getFilesDir().getAbsolutePath() + "/unzipFolder/files/";

        progressBar = findViewById(R.id.progressBar);

        // The spinner stays visible until showPrice hides it, so it keeps spinning if billing
        // setup or the product query fails.
        progressBar.setVisibility(View.VISIBLE);

        com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

        // Remote config returns an empty string for an unset key, so each of these checks keeps
        // the built-in default in that case.
        if (!firebaseRemoteConfig.getString("diasapostolica").isEmpty()){
            campaignDays = firebaseRemoteConfig.getString("diasapostolica");
        }
        if (!firebaseRemoteConfig.getString("campanhaapostolicatexto").isEmpty()){
            campaignText = firebaseRemoteConfig.getString("campanhaapostolicatexto");
        }
        if (!firebaseRemoteConfig.getString("campanhaapostolicakeys").isEmpty()){
            campaignKeys = firebaseRemoteConfig.getString("campanhaapostolicakeys");
        }

        // Unset numeric and boolean keys come back as 0 and false.
        campaignMin = firebaseRemoteConfig.getLong("campanhaapostolicamin");
        campaignMax = firebaseRemoteConfig.getLong("campanhaapostolicamax");
        campaignEnabled = firebaseRemoteConfig.getBoolean("campanhaapostolica");

        // Both buttons run the same checkout; they differ only in their labels.
        primaryButton = findViewById(R.id.btnSubscribe);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout();
            }
        });

        secondaryButton = findViewById(R.id.btnSubscribeSecondary);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout();
            }
        });

        // The secondary label is formatted with campaignDays, which is either the remote
        // "diasapostolica" value or the default "30".
        secondaryButton.setText(getString(R.string.applecomprarsub3, campaignDays));

        // The connection is asynchronous, so the price and skuDetails arrive later, through
        // startBillingConnection's callback.
        initBillingClient();

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean download = bundle.getBoolean("download", false);
            boolean copy = bundle.getBoolean("copy", false);
            // "download" marks the product as bought and always fetches the zip again, even if
            // files are already present.
            if (download) {
                preferencesEditor.putBoolean("compra_apostolica", true);
                preferencesEditor.commit();
                backupManager.dataChanged();
                new SubApostolicaActivity.DownloadTask().execute(downloadUrl);
            }
            // "copy" skips the download when the extracted database already exists and goes
            // straight to finishInstall; otherwise it follows the same path as "download". If both
            // extras are true, both branches run.
            if (copy) {
                String targetPath_delete = getFilesDir().toString() + "/unzipFolder/files/bancodedados";
                File file2delete = new File(targetPath_delete + "/apostolica.sql");
                if (file2delete.exists()) {
                    finishInstall("apostolica","AP-ARA");
                } else {
                    preferencesEditor.putBoolean("compra_apostolica", true);
                    preferencesEditor.commit();
                    backupManager.dataChanged();
                    new SubApostolicaActivity.DownloadTask().execute(downloadUrl);
                }
            }
        }
        // Tapping the monthly price text opens the terms page rather than checkout.
        TextView textView = findViewById(R.id.priceMonthly);
        textView.setOnClickListener(this::openTerms);
    }

    /**
     * Logs the checkout event, then opens the purchase sheet; any logger failure is swallowed, so
     * checkout still launches.
     */
    protected void startCheckout() {
        try {
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout");
        } catch (Exception e) {
        }
        launchBillingFlow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The badge inside the action-bar item acts as a restore button: tapping it queries
        // existing purchases. Any inflation or lookup failure is swallowed, and the menu is still
        // returned.
        try {
            getMenuInflater().inflate(R.menu.main, menu);
            TextView cartView =(TextView) MenuItemCompat.getActionView(menu.findItem(R.id.progress_badge)).findViewById(R.id.cart_textview_action_bar);
            cartView.setOnClickListener(menuClickListener);
            if (ThemeUtils.isDarkMode(themeMode)) {
                cartView.setTextColor(Color.WHITE);
                cartView.setBackgroundResource(R.drawable.rounded_corner_dark);
            } else {
                cartView.setTextColor(Color.BLACK);
                cartView.setBackgroundResource(R.drawable.rounded_corner);
            }
        } catch (Exception e) {}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or less. Read and write errors are caught, so the
     * method returns normally with a partial file. Failing to open the source throws
     * FileNotFoundException to the caller, and so does closing the input.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {

        InputStream in = new FileInputStream(sourceFile);
        try {

            OutputStream out = new FileOutputStream(destFile);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {}
            out.flush();
            out.close();
        } catch (Exception e2) {}
        in.close();

    }

    /**
     * Copies the extracted database file beside the app's databases, records dbnameripe under
     * "versaosAPOCOD" and "versaob" and lang under "versaosAPONAME", subscribes to the version's
     * push topic, then moves on to sign-in or the main screen.
     */
    private void finishInstall(String dbnameripe, String lang) {
        try {
            String targetPath_delete = getFilesDir().toString() + "/unzipFolder/files/bancodedados";
            File file2delete = new File(targetPath_delete + "/apostolica.sql");
            String basepath = getFilesDir().getPath();
            // Removes the last path segment of the files directory; for example, /x/app/files
            // becomes /x/app/databases/.
            String databaseDir = basepath.substring(0, basepath.lastIndexOf("/")) + "/databases/";
            String copylocation = databaseDir + "apostolica.split";
            copyFile(file2delete, new File(copylocation));
            preferencesEditor.putString("versaosAPOCOD", dbnameripe);
            preferencesEditor.putString("versaosAPONAME", lang);
            preferencesEditor.putString("versaob", dbnameripe);
            FirebaseMessaging.getInstance().subscribeToTopic("PTapostolica");
            preferencesEditor.commit();
            preferencesEditor.apply();
            backupManager.dataChanged();
            // A signed-out user is sent to sign-in with request code 101, and onActivityResult
            // opens the main screen after a successful login. A signed-in user goes to the main
            // screen now.
            if (com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser() == null) {
                launchSignIn(101);
            } else{
                // When "escolheumenu" is missing it defaults to 1, which picks the drawer variant
                // of the main screen.
                int escolheumenu = preferences.getInt("escolheumenu", 1);
                Intent intentSplash = new Intent(SubApostolicaActivity.this, YourAppMainActivity.class);
                if (escolheumenu == 1) {
                    intentSplash = new Intent(SubApostolicaActivity.this, YourAppMainActivityDrawer.class);
                }
                intentSplash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentSplash);
            }
        } catch (Exception e){
            try {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.installerror), Snackbar.LENGTH_LONG).show();
            } catch (Exception ex) {}
        }
    }

    /**
     * Downloads downloadUrl to downloadedZipPath while updating a horizontal progress dialog. The
     * result is passed through the downloadResult string ("true" or "false"), not through the
     * return value.
     */
    class DownloadTask extends AsyncTask<String, String, String> {

        String downloadResult = "";

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                // The first connection is used only to read the content length; the bytes
                // themselves come from a second stream opened by url.openStream.
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                int lenghtOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(downloadedZipPath);
                try {

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is bytes so far times 100 divided by the total; for example,
                    // 512 KB of 2048 KB gives 25. A reported length of 0 with a non-empty body
                    // throws ArithmeticException, which the catch turns into "false".
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                } finally {
                // The finally block closes both streams even when a read or write throws, before
                // the outer catch records the failure.
                output.close();
                input.close();
                }

                downloadResult = "true";

            } catch (Exception e) {
                downloadResult = "false";
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is stored in the activity field shared with unzipAndInstall, which
                // later replaces it with a spinner. Cancelable is false, so the user cannot
                // dismiss it during the transfer.
                progressDialog = new ProgressDialog(SubApostolicaActivity.this);
                progressDialog.setMessage("Downloading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e1) {
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // The progress value arrives as a string from publishProgress and is parsed back
                // to an int here; a parse failure is ignored.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception e1) {
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                progressDialog.dismiss();
                // A failed download closes the dialog without any message, and installation does
                // not start.
                if (downloadResult.equalsIgnoreCase("true")) {
                    try {
                        unzipAndInstall();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Shows a blocking spinner, then starts UnzipTask; UnzipTask's onPostExecute dismisses this
     * same dialog after finishInstall.
     */
    public void unzipAndInstall() throws IOException {
        try {
            progressDialog = new ProgressDialog(SubApostolicaActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            new SubApostolicaActivity.UnzipTask().execute(downloadedZipPath, unzipFilesPath, unzipFilesAbsolutePath);
        } catch (Exception e) {
        }
    }

    /**
     * Checks every archive entry path, writes the entries under the target folder, then runs
     * ZipExtractor over the whole archive. Any exception, including a failed mkdirs, makes the
     * result false.
     */
    private class UnzipTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The method returns early when the directory exists. A failed mkdirs becomes a
         * RuntimeException, which doInBackground's catch turns into false.
         */
        private void ensureDirectory(File file) {
            if (file.exists()) return;
            if (!file.mkdirs()) throw new RuntimeException("Can not create dir " + file);
        }

        private void extractEntry(ZipFile file, ZipEntry entry, String destinationDirectory) throws IOException {
            // Directory entries only create their folder; file entries first make sure their
            // parent folder exists.
            if (entry.isDirectory()) {
                ensureDirectory(new File(destinationDirectory, entry.getName()));
                return;
            }
            File outputFile = new File(destinationDirectory, entry.getName());
            if (!outputFile.getParentFile().exists()) {
                ensureDirectory(outputFile.getParentFile());
            }
            BufferedInputStream inputStream = new BufferedInputStream(file.getInputStream(entry));
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String filename = params[0];
            String destinationPath = params[1];
            File archiveFile = new File(filename);
            try {
                ZipFile zipfile = new ZipFile(archiveFile);
                Enumeration<? extends ZipEntry> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Each entry is resolved against the archive's canonical path. For example,
                    // with archive /f/DownloadedZip and entry "../evil", the path canonicalizes to
                    // /f/evil, which does not start with /f/DownloadedZip, so extraction stops
                    // with false.
                    File destinationFilePath = new File(archiveFile.getCanonicalPath(), entry.getName());
                    // Stop on entries whose path leaves the base directory
                    if (!destinationFilePath.getCanonicalPath().startsWith(archiveFile.getCanonicalPath())) {
                        return false;
                    }
                    extractEntry(zipfile, entry, destinationPath);
                }
                // After the per-entry pass, ZipExtractor receives the zip path, the target folder
                // and the archive's canonical path to perform the extraction.
                new ZipExtractor(downloadedZipPath, unzipFilesPath, archiveFile.getCanonicalPath()).extract();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                // finishInstall runs whatever the result was; when no database file was produced,
                // its copy fails and it shows installerror itself. The spinner is dismissed
                // afterwards.
                finishInstall("apostolica","AP-ARA");
                progressDialog.dismiss();
            } catch (Exception e){}
        }
    }

    private void launchBillingFlow() {
        // This does nothing until showPrice has stored the product, so taps made before the price
        // appears are ignored.
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    /**
     * This is a field initializer, so the listener exists before onCreate calls initBillingClient
     * and registers it. Billing delivers every launchBillingFlow outcome here.
     */
    private PurchasesUpdatedListener billingUpdateListener = (billingResult, list) ->
            onPurchasesUpdated(billingResult, list);

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // 0 is the OK response code. Each purchase in the list goes through acknowledgement, and
        // access is granted only after Play confirms it.
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                acknowledgePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            // USER_CANCELED and all unmatched codes call checkRemotePurchase(1), which only shows
            // the "nopurchase" message and does not query the database.
            checkRemotePurchase(1);
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            // ALREADY_OWNED grants right away. The literal text "purchaseData" is stored as
            // purchase data; it is not JSON, so uploadUserInfo's parse fails there and writes no
            // purchase record.
            grantPurchase(2, "purchaseData");
        } else {
            checkRemotePurchase(1);
        }
    }

    /**
     * Sets the purchase flag, saves purchaseData for uploadUserInfo and starts the download.
     * orderSave 2 means restored or already owned and shows "alreadypurchased"; any other value
     * logs a 9.99 BRL purchase event and shows "receivedpurchase".
     */
    private void grantPurchase(Integer orderSave, String purchaseData) {
        preferencesEditor.putBoolean("compra_apostolica", true);
        preferencesEditor.putString("purchaseData", purchaseData);
        preferencesEditor.commit();
        backupManager.dataChanged();
        new SubApostolicaActivity.DownloadTask().execute(downloadUrl);
        if (orderSave == 2) {
            Snackbar.make(findViewById(R.id.setSubApostolica), getString(R.string.alreadypurchased), Snackbar.LENGTH_LONG).show();
        } else {
            try {
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                logger.logPurchase(BigDecimal.valueOf(9.99), Currency.getInstance("BRL"));
            } catch (Exception ex) {
            }
            Snackbar.make(findViewById(R.id.setSubApostolica), getString(R.string.receivedpurchase), Snackbar.LENGTH_LONG).show();
        }
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Pending purchases are skipped. Already acknowledged purchases are skipped as well, so
        // for them this path never reaches grantPurchase; restoring them goes through
        // onExistingPurchases.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> onAcknowledged(purchase, billingResult));
            }
        }
    }

    private void onAcknowledged(Purchase purchase, BillingResult billingResult) {
        billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Access is granted only after Play reports the acknowledgement as OK, and the purchase's
        // string form is saved as its data.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            grantPurchase(1, purchase.toString());
        }
    }

    /**
     * Handler for the action-bar badge; it restores purchases, and any exception from the query is
     * swallowed.
     */
    private View.OnClickListener menuClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        queryPurchases();
                    } catch (Exception e) {
                    }
                }
            };

    private void openTerms(View view) {
        ThemeUtils.openLink(this,"https://app.example/terms/", getString(R.string.terms));
    }

    /**
     * Only a non-empty OK response updates the price. Each entry passes through showPrice, so with
     * several entries the last one becomes skuDetails.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK && !list.isEmpty()) {
            for (SkuDetails skuDetails : list) {
                showPrice(skuDetails);
            }
        }
    }

    /**
     * Grants access for the first purchase of the product that is PURCHASED and already
     * acknowledged, then returns. If no purchase qualifies, or the list is empty, it falls back to
     * the realtime database through checkRemotePurchase(2).
     */
    private void onExistingPurchases(BillingResult billingResult, List<Purchase> list) {
        if (list.size() > 0) {
            for (Purchase purchase : list) {
                Log.v("TAG_INAPP", purchase.toString());
                // This local variable shadows the purchased field and is reset for each purchase
                // in the list.
                Boolean purchased = false;
                if (purchase.getSkus().contains("com.pelnevio.bibleoffline_de_luther_1912.item.apostolica")) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        if (purchase.isAcknowledged()) {
                            purchased = true;
                        }
                    }
                    if (purchased) {
                        Log.v("TAG_INAPP", "Entrei No if");
                        grantPurchase(2, purchase.toString());
                        return;
                    }
                }
            }
            Log.v("TAG_INAPP", "2 Failed");
            checkRemotePurchase(2);
            return;
        } else {
            Log.v("TAG_INAPP", "2 Failed");
            checkRemotePurchase(2);
        }
    }

    /**
     * orderSave 2 looks up /apostolica/{uid} once in the realtime database. Any other value only
     * shows "nopurchase". Without a signed-in user, the lookup is skipped and an error message is
     * shown.
     */
    private void checkRemotePurchase(Integer orderSave) {
        try {
            if (orderSave == 2) {
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    Snackbar.make(findViewById(R.id.setSubApostolica), getString(R.string.purchaseerrorint), Snackbar.LENGTH_LONG).show();
                } else {
                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                    ValueEventListener playvalueEventListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                boolean proSubscriber = false;
                                UserApostolicaIOS userPlay = dataSnapshot.getValue(UserApostolicaIOS.class);
                                if (userPlay != null) {
                                    String tipo = userPlay.tipo;
                                    boolean ativado = userPlay.ativado;
                                    // A record counts only when ativado is true; after that, some
                                    // tipo values also apply an age limit based on
                                    // expirationDateMs.
                                    proSubscriber = ativado;
                                    if (proSubscriber) {
                                        if (tipo.contentEquals("ios")) {
                                            // Whole days since expiry are computed as elapsed
                                            // milliseconds divided by 86,400,000. For "ios", 45
                                            // days past expiry gives 45, which is 40 or more, so
                                            // access is denied; 39 days keeps it. An expiry date
                                            // in the future gives a negative value and stays
                                            // active.
                                            long millis = new Date().getTime() - userPlay.expirationDateMs;
                                            if ((millis / (1000 * 60 * 60 * 24)) >= 40) {
                                                proSubscriber = false;
                                            }
                                        }
                                        // This tipo allows less than one full day past expiry. Any
                                        // other tipo value is decided by ativado alone. A null
                                        // tipo throws, the catch swallows it, and no message is
                                        // shown.
                                        if (tipo.contentEquals("senha: PLACEHOLDER_PASSWORD")) {
                                            long millis = new Date().getTime() - userPlay.expirationDateMs;
                                            if ((millis / (1000 * 60 * 60 * 24)) >= 1) {
                                                proSubscriber = false;
                                            }
                                        }
                                    }
                                }
                                // An active remote record sets both purchase flags and starts the
                                // same download and install path as a Play purchase.
                                if (proSubscriber) {
                                    preferencesEditor.putBoolean("compra_apostolica", true);
                                    preferencesEditor.putBoolean("compra_apostolica_ios", true);
                                    preferencesEditor.commit();
                                    preferencesEditor.apply();
                                    backupManager.dataChanged();
                                    new SubApostolicaActivity.DownloadTask().execute(downloadUrl);
                                } else {
                                    Snackbar.make(findViewById(R.id.setSubApostolica), getString(R.string.purchaseerrorint), Snackbar.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {}
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Snackbar.make(findViewById(R.id.setSubApostolica), getString(R.string.purchaseerrorint), Snackbar.LENGTH_LONG).show();
                        }
                    };
                    // A single-value listener reads the node once and does not keep watching it
                    // for changes.
                    mDatabase.child("apostolica").child(user.getUid()).addListenerForSingleValueEvent(playvalueEventListener);
                }
            } else {
                Snackbar.make(findViewById(R.id.setSubApostolica), getString(R.string.nopurchase), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks Play for the current subscriptions; onExistingPurchases decides between granting access
     * and the database fallback.
     */
    private void queryPurchases() {
        Log.v("TAG_INAPP", "1");
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                (billingResult, list) -> {
                    onExistingPurchases(billingResult, list);

                }
        );
    }

    /**
     * Queries exactly one subscription product ID; its details reach showPrice through
     * onSkuDetailsResponse.
     */
    private void querySkuDetails() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("com.pelnevio.bibleoffline_de_luther_1912.item.apostolica");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, list) -> {
                    onSkuDetailsResponse(billingResult, list);
                });
    }

    /**
     * Builds the client with the purchase listener and pending-purchase support, which the billing
     * library requires, then connects.
     */
    private void initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(billingUpdateListener)
                .enablePendingPurchases()
                .build();
        startBillingConnection();
    }

    private void showSnackbar(int resString) {
        try {
            Snackbar.make(findViewById(android.R.id.content), resString, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    private void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The price is queried only after a successful setup. A failed setup or a
                // disconnect leaves skuDetails null and the spinner showing.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Uses the same main-screen choice as finishInstall, but only for the sign-in request code
     * 101.
     */
    private void openMainAfterResult(int requestCode) {
        if (requestCode == 101) {
            int escolheumenu = preferences.getInt("escolheumenu", 1);
            Intent intentSplash = new Intent(SubApostolicaActivity.this, YourAppMainActivity.class);
            if (escolheumenu == 1) {
                intentSplash = new Intent(SubApostolicaActivity.this, YourAppMainActivityDrawer.class);
            }
            intentSplash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentSplash);
        }
    }

    /**
     * Posts to the UI thread so the views are touched there. Storing skuDetails here is what
     * enables checkout, and hiding the spinner signals that the price has loaded.
     */
    private void showPrice(final SkuDetails skuDetails) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SubApostolicaActivity.this.skuDetails = skuDetails;
                    TextView price = findViewById(R.id.priceTitle);

                    progressBar.setVisibility(View.GONE);
                    // The title shows the localized price followed by the "monthly" label, and the
                    // smaller text repeats the price inside applecomprarsub2.
                    price.setText(String.format("%s %s", SubApostolicaActivity.this.skuDetails.getPrice(), getString(R.string.monthly)));
                    price = findViewById(R.id.priceMonthly);
                    price.setText(getString(R.string.applecomprarsub2, SubApostolicaActivity.this.skuDetails.getPrice()));
                }
            });
        } catch (Exception e1) {
            Log.v("TAG_INAPP", e1.getLocalizedMessage());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the code launchSignIn uses in finishInstall; results for other request codes are
        // ignored here.
        if (requestCode == 101 /* RC_LOGIN */) {
            handleActivityResult(resultCode, data, requestCode);
        }
    }

    private void handleActivityResult(int resultCode, Intent data, int requestCode) {
        // A null response means the user left sign-in without finishing. Network errors and other
        // errors each get their own message.
        IdpResponse response = IdpResponse.fromResultIntent(data);
        if (resultCode == RESULT_OK) {
            // On success, the push token and profile upload start asynchronously while the main
            // screen opens at once.
            registerPushToken();
            openMainAfterResult(requestCode);
            return;
        }
        if (response == null) {
            showSnackbar(R.string.error_canceled);
        } else if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
            showSnackbar(R.string.error_nointernet);
        } else {
            showSnackbar(R.string.l_noemailbuy);
        }
    }

    private void registerPushToken() {
        // uploadUserInfo runs only when the token request succeeds; if it fails, nothing is
        // uploaded.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> uploadUserInfo(s));
    }

    /**
     * Expects a signed-in user, since it is reached only after a successful login. It merges the
     * profile fields into /users/{uid} and, when saved purchase JSON parses, writes the purchase
     * record to /apostolica/{uid}, the node that checkRemotePurchase reads.
     */
    private void uploadUserInfo(String token) {
        FirebaseUser user = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser();
        String userID = user.getUid();
        String language = Locale.getDefault().getLanguage();
        String countryISO = "";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryISO = tm.getNetworkCountryIso();
            }
        } catch (Exception e) {
        }
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        DatabaseReference userRef = mDatabase.child("users").child(userID);
        Map<String, Object> taskMap_childUpdates = new HashMap<>();
        // Empty values are left out of the update, so values already stored for those fields stay
        // unchanged.
        if (!TextUtils.isEmpty(user.getDisplayName())) {
            taskMap_childUpdates.put("username", user.getDisplayName());
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            taskMap_childUpdates.put("email", user.getEmail());
        }
        if (!TextUtils.isEmpty(language)) {
            taskMap_childUpdates.put("language", language);
        }
        if (!TextUtils.isEmpty(token)) {
            taskMap_childUpdates.put("tokenid", token);
            // Keys containing slashes are written as nested paths in one update. For example,
            // "/versions/apostolica" sets users/{uid}/versions/apostolica to "true" without
            // replacing the node's other children.
            taskMap_childUpdates.put("/notificationTokens/" + token, "true");
        }
        if (!TextUtils.isEmpty(countryISO)) {
            taskMap_childUpdates.put("country", countryISO);
        }
        taskMap_childUpdates.put("version", "apostolica");
        taskMap_childUpdates.put("/versions/apostolica", "true");
        taskMap_childUpdates.put("os", "android");
        userRef.updateChildren(taskMap_childUpdates);
        String purchaseData = preferences.getString("purchaseData", null);
        if (purchaseData != null && purchaseData != "") {
            try {
                // Every listed key must be present; a missing key throws JSONException, the catch
                // swallows it, and no /apostolica record is written.
                JSONObject jObject = new JSONObject(purchaseData);
                orderId = jObject.getString("orderId");
                packageName = jObject.getString("packageName");
                productId = jObject.getString("productId");
                purchaseTime = jObject.getLong("purchaseTime");
                purchaseState = jObject.getInt("purchaseState");
                purchaseToken = jObject.getString("purchaseToken");
                autoRenewing = jObject.getBoolean("autoRenewing");
                this.user = new UserApostolica(orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken, autoRenewing, "android", true, token);
                mDatabase.child("apostolica").child(userID).setValue(this.user);
            } catch (Exception ex) {}
        }
    }

    /**
     * Starts the sign-in flow with the current theme, the app logo, the providers and the terms
     * and privacy links. The result comes back to onActivityResult with requestCode.
     */
    protected void launchSignIn(int requestCode) {
        List<AuthUI.IdpConfig> buyOptions = buildPricingOptions();
        Intent intent =
                AuthUI.getInstance().createSignInIntentBuilder()
                        .setTheme(ThemeUtils.getThemeForMode(themeMode, false))
                        .setLogo(R.mipmap.ic_launcher).setAvailableProviders(buyOptions)
                        .setTosUrl(ThemeUtils.getTermsUrl()).setPrivacyPolicyUrl(ThemeUtils.getPrivacyUrl())
                        .setIsSmartLockEnabled(true, true).build();
        startActivityForResult(intent, requestCode);
    }

    /**
     * Offers Google sign-in with no extra scopes, and email sign-in that allows new accounts and
     * requires a name.
     */
    private List<AuthUI.IdpConfig> buildPricingOptions() {
        List<AuthUI.IdpConfig> providers = new ArrayList<>();

        providers.add(new AuthUI.IdpConfig.GoogleBuilder()
                .setScopes(createEmptyList())
                .build());

        providers.add(new AuthUI.IdpConfig.EmailBuilder()
                .setAllowNewAccounts(true).setRequireName(true)
                .build());


        return providers;
    }

    /**
     * Returns a new mutable list on each call, used as the empty scope list for Google sign-in.
     */
    private List<String> createEmptyList() {
        return new ArrayList<>();
    }
}
