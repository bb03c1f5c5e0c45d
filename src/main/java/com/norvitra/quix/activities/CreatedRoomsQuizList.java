/*
 * Shows one quiz room that the signed-in user created. The room has a tabbed pager, a heading with
 * the room name, a button that switches the room between public and private, and a button that
 * opens the room's code and password screen. The room id comes in as an intent extra and is also
 * written to the private "RoomName" preferences under "id". onStart reads Firestore: whether a
 * PublicRooms document with the room id exists decides the icon, the label and which confirmation
 * the toggle shows. Making the room public copies fields from the QuizRoom document into
 * PublicRooms, and making it private deletes that copy. After each successful change, onStart is
 * run again so the screen reads the new state.
 */
package com.norvitra.quix.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.created.CreatedPageAdapter;

import java.util.HashMap;
import java.util.Map;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class CreatedRoomsQuizList extends AppCompatActivity {

    /**
     * Set from the "room_id" extra in onCreate, and read again from the intent in onStart and in
     * the info click handler; every Firestore document path here uses it as the document id.
     */
    public String room_id;

    private RecyclerView listView;
    private TextView addQuiz;
    private ProgressBar listProgres;
    private CreatedPageAdapter createdPageAdapter;
    private ImageView roomPrivatePublic;
    private TextView roomStatus;
    private TextView roomInfo;
    private ProgressDialog dialog;

    //created rooms fragments
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    //firebase auth
    private FirebaseAuth mAuth;
    private FirebaseUser currentuser;

    /**
     * Holds the uid only when a user is signed in; otherwise it stays the empty string.
     */
    private String u_id = "";
    private String user_id;
    /**
     * Room password, read asynchronously from the QuizRoom document in onStart; it is null until
     * that read succeeds, so an early tap on the info button passes a null "room_pass".
     */
    private String rPass;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_quiz_list);

        ImageView back = findViewById(R.id.imageView4);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        room_id = intent.getStringExtra("room_id");

        // Persists the current room id in the app-private "RoomName" file under key "id"; apply
        // writes in the background, and each room opened overwrites the previous value.
        SharedPreferences sf = getApplicationContext().getSharedPreferences("RoomName", MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("id", room_id);
        editor.apply();

        //tab layout
        mViewPager = findViewById(R.id.tabpager);
        mTabLayout = findViewById(R.id.maintab);
        // The adapter must be attached before setupWithViewPager, because the TabLayout builds its
        // tabs from the pager's adapter at that moment.
        setUpViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //firebase auth
        mAuth = FirebaseAuth.getInstance();

        roomPrivatePublic = findViewById(R.id.roomPublicPrivate);
        roomStatus = findViewById(R.id.room_status);
        roomInfo = findViewById(R.id.roomInfo);

        currentuser = mAuth.getCurrentUser();

        if (currentuser != null) {
            u_id = currentuser.getUid();
        }

        //Intro app
        showcaseView();

        // Opens on the second page (index 1) rather than the first; this needs the adapter set
        // above.
        mViewPager.setCurrentItem(1);

        String name = intent.getStringExtra("room_name");
        TextView room_heading = findViewById(R.id.room_heading);

        // Names longer than 20 characters are cut to their first 20 plus "...", so a 25-character
        // name shows as 23 characters; a name of exactly 20 is shown whole.
        if (name.length() > 20)
            room_heading.setText(name.substring(0, 20) + "...");
        else
            room_heading.setText(name);

    }

    /**
     * Runs each time the activity comes to the foreground, and is also called directly after a
     * successful public/private change, so every step below must tolerate running again: each pass
     * replaces the progress dialog and reattaches the click listeners.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        room_id = intent.getStringExtra("room_id");
        String name = intent.getStringExtra("room_name");

        // A fresh progress dialog on each pass; the click handlers read the field, so they always
        // use the dialog from the latest pass.
        dialog = new ProgressDialog(CreatedRoomsQuizList.this);
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // A room counts as public exactly when PublicRooms holds a document with the same id; the
        // snapshot captured here also fixes which way the toggle acts until onStart runs again.
        db.collection("PublicRooms").document(room_id)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                if (documentSnapshot.exists()) {
                    roomPrivatePublic.setImageResource(R.drawable.ic_baseline_public_24);
                    roomStatus.setText("Public");
                } else {
                    roomPrivatePublic.setImageResource(R.drawable.ic_baseline_public_off_24);
                    roomStatus.setText("Private");
                }

                // The toggle listener is set only after this lookup succeeds, so on the first pass
                // a tap on the icon does nothing until the result arrives.
                roomPrivatePublic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setTitle("Please wait...");
                        dialog.setMessage("Processing your request");

                        // An existing public copy means the dialog offers to make the room
                        // private; otherwise it offers to make it public.
                        if (documentSnapshot.exists()) {
                            final Dialog confirmDialog = new Dialog(CreatedRoomsQuizList.this);
                            confirmDialog.setContentView(R.layout.custom_dialog);
                            Button yesButton = confirmDialog.findViewById(R.id.btn_yes);
                            Button noButton = confirmDialog.findViewById(R.id.btn_no);
                            TextView textView = confirmDialog.findViewById(R.id.txt_dia);

                            textView.setText("Are you sure you want to make this room Private ?");

                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.show();
                                    // Making the room private only deletes the PublicRooms copy;
                                    // the QuizRoom document is left as it is. On success, onStart
                                    // reads the state again to update the label, while on failure
                                    // both dialogs stay open.
                                    db.collection("PublicRooms").document(room_id).delete()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        roomPrivatePublic.setImageResource(R.drawable.ic_baseline_public_off_24);
                                                        dialog.dismiss();
                                                        confirmDialog.dismiss();
                                                        onStart();
                                                    }
                                                }
                                            });
                                }
                            });
                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    confirmDialog.cancel();
                                }
                            });
                            confirmDialog.show();
                        } else {
                            final Dialog confirmDialog = new Dialog(CreatedRoomsQuizList.this);
                            confirmDialog.setContentView(R.layout.custom_dialog);
                            Button yesButton = confirmDialog.findViewById(R.id.btn_yes);
                            Button noButton = confirmDialog.findViewById(R.id.btn_no);
                            TextView textView = confirmDialog.findViewById(R.id.txt_dia);

                            textView.setText("Are you sure you want to make this room Public ?");

                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.show();
                                    // To make the room public, the QuizRoom document is read first
                                    // so that its fields can be copied; if it does not exist,
                                    // nothing is written and the progress dialog stays on screen.
                                    db.collection("QuizRoom").document("" + room_id)
                                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {

                                            if (documentSnapshot.exists()) {
                                                String room_code = documentSnapshot.getId();
                                                String desc = documentSnapshot.getString("desc");
                                                String quizRoomName = documentSnapshot.getString("quizRoomName");
                                                String userName = documentSnapshot.getString("userName");
                                                String user_id = documentSnapshot.getString("user_id");

                                                Map<String, Object> map = new HashMap<>();
                                                map.put("desc", desc);
                                                map.put("quizRoomName", quizRoomName);
                                                map.put("userName", userName);
                                                map.put("user_id", user_id);
                                                // Builds the "search" field by joining the
                                                // lowercased room name from the intent, the
                                                // description, the room code with its case kept, and
                                                // the username, separated by spaces; e.g. name "Math
                                                // Quiz", desc "Algebra", code "AB12", user "Tutor"
                                                // gives "math quiz algebra AB12 tutor".
                                                map.put("search", name.toLowerCase() + " " + desc.toLowerCase() + " " + room_code + " " + userName.toLowerCase());

                                                // set replaces the whole document, and its id equals
                                                // the QuizRoom id, which is what the existence check
                                                // at the top of onStart looks up.
                                                db.collection("PublicRooms").document(room_code).set(map)
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    roomPrivatePublic.setImageResource(R.drawable.ic_baseline_public_24);
                                                                    dialog.dismiss();
                                                                    confirmDialog.dismiss();
                                                                    onStart();
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });
                                }
                            });
                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    confirmDialog.cancel();
                                }
                            });
                            confirmDialog.show();
                        }
                    }
                });
            }
        });

        // The password read runs independently of the PublicRooms lookup, and the two can finish
        // in either order.
        db.collection("QuizRoom").document(room_id)
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    rPass = task.getResult().getString("password");
                }
            }
        });

        // Forwards the room id, read again from the intent, and the password fetched above to
        // QuizCodePassword as "room_code" and "room_pass".
        roomInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = getIntent();
                room_id = intent.getStringExtra("room_id");

                Intent passwordIntent = new Intent(getApplicationContext(), QuizCodePassword.class);
                passwordIntent.putExtra("room_code", room_id);
                passwordIntent.putExtra("room_pass", rPass);
                startActivity(passwordIntent);

            }
        });

        // The progress dialog is hidden at the end of each pass; it is shown only from the
        // confirmation "yes" handlers.
        dialog.hide();
    }


    /**
     * Uses the activity's support fragment manager, so the pager's fragments share this activity's
     * lifecycle.
     */
    private void setUpViewPager(ViewPager mViewPager) {
        createdPageAdapter = new CreatedPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(createdPageAdapter);
    }

    /**
     * Plays a two-step guided tour over the info and toggle buttons, with 100 ms between steps;
     * singleUse("2") marks the sequence single-use under id "2", so the library records it and
     * does not replay it on later launches.
     */
    void showcaseView() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100); // 100 ms between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);

        sequence.setConfig(config);

        sequence.addSequenceItem(findViewById(R.id.roomInfo),
                "Click here to share your room link to others and conduct quiz", "OK").singleUse("2");

        sequence.addSequenceItem(findViewById(R.id.roomPublicPrivate),
                "Click here to make your room public or private", "Ok").singleUse("2");

        sequence.start();
    }


}
