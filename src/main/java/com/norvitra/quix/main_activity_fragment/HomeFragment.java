/*
 * Builds the app's home screen inside a fragment. It inflates the layout, hides it behind a
 * progress bar and, about 200 ms later, starts a set of independent Firestore reads; each list
 * read fills one horizontal or grid RecyclerView section and hides that section when it comes back
 * empty. The signed-in user's id, read from FirebaseAuth before the reads are posted, selects the
 * created and joined rooms. The "userPre" string set in the "UserData" preferences selects the
 * recommended rooms and, when it is absent, sends the user to UserPreferenceActivity. A daily
 * question document drives a four-option quiz block, a separate "webview" document can switch on
 * up to four embedded pages, and the popular-rooms callback is what swaps the spinner for the
 * content.
 */
package com.norvitra.quix.main_activity_fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.norvitra.quix.R;
import com.norvitra.quix.activities.UserPreferenceActivity;
import com.norvitra.quix.adapter.CategoryAdapter;
import com.norvitra.quix.adapter.PopularAdapter;
import com.norvitra.quix.adapter.RecommendedAdapter;
import com.norvitra.quix.adapter.created.CreatedQuizAdapter;
import com.norvitra.quix.adapter.created.CreatedRoomsAdapter;
import com.norvitra.quix.adapter.joined.JoinedNotesAdapter;
import com.norvitra.quix.adapter.joined.JoinedRoomAdapter;
import com.norvitra.quix.fragments.PopularFragment;
import com.norvitra.quix.fragments.RecommendedFragment;
import com.norvitra.quix.model.CategoryModel;
import com.norvitra.quix.model.MainActivityModel;
import com.norvitra.quix.model.NotesModel;
import com.norvitra.quix.model.QuizListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * State falls into three kinds: views looked up once in onCreateView, list fields that the
 * Firestore callbacks append to, and adapters rebuilt by each callback. The Tasks listeners here
 * are registered without an executor, so they run on the main thread like the click handlers, and
 * all these fields are touched from that one thread.
 */
public class HomeFragment extends Fragment {

    /**
     * Each of these lists gets its layout manager and adapter only inside its own load callback,
     * so until that callback succeeds it has neither.
     */
    RecyclerView quizRoom,quizRoomJoined,recommendedRecyclerView,popularRecyclerView;
    CreatedRoomsAdapter createdRoomsAdapter;
    JoinedRoomAdapter joinedRoomAdapter;
    CategoryAdapter categoryAdapter;
    JoinedNotesAdapter joinedNotesAdapter;
    RecommendedAdapter recommendedAdapter;
    PopularAdapter popularAdapter;
    /**
     * The four view-all labels each swap the host's content frame to the matching full-list
     * fragment.
     */
    TextView viewAllCreated,viewAllJoined,viewAllReco,viewAllPopular,loadMore;
    /**
     * Text views of the daily question block, filled by getTodayQuestion only when the stored
     * question is public.
     */
    private TextView question;
    private TextView optionA;
    private TextView optionB;
    private TextView optionC;
    private TextView optionD;
    /**
     * Four embedded pages, each switched on on its own by its status and url pair in the webview
     * document.
     */
    private WebView wv1;
    private WebView wv2;
    private WebView wv3;
    private WebView wv4;

    /**
     * progressBar is shown and homeLinearLayout hidden as soon as the view is built; only the
     * popular-rooms success path reverses both.
     */
    ProgressBar progressBar;
    ConstraintLayout homeLinearLayout;

    /**
     * Replaced by the signed-in user's uid in onCreateView before any load is posted. With no
     * signed-in user, this initial value is used as is in the created and joined queries.
     */
    String userId = "ABCD";

    /**
     * Backing lists filled by the Firestore callbacks and handed to the adapters. Each callback
     * appends to its list; of these lists, only notesModelList is cleared before its read.
     */
    public List<MainActivityModel> roomList = new ArrayList<>();
    public List<MainActivityModel> roomListJoined = new ArrayList<>();
    public List<MainActivityModel> recommendedList = new ArrayList<>();
    public List<MainActivityModel> popularList = new ArrayList<>();
    public List<QuizListModel> createdQuizList = new ArrayList<>();
    public List<CategoryModel> categoryList = new ArrayList<>();

    public List<NotesModel> notesModelList = new ArrayList<>();

    /**
     * Category tiles, shown as a three-column grid once getCategoryList succeeds.
     */
    RecyclerView categoryRecyclerView;

    CreatedQuizAdapter createdQuizAdapter;
    RecyclerView createdQuizRecyclerView;

