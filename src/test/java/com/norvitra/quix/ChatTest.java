/*
 * Tests the room discussion from the owner's screen and from a member's screen, both built on the
 * QuizRoom/r1/Chat collection. createdChat and joinedChat seed the room, or the member's
 * joined-room record, then open the room activity and switch to its chat tab. send, delete and the
 * swipe layout's refresh listener drive the UI. chat reads the stored messages back, ordered by
 * timestamp, as "username: message" lines for comparison. Whether the discussion is open depends
 * on the RoomStatus document 137Innovation and on the ChatStatus/ChatStatus document, which the
 * tests write directly.
 */
package com.norvitra.quix;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.JoinedRoomsQuizList;
import com.norvitra.quix.created_rooms_fragment.CreatedChatBox;
import com.norvitra.quix.created_rooms_fragment.CreatedNotesFragment;
import com.norvitra.quix.created_rooms_fragment.CreatedQuizFragment;
import com.norvitra.quix.joined_rooms_fragment.CompletedQuizListFragment;
import com.norvitra.quix.joined_rooms_fragment.JoinedChatBox;
import com.norvitra.quix.joined_rooms_fragment.NotesFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job 15: the room chat, on the owner's side (CreatedChatBox) and a member's side (JoinedChatBox). */
public class ChatTest extends AppTest {

