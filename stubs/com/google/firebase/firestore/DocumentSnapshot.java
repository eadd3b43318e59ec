// Stand-in for Firebase Firestore: a document as read from the in-memory store (absent when never written).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The field as a Timestamp; null when absent; ClassCastException (as a RuntimeException) when of another type. */
    public Timestamp getTimestamp(String field) {
        return data == null ? null : (Timestamp) data.get(field);
    }
}
