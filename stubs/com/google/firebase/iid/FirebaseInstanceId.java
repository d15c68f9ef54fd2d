// Stand-in for Firebase Instance ID (its service lives in Google Play services and Google's servers, which
// this host lacks): the token is made for this install the first time it is asked for and kept in the app's
// preferences, so later calls answer the same token. Tasks complete later on the main thread.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "firebase-iid-stand-in";

    @NonNull
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (!prefs.contains("token")) {
                prefs.edit().putString("token", UUID.randomUUID().toString()).apply();
            }
            String token = prefs.getString("token", null);
            source.setResult(() -> token);
        });
        return source.getTask();
    }
}
