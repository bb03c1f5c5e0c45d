/*
 * Lists rooms in a vertical RecyclerView. The toolbar title and the Firestore query come from
 * title and query, so a subclass can reuse the loading code. The query runs once, when the view is
 * created. On success the list is rebuilt from the documents and a new adapter is set; on failure
 * the list stays empty.
 */
package com.norvitra.quix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.PopularAdapter;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * "View all" of the home page's popular row: the same query, listed with the full room card.
 */
public class PopularFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * The list lives on the fragment instance, not the view, so it is cleared before each refill
     * to avoid duplicate rows when the view is created again.
     */
    public List<MainActivityModel> popularList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular, container, false);
        recyclerView = view.findViewById(R.id.roomsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(title());

        Query query = query();
        // A null query leaves the screen with no adapter and no rows.
        if (query == null) {
            return view;
        }
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            popularList.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // view may be stored as a number; concatenating it with "" turns
                                // it into text, and a missing field becomes the text "null".
                                String viewCount = "" + document.get("view");
                                popularList.add(new MainActivityModel(document.getString("quizRoomName"),
                                        document.getString("userName"), document.getString("desc"), document.getId(), document.getString("pic"), document.getString("user_id"), document.getString("status"), viewCount));
                            }
                            recyclerView.setAdapter(new PopularAdapter(popularList, getContext()));
                        }
                    }
                });
        return view;
    }

    protected String title() {
        return "Popular";
    }

    /** The rooms to list, or null for none. */
    protected Query query() {
        // The ten Popular rooms with the highest view count, most viewed first.
        return FirebaseFirestore.getInstance().collection("Popular").orderBy("view", Query.Direction.DESCENDING).limit(10);
    }
}
