/*
 * Keeps a live list of one quiz room's chat messages, ordered by their timestamp field, and
 * exposes it as LiveData. The first call to getChatList creates the LiveData and calls initData,
 * which attaches a Firestore snapshot listener; later calls return the same object. The room id is
 * read once, when the listener attaches, from the "RoomName" preferences under key "id". onCleared
 * detaches the listener when the ViewModel is discarded.
 */
package com.norvitra.quix.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class ChatBoxViewModel extends AndroidViewModel {

    /**
     * Stays null until the first getChatList call; initData's callback writes to it, so it has to
     * exist before initData is called.
     */
    private MutableLiveData<List<ChatModel>> mutableLiveData;
    public List<ChatModel> chatModelList = new ArrayList<>();
    private ListenerRegistration listenerRegistration;

    public ChatBoxViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<ChatModel>> getChatList() {

        // Creating the LiveData only once also limits this ViewModel to a single snapshot
        // listener.
        if (mutableLiveData == null) {
            mutableLiveData = new MutableLiveData<>();
            initData();
        }
        return mutableLiveData;
    }

    public void initData() {
        SharedPreferences sharedPreferences = getApplication().getSharedPreferences("RoomName", Context.MODE_PRIVATE);
        // Falls back to an empty string when no id has been stored.
        String id = sharedPreferences.getString("id", "");

        Toast.makeText(getApplication(), "" + id, Toast.LENGTH_SHORT).show();
        listenerRegistration = FirebaseFirestore.getInstance().collection("QuizRoom")
                .document("" + id)
                .collection("Chat")
                .orderBy("timestamp")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        // On an error the callback returns early, so observers keep the last list
                        // that was posted.
                        if (error != null) {
                            return;
                        }
                        // Each snapshot holds the whole chat, so rebuild the list from it
                        chatModelList.clear();
                        for (QueryDocumentSnapshot doc : value) {
                            // Documents without a message field are left out; for example, a
                            // snapshot of 3 documents where one lacks message yields a list of 2.
                            if (doc.get("message") != null) {

                                ChatModel chatModel = new ChatModel(
                                        doc.getString("message"),
                                        doc.getString("username"),
                                        doc.getString("userid"),
                                        doc.getString("time"),
                                        doc.getId()
                                );
                                chatModelList.add(chatModel);
                            }
                        }
                        // The same list object is posted each time; setValue must run on the main
                        // thread, which is where Firestore delivers snapshot listener callbacks by
                        // default.
                        mutableLiveData.setValue(chatModelList);
                    }
                });


    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The listener is only attached once getChatList has been called.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
    }
}
