package com.bridaro.social.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class Fragment_Edit_Preferences extends Fragment {

    private Song_Repo_Helper repo;

    private EditText searchPreferenceText;
    private RelativeLayout addInfo, userInfo, autoInfo;
    private Adapter_RecyclerView_Social_Categories autoAdapter;
    private Adapter_RecyclerView_SearchPreferences searchAdapter;
    private Adapter_RecyclerView_User_Added userAdapter;
    private MaterialBetterSpinner categorySpinner;
    private RelativeLayout createNewCategoryLayout, createAndAddCategory, createNewCategory;
    private RelativeLayout selectCategoryLayout;

    private RecyclerView searchRecyclerView, autoRecyclerView, userRecyclerView;

    /**
     * Fixed choices for the category spinner; the chosen text becomes the first constructor
     * argument of a newly created Social_Music_Preferences and the child key under
     * review_new_preferences.
     */
    String[] category_list = {"Album",
            "Artist",
            "Composer",
            "Genre",
            "Language",
            "Band",
            "Lyricist"};

    /**
     * Catalogue searched by the text watcher. It is replaced when the Firebase read returns and is
     * empty before then, so typing before the data arrives matches nothing.
     */
    private ArrayList<Social_Music_Preferences> preferences=new ArrayList<>();

    private View inflate;

    public Fragment_Edit_Preferences() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because onCreateView and every listener it installs call repo, so it
        // must exist before the view is built.
        repo=new Song_Repo_Helper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.layout_social_music_tags, container, false);
        searchPreferenceText=(EditText)inflate.findViewById(R.id.searchText);
        addInfo=(RelativeLayout)inflate.findViewById(R.id.addTagsEmpty);
        userInfo=(RelativeLayout)inflate.findViewById(R.id.addedPreferencesEmpty);
        autoInfo=(RelativeLayout)inflate.findViewById(R.id.generatedPreferencesEmpty);
        createNewCategoryLayout=(RelativeLayout)inflate.findViewById(R.id.createNewCategoryLayout);
        selectCategoryLayout=(RelativeLayout)inflate.findViewById(R.id.selectCategory_layout);

        createNewCategory=(RelativeLayout)inflate.findViewById(R.id.createNewCategory);
        createAndAddCategory=(RelativeLayout)inflate.findViewById(R.id.createAndAddCategory);

        searchRecyclerView=(RecyclerView)inflate.findViewById(R.id.searchPreferenceListView);
        userRecyclerView=(RecyclerView)inflate.findViewById(R.id.userAddedRecView);
        autoRecyclerView=(RecyclerView)inflate.findViewById(R.id.generatedRecView);

        // Installed before the catalogue load starts, so the watcher reads whatever list the
        // preferences field holds at each keystroke.
        searchTextListener();

        DatabaseReference databaseReferencePreferences = FirebaseDatabase.getInstance().getReference("all_music_preferences");
        // One-shot read, so later changes to the node are not seen while this view lives. The
        // snapshot is two levels deep: each child's children are the preference records, and all
        // of them are flattened into one list, so the grouping by outer key is dropped.
        databaseReferencePreferences.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Assigns a fresh list rather than appending, so nothing from an earlier load
                // survives; the watcher picks up the new field value on its next keystroke.
                preferences=new ArrayList<>();
                for(DataSnapshot dsp : dataSnapshot.getChildren()){
                    for(DataSnapshot dsp1 : dsp.getChildren()){
                        preferences.add(dsp1.getValue(Social_Music_Preferences.class));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // getUserAddedData also toggles userRecyclerView and the userInfo placeholder, so both
        // views must already be found when this runs.
        userAdapter = new Adapter_RecyclerView_User_Added(getUserAddedData(), getContext());
        userRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        SpacesItemDecorationStartup decoration = new SpacesItemDecorationStartup(1);
        userRecyclerView.addItemDecoration(decoration);
        userRecyclerView.setAdapter(userAdapter);
        userRecyclerView.setHasFixedSize(true);
        userRecyclerView.setNestedScrollingEnabled(false);
        // Tapping a user-added chip deletes it by name from the repository. It then writes the
        // repository's remaining list to all_users/<userId>/musicPreferences, replacing the remote
        // value, and reloads the adapter, which brings back the placeholder if none are left.
        ItemClickListenerTags clickListenerUserSong = new ItemClickListenerTags() {
            @Override
            public void onClick(View view, int position, String name) {
                repo.deleteUserPreference(name);
                repo.closeDB();
                DatabaseReference databaseReference=FirebaseDatabase.getInstance().getReference("all_users");
                databaseReference.child(repo.getSocialPublicProfile().getUserId())
                        .child("musicPreferences")
                        .setValue(repo.getMusicPreferences());
                userAdapter.clearData();
                userAdapter.addData(getUserAddedData());
            }

            @Override
            public boolean onItemLongClicked(View view, int position, int id) {
                return false;
            }
        };
        userAdapter.setClickListener(clickListenerUserSong);

        autoAdapter = new Adapter_RecyclerView_Social_Categories(getAutoGeneratedData(), getContext());
        autoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        SpacesItemDecorationStartup autoDecoration = new SpacesItemDecorationStartup(1);
        autoRecyclerView.addItemDecoration(autoDecoration);
        autoRecyclerView.setAdapter(autoAdapter);
        autoRecyclerView.setHasFixedSize(true);
        autoRecyclerView.setNestedScrollingEnabled(false);

        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, category_list);
        categorySpinner = (MaterialBetterSpinner) inflate.findViewById(R.id.category_spinner);
        categorySpinner.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        categorySpinner.setHintTextColor(ColorStateList.valueOf(Color.parseColor("#898989")));
        categorySpinner.setUnderlineColor(Color.parseColor("#F2F2F2"));
        categorySpinner.setFloatingLabelTextColor(Color.parseColor("#898989"));
        categorySpinner.setHighlightColor(Color.parseColor("#ffffff"));
        categorySpinner.setTextSize(18f);
        categorySpinner.setBottom(10);
        categorySpinner.setAdapter(arrayAdapter);


        createNewCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cap of 8 counts only user-added preferences. With 7 stored the category
                // spinner appears and one more may be added; with 8 the dialog explains the limit.
                // Picking a search result uses the same check.
                if (repo.getUserAddedPreferences().size()<8){
                    createNewCategoryLayout.setVisibility(View.GONE);
                    selectCategoryLayout.setVisibility(View.VISIBLE);
                }
                else {
                    updateFeature();
                }
            }
        });

        createAndAddCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a category is chosen; the preference name is taken from
                // the search box exactly as typed.
                if(categorySpinner.getText()!=null && !categorySpinner.getText().toString().equals("")){

                    // Stored locally and synced as a whole list, exactly as when a search result
                    // is picked.
                    Social_Music_Preferences pref = new Social_Music_Preferences(categorySpinner.getText().toString(),searchPreferenceText.getText().toString(), "USER");
                    repo.addMusicPreference(pref);
                    repo.closeDB();
                    DatabaseReference databaseReferenceUser = FirebaseDatabase.getInstance().getReference("all_users");
                    databaseReferenceUser.child(repo.getSocialPublicProfile().getUserId())
                            .child("musicPreferences")
                            .setValue(repo.getMusicPreferences());

                    // The review copy goes under a generated push key inside its category with a
                    // null type, so submitting the same name twice creates two separate entries.
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("review_new_preferences");
                    databaseReference.child(categorySpinner.getText().toString()).push().setValue(new Social_Music_Preferences(categorySpinner.getText().toString(),searchPreferenceText.getText().toString(), null));

                    // Returns the panel to idle: both create layouts and the results list are
                    // hidden and the add hint is shown. setText(null) also fires the text watcher,
                    // whose empty-text branch applies the same visibility and hides the keyboard.
                    selectCategoryLayout.setVisibility(View.GONE);
                    createNewCategoryLayout.setVisibility(View.GONE);
                    searchPreferenceText.setText(null);
                    searchRecyclerView.setVisibility(View.GONE);
                    addInfo.setVisibility(View.VISIBLE);
                    closeKeyboard();

                    userAdapter.clearData();
                    userAdapter.addData(getUserAddedData());
                }
            }
        });


        return inflate;
    }

    /**
     * Reads the user-added preferences and shows either the list or the userInfo placeholder,
     * depending on whether any exist. It returns them in the reverse of the repository's order.
     */
    private ArrayList<Social_Music_Preferences> getUserAddedData() {

        ArrayList<Social_Music_Preferences> models = repo.getUserAddedPreferences();

        if(models.size()!=0 ) {
            userRecyclerView.setVisibility(View.VISIBLE);
            userInfo.setVisibility(View.GONE);
        }
        else{
            userRecyclerView.setVisibility(View.GONE);
            userInfo.setVisibility(View.VISIBLE);
        }

        Collections.reverse(models);
        return models;
    }

    private ArrayList<Social_Music_Preferences> getAutoGeneratedData() {

        ArrayList<Social_Music_Preferences> models = repo.getAutoGeneratedPreferences();

        if(models.size()!=0 ) {
            autoRecyclerView.setVisibility(View.VISIBLE);
            autoInfo.setVisibility(View.GONE);
        }
        else{
            autoRecyclerView.setVisibility(View.GONE);
            autoInfo.setVisibility(View.VISIBLE);
        }

        return models;
    }

    /**
     * Each change lowercases the whole text and keeps each catalogue entry whose lowercased
     * category name contains it, then rebuilds the results adapter. Example: with "Rock" and "Pop"
     * loaded, typing "RO" becomes "ro", which matches only "Rock". An empty query matches every
     * entry, but that branch hides the list.
     */
    public void searchTextListener(){
        searchPreferenceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CharSequence search = charSequence.toString().toLowerCase();
                final ArrayList<Social_Music_Preferences> filteredList = new ArrayList<>();

                for (int j = 0; j < preferences.size(); j++) {
                    final String text = preferences.get(j).getCategoryName().toLowerCase();
                    if (text.contains(search)) {
                        filteredList.add(preferences.get(j));
                    }
                }

                // On the first non-empty change the hidden results list is shown and the add hint
                // hidden, and the create-new layout is left as it was. On later changes the create
                // layout appears only when nothing matches. Any edit hides the spinner layout, so
                // the user must tap create again after typing.
                if(search.length()>0) {
                    selectCategoryLayout.setVisibility(View.GONE);
                    if(searchRecyclerView.getVisibility() != View.VISIBLE) {
                        addInfo.setVisibility(View.GONE);
                        searchRecyclerView.setVisibility(View.VISIBLE);
                    }
                    else if(filteredList.size() == 0) {
                        createNewCategoryLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        createNewCategoryLayout.setVisibility(View.GONE);
                    }
                }
                else {
                    selectCategoryLayout.setVisibility(View.GONE);
                    createNewCategoryLayout.setVisibility(View.GONE);
                    searchRecyclerView.setVisibility(View.GONE);
                    addInfo.setVisibility(View.VISIBLE);
                    closeKeyboard();
                }

                // The layout manager and adapter are rebuilt on every keystroke. The listener
                // below captures this keystroke's filteredList, so a tapped position indexes the
                // list currently on screen.
                searchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                searchAdapter = new Adapter_RecyclerView_SearchPreferences(filteredList, getContext());
                searchRecyclerView.setAdapter(searchAdapter);
                searchRecyclerView.setHasFixedSize(true);
                searchRecyclerView.setNestedScrollingEnabled(false);

                ItemClickListenerSearchSongs clickListenerSearch = new ItemClickListenerSearchSongs() {
                    @Override
                    public void onClickItemSearch(View view, int position) {

                        if(repo.getUserAddedPreferences().size()<8){
                            // Duplicate check compares category names exactly, case-sensitively,
                            // against the repository's getMusicPreferences list; only a result
                            // whose name is absent there is stored.
                            int index = getIndexByName(filteredList.get(position).getCategoryName());
                            if (index ==-1) {
                                Social_Music_Preferences model = filteredList.get(position);
                                // The model is the same object held in preferences, so its type
                                // becomes "USER" in the catalogue too and stays so in later
                                // searches.
                                model.setType("USER");
                                repo.addMusicPreference(model);
                                repo.closeDB();
                                DatabaseReference databaseReference=FirebaseDatabase.getInstance().getReference("all_users");
                                databaseReference.child(repo.getSocialPublicProfile().getUserId())
                                        .child("musicPreferences")
                                        .setValue(repo.getMusicPreferences());
                                searchPreferenceText.setText(null);
                                searchRecyclerView.setVisibility(View.GONE);
                                addInfo.setVisibility(View.VISIBLE);
                                closeKeyboard();

                                userAdapter.clearData();
                                userAdapter.addData(getUserAddedData());
                            }
                            else {
                                // The limit still applies first: when 8 user-added entries exist,
                                // the dialog is shown instead of this duplicate message.
                                Custom_Toast.showSnackBar(view, getContext(), "Preference already exists");
                            }
                        }
                        else {
                            updateFeature();
                        }
                    }

                    @Override
                    public boolean onLongClickItemSearch(int position) {
                        return false;
                    }
                };
                searchAdapter.setClickListener(clickListenerSearch);
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Returns -1 when no stored preference has exactly this category name and 1 when one does. It
     * is a found flag rather than a position, and the caller only compares it with -1.
     */
    public int getIndexByName(String value){
        int index = -1;
        ArrayList<Social_Music_Preferences> allPreferences = repo.getMusicPreferences();
        for(Social_Music_Preferences model : allPreferences){
            if(model.getCategoryName().equals(value)){
                index = 1;
                break;
            }
        }
        return index;
    }

    /**
     * Informational only: the OK button's handler is empty, so dismissing the dialog changes no
     * state.
     */
    private void updateFeature(){
        AlertDialog.Builder builder= new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle("MAXIMUM REACHED");
        builder.setMessage("You cannot add more than 8 user added preferences for efficiency reasons. Remove old items from user added preferences to add new items.");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Needs the fragment attached, since getActivity() supplies the input method service; the
     * window token is taken from the search box.
     */
    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchPreferenceText.getWindowToken(), 0);
    }

    /**
     * Writes 15 generated profiles to all_users, keyed by a fixed prefix plus the index 0 to 14,
     * and replaces any existing value at those keys. The status and hours lists hold exactly 15
     * entries each, so status.get(i) and musicHours.get(i) stay in range, and every profile shares
     * one Social_Music_Hours instance and the repository's current preferences.
     */
    private void updateDummyValues() {

        ArrayList<String> status = new ArrayList<>();
        status.add("ONLINE");
        status.add("OFFLINE");
        status.add("DO_NOT_DISTURB");
        status.add("OFFLINE");
        status.add("DO_NOT_DISTURB");
        status.add("ONLINE");
        status.add("OFFLINE");
        status.add("DO_NOT_DISTURB");
        status.add("OFFLINE");
        status.add("DO_NOT_DISTURB");
        status.add("ONLINE");
        status.add("OFFLINE");
        status.add("DO_NOT_DISTURB");
        status.add("OFFLINE");
        status.add("DO_NOT_DISTURB");

        Social_Music_Hours model = new Social_Music_Hours();
        model.setLastMusicHour("02 : 54 : 00");
        ArrayList<Social_Music_Hours> musicHours = new ArrayList<>();
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);
        musicHours.add(model);

        for (int i=0; i<15; i++){
            Social_Complete_User_Profile profile = new Social_Complete_User_Profile();
            profile.setUserId("213419052017_"+i);
            profile.setUserName("Dummy user_"+i);
            profile.setAvailability(status.get(i));
            profile.setStatus(status.get(i));
            profile.setMusicHours(musicHours.get(i));
            // The current time is formatted once per profile and used as the first field of both
            // picture models.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String endCurrentDateAndTime = sdf.format(new Date());
            Social_Profile_Picture pictureModel = new Social_Profile_Picture(endCurrentDateAndTime, "fire_base_url");
            profile.setUserProfilePicture(pictureModel);
            profile.setMusicPreferences(repo.getMusicPreferences());
            // Needs a current Facebook access token; its user id is placed into the Graph picture
            // address stored as the compressed picture.
            profile.setCompressedProfilePicture(new Social_Profile_Picture(endCurrentDateAndTime, "https://graph.facebook.com/"+AccessToken.getCurrentAccessToken().getUserId()+"/picture?type=large"));
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("all_users");
            databaseReference.child("213419052017_"+i).setValue(profile);
        }
    }

}