    private View createdChat(String uid) {
        put("QuizRoom/r1", "quizRoomName", "Physics", "userName", "Owner", "desc", "d", "password", "pw", "user_id", uid);
        // Chat is tab 2 on the owner's screen and tab 3 on the member's; tab waits a second for
        // the pager to settle.
        return tab(start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics"), 2, CreatedChatBox.class);
    }

    private View joinedChat(String uid) {
        put("UserQuizRoom/" + uid + "/Quiz/r1", "quizRoomName", "Physics");
        // This UserQuizRoom record under the member's uid is what the outsider test lacks, and
        // without it the screen asks the user to join.
        return tab(start(JoinedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics", "paid", "no"), 3, JoinedChatBox.class);
    }

    static RecyclerView list(View chat) {
        return laid(chat.findViewById(R.id.chatboxrecyclerview));
    }

    static String msg(View chat, int i) {
        // Row i's message2 text, read from the laid-out list.
        return text(list(chat).findViewHolderForAdapterPosition(i).itemView, R.id.message2);
    }

    static void send(View chat, String text) {
        type(chat, R.id.inputMessage, text);
        chat.findViewById(R.id.sendBtn).performClick();
        // A full second lets both the write and the listener's list update land before anything is
        // asserted.
        idleFor(1000);
    }

    /** Long-presses row i and taps the snackbar's "Delete"; false when none is offered. */
    static boolean delete(View chat, int i) {
        list(chat).findViewHolderForAdapterPosition(i).itemView.performLongClick();
        idle();
        // The snackbar is looked up in the activity's whole window, because it is not under the
        // chat view. A missing or hidden action means deleting that row is not offered.
        View action = ((Activity) chat.getContext()).getWindow().getDecorView().findViewById(R.id.snackbar_action);
        if (action == null || action.getVisibility() != View.VISIBLE) return false;
        action.performClick();
        idleFor(1000);
        return true;
    }

    static List<String> chat() {
        // Ordering by timestamp gives the sending order, which is the order the expected lists are
        // written in.
        Task<QuerySnapshot> t = db().collection("QuizRoom").document("r1").collection("Chat").orderBy("timestamp").get();
        idle();
        List<String> out = new ArrayList<>();
        t.getResult().forEach(d -> out.add(d.getString("username") + ": " + d.getString("message")));
        return out;
    }

    @Test
    public void ownerOpensDiscussionSendsDeletesAndClosesIt() {
        String uid = signIn("owner@x.com", "Olga Owner");
        View chat = createdChat(uid);
        ToggleButton sw = chat.findViewById(R.id.switch1);
        assertFalse(sw.isChecked());
        assertEquals(View.GONE, vis(chat, R.id.linearLayout3));
        // a refused status write leaves the discussion closed, with no notice
        db().refused.add("QuizRoom/r1/RoomStatus");
        sw.performClick();
        idleFor(1000);
        db().refused.clear();
        assertFalse(sw.isChecked());
        assertEquals(View.GONE, vis(chat, R.id.linearLayout3));

        sw.performClick();
        idleFor(1000);
        // Opening stores the RoomStatus document and posts a notice whose username is the room id,
        // r1.
        assertNotNull(get("QuizRoom/r1/RoomStatus/137Innovation"));
        assertEquals(View.VISIBLE, vis(chat, R.id.linearLayout3));
        send(chat, "Read chapter 2");
        assertEquals(List.of("r1: Discussion Opened", "Olga Owner: Read chapter 2"), chat());
        assertEquals("", text(chat, R.id.inputMessage));
        assertTrue(texts(list(chat)).containsAll(List.of("Discussion Opened", "Olga Owner", "Read chapter 2")));
        // While writes to Chat are refused the message is never stored, so row 1 is still the
        // earlier message when it is deleted below.
        db().refused.add("QuizRoom/r1/Chat");
        send(chat, "Lost offline");
        db().refused.clear();

        assertTrue(delete(chat, 1));
        assertEquals(List.of("r1: Discussion Opened"), chat());
        assertFalse(texts(list(chat)).contains("Read chapter 2"));

        // Closing deletes the RoomStatus document, hides the input and posts a "Discussion Closed"
        // notice.
        sw.performClick();
        idleFor(1000);
        assertNull(get("QuizRoom/r1/RoomStatus/137Innovation"));
        assertEquals(View.GONE, vis(chat, R.id.linearLayout3));
        assertEquals(List.of("r1: Discussion Opened", "r1: Discussion Closed"), chat());
    }

    @Test
    public void memberSendsAndDeletesOnlyOwnMessages() {
        String uid = signIn("mia@x.com", "Mia Member");
        put("QuizRoom/r1/RoomStatus/137Innovation", "name", "137Innovation");
        // Another user's message, stored before the chat opens, is listed first.
        put("QuizRoom/r1/Chat/m0", "message", "Welcome", "username", "Olga Owner", "userid", "owner", "time", "9:0", "timestamp", 1L);
        View chat = joinedChat(uid);
        assertEquals(View.VISIBLE, vis(chat, R.id.linearLayout3));

        send(chat, "Thanks!");
        assertEquals(List.of("Olga Owner: Welcome", "Mia Member: Thanks!"), chat());
        // Each row shows username, message and time, in that order.
        assertEquals(List.of("Olga Owner", "Welcome", "9:0", "Mia Member", "Thanks!"), texts(list(chat)).subList(0, 5));

        // The member is offered no delete on the owner's message at row 0, only on their own
        // message at row 1.
        assertFalse(delete(chat, 0));
        assertTrue(delete(chat, 1));
        assertEquals(List.of("Olga Owner: Welcome"), chat());
        assertEquals(1, list(chat).getAdapter().getItemCount());
    }

    @Test
    public void refreshLoadsTwentyOlderMessagesOnBothSides() throws Exception {
        String uid = signIn("owner@x.com", "Olga Owner");
        put("QuizRoom/r1/RoomStatus/137Innovation", "name", "137Innovation");
        // There are 25 messages with timestamps 1 to 25, and each chat first shows only the latest
        // 20, m6 to m25.
        for (long i = 1; i <= 25; i++) put("QuizRoom/r1/Chat/m" + i, "message", "m" + i, "username", "Kid", "userid", "kid", "time", "9:0", "timestamp", i);
        // Reflection reads the layout's private mListener, so the test can call onRefresh
        // directly.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        for (View chat : new View[]{createdChat(uid), joinedChat(uid)}) {
            assertEquals(20, list(chat).getAdapter().getItemCount());
            assertEquals("m6", msg(chat, 0));
            // the pull-down gesture ends in the layout's refresh listener
            SwipeRefreshLayout swipe = chat.findViewById(R.id.swipe_refresh_layout);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
            idle();
            // the rows follow the fetched messages at once
            assertEquals("m20", msg(chat, 19));
            idleFor(1500);
            // After 1.5 s the five older messages, m1 to m5, are added at the top and the refresh
            // indicator stops.
            assertEquals(25, list(chat).getAdapter().getItemCount());
            assertEquals("m1", msg(chat, 0));
            assertFalse(swipe.isRefreshing());
            // a new message keeps the older ones just loaded
            put("QuizRoom/r1/Chat/n", "message", "new", "username", "Kid", "userid", "kid", "time", "9:0", "timestamp", 99L);
            assertEquals(26, list(chat).getAdapter().getItemCount());
            assertEquals("m1", msg(chat, 0));
            // The extra message is deleted, so the second screen in the loop starts again from 25
            // stored messages.
            doc("QuizRoom/r1/Chat/n").delete();
            idle();
        }
    }

    @Test
    public void chatListensOnlyWhileItsViewStands() throws Exception {
        String uid = signIn("owner@x.com", "Olga Owner");
        FragmentActivity owner = (FragmentActivity) createdChat(uid).getContext();
        FragmentActivity member = (FragmentActivity) joinedChat(uid).getContext();
        // Each chat view holds one live listener on the Chat path, so two screens give 2.
        assertEquals(2, watching("QuizRoom/r1/Chat"));
        // a tab two pages away destroys the chat's view; the tab next to it builds a new one
        tab(owner, 1, CreatedQuizFragment.class);
        tab(owner, 0, CreatedNotesFragment.class);
        tab(member, 2, NotesFragment.class);
        tab(member, 1, CompletedQuizListFragment.class);
        // With both chat views destroyed, no listener remains; rebuilding them registers exactly
        // one each again.
        assertEquals(0, watching("QuizRoom/r1/Chat"));
        tab(owner, 1, CreatedQuizFragment.class);
        tab(member, 2, NotesFragment.class);
        assertEquals(2, watching("QuizRoom/r1/Chat"));
    }

    @Test
    public void memberChatFollowsMembershipRoomStatusAndChatStatus() {
        signIn("otto@x.com", "Otto Outsider");
        View outsider = tab(start(JoinedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics", "paid", "no"), 3, JoinedChatBox.class);
        // Without a joined-room record, the member screen hides the input and asks the user to
        // join.
        assertEquals(View.GONE, vis(outsider, R.id.linearLayout3));
        assertEquals("Join this room to take part in its discussion", text(outsider, R.id.textView));

        String uid = signIn("mia@x.com", "Mia Member");
        View chat = joinedChat(uid);
        assertEquals(View.GONE, vis(chat, R.id.linearLayout3));
        // A member of a room with no RoomStatus document sees the closed notice.
        assertEquals("Discussion Closed by Room Admin", text(chat, R.id.textView));
        // an account without a display name stores no username
        put("QuizRoom/r1/Chat/n0", "message", "Hi", "username", null, "userid", "kid", "time", "9:0", "timestamp", 4L);
        // the owner opens it: the notice (username = room id) makes the open chat re-read the status
        put("QuizRoom/r1/RoomStatus/137Innovation", "name", "137Innovation");
        put("QuizRoom/r1/Chat/n1", "message", "Discussion Opened", "username", "r1", "userid", "owner", "time", "9:0", "timestamp", 5L);
        assertEquals(View.VISIBLE, vis(chat, R.id.linearLayout3));
        assertEquals(View.GONE, vis(chat, R.id.textView));
        // The outsider stays shut out even after the room opens.
        assertEquals(View.GONE, vis(outsider, R.id.linearLayout3));

        put("ChatStatus/ChatStatus", "off", "yes");
        chat = joinedChat(uid);
        put("QuizRoom/r1/Chat/n2", "message", "Discussion Opened", "username", "r1", "userid", "owner", "time", "9:0", "timestamp", 6L);
        // With ChatStatus off set to "yes", a freshly opened member chat stays shut and shows the
        // technical error, even after another open notice.
        assertEquals(View.GONE, vis(chat, R.id.linearLayout3));
        assertEquals("Some technical error occurred", text(chat, R.id.textView));
    }

    @Test
    public void ownerChatRestoresAnOpenDiscussionAndYieldsToChatStatus() {
        String uid = signIn("owner@x.com", "Olga Owner");
        put("QuizRoom/r1/RoomStatus/137Innovation", "name", "137Innovation");
        View chat = createdChat(uid);
        assertTrue(((ToggleButton) chat.findViewById(R.id.switch1)).isChecked());
        assertEquals(View.VISIBLE, vis(chat, R.id.linearLayout3));
        // An empty message is not stored.
        send(chat, "");
        assertTrue(chat().isEmpty());

        put("ChatStatus/ChatStatus", "off", "yes");
        chat = createdChat(uid);
        // On the owner's side, ChatStatus off also hides the toggle and shows the error in
        // errorText.
        assertEquals(View.GONE, vis(chat, R.id.switch1));
        assertEquals(View.GONE, vis(chat, R.id.linearLayout3));
        assertEquals("Some Technical Error Occurred", text(chat, R.id.errorText));
    }
}
