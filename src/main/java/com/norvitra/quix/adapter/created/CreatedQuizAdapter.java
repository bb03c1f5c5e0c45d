/*
 * Shows each quiz of a room as a card in a RecyclerView list, with a shortened title, a
 * background, and either a pending banner or the quiz level. Tapping a card opens one of two
 * screens, depending on whether the quiz is pending. The card's icon opens a popup menu with three
 * actions: delete the quiz and its Questions and Results subcollections in Firestore, open the
 * results screen, or open the certificate screen. The room id is not stored in the list items.
 * Each bind reads it from the hosting Activity's launch intent into one field that all cards
 * share, and every Firestore path and intent extra reads that field when it runs.
 */
package com.norvitra.quix.adapter.created;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.activities.AnswerSheet;
import com.norvitra.quix.activities.CreateCertificate;
import com.norvitra.quix.activities.QuizQuestions;
import com.norvitra.quix.activities.ShowResult;
import com.norvitra.quix.model.QuizListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The context must be an Activity, because binding casts it to read the room_id extra. The list
 * passed in is kept by reference, so a delete here also removes the item from the caller's list
 * object.
 */
public class CreatedQuizAdapter extends RecyclerView.Adapter<CreatedQuizAdapter.UsersViewHolder>{

    List<QuizListModel> quizList=new ArrayList<>();
    Context context;
    /**
     * A single progress dialog shared by all cards. Each card tap replaces it with a new one, and
     * the Firestore callbacks dismiss whatever dialog the field holds when they run.
     */
    ProgressDialog dialog;
    /**
     * The starting value is overwritten on every bind with the hosting Activity's room_id extra,
     * which is null if that extra is absent.
     */
    String room_id="123";


    public CreatedQuizAdapter(List<QuizListModel> quizList, Context context) {
        this.quizList = quizList;
        this.context = context;
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without attaching it (false), because the RecyclerView adds item
        // views itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.created_quiz_layout,parent,false);
        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final UsersViewHolder holder, final int position) {
        final QuizListModel quiz=quizList.get(position);
        // Names of 14 characters or fewer show in full. A longer name keeps its first 14
        // characters plus "...", so "Introduction to Physics" (23 characters) shows as
        // "Introduction t...". A name of exactly 15 characters is also cut.
        if(quiz.getName().length()<15){
            holder.setTitle("Quiz : "+quiz.getName());
        }else{
            holder.setTitle("Quiz : "+quiz.getName().substring(0,14)+"...");
        }

       // Cycles the background index in steps of six. Position 7 gives 7 % 6 = 1, so setPic(1)
       // runs. Positions are never negative, so every remainder 0 to 5 has a branch.
       int x= position%6;
        if(x==0){
           holder.setPic(0);
        }else if(x==1){
           holder.setPic(1);
        }else  if(x==2){
           holder.setPic(2);
        }else  if(x==3){
           holder.setPic(3);
        }else  if(x==4){
           holder.setPic(4);
        }else  if(x==5){
           holder.setPic(5);
        }

        // The pending branch sets its own background after setPic has chosen one, so this check
        // must stay below the setPic call. The else branch restores the text size and the
        // description's visibility, because a recycled card may have been a pending one; setPic
        // has already reset its background. getVisibility() must not return null here.
        if(quiz.getVisibility().equals("pending")){
            ((TextView)holder.mView.findViewById(R.id.roomCreatorRoom)).setText("!! Pending !!");
            ((TextView)holder.mView.findViewById(R.id.roomCreatorRoom)).setTextSize(16);
            ConstraintLayout constraintLayout=holder.mView.findViewById(R.id.createdQuizConstraint);
            constraintLayout.setBackgroundResource(R.drawable.room_gradient_6);
            ((TextView)holder.mView.findViewById(R.id.roomDescription)).setVisibility(View.GONE);

        }else{
            holder.setDiff("Level : "+quiz.getLevel());
            ((TextView)holder.mView.findViewById(R.id.roomCreatorRoom)).setTextSize(13);
            ((TextView)holder.mView.findViewById(R.id.roomDescription)).setVisibility(View.VISIBLE);

        }

        // Kept in a final local so the click listeners below can capture this card's quiz id.
        final String quiz_id=quiz.getQuiz_id();

        // Runs on every bind and writes the shared field, so every listener reads the room id
        // current when it fires, not the one from its own bind. The cast throws ClassCastException
        // for a non-Activity context.
        room_id=((Activity)context).getIntent().getStringExtra("room_id");

        ImageView deleteQuiz=holder.mView.findViewById(R.id.deleteQuiz);
        // Forced visible on every bind so a recycled card always shows the menu icon.
        deleteQuiz.setVisibility(View.VISIBLE);

        // The icon opens a popup menu: menu1 asks to delete the quiz, menu2 opens ShowResult, and
        // menu3 opens CreateCertificate.
        holder.mView.findViewById(R.id.deleteQuiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(context, holder.mView);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.options_menu, popup.getMenu());

                // Gravity is set only on Android M and above; older versions keep the popup's
                // default placement.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    popup.setGravity(Gravity.TOP);
                }


                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {


                       switch (item.getItemId()){

                           case R.id.menu1:


                               Log.d("positionof",""+position);

                               AlertDialog.Builder builder = new AlertDialog.Builder(context);
                               builder.setMessage("Are you sure you want to delete ?")
                                       .setCancelable(false)
                                       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {

                                               // Deleting a Firestore document does not delete its
                                               // subcollections, so the quiz's Questions and
                                               // Results documents are read and deleted one by one,
                                               // alongside the delete of the quiz document itself.
                                               final FirebaseFirestore db=FirebaseFirestore.getInstance();

                                               db.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Questions")
                                                       .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                   @Override
                                                   public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                       // If the read fails, the question cleanup is skipped
                                                       // with no message. On success, one delete is issued
                                                       // per document, and their outcomes are not checked.
                                                       if(!task.isSuccessful()) return;
                                                       for(DocumentSnapshot d:task.getResult()){
                                                           db.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Questions").document(d.getId())
                                                                   .delete();
                                                       }
                                                   }
                                               });

