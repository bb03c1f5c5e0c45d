/*
 * Stand-in for Google Sign-In (a sign-in service). The account picker is the host's part: it answers
 * the intent of GoogleSignInClient.getSignInIntent() (action "com.google.android.gms.auth.GOOGLE_SIGN_IN")
 * with a result intent carrying the chosen account as String extras "email" and "displayName".
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) { return new GoogleSignInClient(); }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(final Intent data) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            String email = data == null ? null : data.getStringExtra("email");
            if (email == null || email.isEmpty()) throw new ApiException(Status.RESULT_CANCELED);
            String name = data.getStringExtra("displayName");
            return new GoogleSignInAccount(email, name == null ? "" : name);
        });
    }
}
