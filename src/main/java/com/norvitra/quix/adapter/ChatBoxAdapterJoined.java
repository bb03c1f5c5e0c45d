/*
 * Renders a room's chat as a RecyclerView list, with the signed-in user's messages in the first
 * block of each row and other users' messages in the second. Binding copies the message, name and
 * time into both blocks of the inflated row and toggles which one is visible. A long press shows a
 * delete Snackbar only when the message's user id matches the current uid. Its action removes the
 * message document from the room's Chat subcollection in Firestore. The constructor supplies the
 * list and the room id used to build that path.
 */
package com.norvitra.quix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;
import com.norvitra.quix.model.ChatModel;

import java.util.ArrayList;
import java.util.List;

public class ChatBoxAdapterJoined extends RecyclerView.Adapter<ChatBoxAdapterJoined.UsersViewHolder> {

    List<ChatModel> chatList = new ArrayList<>();
    Context context;
    String Tag = "abcd";
    FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Captured at construction and compared against on each bind and long press, so it must be
     * non-null when the adapter is created.
     */
    FirebaseUser currentUser = mAuth.getCurrentUser();
    ProgressDialog dialog;
    String room_id = "ABCD";


    public ChatBoxAdapterJoined(List<ChatModel> chatList, Context context, String room_id) {
        this.chatList = chatList;
        this.context = context;
        this.room_id = room_id;

    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_layout, parent, false);

        return new UsersViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
        // Declared final so the long-click listener can reuse this row's model to check
        // authorship.
        final ChatModel chat = chatList.get(position);

        holder.setMessage(chat.getMessage());
        holder.setName(chat.getUsername());
        holder.setTime(chat.getTime());
        // Own messages use the first layout, others the second
        if (!chat.getUserid().equals(currentUser.getUid())) {
            // Each branch sets both layouts; a holder reused from another row would otherwise keep
            // its old visibility.
            holder.chatLayout1.setVisibility(View.GONE);
            holder.chatLayout2.setVisibility(View.VISIBLE);
        } else {
            holder.chatLayout1.setVisibility(View.VISIBLE);
            holder.chatLayout2.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The id of this message's document in the Chat subcollection, captured for the delete
        // action.
        final String item_id = chat.getItem_id();

        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only the author may delete a message
                if (chat.getUserid().equals(currentUser.getUid())) {

                    Snackbar snackbar = Snackbar.make(view, "Delete this Message ?", Snackbar.LENGTH_LONG).setAction("Delete", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletes QuizRoom/{room_id}/Chat/{item_id}; no listener is attached
                            // to the returned Task, and chatList is left unchanged here.
                            FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("Chat").document(item_id)
                                    .delete();
                        }
                    });
                    snackbar.setBackgroundTint(Color.WHITE);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();

                }
                // True is returned even for other users' messages, so their long press is consumed
                // with no prompt shown.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }


    /**
     * Keeps the two block containers found once per holder; the text setters look their views up
     * again on every call.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;
        LinearLayout chatLayout1, chatLayout2;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);

            mView = itemView;
            chatLayout1 = mView.findViewById(R.id.chatLayout1);
            chatLayout2 = mView.findViewById(R.id.chatLayout2);


        }

        public void setMessage(String message) {

            TextView message1 = mView.findViewById(R.id.message1);
            message1.setText(message);

            TextView message2 = mView.findViewById(R.id.message2);
            message2.setText(message);

        }

        public void setName(String username) {

            TextView username1 = mView.findViewById(R.id.username1);
            username1.setText(username);


            TextView username2 = mView.findViewById(R.id.username2);
            username2.setText(username);


        }

        public void setTime(String timestamp) {

            TextView time1 = mView.findViewById(R.id.time1);
            time1.setText(timestamp);


            TextView time2 = mView.findViewById(R.id.time2);
            time2.setText(timestamp);


        }


    }
}
