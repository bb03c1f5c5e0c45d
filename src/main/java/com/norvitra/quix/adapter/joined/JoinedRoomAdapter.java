/*
 * Binds a list of joined quiz rooms into RecyclerView cards and handles two actions on each card:
 * opening the room and leaving it. The constructor's tag picks which card layout is inflated, and
 * onBindViewHolder fills the texts, cycles the artwork by position and wires both click handlers.
 * Opening reads the room's QuizRoom document, checks the signed-in user's email against its
 * free_users subcollection when the room has a "paid" field, then starts JoinedRoomsQuizList with
 * room_id, room_name and a paid flag. Leaving goes from a snackbar action to a Firestore read,
 * then a confirmation dialog, then deletion of the user's UserQuizRoom entry and removal of the
 * card from roomList.
 */
package com.norvitra.quix.adapter.joined;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.norvitra.quix.activities.JoinedRoomsQuizList;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;

public class JoinedRoomAdapter extends RecyclerView.Adapter<JoinedRoomAdapter.UsersViewHolder>{

    /**
     * Each constructor replaces this list with the caller's list object, so removing a card in the
     * exit flow also removes it from the caller's list.
     */
    List<MainActivityModel> roomList = new ArrayList<>();

    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    /**
     * Read once when the adapter is created. The open and exit paths call getEmail and getUid on
     * it, so a signed-in user is a precondition for both.
     */
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    Context context;

    /**
     * Shared by every card's exit flow. Each Exit tap assigns a new dialog here, and the read
     * callback dismisses whatever this field refers to when it runs.
     */
    ProgressDialog dialog;
    /**
     * With the two-argument constructor the tag keeps this default, so only a tag equal to "Home"
     * in any letter case selects the home card layout.
     */
    String Tag="abcd";

    public JoinedRoomAdapter(List<MainActivityModel> roomList, Context context) {
        this.roomList = roomList;
        this.context = context;
    }


    /**
     * The third argument becomes the tag that onCreateViewHolder compares against "Home". It must
     * not be null, because equalsIgnoreCase is called on it.
     */
    public JoinedRoomAdapter(List<MainActivityModel> roomList, Context context,String s) {
        this.roomList = roomList;
        this.context = context;
        this.Tag=s;
    }

