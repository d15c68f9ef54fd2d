// Stand-in for Cloud Storage for Firebase's UploadTask (not served): copies the file's bytes under the
// reference's path in the app's files dir, later, on the main thread.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's UploadTask, this is not a Task and cannot be paused or cancelled.
 */
public class UploadTask {
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(StorageReference reference, Uri uri) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                File file = FirebaseStorage.fileAt(reference.path);
                file.getParentFile().mkdirs();
                try (InputStream in = FirebaseStorage.context().getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    if (in == null) throw new IOException("Cannot read " + uri);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                TaskSnapshot snapshot = new TaskSnapshot(reference);
                // Progress is reported once, after the whole copy, only to listeners added before
                // then; the library reports as bytes are sent.
                for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) listener.onProgress(snapshot);
                source.setResult(snapshot);
            } catch (IOException | RuntimeException e) {
                source.setException(e);
            }
        });
    }

    @NonNull
    public UploadTask addOnSuccessListener(@NonNull OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @NonNull
    public UploadTask addOnFailureListener(@NonNull OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @NonNull
    public UploadTask addOnProgressListener(@NonNull OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageReference reference) {
            metadata = new StorageMetadata(reference);
        }

        @Nullable
        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
