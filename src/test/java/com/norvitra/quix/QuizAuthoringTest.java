/*
 * Tests for writing quizzes. CreateQuiz checks its form and writes a QuizList document, either
 * pending for questions to be added or filled at once from a question bank. QuizQuestions adds
 * questions through a dialog, deletes them and submits them. On submit, the questions are packed
 * into the quiz document and its condition moves from "pending" to "ok". The helpers seed a room
 * (room), a pending quiz (questions) and one filled add-question dialog (addQuestion). The
 * remaining tests cover refused reads and writes, recycled list rows and when the question list
 * listens for changes.
 */
package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.norvitra.quix.activities.CreateCertificate;
import com.norvitra.quix.activities.CreateQuiz;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.QuizQuestions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Jobs 10 (create a quiz, question bank) and 11 (add, delete, submit questions). */
public class QuizAuthoringTest extends AppTest {

    /**
     * Setting a spinner's selection only queues its listener, so idling runs it before the next
     * step reads the chosen value.
     */
    static void pick(Activity a, int spinner, int pos) { ((Spinner) a.findViewById(spinner)).setSelection(pos); idle(); }

    /**
     * The uid is returned because question banks are stored under UserQuizRoom/<uid>.
     */
    private String room() {
        String uid = signIn("ann@x.org", "Ann");
        put("QuizRoom/r1", "quizRoomName", "Physics", "userName", "Ann", "desc", "d", "password", "pw");
        return uid;
    }

