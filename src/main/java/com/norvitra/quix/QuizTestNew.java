/*
 * Runs a timed multiple-choice quiz: it loads one quiz document from Firestore, splits its packed
 * question text into parallel lists, shows one question at a time and records the taker's choices,
 * then scores and hands off to the result screen. The parallel lists share one index, countVal,
 * which the Next and Previous handlers move and which the option handlers use to store a letter
 * into userAnswer. Submission can start from the last Next tap, the countdown reaching zero, the
 * back dialog, leaving the screen on the "Hard" level, or resuming after time ran out. The check
 * flag gates the timer paths. submitQuiz scores locally, starts ResultActivity at once and writes
 * the result to Firestore in the background.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.activities.ResultActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuizTestNew extends AppCompatActivity {

    /**
     * Created by startTimer only when the quiz document names a known duration; it stays null
     * otherwise, which onResume relies on to tell a timed quiz from an untimed one.
     */
    private CountDownTimer countDownTimer;
    /**
     * True from startTimer until onFinish runs; false together with a non-null timer means the
     * countdown has ended.
     */
    private boolean mTimeRunning;
    private int timer = 100;
    private TextView quizTimer;
    private TextView questionText;
    private TextView optionAText;
    private TextView optionBText;
    private TextView optionCText;
    private TextView optionDText;
    private InterstitialAd mInterstitialAd;

    private LinearLayout linearLayoutOptA;
    private LinearLayout linearLayoutOptB;
    private LinearLayout linearLayoutOptC;
    private LinearLayout linearLayoutOptD;

    private TextView btnNext, btnPrevious;
    private TextView questionno;
    /**
     * The question list, the four option lists, the answer key and pic are filled together per
     * question in the load callback, so index i refers to the same question in each. Question
     * entries already carry their "Qn. " prefix.
     */
    ArrayList<String> question = new ArrayList<>();
    ArrayList<String> optionA = new ArrayList<>();
    ArrayList<String> optionB = new ArrayList<>();
    ArrayList<String> optionC = new ArrayList<>();
    ArrayList<String> optionD = new ArrayList<>();
    ArrayList<String> answer = new ArrayList<>();
    /**
     * One letter per question: "A" to "D" for a choice, or "E" for none. It is filled with "E"
     * once the questions are parsed, so it is empty until the document loads.
     */
    ArrayList<String> userAnswer = new ArrayList<>();
    /**
     * Holds an image URL per question, or the literal "empty" when the question has none.
     */
    ArrayList<String> pic = new ArrayList<>();
    /**
     * Zero-based index of the question on screen, shared by every list above.
     */
    int countVal = 0;
    /**
     * 1 while the timer may submit the quiz. It is set to 0 in onPause, by the back dialog and by
     * submitQuiz, and back to 1 in onResume.
     */
    private int check = 1;
    /**
     * Recomputed from zero on each submitQuiz call.
     */
    private int marks = 0;
    private String quiz_id, room_id;

    private ImageView imageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars; the sticky immersive flag lets a swipe show them
        // briefly before they hide again. onPause applies the same flags again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // FLAG_SECURE keeps the quiz out of screenshots, screen recordings and the recent-apps
        // thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_quiz_test_new);
        quizTimer = findViewById(R.id.timer);
        questionText = findViewById(R.id.question);
        optionAText = findViewById(R.id.QuizOptionA);
        optionBText = findViewById(R.id.QuizOptionB);
        optionCText = findViewById(R.id.QuizOptionC);
        optionDText = findViewById(R.id.QuizOptionD);
        linearLayoutOptA = findViewById(R.id.optionA);
        linearLayoutOptB = findViewById(R.id.optionB);
        linearLayoutOptC = findViewById(R.id.optionC);
        linearLayoutOptD = findViewById(R.id.optionD);
        btnNext = findViewById(R.id.btn_next);
        btnPrevious = findViewById(R.id.btn_previous);
        questionno = findViewById(R.id.questionno);
        imageView=findViewById(R.id.questionPic);



        // Both ids address QuizRoom/{room_id}/QuizList/{quiz_id}; submitQuiz reuses them for its
        // writes and passes them on to the result screen.
        Intent intent = getIntent();
        quiz_id = intent.getStringExtra("quiz_id");
        room_id = intent.getStringExtra("room_id");

        // The interstitial starts loading now so it may be ready by the time submitQuiz checks
        // isLoaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdClosed() {
                                              super.onAdClosed();
                                          }
                                      });

        // Loading is asynchronous. The rest of onCreate wires the buttons before any question
        // exists, and the first question is only shown inside this callback.
        FirebaseFirestore.getInstance().collection("QuizRoom")
                .document(room_id)
                .collection("QuizList")
                .document(quiz_id)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // A missing document leaves every list empty and starts no timer.
                        if (documentSnapshot.exists()) {
                            String allQuestions = documentSnapshot.getString("question");
                            String qTimer = documentSnapshot.getString("timer");
                            // The "question" field packs all questions into one string: records
                            // are joined by one separator, and fields within a record by another.
                            String[] splitQuestions = allQuestions.split(" qwertyuiop ");
                            // Arrays.asList is a view over the array, so shuffling the list
                            // reorders splitQuestions itself. The loop below therefore reads
                            // questions in shuffled order, and when limit is smaller than the
                            // total, a different subset is kept each time.
                            List<String> questionsList = Arrays.asList(splitQuestions);
                            Collections.shuffle(questionsList);
                            int limit=splitQuestions.length;
                            // When present, question_no caps how many shuffled questions are used.
                            // For example, 10 records with question_no "4" keep 4, while "25"
                            // keeps all 10. Integer.parseInt throws NumberFormatException on
                            // non-numeric text.
                            String questionNumber=documentSnapshot.getString("question_no");
                            if(questionNumber!=null){
                                limit=Integer.parseInt(questionNumber);
                                if(limit>splitQuestions.length){
                                    limit=splitQuestions.length;
                                }
                            }
                            for (int i = 0; i < limit; i++) {
                                // Field layout: index 0 is not read, 1 is the question text, 2 to
                                // 5 are options A to D, 6 is the answer letter and an optional 7
                                // is the image URL. A record with fewer than seven fields throws
                                // ArrayIndexOutOfBoundsException here.
                                String[] dataArray = splitQuestions[i].split(" poiuytrewq ");
                                // The number prefix follows display order after shuffling, so "Q1.
                                // " is whichever question landed first.
                                question.add("Q" + (i+1) + ". " + dataArray[1]);
                                optionA.add(dataArray[2]);
                                optionB.add(dataArray[3]);
                                optionC.add(dataArray[4]);
                                optionD.add(dataArray[5]);
                                answer.add(dataArray[6]);
                                // Records without an eighth field and those whose eighth field is
                                // "empty" both store "empty", so pic stays the same length as the
                                // other lists.
                                if(dataArray.length==8){
                                    if(!dataArray[7].equals("empty")) {
                                        pic.add(dataArray[7]);
                                        Log.d("imagesView",""+dataArray[7]);
                                    }else {
                                        pic.add("empty");
                                    }
                                }else {
                                    pic.add("empty");
                                }
                                for (int j = 0; j < dataArray.length; j++) {
                                    Log.d("ong", "" + dataArray[j]);
                                }
                            }
                            // Sized after the parse so userAnswer holds exactly one "E" per
                            // question kept.
                            for (int i = 0; i < optionA.size(); i++) {
                                userAnswer.add("E");
                            }
                            // Only these exact labels start a countdown; any other value, or none,
                            // leaves the quiz untimed and countDownTimer null. For example, "5
                            // min" gives 1000*60*5 = 300000 ms. The timer field keeps the same
                            // duration in minutes.
                            if (qTimer != null && qTimer.equals("2 min")) {
                                startTimer(1000 * 60 * 2);
                                timer=2;
                            } else if (qTimer != null && qTimer.equals("5 min")) {
                                startTimer(1000 * 60 * 5);
                                timer=5;
                            } else if (qTimer != null && qTimer.equals("10 min")) {
                                startTimer(1000 * 60 * 10);
                                timer=10;
                            } else if (qTimer != null && qTimer.equals("15 min")) {
                                startTimer(1000 * 60 * 15);
                                timer=15;
                            } else if (qTimer != null && qTimer.equals("30 min")) {
                                startTimer(1000 * 60 * 30);
                                timer=30;
                            } else if (qTimer != null && qTimer.equals("45 min")) {
                                startTimer(1000 * 60 * 45);
                                timer=45;
                            } else if (qTimer != null && qTimer.equals("1 hour")) {
                                startTimer(1000 * 60 * 60);
                                timer=60;
                            } else if (qTimer != null && qTimer.equals("2 hour")) {
                                startTimer(1000 * 60 * 120);
                                timer=120;
                            } else if (qTimer != null && qTimer.equals("3 hour")) {
                                startTimer(1000 * 60 * 180);
                                timer=180;
                            } else if (qTimer != null && qTimer.equals("1 min")) {
                                startTimer(1000 * 60 * 1);
                                timer=1;
                            }
                            // Renders index 0 now that the lists are filled; the Next and Previous
                            // handlers repeat these steps for later indexes.
                            optionAText.setText(optionA.get(countVal));
                            optionBText.setText(optionB.get(countVal));
                            optionCText.setText(optionC.get(countVal));
                            optionDText.setText(optionD.get(countVal));
                            questionText.setText(question.get(countVal));
                            questionno.setText((countVal + 1) + "/" + optionA.size());
                            if(!pic.get(countVal).equals("empty")){
                                Picasso.get().load(pic.get(countVal)).into(imageView);
                                imageView.setVisibility(View.VISIBLE);
                            }else {
                                imageView.setVisibility(View.GONE);
                            }
                        }
                    }
                });


        // This runs before the document has loaded, while countVal is still 0, so the first branch
        // is the one taken here. The navigation handlers repeat the test after each move.
        if (countVal == 0) {
            btnPrevious.setBackgroundResource(R.drawable.back_button_background);
        } else {
            btnPrevious.setBackgroundResource(R.drawable.material_blue_grey_background);
        }
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before the lists fill, size() - 1 is -1, so a tap goes straight to submitQuiz
                // with no questions. On the last question the button reads "Submit", and this else
                // branch submits.
                if (countVal < optionA.size() - 1) {
                    countVal++;
                    // Animates the question and options in from the right; the view argument is
                    // not read.
                    rightEnter(v);
                    questionno.setText((countVal + 1) + "/" + optionA.size());
                    optionAText.setText(optionA.get(countVal));
                    optionBText.setText(optionB.get(countVal));
                    optionCText.setText(optionC.get(countVal));
                    optionDText.setText(optionD.get(countVal));
                    questionText.setText(question.get(countVal));
                    // The label and background switch to "Submit" only on the last index, so the
                    // next tap takes the submit branch.
                    if (countVal == optionA.size() - 1) {
                        btnNext.setText("Submit");
                        btnNext.setBackgroundResource(R.drawable.submit_background);
                    } else {
                        btnNext.setText("Next");
                        btnNext.setBackgroundResource(R.drawable.material_blue_grey_background);
                    }
                    if (countVal == 0) {
                        btnPrevious.setBackgroundResource(R.drawable.back_button_background);
                    } else {
                        btnPrevious.setBackgroundResource(R.drawable.material_blue_grey_background);
                    }
                    // Restores the highlight for the stored choice; "E" or any other letter clears
                    // all four options.
                    if (userAnswer.get(countVal).equals("A")) {
                        setOptions("A");
                    } else if (userAnswer.get(countVal).equals("B")) {
                        setOptions("B");
                    } else if (userAnswer.get(countVal).equals("C")) {
                        setOptions("C");
                    } else if (userAnswer.get(countVal).equals("D")) {
                        setOptions("D");
                    } else {
                        setOptions("E");
                    }
                    // Hiding the view for "empty" keeps the previous question's picture from
                    // staying on screen. Picasso loads the URL asynchronously.
                    if(!pic.get(countVal).equals("empty")){
                        Picasso.get().load(pic.get(countVal)).into(imageView);
                        imageView.setVisibility(View.VISIBLE);
                    }else {
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    submitQuiz();
                }
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 the tap does nothing; unlike Next, it never submits.
                if (countVal > 0) {
                    countVal--;
                    leftEnter(v);
                    questionno.setText((countVal + 1) + "/" + optionA.size());
                    optionAText.setText(optionA.get(countVal));
                    optionBText.setText(optionB.get(countVal));
                    optionCText.setText(optionC.get(countVal));
                    optionDText.setText(optionD.get(countVal));
                    questionText.setText(question.get(countVal));
                    // Moving back from the last index always lands this branch on "Next", so the
                    // Submit label only appears on the final question.
                    if (countVal == optionA.size() - 1) {
                        btnNext.setText("Submit");
                        btnNext.setBackgroundResource(R.drawable.submit_background);
                    } else {
                        btnNext.setText("Next");
                        btnNext.setBackgroundResource(R.drawable.material_blue_grey_background);
                    }
                    if (countVal == 0) {
                        btnPrevious.setBackgroundResource(R.drawable.back_button_background);
                    } else {
                        btnPrevious.setBackgroundResource(R.drawable.material_blue_grey_background);
                    }
                    if (userAnswer.get(countVal).equals("A")) {
                        setOptions("A");
                    } else if (userAnswer.get(countVal).equals("B")) {
                        setOptions("B");
                    } else if (userAnswer.get(countVal).equals("C")) {
                        setOptions("C");
                    } else if (userAnswer.get(countVal).equals("D")) {
                        setOptions("D");
                    } else {
                        setOptions("E");
                    }
                    if(!pic.get(countVal).equals("empty")){
                        Picasso.get().load(pic.get(countVal)).into(imageView);
                        imageView.setVisibility(View.VISIBLE);
                    }else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Each option handler stores its letter for the current question, replacing any earlier
        // choice, and repaints the highlight.
        linearLayoutOptA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replace the stored answer for the current question
                if (countVal < userAnswer.size()) {
                    userAnswer.set(countVal, "A");
                }
                setOptions("A");


            }
        });
        linearLayoutOptB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound check keeps a tap before the document loads (userAnswer still empty)
                // from throwing IndexOutOfBoundsException; the highlight still changes.
                if (countVal < userAnswer.size()) {
                    userAnswer.set(countVal, "B");
                }
                setOptions("B");


            }
        });
        linearLayoutOptC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countVal < userAnswer.size()) {
                    userAnswer.set(countVal, "C");
                }
                setOptions("C");


            }
        });
        linearLayoutOptD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countVal < userAnswer.size()) {
                    userAnswer.set(countVal, "D");
                }
                setOptions("D");


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back on the screen the timer submits the quiz again, at once if its time ran out meanwhile
        check = 1;
        // mTimeRunning false with a non-null timer means onFinish already ran. That happened while
        // check was 0, so it did not submit at the time.
        if (countDownTimer != null && !mTimeRunning) {
            submitQuiz();
        }
    }

    @Override
    protected void onPause() {
        // Setting check to 0 first stops the countdown from submitting while the screen is away;
        // the timer itself keeps running.
        check = 0;
        // Read from the launching intent on each pause, so the level is fixed by whoever started
        // this activity.
        String ques_level=getIntent().getStringExtra("level");
       // leaving the screen mid-way submits the quiz on the "Hard" level; a submitted quiz is finishing
       if("Hard".equals(ques_level) && !isFinishing()){
           submitQuiz();

       } else {
           // Other levels just reapply the immersive and secure flags and keep the quiz open.
           getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                   View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
           getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                   WindowManager.LayoutParams.FLAG_SECURE);

       }

        super.onPause();
    }

    /**
     * limit is in milliseconds, and ticks arrive about once per second. mTimeRunning is set after
     * start() and cleared only by onFinish.
     */
    private void startTimer(long limit) {
        countDownTimer = new CountDownTimer(limit, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mTimeRunning = false;
                // When check is 0 (paused or already submitted), nothing happens here; onResume
                // then notices the finished timer.
                if (check == 1) {
                    submitQuiz();
                }
            }
        }.start();
        mTimeRunning = true;
    }

    private void updateCountDownText(long millisUntilFinished) {
        // The remaining time is split into whole minutes and seconds. For example, 95400 ms gives
        // 95 s, which is 1 minute 35 seconds and formats as "01:35".
        int minutes = (int) (millisUntilFinished / 1000) / 60;
        int second = (int) (millisUntilFinished / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, second);
        quizTimer.setText(timeLeftFormatted);
        // Under two minutes the text turns yellow, except at exactly "00:30", where it turns red;
        // from two minutes up it is white. So "01:35" is yellow and "02:00" is white, and red
        // lasts only for the tick showing 00:30.
        if (minutes < 2 && !timeLeftFormatted.equals("00:30")) {
            quizTimer.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            if (timeLeftFormatted.equals("00:30")) {
                quizTimer.setTextColor(Color.RED);
            } else {
                quizTimer.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // A tick showing "00:00" submits before onFinish would, still gated by check. Because
        // submitQuiz sets check to 0, onFinish then skips its own submission.
        if (timeLeftFormatted.equals("00:00")) {
            if (check == 1) {
                submitQuiz();
            }
        }


    }

    /**
     * Plays left_enter on the question and all four options; Previous uses it when moving back.
     * The argument is not read.
     */
    public void leftEnter(View v) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_enter);
        questionText.startAnimation(animation);
        linearLayoutOptA.startAnimation(animation);
        linearLayoutOptB.startAnimation(animation);
        linearLayoutOptC.startAnimation(animation);
        linearLayoutOptD.startAnimation(animation);
    }

    public void rightEnter(View v) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_enter);
        questionText.startAnimation(animation);
        linearLayoutOptA.startAnimation(animation);
        linearLayoutOptB.startAnimation(animation);
        linearLayoutOptC.startAnimation(animation);
        linearLayoutOptD.startAnimation(animation);
    }

    public void leftOut(View v) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
        questionText.startAnimation(animation);
    }

    public void rightOut(View v) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
        questionText.startAnimation(animation);
    }

    /**
     * question_background_2 marks the chosen option and question_background_1 marks the rest. Any
     * string other than "A" to "D", such as "E", resets all four. Only the look changes; callers
     * update userAnswer themselves.
     */
    void setOptions(String str) {
        switch (str) {
            case "A":
                linearLayoutOptA.setBackgroundResource(R.drawable.question_background_2);
                linearLayoutOptB.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptC.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptD.setBackgroundResource(R.drawable.question_background_1);
                break;
            case "B":
                linearLayoutOptA.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptB.setBackgroundResource(R.drawable.question_background_2);
                linearLayoutOptC.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptD.setBackgroundResource(R.drawable.question_background_1);
                break;
            case "C":
                linearLayoutOptA.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptB.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptC.setBackgroundResource(R.drawable.question_background_2);
                linearLayoutOptD.setBackgroundResource(R.drawable.question_background_1);
                break;
            case "D":
                linearLayoutOptA.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptB.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptC.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptD.setBackgroundResource(R.drawable.question_background_2);
                break;
            default:
                linearLayoutOptA.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptB.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptC.setBackgroundResource(R.drawable.question_background_1);
                linearLayoutOptD.setBackgroundResource(R.drawable.question_background_1);
                break;

        }
    }
    /**
     * The dialog cannot be dismissed by touching outside it. The taker must pick Yes, which
     * submits with the answers chosen so far, or No, which keeps the quiz and its timer running.
     */
    @Override
    public void onBackPressed() {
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
     * Scores and packs the answers synchronously, then starts ResultActivity and finishes. The
     * Firestore calls below complete later in the background and do not delay the result screen.
     */
    protected void submitQuiz() {
        // Each array is sized by the answer key, so index i of every extra describes the same
        // question.
        String[] userAns = new String[answer.size()];
        String[] userQues = new String[answer.size()];
        String[] userOptA = new String[answer.size()];
        String[] userOptB = new String[answer.size()];
        String[] userOptC = new String[answer.size()];
        String[] userOptD = new String[answer.size()];
        String[] userQuesPic = new String[answer.size()];
        String[] userSelectedAnswer = new String[answer.size()];
        // Clearing check stops the countdown paths from submitting again.
        check = 0;
        marks = 0;
        for (int i = 0; i < answer.size(); i++) {
            // The comparison ignores case, so a key of "b" matches a stored "B", and an unanswered
            // "E" scores only if the key itself is "E". For example, keys A, C, D with choices A,
            // E, D give marks 2.
            if (userAnswer.get(i).toUpperCase().equals(answer.get(i).toUpperCase())) {
                marks++;
            }
            userAns[i] = answer.get(i).toUpperCase();
            userQues[i] = question.get(i);
            userOptA[i] = optionA.get(i);
            userOptB[i] = optionB.get(i);
            userOptC[i] = optionC.get(i);
            userOptD[i] = optionD.get(i);
            userQuesPic[i]=pic.get(i);
            userSelectedAnswer[i] = userAnswer.get(i).toUpperCase();
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is saved, but the result screen still opens.
        if (fUser != null) {
            String userUID = fUser.getUid();
            Map<String, Object> userDetails = new HashMap<>();
            db.collection("Users").document(userUID)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                // Fields come from Users/{uid}. Concatenating with "" stores a
                                // missing field as the text "null", while name is stored as is.
                                String rollNo = task.getResult().getString("userinfo");
                                String name = task.getResult().getString("username");
                                String email = task.getResult().getString("email");
                                String mobile = task.getResult().getString("mobile");
                                String school = task.getResult().getString("school");

                                userDetails.put("roll", rollNo + "");
                                userDetails.put("name", name);
                                userDetails.put("marks", marks + "");
                                userDetails.put("email", email + "");
                                userDetails.put("mobile", mobile + "");
                                userDetails.put("school", school + "");
                                Map<String, Object> data = new HashMap<>();
                                // Adds a field named after the user's uid, set to "ok", to the
                                // quiz document. update fails if that document does not exist, and
                                // the empty completion listener ignores the outcome.
                                data.put(userUID + "", "ok");
                                db.collection("QuizRoom")
                                        .document(room_id)
                                        .collection("QuizList")
                                        .document(quiz_id)
                                        .update(data)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                            }
                                        });

                                db.collection("QuizRoom")
                                        .document(room_id)
                                        .collection("QuizList")
                                        .document(quiz_id)
                                        .collection("Results")
                                        .document(userUID).get()
                                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                // A result is written only when none exists yet, so
                                                // the user's first submission for this quiz is kept
                                                // and later ones do not overwrite it.
                                                if (!documentSnapshot.exists()) {

                                                    db.collection("QuizRoom")
                                                            .document(room_id + "")
                                                            .collection("QuizList")
                                                            .document(quiz_id)
                                                            .collection("Results")
                                                            .document(userUID)
                                                            .set(userDetails)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {

                                                                }
                                                            });
                                                }
                                            }
                                        });
                            } else {
                                // Only a failed profile read shows this message; failures of the
                                // later writes are not reported.
                                Toast.makeText(getApplicationContext(), "Result not saved, try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


        }

        // Every extra is a string or string array; marks and totalQ are sent as text, for example
        // "2" and "3".
        Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
        intent.putExtra("marks", marks + "");
        intent.putExtra("quiz_id", quiz_id);
        intent.putExtra("totalQ", answer.size() + "");

        intent.putExtra("userDataQues", userQues);
        intent.putExtra("userDataQuesPic", userQuesPic);
        intent.putExtra("userDataOptA", userOptA);
        intent.putExtra("userDataOptB", userOptB);
        intent.putExtra("userDataOptC", userOptC);
        intent.putExtra("userDataOptD", userOptD);
        intent.putExtra("userDataUsrAns", userSelectedAnswer);
        intent.putExtra("userDataAns", userAns);
        intent.putExtra("roomId", room_id + "");
        startActivity(intent);

        // finish() runs before the ad, so this activity is removed and the result screen stays
        // underneath. The interstitial shows only if loading has already completed; otherwise it
        // is skipped and a log line is written.
        finish();
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }


}
