// Stand-in for Firebase Authentication (not served): e-mail accounts kept in memory for the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    // e-mail (lower case) -> account
    private static final Map<String, FirebaseUser> USERS = new HashMap<>();
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static FirebaseUser currentUser;

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Forgets every account and signs out. For tests. */
    public static void reset() {
        synchronized (INSTANCE) {
            USERS.clear();
            PASSWORDS.clear();
            currentUser = null;
        }
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @Nullable
    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    @NonNull
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = email.toLowerCase();
        String refusal = !EMAIL.matcher(email).matches() ? "The email address is badly formatted."
                : password.length() < 6 ? "The given password is invalid. [ Password should be at least 6 characters ]"
                : USERS.containsKey(key) ? "The email address is already in use by another account."
                : null;
        // Every refusal in this stub fails the task with a plain FirebaseException, while the real
        // client raises FirebaseAuthException subclasses such as
        // FirebaseAuthUserCollisionException, so checks for those types never match here.
        if (refusal != null) return later(null, refusal);
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email);
        USERS.put(key, user);
        PASSWORDS.put(key, password);
        // The new user is signed in at the moment of the call, so getCurrentUser returns them
        // before the task completes; the real client switches the user only once the task
        // succeeds.
        currentUser = user;
        return later(() -> user, null);
    }

    @NonNull
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        String key = email.toLowerCase();
        String refusal = !EMAIL.matcher(email).matches() ? "The email address is badly formatted."
                : !USERS.containsKey(key) ? "There is no user record corresponding to this identifier. The user may have been deleted."
                : !PASSWORDS.get(key).equals(password) ? "The password is invalid or the user does not have a password."
                : null;
        if (refusal != null) return later(null, refusal);
        FirebaseUser user = USERS.get(key);
        currentUser = user;
        return later(() -> user, null);
    }

    // No mail leaves here: an account that exists is answered as sent.
    @NonNull
    public synchronized Task<Void> sendPasswordResetEmail(@NonNull String email) {
        String refusal = !EMAIL.matcher(email).matches() ? "The email address is badly formatted."
                : !USERS.containsKey(email.toLowerCase()) ? "There is no user record corresponding to this identifier. The user may have been deleted."
                : null;
        return later(null, refusal);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    // The answer comes later, on the main thread, as the client delivers it.
    static <T> Task<T> later(T result, String refusal) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (refusal != null) source.setException(new FirebaseException(refusal));
            else source.setResult(result);
        });
        return source.getTask();
    }
}
