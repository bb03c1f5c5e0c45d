/*
 * Lets a signed-in user join a quiz room by code and password, either typed in or taken from a
 * deep link. onCreate sends the user to LoginActivity when nobody is signed in, fills the fields
 * from the last two path segments of the intent's data URI, and loads a banner ad. The join button
 * reads QuizRoom/{code} and compares the typed password with the stored "password". On a match it
 * writes the room's name, description and creator under UserQuizRoom/{uid}/Quiz/{code} and opens
 * JoinedRoomsQuizList with the room's ID, name and paid flag.
 */
package com.norvitra.quix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinQuiz extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private FirebaseUser currentUser;
    /**
     * Set from the signed-in user in onCreate and used as the document ID for the user's
     * membership collection.
     */
    private String userId;
    private EditText roomCode, roomPass;
    private Button joinBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_quiz);


        ImageView closeBtn = findViewById(R.id.imageView4);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        roomCode = findViewById(R.id.roomCode);
        roomPass = findViewById(R.id.roomPassword);
        joinBtn = findViewById(R.id.joinBtn);




        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        if (currentUser!=null){
            userId = currentUser.getUid();
        }
        else{
            // finish only schedules the activity to close, so the rest of the setup below still
            // runs.
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }


        Intent intent = getIntent();

        Uri data = intent.getData();

        // For a deep link, the last two path segments become the code and the password; for
        // example, path /join/abc/pw fills "abc" and "pw". A URI with fewer than two segments
        // leaves both fields as they are.
        if (data!=null && data.getPathSegments().size()>=2){

            List<String> params = data.getPathSegments();

            roomCode.setText(params.get(params.size()-2));
            roomPass.setText(params.get(params.size()-1));
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A slash would make Firestore read the code as a multi-segment path instead of a
                // single document ID. Such codes are rejected with the same message as a missing
                // room.
                if (roomCode.getText().toString().contains("/")){
                    Toast.makeText(JoinQuiz.this, "Room does not exist", Toast.LENGTH_SHORT).show();
                }
                else if (!roomCode.getText().toString().matches("") && !roomPass.getText().toString().matches("")){

                    db.collection("QuizRoom").document(roomCode.getText().toString()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()){
                                String storedPass = documentSnapshot.getString("password");
                                String quizRoomName = documentSnapshot.getString("quizRoomName");
                                String desc = documentSnapshot.getString("desc");
                                String userNameRoom = documentSnapshot.getString("userName");

                                // An exact, case-sensitive comparison. A room with no stored
                                // password never matches, because equals(null) is false.
                                if (roomPass.getText().toString().equals(storedPass)){

                                    Toast.makeText(JoinQuiz.this, "Successful", Toast.LENGTH_SHORT).show();

                                    Map<String, Object> doc = new HashMap<>();
                                    doc.put("quizRoomName", quizRoomName);
                                    doc.put("desc", desc);
                                    doc.put("userName", userNameRoom);

                                    // The write is not awaited, so the next activity starts and
                                    // this one finishes right away. The membership document's ID
                                    // is the room code, so joining the same room again overwrites
                                    // it.
                                    db.collection("UserQuizRoom").document(userId).collection("Quiz").document(roomCode.getText().toString())
                                            .set(doc);

                                    Intent intent = new Intent(getApplicationContext(), JoinedRoomsQuizList.class);
                                    intent.putExtra("room_id",roomCode.getText().toString());
                                    intent.putExtra("room_name",quizRoomName);

                                    // The "paid" extra becomes "yes" whenever the room's paid
                                    // field holds any string, and "no" when the field is missing.
                                    if (documentSnapshot.getString("paid")!=null){
                                        intent.putExtra("paid","yes");
                                    }
                                    else{
                                        intent.putExtra("paid","no");

                                    }



                                    startActivity(intent);
                                    finish();

                                }
                                else{

                                    Toast.makeText(JoinQuiz.this, "Password is Incorrect", Toast.LENGTH_SHORT).show();
                                }

                            }
                            else{
                                Toast.makeText(JoinQuiz.this, "Room does not exist", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else{
                    Toast.makeText(JoinQuiz.this, "Room Code / Password are necessary", Toast.LENGTH_SHORT).show();
                }


            }
        });



    }


}
