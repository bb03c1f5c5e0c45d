/*
 * Tests the main screen's home page, its "view all" lists and its leaderboard, using documents
 * written before the activity starts. Each test signs a user in and may store category
 * preferences. It then seeds rooms, popular entries, a daily question or web slots, opens the home
 * screen, and checks the views, their texts and the next activity started. Waits are advanced with
 * idleFor, so the order of taps and waits in each test decides which delayed reactions have
 * already run.
 */
package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.activities.MainActivityNew;
import com.norvitra.quix.activities.UserPreferenceActivity;
import com.norvitra.quix.fragments.PopularFragment;
import com.norvitra.quix.fragments.RecommendedFragment;
import com.norvitra.quix.main_activity_fragment.CreatedRoomsFragment;
import com.norvitra.quix.main_activity_fragment.HomeFragment;
import com.norvitra.quix.main_activity_fragment.JoinedRoomsFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Jobs 3 (home), 4 (view-all lists) and 21 (leaderboard), all in MainActivityNew. */
public class HomeTest extends AppTest {

    /**
     * The created room r1 carries uid as its user_id and the joined room r2 is filed under the
     * same uid, so passing the signed-in id puts both in that user's lists, while "nobody" keeps
     * them out. Popular p1 is Science with 9 views and p2 is Arts with 40, so a user who prefers
     * "Science" sees both as popular but only p1 as recommended.
     */
    private static void room(String uid) {
        put("QuizRoom/r1", "quizRoomName", "Algebra", "userName", "Ann", "desc", "Equations", "user_id", uid, "password", "p");
        put("UserQuizRoom/" + uid + "/Quiz/r2", "quizRoomName", "Botany", "userName", "Bob", "desc", "Plants");
        put("Popular/p1", "quizRoomName", "Chemistry", "userName", "Cy", "desc", "Atoms", "user_id", "x", "status", "no", "view", 9, "category_name", "Science");
        put("Popular/p2", "quizRoomName", "Drama", "userName", "Di", "desc", "Stage", "user_id", "x", "status", "no", "view", 40, "category_name", "Arts");
    }

