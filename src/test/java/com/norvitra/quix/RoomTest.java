/*
 * Tests for creating a room from the main screen's create/join sheet, and for the created-room
 * screen: its tabs, its one-time hints, the public/private toggle and room info sharing. They also
 * cover deleting owned rooms and leaving joined rooms from the "view all" lists. The static
 * helpers open the sheet, seed a room, open a view-all list and run a row's exit-plus-snackbar
 * sequence. The delete tests check that removal reaches every quiz, question, result and public
 * listing of the chosen room and leaves other rooms alone.
 */
package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvitra.quix.activities.CreateQuizRoom;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.MainActivityNew;
import com.norvitra.quix.activities.QuizCodePassword;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 7 (create a room), 9 (created room tabs, public toggle, room info, hints), 20 (delete / leave a room). */
public class RoomTest extends AppTest {

    /** Opens the main screen's create/join sheet and taps one of its buttons; returns the started intent. */
    static Intent sheet(int button) {
        // The sheet is opened through the toolbar menu and found by its fragment tag
        // "BottomSheet". The intent the tapped button starts is returned.
        MainActivityNew a = start(MainActivityNew.class);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuCreateJoin, 0);
        idle();
        a.getSupportFragmentManager().findFragmentByTag("BottomSheet").getView().findViewById(button).performClick();
        idle();
        return next(a);
    }

    static void room(String id, String owner) {
        // Each room is named "Physics " plus its id and owned by the given user id.
        put("QuizRoom/" + id, "quizRoomName", "Physics " + id, "userName", "Ann", "desc", "Waves", "password", "pw", "user_id", owner);
    }

    /** A main-screen list reached by the home "view all" link, laid out. */
    static RecyclerView viewAll(int link, int list) {
        MainActivityNew a = start(MainActivityNew.class);
        a.findViewById(link).performClick();
        idle();
        // Waiting 600 ms lets delayed work after the link tap finish before the content fragment's
        // list is read.
        idleFor(600);
        return laid(content(a).getView().findViewById(list));
    }

    /** Taps a row's exit button, then the snackbar's action. */
    static void exit(RecyclerView rv, int row) {
        // The exit button only shows a snackbar. The confirmation dialog appears only after the
        // snackbar's action is tapped.
        View card = rv.findViewHolderForAdapterPosition(row).itemView;
        card.findViewById(R.id.exitRoombtn).performClick();
        idle();
        card.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    @Test
    public void createRoom() {
        String uid = signIn("ann@x.org", "Ann");
        Intent i = sheet(R.id.createButton);
        assertEquals(CreateQuizRoom.class.getName(), i.getComponent().getClassName());
        CreateQuizRoom a = open(CreateQuizRoom.class, i);
        type(a, R.id.createRoomName, "Physics");
        type(a, R.id.createName, "Ann");
        type(a, R.id.createDesc, "Waves");
        type(a, R.id.createPass, "pw");
        // Every field is filled, so the click writes the room, with the creator's uid as user_id.
        a.findViewById(R.id.createQuizRoom).performClick();
        idle();
        List<String> rooms = ids("QuizRoom");
        assertEquals(1, rooms.size());
        Map<String, Object> r = get("QuizRoom/" + rooms.get(0));
        assertEquals(Arrays.asList("Physics", "Ann", "Waves", "pw", uid),
                Arrays.asList(r.get("quizRoomName"), r.get("userName"), r.get("desc"), r.get("password"), r.get("user_id")));
        // Creating a room does not add it to the creator's joined rooms.
        assertTrue(ids("UserQuizRoom/" + uid + "/Quiz").isEmpty());
        Intent n = next(a);
        assertEquals(CreatedRoomsQuizList.class.getName(), n.getComponent().getClassName());
        // The next screen gets the generated room id along with the name and password typed in.
        assertEquals(rooms.get(0), n.getStringExtra("room_id"));
        assertEquals("Physics", n.getStringExtra("room_name"));
        assertEquals("pw", n.getStringExtra("room_pass"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void createRoomRefusesEmptyField() {
        signIn("ann@x.org", "Ann");
        CreateQuizRoom a = start(CreateQuizRoom.class);
        type(a, R.id.createRoomName, "Physics");
        type(a, R.id.createName, "Ann");
        type(a, R.id.createDesc, "Waves");
        // The password is left empty, so the room is refused with a toast and nothing is written
        // or started.
        a.findViewById(R.id.createQuizRoom).performClick();
        idle();
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertTrue(ids("QuizRoom").isEmpty());
        assertNull(next(a));
    }

    @Test
    public void createdRoomOpensOnQuizzesAndShowsHintsOnce() {
        String uid = signIn("ann@x.org", "Ann");
        room("r1", uid);
        put("QuizRoom/r1/QuizList/q1", "name", "Quiz 1", "desc", "Optics", "level", "Easy", "condition", "ok");
        CreatedRoomsQuizList a = start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics r1");
        assertTrue(screen(a).contains("Quiz 1"));
        TabLayout tabs = a.findViewById(R.id.maintab);
        // There are three tabs, Notes, Quizzes and Chat, and the pager opens on index 1, the
        // Quizzes tab.
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("Notes", "Quizzes", "Chat"),
                Arrays.asList("" + tabs.getTabAt(0).getText(), "" + tabs.getTabAt(1).getText(), "" + tabs.getTabAt(2).getText()));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.tabpager)).getCurrentItem());
        assertTrue(tabs.getTabAt(1).isSelected());
        assertEquals("Physics r1", text(a, R.id.room_heading));

        // The first hint appears after a short delay. Confirming it brings up the second hint
        // after another delay.
        idleFor(150);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(hint).getMessage().toString().contains("share your room link"));
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(150);
        hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(hint).getMessage().toString().contains("public or private"));
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(150);
        // After the second hint no new dialog appears, so the latest dialog is still the same one.
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());

        // Starting the room again shows no hints, so they appear only once.
        start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics r1");
        idleFor(500);
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void publicPrivateToggle() {
        String uid = signIn("ann@x.org", "Ann");
        room("r1", uid);
        CreatedRoomsQuizList a = start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics r1");
        assertEquals("Private", text(a, R.id.room_status));

        a.findViewById(R.id.roomPublicPrivate).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to make this room Public ?", ((TextView) d.findViewById(R.id.txt_dia)).getText().toString());
        // Answering No leaves the room private, with no PublicRooms entry.
        d.findViewById(R.id.btn_no).performClick();
        idle();
        assertNull(get("PublicRooms/r1"));

        a.findViewById(R.id.roomPublicPrivate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idle();
        Map<String, Object> p = get("PublicRooms/r1");
        // Making the room public writes a lower-cased search text, here "physics r1 waves r1 ann"
        // for the name "Physics r1", the description "Waves" and the owner name "Ann". The
        // password is not copied.
        assertEquals("physics r1 waves r1 ann", p.get("search"));
        assertEquals(uid, p.get("user_id"));
        assertEquals("Physics r1", p.get("quizRoomName"));
        assertNull(p.get("password"));
        assertEquals("Public", text(a, R.id.room_status));

        a.findViewById(R.id.roomPublicPrivate).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to make this room Private ?", ((TextView) d.findViewById(R.id.txt_dia)).getText().toString());
        // Confirming the second toggle deletes the PublicRooms entry and shows "Private" again.
        d.findViewById(R.id.btn_yes).performClick();
        idle();
        assertNull(get("PublicRooms/r1"));
        assertEquals("Private", text(a, R.id.room_status));
    }

    @Test
    public void roomInfoSharesCodePasswordAndLink() {
        String uid = signIn("ann@x.org", "Ann");
        room("r1", uid);
        CreatedRoomsQuizList a = start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics r1");
        a.findViewById(R.id.roomInfo).performClick();
        Intent i = next(a);
        assertEquals(QuizCodePassword.class.getName(), i.getComponent().getClassName());
        // Room info passes the room id as room_code, along with the password.
        assertEquals("r1", i.getStringExtra("room_code"));
        assertEquals("pw", i.getStringExtra("room_pass"));

        QuizCodePassword q = open(QuizCodePassword.class, i);
        assertEquals("r1", text(q, R.id.roomCodeText));
        assertEquals("pw", text(q, R.id.roomPassText));
        q.findViewById(R.id.shareBtn).performClick();
        Intent share = next(q).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries a join link built from the room code and the password.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("quix://join/r1/pw"));
    }

    @Test
    public void deleteCreatedRoomRemovesQuizzesQuestionsResultsAndListing() {
        String uid = signIn("ann@x.org", "Ann");
        // Two identical rooms are seeded, so the test can prove that deleting r1 leaves every part
        // of r2 untouched.
        for (String r : new String[]{"r1", "r2"}) {
            room(r, uid);
            put("QuizRoom/" + r + "/QuizList/q1", "name", "Quiz 1");
            put("QuizRoom/" + r + "/QuizList/q1/Questions/x", "question", "2+2?");
            put("QuizRoom/" + r + "/QuizList/q1/Results/u9", "marks", "1");
            put("PublicRooms/" + r, "quizRoomName", "Physics " + r, "search", "physics");
        }
        put("QuizRoom/r1/QuizList/q2", "name", "Quiz 2");
        put("QuizRoom/r1/QuizList/q2/Questions/y", "question", "3+3?");
        RecyclerView rv = viewAll(R.id.viewAllCreated, R.id.createdRoomsRecyclerView);
        assertEquals(2, rv.getAdapter().getItemCount());

        exit(rv, 0);
        // Answering the negative button keeps the room and both of its quizzes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("q1", "q2"), ids("QuizRoom/r1/QuizList"));

        exit(rv, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit and delete the room ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive answer removes the room, its public listing, both quizzes, their questions
        // and results, and the list row.
        assertNull(get("QuizRoom/r1"));
        assertNull(get("PublicRooms/r1"));
        assertTrue(ids("QuizRoom/r1/QuizList").isEmpty());
        assertTrue(ids("QuizRoom/r1/QuizList/q1/Questions").isEmpty());
        assertTrue(ids("QuizRoom/r1/QuizList/q2/Questions").isEmpty());
        assertTrue(ids("QuizRoom/r1/QuizList/q1/Results").isEmpty());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(Arrays.asList("r2"), ids("QuizRoom"));
        assertEquals(Arrays.asList("r2"), ids("PublicRooms"));
        assertEquals(Arrays.asList("x"), ids("QuizRoom/r2/QuizList/q1/Questions"));
        assertEquals(Arrays.asList("u9"), ids("QuizRoom/r2/QuizList/q1/Results"));
    }

    @Test
    public void deleteTwoRoomsQuicklyWhileAQuizListReadFails() {
        String uid = signIn("ann@x.org", "Ann");
        for (String r : new String[]{"r1", "r2", "r3"}) room(r, uid);
        // Reading r2's quiz list is refused, so r2's deletion has to go through even though its
        // quizzes cannot be read.
        db().refused.add("QuizRoom/r2/QuizList");
        RecyclerView rv = viewAll(R.id.viewAllCreated, R.id.createdRoomsRecyclerView);
        // Both confirmation dialogs are opened before either is answered. Two deletions running at
        // once must not affect each other or the rows that remain.
        exit(rv, 0);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        exit(rv, 1);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only r3 is left, and the single remaining row shows its name.
        assertEquals(Arrays.asList("r3"), ids("QuizRoom"));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Physics r3", text(laid(rv).getChildAt(0), R.id.roomName));
    }

    @Test
    public void leaveJoinedRoom() {
        String uid = signIn("bob@x.org", "Bob");
        // The room is owned by someone else. Bob only has a membership entry under UserQuizRoom.
        room("r1", "ann");
        put("UserQuizRoom/" + uid + "/Quiz/r1", "quizRoomName", "Physics r1", "userName", "Ann", "desc", "Waves");
        RecyclerView rv = viewAll(R.id.viewAllJoined, R.id.joinedRoomsRecyclerView);
        assertEquals(1, rv.getAdapter().getItemCount());
        exit(rv, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to leave the room ?", ((TextView) d.findViewById(R.id.txt_dia)).getText().toString());
        // Leaving removes only the membership. The room itself and its owner stay, and the joined
        // list empties.
        d.findViewById(R.id.btn_yes).performClick();
        idle();
        assertNull(get("UserQuizRoom/" + uid + "/Quiz/r1"));
        assertEquals("ann", get("QuizRoom/r1").get("user_id"));
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
