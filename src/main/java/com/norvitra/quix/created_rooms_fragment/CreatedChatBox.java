/*
 * Shows a room's chat inside its host activity, taking the room id from the activity's "room_id"
 * intent extra. onCreateView wires the views, sends typed messages through sendMessage, and
 * toggles a discussion flag document under RoomStatus. It also keeps a Firestore snapshot listener
 * on the room's Chat subcollection, whose events rebuild chatModelList and refresh chatBoxAdapter.
 * Pull-to-refresh widens the message window by 20 and swaps the listener, so chatRegistration
 * holds the listener currently attached until onDestroyView removes it. The list scrolls to the
 * newest message after the delayed loader, on start, when the input is tapped and when the list
 * gets shorter.
 */
package com.norvitra.quix.created_rooms_fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.ChatBoxAdapter;
import com.norvitra.quix.model.ChatBoxViewModel;
import com.norvitra.quix.model.ChatModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatedChatBox extends Fragment {
    /**
     * Passed to ChatBoxAdapter; the code here only clears and refills or appends to this instance,
     * never reassigning it, and the listener, the refresh, liveChat and readData all write into
     * it.
     */
    public List<ChatModel> chatModelList = new ArrayList<>();
    ChatBoxAdapter chatBoxAdapter;
    public List<ChatModel> chatModelListLive = new ArrayList<>();
    RecyclerView chatList;
    EditText inputText;
    TextView sendBtn;
    ToggleButton enableDiscussion;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Size of the chat query window: it starts at 20 and grows by 20 per pull-to-refresh. Being a
     * fragment field, a recreated view starts with the enlarged value.
     */
    int messageLimit = 20;
    ChatBoxViewModel chatBoxViewModel;
    /**
     * Registration of the live chat listener, replaced on each refresh.
     */
    ListenerRegistration chatRegistration;
    /**
     * Receives the shared chatModelList after each snapshot event handled by readData.
     */
    public interface MyCallback {
        void onCallback(List<ChatModel> chatModelList);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_created_chat_box, container, false);
        chatList = root.findViewById(R.id.chatboxrecyclerview);
        inputText = root.findViewById(R.id.inputMessage);
        sendBtn = root.findViewById(R.id.sendBtn);
        progressBar = root.findViewById(R.id.progressBar);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        enableDiscussion = root.findViewById(R.id.switch1);
        chatList.setHasFixedSize(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        chatList.setLayoutManager(linearLayoutManager);

        // The send and toggle handlers use this user's id and name, so a signed-in user is a
        // precondition for them.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored, but whitespace-only text is still sent. The "10:10"
                // argument never reaches Firestore, because sendMessage builds its own time
                // string.
                if(!inputText.getText().toString().equals("")){
                    sendMessage(inputText.getText().toString(), user.getUid(), user.getDisplayName(), "10:10", getActivity().getIntent().getStringExtra("room_id"));
                }
            }
        });

        // Two chained 500 ms delays. The outer one scrolls to the newest message if there is one
        // and schedules the inner one, which swaps the spinner for the list about 1000 ms after
        // the view is built. chatBoxAdapter is assigned later in this method, before either
        // runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            chatList.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                    if(chatBoxAdapter.getItemCount() != 0){
                    chatList.smoothScrollToPosition(chatBoxAdapter.getItemCount()-1);
                }
            }
        }, 500);

        // Read once here and captured by the toggle handler and the Firestore paths below.
        String room_id = getActivity().getIntent().getStringExtra("room_id");
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        enableDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing RoomStatus/137Innovation document is what marks discussion as open.
                // The input row is only shown once the write succeeds; a failed write unchecks
                // the toggle again.
                if(enableDiscussion.isChecked()){
                    Toast.makeText(getContext(), "Discussion Opened", Toast.LENGTH_SHORT).show();
                    Map<String, String> item = new HashMap<>();
                    item .put("name", "137Innovation");

                    // set writes a body with a single name field, replacing any existing document
                    // with this id.
                    db.collection("QuizRoom").document(room_id).collection("RoomStatus").document("137Innovation").set(item).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(!task.isSuccessful()){
                                enableDiscussion.setChecked(false);
                                return;
                            }
                            // The room id is passed as the username and "1111" as the time, which
                            // sendMessage ignores in favour of the current clock. sendMessage also
                            // clears the input box.
                            sendMessage("Discussion Opened",user.getUid(), room_id + "", "1111", room_id +"");
                            LinearLayout linearLayout = root.findViewById(R.id.linearLayout3);
                            linearLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "Message Send", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else{
                    Toast.makeText(getContext(), "Discussion Closed", Toast.LENGTH_SHORT).show();
                    // Unlike opening, closing does not wait for the write: the delete, the closing
                    // message and hiding the input row happen together.
                    db.collection("QuizRoom").document(room_id).collection("RoomStatus").document("137Innovation").delete();
                    sendMessage("Discussion Closed", user.getUid(), room_id + "", "1111", room_id +"");

                    LinearLayout linearLayout = root.findViewById(R.id.linearLayout3);
                    linearLayout.setVisibility(View.GONE);
                }
            }
        });

        // Startup check of the same flag document. When the document exists, a second read of
        // ChatStatus/ChatStatus decides the view; when it is absent, the input row is hidden and
        // the toggle unchecked. A failed read leaves the layout's defaults, since only success
        // listeners are attached.
        db.collection("QuizRoom").document(room_id).collection("RoomStatus").document("137Innovation").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if(documentSnapshot.exists()){
                    //getting chat status every-time
                    db.collection("ChatStatus").document("ChatStatus").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // An existing ChatStatus document hides the input row and the toggle
                            // and shows an error text; otherwise discussion shows as open.
                            // setChecked does not fire the toggle's click listener, so no message
                            // is sent here.
                            if(documentSnapshot.exists()){
                                LinearLayout linearLayout = root.findViewById(R.id.linearLayout3);
                                linearLayout.setVisibility(View.GONE);
                                TextView errorText = root.findViewById(R.id.errorText);
                                errorText.setText("Some Technical Error Occurred");
                                enableDiscussion.setVisibility(View.GONE);
                            }
                            else{
                                LinearLayout linearLayout = root.findViewById(R.id.linearLayout3);
                                linearLayout.setVisibility(View.VISIBLE);
                                enableDiscussion.setChecked(true);
                            }
                        }
                    });
                }
                else{
                    LinearLayout linearLayout = root.findViewById(R.id.linearLayout3);
                    linearLayout.setVisibility(View.GONE);
                    enableDiscussion.setChecked(false);
                }
            }
        });


        // Ordered by timestamp ascending, limitToLast keeps the newest messageLimit
        // messages but still lists them oldest first. Each refresh registers this listener again
        // with the enlarged window, and onDestroyView removes it.
        final EventListener<QuerySnapshot> chatEvents = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                // On error the current list is left untouched.
                if(error != null){
                    return;
                }
                // Each event carries the full windowed result, so the list is rebuilt rather than
                // appended to. Documents without a message field are skipped.
                chatModelList.clear();
                for (QueryDocumentSnapshot doc : value) {
                    if (doc.get("message") != null) {
                        ChatModel chatModel = new ChatModel(doc.getString("message"), doc.getString("username"),doc.getString("userid"),doc.getString("time"),doc.getId());
                        chatModelList.add(chatModel);
                    }
                }
                chatBoxAdapter.notifyDataSetChanged();
            }
        };
        chatRegistration = db.collection("QuizRoom").document(room_id + "").collection("Chat").orderBy("timestamp").limitToLast(messageLimit).addSnapshotListener(chatEvents);
        // Created after the listener is attached; snapshot events are delivered later on the main
        // thread, so the adapter exists by the first event.
        chatBoxAdapter = new ChatBoxAdapter(chatModelList, getContext() , room_id);
        //Recycler View
        chatList.setHasFixedSize(true);
        chatList.setNestedScrollingEnabled(false);
        // Replaces the layout manager set near the top of this method.
        chatList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        chatList.setItemAnimator( new DefaultItemAnimator());
        chatList.setAdapter(chatBoxAdapter);

        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps an empty list from being asked to scroll to position -1.
                if(chatBoxAdapter.getItemCount() != 0){
                chatList.smoothScrollToPosition(chatBoxAdapter.getItemCount()-1);
            }
            }
        });

        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom edge means the list got shorter. After 100 ms it scrolls to the
                // end.
                if (bottom < oldBottom) {
                    chatList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatList.smoothScrollToPosition(chatBoxAdapter.getItemCount());
                        }
                    }, 100);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String room_id1 = getActivity().getIntent().getStringExtra("room_id");
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                // The window grows to 40, 60 and so on, one step per pull, and the live listener
                // follows it, so its next event keeps the older messages loaded here.
                messageLimit = messageLimit + 20;
                chatRegistration.remove();
                chatRegistration = db.collection("QuizRoom").document(room_id1+"").collection("Chat").orderBy("timestamp").limitToLast(messageLimit).addSnapshotListener(chatEvents);
                // A one-shot read of the same window fills the list at once and drives the
                // spinner. Unlike the listener, it adds documents that lack a message field.
                // setRefreshing(false) is only reached on a successful read.
                db.collection("QuizRoom").document(room_id1+"").collection("Chat").orderBy("timestamp").limitToLast(messageLimit).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful()){
                            chatModelList.clear();
                            for (QueryDocumentSnapshot doc : task.getResult()) {
                                ChatModel chatModel = new ChatModel(doc.getString("message"), doc.getString("username"),doc.getString("userid"),doc.getString("time"),doc.getId());
                                chatModelList.add(chatModel);
                            }
                            chatBoxAdapter.notifyDataSetChanged();
                            // The refresh spinner is stopped 1000 ms after the results are added.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                }, 1000);
                            } }
                });

            } });


        return root;
    }

    /**
     * Adds one auto-id document to the room's Chat subcollection. The time argument is not
     * written. Instead, time is hours and minutes from the current clock without zero padding, so
     * 9:05 is stored as "9:5", and timestamp is epoch milliseconds, the field the chat queries
     * order by. The input box is cleared before the write starts, whatever its outcome.
     */
    private void sendMessage(String inputText, String userid, String username, String time, String roomId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> item = new HashMap<>();
        Date date = new Date();
        String time1 = date.getHours()+":"+date.getMinutes();
        Long timestamp = date.getTime();
        item .put("message", inputText);
        item .put("username", username);
        item .put("userid", userid);
        item .put("time", time1);
        item .put("timestamp", timestamp);

        this.inputText.setText("");

        db.collection("QuizRoom").document(roomId + "").collection("Chat").add(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreateView, so the adapter is already set; this scrolls to the newest
        // of whatever has loaded so far.
        if(chatBoxAdapter.getItemCount() != 0){
            chatList.smoothScrollToPosition(chatBoxAdapter.getItemCount()-1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers the live listener again for the next view.
        chatRegistration.remove();
    }


    /**
     * Attaches a listener over the whole Chat subcollection with no window. On each event it
     * appends every message-bearing document, oldest first, to chatModelList, and it keeps no
     * registration.
     */
    public void liveChat(){
        String room_id = getActivity().getIntent().getStringExtra("room_id");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("QuizRoom").document(room_id+"").collection("Chat").orderBy("timestamp").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if(error != null){
                    return;
                }
                for (QueryDocumentSnapshot doc : value) {
                    if (doc.get("message") != null) {
                        ChatModel chatModel = new ChatModel(doc.getString("message"), doc.getString("username"),doc.getString("userid"),doc.getString("time"),doc.getId());
                        chatModelList.add(chatModel);
                    }
                }
            }
        });
    }

    public void getChatList(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentuser = mAuth.getCurrentUser();
        String room_id = getActivity().getIntent().getStringExtra("room_id");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
    }


    /**
     * Works like liveChat, but after each event it passes the shared chatModelList to myCallback.
     * The list is appended to, not cleared, before each call.
     */
    public void readData(final MyCallback myCallback){
        String room_id = getActivity().getIntent().getStringExtra("room_id");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("QuizRoom").document(room_id+"").collection("Chat").orderBy("timestamp").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if(error != null){
                    return;
                }
                for (QueryDocumentSnapshot doc : value) {
                    if (doc.get("message") != null) {
                        ChatModel chatModel = new ChatModel(doc.getString("message"), doc.getString("username"),doc.getString("userid"),doc.getString("time"),doc.getId());
                        chatModelList.add(chatModel);
                    }
                }
                myCallback.onCallback(chatModelList);
            }
        });
    }

}