    @Override
    public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // The match ignores case, so "home" and "HOME" also inflate room_card_home. Any other
        // value inflates room_card.
        if(Tag.equalsIgnoreCase("Home")) {
             view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.room_card_home, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.room_card, parent, false);
        }
        return new UsersViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final UsersViewHolder holder, final int position) {

        // This position is captured by the exit callback below and later used as the index to
        // remove.
        final MainActivityModel rooms = roomList.get(position);

        // Names longer than 25 characters keep their first 25 plus "...", so a 30-character name
        // shows as 28 characters. A missing name leaves the title empty.
        if(rooms.getQuizRoomName()!=null && rooms.getQuizRoomName().length()>25)
            holder.setRoomName(rooms.getQuizRoomName().substring(0,25)+"...");
        else
            holder.setRoomName(rooms.getQuizRoomName());

        // Unlike the room name, the description is not checked for null. A 40-character
        // description shows its first 30 characters plus "...", which is 33 characters.
        if(rooms.getDesc().length()>30)
            holder.setDesc(rooms.getDesc().substring(0,30)+"...");
        else
            holder.setDesc(rooms.getDesc());

        // The creator name is cut at 25 characters like the room name, but it must be non-null.
        if(rooms.getUserName().length()>25)
            holder.setUserName(rooms.getUserName().substring(0,25)+"...");
        else
            holder.setUserName(rooms.getUserName());


        // Only the last digit of the position picks the styling, so positions 3, 13 and 23 look
        // alike. Because setPic pairs 1 with 9, 2 with 8, 3 with 7 and 4 with 6, positions 13 and
        // 17 also share a style.
        int x = position % 10;
        if (x == 0) {
            holder.setPic(0);
        } else if (x == 1) {
            holder.setPic(1);
        } else if (x == 2) {
            holder.setPic(2);
        } else if (x == 3) {
            holder.setPic(3);
        } else if (x == 4) {
            holder.setPic(4);
        } else if (x == 5) {
            holder.setPic(5);
        } else if (x == 6) {
            holder.setPic(6);
        } else if (x == 7) {
            holder.setPic(7);
        } else if (x == 8) {
            holder.setPic(8);
        } else if (x == 9) {
            holder.setPic(9);
        }


        //for clicking on the room
        final String key = rooms.getId();
        // Tapping the card reads the room document before deciding whether the room still exists
        // and which paid flag to pass on.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Created fresh on each tap. Every branch of the success listeners dismisses it
                // before starting the activity or showing the alert.
                final ProgressDialog progressDialog= new ProgressDialog(context);
                progressDialog.setMessage("Opening Room");
                progressDialog.setTitle("Please wait...");
                progressDialog.show();

                final FirebaseFirestore db = FirebaseFirestore.getInstance();
                // A single read of QuizRoom/key decides the outcome. Only its success path is
                // handled here.
                db.collection("QuizRoom").document(key).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {

                            // Only the presence of a string in "paid" matters; its value is never
                            // inspected. If the field is absent, the room opens with paid "no".
                            if (documentSnapshot.getString("paid") != null) {

                                //CheckingInFreeUser
                                db.collection("QuizRoom").document(key).collection("free_users").document(firebaseUser.getEmail()).get()
                                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot eachDocument) {
                                                // The user's email is the document id in free_users.
                                                // If that document exists, the room opens as free
                                                // ("no"); otherwise it opens as paid ("yes").
                                                if (eachDocument.exists()) {
                                                    // The three extras room_id, room_name and paid are
                                                    // what JoinedRoomsQuizList receives in each branch.
                                                    Intent intent = new Intent(context, JoinedRoomsQuizList.class);
                                                    intent.putExtra("room_id", key);
                                                    intent.putExtra("room_name", rooms.getQuizRoomName());
                                                    intent.putExtra("paid", "no");
                                                    progressDialog.dismiss();
                                                    context.startActivity(intent);
                                                }
                                                else{

                                                    Intent intent = new Intent(context, JoinedRoomsQuizList.class);
                                                    intent.putExtra("room_id", key);
                                                    intent.putExtra("room_name", rooms.getQuizRoomName());
                                                    intent.putExtra("paid" ,"yes");
                                                    progressDialog.dismiss();
                                                    context.startActivity(intent);
                                                }
                                            }
                                        });
                            } else {
                                // Rooms without a "paid" string skip the free_users lookup and
                                // open as free.
                                Intent intent = new Intent(context, JoinedRoomsQuizList.class);
                                intent.putExtra("room_id", key);
                                intent.putExtra("room_name", rooms.getQuizRoomName());
                                intent.putExtra("paid" ,"no");
                                progressDialog.dismiss();
                                context.startActivity(intent);
                            }
                        }
                        else {
                            // A missing room document means the room is gone. The progress dialog
                            // closes, and the user is offered removal of their own membership
                            // entry.
                            progressDialog.dismiss();
                            // This local variable shadows the field and reads the current user
                            // again at this point.
                            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Creator deleted this room. Exit from room?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Deletes UserQuizRoom/uid/Quiz/key. Unlike the exit
                                            // flow, it does not remove the card from roomList or
                                            // notify the adapter.
                                            FirebaseFirestore.getInstance().collection("UserQuizRoom").document(firebaseUser.getUid()).collection("Quiz").document(key).delete();

                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        // setCancelable(false) blocks dismissal by back press or
                                        // outside tap, so the dialog closes only through one of
                                        // its buttons.
                                        public void onClick(DialogInterface dialog, int id) {
                                            //  Action for 'NO' Button
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
            }
        });

        //For exit from room

        final String room_id = rooms.getId();
        // The snackbar is built on this view inside the card, so it appears within the card
        // instead of at the bottom of the screen.
        final View anchor = holder.mView.findViewById(R.id.coordinator_layout);

        holder.mView.findViewById(R.id.exitRoombtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The snackbar has no message, only an "Exit" action, and it lasts LENGTH_LONG.
                // Leaving starts only when that action is tapped.
                Snackbar snack = Snackbar.make(anchor, "", Snackbar.LENGTH_LONG)
                        .setAction("Exit", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog = new ProgressDialog(context);
                                dialog.setMessage("Processing your request");
                                dialog.setTitle("Please wait...");
                                dialog.show();

                                final FirebaseFirestore db = FirebaseFirestore.getInstance();
                                // Only the success of this read gates the confirmation dialog, not
                                // whether the document exists, so a room that no longer exists can
                                // still be left.
                                db.collection("QuizRoom").document(room_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                                        // A failed read just closes the progress dialog, with no
                                        // message to the user.
                                        if (task.isSuccessful()) {
                                            dialog.dismiss();
                                            final Dialog dialogNew= new Dialog(context);
                                            // custom_dialog must contain btn_yes, btn_no and
                                            // txt_dia, because all three are looked up and used
                                            // without null checks.
                                            dialogNew.setContentView(R.layout.custom_dialog);
                                            Button btn_yes, btn_no;
                                            btn_yes = dialogNew.findViewById(R.id.btn_yes);
                                            btn_no = dialogNew.findViewById(R.id.btn_no);
                                            final TextView txt_dia= dialogNew.findViewById(R.id.txt_dia);
                                            txt_dia.setText("Are you sure you want to leave the room ?");

                                            btn_yes.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // Removes the user's membership document. The card
                                                    // is removed only after the delete succeeds.
                                                    FirebaseFirestore.getInstance().collection("UserQuizRoom").document(firebaseUser.getUid()).collection("Quiz").document(room_id).delete().
                                                            addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if(task.isSuccessful()){
                                                                        // Removes by the position captured at bind time.
                                                                        // notifyItemRangeChanged rebinds the following items
                                                                        // so their captured positions and styling move up:
                                                                        // in a five-item list, removing position 2 rebinds
                                                                        // the old items 3 and 4 as positions 2 and 3, with
                                                                        // the matching styles.
                                                                        roomList.remove(position);
                                                                        notifyItemRemoved(position);
                                                                        notifyItemRangeChanged(position, roomList.size());
                                                                    }
                                                                }
                                                    });
                                                    // The dialog closes right away, without waiting for
                                                    // the delete to finish.
                                                    dialogNew.dismiss();
                                                }
                                            });

                                            btn_no.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialogNew.cancel();
                                                }
                                            });

                                            dialogNew.show();

                                        }
                                        else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
                // Black action and message text on a white background keep the empty snackbar
                // readable.
                snack.setActionTextColor(Color.BLACK);
                snack.setBackgroundTint(Color.WHITE);
                View snackbarView = snack.getView();
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.BLACK);
                // The cast depends on the snackbar's parent being a CoordinatorLayout. Right
                // gravity with wrap-content width keeps the bar small and against the right edge.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                params.gravity = Gravity.RIGHT;
                params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
                snackbarView.setLayoutParams(params);
                snack.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows roomList, which shrinks when the exit flow removes an item.
        return roomList.size();
    }

    /**
     * The holder keeps only the root view; each setter looks up its child view by id on every
     * call.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder{
        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Takes values 0 to 9 and sets the image and the background gradient together. Any other
         * value leaves a recycled holder with its previous styling.
         */
        public void setPic(int x){
            ImageView pic = mView.findViewById(R.id.singleListImageView);
            ConstraintLayout constraintLayout = mView.findViewById(R.id.room_constraint_layout);

            switch (x){
                case 0:
                    pic.setImageResource(R.drawable.v5);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_3);
                    break;
                case 1:
                case 9:
                    pic.setImageResource(R.drawable.v4);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_2);
                    break;
                case 2:
                case 8:
                    pic.setImageResource(R.drawable.v3);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_1);
                    break;
                case 3:
                case 7:
                    pic.setImageResource(R.drawable.v2);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_6);
                    break;
                case 4:
                case 6:
                    pic.setImageResource(R.drawable.v1);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_5);
                    break;
                case 5:
                    pic.setImageResource(R.drawable.v6);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_4);
                    break;
            }
        }

        /**
         * Shows whatever text onBindViewHolder passes in, including a null name, as the room
         * title.
         */
        public void setRoomName(String roomName){
            TextView textView = mView.findViewById(R.id.roomName);
            textView.setText(roomName);
        }

        /**
         * Receives the description after onBindViewHolder has already shortened it to 30
         * characters plus "..." when needed.
         */
        public void setDesc(String desc){
            TextView textView = mView.findViewById(R.id.roomDescription);
            textView.setText(desc);
        }

        /**
         * The creator name arrives already cut to 25 characters plus "..." when it is longer.
         */
        public void setUserName(String uName){
            TextView textView = mView.findViewById(R.id.roomCreatorRoom);
            textView.setText(uName);
        }
    }


}
