// Stand-in for Firebase Authentication's UserProfileChangeRequest (not served).
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserProfileChangeRequest {
    final Uri photoUri;

    private UserProfileChangeRequest(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * Unlike the real builder, it cannot set a display name.
     */
    public static class Builder {
        private Uri photoUri;

        @NonNull
        public Builder setPhotoUri(@Nullable Uri uri) {
            photoUri = uri;
            return this;
        }

        @NonNull
        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(photoUri);
        }
    }
}
