/*
 * Runs quiz taking end to end under Robolectric. Each test seeds a signed-in member, room r1 and
 * one or more quizzes, then starts them from DeatilsActivity's button. It answers through the list
 * screen QuizTest or the stepwise QuizTestNew and checks the ResultActivity intent, the stored
 * Results and the leaderboard entry. The helpers share the QS table, so right() can pick the
 * correct option for any shown question. idle() follows writes and clicks so that posted work
 * settles before each assertion.
 */
package com.norvitra.quix;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.activities.DeatilsActivity;
import com.norvitra.quix.activities.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 17: taking a quiz in list form (QuizTest) and one by one (QuizTestNew), up to the result. */
public class TakeQuizTest extends AppTest {

    /**
     * Each row holds a question, its four options and the letter of the right option, so changing
     * a letter changes every expected score.
     */
    static final String[][] QS = {
            {"Capital of France?", "Paris", "Rome", "Oslo", "Bern", "A"},
            {"Capital of Italy?", "Paris", "Rome", "Oslo", "Bern", "B"},
            {"Capital of Norway?", "Paris", "Rome", "Oslo", "Bern", "C"}};

    /**
     * Returns the signed-in uid, which the tests use to build the Results and leaderboard paths.
     */
    static String member() {
        String uid = signIn("kim@x.com", "Kim Lee");
        // The saved result takes roll R7 from userinfo and name kim from username, while the
        // leaderboard keeps the full name.
        put("Users/" + uid, "name", "Kim Lee", "email", "kim@x.com", "username", "kim", "userinfo", "R7", "mobile", "555", "school", "PS");
        // Room r1 belongs to the id "owner", not to this member.
        put("QuizRoom/r1", "quizRoomName", "Geo", "userName", "Olga", "desc", "d", "password", "pw", "user_id", "owner");
        return uid;
    }

    /** A ready quiz whose question field is as QuizQuestions writes it. */
    static void quiz(String id, String level, String timer, String type) {
        String s = "";
        // Row 0 becomes "1 poiuytrewq Capital of France? poiuytrewq Paris … poiuytrewq A
        // poiuytrewq empty poiuytrewq  qwertyuiop ": number, question, options and answer joined
        // by the first separator, then the picture slot "empty", then the second separator closing
        // the question.
        for (int i = 0; i < QS.length; i++) s += (i + 1) + " poiuytrewq " + String.join(" poiuytrewq ", QS[i]) + " poiuytrewq empty poiuytrewq " + " qwertyuiop ";
        put("QuizRoom/r1/QuizList/" + id, "name", "Capitals", "desc", "Europe", "level", level, "condition", "ok", "timer", timer, "question", s);
        // type is written only when given, so with null it stays absent and the quiz opens in
        // QuizTest, while "One-By-One" routes to QuizTestNew.
        if (type != null) doc("QuizRoom/r1/QuizList/" + id).update(Map.of("type", type));
        idle();
    }

    /** DeatilsActivity as JoinedQuizAdapter opens it; returns what its start button starts. */
    static Intent startFromDetails(String quiz) {
        DeatilsActivity d = start(DeatilsActivity.class, "quiz_id", quiz, "room_id", "r1");
        // The three QS rows must show as the count 3.
        assertEquals("Capitals 3", text(d, R.id.detailTitle) + " " + text(d, R.id.details_questions));
        d.findViewById(R.id.details_Button).performClick();
        idle();
        // The result is null when the button refuses to start, which the details test relies on.
        return next(d);
    }

    /** Gives a quiz's France question a picture. */
    static void picture(String id) {
        String s = (String) get("QuizRoom/r1/QuizList/" + id).get("question");
        // replaceFirst touches only the first "empty", which is France's, so the other two
        // questions stay without a picture.
        doc("QuizRoom/r1/QuizList/" + id).update(Map.of("question", s.replaceFirst("empty", "file:///pic.png")));
        idle();
    }

