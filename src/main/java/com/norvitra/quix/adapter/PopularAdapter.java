/*
 * Shows popular rooms as cards with a picture, name, description, creator and view count. The tag
 * chooses both the card layout and the text rules. For "Home", names are cut to 30 characters and
 * the description is cleared; otherwise name and description are cut to 40. Tapping a card
 * compares the signed-in uid with the room's getExtra() value. A match opens the creator's quiz
 * list; any other value opens the joined quiz list with the room id, a paid flag from getExtra1()
 * and the name.
 */
package com.norvitra.quix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.norvitra.quix.R;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.JoinedRoomsQuizList;
import com.norvitra.quix.model.MainActivityModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PopularAdapter extends RecyclerView.Adapter<PopularAdapter.UsersViewHolder> {

    List<MainActivityModel> roomList = new ArrayList<>();
    Context context;
    /**
     * Any tag other than "Home" in any letter case, including this default, selects the full
     * popular card layout.
     */
    String Tag = "abcd";
    ProgressDialog dialog;


    public PopularAdapter(List<MainActivityModel> roomList, Context context) {
        this.roomList = roomList;
        this.context = context;

    }

    public PopularAdapter(List<MainActivityModel> roomList, Context context, String tag) {
        this.roomList = roomList;
        this.context = context;
        Tag = tag;

    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Layout choice ignores case, but onBindViewHolder tests with equals, so a tag such as
        // "home" gets the home card with the 40-character text rules.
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

        if (Tag.equals("Home")) {
            if (room.getQuizRoomName().length() > 30) {
                holder.setRoomName(room.getQuizRoomName().substring(0, 30) + "...");
            } else {
                holder.setRoomName(room.getQuizRoomName());
            }

            // Cleared explicitly so a recycled holder shows no description left from an earlier
            // bind.
            holder.setDesc("");
        } else {
            // A 50-character name shows as 40 characters plus "...", 43 in all.
            if (room.getQuizRoomName().length() > 40) {
                holder.setRoomName(room.getQuizRoomName().substring(0, 40) + "...");
            } else {
                holder.setRoomName(room.getQuizRoomName());
            }

            if (room.getDesc().length() > 40) {
                holder.setDesc(room.getDesc().substring(0, 40) + "...");
            } else {
                holder.setDesc(room.getDesc());
            }

        }

        // Creator names are cut at 30 characters in both modes.
        if (room.getUserName().length() > 30) {
            holder.setUserName(room.getUserName().substring(0, 30) + "...");
        } else {
            holder.setUserName(room.getUserName());
        }

        // The URL is passed straight to Picasso, which shows the placeholder until the image
        // loads.
        holder.setPic(room.getPic());

        // Concatenation turns the view count into text, so 12 becomes "12 Views".
        holder.setRoomView(room.getViews() + " Views");


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Room owners open the creator view, everyone else the joined view
                if (FirebaseAuth.getInstance().getCurrentUser().getUid().equals(room.getExtra())) {

                    Intent intent = new Intent(context, CreatedRoomsQuizList.class);
                    intent.putExtra("room_id", room.getId().toString());
                    intent.putExtra("room_name", room.getQuizRoomName().toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // Reads the row again through the position captured at bind time; getExtra1()
                    // must be non-null for the toString call on it.
                    Intent intent = new Intent(context, JoinedRoomsQuizList.class);
                    intent.putExtra("room_id", roomList.get(position).getId().toString());
                    intent.putExtra("paid", roomList.get(position).getExtra1().toString());
                    intent.putExtra("room_name", roomList.get(position).getQuizRoomName().toString());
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
     * Holds only the row root; the setters look each view up by id, so both card layouts must
     * contain these ids.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);

            mView = itemView;

        }

        public void setPic(String picUrl) {

            ImageView pic = mView.findViewById(R.id.imageView);

            Picasso.get().load(picUrl).placeholder(R.drawable.material_blue_grey_background).into(pic);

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

        public void setRoomView(String views) {

            TextView roomViews = mView.findViewById(R.id.roomViews);
            roomViews.setText(views);

        }

    }
}
