/*
 * Shows another user's profile from values passed in the launching intent. The name is set at
 * once, Glide loads the picture and draws it as a circle, and a single Firebase read of the user's
 * node under all_users fills a connection count and a list of music preferences. onCreate copies
 * the USER_ID, USER_NAME and USER_PICTURE extras into fields before either loader runs, because
 * both loaders read those fields. The image load and the database read are independent, can finish
 * in either order, and each updates only its own views.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Activity_View_Unknown extends AppCompatActivity {

    private ImageView picture;
    private TextView name;
    private TextView connectedInfo;
    private RecyclerView recyclerView;
    /**
     * Set only from the USER_ID extra and used by getMusicPreferences as the database child key;
     * stays null when the activity starts without extras.
     */
    private String userId;
    private String userName;
    private String userPicture;
    private Adapter_RecyclerView_View_people categoryAdapter;
    private Song_Repo_Helper repo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_people);

        repo = new Song_Repo_Helper(this);

        picture = (ImageView)findViewById(R.id.view_people_icon);
        name = (TextView)findViewById(R.id.view_people_name);
        connectedInfo = (TextView)findViewById(R.id.view_people_connected);
        recyclerView = (RecyclerView)findViewById(R.id.view_people_recView);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        // Without extras all three fields stay null, so the name view gets null and no picture URL
        // can be built.
        if(b != null){
            userId = b.getString("USER_ID");
            userName = b.getString("USER_NAME");
            userPicture = b.getString("USER_PICTURE");
        }

        name.setText(userName);

        getStoredImage();
        getMusicPreferences();
    }

    private void getStoredImage() {
        try{
            // A null or protocol-less picture string makes this throw MalformedURLException, which
            // is caught below, so the view keeps its layout image.
            URL url = new URL(userPicture);

            // With the application context, Glide ties the request to the application rather than
            // this activity. The bitmap arrives in onResourceReady and is wrapped in a circular
            // drawable before it is shown.
            Glide.with(getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            picture.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }catch (MalformedURLException e){
            e.printStackTrace();
        }
    }

    private void getMusicPreferences() {
        DatabaseReference db_name = FirebaseDatabase.getInstance().getReference("all_users");
        db_name.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing people node has no children, so the count is zero and the welcome text
                // is chosen; three children under people give "Shares music with 3 people".
                long count = dataSnapshot.child("people").getChildrenCount();
                if(count != 0) {
                    connectedInfo.setText("Shares music with "+count+" people");
                } else {
                    connectedInfo.setText("New to bridaro music network!");
                }

                ArrayList<Social_Music_Preferences> preferences = new ArrayList<>();

                // Each child of musicPreferences becomes one Social_Music_Preferences, in the
                // order the snapshot returns them. With no such node the list stays empty.
                for (DataSnapshot dsp1 : dataSnapshot.child("musicPreferences").getChildren()) {
                    preferences.add(dsp1.getValue(Social_Music_Preferences.class));
                }

                // The adapter and layout manager are built inside the callback, so the list shows
                // nothing until the read returns.
                categoryAdapter = new Adapter_RecyclerView_View_people(preferences, getApplicationContext());
                RecyclerView.LayoutManager manageFavoriteTracksLayoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(manageFavoriteTracksLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(categoryAdapter);
                recyclerView.setNestedScrollingEnabled(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // overridePendingTransition must follow finish so these animations replace the default
        // exit transition.
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }
}
