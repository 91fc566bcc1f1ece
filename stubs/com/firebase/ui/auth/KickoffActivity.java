// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth needs firebase-auth, not served):
// the sign-in screen. Sign-in is a service that is not rebuilt, so this screen shows nothing: it
// signs in the local account and finishes with RESULT_OK, as a completed sign-in does.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

public class KickoffActivity extends Activity {
    static final String LOCAL_NAME = "Local user";
    static final String LOCAL_EMAIL = "user@localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAuth.getInstance().signInLocalUser(LOCAL_NAME, LOCAL_EMAIL);
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA, true));
        finish();
    }
}
