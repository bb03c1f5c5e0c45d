/*
 * Lists the quiz rooms the signed-in user has joined and shows a banner ad above or around them.
 * onCreateView inflates the layout and hides the list behind a progress bar for half a second. It
 * then starts ad setup, picks the user id and calls getJoinedRoomsList. That method's completion
 * callback fills roomListJoined and attaches a fresh adapter to the RecyclerView. The spinner
 * timer and the Firestore read run independently, so either one may finish first.
 */
package com.norvitra.quix.main_activity_fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.joined.JoinedRoomAdapter;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;

public class JoinedRoomsFragment extends Fragment {
    ImageView imageView;
    ProgressBar progressBar;
    RecyclerView quizRoom;
    private String u_id;
    private ProgressDialog dialog;
    RecyclerView quizRoomJoined;
    JoinedRoomAdapter joinedRoomAdapter;
    /**
     * Used as the document id in the Firestore path; it keeps this initial value when no user is
     * signed in at the time onCreateView runs.
     */
    String userId = "ABCD";
    /**
     * The adapter is given this same list instance, so the rows shown are whatever this list holds
     * after the last successful read.
     */
    public List<MainActivityModel> roomListJoined = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joined_rooms, container, false);

        quizRoomJoined = view.findViewById(R.id.joinedRoomsRecyclerView);

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        quizRoomJoined.setVisibility(View.GONE);
        // The 500 ms delay is fixed and not tied to the query, so the list can be made visible
        // while still empty and filled once the read completes. A Handler built without a looper
        // uses the current thread's looper, which is the main thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                quizRoomJoined.setVisibility(View.VISIBLE);
            }
        }, 500);


        // The completion listener does nothing, and the ad request below is sent without waiting
        // for initialization to finish.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();
        }

        // Must come after userId is assigned, since the query path is built from it.
        getJoinedRoomsList();

        return view;
    }

    /**
     * Reads UserQuizRoom/{userId}/Quiz with a single get. Each successful read replaces the rows
     * of roomListJoined, so a recreated view lists every room once. A failed task sets no adapter.
     */
    public void getJoinedRoomsList() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = firestore.collection("UserQuizRoom").document(userId).collection("Quiz");
        collectionReference.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            roomListJoined.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // getString yields null for a missing field, so a room document
                                // lacking quizRoomName, userName or desc produces a model holding
                                // null there; the document id serves as the room id.
                                MainActivityModel mainActivityModel = new MainActivityModel(document.getString("quizRoomName"),
                                        document.getString("userName"),
                                        document.getString("desc"),
                                        document.getId()
                                );
                                roomListJoined.add(mainActivityModel);
                                String quizRoomName = document.getString("quizRoomName");
                                Log.d("JoinedRooms", ""+quizRoomName);
                            }

                            // A new adapter and the same layout setup are applied on every
                            // successful read rather than notifying an existing adapter.
                            joinedRoomAdapter = new JoinedRoomAdapter(roomListJoined, getContext());
                            // Fixed size tells RecyclerView that content changes do not alter its
                            // own dimensions, letting it skip relayout of the parent.
                            quizRoomJoined.setHasFixedSize(true);
                            quizRoomJoined.setNestedScrollingEnabled(false);
                            quizRoomJoined.setLayoutManager(new LinearLayoutManager(getContext()));
                            quizRoomJoined.setItemAnimator(new DefaultItemAnimator());
                            quizRoomJoined.setAdapter(joinedRoomAdapter);
                        }
                    }
                });

    }
}