    private RecyclerView notesRecyclerView;
    /**
     * Letter of the correct option for the daily question. The initial "E" matches none of the
     * letters "A" to "D" that the option listeners test, so until a public question is loaded
     * every tap is handled as a wrong answer.
     */
    String rightAns = "E";

    private ProgressDialog dialog;
    private String u_id;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the view synchronously and only schedules the data loads. View lookups, the ad
     * request, the toolbar title, view-all navigation and WebView setup happen now, while the
     * seven data loads wait for the posted runnable. The webview document read is the one load
     * started directly here, and the inflated layout returned becomes getView() for the delayed
     * work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        quizRoom = view.findViewById(R.id.createdRoomsRecyclerView);
        quizRoomJoined = view.findViewById(R.id.joinedRoomsRecyclerView);
        recommendedRecyclerView = view.findViewById(R.id.recommendedRoomsRecyclerView);
        popularRecyclerView = view.findViewById(R.id.popularRoomsRecyclerView);
        notesRecyclerView = view.findViewById(R.id.topNewsRecyclerView);
        question = view.findViewById(R.id.question);
        optionA = view.findViewById(R.id.QuizOptionA);
        optionB = view.findViewById(R.id.QuizOptionB);
        optionC = view.findViewById(R.id.QuizOptionC);
        optionD = view.findViewById(R.id.QuizOptionD);
        homeLinearLayout = view.findViewById(R.id.homeLinearLayout);
        progressBar = view.findViewById(R.id.progressBar);
        // The content stays behind the spinner until the popular-rooms read succeeds; if that read
        // fails, the spinner stays.
        progressBar.setVisibility(View.VISIBLE);
        homeLinearLayout.setVisibility(View.GONE);

        viewAllCreated = view.findViewById(R.id.viewAllCreated);
        viewAllJoined = view.findViewById(R.id.viewAllJoined);
        viewAllReco = view.findViewById(R.id.viewAllReco);
        viewAllPopular = view.findViewById(R.id.viewAllPopular);
        categoryRecyclerView = view.findViewById(R.id.categoriesRoomsRecyclerView);


