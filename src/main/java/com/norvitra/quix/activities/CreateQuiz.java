/*
 * Lets the user set up a new quiz inside a room: it validates the form, writes one quiz document
 * to Firestore, then opens the next screen. The timer and level spinners copy their picks into two
 * disabled text fields through onItemSelected, and the submit handler reads those fields. Ticking
 * the question bank box loads the user's banks into two lists that share the same indexes. On
 * submit those lists supply the chosen bank's questions. After the write succeeds, a quiz built
 * from a bank can go on to a certificate screen; any other quiz goes to question entry.
 */
package com.norvitra.quix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.dialogbox.QuizDialogBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the item-selected listener for the timer, level, type and question bank spinners, so
 * onItemSelected has to tell them apart by view id.
 */
public class CreateQuiz extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private EditText title;
    private EditText desc;
    private Button createQuizbtn;
    /**
     * Overwritten on every submit from the timer text field; it becomes the "timer" value in the
     * stored quiz.
     */
    private String qTime;
    private String okText="Ok";
    private EditText quizTime;
    private EditText quizLevel;
    private Spinner timerSpinner;
    private Spinner levelSpinner;
    private Spinner typeSpinner;
    private LinearLayout questionBankLinearLayout;
    private EditText totalQuestionNo;
    private Spinner questionSpinner;
    private CheckBox questionBankCheckBox;
    /**
     * Tracks the settings toggle: at 0 the next tap shows the type spinner, and at 1 the next tap
     * hides it again.
     */
    int typeSpinnerVal=0;

    private String room_id;
    private CheckBox shareAnswer;
    /**
     * Set from the id Firestore generates for the new quiz document, then passed as "quiz_id" to
     * whichever screen opens next.
     */
    private String quiz_id;
    /**
     * Created fresh on each submit; the success and failure callbacks both dismiss it.
     */
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_quiz);

        ImageView back=findViewById(R.id.imageView4);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The settings icon shows or hides the quiz type spinner, and typeSpinnerVal keeps the two
        // in step.
        ImageView setting=findViewById(R.id.setting);
         setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(typeSpinnerVal==0)
                {
                    typeSpinner.setVisibility(View.VISIBLE);
                    typeSpinnerVal=1;
                }
                else
                {
                    typeSpinner.setVisibility(View.GONE);
                    typeSpinnerVal=0;
                }
            }
        });

        timerSpinner=findViewById(R.id.createTimerSpinner);
        levelSpinner=findViewById(R.id.createLevelSpinner);
        typeSpinner=findViewById(R.id.createTypeSpinner);
        questionSpinner=findViewById(R.id.selectQuestionBankSpinner);


        // All three spinners are filled from string array resources with the same item layout.
        ArrayAdapter<CharSequence> timerAdapter = ArrayAdapter.createFromResource(this,R.array.timer, R.layout.spinner_item);
        ArrayAdapter<CharSequence> levelAdapter = ArrayAdapter.createFromResource(this,R.array.level, R.layout.spinner_item);
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this,R.array.type, R.layout.spinner_item);



        timerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        timerSpinner.setAdapter(timerAdapter);
        levelSpinner.setAdapter(levelAdapter);
        typeSpinner.setAdapter(typeAdapter);
        // This activity receives selections for all three spinners; onItemSelected uses the
        // spinner's view id to decide which field to update.
        timerSpinner.setOnItemSelectedListener(this);
        levelSpinner.setOnItemSelectedListener(this);
        typeSpinner.setOnItemSelectedListener(this);


        quizTime = findViewById(R.id.createTimer);
        quizLevel = findViewById(R.id.createLevel);

        // The timer and level fields are read-only mirrors of their spinners, so the user can only
        // change them through a spinner.
        quizTime.setEnabled(false);
        quizLevel.setEnabled(false);

        title = findViewById(R.id.createQuizTitle);
        desc = findViewById(R.id.createQuizDesc);
        createQuizbtn = findViewById(R.id.createQuizBtn);
        Intent intent = getIntent();
        // The id of the room that owns this quiz; every write and every screen opened next uses
        // it.
        room_id = intent.getStringExtra("room_id");

        // Kept final so the Firestore success callback can reuse it to build the certificate
        // question.
        final AlertDialog.Builder builder = new AlertDialog.Builder(CreateQuiz.this);
        shareAnswer =findViewById(R.id.checkBox);
        questionBankCheckBox=findViewById(R.id.checkBoxQuestionBank);
        questionBankLinearLayout=findViewById(R.id.questionBankLinearLayout);
        totalQuestionNo=findViewById(R.id.totalQuestionNo);
        // Display names for the bank spinner, with a placeholder at index 0.
        final List<String> questionBankList=new ArrayList<String>();
        // Parallel to questionBankList: entry i holds the "questions" field of the bank shown at
        // position i, so the two lists must always grow and shrink together.
        final List<String> questionList_SelectedBank=new ArrayList<String>();


        final FirebaseFirestore db=FirebaseFirestore.getInstance();

        createQuizbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // All form values are read at the moment of the click, so the last spinner
                // selections are what gets saved.
                qTime = quizTime.getText().toString().trim();
                String qLevel = quizLevel.getText().toString().trim();
                String qType =typeSpinner.getSelectedItem().toString();
                String qTitle = title.getText().toString().trim();
                String qDesc = desc.getText().toString().trim();

                // Validation stops at the first failure; the title and description must not be
                // empty once trimmed.
                if (TextUtils.isEmpty(qTitle)) {
                    title.setError("Field is Required");
                    return;
                }

                if (TextUtils.isEmpty(qDesc)) {
                    desc.setError("Field is Required");
                    return;
                }

                // The level and time checks reject the "Select Level" and "Select Time" entries
                // when a spinner has copied them into the field, and clear any earlier error
                // otherwise.
                if (TextUtils.equals("Select Level",qLevel)) {
                    quizLevel.setError("Field is Required");
                    return;
                }
                else{
                    quizLevel.setError(null);
                }

                if (TextUtils.equals("Select Time",qTime)) {
                    quizTime.setError("Field is Required");
                    return;
                }
                else{
                    quizTime.setError(null);
                }

                // Bank checks apply only when the box is ticked: a real bank must be chosen and a
                // count entered.
                if(questionBankCheckBox.isChecked())
                {
                    if(questionSpinner.getSelectedItem().equals("Select Question Bank")){
                        Toast.makeText(CreateQuiz.this,"Select Question Bank",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if(totalQuestionNo.getText().toString().equals("") || totalQuestionNo.getText().toString().equals("0")){
                        Toast.makeText(CreateQuiz.this,"Enter valid number",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // The progress dialog is built here but shown only after the quiz type check, so a
                // return for a missing type leaves it unshown.
                dialog =new ProgressDialog(CreateQuiz.this);
                dialog.setTitle("Please wait...");
                dialog.setMessage("we are creating your quiz");

                Map<String,Object> map = new HashMap<>();
                map.put("name",qTitle);
                map.put("level",qLevel);
                map.put("desc",qDesc);
                map.put("timer",qTime);
                // A quiz built from a bank is stored with condition "ok" and carries its questions
                // and count; without a bank it is stored as "pending".
                if(questionBankCheckBox.isChecked())
                {
                   // The spinner's item id serves as an index into questionList_SelectedBank. For
                   // example, picking the second bank gives id 2, which returns that bank's
                   // "questions" string.
                   String questions = questionList_SelectedBank.get((int)questionSpinner.getSelectedItemId());
                    map.put("condition","ok");
                    map.put("question",questions);
                    map.put("question_no",totalQuestionNo.getText().toString());
                }
                else {
                    map.put("condition","pending");
                }

                // The form type adds no "type" field, the one-by-one type stores "One-By-One", and
                // the placeholder aborts the submit.
                if(qType.equals("List of Questions (Form Type)")){

                }
                else if(qType.equals("One-By-One Question (Quiz Type)"))
                {
                    map.put("type","One-By-One");
                }
                else if(qType.equals("Select Quiz Type"))
                {
                    Toast.makeText(CreateQuiz.this,"Please Select Quiz Type",Toast.LENGTH_SHORT).show();
                    return;
                }


                // The "shareAnswer" key is written only when the box is ticked; otherwise it is
                // left out.
                if(shareAnswer.isChecked()){
                    map.put("shareAnswer","yes");
                }


                //we add by using parent and their sub collection
                dialog.show();
                // Adds the quiz under QuizRoom/{room_id}/QuizList, and Firestore generates the
                // document id.
                db.collection("QuizRoom").document(room_id).collection("QuizList")
                        .add(map).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        // The id of the new document is needed before any next screen can be
                        // opened.
                        if(documentReference!=null){
                            quiz_id=documentReference.getId();
                            dialog.dismiss();
                            // The checkbox is read again here, when the write completes, rather
                            // than taken from the moment of submit.
                            if(questionBankCheckBox.isChecked())
                            {
                                builder.setMessage("Do you want to provide certificate to participants ?");
                                builder.setCancelable(true);

                                builder.setPositiveButton(
                                        "Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent intent=new Intent(getApplicationContext(),CreateCertificate.class);
                                                intent.putExtra("room_id",room_id);
                                                intent.putExtra("quiz_id",quiz_id);
                                                // CLEAR_TOP with SINGLE_TOP reuses a
                                                // CreateCertificate already on the back stack and
                                                // removes the activities above it.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);

                                                dialog.cancel();
                                            }
                                        });


                                builder.setNegativeButton("No",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                // Declining the certificate simply leaves this
                                                // screen.
                                                onBackPressed();
                                            }
                                        });

                                //Creating dialog box
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            else{
                                // Without a bank the quiz still needs questions, so the question
                                // entry screen opens and this activity finishes.
                                Intent intent=new Intent(getApplicationContext(),QuizQuestions.class);
                                intent.putExtra("room_id",room_id);
                                intent.putExtra("quiz_id",quiz_id);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Any failure to write is reported as a connectivity problem.
                        dialog.dismiss();
                        Toast.makeText(CreateQuiz.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                    }
                });




            }
        });



        //question bank code

        questionBankList.add("Select Question Bank");
        // Index 0 of both lists holds the placeholder, so the indexes of the two lists keep
        // matching.
        questionList_SelectedBank.add("Select Question Bank");

        questionSpinner.setOnItemSelectedListener(this);

        // The adapter wraps questionBankList directly, so any change to that list needs
        // notifyDataSetChanged before the spinner shows it.
        ArrayAdapter<String> questionBankAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, questionBankList);

        questionBankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        questionSpinner.setAdapter(questionBankAdapter);




        questionBankCheckBox.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Each tick reloads the banks from Firestore; unticking only hides the section and
                // keeps the loaded lists.
                if(questionBankCheckBox.isChecked()){
                    questionBankLinearLayout.setVisibility(View.VISIBLE);

                    // The bank query is scoped to the signed-in user's id under UserQuizRoom.
                    FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
                    String uid=user.getUid();

                    db.collection("UserQuizRoom")
                            .document(uid)
                            .collection("QuestionBank")
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if(task.isSuccessful()){
                                        // Keep only the placeholder, so ticking again does not list the banks twice.
                                        questionBankList.subList(1,questionBankList.size()).clear();
                                        questionList_SelectedBank.subList(1,questionList_SelectedBank.size()).clear();
                                        for(QueryDocumentSnapshot fetchBank :task.getResult()){
                                            // A document without a "name" field is skipped in both
                                            // lists, which keeps their indexes aligned; the
                                            // spinner shows the document id, not the name.
                                            if(fetchBank.getString("name")!=null) {
                                                questionBankList.add(fetchBank.getId());
                                                questionList_SelectedBank.add(fetchBank.getString("questions"));
                                            }
                                        }
                                        // Redraws the spinner after the lists have been rebuilt.
                                        questionBankAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                }
                else{
                    questionBankLinearLayout.setVisibility(View.GONE);
                }
            }
        }));

    }

    /**
     * Copies the timer or level pick into its disabled field, which the submit handler later
     * reads. The type and bank spinners are read directly at submit, so nothing is stored for them
     * here.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        // On selecting a spinner item
        String item = adapterView.getItemAtPosition(i).toString();

        //Storing timer value in textview
        Spinner spinner = (Spinner)adapterView;
        if(spinner.getId()==R.id.createTimerSpinner)
        {
            quizTime.setText(item);
        }
        if(spinner.getId()==R.id.createLevelSpinner){
            // Storing level in Textview
            quizLevel.setText(item);
        }
        if(spinner.getId()==R.id.createTypeSpinner){
        }
    }

    /**
     * Nothing to reset; the fields keep their last copied values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Passes the quiz and room ids to a QuizDialogBox through its arguments bundle and shows it
     * under the tag "Info Dialog".
     */
    public void openDialog(String quizId,String roomId){

        Bundle bundle=new Bundle();
        bundle.putString("room_id",roomId);
        bundle.putString("quiz_id",quizId);

        QuizDialogBox quizDialogBox = new QuizDialogBox();
        quizDialogBox.setArguments(bundle);
        quizDialogBox.show(getSupportFragmentManager(), "Info Dialog");
    }
}
