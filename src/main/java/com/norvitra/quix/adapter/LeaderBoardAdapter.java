/*
 * Fills a leaderboard list in which each row shows a name, a points value followed by a fixed
 * symbol, and a position string. The name and position are cut to 25 characters plus an ellipsis.
 * The optional tag is consulted when rows are created, but both branches inflate the same layout,
 * so rows look alike for every tag.
 */
package com.norvitra.quix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.R;
import com.norvitra.quix.model.LeaderBoardModel;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.UsersViewHolder> {

    List<LeaderBoardModel> leaderBoardModelArrayList = new ArrayList<>();
    Context context;
    String Tag = "abcd";
    ProgressDialog dialog;


    public LeaderBoardAdapter(List<LeaderBoardModel> leaderBoardList, Context context) {
        this.leaderBoardModelArrayList = leaderBoardList;
        this.context = context;

    }

    /**
     * Same as the two-argument form but replaces the default tag used in onCreateViewHolder.
     */
    public LeaderBoardAdapter(List<LeaderBoardModel> leaderBoardList, Context context, String tag) {
        this.leaderBoardModelArrayList = leaderBoardList;
        this.context = context;
        Tag = tag;

    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        if (Tag.equalsIgnoreCase("Home")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_layout, parent, false);
        }


        return new UsersViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
        final LeaderBoardModel entry = leaderBoardModelArrayList.get(position);

        // A 30-character name shows as its first 25 characters followed by "..."; names of 25
        // characters or fewer are shown unchanged.
        if (entry.getName().length() > 25) {
            holder.setName(entry.getName().substring(0, 25) + "...");
        } else {
            holder.setName(entry.getName());
        }

        // String concatenation turns the points value into text before the fixed suffix is
        // appended.
        holder.setPoints(entry.getPoints() + "\uD83D\uDD30");

        // The position value is a string and gets the same 25-character limit as the name.
        if (entry.getPosition().length() > 25) {
            holder.setPositionL(entry.getPosition().substring(0, 25) + "...");
        } else {
            holder.setPositionL(entry.getPosition());
        }

    }

    @Override
    public int getItemCount() {
        return leaderBoardModelArrayList.size();
    }


    /**
     * Holds only the row root; each setter finds its TextView by id on every bind.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);

            mView = itemView;

        }

        public void setName(String name) {

            TextView nameView = mView.findViewById(R.id.username);
            nameView.setText(name);

        }

        public void setPositionL(String position) {

            TextView positionView = mView.findViewById(R.id.position);
            positionView.setText(position);

        }

        public void setPoints(String points) {

            TextView pointsView = mView.findViewById(R.id.points);
            pointsView.setText(points);

        }

    }
}
