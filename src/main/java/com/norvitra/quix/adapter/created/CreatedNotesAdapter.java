package com.norvitra.quix.adapter.created;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;
import com.norvitra.quix.model.NotesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes of a room for its owner: a row opens the note's url, its delete button removes
 * notes/{id}. The owning fragment's snapshot listener refreshes the list.
 */
public class CreatedNotesAdapter extends RecyclerView.Adapter<CreatedNotesAdapter.UsersViewHolder> {
    List<NotesModel> notesList = new ArrayList<>();
    Context context;

    public CreatedNotesAdapter(List<NotesModel> notesList, Context context) {
        this.notesList = notesList;
        this.context = context;
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_card, parent, false);
        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
        final NotesModel notes = notesList.get(position);
        holder.setTitle(notes.getTitle());
        View mView = holder.mView;
        View deleteBtn = mView.findViewById(R.id.deleteNote);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseFirestore.getInstance().collection("notes").document(notes.getId()).delete();
            }
        });

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notes.getUrl()));
                context.startActivity(webIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    public static class UsersViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setTitle(String p) {
            TextView my = mView.findViewById(R.id.title);
            my.setText(p);
        }
    }
}
