/*
 * Drives a member through a three-question quiz to the result screen, then checks the two screens
 * reached from it: the answer sheet and the certificate. The private result helper seeds quiz q1
 * through TakeQuizTest and patches any extra quiz fields. It then answers every question with
 * option A and returns the opened ResultActivity, so each test starts from the same answers. sheet
 * lays the answer list out on a tall screen, and color reads one option's background in the row
 * whose question ends with a given suffix. Results are read from toasts, view visibility and the
 * files written to storage.
 */
package com.norvitra.quix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvitra.quix.activities.AnswerSheet;
import com.norvitra.quix.activities.GetCertificate;
import com.norvitra.quix.activities.ResultActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Job 18: the answer sheet with its search, and the certificate. */
public class AnswerSheetTest extends AppTest {

    /** Takes quiz q1 one by one, picking option A each time, and opens the result screen. */
    private ResultActivity result(Object... quizFields) {
        TakeQuizTest.member();
        TakeQuizTest.quiz("q1", "Easy", "5 min", "One-By-One");
        TakeQuizTest.picture("q1");
        // quizFields holds name/value pairs read two at a time, and each pair overwrites one field
        // of the stored quiz before it starts; for example ("shareAnswer", "yes") makes the answer
        // sheet button show on the result screen.
        for (int k = 0; k < quizFields.length; k += 2) doc("QuizRoom/r1/QuizList/q1").update(Map.of((String) quizFields[k], quizFields[k + 1]));
        QuizTestNew q = open(QuizTestNew.class, TakeQuizTest.startFromDetails("q1"));
        // Three rounds of pick A then next answer every question, and the last next ends the quiz;
        // idle lets that finish before the started activity is read.
        for (int k = 0; k < 3; k++) {
            q.findViewById(R.id.optionA).performClick();
            q.findViewById(R.id.btn_next).performClick();
        }
        idle();
        // next(q) is the intent QuizTestNew started when the quiz ended, and it is opened as the
        // result screen.
        return open(ResultActivity.class, next(q));
    }

    static RecyclerView sheet(AnswerSheet a) {
        // Laying the list out on a 6000-pixel-tall screen gives every row of a short sheet a view
        // holder, which color needs.
        return laid(a.findViewById(R.id.quizTest));
    }