    @Test
    public void createQuizFromTheRoomOpensItsQuestions() {
        room();
        CreatedRoomsQuizList list = start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics");
        click(list, R.id.createQuizButton);
        Intent go = next(list);
        assertEquals(CreateQuiz.class.getName(), go.getComponent().getClassName());
        CreateQuiz a = open(CreateQuiz.class, go);
        type(a, R.id.createQuizTitle, "Optics");
        type(a, R.id.createQuizDesc, "Lenses");
        // Timer position 3 is stored as "5 min" and level position 2 as "Medium", as the
        // assertions below show.
        pick(a, R.id.createTimerSpinner, 3);
        pick(a, R.id.createLevelSpinner, 2);
        // The settings toggle shows the type spinner. Position 1 there is stored as "One-By-One",
        // and checking checkBox stores shareAnswer as "yes".
        click(a, R.id.setting);
        assertEquals(View.VISIBLE, a.findViewById(R.id.createTypeSpinner).getVisibility());
        pick(a, R.id.createTypeSpinner, 1);
        click(a, R.id.checkBox);
        click(a, R.id.createQuizBtn);

        List<QueryDocumentSnapshot> q = docs("QuizRoom/r1/QuizList");
        assertEquals(1, q.size());
        Map<String, Object> m = q.get(0).getData();
        assertEquals("Optics", m.get("name"));
        assertEquals("Lenses", m.get("desc"));
        assertEquals("5 min", m.get("timer"));
        assertEquals("Medium", m.get("level"));
        // A quiz created without a bank starts "pending", and its questions are added on the next
        // screen.
        assertEquals("pending", m.get("condition"));
        assertEquals("One-By-One", m.get("type"));
        assertEquals("yes", m.get("shareAnswer"));
        Intent n = next(a);
        assertEquals(QuizQuestions.class.getName(), n.getComponent().getClassName());
        assertEquals("r1", n.getStringExtra("room_id"));
        // The quiz_id extra must be the id the store generated, so QuizQuestions writes under the
        // same quiz.
        assertEquals(q.get(0).getId(), n.getStringExtra("quiz_id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void questionBankQuizIsReadyAndOffersACertificate() {
        String uid = room();
        // Only Waves has a name. Draft, which has none, is expected to stay out of the bank
        // spinner.
        put("UserQuizRoom/" + uid + "/QuestionBank/Waves", "name", "Waves", "questions", "1 poiuytrewq Q? qwertyuiop ");
        put("UserQuizRoom/" + uid + "/QuestionBank/Draft", "questions", "no name");
        CreateQuiz a = start(CreateQuiz.class, "room_id", "r1");
        type(a, R.id.createQuizTitle, "Bank quiz");
        type(a, R.id.createQuizDesc, "From bank");
        pick(a, R.id.createTimerSpinner, 1);
        pick(a, R.id.createLevelSpinner, 1);
        click(a, R.id.checkBoxQuestionBank);
        assertEquals(View.VISIBLE, a.findViewById(R.id.questionBankLinearLayout).getVisibility());
        Spinner banks = a.findViewById(R.id.selectQuestionBankSpinner);
        // There are two entries: Waves at index 1 and an entry at index 0 that is not a bank.
        // Leaving 0 selected gives the "Select Question Bank" toast.
        assertEquals(2, banks.getAdapter().getCount());
        assertEquals(2, banks.getCount());
        assertEquals("Waves", banks.getAdapter().getItem(1));

        click(a, R.id.createQuizBtn);
        assertEquals("Select Question Bank", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.selectQuestionBankSpinner, 1);
        // A question count of 0 is refused, and no quiz is written.
        type(a, R.id.totalQuestionNo, "0");
        click(a, R.id.createQuizBtn);
        assertEquals("Enter valid number", ShadowToast.getTextOfLatestToast());
        assertTrue(docs("QuizRoom/r1/QuizList").isEmpty());

        type(a, R.id.totalQuestionNo, "1");
        click(a, R.id.createQuizBtn);
        List<QueryDocumentSnapshot> q = docs("QuizRoom/r1/QuizList");
        assertEquals(1, q.size());
        // A quiz built from a bank is "ok" straight away. It copies the bank's question text as
        // is, stores the count as "1" and the timer at position 1 as "1 min".
        assertEquals("ok", q.get(0).getString("condition"));
        assertEquals("1 poiuytrewq Q? qwertyuiop ", q.get(0).getString("question"));
        assertEquals("1", q.get(0).getString("question_no"));
        assertEquals("1 min", q.get(0).getString("timer"));
        // The settings toggle was never opened, so no type field is written.
        assertNull(q.get(0).get("type"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the certificate prompt opens CreateCertificate for the new quiz
        // id.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent n = next(a);
        assertEquals(CreateCertificate.class.getName(), n.getComponent().getClassName());
        assertEquals(q.get(0).getId(), n.getStringExtra("quiz_id"));
    }

    @Test
    public void emptyFieldsAndPlaceholdersAreRefused() {
        room();
        CreateQuiz a = start(CreateQuiz.class, "room_id", "r1");
        // Each click stops at the first invalid field, in this order: title, description, level,
        // timer. Spinners left untouched put the error on their matching text fields.
        click(a, R.id.createQuizBtn);
        assertNotNull(((EditText) a.findViewById(R.id.createQuizTitle)).getError());
        type(a, R.id.createQuizTitle, "T");
        click(a, R.id.createQuizBtn);
        assertNotNull(((EditText) a.findViewById(R.id.createQuizDesc)).getError());
        type(a, R.id.createQuizDesc, "D");
        click(a, R.id.createQuizBtn);
        assertNotNull(((EditText) a.findViewById(R.id.createLevel)).getError());
        pick(a, R.id.createLevelSpinner, 3);
        click(a, R.id.createQuizBtn);
        assertNotNull(((EditText) a.findViewById(R.id.createTimer)).getError());
        assertTrue(docs("QuizRoom/r1/QuizList").isEmpty());
        assertNull(next(a));
        pick(a, R.id.createTimerSpinner, 1);
        // With writes to the quiz list refused, the create click should show the connection toast,
        // close its progress dialog and start nothing.
        db().refused.add("QuizRoom/r1/QuizList");
        click(a, R.id.createQuizBtn);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(a));
    }

    private QuizQuestions questions() {
        room();
        // The quiz is seeded as "pending" so that submitting questions can move it to "ok".
        put("QuizRoom/r1/QuizList/q1", "name", "Optics", "level", "Easy", "desc", "d", "timer", "1 min", "condition", "pending");
        return start(QuizQuestions.class, "room_id", "r1", "quiz_id", "q1");
    }

    /** Fills the add-question dialog and taps its add button; returns the dialog's view. */
    private static View addQuestion(QuizQuestions a, String question, int right, String... options) {
        click(a, R.id.addQuestion);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View d = dialog.getWindow().getDecorView();
        type(d, R.id.dialogQuestion, question);
        int[] opts = {R.id.dialogOptionA, R.id.dialogOptionB, R.id.dialogOptionC, R.id.dialogOptionD};
        // Four options must be passed. Fewer causes an index error, and more are ignored.
        for (int k = 0; k < 4; k++) type(d, opts[k], options[k]);
        ((RadioButton) d.findViewById(right)).setChecked(true);
        // The chosen RadioButton is set before the add button is clicked, so validation sees a
        // right option.
        click(d, R.id.dialogAddQuestion);
        return d;
    }

    @Test
    public void addDeleteAndSubmitQuestions() {
        QuizQuestions a = questions();
        addQuestion(a, "Speed of light?", R.id.rightC, "1", "2", "3e8", "4");
        // A valid add closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second question is written straight to the store. It reaches the list through the live
        // query, not through the dialog.
        put("QuizRoom/r1/QuizList/q1/Questions/z", "question", "Zero?", "option_a", "0", "option_b", "1", "option_c", "2", "option_d", "3", "answer", "0");

        RecyclerView rv = laid(a.findViewById(R.id.questionList));
        assertEquals(2, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Q. Speed of light?", text(row, R.id.QuizQuestions));
        assertTrue(texts(row).contains("3e8"));
        Map<String, Object> added = docs("QuizRoom/r1/QuizList/q1/Questions").get(0).getData();
        // The stored answer is the text of the chosen option, "3e8" for rightC, not the option's
        // letter.
        assertEquals("3e8", added.get("answer"));

        // Deleting a row removes the question from the adapter and from the Questions collection.
        row.findViewById(R.id.deleteQuestion).performClick();
        idle();
        assertEquals(1, laid(rv).getAdapter().getItemCount());
        assertEquals(1, docs("QuizRoom/r1/QuizList/q1/Questions").size());

        click(a, R.id.submitQuestion);
        // The submit flow goes on through the alert's negative button. It is expected to mark the
        // quiz "ok" and return to the room's quiz list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Map<String, Object> quiz = get("QuizRoom/r1/QuizList/q1");
        assertEquals("ok", quiz.get("condition"));
        // This is the exact packed text for the one remaining question. Any change to the field
        // order or separators in the packing breaks this assertion.
        assertEquals("1 poiuytrewq Zero? poiuytrewq 0 poiuytrewq 1 poiuytrewq 2 poiuytrewq 3 poiuytrewq A poiuytrewq empty poiuytrewq  qwertyuiop ", quiz.get("question"));
        assertEquals(CreatedRoomsQuizList.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void questionListListensOnlyWhileShown() {
        room();
        put("QuizRoom/r1/QuizList/q1/Questions/z", "question", "Zero?", "option_a", "0", "option_b", "1", "option_c", "2", "option_d", "3", "answer", "0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QuizQuestions.class).putExtra("room_id", "r1").putExtra("quiz_id", "q1");
        // setup runs the activity through create, start and resume, so the question list is
        // attached before the first check.
        ActivityController<QuizQuestions> c = Robolectric.buildActivity(QuizQuestions.class, i).setup();
        idle();
        RecyclerView rv = c.get().findViewById(R.id.questionList);
        RecyclerView.Adapter<?> first = rv.getAdapter();
        assertEquals(1, first.getItemCount());
        // After stop and restart the old adapter is emptied and a new one holds the live data.
        // Stopping the listener and attaching it again must each happen on their own lifecycle
        // steps.
        c.pause().stop().restart().start().resume();
        idle();
        assertEquals(0, first.getItemCount());
        assertEquals(1, rv.getAdapter().getItemCount());
        // After destroy the current adapter is emptied as well, so no listener outlives the
        // activity.
        c.pause().stop().destroy();
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void reusedRowsAndFailedReadsAndSave() {
        QuizQuestions a = questions();
        String qs = "QuizRoom/r1/QuizList/q1/Questions/";
        // Question p has a picture and z has none. They are used to test how a recycled row
        // handles its picture view.
        put(qs + "p", "question", "Pic?", "option_a", "a", "option_b", "b", "option_c", "c", "option_d", "d", "answer", "a", "pic", "file:///p.jpg");
        put(qs + "z", "question", "Zero?", "option_a", "0", "option_b", "1", "option_c", "2", "option_d", "3", "answer", "0");
        RecyclerView rv = laid(a.findViewById(R.id.questionList));
        idle();
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, vis(row.itemView, R.id.questionPic));
        // Binding the same holder again to the row with no picture must hide the picture view.
        // Otherwise a reused row would keep showing the old picture.
        rv.getAdapter().bindViewHolder(row, 1);
        idle();
        assertEquals(View.GONE, vis(row.itemView, R.id.questionPic));

        // With the Questions read refused, submitting should show the connection toast and do
        // nothing else.
        db().refused.add("QuizRoom/r1/QuizList/q1/Questions");
        rv.getAdapter().bindViewHolder(row, 0);
        click(a, R.id.submitQuestion);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        db().refused.clear();
        // With the quiz list write refused, the confirmed submit shows "Got some Error" and stays
        // on the screen.
        db().refused.add("QuizRoom/r1/QuizList");
        click(a, R.id.submitQuestion);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Got some Error", ShadowToast.getTextOfLatestToast());
        assertNull(next(a));
    }

    @Test
    public void emptyQuestionAndEmptyQuizAreRefused() {
        QuizQuestions a = questions();
        // An empty question gets a field error and is not saved.
        View d = addQuestion(a, "", R.id.rightA, "a", "b", "c", "d");
        assertNotNull(((EditText) d.findViewById(R.id.dialogQuestion)).getError());
        type(d, R.id.dialogQuestion, "Q");
        ((RadioGroup) d.findViewById(R.id.dialogRightOption)).clearCheck();
        click(d, R.id.dialogAddQuestion);
        assertEquals("Select the right option", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(docs("QuizRoom/r1/QuizList/q1/Questions").isEmpty());

        // Submitting with no questions is refused. The quiz stays "pending" and gets no question
        // field.
        click(a, R.id.submitQuestion);
        assertEquals("No questions added", ShadowToast.getTextOfLatestToast());
        assertEquals("pending", get("QuizRoom/r1/QuizList/q1").get("condition"));
        assertNull(get("QuizRoom/r1/QuizList/q1").get("question"));
    }
}
