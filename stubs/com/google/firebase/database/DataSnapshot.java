// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): a
// copy of the data at a location when a listener was called.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        Object n = node;
        for (String k : FirebaseDatabase.segments(path)) n = n instanceof Map ? ((Map<?, ?>) n).get(k) : null;
        return new DataSnapshot(ref.child(path), n);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The children in the order of the query that gave this snapshot (key order by default). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        }
        return out;
    }

    /** String, Long, Double, Boolean, Map<String, Object> or List<Object>; null when there is no data. */
    public Object getValue() {
        return ValueMapper.toJava(node, true);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.fromPlain(node, valueType, true);
    }
}
