/*
 * Lists quiz rooms as cards, using one of two layouts chosen by a tag string, with the room name,
 * description and creator name trimmed to fixed lengths. Tapping a card checks in Firestore that
 * the room still exists before opening its quiz list screen. The exit button shows a snackbar with
 * a Delete Room action. That action fetches the room and compares its user_id with the signed-in
 * user. Only for the creator does it ask for confirmation, then delete the PublicRooms entry,
 * every quiz's Questions and Results, the quizzes and the room document. The card leaves the list
 * only after the room document delete reports success.
 */
package com.norvitra.quix.adapter.created;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.activities.CreatedRoomsQuizList;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The context is used for dialogs, toasts and starting activities. The list is kept by reference,
 * so a successful delete removes the room from the caller's list object too.
 */
public class CreatedRoomsAdapter extends RecyclerView.Adapter<CreatedRoomsAdapter.UsersViewHolder> {

    List<MainActivityModel> roomList = new ArrayList<>();
    Context context;
    /**
     * Progress dialog for the ownership check. It is created when the snackbar action runs and
     * dismissed by either branch of the user_id comparison.
     */
    ProgressDialog dialog;
    /**
     * Layout selector. Only the three-argument constructor changes it, and its default is not
     * "Home", so the two-argument constructor always gets the room_card layout.
     */
    String Tag = "abcd";

    public CreatedRoomsAdapter(List<MainActivityModel> roomList, Context context) {
        this.roomList = roomList;
        this.context = context;

    }

    /**
     * A tag of "Home" in any letter case selects room_card_home. A null tag makes
     * onCreateViewHolder throw a NullPointerException.
     */
    public CreatedRoomsAdapter(List<MainActivityModel> roomList, Context context, String tag) {
        this.roomList = roomList;
        this.context = context;
        this.Tag = tag;
    }