    /** Background color of an option of the row whose question ends with q. */
    static int color(RecyclerView rv, String q, int id) {
        // Rows are matched by question suffix, not position, so the checks hold whatever the row
        // order; a row that was not laid out has no view holder, so rv must come from sheet.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            if (text(v, R.id.QuizQuestions).endsWith(q)) return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
        }
        // No row matched, so the failure names the missing question suffix.
        throw new AssertionError(q);
    }

    @Test
    public void answerSheetMarksAnswersAndSearchFiltersQuestions() {
        ResultActivity r = result("shareAnswer", "yes");
        assertEquals(View.VISIBLE, vis(r.getWindow().getDecorView(), R.id.answerSheet));
        r.findViewById(R.id.answerSheet).performClick();
        idle();
        Intent i = opens(AnswerSheet.class, next(r));
        AnswerSheet a = open(AnswerSheet.class, i);
        int green = a.getColor(R.color.green_light_faint), red = a.getColor(R.color.red_light_faint), white = a.getColor(R.color.white);
        RecyclerView rv = sheet(a);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Every pick was A. Italy's picked A is marked red on its inner view and the right option
        // B is green. France's A was right, so its outer option is green and its inner view stays
        // white.
        assertEquals(red, color(rv, "Italy?", R.id.innerOptionA));
        assertEquals(green, color(rv, "Italy?", R.id.optionB));
        assertEquals(white, color(rv, "France?", R.id.innerOptionA));
        assertEquals(green, color(rv, "France?", R.id.optionA));
        assertEquals(View.GONE, TakeQuizTest.recycled(rv));

        SearchView search = a.findViewById(R.id.searchView);
        // The search ignores case: "i" and then "ITALY" narrow the list to the Italy row. That row
        // keeps its number Q2 and its colors, so filtering keeps each row's original index and
        // answer.
        search.setQuery("i", false);
        idle();
        search.setQuery("ITALY", false);
        idle();
        rv = sheet(a);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Q2. Capital of Italy?", text(rv.getChildAt(0), R.id.QuizQuestions));
        assertEquals(green, color(rv, "Italy?", R.id.optionB));
        // A query that matches no question ("bern") brings back all three rows instead of an empty
        // list.
        search.setQuery("bern", false);
        idle();
        assertEquals(3, sheet(a).getAdapter().getItemCount());
    }

    @Test
    public void unsharedAnswersStayHiddenAndTheStoredSheetShowsRightOptions() {
        ResultActivity r = result();
        // Without shareAnswer, the result screen hides the answer sheet button. AnswerSheet,
        // opened directly with quiz_id and room_id extras, still builds all three rows from stored
        // data.
        assertEquals(View.GONE, vis(r.getWindow().getDecorView(), R.id.answerSheet));
        AnswerSheet a = start(AnswerSheet.class, "quiz_id", "q1", "room_id", "r1");
        RecyclerView rv = sheet(a);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Opened this way, Norway's right option C is green and option A stays white.
        assertEquals(a.getColor(R.color.green_light_faint), color(rv, "Norway?", R.id.optionC));
        assertEquals(a.getColor(R.color.white), color(rv, "Norway?", R.id.optionA));
        assertEquals(View.GONE, TakeQuizTest.recycled(rv));
    }

    @Test
    public void certificateShowsTheUsersNameAndSavesAnImage() throws Exception {
        // These certificate fields are written onto the quiz; c_auth_name_2 set to "none" is
        // expected to hide the second authority name. The participant name asserted below is not
        // one of these fields.
        ResultActivity r = result("c_type", "Ocean Template", "c_school", "City School", "c_auth_name_1", "Dr. Ada", "c_auth_name_2", "none");
        r.findViewById(R.id.certificate).performClick();
        idle();
        Intent i = opens(GetCertificate.class, next(r));
        View g = open(GetCertificate.class, i).getWindow().getDecorView();
        assertEquals("Kim Lee", text(g, R.id.particiapntName));
        assertEquals("City School", text(g, R.id.collegeSchoolName));
        assertEquals("Dr. Ada", text(g, R.id.authorityName1));
        assertEquals(View.GONE, vis(g, R.id.authorityName2));
        assertEquals(View.VISIBLE, vis(g, R.id.saveCertificate));

        g.findViewById(R.id.saveCertificate).performClick();
        idle();
        assertEquals("Certificate Saved Successfully", ShadowToast.getTextOfLatestToast());
        // The saved file is found in the external storage root by its quix_ prefix and .jpeg
        // suffix. Exactly one must exist, its name must hold no colon, and its bytes must exceed
        // 100 and start with the JPEG start-of-image marker.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("quix_") && n.endsWith(".jpeg"));
        assertEquals(1, saved.length);
        assertFalse(saved[0].getName().contains(":"));
        byte[] b = Files.readAllBytes(saved[0].toPath());
        assertTrue(b.length > 100 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8);

        // storage the app cannot write to: no success is claimed
        File dir = Environment.getExternalStorageDirectory();
        // Deleting the saved file and the directory, then creating a plain file at the directory's
        // path, makes any write under it fail, so the next save must report failure.
        assertTrue(saved[0].delete() && dir.delete() && dir.createNewFile());
        g.findViewById(R.id.saveCertificate).performClick();
        idle();
        assertEquals("Certificate not saved, try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quizWithoutCertificateSaysSo() {
        TakeQuizTest.member();
        TakeQuizTest.quiz("q1", "Easy", "5 min", null);
        // This test writes no certificate fields onto the quiz. GetCertificate, opened directly
        // with the room and quiz ids, must toast that none exists and hide the save button.
        GetCertificate g = start(GetCertificate.class, "room_id", "r1", "quiz_id", "q1");
        assertEquals("No certificate found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, vis(g.getWindow().getDecorView(), R.id.saveCertificate));
    }
}
