// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth needs firebase-auth, not served).
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {}
}
