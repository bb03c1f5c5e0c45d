/*
 * Shows the room code and password passed in the intent extras room_code and room_pass, and lets
 * the owner share them as plain text through the system chooser.
 */
package com.norvitra.quix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvitra.quix.R;

/**
 * Shows a created room's code and password and shares them with a quix://join/{code}/{pass} link
 * that JoinQuiz opens.
 */
public class QuizCodePassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_code_password);

        ImageView back = findViewById(R.id.imageView4);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final String code = getIntent().getStringExtra("room_code");
        final String pass = getIntent().getStringExtra("room_pass");
        TextView roomCode = findViewById(R.id.roomCodeText);
        TextView roomPass = findViewById(R.id.roomPassText);
        roomCode.setText(code);
        roomPass.setText(pass);

        Button share = findViewById(R.id.shareBtn);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Join my quiz room on Quix\nRoom Code: " + code + "\nPassword: " + pass
                        + "\nquix://join/" + Uri.encode(code) + "/" + Uri.encode(pass));
                // createChooser asks the user to pick the sharing app each time instead of using a
                // default.
                startActivity(Intent.createChooser(intent, "Share room"));
            }
        });
    }
}
