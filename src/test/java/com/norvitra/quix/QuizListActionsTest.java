/*
 * Tests for the per-quiz popup menu on the room's quiz list: deleting a quiz along with its
 * questions and results, the results table and its .xls share, and the certificate entry. They
 * also cover what a tap on a row opens for ready and pending quizzes. room seeds one "ok" quiz
 * with one question and one result, and quizMenu opens the first row's popup and runs one item.
 * alert finds the confirmation dialog by its message, because the room's hint dialogs may be
 * showing at the same time.
 */
package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.activities.AnswerSheet;
import com.norvitra.quix.activities.CreateCertificate;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.QuizQuestions;
import com.norvitra.quix.activities.ShowResult;
import com.norvitra.quix.created_rooms_fragment.CreatedQuizFragment;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/** Job 13: quiz list actions (delete, results table and .xls share, certificate, opening a quiz). */
public class QuizListActionsTest extends AppTest {

    /**
     * The quiz is seeded as "ok", with one question and one result, so every menu action has data
     * to act on.
     */
    private CreatedRoomsQuizList room() {
        signIn("ann@x.org", "Ann");
        put("QuizRoom/r1", "quizRoomName", "Physics", "userName", "Ann", "desc", "d", "password", "pw", "user_id", "u");
        put("QuizRoom/r1/QuizList/q1", "name", "Optics", "level", "Easy", "desc", "d", "timer", "1 min", "condition", "ok");
        put("QuizRoom/r1/QuizList/q1/Questions/a", "question", "Q?", "answer", "x");
        put("QuizRoom/r1/QuizList/q1/Results/u1", "roll", "7", "name", "Bo", "marks", "3", "email", "bo@x.org");
        return start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics");
    }

    /**
     * The quiz tab's list is laid out so rows can be fetched by position.
     */
    private static RecyclerView quizzes(CreatedRoomsQuizList a) {
        return laid(tab(a, CreatedQuizFragment.class).findViewById(R.id.list_recyclerView));
    }

    /** The shown alert with this message (the room's first-run hints may show too). */
    static AlertDialog alert(String message) {
        // Only showing AlertDialogs are matched, so hint dialogs that were closed earlier are
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return (AlertDialog) d;
        // The test fails at once if no showing alert has this message.
        throw new AssertionError("no dialog " + message);
    }

    private static void quizMenu(CreatedRoomsQuizList a, int item) {
        // The row's deleteQuiz button opens the popup. performIdentifierAction then runs the
        // chosen item, and idling finishes its work.
        quizzes(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteQuiz).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        p.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void deleteQuizRemovesItsQuestionsAndResults() {
        CreatedRoomsQuizList a = room();
        // Each row title is prefixed with "Quiz : ".
        assertEquals("Quiz : Optics", texts(quizzes(a).getChildAt(0)).get(0));
        // The first menu item is delete. After confirming, the quiz document, its Questions and
        // its Results are all removed, and the row disappears.
        quizMenu(a, R.id.menu1);
        alert("Are you sure you want to delete ?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(get("QuizRoom/r1/QuizList/q1"));
        assertTrue(docs("QuizRoom/r1/QuizList/q1/Questions").isEmpty());
        assertTrue(docs("QuizRoom/r1/QuizList/q1/Results").isEmpty());
        assertEquals(0, quizzes(a).getAdapter().getItemCount());
    }

    @Test
    public void deleteQuizWhileItsQuestionsCannotBeRead() {
        CreatedRoomsQuizList a = room();
        // With the Questions read refused, the results are still cleared and the row still goes
        // away.
        db().refused.add("QuizRoom/r1/QuizList/q1/Questions");
        quizMenu(a, R.id.menu1);
        alert("Are you sure you want to delete ?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(docs("QuizRoom/r1/QuizList/q1/Results").isEmpty());
        assertEquals(0, quizzes(a).getAdapter().getItemCount());
    }

    @Test
    public void resultsTableAndXlsShare() throws Exception {
        CreatedRoomsQuizList a = room();
        // The second menu item opens ShowResult for this quiz.
        quizMenu(a, R.id.menu2);
        Intent go = next(a);
        assertEquals(ShowResult.class.getName(), go.getComponent().getClassName());
        ShowResult r = open(ShowResult.class, go);
        List<String> table = texts(r.findViewById(R.id.legacy_table_view));
        // The header row comes first, then one row per result. Missing mobile and school values
        // are shown as "NA".
        assertEquals(List.of("Roll No", "Name", "Marks", "Email", "Mobile", "College/School", "7", "Bo", "3", "bo@x.org", "NA", "NA"), table);

        click(r, R.id.shareResult);
        // The file is named after the room, "Physics" + ".xls", and is written to the app's files
        // directory.
        File xls = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Physics.xls");
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls))) {
            // Sheet row 2 holds the single result, with the name in column 1, the marks in column
            // 2 and "NA" for the missing mobile in column 4.
            Row row = wb.getSheet("Quiz Result").getRow(2);
            assertEquals("Bo", row.getCell(1).getStringCellValue());
            assertEquals("3", row.getCell(2).getStringCellValue());
            assertEquals("NA", row.getCell(4).getStringCellValue());
        }
        // Sharing starts a chooser wrapping ACTION_SEND, whose stream is a content URI for the
        // same file.
        Intent chooser = next(r);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.norvitra.quix/files/Physics.xls"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // results that cannot be read leave the table out
        db().refused.add("QuizRoom/r1/QuizList/q1/Results");
        // Opening results again from the same intent, with the read refused, gives an empty table.
        assertTrue(texts(open(ShowResult.class, go).findViewById(R.id.legacy_table_view)).isEmpty());
    }

    @Test
    public void certificateEntryAndRowTaps() {
        CreatedRoomsQuizList a = room();
        // The third menu item opens CreateCertificate with both the quiz and room ids.
        quizMenu(a, R.id.menu3);
        Intent c = next(a);
        assertEquals(CreateCertificate.class.getName(), c.getComponent().getClassName());
        assertEquals("q1", c.getStringExtra("quiz_id"));
        assertEquals("r1", c.getStringExtra("room_id"));

        // A tap on an "ok" quiz opens AnswerSheet.
        quizzes(a).getChildAt(0).performClick();
        idle();
        assertEquals(AnswerSheet.class.getName(), next(a).getComponent().getClassName());

        // The pending quiz q0 is expected at row 0 of a freshly started screen. It is marked "!!
        // Pending !!", and a tap opens QuizQuestions so questions can be added.
        put("QuizRoom/r1/QuizList/q0", "name", "Draft", "level", "Hard", "desc", "d", "condition", "pending");
        CreatedRoomsQuizList b = start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics");
        View row = quizzes(b).getChildAt(0);
        assertTrue(texts(row).contains("!! Pending !!"));
        row.performClick();
        idle();
        Intent q = next(b);
        assertEquals(QuizQuestions.class.getName(), q.getComponent().getClassName());
        assertEquals("q0", q.getStringExtra("quiz_id"));
    }
}
