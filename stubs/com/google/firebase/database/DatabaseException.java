// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served):
// thrown when a value cannot be converted to the asked type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
