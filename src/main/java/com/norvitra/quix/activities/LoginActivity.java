/*
 * Signs the user in and opens the main screen. When Firebase already has a current user, onCreate
 * goes straight to MainActivityNew; otherwise it builds a Google sign-in client and a button that
 * starts its intent. onActivityResult then chains three asynchronous steps: read the Google
 * account from the result, exchange its ID token for a Firebase credential, then look up
 * Users/{uid} and write the name and email if that document is absent. Any failed step shows a
 * toast and leaves the user on this screen to try again.
 */
package com.norvitra.quix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Launcher. A signed-in user goes straight on to MainActivityNew; otherwise Google sign-in, then
 * Firebase sign-in, then Users/{uid} is created with name and email if it does not exist yet.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Request code that ties the Google sign-in result back to this activity; onActivityResult
     * ignores results with any other code.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // Returning before setContentView means a signed-in user never sees the login layout;
        // openMain finishes this activity.
        if (mAuth.getCurrentUser() != null) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);

        // requestIdToken with the web client id makes the returned account carry the ID token that
        // the Firebase sign-in below needs; requestEmail adds the email that is copied into the
        // user document.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        Button signIn = findViewById(R.id.googleSignInBtn);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) return;
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (!task.isSuccessful()) {
                    failed();
                    return;
                }
                // The Google ID token becomes a Firebase credential; the access token argument is
                // null because only the ID token is used.
                mAuth.signInWithCredential(GoogleAuthProvider.getCredential(task.getResult().getIdToken(), null))
                        .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> authTask) {
                                final FirebaseUser user = mAuth.getCurrentUser();
                                // A successful task alone is not enough: a null current user also
                                // counts as failure, so createUser is only ever given a non-null
                                // user.
                                if (!authTask.isSuccessful() || user == null) {
                                    failed();
                                    return;
                                }
                                createUser(user);
                            }
                        });
            }
        });
    }

    private void createUser(final FirebaseUser user) {
        final DocumentReference ref = FirebaseFirestore.getInstance().collection("Users").document(user.getUid());
        ref.get().addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> getTask) {
                if (!getTask.isSuccessful()) {
                    failed();
                    return;
                }
                // An existing document is left untouched, so a returning user's stored data is not
                // overwritten with the Google name and email.
                if (!getTask.getResult().exists()) {
                    Map<String, Object> userMap = new HashMap<>();
                    userMap.put("name", user.getDisplayName());
                    userMap.put("email", user.getEmail());
                    ref.set(userMap);
                }
                // openMain runs without waiting for the set above to finish.
                openMain();
            }
        });
    }

    private void failed() {
        Toast.makeText(this, "Sign in failed, please try again", Toast.LENGTH_SHORT).show();
    }

    private void openMain() {
        startActivity(new Intent(getApplicationContext(), MainActivityNew.class));
        // finish takes the login screen off the stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
