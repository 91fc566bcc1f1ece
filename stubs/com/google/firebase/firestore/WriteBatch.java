// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served): writes that are
// applied together.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class WriteBatch {
    final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();

    WriteBatch() {}

    public WriteBatch delete(DocumentReference documentRef) {
        writes.put(documentRef.path, null);
        return this;
    }

    public interface Function {
        void apply(WriteBatch batch);
    }
}
