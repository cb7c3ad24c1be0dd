/*
 * Shows the user's stored music preferences as a vertical list, read once from the local song
 * repository, and switches to an empty-state layout when there are none. The repository helper is
 * created in onCreate. onCreateView then looks up the views, loads the data, sets which view is
 * visible and hands the list to the adapter.
 */
package com.bridaro.social.music;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class Fragment_Preferences extends Fragment {

    ImageView musicPreferencesPopup;

    RelativeLayout favoriteMusicEmpty;

    RecyclerView categoryRecyclerView;
    Adapter_RecyclerView_Preferences categoryAdapter;

    /**
     * Local data helper, created in onCreate so it already exists when onCreateView asks it for
     * preferences.
     */
    Song_Repo_Helper repo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repo = new Song_Repo_Helper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_social_preferences, container, false);

        musicPreferencesPopup =  view.findViewById(R.id.favoriteMusicOptions);
        favoriteMusicEmpty =  view.findViewById(R.id.favoriteMusicEmpty);
        categoryRecyclerView =  view.findViewById(R.id.categoryRecView);
        // getCategoryData must run after the two findViewById calls above, because it sets the
        // visibility of categoryRecyclerView and favoriteMusicEmpty.
        categoryAdapter = new Adapter_RecyclerView_Preferences(getCategoryData(), getContext());
        RecyclerView.LayoutManager manageFavoriteTracksLayoutManager = new LinearLayoutManager(getContext());
        categoryRecyclerView.setLayoutManager(manageFavoriteTracksLayoutManager);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds spacing between list rows, built with the value 5.
        SpacesItemDecorationSocial decoration = new SpacesItemDecorationSocial(5);
        categoryRecyclerView.addItemDecoration(decoration);
        categoryRecyclerView.setAdapter(categoryAdapter);

        musicPreferencesPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Gets the preferences from the repository and, as a side effect, shows either the list or the
     * empty layout. With zero entries the list is hidden, but the empty list is still returned so
     * the adapter has something to hold.
     */
    private ArrayList<Social_Music_Preferences> getCategoryData(){

        ArrayList<Social_Music_Preferences> modelSong = repo.getMusicPreferences();

        if(modelSong.size() != 0){
            categoryRecyclerView.setVisibility(View.VISIBLE);
            favoriteMusicEmpty.setVisibility(View.GONE);
        }else{
            categoryRecyclerView.setVisibility(View.GONE);
            favoriteMusicEmpty.setVisibility(View.VISIBLE);
        }

        return modelSong;
    }

}
