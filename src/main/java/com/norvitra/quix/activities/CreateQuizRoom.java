/*
 * Creates a quiz room document in Firestore from four required text fields plus the signed-in
 * user's id, then opens that room's quiz list. The current time in milliseconds is tried first as
 * the document id. If a room with that id already exists, the room is written under a code built
 * from the room name, description and user id, offset by a random amount. The new id, password and
 * name are passed on to the next screen.
 */
package com.norvitra.quix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;

import java.util.HashMap;
import java.util.Map;

public class CreateQuizRoom extends AppCompatActivity {
    private FirebaseAuth mAuth;
    /**
     * Kept as a field so the nested Firestore callbacks can both change and read it; it starts at
     * 0 and is not reset between clicks.
     */
    private long roomCode = 0;
    private EditText roomName;
    private EditText name;
    private EditText desc;
    private EditText password;
    private String user_id;
    private ProgressDialog dialog;

    private Button create;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_quiz_room);


        ImageView back=findViewById(R.id.imageView4);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();


        // If nobody is signed in, user_id stays null.
        if(currentUser !=null){
            user_id = currentUser.getUid();
        }

        roomName = findViewById(R.id.createRoomName);
        name = findViewById(R.id.createName);
        desc = findViewById(R.id.createDesc);
        password = findViewById(R.id.createPass);
         create = findViewById(R.id.createQuizRoom);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown before validation, so the empty-field branch has to dismiss
                // it.
                dialog =new ProgressDialog(CreateQuizRoom.this);
                dialog.setTitle("Please wait...");
                dialog.setMessage("we are creating your quiz room");

                dialog.show();

                final String rName = roomName.getText().toString();
                final String uName = name.getText().toString();
                final String rDesc = desc.getText().toString();
                final String rPass = password.getText().toString();

                //To check all field is filled or not
                if(rName.isEmpty() || uName.isEmpty() || rDesc.isEmpty() || rPass.isEmpty()){
                    // The dialog is closed and a toast is shown, and no write is attempted.
                    dialog.dismiss();
                    Toast.makeText(CreateQuizRoom.this.getApplicationContext(), "All fields are mandatory", Toast.LENGTH_SHORT).show();
                }

                else{

                    // Each character's code is added to roomCode, and the sum is then multiplied
                    // by 10. For example, with roomCode at 0 and a room name of "ab": 0+97=97,
                    // times 10 is 970, then 970+98=1068, times 10 is 10680. The description and
                    // user id continue the same process, so long inputs overflow the long and wrap
                    // around.
                    long tempCode = 0;

                    //creating roomCode
                    for (int i = 0; i < rName.length(); i++) {
                        tempCode = rName.charAt(i);
                        roomCode = roomCode + tempCode;
                        roomCode = roomCode * 10;
                    }
                    for (int i = 0; i < rDesc.length(); i++) {
                        tempCode = rDesc.charAt(i);
                        roomCode = roomCode + tempCode;
                        roomCode = roomCode * 10;
                    }
                    // The user id also feeds the code, so the same name and description give
                    // different codes for different users.
                    for (int i = 0; i < user_id.length(); i++) {
                        tempCode = user_id.charAt(i);
                        roomCode = roomCode + tempCode;
                        roomCode = roomCode * 10;
                    }
                    // Flips a negative result caused by wraparound to positive.
                    if (roomCode < 0){
                        roomCode = roomCode * (-1);
                    }
                    // Divides by 3 until the value is at most 1,000,000,000.
                    while(roomCode > 1000000000){
                        roomCode = roomCode/3;
                    }

                    // The current time is tried as the room id first
                    final long timeRoomId = System.currentTimeMillis();

                    // Room data
                    Map <String,Object> userdata = new HashMap<>();
                    // The same map is written under whichever id is chosen in the end; the
                    // password is stored as typed.
                    userdata.put("quizRoomName", rName);
                    userdata.put("userName", uName);
                    userdata.put("desc", rDesc);
                    userdata.put("password", rPass);
                    userdata.put("user_id", user_id);

                    FirebaseFirestore fb = FirebaseFirestore.getInstance();
                    // Reference to the candidate document keyed by the timestamp, used only to
                    // check whether it already exists.
                    final DocumentReference dc = fb.collection("QuizRoom").document(timeRoomId + "");

                    dc.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // When the timestamp id is already taken, the fallback id is about
                            // 3,333,300,000 plus up to 100,000 plus roomCode. Because roomCode is
                            // at most 1,000,000,000, this stays between 3,333,300,000 and about
                            // 4,333,400,000.
                            if(documentSnapshot.exists()){
                                // Id already taken: fall back to the generated room code
                                roomCode = (long)( Math.random()*100000 + 3.3333E9 + roomCode );
                                fb.collection("QuizRoom")
                                        .document(roomCode + "")
                                        .set(userdata)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                                // A failed write dismisses the dialog, shows a toast
                                                // and stays on this screen.
                                                if (!task.isSuccessful()) {
                                                    dialog.dismiss();
                                                    Toast.makeText(CreateQuizRoom.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // The next screen receives the id that was actually
                                                // written, together with the password and name.
                                                Intent gotoRoom = new Intent(getApplicationContext(), CreatedRoomsQuizList.class);
                                                gotoRoom.putExtra("room_id", roomCode + "");
                                                gotoRoom.putExtra("room_pass", rPass);
                                                gotoRoom.putExtra("room_name", rName);
                                                dialog.dismiss();
                                                startActivity(gotoRoom);
                                                finish();

                                            }
                                        });
                            }

                            else {

                                // The timestamp id is free, so the room is written under it.
                                fb.collection("QuizRoom")
                                        .document(timeRoomId + "")
                                        .set(userdata)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                                if (!task.isSuccessful()) {
                                                    dialog.dismiss();
                                                    Toast.makeText(CreateQuizRoom.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                Intent gotoRoom = new Intent(getApplicationContext(), CreatedRoomsQuizList.class);
                                                gotoRoom.putExtra("room_id", timeRoomId + "");
                                                gotoRoom.putExtra("room_pass", rPass);
                                                gotoRoom.putExtra("room_name", rName);
                                                dialog.dismiss();
                                                startActivity(gotoRoom);
                                                finish();
                                            }
                                        });
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed existence check ends the attempt before anything is
                            // written.
                            dialog.dismiss();
                            Toast.makeText(CreateQuizRoom.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
