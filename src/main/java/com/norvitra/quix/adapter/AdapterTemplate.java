/*
 * Binds a list of quiz rooms to RecyclerView cards showing the room name, description and creator
 * name, each cut to 30 characters, with an image and gradient background chosen from the row
 * position. The Tag given to the constructor picks the card layout when views are created.
 * onBindViewHolder then fills each row through the holder's setters, which look up their views in
 * the row on every call. The list is used as passed in, so changes to it show only after the
 * adapter is notified.
 */
package com.norvitra.quix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.R;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;

public class AdapterTemplate  extends RecyclerView.Adapter<AdapterTemplate.UsersViewHolder> {

    List<MainActivityModel> roomList = new ArrayList<>();
    ProgressDialog dialog;
    Context context;
    String Tag = "abcd";

    /**
     * Leaves Tag at its default, which is not "Home", so rows use the room_card layout.
     */
    public AdapterTemplate(List<MainActivityModel> roomList, Context context) {
        this.roomList = roomList;
        this.context  = context;
    }

    public AdapterTemplate(List<MainActivityModel> roomList, Context context,String Tag){
        this.roomList = roomList;
        this.context = context;
        this.Tag = Tag;
    }


    @Override
    public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Tag is compared ignoring case, so "home" or "HOME" also select the home card layout. Any
        // other value, including the default, gets room_card.
        if(Tag.equalsIgnoreCase("Home")){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_card_home, parent, false);
        }else
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_card, parent, false);
        }
        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsersViewHolder holder, int position) {

        MainActivityModel room =  roomList.get(position);

        // Texts longer than 30 characters keep their first 30 and gain "...". A 42-character name
        // shows as 33 characters, and one of exactly 30 is shown unchanged.
        if(room.getQuizRoomName().length()>30){
            holder.setRoomName(room.getQuizRoomName().substring(0,30)+"...");
        }else {
            holder.setRoomName(room.getQuizRoomName());
        }

        if(room.getDesc().length()>30){
            holder.setDesc(room.getDesc().substring(0,30)+"...");
        }else {
            holder.setDesc(room.getDesc());
        }

        if(room.getUserName().length()>30){
            holder.setUserName(room.getUserName().substring(0,30)+"...");
        }else {
            holder.setUserName(room.getUserName());
        }

        // The chain passes position % 10 unchanged to setPic, so the styling repeats every ten
        // rows. For example, position 17 gives 7 and position 20 gives 0.
        if(position%10==0){
            holder.setPic(0);
        }
        else if(position%10==1) {
            holder.setPic(1);
        }
        else if(position%10==2) {
            holder.setPic(2);
        }
        else if(position%10==3) {
            holder.setPic(3);
        }
        else if(position%10==4) {
            holder.setPic(4);
        }
        else if(position%10==5) {
            holder.setPic(5);
        }
        else if(position%10==6) {
            holder.setPic(6);
        }
        else if(position%10==7) {
            holder.setPic(7);
        }
        else if(position%10==8) {
            holder.setPic(8);
        }
        else if(position%10==9) {
            holder.setPic(9);
        }

    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }

    public static class UsersViewHolder extends RecyclerView.ViewHolder{
        View mView;
        public UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Maps index to one of six image and gradient pairs. Indexes that add up to 10 share a
         * pair (1 and 9, 2 and 8, 3 and 7, 4 and 6), while 0 and 5 each have their own. Across ten
         * rows the styles therefore run v6, v1, v2, v3, v4, v5, v4, v3, v2, v1. An index outside 0
         * to 9 changes nothing.
         */
        public void setPic(int index){
            ImageView roomImage = mView.findViewById(R.id.singleListImageView);
            ConstraintLayout room_constraint_layout = mView.findViewById(R.id.room_constraint_layout);
            if(index==0) {
                roomImage.setImageResource(R.drawable.v6);
                room_constraint_layout.setBackgroundResource(R.drawable.room_gradient_6);
            }
            else if(index==1||index==9) {
                roomImage.setImageResource(R.drawable.v1);
                room_constraint_layout.setBackgroundResource(R.drawable.room_gradient_1);
            }
            else if(index==2||index==8) {
                roomImage.setImageResource(R.drawable.v2);
                room_constraint_layout.setBackgroundResource(R.drawable.room_gradient_2);
            }
            else if(index==3||index==7) {
                roomImage.setImageResource(R.drawable.v3);
                room_constraint_layout.setBackgroundResource(R.drawable.room_gradient_3);
            }
            else if(index==4||index==6) {
                roomImage.setImageResource(R.drawable.v4);
                room_constraint_layout.setBackgroundResource(R.drawable.room_gradient_4);
            }
            else if(index==5) {
                roomImage.setImageResource(R.drawable.v5);
                room_constraint_layout.setBackgroundResource(R.drawable.room_gradient_5);
            }
        }

        public void setRoomName(String roomName)
        {
            TextView roomNameView =mView.findViewById(R.id.roomName);
            roomNameView.setText(roomName);
        }

        public void setDesc(String desc)
        {
            TextView descView =mView.findViewById(R.id.roomDescription);
            descView.setText(desc);
        }

        public void setUserName(String userName)
        {
            TextView userNameView =mView.findViewById(R.id.roomCreatorRoom);
            userNameView.setText(userName);
        }
    }
}
