// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served).
// The local store has no permissions or network, so no read is ever cancelled with one.
package com.google.firebase.database;

public class DatabaseError {
    private final String details;

    DatabaseError(String details) {
        this.details = details;
    }

    public String getMessage() {
        return details;
    }

    public String getDetails() {
        return details;
    }
}
