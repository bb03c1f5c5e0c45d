/*
 * A dialog that builds one multiple-choice question from five text fields and a radio group, and
 * adds it under the quiz named by the room_id and quiz_id arguments. All fields are validated
 * together; then the checked radio button decides which option's text becomes the answer. The
 * button stays disabled while the write runs. On success the dialog closes; on failure the button
 * is enabled again.
 */
package com.norvitra.quix.dialogbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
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
 * Adds one question with options A to D to QuizRoom/{room_id}/QuizList/{quiz_id}/Questions.
 * The answer is stored as the text of the chosen right option.
 */
public class QuizDialogBox extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_quiz, container, false);
        final String room_id = getArguments().getString("room_id");
        final String quiz_id = getArguments().getString("quiz_id");

        // The order matters: index 0 is the question and indexes 1 to 4 are options A to D. Both
        // the answer choice and the stored keys index this array.
        final EditText[] fields = {v.findViewById(R.id.dialogQuestion), v.findViewById(R.id.dialogOptionA),
                v.findViewById(R.id.dialogOptionB), v.findViewById(R.id.dialogOptionC), v.findViewById(R.id.dialogOptionD)};
        final RadioGroup rightOption = v.findViewById(R.id.dialogRightOption);
        final Button addBtn = v.findViewById(R.id.dialogAddQuestion);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] text = new String[fields.length];
                boolean ok = true;
                // Every field is checked, so all blank ones get an error in one tap, not just the
                // first.
                for (int i = 0; i < fields.length; i++) {
                    text[i] = fields[i].getText().toString().trim();
                    if (text[i].isEmpty()) {
                        fields[i].setError("Required");
                        ok = false;
                    }
                }
                int checked = rightOption.getCheckedRadioButtonId();
                if (!ok) {
                    return;
                }
                // A missing right option is reported only once all five fields are filled.
                if (checked == View.NO_ID) {
                    Toast.makeText(getContext(), "Select the right option", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The answer is the option's text, not its letter. Example: with rightC checked
                // and option C set to "Paris", the answer is "Paris". Any checked id other than A,
                // B or C falls to option D.
                String answer = checked == R.id.rightA ? text[1] : checked == R.id.rightB ? text[2]
                        : checked == R.id.rightC ? text[3] : text[4];

                Map<String, Object> ques = new HashMap<>();
                ques.put("question", text[0]);
                ques.put("option_a", text[1]);
                ques.put("option_b", text[2]);
                ques.put("option_c", text[3]);
                ques.put("option_d", text[4]);
                ques.put("answer", answer);

                // Disabled while the add is in flight, so a double tap does not add the question
                // twice.
                addBtn.setEnabled(false);
                // add gives the question an automatic document id.
                FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList")
                        .document(quiz_id).collection("Questions").add(ques)
                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                if (task.isSuccessful()) {
                                    dismiss();
                                } else {
                                    addBtn.setEnabled(true);
                                    Toast.makeText(getContext(), "Question not added, try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        return v;
    }
}
