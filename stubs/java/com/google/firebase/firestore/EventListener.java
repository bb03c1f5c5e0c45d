// Stand-in for Firebase Firestore (a server): in-memory document store for this app's tests and runs.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
