// Stand-in for Firebase Firestore: field markers resolved at write time.
package com.google.firebase.firestore;

public final class FieldValue {
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    /** Replaced by the time of the write when the document is set. */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
