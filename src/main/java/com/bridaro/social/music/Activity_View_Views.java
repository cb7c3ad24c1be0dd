/*
 * Shows the list of users who viewed, liked or listened to something belonging to the signed-in
 * user, chosen by the ACTION and ID extras of the launching intent. onCreate picks one Firebase
 * query from the action; each query collects Social_Like entries carrying user ids into the shared
 * likes list and hands them to getIndividualProfiles. That method reads the whole all_users node,
 * keeps the users whose userId is in that list, and fills the adapter with their names and picture
 * URLs. Only then is the loading layout hidden and the list layout shown.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class Activity_View_Views extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Adapter_View_Views adapter;
    private String id;
    private String action;
    private TextView title;
    /**
     * Holds the user ids gathered by the query that was started; each query callback except
     * getFrequentLikes replaces it with a new list before filling it.
     */
    private ArrayList<Social_Like> likes = new ArrayList<>();
    /**
     * Display rows built by getIndividualProfiles, with the user name stored in userId and the
     * picture URL stored in timeStamp.
     */
    private ArrayList<Social_Like> infoModels = new ArrayList<>();
    private Song_Repo_Helper repo;
    /**
     * Stays visible until getIndividualProfiles finishes, so a failed or never-started query
     * leaves the screen in its loading state.
     */
    private RelativeLayout loadingLayout;
    private RelativeLayout viewsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_views);

        // The repo supplies the signed-in user's public profile, whose user id is the first key
        // under all_users in every query path below.
        repo = new Song_Repo_Helper(getApplicationContext());

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        SpacesItemDecorationSocial decoration = new SpacesItemDecorationSocial(5);
        recyclerView.addItemDecoration(decoration);

        title = (TextView)findViewById(R.id.title);
        loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
        viewsLayout = (RelativeLayout)findViewById(R.id.viewsLayout);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        // Without extras no query starts and the loading layout is never hidden.
        if(b != null) {
            action = b.getString("ACTION");
            id = b.getString("ID");

            // ACTION must be set when extras exist, because switching on a null String throws
            // NullPointerException; an unknown action sets no title and starts no query.
            switch (action) {
                case "VIEW":
                    title.setText("VIEWED BY");
                    getTotalViews();
                    break;
                case "LIKE":
                    title.setText("LIKED BY");
                    getTotalLikes();
                    break;
                case "FAVORITE":
                    title.setText("LIKED BY");
                    getFavoriteLikes();
                    break;
                case "FREQUENT":
                    title.setText("LIKED BY");
                    getFrequentLikes();
                    break;
                case "FAVORITE_LISTENERS":
                    title.setText("LISTENED BY");
                    getFavoriteListeners();
                    break;
                case "FREQUENT_LISTENERS":
                    title.setText("LISTENED BY");
                    getFrequentListeners();
                    break;
            }

        }

        // The adapter is built after a query has been started, which is fine because its callback
        // only runs once onCreate has returned, and it then fills the adapter through clearData
        // and addData.
        adapter = new Adapter_View_Views(likes, getApplicationContext());
        RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(rightLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations stops rows from cross-fading when the adapter's data is
        // replaced.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Reads the views node under the user's compressedProfilePicture; each child is mapped whole
     * into a Social_Like.
     */
    private void getTotalViews() {
        //We are showing viewed by totally.
        DatabaseReference db_name = FirebaseDatabase.getInstance().getReference("all_users")
                .child(repo.getSocialPublicProfile().getUserId())
                .child("compressedProfilePicture")
                .child("views");

        db_name.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                likes = new ArrayList<>();
                // A missing node gives a null value, so the list stays empty and
                // getIndividualProfiles still runs and shows an empty list.
                if(dataSnapshot.getValue() != null) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        likes.add(dsp.getValue(Social_Like.class));
                    }
                }
                getIndividualProfiles(likes);
            }

            // Errors are ignored here and in every other listener, leaving the loading layout on
            // screen.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void getTotalLikes() {
        //We are showing liked by totally.
        DatabaseReference db_name = FirebaseDatabase.getInstance().getReference("all_users")
                .child(repo.getSocialPublicProfile().getUserId())
                .child("compressedProfilePicture")
                .child("likes");

        db_name.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                likes = new ArrayList<>();
                if(dataSnapshot.getValue() != null) {
                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                        likes.add(dsp.getValue(Social_Like.class));
                    }
                }
                getIndividualProfiles(likes);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same flow as getTotalLikes but under favoritesList, keyed by the ID extra, so ID must be
     * non-null to build the path.
     */
    private void getFavoriteLikes() {
        //We are showing liked by for favorite
        DatabaseReference db_name = FirebaseDatabase.getInstance().getReference("all_users")
                .child(repo.getSocialPublicProfile().getUserId())
                .child("favoritesList")
                .child(id)
                .child("likes");

        db_name.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                likes = new ArrayList<>();
                // A node with no children gives an empty list, which still clears the loading
                // state through getIndividualProfiles.
                if(dataSnapshot != null) {
                    for (DataSnapshot dsp1 : dataSnapshot.getChildren()) {
                        likes.add(dsp1.getValue(Social_Like.class));
                    }
                    getIndividualProfiles(likes);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The isListened node holds plain String user ids rather than Social_Like objects.
     */
    private void getFavoriteListeners() {
        //We are showing listened by for favorite
        DatabaseReference db_name = FirebaseDatabase.getInstance().getReference("all_users")
                .child(repo.getSocialPublicProfile().getUserId())
                .child("favoritesList")
                .child(id)
                .child("isListened");

        db_name.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                likes = new ArrayList<>();
                if(dataSnapshot != null) {
                    for (DataSnapshot dsp1 : dataSnapshot.getChildren()) {
                        // Each id is wrapped in a Social_Like with only userId set, since
                        // getIndividualProfiles reads nothing else.
                        Social_Like like = new Social_Like();
                        like.setUserId(dsp1.getValue(String.class));
                        likes.add(like);
                    }
                    getIndividualProfiles(likes);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the whole frequentsList entry for ID and takes its isListened child, which has the
     * same shape as the favorites isListened node.
     */
    private void getFrequentListeners() {
        DatabaseReference db_name = FirebaseDatabase.getInstance().getReference("all_users")
                .child(repo.getSocialPublicProfile().getUserId())
                .child("frequentsList")
                .child(id);
        db_name.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                likes = new ArrayList<>();
                if(dataSnapshot != null) {
                    for (DataSnapshot dsp1 : dataSnapshot.child("isListened").getChildren()) {
                        Social_Like like = new Social_Like();
                        like.setUserId(dsp1.getValue(String.class));
                        likes.add(like);
                    }
                    getIndividualProfiles(likes);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Unlike the other queries, this one appends to the existing likes list instead of replacing
     * it first.
     */
    private void getFrequentLikes() {
        DatabaseReference db_name = FirebaseDatabase.getInstance().getReference("all_users")
                .child(repo.getSocialPublicProfile().getUserId())
                .child("frequentsList")
                .child(id)
                .child("likes");

        db_name.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot != null) {
                    for (DataSnapshot dsp1 : dataSnapshot.getChildren()) {
                        likes.add(dsp1.getValue(Social_Like.class));
                    }
                    getIndividualProfiles(likes);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Resolves user ids to names and picture URLs by scanning every child of all_users, not by
     * looking up each id.
     */
    private void getIndividualProfiles(ArrayList<Social_Like> peoples) {

        // Ids collected here are matched with equals, so a user whose id appears twice among the
        // likes still yields one row.
        final ArrayList<String> allUserIds = new ArrayList<>();
        for(Social_Like people : peoples){
            allUserIds.add(people.getUserId());
        }

        DatabaseReference db_name = FirebaseDatabase.getInstance().getReference("all_users");
        db_name.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                infoModels = new ArrayList<>();
                // Rows follow the order of users under all_users, not the order of the likes; with
                // likes for users b and a and users stored a, b, c, the rows come out a then b.
                for(DataSnapshot dsp : dataSnapshot.getChildren()){

                    String userId = (String )dsp.child("userId").getValue();
                    // Each check is a linear search of allUserIds, so the scan does users times
                    // ids comparisons; liked ids with no matching user are dropped.
                    if(allUserIds.indexOf(userId) != -1){
                        Social_Like model = new Social_Like();
                        // The name and picture URL are carried in the userId and timeStamp fields,
                        // which is how the adapter receives them.
                        model.setUserId((String)dsp.child("userName").getValue());
                        model.setTimeStamp(dsp.child("compressedProfilePicture").child("pictureURL").getValue(String.class));

                        infoModels.add(model);
                    }
                }
                // Clearing before adding makes the adapter show exactly this result set.
                adapter.clearData();
                adapter.addData(infoModels);
                // The list is revealed only after data arrives, even when it is empty.
                loadingLayout.setVisibility(View.GONE);
                viewsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the given enter and exit animations replace the default
        // transition for this close.
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }
}
