/*
 * Tests for a room's notes: the owner adds notes through a dialog, and both the owner and joined
 * screens list them filtered by room. Tapping a row opens the note's URL, and the owner can delete
 * a note. owner seeds room r1 and opens CreatedRoomsQuizList on it, addDialog opens the add dialog
 * from the notes tab, and notes lays out a tab's list. The second test checks that a blank title
 * or URL is refused before anything is written.
 */
package com.norvitra.quix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.activities.JoinedRoomsQuizList;
import com.norvitra.quix.created_rooms_fragment.CreatedChatBox;
import com.norvitra.quix.created_rooms_fragment.CreatedNotesFragment;
import com.norvitra.quix.created_rooms_fragment.CreatedQuizFragment;
import com.norvitra.quix.joined_rooms_fragment.NotesFragment;

import org.junit.Test;

import java.util.List;

/** Job 14: notes add, list (owner and joined side), open and delete. */
public class NotesTest extends AppTest {

    /**
     * Signs the owner in and seeds room r1 before starting the screen, because the screen reads
     * the room id and name from its extras.
     */
    private CreatedRoomsQuizList owner() {
        signIn("ann@x.org", "Ann");
        put("QuizRoom/r1", "quizRoomName", "Physics", "userName", "Ann", "desc", "d", "password", "pw");
        return start(CreatedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics");
    }

    private static View addDialog(CreatedRoomsQuizList a) {
        // The dialog is looked up by its fragment tag "Info Dialog". Its decor view is returned so
        // fields inside the dialog window can be typed into and clicked.
        click(tab(a, CreatedNotesFragment.class), R.id.addNotes);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Info Dialog");
        assertTrue(d.getDialog().isShowing());
        return d.getDialog().getWindow().getDecorView();
    }

    private static RecyclerView notes(View tab) { return laid(tab.findViewById(R.id.notes_list)); }

    @Test
    public void addListOpenAndDeleteNotes() throws Exception {
        CreatedRoomsQuizList a = owner();
        // the chat tab destroys the notes view and the quizzes tab builds a new one
        tab(a, 2, CreatedChatBox.class);
        // Expects a single active watch on "notes" after the view was destroyed and rebuilt, so
        // the old view's listener must have been dropped.
        tab(a, 1, CreatedQuizFragment.class);
        assertEquals(1, watching("notes"));
        // This note belongs to room r2. It must show up in the store but never in r1's list.
        put("notes/other", "title", "Other room", "url", "https://o.org", "room_id", "r2");
        View d = addDialog(a);
        type(d, R.id.noteTitle, "Lens notes");
        type(d, R.id.noteUrl, "https://notes.org/lens");
        click(d, R.id.addNoteBtn);
        List<QueryDocumentSnapshot> n = docs("notes");
        assertEquals(2, n.size());
        // The order of the documents is not fixed, so the added note is whichever one is not
        // "other".
        QueryDocumentSnapshot added = n.get(0).getId().equals("other") ? n.get(1) : n.get(0);
        assertEquals("r1", added.getString("room_id"));
        assertEquals("https://notes.org/lens", added.getString("url"));
        RecyclerView rv = notes(tab(a, CreatedNotesFragment.class));
        // Two notes are stored but only one row is shown, which proves the list is filtered by
        // room_id.
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("Lens notes", texts(row).get(0));

        // A second user opens the same room from the joined side, with paid set to "no".
        signIn("bo@x.org", "Bo");
        JoinedRoomsQuizList j = start(JoinedRoomsQuizList.class, "room_id", "r1", "room_name", "Physics", "paid", "no");
        ((TabLayout) j.findViewById(R.id.maintab)).getTabAt(2).view.performClick();
        // Tapping the tab switches pages; idling lets the notes fragment load its list.
        idle();
        RecyclerView jr = notes(tab(j, NotesFragment.class));
        assertEquals(1, jr.getAdapter().getItemCount());
        View jrow = jr.getChildAt(0);
        // On the joined side a row shows only the title, with no delete control that carries text.
        assertEquals(List.of("Lens notes"), texts(jrow));
        // A tap on the row opens the stored URL with a VIEW intent.
        jrow.performClick();
        Intent view = next(j);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://notes.org/lens"), view.getData());

        // This row was laid out on the owner screen earlier and still responds. A tap opens the
        // same URL there too.
        row.performClick();
        assertEquals(Uri.parse("https://notes.org/lens"), next(a).getData());
        // Deleting removes the note from both the list and the store, while the r2 note is left
        // alone.
        row.findViewById(R.id.deleteNote).performClick();
        idle();
        assertEquals(0, notes(tab(a, CreatedNotesFragment.class)).getAdapter().getItemCount());
        assertEquals("other", docs("notes").get(0).getId());
        assertEquals(1, docs("notes").size());
    }

    @Test
    public void emptyTitleOrUrlIsRefused() {
        CreatedRoomsQuizList a = owner();
        View d = addDialog(a);
        // With the title left empty, the title field gets an error and nothing is saved.
        type(d, R.id.noteUrl, "https://notes.org");
        click(d, R.id.addNoteBtn);
        assertNotNull(((EditText) d.findViewById(R.id.noteTitle)).getError());
        type(d, R.id.noteTitle, "T");
        // A URL made only of a space is refused too, so whitespace counts as empty.
        type(d, R.id.noteUrl, " ");
        click(d, R.id.addNoteBtn);
        assertNotNull(((EditText) d.findViewById(R.id.noteUrl)).getError());
        assertTrue(docs("notes").isEmpty());
    }
}
