/*
 * Shows the results of one quiz in a table and exports them as a spreadsheet to share. onStart
 * reads the room and quiz ids from the launching intent, queries that quiz's Results subcollection
 * and fills a zoomable table with one row per result document. Tapping the share view opens a
 * progress dialog and fetches the room document for its quizRoomName. It passes that name to
 * saveExcelFile, which queries Results again, writes an .xls workbook to internal storage and
 * opens a share chooser through a FileProvider URI. Both queries build the same collection path,
 * so room_id and quiz_id must be set before either runs.
 */
package com.norvitra.quix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.levitnudi.legacytableview.LegacyTableView;
import com.norvitra.quix.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ShowResult extends AppCompatActivity {

    private String  room_id,quiz_id,email;
    /**
     * Current sheet row and cell, reassigned for every cell saveExcelFile writes; they hold
     * nothing needed between exports.
     */
    private Row row;
    private TextView shareResult;
    private Cell c = null;
    private String[] memory = new String[1000];
    private StringBuilder data;
    private int emailCount = 0;
    /**
     * Created anew on each share tap, then dismissed by the room lookup callback and again once
     * the file has been written.
     */
    private ProgressDialog dialog;
    private RecyclerView marksList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_result);


        ImageView imageView = findViewById(R.id.imageView4);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareResult = findViewById(R.id.shareResult);
        data = new StringBuilder();
        data.append("Roll_No,Name,Marks");

    }
    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every start, so the ids are re-read and both the click listener and the
        // table query are set up again each time the activity comes back into view.
        Intent intent = getIntent();
        room_id = intent.getStringExtra("room_id");
        quiz_id = intent.getStringExtra("quiz_id");



        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();


        // Path QuizRoom/{room_id}/QuizList/{quiz_id}/Results; both intent extras are needed to
        // build it.
        CollectionReference collectionReference = firebaseFirestore.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Results");

        shareResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ProgressDialog(ShowResult.this);
                dialog.setTitle("Please Wait...");
                dialog.setMessage("Create your excel file");
                dialog.show();
                // The room document is fetched only for its quizRoomName, which becomes the
                // workbook file name; ""+room_id turns a null id into the text "null".
                FirebaseFirestore.getInstance().collection("QuizRoom").document(""+room_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()){
                            DocumentSnapshot documentSnapshot = task.getResult();

                            String quizRoomName = documentSnapshot.getString("quizRoomName");
                            // saveExcelFile starts its own asynchronous query and returns false at
                            // once, so its result says nothing about the export; a room without
                            // quizRoomName gives the file name "null.xls".
                            saveExcelFile(getApplicationContext(), quizRoomName+".xls");
                        }
                        // Runs on success and failure alike, and before the export query inside
                        // saveExcelFile has finished.
                        dialog.dismiss();
                    }
                });

            }
        });


        collectionReference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed query has no results to read, so no table is built.
                if (!task.isSuccessful())
                    return;
                // The title and rows go in through LegacyTableView's static insert calls and are
                // read back through its static read calls below, so each document must insert six
                // values to match the six titles.
                LegacyTableView.insertLegacyTitle("Roll No","Name","Marks","Email","Mobile","College/School");
                for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                    String name = queryDocumentSnapshot.getString("name");
                    String marks = queryDocumentSnapshot.getString("marks");
                    String roll = queryDocumentSnapshot.getString("roll");

                    // Email, mobile and school show "NA" when the field is missing or null, while
                    // name, marks and roll are passed through as read, so a missing one arrives as
                    // null.
                    String userMail = "NA";
                    if((queryDocumentSnapshot.getData()).get("email")!=null){
                        userMail = queryDocumentSnapshot.getString("email");
                    }


                    String mobile = "NA";
                    if((queryDocumentSnapshot.getData()).get("mobile")!=null){
                        mobile = queryDocumentSnapshot.getString("mobile");
                    }


                    String school = "NA";

                    if((queryDocumentSnapshot.getData()).get("school")!=null){
                        school = queryDocumentSnapshot.getString("school");
                    }

                    LegacyTableView.insertLegacyContent(roll,name,marks,userMail,mobile,school);

                }
                // The view is set up only after every document has been inserted, then built once
                // with padding 7 and zoom controls.
                LegacyTableView legacyTableView = findViewById(R.id.legacy_table_view);

                legacyTableView.setTitle(LegacyTableView.readLegacyTitle());
                legacyTableView.setContent(LegacyTableView.readLegacyContent());
                legacyTableView.setTablePadding(7);
                legacyTableView.setZoomEnabled(true);
                legacyTableView.setShowZoomControls(true);
                legacyTableView.build();
            }
        });

    }

    /**
     * Returns false immediately; the workbook is built and shared in the query callback. That
     * callback dismisses the dialog created by the share click, so this method expects to be
     * called after that dialog exists.
     */
    private boolean saveExcelFile(Context context, String fileName) {

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = firebaseFirestore.collection("QuizRoom").document(room_id).collection("QuizList").document(quiz_id).collection("Results");

        collectionReference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()){
                    //create a new workbook
                    Workbook wb = new HSSFWorkbook();
                    // Row 0 holds the six headers; data rows start at row 2, so row 1 stays empty.
                    Sheet sheet = wb.createSheet("Quiz Result");
                    row = sheet.createRow(0);
                    c = row.createCell(0);
                    c.setCellValue("Roll No");
                    c = row.createCell(1);
                    c.setCellValue("Name");
                    c = row.createCell(2);
                    c.setCellValue("Marks");
                    c = row.createCell(3);
                    c.setCellValue("Email");
                    c = row.createCell(4);
                    c.setCellValue("Number");
                    c = row.createCell(5);
                    c.setCellValue("School");

                    // Re-reads the same ids from the launching intent that onStart already read.
                    Intent intent = getIntent();
                    room_id = intent.getStringExtra("room_id");
                    quiz_id = intent.getStringExtra("quiz_id");


                    // Sheet row for the next result: with three documents, they land on rows 2, 3
                    // and 4.
                    int last=2;
                    for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                        String name = queryDocumentSnapshot.getString("name");
                        String marks = queryDocumentSnapshot.getString("marks");
                        String roll = queryDocumentSnapshot.getString("roll");

                        String userMail = "NA";
                        if((queryDocumentSnapshot.getData()).get("email")!=null){
                            userMail = queryDocumentSnapshot.getString("email");
                        }

                        String mobile = "NA";
                        if((queryDocumentSnapshot.getData()).get("mobile")!=null){
                            mobile = queryDocumentSnapshot.getString("mobile");
                        }


                        String school = "NA";

                        if((queryDocumentSnapshot.getData()).get("school")!=null){
                            school = queryDocumentSnapshot.getString("school");
                        }


                        // Cells follow header order, and every value is stored as text, marks
                        // included, because each field is read as a string.
                        row = sheet.createRow(last);
                        c = row.createCell(0);
                        c.setCellValue(roll);
                        c = row.createCell(1);
                        c.setCellValue(name);
                        c = row.createCell(2);
                        c.setCellValue(marks);
                        c = row.createCell(3);
                        c.setCellValue(userMail);
                        c = row.createCell(4);
                        c.setCellValue(mobile);
                        c = row.createCell(5);
                        c.setCellValue(school);
                        last++;
                    }

                    // Widths are in 1/256ths of a character, so 7500 is about 29 characters and
                    // 10500 about 41; columns 2 and 5 keep the default width.
                    sheet.setColumnWidth(0,7500);
                    sheet.setColumnWidth(1,7500);
                    sheet.setColumnWidth(3,10500);
                    sheet.setColumnWidth(4,10500);

                    // The file goes to app-internal storage under the room name, so a later export
                    // of the same room overwrites it.
                    File file = new File(getApplicationContext().getFilesDir(), fileName);
                    FileOutputStream outputStream = null;

                    try {
                        outputStream = new FileOutputStream(file);
                        wb.write(outputStream);
                        // The authority must match a FileProvider declared for the app;
                        // getUriForFile throws when the file's directory is not among its
                        // configured paths, and the generic catch below logs that.
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.norvitra.quix", file);
                        dialog.dismiss();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/vnd.ms-excel");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,file+" Result");
                        // Lets the app the user picks read the content URI without holding storage
                        // permission.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Welcome to quiz App");
                        startActivity(Intent.createChooser(shareIntent, "Send Mail"));
                        Log.w("FileUtils", "Writing file" + file);

                    } catch (IOException e) {
                        Log.w("FileUtils", "Error writing " + file, e);
                    } catch (Exception e) {
                        Log.w("FileUtils", "Failed to save file", e);
                    } finally {
                        // Closing is attempted even after a failed write, and any error while
                        // closing is ignored.
                        try {
                            if (null != outputStream)
                                outputStream.close();
                        } catch (Exception ex) {
                        }

                    }

                }

            }
        });

        return false;
    }

    /**
     * Writes a one-paragraph PDF named hello.pdf to internal storage and offers it through the
     * same kind of share chooser. If the file cannot be opened, the error is printed and sharing
     * still goes ahead; the document is closed only after the chooser has been started.
     */
    protected void pdfGenerator(){
        File file = new File(getApplicationContext().getFilesDir(), "hello.pdf");
        Document document = new Document();
        try {
            try {
                PdfWriter.getInstance(document,new FileOutputStream(file));
                document.open();
                document.add(new Paragraph("Hello PDF"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.norvitra.quix", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/pdf");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,file+" Result");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Welcome to quiz App");
            startActivity(Intent.createChooser(shareIntent, "Send Mail"));
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        document.close();

    }

}
