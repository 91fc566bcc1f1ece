// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served): one
// JSON tree for the app, whatever database URL is named (the code's URLs are placeholders for the
// app's one database), kept in memory and saved to a file in the app's files dir;
// value listeners are called on the main thread with the first data and after every change, until removed.
package com.google.firebase.database;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Firebase key order: keys that are 32-bit integers first, by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.equals(y) ? a.compareTo(b) : Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private final File file;
    private Object root;
    private final LocalStore.Listeners listeners = new LocalStore.Listeners();

    private FirebaseDatabase(File file) {
        this.file = file;
        root = toTree(LocalStore.read(file));
    }

    public static FirebaseDatabase getInstance() {
        return LocalStore.instance("database", app -> new FirebaseDatabase(LocalStore.file(app, "database.json")));
    }

    public static FirebaseDatabase getInstance(String url) {
        return getInstance();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    private static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(k);
        return v == (int) v ? (int) v : null;
    }

    /** A copy of the node at path: a TreeMap of children, a leaf value, or null. */
    synchronized Object read(List<String> path) {
        Object n = root;
        for (String k : path) n = n instanceof Map ? ((Map<?, ?>) n).get(k) : null;
        return copy(n);
    }

    /** Sets each path to its plain value (null removes), then saves and tells the listeners. */
    synchronized void write(Map<List<String>, Object> updates) {
        for (Map.Entry<List<String>, Object> u : updates.entrySet()) root = set(root, u.getKey(), 0, toTree(u.getValue()));
        LocalStore.write(file, root instanceof Map ? castMap(root) : new TreeMap<>());
        listeners.changed();
    }

    private static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = node instanceof TreeMap ? castMap(node) : new TreeMap<>(KEY_ORDER);
        Object child = set(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    /** Plain value to tree form: sorted maps without empty nodes, lists as "0","1".. keys, whole numbers as Long. */
    private static Object toTree(Object v) {
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object c = toTree(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        if (v instanceof List) {
            Map<String, Object> m = new TreeMap<>();
            List<?> l = (List<?>) v;
            for (int i = 0; i < l.size(); i++) m.put(String.valueOf(i), l.get(i));
            return toTree(m);
        }
        if (v instanceof Double) {
            double d = (Double) v;
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return (long) d;
        }
        return v;
    }

    private static Object copy(Object n) {
        if (!(n instanceof Map)) return n;
        TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : castMap(n).entrySet()) m.put(e.getKey(), copy(e.getValue()));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> castMap(Object n) {
        return (TreeMap<String, Object>) n;
    }

    private final Map<ValueEventListener, List<Runnable>> removers = new IdentityHashMap<>();

    void listen(Query query, ValueEventListener listener, boolean once) {
        Runnable remove = listeners.add(query::evaluate, v -> v, v -> listener.onDataChange(new DataSnapshot(query.ref(), v)), once);
        if (!once) removers.computeIfAbsent(listener, l -> new ArrayList<>()).add(remove);
    }

    void unlisten(ValueEventListener listener) {
        List<Runnable> remove = removers.remove(listener);
        if (remove != null) remove.forEach(Runnable::run);
    }
}
