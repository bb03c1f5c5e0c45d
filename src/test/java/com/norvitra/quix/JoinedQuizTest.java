/*
 * Tests a member's view of a joined room in JoinedRoomsQuizList. The first tab lists every quiz
 * and, in a paid room, locks those after the second. The second tab lists the quizzes the member
 * has completed. Taps lead to quiz details, the answer sheet, an unlock dialog, toasts or a
 * profile prompt. room(paid) signs Mia in, stores her profile, the room, her joined entry and
 * quizzes q1 to q3. quiz(i, more) rewrites one quiz and adds extra pairs, such as the member's uid
 * mapped to "ok".
 */
package com.norvitra.quix;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.activities.AnswerSheet;
import com.norvitra.quix.activities.DeatilsActivity;
import com.norvitra.quix.activities.JoinedRoomsQuizList;
import com.norvitra.quix.activities.MainActivityNew;
import com.norvitra.quix.activities.UserProfile;
import com.norvitra.quix.dialogbox.UnlockDialog;
import com.norvitra.quix.joined_rooms_fragment.CompletedQuizListFragment;
import com.norvitra.quix.joined_rooms_fragment.NewQuizListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 16: a joined room's quiz list with the paid lock, and its completed list. */
public class JoinedQuizTest extends AppTest {

    /**
     * Set by room(); quiz calls that use uid as a field name must come after it.
     */
    String uid;

    private void room(boolean paid) {
        uid = signIn("mia@x.com", "Mia Member");
        put("Users/" + uid, "name", "Mia Member", "email", "mia@x.com", "username", "mia", "mobile", "555");
        put("QuizRoom/r1", "quizRoomName", "Physics", "userName", "Olga", "desc", "Mechanics", "password", "pw", "user_id", "owner");
        // Paid rooms get "paid" by an update on top of the stored room.
        if (paid) doc("QuizRoom/r1").update(Map.of("paid", "yes"));
        put("UserQuizRoom/" + uid + "/Quiz/r1", "quizRoomName", "Physics", "userName", "Olga", "desc", "Mechanics");
        for (int i = 0; i < 3; i++) quiz(i);
    }

    private void quiz(int i, Object... more) {
        // q1 Atoms Easy, q2 Bonds Hard, q3 Cells Easy, all with condition "ok"; each extra pair in
        // more is written by its own update.
        put("QuizRoom/r1/QuizList/q" + (i + 1), "name", new String[]{"Atoms", "Bonds", "Cells"}[i], "level", i == 1 ? "Hard" : "Easy", "desc", "d", "question", "x", "condition", "ok");
        for (int k = 0; k < more.length; k += 2) doc("QuizRoom/r1/QuizList/q" + (i + 1)).update(Map.of((String) more[k], more[k + 1]));
        idle();
    }

    /** Opens the room from the joined-rooms row of the home screen, as a member does. */
    private JoinedRoomsQuizList openFromHome() {
        // Waits 500 ms for the home rows, taps the first joined room, and opens the started intent
        // after checking it targets JoinedRoomsQuizList.
        MainActivityNew m = start(MainActivityNew.class);
        idleFor(500);
        row(m.findViewById(R.id.joinedRoomsRecyclerView), 0).performClick();
        idle();
        JoinedRoomsQuizList a = open(JoinedRoomsQuizList.class, opens(JoinedRoomsQuizList.class, next(m)));
        idleFor(1000);
        while (next(a) != null) ;
        // Every start recorded so far is drained, so a later next(a) sees only starts caused by
        // the test's own taps.
        return a;
    }

    /** The list of a room tab. */
    static RecyclerView list(JoinedRoomsQuizList a, int i, Class<? extends Fragment> c) {
        return tab(a, i, c).findViewById(R.id.list_recyclerView);
    }

