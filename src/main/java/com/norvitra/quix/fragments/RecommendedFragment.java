package com.norvitra.quix.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * "View all" of the home page's recommended row: popular rooms of the user's saved categories,
 * the same query as the row, listed with the full room card.
 */
public class RecommendedFragment extends PopularFragment {

    @Override
    protected String title() {
        return "Recommended";
    }

    @Override
    protected Query query() {
        SharedPreferences sh = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        Set<String> values = sh.getStringSet("userPre", null);
        // No saved preferences: nothing is recommended, as on the home page.
        if (values == null) {
            return null;
        }
        List<String> names = new ArrayList<>(values);
        if (names.size() == 0) {
            names.add("History");
        }
        return FirebaseFirestore.getInstance().collection("Popular").whereIn("category_name", names).limit(10);
    }
}