                                               db.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Results")
                                                       .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                   @Override
                                                   public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                       // Same rule as for the questions: a failed read
                                                       // skips the result cleanup silently.
                                                       if(!task.isSuccessful()) return;
                                                       for(DocumentSnapshot d:task.getResult()){
                                                           db.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Results").document(d.getId())
                                                                   .delete();
                                                       }

                                                   }
                                               });

                                               // Issued immediately, without waiting for either
                                               // subcollection read. All three requests run
                                               // concurrently.
                                               db.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id)
                                                       .delete();

                                               // The row is removed locally before any Firestore
                                               // delete finishes, using the position captured when
                                               // this card was bound. notifyDataSetChanged then
                                               // rebinds every row, so the remaining cards pick up
                                               // their new positions.
                                               quizList.remove(position);
                                               notifyDataSetChanged();

                                           }
                                       })
                                       .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {
                                               // "No" only closes the dialog; nothing has been sent
                                               // to Firestore at this point.
                                               dialog.cancel();
                                           }
                                       });
                               AlertDialog alert = builder.create();
                               alert.show();

                               break;
                           case R.id.menu2:
                               // Both screens receive this card's quiz id and the room id held in
                               // the shared field.
                               Intent resultIntent=new Intent(context, ShowResult.class);
                               resultIntent.putExtra("quiz_id",quiz_id);
                               resultIntent.putExtra("room_id",room_id);
                               context.startActivity(resultIntent);
                               break;
                           case R.id.menu3:

                               Intent intent=new Intent(context, CreateCertificate.class);
                               intent.putExtra("quiz_id",quiz_id);
                               intent.putExtra("room_id",room_id);

                               context.startActivity(intent);

                               break;
                           default:
                               break;
                       }

                       // Returns false for every item, so the click is reported as not consumed,
                       // even after an action ran.
                       return false;
                    }
                });

                //displaying the popup
                popup.show();

            }
        });



        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog goes into the shared field, so the callbacks below close this one
                // unless another tap replaces it first.
                dialog=new ProgressDialog(context);
                dialog.setMessage("Loading quiz details");
                dialog.setTitle("Please wait...");
                dialog.show();

                // Pending quizzes go straight to QuizQuestions with no network call. Other quizzes
                // first confirm that the room document still exists, and only then open
                // AnswerSheet.
                if(quiz.getVisibility().equals("pending")){
                    dialog.dismiss();
                    Intent i=new Intent(context, QuizQuestions.class);
                    i.putExtra("room_id",room_id);
                    i.putExtra("quiz_id",quiz_id);
                    context.startActivity(i);
                }else{
                    FirebaseFirestore.getInstance().collection("QuizRoom").document(room_id)
                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if(documentSnapshot.exists()){
                                dialog.dismiss();

                                Intent i=new Intent(context, AnswerSheet.class);
                                i.putExtra("quiz_id",quiz_id);
                                i.putExtra("room_id",room_id);
                                context.startActivity(i);
                            }else{
                                // A missing room only closes the dialog; nothing opens and no
                                // message is shown.
                                dialog.dismiss();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed read also only closes the dialog, with no message.
                            dialog.dismiss();
                        }
                    });

                }



            }
        });


    }

    @Override
    public int getItemCount() {
        return quizList.size();
    }


    /**
     * Holds the card root; each setter looks up its child view on every call instead of caching
     * it.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder{

        View mView;

        public UsersViewHolder(View itemView){
            super(itemView);
            mView=itemView;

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
         * Each of the values 0 to 5 sets the same gradient drawable, so every non-pending card
         * gets one background. Any other value leaves the current background unchanged.
         */
        public void setPic(int pos){
            ConstraintLayout constraintLayout=mView.findViewById(R.id.createdQuizConstraint);
            if(pos==0){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);
            }else if(pos==1){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);
            }  else if(pos==2){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);

            }  else if(pos==3){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);

            } else if(pos==4){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);

            } else if(pos==5){
                constraintLayout.setBackgroundResource(R.drawable.quiz_background_gradient);

            }

        }


    }
}
