/*
 * Edits the certificate attached to one quiz, kept as c_-prefixed fields on the Firestore document
 * QuizRoom/{room_id}/QuizList/{quiz_id}, whose ids come from the starting intent's extras.
 * certificateFunction inflates the template chosen in the spinner, rebinds every form view to that
 * fresh layout, fills the views from the stored document and attaches the pick, save and reset
 * handlers. It runs once from onCreate and again from onItemSelected. Image picks leave through
 * fileChooser and return in onActivityResult, which keeps the chosen Uris in fields that save
 * later reads. Save checks the text, starts one Storage upload per picked image, each ending in
 * its own single-field update, and separately writes the text fields; reset nulls the stored
 * fields and clears the matching views.
 */
package com.norvitra.quix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.norvitra.quix.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own spinner listener, so choosing a template re-enters certificateFunction
 * through onItemSelected.
 */
public class CreateCertificate extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner certificateSpinner;
    TextView saveCertificate,resetCertificate;

    /**
     * Rebound by every certificateFunction run to views inside the newly inflated template, so
     * references into an earlier template are replaced, not reused.
     */
    LinearLayout logoLinear,authSign1Linear,authSign2Linear;
    ImageView logo,auth1,auth2;
    EditText collegeSchoolName,description,authorityName1,authorityName2;

    /**
     * Null until the user picks an image, and again once reset clears that image; on save, a null
     * Uri means that image is not uploaded.
     */
    Uri imageLogo;
    /**
     * Set by request code 1 in onActivityResult; save uploads it to
     * {room_id}/quiz/{quiz_id}/c_auth1.jpg and stores the download URL under c_sign1.
     */
    Uri imageAuth1;
    /**
     * Set by request code 2; save uploads it to c_auth2.jpg and stores the URL under c_sign2.
     */
    Uri imageAuth2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_certificate);
        // Item order is significant: position 0 is Ocean and 1 is Golden, and getCertificateView
        // and the c_type handling in certificateFunction both depend on these positions.
        List<String> spinnerArray = new ArrayList<String>();
        certificateSpinner=findViewById(R.id.certificateSpinner);
        spinnerArray.add("Ocean Template");
        spinnerArray.add("Golden Template");
        certificateSpinner.setOnItemSelectedListener(this);

        // spinner_item styles the closed spinner, while the platform dropdown layout styles the
        // open list.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        certificateSpinner.setAdapter(spinnerArrayAdapter);

        saveCertificate=findViewById(R.id.saveCertificate);
        resetCertificate=findViewById(R.id.resetCertificate);

        // Must run after saveCertificate and resetCertificate are bound, because it attaches their
        // click listeners.
        certificateFunction();

        ImageView imageView=findViewById(R.id.imageView4);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public View getCertificateView(RelativeLayout relativeLayout){
        // Clearing the container first keeps exactly one certificate layout inside it; the
        // returned view is not yet attached, so the caller adds it.
        relativeLayout.removeAllViews();
        View v=null;
        // ArrayAdapter item ids equal positions, so Ocean (0) inflates the vertical layout and
        // Golden (1) the horizontal one; any other id, such as the invalid id reported with no
        // selection, also falls back to horizontal.
        if (certificateSpinner.getSelectedItemId()==0){
            v=getLayoutInflater().inflate(R.layout.certificate_layout_vertical, null);

        }
        else if (certificateSpinner.getSelectedItemId()==1){

            v=getLayoutInflater().inflate(R.layout.certificate_layout_horizontal, null);

        }
        else{
            v=getLayoutInflater().inflate(R.layout.certificate_layout_horizontal, null);

        }
        return v;
    }

    void certificateFunction(){
        RelativeLayout relativeLayout=findViewById(R.id.relativeLayout);
        final View v=getCertificateView(relativeLayout);
        // The view lookups below resolve ids inside v, so they only work once the new template has
        // been inflated.
        relativeLayout.addView(v);

        auth1=v.findViewById(R.id.image1);
        auth2=v.findViewById(R.id.image2);
        logo=v.findViewById(R.id.logo);

        authSign2Linear=v.findViewById(R.id.authSign2Linear);
        authSign1Linear=v.findViewById(R.id.authSign1Linear);
        logoLinear=v.findViewById(R.id.logoLayout);

        collegeSchoolName=v.findViewById(R.id.collegeSchoolName);
        description=v.findViewById(R.id.description);
        authorityName1=v.findViewById(R.id.authorityName1);
        authorityName2=v.findViewById(R.id.authorityName2);

        // Both extras are used as path segments, for the Firestore document here and for the
        // Storage file paths in save.
        Intent intent= getIntent();
        String quizId=intent.getStringExtra("quiz_id");
        String roomId=intent.getStringExtra("room_id");

        FirebaseFirestore firestore=FirebaseFirestore.getInstance();
        // Asynchronous load: each view is filled only when its stored value is non-null, so absent
        // or reset fields leave the template's defaults. A name stored as "none" by save shows up
        // here as the text "none".
        firestore.collection("QuizRoom").document(roomId)
                .collection("QuizList")
                .document(quizId)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()){

                            if (documentSnapshot.getString("c_school")!=null){
                                collegeSchoolName.setText(documentSnapshot.getString("c_school"));
                            }
                            if (documentSnapshot.getString("c_description")!=null){
                                description.setText(documentSnapshot.getString("c_description"));
                            }
                            if (documentSnapshot.getString("c_sign1")!=null){
                                // Picasso fetches the stored download URL and draws it into the
                                // signature view once loaded.
                                Picasso.get().load(documentSnapshot.getString("c_sign1"))
                                        .into(auth1);
                            }
                            if (documentSnapshot.getString("c_sign2")!=null){
                                Picasso.get().load(documentSnapshot.getString("c_sign2"))
                                        .into(auth2);
                            }
                            if (documentSnapshot.getString("c_auth_name_1")!=null){
                                authorityName1.setText(documentSnapshot.getString("c_auth_name_1"));
                            }
                            if (documentSnapshot.getString("c_auth_name_2")!=null){
                                authorityName2.setText(documentSnapshot.getString("c_auth_name_2"));
                            }
                            if (documentSnapshot.getString("c_logo")!=null){
                                Picasso.get().load(documentSnapshot.getString("c_logo"))
                                        .into(logo);
                            }
                            // Only the exact string Golden Template selects position 1; any other
                            // non-null value selects position 0.
                            if (documentSnapshot.getString("c_type")!=null){
                                if (documentSnapshot.getString("c_type").equals("Golden Template")){
                                    certificateSpinner.setSelection(1);
                                }
                                else{
                                    certificateSpinner.setSelection(0);
                                }
                            }
                        }
                    }
                });

        // A single dialog is shared by every upload callback and by the text save in this run, so
        // whichever callback dismisses first closes it for all of them.
        ProgressDialog progressDialog;
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("Please wait...");
        progressDialog.setMessage("Creating Certificate");

        // The number passed becomes the request code that onActivityResult uses to route the
        // picked image: 1 is sign 1, 2 is sign 2 and 3 is the logo.
        authSign1Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileChooser(1);
            }
        });
        authSign2Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileChooser(2);
            }
        });
        logoLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileChooser(3);
            }
        });

        saveCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String school=collegeSchoolName.getText().toString();
                String descriptionText=description.getText().toString();
                String authName1=authorityName1.getText().toString();
                String authName2=authorityName2.getText().toString();
                HashMap<String,Object> map=new HashMap<>();
                // School name and description are required: an empty one gets an inline error and
                // the handler returns before any upload or Firestore write starts.
                if (collegeSchoolName.getText().toString().equals("")){
                    collegeSchoolName.setError("Enter College/Institute/Coaching Name");
                    return;
                }
                else{
                    map.put("c_school",school);
                }
                if (description.getText().toString().equals("")){
                    description.setError("Enter information about certificate");
                    return;
                }
                else {
                    map.put("c_description",descriptionText);
                }
                // Empty authority names are stored as the literal "none" rather than left out, so
                // the field always gets overwritten on save.
                if (authorityName1.getText().toString().equals("")){
                    map.put("c_auth_name_1","none");
                }
                else{
                    map.put("c_auth_name_1",authName1);
                }
                if (authorityName2.getText().toString().equals("")){
                    map.put("c_auth_name_2","none");
                }
                else {
                    map.put("c_auth_name_2",authName2);
                }
                // The selected item is compared as a string; since the spinner holds only these
                // two labels, exactly one branch sets c_type.
                if (certificateSpinner.getSelectedItem().equals("Ocean Template")){
                    map.put("c_type","Ocean Template");
                }
                if (certificateSpinner.getSelectedItem().equals("Golden Template")){
                    map.put("c_type","Golden Template");
                }
                FirebaseFirestore firestore=FirebaseFirestore.getInstance();

                // A null Uri skips the upload entirely, leaving any stored c_logo untouched.
                // Example path: with roomId r1 and quizId q7 the file goes to
                // r1/quiz/q7/c_logo.jpg.
                if (imageLogo!=null) {
                    progressDialog.setMessage("Adding Logo");
                    progressDialog.show();

                    final StorageReference reference = FirebaseStorage.getInstance().getReference().child(roomId +
                            "/quiz/" + quizId + "/" + "c_logo" + ".jpg");
                    // Three chained steps: putFile uploads, getDownloadUrl fetches the public URL,
                    // then an update writes only c_logo. A failure at the upload step and one at
                    // the URL step show different toasts.
                    reference.putFile(imageLogo).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    HashMap<String, Object> imgUpdate = new HashMap<>();
                                    // Concatenating with "" stores the Uri as a plain String,
                                    // which the loader reads back with getString.
                                    imgUpdate.put("c_logo", "" + uri);
                                    firestore.collection("QuizRoom").document(roomId)
                                            .collection("QuizList")
                                            .document(quizId)
                                            .update(imgUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            // An update failure only shows a toast; the dialog is
                                            // dismissed either way.
                                            if (!task.isSuccessful()) {
                                                Toast.makeText(CreateCertificate.this, "Got some Error", Toast.LENGTH_SHORT).show();
                                            }
                                            progressDialog.dismiss();
                                        }
                                    });

                                    Log.d("imageuri", "" + uri);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "We are unable to add certificate image", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }

                    });
                }

                // Same upload chain for the first signature; note that the Storage file is named
                // c_auth1.jpg while the Firestore field is c_sign1.
                if (imageAuth1!=null){
                    progressDialog.setMessage("Adding Sign 1");
                    progressDialog.show();
                    final StorageReference reference = FirebaseStorage.getInstance().getReference().child(roomId +
                            "/quiz/" + quizId + "/" + "c_auth1" + ".jpg");
                    reference.putFile(imageAuth1).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    HashMap<String, Object> imgUpdate = new HashMap<>();
                                    imgUpdate.put("c_sign1", "" + uri);
                                    firestore.collection("QuizRoom").document(roomId)
                                            .collection("QuizList")
                                            .document(quizId)
                                            .update(imgUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            if (!task.isSuccessful()) {
                                                Toast.makeText(CreateCertificate.this, "Got some Error", Toast.LENGTH_SHORT).show();
                                            }
                                            progressDialog.dismiss();
                                        }
                                    });

                                    Log.d("imageuri", "" + uri);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "We are unable to add certificate image", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }

                    });
                }

                // Same chain for the second signature, stored as c_auth2.jpg in Storage and
                // c_sign2 in Firestore.
                if (imageAuth2!=null){
                    progressDialog.setMessage("Adding Sign 2");
                    progressDialog.show();
                    final StorageReference reference = FirebaseStorage.getInstance().getReference().child(roomId +
                            "/quiz/" + quizId + "/" + "c_auth2" + ".jpg");
                    reference.putFile(imageAuth2).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    HashMap<String, Object> imgUpdate = new HashMap<>();
                                    imgUpdate.put("c_sign2", "" + uri);
                                    firestore.collection("QuizRoom").document(roomId)
                                            .collection("QuizList")
                                            .document(quizId)
                                            .update(imgUpdate).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            if (!task.isSuccessful()) {
                                                Toast.makeText(CreateCertificate.this, "Got some Error", Toast.LENGTH_SHORT).show();
                                            }
                                            progressDialog.dismiss();
                                        }
                                    });

                                    Log.d("imageuri", "" + uri);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "We are unable to add certificate image", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }

                    });
                }


                // Starts straight after the uploads are launched and does not wait for them.
                // update writes only the keys in map and leaves other fields of the document as
                // they are; Firestore update fails if the document does not exist.
                firestore.collection("QuizRoom")
                        .document(roomId)
                        .collection("QuizList")
                        .document(quizId)
                        .update(map)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    Toast.makeText(CreateCertificate.this, "Certificate Added Successfully", Toast.LENGTH_SHORT).show();
                                    // CLEAR_TOP with SINGLE_TOP brings an existing
                                    // CreatedRoomsQuizList in this task to the front and finishes
                                    // the activities above it, this one included; room_id is
                                    // passed so that list can reload.
                                    Intent intent=new Intent(getApplicationContext(),CreatedRoomsQuizList.class);
                                    intent.putExtra("room_id",roomId);
                                    progressDialog.dismiss();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                else {
                                    progressDialog.dismiss();
                                    Toast.makeText(CreateCertificate.this, "Got some Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        });

        resetCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the document fresh so that only the fields currently stored decide which
                // views and Uris to clear.
                FirebaseFirestore firestore=FirebaseFirestore.getInstance();
                firestore.collection("QuizRoom").document(roomId)
                        .collection("QuizList")
                        .document(quizId)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()){
                                    HashMap<String,Object> map=new HashMap<>();
                                    if (documentSnapshot.getString("c_school")!=null){
                                        collegeSchoolName.setText("");
                                    }
                                    // c_school, c_description and c_type are nulled on every
                                    // reset, while the other fields are nulled only when present.
                                    // Firestore stores an explicit null, which getString returns
                                    // as null, so the loader then skips them.
                                    map.put("c_school",null);
                                    if (documentSnapshot.getString("c_description")!=null){
                                        description.setText("");
                                    }
                                    map.put("c_description",null);
                                    // Example: if c_sign1 is stored, the placeholder icon returns
                                    // and the Uri and field are cleared; if it is not stored, a
                                    // picked but unsaved Uri stays and is uploaded on the next
                                    // save.
                                    if (documentSnapshot.getString("c_sign1")!=null){
                                        // The picked Uri is dropped with the view, so the next
                                        // save does not upload it again.
                                        auth1.setImageResource(R.drawable.ic_baseline_add_photo_alternate_24);
                                        imageAuth1 = null;
                                        map.put("c_sign1",null);
                                    }
                                    if (documentSnapshot.getString("c_sign2")!=null){
                                        auth2.setImageResource(R.drawable.ic_baseline_add_photo_alternate_24);
                                        imageAuth2 = null;
                                        map.put("c_sign2",null);
                                    }
                                    if (documentSnapshot.getString("c_auth_name_1")!=null){
                                        authorityName1.setText("");
                                        map.put("c_auth_name_1",null);
                                    }
                                    if (documentSnapshot.getString("c_auth_name_2")!=null){
                                        authorityName2.setText("");
                                        map.put("c_auth_name_2",null);
                                    }
                                    if (documentSnapshot.getString("c_logo")!=null){
                                        logo.setImageResource(R.drawable.ic_baseline_add_photo_alternate_24);
                                        imageLogo = null;
                                        map.put("c_logo",null);
                                    }
                                    // c_type goes null, but the spinner's current selection is
                                    // kept, so a later save writes it back.
                                    map.put("c_type",null);
                                    firestore.collection("QuizRoom").document(roomId)
                                            .collection("QuizList")
                                            .document(quizId)
                                            .update(map)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // Only success is reported; a failed reset leaves
                                                    // the views already cleared above.
                                                    if (task.isSuccessful()){
                                                        Toast.makeText(CreateCertificate.this, "Reset Successful", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                }
                            }
                        });
            }
        });
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id check limits the rebuild to the template spinner. Rebuilding inflates a new
        // template and reloads it from Firestore, so text typed but not saved is lost, while
        // picked Uri fields survive.
        if (parent.getId()==R.id.certificateSpinner)
            certificateFunction();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    protected void fileChooser(int id) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch checks both its request code and RESULT_OK, so a cancelled pick leaves the
        // stored Uri and the preview unchanged. A successful pick shows the preview and makes the
        // view visible.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            imageAuth1 = data.getData();
            auth1.setImageURI(imageAuth1);
            auth1.setVisibility(View.VISIBLE);

        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            imageAuth2 = data.getData();
            auth2.setImageURI(imageAuth2);
            auth2.setVisibility(View.VISIBLE);

        }

        // Request code 3 is the logo; save uploads it as c_logo.jpg and stores the URL under
        // c_logo.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            imageLogo = data.getData();
            logo.setImageURI(imageLogo);
            logo.setVisibility(View.VISIBLE);
        }

    }
}
