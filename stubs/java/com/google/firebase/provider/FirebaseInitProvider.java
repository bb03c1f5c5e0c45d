// Stand-in for Firebase's start-up content provider: the manifest declares it, and it keeps the app Context for the Firebase stand-ins.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * onCreate here only stores the application Context, unlike Firebase's provider, which initializes
 * the default FirebaseApp there.
 */
public class FirebaseInitProvider extends ContentProvider {
    private static Context appContext;

    public static Context getAppContext() {
        if (appContext == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        return appContext;
    }

    @Override public boolean onCreate() { appContext = getContext().getApplicationContext(); return false; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
