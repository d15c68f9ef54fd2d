// Stand-in for Cloud Functions for Firebase (not served): no server here; calls are recorded in memory.
package com.google.firebase.functions;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();
    /** The calls received, in order: the callable's name and the data sent. For tests. */
    public static final List<Map.Entry<String, Object>> CALLS = Collections.synchronizedList(new ArrayList<>());

    @NonNull
    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    @NonNull
    public HttpsCallableReference getHttpsCallable(@NonNull String name) {
        return new HttpsCallableReference(name);
    }

    /** Forgets the recorded calls. For tests. */
    public static void reset() {
        CALLS.clear();
    }
}
