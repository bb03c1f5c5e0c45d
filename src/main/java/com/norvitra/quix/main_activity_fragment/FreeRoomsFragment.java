/*
 * Browses and searches public quiz rooms from the PublicRooms collection. onCreateView binds a
 * FreeRoomAdapter over roomList, which starts empty. onStart wires the search box so that every
 * submit or text change calls getRoomList, which fetches all rooms once into the roomListOffline
 * cache and afterwards filters that cache in memory. The load-more label fetches five more rooms
 * than the adapter holds, in "search" order, and appends only the new ones. roomList is shared by
 * all these paths: each changes it in place, then either notifies the adapter or replaces it.
 */
package com.norvitra.quix.main_activity_fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.FreeRoomAdapter;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;

public class FreeRoomsFragment extends Fragment {
    /**
     * Kept as it stands when no user is signed in; onCreateView overwrites it with the uid
     * otherwise.
     */
    String userId="ABCD";

    FreeRoomAdapter freeRoomAdapter;
    RecyclerView quizRoom;
    private ProgressDialog dialog;
    private String u_id;
    ImageView imageView;
    SearchView searchView;
      /**
       * roomList holds what the list shows. roomListOffline caches every public room; it is
       * written only in the callback of getRoomList's fetch and is otherwise only read.
       */
      public List<MainActivityModel> roomList=new ArrayList<>();
    public List<MainActivityModel> roomListOffline=new ArrayList<>();
    ProgressBar progressBar;
    TextView loadMore;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_free_rooms,container,false);
        quizRoom = inflate.findViewById(R.id.freeRoomsRecyclerView);
        progressBar=inflate.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        quizRoom.setVisibility(View.GONE);
        // The progress bar covers the list for a fixed 500 ms, independent of any query.
        Handler handler =new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                quizRoom.setVisibility(View.VISIBLE);
            }
        },500);


        // Bound at once over the empty roomList, so the search callbacks always have an adapter to
        // notify before any other adapter exists.
        freeRoomAdapter=new FreeRoomAdapter(roomList,getContext());
        quizRoom.setHasFixedSize(true);
        quizRoom.setLayoutManager(new LinearLayoutManager(getContext()));
        quizRoom.setNestedScrollingEnabled(false);
        quizRoom.setAdapter(freeRoomAdapter) ;
        freeRoomAdapter.notifyDataSetChanged();

        searchView=inflate.findViewById(R.id.searchView);
        loadMore=inflate.findViewById(R.id.loadMore);
        searchView.setQueryHint("Search Room,Code,Creator,Subjects");
        FirebaseUser firebaseUser= FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser!=null){
            userId=firebaseUser.getUid();
        }

        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are attached here, after onCreateView has assigned searchView and loadMore.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // getRoomList never reads the second argument. When the cache is filled, roomList
                // is already rebuilt when this notify runs; on the first fetch, the notify shows
                // the cleared list until the callback notifies again.
                getRoomList(query,50);
                freeRoomAdapter.notifyDataSetChanged();
                // Returning false lets the SearchView run its own default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Runs on every keystroke and on clearing. An empty string matches every room on
                // the first fetch but none once the cache is filled.
                getRoomList(newText,50);
                freeRoomAdapter.notifyDataSetChanged();
                return false;
            }
        });
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseFirestore db=FirebaseFirestore.getInstance();
                // Search results are not a page of the rooms below, so clearing the search text
                // first also empties the list of them.
                searchView.setQuery("",false);
                // Five more than the adapter holds: with 10 items shown the query is limited to
                // 15, and only documents at positions 10 to 14 are appended.
                int total=freeRoomAdapter.getItemCount()+5;

                db.collection("PublicRooms").orderBy("search").limit(total).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()){
                            // position counts every returned document, skipped ones included, so
                            // it equals the document's index in "search" order.
                            int position=0;
                            for (QueryDocumentSnapshot documentSnapshot : task.getResult()){


                                MainActivityModel mainActivityModel=new MainActivityModel(documentSnapshot.getString("quizRoomName"),
                                        documentSnapshot.getString("userName"),documentSnapshot.getString("desc"),
                                        documentSnapshot.getString("search"), documentSnapshot.getId()
                                        ,documentSnapshot.getString("user_id"));
                                // only append rooms beyond those already shown
                                if (position>=freeRoomAdapter.getItemCount()){
                                    roomList.add(mainActivityModel);
                                }

                                position++;

                            }
                            // A new adapter and layout manager are installed over the same
                            // roomList, and the list scrolls to its last item so the newly
                            // appended rooms come into view.
                            freeRoomAdapter=new FreeRoomAdapter(roomList,getContext());
                            quizRoom.setHasFixedSize(false);
                            quizRoom.setLayoutManager(new LinearLayoutManager(getContext()));
                            quizRoom.setNestedScrollingEnabled(true);
                            quizRoom.setAdapter(freeRoomAdapter);
                            quizRoom.scrollToPosition(freeRoomAdapter.getItemCount()-1);


                        }

                    }
                });
            }
        });
    }

    /**
     * Rebuilds roomList from the rooms whose lower-case "search" string contains dataReceived in
     * any case. The first call fetches all public rooms into roomListOffline, and later calls only
     * filter that cache.
     */
    public void getRoomList(String dataReceived,int test){
        // Emptied on every call before either branch runs, so callers see an empty list until
        // matches are added.
        roomList.clear();


        // An empty cache means nothing has been fetched yet. The results then arrive
        // asynchronously, after this method has returned, and the adapter is told of them.
        if (roomListOffline.isEmpty()){
            FirebaseFirestore db=FirebaseFirestore.getInstance();
            // No limit is set: every public room is read to fill the cache.
            db.collection("PublicRooms").orderBy("search").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()){
                        // Keystrokes typed before the first fetch returned each fetched every
                        // room, so each fetch replaces the cache and the results of the one before.
                        roomListOffline.clear();
                        roomList.clear();
                        for (QueryDocumentSnapshot documentSnapshot : task.getResult()){


                            MainActivityModel mainActivityModel=new MainActivityModel(documentSnapshot.getString("quizRoomName"),
                                    documentSnapshot.getString("userName"),documentSnapshot.getString("desc"),
                                    documentSnapshot.getString("search"), documentSnapshot.getId()
                                    ,documentSnapshot.getString("user_id"));
                            roomListOffline.add(mainActivityModel);
                            // Substring match against the lower-cased query: for the query "Math",
                            // a room whose search string is "algebra math" matches.
                            if (documentSnapshot.getString("search").contains(dataReceived.toLowerCase())){
                                roomList.add(mainActivityModel);
                                Log.d("searchResult",dataReceived);}

                        }
                        freeRoomAdapter.notifyDataSetChanged();

                    }
                }
            });
        }
        else{
            // search the cached rooms instead of querying again
            for (int i=0;i<roomListOffline.size();i++){
                // Each matching room is added as a new model copied from the cached one, so
                // roomList never holds the cache's own instances.
                MainActivityModel cachedRoom=roomListOffline.get(i);

                MainActivityModel mainActivityModel=new MainActivityModel(cachedRoom.getQuizRoomName(),
                        cachedRoom.getUserName(),cachedRoom.getDesc(),
                        cachedRoom.getSearch(), cachedRoom.getId()
                        ,cachedRoom.getUser_id());

                // Unlike the fetch branch, an empty query adds nothing here.
                if (cachedRoom.getSearch().contains(dataReceived.toLowerCase())&& !dataReceived.equals("")){
                    roomList.add(mainActivityModel);
                    Log.d("searchResult",dataReceived);}

            }
        }

    }
    /**
     * Loads the first ten public rooms in "search" order into roomList and binds a new adapter
     * over them. The list is cleared when the call is made, not when results arrive, so a failed
     * query leaves it empty.
     */
    public void getRoomListFirst()
    {    roomList.clear();
        FirebaseFirestore db=FirebaseFirestore.getInstance();
        db.collection("PublicRooms").orderBy("search").limit(10).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull  Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()){


                        MainActivityModel mainActivityModel=new MainActivityModel(documentSnapshot.getString("quizRoomName"),
                                documentSnapshot.getString("userName"),documentSnapshot.getString("desc"),
                                documentSnapshot.getString("search"), documentSnapshot.getId()
                                ,documentSnapshot.getString("user_id"));
                        roomList.add(mainActivityModel);



                    }
                    // As in the load-more path, the adapter and layout manager are replaced
                    // instead of notifying the current adapter.
                    freeRoomAdapter=new FreeRoomAdapter(roomList,getContext());
                    quizRoom.setHasFixedSize(false);
                    quizRoom.setLayoutManager(new LinearLayoutManager(getContext()));
                    quizRoom.setNestedScrollingEnabled(true);
                    quizRoom.setAdapter(freeRoomAdapter) ;



                }
            }
        });

    }
}
