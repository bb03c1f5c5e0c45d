// Stand-in for Firebase Firestore (a server): in-memory document store for this app's tests and runs.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Random;

public class CollectionReference extends Query {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path, id);
    }

    /** Stores the data under a new 20-character random id. */
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        DocumentReference ref = document(id.toString());
        Exception refused = db.refusal(path);
        if (refused == null) ref.store(data);
        return FirebaseFirestore.answer(refused == null ? ref : null, refused);
    }
}
