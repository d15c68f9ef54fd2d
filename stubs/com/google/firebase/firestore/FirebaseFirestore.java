// Stand-in for Cloud Firestore (not served): an in-memory document store for the process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    // collection path -> document id -> fields; documents kept in id order, as the service lists them
    static final Map<String, TreeMap<String, Map<String, Object>>> STORE = new HashMap<>();
    /** While set, every read (get) fails with it, as the service does offline. For tests; reset() clears it. */
    public static Exception readFailure;

    @NonNull
    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Clears every collection and any read failure. For tests. */
    public static void reset() {
        synchronized (STORE) {
            STORE.clear();
        }
        readFailure = null;
    }

    static TreeMap<String, Map<String, Object>> documents(String collection) {
        TreeMap<String, Map<String, Object>> docs = STORE.get(collection);
        if (docs == null) {
            docs = new TreeMap<>();
            STORE.put(collection, docs);
        }
        return docs;
    }

    // The answer comes later, on the main thread, as the client delivers it.
    static <T> Task<T> later(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) source.setException(error);
            else source.setResult(result);
        });
        return source.getTask();
    }
}
