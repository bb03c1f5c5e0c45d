/*
 * Shows a bottom sheet with two buttons, each opening its own screen and then closing the sheet:
 * one starts CreateQuizRoom, the other JoinQuiz.
 */
package com.norvitra.quix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvitra.quix.activities.CreateQuizRoom;
import com.norvitra.quix.activities.JoinQuiz;

public class BottomSheetDialog extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves the view unattached, because the fragment adds the
        // returned view to its container itself.
        View v = inflater.inflate(R.layout.bottom_sheet_layout,container,false);

        Button createButton = v.findViewById(R.id.createButton);
        Button joinButton = v.findViewById(R.id.joinButton);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreateQuizRoom.class);
                startActivity(intent);
                // Dismissing after startActivity keeps the sheet from still being open over the
                // earlier screen when the user comes back to it.
                BottomSheetDialog.this.dismiss();
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), JoinQuiz.class);
                startActivity(intent);
                BottomSheetDialog.this.dismiss();
            }
        });

        return v;
    }
}
