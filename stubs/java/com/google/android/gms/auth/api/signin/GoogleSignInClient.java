// Stand-in for Google Sign-In's client: the picker intent (answered by the host) and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {}

    public Intent getSignInIntent() { return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"); }

    public Task<Void> signOut() { return Tasks.call(TaskExecutors.MAIN_THREAD, () -> null); }
}
