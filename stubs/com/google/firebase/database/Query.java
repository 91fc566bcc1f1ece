// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): a
// location with an optional order and limit; its listeners get the children in that order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderChild;
    private final int limitLast;

    Query(FirebaseDatabase db, List<String> path, String orderChild, int limitLast) {
        this.db = db;
        this.path = path;
        this.orderChild = orderChild;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, limitLast);
    }

    public Query orderByKey() {
        return new Query(db, path, null, limitLast);
    }

    /**
     * Accepts any int without a check, and 0 or less means no limit, while Firebase throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(db, path, orderChild, limit);
    }

    /** The local tree is always in sync. */
    public void keepSynced(boolean keepSynced) {}

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    /**
     * Removes this listener from every query it was added to, not only from this one as in
     * Firebase.
     */
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    /** The data this query sees now (a copy), children in the query's order. */
    Object evaluate() {
        Object node = db.read(path);
        if (!(node instanceof Map) || (orderChild == null && limitLast == 0)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderChild != null) {
            List<String> childPath = FirebaseDatabase.segments(orderChild);
            children.sort((a, b) -> {
                int c = compareValues(at(a.getValue(), childPath), at(b.getValue(), childPath));
                return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        if (limitLast > 0 && children.size() > limitLast) children = children.subList(children.size() - limitLast, children.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) out.put(e.getKey(), e.getValue());
        return out;
    }

    private static Object at(Object node, List<String> path) {
        for (String k : path) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    /** Firebase value order: missing, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
