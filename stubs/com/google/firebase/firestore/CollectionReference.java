// Stand-in for Firebase Firestore: a collection of the in-memory store.
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("Provided document path must not be null or empty.");
        }
        // Unlike Firestore, which throws for a document path with an odd segment count, this stub
        // accepts any non-empty path.
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
