// Stand-in for Firebase Firestore: one document of the in-memory store, written and read whole.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** Replaces the document; FieldValue.serverTimestamp() fields get the time of the write. */
    public Task<Void> set(Map<String, Object> data) {
        Map<String, Object> stored = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            stored.put(entry.getKey(), value == FieldValue.SERVER_TIMESTAMP ? new Timestamp(new Date()) : value);
        }
        firestore.documents.put(path, stored);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.documents.get(path)));
    }
}
