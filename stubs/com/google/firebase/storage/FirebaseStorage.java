// Stand-in for Cloud Storage for Firebase (not served): files are kept under the app's files dir.
package com.google.firebase.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    @NonNull
    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    @NonNull
    public StorageReference getReference() {
        return new StorageReference("");
    }

    // Throws IllegalStateException while the default FirebaseApp is not initialised.
    static Context context() {
        return FirebaseApp.getInstance().getApplicationContext();
    }

    static File fileAt(String path) {
        return new File(context().getFilesDir(), path);
    }
}
