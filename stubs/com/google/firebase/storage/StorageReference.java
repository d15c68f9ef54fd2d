// Stand-in for Cloud Storage for Firebase's StorageReference (not served): a path in the app's files dir.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.io.File;

public class StorageReference {
    final String path;

    StorageReference(String path) {
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        return new UploadTask(this, uri);
    }

    // A file: URI of the stored copy; fails, as the service does, when nothing is stored there.
    @NonNull
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                File file = FirebaseStorage.fileAt(path);
                if (file.exists()) source.setResult(Uri.fromFile(file));
                else source.setException(new FirebaseException("Object does not exist at location."));
            } catch (IllegalStateException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
