// Stand-in for Cloud Storage for Firebase's OnProgressListener (not served).
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public interface OnProgressListener<ProgressT> {
    void onProgress(@NonNull ProgressT snapshot);
}
