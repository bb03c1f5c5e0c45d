/*
 * Supplies the three tabs of a room its owner opens, creating a new fragment for each position the
 * pager asks for.
 */
package com.norvitra.quix.adapter.created;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norvitra.quix.created_rooms_fragment.CreatedChatBox;
import com.norvitra.quix.created_rooms_fragment.CreatedNotesFragment;
import com.norvitra.quix.created_rooms_fragment.CreatedQuizFragment;

/**
 * Tabs of a room its owner opens: notes, quizzes (position 1) and chat.
 */
public class CreatedPageAdapter extends FragmentPagerAdapter {

    public CreatedPageAdapter(FragmentManager fm) {
        // Only the visible tab's fragment is resumed; the others are held at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // getItem and getPageTitle share one order: 0 is notes, 1 is quizzes and anything else is
        // chat. A getCount of 3 keeps positions within 0 to 2.
        switch (position) {
            case 0:
                return new CreatedNotesFragment();
            case 1:
                return new CreatedQuizFragment();
            default:
                return new CreatedChatBox();
        }
    }

    @Override
    public int getCount() {
        // Must match the number of distinct cases in getItem and getPageTitle.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Notes";
            case 1:
                return "Quizzes";
            default:
                return "Chat";
        }
    }
}
