// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served): a copy of a
// document's fields when it was read.
package com.google.firebase.firestore;

import com.google.firebase.database.ValueMapper;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference ref;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public DocumentReference getReference() {
        return ref;
    }

    /** The fields, or null when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) ValueMapper.toJava(data, false);
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return (T) ValueMapper.fromPlain(data, valueType, false);
    }
}
