// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth needs firebase-auth, not served):
// the result that the sign-in stand-in (KickoffActivity) puts in its result Intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA = "extra_idp_response";

    private IdpResponse() {}

    /** Null when the sign-in screen was left without a result (back pressed). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent != null && resultIntent.getBooleanExtra(EXTRA, false) ? new IdpResponse() : null;
    }

    /** The local sign-in always succeeds. */
    public FirebaseUiException getError() {
        return null;
    }
}
