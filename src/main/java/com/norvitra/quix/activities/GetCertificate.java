/*
 * Builds a certificate on screen for one quiz and saves it as an image file. onCreate asks for
 * storage permission and calls certificateFunction, which reads
 * QuizRoom/{room_id}/QuizList/{quiz_id} and inflates a vertical or horizontal template into the
 * container. It then binds the template's views to fields and fills them from the quiz document's
 * c_-prefixed fields, plus the user's name from Users/{uid}. Tapping the save label calls
 * screenshot on the whole window, which hides frameLayout, writes a JPEG under external storage
 * and returns the file or null.
 */
package com.norvitra.quix.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norvitra.quix.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class GetCertificate extends AppCompatActivity {

    Spinner certificateSpinner;
    RelativeLayout certificateContainer;
    LinearLayout authSign1Linear;
    LinearLayout authSign2Linear;
    LinearLayout logoLinear;
    FrameLayout frameLayout;
    TextView participantName;

    /**
     * These template views are assigned only inside certificateFunction's Firestore callback, so
     * they stay null until the quiz document has loaded.
     */
    ImageView auth1, auth2;
    ImageView logo;
    EditText collegeSchoolName;

    Uri imageAuth2;
    Uri imageAuth1;

    Uri imageLogo;
    TextView saveCertificate;
    EditText description, authorityName2, authorityName1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_certificate);

        // saveCertificate and certificateContainer are looked up before certificateFunction runs,
        // because its callback makes both of them visible.
        saveCertificate = findViewById(R.id.saveCertificate);
        certificateContainer = findViewById(R.id.relativeLayout);
        frameLayout = findViewById(R.id.frameLayout);

        certificateFunction();


        ImageView closeBtn = findViewById(R.id.imageView4);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Runs on every launch. The request is asynchronous, so the activity carries on without
        // waiting for the user's answer.
        verifyStoragePermissions(GetCertificate.this);

        saveCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Captures the whole window rather than only the certificate container, so
                // anything else on screen, apart from the hidden frameLayout, ends up in the
                // image.
                File saved = screenshot(getWindow().getDecorView().getRootView(), "quix");
                // screenshot returns null after a caught I/O failure, and that null selects the
                // failure message here.
                Toast.makeText(GetCertificate.this, saved != null ? "Certificate Saved Successfully" : "Certificate not saved, try again", Toast.LENGTH_SHORT).show();

            }
        });




    }

    /**
     * Captures only the certificate container (relativeLayout) and writes it as a PNG named from
     * id; for example, id "7" gives /sdcard/quix_7.png. PNG is lossless, so the quality argument
     * 10 has no effect on the output. Any exception is printed and swallowed, and the finally
     * block turns the drawing cache off on success and failure alike.
     */
    public void saveCertificateFunction(String id){
        View v = findViewById(R.id.relativeLayout);
        v.setDrawingCacheEnabled(true);
        Bitmap image = v.getDrawingCache();
        String extr = "/sdcard/quix_" ;
        File file = new File(extr + id + ".png");
        try {
            // createNewFile is skipped when the file already exists; the FileOutputStream below
            // then truncates and overwrites it.
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 10, fos);
            fos.close();

            Toast.makeText(GetCertificate.this, "Certificate Saved Successfully", Toast.LENGTH_SHORT).show();
            v.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            v.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Hides frameLayout for the capture and makes it visible again before returning, both on
     * success and after a caught FileNotFoundException or IOException.
     */
    protected File screenshot(View v, String filename) {
        frameLayout.setVisibility(View.GONE);

        //for date and time, without the colons that shared storage refuses in a file name
        CharSequence date = DateFormat.format("yyyy-MM-dd_hh-mm-ss", new Date());

        try {
            // Concatenation turns the external storage directory into a path string, and mkdir is
            // tried only when that directory is missing.
            String storagePath = "" + Environment.getExternalStorageDirectory();
            File fileDirectory = new File(storagePath);
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();
            }

            //for formation of particular file path with name and date and .jpeg format
            String imagePath = storagePath + "/" + filename + "_" + date + ".jpeg";

            // The drawing cache is enabled only around taking the bitmap and is switched off again
            // straight after.
            v.setDrawingCacheEnabled(true);

            //extract the view as bitmap
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            File imageFile = new File(imagePath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // JPEG at quality 50 gives a smaller file at the cost of detail. With filename "quix"
            // the result is <external storage>/quix_<timestamp>.jpeg.
            int quality = 50;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            frameLayout.setVisibility(View.VISIBLE);

            return imageFile;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught FileNotFoundException or IOException.
        frameLayout.setVisibility(View.VISIBLE);
        return null;

    }

    /**
     * Request code passed to requestPermissions, which identifies this request in a permission
     * result callback.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Checks only WRITE_EXTERNAL_STORAGE but requests write and read together, and it asks only
     * when write is not yet granted.
     */
    public static void verifyStoragePermissions(Activity activity){
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity, storagePermissions,REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Needs the "quiz_id" and "room_id" extras, which name the QuizList document under the room.
     * Only a successful read of an existing document builds the certificate.
     */
    void certificateFunction(){

        Intent intent = getIntent();

        String quizID = intent.getStringExtra("quiz_id");
        String roomId = intent.getStringExtra("room_id");

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("QuizRoom").document(roomId).collection("QuizList").document(quizID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                if (documentSnapshot.exists()){
                    View view = null;

                    // Template choice: "Ocean Template" inflates the vertical layout and any other
                    // non-null c_type inflates the horizontal one. Only a non-null c_type makes
                    // the container and save label visible.
                    if (documentSnapshot.getString("c_type")!=null){

                        if (documentSnapshot.getString("c_type").equals("Ocean Template")){
                            view = getLayoutInflater().inflate(R.layout.certificate_layout_vertical, null);
                        }
                        else{
                            view = getLayoutInflater().inflate(R.layout.certificate_layout_horizontal, null);

                        }


                        certificateContainer.setVisibility(View.VISIBLE);
                        saveCertificate.setVisibility(View.VISIBLE);

                    }
                    else{
                        // Without c_type the vertical template is still inflated and bound, so the
                        // lookups below find their views. This branch does not make the container
                        // or the save label visible.
                        view = getLayoutInflater().inflate(R.layout.certificate_layout_vertical, null);

                        Toast.makeText(GetCertificate.this, "No certificate found", Toast.LENGTH_SHORT).show();
                    }
                    // Each successful load adds one template to the container. The view lookups
                    // below search only this newly inflated template.
                    certificateContainer.addView(view);

                    auth1 = view.findViewById(R.id.image1);
                    auth2 = view.findViewById(R.id.image2);
                    logo = view.findViewById(R.id.logo);

                    authSign2Linear = view.findViewById(R.id.authSign2Linear);
                    authSign1Linear = view.findViewById(R.id.authSign1Linear);
                    logoLinear = view.findViewById(R.id.logoLayout);

                    collegeSchoolName = view.findViewById(R.id.collegeSchoolName);
                    description = view.findViewById(R.id.description);
                    authorityName1 = view.findViewById(R.id.authorityName1);
                    authorityName2 = view.findViewById(R.id.authorityName2);
                    participantName = view.findViewById(R.id.particiapntName);

                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                    // A separate, independent read. The participant's name may arrive before or
                    // after the fields below are filled, and it keeps the template's text if the
                    // user document or its name is missing.
                    db.collection("Users").document(currentUser.getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {

                            if (documentSnapshot.exists()){
                                if (documentSnapshot.getString("name")!=null){
                                    participantName.setText(documentSnapshot.getString("name"));
                                }
                            }
                        }
                    });





                    if (documentSnapshot.getString("c_school")!=null){
                        collegeSchoolName.setText(documentSnapshot.getString("c_school"));

                    }

                    if (documentSnapshot.getString("c_description")!=null){
                        description.setText(documentSnapshot.getString("c_description"));

                    }

                    // Picasso loads the signature URL asynchronously. Without c_sign1 the image is
                    // set to GONE and takes no space in the layout.
                    if (documentSnapshot.getString("c_sign1")!=null){
                        Picasso.get().load(documentSnapshot.getString("c_sign1")).into(auth1);
                    }
                    else{
                        auth1.setVisibility(View.GONE);
                    }

                    if (documentSnapshot.getString("c_sign2")!=null){
                        Picasso.get().load(documentSnapshot.getString("c_sign2")).into(auth2);
                    }
                    else{
                        auth2.setVisibility(View.GONE);
                    }

                    // An authority name that is null or the literal "none" hides that name's
                    // field; any other value is shown as it is. The second name below follows the
                    // same rule.
                    if (documentSnapshot.getString("c_auth_name_1")!=null){

                        if (!documentSnapshot.getString("c_auth_name_1").equals("none")){
                            authorityName1.setText(documentSnapshot.getString("c_auth_name_1"));

                        }
                        else{
                            authorityName1.setVisibility(View.GONE);

                        }

                    }
                    else{
                        authorityName1.setVisibility(View.GONE);

                    }

                    if (documentSnapshot.getString("c_auth_name_2")!=null){

                        if (!documentSnapshot.getString("c_auth_name_2").equals("none")){
                            authorityName2.setText(documentSnapshot.getString("c_auth_name_2"));

                        }
                        else{
                            authorityName2.setVisibility(View.GONE);

                        }

                    }
                    else{
                        authorityName2.setVisibility(View.GONE);

                    }

                    // The logo follows the signature rule: a URL is loaded through Picasso, and a
                    // missing c_logo hides the image.
                    if (documentSnapshot.getString("c_logo")!=null){
                        Picasso.get().load(documentSnapshot.getString("c_logo")).into(logo);

                    }
                    else{
                        logo.setVisibility(View.GONE);
                    }


                }
            }
        });

    }

}
