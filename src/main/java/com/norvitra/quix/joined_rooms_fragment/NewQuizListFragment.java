/*
 * Shows the quizzes of one room as a two-column grid with a banner ad below. The room id comes
 * from the hosting activity's "room_id" intent extra. onCreateView inflates the layout, records
 * the signed-in user's uid when there is one and requests the ad. onStart then reads the room id
 * and the "paid" extra, fetches the room document's "password" field and calls getJoinedQuizList.
 * That method queries the room's QuizList subcollection sorted by name; once the results arrive,
 * it fills createdQuizList and binds a fresh JoinedQuizAdapter to it.
 */
package com.norvitra.quix.joined_rooms_fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.joined.JoinedQuizAdapter;
import com.norvitra.quix.model.QuizListModel;

import java.util.ArrayList;
import java.util.List;

public class NewQuizListFragment extends Fragment {
    private FirebaseAuth mAuth;
    private FirebaseUser currentuser;
    private ProgressDialog dialog;
    private ProgressBar listProgres;
    private String user_id,u_id="";
    private RecyclerView listView;
    private String room_id,rPass,paid_status;
    private InterstitialAd mInterstitialAd;
    /**
     * Written only inside the query callback of getJoinedQuizList, and each call of that method
     * builds its adapter over this same list instance.
     */
    public List<QuizListModel> createdQuizList=new ArrayList<>();
    JoinedQuizAdapter joinedQuizAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_new_quiz_list,container,false);

        mAuth=FirebaseAuth.getInstance();

        listView=view.findViewById(R.id.list_recyclerView);
        // This linear manager is temporary: getJoinedQuizList swaps in a two-column grid once the
        // quizzes arrive.
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setHasFixedSize(true);



        currentuser=mAuth.getCurrentUser();
        // u_id keeps its empty-string default when nobody is signed in.
        if ( currentuser!= null){
            u_id=currentuser.getUid().toString();
        }

        // The completion listener does nothing, and the banner request below is sent without
        // waiting for initialization to finish.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, so the room document is read again and
        // the quiz list refetched each time.
        Intent intent = getActivity().getIntent();

        room_id=intent.getStringExtra("room_id");
        paid_status=intent.getStringExtra("paid");
        // On success the room's "password" field is stored in rPass; on failure rPass keeps
        // whatever value it had before.
        FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id)
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    DocumentSnapshot document = task.getResult();
                    rPass=document.getString("password");
                }
            }
        });







        dialog = new ProgressDialog(getContext());

        dialog.hide();
        getJoinedQuizList();

    }
    /**
     * Fetches every quiz of the current room, ordered by its "name" field. The room id is read
     * from the intent again rather than from the field set in onStart. The query is asynchronous:
     * the method returns at once, and the list and adapter change only in the success callback,
     * while a failed query changes nothing.
     */
    public void getJoinedQuizList(){
        FirebaseFirestore db=FirebaseFirestore.getInstance();
        Intent intent = getActivity().getIntent();
        String room_id=intent.getStringExtra("room_id");

        db.collection("QuizRoom").document(room_id)
                .collection("QuizList").orderBy("name").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    // Cleared as the results arrive, so that a repeat call from onStart replaces
                    // the previous results, which the bound adapter shows until then.
                    createdQuizList.clear();
                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()){
                        // Each quiz keeps its document id plus its name, desc, level and
                        // visibility strings; a field missing from the document becomes null.
                        QuizListModel quizListModel = new QuizListModel(documentSnapshot.getId(), documentSnapshot.getString("name"),
                                documentSnapshot.getString("desc"), documentSnapshot.getString("level"),
                                 documentSnapshot.getString("visibility")) ;
                        createdQuizList.add(quizListModel);
                        Log.d("quizList",documentSnapshot.getString("name"));



                    }
                    JoinedQuizAdapter adapter=new JoinedQuizAdapter(createdQuizList,getContext());
                    listView.setHasFixedSize(true);
                    listView.setNestedScrollingEnabled(false);
                    // Two columns: with five quizzes the rows hold 2, 2 and 1 items.
                    listView.setLayoutManager(new GridLayoutManager(getContext(),2));
                    listView.setItemAnimator(new DefaultItemAnimator());
                    listView.setAdapter(adapter) ;


                }
            }
        });
    }
}
