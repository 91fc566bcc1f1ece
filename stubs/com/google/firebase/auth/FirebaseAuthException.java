// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served).
package com.google.firebase.auth;

/**
 * Extends Exception here, not FirebaseException as in Firebase.
 */
public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