        // Starts the Mobile Ads SDK. Its listener does nothing, and the banner request below is
        // sent straight away instead of from inside the listener.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The banner declared in the layout loads a default request with no extra targeting.
        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        // Read before the loads are posted, so every query in the runnable already sees the
        // signed-in uid.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();

        }

        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // A view destroyed within the delay means the user has left: nothing is loaded.
                if (getView() == null) return;
                // readdata runs first, but startActivity does not block, so even when the
                // preference screen is opened, the remaining loads still start in this same pass.
                readdata();
                getCreatedRoomsList();
                getJoinedRoomsList();
                // When readdata found no saved preferences, this call issues no query and the
                // recommended section keeps the visibility the layout gives it.
                getRecommendedRoomsList();
                getPopularRoomsList();
                getCategoryList();
                getTopNewsList();
                // The option click listeners are attached only inside this load's callback, so
                // taps on the options do nothing until the question document has arrived.
                getTodayQuestion();
            }
        };
        // The loads run on the main thread about 200 ms after the view is built. By then
        // onCreateView has returned, so getView() returns this layout unless it has been destroyed
        // since. Every load callback calls getView() to hide its empty section, and does nothing
        // once the view is gone.
        handler.postDelayed(runnable, 200);

        // The toolbar is looked up in the host activity's layout, so any host of this fragment
        // must contain R.id.toolbar. getActivity() is non-null here because onCreateView runs only
        // while the fragment is attached.
        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        // The title is set again each time this view is built, replacing whatever title a previous
        // screen left on the shared toolbar.
        toolbar.setTitle("Quix");

        // Each view-all label replaces whatever fills the host's content_frame with a fresh list
        // fragment under a fixed tag. The new screen slides in from the right while this one
        // slides out to the left, and none of these transactions calls addToBackStack.
        viewAllJoined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinedRoomsFragment fragmentOne = new JoinedRoomsFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_from_right,
                        R.anim.slide_to_left);
                ft.replace(R.id.content_frame, fragmentOne, "JoinedFragment");
                ft.commit();
            }
        });

        // Same pattern for created rooms; the tag "CreatedFragment" lets the fragment manager find
        // this instance by name.
        viewAllCreated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreatedRoomsFragment fragmentOne = new CreatedRoomsFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_from_right,
                        R.anim.slide_to_left);
                ft.replace(R.id.content_frame, fragmentOne, "CreatedFragment");
                ft.commit();
            }
        });

        // Same pattern for the full popular list, tagged "PopularFragment".
        viewAllPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopularFragment fragmentOne = new PopularFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_from_right,
                        R.anim.slide_to_left);
                ft.replace(R.id.content_frame, fragmentOne, "PopularFragment");
                ft.commit();
            }
        });

        // Same pattern for the full recommended list, tagged "RecommendedFragment".
        viewAllReco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendedFragment fragmentOne = new RecommendedFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_from_right,
                        R.anim.slide_to_left);
                ft.replace(R.id.content_frame, fragmentOne, "RecommendedFragment");
                ft.commit();
            }
        });

        // Each WebView gets its own client so links followed inside it load in place. Settings
        // such as JavaScript are turned on only later, and only for a slot that is active.
        wv1 = view.findViewById(R.id.webView);
        wv1.setWebViewClient(new MyBrowser());

        wv2 = view.findViewById(R.id.webView2);
        wv2.setWebViewClient(new MyBrowser2());

        wv3 = view.findViewById(R.id.webView3);
        wv3.setWebViewClient(new MyBrowser3());

        wv4 = view.findViewById(R.id.webView4);
        wv4.setWebViewClient(new MyBrowser4());

        // One document drives all four embedded pages through the pairs status/url, status2/url2,
        // status3/url3 and status4/url4. A slot is shown only when its status is exactly "active"
        // and its url is present and non-empty; otherwise that WebView is left untouched. For
        // example, status2 "active" with url2 set loads wv2, while status3 "paused" leaves wv3 as
        // laid out. A failed read or a missing document changes nothing.
        final DocumentReference webviewReference = FirebaseFirestore.getInstance().collection("webview").document("webview");
        webviewReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {

            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                    // The && chain is checked left to right, so the null tests come first and keep
                    // the isEmpty and equals calls after them from running on a missing field.
                    if(documentSnapshot.getString("status") != null && documentSnapshot.getString("url") != null && !documentSnapshot.getString("url").isEmpty() && documentSnapshot.getString("status").equals("active")){
                        String websiteurl = documentSnapshot.getString("url");
                        // JavaScript and automatic image loading are enabled only for a page that
                        // is actually loaded. The overlay style draws scrollbars inside the
                        // content area without taking layout space.
                        wv1.getSettings().setLoadsImagesAutomatically(true);
                        wv1.getSettings().setJavaScriptEnabled(true);
                        wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                        wv1.loadUrl(websiteurl);
                        wv1.setVisibility(View.VISIBLE);
                    }
                    // The remaining slots repeat the same test one by one, so any mix of the four
                    // pages can be active at once.
                    if(documentSnapshot.getString("status2") != null && documentSnapshot.getString("url2") != null && !documentSnapshot.getString("url2").isEmpty() && documentSnapshot.getString("status2").equals("active")){
                        String websiteurl = documentSnapshot.getString("url2");
                        wv2.getSettings().setLoadsImagesAutomatically(true);
                        wv2.getSettings().setJavaScriptEnabled(true);
                        wv2.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                        wv2.loadUrl(websiteurl);
                        wv2.setVisibility(View.VISIBLE);
                    }
                    if(documentSnapshot.getString("status3") != null && documentSnapshot.getString("url3") != null && !documentSnapshot.getString("url3").isEmpty() && documentSnapshot.getString("status3").equals("active")){
                        String websiteurl = documentSnapshot.getString("url3");
                        wv3.getSettings().setLoadsImagesAutomatically(true);
                        wv3.getSettings().setJavaScriptEnabled(true);
                        wv3.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                        wv3.loadUrl(websiteurl);
                        wv3.setVisibility(View.VISIBLE);
                    }
                    if(documentSnapshot.getString("status4") != null && documentSnapshot.getString("url4") != null && !documentSnapshot.getString("url4").isEmpty() && documentSnapshot.getString("status4").equals("active")){
                        String websiteurl = documentSnapshot.getString("url4");
                        wv4.getSettings().setLoadsImagesAutomatically(true);
                        wv4.getSettings().setJavaScriptEnabled(true);
                        wv4.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                        wv4.loadUrl(websiteurl);
                        wv4.setVisibility(View.VISIBLE);
                    }


                }
            }
        });

        return view;
    }

    /**
     * Reads the single DailyQuestion document and, if it exists and the view is still alive, fills
     * the question block and attaches one listener to each option. Each listener compares its own
     * letter with rightAns at tap time, so the answer in effect is the one held when tapped. A
     * missing document or a failed read leaves the block as laid out, with no listeners.
     */
    public void getTodayQuestion(){
        final DocumentReference questionReference = FirebaseFirestore.getInstance().collection("DailyQuestion").document("DailyQuestion");
        questionReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {

            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists() && getView() != null) {
                    // Only a question with status "public" is shown. Any other status, or none,
                    // hides the whole question block, and rightAns is left as it was.
                    if("public".equals(documentSnapshot.getString("status"))){
                        // getString gives null for a missing field, and TextView shows null as
                        // empty text, so a partly filled question shows blank options instead of
                        // failing.
                        question.setText(documentSnapshot.getString("question"));
                        optionA.setText(documentSnapshot.getString("option_a"));
                        optionB.setText(documentSnapshot.getString("option_b"));
                        optionC.setText(documentSnapshot.getString("option_c"));
                        optionD.setText(documentSnapshot.getString("option_d"));

                        // The option listeners compare this value verbatim with "A", "B", "C" and
                        // "D". The stored answer must be one of those exact capital letters for
                        // any option to count as right; a missing answer matches none.
                        rightAns = documentSnapshot.getString("answer");

                    }  else {
                        // Hides the whole question area, options included. The listeners below are
                        // still attached, but to views that are no longer shown.
                        LinearLayout badgeLayout = getView().findViewById(R.id.questionofLayout);
                        badgeLayout.setVisibility(View.GONE);

                    }

                    // Tapping A: when it is the right answer, the option gets the right-answer
                    // background and a correct-answer image slides in; otherwise it gets the
                    // wrong-answer background and the question area shakes. Both paths later reset
                    // all four options, so a second tap during the delay can have its colour
                    // cleared early by the first tap's reset.
                    optionA.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("A".equals(rightAns)){
                                // The option layouts are looked up again on each tap through
                                // getView(), which is non-null while these views can still receive
                                // clicks.
                                final LinearLayout optionDLayout = getView().findViewById(R.id.optionD);
                                final LinearLayout optionALayout = getView().findViewById(R.id.optionA);
                                final LinearLayout optionBLayout = getView().findViewById(R.id.optionB);
                                final LinearLayout optionCLayout = getView().findViewById(R.id.optionC);
                                optionALayout.setBackgroundResource(R.drawable.home_back_3);
                                final ImageView imageView = getView().findViewById(R.id.questionPic);
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.correctanswer));


                                imageView.setVisibility(View.VISIBLE);
                                imageView.startAnimation(animation);

                                // Timeline for a right answer: at 1000 ms the four options return
                                // to the normal background and the image starts sliding out, and
                                // 280 ms later, 1280 ms after the tap, the image is hidden. Hiding
                                // only after the slide-out lets the exit animation play on a
                                // visible view.
                                final Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {

                                        optionALayout.setBackgroundResource(R.drawable.search_background);
                                        optionBLayout.setBackgroundResource(R.drawable.search_background);
                                        optionCLayout.setBackgroundResource(R.drawable.search_background);
                                        optionDLayout.setBackgroundResource(R.drawable.search_background);

                                        Animation animation1 = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.slide_to_left);
                                        imageView.startAnimation(animation1);

                                        final Handler handler1 = new Handler();
                                        Runnable runnable1 = new Runnable() {
                                            public void run() {
                                                imageView.setVisibility(View.GONE);
                                            }
                                        };
                                        handler1.postDelayed(runnable1, 280);



                                    }
                                };
                                handler.postDelayed(runnable, 1000);

                            } else {
                                final LinearLayout optionDLayout = getView().findViewById(R.id.optionD);
                                final LinearLayout optionALayout = getView().findViewById(R.id.optionA);
                                final LinearLayout optionBLayout = getView().findViewById(R.id.optionB);
                                final LinearLayout optionCLayout = getView().findViewById(R.id.optionC);
                                optionALayout.setBackgroundResource(R.drawable.home_back_4);
                                LinearLayout badgeLayout = getView().findViewById(R.id.questionofLayout);
                                badgeLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),
                                        R.anim.shake));

                                final Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {

                                        optionALayout.setBackgroundResource(R.drawable.search_background);
                                        optionBLayout.setBackgroundResource(R.drawable.search_background);
                                        optionCLayout.setBackgroundResource(R.drawable.search_background);
                                        optionDLayout.setBackgroundResource(R.drawable.search_background);

                                    }
                                };
                                handler.postDelayed(runnable, 500);
                            }


                        }
                    });

                    // Option B repeats option A's logic with the letter "B"; only the tapped
                    // layout and the compared letter differ. Any change to the feedback timing or
                    // drawables must be made in all four listeners to keep them consistent.
                    optionB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("B".equals(rightAns)){
                                final LinearLayout optionDLayout = getView().findViewById(R.id.optionD);
                                final LinearLayout optionALayout = getView().findViewById(R.id.optionA);
                                final LinearLayout optionBLayout = getView().findViewById(R.id.optionB);
                                final LinearLayout optionCLayout = getView().findViewById(R.id.optionC);
                                optionBLayout.setBackgroundResource(R.drawable.home_back_3);
                                final ImageView imageView = getView().findViewById(R.id.questionPic);
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.correctanswer));


                                imageView.setVisibility(View.VISIBLE);
                                imageView.startAnimation(animation);

                                final Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {

                                        optionALayout.setBackgroundResource(R.drawable.search_background);
                                        optionBLayout.setBackgroundResource(R.drawable.search_background);
                                        optionCLayout.setBackgroundResource(R.drawable.search_background);
                                        optionDLayout.setBackgroundResource(R.drawable.search_background);

                                        Animation animation1 = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.slide_to_left);
                                        imageView.startAnimation(animation1);

                                        final Handler handler1 = new Handler();
                                        Runnable runnable1 = new Runnable() {
                                            public void run() {
                                                imageView.setVisibility(View.GONE);
                                            }
                                        };
                                        handler1.postDelayed(runnable1, 280);



                                    }
                                };
                                handler.postDelayed(runnable, 1000);

                            } else {
                                final LinearLayout optionDLayout = getView().findViewById(R.id.optionD);
                                final LinearLayout optionALayout = getView().findViewById(R.id.optionA);
                                final LinearLayout optionBLayout = getView().findViewById(R.id.optionB);
                                final LinearLayout optionCLayout = getView().findViewById(R.id.optionC);
                                optionBLayout.setBackgroundResource(R.drawable.home_back_4);
                                LinearLayout badgeLayout = getView().findViewById(R.id.questionofLayout);
                                badgeLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),
                                        R.anim.shake));

                                final Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {

                                        optionALayout.setBackgroundResource(R.drawable.search_background);
                                        optionBLayout.setBackgroundResource(R.drawable.search_background);
                                        optionCLayout.setBackgroundResource(R.drawable.search_background);
                                        optionDLayout.setBackgroundResource(R.drawable.search_background);

                                    }
                                };
                                handler.postDelayed(runnable, 500);
                            }


                        }
                    });

                    // Option C, same logic with the letter "C".
                    optionC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("C".equals(rightAns)){
                                final LinearLayout optionDLayout = getView().findViewById(R.id.optionD);
                                final LinearLayout optionALayout = getView().findViewById(R.id.optionA);
                                final LinearLayout optionBLayout = getView().findViewById(R.id.optionB);
                                final LinearLayout optionCLayout = getView().findViewById(R.id.optionC);
                                optionCLayout.setBackgroundResource(R.drawable.home_back_3);
                                final ImageView imageView = getView().findViewById(R.id.questionPic);
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.correctanswer));


                                imageView.setVisibility(View.VISIBLE);
                                imageView.startAnimation(animation);

                                final Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {

                                        optionALayout.setBackgroundResource(R.drawable.search_background);
                                        optionBLayout.setBackgroundResource(R.drawable.search_background);
                                        optionCLayout.setBackgroundResource(R.drawable.search_background);
                                        optionDLayout.setBackgroundResource(R.drawable.search_background);

                                        Animation animation1 = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.slide_to_left);
                                        imageView.startAnimation(animation1);

                                        final Handler handler1 = new Handler();
                                        Runnable runnable1 = new Runnable() {
                                            public void run() {
                                                imageView.setVisibility(View.GONE);
                                            }
                                        };
                                        handler1.postDelayed(runnable1, 280);



                                    }
                                };
                                handler.postDelayed(runnable, 1000);

                            } else {
                                final LinearLayout optionDLayout = getView().findViewById(R.id.optionD);
                                final LinearLayout optionALayout = getView().findViewById(R.id.optionA);
                                final LinearLayout optionBLayout = getView().findViewById(R.id.optionB);
                                final LinearLayout optionCLayout = getView().findViewById(R.id.optionC);
                                optionCLayout.setBackgroundResource(R.drawable.home_back_4);
                                LinearLayout badgeLayout = getView().findViewById(R.id.questionofLayout);
                                badgeLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),
                                        R.anim.shake));

                                final Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {

                                        optionALayout.setBackgroundResource(R.drawable.search_background);
                                        optionBLayout.setBackgroundResource(R.drawable.search_background);
                                        optionCLayout.setBackgroundResource(R.drawable.search_background);
                                        optionDLayout.setBackgroundResource(R.drawable.search_background);

                                    }
                                };
                                handler.postDelayed(runnable, 500);
                            }


                        }
                    });

                    // Option D, same logic with the letter "D".
                    optionD.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if("D".equals(rightAns)){
                                final LinearLayout optionDLayout = getView().findViewById(R.id.optionD);
                                final LinearLayout optionALayout = getView().findViewById(R.id.optionA);
                                final LinearLayout optionBLayout = getView().findViewById(R.id.optionB);
                                final LinearLayout optionCLayout = getView().findViewById(R.id.optionC);
                                optionDLayout.setBackgroundResource(R.drawable.home_back_3);
                                final ImageView imageView = getView().findViewById(R.id.questionPic);
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_left);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.correctanswer));


                                imageView.setVisibility(View.VISIBLE);
                                imageView.startAnimation(animation);
                                final Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {

                                        optionALayout.setBackgroundResource(R.drawable.search_background);
                                        optionBLayout.setBackgroundResource(R.drawable.search_background);
                                        optionCLayout.setBackgroundResource(R.drawable.search_background);
                                        optionDLayout.setBackgroundResource(R.drawable.search_background);

                                        Animation animation1 = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.slide_to_left);
                                        imageView.startAnimation(animation1);

                                        final Handler handler1 = new Handler();
                                        Runnable runnable1 = new Runnable() {
                                            public void run() {
                                                imageView.setVisibility(View.GONE);
                                            }
                                        };
                                        handler1.postDelayed(runnable1, 280);



                                    }
                                };
                                handler.postDelayed(runnable, 1000);

                            } else {
                                final LinearLayout optionDLayout = getView().findViewById(R.id.optionD);
                                final LinearLayout optionALayout = getView().findViewById(R.id.optionA);
                                final LinearLayout optionBLayout = getView().findViewById(R.id.optionB);
                                final LinearLayout optionCLayout = getView().findViewById(R.id.optionC);
                                optionDLayout.setBackgroundResource(R.drawable.home_back_4);
                                LinearLayout badgeLayout = getView().findViewById(R.id.questionofLayout);
                                badgeLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),
                                        R.anim.shake));

                                final Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {

                                        optionALayout.setBackgroundResource(R.drawable.search_background);
                                        optionBLayout.setBackgroundResource(R.drawable.search_background);
                                        optionCLayout.setBackgroundResource(R.drawable.search_background);
                                        optionDLayout.setBackgroundResource(R.drawable.search_background);

                                    }
                                };
                                handler.postDelayed(runnable, 500);

                            }


                        }
                    });

                }
            }
        });
    }

    /**
     * Loads up to ten QuizRoom documents whose user_id equals userId into the horizontal
     * created-rooms list. A failed read changes nothing on screen, and a successful read with no
     * documents hides the created section.
     */
    public void getCreatedRoomsList(){

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("QuizRoom").whereEqualTo("user_id",userId).limit(10)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The read can finish after the user has left. The getView() check keeps
                        // the section lookup below from running once the view is gone;
                        // getContext() is then also available, since a fragment with a view is
                        // still attached.
                        if (task.isSuccessful() && getView() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Each room becomes a model of room name, owner name, description
                                // and document id; a field missing from a document comes through
                                // as null.
                                MainActivityModel model = new MainActivityModel(document.getString("quizRoomName"),
                                        document.getString("userName"), document.getString("desc"),document.getId());

                                roomList.add(model);
                            }

                            createdRoomsAdapter = new CreatedRoomsAdapter(roomList,getContext(),"Home");
                            // Fixed size and disabled nested scrolling suit a list embedded in an
                            // outer scrolling layout. The list's size does not follow its
                            // contents, and the outer container handles the scrolling.
                            quizRoom.setHasFixedSize(true);
                            quizRoom.setNestedScrollingEnabled(false);
                            quizRoom.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                            quizRoom.setItemAnimator(new DefaultItemAnimator());
                            quizRoom.setAdapter(createdRoomsAdapter);
                            // The count is read after setAdapter, so it equals the number of
                            // documents returned, from zero up to the limit of ten.
                            if(createdRoomsAdapter.getItemCount() == 0){
                                LinearLayout badgeLayout = getView().findViewById(R.id.createdLayout);
                                badgeLayout.setVisibility(View.GONE);
                            }
                        }

                    }
                });
    }

    /**
     * Reads up to ten entries from the Quiz subcollection under this user's UserQuizRoom document.
     * Unlike the created query it needs no filter, since the path itself belongs to one user.
     */
    public void getJoinedRoomsList(){

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("UserQuizRoom").document(userId).collection("Quiz").limit(10)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && getView() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                MainActivityModel model = new MainActivityModel(document.getString("quizRoomName"),
                                        document.getString("userName"), document.getString("desc"),document.getId());

                                roomListJoined.add(model);
                                Log.d("JoinedRooms",document.getString("quizRoomName"));
                            }

                            joinedRoomAdapter = new JoinedRoomAdapter(roomListJoined,getContext(),"Home");
                            quizRoomJoined.setHasFixedSize(true);
                            quizRoomJoined.setNestedScrollingEnabled(false);
                            quizRoomJoined.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                            quizRoomJoined.setItemAnimator(new DefaultItemAnimator());
                            quizRoomJoined.setAdapter(joinedRoomAdapter);
                            // No joined rooms hides the joined section entirely.
                            if(joinedRoomAdapter.getItemCount() == 0){
                                LinearLayout badgeLayout = getView().findViewById(R.id.joinedLayout);
                                badgeLayout.setVisibility(View.GONE);
                            }
                        }

                    }
                });
    }

    /**
     * Lists every quiz of one room, ordered by name, in a vertical list. The room id comes from
     * the host activity's intent extra "room_id", and Firestore's document() needs a non-null
     * path, so that extra must be present before this is called.
     */
    public void getCreatedQuizList(){

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String room_id = getActivity().getIntent().getStringExtra("room_id");
        db.collection("QuizRoom").document(room_id).collection("QuizList")
                .orderBy("name")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // The model takes the document id first, then name, description,
                                // level and visibility.
                                QuizListModel model = new QuizListModel(document.getId(), document.getString("name"), document.getString("desc"),document.getString("level"),document.getString("visibility"));

                                createdQuizList.add(model);
                                Log.d("quizList",document.getString("name"));
                            }

                            createdQuizAdapter = new CreatedQuizAdapter(createdQuizList,getContext());
                            createdQuizRecyclerView.setHasFixedSize(true);
                            createdQuizRecyclerView.setNestedScrollingEnabled(false);
                            // A LinearLayoutManager with no orientation argument lays items out
                            // vertically.
                            createdQuizRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            createdQuizRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            createdQuizRecyclerView.setAdapter(createdQuizAdapter);
                        }

                    }
                });
    }

    /**
     * Shows up to ten Popular documents whose category_name is one of the user's saved
     * preferences. With no saved set at all, no query runs and the section stays as laid out;
     * readdata covers that case by opening the preference screen.
     */
    public void getRecommendedRoomsList(){
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        SharedPreferences sh = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        Set<String> values = sh.getStringSet("userPre", null);
        if (values != null) {
            // Copied into a list because whereIn takes a List. The set's iteration order is
            // unspecified, which does not matter for an in-filter.
            ArrayList<String> names = new ArrayList<>(values);
            for(int i=0; i<names.size(); i++){
                Log.d("userPre",names.get(i).toString());
            }
            // Firestore's whereIn rejects an empty list, so an empty saved set falls back to the
            // single category "History". For example, a saved set {"Science", "Art"} queries
            // category_name in [Science, Art], while an empty set queries category_name in
            // [History].
            if(names.size() == 0){
                names.add("History");
            }
            db.collection("Popular").whereIn("category_name", names).limit(10)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful() && getView() != null) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    // Concatenating with "" turns any stored view value into text:
                                    // a numeric 42 becomes "42", and a missing field becomes
                                    // "null".
                                    String viewCount = "" +document.get("view");
                                    MainActivityModel model = new MainActivityModel(document.getString("quizRoomName"),
                                            document.getString("userName"), document.getString("desc"),document.getId(),document.getString("pic"),document.getString("user_id"),document.getString("status"),viewCount);

                                    recommendedList.add(model);
                                }

                                // Recommended rooms use the popular-card adapter because both
                                // lists hold models built from Popular documents with the same
                                // eight fields.
                                PopularAdapter adapter = new PopularAdapter(recommendedList,getContext(),"Home");
                                recommendedRecyclerView.setHasFixedSize(true);
                                recommendedRecyclerView.setNestedScrollingEnabled(false);
                                recommendedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                                recommendedRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                recommendedRecyclerView.setAdapter(adapter);

                                // No matching rooms hides the recommended section.
                                if(adapter.getItemCount() == 0){
                                    LinearLayout badgeLayout = getView().findViewById(R.id.recommendedLayout);
                                    badgeLayout.setVisibility(View.GONE);
                                }
                            }

                        }
                    });
        }


    }

    /**
     * Loads the ten most-viewed Popular documents, highest view count first. Firestore's orderBy
     * leaves out documents that lack the view field, so such rooms are not listed here. For
     * example, views 120, 80 and 300 come back as 300, 120, 80.
     */
    public void getPopularRoomsList(){

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Popular").orderBy("view", Query.Direction.DESCENDING).limit(10)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && getView() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                String viewCount = "" +document.get("view");
                                MainActivityModel model = new MainActivityModel(document.getString("quizRoomName"),
                                        document.getString("userName"), document.getString("desc"),document.getId(),document.getString("pic"),document.getString("user_id"),document.getString("status"),viewCount);

                                popularList.add(model);
                            }

                            popularAdapter = new PopularAdapter(popularList,getContext(),"Home");
                            popularRecyclerView.setHasFixedSize(true);
                            popularRecyclerView.setNestedScrollingEnabled(false);
                            popularRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                            popularRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            popularRecyclerView.setAdapter(popularAdapter);

                            // No popular rooms hides only the popular section; the rest of the
                            // content is still revealed below.
                            if(popularAdapter.getItemCount() == 0){
                                LinearLayout badgeLayout = getView().findViewById(R.id.popularLayout);
                                badgeLayout.setVisibility(View.GONE);
                            }

                            // This success path is the only place the spinner is swapped for the
                            // content, including when zero rooms came back. While this read has
                            // not succeeded, the other sections stay hidden even if their own
                            // reads have finished.
                            progressBar.setVisibility(View.GONE);
                            homeLinearLayout.setVisibility(View.VISIBLE);

                        }

                    }
                });
    }

    /**
     * Loads every category whose status is "public", with no limit, into a three-column grid. For
     * example, seven categories fill rows of 3, 3 and 1.
     */
    public void getCategoryList(){
        FirebaseFirestore.getInstance().collection("Category")
                .whereEqualTo("status","public")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if(task.isSuccessful() && getView() != null){
                            for(QueryDocumentSnapshot document: task.getResult()){
                                // The status stored in each model is "public" for every document
                                // here, because of the query filter.
                                CategoryModel model = new CategoryModel(document.getString("name"),document.getString("pic"),document.getString("status"),document.getId());
                                categoryList.add(model);
                            }

                            categoryAdapter = new CategoryAdapter(categoryList,getContext(),"ABCD");
                            categoryRecyclerView.setHasFixedSize(true);
                            categoryRecyclerView.setNestedScrollingEnabled(false);
                            categoryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
                            categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            categoryRecyclerView.setAdapter(categoryAdapter);
                            // No public categories hides the category section.
                            if(categoryAdapter.getItemCount() == 0){
                                LinearLayout badgeLayout = getView().findViewById(R.id.categoryLayout);
                                badgeLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Decides whether the user has picked preferences. A saved "userPre" set, even an empty one,
     * counts as picked, while no set at all opens UserPreferenceActivity. It reads the same store
     * and key as getRecommendedRoomsList, so both agree on the missing case.
     */
    public void readdata(){
        SharedPreferences sh = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        Set<String> values = sh.getStringSet("userPre", null);
        if (values != null) {
            ArrayList<String> names = new ArrayList<>(values);
            // Only logs each saved preference; the set is not otherwise used here.
            for(int i=0; i<names.size(); i++){
                Log.d("userPre",names.get(i).toString());
            }
        } else {
            // startActivity returns at once, so the other loads in the posted runnable keep
            // running behind the preference screen.
            startActivity(new Intent(getContext(),UserPreferenceActivity.class));
        }

    }

    /**
     * Deletes the saved preference set, so the next readdata opens the preference screen again and
     * getRecommendedRoomsList skips its query. commit writes synchronously on the calling thread,
     * unlike apply.
     */
    public void removeData(){
        SharedPreferences sh = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sh.edit();
        myEdit.remove("userPre").commit();
    }

    /**
     * Loads every note whose room_id equals a fixed room id into a vertical list, with no limit.
     * The list is cleared when the read starts, so a repeated call replaces earlier notes instead
     * of adding to them.
     */
    public void getTopNewsList(){
        String room_id = "1611326155321";
        notesModelList.clear();
        FirebaseFirestore.getInstance().collection("notes").whereEqualTo("room_id",room_id).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && getView() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {

                                // Each note keeps its title, url and document id.
                                NotesModel notesModel = new NotesModel(document.getString("title"), document.getString("url"), document.getId());

                                notesModelList.add(notesModel);
                            }

                            joinedNotesAdapter = new JoinedNotesAdapter(notesModelList,getContext());
                            notesRecyclerView.setHasFixedSize(true);
                            notesRecyclerView.setNestedScrollingEnabled(false);
                            notesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            notesRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            notesRecyclerView.setAdapter(joinedNotesAdapter);

                            // No notes hides the top-news section.
                            if(joinedNotesAdapter.getItemCount() == 0){
                                LinearLayout badgeLayout = getView().findViewById(R.id.topNewsLayout);
                                badgeLayout.setVisibility(View.GONE);
                            }

                        }

                    }
                });
    }

    /**
     * Keeps navigation inside the embedded view: each link the page follows is loaded into the
     * same WebView, and returning true tells the WebView the URL has been handled, so it is not
     * passed to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Same behaviour as MyBrowser, for the second page; the four clients are separate classes with
     * identical code.
     */
    private class MyBrowser2 extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Same behaviour as MyBrowser, for the third page.
     */
    private class MyBrowser3 extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Same behaviour as MyBrowser, for the fourth page.
     */
    private class MyBrowser4 extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
