/*
 * Lets the current user search other users by name, leaving out themselves and everyone already in
 * their "people" list. prepareData keeps a live listener on that people node. Every change to it
 * reloads the whole all_users node once, and a background task rebuilds models from users that
 * have an id, a name and a compressed picture, sorted case-insensitively by name. The text watcher
 * filters models by lowercase substring on each edit and installs a fresh adapter, and an empty
 * query shows the empty panel. The people listener is detached in onDestroy.
 */
package com.bridaro.social.music;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Activity_Social_Search_People extends AppCompatActivity {
    private ImageView closeSearchLayout;
    private Song_Repo_Helper repo;

    private RecyclerView searchRecyclerView;
    private EditText searchText;
    private Adapter_RecyclerView_Search_People searchAdapter;
    /**
     * Replaced wholesale by the background task and read by the text watcher; it stays empty until
     * the first load finishes.
     */
    private ArrayList<Social_Complete_User_Profile> models = new ArrayList<>();
    private RelativeLayout searchEmpty;
    private DatabaseReference peopleReference;
    /**
     * Kept together with peopleReference so that onDestroy can detach exactly this listener.
     */
    private ValueEventListener peopleListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_people);
        repo = new Song_Repo_Helper(getApplicationContext());
        closeSearchLayout = (ImageView) findViewById(R.id.closeSearchPeopleLayout);
        searchText = (EditText) findViewById(R.id.searchText);
        searchEmpty = (RelativeLayout) findViewById(R.id.searchPeopleEmpty);

        closeSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchRecyclerView = (RecyclerView) findViewById(R.id.searchPeopleRecView);
        SpacesItemDecorationSocial decoration = new SpacesItemDecorationSocial(5);
        searchRecyclerView.addItemDecoration(decoration);
        prepareData();
        searchTextListener();
    }

    private void prepareData() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference("all_users");
        // The path is all_users/<own user id>/people.
        peopleReference = root.child(repo.getSocialPublicProfile().getUserId()).child("people");
        peopleListener = peopleReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Social_People> peopleModels = new ArrayList<>();
                // A null value means the user has no people. getIndividualProfiles still runs with
                // an empty list, so search works without any connections.
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot dsp1 : dataSnapshot.getChildren()) {
                        Social_People model1 = dsp1.getValue(Social_People.class);
                        peopleModels.add(model1);
                    }
                }
                // Any change to the people list triggers a full reload of all users.
                getIndividualProfiles(peopleModels);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Compares upper-cased names, so "bob" and "Bob" are equal and "alice" sorts before "Bob".
     * Every profile in models has a non-null name.
     */
    public static Comparator<Social_Complete_User_Profile> nameComparator = new Comparator<Social_Complete_User_Profile>() {
        @Override
        public int compare(Social_Complete_User_Profile obj1, Social_Complete_User_Profile obj2) {
            String str1 = obj1.getUserName().toUpperCase();
            String str2 = obj2.getUserName().toUpperCase();
            return str1.compareTo(str2);
        }
    };

    private void getIndividualProfiles(final ArrayList<Social_People> peopleModels) {
        // The current user and people already connected are excluded from the results
        final ArrayList<String> peopleIDs = new ArrayList<>();
        // The user's own id is added first, so they never appear in their own results.
        peopleIDs.add(repo.getSocialPublicProfile().getUserId());
        for (Social_People object : peopleModels) {
            peopleIDs.add(object.getUserId());
        }
        Log.e("LIST", peopleIDs.toString());
        DatabaseReference all_users = FirebaseDatabase.getInstance().getReference("all_users");
        all_users.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // Snapshot parsing runs off the main thread. Nothing redraws when it finishes, so
                // new results appear on the next text change.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        if (dataSnapshot != null) {
                            // A new list is assigned rather than the old one being cleared.
                            models = new ArrayList<>();
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                String user = dsp.child("userId").getValue(String.class);
                                String userName = (String) dsp.child("userName").getValue();
                                Social_Profile_Picture model1 = dsp.child("compressedProfilePicture").getValue(Social_Profile_Picture.class);
                                // Users that lack an id, a name or a compressed picture are
                                // skipped.
                                if (user != null && userName != null && model1 != null) {
                                    if (peopleIDs.indexOf(user) == -1) {
                                        Social_Complete_User_Profile model = new Social_Complete_User_Profile();
                                        model.setUserName(userName);
                                        model.setUserId(user);
                                        model.setCompressedProfilePicture(model1);
                                        // Availability holds the count of that user's own people
                                        // entries as text, so three entries give "3".
                                        model.setAvailability("" + dsp.child("people").getChildrenCount());
                                        ArrayList<Social_Music_Preferences> preferences = new ArrayList<>();
                                        for (DataSnapshot dsp1 : dsp.child("musicPreferences").getChildren()) {
                                            Social_Music_Preferences preference = dsp1.getValue(Social_Music_Preferences.class);
                                            preferences.add(preference);
                                        }
                                        model.setMusicPreferences(preferences);
                                        models.add(model);
                                    }
                                }
                            }
                            Collections.sort(models, nameComparator);
                        }
                        return null;
                    }
                }.execute();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void searchTextListener() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both the query and each name are lower-cased, so the match ignores case: "an"
                // matches "Anna" and "Dan".
                CharSequence search = s.toString().toLowerCase();
                if (search.length() > 0) {
                    searchEmpty.setVisibility(View.GONE);
                    ArrayList<Social_Complete_User_Profile> filteredList = new ArrayList<>();
                    for (int i = 0; i < models.size(); i++) {
                        if (models.get(i).getUserName() != null) {
                            final String text = models.get(i).getUserName().toLowerCase();
                            if (text.contains(search)) {
                                filteredList.add(models.get(i));
                            }
                        }
                    }
                    // Each keystroke builds a new adapter and layout manager instead of updating
                    // the existing one.
                    searchAdapter = new Adapter_RecyclerView_Search_People(filteredList, getApplicationContext());
                    RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getApplicationContext());
                    searchRecyclerView.setLayoutManager(rightLayoutManager);
                    searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    searchRecyclerView.setAdapter(searchAdapter);
                    searchRecyclerView.setHasFixedSize(true);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    // An empty query shows the empty panel and clears the list with an empty
                    // adapter.
                    searchEmpty.setVisibility(View.VISIBLE);
                    ArrayList<Social_Complete_User_Profile> filteredList = new ArrayList<>();
                    searchAdapter = new Adapter_RecyclerView_Search_People(filteredList, getApplicationContext());
                    RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getApplicationContext());
                    searchRecyclerView.setLayoutManager(rightLayoutManager);
                    searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    searchRecyclerView.setAdapter(searchAdapter);
                    searchRecyclerView.setHasFixedSize(true);
                    searchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(
                this.INPUT_METHOD_SERVICE);
        // Uses the search field's window token to hide the soft keyboard before the screen closes.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        closeKeyboard();
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }

    @Override
    protected void onDestroy() {
        // peopleReference and peopleListener are set in prepareData during onCreate, so both exist
        // here.
        peopleReference.removeEventListener(peopleListener);
        super.onDestroy();
    }
}