    @Test
    public void dailyQuestionRightAndWrong() {
        signIn("ann@x.org", "Ann");
        prefs("Science");
        // The answer is B, so option B ("4") is right and option A ("3") is wrong.
        put("DailyQuestion/DailyQuestion", "status", "public", "question", "2+2?", "option_a", "3", "option_b", "4", "option_c", "5", "option_d", "22", "answer", "B");
        MainActivityNew a = home();
        View q = a.findViewById(R.id.questionofLayout);
        // The layout's texts come in order: the heading, the question, then the four options.
        assertEquals(Arrays.asList("Question of the day", "2+2?", "3", "4", "5", "22"), texts(q));
        View pic = a.findViewById(R.id.questionPic);

        // A wrong tap marks option A with home_back_4, keeps the picture hidden and starts an
        // animation on the layout; 600 ms later A is back on search_background.
        a.findViewById(R.id.QuizOptionA).performClick();
        assertEquals(R.drawable.home_back_4, shadowOf(a.findViewById(R.id.optionA).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, pic.getVisibility());
        assertTrue(q.getAnimation() != null);
        idleFor(600);
        assertEquals(R.drawable.search_background, shadowOf(a.findViewById(R.id.optionA).getBackground()).getCreatedFromResId());

        // A right tap marks option B with home_back_3 and shows the picture, which is hidden again
        // within 1400 ms.
        a.findViewById(R.id.QuizOptionB).performClick();
        assertEquals(R.drawable.home_back_3, shadowOf(a.findViewById(R.id.optionB).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, pic.getVisibility());
        idleFor(1400);
        assertEquals(View.GONE, pic.getVisibility());

        // Answering and then leaving for the joined list at once must still end on
        // JoinedRoomsFragment once the answer's delayed steps have run.
        a.findViewById(R.id.QuizOptionB).performClick();
        click(a, R.id.viewAllJoined);
        idleFor(1400);
        assertTrue(content(a) instanceof JoinedRoomsFragment);

        // The question is stored again with no options and no answer, so tapping A still counts as
        // wrong and turns A to home_back_4.
        put("DailyQuestion/DailyQuestion", "status", "public", "question", "2+2?");
        a = home();
        a.findViewById(R.id.QuizOptionA).performClick();
        assertEquals(R.drawable.home_back_4, shadowOf(a.findViewById(R.id.optionA).getBackground()).getCreatedFromResId());
    }

    @Test
    public void rowsFilledOrHiddenAndWebSlots() {
        signIn("ann@x.org", "Ann");
        prefs("Science");
        room("nobody");
        // Slot one is active with a URL, slot two is off, and slot three is active with an empty
        // URL; only slot one may show and load.
        put("webview/webview", "status", "active", "url", "https://example.org/a", "status2", "off", "url2", "https://example.org/b", "status3", "active", "url3", "");
        MainActivityNew a = home();
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.homeLinearLayout).getVisibility());
        // None of these rows has data for this user (the rooms belong to "nobody"), so all four
        // are hidden.
        for (int id : new int[]{R.id.createdLayout, R.id.joinedLayout, R.id.categoryLayout, R.id.topNewsLayout})
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        assertTrue(texts(laid(a.findViewById(R.id.popularRoomsRecyclerView))).containsAll(Arrays.asList("Drama", "40 Views", "Chemistry", "9 Views")));
        // Only Chemistry matches the "Science" preference, so the recommended list holds exactly
        // its name, creator and view label.
        assertEquals(Arrays.asList("Chemistry", "Cy", "9 Views"), texts(laid(a.findViewById(R.id.recommendedRoomsRecyclerView))));

        WebView w = a.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals("https://example.org/a", shadowOf(w).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.webView2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.webView3).getVisibility());
        // Preferences exist, so no preference screen is started.
        assertNull(next(a));
    }

    @Test
    public void hiddenQuestionAndNoPreferencesOpenPreferenceScreen() {
        signIn("ann@x.org", "Ann");
        // A "draft" question is hidden, and a user with no preferences is sent to
        // UserPreferenceActivity.
        put("DailyQuestion/DailyQuestion", "status", "draft", "question", "Q", "answer", "A");
        MainActivityNew a = home();
        assertEquals(View.GONE, a.findViewById(R.id.questionofLayout).getVisibility());
        assertEquals(UserPreferenceActivity.class.getName(), next(a).getComponent().getClassName());
        // A question stored with no status at all is also hidden.
        put("DailyQuestion/DailyQuestion", "question", "Q");
        assertEquals(View.GONE, home().findViewById(R.id.questionofLayout).getVisibility());
    }

    /** Opens the leaderboard from the toolbar menu at once, as a tap does, without waiting. */
    private static void leave(MainActivityNew a) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuLeaderboard, 0);
        // Running the pending transactions makes the fragment swap happen at once, ahead of any
        // queued main-looper task, so the test controls where it falls among the home loads.
        a.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void leavingHomeBeforeItsLoadsEnd() {
        signIn("ann@x.org", "Ann");
        // First case: leave before any queued task has run.
        MainActivityNew a = start(MainActivityNew.class);
        leave(a);
        idleFor(300);
        assertTrue(content(a) instanceof MainActivityNew.LeaderBoardFragment);

        // Second case: the looper is stepped one task at a time, at most 100 tasks, and stops as
        // soon as an activity start is recorded.
        MainActivityNew b = start(MainActivityNew.class);
        // The user leaves just after the delayed loads are sent (they open the preference screen
        // first), before their answers arrive.
        for (int i = 0; i < 100 && next(b) == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        leave(b);
        idle();
        assertTrue(content(b) instanceof MainActivityNew.LeaderBoardFragment);
    }

    @Test
    public void viewAllListsAndBackReturnsHome() {
        String uid = signIn("ann@x.org", "Ann");
        prefs("Science");
        room(uid);
        MainActivityNew a = home();
        // Each row holds a link id, the fragment it must open and a title its list must show.
        // Algebra is created by the user, Botany is joined, Drama is popular and Chemistry is the
        // only Science recommendation.
        Object[][] links = {
                {R.id.viewAllCreated, CreatedRoomsFragment.class, "Algebra"},
                {R.id.viewAllJoined, JoinedRoomsFragment.class, "Botany"},
                {R.id.viewAllPopular, PopularFragment.class, "Drama"},
                {R.id.viewAllReco, RecommendedFragment.class, "Chemistry"}};
        for (Object[] l : links) {
            a.findViewById((Integer) l[0]).performClick();
            idleFor(600);
            Fragment f = content(a);
            assertEquals(l[1], f.getClass());
            List<String> shown = texts(laid(f.getView()));
            assertTrue(l[2] + " in " + shown, shown.contains(l[2]));
            // Back from a list returns to HomeFragment and must not finish the activity.
            a.onBackPressed();
            idleFor(300);
            assertTrue(content(a) instanceof HomeFragment);
            assertTrue(!a.isFinishing());
        }
        List<String> popular = texts(laid(content(a).getView().findViewById(R.id.popularRoomsRecyclerView)));
        // Drama (40 views) comes before Chemistry (9 views), so popular rooms are ordered by more
        // views first.
        assertTrue(popular.indexOf("Drama") < popular.indexOf("Chemistry"));
        a.onBackPressed();
        // Back from home finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void roomListsShowEachRoomOnceWhenTheirViewIsRebuiltAndARoomWithoutName() {
        String uid = signIn("ann@x.org", "Ann");
        prefs("Science");
        room(uid);
        // r3 has no quizRoomName, so its row shows only "Nameless" and "Cy". The five expected
        // texts also prove r2 is not listed twice after the rebuild.
        put("UserQuizRoom/" + uid + "/Quiz/r3", "userName", "Cy", "desc", "Nameless");
        RecyclerView rv = rebuilt(R.id.viewAllJoined).findViewById(R.id.joinedRoomsRecyclerView);
        assertEquals(Arrays.asList("Botany", "Plants", "Bob", "Nameless", "Cy"), texts(laid(rv)));
        rv = rebuilt(R.id.viewAllCreated).findViewById(R.id.createdRoomsRecyclerView);
        // Exactly one created room after the rebuild means r1 was not added a second time.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /** The view of a "view all" list after its fragment's view is destroyed and built again. */
    private static View rebuilt(int viewAll) {
        MainActivityNew a = home();
        a.findViewById(viewAll).performClick();
        idleFor(600);
        Fragment f = content(a);
        // Detaching and attaching keeps the same fragment but destroys and recreates its view, so
        // the code that fills its list at view creation runs again.
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        idleFor(600);
        return f.getView();
    }

    @Test
    public void leaderboardMostPointsFirst() {
        signIn("ann@x.org", "Ann");
        prefs("Science");
        // Points are strings; as text "12" sorts before "5" and "7", so the expected order Bob,
        // Cy, Ann holds only if points are compared as numbers.
        put("leaderboard/u1", "name", "Ann", "points", "5", "email", "a@x");
        put("leaderboard/u2", "name", "Bob", "points", "12", "email", "b@x");
        put("leaderboard/u3", "name", "Cy", "points", "7", "email", "c@x");
        MainActivityNew a = home();
        menu(a, R.id.menuLeaderboard);
        RecyclerView rv = (RecyclerView) content(a).getView();
        // Each row reads as rank, name, then the points followed by a fixed two-character suffix.
        assertEquals(Arrays.asList("1", "Bob", "12\uD83D\uDD30", "2", "Cy", "7\uD83D\uDD30", "3", "Ann", "5\uD83D\uDD30"), texts(laid(rv)));
    }
}
