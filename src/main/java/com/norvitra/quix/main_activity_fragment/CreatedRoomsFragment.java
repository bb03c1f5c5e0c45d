/*
 * Lists the quiz rooms created by the signed-in user, meaning the QuizRoom documents whose user_id
 * field equals the user's uid. onCreateView shows a progress bar, hides the list for half a
 * second, reads the uid and calls getCreatedRoomsList. That method's callback rebuilds roomList
 * and binds a new CreatedRoomsAdapter.
 */
package com.norvitra.quix.main_activity_fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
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
import com.norvitra.quix.adapter.created.CreatedRoomsAdapter;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;

public class CreatedRoomsFragment extends Fragment {
    /**
     * Used in the query as it stands when no user is signed in, since onCreateView replaces it
     * only when a user exists.
     */
    String userId="ABCD";

    CreatedRoomsAdapter createdRoomsAdapter;
    RecyclerView quizRoom;
    private ProgressDialog dialog;
    private String u_id;
    ImageView imageView;
    public List<MainActivityModel> roomList=new ArrayList<>();
    ProgressBar progressBar;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_created_rooms,container,false);
        quizRoom = inflate.findViewById(R.id.createdRoomsRecyclerView);
        progressBar=inflate.findViewById(R.id.progressBar);
        // The progress bar is shown and the list hidden for a fixed 500 ms, whatever the query's
        // timing. A slower query leaves the list visible but with no adapter until its callback
        // binds one.
        progressBar.setVisibility(View.VISIBLE);
        quizRoom.setVisibility(View.GONE);
        Handler handler =new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                quizRoom.setVisibility(View.VISIBLE);
            }
        },500);


        quizRoom.setLayoutManager(new LinearLayoutManager(getContext()));
        quizRoom.setHasFixedSize(true);
        imageView=inflate.findViewById(R.id.imageView3);
        // userId has to be set before getCreatedRoomsList below, because the query reads it when
        // the query is built.
        FirebaseUser firebaseUser= FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser!=null){
            userId=firebaseUser.getUid();
        }



        getCreatedRoomsList();
        return inflate;
    }
    public void getCreatedRoomsList(){

        FirebaseFirestore db=FirebaseFirestore.getInstance();
        db.collection("QuizRoom").whereEqualTo("user_id",userId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    // Cleared inside the success callback, so a failed fetch leaves the previous
                    // rooms in place.
                    roomList.clear();
                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()){


                        // Uses the four-argument constructor (room name, creator name,
                        // description, document id), without the search string and user_id that
                        // FreeRoomsFragment passes.
                        MainActivityModel mainActivityModel=new MainActivityModel(documentSnapshot.getString("quizRoomName"),
                                documentSnapshot.getString("userName"),documentSnapshot.getString("desc"),
                                documentSnapshot.getId());
                        roomList.add(mainActivityModel);



                    }
                    createdRoomsAdapter=new CreatedRoomsAdapter(roomList,getContext());
                    quizRoom.setHasFixedSize(true);
                    quizRoom.setNestedScrollingEnabled(false);
                    quizRoom.setLayoutManager(new LinearLayoutManager(getContext()));
                    quizRoom.setItemAnimator(new DefaultItemAnimator());
                    quizRoom.setAdapter(createdRoomsAdapter) ;



                }
            }
        });
    }
}
