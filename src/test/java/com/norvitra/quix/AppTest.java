package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.provider.FirebaseInitProvider;
import com.norvitra.quix.activities.MainActivityNew;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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

    /** The documents of a collection at a slash path such as "QuizRoom/r1/QuizList". */
    public static List<QueryDocumentSnapshot> docs(String path) {
        int k = path.lastIndexOf('/');
        Task<QuerySnapshot> t = (k < 0 ? db().collection(path) : doc(path.substring(0, k)).collection(path.substring(k + 1))).get();
        idle();
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : t.getResult()) out.add(d);
        return out;
    }

    public static List<String> ids(String path) {
        List<String> out = new ArrayList<>();
        for (QueryDocumentSnapshot d : docs(path)) out.add(d.getId());
        return out;
    }

    public static <T extends Activity> T start(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return open(c, i);
    }

    /** Builds and shows an activity from the intent that starts it. */
    public static <T extends Activity> T open(Class<T> c, Intent i) {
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

    /** Asserts that an intent starts activity c and returns it. */
    public static Intent opens(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Lays a view out on a phone-wide screen tall enough for every row of a short list. */
    public static <T extends View> T laid(T v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
        return v;
    }

    /** Row i of a list, laid out. */
    public static View row(RecyclerView rv, int i) {
        return laid(rv).findViewHolderForAdapterPosition(i).itemView;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static int vis(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    public static void type(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    public static void type(Activity a, int id, String s) {
        type(a.getWindow().getDecorView(), id, s);
    }

    public static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle();
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** The view of the shown fragment of class c. */
    public static View tab(FragmentActivity a, Class<? extends Fragment> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        throw new AssertionError(c + " not shown");
    }

    /** Selects tab i of a room screen and returns its fragment's view. */
    public static View tab(FragmentActivity a, int i, Class<? extends Fragment> c) {
        ((ViewPager) a.findViewById(R.id.tabpager)).setCurrentItem(i);
        idleFor(1000);
        return tab(a, c);
    }

    /** The categories the preference screen saved earlier. */
    public static void prefs(String... names) {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit()
                .putStringSet("userPre", new HashSet<>(Arrays.asList(names))).commit();
    }

    /** MainActivityNew after HomeFragment's delayed loads have run. */
    public static MainActivityNew home() {
        MainActivityNew a = start(MainActivityNew.class);
        idleFor(300);
        return a;
    }

    public static Fragment content(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idleFor(600);
    }

    /** Live listeners on a collection path that the Firestore stand-in still serves. */
    public static int watching(String path) throws Exception {
        Field watches = db().getClass().getDeclaredField("watches"), p = Query.class.getDeclaredField("path");
        watches.setAccessible(true);
        p.setAccessible(true);
        int n = 0;
        for (Object w : (List<?>) watches.get(db())) {
            Method q = w.getClass().getDeclaredMethod("query");
            q.setAccessible(true);
            if (path.equals(p.get(q.invoke(w)))) n++;
        }
        return n;
    }
}
