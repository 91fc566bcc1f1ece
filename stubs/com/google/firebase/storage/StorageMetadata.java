// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served).
package com.google.firebase.storage;

public class StorageMetadata {
    private final long updated;

    StorageMetadata(long updated) {
        this.updated = updated;
    }

    public long getUpdatedTimeMillis() {
        return updated;
    }
}
