/*
 * Signs a user in through email and password, Google or Facebook, then stores a user record and,
 * when the launching intent carries campaign extras, a campaign purchase before opening
 * SubApostolicaActivity. Each sign-in path validates input or obtains a credential, shows the
 * progress view and hands its data to FirebaseAuth. On success, its completion callback requests a
 * FirebaseInstanceId token and passes it to saveUserRecord with the user's name, email, country
 * and language. saveCampaignPurchase is reached from those callbacks and from the auth state
 * listener, which is handed to FirebaseAuth in onStart and handed back in onStop. Google results
 * come back through onActivityResult under request code 9001, and every other result goes to the
 * Facebook CallbackManager.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.auth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.bibleoffline_de_luther_1912.R;
import com.pelnevio.bibleoffline_pt_ra.android.model.UserRecord;
import app.adapters2.ThemeUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.CampanhaPurchase;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the raw LoaderCallbacks for the contacts email loader, so onLoadFinished receives an
 * Object that must be cast to Cursor. It also implements OnConnectionFailedListener for the Google
 * API client built in onCreate.
 */
public class LoginCampanhaActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String[] SAMPLE_CREDENTIALS = {"foo@example.com:hello", "bar@example.com:world"};

    /**
     * Tag shared by every Log call in this activity.
     */
    private String logTag = "Firebase";
    private View progressView;
    private View loginForm;
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private GoogleApiClient googleApiClient;
    private View rootView;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Backed by the "Options" file; onCreate reads the theme mode from it and saveCampaignPurchase
     * writes the purchase flags.
     */
    private SharedPreferences preferences;
    /**
     * Created once in onCreate and reused; nothing written through it is persisted until
     * saveCampaignPurchase calls commit.
     */
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Told about preference changes after the purchase flags are committed.
     */
    private BackupManager backupManager;
    /**
     * Theme mode read from the "modo" key; 0 keeps the layout's default theme.
     */
    Integer themeMode;
    private DatabaseReference database;
    /**
     * Language code of the default locale at creation time; every saveUserRecord call receives it.
     */
    private String language;
    /**
     * Receives every activity result whose request code is not 9001, which lets the Facebook
     * LoginButton callback fire.
     */
    CallbackManager callbackManager;
    /**
     * Filled by the Graph callback before that callback starts the token request that reads it.
     */
    String userEmail = null;
    /**
     * Holds the most recently built campaign purchase.
     */
    CampanhaPurchase campanha;
    /**
     * Kept so the Graph request, built later inside the sign-in callback, can use the same
     * Facebook token.
     */
    AccessToken accessToken;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks interface delivers data as Object; the only loader started here
        // is the Cursor loader from onCreateLoader.
        loadEmailsFromCursor(loader, (Cursor) data);
    }

    /**
     * Builds a UserRecord from the given values plus a country code taken from the telephony
     * service. All callers in this class pass the language field as userLanguage, so both language
     * arguments of UserRecord carry the same value.
     */
    private void saveUserRecord(String firebaseId, String name, String email, String userLanguage, String fcmToken)
    {
        String iso3CountryCode;

        try
        {
            // Fallback kept when the device has no TelephonyManager.
            iso3CountryCode = "NO";

            TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null)
            {
                iso3CountryCode = telephonyManager.getNetworkCountryIso();
            }
        }
        catch (Exception e)
        {
            // Any failure while reading the telephony service falls back to the same "NO" value
            // rather than aborting the save.
            iso3CountryCode = "NO";
        }

        UserRecord user = new UserRecord(name, email, userLanguage, fcmToken, iso3CountryCode, language);

        // The "users" string, then the Firebase id, then the record are passed down the
        // DatabaseReference chain.
        DatabaseReference refUsers = database.a("users");
        refUsers.a(firebaseId).a(user);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BackupManager is bound to this activity so saveCampaignPurchase can report preference
        // changes.
        backupManager = new BackupManager(this);

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getSharedPreferences("Options", 0);
        preferencesEditor = preferences.edit();

        //Ajusta tema
        themeMode = preferences.getInt("modo", 0);

        // setTheme must run before setContentView so the inflated views pick up the themed
        // attributes; mode 0 leaves the manifest theme in place.
        if (themeMode.intValue() >= 1) {
            setTheme(ThemeUtils.getThemeForMode(themeMode, true));
        }

        setContentView(R.layout.activity_login_apo);

        database = FirebaseDatabase.a().b();

        // For example, a Portuguese locale gives "pt".
        language = Locale.getDefault().getLanguage();

        try {
            c().b(true);
        } catch (Exception e) {
        }


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .a(getString(R.string.default_web_client_id))
                .b()
                .d();

        googleApiClient = new GoogleApiClient.Builder(this).a(this, this).a(Auth.e, gso).b();

        emailField = (AutoCompleteTextView) findViewById(R.id.email);

        passwordField = (EditText) findViewById(R.id.password);
        // Lets the keyboard action on the password field submit the form without pressing the
        // button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Matches either the custom login IME action or IME_NULL, which is the id reported
                // for an Enter key press.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    // Returning true consumes the event so the editor does not handle it again.
                    return true;
                }
                return false;
            }
        });

        Button signInLogin = (Button) findViewById(R.id.email_sign_in_button);
        signInLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Registration uses the same email and password fields and the same validation as login.
        Button signInRegister = (Button) findViewById(R.id.email_register_in_button);
        signInRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        // Starts the Google flow, whose result returns in onActivityResult.
        View signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                signInWithGoogle();
            }
        });
        // These two views are swapped by showProgress while a request is pending.
        loginForm = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        {
            // Facebook login

            callbackManager = CallbackManager.Factory.create();

            // The "email" permission is what lets the later Graph request return an email field.
            LoginButton loginButton = (LoginButton) findViewById(R.id.button_facebook_login);
            loginButton.setReadPermissions("email", "public_profile");

            // Only a successful Facebook login continues to Firebase; cancel and error are just
            // logged and leave the form as it is.
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(logTag, "facebook:onSuccess:" + loginResult);
                    handleFacebookAccessToken(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Log.d(logTag, "facebook:onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(logTag, "facebook:onError", error);

                }
            });

            // The two literals always differ, so the Facebook login button is always made
            // invisible.
            if (!"de_luther_1912".equals("pt_ra")) {
                loginButton.setVisibility(View.INVISIBLE);
            }
        }

        firebaseAuth = FirebaseAuth.getInstance();
        // Reacts to auth state changes by checking the FirebaseUser returned by the FirebaseAuth
        // instance it receives.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.a();
                // With a user present, the campaign purchase is saved again, so it can run
                // alongside the calls made from the sign-in callbacks.
                if (user != null) {
                    // User is signed in
                    Log.d(logTag, "onAuthStateChanged:signed_in:" + user.a());

                    saveCampaignPurchase();

                } else {
                    // User is signed out
                    Log.d(logTag, "onAuthStateChanged:signed_out");
                    // With no user, the Facebook session is also ended so it does not outlive the
                    // Firebase sign-out.
                    LoginManager.getInstance().logOut();

                }
            }
        };

        rootView = findViewById(R.id.root_view);
        // Mode 2 is SOFT_INPUT_STATE_HIDDEN, so the keyboard is not opened when the screen
        // appears.
        getWindow().setSoftInputMode(2);
    }

    /**
     * Turns the Facebook token string into an AuthCredential and hands it to FirebaseAuth. On
     * success it asks the Graph API for id, name and email, and from that response fetches the
     * instance token and saves the user record. Unlike the other paths, this one never shows or
     * hides the progress view.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(logTag, "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.a(token.getToken());

        // Stored in the field because the Graph request below is built inside an anonymous
        // callback.
        accessToken = token;

        firebaseAuth.a(credential)
                .a(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(logTag, "signInWithCredential:onComplete:" + task.b());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.b()) {
                            Log.w(logTag, "signInWithCredential", task.e());
                            // A failed task only shows the auth-failed message; no Graph request
                            // or purchase save follows.
                            Snackbar.a(rootView, R.string.prompt_auth_failed, -1).e();
                        } else {
                            // The "me" request returns the signed-in Facebook profile; its
                            // callback runs once the async call finishes.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    accessToken,
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {

                                            if (response.getError() != null) {
                                                Log.v(logTag, "Erro Graph: " + response.getError().getErrorMessage());
                                            } else {
                                                // optString returns an empty string when the field
                                                // is missing, for example when the email permission
                                                // was refused, so userEmail is "" rather than null.
                                                userEmail = object.optString("email");
                                                final FirebaseUser user = FirebaseAuth.getInstance().a();
                                                Log.v(logTag, "Email do Servidor123: " + object.toString());

                                                // Started inside the Graph callback, so userEmail is
                                                // already set when the token arrives and
                                                // saveUserRecord reads it.
                                                FirebaseInstanceId.a().d().a(new OnSuccessListener<InstanceIdResult>() {
                                                    @Override
                                                    public void onSuccess(InstanceIdResult instanceIdResult) {
                                                        String devToken = instanceIdResult.a();

                                                        FirebaseUser user = FirebaseAuth.getInstance().a();

                                                        // Uses the Graph email, not the Firebase user's
                                                        // email, as the stored address.
                                                        saveUserRecord(user.a(), user.h(), userEmail, language, devToken);
                                                    }
                                                });

                                                if (user.j() == null && user.j() != "" && userEmail != null && userEmail != "") {

                                                    user.a(userEmail)
                                                            .a(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(Task<Void> task) {
                                                                    if (task.b()) {
                                                                        Log.d(logTag, "User email address updated.");
                                                                    }
                                                                }
                                                            });

                                                }

                                            }

                                        }
                                    });

                            // The "fields" parameter limits the Graph response to id, name and
                            // email.
                            Bundle parameters = new Bundle();

                            parameters.putString("fields", "id,name,email");
                            request.setParameters(parameters);
                            // Runs asynchronously, so the next line does not wait for the Graph
                            // response.
                            request.executeAsync();

                            // The purchase can therefore be saved before the user record, because
                            // the record waits on both the Graph call and the token request.
                            saveCampaignPurchase();
                        }
                    }
                });
    }

    /**
     * Starts the contacts loader with id 0 only when READ_CONTACTS is already granted; otherwise
     * it waits for the permission result.
     */
    private void startContactsLoader() {
        if (!checkContactsPermission()) {
            return;
        }
        // initLoader reuses an existing loader with id 0 instead of creating a second one.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Returns true only when contacts can be read now. In every other case it triggers or offers a
     * permission request and returns false, leaving onRequestPermissionsResult to start the loader
     * later.
     */
    private boolean checkContactsPermission() {
        // Runtime permissions only exist from API 23 on; older versions grant at install time.
        if (Build.VERSION.SDK_INT < 23) {
            // Access always allowed
            return true;
        }
        // Check permission status
        int hasPermission = checkSelfPermission("android.permission.READ_CONTACTS");
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (hasPermission == 0) {
            // Access allowed
            return true;
        }
        // Access not granted, request it from user
        if (shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS")) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't select "Don't ask again"
            Snackbar.a(this.emailField, R.string.permission_rationale, -2).a(android.R.string.ok, new OnClickListener() {
                @Override
                @TargetApi(23)
                public void onClick(View view) {
                    // Request code 0 is the one onRequestPermissionsResult checks for.
                    requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 0);
                }
            });
        } else {
            // No explanation needed, request the permission
            requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 0);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode != 0) {

        } else if (grantResults.length == 1 && grantResults[0] == 0) {
            // Requires exactly one result and that it is 0 (granted); a denial leaves the email
            // dropdown empty.
            startContactsLoader();
        }
    }


    /**
     * Validates the fields, then hands email and password to FirebaseAuth. The password is checked
     * before the email, so when both fail, focus ends on the email field; for example, an empty
     * email with password "abc" marks both fields and focuses the email.
     */
    private void attemptLogin() {

        emailField.setError(null);
        passwordField.setError(null);

        String email = this.emailField.getText().toString();
        String password = this.passwordField.getText().toString();
        View focusView = null;
        boolean cancel = false;
        // Only reached for a non-empty password; "abcd" gets the invalid-password error here.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }
        // An empty password skips the check above and gets the required-field error instead, so
        // exactly one password error is set.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isEmailValid(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        // Stops before any network call and moves focus to the last field marked in error.
        if (cancel) {
            focusView.requestFocus();
            return;
        }

        // Shown before the async call; the completion callback hides it on both outcomes.
        showProgress(true);

        try
        {

            // The try only covers starting the call; exceptions thrown later inside the callbacks
            // are outside it.
            firebaseAuth.a(email, password)
                    .a(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            Log.d(logTag, "signInWithEmail:onComplete:" + task.b());

                            // If sign in fails, display a message to the user. If sign in succeeds
                            // the auth state listener will be notified and logic to handle the
                            // signed in user can be handled in the listener.
                            if (!task.b()) {
                                Log.w(logTag, "signInWithEmail", task.e());
                                Snackbar.a(rootView, R.string.prompt_auth_failed, -1).e();
                            } else {
                                // On success, the user record is saved with the Firebase user's
                                // own email once the instance token arrives, and the purchase is
                                // saved right after it in the same callback.
                                FirebaseInstanceId.a().d().a(new OnSuccessListener<InstanceIdResult>() {
                                    @Override
                                    public void onSuccess(InstanceIdResult instanceIdResult) {
                                        FirebaseUser user = FirebaseAuth.getInstance().a();
                                        String devToken = instanceIdResult.a();

                                        saveUserRecord(user.a(), user.h(), user.j(), language, devToken);

                                        saveCampaignPurchase();
                                    }
                                });
                            }
                            // Runs before the token callback, so the form reappears while the
                            // record may still be pending.
                            showProgress(false);
                        }
                    });
        }
        catch (Exception e)
        {
            // handle exception
        }

    }


    /**
     * Mirrors attemptLogin's validation and progress handling but calls a different FirebaseAuth
     * method; any change to the validation rules has to be made in both methods to keep them
     * consistent.
     */
    private void attemptRegister() {

        emailField.setError(null);
        passwordField.setError(null);

        String email = this.emailField.getText().toString();
        String password = this.passwordField.getText().toString();
        View focusView = null;
        boolean cancel = false;
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isEmailValid(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
            return;
        }

        showProgress(true);

        try
        {
            firebaseAuth.b(email, password)
                    .a(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            Log.d(logTag, "createUserWithEmail:onComplete:" + task.b());

                            // If sign in fails, display a message to the user. If sign in succeeds
                            // the auth state listener will be notified and logic to handle the
                            // signed in user can be handled in the listener.
                            if (!task.b()) {
                                // Unlike the login path, a failure here is not logged with its
                                // exception.
                                Snackbar.a(rootView, R.string.prompt_auth_failed, -1).e();
                            } else {
                                FirebaseInstanceId.a().d().a(new OnSuccessListener<InstanceIdResult>() {
                                    @Override
                                    public void onSuccess(InstanceIdResult instanceIdResult) {
                                        FirebaseUser user = FirebaseAuth.getInstance().a();
                                        String devToken = instanceIdResult.a();

                                        // Same record-then-purchase order as the login path.
                                        saveUserRecord(user.a(), user.h(), user.j(), language, devToken);

                                        saveCampaignPurchase();
                                    }
                                });

                            }
                            showProgress(false);
                        }
                    });
        }
        catch (Exception e)
        {
            // handle exception
        }


    }

    /**
     * Only the email is validated; the password error is cleared but its value is not used.
     */
    public void onClickForgot(View view) {

        emailField.setError(null);
        passwordField.setError(null);

        String email = this.emailField.getText().toString();
        View focusView = null;
        boolean cancel = false;
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isEmailValid(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
            return;
        }

        showProgress(true);

        FirebaseAuth auth = FirebaseAuth.getInstance();

        // The outcome is only logged, so the user sees the progress view disappear with no message
        // either way.
        auth.b(email).a(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.b()) {
                    Log.d(logTag, "Email sent.");
                } else {
                    Log.d(logTag, "Email not sent.");
                }

                showProgress(false);
            }
        });

    }

    /**
     * The request code 9001 must match the one onActivityResult checks to route the Google result.
     */
    private void signInWithGoogle() {


        Intent signInIntent = Auth.h.a(googleApiClient);
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Google results are handled here; all others are forwarded to Facebook below.
            if (requestCode == 9001) {

                GoogleSignInResult result = Auth.h.a(data);
                // Only the branch logged as success continues to Firebase; the other branch just
                // logs.
                if (result.c()) {
                    Log.v(logTag, "Sucesso Result");

                    GoogleSignInAccount acct = result.a();
                    firebaseAuthWithGoogle(acct);
                } else {
                    // Google Sign In failed, update UI appropriately
                    Log.v(logTag, "Falhou Result");
                }
            } else {
                // Without this forwarding, the Facebook LoginButton callback registered in
                // onCreate would never fire.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {

        }

    }


    /**
     * Passes a Google-derived AuthCredential to FirebaseAuth and, on success, saves the user
     * record with the Google account's email. It then tries to set that email on the Firebase user
     * when the user's j() value is null.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(logTag, "firebaseAuthWithGoogle:" + acct.a());
        Log.d(logTag, acct.c());

        showProgress(true);

        // The second argument is null, so the credential is built from a single token value of the
        // account.
        AuthCredential credential = GoogleAuthProvider.a(acct.b(), null);
        // Final so the anonymous callbacks below can read it.
        final String email = acct.c();

        firebaseAuth.a(credential)
                .a(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(logTag, "signInWithCredential:onComplete:" + task.b());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.b()) {
                            Log.w(logTag, "signInWithCredential", task.e());
                            Snackbar.a(rootView, R.string.prompt_auth_failed, -1).e();
                        } else {
                            FirebaseInstanceId.a().d().a(new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    FirebaseUser user = FirebaseAuth.getInstance().a();
                                    String devToken = instanceIdResult.a();

                                    saveUserRecord(user.a(), user.h(), email, language, devToken);
                                }
                            });

                            final FirebaseUser user = FirebaseAuth.getInstance().a();


                            if (user.j() == null) {
                                user.a(email)
                                        .a(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                if (task.b()) {
                                                    Log.d(logTag, "User email address updated.");
                                                }
                                            }
                                        });


                            }
                        }
                        // Hidden on both outcomes, before the token callback finishes.
                        showProgress(false);

                        // Sits outside the if/else, so it also runs after a failed sign-in.
                        saveCampaignPurchase();
                    }
                });

    }

    /**
     * Builds a CampanhaPurchase from the launching intent's extras and the instance token, passes
     * it down the "apostolica" reference under the current user's uid, sets the local purchase
     * flags and opens SubApostolicaActivity. The try only covers starting the token request; the
     * callback body runs later, outside it.
     */
    private void saveCampaignPurchase() {

        try{
            final Bundle extras = getIntent().getExtras();
            // Without extras nothing happens, for example when the activity is opened without
            // campaign data.
            if(extras != null)
            {
                FirebaseInstanceId.a().d().a(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String devToken = instanceIdResult.a();

                        // Missing extras fall back to "" for strings and 0 for the long value.
                        String s_campanhaapostolicatexto = extras.getString("campanhaapostolicatexto", "");
                        long l_campanhaapostolicalong = extras.getLong("campanhaapostolicalong", 0);
                        String s_campanhaapostolicakey = extras.getString("campanhaapostolicakey", "");
                        // The duration defaults to 60 days when the caller supplies none.
                        long l_diasapostolica = extras.getLong("diasapostolica", 60L);

                        // With the default of 60 days this adds 60 × 24 × 60 × 60 × 1000 =
                        // 5,184,000,000 ms. The math stays in long because the day count is long;
                        // in int it would exceed 2,147,483,647.
                        long dtPlus = new Date().getTime() + (l_diasapostolica * 24 * 60 * 60 * 1000);
                        // The source label "campanhaAndroid" and the true flag are fixed, whatever
                        // the extras contain.
                        campanha = new CampanhaPurchase("campanhaAndroid", true, devToken, dtPlus, s_campanhaapostolicatexto, l_campanhaapostolicalong, s_campanhaapostolicakey);

                        // Reads the uid of the user signed in at the moment the token arrives.
                        String uid = FirebaseAuth.getInstance().a().a();

                        DatabaseReference refCampanha = database.a("apostolica");
                        refCampanha.a(uid).a(campanha);

                        // Both flags are set to true, for Android and for iOS.
                        preferencesEditor.putBoolean("compra_apostolica", true);
                        preferencesEditor.putBoolean("compra_apostolica_ios", true);
                        // commit writes synchronously, so the flags are on disk before the backup
                        // request and before the next activity starts.
                        preferencesEditor.commit();
                        // Asks the backup service to include the changed preferences in the next
                        // backup.
                        backupManager.dataChanged();

                        Intent subIntent = new Intent(LoginCampanhaActivity.this, SubApostolicaActivity.class);
                        // The "download" extra is always true from this path.
                        subIntent.putExtra("download", true);
                        startActivity(subIntent);
                    }
                });

            }
        }catch (Exception e)
        {

        }

    }

    /**
     * Only requires an "@": "a@" passes, while "user.example.com" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Needs at least five characters: "abcd" fails and "abcde" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Swaps the form and the progress view, using a short fade from API 13 on and a plain
     * visibility switch on older versions.
     */
    @TargetApi(13)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= 13) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // 8 is View.GONE and 0 is View.VISIBLE. Visibility is set before the fade and again in
            // onAnimationEnd so the final state holds after the animation.
            this.loginForm.setVisibility(show ? 8 : 0);
            this.loginForm.animate().setDuration((long) shortAnimTime).alpha(show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginForm.setVisibility(show ? 8 : 0);
                }
            });
            this.progressView.setVisibility(show ? 0 : 8);
            this.progressView.animate().setDuration((long) shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? 0 : 8);
                }
            });
            // Returns early so the non-animated fallback below only runs below API 13.
            return;
        }
        // Pre-API-13 path with no animation.
        this.progressView.setVisibility(show ? 0 : 8);
        this.loginForm.setVisibility(show ? 8 : 0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the device owner's profile data rows of the email mimetype, primary addresses
        // first.
        return new CursorLoader(this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"), EmailQuery.PROJECTION, "mimetype = ?", new String[]{"vnd.android.cursor.item/email_v2"}, "is_primary DESC");
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Collects column 0 (data1, the address) of every row into the dropdown; an empty cursor
     * yields an empty list and an empty dropdown.
     */
    public void loadEmailsFromCursor(Loader<Cursor> loader, Cursor curCSR) {
        List<String> emails = new ArrayList<>();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped.
        curCSR.moveToFirst();
        while (!curCSR.isAfterLast()) {
            emails.add(curCSR.getString(0));
            curCSR.moveToNext();
        }
        populateEmailAdapter(emails);
    }

    private void populateEmailAdapter(List<String> emailAddressCollection) {
        // Fills the autocomplete dropdown of the email field with the loaded addresses.
        this.emailField.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, emailAddressCollection));
    }

    /**
     * The column order matters: loadEmailsFromCursor reads index 0, so data1 must stay first.
     */
    private interface EmailQuery {
        public static final String[] PROJECTION = new String[]{"data1", "is_primary"};
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handed to FirebaseAuth each time the activity becomes visible; onStop hands it back.
        firebaseAuth.a(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guards the hand-back so a missing listener is never passed to FirebaseAuth.
        if (authListener != null) {
            firebaseAuth.b(authListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(logTag, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the action bar's home (up) item behave like the back button; every other item goes
        // to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
