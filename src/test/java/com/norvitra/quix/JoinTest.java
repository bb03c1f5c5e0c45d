package com.norvitra.quix;

import static com.norvitra.quix.RoomTest.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.norvitra.quix.activities.FreeRoomDetail;
import com.norvitra.quix.activities.JoinQuiz;
import com.norvitra.quix.activities.JoinedRoomsQuizList;
import com.norvitra.quix.activities.MainActivityNew;
import com.norvitra.quix.activities.QuizCodePassword;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Job 8: join by code and password, by a shared link, and a public room. */
public class JoinTest extends AppTest {

    static JoinQuiz join(String code, String pass) {
        JoinQuiz a = start(JoinQuiz.class);
        type(a, R.id.roomCode, code);
        type(a, R.id.roomPassword, pass);
        a.findViewById(R.id.joinBtn).performClick();
        idle();
        return a;
    }

    @Test
    public void joinByCodeAndPassword() {
        String uid = signIn("bob@x.org", "Bob");
        room("r1", "ann");
        // The join entry of the sheet built by RoomTest must target JoinQuiz before it is opened.
        Intent i = RoomTest.sheet(R.id.joinButton);
        assertEquals(JoinQuiz.class.getName(), i.getComponent().getClassName());
        JoinQuiz a = open(JoinQuiz.class, i);
        type(a, R.id.roomCode, "r1");
        type(a, R.id.roomPassword, "pw");
        a.findViewById(R.id.joinBtn).performClick();
        idle();
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        Map<String, Object> j = get("UserQuizRoom/" + uid + "/Quiz/r1");
        // The joined entry copies the room's name, description and creator name.
        assertEquals(Arrays.asList("Physics r1", "Waves", "Ann"), Arrays.asList(j.get("quizRoomName"), j.get("desc"), j.get("userName")));
        Intent n = next(a);
        assertEquals(JoinedRoomsQuizList.class.getName(), n.getComponent().getClassName());
        assertEquals(Arrays.asList("r1", "Physics r1", "no"),
                Arrays.asList(n.getStringExtra("room_id"), n.getStringExtra("room_name"), n.getStringExtra("paid")));
        // After a successful join, JoinQuiz finishes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void joinRefusesWrongPasswordMissingRoomAndEmptyFields() {
        String uid = signIn("bob@x.org", "Bob");
        room("r1", "ann");
        // The password check is case-sensitive: "PW" fails against "pw".
        JoinQuiz a = join("r1", "PW");
        assertEquals("Password is Incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        a = join("r9", "pw");
        assertEquals("Room does not exist", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        a = join("r1", "");
        assertEquals("Room Code / Password are necessary", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
        // None of the three refusals writes a joined entry for the user.
        assertTrue(ids("UserQuizRoom/" + uid + "/Quiz").isEmpty());
    }

    @Test
    public void joinPaidRoomPassesPaid() {
        signIn("bob@x.org", "Bob");
        put("QuizRoom/r1", "quizRoomName", "Physics r1", "password", "pw", "user_id", "ann", "paid", "yes");
        // The room's paid value "yes" is passed on unchanged as the paid extra.
        assertEquals("yes", next(join("r1", "pw")).getStringExtra("paid"));
    }

    @Test
    public void sharedLinkFillsJoinFields() {
        String uid = signIn("bob@x.org", "Bob");
        // The password has a space and a slash, so it only comes back intact if the link encodes
        // it and JoinQuiz decodes it.
        put("QuizRoom/r1", "quizRoomName", "Physics r1", "desc", "Waves", "userName", "Ann", "password", "p w/7", "user_id", "ann");
        QuizCodePassword q = start(QuizCodePassword.class, "room_code", "r1", "room_pass", "p w/7");
        q.findViewById(R.id.shareBtn).performClick();
        String text = ((Intent) next(q).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("quix://")).split("\\s")[0];

        // Resolving a browsable VIEW intent checks that the manifest routes the link to JoinQuiz.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(JoinQuiz.class.getName(), ri.activityInfo.name);
        JoinQuiz a = open(JoinQuiz.class, view.setClassName(ri.activityInfo.packageName, ri.activityInfo.name));
        assertEquals("r1", text(a, R.id.roomCode));
        assertEquals("p w/7", text(a, R.id.roomPassword));
        // The fields filled from the link are enough to join.
        a.findViewById(R.id.joinBtn).performClick();
        idle();
        assertEquals("Physics r1", get("UserQuizRoom/" + uid + "/Quiz/r1").get("quizRoomName"));
        // a link without a password leaves the fields to the user
        assertEquals("", text(open(JoinQuiz.class, view.setData(Uri.parse("quix://join/r1"))), R.id.roomCode));
    }

    @Test
    public void joinPublicRoomThenView() {
        String uid = signIn("bob@x.org", "Bob");
        put("QuizRoom/r1", "quizRoomName", "Physics r1", "desc", "Waves", "userName", "Ann", "password", "pw", "user_id", "ann", "paid", "yes");
        put("PublicRooms/r1", "quizRoomName", "Physics r1", "desc", "Waves", "userName", "Ann", "user_id", "ann", "search", "physics r1 waves r1 ann");
        MainActivityNew m = home();
        ((Toolbar) m.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuPublicRooms, 0);
        // The public rooms page shows no row until load more is tapped.
        idle();
        View f = content(m).getView();
        f.findViewById(R.id.loadMore).performClick();
        idle();
        row(f.findViewById(R.id.freeRoomsRecyclerView), 0).performClick();
        Intent i = next(m);
        FreeRoomDetail a = open(FreeRoomDetail.class, i);
        // The detail page labels each field and shows the code as "Quix-r1".
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("Room: Physics r1", "Quix-r1", "Description: Waves", "Creator: Ann")));
        Button join = a.findViewById(R.id.joinBtn);
        assertEquals("Join Room", join.getText().toString());
        join.performClick();
        // the page closes only once its progress dialog is gone
        for (int k = 0; k < 20 && !a.isFinishing(); k++) shadowOf(Looper.getMainLooper()).runOneTask();
        // The progress dialog is already gone when the page finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertEquals("Room Joined Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Physics r1", get("UserQuizRoom/" + uid + "/Quiz/r1").get("quizRoomName"));
        assertTrue(a.isFinishing());

        // The same intent, reopened after joining, now offers "View Room". The paid "yes" it
        // passes on matches QuizRoom, since the PublicRooms entry has no paid field.
        a = open(FreeRoomDetail.class, i);
        join = a.findViewById(R.id.joinBtn);
        assertEquals("View Room", join.getText().toString());
        join.performClick();
        idle();
        Intent n = next(a);
        assertEquals(JoinedRoomsQuizList.class.getName(), n.getComponent().getClassName());
        assertEquals(Arrays.asList("r1", "Physics r1", "yes"),
                Arrays.asList(n.getStringExtra("room_id"), n.getStringExtra("room_name"), n.getStringExtra("paid")));
    }
}
