// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served): documents by
// path ("planos/x/dias/007"), kept in memory and saved to a file in the app's files dir; snapshot
// listeners are called on the main thread with the first results and after every change.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.LocalStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private final File file;
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final LocalStore.Listeners listeners = new LocalStore.Listeners();

    @SuppressWarnings("unchecked")
    private FirebaseFirestore(File file) {
        this.file = file;
        Object saved = LocalStore.read(file);
        if (saved instanceof Map) {
            for (Map.Entry<String, Object> d : ((Map<String, Object>) saved).entrySet()) documents.put(d.getKey(), (Map<String, Object>) d.getValue());
        }
    }

    public static FirebaseFirestore getInstance() {
        return LocalStore.instance("firestore", app -> new FirebaseFirestore(LocalStore.file(app, "firestore.json")));
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath.replaceAll("^/+|/+$", ""));
    }

    public Task<Void> runBatch(WriteBatch.Function batchFunction) {
        WriteBatch batch = new WriteBatch();
        batchFunction.apply(batch);
        write(batch.writes);
        return Tasks.forResult(null);
    }

    /** Stops the listeners; the next getInstance() starts a new instance on the saved data. */
    public Task<Void> terminate() {
        LocalStore.forget("firestore", this);
        listeners.clear();
        return Tasks.forResult(null);
    }

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    /** The documents directly in the collection at path, by id. */
    synchronized Map<String, Map<String, Object>> documentsIn(String path) {
        Map<String, Map<String, Object>> out = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> d : documents.subMap(path + "/", path + "0").entrySet()) {
            if (d.getKey().indexOf('/', path.length() + 1) < 0) out.put(d.getKey(), d.getValue());
        }
        return out;
    }

    /** Sets each document (null deletes it), then saves and tells the listeners. */
    synchronized void write(Map<String, Map<String, Object>> writes) {
        for (Map.Entry<String, Map<String, Object>> w : writes.entrySet()) {
            if (w.getValue() == null) documents.remove(w.getKey());
            else documents.put(w.getKey(), w.getValue());
        }
        LocalStore.write(file, documents);
        listeners.changed();
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        return listeners.add(query::run, snapshot -> {
            List<Object> state = new ArrayList<>();
            for (DocumentSnapshot d : snapshot.getDocuments()) {
                state.add(d.getReference().path);
                state.add(d.getData());
            }
            return state;
        }, snapshot -> listener.onEvent(snapshot, null), false)::run;
    }
}
