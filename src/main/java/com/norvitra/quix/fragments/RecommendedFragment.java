package com.norvitra.quix.fragments;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.PopularAdapter;
import com.norvitra.quix.model.MainActivityModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * "View all" of the home page's recommended row: popular rooms of the user's saved categories,
 * the same query as the row, listed with the full room card.
 */
public class RecommendedFragment extends Fragment {

    RecyclerView recyclerView;
    public List<MainActivityModel> recommendedList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular, container, false);
        recyclerView = view.findViewById(R.id.roomsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle("Recommended");

        SharedPreferences sh = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        Set<String> values = sh.getStringSet("userPre", null);
        // No saved preferences: nothing is recommended, as on the home page.
        if (values != null) {
            List<String> names = new ArrayList<>(values);
            if (names.size() == 0) {
                names.add("History");
            }
            FirebaseFirestore.getInstance().collection("Popular").whereIn("category_name", names).limit(10)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                recommendedList.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    String viewCount = "" + document.get("view");
                                    recommendedList.add(new MainActivityModel(document.getString("quizRoomName"),
                                            document.getString("userName"), document.getString("desc"), document.getId(), document.getString("pic"), document.getString("user_id"), document.getString("status"), viewCount));
                                }
                                recyclerView.setAdapter(new PopularAdapter(recommendedList, getContext()));
                            }
                        }
                    });
        }
        return view;
    }
}
