/*
 * Shows the details of one quiz in a room and controls the start button. onCreate loads
 * QuizRoom/{room}/QuizList/{quiz} behind a loading dialog and fills in the title, description,
 * question count, difficulty bars and rules text, and also loads a banner ad. Starting needs a
 * signed-in user whose Users document has a username, plus a quiz document whose "condition" is
 * "ok" when the button is tapped. It then opens QuizTestNew if the quiz has a "type" field, or
 * QuizTest if it does not, passes the ids, count and level, and finishes this activity.
 */
package com.norvitra.quix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.norvitra.quix.QuizTest;
import com.norvitra.quix.QuizTestNew;
import com.norvitra.quix.R;

public class DeatilsActivity extends AppCompatActivity {

    private TextView title;
    private TextView desc;
    private TextView ques;
    private TextView level;
    /**
     * Created on each start tap and shown while the profile and quiz checks run; every branch of
     * those checks dismisses it.
     */
    private ProgressDialog dialog;
    private ProgressDialog loadingDialog;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ProgressBar progressBar5;

    //firebase
    private FirebaseAuth mAuth;

    private String quiz_id;
    private String room_id;
    private Button start;
    /**
     * Filled with the current user's uid only when the start button is tapped.
     */
    private String userId="";
    /**
     * Set only when the quiz has a "question" field; otherwise it stays 0 and is passed on as "0".
     */
    private int questionCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deatils);
        title=findViewById(R.id.detailTitle);
        desc=findViewById(R.id.detailDescription);
        ques=findViewById(R.id.details_questions);
        level=findViewById(R.id.details_difficulty);

        start=findViewById(R.id.details_Button);
        progressBar3=findViewById(R.id.progressBar3);
        progressBar4=findViewById(R.id.progressBar4);
        progressBar5=findViewById(R.id.progressBar5);

        mAuth=FirebaseAuth.getInstance();

        Intent intent=getIntent();
        quiz_id=intent.getStringExtra("quiz_id");
        room_id=intent.getStringExtra("room_id");
        FirebaseFirestore db=FirebaseFirestore.getInstance();

        loadingDialog=new ProgressDialog(DeatilsActivity.this);
        loadingDialog.setTitle("Please wait...");
        loadingDialog.setMessage("Loading quiz details");
        // Dismissed only inside the success listener below, whether or not the quiz document
        // exists; if the read fails, the dialog stays on screen.
        loadingDialog.show();

        // The initialization callback is empty, and the ad request is sent right away without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ImageView back = findViewById(R.id.imageView4);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        db.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if(documentSnapshot.exists()) {
                            String  quiz_name = documentSnapshot.getString("name");
                            String quiz_desc = documentSnapshot.getString("desc");
                            String quiz_level = documentSnapshot.getString("level");
                            // The "question" field stores every question in one string separated
                            // by " qwertyuiop ", so the number of pieces is the question count; a
                            // missing field gives null, and "NA" is shown.
                            String question[] = documentSnapshot.getString("question") != null ? documentSnapshot.getString("question").split(" qwertyuiop ") : null;

                            if(question!=null) {
                                int totalQues = question.length;
                                // "question_no" caps the count but cannot raise it: 12 pieces with
                                // "10" gives 10, and 12 pieces with "15" gives 12;
                                // Integer.parseInt throws if the value is not numeric.
                                if(documentSnapshot.getString("question_no")!=null) {
                                    totalQues = Integer.parseInt(documentSnapshot.getString("question_no"));
                                    if (totalQues > question.length)
                                        totalQues = question.length;
                                }
                                ques.setText(totalQues+"");
                                questionCount = totalQues;
                            }
                            else
                            {
                                ques.setText("NA");
                            }
                            title.setText(quiz_name);
                            desc.setText(quiz_desc);
                            level.setText(quiz_level);

                            // "Medium" fills two bars and "Hard" fills three; any other level,
                            // including null, falls to the else branch and fills one, since equals
                            // is called on the literal.
                            if("Medium".equals(quiz_level))
                            {
                                progressBar3.setProgress(100);
                                progressBar4.setProgress(100);
                            }
                            else if("Hard".equals(quiz_level))
                            {
                                progressBar3.setProgress(100);
                                progressBar4.setProgress(100);
                                progressBar5.setProgress(100);
                            }
                            else
                            {
                                progressBar3.setProgress(100);
                            }

                            TextView rules = findViewById(R.id.textView11);

                            // Only "Hard" quizzes show the full rules text; every other level
                            // shows the lite rules.
                            if("Hard".equals(quiz_level)) {
                                rules.setText(R.string.rules);
                            }
                            else {
                                rules.setText(R.string.lite_rules);
                            }
                        }
                        loadingDialog.dismiss();
                    }
                });

        // The user is captured once in onCreate, so a tap while signed out does nothing, even if
        // someone signs in later.
        FirebaseUser currentuser=mAuth.getCurrentUser();

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(currentuser!=null)
                {
                    userId=currentuser.getUid();
                    dialog=new ProgressDialog(DeatilsActivity.this);
                    dialog.setMessage("Please Wait...");
                    dialog.show();

                    FirebaseFirestore.getInstance().collection("Users").document(userId).get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    // A missing Users document yields a null username, which leads
                                    // to the same "update your profile" toast as a failed read.
                                    if(task.isSuccessful() && task.getResult().getString("username")!=null)
                                    {
                                        FirebaseFirestore firestore=FirebaseFirestore.getInstance();
                                        // Reads the quiz document again at tap time, so
                                        // "condition" reflects the quiz's current state rather
                                        // than the state loaded in onCreate.
                                        firestore.collection("QuizRoom").document(DeatilsActivity.this.room_id).collection("QuizList").document(DeatilsActivity.this.quiz_id).get()
                                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                        // Any "condition" other than "ok", a missing one, or
                                                        // a failed read shows the "not started" toast.
                                                        if(task.isSuccessful() && "ok".equals(task.getResult().getString("condition"))) {
                                                            String type = task.getResult().getString("type");
                                                            // Only whether "type" is present picks the test
                                                            // screen; its value is never inspected.
                                                            if (type != null) {
                                                                Intent intent = new Intent(getApplicationContext(), QuizTestNew.class);
                                                                intent.putExtra("quiz_id", quiz_id);
                                                                intent.putExtra("room_id", room_id);
                                                                // The count is sent as a string, while the level
                                                                // comes from the freshly read document rather than
                                                                // the one loaded in onCreate.
                                                                intent.putExtra("totalQ", ""+questionCount);
                                                                intent.putExtra("level", task.getResult().getString("level"));
                                                                dialog.dismiss();
                                                                startActivity(intent);
                                                                // Finishing this activity means that going back from
                                                                // the test skips this details screen.
                                                                DeatilsActivity.this.finish();
                                                            } else {
                                                                Intent intent = new Intent(getApplicationContext(), QuizTest.class);
                                                                intent.putExtra("quiz_id", quiz_id);
                                                                intent.putExtra("room_id", room_id);
                                                                intent.putExtra("totalQ", ""+questionCount);
                                                                intent.putExtra("level", task.getResult().getString("level"));
                                                                dialog.dismiss();
                                                                startActivity(intent);
                                                                DeatilsActivity.this.finish();
                                                            }
                                                        } else {
                                                            dialog.dismiss();
                                                            Toast.makeText(DeatilsActivity.this, "Test is yet not started", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                    }
                                    else
                                    {
                                        dialog.dismiss();
                                        Toast.makeText(DeatilsActivity.this, "Please update your profile first", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
    }
}
