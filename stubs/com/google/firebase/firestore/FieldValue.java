// Stand-in for Cloud Firestore's FieldValue (not served): transforms applied to the stored value.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FieldValue {

    abstract Object applyTo(Object old);

    @NonNull
    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            Object applyTo(Object old) {
                // The device clock at write time is stored, not the service's own time as with the
                // real client.
                return Timestamp.now();
            }
        };
    }

    @NonNull
    public static FieldValue arrayUnion(@NonNull Object... elements) {
        List<Object> added = Values.copyList(Arrays.asList(elements));
        return new FieldValue() {
            Object applyTo(Object old) {
                ArrayList<Object> list = old instanceof List ? Values.copyList((List<?>) old) : new ArrayList<>();
                for (Object e : added) {
                    if (!Values.contains(list, e)) list.add(e);
                }
                return list;
            }
        };
    }

    @NonNull
    public static FieldValue arrayRemove(@NonNull Object... elements) {
        List<Object> removed = Values.copyList(Arrays.asList(elements));
        return new FieldValue() {
            Object applyTo(Object old) {
                ArrayList<Object> list = new ArrayList<>();
                if (old instanceof List) {
                    for (Object e : Values.copyList((List<?>) old)) {
                        if (!Values.contains(removed, e)) list.add(e);
                    }
                }
                return list;
            }
        };
    }
}
