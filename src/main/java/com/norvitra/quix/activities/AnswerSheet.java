/*
 * Shows the answer sheet for a quiz, built either from the user's own answers passed in the Intent
 * or from the quiz stored in Firestore, and lets the user filter it with a SearchView. onCreate
 * loads a banner and an interstitial ad, reads the extras and then takes one of two paths. When a
 * "userAnswer" extra is present, it builds lists from the passed arrays for
 * UserAnswerSheetAdapter. Otherwise it fetches QuizRoom/{room_id}/QuizList/{quiz_id}, splits its
 * "question" field into questions and shows them shuffled with AnswerSheetAdapter. Search text
 * goes to getAnswerList, which keeps the fetched question string in quesData and rebuilds the list
 * from matching questions in their stored order.
 */
package com.norvitra.quix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.AnswerSheetAdapter;
import com.norvitra.quix.adapter.UserAnswerSheetAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnswerSheet extends AppCompatActivity {
    AnswerSheetAdapter adapter;

    /**
     * quesData starts as a fixed marker value; while it still equals that value, getAnswerList
     * fetches the quiz text instead of filtering, and afterwards it holds the raw "question"
     * field.
     */
    String quesData = "hello137inno";
    private String quiz_id;
    private String room_id;

    SearchView searchView;

    private String totalQues;

    /**
     * Parallel arrays from the Intent, where index i of each one refers to the same question.
     */
    String[] userDataOptA;
    String[] userDataOptB;
    String[] userDataOptC;
    String[] userDataOptD;
    String[] userDataQues;
    String[] userDataQuesPic;
    String[] userDataUsrAns;
    String[] userDataAns;


    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Intent intent = getIntent();
        quiz_id = intent.getStringExtra("quiz_id");
        room_id = intent.getStringExtra("room_id");
        // Only whether this extra is null decides the path; its text is not used.
        String userAnswerExtra = intent.getStringExtra("userAnswer");
        totalQues = intent.getStringExtra("totalQ");
        userDataQues = intent.getStringArrayExtra("userDataQues");
        userDataQuesPic = intent.getStringArrayExtra("userDataQuesPic");
        userDataOptA = intent.getStringArrayExtra("userDataOptA");
        userDataOptB = intent.getStringArrayExtra("userDataOptB");
        userDataOptC = intent.getStringArrayExtra("userDataOptC");
        userDataOptD = intent.getStringArrayExtra("userDataOptD");
        userDataUsrAns = intent.getStringArrayExtra("userDataUsrAns");
        userDataAns = intent.getStringArrayExtra("userDataAns");


        searchView = findViewById(R.id.searchView);
        searchView.setQueryHint("Search Question, Options, Answer");


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        if (userAnswerExtra != null) {

            List<String> ques = new ArrayList<String>();
            List<String> optA = new ArrayList<String>();
            List<String> optB = new ArrayList<String>();
            List<String> optC = new ArrayList<String>();
            List<String> optD = new ArrayList<String>();
            List<String> ans = new ArrayList<String>();
            List<String> usrAns = new ArrayList<String>();
            List<String> imagesView = new ArrayList<String>();

            // Indexes whose question is null are skipped, and the same index is read from all
            // eight arrays so the lists stay aligned; every array must therefore be at least as
            // long as userDataQues.
            for(int i = 0;i < userDataQues.length;i++){
                if(userDataQues[i] != null){
                    ques.add(userDataQues[i]);
                    optA.add(userDataOptA[i]);
                    optB.add(userDataOptB[i]);
                    optC.add(userDataOptC[i]);
                    optD.add(userDataOptD[i]);
                    ans.add(userDataAns[i]);
                    usrAns.add(userDataUsrAns[i]);
                    imagesView.add(userDataQuesPic[i]);
                    Log.d("userDataQues", userDataQues[i] + " ");
                }
            }

            RecyclerView recyclerView = findViewById(R.id.quizTest);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            UserAnswerSheetAdapter userAnswerAdapter = new UserAnswerSheetAdapter(getApplicationContext(), ques, optA, optB, optC, optD, ans, imagesView, usrAns);
            recyclerView.setAdapter(userAnswerAdapter);
        } else {
            // The fetch runs asynchronously; the list appears only when it succeeds and the
            // document exists, and no list is built otherwise.
            db.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if (documentSnapshot.exists()) {

                        List<String> ques = new ArrayList<String>();
                        List<String> optA = new ArrayList<String>();
                        List<String> optB = new ArrayList<String>();
                        List<String> optC = new ArrayList<String>();
                        List<String> optD = new ArrayList<String>();
                        List<String> ans = new ArrayList<String>();
                        List<String> imagesView = new ArrayList<String>();


                        String dataQuestion = documentSnapshot.getString("question");
                        documentSnapshot.getString("timer");

                        // The field holds all questions joined by " qwertyuiop "; each piece is
                        // then split on " poiuytrewq ", where index 1 is the question, 2 to 5 are
                        // options A to D, 6 is the answer and an optional 7 is a picture, so each
                        // piece needs at least seven fields.
                        String quizQuestionArray[] = dataQuestion.split(" qwertyuiop ");

                        //--------------------Shuffling Question-------------------------
                        Collections.shuffle(Arrays.asList(quizQuestionArray));

                        // Arrays.asList is backed by the array, so the shuffle reorders
                        // quizQuestionArray itself; shuffleCount is incremented before it is used,
                        // so the first shuffled piece is numbered "Q1. ...".
                        int shuffleCount = 0;
                        while (shuffleCount < quizQuestionArray.length) {
                            String individualQA[] = quizQuestionArray[shuffleCount].split(" poiuytrewq ");
                            shuffleCount++;


                            ques.add("Q" + shuffleCount + ". " + individualQA[1]);
                            optA.add(individualQA[2]);
                            optB.add(individualQA[3]);
                            optC.add(individualQA[4]);
                            optD.add(individualQA[5]);
                            ans.add(individualQA[6]);

                            // Only an eight-field piece can carry a picture; a missing eighth
                            // field and an "empty" one both record "empty", the same marker
                            // QuizTestAdapter uses for no picture.
                            if (individualQA.length == 8) {
                                if (!individualQA[7].equals("empty")) {
                                    imagesView.add(individualQA[7]);
                                    Log.d("imagesView", "" + individualQA[7]);
                                } else {
                                    imagesView.add("empty");
                                }
                            } else {
                                imagesView.add("empty");
                            }

                            for (int m = 0; m < individualQA.length; m++) {
                                Log.d("ong", "" + individualQA[m]);
                            }
                        }

                        RecyclerView recyclerView = findViewById(R.id.quizTest);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        adapter = new AnswerSheetAdapter(getApplicationContext(), ques, optA, optB, optC, optD, ans, imagesView);
                        recyclerView.setAdapter(adapter);
                    }

                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Submitting and every text change both rebuild the list; returning false leaves the
        // SearchView's own handling of the event in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                getAnswerList(text);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                getAnswerList(text);
                return false;
            }
        });
    }


    /**
     * The first call only starts fetching the quiz text into quesData and leaves the list as it
     * is; calls made after that fetch has finished filter the stored text.
     */
    private void getAnswerList(String query) {

        Intent intent = getIntent();
        quiz_id = intent.getStringExtra("quiz_id");
        room_id = intent.getStringExtra("room_id");
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        if (quesData.equals("hello137inno")) {
            db.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if (documentSnapshot.exists()) {
                        quesData = documentSnapshot.getString("question");
                    }
                }
            });
        } else {

            List<String> ques = new ArrayList<String>();
            List<String> optA = new ArrayList<String>();
            List<String> optB = new ArrayList<String>();
            List<String> optC = new ArrayList<String>();
            List<String> optD = new ArrayList<String>();
            List<String> ans = new ArrayList<String>();
            List<String> imagesView = new ArrayList<String>();

            String quizQuestionArray[] = quesData.split(" qwertyuiop ");

            int count = 0;
            while (count < quizQuestionArray.length) {
                String individualQA[] = quizQuestionArray[count].split(" poiuytrewq ");


                // Matches the query against the question, the four options and the answer,
                // ignoring case, so the query "cap" keeps a question whose option A is "Capital".
                if (individualQA[1].toLowerCase().contains(query.toLowerCase()) || individualQA[2].toLowerCase().contains(query.toLowerCase()) || individualQA[3].toLowerCase().contains(query.toLowerCase()) || individualQA[4].toLowerCase().contains(query.toLowerCase()) || individualQA[5].toLowerCase().contains(query.toLowerCase()) || individualQA[6].toLowerCase().contains(query.toLowerCase())) {

                    // Numbers come from the stored position, not the shuffled one, so matches keep
                    // their gaps: if the first and third questions match, they show as Q1 and Q3.
                    ques.add("Q" + (count + 1) + ". " + individualQA[1]);
                    optA.add(individualQA[2]);
                    optB.add(individualQA[3]);
                    optC.add(individualQA[4]);
                    optD.add(individualQA[5]);
                    ans.add(individualQA[6]);

                    if (individualQA.length == 8) {
                        if (!individualQA[7].equals("empty")) {
                            imagesView.add(individualQA[7]);
                            Log.d("imagesView", "" + individualQA[7]);
                        } else {
                            imagesView.add("empty");
                        }
                    } else {
                        imagesView.add("empty");
                    }
                }

                for (int m = 0; m < individualQA.length; m++) {
                    Log.d("ong", "" + individualQA[m]);
                }
                count++;
            }

            // A new adapter replaces whichever one was shown before, including the
            // UserAnswerSheetAdapter from the user-answer path.
            RecyclerView recyclerView = findViewById(R.id.quizTest);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            adapter = new AnswerSheetAdapter(getApplicationContext(), ques, optA, optB, optC, optD, ans, imagesView);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!mInterstitialAd.isLoaded()) {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }
}
