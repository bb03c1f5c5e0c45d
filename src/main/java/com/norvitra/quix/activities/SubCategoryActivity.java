/*
 * Lists the sub-categories of one category in a three-column grid under a shortened heading, with
 * a banner ad above. onCreate wires the back button, starts the ads SDK, requests an ad and then
 * calls getCategoryList. getCategoryList reads the category id and heading from the launching
 * intent and queries that category's SubCategory collection. It builds one CategoryModel per
 * document and hands the list to a SubCategoryAdapter.
 */
package com.norvitra.quix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.adapter.SubCategoryAdapter;
import com.norvitra.quix.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryActivity extends AppCompatActivity {

    RecyclerView categoryRecyclerView;
    SubCategoryAdapter categoryAdapter;
    /**
     * Filled by the query callback, which only appends, so calling getCategoryList twice would add
     * every entry again.
     */
    public List<CategoryModel> categoryList = new ArrayList<>();

    TextView textViewheading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);

        ImageView imageView = findViewById(R.id.imageView4);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The completion callback does nothing, and the ad request below is made without waiting
        // for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView adView;

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        textViewheading = findViewById(R.id.category_heading);

        categoryRecyclerView = findViewById(R.id.subcategoriesRoomsRecyclerView);

        getCategoryList();
    }

    public void getCategoryList(){

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

        // Both extras are required: the heading's length is read before use, and the id names the
        // Firestore document to query.
        String category_id = getIntent().getStringExtra("category");
        String category_heading = getIntent().getStringExtra("heading");

        // A heading longer than 15 characters is cut to its first 15 plus "...", so "Computer
        // Science Basics" shows as "Computer Scienc..."; a heading of exactly 15 is shown whole.
        if (category_heading.length() > 15){
            String shortHeading = category_heading.substring(0,15);
            shortHeading+="...";
            textViewheading.setText(shortHeading);
        }
        else {
            textViewheading.setText(category_heading);
        }

        firebaseFirestore.collection("Category").document(category_id).collection("SubCategory").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                        String categoryName = queryDocumentSnapshot.getString("name");
                        String imageUrl = queryDocumentSnapshot.getString("pic");
                        String status = queryDocumentSnapshot.getString("status");
                        String id = queryDocumentSnapshot.getId();

                        // Each model carries the sub-category's document id and the parent
                        // category id alongside its name, picture and status fields.
                        CategoryModel categoryModel = new CategoryModel(categoryName, imageUrl, status, id, category_id);

                        categoryList.add(categoryModel);
                    }


                    // The adapter and layout are attached only after a successful query, so a
                    // failed query leaves the grid empty.
                    categoryAdapter = new SubCategoryAdapter(categoryList,getApplicationContext(), "ABCD");

                    categoryRecyclerView.setHasFixedSize(true);
                    categoryRecyclerView.setNestedScrollingEnabled(false);
                    // Three columns per row; the grid does not scroll on its own because nested
                    // scrolling is turned off above.
                    categoryRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
                    categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    categoryRecyclerView.setAdapter(categoryAdapter);

                }
            }
        });




    }


}
