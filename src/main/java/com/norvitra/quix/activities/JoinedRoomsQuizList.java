/*
 * Builds the screen for a room the user has joined. It shows a back arrow, the room name from the
 * intent's room_name extra, and a ViewPager of four tabs bound to a TabLayout. The pager adapter
 * creates a fresh fragment for each position it is asked for. The tab labels come from the same
 * TITLES array that sets the page count, so the two stay in step.
 */
package com.norvitra.quix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvitra.quix.R;
import com.norvitra.quix.joined_rooms_fragment.CompletedQuizListFragment;
import com.norvitra.quix.joined_rooms_fragment.JoinedChatBox;
import com.norvitra.quix.joined_rooms_fragment.NewQuizListFragment;
import com.norvitra.quix.joined_rooms_fragment.NotesFragment;

/**
 * A joined room: tabs of new quizzes, completed quizzes, notes and chat. The tabs read room_id and
 * paid from this activity's intent.
 */
public class JoinedRoomsQuizList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined_rooms_quiz_list);

        ImageView back = findViewById(R.id.imageView4);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView room_heading = findViewById(R.id.room_heading);
        // A missing room_name extra gives null, which the TextView shows as an empty heading.
        room_heading.setText(getIntent().getStringExtra("room_name"));

        ViewPager mViewPager = findViewById(R.id.tabpager);
        mViewPager.setAdapter(new JoinedPageAdapter(getSupportFragmentManager()));
        TabLayout mTabLayout = findViewById(R.id.maintab);
        // setupWithViewPager creates one tab per page and labels it from getPageTitle, so no tabs
        // are added by hand.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    static class JoinedPageAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = {"Quizzes", "Completed", "Notes", "Chat"};

        JoinedPageAdapter(FragmentManager fm) {
            // With this behaviour only the visible fragment reaches RESUMED; the neighbouring
            // pages the pager keeps stay STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 match TITLES; any position from 3 up falls to the chat fragment,
            // but getCount keeps the pager at four pages.
            switch (position) {
                case 0: return new NewQuizListFragment();
                case 1: return new CompletedQuizListFragment();
                case 2: return new NotesFragment();
                default: return new JoinedChatBox();
            }
        }

        @Override
        public int getCount() {
            // The array length is the page count, so a new tab needs both a title here and a case
            // in getItem.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
