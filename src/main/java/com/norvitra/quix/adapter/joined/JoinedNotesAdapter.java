/*
 * Shows a list of notes as notes_card rows for a viewer who cannot delete them. Each bound row
 * gets the note's title and has its delete control hidden. Tapping a row hands the note's URL to
 * the system as an ACTION_VIEW intent, so whichever app can view that URI opens it.
 */
package com.norvitra.quix.adapter.joined;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.norvitra.quix.R;
import com.norvitra.quix.model.NotesModel;

import java.util.ArrayList;
import java.util.List;

public class JoinedNotesAdapter extends RecyclerView.Adapter<JoinedNotesAdapter.UsersViewHolder> {
    List<NotesModel> notesList=new ArrayList<>();
    String room_id="123";
    FirebaseAuth firebaseAuth=FirebaseAuth.getInstance();
    FirebaseUser firebaseUser=firebaseAuth.getCurrentUser();
    ProgressDialog dialog;
    Context context;
    /**
     * Keeps a reference to the caller's list rather than copying it, so binding and getItemCount
     * read that same list. The context is used later to launch the viewer intent.
     */
    public JoinedNotesAdapter(List<NotesModel> notesList,Context context) {
        this.notesList = notesList;
        this.context=context;
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_card,parent,false);
        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
        NotesModel notes=notesList.get(position);
        holder.setTitle(notes.getTitle());
        View mView=holder.mView;
        // The card layout carries a delete control, so it is set GONE on every bind and no row of
        // this list shows it.
        View deleteBtn= mView.findViewById(R.id.deleteNote);
        deleteBtn.setVisibility(View.GONE);


        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names no target class, so Android picks an app able to handle the
                // parsed URI, such as a browser for an http address.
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
            mView=itemView;
        }
        public void setTitle(String title){
            // Looks the title view up on each call rather than caching it in the holder.
            TextView titleView=mView.findViewById(R.id.title);
            titleView.setText(title);
        }


    }
}
