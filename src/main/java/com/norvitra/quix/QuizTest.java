/*
 * Runs a timed multiple-choice quiz: onCreate loads one quiz document from Firestore, splits its
 * text into parallel lists of questions, options, answers and pictures, starts a countdown and
 * hands the lists to a QuizTestAdapter in a RecyclerView. submitQuiz scores the answers held in
 * the adapter against the key, saves the user's result under the quiz in Firestore, and opens
 * ResultActivity with the score and every list. It runs from the submit button, the back-press
 * dialog, the countdown reaching zero, a return to the screen after time ran out, or leaving the
 * screen on the "Hard" level. The check field is the shared guard: submitQuiz clears it, and the
 * timer paths submit only while it is 1, so the countdown does not submit a second time.
 */
package com.norvitra.quix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.activities.ResultActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuizTest extends AppCompatActivity implements QuizTestAdapter.ItemClickListener {

    private Button quizSubmit;
    private String room_id, quiz_id;
    private TextView quizTimer;
    private FirebaseAuth mAuth;

    QuizTestAdapter adapter;
    /**
     * Quiz length in minutes, set from the "timer" label. updateCountDownText divides by it, so it
     * must stay above zero; every branch that sets it, including the fallback of 1, gives a
     * positive value.
     */
    private int timer = 100;
    private int totalMarks = 100;
    /**
     * totalMarks becomes the question count and marks the number of correct answers, both
     * recomputed in submitQuiz; the starting 100 values are overwritten before they are sent
     * anywhere.
     */
    private int marks = 100;
    /**
     * 1 while the countdown may submit the quiz by itself. submitQuiz and onPause set it to 0, and
     * onResume sets it back to 1.
     */
    private int check = 1;

    private TextView userNameTextView;

    private CountDownTimer countDownTimer;
    private ProgressBar mProgress;

    /**
     * True from startTimer until the countdown's onFinish runs. onResume reads it to spot a
     * countdown that ran out while the screen was away.
     */
    private boolean mTimeRunning;

    private InterstitialAd mInterstitialAd;

    int timeCheck = 0;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Immersive sticky full screen hides the status and navigation bars, and FLAG_SECURE keeps
        // the window out of screenshots and non-secure displays.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_quiz_test);

        // The interstitial is requested at the start so it may be ready when submitQuiz tries to
        // show it; if it has not loaded by then, nothing is shown.
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                super.onAdClosed();
            }
        });

        quizSubmit = findViewById(R.id.quizSubmit);
        quizTimer = findViewById(R.id.quizTimer);

        mProgress = findViewById(R.id.QuizProgressBar);

        userNameTextView = findViewById(R.id.userName);
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        userNameTextView.setText("All the best, " + user.getDisplayName());

        Intent intent = getIntent();
        quiz_id = intent.getStringExtra("quiz_id");
        room_id = intent.getStringExtra("room_id");

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Both ids come in as intent extras. The quiz document lives at
        // QuizRoom/{room_id}/QuizList/{quiz_id}, the same path submitQuiz writes to.
        DocumentReference reference = firestore.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id);

        // Everything that needs the questions, including the countdown and the adapter, is built
        // inside this asynchronous callback. Until it runs, adapter stays null and no timer
        // exists; if the document does not exist, neither is ever created.
        reference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {

                    ArrayList<String> quesArray = new ArrayList<>();
                    ArrayList<String> opt_a_Array = new ArrayList<>();
                    ArrayList<String> opt_b_Array = new ArrayList<>();
                    ArrayList<String> opt_c_Array = new ArrayList<>();
                    ArrayList<String> opt_d_Array = new ArrayList<>();
                    ArrayList<String> ansArray = new ArrayList<>();
                    ArrayList<String> ques_pic_Array = new ArrayList<>();

                    String fullList = documentSnapshot.getString("question");
                    String timeLimit = documentSnapshot.getString("timer");
                    // The "question" field holds all questions in one string, with " qwertyuiop "
                    // between them; each piece is split again into its fields below.
                    String[] splitQuestions = fullList.split(" qwertyuiop ");

                    // Arrays.asList wraps the array, so the shuffle reorders it in place and
                    // toArray then copies that order. Each attempt therefore sees the questions in
                    // a different order.
                    List<String> questionsArray = Arrays.asList(splitQuestions);
                    Collections.shuffle(questionsArray);

                    String[] questions = new String[questionsArray.size()];
                    questions = questionsArray.toArray(questions);

                    // question_no caps how many of the shuffled questions are used. With 12
                    // questions, "5" keeps the first 5 after shuffling and "20" keeps all 12.
                    int questionLimit = questions.length;
                    if(documentSnapshot.getString("question_no") != null) {
                        questionLimit = Integer.parseInt(documentSnapshot.getString("question_no"));
                        if (questionLimit > questions.length)
                            questionLimit = questions.length;
                    }

                    for (int i = 0; i < questionLimit ; i++) {

                        // Within one question, index 1 is the text, indexes 2 to 5 the four
                        // options, 6 the answer key and 7 an optional picture; index 0 is not
                        // read. Numbering follows the shuffled order, so "Q1." is whichever
                        // question came first.
                        String[] separateList = questions[i].split(" poiuytrewq ");

                        quesArray.add("Q" + (i+1) + ". " + separateList[1]);
                        opt_a_Array.add(separateList[2]);
                        opt_b_Array.add(separateList[3]);
                        opt_c_Array.add(separateList[4]);
                        opt_d_Array.add(separateList[5]);
                        ansArray.add(separateList[6]);

                        // Every question gets an entry in ques_pic_Array, using the marker "empty"
                        // when it has no picture, so all seven lists keep the same length and
                        // indexes.
                        if(separateList.length == 8) {
                            if (!separateList[7].equals("empty")) {
                                ques_pic_Array.add(separateList[7]);
                                Log.d("imagesView", "" + separateList[7]);
                            } else
                                ques_pic_Array.add("empty");
                        }
                        else
                            ques_pic_Array.add("empty");

                        for (int j = 0; j < separateList.length; j++)
                            Log.d("ong", "" + separateList[j]);

                    }

                    // Each recognised label starts the countdown in milliseconds and stores the
                    // same length in minutes; "2 hour" gives 7,200,000 ms and 120. A missing or
                    // unknown label starts no countdown and sets timer to 1, so the quiz then ends
                    // only through the submit button, the back dialog or leaving the screen on
                    // Hard.
                    if (timeLimit != null && timeLimit.equals("2 min")) {
                        startTimer(2 * 60 * 1000);
                        timer = 2;
                    } else if (timeLimit != null && timeLimit.equals("5 min")) {
                        startTimer(5 * 60 * 1000);
                        timer = 5;
                    } else if (timeLimit != null && timeLimit.equals("10 min")) {
                        startTimer(10 * 60 * 1000);
                        timer = 10;
                    } else if (timeLimit != null && timeLimit.equals("15 min")) {
                        startTimer(15 * 60 * 1000);
                        timer = 15;
                    } else if (timeLimit != null && timeLimit.equals("30 min")) {
                        startTimer(30 * 60 * 1000);
                        timer = 30;
                    } else if (timeLimit != null && timeLimit.equals("45 min")) {
                        startTimer(45 * 60 * 1000);
                        timer = 45;
                    } else if (timeLimit != null && timeLimit.equals("1 hour")) {
                        startTimer(60 * 60 * 1000);
                        timer = 60;
                    } else if (timeLimit != null && timeLimit.equals("2 hour")) {
                        startTimer(2 * 60 * 60 * 1000);
                        timer = 2 * 60;
                    } else if (timeLimit != null && timeLimit.equals("3 hour")) {
                        startTimer(3 * 60 * 60 * 1000);
                        timer = 3 * 60;
                    } else if (timeLimit != null && timeLimit.equals("1 min")) {
                        startTimer(60 * 1000);
                        timer = 1;
                    } else
                        timer = 1;

                    RecyclerView recyclerView = findViewById(R.id.quizTest);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setNestedScrollingEnabled(false);
                    // The adapter receives the parallel lists and keeps the user's choices in
                    // userAnsArray, which submitQuiz reads.
                    adapter = new QuizTestAdapter(getApplicationContext(), quesArray, opt_a_Array, opt_b_Array, opt_c_Array,
                            opt_d_Array, ansArray, ques_pic_Array);
                    adapter.setClickListener(QuizTest.this);
                    recyclerView.setAdapter(adapter);

                }
            }
        });

        quizSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuiz();
            }
        });

    }

    /**
     * Ticks once a second, and each tick redraws the clock and the progress bar. onFinish submits
     * only if check is still 1, so a finish that happens while the screen is paused is left for
     * onResume.
     */
    private void startTimer(long time) {
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mTimeRunning = false;
                if (check == 1)
                    submitQuiz();
            }
        }.start();
        // Set after start() so that onResume can tell a running countdown from a finished one.
        mTimeRunning = true;
    }

    private void updateCountDownText(long millisUntilFinished) {
        int minutes = (int) (millisUntilFinished / 1000) / 60;
        int seconds = (int) (millisUntilFinished / 1000) % 60;

        // remaining time as a percentage of the total quiz time
        int currentTime = (minutes * 60 + seconds) * 100;
        // Example: 150,000 ms left gives 2 minutes and 30 seconds; in a 5-minute quiz that is (150
        // × 100) / 300 = 50.
        currentTime = currentTime / (timer * 60);

        mProgress.setProgress(currentTime);

        // Minutes are not folded into hours, so a 2-hour quiz starts at "120:00".
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        quizTimer.setText(timeLeftFormatted);

        // Under two minutes the clock turns yellow, except on the one tick that shows exactly
        // "00:30", which turns it red and replaces the greeting with "Hurry Up". The next tick
        // goes back to yellow, but the "Hurry Up" text stays.
        if(minutes < 2 && !timeLeftFormatted.equals("00:30")) {
            int color = getResources().getColor(R.color.yellow);
            quizTimer.setTextColor(color);
        } else if(timeLeftFormatted.equals("00:30")) {
            quizTimer.setTextColor(Color.RED);
            userNameTextView.setText("Hurry Up");

        } else
            quizTimer.setTextColor(getResources().getColor(R.color.white));

        // The check test stops a late tick from submitting after another path already has. If no
        // tick ever shows 00:00, onFinish still submits.
        if ((timeLeftFormatted.equals("00:00")) && (check == 1)) {

            submitQuiz();
        }
    }

    protected void submitQuiz() {

        // Cleared first so the countdown cannot start a second submission while this one runs.
        check = 0;

        // before the questions have loaded there is nothing to mark: the quiz screen closes
        if (adapter == null) {
            finish();
            return;
        }

        // Example: with 10 questions and 7 choices that equal their key, totalMarks is 10 and
        // marks is 7.
        totalMarks = adapter.getItemCount();
        marks = 0;

        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.userAnsArray[i].equals(adapter.ansArray[i])) {
                Log.d("answers", adapter.userAnsArray[i]);
                marks++;
            }
        }

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();

        if (firebaseUser != null) {
            final String userId = firebaseUser.getUid();

            final Map<String, Object> marksAndName = new HashMap<>();
            // The result record copies profile fields from Users/{uid}. Because of "" + value, a
            // missing field is stored as the text "null", while name is stored exactly as
            // returned.
            firestore.collection("Users").document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        final String roll = task.getResult().getString("userinfo");
                        String name = task.getResult().getString("username");
                        String email = task.getResult().getString("email");
                        String phone = task.getResult().getString("mobile");
                        String school = task.getResult().getString("school");

                        marksAndName.put("roll", "" + roll);
                        marksAndName.put("name", name);
                        marksAndName.put("marks", "" + marks);
                        marksAndName.put("email", "" + email);
                        marksAndName.put("mobile", "" + phone);
                        marksAndName.put("school", "" + school);

                        Map<String, Object> userList = new HashMap<>();
                        // Records the user's id as a field name, with the value "ok", on the quiz
                        // document itself.
                        userList.put("" + userId, "ok");

                        firestore.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id)
                                .update(userList)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                    }
                                });

                        DocumentReference resultReference = firestore.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id)
                                .collection("Results").document(userId);

                        // only the first submission is stored
                        resultReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (!documentSnapshot.exists()) {
                                    firestore.collection("QuizRoom").document("" + room_id).collection("QuizList").document(quiz_id)
                                            .collection("Results").document(userId)
                                            .set(marksAndName)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                }
                                            });
                                }
                            }
                        });
                    } else
                        Toast.makeText(getApplicationContext(), "Result not saved, try again", Toast.LENGTH_SHORT).show();
                }
            });

        }

        // ResultActivity starts at once and does not wait for the Firestore calls above. Score and
        // total are passed as strings, and the lists as the adapter's own arrays.
        Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
        intent.putExtra("marks", "" + marks);
        intent.putExtra("quiz_id", quiz_id);
        intent.putExtra("totalQ", "" + totalMarks);
        intent.putExtra("userDataQues", adapter.quesArray);
        intent.putExtra("userDataQuesPic", adapter.ques_pic_Array);
        intent.putExtra("userDataOptA", adapter.opt_a_Array);
        intent.putExtra("userDataOptB", adapter.opt_b_Array);
        intent.putExtra("userDataOptC", adapter.opt_c_Array);
        intent.putExtra("userDataOptD", adapter.opt_d_Array);
        intent.putExtra("userDataUsrAns", adapter.userAnsArray);
        intent.putExtra("userDataAns", adapter.ansArray);
        intent.putExtra("roomId", "" + room_id);
        startActivity(intent);
        finish();


        // The interstitial, if it has loaded, is shown after the result screen has been started
        // and this one finished.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    @Override
    public void onBackPressed() {
        // setCancelable(false) forces the user to choose; "Yes" scores whatever has been answered
        // so far, just like the submit button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        check = 0;
                        submitQuiz();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Nothing happens on an item tap; submitQuiz reads the answers from the adapter instead.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back on the screen the timer submits the quiz again, at once if its time ran out meanwhile
        check = 1;
        // countDownTimer stays null until the quiz document has loaded, so the first onResume
        // after onCreate never submits.
        if (countDownTimer != null && !mTimeRunning)
            submitQuiz();
    }

    @Override
    protected void onPause() {

        // Clearing check stops the countdown from submitting while the screen is away. It keeps
        // ticking, and onResume submits if it finished in the meantime.
        check = 0;
        // level comes from the launching intent; any value other than "Hard", or no value, only
        // sets the full-screen and secure flags again.
        String level = getIntent().getStringExtra("level");

        // leaving the screen mid-way submits the quiz on the "Hard" level; a submitted quiz is finishing
        if("Hard".equals(level) && !isFinishing())
            submitQuiz();
        else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onPause();
    }
}
