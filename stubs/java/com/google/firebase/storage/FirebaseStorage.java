// Stand-in for Firebase Storage (a file server): stores uploads on the device under <filesDir>/storage/.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.provider.FirebaseInitProvider;

public class FirebaseStorage {
    final Context context;

    private FirebaseStorage(Context context) { this.context = context; }

    public static FirebaseStorage getInstance() { return new FirebaseStorage(FirebaseInitProvider.getAppContext()); }

    public StorageReference getReference() { return new StorageReference(this, ""); }
}
