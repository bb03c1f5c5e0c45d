/*
 * Shows a quiz taker's result from intent extras, records it once per quiz on their leaderboard
 * entry, and offers routes to the certificate, the answer sheet or back. The percentage is integer
 * marks*100/totalQ, with a guard for zero questions, which also skips the leaderboard step. The
 * leaderboard document is keyed by the user's uid: points are stored as a string, and a field
 * named after the quiz id marks the quiz as counted. The answer-sheet button appears only when the
 * quiz document has a shareAnswer field. At the end, every document under
 * Answers/{userId}/{quizId} is deleted.
 */
package com.norvitra.quix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;

import java.util.HashMap;

public class ResultActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private String userId;
    private ProgressBar mProgress;
    private TextView totalMarks, correctAns, wrongAns;
    private Button homebtn, answerSheet, certificate;
    /**
     * Filled from the extras "quiz_id", "roomId" and "totalQ"; the room id arrives under "roomId"
     * here, but is sent on as "room_id".
     */
    private String quizId, roomId, totalQues;

    /**
     * Parallel arrays with one entry per question at the same index; here they are only logged and
     * forwarded unchanged to AnswerSheet.
     */
    String[] userDataQues;
    String[] userDataQuesPic;
    String[] userDataOptA;
    String[] userDataOptB;
    String[] userDataOptC;
    String[] userDataOptD;
    String[] userDataUsrAns;
    String[] userDataAns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        // Without a signed-in user, userId stays null, and user is still used later for the
        // leaderboard.
        if (user != null) {
            userId = user.getUid();
        }

        mProgress = findViewById(R.id.progressBar);
        totalMarks = findViewById(R.id.resultMarks);
        correctAns = findViewById(R.id.result_correct_ans);
        wrongAns = findViewById(R.id.result_wrong);

        Intent intent = getIntent();
        String marks = intent.getStringExtra("marks");
        quizId = intent.getStringExtra("quiz_id");
        roomId = intent.getStringExtra("roomId");
        totalQues = intent.getStringExtra("totalQ");

        userDataQues = intent.getStringArrayExtra("userDataQues");
        userDataQuesPic = intent.getStringArrayExtra("userDataQuesPic");
        userDataOptA = intent.getStringArrayExtra("userDataOptA");
        userDataOptB = intent.getStringArrayExtra("userDataOptB");
        userDataOptC = intent.getStringArrayExtra("userDataOptC");
        userDataOptD = intent.getStringArrayExtra("userDataOptD");
        userDataUsrAns = intent.getStringArrayExtra("userDataUsrAns");
        userDataAns = intent.getStringArrayExtra("userDataAns");
        // Iterate through the arrays and use the data as needed
        for (int i = 0; i < userDataQues.length; i++) {
            // Access the question and its options
            String question = userDataQues[i];
            // Every array is read at userDataQues's indexes, so each must be at least as long as
            // userDataQues.
            String optionA = userDataOptA[i];
            String optionB = userDataOptB[i];
            String optionC = userDataOptC[i];
            String optionD = userDataOptD[i];

            // Access the user's answer and the real answer for the question
            String userAnswer = userDataUsrAns[i];
            String realAnswer = userDataAns[i];

            // Log the data
            Log.d("userDataQues", "Question: " + question );
            Log.d("userDataOptA", "Option A: " + optionA );
            Log.d("userDataOptB", "Option B: " + optionB );
            Log.d("userDataOptC", "Option C: " + optionC );
            Log.d("userDataOptD", "Option D: " + optionD );
            Log.d("userDataUsrAns", "User Answer: " + userAnswer );
            Log.d("userDataAns", "Real Answer: " + realAnswer);
        }

        // The certificate screen gets the same two ids, under room_id and quiz_id.
        certificate = findViewById(R.id.certificate);
        certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getApplicationContext(), GetCertificate.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("quiz_id", quizId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        correctAns.setText(marks);
        // marks and totalQ must be decimal strings; Integer.parseInt throws if either is missing
        // or not a number.
        int correct = Integer.parseInt(marks);
        int total = Integer.parseInt(totalQues);

        // For example, 7 correct out of 10 shows 3 wrong.
        int wrong = total - correct;
        wrongAns.setText("" + wrong);

        homebtn = findViewById(R.id.homebtn);

        // Guards the division below; with zero questions the score shows 0 % and the leaderboard
        // is not touched.
        if (Integer.parseInt(totalQues) == 0) {
            mProgress.setProgress(0);
            totalMarks.setText("0 %");
        } else {
            // Integer division truncates: 2 of 3 gives 200 / 3 = 66 %.
            mProgress.setProgress(Integer.parseInt(marks) * 100 / Integer.parseInt(totalQues));
            final int percent = Integer.parseInt(marks) * 100 / Integer.parseInt(totalQues);
            totalMarks.setText(("" + percent) + " %");

            final HashMap<String, Object> entry = new HashMap<>();

            firestore.collection("leaderboard").document(user.getUid())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {
                                // An existing entry without a points field gets no write at all.
                                if (documentSnapshot.getString("points") != null) {
                                    // Points are stored as text, so they are parsed, increased by
                                    // this quiz's percent, and written back as text: 120 stored
                                    // plus 66 becomes "186".
                                    int points = Integer.parseInt(documentSnapshot.getString("points")) + percent;
                                    entry.put("points", ("" + points));
                                    entry.put(quizId.toString(), "ok");
                                    // The quiz-id field serves as a once-per-quiz flag; if it is
                                    // already set nothing is written, so retaking a quiz adds no
                                    // points.
                                    if (documentSnapshot.getString(quizId) == null) {
                                        firestore
                                                .collection("leaderboard")
                                                .document(user.getUid())
                                                .update(entry)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                    }
                                                });
                                    }
                                }
                            } else {
                                // The first result creates the entry with set(), adding the user's
                                // display name and email alongside the points and the quiz flag.
                                entry.put("points", ("" + percent));
                                entry.put("name", user.getDisplayName());
                                entry.put("email", user.getEmail());
                                entry.put(quizId.toString(), "ok");

                                firestore
                                        .collection("leaderboard")
                                        .document(user.getUid())
                                        .set(entry)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                            }
                                        });
                            }
                        }
                    });
        }

        answerSheet = findViewById(R.id.answerSheet);

        answerSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AnswerSheet.class);

                // Everything needed to rebuild the answer sheet is forwarded, including the
                // per-question arrays.
                intent.putExtra("quiz_id", "" + quizId);
                intent.putExtra("room_id", "" + roomId);
                intent.putExtra("userAnswer", "something");
                intent.putExtra("totalQ", totalQues + "");
                intent.putExtra("userDataQues", userDataQues);
                intent.putExtra("userDataQuesPic", userDataQuesPic);
                intent.putExtra("userDataOptA", userDataOptA);
                intent.putExtra("userDataOptB", userDataOptB);
                intent.putExtra("userDataOptC", userDataOptC);
                intent.putExtra("userDataOptD", userDataOptD);
                intent.putExtra("userDataUsrAns", userDataUsrAns);
                intent.putExtra("userDataAns", userDataAns);

                startActivity(intent);
                // Finishing here means going back from AnswerSheet skips this result screen.
                ResultActivity.this.finish();
            }
        });

        firestore
                .collection("QuizRoom").document(roomId)
                .collection("QuizList").document(quizId)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            // Any non-null shareAnswer value, even false, shows the button.
                            if(documentSnapshot.get("shareAnswer") != null) {
                                answerSheet.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        Log.d("roomId", roomId + " Room Id  \n" + quizId + " Quiz Id");

        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Removes each stored answer for this quiz, one delete per document; the deletes are
        // started without waiting for completion.
        db.collection("Answers").document(userId).collection(quizId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                db.collection("Answers").document(userId).collection(quizId).document(document.getId()).delete();
                            }
                        } else {
                            Log.d("count", "Error getting documents: ", task.getException());
                        }
                    }
                });

    }
}
