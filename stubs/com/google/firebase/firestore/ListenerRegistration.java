// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
