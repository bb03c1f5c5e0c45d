// Stand-in for Google Sign-In's account; its id token is "email|display name", read back by the FirebaseAuth stand-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email, displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getIdToken() { return email + "|" + displayName; }
    public String getEmail() { return email; }
    public String getDisplayName() { return displayName; }
}
