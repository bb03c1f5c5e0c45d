package com.norvitra.quix.adapter.created;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.joined.JoinedNotesAdapter;
import com.norvitra.quix.model.NotesModel;

import java.util.List;

/**
 * Notes of a room for its owner: the joined rows (a row opens the note's url) with the delete
 * button shown; it removes notes/{id}, and the owning fragment's snapshot listener refreshes the list.
 */
public class CreatedNotesAdapter extends JoinedNotesAdapter {
    private final List<NotesModel> notes;

    public CreatedNotesAdapter(List<NotesModel> notesList, Context context) {
        super(notesList, context);
        notes = notesList;
    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final String id = notes.get(position).getId();
        View deleteBtn = holder.itemView.findViewById(R.id.deleteNote);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseFirestore.getInstance().collection("notes").document(id).delete();
            }
        });
    }
}
