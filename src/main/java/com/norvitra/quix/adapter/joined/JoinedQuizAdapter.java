/*
 * Lists the quizzes of a room the user has joined, binding each QuizListModel into a
 * created_quiz_layout card and wiring the card to Firestore reads under QuizRoom/{room}/QuizList.
 * The room id and paid flag are read from the hosting Activity's intent on each bind, so the
 * context must be an Activity, and an AppCompatActivity for the unlock dialog. A row's popup menu
 * shows answers, score or a certificate. Tapping the row runs a chain of reads before it opens the
 * details screen or an UnlockDialog. Completion means the quiz document has a non-null string
 * field named by the user's uid.
 */
package com.norvitra.quix.adapter.joined;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;
import com.norvitra.quix.activities.AnswerSheet;
import com.norvitra.quix.activities.DeatilsActivity;
import com.norvitra.quix.activities.GetCertificate;
import com.norvitra.quix.activities.UserProfile;
import com.norvitra.quix.dialogbox.UnlockDialog;
import com.norvitra.quix.model.QuizListModel;

import java.util.ArrayList;
import java.util.List;

public class JoinedQuizAdapter extends RecyclerView.Adapter<JoinedQuizAdapter.UsersViewHolder> {
    List<QuizListModel> quizList=new ArrayList<>();
    /**
     * Overwritten from the Activity intent on every bind. The listeners read this field at click
     * time rather than a copy, so they see the last bound value, which is the same for all rows.
     */
    String room_id="123";
    FirebaseAuth firebaseAuth=FirebaseAuth.getInstance();
    /**
     * Read once when the adapter is built, and every uid lookup below calls getUid on it, so a
     * user must be signed in before construction.
     */
    FirebaseUser firebaseUser=firebaseAuth.getCurrentUser();
    ProgressDialog dialog;
    Context context;
    /**
     * Holds the caller's list reference, which binding and getItemCount read directly, so changes
     * to that list need the usual RecyclerView notify calls.
     */
    public JoinedQuizAdapter(List<QuizListModel> quizList,Context context) {
        this.quizList = quizList;
        this.context=context;
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.created_quiz_layout,parent,false);
        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {
        QuizListModel quiz=quizList.get(position);
        // Names under 15 characters show in full. Longer ones keep their first 14 characters plus
        // "...": a 20-character name shows 14 characters and the ellipsis, and a 15-character name
        // is cut the same way. The description below follows the same rule.
        if(quiz.getName().length()<15){
            holder.setTitle(quiz.getName());
        }else {
            holder.setTitle(quiz.getName().substring(0,14)+"...");
        }
        if(quiz.getDesc().length()<15){
            holder.setDesc(quiz.getDesc());
        }else {
            holder.setDesc(quiz.getDesc().substring(0,14)+"...");
        }
        // position % 6 gives a slot from 0 to 5 for setPic; for example, row 8 gives slot 2.
        if(position%6==0){
            holder.setPic(0);
        }else if(position%6==1){
            holder.setPic(1);
        }else if(position%6==2){
            holder.setPic(2);
        }else if(position%6==3){
            holder.setPic(3);
        }else if(position%6==4){
            holder.setPic(4);
        }else if(position%6==5){
            holder.setPic(5);
        }
        holder.setDiff("Level : "+quiz.getLevel());

        String quiz_id=quiz.getQuiz_id();
        // Both extras come from the Activity that hosts the list, so every row sees the same room
        // and paid status. The cast throws ClassCastException if the context is not an Activity.
        Intent intent = ((Activity) context).getIntent();
        room_id=intent.getStringExtra("room_id");
        String paid_status=intent.getStringExtra("paid");


        View mView=holder.mView;
        ImageView deleteQuiz= mView.findViewById(R.id.deleteQuiz);
        // The card's deleteQuiz icon serves here as the options trigger. It is made visible, and
        // its click opens a popup menu anchored on the whole card.
        deleteQuiz.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.deleteQuiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu=new PopupMenu(context,holder.mView);
                popupMenu.inflate(R.menu.options_menu_joined);
                // Popup gravity needs API 23 (M), so older devices use the default placement.
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                    popupMenu.setGravity(Gravity.TOP);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            // Opens the answer sheet only when the quiz document has a shareAnswer
                            // value and a field keyed by this user's uid. Otherwise a toast names
                            // the condition that failed.
                            case R.id.menu1:
                                // This local dialog shadows the adapter's dialog field and lives
                                // only for this request.
                                ProgressDialog dialog = new ProgressDialog(context);
                                dialog.setMessage("Loading Answers");
                                dialog.setTitle("Please wait...");
                                dialog.show();
                                Intent intent=new Intent(context, AnswerSheet.class);
                                intent.putExtra("quiz_id",quiz_id);
                                intent.putExtra("room_id",room_id);
                                // The intent is built before the read and launched from the
                                // callback, so AnswerSheet receives the quiz_id and room_id
                                // captured at this point.
                                FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id)
                                        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {

                                                if(documentSnapshot.exists()){
                                                    if(documentSnapshot.getString("shareAnswer")!=null){
                                                        dialog.dismiss();
                                                        if(documentSnapshot.getString(firebaseUser.getUid())!=null ){
                                                            context.startActivity(intent);
                                                        }else {
                                                            Toast.makeText(context,"Complete your Quiz first",Toast.LENGTH_SHORT).show();
                                                        }

                                                    }else {
                                                        dialog.dismiss();
                                                        Toast.makeText(context,"NO Access",Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                            }
                                        });
                                break;
                            // Reads this user's result document and shows its marks string in a
                            // white Snackbar with a red CLOSE action, which just dismisses it. A
                            // missing document gives a "No Result found" toast instead.
                            case R.id.menu2:
                                FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Results").document(firebaseUser.getUid())
                                        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                if(documentSnapshot.exists()){
                                                    String marks = documentSnapshot.getString("marks");
                                                    // Anchored on the tapped options icon, from which
                                                    // Snackbar finds a parent layout to show in.
                                                    Snackbar.make(v,"Score: "+marks,
                                                            Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    }).setBackgroundTint(context.getResources()
                                                            .getColor(android.R.color.white))
                                                            .setActionTextColor(context.getResources()
                                                                    .getColor(android.R.color.holo_red_light)).show();
                                                }else {
                                                    Toast.makeText(context,"No Result found",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                break;
                            // The certificate screen opens only when a result document exists for
                            // this user, the same check that menu2 uses for the score.
                            case R.id.menu3:
                                FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Results").document(firebaseUser.getUid())
                                        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                if(documentSnapshot.exists()){
                                                    Intent in=new Intent(context,GetCertificate.class);
                                                    in.putExtra("quiz_id",quiz_id);
                                                    in.putExtra("room_id",room_id);
                                                    context.startActivity(in);
                                                }else {
                                                    Toast.makeText(context,"Test not completed",Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                break;
                        }

                        // Returning false reports the item as not consumed; each case has already
                        // started its own asynchronous work.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        FirebaseFirestore db=FirebaseFirestore.getInstance();

        // In paid rooms only the first two quizzes are unlocked
        if(paid_status.equals("yes")){
            if(position<2){
                holder.lockView.setVisibility(View.GONE);
                holder.lockView1.setVisibility(View.GONE);
                holder.viewQuizBtn.setEnabled(true);
            }else {
                // From position 2 on, both lock labels show and the view button is disabled, and
                // lockView1 then sends taps to the unlock dialog. When the room is not paid, these
                // views keep whatever state the layout or an earlier bind of this holder left.
                holder.lockView.setVisibility(View.VISIBLE);
                holder.lockView1.setVisibility(View.VISIBLE);
                holder.viewQuizBtn.setEnabled(false);
            }
        }

        // The status label stays hidden until one of the two lookups below finds its quiz
        // document. If neither does, the row shows no status.
        mView.findViewById(R.id.test_status).setVisibility(View.GONE);
        // Builds a second document id from name, level and description with all whitespace
        // removed. For example, "Java Quiz", "Easy" and "Basics" give "JavaQuizEasyBasics".
        String built=quiz.getName()+quiz.getLevel()+quiz.getDesc();
        String q_id=built.replaceAll("\\s","");
        db.collection("QuizRoom").document(""+room_id).collection("QuizList").document(q_id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if(documentSnapshot.exists()){
                    if(documentSnapshot.getString(firebaseUser.getUid())!=null){
                        holder.setStatus("✅");
                    }else {
                        holder.setStatus("⌛");
                    }
                }
            }
        });

        // Runs the same completion check against the quiz's stored id. Both reads write the same
        // label, so the one whose result arrives last decides what shows: a check mark when a
        // uid-named field exists, an hourglass when it does not.
        db.collection("QuizRoom").document(""+room_id).collection("QuizList").document(quiz_id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if(documentSnapshot.exists()){
                    if(documentSnapshot.getString(firebaseUser.getUid())!=null){
                        holder.setStatus("✅");
                    }else {
                        holder.setStatus("⌛");
                    }
                }
            }
        });


        // Tapping the lock label starts the unlock flow for this quiz instead of opening it.
        holder.lockView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog(room_id,quiz_id);
            }
        });


        // Opening a quiz passes three checks in order. The user profile must have a mobile value,
        // the quiz's condition must be "ok", and then the completion state picks a dialog or the
        // details screen. The progress dialog is dismissed on each failure branch and again after
        // the final read.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage("Loading quiz details");
                dialog.setTitle("Please wait...");
                dialog.show();

                String loco_id=quiz.getQuiz_id();
                Intent intent=new Intent(context, DeatilsActivity.class);
                intent.putExtra("quiz_id",loco_id);
                intent.putExtra("room_id",room_id);
                FirebaseFirestore.getInstance().collection("Users").document(firebaseUser.getUid()).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // A failed read and a missing mobile field both lead to the
                                // profile prompt. Its Update button opens UserProfile, and because
                                // it is not cancelable, back or an outside tap cannot close it.
                                if(task.isSuccessful() && task.getResult().getString("mobile")!=null){
                                    FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList").document(loco_id)
                                            .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                    // The constant is on the left, so a missing
                                                    // condition field compares as not equal instead of
                                                    // throwing. isSuccessful is checked first, so
                                                    // getResult is only read on success.
                                                    if(task.isSuccessful() && "ok".equals(task.getResult().getString("condition"))){
                                                        // Fetches the same quiz document again to branch on
                                                        // completion and shareAnswer.
                                                        FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id).collection("QuizList").document(loco_id)
                                                                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                            @Override
                                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                                // If the quiz is completed and answers are shared,
                                                                // the user may retake it, subject to the same paid
                                                                // lock as a fresh start. Completed without shared
                                                                // answers only gets an Ok dialog. Anything else
                                                                // starts the quiz.
                                                                if(documentSnapshot.exists() && documentSnapshot.getString(firebaseUser.getUid())!=null && documentSnapshot.getString("shareAnswer")!=null){
                                                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                                                                    dialogBuilder.setMessage("Your test is already submitted.")
                                                                            .setCancelable(false)
                                                                            .setPositiveButton("Re-Test", new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                    // position > 1 matches the lock rule above: in a
                                                                                    // paid room, rows 0 and 1 open directly and later
                                                                                    // rows go to UnlockDialog.
                                                                                    if(paid_status.equals("yes") && position>1){
                                                                                        openDialog(room_id,loco_id);
                                                                                    }else {
                                                                                        context.startActivity(intent);
                                                                                    }
                                                                                }
                                                                            })
                                                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                    dialog.cancel();
                                                                                }
                                                                            });
                                                                    AlertDialog alert = dialogBuilder.create();
                                                                    alert.show();
                                                                }else if(documentSnapshot.exists() && documentSnapshot.getString(firebaseUser.getUid())!=null && documentSnapshot.getString("shareAnswer")==null){
                                                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                                                                    dialogBuilder.setMessage("Your test is already submitted.")
                                                                            .setCancelable(false)
                                                                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                    dialog.cancel();
                                                                                }
                                                                            });
                                                                    AlertDialog alert = dialogBuilder.create();
                                                                    alert.show();
                                                                }else {
                                                                    dialog.dismiss();
                                                                    if(paid_status.equals("yes") && position>1){
                                                                        openDialog(room_id,loco_id);
                                                                    }else {
                                                                        context.startActivity(intent);
                                                                    }
                                                                }
                                                                // Dismisses the progress dialog for the two "already
                                                                // submitted" branches as well, since they do not
                                                                // dismiss it themselves.
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    }else {
                                                        dialog.dismiss();
                                                        Toast.makeText(context,"Test is yet not started",Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                }else {
                                    dialog.dismiss();
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                                    dialogBuilder.setMessage("Please update your profile")
                                            .setCancelable(false)
                                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    context.startActivity(new Intent(context, UserProfile.class));
                                                }
                                            });
                                    AlertDialog alert = dialogBuilder.create();
                                    alert.show();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public int getItemCount() {
        return quizList.size();
    }

    /**
     * Passes the room and quiz ids to UnlockDialog as fragment arguments and shows it on the
     * Activity's support fragment manager under the tag "Info Dialog". The context must be an
     * AppCompatActivity or the cast throws.
     */
    public void openDialog(String room_id,String quizId){
        Bundle bundle = new Bundle();
        bundle.putString("room_id",room_id);
        bundle.putString("quiz_id",quizId);
        UnlockDialog unlockDialog=new UnlockDialog();
        unlockDialog.setArguments(bundle);
        unlockDialog.show(((AppCompatActivity)context).getSupportFragmentManager(),"Info Dialog");
    }

    /**
     * Caches the two lock labels and the view button once per card, because the lock handling
     * touches them on every bind. The set methods look their views up on each call instead.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView lockView;
        TextView lockView1;
        TextView viewQuizBtn;
        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);
            mView=itemView;
            lockView=mView.findViewById(R.id.lockView);
            lockView1=mView.findViewById(R.id.lockView1);
            viewQuizBtn=mView.findViewById(R.id.singleListButton);
        }

        /**
         * Any p from 0 to 5 sets the same gradient background. Other values leave the background
         * unchanged.
         */
        public void setPic(int p){
            ConstraintLayout constraintLayout = mView.findViewById(R.id.createdQuizConstraint);
            if(p==0){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);
            }else if(p==1){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);
            }else if(p==2){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);
            }else if(p==3){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);
            }else if(p==4){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);
            }else if(p==5){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);
            }
        }
        public void setTitle(String title){
            TextView name=mView.findViewById(R.id.roomName);
            name.setText(title);
        }
        public void setDesc(String desc){
            TextView description=mView.findViewById(R.id.roomDescription);
            description.setText(desc);
        }
        public void setDiff(String diff){
            TextView level=mView.findViewById(R.id.roomCreatorRoom);
            level.setText(diff);
        }
        /**
         * Also makes the label visible, undoing the GONE that each bind sets before the status
         * lookups.
         */
        public void setStatus(String status){
            TextView testStatus=mView.findViewById(R.id.test_status);
            testStatus.setVisibility(View.VISIBLE);
            testStatus.setText(status);
        }
    }
}
