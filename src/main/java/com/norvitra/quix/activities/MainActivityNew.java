/*
 * Hosts the main screen. The toolbar menu swaps fragments into content_frame, opens the
 * create/join bottom sheet, or starts the profile activity. Every swap goes through show, which
 * replaces without adding to the back stack, so onBackPressed handles the return to home itself.
 * The nested leaderboard fragment loads the whole leaderboard collection once, sorts it by points
 * in memory and fills the list its adapter was given.
 */
package com.norvitra.quix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.BottomSheetDialog;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.LeaderBoardAdapter;
import com.norvitra.quix.main_activity_fragment.FreeRoomsFragment;
import com.norvitra.quix.main_activity_fragment.HomeFragment;
import com.norvitra.quix.model.LeaderBoardModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Main screen: HomeFragment in content_frame, and a toolbar menu for public rooms, create/join,
 * the leaderboard and the profile.
 */
public class MainActivityNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuHome:
                        show(new HomeFragment());
                        return true;
                    case R.id.menuPublicRooms:
                        // Only the public rooms and leaderboard items set the toolbar title, taken
                        // from the menu item; choosing Home does not reset it.
                        toolbar.setTitle(item.getTitle());
                        show(new FreeRoomsFragment());
                        return true;
                    case R.id.menuCreateJoin:
                        new BottomSheetDialog().show(getSupportFragmentManager(), "BottomSheet");
                        return true;
                    case R.id.menuLeaderboard:
                        toolbar.setTitle(item.getTitle());
                        show(new LeaderBoardFragment());
                        return true;
                    case R.id.menuProfile:
                        startActivity(new Intent(getApplicationContext(), UserProfile.class));
                        return true;
                }
                // Returning false for an unmatched id leaves the click unhandled.
                return false;
            }
        });

        // On a recreation the fragment manager restores the current fragment itself; adding
        // HomeFragment again would replace it.
        if (savedInstanceState == null) show(new HomeFragment());
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is in content_frame; commit schedules the transaction,
        // so the new fragment is attached after this call returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    // HomeFragment's "view all" links replace it without the back stack: Back returns home first.
    @Override
    public void onBackPressed() {
        // From HomeFragment, Back leaves the activity; from any other fragment it swaps
        // HomeFragment back in, so Back from a subpage does not exit.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment) {
            super.onBackPressed();
        } else {
            show(new HomeFragment());
        }
    }

    /** The "leaderboard" documents, most points first, ranked 1, 2, ... */
    public static class LeaderBoardFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is a bare RecyclerView built in code; no layout is inflated.
            final RecyclerView recyclerView = new RecyclerView(inflater.getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            final List<LeaderBoardModel> list = new ArrayList<>();
            // The adapter gets this list while it is still empty; onSuccess fills the same list
            // and notifies, so rows appear once the query returns.
            recyclerView.setAdapter(new LeaderBoardAdapter(list, getContext()));

            // Only success is handled; if the get fails, the list stays empty.
            FirebaseFirestore.getInstance().collection("leaderboard").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot snapshots) {
                    List<QueryDocumentSnapshot> docs = new ArrayList<>();
                    for (QueryDocumentSnapshot doc : snapshots) {
                        docs.add(doc);
                    }
                    Collections.sort(docs, new Comparator<QueryDocumentSnapshot>() {
                        @Override
                        public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                            // points is stored as a string and parsed here, and comparing b to a
                            // gives descending order. Example: points "40", "120" and "75" sort to
                            // 120, 75, 40.
                            return Integer.compare(Integer.parseInt(b.getString("points")), Integer.parseInt(a.getString("points")));
                        }
                    });
                    for (int i = 0; i < docs.size(); i++) {
                        // The rank is the 1-based index after sorting, so equal points still get
                        // consecutive, different ranks. Example: the third row gets rank "3".
                        list.add(new LeaderBoardModel(docs.get(i).getString("name"), docs.get(i).getString("points"), "" + (i + 1)));
                    }
                    // notifyDataSetChanged redraws every row at once, after the whole list has
                    // been built.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
            return recyclerView;
        }
    }
}
