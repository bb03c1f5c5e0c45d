/*
 * Robolectric tests drive LoginActivity through a simulated Google account picker, and
 * UserPreferenceActivity through its category checkboxes. After each run they check the Firebase
 * Users document, the toasts, the stored preference set and the next activity started. Each test
 * seeds Firebase state or preferences before it starts a screen, because the screens read that
 * state when they open. The shared helper pick clicks sign-in, answers the picker and then idles,
 * so the auth result and any write have finished before the assertions read them.
 */
package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.norvitra.quix.activities.LoginActivity;
import com.norvitra.quix.activities.MainActivityNew;
import com.norvitra.quix.activities.UserPreferenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/** Jobs 1 (start and sign in) and 2 (category preferences). */
public class LoginTest extends AppTest {

    /** Taps the sign-in button and answers the account picker. */
    private static LoginActivity pick(int result, Intent data) {
        // The activity is started fresh, so every call to pick gets its own picker intent to
        // answer.
        LoginActivity a = start(LoginActivity.class);
        a.findViewById(R.id.googleSignInBtn).performClick();
        // The click has to start an intent with the Google sign-in action; otherwise the assertion
        // below fails before any result is fed back.
        Intent picker = next(a);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", picker.getAction());
        // receiveResult hands the chosen result and data back to the activity as the answer to the
        // picker intent it started.
        shadowOf(a).receiveResult(picker, result, data);
        idle();
        return a;
    }

    @Test
    public void signInCreatesUserAndOpensMain() {
        LoginActivity a = pick(Activity.RESULT_OK, account("ann@x.org", "Ann Lee"));
        // A successful pick leaves a signed-in user. That user's uid keys the Users document the
        // activity is expected to create.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = get("Users/" + uid);
        assertEquals("Ann Lee", user.get("name"));
        assertEquals("ann@x.org", user.get("email"));
        // The activity that follows sign-in must be the main screen, and finishing the login
        // screen keeps it off the back stack.
        assertEquals(MainActivityNew.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelledSignInStaysWithMessage() {
        // A cancelled picker delivers null data, so the activity must cope with a missing account
        // as well as the failure code.
        LoginActivity a = pick(Activity.RESULT_CANCELED, null);
        assertEquals("Sign in failed, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A null next intent means nothing was started, so the user stays on the login screen.
        assertNull(next(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void returningUserKeepsProfileAndSkipsLogin() {
        String uid = signIn("ann@x.org", "Ann Lee");
        // The mobile field is stored before sign-in. It is checked again afterwards, so a second
        // sign-in must not overwrite fields already on an existing Users document.
        put("Users/" + uid, "name", "Ann Lee", "email", "ann@x.org", "mobile", "123");
        FirebaseAuth.getInstance().signOut();
        pick(Activity.RESULT_OK, account("ann@x.org", "Ann Lee"));
        assertEquals("123", get("Users/" + uid).get("mobile"));

        // When a user is still signed in, a freshly built LoginActivity forwards to the main
        // screen on its own, with no tap.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivityNew.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void preferencesSavedAndMainOpened() {
        put("Category/c1", "name", "History", "status", "public");
        put("Category/c2", "name", "Science", "status", "public");
        put("Category/c3", "name", "Arts", "status", "public");
        // History is stored as a preference before the screen opens, so its checkbox is expected
        // to start checked.
        prefs("History");
        UserPreferenceActivity a = start(UserPreferenceActivity.class);
        GridLayout grid = a.findViewById(R.id.pref_layout);
        // The checkboxes appear in the order the categories were written: c1, c2, c3.
        assertEquals(Arrays.asList("History", "Science", "Arts"), texts(grid));
        assertTrue(((CheckBox) grid.getChildAt(0)).isChecked());
        assertFalse(((CheckBox) grid.getChildAt(1)).isChecked());
        // Science is checked once. Arts is checked and then unchecked, so the saved set should
        // hold History and Science only.
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        grid.getChildAt(2).performClick();
        a.findViewById(R.id.continueBtn).performClick();
        // The saved selection lands in the "UserData" shared preferences under the key "userPre",
        // as a set of category names.
        assertEquals(new HashSet<>(Arrays.asList("History", "Science")),
                RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE).getStringSet("userPre", null));
        assertEquals("Preferences Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityNew.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