    /** Binds the row showing a picture to a question without one, as scrolling recycles rows; returns its picture's visibility. */
    @SuppressWarnings("unchecked")
    static int recycled(RecyclerView rv) {
        RecyclerView.ViewHolder pic = null;
        int plain = -1;
        // After the loop, pic is the last row showing a picture and plain the last position
        // without one, so the quiz needs at least one of each.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (vis(h.itemView, R.id.questionPic) == View.VISIBLE) pic = h; else plain = i;
        }
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(pic, plain);
        // Binding the pictured holder to a plain question must hide the picture again instead of
        // keeping the old image.
        return vis(pic.itemView, R.id.questionPic);
    }

    /** Index of the right option of a shown question. */
    static int right(String question) {
        // For "…Capital of Norway?" the answer "C" gives 'C' - 'A' = 2. endsWith lets a number
        // prefix stand before the question, and any text not in QS fails the test.
        for (String[] q : QS) if (question.endsWith(q[0])) return q[5].charAt(0) - 'A';
        throw new AssertionError(question);
    }

    @Test
    public void listFormQuizIsAnsweredSubmittedAndScored() {
        String uid = member();
        quiz("q1", "Easy", "5 min", null);
        picture("q1");
        String s = (String) get("QuizRoom/r1/QuizList/q1").get("question");
        // The renamed Norway question no longer ends with QS's text, so right() cannot match it,
        // and the loop below treats it apart.
        doc("QuizRoom/r1/QuizList/q1").update(Map.of("question", s.replace("Norway?", "Norway (1, 2, 3, 4)?")));
        Intent i = opens(QuizTest.class, startFromDetails("q1"));

        QuizTest q = open(QuizTest.class, i);
        RecyclerView rv = laid(q.findViewById(R.id.quizTest));
        assertEquals(3, rv.getAdapter().getItemCount());
        int[] opt = {R.id.optionAimageView, R.id.optionBimageView, R.id.optionCimageView, R.id.optionDimageView};
        for (int k = 0; k < 3; k++) {
            View row = rv.findViewHolderForAdapterPosition(k).itemView;
            String question = text(row, R.id.QuizQuestions);
            assertTrue(question, question.endsWith("?"));
            // Norway gets option D, which is wrong, so two of the three answers are right.
            row.findViewById(opt[question.contains("Norway") ? 3 : right(question)]).performClick();
        }
        assertEquals(View.GONE, recycled(rv));
        q.findViewById(R.id.quizSubmit).performClick();
        idle();
        Intent r = opens(ResultActivity.class, next(q));
        assertEquals("2", r.getStringExtra("marks"));
        assertEquals("3", r.getStringExtra("totalQ"));
        assertEquals(Map.of("roll", "R7", "name", "kim", "marks", "2", "email", "kim@x.com", "mobile", "555", "school", "PS"),
                get("QuizRoom/r1/QuizList/q1/Results/" + uid));
        // The quiz document gains a field named by the uid, set to "ok".
        assertEquals("ok", get("QuizRoom/r1/QuizList/q1").get(uid));

        ResultActivity res = open(ResultActivity.class, r);
        // 2 * 100 / 3 rounds down to 66, which is shown here and stored as the leaderboard points.
        assertEquals("66 %", text(res, R.id.resultMarks));
        assertEquals("2", text(res, R.id.result_correct_ans));
        assertEquals("1", text(res, R.id.result_wrong));
        assertEquals(Map.of("points", "66", "name", "Kim Lee", "email", "kim@x.com", "q1", "ok"), get("leaderboard/" + uid));
    }

    @Test
    public void oneByOneQuizStepsThroughQuestionsAndAddsToThePoints() {
        String uid = member();
        quiz("q2", "Medium", "5 min", "One-By-One");
        // Earlier points of 50, plus 100 for three right answers, give the 150 checked below, and
        // the q0 entry is kept.
        put("leaderboard/" + uid, "points", "50", "name", "Kim Lee", "email", "kim@x.com", "q0", "ok");
        Intent i = opens(QuizTestNew.class, startFromDetails("q2"));
        QuizTestNew q = open(QuizTestNew.class, i);
        int[] opt = {R.id.optionA, R.id.optionB, R.id.optionC, R.id.optionD};
        for (int k = 0; k < 3; k++) {
            assertEquals((k + 1) + "/3", text(q, R.id.questionno));
            q.findViewById(opt[right(text(q, R.id.question))]).performClick();
            // Only the last question's button reads Submit, so the third click submits.
            if (k == 2) assertEquals("Submit", text(q, R.id.btn_next));
            q.findViewById(R.id.btn_next).performClick();
            idle();
        }
        Intent r = next(q);
        assertEquals("3", r.getStringExtra("marks"));
        assertEquals("3", get("QuizRoom/r1/QuizList/q2/Results/" + uid).get("marks"));

        ResultActivity res = open(ResultActivity.class, r);
        assertEquals("100 %", text(res, R.id.resultMarks));
        assertEquals("150", get("leaderboard/" + uid).get("points"));
    }

    @Test
    public void leavingAHardQuizSubmitsItKeepingTheFirstResultAndPointsAndItsButtonSubmitsOnce() {
        String uid = member();
        quiz("q1", "Hard", "5 min", null);
        quiz("q2", "Hard", "5 min", "One-By-One");
        quiz("q3", "Easy", "5 min", "One-By-One");
        // A prior result of 3 marks and 100 points lets the test check that a later submit changes
        // neither.
        put("QuizRoom/r1/QuizList/q1/Results/" + uid, "marks", "3", "name", "kim");
        put("leaderboard/" + uid, "points", "100", "q1", "ok");

        ActivityController<QuizTest> c = Robolectric.buildActivity(QuizTest.class, startFromDetails("q1")).setup();
        idle();
        c.pause();
        idle();
        Intent r = next(c.get());
        // Pausing the Hard list quiz submits it with 0 marks in the intent, yet the stored 3 marks
        // stay and opening the result leaves the points at 100.
        assertEquals("0", r.getStringExtra("marks"));
        assertEquals("3", get("QuizRoom/r1/QuizList/q1/Results/" + uid).get("marks"));
        assertEquals("ok", get("QuizRoom/r1/QuizList/q1").get(uid));
        open(ResultActivity.class, r);
        assertEquals("100", get("leaderboard/" + uid).get("points"));

        // left before its questions have loaded, a Hard list quiz closes with nothing to mark
        ActivityController<QuizTest> e = Robolectric.buildActivity(QuizTest.class, startFromDetails("q1")).create().start().resume();
        e.pause();
        idle();
        assertTrue(e.get().isFinishing());
        assertNull(next(e.get()));

        for (String quiz : new String[]{"q2", "q3"}) {
            ActivityController<QuizTestNew> n = Robolectric.buildActivity(QuizTestNew.class, startFromDetails(quiz)).setup();
            idle();
            n.pause();
            idle();
            // The Hard stepwise quiz q2 submits on pause, giving a result intent and a stored
            // result, while the Easy q3 does neither.
            assertEquals(quiz.equals("q2"), next(n.get()) != null);
            assertEquals(quiz.equals("q2"), get("QuizRoom/r1/QuizList/" + quiz + "/Results/" + uid) != null);
        }

        // submitted by its button, a Hard quiz opens one result: the finishing screen's pause adds none
        for (String quiz : new String[]{"q1", "q2"}) {
            Class<? extends Activity> form = quiz.equals("q1") ? QuizTest.class : QuizTestNew.class;
            ActivityController<? extends Activity> s = Robolectric.buildActivity(form, startFromDetails(quiz)).setup();
            idle();
            // The list form needs one submit click (k runs from 2 only), the stepwise form three
            // next clicks, one per question.
            for (int k = quiz.equals("q1") ? 2 : 0; k < 3; k++) click(s.get(), quiz.equals("q1") ? R.id.quizSubmit : R.id.btn_next);
            opens(ResultActivity.class, next(s.get()));
            s.pause();
            idle();
            assertNull(next(s.get()));
        }
    }

    @Test
    public void timerRunningOutSubmits() {
        String uid = member();
        quiz("q1", "Easy", "1 min", null);
        quiz("q2", "Easy", "1 min", "One-By-One");
        // k alternates q1 (list) and q2 (stepwise). Rounds 0 and 1 stay in front when time runs
        // out, while rounds 2 and 3 are paused then.
        for (int k = 0; k < 4; k++) {
            String quiz = k % 2 == 0 ? "q1" : "q2";
            Class<? extends Activity> c = quiz.equals("q1") ? QuizTest.class : QuizTestNew.class;
            // the timer starts before the first frame is drawn, so its ticks come on time
            ActivityController<? extends Activity> a = Robolectric.buildActivity(c, startFromDetails(quiz)).create().start().resume();
            idle();
            Activity q = a.visible().get();
            int timer = quiz.equals("q1") ? R.id.quizTimer : R.id.timer;
            // A "1 min" timer first shows 01:00.
            assertEquals("01:00", text(q, timer));
            // the user leaves for a moment and comes back: the quiz goes on
            a.pause().resume();
            idleFor(30000);
            // After 30000 ms half the minute is left and nothing has been submitted.
            assertEquals("00:30", text(q, timer));
            assertNull(next(q));
            // away until the time is up (second round), the quiz is submitted on coming back
            if (k > 1) a.pause();
            // In the first round the last 30 s run out on screen and submit, and in the second the
            // paused quiz waits for resume.
            idleFor(30000);
            if (k > 1) {
                assertNull(next(q));
                a.resume();
                idle();
            }
            opens(ResultActivity.class, next(q));
            // No option was picked, so the stored marks are 0.
            assertEquals("0", get("QuizRoom/r1/QuizList/" + quiz + "/Results/" + uid).get("marks"));
        }
    }

    @Test
    public void unreadableProfileLeavesTheResultUnsavedAndSaysSo() {
        String uid = member();
        quiz("q1", "Easy", "5 min", null);
        quiz("q2", "Easy", "5 min", "One-By-One");
        for (String quiz : new String[]{"q1", "q2"}) {
            Class<? extends Activity> form = quiz.equals("q1") ? QuizTest.class : QuizTestNew.class;
            Activity q = open(form, startFromDetails(quiz));
            // Users reads are refused only for the submit clicks below, and cleared before the
            // next round starts.
            db().refused.add("Users");
            // The reset makes the latest toast the one from this submit.
            ShadowToast.reset();
            for (int k = quiz.equals("q1") ? 2 : 0; k < 3; k++) click(q, quiz.equals("q1") ? R.id.quizSubmit : R.id.btn_next);
            db().refused.clear();
            opens(ResultActivity.class, next(q));
            assertEquals("Result not saved, try again", ShadowToast.getTextOfLatestToast());
            assertNull(get("QuizRoom/r1/QuizList/" + quiz + "/Results/" + uid));
        }
    }

    @Test
    public void detailsStartRefusesUnstartedQuizAndMissingProfile() {
        String uid = member();
        quiz("q1", "Easy", "5 min", null);
        // Setting condition to pending makes the start refuse with a toast.
        doc("QuizRoom/r1/QuizList/q1").update(Map.of("condition", "pending"));
        assertNull(startFromDetails("q1"));
        assertEquals("Test is yet not started", ShadowToast.getTextOfLatestToast());
        // a draft without level, questions or condition shows and refuses its start
        put("QuizRoom/r1/QuizList/q2", "name", "Draft");
        DeatilsActivity d = start(DeatilsActivity.class, "quiz_id", "q2", "room_id", "r1");
        // NA takes the place of the question count when the draft has none.
        assertEquals("Draft NA", text(d, R.id.detailTitle) + " " + text(d, R.id.details_questions));
        ShadowToast.reset();
        click(d, R.id.details_Button);
        assertEquals("Test is yet not started", ShadowToast.getTextOfLatestToast());
        // a ready quiz without level runs as a non-Hard one
        quiz("q3", null, "5 min", null);
        ActivityController<QuizTest> q = Robolectric.buildActivity(QuizTest.class, startFromDetails("q3")).setup();
        idle();
        q.pause();
        // Pausing the level-less quiz submits nothing.
        assertNull(next(q.get()));
        // The profile is put again with just name and email.
        put("Users/" + uid, "name", "Kim Lee", "email", "kim@x.com");
        // quiz() rewrites q1 with condition ok, undoing pending, so the thin profile alone blocks
        // the start.
        quiz("q1", "Easy", "5 min", null);
        assertNull(startFromDetails("q1"));
        assertEquals("Please update your profile first", ShadowToast.getTextOfLatestToast());
    }
}
