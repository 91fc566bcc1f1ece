// Stand-in for Firebase (not served by any registry): shared plumbing of the local Firebase
// stand-ins (Realtime Database, Firestore, Storage, Auth) - the app context, one instance per app,
// the main thread, the listeners and the JSON files in the app's files dir that keep their data.
package com.google.firebase.database;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class LocalStore {
    private static Handler main;
    private static final Map<String, Object> instances = new HashMap<>();
    private static Application instancesApp;

    private LocalStore() {}

    /** The running application, as Firebase finds it without being handed a Context. */
    public static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /** The one instance under this key for the running app (a new app, as in each test, gets new ones). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T instance(String key, Function<Application, T> create) {
        Application app = app();
        if (app != instancesApp) {
            instances.clear();
            instancesApp = app;
        }
        return (T) instances.computeIfAbsent(key, k -> create.apply(app));
    }

    /** The next instance(key, ..) makes a new one. */
    public static synchronized void forget(String key, Object instance) {
        instances.remove(key, instance);
    }

    /** Callbacks are delivered on the main thread, like the real SDKs do. */
    public static synchronized void post(Runnable r) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(r);
    }

    public static File file(Application app, String name) {
        File dir = new File(app.getFilesDir(), "firebase");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Reads a JSON file as maps, lists and leaves (integers as Long); null when absent. */
    public static Object read(File f) {
        if (!f.exists()) return null;
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] b = new byte[(int) f.length()];
            int n = 0;
            while (n < b.length) n += in.read(b, n, b.length - n);
            return fromJson(new JSONObject(new String(b, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static void write(File f, Map<String, ?> data) {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(toJson(data).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            android.util.Log.w("LocalStore", "cannot save " + f, e);
        }
    }

    private static Object toJson(Object v) throws Exception {
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            return o;
        }
        if (v instanceof List) {
            JSONArray a = new JSONArray();
            for (Object x : (List<?>) v) a.put(toJson(x));
            return a;
        }
        return v == null ? JSONObject.NULL : v;
    }

    private static Object fromJson(Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, fromJson(o.get(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(fromJson(a.get(i)));
            return l;
        }
        if (v instanceof Integer) return ((Integer) v).longValue();
        return v == JSONObject.NULL ? null : v;
    }

    /** A store's listeners: each is called on the main thread with its first state and after every change of it. */
    public static final class Listeners {
        private final List<Runnable> listeners = new ArrayList<>();
        private boolean pending;

        /** read gives the listener's state, key what tells one state from the next, call hands it on; run the answer to remove it. */
        public synchronized <T> Runnable add(Supplier<T> read, Function<T, Object> key, Consumer<T> call, boolean once) {
            Runnable listener = new Runnable() {
                Object last = Listeners.this; // equal to no key: the first state is always handed on

                @Override
                public void run() {
                    T state = read.get();
                    Object k = key.apply(state);
                    if (Objects.equals(k, last)) return;
                    last = k;
                    if (once) remove(this);
                    call.accept(state);
                }
            };
            listeners.add(listener);
            changed();
            return () -> remove(listener);
        }

        private synchronized void remove(Runnable listener) {
            listeners.remove(listener);
        }

        private synchronized boolean has(Runnable listener) {
            return listeners.contains(listener);
        }

        public synchronized void clear() {
            listeners.clear();
        }

        /** Calls, soon, each listener whose state is new or changed. */
        public synchronized void changed() {
            if (pending) return;
            pending = true;
            post(this::dispatch);
        }

        private void dispatch() {
            List<Runnable> all;
            synchronized (this) {
                pending = false;
                all = new ArrayList<>(listeners);
            }
            for (Runnable l : all) if (has(l)) l.run();
        }
    }
}
