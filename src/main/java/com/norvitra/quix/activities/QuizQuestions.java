/*
 * Lets a quiz author list, add, delete and finalize the questions of one quiz stored in Firestore
 * under QuizRoom/{room_id}/QuizList/{quiz_id}/Questions. onStart reads both ids from the intent,
 * wires the buttons, and builds a live FirestoreRecyclerAdapter sorted by question text; onStop
 * stops that listener. Each card first shows the question and options from the bound model, then a
 * separate read of the same document marks the correct option and loads any picture. Submitting
 * reads all questions once and packs them into one delimited string. It writes that string with
 * condition "ok" onto the quiz document, then opens certificate creation or the room's quiz list,
 * depending on the dialog answer.
 */
package com.norvitra.quix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.dialogbox.QuizDialogBox;
import com.norvitra.quix.model.QuizQuestionModel;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * The ids, listeners and adapter are all rebuilt in onStart, so each return to this screen creates
 * a fresh adapter from the current intent.
 */
public class QuizQuestions extends AppCompatActivity {

    private FloatingActionButton addQues;
    private RecyclerView quizQuestion;
    private TextView submitQues;
    /**
     * Set from intent extras in onStart; every Firestore path below is built from them, so both
     * must be present before the query in onStart is built.
     */
    private String quiz_id, room_id;
    /**
     * Replaced by a new instance on each onStart; onStop stops whichever instance was created
     * last.
     */
    private FirestoreRecyclerAdapter<QuizQuestionModel, UsersViewHolder> firestoreRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_questions);

        quizQuestion = findViewById(R.id.questionList);
        quizQuestion.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Tells RecyclerView that content changes never resize the list itself, so it can skip
        // measuring its own bounds on updates.
        quizQuestion.setHasFixedSize(true);

        addQues = findViewById(R.id.addQuestion);
        submitQues = findViewById(R.id.submitQuestion);

        ImageView backBtn = findViewById(R.id.imageView4);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read here rather than in onCreate so the query and the click handlers built below always
        // use the ids of the current intent.
        Intent intent = getIntent();
        quiz_id = intent.getStringExtra("quiz_id");
        room_id = intent.getStringExtra("room_id");

        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        // One builder serves every submit click; each click sets the same message and buttons
        // again before create(), so repeated clicks overwrite them rather than add to them.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        submitQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-time read of the stored questions, separate from the live adapter, so the
                // packed string reflects what is in Firestore at the moment of submitting.
                FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Questions").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // On a failed read nothing is written and no dialog appears.
                        if (!task.isSuccessful()) {
                            Toast.makeText(QuizQuestions.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Counting the documents lets an empty quiz be refused before any dialog
                        // is shown.
                        int count = 0;

                        for (QueryDocumentSnapshot ignored : task.getResult()) {
                            ++count;
                        }

                        if (count == 0) {
                            Toast.makeText(QuizQuestions.this, "No questions added", Toast.LENGTH_SHORT).show();
                        } else {
                            // These hold the current document's fields; each loop pass overwrites
                            // all of them.
                            String question = "", option_a = "", option_b = "", option_c = "", option_d = "", answer = "", option = "", pic = "";

                            String quesList = "";

                            // Questions are numbered from 1 in the order this unsorted read
                            // returns them, which may differ from the alphabetical order of the
                            // list on screen.
                            int q_count = 1;

                            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                question = documentSnapshot.getString("question");
                                option_a = documentSnapshot.getString("option_a");
                                option_b = documentSnapshot.getString("option_b");
                                option_c = documentSnapshot.getString("option_c");
                                option_d = documentSnapshot.getString("option_d");
                                answer = documentSnapshot.getString("answer");
                                // A missing pic field and a stored "empty" both end up as the
                                // marker "empty", so the packed string carries either a picture
                                // reference or that marker.
                                pic = "empty";

                                if (documentSnapshot.getString("pic") != null) {
                                    if (!documentSnapshot.getString("pic").equals("empty")) {
                                        pic = documentSnapshot.getString("pic");
                                    }
                                }

                                // Turns the answer text into a letter by matching the options in
                                // order A to D; if two options equal the answer, the earlier
                                // letter wins, and no match gives an empty letter.
                                if (answer.equals(option_a)) {
                                    option = "A";
                                } else if (answer.equals(option_b)) {
                                    option = "B";
                                } else if (answer.equals(option_c)) {
                                    option = "C";
                                } else if (answer.equals(option_d)) {
                                    option = "D";
                                } else {
                                    option = "";
                                }

                                // Each question becomes eight fields (number, question, four
                                // options, answer letter, pic), each followed by " poiuytrewq ".
                                // For example, question 1 "2+2?" with options 3, 4, 5, 6 and
                                // answer 4 gives "1 poiuytrewq 2+2? poiuytrewq 3 poiuytrewq 4
                                // poiuytrewq 5 poiuytrewq 6 poiuytrewq B poiuytrewq empty
                                // poiuytrewq ".
                                quesList = quesList.concat(q_count++ + " poiuytrewq " + question + " poiuytrewq " + option_a + " poiuytrewq " + option_b + " poiuytrewq " + option_c + " poiuytrewq " + option_d + " poiuytrewq " + option + " poiuytrewq " + pic + " poiuytrewq ");

                                // The record separator closes each question, so a reader splits on
                                // " qwertyuiop " first and on the field separator second; question
                                // text containing either token would break that split.
                                quesList = quesList.concat( " qwertyuiop ");
                            }
                            // update() changes only these two fields and keeps the quiz document's
                            // other fields; Firestore fails an update when the document does not
                            // exist.
                            final Map<String, Object> ques = new HashMap<>();
                            ques.put("condition", "ok");
                            ques.put("question",quesList);

                            builder.setMessage("Do you want to provide certificate to participants ?");
                            builder.setCancelable(true);

                            // Both buttons write the same map and differ only in where they go
                            // next; Yes opens CreateCertificate with both ids.
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id)
                                            .update(ques)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (!task.isSuccessful()) {
                                                        Toast.makeText(QuizQuestions.this, "Got some Error", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // The next screen is opened only after the write
                                                    // succeeds; on failure the user stays here with an
                                                    // error toast.
                                                    Toast.makeText(QuizQuestions.this, "Test created successfully", Toast.LENGTH_SHORT).show();
                                                    Intent intent;
                                                    intent = new Intent(getApplicationContext(), CreateCertificate.class);
                                                    intent.putExtra("room_id", room_id);
                                                    intent.putExtra("quiz_id", quiz_id);
                                                    // If CreateCertificate is already in the back stack,
                                                    // the activities above it are closed and the
                                                    // existing instance receives this intent instead of
                                                    // a new copy being stacked.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    startActivity(intent);
                                                    dialog.cancel();
                                                }
                                            });
                                }
                            });

                            // No returns to CreatedRoomsQuizList, passing only the room id.
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id)
                                            .update(ques)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (!task.isSuccessful()) {
                                                        Toast.makeText(QuizQuestions.this, "Got some Error", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    Toast.makeText(QuizQuestions.this, "Test created successfully", Toast.LENGTH_SHORT).show();
                                                    Intent intent;
                                                    intent = new Intent(getApplicationContext(), CreatedRoomsQuizList.class);
                                                    intent.putExtra("room_id", room_id);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    startActivity(intent);
                                                    dialog.cancel();
                                                }
                                            });
                                }
                            });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                        }
                    }
                });
            }
        });

        // Adding happens in QuizDialogBox; new documents reach the list through the adapter's live
        // query, not through this activity.
        addQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(quiz_id, room_id);
            }
        });

        Query query;

        // orderBy("question") sorts the cards alphabetically by question text, independent of the
        // order they were added.
        query = db.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Questions")
                .orderBy("question");

        FirestoreRecyclerOptions<QuizQuestionModel> options =
                new FirestoreRecyclerOptions.Builder<QuizQuestionModel>()
                        .setQuery(query, QuizQuestionModel.class)
                        .build();

        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<QuizQuestionModel, UsersViewHolder>(options) {
            @NonNull
            @Override
            public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches item views itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_card, parent,false);
                return new UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull final UsersViewHolder holder, final int position, @NonNull final QuizQuestionModel model) {

                final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

                // The document id at this position is needed for the answer lookup and for the
                // delete button below; it is captured when the card is bound.
                final String id = getSnapshots().getSnapshot(position).getId();

                holder.setQuestion("Q. " +model.getQuestion());
                holder.setOptionA(model.getOption_a());
                holder.setOptionB(model.getOption_b());
                holder.setOptionC(model.getOption_c());
                holder.setOptionD(model.getOption_d());
                // Hidden on every bind because holders are recycled; setPic shows it again only
                // when the document holds a real picture.
                holder.mView.findViewById(R.id.questionPic).setVisibility(View.GONE);

                // The answer and picture come from a fresh read of the same document rather than
                // from the bound model; the result arrives asynchronously after the text is
                // already shown.
                firestore.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Questions").document(id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        // Same letter mapping as on submit, except that a failed read or no match
                        // gives "E", which setOption shows as no option marked.
                        if (task.isSuccessful() && task.getResult().getString("answer").equals(task.getResult().getString("option_a"))) {
                            holder.setOption("A");
                        } else if (task.isSuccessful() && task.getResult().getString("answer").equals(task.getResult().getString("option_b"))) {
                            holder.setOption("B");
                        } else if (task.isSuccessful() && task.getResult().getString("answer").equals(task.getResult().getString("option_c"))) {
                            holder.setOption("C");
                        } else if (task.isSuccessful() && task.getResult().getString("answer").equals(task.getResult().getString("option_d"))) {
                            holder.setOption("D");
                        } else {
                            holder.setOption("E");
                        }

                        // A missing pic or the "empty" marker leaves the image hidden, as set
                        // above.
                        if(task.isSuccessful() && task.getResult().getString("pic") != null){
                            if(!task.getResult().getString("pic").equals("empty")){
                                holder.setPic(task.getResult().getString("pic"));
                            }
                        }
                    }
                });

                // Set visible explicitly because the shared card layout is also inflated
                // elsewhere; here the author may delete.
                ImageView dltBtn = holder.mView.findViewById(R.id.deleteQuestion);
                dltBtn.setVisibility(View.VISIBLE);

                dltBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The adapter's snapshot listener sees the deletion and removes the card;
                        // no completion handler is attached, so a failed delete gives no message.
                        FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Questions").document(id).delete();

                    }
                });

            }
        };

        quizQuestion.setAdapter(firestoreRecyclerAdapter);
        // Data appears only after listening starts; this is paired with stopListening in onStop.
        firestoreRecyclerAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the snapshot listener while the screen is not visible; onStart builds and
        // starts a new adapter.
        firestoreRecyclerAdapter.stopListening();
    }

    /**
     * Passes both ids to QuizDialogBox through its arguments bundle and shows it under the tag
     * "Info Dialog".
     */
    public void openDialog(String quiz_id, String room_id) {

        Bundle bundle = new Bundle();
        bundle.putString("room_id", room_id);
        bundle.putString("quiz_id", quiz_id);

        QuizDialogBox quizDialogBox = new QuizDialogBox();

        quizDialogBox.setArguments(bundle);
        quizDialogBox.show(getSupportFragmentManager(), "Info Dialog");
    }

    /**
     * Looks up its child views on each setter call instead of caching them; mView is the whole
     * card.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder{

        View mView;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setQuestion(String question){
            TextView Question = mView.findViewById(R.id.QuizQuestions);
            Question.setText(question);
        }

        public void setOptionA(String optionA){
            TextView A = mView.findViewById(R.id.QuizOptionA);
            A.setText(optionA);
        }

        public void setOptionB(String optionB){
            TextView B = mView.findViewById(R.id.QuizOptionB);
            B.setText(optionB);
        }

        public void setOptionC(String optionC){
            TextView C = mView.findViewById(R.id.QuizOptionC);
            C.setText(optionC);
        }

        public void setOptionD(String optionD){
            TextView D = mView.findViewById(R.id.QuizOptionD);
            D.setText(optionD);
        }

        /**
         * Picasso loads the image asynchronously; the view is made visible at once and shows the
         * picture once it arrives.
         */
        public void setPic(String pic) {
            ImageView imageView = mView.findViewById(R.id.questionPic);
            Picasso.get().load(pic).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }

        /**
         * All four icons are first reset to the tick drawable; the switch then gives the chosen
         * letter circleincircle and the rest black_circle. Any other value, such as "E" or "",
         * sets all four to black_circle.
         */
        public void setOption(String ans) {

            final ImageView viewA = mView.findViewById(R.id.optionAimageView);
            viewA.setImageResource(R.drawable.black_circle_tick);

            final ImageView viewB = mView.findViewById(R.id.optionBimageView);
            viewB.setImageResource(R.drawable.black_circle_tick);

            final ImageView viewC = mView.findViewById(R.id.optionCimageView);
            viewC.setImageResource(R.drawable.black_circle_tick);

            final ImageView viewD = mView.findViewById(R.id.optionDimageView);
            viewD.setImageResource(R.drawable.black_circle_tick);

            switch (ans) {

                case "A":
                    viewA.setImageResource(R.drawable.circleincircle);
                    viewB.setImageResource(R.drawable.black_circle);
                    viewC.setImageResource(R.drawable.black_circle);
                    viewD.setImageResource(R.drawable.black_circle);
                    break;

                case "B":
                    viewB.setImageResource(R.drawable.circleincircle);
                    viewA.setImageResource(R.drawable.black_circle);
                    viewC.setImageResource(R.drawable.black_circle);
                    viewD.setImageResource(R.drawable.black_circle);
                    break;

                case "C":
                    viewC.setImageResource(R.drawable.circleincircle);
                    viewA.setImageResource(R.drawable.black_circle);
                    viewB.setImageResource(R.drawable.black_circle);
                    viewD.setImageResource(R.drawable.black_circle);
                    break;

                case "D":
                    viewD.setImageResource(R.drawable.circleincircle);
                    viewA.setImageResource(R.drawable.black_circle);
                    viewC.setImageResource(R.drawable.black_circle);
                    viewB.setImageResource(R.drawable.black_circle);
                    break;

                default:
                    viewB.setImageResource(R.drawable.black_circle);
                    viewA.setImageResource(R.drawable.black_circle);
                    viewC.setImageResource(R.drawable.black_circle);
                    viewD.setImageResource(R.drawable.black_circle);
                    break;
            }

        }
    }

    /**
     * Only defers to the default behaviour; the back icon also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