    @NonNull
    @Override
    public UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Every row in one adapter shares the same tag, so viewType is not needed to choose the
        // layout.
        if(Tag.equalsIgnoreCase("Home")){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_card_home, parent, false);

        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_card, parent, false);

        }

        return new UsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UsersViewHolder holder, int position) {

        final MainActivityModel rooms = roomList.get(position);

        // Room and creator names keep 25 characters and descriptions keep 30, each followed by
        // "..." when cut. A 26-character name shows its first 25 characters plus "...", while
        // exactly 25 shows in full. A null field throws here.
        if (rooms.getQuizRoomName().length() > 25)
            holder.setRoomName(rooms.getQuizRoomName().substring(0, 25) + "...");
        else
            holder.setRoomName(rooms.getQuizRoomName());

        if (rooms.getDesc().length() > 30)
            holder.setDesc(rooms.getDesc().substring(0, 30) + "...");
        else
            holder.setDesc(rooms.getDesc());

        if (rooms.getUserName().length() > 25)
            holder.setUserName(rooms.getUserName().substring(0, 25) + "...");
        else
            holder.setUserName(rooms.getUserName());


        // Chooses one of ten looks by position: position 23 gives 23 % 10 = 3, so setPic(3) runs.
        // Cases 6 to 9 mirror 4 down to 1, so the images run v6, v1, v2, v3, v4, v5, v4, v3, v2,
        // v1 and then repeat.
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

        // Captured at bind time. A recycled holder gets a new listener on its next bind, so it
        // never opens a stale room.
        String roomId = rooms.getId();
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Opening Room");
                progressDialog.setTitle("Please wait...");

                progressDialog.show();
                // Reads the room document before opening it, so a room deleted elsewhere does not
                // open. A missing room only closes the dialog. A failed read closes it and shows a
                // connectivity toast.
                FirebaseFirestore.getInstance().collection("QuizRoom").document(roomId)
                        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            Intent intent = new Intent(context, CreatedRoomsQuizList.class);
                            intent.putExtra("room_id", roomId);
                            // The quiz list screen receives the room id and the full room name,
                            // not the shortened one shown on the card.
                            intent.putExtra("room_name", rooms.getQuizRoomName());

                            progressDialog.dismiss();
                            context.startActivity(intent);
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                });


            }
        });


        // Same id as roomId, held in a final variable for the delete flow below.
        final String room = rooms.getId();
        // The snackbar is attached under the card's coordinator layout. The styling below depends
        // on this, because it casts the snackbar view's layout params to
        // CoordinatorLayout.LayoutParams.
        final View viewPos = holder.mView.findViewById(R.id.coordinator_layout);
        holder.mView.findViewById(R.id.exitRoombtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is empty, so only the action button carries meaning. Nothing is
                // fetched or deleted until that action is tapped.
                Snackbar snackbar = Snackbar.make(viewPos, "", Snackbar.LENGTH_LONG).setAction("Delete Room", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog = new ProgressDialog(context);
                        dialog.setMessage("Processing your request");
                        dialog.setTitle("Please wait...");


                        dialog.show();

                        // Read once before the fetch. getUid is called on it in the callback with
                        // no null check, so a user must be signed in.
                        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        FirebaseFirestore.getInstance().collection("QuizRoom").document(room).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // The flow continues only after a successful read. Neither dismiss
                                // call below runs on a failed read.
                                if (task.isSuccessful()) {


                                    // Only the user whose uid equals the room's user_id may delete
                                    // it. A missing field gives null, and the equals then fails.
                                    // Any other user just sees the dialog close.
                                    String user_id = task.getResult().getString("user_id");

                                    if (user.getUid().equals(user_id)) {
                                        // do all the stuffs to delete the room and the quizlist and quiz results

                                        dialog.dismiss();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage("Are you sure you want to exit and delete the room ?")
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int id) {
                                                        // A local dialog, separate from the shared field,
                                                        // covers the deletion requests.
                                                        final ProgressDialog dialog = new ProgressDialog(context);
                                                        dialog.setMessage("Processing your request");
                                                        dialog.setTitle("Please wait...");
                                                        dialog.show();


                                                        final FirebaseFirestore db = FirebaseFirestore.getInstance();

                                                        // The room may also be listed under the same id in
                                                        // PublicRooms. That copy is deleted only if it
                                                        // exists, and the result is not checked.
                                                        db.collection("PublicRooms").document(room)
                                                                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                            @Override
                                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                                if (documentSnapshot.exists()) {


                                                                    db.collection("PublicRooms").document(room).delete()
                                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task) {

                                                                                }
                                                                            });
                                                                }
                                                            }
                                                        });


                                                        // Firestore keeps subcollections when a parent
                                                        // document is deleted, so every quiz's Questions and
                                                        // Results are deleted document by document. A single
                                                        // QuizList read drives both loops: the first handles
                                                        // questions and the second handles results.
                                                        db.collection("QuizRoom").document(room).collection("QuizList")
                                                                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                if (!task.isSuccessful()) return;
                                                                for (DocumentSnapshot d : task.getResult()) {

                                                                    // Kept in a final local so the nested callback
                                                                    // builds its delete paths with this quiz's id.
                                                                    final String quiz = d.getId();

                                                                    db.collection("QuizRoom").document(room).collection("QuizList").document(d.getId()).collection("Questions")
                                                                            .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                            if (!task.isSuccessful()) return;
                                                                            for (DocumentSnapshot d1 : task.getResult()) {
                                                                                db.collection("QuizRoom").document(room).collection("QuizList").document(quiz).collection("Questions").document(d1.getId())
                                                                                        .delete();
                                                                            }
                                                                        }
                                                                    });
                                                                }

                                                                // Runs over the same query result as the loop above,
                                                                // starting one Results read per quiz.
                                                                for (DocumentSnapshot d2 : task.getResult()) {

                                                                    final String quiz = d2.getId();
                                                                    db.collection("QuizRoom").document(room).collection("QuizList").document(d2.getId()).collection("Results")
                                                                            .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                            if (!task.isSuccessful()) return;
                                                                            for (DocumentSnapshot d3 : task.getResult()) {
                                                                                db.collection("QuizRoom").document(room).collection("QuizList").document(quiz).collection("Results").document(d3.getId())
                                                                                        .delete();
                                                                            }
                                                                        }
                                                                    });

                                                                }
                                                            }
                                                        });


                                                        // A separate QuizList read deletes the quiz
                                                        // documents themselves and runs alongside the read
                                                        // above. Subcollection documents stay reachable by
                                                        // path after their parent is deleted, so the order
                                                        // between the two reads does not affect which
                                                        // documents get removed.
                                                        db.collection("QuizRoom").document(room).collection("QuizList")
                                                                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                if (!task.isSuccessful()) return;
                                                                for (DocumentSnapshot d : task.getResult()) {
                                                                    db.collection("QuizRoom").document(room).collection("QuizList").document(d.getId())
                                                                            .delete();
                                                                }

                                                            }
                                                        });


                                                        // delete the room

                                                        db.collection("QuizRoom").document(room).delete()
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        // The row leaves the list only when the room delete
                                                                        // succeeds; the subcollection deletes above may
                                                                        // still be running then.
                                                                        // The room's row is looked up now, not taken from
                                                                        // bind time, since another delete may have moved
                                                                        // or removed it meanwhile.
                                                                        int index = roomList.indexOf(rooms);
                                                                        if (task.isSuccessful() && index >= 0) {
                                                                            roomList.remove(index);
                                                                            notifyItemRemoved(index);
                                                                            // Rebinds the rows from the removed index to the
                                                                            // end, so their position-based images and
                                                                            // backgrounds move to match the new order.
                                                                            notifyItemRangeChanged(index, roomList.size());
                                                                        }
                                                                    }
                                                                });


                                                        // Dismissed as soon as every request has been
                                                        // issued, before any of them completes.
                                                        dialog.dismiss();


                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // "No" only closes the confirmation; nothing has
                                                        // been deleted at this point.
                                                        dialog.cancel();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();

                                    } else {
                                        dialog.dismiss();
                                        // not the creaters of the room

                                    }

                                }
                            }
                        });


                    }
                });
                // White snackbar with black action and message text, aligned to the right and only
                // as wide as its content.
                snackbar.setActionTextColor(Color.BLACK);

                snackbar.setBackgroundTint(Color.WHITE);
                View view = snackbar.getView();
                // The message view is looked up by the Material library's own id, because the
                // snackbar exposes no setter for its text color.
                TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setTextColor(Color.BLACK);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.RIGHT;
                params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
                snackbar.show();


            }
        });

    }


    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Values outside 0 to 9 match no case and leave the previous image and background in
         * place.
         */
        public void setPic(int pos) {
            ImageView pic = mView.findViewById(R.id.singleListImageView);
            ConstraintLayout constraintLayout = mView.findViewById(R.id.room_constraint_layout);
            switch (pos) {
                case 0:
                    pic.setImageResource(R.drawable.v6);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_6);
                    break;
                case 1:
                    pic.setImageResource(R.drawable.v1);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_1);
                    break;
                case 2:
                    pic.setImageResource(R.drawable.v2);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_2);

                    break;
                case 3:
                    pic.setImageResource(R.drawable.v3);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_3);
                    break;
                case 4:
                    pic.setImageResource(R.drawable.v4);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_4);
                    break;
                case 5:
                    pic.setImageResource(R.drawable.v5);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_5);
                    break;
                case 6:
                    pic.setImageResource(R.drawable.v4);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_4);
                    break;
                case 7:
                    pic.setImageResource(R.drawable.v3);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_3);
                    break;
                case 8:
                    pic.setImageResource(R.drawable.v2);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_2);

                    break;
                case 9:
                    pic.setImageResource(R.drawable.v1);
                    constraintLayout.setBackgroundResource(R.drawable.room_gradient_1);
                    break;
            }
        }



        public void setRoomName(String name){
            TextView roomName=mView.findViewById(R.id.roomName);
            roomName.setText(name);
        }

        public void setDesc(String desc){
            TextView roomDesc=mView.findViewById(R.id.roomDescription);
            roomDesc.setText(desc);

        }

        public void setUserName(String user){
            TextView roomCreatorName=mView.findViewById(R.id.roomCreatorRoom);
            roomCreatorName.setText(user);
        }

    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }


}
