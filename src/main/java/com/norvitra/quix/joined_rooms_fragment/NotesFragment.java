/*
 * Lists the notes that belong to the room named by the hosting activity's "room_id" intent extra,
 * with a banner ad below. onCreateView sets up the list and calls getJoinedNotesList before
 * requesting the ad. That method queries the notes collection for documents whose room_id field
 * equals the room, and its callback fills notesModelList and binds a new JoinedNotesAdapter.
 */
package com.norvitra.quix.joined_rooms_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.joined.JoinedNotesAdapter;
import com.norvitra.quix.model.NotesModel;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends Fragment {
    private TextView addNotes;
    /**
     * Kept on the fragment so the adapter built in getJoinedNotesList has entries to show; it is
     * emptied at the start of each fetch.
     */
    public List<NotesModel> notesModelList=new ArrayList<>();
    JoinedNotesAdapter joinedNotesAdapter;
    private RecyclerView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_notes,container,false);
        listView=v.findViewById(R.id.notes_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Set to false here, but switched to true when the adapter is bound in getJoinedNotesList.
        listView.setHasFixedSize(false);

        // listView is already assigned at this point, which the query callback needs when it binds
        // the adapter.
        getJoinedNotesList();


        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = v.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return v;

    }
    /**
     * The list is emptied before the query is sent. If the query fails, no adapter is bound and
     * the list stays empty.
     */
    public void getJoinedNotesList(){
        notesModelList.clear();
        FirebaseFirestore db=FirebaseFirestore.getInstance();
        Intent intent = getActivity().getIntent();
        String room_id=intent.getStringExtra("room_id");

        // Notes are matched by their room_id field, not stored under the room; no order is
        // requested, so they appear in the order Firestore returns them.
        db.collection("notes").whereEqualTo("room_id",room_id).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()){


                        // Constructor order is title, url, then the document id.
                        NotesModel notesModel=new NotesModel(documentSnapshot.getString("title"),
                                documentSnapshot.getString("url"),documentSnapshot.getId());
                        notesModelList.add(notesModel);



                    }
                    joinedNotesAdapter=new JoinedNotesAdapter(notesModelList,getContext());
                    listView.setHasFixedSize(true);
                    listView.setNestedScrollingEnabled(false);
                    listView.setLayoutManager(new LinearLayoutManager(getContext()));
                    listView.setItemAnimator(new DefaultItemAnimator());
                    listView.setAdapter(joinedNotesAdapter) ;



                }
            }
        });
    }
}
