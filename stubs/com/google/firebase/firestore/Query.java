// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served): the documents
// of a collection, by id or by a field (documents without the field are left out, as in Firestore).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Lists a collection's documents by id, or sorted on one field through a stable sort of their
 * indexes.
 */
public class Query {
    final FirebaseFirestore db;
    final String path;
    private final String orderField;
    private final Direction direction;

    public enum Direction { ASCENDING, DESCENDING }

    Query(FirebaseFirestore db, String path, String orderField, Direction direction) {
        this.db = db;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(db, path, field, direction);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this, listener);
    }

    /** The documents this query sees now. */
    QuerySnapshot run() {
        List<DocumentSnapshot> docs = new ArrayList<>();
        List<Map<String, Object>> fields = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> d : db.documentsIn(path).entrySet()) {
            // A field set to null also drops the document here; Firestore keeps it and sorts null
            // first.
            if (orderField != null && d.getValue().get(orderField) == null) continue;
            docs.add(new DocumentSnapshot(new DocumentReference(db, d.getKey()), d.getValue()));
            fields.add(d.getValue());
        }
        if (orderField != null) {
            List<Integer> idx = new ArrayList<>();
            for (int i = 0; i < docs.size(); i++) idx.add(i);
            Comparator<Integer> byField = (a, b) -> compare(fields.get(a).get(orderField), fields.get(b).get(orderField));
            idx.sort(direction == Direction.DESCENDING ? byField.reversed() : byField);
            List<DocumentSnapshot> sorted = new ArrayList<>();
            for (int i : idx) sorted.add(docs.get(i));
            docs = sorted;
        }
        return new QuerySnapshot(docs);
    }

    /** Firestore value order: booleans, numbers, strings, then maps and lists. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        // Maps and lists tie here; Firestore puts arrays before maps and compares their contents.
        return 0;
    }

    private static int rank(Object v) {
        return v instanceof Boolean ? 0 : v instanceof Number ? 1 : v instanceof String ? 2 : 3;
    }
}
