/*
 * Shows the quizzes of the room given by the host activity's "room_id" extra in a two-column grid,
 * and opens CreateQuiz for that room on request. The list is fetched on every onStart, so
 * returning from CreateQuiz reloads it. Each fetch clears createdQuizList, reads the room's
 * QuizList subcollection ordered by name, and installs a new CreatedQuizAdapter over the list once
 * results arrive.
 */
package com.norvitra.quix.created_rooms_fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.activities.CreateQuiz;
import com.norvitra.quix.adapter.created.CreatedQuizAdapter;
import com.norvitra.quix.model.QuizListModel;

import java.util.ArrayList;
import java.util.List;

public class CreatedQuizFragment extends Fragment {
    private RecyclerView listView;
    private ProgressBar listProgres;
    private ProgressDialog dialog;
    private TextView createQuizButton;
    public List<QuizListModel> createdQuizList = new ArrayList<>();
    CreatedQuizAdapter createdQuizAdapter;
    private String user_id, room_id;
    private FirebaseAuth mAuth;
    private FirebaseUser currentuser;
    /**
     * Stays empty when no user is signed in.
     */
    private String u_id="";
    public CreatedQuizFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_created_quiz, container, false);
        mAuth = FirebaseAuth.getInstance();
        dialog = new ProgressDialog(getContext());
        listView = root.findViewById(R.id.list_recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setHasFixedSize(false);
        currentuser = mAuth.getCurrentUser();
        if (currentuser != null) {
            u_id = currentuser.getUid();
        }
        createQuizButton = root.findViewById(R.id.createQuizButton);

        // Read once per view and captured by the create button, which forwards it under the same
        // "room_id" key.
        room_id = getActivity().getIntent().getStringExtra("room_id");

        createQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(getContext(), CreateQuiz.class);
                intent.putExtra("room_id", room_id);
                startActivity(intent);
            }
        });


        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView on first display and again each time the fragment restarts, for
        // example after CreateQuiz finishes.
        getCreatedQuizList();
    }

    public void getCreatedQuizList(){
        // Cleared before the request is made, so the list stays empty while the read is in flight.
        createdQuizList.clear();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String room_id = getActivity().getIntent().getStringExtra("room_id");
        db.collection("QuizRoom").document(room_id).collection("QuizList").orderBy("name").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On failure the list stays empty and whatever adapter was set before remains.
                if(task.isSuccessful()){
                    for (QueryDocumentSnapshot doc : task.getResult()) {
                        QuizListModel quizListModel= new QuizListModel(doc.getId(),doc.getString("name"), doc.getString("desc"), doc.getString("level"), doc.getString("condition"));
                        createdQuizList.add(quizListModel);
                        Log.d("quizList",  doc.getString("name"));

                    }
                    // A new adapter is built on each successful fetch over the same list instance.
                    createdQuizAdapter = new CreatedQuizAdapter(createdQuizList, getContext());
                    listView.setHasFixedSize(true);
                    listView.setNestedScrollingEnabled(false);
                    // Two columns. This replaces the linear layout manager set in onCreateView
                    // each time results arrive.
                    listView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    listView.setItemAnimator( new DefaultItemAnimator());
                    listView.setAdapter(createdQuizAdapter);
                }
            }
        });
    }
}
