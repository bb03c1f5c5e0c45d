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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.android.gms.tasks.Task;
import com.norvitra.quix.activities.CreateCertificate;
import com.norvitra.quix.activities.CreateQuiz;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.QuizQuestions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 10 (create a quiz, question bank) and 11 (add, delete, submit questions). */
public class QuizAuthoringTest extends AppTest {

    static void type(View root, int id, String s) { ((EditText) root.findViewById(id)).setText(s); }

    static void click(View root, int id) { root.findViewById(id).performClick(); idle(); }

    static void pick(Activity a, int spinner, int pos) { ((Spinner) a.findViewById(spinner)).setSelection(pos); idle(); }

    static List<QueryDocumentSnapshot> docs(String path) {
        int k = path.lastIndexOf('/');
        Task<QuerySnapshot> t = (k < 0 ? db().collection(path) : doc(path.substring(0, k)).collection(path.substring(k + 1))).get();
        idle();
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : t.getResult()) out.add(d);
        return out;
    }

    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static Intent ids(Class<?> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    private String room() {
        String uid = signIn("ann@x.org", "Ann");
        put("QuizRoom/r1", "quizRoomName", "Physics", "userName", "Ann", "desc", "d", "password", "pw");
        return uid;
    }

    @Test
    public void createQuizFromTheRoomOpensItsQuestions() {
        room();
        CreatedRoomsQuizList list = start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics");
        click(list.getWindow().getDecorView(), R.id.createQuizButton);
        Intent go = next(list);
        assertEquals(CreateQuiz.class.getName(), go.getComponent().getClassName());
        CreateQuiz a = open(CreateQuiz.class, go);
        View v = a.getWindow().getDecorView();
        type(v, R.id.createQuizTitle, "Optics");
        type(v, R.id.createQuizDesc, "Lenses");
        pick(a, R.id.createTimerSpinner, 3);
        pick(a, R.id.createLevelSpinner, 2);
        click(v, R.id.setting);
        assertEquals(View.VISIBLE, a.findViewById(R.id.createTypeSpinner).getVisibility());
        pick(a, R.id.createTypeSpinner, 1);
        click(v, R.id.checkBox);
        click(v, R.id.createQuizBtn);

        List<QueryDocumentSnapshot> q = docs("QuizRoom/r1/QuizList");
        assertEquals(1, q.size());
        Map<String, Object> m = q.get(0).getData();
        assertEquals("Optics", m.get("name"));
        assertEquals("Lenses", m.get("desc"));
        assertEquals("5 min", m.get("timer"));
        assertEquals("Medium", m.get("level"));
        assertEquals("pending", m.get("condition"));
        assertEquals("One-By-One", m.get("type"));
        assertEquals("yes", m.get("shareAnswer"));
        Intent n = next(a);
        assertEquals(QuizQuestions.class.getName(), n.getComponent().getClassName());
        assertEquals("r1", n.getStringExtra("room_id"));
        assertEquals(q.get(0).getId(), n.getStringExtra("quiz_id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void questionBankQuizIsReadyAndOffersACertificate() {
        String uid = room();
        put("UserQuizRoom/" + uid + "/QuestionBank/Waves", "name", "Waves", "questions", "1 poiuytrewq Q? qwertyuiop ");
        put("UserQuizRoom/" + uid + "/QuestionBank/Draft", "questions", "no name");
        CreateQuiz a = open(CreateQuiz.class, ids(CreateQuiz.class, "room_id", "r1"));
        View v = a.getWindow().getDecorView();
        type(v, R.id.createQuizTitle, "Bank quiz");
        type(v, R.id.createQuizDesc, "From bank");
        pick(a, R.id.createTimerSpinner, 1);
        pick(a, R.id.createLevelSpinner, 1);
        click(v, R.id.checkBoxQuestionBank);
        assertEquals(View.VISIBLE, a.findViewById(R.id.questionBankLinearLayout).getVisibility());
        Spinner banks = a.findViewById(R.id.selectQuestionBankSpinner);
        assertEquals(2, banks.getAdapter().getCount());
        assertEquals("Waves", banks.getAdapter().getItem(1));

        click(v, R.id.createQuizBtn);
        assertEquals("Select Question Bank", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.selectQuestionBankSpinner, 1);
        type(v, R.id.totalQuestionNo, "0");
        click(v, R.id.createQuizBtn);
        assertEquals("Enter valid number", ShadowToast.getTextOfLatestToast());
        assertTrue(docs("QuizRoom/r1/QuizList").isEmpty());

        type(v, R.id.totalQuestionNo, "1");
        click(v, R.id.createQuizBtn);
        List<QueryDocumentSnapshot> q = docs("QuizRoom/r1/QuizList");
        assertEquals(1, q.size());
        assertEquals("ok", q.get(0).getString("condition"));
        assertEquals("1 poiuytrewq Q? qwertyuiop ", q.get(0).getString("question"));
        assertEquals("1", q.get(0).getString("question_no"));
        assertEquals("1 min", q.get(0).getString("timer"));
        assertNull(q.get(0).get("type"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent n = next(a);
        assertEquals(CreateCertificate.class.getName(), n.getComponent().getClassName());
        assertEquals(q.get(0).getId(), n.getStringExtra("quiz_id"));
    }

    @Test
    public void emptyFieldsAndPlaceholdersAreRefused() {
        room();
        CreateQuiz a = open(CreateQuiz.class, ids(CreateQuiz.class, "room_id", "r1"));
        View v = a.getWindow().getDecorView();
        click(v, R.id.createQuizBtn);
        assertNotNull(((EditText) a.findViewById(R.id.createQuizTitle)).getError());
        type(v, R.id.createQuizTitle, "T");
        click(v, R.id.createQuizBtn);
        assertNotNull(((EditText) a.findViewById(R.id.createQuizDesc)).getError());
        type(v, R.id.createQuizDesc, "D");
        click(v, R.id.createQuizBtn);
        assertNotNull(((EditText) a.findViewById(R.id.createLevel)).getError());
        pick(a, R.id.createLevelSpinner, 3);
        click(v, R.id.createQuizBtn);
        assertNotNull(((EditText) a.findViewById(R.id.createTimer)).getError());
        assertTrue(docs("QuizRoom/r1/QuizList").isEmpty());
        assertNull(next(a));
    }

    private QuizQuestions questions() {
        room();
        put("QuizRoom/r1/QuizList/q1", "name", "Optics", "level", "Easy", "desc", "d", "timer", "1 min", "condition", "pending");
        return open(QuizQuestions.class, ids(QuizQuestions.class, "room_id", "r1", "quiz_id", "q1"));
    }

    private static View addDialog(QuizQuestions a) {
        click(a.getWindow().getDecorView(), R.id.addQuestion);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    @Test
    public void addDeleteAndSubmitQuestions() {
        QuizQuestions a = questions();
        View d = addDialog(a);
        type(d, R.id.dialogQuestion, "Speed of light?");
        type(d, R.id.dialogOptionA, "1");
        type(d, R.id.dialogOptionB, "2");
        type(d, R.id.dialogOptionC, "3e8");
        type(d, R.id.dialogOptionD, "4");
        ((RadioButton) d.findViewById(R.id.rightC)).setChecked(true);
        click(d, R.id.dialogAddQuestion);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        put("QuizRoom/r1/QuizList/q1/Questions/z", "question", "Zero?", "option_a", "0", "option_b", "1", "option_c", "2", "option_d", "3", "answer", "0");

        RecyclerView rv = laidOut(a.findViewById(R.id.questionList));
        assertEquals(2, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Q. Speed of light?", ((TextView) row.findViewById(R.id.QuizQuestions)).getText().toString());
        assertTrue(texts(row).contains("3e8"));
        Map<String, Object> added = docs("QuizRoom/r1/QuizList/q1/Questions").get(0).getData();
        assertEquals("3e8", added.get("answer"));

        row.findViewById(R.id.deleteQuestion).performClick();
        idle();
        assertEquals(1, laidOut(rv).getAdapter().getItemCount());
        assertEquals(1, docs("QuizRoom/r1/QuizList/q1/Questions").size());

        click(a.getWindow().getDecorView(), R.id.submitQuestion);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Map<String, Object> quiz = get("QuizRoom/r1/QuizList/q1");
        assertEquals("ok", quiz.get("condition"));
        assertEquals("1 poiuytrewq Zero? poiuytrewq 0 poiuytrewq 1 poiuytrewq 2 poiuytrewq 3 poiuytrewq A poiuytrewq empty poiuytrewq  qwertyuiop ", quiz.get("question"));
        assertEquals(CreatedRoomsQuizList.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void emptyQuestionAndEmptyQuizAreRefused() {
        QuizQuestions a = questions();
        View d = addDialog(a);
        type(d, R.id.dialogOptionA, "a");
        type(d, R.id.dialogOptionB, "b");
        type(d, R.id.dialogOptionC, "c");
        type(d, R.id.dialogOptionD, "d");
        ((RadioButton) d.findViewById(R.id.rightA)).setChecked(true);
        click(d, R.id.dialogAddQuestion);
        assertNotNull(((EditText) d.findViewById(R.id.dialogQuestion)).getError());
        type(d, R.id.dialogQuestion, "Q");
        ((RadioGroup) d.findViewById(R.id.dialogRightOption)).clearCheck();
        click(d, R.id.dialogAddQuestion);
        assertEquals("Select the right option", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(docs("QuizRoom/r1/QuizList/q1/Questions").isEmpty());

        click(a.getWindow().getDecorView(), R.id.submitQuestion);
        assertEquals("No questions added", ShadowToast.getTextOfLatestToast());
        assertEquals("pending", get("QuizRoom/r1/QuizList/q1").get("condition"));
        assertNull(get("QuizRoom/r1/QuizList/q1").get("question"));
    }
}
