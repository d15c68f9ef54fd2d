// Stand-in for Cloud Storage for Firebase's StorageMetadata (not served).
package com.google.firebase.storage;

import androidx.annotation.Nullable;

public class StorageMetadata {
    private final StorageReference reference;

    StorageMetadata(StorageReference reference) {
        this.reference = reference;
    }

    @Nullable
    public StorageReference getReference() {
        return reference;
    }
}
