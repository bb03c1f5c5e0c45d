// Stand-in for Firebase Firestore (a server): in-memory document store for this app's tests and runs.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection, id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(db, collection + "/" + id + "/" + path);
    }

    public Task<DocumentSnapshot> get() {
        Exception refused = db.refusal(collection);
        return FirebaseFirestore.answer(refused == null ? new DocumentSnapshot(id, db.docs(collection).get(id)) : null, refused);
    }

    @SuppressWarnings("unchecked")
    void store(Object data) {
        // A plain object fails this cast here, so only a Map can be stored; Firestore also takes a
        // custom object and maps it by its public getters and fields.
        db.write(collection, id, (Map<String, Object>) FirebaseFirestore.copy(data));
    }

    public Task<Void> set(Object data) {
        Exception refused = db.refusal(collection);
        if (refused == null) store(data);
        return FirebaseFirestore.answer(null, refused);
    }

    /** Changes the given fields; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> old = db.docs(collection).get(id);
        Exception refused = db.refusal(collection);
        if (refused != null) return FirebaseFirestore.answer(null, refused);
        if (old == null) {
            return FirebaseFirestore.answer(null, new FirebaseFirestoreException("NOT_FOUND: No document to update: " + collection + "/" + id));
        }
        Map<String, Object> merged = new LinkedHashMap<>(old);
        // Keys are stored as given, so "a.b" becomes a top-level field here, whereas Firestore's
        // update reads a dotted key as a path into nested maps.
        merged.putAll(data);
        store(merged);
        return FirebaseFirestore.answer(null, null);
    }

    /** Removes the document; its subcollections stay, as in Firestore. */
    public Task<Void> delete() {
        Exception refused = db.refusal(collection);
        if (refused == null) db.write(collection, id, null);
        return FirebaseFirestore.answer(null, refused);
    }
}
