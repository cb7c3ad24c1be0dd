/*
 * Lists another user's music preferences, read live from all_users/<USER_ID>/musicPreferences, and
 * lets the viewer copy one into their own preferences kept by Song_Repo_Helper. getTracks attaches
 * a value listener, and each update rebuilds models and installs a new adapter. On a tap, the
 * fragment reloads existingPreferences from the repository and uses getPresence to reject a
 * category name that is already stored. Otherwise it adds the preference directly with the "USER"
 * tag or, when exactly eight user-added preferences exist, opens Activity_Insert_New_Preference
 * with the name and category.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Fragment_Connected_Profile_Preferences extends Fragment {

    private Adapter_Connected_Preferences adapter;
    private RecyclerView recyclerView;
    private ProgressBar loading;
    private TextView emptyText;
    private String userId = "";
    private ArrayList<Social_Music_Preferences> models = new ArrayList<>();
    /**
     * Snapshot of the local preferences taken from repo on each click. getPresence reads only this
     * list, so it must be refreshed first.
     */
    private ArrayList<Social_Music_Preferences> existingPreferences = new ArrayList<>();
    private Song_Repo_Helper repo;
    private DatabaseReference preferencesRef;
    private ValueEventListener preferencesListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        repo = new Song_Repo_Helper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.layout_tracks, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        loading = (ProgressBar) view.findViewById(R.id.loading);
        emptyText = (TextView) view.findViewById(R.id.emptyText);

        getTracks();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (preferencesRef != null && preferencesListener != null) {
            preferencesRef.removeEventListener(preferencesListener);
            // Clearing the field makes the null check skip removal if onDestroyView runs again.
            preferencesListener = null;
        }
        super.onDestroyView();
    }

    private void getTracks() {

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            userId = bundle.getString("USER_ID");
        }

        DatabaseReference mData = FirebaseDatabase.getInstance().getReference("all_users");

        preferencesRef = mData.child(userId).child("musicPreferences");
        // Fires once with the current data and again after each remote change, rebuilding the list
        // each time.
        preferencesListener = preferencesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                loading.setVisibility(View.VISIBLE);

                models = new ArrayList<>();

                for (DataSnapshot preferencesSnapshot: dataSnapshot.getChildren()) {

                    // Each child node is deserialized directly into a Social_Music_Preferences
                    // object.
                    models.add(preferencesSnapshot.getValue(Social_Music_Preferences.class));
                }

                if (models.isEmpty()) {

                    loading.setVisibility(View.GONE);

                    emptyText.setText("Preferences empty.");
                    emptyText.setVisibility(View.VISIBLE);

                } else {

                    loading.setVisibility(View.GONE);

                    emptyText.setVisibility(View.GONE);
                }

                adapter = new Adapter_Connected_Preferences(models, getContext());
                RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(rightLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                SpacesItemDecorationSocial decoration = new SpacesItemDecorationSocial(5);
                recyclerView.addItemDecoration(decoration);
                recyclerView.setNestedScrollingEnabled(false);

                adapter.setClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Reloaded before the presence check so that preferences added by earlier
                        // taps also count.
                        existingPreferences = repo.getMusicPreferences();

                        if (!getPresence(models.get(position))) {
                            // At exactly eight user-added preferences, the choice moves to
                            // Activity_Insert_New_Preference. Any other count adds the preference
                            // straight away.
                            if (repo.getUserAddedPreferences().size() == 8) {
                                Intent intent1 = new Intent(getContext(), Activity_Insert_New_Preference.class);
                                intent1.putExtra("NAME", models.get(position).getCategoryName());
                                intent1.putExtra("CATEGORY", models.get(position).getCategory());
                                startActivity(intent1);
                                getActivity().overridePendingTransition(R.anim.down, 0);
                            } else {
                                // Copies the tapped row's category and name into a new local
                                // preference tagged "USER".
                                repo.addMusicPreference(new Social_Music_Preferences(models.get(position).getCategory(), models.get(position).getCategoryName(), "USER"));
                                Custom_Toast.showSnackBar(view, getContext(), models.get(position).getCategoryName() + " added to your user preferences");
                            }
                        } else {
                            Custom_Toast.showSnackBar(view, getContext(), "Preference already exists");
                        }
                    }

                    @Override
                    public boolean onItemLongClicked(int position) {

                        return false;
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Matches by category name only, against existingPreferences, and returns true at the first
     * match. It returns false for an empty list or no match. Stored entries need a non-null
     * category name, since equals is called on it.
     */
    private boolean getPresence(Social_Music_Preferences name) {

        boolean isPresent = false;

        for(Social_Music_Preferences object: existingPreferences) {

            if (object.getCategoryName().equals(name.getCategoryName())) {

                isPresent = true;

                return isPresent;
            } else {

                isPresent = false;
            }
        }

        return isPresent;
    }
}
