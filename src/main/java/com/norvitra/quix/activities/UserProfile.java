/*
 * Shows the signed-in user's profile from the Firestore "Users" document keyed by their Firebase
 * uid, lets them edit it in place, and signs them out. onCreate wires the views and buttons with
 * every field disabled. onStart loads the document, the stored profile picture and the account
 * email into the fields, and it runs each time the activity becomes visible and again after each
 * save. The edit button uses flag to switch between view and edit mode, and its second press
 * writes the fields back with update() and then calls onStart to reload what was stored. user_id
 * is set in onStart and read by the save handler, so saving depends on onStart having run first.
 */
package com.norvitra.quix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserProfile extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;

    private EditText useremail, username, userinfo, userSchool, userNumber;
    private ImageView userPic;
    private Button updateInfo;
    private Button logout;
    private ProgressDialog saveDialog, loadingDialog;

    private ImageView backBtnProfile;

    private int flag = 1;
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // The Google client is kept only so signOut can also end the Google session; it is built
        // to request an ID token for the web client id and the email scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mAuth = FirebaseAuth.getInstance();
        useremail = findViewById(R.id.profileEmail);
        username = findViewById(R.id.profileName);
        userinfo = findViewById(R.id.profileInfo);
        userSchool = findViewById(R.id.schoolCollege);
        userNumber = findViewById(R.id.mobileNumber);
        updateInfo = findViewById(R.id.profileupdateInfo);
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });

        backBtnProfile = findViewById(R.id.backBtnProfile);
        backBtnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        userPic = findViewById(R.id.imageView2);

        // Every field starts read-only. The edit button unlocks all of them except the email,
        // which is never enabled and never saved, since onStart fills it from the auth account.
        username.setEnabled(false);
        useremail.setEnabled(false);
        userinfo.setEnabled(false);
        userSchool.setEnabled(false);
        userNumber.setEnabled(false);

        saveDialog = new ProgressDialog(this);


        // These are read in onCreate, before onStart has filled in the Firestore values, so they
        // hold the text the layout starts with and not the stored profile.
        final String initialName = username.getText().toString();
        final String initialInfo = userinfo.getText().toString();



        // flag is 1 in view mode and 0 in edit mode. The first press unlocks the four editable
        // fields and relabels the button Save. The next press saves and sets flag back to 1 at
        // once, before the write completes.
        updateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    username.setEnabled(true);
                    userinfo.setEnabled(true);
                    userSchool.setEnabled(true);
                    userNumber.setEnabled(true);
                    useremail.setTextColor(Color.GRAY);
                    updateInfo.setText("Save");
                    username.setTextColor(Color.WHITE);
                    userinfo.setTextColor(Color.WHITE);
                    userNumber.setTextColor(Color.WHITE);
                    userSchool.setTextColor(Color.WHITE);
                    flag = 0;
                } else {
                    saveDialog.setTitle("Please Wait");
                    saveDialog.setMessage("Updating your Information");
                    saveDialog.show();
                    flag = 1;

                    String typedName = username.getText().toString();
                    String typedInfo = userinfo.getText().toString();

                    String finalname = "";
                    String finalinfo = "";

                    // Empty fields fall back to the values captured when the screen was created
                    if(typedName.matches("")){
                        finalname = initialName;
                    }else{
                        finalname = typedName;
                    }

                    if(typedInfo.matches("")){
                        finalinfo = initialInfo;
                    }else{
                        finalinfo = typedInfo;
                    }


                    // update() changes only these five keys and leaves the document's other fields
                    // alone, and Firestore rejects update() on a document that does not exist.
                    // Unlike name and info, school and mobile are sent exactly as typed, even when
                    // empty.
                    Map<String, Object> userMap = new HashMap<>();
                    userMap.put("username", finalname);
                    userMap.put("userinfo", finalinfo);
                    userMap.put("checker","abc");
                    userMap.put("school",userSchool.getText().toString());
                    userMap.put("mobile",userNumber.getText().toString());

                    FirebaseFirestore.getInstance().collection("Users").document(user_id).update(userMap)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    updateInfo.setText("Edit");
                                    username.setEnabled(false);
                                    userinfo.setEnabled(false);
                                    userSchool.setEnabled(false);
                                    userNumber.setEnabled(false);
                                    onStart();
                                    saveDialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    /**
     * Signs out of Firebase at once and starts the Google sign-out asynchronously with an empty
     * completion listener. It then opens LoginActivity and finishes this screen without waiting
     * for the Google sign-out to complete.
     */
    private void signOut() {
        FirebaseAuth.getInstance().signOut();
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();


        // A new dialog is created on every call, so the field always refers to the dialog of the
        // latest load. The callback below dismisses it whether the read succeeded or failed.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("Please Wait");
        loadingDialog.setMessage("Loading your profile");
        loadingDialog.show();

        final FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            user_id = currentUser.getUid();
        }

        FirebaseFirestore.getInstance().collection("Users").document(user_id).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // The picture is read from profile.jpg in the app's image directory.
                            // If the file is missing or cannot be read, the IOException is printed
                            // and the text fields are still filled.
                            try {
                                File path = new File("/data/user/0/com.norvitra.quix/app_imageDir", "profile.jpg");

                                FileInputStream in = new FileInputStream(path);
                                Bitmap b = BitmapFactory.decodeStream(in);
                                in.close();
                                userPic.setImageBitmap(b);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            useremail.setTextColor(Color.LTGRAY);
                            useremail.setText(currentUser.getEmail());

                            // When the document has a mobile field, all four fields are loaded
                            // from it. Without one, only the name is shown, taken from the
                            // account's display name, and the other fields keep their current
                            // text. A save from this screen always writes mobile, so after the
                            // first save this first branch is taken.
                            if (task.getResult().getString("mobile") != null) {
                                username.setText(task.getResult().getString("username"));
                                username.setTextColor(Color.LTGRAY);
                                userinfo.setText(task.getResult().getString("userinfo"));
                                userinfo.setTextColor(Color.LTGRAY);
                                userNumber.setText(task.getResult().getString("mobile"));
                                userNumber.setTextColor(Color.LTGRAY);
                                userSchool.setText(task.getResult().getString("school"));
                                userSchool.setTextColor(Color.LTGRAY);
                            } else {
                                username.setText(currentUser.getDisplayName());
                                username.setTextColor(Color.LTGRAY);
                            }
                        }
                        loadingDialog.dismiss();
                    }
                });
    }
}
