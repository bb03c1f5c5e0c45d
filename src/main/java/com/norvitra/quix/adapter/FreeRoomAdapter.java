/*
 * Binds room summaries to cards, shortening long names and descriptions and showing the name's
 * first character as a badge. The click listener set on each bind compares the signed-in uid with
 * the room's user id to pick the next screen. It passes the room id and name as Intent extras,
 * adding the description and creator name for users who do not own the room. The list is held by
 * reference from the constructor and read by position both at bind time and when a card is tapped.
 */
package com.norvitra.quix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.norvitra.quix.R;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.FreeRoomDetail;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists rooms as cards. Tapping a card opens either the creator's quiz list or the room's detail
 * page.
 */
public class FreeRoomAdapter extends RecyclerView.Adapter<FreeRoomAdapter.ViewHolder> {

    /**
     * The constructor's list reference replaces this empty default; the adapter never modifies the
     * list.
     */
    List<MainActivityModel> roomList = new ArrayList<>();

    Context context;

    public FreeRoomAdapter(List<MainActivityModel> roomList, Context context) {
        this.roomList = roomList;
        this.context = context;

    }

    @NonNull
    @Override
    public FreeRoomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.free_room_layout, parent, false);

        return new FreeRoomAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MainActivityModel rooms = roomList.get(position);

        // Names over 30 characters become the first 30 plus an ellipsis, so a 35-character name
        // shows as 33 characters; a name of exactly 30 stays whole.
        if (rooms.getQuizRoomName().length() > 30) {
            holder.setRoomName(rooms.getQuizRoomName().substring(0, 30) + "...");
        } else {
            holder.setRoomName(rooms.getQuizRoomName());
        }

        // Descriptions get the same 30-character cut as names.
        if (rooms.getDesc().length() > 30) {
            holder.setDesc(rooms.getDesc().substring(0, 30) + "...");
        } else {
            holder.setDesc(rooms.getDesc());
        }

        // Takes the first character as the badge, so an empty room name throws
        // StringIndexOutOfBoundsException here.
        holder.setCharacter(rooms.getQuizRoomName().substring(0, 1));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Room owners open the creator view, everyone else the joined view
                if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(rooms.getUser_id())) {

                    // Owners are detected by matching the current uid against getUser_id();
                    // getCurrentUser() must not be null when a card is tapped.
                    Intent intent = new Intent(context, CreatedRoomsQuizList.class);
                    intent.putExtra("room_id", rooms.getId().toString());
                    intent.putExtra("room_name", rooms.getQuizRoomName().toString());
                    // NEW_TASK lets startActivity work when the stored context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // This branch reads the row through the position captured at bind time. The
                    // room's detail page lets the user join it, or view it once joined.
                    Intent intent = new Intent(context, FreeRoomDetail.class);
                    intent.putExtra("room_id", roomList.get(position).getId().toString());
                    intent.putExtra("room_name", roomList.get(position).getQuizRoomName().toString());
                    intent.putExtra("room_desc", rooms.getDesc());
                    intent.putExtra("room_creator", rooms.getUserName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }


    /**
     * The text setters find their view by id on each call instead of reading the fields cached in
     * the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View mView;
        TextView Character;
        TextView Title;

        ConstraintLayout constraintLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            Character = mView.findViewById(R.id.textView15);
            Title = mView.findViewById(R.id.RoomName);
            constraintLayout = mView.findViewById(R.id.room_constraint_layout);
        }

        public void setRoomName(String roomName) {

            TextView roomNameView = mView.findViewById(R.id.RoomName);
            roomNameView.setText(roomName);

        }

        public void setDesc(String desc) {

            TextView descView = mView.findViewById(R.id.Description);
            descView.setText(desc);

        }

        public void setCharacter(String character) {

            TextView characterView = mView.findViewById(R.id.textView15);
            characterView.setText(character);

        }

    }
}
