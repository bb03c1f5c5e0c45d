/*
 * Shows a room's details from the launching intent's extras ("room_name", "room_id", "room_desc",
 * "room_creator") and lets the signed-in user join the room or open it. onCreate fills the labels
 * and loads a banner ad. It then looks up the user's membership document under
 * UserQuizRoom/{uid}/Quiz/{room_id} to label the button "View Room" or "Join Room". Tapping the
 * button calls joinRoom, which repeats that membership check. A member is sent to
 * JoinedRoomsQuizList with the room's name and paid flag; a non-member has the room's name,
 * description and creator copied into a new membership document before the screen closes.
 */
package com.norvitra.quix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;

import java.util.HashMap;
import java.util.Map;

public class FreeRoomDetail extends AppCompatActivity {

    TextView roomName, roomHead, roomDesc, roomCreator;
    /**
     * Its label, enabled state and visibility are set only once the membership lookup in onCreate
     * succeeds.
     */
    Button joinBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_room_detail);

        roomCreator = findViewById(R.id.room_creator);
        roomDesc = findViewById(R.id.room_desc);
        roomHead = findViewById(R.id.room_head);
        roomName = findViewById(R.id.room_name);
        joinBtn = findViewById(R.id.joinBtn);



        // Each label is set once from an intent extra; Java string concatenation renders a missing
        // extra as the text "null" after the prefix.
        roomName.setText("Room: " + getIntent().getStringExtra("room_name"));
        roomHead.setText("Quix-"+ getIntent().getStringExtra("room_id"));
        roomDesc.setText("Description: "+ getIntent().getStringExtra("room_desc"));
        roomCreator.setText("Creator: "+ getIntent().getStringExtra("room_creator"));

        // The completion callback is empty, so nothing waits for initialization and the ad request
        // below is issued right away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        // The room ID is read from the intent at click time and passed to joinRoom, which uses it
        // for the QuizRoom lookups.
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinRoom(getIntent().getStringExtra("room_id"));
            }
        });

        // Requires a signed-in user, because getUid is called on the result directly.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        // The existence of a document at UserQuizRoom/{uid}/Quiz/{roomID} marks the user as a
        // member, and it alone decides the button label. Only a successful read changes the
        // button.
        firestore.collection("UserQuizRoom").document(currentUser.getUid()).collection("Quiz").document(getIntent().getStringExtra("room_id")).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()){



                    joinBtn.setText("View Room");
                    joinBtn.setEnabled(true);
                    joinBtn.setVisibility(View.VISIBLE);
                }
                else{

                    joinBtn.setText("Join Room");
                    joinBtn.setEnabled(true);
                    joinBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Decides membership afresh with its own read rather than relying on the label set in
     * onCreate. Both branches then read the room's own document from QuizRoom.
     */
    private void joinRoom(String roomID) {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("UserQuizRoom").document(currentUser.getUid()).collection("Quiz").document(getIntent().getStringExtra("room_id")).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()){

                    // Member branch: reads the room itself to build the extras for
                    // JoinedRoomsQuizList.
                    firestore.collection("QuizRoom").document(roomID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()){
                                Intent intent = new Intent(getApplicationContext(), JoinedRoomsQuizList.class);
                                // Falls back to the room ID as the display name when quizRoomName
                                // is absent; for example, ID "abc123" with no name is shown as
                                // "abc123".
                                if (documentSnapshot.getString("quizRoomName")!=null){
                                    intent.putExtra("room_name",documentSnapshot.getString("quizRoomName"));
                                }
                                else{
                                    intent.putExtra("room_name",roomID);
                                }


                                intent.putExtra("room_id",roomID);
                                // The "paid" extra becomes "yes" whenever the field holds any
                                // string, whatever its text, and "no" only when the field is
                                // missing.
                                if (documentSnapshot.getString("paid")!=null){
                                    intent.putExtra("paid","yes");
                                }
                                else{
                                    intent.putExtra("paid","no");
                                }


                                startActivity(intent);

                            }
                            else{
                                // Reached when the user holds a membership document for a room
                                // that no longer exists in QuizRoom.
                                Toast.makeText(FreeRoomDetail.this, "Room does not exist", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
                else{
                    // Non-member branch: the dialog covers the read and the write below. It is
                    // dismissed in the write's completion callback, or when the room is missing.
                    ProgressDialog progressDialog = new ProgressDialog(FreeRoomDetail.this);
                    progressDialog.setTitle("Please wait...");
                    progressDialog.show();

                    FirebaseFirestore db = FirebaseFirestore.getInstance();

                    db.collection("QuizRoom").document(roomID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {

                            if (documentSnapshot.exists()){
                                String quizRoomName = documentSnapshot.getString("quizRoomName");
                                String desc = documentSnapshot.getString("desc");
                                String userNameRoom = documentSnapshot.getString("userName");

                                // Only these three fields are copied into the membership document.
                                // The password and paid flag are not stored there, which is why
                                // the member branch above reads paid from QuizRoom.
                                Map<String, Object> doc = new HashMap<>();
                                doc.put("quizRoomName", quizRoomName);
                                doc.put("desc", desc);
                                doc.put("userName", userNameRoom);

                                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                // The membership document's ID equals the room ID, so joining the
                                // same room again overwrites one document rather than adding a
                                // second.
                                db.collection("UserQuizRoom").document(currentUser.getUid()).collection("Quiz").document(roomID)
                                        .set(doc).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    // onComplete runs whether the write succeeded or failed. The
                                    // dialog is dismissed, the toast shown and the previous screen
                                    // restored in either case.
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        progressDialog.dismiss();
                                        Toast.makeText(FreeRoomDetail.this, "Room Joined Successfully", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                });

                            }
                            else{
                                progressDialog.dismiss();
                                Toast.makeText(FreeRoomDetail.this, "Room does not exist", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }
        });

    }


}
