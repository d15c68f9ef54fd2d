// Stand-in for Cloud Functions for Firebase's HttpsCallableReference (not served): records the call and
// answers, later on the main thread, that nothing was pushed.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.AbstractMap;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    @NonNull
    public Task<HttpsCallableResult> call(@Nullable Object data) {
        FirebaseFunctions.CALLS.add(new AbstractMap.SimpleImmutableEntry<>(name, data));
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() ->
                source.setResult(new HttpsCallableResult(name + ": received, not pushed (no server here)")));
        return source.getTask();
    }
}
