/*
 * A description paired with a Firestore document reference; Issue lists these.
 */
package com.lorrizo.hurdlex.model

import com.google.firebase.firestore.DocumentReference

class Cause(
    var description: String,
    var reference: DocumentReference
)
