// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.ValueMapper;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, db.read(path)));
    }

    /** Replaces the document with the fields of data (a map or a POJO). */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        db.write(Collections.singletonMap(path, (Map<String, Object>) ValueMapper.toPlain(data)));
        return Tasks.forResult(null);
    }
}
