// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served): files are kept
// under firebase/storage in the app's files dir.
package com.google.firebase.storage;

import com.google.firebase.database.LocalStore;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(LocalStore.file(LocalStore.app(), "storage"));
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
