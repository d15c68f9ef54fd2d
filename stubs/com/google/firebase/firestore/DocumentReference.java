// Stand-in for Cloud Firestore's DocumentReference (not served): reads and writes one stored document.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    String getPath() {
        return collection + "/" + id;
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        Map<String, Object> data;
        synchronized (FirebaseFirestore.STORE) {
            Map<String, Object> stored = FirebaseFirestore.documents(collection).get(id);
            data = stored == null ? null : Values.copyMap(stored);
        }
        return FirebaseFirestore.later(new DocumentSnapshot(this, data), FirebaseFirestore.readFailure);
    }

    @NonNull
    public Task<Void> set(@NonNull Object data) {
        write(data, false);
        return FirebaseFirestore.later(null, null);
    }

    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        write(data, true);
        return FirebaseFirestore.later(null, null);
    }

    @SuppressWarnings("unchecked")
    void write(Object data, boolean merge) {
        synchronized (FirebaseFirestore.STORE) {
            Map<String, Map<String, Object>> docs = FirebaseFirestore.documents(collection);
            docs.put(id, (Map<String, Object>) Values.write(data, merge ? docs.get(id) : null, merge));
        }
    }

    @NonNull
    public Task<Void> update(@NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        Map<String, Object> updates = new LinkedHashMap<>();
        updates.put(field, value);
        // An unpaired last value is silently dropped here, while the real client throws
        // IllegalArgumentException when the extra arguments are not in pairs.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            updates.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(updates);
    }

    // Each named field is replaced; a missing document is not created but fails the task.
    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        synchronized (FirebaseFirestore.STORE) {
            Map<String, Object> doc = FirebaseFirestore.documents(collection).get(id);
            if (doc == null) {
                return FirebaseFirestore.later(null,
                        new FirebaseException("NOT_FOUND: No document to update: " + getPath()));
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                // A dotted name such as "a.b" is stored as one top-level key here, while the real
                // client updates the nested field b inside map a.
                doc.put(e.getKey(), Values.write(e.getValue(), doc.get(e.getKey()), false));
            }
        }
        return FirebaseFirestore.later(null, null);
    }

    @NonNull
    public Task<Void> delete() {
        synchronized (FirebaseFirestore.STORE) {
            FirebaseFirestore.documents(collection).remove(id);
        }
        return FirebaseFirestore.later(null, null);
    }
}
