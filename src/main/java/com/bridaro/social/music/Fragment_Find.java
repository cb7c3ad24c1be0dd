/*
 * Suggests other users who share music tastes with the signed-in user. onCreateView starts
 * prepareData, which reads the user's own "people" node once and hands the entries to
 * getIndividualProfiles. That method reads the whole all_users node once and builds a profile for
 * every user who is neither the current user nor already in that people list.
 * getMatchingMusicPreferences then keeps only profiles that share more than three preference
 * category names with the locally stored preferences. It also switches the loading and empty
 * layouts before the result is bound to the RecyclerView. The models field holds that final list,
 * and the item click listener reads from it.
 */
package com.bridaro.social.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Fragment_Find extends Fragment {
    private FloatingActionButton searchFriends;
    private Song_Repo_Helper repo;
    private RelativeLayout loadingLayout;
    private RecyclerView recyclerView;
    private View inflate;
    private Adapter_RecyclerView_Mutual_People adapter;
    private RelativeLayout suggestionsEmpty;
    private RelativeLayout preferencesEmpty;
    private ScrollView scrollView;
    /**
     * Holds the filtered suggestion list given to the adapter; the click listener indexes this
     * same list, so adapter positions line up with it.
     */
    private ArrayList<Social_Complete_User_Profile> models;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView runs, because prepareData needs the current
        // user's id from it.
        repo=new Song_Repo_Helper(getContext());


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.layout_find, container, false);
        searchFriends=inflate.findViewById(R.id.searchPeople);
        // Opens the people search screen with a slide-down enter animation and no exit animation.
        searchFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),Activity_Social_Search_People.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.down,0);
            }
        });
        // The database reads are asynchronous, and the views looked up below are only used inside
        // their callbacks, so they are assigned before those callbacks use them.
        prepareData();
        suggestionsEmpty=inflate.findViewById(R.id.suggestionsEmpty);
        preferencesEmpty=inflate.findViewById(R.id.preferencesEmpty);
        loadingLayout=inflate.findViewById(R.id.loadingLayout);
        scrollView=inflate.findViewById(R.id.peopleScrollView);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void prepareData() {
        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("all_users");

        // A single read of the current user's people entries; it does not keep listening for later
        // changes.
        databaseReference.child(repo.getSocialPublicProfile().getUserId()).child("people").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Social_People> peopleModels=new ArrayList<>();
                // A missing people node gives a null value, so the list stays empty; then only the
                // user's own id is excluded from the suggestions.
                if(dataSnapshot.getValue()!=null){
                    for(DataSnapshot dsp : dataSnapshot.getChildren()) {
                       peopleModels.add(dsp.getValue(Social_People.class));
                    }
                }
                getIndividualProfiles(peopleModels);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void getIndividualProfiles(ArrayList<Social_People> peoples) {
        final ArrayList<String> allUserIds=new ArrayList<>();
        // The current user's id goes in first, so the user is never suggested to themselves.
        allUserIds.add(repo.getSocialPublicProfile().getUserId());
        for(Social_People people:peoples){
            allUserIds.add(people.getUserId());
        }

        DatabaseReference databaseReference= FirebaseDatabase.getInstance().getReference("all_users");
        // Reads every user under all_users in one snapshot, then filters on the client.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                models=new ArrayList<>();
                for(DataSnapshot dsp : dataSnapshot.getChildren()){
                    String userId=(String)dsp.child("userId").getValue();
                    //if all users does not contain the below user id then add()
                    int index = allUserIds.indexOf(userId);
                    // indexOf is a linear scan of the exclusion list. For example, with ids [me,
                    // u1], the users me and u1 are skipped and u2 is kept.
                    if(index==-1){
                        Social_Complete_User_Profile model=new Social_Complete_User_Profile();
                        model.setUserName((String)dsp.child("userName").getValue());
                        model.setUserId((String)dsp.child("userId").getValue());
                        // If a user has no picture child this is null; the click handler checks
                        // for that before reading the URL.
                        model.setCompressedProfilePicture(dsp.child("compressedProfilePicture").getValue(Social_Profile_Picture.class));
                        ArrayList<Social_Music_Preferences> preferences=new ArrayList<>();
                        for(DataSnapshot dsp1 : dsp.child("musicPreferences").getChildren()) {
                            preferences.add(dsp1.getValue(Social_Music_Preferences.class));
                        }
                        model.setMusicPreferences(preferences);
                        models.add(model);
                    }
                }

                recyclerView=inflate.findViewById(R.id.mutualRecView);


                // Replaces models with the filtered list before the adapter is built, so the list
                // and the adapter always hold the same objects.
                models=getMatchingMusicPreferences(models);
                adapter = new Adapter_RecyclerView_Mutual_People(models,getContext());
                RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(rightLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.addItemDecoration(new SpacesItemDecorationSocial(5));
                recyclerView.setNestedScrollingEnabled(false);

                adapter.setClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        Intent intent=new Intent(getActivity(),Activity_View_Unknown.class);
                        // The position comes from the adapter, which was built from the same
                        // filtered models list.
                        intent.putExtra("USER_ID",models.get(position).getUserId());
                        intent.putExtra("USER_NAME",models.get(position).getUserName());
                        Social_Profile_Picture picture=models.get(position).getCompressedProfilePicture();
                        // Passes null for USER_PICTURE when the profile has no compressed picture.
                        intent.putExtra("USER_PICTURE",picture!=null?picture.getPictureURL():null);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fab_open, 0);
                    }

                    @Override
                    public boolean onItemLongClicked(int position) {return false;}
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


/**
 * Counts how many of a profile's category names appear in the local name list, and keeps the
 * profile only when that count is above three. For example, local prefs [Rock, Jazz, Pop, Blues]
 * and a profile with [Rock, Jazz, Pop, Blues] give 4 and are kept, labelled "4 common
 * preferences". A profile with only [Rock, Jazz, Pop] gives 3 and is dropped. Duplicate categories
 * in one profile are each counted. The input order is kept.
 */
private ArrayList<Social_Complete_User_Profile> getMatchingMusicPreferences(ArrayList<Social_Complete_User_Profile> unsortedModels) {


    //get only the names for preferences from repo
    final ArrayList<String> existingPrefs=repo.getMusicPreferencesWithOnlyNames();
    ArrayList<Social_Complete_User_Profile> sortedModels=new ArrayList<>();
    for(Social_Complete_User_Profile profile :unsortedModels){
        int count=0;
        //inner similarity loop
        ArrayList<Social_Music_Preferences> preferences=profile.getMusicPreferences();
        for(Social_Music_Preferences preference:preferences){
            int index=existingPrefs.indexOf(preference.getCategoryName());
            if(index!=-1){
                count++;
            }
        }
        if(count>3){
            profile.setCommonPreferences(count + " common preferences");
            sortedModels.add(profile);
        }
    }
        // No profile met the threshold; which empty view shows depends on whether the user has any
        // stored preferences at all.
        if(sortedModels.size()==0){
            if(repo.getMusicPreferences().size()!=0){
                recyclerView.setVisibility(View.VISIBLE);
                suggestionsEmpty.setVisibility(View.VISIBLE);
            }
            else{
                recyclerView.setVisibility(View.GONE);
                preferencesEmpty.setVisibility(View.VISIBLE);
                preferencesEmpty.setVisibility(View.VISIBLE);
            }

        }
    // Hides the loading view whether or not any suggestions were found.
    loadingLayout.setVisibility(View.GONE);
    return sortedModels;
}


    private void showSuggestionHelp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle("SUGGESTIONS");
        String message="People are suggested based on your matching music preferences. You can follow suggested people without being connected and listen their audio tracks.";
        //set message for alert dialog
        builder.setMessage(message);
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }



}
