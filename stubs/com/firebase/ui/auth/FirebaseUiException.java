// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth needs firebase-auth, not served).
// The local sign-in does not fail, so none is made; the type is what IdpResponse.getError() gives.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    FirebaseUiException(int errorCode) {
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
