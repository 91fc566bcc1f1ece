// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served). The local
// store has no permissions or network, so listeners never get one.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    FirebaseFirestoreException(String message) {
        super(message);
    }
}
