package com.norvitra.quix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Base of the app's tests: what a device does (providers, account picker) and Firestore helpers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    @Before
    public void device() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norvitra.quix.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norvitra.quix.firebaseinitprovider");
        FirebaseAuth.getInstance().signOut();
    }

    /** The account picker's result intent for a Google account. */
    public static Intent account(String email, String name) {
        return new Intent().putExtra("email", email).putExtra("displayName", name);
    }

    /** Signs a returning user in, as the sign-in service would; returns the uid. */
    public static String signIn(String email, String name) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(email + "|" + name, null));
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    /** The document at a slash path such as "QuizRoom/r1/QuizList/q1". */
    public static DocumentReference doc(String path) {
        String[] p = path.split("/");
        DocumentReference d = db().collection(p[0]).document(p[1]);
        for (int i = 2; i < p.length; i += 2) d = d.collection(p[i]).document(p[i + 1]);
        return d;
    }

    /** Writes a document from key/value pairs, as the owner or another user would. */
    public static void put(String path, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        doc(path).set(m);
        idle();
    }

    /** Reads a document's data (null when it does not exist). */
    public static Map<String, Object> get(String path) {
        Task<DocumentSnapshot> t = doc(path).get();
        idle();
        return t.getResult().exists() ? t.getResult().getData() : null;
    }

    public static <T extends Activity> T start(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /** Every shown text under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static String screen(Activity a) {
        return String.join(" | ", texts(a.getWindow().getDecorView()));
    }

    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
