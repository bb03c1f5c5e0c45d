// Stand-in for Firebase Firestore (a server): in-memory document store for this app's tests and runs.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static Object owner;
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    final List<Query.Watch> watches = new ArrayList<>();
    /** Collection paths whose reads and writes the server refuses, as its rules or a lost connection would. */
    public final Set<String> refused = new HashSet<>();

    private FirebaseFirestore() {
    }

    /** One store per application object, so each app start (and each Robolectric test) begins empty. */
    public static synchronized FirebaseFirestore getInstance() {
        Object app;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            app = null;
        }
        if (instance == null || owner != app) {
            instance = new FirebaseFirestore();
            owner = app;
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    TreeMap<String, Map<String, Object>> docs(String collection) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        if (docs == null) collections.put(collection, docs = new TreeMap<>());
        return docs;
    }

    /** Stores (or with null removes) a document and tells the listeners of its collection. */
    void write(String collection, String id, Map<String, Object> data) {
        if (data == null) docs(collection).remove(id);
        else docs(collection).put(id, data);
        for (Query.Watch w : new ArrayList<>(watches)) {
            if (w.query().path.equals(collection)) w.fire(false);
        }
    }

    /** The server's refusal of a read or write in a collection, or null when it is allowed. */
    FirebaseFirestoreException refusal(String collection) {
        return refused.contains(collection) ? new FirebaseFirestoreException("PERMISSION_DENIED: " + collection) : null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A task that completes later on the main thread, as a server answer would. */
    static <T> Task<T> answer(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }

    /** Stored form of a value: a deep copy, whole numbers as Long and Float as Double. */
    static Object copy(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), copy(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(copy(o));
            return l;
        }
        return v;
    }

    /** Firestore value order: null, booleans, numbers (by value), strings, then anything else. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return a == null || a.equals(b) ? 0 : 1;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