    static String dialogText() {
        // Reads the message text of the latest alert dialog.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void paidRoomLocksQuizzesAfterTheSecond() {
        room(true);
        JoinedRoomsQuizList a = openFromHome();
        // The room's paid "yes" reaches the list through the intent.
        assertEquals("yes", a.getIntent().getStringExtra("paid"));
        RecyclerView list = list(a, 0, NewQuizListFragment.class);
        assertEquals(3, laid(list).getAdapter().getItemCount());
        // q1 and q2 stay unlocked; q3 shows the lock and its button is disabled.
        for (int i = 0; i < 2; i++) assertEquals(View.GONE, vis(row(list, i), R.id.lockView1));
        View locked = row(list, 2);
        assertEquals("Cells", text(locked, R.id.roomName));
        assertEquals(View.VISIBLE, vis(locked, R.id.lockView1));
        assertFalse(locked.findViewById(R.id.singleListButton).isEnabled());

        // Tapping the lock opens UnlockDialog under the tag "Info Dialog" for q3, and its message
        // names the member's email.
        locked.findViewById(R.id.lockView1).performClick();
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Info Dialog");
        assertTrue(d instanceof UnlockDialog);
        assertEquals("q3", d.getArguments().getString("quiz_id"));
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.unlockMessage).contains("mia@x.com"));
        d.dismiss();
        idle();
        // Tapping the locked row starts nothing and brings the dialog back.
        locked.performClick();
        idle();
        assertNull(next(a));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("Info Dialog"));

        // An unlocked row opens the details screen for its own quiz id.
        row(list, 1).performClick();
        idle();
        Intent i = opens(DeatilsActivity.class, next(a));
        assertEquals("q2", i.getStringExtra("quiz_id"));
    }

    @Test
    public void freeUserOfAPaidRoomAndAFreeRoomSeeEveryQuizOpen() {
        room(true);
        // A free_users entry keyed by the member's email makes paid "no" even in a paid room, so
        // q3 opens.
        put("QuizRoom/r1/free_users/mia@x.com", "email", "mia@x.com");
        JoinedRoomsQuizList a = openFromHome();
        assertEquals("no", a.getIntent().getStringExtra("paid"));
        RecyclerView list = list(a, 0, NewQuizListFragment.class);
        assertEquals(View.GONE, vis(row(list, 2), R.id.lockView1));
        row(list, 2).performClick();
        idle();
        assertEquals("q3", next(a).getStringExtra("quiz_id"));

        doc("QuizRoom/r1/free_users/mia@x.com").delete();
        // With the free entry removed and the room stored again without paid, paid is still "no".
        room(false);
        assertEquals("no", openFromHome().getIntent().getStringExtra("paid"));
    }

    @Test
    public void completedListShowsQuizzesMarkedOkForTheUser() throws Exception {
        room(false);
        // q1 and q2 are done by this user (only q1 shares answers); q3 is done by someone else.
        quiz(0, uid, "ok", "shareAnswer", "yes");
        quiz(1, uid, "ok");
        quiz(2, "someoneElse", "ok");
        ActivityController<JoinedRoomsQuizList> c = Robolectric.buildActivity(JoinedRoomsQuizList.class, new Intent(RuntimeEnvironment.getApplication(),
                JoinedRoomsQuizList.class).putExtra("room_id", "r1").putExtra("room_name", "Physics").putExtra("paid", "no")).setup();
        JoinedRoomsQuizList a = c.get();
        idle();
        RecyclerView quizzes = list(a, 0, NewQuizListFragment.class);
        assertEquals("✅", text(row(quizzes, 0), R.id.test_status));
        assertEquals("⌛", text(row(quizzes, 2), R.id.test_status));

        RecyclerView done = list(a, 1, CompletedQuizListFragment.class);
        // Only q1 and q2 are listed as completed, with "Quiz : " and "Level : " labels.
        assertEquals(2, laid(done).getAdapter().getItemCount());
        assertEquals("Quiz : Atoms", text(row(done, 0), R.id.roomName));
        assertEquals("Level : Hard", text(row(done, 1), R.id.roomCreatorRoom));

        row(done, 0).findViewById(R.id.singleListButton).performClick();
        idle();
        Intent i = opens(AnswerSheet.class, next(a));
        assertEquals("q1", i.getStringExtra("quiz_id"));
        // q1 shares its answers and opens AnswerSheet; q2 does not, so it shows "NO Access" and
        // starts nothing.
        row(done, 1).findViewById(R.id.singleListButton).performClick();
        idle();
        assertNull(next(a));
        assertEquals("NO Access", ShadowToast.getTextOfLatestToast());

        // leaving and returning keeps one live query; a quiz listed since the bind moves the rows
        int live = watching("QuizRoom/r1/QuizList");
        // A full stop and restart must leave the same number of live queries on the quiz list.
        c.pause().stop().restart().start().resume();
        idle();
        assertEquals(live, watching("QuizRoom/r1/QuizList"));
        // The row held before the insert is Bonds, which shares no answers, so its tap must still
        // start nothing even though the new q0 sorts ahead and shifts the rows.
        View bonds = row(done, 1);
        put("QuizRoom/r1/QuizList/q0", "name", "Acids", "level", "Easy", "desc", "d", uid, "ok", "shareAnswer", "yes");
        laid(done);
        bonds.findViewById(R.id.singleListButton).performClick();
        idle();
        assertNull(next(a));
    }

    @Test
    public void quizTapRefusesPendingSubmittedOrProfileLessCases() {
        room(false);
        // A "pending" quiz answers the tap with "Test is yet not started".
        quiz(0, "condition", "pending");
        quiz(1, uid, "ok");
        JoinedRoomsQuizList a = start(JoinedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics", "paid", "no");
        RecyclerView list = list(a, 0, NewQuizListFragment.class);
        row(list, 0).performClick();
        idle();
        assertEquals("Test is yet not started", ShadowToast.getTextOfLatestToast());
        // Stored again without any condition, q1 still counts as not started.
        put("QuizRoom/r1/QuizList/q1", "name", "Atoms", "level", "Easy", "desc", "d");
        ShadowToast.reset();
        row(list, 0).performClick();
        idle();
        assertEquals("Test is yet not started", ShadowToast.getTextOfLatestToast());
        // q2, done by this user, shows an already-submitted dialog.
        row(list, 1).performClick();
        idle();
        assertEquals("Your test is already submitted.", dialogText());

        // The profile is stored again without username and mobile, so tapping q3 asks for a
        // profile update, and its positive button opens UserProfile.
        put("Users/" + uid, "name", "Mia Member", "email", "mia@x.com");
        row(list, 2).performClick();
        idle();
        assertEquals("Please update your profile", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        opens(UserProfile.class, next(a));
    }
}
