// Stand-in for Firebase Authentication's Google provider: turns a Google id token into a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) { return new AuthCredential(idToken); }
}
