/*
 * Lists the signed-in user's updates from the Firebase Realtime Database under
 * all_users/<userId>/updates and lets the user delete the ones marked as seen. The user id comes
 * from the local repository's public profile. onViewCreated does the first load, and
 * setUserVisibleHint loads again whenever the fragment is visible at that moment. getUpdates does
 * a single read, rebuilds the list, reverses it and pushes it into the adapter. The clear button's
 * dialog deletes seen entries and re-runs getUpdates a second later.
 */
package com.bridaro.social.music;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

public class Fragment_Updates extends Fragment {

    RecyclerView recyclerView;
    RelativeLayout loadingLayout;
    RelativeLayout emptyText;
    FloatingActionButton clearAll;
    /**
     * The adapter is built with this list. getUpdates later points this field at a new list and
     * passes that to the adapter through clearData and addData.
     */
    private ArrayList<Model_Update> updates = new ArrayList<>();
    Adapter_Updates adapter;
    Song_Repo_Helper repo;

    /**
     * Starts empty and is filled in onCreate. The dialog's OK handler reads it again just before
     * deleting.
     */
    String myUserId = "";

    public Fragment_Updates() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repo = new Song_Repo_Helper(getContext());
        myUserId = repo.getSocialPublicProfile().getUserId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_updates, container, false);

        recyclerView =  view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.emptyText);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        clearAll = view.findViewById(R.id.clearAll);

        adapter = new Adapter_Updates(updates, getContext());

        // use a linear layout manager
        RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(rightLayoutManager);
        // Turning off change animations on the default animator means rows updated in place are
        // rebound without a cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        SpacesItemDecorationSocial decoration = new SpacesItemDecorationSocial(5);
        recyclerView.addItemDecoration(decoration);
        // Keeps the list out of nested scrolling, so a scrolling parent handles the scroll.
        recyclerView.setNestedScrollingEnabled(false);

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearUpdatesDialog();
            }
        });

        return view;

    }

    /**
     * Asks for confirmation first. On OK, every update in the current list whose status equals
     * "SEEN" is removed from the database by setting its value to null. The cancel button only
     * closes the dialog.
     */
    private void clearUpdatesDialog() {
        String dialog_title = "CLEAR UPDATES";
        String dialog_message = "Do you want to clear old read updates?";
        String button_ok = "OK";
        String button_cancel = "CANCEL";

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle(dialog_title);
        builder.setMessage(dialog_message);
        builder.setPositiveButton(button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                myUserId = repo.getSocialPublicProfile().getUserId();
                // Only entries already loaded into memory are checked, so updates that arrived
                // after the last getUpdates are left alone. Each status must be non-null, since
                // equals is called on it.
                for(Model_Update object : updates){
                    if(object.getStatus().equals("SEEN")) {
                        Log.e("UPDATE", object.getKey());
                        DatabaseReference update = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("updates");
                        update.child(object.getKey()).setValue(null);
                    }
                }

                // The deletes are sent without waiting for them to finish, so the reload is
                // delayed by 1000 ms before the list is read again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getUpdates();
                    }
                },1000);

            }
        });
        builder.setNegativeButton(button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getUpdates();
    }

    /**
     * Reads the updates node once, as a single-value event rather than a live listener. Each child
     * is converted into a Model_Update and the adapter is refreshed with the result.
     */
    private void getUpdates(){
        DatabaseReference ref =  FirebaseDatabase.getInstance().getReference("all_users");
        ref.child(repo.getSocialPublicProfile().getUserId()).child("updates")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        // A new list is built on each read, so earlier contents are never mixed
                        // in.
                        updates = new ArrayList<>();
                        for(DataSnapshot dsp : dataSnapshot.getChildren()){
                            updates.add(dsp.getValue(Model_Update.class));
                        }

                        if(updates.isEmpty()){
                            emptyText.setVisibility(View.VISIBLE);
                        }else{
                            emptyText.setVisibility(View.GONE);
                        }

                        loadingLayout.setVisibility(View.GONE);
                        // Children are collected in the order the snapshot yields them. Reversing
                        // the list puts the last child at the top of the display.
                        Collections.reverse(updates);
                        adapter.clearData();
                        adapter.addData(updates);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Reloads only when isVisible() is true, which needs the fragment to be added with its view
     * attached. This keeps getUpdates from touching views that do not exist yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            getUpdates();
        }
    }

}
