// Stand-in for Firebase Authentication's FirebaseUser (not served): one account of the in-memory service.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private Uri photoUri;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        synchronized (this) {
            // A null photo keeps the old one here, while the real client removes the photo.
            if (request.photoUri != null) photoUri = request.photoUri;
        }
        return FirebaseAuth.later(null, null);
    }
}
