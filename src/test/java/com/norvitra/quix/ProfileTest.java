/*
 * Tests for UserProfile, reached from the main screen's profile menu item: switching between edit
 * and save, writing the Users document, and signing out back to the login screen. profile stores a
 * preference, opens the main screen and follows the intent the menu starts. edit toggles the form
 * into edit mode, types new values and saves. The second test covers saving when the user has no
 * Users document.
 */
package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.norvitra.quix.activities.LoginActivity;
import com.norvitra.quix.activities.MainActivityNew;
import com.norvitra.quix.activities.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** Job 19: profile edit/save and sign-out (UserProfile, opened from MainActivityNew's menu). */
public class ProfileTest extends AppTest {

    /**
     * A category preference is stored before the main screen opens. UserProfile is then built from
     * the exact intent the menu item started, so any extras it carries are kept.
     */
    private static UserProfile profile() {
        prefs("Science");
        MainActivityNew main = home();
        menu(main, R.id.menuProfile);
        Intent i = next(main);
        assertEquals(UserProfile.class.getName(), i.getComponent().getClassName());
        return open(UserProfile.class, i);
    }

    /**
     * The same button switches modes. The first click turns it into "Save" and enables the fields,
     * the second saves and turns it back into "Edit" with the fields disabled again.
     */
    private static void edit(UserProfile p, String name, String school) {
        Button b = p.findViewById(R.id.profileupdateInfo);
        b.performClick();
        assertEquals("Save", b.getText().toString());
        assertTrue(p.findViewById(R.id.profileName).isEnabled());
        type(p, R.id.profileName, name);
        type(p, R.id.schoolCollege, school);
        type(p, R.id.mobileNumber, "555");
        b.performClick();
        // Idling lets the asynchronous write finish before the mode and the stored fields are
        // checked.
        idle();
        assertEquals("Edit", b.getText().toString());
        assertFalse(p.findViewById(R.id.profileName).isEnabled());
    }

    @Test
    public void editSaveAndSignOut() {
        String uid = signIn("ann@x.org", "Ann Lee");
        put("Users/" + uid, "name", "Ann Lee", "email", "ann@x.org");
        UserProfile p = profile();
        assertEquals("Ann Lee", text(p, R.id.profileName));
        assertEquals("ann@x.org", text(p, R.id.profileEmail));
        edit(p, "Annie", "Hill School");
        Map<String, Object> u = get("Users/" + uid);
        // The typed name is written to "username". The "name" field keeps the Google account name,
        // "Ann Lee".
        assertEquals("Annie", u.get("username"));
        assertEquals("Hill School", u.get("school"));
        assertEquals("555", u.get("mobile"));
        assertEquals("Ann Lee", u.get("name"));
        assertEquals("Annie", text(p, R.id.profileName));

        // Logging out clears the Firebase user, starts LoginActivity and finishes the profile
        // screen.
        p.findViewById(R.id.logout).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent login = next(p);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(p.isFinishing());
        // Because no user is signed in now, the login screen started from that intent stays put
        // and shows its sign-in button.
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNull(next(l));
        assertTrue(l.findViewById(R.id.googleSignInBtn).isShown());
    }

    @Test
    public void saveWithoutUsersDocWritesNothing() {
        String uid = signIn("bob@x.org", "Bob");
        UserProfile p = profile();
        // With no Users document for this uid, saving must not create one, and the name field
        // shows the sign-in name "Bob" again.
        edit(p, "Bobby", "Vale");
        assertNull(get("Users/" + uid));
        assertEquals("Bob", text(p, R.id.profileName));
    }
}
