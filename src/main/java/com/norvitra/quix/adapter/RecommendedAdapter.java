/*
 * Shows recommended rooms as cards with a picture, name, description and creator name, each text
 * cut to 30 characters plus an ellipsis. The tag only picks the card layout when rows are created.
 * Binding is the same for every tag, and this adapter attaches no click listener to the cards.
 */
package com.norvitra.quix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.R;
import com.norvitra.quix.model.MainActivityModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecommendedAdapter extends RecyclerView.Adapter<RecommendedAdapter.UsersViewHolder> {

    List<MainActivityModel> roomList = new ArrayList<>();
    Context context;
    /**
     * This default, like any value other than "Home" in any letter case, selects the full popular
     * card layout.
     */
    String Tag = "abcd";
    ProgressDialog dialog;


    public RecommendedAdapter(List<MainActivityModel> roomList, Context context) {
        this.roomList = roomList;
        this.context = context;

    }

    public RecommendedAdapter(List<MainActivityModel> roomList, Context context, String tag) {
        this.roomList = roomList;
        this.context = context;
        Tag = tag;

    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // The same holder binds both layouts, so each layout must contain the ids its setters look
        // up.
        if (Tag.equalsIgnoreCase("Home")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_card_popular_home, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_card_popular, parent, false);
        }


        return new UsersViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
        final MainActivityModel room = roomList.get(position);


        // A 31-character name becomes the first 30 characters plus "..."; the same rule applies to
        // the description and creator below.
        if (room.getQuizRoomName().length() > 30) {
            holder.setRoomName(room.getQuizRoomName().substring(0, 30) + "...");
        } else {
            holder.setRoomName(room.getQuizRoomName());
        }

        if (room.getDesc().length() > 30) {
            holder.setDesc(room.getDesc().substring(0, 30) + "...");
        } else {
            holder.setDesc(room.getDesc());
        }


        if (room.getUserName().length() > 30) {
            holder.setUserName(room.getUserName().substring(0, 30) + "...");
        } else {
            holder.setUserName(room.getUserName());
        }

        // Loaded without a placeholder, unlike the popular cards.
        holder.setPic(room.getPic());
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }


    /**
     * Keeps only the row root; each setter looks its view up by id on every call.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);

            mView = itemView;

        }

        public void setPic(String picUrl) {

            ImageView pic = mView.findViewById(R.id.imageView);

            Picasso.get().load(picUrl).into(pic);

        }

        public void setRoomName(String roomName) {

            TextView roomNameView = mView.findViewById(R.id.roomName);
            roomNameView.setText(roomName);

        }

        public void setDesc(String desc) {

            TextView descView = mView.findViewById(R.id.roomDescription);
            descView.setText(desc);

        }

        public void setUserName(String userName) {

            TextView userNameView = mView.findViewById(R.id.roomCreatorRoom);
            userNameView.setText(userName);

        }

    }
}
