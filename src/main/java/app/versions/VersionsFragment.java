/*
 * Builds and runs the screen that lists Bible versions from a string-array resource plus any
 * "sqlite_" files found in the app's external files directory. Each row is a BookInfo carrying an
 * availability icon and a sign-in icon, and the list is handed to VersionsAdapter. A sign-in
 * result for request codes 101–116 writes the user's profile, device token and any stored purchase
 * record to Firebase Realtime Database. After that it re-clicks the row saved under "positionlang"
 * so the adapter's own tap handling can carry on. The toolbar adds a search filter over the rows,
 * a wipe of the versions directory and a shortcut to FileExploreActivity.
 */
package app.versions;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapters2.BookInfo;
import app.adapters2.ThemeUtils;
import app.adapters2.VersionsAdapter;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;

import org.json.JSONObject;

/**
 * Also serves as the SearchView query listener, so typing in the toolbar search narrows the
 * adapter's items through filterVersions.
 */
public class VersionsFragment extends Fragment implements SearchView.OnQueryTextListener {

    private Context context;
    RecyclerView recyclerView;
    /**
     * Display mode read from the "modo" preference; the value 1 makes onCreateView tint every row
     * icon with colorPrimary, and the same value goes to ThemeUtils.isDarkMode for the menu icons.
     */
    Integer mode;
    private ViewGroup container;

    VersionsAdapter adapter;
    /**
     * Static, so it is shared by every instance and rebuilt from scratch on each onCreateView; the
     * search filter and the collapse of the search view both read the full list from here.
     */
    private static List<BookInfo> allVersions;

    private SharedPreferences.Editor prefsEditor;
    /**
     * Both point at the private "Options" preferences file and are set in onCreateView, which must
     * run before saveUserData or onDownloadResult read from them.
     */
    private SharedPreferences prefs;
    String[] versionNames;
    private BackupManager backupManager;
    Boolean saveAds;
    /**
     * selectedPosition and savedPosition end up holding the index of the last row whose code
     * equals the stored version; scrollPosition holds the row the list was scrolled to.
     */
    int selectedPosition, savedPosition, lastPosition, scrollPosition;
    boolean isReady;
    /**
     * Number of rows after "apostolica" entries are removed and sqlite rows are added; every
     * parallel version array is sized to it.
     */
    int versionCount;
    private FirebaseAuth auth;

    /**
     * These purchase fields are only filled in saveUserData, from the JSON stored under
     * "purchaseData", and then packed into userPurchase.
     */
    String purchaseOrderId;
    String purchasePackageName;
    String purchaseProductId;
    long purchaseTime;
    int purchaseState;
    String purchaseToken;
    boolean autoRenewing;
    UserApostolica userPurchase;

    /**
     * The versionNames, versionCodes, versionLanguages, versionSources and versionAvailability
     * arrays run in parallel: index i in each describes the same row, taken from fields 1, 0, 2
     * and 3 of the i-th "code;name;language;source" entry.
     */
    String[] versionCodes;
    View rootView;
    String[] versionLanguages;
    String[] versionSources;
    /**
     * 1 marks a row whose version is treated as present on the device and 0 one that is not;
     * onCreateView picks the download or checked icon from it.
     */
    Integer[] versionAvailability;
    /**
     * Code of the version stored under "versaob", falling back to the R.string.padrao resource
     * when nothing is stored.
     */
    String selectedVersion;
    Integer selectedName;

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Section number from the arguments; only section 1 inflates the versions menu.
     */
    int section = 1;


    public VersionsFragment() {
    }

    /**
     * The only path that sets arguments, and onCreate reads them without a null check, so
     * instances must be made here rather than with the bare constructor.
     */
    public static VersionsFragment newInstance(int sectionNumber) {
        VersionsFragment fragment = new VersionsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the host never calls onCreateOptionsMenu for this fragment, and
        // neither the search nor the support button would appear.
        setHasOptionsMenu(true);

    }

    /**
     * Helper method code to show the snackbar
     */
    private void showSnack(int error) {
        //Make snackbar
        try {
            // getView() is null once the view is gone, and Snackbar.make then throws because it
            // finds no parent; the catch drops the message in that case.
            Snackbar snackbar = Snackbar.make(getView(), error, Snackbar.LENGTH_LONG);
            snackbar.show();
        } catch (Exception e) {
            //Do Nothing
        }
    }

