/*
 * Lets the user pick favourite categories and stores the picks in shared preferences. onCreate
 * queries the Category collection and adds one checkbox per category to a two-column grid. It
 * ticks those whose names appear in the "userPre" set saved in the "UserData" file. preList
 * follows the ticked names as boxes change, and the continue button passes it to savedata, which
 * replaces the stored set and restarts at MainActivityNew. readdata and removeData read and delete
 * that set, and localstorage works on a separate file.
 */
package com.norvitra.quix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserPreferenceActivity extends AppCompatActivity {
    LinearLayout userLinearLayout;
    private GridLayout main_layout;
    private TextView continueBtn;
    /**
     * File used only by localstorage; the category picks live in the "UserData" file instead.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    public ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_preference);

        SharedPreferences sharedPreferences=getSharedPreferences("UserData", MODE_PRIVATE);


        main_layout = findViewById(R.id.pref_layout);
        continueBtn = findViewById(R.id.continueBtn);
        progressBar = findViewById(R.id.preferenceProgressBar);
        userLinearLayout = findViewById(R.id.userLinearLayout);

        ImageView imageView = findViewById(R.id.imageView4);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Ordered names of ticked categories. A pre-ticked name is added once at load, and remove
        // drops only one occurrence, so duplicates collapse when the list is turned into a set on
        // save.
        List<String> preList = new ArrayList<>();


        main_layout.setColumnCount(2);
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = firebaseFirestore.collection("Category");

        collectionReference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                        // Hidden inside the loop, so the spinner stays visible and the layout
                        // hidden when the collection is empty or the query fails.
                        progressBar.setVisibility(View.GONE);
                        userLinearLayout.setVisibility(View.VISIBLE);
                        CheckBox cb = new CheckBox(getApplicationContext());
                        cb.setText(queryDocumentSnapshot.getString("name"));
                        cb.setTextColor(Color.LTGRAY);
                        cb.setTag(queryDocumentSnapshot.getString("name"));

                        // The saved set is read again for every category, and matching uses exact,
                        // case-sensitive name equality.
                        Set<String> set = sharedPreferences.getStringSet("userPre", null);
                        if (set != null){
                            ArrayList<String> stringArrayList = new ArrayList<>(set);
                            for (int i=0; i<stringArrayList.size();i++){
                                Log.d("userPre", stringArrayList.get(i).toString());
                                if (queryDocumentSnapshot.getString("name").equals(stringArrayList.get(i).toString())){
                                    cb.setChecked(true);
                                    break;
                                }
                            }
                        }

                        // Attached after the initial setChecked, so pre-ticking never fires it;
                        // the check below adds pre-ticked names instead. Without that check, they
                        // would be lost on save unless toggled.
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (cb.isChecked()){
                                    preList.add(cb.getTag().toString());
                                }
                                else {
                                    preList.remove(cb.getTag().toString());
                                }
                            }
                        });
                        if (cb.isChecked()){
                            preList.add(cb.getTag().toString());
                        }
                        main_layout.addView(cb);
                    }
                }
            }
        });


        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i=0; i<preList.size(); i++){
                    Log.d("preList", preList.get(i).toString());
                }

                savedata(preList);
            }
        });

    }

    /**
     * Writes two fixed values to MyPrefsFile, reads the name back with a default and shows it in a
     * toast.
     */
    public void localstorage(){
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("name", "abcd");
        editor.putInt("idName", 12);
        editor.apply();

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        String name = prefs.getString("name", "No name defined");//"No name defined" is the default value.

        if (name != null){
            Toast.makeText(this, ""+name, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Null Value", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The new set replaces the old one entirely, so unticked categories drop out, and duplicate
     * names collapse in the HashSet. commit writes synchronously before MainActivityNew starts,
     * then finishAffinity closes this activity and those below it in the task.
     */
    public void savedata(List<String> dataList){
        SharedPreferences sharedPreferences=getSharedPreferences("UserData", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> set = new HashSet<String>();
        set.addAll(dataList);
        editor.putStringSet("userPre",set);
        editor.commit();
        Toast.makeText(this, "Preferences Saved", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(getApplicationContext(),MainActivityNew.class));
        finishAffinity();

    }

    /**
     * Logs each stored name and toasts "Not Empty", or "Empty" when no set was ever saved; a saved
     * empty set still counts as "Not Empty".
     */
    public void readdata(){
        SharedPreferences sharedPreferences=getSharedPreferences("UserData", MODE_PRIVATE);
        Set<String> set = sharedPreferences.getStringSet("userPre", null);
        if (set != null){
            ArrayList<String> stringArrayList = new ArrayList<>(set);
            for (int i=0; i<stringArrayList.size();i++){
                Log.d("userPre", stringArrayList.get(i).toString());
            }
            Toast.makeText(this, "Not Empty", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, "Empty", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * After this, onCreate pre-ticks nothing and readdata reports "Empty".
     */
    public void removeData(){
        SharedPreferences sharedPreferences=getSharedPreferences("UserData", MODE_PRIVATE);
        sharedPreferences.edit().remove("userPre").commit();
    }
}
