/*
 * Exercises the certificate designer for quiz q1 of room r1: filling its fields, attaching images
 * through the system chooser, saving the design onto the quiz document, reloading it and resetting
 * it. Real spinner selection is switched on before each test and off after it, so the designer's
 * spinner callback fires only on a real change, as on a device. pickImage answers the chooser the
 * designer started with a content Uri whose stream yields the PNG bytes. This lets the tests check
 * that the stored logo file holds exactly those bytes.
 */
package com.norvitra.quix;

import static com.norvitra.quix.QuizAuthoringTest.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvitra.quix.activities.CreateCertificate;
import com.norvitra.quix.activities.CreatedRoomsQuizList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Job 12: certificate design save/reset with an image upload. */
public class CertificateDesignTest extends AppTest {
    /**
     * Every test reads and writes this one quiz document.
     */
    static final String QUIZ = "QuizRoom/r1/QuizList/q1";
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /** A device's spinner calls back only when the selection changes (the loader relies on it). */
    @Before
    public void realSpinner() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }

    @After
    public void shadowSpinner() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

    private static CreateCertificate designer() {
        return start(CreateCertificate.class, "room_id", "r1", "quiz_id", "q1");
    }

    /** The image picker hands back a Uri of the picked image. */
    private static void pickImage(Activity a, int result) {
        // The Uri's stream is registered with the content resolver before the result is delivered,
        // so the designer can read it while handling the result.
        Uri picked = Uri.parse("content://gallery/images/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(PNG));
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(a).receiveResult(chooser, result, new Intent().setData(picked));
        idle();
    }

    @Test
    public void saveWithLogoThenReloadAndReset() throws Exception {
        put(QUIZ, "name", "Optics", "condition", "ok");
        CreateCertificate a = designer();
        // Spinner position 1 is saved as c_type "Golden Template", as asserted below.
        pick(a, R.id.certificateSpinner, 1);
        type(a, R.id.collegeSchoolName, "North School");
        type(a, R.id.description, "for taking part");
        type(a, R.id.authorityName1, "Dean");
        click(a, R.id.logoLayout);
        pickImage(a, Activity.RESULT_OK);
        click(a, R.id.saveCertificate);

        Map<String, Object> m = get(QUIZ);
        assertEquals("North School", m.get("c_school"));
        assertEquals("for taking part", m.get("c_description"));
        assertEquals("Dean", m.get("c_auth_name_1"));
        // The blank second authority is stored as "none". No c_sign1 is written, because only the
        // logo was picked.
        assertEquals("none", m.get("c_auth_name_2"));
        assertEquals("Golden Template", m.get("c_type"));
        assertNull(m.get("c_sign1"));
        // c_logo holds a file Uri ending in r1/quiz/q1/c_logo.jpg, and the file it points to holds
        // the picked bytes unchanged.
        Uri logo = Uri.parse((String) m.get("c_logo"));
        assertEquals("file", logo.getScheme());
        assertTrue(logo.getPath().endsWith("r1/quiz/q1/c_logo.jpg"));
        assertArrayEquals(PNG, Files.readAllBytes(new File(logo.getPath()).toPath()));
        assertEquals("Certificate Added Successfully", ShadowToast.getTextOfLatestToast());
        // A successful save starts CreatedRoomsQuizList for the same room.
        Intent n = next(a);
        assertEquals(CreatedRoomsQuizList.class.getName(), n.getComponent().getClassName());
        assertEquals("r1", n.getStringExtra("room_id"));

        // A fresh designer loads the saved design back: the spinner at position 1 and the text
        // fields filled.
        CreateCertificate b = designer();
        idle();
        assertEquals(1, ((Spinner) b.findViewById(R.id.certificateSpinner)).getSelectedItemPosition());
        assertEquals("North School", text(b, R.id.collegeSchoolName));
        assertEquals("Dean", text(b, R.id.authorityName1));

        // Reset empties the form and removes every c_ field from the quiz document, but other
        // fields such as name stay.
        click(b, R.id.resetCertificate);
        assertEquals("Reset Successful", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(b, R.id.collegeSchoolName));
        assertEquals("", text(b, R.id.description));
        m = get(QUIZ);
        for (String k : new String[]{"c_school", "c_description", "c_logo", "c_auth_name_1", "c_auth_name_2", "c_type"})
            assertNull(k, m.get(k));
        assertEquals("Optics", m.get("name"));
    }

    @Test
    public void emptySchoolCancelledPickAndMissingQuizAreNotSaved() throws Exception {
        put(QUIZ, "name", "Optics");
        CreateCertificate a = designer();
        type(a, R.id.description, "text");
        // An empty school name sets an error on that field, and nothing is written.
        click(a, R.id.saveCertificate);
        assertNotNull(((EditText) a.findViewById(R.id.collegeSchoolName)).getError());
        assertNull(get(QUIZ).get("c_description"));

        type(a, R.id.collegeSchoolName, "S");
        click(a, R.id.authSign1Linear);
        // A cancelled pick stores no signature. With the spinner untouched, the saved type is
        // "Ocean Template", and the save still starts the next screen.
        pickImage(a, Activity.RESULT_CANCELED);
        click(a, R.id.saveCertificate);
        assertEquals("Ocean Template", get(QUIZ).get("c_type"));
        assertNull(get(QUIZ).get("c_sign1"));
        assertNotNull(next(a));

        // With the quiz document deleted, the save fails: the error toast shows, the document is
        // not recreated and no screen is started.
        doc(QUIZ).delete();
        idle();
        click(a, R.id.logoLayout);
        pickImage(a, Activity.RESULT_OK);
        click(a, R.id.saveCertificate);
        assertEquals("Got some Error", ShadowToast.getTextOfLatestToast());
        assertNull(get(QUIZ));
        assertNull(next(a));
    }
}
