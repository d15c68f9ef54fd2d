// Stand-in for Cloud Functions for Firebase's FirebaseFunctionsException (not served): the stand-in never fails.
package com.google.firebase.functions;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {

    FirebaseFunctionsException(@NonNull String message) {
        super(message);
    }
}
