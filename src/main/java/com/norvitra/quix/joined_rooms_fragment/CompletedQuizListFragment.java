/*
 * Lists the quizzes of one room in a live, Firestore-backed list and opens the answer sheet for a
 * tapped quiz. The room id comes from the host activity's intent, and only quizzes carrying a
 * field named after the signed-in user's uid with the value "ok" are shown, sorted by name.
 * onCreateView caches that uid. onStart then loads an interstitial ad, reads the room password,
 * builds and starts the adapter, and onStop stops it. Each bound row reads the room document to
 * decide whether to reveal the result and delete controls. A tap on a row's button opens
 * AnswerSheet only when the quiz document has a shareAnswer string.
 */
package com.norvitra.quix.joined_rooms_fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.norvitra.quix.R;
import com.norvitra.quix.activities.AnswerSheet;
import com.norvitra.quix.model.QuizListModel;

public class CompletedQuizListFragment extends Fragment {

    private RecyclerView listView;
    private FirebaseAuth mAuth;
    private ProgressDialog dialog;
    /**
     * room_id is set in onStart and set again from the same intent extra on every bind. user_id is
     * overwritten by each row's room read, so it holds whichever read finished last.
     */
    private String room_id,user_id;
    private String rPass;
    private FirebaseUser currentuser;
    private ProgressBar listProgres;
    /**
     * Stays empty until onCreateView finds a signed-in user. onStart's query and every row's owner
     * check use it, so onCreateView must run before onStart, as the fragment lifecycle ensures.
     */
    private String u_id="";
    /**
     * Replaced by a newly requested ad on each onStart. A click shows it only if loading has
     * finished by then.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Assigned in onStart and stopped in onStop, which relies on onStart having run first.
     */
    private FirestoreRecyclerAdapter<QuizListModel, UsersViewHolder> firestoreRecyclerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_completed_quiz_list, container, false);

        mAuth=FirebaseAuth.getInstance();
        listView = view.findViewById(R.id.list_recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setHasFixedSize(true);

        // The uid is cached here because onStart builds its query from it.
        FirebaseUser user = mAuth.getCurrentUser();
        currentuser = user;
        if (user != null){
            u_id=user.getUid().toString();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new ad object and request are made on every start, so a return from AnswerSheet brings
        // a fresh ad for the next click.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

        room_id = getActivity().getIntent().getStringExtra("room_id");

        // The password read does not block. rPass stays null until it succeeds and is left
        // unchanged if the read fails.
        FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    DocumentSnapshot documentSnapshot = task.getResult();
                    rPass = documentSnapshot.getString("password");
                }
            }
        });
        dialog=new ProgressDialog(getContext());
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        // The dialog is created hidden. The row click handler shows it, and every outcome of the
        // quiz read dismisses it.
        dialog.hide();
        // A quiz is listed only if the field named after the user's uid equals "ok". For example,
        // uid abc matches a document holding abc: "ok". room_id + "" turns a null id into the text
        // "null".
        Query query = firebaseFirestore.collection("QuizRoom").document(room_id+"").collection("QuizList").orderBy("name").whereEqualTo(u_id, "ok");

        FirestoreRecyclerOptions<QuizListModel> option = new FirestoreRecyclerOptions.Builder<QuizListModel>().setQuery(query, QuizListModel.class).build();

        // While listening, the adapter keeps its rows in step with the query. getSnapshots() gives
        // the documents behind the current positions.
        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<QuizListModel, UsersViewHolder>(option)  {

            @Override
            public UsersViewHolder onCreateViewHolder(ViewGroup parent, int i) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_list_item, parent, false);

                return new CompletedQuizListFragment.UsersViewHolder(view);

            }

            @Override
            protected void onBindViewHolder(@NonNull UsersViewHolder usersViewHolder, int i, @NonNull QuizListModel q_list) {

                usersViewHolder.setTitle("Quiz : " + q_list.getName());
                usersViewHolder.setDesc(q_list.getDesc());
                usersViewHolder.setDiff("Level : " + q_list.getLevel());


                // The title and description set above are replaced below by shortened forms. Texts
                // of 25 or more characters keep their first 24 characters plus "...". A
                // 30-character name shows as 24 characters and "...", while a 24-character name
                // shows whole.
                String name=q_list.getName();
                String desc=q_list.getDesc();

                //shorten long names
                if (name.length()<25){
                    usersViewHolder.setTitle("Quiz : " + q_list.getName());
                }
                else {
                    usersViewHolder.setTitle ( "Quiz : "+name.substring ( 0,24 )+"..." );
                }

                //shorten long descriptions
                if (desc.length ()<25){
                    usersViewHolder.setDesc ( q_list.getDesc () );
                }
                else {
                    usersViewHolder.setDesc ( desc.substring (0, 24 )+"..." );
                }

                // The shared row layout's main button is relabelled for this list.
                usersViewHolder.viewQuizBtn.setText("View Answer");
                Intent intent = getActivity().getIntent();
                room_id = intent.getStringExtra("room_id");
                // These two controls are only ever made visible in this class, so their starting
                // visibility comes from the row layout.
                Button showResult = usersViewHolder.mView.findViewById(R.id.singleListResultBtn);
                ImageView deleteQuiz = usersViewHolder.mView.findViewById(R.id.deleteQuiz);
                // Each bind reads the room document once. If its user_id is non-empty and equals
                // the signed-in uid, this row shows the result and delete controls.
                FirebaseFirestore.getInstance()
                        .collection("QuizRoom")
                        .document(room_id)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot documentSnapshot = task.getResult();
                                    if(!documentSnapshot.get("user_id").equals("")){
                                        user_id = documentSnapshot.get("user_id").toString();
                                        if (user_id.equals(u_id)){
                                            showResult.setVisibility(View.VISIBLE);
                                            deleteQuiz.setVisibility(View.VISIBLE);
                                        }
                                    }

                                }
                            }
                        });

                // The dialog is shown before the quiz read. Each branch of the success and failure
                // listeners below dismisses it again.
                usersViewHolder.mView.findViewById(R.id.singleListButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.setMessage("Loading quiz details");
                        dialog.setTitle("Please wait...");
                        dialog.show();
                        // The id is looked up at click time from the row's current position, as
                        // quizzes added or removed since the bind move it.
                        String quiz_id = getSnapshots().getSnapshot(usersViewHolder.getAdapterPosition()).getId();

                        // AnswerSheet receives the tapped quiz's id and the room id.
                        Intent answerIntent = new Intent(getContext(), AnswerSheet.class);
                        answerIntent.putExtra("quiz_id",quiz_id);
                        answerIntent.putExtra("room_id",room_id);

                        // Only the presence of a non-null shareAnswer string decides the outcome,
                        // not its value. If present, the ad is shown when it is loaded and
                        // AnswerSheet starts. If absent, a "NO Access" toast appears. A missing
                        // quiz document just closes the dialog.
                        FirebaseFirestore.getInstance()
                                .collection("QuizRoom")
                                .document(room_id)
                                .collection("QuizList")
                                .document(quiz_id)
                                .get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        if (documentSnapshot.exists()){
                                            if (documentSnapshot.getString("shareAnswer")!=null) {
                                                dialog.dismiss();
                                                if (mInterstitialAd.isLoaded()) {
                                                    mInterstitialAd.show();
                                                } else {
                                                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                                                }
                                                startActivity(answerIntent);
                                            }
                                            else {
                                                dialog.dismiss();
                                                Toast.makeText(getContext(), "NO Access", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else {
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        dialog.dismiss();
                                    }
                                });

                    }
                });

            }
        };

        // The adapter is attached first and then starts listening. Row updates arrive until
        // onStop.
        listView.setAdapter(firestoreRecyclerAdapter);
        firestoreRecyclerAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart builds and starts a new adapter, so this one's query stops here.
        firestoreRecyclerAdapter.stopListening();
    }

    /**
     * Wraps one row view. Only the main button is cached; each setter looks up its text view by id
     * on every call.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;
        Button viewQuizBtn;

        public UsersViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
            // This is the same singleListButton the fragment attaches its click listener to.
            viewQuizBtn = mView.findViewById(R.id.singleListButton);
        }


        public void setTitle(String title){
            TextView roomName = mView.findViewById(R.id.roomName);
            roomName.setText(title);
        }

        public void setDesc(String desc){
            TextView description = mView.findViewById(R.id.roomDescription);
            description.setText(desc);
        }
        /**
         * The level text goes into the view with id roomCreatorRoom of the shared row layout.
         */
        public void setDiff(String diff){
            TextView creator_room = mView.findViewById(R.id.roomCreatorRoom);
            creator_room.setText(diff);
        }

    }
}
