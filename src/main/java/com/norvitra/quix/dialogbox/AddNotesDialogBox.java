/*
 * A dialog that collects a note title and link and checks that neither is blank. It then adds a
 * document with title, url and room_id, under an automatic id, to the notes collection. The room
 * id comes from the fragment arguments, so the caller must set room_id before showing the dialog.
 * The dialog closes only after the write succeeds.
 */
package com.norvitra.quix.dialogbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a note (title and link) of the room room_id to the "notes" collection.
 */
public class AddNotesDialogBox extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_notes, container, false);
        // Arguments holding room_id are required; without a Bundle, getArguments returns null and
        // this line throws.
        final String room_id = getArguments().getString("room_id");
        final EditText title = v.findViewById(R.id.noteTitle);
        final EditText url = v.findViewById(R.id.noteUrl);
        final Button addBtn = v.findViewById(R.id.addNoteBtn);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes input of only spaces count as empty. The title is checked first,
                // so at most one error shows per tap.
                String titleText = title.getText().toString().trim();
                String urlText = url.getText().toString().trim();
                if (titleText.isEmpty()) {
                    title.setError("Required");
                    return;
                }
                if (urlText.isEmpty()) {
                    url.setError("Required");
                    return;
                }
                Map<String, Object> note = new HashMap<>();
                note.put("title", titleText);
                note.put("url", urlText);
                note.put("room_id", room_id);
                // Disabling the button while the add runs stops a second tap from writing a
                // duplicate note; a failure enables it again.
                addBtn.setEnabled(false);
                FirebaseFirestore.getInstance().collection("notes").add(note)
                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                if (task.isSuccessful()) {
                                    // The dialog closes only on success, so the typed text is kept
                                    // for a retry after a failure.
                                    dismiss();
                                } else {
                                    addBtn.setEnabled(true);
                                    Toast.makeText(getContext(), "Note not added, try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        return v;
    }
}
