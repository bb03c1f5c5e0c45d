// Stand-in for Firebase Authentication (a sign-in service): signs in the Google account the credential names and keeps it in memory for the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() { return instance; }

    public FirebaseUser getCurrentUser() { return currentUser; }

    public void signOut() { currentUser = null; }

    /** The Google id token is "email|display name" (see GoogleSignInAccount); the uid is a hash of the email. */
    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            String token = credential.idToken;
            int bar = token == null ? -1 : token.indexOf('|');
            if (bar <= 0) throw new IllegalArgumentException("The supplied auth credential is malformed");
            String email = token.substring(0, bar);
            byte[] h = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) uid.append(String.format("%02x", h[i]));
            currentUser = new FirebaseUser(uid.toString(), email, token.substring(bar + 1));
            return new AuthResult();
        });
    }
}