    /**
     * Fetching the token is asynchronous, so saveUserData runs later on the success callback; if
     * the token request fails, nothing at all is written for this sign-in.
     */
    private void fetchTokenAndSave(String versionCode) {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> saveUserData(versionCode, token));
    }

    private void saveUserData(String selectedVersionCode, String firebaseToken) {
        DatabaseReference mDatabase;
        // getUid is called directly on the result, so a signed-in user is a precondition; the call
        // sites only reach this after a RESULT_OK sign-in.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String userId = firebaseUser.getUid();
        String language = Locale.getDefault().getLanguage();
        String countryCodeValue = "";

        // The network country comes from TelephonyManager; when there is no activity, no service
        // or any exception, the country stays empty and the "country" key is left out.
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryCodeValue = tm.getNetworkCountryIso();
            }
        } catch (Exception ex) {
            countryCodeValue = "";
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Every profile write goes under users/<uid>, so each account keeps a single node that
        // later sign-ins update.
        DatabaseReference userRef = mDatabase.child("users").child(userId);

        Map<String, Object> userData = new HashMap<>();

        // Empty or null values are skipped instead of written, so updateChildren leaves any
        // earlier stored value for that key untouched.
        if (!TextUtils.isEmpty(firebaseUser.getDisplayName())) userData.put("username", firebaseUser.getDisplayName());
        if (!TextUtils.isEmpty(firebaseUser.getEmail()))
            userData.put("email", firebaseUser.getEmail());
        if (!TextUtils.isEmpty(language)) userData.put("language", language);
        if (!TextUtils.isEmpty(firebaseToken)) {
            userData.put("tokenid", firebaseToken);
            // A key holding slashes is a path in updateChildren, so this sets
            // users/<uid>/notificationTokens/<token> to "true" and keeps any tokens already stored
            // for other devices.
            userData.put("/notificationTokens/" + firebaseToken, "true");
        }
        if (!TextUtils.isEmpty(countryCodeValue))
            userData.put("country", countryCodeValue);

        if (!TextUtils.isEmpty(selectedVersionCode)) {
            userData.put("version", selectedVersionCode);
            // Like the token map, each chosen version is added as its own child under versions, so
            // the node collects every version code the user has signed in for, while "version"
            // keeps only the latest.
            userData.put("/versions/" + selectedVersionCode, "true");
        }
        userData.put("os", "android");
        // updateChildren merges only the listed keys into the user node and leaves other children
        // in place.
        userRef.updateChildren(userData);

        // Stored purchase data is optional; without it the apostolica node is not written.
        String purchaseDataJSON = prefs.getString("purchaseData", null);
        if (purchaseDataJSON != null && purchaseDataJSON != "") {
            try {
                // Every listed key is required: a missing key or malformed JSON throws, the catch
                // skips the purchase write, and any fields parsed before the failure keep their
                // new values.
                JSONObject objPurchase = new JSONObject(purchaseDataJSON);
                purchaseOrderId = objPurchase.getString("orderId");
                purchasePackageName = objPurchase.getString("packageName");
                purchaseProductId = objPurchase.getString("productId");
                purchaseTime = objPurchase.getLong("purchaseTime");
                purchaseState = objPurchase.getInt("purchaseState");
                purchaseToken = objPurchase.getString("purchaseToken");
                autoRenewing = objPurchase.getBoolean("autoRenewing");
                userPurchase = new UserApostolica(purchaseOrderId, purchasePackageName, purchaseProductId,
                        purchaseTime, purchaseState, purchaseToken, autoRenewing, "android", true, firebaseToken);

                // setValue replaces the whole apostolica/<uid> node with this object, unlike the
                // merge used for the profile.
                mDatabase.child("apostolica").child(userId).setValue(userPurchase);
            } catch (Exception e) {

            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("Versoes", "onActivityResult " + requestCode);
        // The sign-in codes 101-116 that VersionsAdapter sends reach the download handling; every
        // other request code is only logged.
        if (requestCode >= 101 && requestCode <= 116)
            onDownloadResult(resultCode, data, requestCode);
    }

    private void onDownloadResult(final int resultCode, Intent data, final int requestCode) {
        // fromResultIntent gives null when there is no result data, which the failure branch below
        // treats as a cancelled sign-in.
        final IdpResponse download = IdpResponse.fromResultIntent(data);
        if (resultCode == Activity.RESULT_OK) {
            // The row to re-click comes from "positionlang", defaulting to 1; this class reads
            // that key but never writes it.
            handleRequest(requestCode, prefs.getInt("positionlang", 1));
        } else {
            if (download == null) {
                showSnack(R.string.sign_in_cancelled);
                return;
            }
            // NO_NETWORK is shown as a missing connection; any other code gets the generic
            // message.
            if (download.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                showSnack(R.string.no_internet_connection);
            } else {
                showSnack(R.string.unknown_error);
            }
        }
    }


    /**
     * The separate ifs each test a different code, so at most one block runs. Each block sends its
     * own version code with the profile and then schedules the same delayed click on the saved
     * row. For example, 108 saves "rc69" and 113 saves "msgpt"; the codes are not in numeric
     * order, so match on the literal rather than on the position of the block.
     */
    private void handleRequest(final int requestCode, final int position) {
        if (requestCode == 101) {
            fetchTokenAndSave("arc");
            try {
                // Handler() with no looper binds to the current thread's looper; this runs from
                // onActivityResult on the main thread, so the click also lands there.
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The 100 ms wait gives the list a chance to rebind after returning
                            // from sign-in; if the row is still not laid out or is off screen the
                            // holder is null, the resulting exception is swallowed and no click
                            // happens.
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }

        }
        if (requestCode == 102) {
            fetchTokenAndSave("ntlh");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 113) {
            fetchTokenAndSave("msgpt");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 104) {
            fetchTokenAndSave("nvies");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 103) {
            fetchTokenAndSave("nvipt");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 105) {
            fetchTokenAndSave("nvt");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 106) {
            fetchTokenAndSave("ara");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 107) {
            fetchTokenAndSave("naa");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 108) {
            fetchTokenAndSave("rc69");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 109) {
            fetchTokenAndSave("aec");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 110) {
            fetchTokenAndSave("rvc");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 111) {
            fetchTokenAndSave("rvr95");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 112) {
            fetchTokenAndSave("rvr1960");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 114) {
            fetchTokenAndSave("a21");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 115) {
            fetchTokenAndSave("nbv");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
        if (requestCode == 116) {
            fetchTokenAndSave("hfa");
            try {
                Handler h = new Handler();
                // The duration in milliseconds. Set it to whatever you like.
                int duration = 100;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                }, duration);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so this relies on newInstance; without a stored
        // number the section falls back to 1.
        section = this.getArguments().getInt(ARG_SECTION_NUMBER, 1);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater i) {
        super.onCreateOptionsMenu(menu, i);
        // Add menu items here
        if (this.section == 1) {
            // Only section 1 gets this menu; the support and search lookups below assume items
            // from version_menu are present.
            i.inflate(R.menu.version_menu, menu);
            // Menu icons are drawn in colorPrimary here, and the toolbar's overflow icon is tinted
            // again on each pass of the loop; an exception for one item skips the rest of that
            // pass only.
            if (ThemeUtils.isDarkMode(mode)) {
                for (int menu_i = 0; menu_i < menu.size(); menu_i++) {
                    try {
                        Drawable drawable = menu.getItem(menu_i).getIcon();
                        if (drawable != null) {
                            // mutate() gives this item its own drawable state, so the color filter
                            // does not reach other places that share the same drawable.
                            drawable.mutate();
                            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                        }
                        Toolbar toolBar = getActivity().findViewById(R.id.toolbar);
                        Drawable overflowIcon = toolBar.getOverflowIcon();  // get the overflow button from toolbar
                        if (overflowIcon != null) {
                            // Wrapping makes DrawableCompat.setTint work on older API levels,
                            // where plain drawables may not take a tint; the wrapped copy must
                            // then be set back on the toolbar.
                            overflowIcon = DrawableCompat.wrap(overflowIcon);  // Wrap the drawable so we can set color for any API version
                            DrawableCompat.setTint(overflowIcon.mutate(), ContextCompat.getColor(getActivity(), R.color.colorPrimary));  // set your desired color
                            toolBar.setOverflowIcon(overflowIcon);   // set the modified drawable to the toolbar
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            MenuItem supportMenu = menu.findItem(R.id.version_action_support);
            View supportView = MenuItemCompat.getActionView(supportMenu);
            // Items with a custom action view do not deliver clicks to onOptionsItemSelected, so
            // the button inside the view needs its own listener, which opens the same activity as
            // the menu case.
            Button supportButton = supportView.findViewById(R.id.version_action_support_button);
            supportButton.setOnClickListener(supportListener);

            MenuItem searchItem = menu.findItem(R.id.menu_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                // The fragment receives the text changes; a missing action view just leaves search
                // unwired, but the expand listener is still attached below.
                searchView.setOnQueryTextListener(this);
            }
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Appeared!
                    return true;
                }

                // Closing the search view puts the full static list back into the adapter, undoing
                // whatever filter was left.
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Retracted!
                    adapter.setItems(allVersions);
                    return true;
                }
            });
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        this.container = container;
        backupManager = new BackupManager(context);
        // Every preference this class reads or writes lives in "Options", in private mode.
        prefs = getActivity().getSharedPreferences("Options",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // mode and saveAds are read once per view creation, so a change to "modo" only shows after
        // the view is rebuilt.
        mode = prefs.getInt("modo", 0);
        saveAds = prefs.getBoolean("salvarads", false);
        selectedVersion = prefs.getString("versaob", getString(R.string.padrao));
        selectedName = 0;
        lastPosition = 0;
        scrollPosition = 0;
        isReady = false;
        // Appends this class's simple name to a counted list in preferences; with "tfragment_size"
        // at 3, "tfragment_3" becomes "VersionsFragment" and the size becomes 4. commit() writes
        // synchronously, so the count is stored before the view is built.
        int tfragment_size = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_" + tfragment_size, getClass().getSimpleName());
        prefsEditor.putInt("tfragment_size", tfragment_size + 1);
        prefsEditor.commit();


        rootView = inflater.inflate(R.layout.version_fragment, container, false);
        auth = FirebaseAuth.getInstance();

        // Entries are "code;name;language;source" strings; any entry whose text holds "apostolica"
        // is dropped before rows are built.
        List<String> versionList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.versioncode_array)));
        for (Iterator<String> iter = versionList.iterator(); iter.hasNext(); ) {
            String str = iter.next();
            if (str.contains("apostolica")) iter.remove();
        }

        File rootPath = getActivity().getExternalFilesDir(null);
        // Sqlite bibles and the version marker files share rootPath/<package>/versions/; listFiles
        // gives null when the folder is missing, and then no sqlite rows are added.
        File[] sqliteFiles = new File(rootPath, "/" + getActivity().getPackageName() + "/versions/").listFiles();
        String sqliteVersionName = "Sqlite";
        boolean putItem = false;
        if (sqliteFiles != null) {
            String total = sqliteFiles.length + "";
            Log.v("Sem Sqlite Total: ", total);
            for (int i = 0; i < sqliteFiles.length; i++) {
                File sqliteFile = sqliteFiles[i];
                Log.v("Sqlite", sqliteFile.getName());
                if (sqliteFile.getName().startsWith("sqlite_")) {
                    Log.v("Sqlite", "Entrei para atualizar Sqlite");
                    if (!putItem) {
                        // The header row "0;Sqlite;0;Sqlite" goes in once, just before the first
                        // sqlite file, so its index is the list size at that moment.
                        versionList.add("0" + ";" + sqliteVersionName + ";" + "0" + ";" + sqliteVersionName);
                        putItem = true;
                    }
                    // Codes drop the last four characters of the file name and the display name
                    // also drops the 7-character "sqlite_" prefix; for "sqlite_abc.xyz" the code
                    // is "sqlite_abc" and the name ends in "abc". Names shorter than 11 characters
                    // make substring throw.
                    versionList.add(sqliteFile.getName().substring(0, sqliteFile.getName().length() - 4) + ";" + "B\u00edblia Sqlite: " +
                            sqliteFile.getName().substring(7, sqliteFile.getName().length() - 4)
                            + ";" + sqliteFile.getName().substring(0, sqliteFile.getName().length() - 4) +
                            ";" + sqliteVersionName);
                }
            }
        }

        // arr is a snapshot of the final list in order; the row index below equals the position in
        // this array.
        int size = versionList.size();
        String[] arr = new String[size];
        versionList.toArray(arr);

        Log.v("Sqlite Total: ", size + "");
        versionCount = size;
        versionNames = new String[versionCount];
        versionCodes = new String[versionCount];
        versionAvailability = new Integer[versionCount];
        versionLanguages = new String[versionCount];
        versionSources = new String[versionCount];
        for (int version_i = 0; version_i < versionCount; version_i++) {
            Log.v("LangNew", arr[version_i]);
            // split(";") must yield at least four fields; an entry with fewer throws
            // ArrayIndexOutOfBoundsException and the view is not created.
            String[] code_name = arr[version_i].split(";");
            versionNames[version_i] = code_name[1];
            versionCodes[version_i] = code_name[0];
            versionLanguages[version_i] = code_name[2];
            versionSources[version_i] = code_name[3];

            // Every match overwrites the previous one, so duplicate codes leave the last index as
            // the selection.
            if (versionCodes[version_i].contentEquals(selectedVersion)) {
                selectedPosition = version_i;
                savedPosition = version_i;
            }

            // A "<code>.jpg" file in the versions folder marks that version as present; its
            // contents are never read here.
            File versionPath = new File(rootPath, "/" + getActivity().getPackageName() + "/versions/"
                    + versionCodes[version_i] + ".jpg");

            // Index 1 is always marked available whether or not its file exists; for example,
            // index 0 with no file gets 0, while index 1 gets 1 either way.
            if (!versionPath.exists() && version_i != 1) versionAvailability[version_i] = 0;
            else {
                versionAvailability[version_i] = 1;
            }

        }

        recyclerView = rootView.findViewById(R.id.recycler_view);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        //  Create a LinearLayout Manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Replaces the static list with a new object, so the old list and this one are not shared.
        allVersions = new ArrayList<>();
        for (int version_i = 0; version_i < versionNames.length; version_i++) {
            Log.v("Sqlite Total i: ", versionNames[version_i] + " " + version_i);
            // Mapping into BookInfo: shortName is the name, link the code, title the language,
            // summary the source, and footer the row index as text, for example "5".
            BookInfo b = new BookInfo();
            b.shortName = versionNames[version_i];
            b.link = versionCodes[version_i];
            b.title = versionLanguages[version_i];
            b.summary = versionSources[version_i];
            b.footer = String.valueOf(version_i);

            // Only rows that are unavailable and not "german_luther_1912" show the download icon;
            // the rest show the checked icon.
            if (!(versionAvailability[version_i] == 1) && !"german_luther_1912".contentEquals(versionCodes[version_i])) {
                Drawable favorite_empty_drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_download, getContext().getTheme());
                // The selected version always shows the checked icon, even when unavailable, and
                // the list is told to scroll it to the top.
                if (versionCodes[version_i].contentEquals(selectedVersion)) {
                    favorite_empty_drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_checked, getContext().getTheme());
                    // The layout manager is not attached yet; it keeps the requested position and
                    // applies it on the first layout after setLayoutManager.
                    linearLayoutManager.scrollToPositionWithOffset(version_i, 0);
                    scrollPosition = version_i;
                }
                if (mode == 1)
                    favorite_empty_drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                b.icon = favorite_empty_drawable;
            } else {
                Drawable favorite_empty_drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_checked, getContext().getTheme());
                if (versionCodes[version_i].contentEquals(selectedVersion)) {
                    favorite_empty_drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_checked, getContext().getTheme());
                    linearLayoutManager.scrollToPositionWithOffset(version_i, 0);
                    scrollPosition = version_i;
                }
                if (mode == 1)
                    favorite_empty_drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                b.icon = favorite_empty_drawable;
            }


            // The sign-in state is read once per row, so every row gets the same login or no-login
            // icon until the view is rebuilt.
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            Drawable secondImage = VectorDrawableCompat.create(getResources(), R.drawable.ic_nologin, getContext().getTheme());
            if (firebaseUser != null)
                secondImage = VectorDrawableCompat.create(getResources(), R.drawable.ic_login, getContext().getTheme());
            if (mode == 1)
                secondImage.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            b.banner = secondImage;
            // rowSpan is set to 4 on every row; nothing in this class reads it back.
            b.rowSpan = 4;
            allVersions.add(b);

        }

        //  Set LinearLayout Manager to the RecyclerView
        recyclerView.setLayoutManager(linearLayoutManager);

        // Initialize Versions Adapter
        adapter = new VersionsAdapter(allVersions, context, new VersionSelectListener(this));

        //  Set Adapter to the RecyclerView
        try {
            // A failure while attaching the adapter is swallowed and the view is still returned,
            // just without rows.
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Deletes every file directly in the versions folder, both the .jpg markers and the
            // sqlite files, then detaches and re-attaches this fragment so onCreateView rebuilds
            // the list from the emptied folder. With no folder, nothing is deleted and no rebuild
            // happens.
            case R.id.clean_version:
                File rootPath = getActivity().getExternalFilesDir(null);
                File[] sqliteFiles = new File(rootPath, "/" + getActivity().getPackageName() + "/versions/").listFiles();
                if (sqliteFiles != null) {
                    for (int i = 0; i < sqliteFiles.length; i++) {
                        File sqliteFile = sqliteFiles[i];
                        sqliteFile.delete();
                    }
                    // Detach and attach in one transaction destroy and recreate this fragment's
                    // view without creating a new fragment instance.
                    getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();
                }
                return true;
            // Reached when the support item is used from the overflow menu; a tap on its
            // action-view button goes through supportListener instead. Both routes open
            // FileExploreActivity.
            case R.id.version_action_support:
                Log.v("Versoes", "Entrei Support1");
                Log.v("Versoes", "Entrei Support2");

                startActivity(new Intent(context, FileExploreActivity.class));

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Held as a field because onCreateOptionsMenu attaches it to the support button each time the
     * menu is built.
     */
    private View.OnClickListener supportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.v("Versoes", "Entrei Support1");
            Log.v("Versoes", "Entrei Support2");

            Intent downloadFileIntent
                    = new Intent(context, FileExploreActivity.class);
            startActivity(downloadFileIntent);

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every visible row from the adapter's current items when the fragment comes back,
        // for example after FileExploreActivity or sign-in; adapter must already exist, so this
        // relies on onCreateView having run.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (getActivity().getIntent() != null) {
                // The "versaodownload" extra names a version code to open on arrival. When it is
                // absent, contentEquals(null) throws, and the outer catch skips the whole loop.
                String downloadVersion = getActivity().getIntent().getStringExtra("versaodownload");
                // Every row whose link equals the code gets its own delayed click, so duplicate
                // codes would be clicked more than once.
                for (int i = 0; i < allVersions.size(); i++) {
                    if (allVersions.get(i).link.contentEquals(downloadVersion)) {

                        int position = i;
                        // The click is posted 100 ms later because right after onViewCreated the
                        // list has not laid out its rows, and findViewHolderForAdapterPosition
                        // would give null.
                        Handler h = new Handler();
                        // The duration in milliseconds. Set it to whatever you like.
                        int duration = 100;
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.v("Versoes", position + " " + downloadVersion);
                                    // A row not on screen has no view holder; the exception is
                                    // swallowed and the requested version is not opened.
                                    recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
                                } catch (Exception e) {
                                    // Do nothing
                                }
                            }
                        }, duration);
                    }

                }
            }
        } catch (Exception e) {
            // Do Nothing
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Always filters the full static list rather than the current adapter items, so deleting
        // characters widens the result again.
        List<BookInfo> filteredList = filterVersions(VersionsFragment.allVersions, query);
        adapter.setItems(filteredList);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to SearchView; filtering already happened on each
        // text change.
        return false;
    }


    private List<BookInfo> filterVersions(List<BookInfo> versions, String query) {
        // Lowercasing uses the default locale on both the query and the fields, so matching
        // ignores case; an empty query matches every row.
        query = query.toLowerCase();

        final List<BookInfo> filteredVersionList = new ArrayList<>();
        for (BookInfo version : versions) {
            final String text = version.getShortName().toLowerCase();
            final String text1 = version.getSummary().toLowerCase();
            final String text2 = version.getTitle().toLowerCase();
            // A row is kept when the query is a substring of its name, its source or its language,
            // for example "sql" matches every row whose source is "Sqlite".
            if (text.contains(query) || text1.contains(query) ||
                    text2.contains(query)) {
                filteredVersionList.add(version);
            }
        }
        // Returns a new list in the original order and never changes allVersions itself.
        return filteredVersionList;
    }

}
