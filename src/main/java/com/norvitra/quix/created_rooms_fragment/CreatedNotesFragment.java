/*
 * Lists the notes of the room named by the host activity's "room_id" intent extra and lets the
 * user add one through AddNotesDialogBox. onCreateView attaches a live query whose events rebuild
 * notesModelList and refresh createdNotesAdapter, and onDestroyView removes that registration.
 * getCreatedNotesList offers a one-shot read of the same query that builds a fresh adapter.
 */
package com.norvitra.quix.created_rooms_fragment;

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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.created.CreatedNotesAdapter;
import com.norvitra.quix.dialogbox.AddNotesDialogBox;
import com.norvitra.quix.model.NotesModel;

import java.util.ArrayList;
import java.util.List;

public class CreatedNotesFragment extends Fragment {
    private TextView addNotes;
    CreatedNotesAdapter createdNotesAdapter;
    public List<NotesModel> notesModelList = new ArrayList<>();
    private RecyclerView listView;
    ListenerRegistration notesRegistration;
    /**
     * Holds "abcd" until getCreatedNotesList overwrites it. onCreateView and the click handler
     * read the extra into locals instead.
     */
    String room_id = "abcd";
    public CreatedNotesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_created_notes, container, false);
        addNotes = root.findViewById(R.id.addNotes);
        listView = root.findViewById(R.id.notes_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setHasFixedSize(false);
        addNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so the dialog gets whatever room id the intent holds at that
                // moment.
                String room_id = getActivity().getIntent().getStringExtra("room_id");
                openDialog(room_id);
            }
        });
        // This local shadows the room_id field for the query below.
        String room_id = getActivity().getIntent().getStringExtra("room_id");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Live query over the top-level notes collection, filtered by room_id. Each event rebuilds
        // notesModelList in place and skips documents without a title. createdNotesAdapter is
        // assigned below, before any event can arrive. onDestroyView removes the listener.
        notesRegistration = db.collection("notes").whereEqualTo("room_id", room_id).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                // On error the list keeps its previous contents.
                if(error != null){
                    return;
                }
                notesModelList.clear();
                for (QueryDocumentSnapshot doc : value) {
                    if (doc.get("title") != null) {
                        NotesModel notesModel= new NotesModel(doc.getString("title"), doc.getString("url"), doc.getId());
                        notesModelList.add(notesModel);
                    }
                }
                createdNotesAdapter.notifyDataSetChanged();
            }
        });

        createdNotesAdapter = new CreatedNotesAdapter(notesModelList, getContext());
        // These settings replace the layout manager and fixed-size flag set at the top of the
        // method.
        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemAnimator( new DefaultItemAnimator());
        listView.setAdapter(createdNotesAdapter);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers the live query again for the next view.
        notesRegistration.remove();
    }
    /**
     * Hands the room id to the dialog through its arguments under the key "room_id" and shows it
     * with the tag "Info Dialog", using this fragment's fragment manager.
     */
    public void openDialog(String room_id) {
        Bundle args = new Bundle();
        args.putString("room_id",room_id);
        AddNotesDialogBox addNotesDialogBox = new AddNotesDialogBox();
        addNotesDialogBox.setArguments(args);
        addNotesDialogBox.show(getFragmentManager(), "Info Dialog");
    }

    /**
     * A one-shot read of the room's notes. It appends to notesModelList without clearing it and,
     * unlike the live query, keeps notes without a title. It then replaces the adapter with a new
     * one over the same list. A failed read changes nothing.
     */
    public void getCreatedNotesList() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        room_id = getActivity().getIntent().getStringExtra("room_id");
        db.collection("notes").whereEqualTo("room_id", room_id).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful()){
                    for (QueryDocumentSnapshot doc : task.getResult()) {
                        NotesModel notesModel= new NotesModel(doc.getString("title"), doc.getString("url"), doc.getId());
                        notesModelList.add(notesModel);
                    }
                    createdNotesAdapter = new CreatedNotesAdapter(notesModelList, getContext());
                    listView.setHasFixedSize(true);
                    listView.setNestedScrollingEnabled(false);
                    listView.setLayoutManager(new LinearLayoutManager(getContext()));
                    listView.setItemAnimator( new DefaultItemAnimator());
                    listView.setAdapter(createdNotesAdapter);
                } }
        });
    }
}
