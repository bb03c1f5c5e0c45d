/*
 * Lists the quiz rooms of one sub-category from Firestore, below a banner ad and a heading.
 * onCreate sets up the ad, the back image and the views, then calls getRoomList. That method reads
 * the "category", "sub_category" and "heading" extras, sets the heading and queries
 * Category/{category}/SubCategory/{sub_category}/QuizRooms. When the query succeeds, each document
 * becomes a MainActivityModel in roomList, and only then is the FreeRoomAdapter built and
 * attached.
 */
package com.norvitra.quix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.FreeRoomAdapter;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryRooms extends AppCompatActivity {

    FreeRoomAdapter freeRoomAdapter;
    RecyclerView quizRoom;
    TextView textViewheading;

    public List<MainActivityModel> roomList = new ArrayList<>();
    public List<MainActivityModel> roomListOffline = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_rooms);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ImageView backImage = findViewById(R.id.imageView4);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the back image acts like the system Back button.
                onBackPressed();
            }
        });

        textViewheading = findViewById(R.id.category_heading);
        quizRoom = findViewById(R.id.categoriesRoomsRecyclerView);
        getRoomList();
    }

    public void getRoomList(){
        // The list is emptied first, so a repeated call starts from an empty list instead of
        // appending to the old one.
        roomList.clear();
        String category = getIntent().getStringExtra("category");
        String subCategory = getIntent().getStringExtra("sub_category");

        String heading = getIntent().getStringExtra("heading");
        // Headings over 15 characters are cut and marked, so "General Knowledge Basics" shows as
        // "General Knowled...".
        if(heading.length() > 15){
            textViewheading.setText(heading.substring(0,15) + "...");
        }else{
            textViewheading.setText(heading);
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Category").document(category).collection("SubCategory").document(subCategory).collection("QuizRooms").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // On a failed query nothing is added and no adapter is set, so the list stays
                // empty.
                if(task.isSuccessful()){
                    for(QueryDocumentSnapshot document: task.getResult()){
                        // Arguments in order: room name, creator name, description, status, the
                        // document id and user_id; a field missing from the document arrives as
                        // null.
                        MainActivityModel room = new MainActivityModel(document.getString("quizRoomName"),document.getString("creatorName"),document.getString("quizRoomDesc"),document.getString("status"),document.getId(),document.getString("user_id"));
                        roomList.add(room);
                    }
                    // The adapter is created only after every document has been added, so it
                    // receives the complete list.
                    freeRoomAdapter = new FreeRoomAdapter(roomList,getApplicationContext());

                    quizRoom.setHasFixedSize(true);

                    quizRoom.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    quizRoom.setNestedScrollingEnabled(false);
                    quizRoom.setAdapter(freeRoomAdapter);

                }
            }
        });
    }
}
