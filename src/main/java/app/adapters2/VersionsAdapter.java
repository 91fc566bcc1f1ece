/*
 * Shows Bible versions as header and item rows and turns a tap on an item into an install. A tap
 * logs an analytics event and records the choice under the signed-in user in the Firebase
 * database. Signed-out users of certain versions are sent to sign-in, and paid versions are gated
 * by stored purchase flags. Otherwise a file already on external storage (or the bundled asset) is
 * installed at once, or DownloadTask fetches it first. installVersion unpacks the gzip data into
 * the app's databases directory, saves the choice in preferences and opens the main screen. The
 * click handler and DownloadTask share the downloading flag and the two length fields.
 */
package app.adapters2;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;
import com.firebase.ui.auth.AuthUI;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class VersionsAdapter extends RecyclerView.Adapter<VersionsAdapter.BaseVersionHolder> {

    /**
     * Keyed by adapter position; a true entry marks a row as activated, and a missing entry reads
     * as false when bound.
     */
    public SparseBooleanArray selectedItems;
    public List<BookInfo> items;
    public Context context;
    private VersionsListener listener;

    /**
     * Set to true in DownloadTask.onPreExecute and back to false in onPostExecute or onCancelled;
     * while it is true, any tap on an item only shows a snackbar, so a second download or install
     * cannot start.
     */
    boolean downloading = false;
    /**
     * Holds the size the server reported, or the size on disk when the server gave none;
     * onPostExecute installs only when it equals fileLength.
     */
    int totalLength;
    /**
     * Holds the size of the saved download as read back from disk after the copy loop.
     */
    int fileLength;

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Boolean hasMsgPurchase;
    Boolean hasApostolicaPurchase;
    private FirebaseAnalytics analytics;
    /**
     * Read from the "modo" preference and used to pick the theme of the sign-in screen.
     */
    int mode = 0;

    /**
     * Prefix for downloads: version "nvt" is fetched from baseUrl + "/versions/nvt.jpg".
     */
    String baseUrl = "";

    private BackupManager backupManager;

    public VersionsAdapter(List<BookInfo> modelData, Context mcontext, VersionsListener listener) {
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        items = modelData;
        context = mcontext;

        // The purchase flags are read from preferences only in this constructor, so they reflect
        // the stored values at the time the adapter is built.
        hasMsgPurchase = false;
        hasApostolicaPurchase = false;

        baseUrl = ThemeUtils.getBaseUrl();

        selectedItems = new SparseBooleanArray();
        backupManager = new BackupManager(context);

        preferences = context.getSharedPreferences(
                "Options", Context.MODE_PRIVATE);

        preferencesEditor = preferences.edit();

        hasApostolicaPurchase = preferences.getBoolean("compra_apostolica", false);
        hasMsgPurchase = preferences.getBoolean("compra_msg", false);

        mode = preferences.getInt("modo", 0);
        analytics = FirebaseAnalytics.getInstance(context);

    }

    /**
     * place 1 reads the bundled asset named by default_version_path; any other value reads the
     * downloaded file <external files>/<package>/versions/<link>.jpg. Either source must be gzip
     * data, or GZIPInputStream throws and the catch block runs.
     */
    private void installVersion(int place, String link, BaseVersionHolder holder) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            if (place == 1) {
                myInput = context.getAssets().open(context.getString(R.string.default_version_path));
            } else {
                File file3 = context.getExternalFilesDir(null);
                String path2 = file3.getPath();
                myInput = new FileInputStream(path2 + '/' + context.getPackageName() + "/versions/" + link + ".jpg");
            }
            final GZIPInputStream gzipInputStream = new GZIPInputStream(myInput);

            // Path to the database file
            String outFileName = context.getFilesDir().getPath();
            // Drops the last path segment so that the app's files directory becomes its data
            // directory: ".../pkg/files" becomes ".../pkg/databases/<default_version_path>". Every
            // version is written to this same file, so installing one replaces the one installed
            // before.
            outFileName = outFileName.substring(0, outFileName.lastIndexOf("/"));
            outFileName += "/databases/";
            outFileName += context.getString(R.string.default_version_path);

            myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // GZIPInputStream.read returns -1 at the end of the data, which ends the loop.
            while ((length = gzipInputStream.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();

            gzipInputStream.close();

            // "versaob" stores the active version, and a preference keyed by the link itself is
            // set to 1. commit writes synchronously, so both values are stored before the next
            // screen starts; dataChanged then asks the backup service to save them.
            preferencesEditor.putString("versaob", link);
            preferencesEditor.putInt(link, 1);
            preferencesEditor.commit();
            backupManager.dataChanged();

            // Restores the row from its progress state to the icon state, now showing the
            // downloaded icon.
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_version_download, context.getTheme()));
            Intent intent = new Intent(context, YourAppMainActivity.class);

            // An "escolheumenu" value of 1, which is also the default when the key is missing,
            // opens the drawer variant of the main screen; any other value opens
            // YourAppMainActivity.
            int escolheumenu = preferences.getInt("escolheumenu", 1);
            if (escolheumenu == 1) {
                intent = new Intent(context, YourAppMainActivityDrawer.class);
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }

        } catch (Exception e) {
            // On any failure, such as corrupt gzip data or a missing source file, the row is reset
            // and an error snackbar is shown. The external file for this link is deleted so that
            // the next tap downloads it again; this happens even when the source was the asset.
            if (holder.itemView != null) {
                try {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.iconView.setVisibility(View.VISIBLE);
                    Snackbar
                            .make(holder.itemView, context.getString(R.string.erro_copiar_versao), Snackbar.LENGTH_LONG)
                            .show();
                    String outFileName;
                    File file2;
                    File file3 = context.getExternalFilesDir(null);
                    String path2 = file3.getPath();
                    outFileName = path2 + '/' + context.getPackageName() + "/versions/" + link + ".jpg";
                    file2 = new File(outFileName);
                    file2.delete();
                } catch (Exception ww) {

                }
            }
        } finally {
            // Each stream is closed in its own try so that a failure closing the output does not
            // prevent the input from being closed.
            try {
                if (myOutput != null) myOutput.close();
            } catch (Exception ignored) {
            }
            try {
                if (myInput != null) myInput.close();
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Offers Google sign-in with no extra scopes, and email sign-in that allows new accounts and
     * requires a name.
     */
    private List<AuthUI.IdpConfig> buildOptions() {
        List<AuthUI.IdpConfig> options = new ArrayList<>();
        options.add(new AuthUI.IdpConfig.GoogleBuilder()
                .setScopes(getEmptyStringList())
                .build());
        options.add(new AuthUI.IdpConfig.EmailBuilder()
                .setAllowNewAccounts(true)
                .setRequireName(true)
                .build());
        return options;
    }

    private List<String> getEmptyStringList() {
        return new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // A link of "0" marks a section header (type 0), anything else is a version item (type 1)
        if (items.get(position).link.contentEquals("0"))
            return 0;

        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    /**
     * i is the request code handed to startActivityForResult, and the tapped position is saved
     * under "positionlang" before the sign-in screen opens. The context must be an Activity, or
     * the cast throws ClassCastException.
     */
    protected void startLanguageChooser(int i, int position) {

        preferencesEditor.putInt("positionlang", position);
        preferencesEditor.apply();

        AuthUI.SignInIntentBuilder b = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTheme(ThemeUtils.getThemeForMode(mode, false))
                .setLogo(R.mipmap.ic_launcher)
                .setAvailableProviders(buildOptions())
                .setTosUrl(ThemeUtils.getTermsUrl())
                .setPrivacyPolicyUrl(ThemeUtils.getPrivacyUrl())
                .setIsSmartLockEnabled(true, true);
        ((Activity) context).startActivityForResult(b.build(), i);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and so false; a network that is still connecting counts as
        // available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBindViewHolder(final BaseVersionHolder holder, final int position) {
        final BookInfo item = items.get(position);
        // Only item rows get the full binding and the click handling; header rows just get their
        // title.
        if (holder instanceof VersionItemHolder) {
            holder.titleView.setText(String.valueOf(item.shortName));
            holder.iconView.setImageDrawable(item.icon);
            holder.iconView.setVisibility(item.textColor);
            holder.badgeView.setImageDrawable(item.banner);
            holder.subtitleView.setText(String.valueOf(item.title));
            holder.progressBar.setProgress(item.backgroundColor);
            holder.progressBar.setVisibility(item.iconRes);
            // These sixteen links show the badge; every other link hides it, with INVISIBLE
            // keeping its space in the layout.
            if (item.link.contentEquals("a21") || item.link.contentEquals("nbv") ||
                    item.link.contentEquals("hfa") || item.link.contentEquals("msgpt") ||
                    item.link.contentEquals("aec") || item.link.contentEquals("rvc") ||
                    item.link.contentEquals("rvr95") || item.link.contentEquals("rvr1960") ||
                    item.link.contentEquals("nvipt") || item.link.contentEquals("nvies") ||
                    item.link.contentEquals("ntlh") || item.link.contentEquals("arc") ||
                    item.link.contentEquals("nvt") || item.link.contentEquals("ara") ||
                    item.link.contentEquals("naa") || item.link.contentEquals("rc69"))
                holder.badgeView.setVisibility(View.VISIBLE);
            else
                holder.badgeView.setVisibility(View.INVISIBLE);

            // This is a substring test, so any link containing "apostolica" shows the lock.
            if (item.link.contains("apostolica")) {
                holder.lockView.setVisibility(View.VISIBLE);
            } else {
                holder.lockView.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setActivated(selectedItems.get(position, false));
            holder.itemView.setTag(item.enabled);

            // Replaced on every bind because holders are reused for other positions; the handler
            // captures this bind's item and holder.
            holder.setClickListener(new BaseVersionHolder.ItemClickListener() {
                @Override
                public void onItemClick(View v, int pos, boolean longClick) {
                    Log.v("Lukas", v.toString() + " - " + pos + " - " + longClick);
                    if (!downloading) {
                        if (longClick) { // if longclick

                            // A long press on the bundled default version only explains that it
                            // cannot be deleted.
                            if (item.link.contentEquals(context.getString(R.string.versao_inicial)))
                                Snackbar.make(holder.itemView, context.getString(R.string.versao_padrao_nao_apaga), Snackbar.LENGTH_LONG).show();
                            else {
                                try {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                    // set dialog message
                                    alertDialogBuilder
                                            .setMessage(String.format(context.getString(R.string.apagar_versao), item.shortName))
                                            .setCancelable(false)
                                            .setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Builds the same external path that installVersion
                                                    // reads. The language screen opens only when the
                                                    // file existed and was deleted; otherwise "yes" does
                                                    // nothing.
                                                    File file3 = context.getExternalFilesDir(null);
                                                    File file2;
                                                    file2 = new File(file3, "/" + context.getPackageName() + "/versions/" + item.link + ".jpg");

                                                    if (file2.exists()) {
                                                        if (file2.delete()) {
                                                            Intent intent2 = new Intent(context, LangNewActivity.class);
                                                            context.startActivity(intent2);

                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(context.getString(R.string.nao), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();

                                } catch (Exception e) {

                                }
                            }
                        } else {

                            File file2;
                            // Logs a "versions" event whose "versionsid" parameter is the tapped
                            // link.
                            Bundle params = new Bundle();
                            params.putString("versionsid", item.link);
                            analytics.logEvent("versions", params);

                            // The bundled version is installed from the assets instead of being downloaded
                            boolean asset_place = item.link.contentEquals(context.getString(R.string.versao_inicial));
                            FirebaseAuth mAuth = FirebaseAuth.getInstance();
                            FirebaseUser user = mAuth.getCurrentUser();

                            // Writes the link to users/<uid>/version and the string "true" to
                            // users/<uid>/versions/<link> in one multi-path update. An empty link
                            // leaves the map empty, and an empty update is still sent.
                            if (user != null) {
                                String userId = user.getUid();
                                DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                                DatabaseReference userTable = mDatabase.child("users").child(userId);
                                Map<String, Object> childUpdates = new HashMap<>();

                                if (!TextUtils.isEmpty(item.link)) {
                                    childUpdates.put("version", item.link);
                                    childUpdates.put("/versions/" + item.link, "true");
                                }
                                userTable.updateChildren(childUpdates);

                            }

                            // For these twelve links, a signed-out user is sent to sign-in with a
                            // request code chosen per link (for example, "arc" uses 101). The
                            // handler then returns, so nothing is installed or downloaded on this
                            // tap.
                            if (item.link.contentEquals("aec") || item.link.contentEquals("rvc") ||
                                    item.link.contentEquals("rvr95") || item.link.contentEquals("rvr1960") ||
                                    item.link.contentEquals("nvipt") || item.link.contentEquals("nvies") ||
                                    item.link.contentEquals("ntlh") || item.link.contentEquals("arc") ||
                                    item.link.contentEquals("nvt") || item.link.contentEquals("ara") ||
                                    item.link.contentEquals("naa") || item.link.contentEquals("rc69")
                            ) {
                                boolean cance = false;
                                if (user == null) {
                                    cance = true;

                                }
                                // These versions require a signed-in user
                                if (cance) {
                                    if (item.link.contentEquals("nvipt"))
                                        startLanguageChooser(103, pos);
                                    if (item.link.contentEquals("nvies"))
                                        startLanguageChooser(104, pos);
                                    if (item.link.contentEquals("ntlh"))
                                        startLanguageChooser(102, pos);
                                    if (item.link.contentEquals("arc"))
                                        startLanguageChooser(101, pos);
                                    if (item.link.contentEquals("nvt"))
                                        startLanguageChooser(105, pos);
                                    if (item.link.contentEquals("ara"))
                                        startLanguageChooser(106, pos);
                                    if (item.link.contentEquals("naa"))
                                        startLanguageChooser(107, pos);
                                    if (item.link.contentEquals("rc69"))
                                        startLanguageChooser(108, pos);
                                    if (item.link.contentEquals("aec"))
                                        startLanguageChooser(109, pos);
                                    if (item.link.contentEquals("msgpt"))
                                        startLanguageChooser(113, pos);
                                    if (item.link.contentEquals("rvc"))
                                        startLanguageChooser(110, pos);
                                    if (item.link.contentEquals("rvr95"))
                                        startLanguageChooser(111, pos);
                                    if (item.link.contentEquals("rvr1960"))
                                        startLanguageChooser(112, pos);
                                    if (item.link.contentEquals("hfa"))
                                        startLanguageChooser(116, pos);
                                    if (item.link.contentEquals("a21"))
                                        startLanguageChooser(114, pos);
                                    if (item.link.contentEquals("nbv"))
                                        startLanguageChooser(115, pos);
                                    return;
                                }
                            }

                            // Three paths follow: "msgpt" needs a stored purchase, "apostolica"
                            // goes to its own subscription screen, and every other link installs
                            // or downloads directly.
                            Intent intent;
                            if (item.link.contentEquals("msgpt")) {
                                File file3;
                                // Without the stored purchase, the tap opens the purchase screen
                                // instead of installing.
                                if (hasMsgPurchase) {
                                    file3 = context.getExternalFilesDir(null);
                                    file2 = new File(file3, "/" + context.getPackageName() + "/versions/" + item.link + ".jpg");
                                    if (file2.exists()) {
                                        installVersion(asset_place ? 1 : 0, item.link, holder);
                                    } else if (!asset_place) {
                                        if (isNetworkAvailable()) {
                                            String url = baseUrl + "/versions/" + item.link + ".jpg";
                                            Log.v("Lukas vou baixar: ", url);
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.iconView.setVisibility(View.INVISIBLE);
                                            // A new task is needed each time because an AsyncTask
                                            // runs only once. The arguments must stay in the order
                                            // url, holder, link, which matches the casts of
                                            // object[0], object[1] and object[2] in
                                            // doInBackground.
                                            DownloadTask t = new DownloadTask();
                                            t.execute(url, holder, item.link);
                                        } else {
                                            Snackbar
                                                    .make(holder.itemView, context.getString(R.string.sem_internet_download), Snackbar.LENGTH_LONG)
                                                    .show();
                                        }
                                    } else {
                                        installVersion(asset_place ? 1 : 0, item.link, holder);
                                    }

                                } else {
                                    intent = new Intent(v.getContext(), BuyMsgActivity.class);
                                    v.getContext().startActivity(intent);
                                }

                            } else if (item.link.contentEquals("apostolica")) {

                                // With the purchase stored, the content of a saved hash file
                                // decides whether SubApostolicaActivity copies existing data
                                // ("copy") or fetches it again ("download"). Without the purchase,
                                // that screen opens with neither extra.
                                if (hasApostolicaPurchase) {
                                    try {

                                        String hashAPK = "bee2b62a26f5b2aad6b1e42a2e4aa1e8";
                                        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                                        // The remote config value "apostolicahash" replaces the
                                        // built-in value only when it is not empty.
                                        if (!mFirebaseRemoteConfig.getString("apostolicahash").isEmpty()) {
                                            hashAPK = mFirebaseRemoteConfig.getString("apostolicahash");

                                        }

                                        // Reads files/unzipFolder/files/hash/hash.txt into a
                                        // buffer sized by available() and decodes it as UTF-8; a
                                        // match means the file contains the expected hash anywhere
                                        // in its text.
                                        String outPathPre = v.getContext().getFilesDir().toString() + "/unzipFolder/files/hash";
                                        File file = new File(outPathPre + "/hash.txt");
                                        InputStream is = new FileInputStream(file);
                                        int size = is.available();
                                        byte[] buffer = new byte[size];
                                        is.read(buffer);
                                        is.close();
                                        String str = new String(buffer, "UTF-8");
                                        Log.v("Subscription: ", hashAPK + " " + str);
                                        if (str.contains(hashAPK)) {
                                            Log.v("Subscription: ", "Entrei copy");
                                            intent = new Intent(v.getContext(), SubApostolicaActivity.class);
                                            intent.putExtra("copy", true);
                                            v.getContext().startActivity(intent);
                                        } else {
                                            Log.v("Subscription: ", "Entrei download");
                                            intent = new Intent(v.getContext(), SubApostolicaActivity.class);
                                            intent.putExtra("download", true);
                                            v.getContext().startActivity(intent);
                                        }
                                    } catch (Exception e) {

                                        // Any failure, such as a missing hash file, falls back to
                                        // the "download" mode.
                                        intent = new Intent(v.getContext(), SubApostolicaActivity.class);
                                        intent.putExtra("download", true);
                                        v.getContext().startActivity(intent);

                                        e.printStackTrace();
                                    }
                                } else {
                                    intent = new Intent(v.getContext(), SubApostolicaActivity.class);
                                    v.getContext().startActivity(intent);
                                }
                            } else {
                                // Same flow as for "msgpt" above, with no purchase check: install
                                // a file already downloaded, install the bundled version from
                                // assets, or download when the network is up.
                                File file3 = context.getExternalFilesDir(null);

                                file2 = new File(file3, "/" + context.getPackageName() + "/versions/" + item.link + ".jpg");
                                if (file2.exists())
                                    installVersion(asset_place ? 1 : 0, item.link, holder);
                                else if (!asset_place) {
                                    if (isNetworkAvailable()) {
                                        String url = baseUrl + "/versions/" + item.link + ".jpg";
                                        Log.v("Lukas vou baixar: ", url);
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.iconView.setVisibility(View.INVISIBLE);
                                        DownloadTask t = new DownloadTask();
                                        t.execute(url, holder, item.link);
                                    } else {
                                        Snackbar
                                                .make(holder.itemView, context.getString(R.string.sem_internet_download), Snackbar.LENGTH_LONG)
                                                .show();
                                    }
                                } else {
                                    installVersion(asset_place ? 1 : 0, item.link, holder);
                                }
                            }
                        }
                    } else {
                        // While a download runs, every tap shows this message and starts nothing.
                        Snackbar
                                .make(holder.itemView, context.getString(R.string.versao_instalada), Snackbar.LENGTH_LONG)
                                .show();
                    }
                }

            });
        } else if (holder instanceof HeaderHolder) {
            holder.titleView.setText(String.valueOf(item.shortName));
        }
    }


    @Override
    public BaseVersionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 from getItemViewType gets the item layout and 0 gets the header layout; any
        // other type throws.
        View i = LayoutInflater.from(parent.getContext()).inflate(R.layout.versions_item, parent, false);
        View h = LayoutInflater.from(parent.getContext()).inflate(R.layout.versions_header, parent, false);

        if (viewType == 1) {
            return new VersionItemHolder(i);
        } else if (viewType == 0) {
            return new HeaderHolder(h);
        } else
            throw new RuntimeException("there is no type that matches the type "
                    + viewType
                    + " + make sure your using types correctly");
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter. selectedItems is not reset, so activation stays keyed to the old
     * positions.
     */
    public void setItems(List<BookInfo> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    public interface VersionsListener {
        void onVersionSelected(String code, String name, View v);

        void onClickAudio(String code, String name, View v);
    }

    /**
     * Shared by header and item rows. It registers itself for click and long click on the root
     * view and forwards both, with the current position, to the listener set during bind.
     */
    public static class BaseVersionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final Context context;
        private ItemClickListener clickListener;
        public TextView titleView;
        public ImageView iconView;
        public ImageView badgeView;
        public ImageView lockView;
        public TextView subtitleView;
        public ProgressBar progressBar;

        public BaseVersionHolder(View view) {
            super(view);

            context = view.getContext();

            titleView = (TextView) view.findViewById(R.id.textParansha);
            iconView = (ImageView) view.findViewById(R.id.iconAppDownload);
            badgeView = (ImageView) view.findViewById(R.id.iconAppBadge);
            lockView = (ImageView) view.findViewById(R.id.iconAppLockBadge);
            subtitleView = (TextView) view.findViewById(R.id.textNbrImagesDw);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Any exception, including a missing listener or one thrown by the handler, is
            // swallowed, so the tap does nothing.
            try {
                clickListener.onItemClick(view, getPosition(), false);
            } catch (Exception e) {

            }

        }

        @Override
        public boolean onLongClick(View view) {
            try {
                clickListener.onItemClick(view, getPosition(), true);
            } catch (Exception e) {

            }

            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        public interface ItemClickListener {
            void onItemClick(View v, int pos, boolean longclick);
        }
    }

    /**
     * Adds no behaviour; onBindViewHolder tells the two row kinds apart with instanceof checks on
     * this class and HeaderHolder.
     */
    class VersionItemHolder extends BaseVersionHolder {
        public VersionItemHolder(View view) {
            super(view);
        }
    }

    class HeaderHolder extends BaseVersionHolder {
        public HeaderHolder(View view) {
            super(view);
        }
    }

    /**
     * Downloads a version file to external storage on a background thread, reports its percentage
     * to the row's progress bar, and installs it in onPostExecute if the size checks out. holder
     * and box are filled in doInBackground and read later on the main thread.
     */
    class DownloadTask extends AsyncTask<Object, String, String> {

        BaseVersionHolder holder;
        String box;

        @Override
        protected String doInBackground(Object... object) {
            InputStream bis = null;
            OutputStream os = null;
            try {
                String fileUrl = (String) object[0];
                box = (String) object[2];
                holder = (BaseVersionHolder) object[1];
                URL url = new URL(fileUrl);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();

                // This is -1 when the server gives no content length; progress updates are then
                // skipped, and totalLength is later set from the size on disk.
                int lenghtOfFile = urlConnection.getContentLength();
                totalLength = lenghtOfFile;
                Log.d("ANDRO_ASYNC", "Lenght of file Download: " + lenghtOfFile);

                bis = new BufferedInputStream(url.openStream());

                // Creates <external files>/<package>/versions/ if it does not exist, so that
                // opening the output file does not fail.
                File f = new File(context.getExternalFilesDir(null).getPath() + '/' +
                        context.getPackageName() + "/versions/");
                f.mkdirs();
                os = new FileOutputStream(context.getExternalFilesDir(null).getPath() + '/' +
                        context.getPackageName() + "/versions/" + box + ".jpg");

                byte[] bytes = new byte[1024];

                long total = 0;
                int count = 0;
                while ((count = bis.read(bytes)) != -1) {
                    total += count;
                    // Progress is a whole percentage: 51200 of 204800 bytes gives 25. total is a
                    // long, so multiplying by 100 cannot overflow int, and a length of zero or
                    // less skips the division.
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    os.write(bytes, 0, count);
                }

                os.flush();
                os.close();
                bis.close();

                // Reads the saved size back with available(). When the server gave no length,
                // totalLength takes this size as well, so the check in onPostExecute passes.
                File targetFile = new File(context.getExternalFilesDir(null).getPath() + '/' +
                        context.getPackageName() + "/versions/" + box + ".jpg");
                FileInputStream inputStream = new FileInputStream(targetFile);
                int availableLength = inputStream.available();
                fileLength = availableLength;
                if (lenghtOfFile < 0)
                    totalLength = availableLength;
                Log.d("ANDRO_ASYNC", "Lenght of file SDCard: " + availableLength);
                inputStream.close();

            } catch (Exception e) {
                // Errors are only logged; onPostExecute then decides by comparing totalLength with
                // fileLength.
                Log.d("ANDRO_ASYNC", e.getLocalizedMessage());
            } finally {
                try {
                    if (os != null) os.close();
                } catch (Exception ignored) {
                }
                try {
                    if (bis != null) bis.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(String message) {
            try {
                // Restores the icon state of the row; if the holder was never set, the exception
                // is ignored and only the flag below is reset.
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            downloading = false;
        }

        @Override
        protected void onPostExecute(String url) {
            Log.v("ANDRO_ASYNC", totalLength + " " + fileLength);
            // The download is only installed when the saved size matches the reported size
            if (totalLength == fileLength)
                installVersion(0, box, holder);
            else {
                // On a size mismatch the partial file is deleted, so the next tap downloads it
                // again rather than installing a short file.
                if (box != null) {
                    try {
                        File file2;
                        File file3 = context.getExternalFilesDir(null);
                        String path2 = file3.getPath();
                        String outFileName = path2 + '/' + context.getPackageName() + "/versions/" + box + ".jpg";
                        file2 = new File(outFileName);
                        boolean deleted = file2.delete();
                        Log.d("ANDRO_ASYNC", "Lenght of file APAGADO: " + deleted);
                    } catch (Exception e) {

                    }

                }
                // Resets the row and shows the copy-error snackbar; failures here are caught so
                // that the flag below is still cleared.
                try {
                    if (context != null) {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.iconView.setVisibility(View.VISIBLE);
                        try {
                            Snackbar
                                    .make(holder.itemView, context.getString(R.string.erro_copiar_versao), Snackbar.LENGTH_LONG)
                                    .show();
                        } catch (Exception ex) {

                        }
                    }
                } catch (NullPointerException exception) {
                    Log.d("Erros no download", "Erro " + exception);
                }
            }
            // Cleared on both paths so that taps are accepted again.
            downloading = false;

        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                // values[0] is the percentage string built in doInBackground; anything that fails
                // to parse is ignored.
                holder.progressBar.setProgress(Integer.parseInt(values[0]));
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the click handler sees the flag as
            // soon as the task is started.
            downloading = true;
        }
    }

}
