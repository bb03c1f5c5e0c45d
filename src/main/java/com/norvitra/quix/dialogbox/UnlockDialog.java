package com.norvitra.quix.dialogbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.norvitra.quix.R;

/**
 * Shown for a locked quiz (room_id, quiz_id) of a paid room. It only explains how access is had:
 * the room's admin adds the user's email to the room's free users. It unlocks nothing.
 */
public class UnlockDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_unlock, container, false);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        TextView message = v.findViewById(R.id.unlockMessage);
        message.setText("This quiz is locked. In a paid room only the first two quizzes are open.\n\n"
                + "Ask the room's admin to add your email" + (user != null ? " (" + user.getEmail() + ")" : "")
                + " to the room's free users, then open the room again from your joined rooms.");
        v.findViewById(R.id.unlockOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
