/*
 * Runs a room's chat screen. The newest messages of the room's Chat subcollection, ordered by
 * timestamp, are mirrored live into chatModelList and shown through ChatBoxAdapterJoined, and the
 * send button adds a new message document. onCreateView first reads the user's UserQuizRoom entry
 * for the room, then the room's RoomStatus document, then the global ChatStatus document. From
 * these it shows either the input bar and list or a message in textView. A swipe refresh widens
 * the message window and registers the listener again, and onDestroyView removes it. The live
 * listener, the refresh fetch and the adapter all share chatModelList, and the adapter is notified
 * after each rebuild.
 */
package com.norvitra.quix.joined_rooms_fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.ChatBoxAdapterJoined;
import com.norvitra.quix.model.ChatBoxViewModel;
import com.norvitra.quix.model.ChatModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinedChatBox extends Fragment {

    RecyclerView chatList;
    EditText inputText;
    TextView sendBtn;
    ProgressBar progressBar;
    ChatBoxViewModel chatBoxViewModel;
    /**
     * The list instance handed to the adapter. The live listener and the refresh fetch clear and
     * refill it in place, so the adapter always holds the same reference.
     */
    public List<ChatModel> chatModelList = new ArrayList<>();
    public List<ChatModel> chatModelListLive = new ArrayList<>();
    ChatBoxAdapterJoined chatBoxAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The number of newest messages fetched. Each swipe refresh adds 20 (20, 40, 60...) and
     * registers the live listener again with the new value.
     */
    int messageLimit = 20;
    LinearLayout linearLayout;
    TextView textView;
    /**
     * Handle of the current live chat listener. Each refresh replaces it, and onDestroyView
     * removes it.
     */
    ListenerRegistration chatRegistration;
    /**
     * Whether this view found the user's room entry; the room status is re-read on an admin
     * notice only for a member.
     */
    boolean isMember = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_joined_chat_box, container, false);

        chatList = view.findViewById(R.id.chatboxrecyclerview);
        inputText = view.findViewById(R.id.inputMessage);
        sendBtn = view.findViewById(R.id.sendBtn);
        progressBar = view.findViewById(R.id.progressBar);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        linearLayout = view.findViewById(R.id.linearLayout3);
        textView = view.findViewById(R.id.textView);

        chatList.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        chatList.setLayoutManager(linearLayoutManager);

        // A signed-in user is required here. Its uid keys the membership lookup and is stored with
        // each sent message.
        FirebaseUser currentuser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String room_id = getActivity().getIntent().getStringExtra("room_id");
        // The last check, also made again when an admin notice arrives.
        final OnSuccessListener<DocumentSnapshot> chatStatus = new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // If the ChatStatus document exists, the input bar and list are hidden and an
                // error text is shown. If it is absent, the chat is shown and the text hidden.
                if (documentSnapshot.exists()){
                    linearLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("Some technical error occurred");
                }else {
                    linearLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                }
            }
        };
        // Each check runs only after the previous read succeeds: membership entry, then room
        // status, then chat status. A failed read leaves the views as inflated. isMember records
        // the first result for the listener's re-checks.
        db.collection("UserQuizRoom").document(currentuser.getUid()).collection("Quiz").document(room_id)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                isMember = documentSnapshot.exists();
                if (documentSnapshot.exists()){
                    db.collection("QuizRoom").document(room_id).collection("RoomStatus").document("137Innovation")
                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot roomStatus) {
                            if (roomStatus.exists()){
                                db.collection("ChatStatus").document("ChatStatus").get().addOnSuccessListener(chatStatus);
                            }
                            else{
                                linearLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                                textView.setVisibility(View.VISIBLE);
                                textView.setText("Discussion Closed by Room Admin");
                            }
                        }
                    });
                }
                else {
                    // A non-member sees textView with whatever text the layout gives it, since no
                    // text is set on this path.
                    linearLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only a fully empty input is ignored; whitespace-only text is still sent. The message is
        // stored under the room id read from the intent at click time.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!(inputText.getText().toString().equals(""))) {
                    String msg = inputText.getText().toString();
                    String room = getActivity().getIntent().getStringExtra("room_id");
                    sendMessage(msg, currentuser.getUid(), currentuser.getDisplayName(), "10:10", room);
                }
            }
        });
        // Runs on the main thread after onCreateView has returned, so chatBoxAdapter is already
        // assigned. At 500 ms it scrolls to the last loaded message, if there is one. At 1000 ms
        // the spinner is swapped for the list.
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
                        if ((chatBoxAdapter.getItemCount() != 0)) {
                            chatList.smoothScrollToPosition(chatBoxAdapter.getItemCount() - 1);
                        }
                    }
                }, 500);

        // Each event clears chatModelList and rebuilds it from the full snapshot, so the list
        // always mirrors the current window of the newest messageLimit messages ordered by
        // timestamp. Each refresh registers it again with the enlarged window, and onDestroyView
        // removes it.
        final EventListener<QuerySnapshot> chatEvents = new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            return;
                        }
                        ChatModel chatModel;
                        chatModelList.clear();
                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            // Documents without a message field are skipped, so they are neither
                            // shown nor able to trigger the status re-check.
                            if (documentSnapshot.get("message") != null) {
                                chatModel = new ChatModel(documentSnapshot.getString("message"),
                                        documentSnapshot.getString("username"),
                                        documentSnapshot.getString("userid"),
                                        documentSnapshot.getString("time"),
                                        documentSnapshot.getId());
                                chatModelList.add(chatModel);
                                // For a member, a message whose username equals the room id
                                // causes the room status and then the ChatStatus document to be
                                // re-read, and the chat is shown or hidden to match.
                                if (isMember && (room_id + "").equals(documentSnapshot.getString("username"))){
                                    db.collection("QuizRoom").document(room_id).collection("RoomStatus").document("137Innovation")
                                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            if (documentSnapshot.exists()){
                                                db.collection("ChatStatus").document("ChatStatus").get().addOnSuccessListener(chatStatus);
                                            }
                                            else {
                                                linearLayout.setVisibility(View.GONE);
                                                swipeRefreshLayout.setVisibility(View.GONE);
                                                textView.setVisibility(View.VISIBLE);
                                                textView.setText("Discussion Closed by Room Admin");
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        // One full refresh of the adapter per event, after the whole list has been
                        // rebuilt.
                        chatBoxAdapter.notifyDataSetChanged();
                    }
                };
        // The first window takes the newest 20 messages. limitToLast takes the tail of the
        // ascending timestamp order, so the oldest of them comes first, as a chat list reads.
        chatRegistration = FirebaseFirestore.
                getInstance()
                .collection("QuizRoom")
                .document(room_id + "")
                .collection("Chat")
                .orderBy("timestamp")
                .limitToLast(messageLimit)
                .addSnapshotListener(chatEvents);

        // The adapter receives chatModelList itself. Later clears and refills show up after
        // notifyDataSetChanged.
        chatBoxAdapter = new ChatBoxAdapterJoined(chatModelList, getContext(), room_id);
        // These settings replace the fixed-size flag and layout manager set earlier in this
        // method, and they are the ones in effect.
        chatList.setHasFixedSize(true);
        chatList.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        chatList.setLayoutManager(linearLayoutManager);
        chatList.setItemAnimator(new DefaultItemAnimator());
        chatList.setAdapter(chatBoxAdapter);

        // Tapping the input field scrolls to the newest message when the list is not empty.
        inputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((chatBoxAdapter.getItemCount() != 0)) {
                    chatList.smoothScrollToPosition(chatBoxAdapter.getItemCount() - 1);
                }
            }
        });
        // When the list's bottom edge moves up because its height shrinks, it scrolls to the end
        // after 100 ms, once the new size has been laid out.
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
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
                // The live listener follows the larger window. The list is replaced by the larger
                // one-time fetch and the adapter notified when the result arrives; the spinner
                // stops 1000 ms later. On failure the refresh animation is left running.
                String room = getActivity().getIntent().getStringExtra("room_id");
                FirebaseFirestore firestore;
                firestore = FirebaseFirestore.getInstance();
                // The window grows by 20 on each pull, for example from 20 to 40. The old
                // registration is removed before the new one is added, so only one listener writes
                // chatModelList.
                messageLimit = messageLimit + 20;
                chatRegistration.remove();
                chatRegistration = firestore.collection("QuizRoom")
                        .document(room + "")
                        .collection("Chat")
                        .orderBy("timestamp")
                        .limitToLast(messageLimit).addSnapshotListener(chatEvents);
                // This one-time read of the same window adds every document, including those
                // without a message field, and replaces the list as soon as it arrives. The
                // spinner is stopped only on this success path.
                firestore.collection("QuizRoom")
                        .document(room + "")
                        .collection("Chat")
                        .orderBy("timestamp")
                        .limitToLast(messageLimit).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            chatModelList.clear();
                            for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                ChatModel chatModel = new ChatModel(documentSnapshot.getString("message"),
                                        documentSnapshot.getString("username"),
                                        documentSnapshot.getString("userid"),
                                        documentSnapshot.getString("time"),
                                        documentSnapshot.getId());
                                chatModelList.add(chatModel);
                            }
                            chatBoxAdapter.notifyDataSetChanged();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Stop the refresh animation
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }, 1000);
                        }
                    }
                });
            }
        });

        return view;
    }

    /**
     * Builds and adds one message document. It holds the text, the sender's display name and uid,
     * an hour:minute label from the device clock, and the epoch-millisecond timestamp the chat
     * queries order by. The label is not zero-padded, so 9:05 becomes "9:5".
     */
    private void sendMessage(final String msg, final String uid, final String username, final String time, String room) {
        FirebaseFirestore chatBoxFirebase;
        chatBoxFirebase = FirebaseFirestore.getInstance();
        Map<String, Object> newMessage = new HashMap<>();
        Date date = new Date();
        String timeNow;
        timeNow = date.getHours() + ":" + date.getMinutes();
        newMessage.put("message", msg);
        newMessage.put("username", username);
        newMessage.put("userid", uid);
        newMessage.put("time", timeNow);
        newMessage.put("timestamp", date.getTime());
        // The input is cleared before the write completes. The new message reaches the list
        // through the live listener, not through this method.
        inputText.setText("");
        chatBoxFirebase
                .collection("QuizRoom")
                .document(room + "")
                .collection("Chat")
                .add(newMessage).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                if (task.isSuccessful()) {
                }
            }
        });
    }

    /**
     * onCreateView assigns chatBoxAdapter before onStart runs. Each start scrolls to the newest
     * loaded message, if there is one.
     */
    @Override
    public void onStart() {
        super.onStart();

        if ((chatBoxAdapter.getItemCount() != 0)) {
            chatList.smoothScrollToPosition(chatBoxAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers the live listener again for the next view.
        chatRegistration.remove();
    }

    public void liveChat() {
        String room = getActivity().getIntent().getStringExtra("room_id");
        FirebaseFirestore firestore;
        firestore = FirebaseFirestore.getInstance();
        firestore.collection("QuizRoom")
                .document(room + "")
                .collection("Chat")
                .orderBy("timestamp")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            return;
                        }
                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            if (documentSnapshot.get("message") != null) {
                                ChatModel chatModel = new ChatModel(documentSnapshot.getString("message"),
                                        documentSnapshot.getString("username"),
                                        documentSnapshot.getString("userid"),
                                        documentSnapshot.getString("time"),
                                        documentSnapshot.getId());
                                chatModelList.add(chatModel);
                            }
                        }
                    }
                });

    }

    public void getChatList() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentuser = mAuth.getCurrentUser();
        String roomId = getActivity().getIntent().getStringExtra("room_id");
        FirebaseFirestore firestore;
        firestore = FirebaseFirestore.getInstance();

    }
}
