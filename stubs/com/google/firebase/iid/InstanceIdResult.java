// Stand-in for Firebase Instance ID's result (see FirebaseInstanceId): the install's token.
package com.google.firebase.iid;

import androidx.annotation.NonNull;

public interface InstanceIdResult {
    @NonNull
    String getToken();
}
