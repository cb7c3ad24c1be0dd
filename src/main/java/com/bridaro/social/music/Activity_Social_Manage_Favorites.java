/*
 * Lets the user choose which of their locally stored favorite songs, up to five, appear on their
 * social profile, and mirrors each choice to Firebase. onCreate fills the list from
 * Song_Repo_Helper and pre-selects rows whose social flag is stored as "TRUE". Each row tap is
 * handled after a short delay: it toggles the row, updates the local flag, then writes or deletes
 * the song's entry under all_users/<userId>/favoritesList, and a deletion also removes the
 * matching audio file from Firebase Storage. The Done label and the back button both lead to the
 * profile tabs screen.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

public class Activity_Social_Manage_Favorites extends AppCompatActivity implements ItemClickListener {
    private RecyclerView manageFavoritesRecyclerView;
    private TextView manageFavoriteTracksDone;
    private Song_Repo_Helper repo;
    /**
     * Row positions from the adapter are used as indexes into this list, which comes from a second
     * call to the same query as the adapter's data, so both must return songs in the same order.
     */
    private ArrayList<Model_Metadata> favoriteModels;
    private Adapter_RecyclerView_Manage_Favorites manageFavoritesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_manage_favorite_tracks);
        repo = new Song_Repo_Helper(getApplicationContext());
        manageFavoriteTracksDone = (TextView) findViewById(R.id.manageFavoriteTracksDone);
        manageFavoriteTracksDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent albumsIntent = new Intent(Activity_Social_Manage_Favorites.this, Activity_Social_Profile_Tabs.class);
                // The page is passed as the String "2", so the receiving screen has to read it as
                // a String extra rather than an int.
                albumsIntent.putExtra("PAGE", "2");
                startActivity(albumsIntent);
                overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
            }
        });

        manageFavoritesRecyclerView = (RecyclerView) findViewById(R.id.manageFavoritesRecView);
        manageFavoritesAdapter = new Adapter_RecyclerView_Manage_Favorites(getApplicationContext(), getManageFavoritesData());
        RecyclerView.LayoutManager manageFavoriteTracksLayoutManager = new LinearLayoutManager(getApplicationContext());
        manageFavoritesRecyclerView.setLayoutManager(manageFavoriteTracksLayoutManager);
        manageFavoritesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        manageFavoritesAdapter.setClickListener(this);
        manageFavoritesRecyclerView.setAdapter(manageFavoritesAdapter);
        manageFavoritesRecyclerView.setHasFixedSize(true);
        manageFavoritesRecyclerView.setNestedScrollingEnabled(false);
        // This runs after the adapter is attached, so the pre-selection below is applied to rows
        // that are already bound.
        favoriteModels = repo.getSongModels(null,"FAVORITE");
        for ( int i = 0;i<favoriteModels.size();i++)
        {
            // Selection state is rebuilt from the stored social flag, so rows the user marked
            // earlier show as selected when the screen reopens.
            if ( favoriteModels.get(i).getFavoriteSocial().equals("TRUE"))
            {
                manageFavoritesAdapter.toggleSelection(i);
            }
        }
    }


    private ArrayList<Model_Metadata> getManageFavoritesData() {

        return repo.getSongModels(null,"FAVORITE");
    }

    @Override
    public void onClick(final View view, final int position) {
        // The selection count is read when the delayed task runs, 600 ms after the tap, not at the
        // moment of the tap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // At the cap, only deselection is allowed: with five rows selected, tapping a
                // selected row removes it, which leaves four, and tapping any other row only shows
                // the snackbar.
                if (manageFavoritesAdapter.getSelectedItemCount() == 5) {
                    if (manageFavoritesAdapter.isSelected(position)) {
                        manageFavoritesAdapter.toggleSelection(position);
                        repo.removeAsSocialFavorite(favoriteModels.get(position).getSongId());
                        // The database is closed after each single write, so every tap opens and
                        // closes it once.
                        repo.closeDB();
                        removeFavorite(favoriteModels.get(position));


                    } else {
                        Custom_Toast.showSnackBar(view, getApplicationContext(), "Only 5 favorite tracks can be made visible");
                    }


                } else {
                    // Below the cap, the row is toggled first, and its new state decides the
                    // action: selected means the song is added, unselected means it is removed.
                    manageFavoritesAdapter.toggleSelection(position);
                    if (manageFavoritesAdapter.isSelected(position)) {

                        repo.setAsSocialFavorite(favoriteModels.get(position).getSongId());
                        repo.closeDB();
                        uploadNewFavorite(favoriteModels.get(position));
                    } else {
                        repo.removeAsSocialFavorite(favoriteModels.get(position).getSongId());
                        repo.closeDB();
                        removeFavorite(favoriteModels.get(position));
                    }

                }
            }
        }, 600);


    }

    @Override
    public boolean onItemLongClicked(int position) {
        // Returning false leaves long presses unconsumed, so they have no effect here.
        return false;
    }

    /**
     * super.onBackPressed is not called, so back goes through the same navigation, page extra and
     * animation as the Done label.
     */
    public void onBackPressed() {
        manageFavoriteTracksDone.performClick();


    }

    private void uploadFavoritesList() {
        ArrayList<Model_Metadata> model = repo.getSocialFavoriteModels();
        if (model.size() != 0) {
            List<Social_Favorites> favorites = new ArrayList<>();
            for (Model_Metadata object : model) {
                favorites.add(new Social_Favorites(object.getSongTitle(), object.getAlbum()));
            }


            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {

                FirebaseDatabase.getInstance().getReference("all_users").child(user.getUid())
                        .child("favoritesList").setValue(favorites);


            }
        } else {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                FirebaseDatabase.getInstance().getReference("all_users").child(user.getUid())
                        .child("favoritesList").setValue(null);


            }

        }

    }

    private void uploadNewFavorite(Model_Metadata model)
    {

        // The user id comes from the repo's stored public profile, not from FirebaseAuth.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users").child
                (repo.getSocialPublicProfile().getUserId()).child("favoritesList");

        Social_Favorites newFavorite = new Social_Favorites();
        newFavorite.setUserId(repo.getSocialPublicProfile().getUserId());
        newFavorite.setFavoriteName(model.getSongTitle());
        newFavorite.setFavoriteAlbum(model.getAlbum());
        // Each new entry starts with its uploaded flag set to the String "FALSE".
        newFavorite.setIsUploaded("FALSE");
        newFavorite.setSongId("" +model.getSongId());
        // The entry is keyed by song id, so selecting the same song again overwrites its node
        // instead of adding a second one.
        ref.child("" + model.getSongId()).setValue(newFavorite);

    }


    private void removeFavorite(Model_Metadata model)
    {
        // Uses the same favoritesList path that uploadNewFavorite writes to, so removing a song
        // deletes exactly the node created for its song id.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users").child
                (repo.getSocialPublicProfile().getUserId()).child("favoritesList");

        ref.child("" + model.getSongId()).removeValue();
        deleteMediaFromFireBase("" +model.getSongId());
    }
    /**
     * Deletes audioTracks/<userId>/favorites/<id>.mp3; a failed delete, such as a missing file, is
     * only printed and leaves the database change already made in place.
     */
    private void deleteMediaFromFireBase(String id) {
        try {
            StorageReference photoRef = FirebaseStorage.getInstance().getReference().child("audioTracks/" + repo.getSocialPublicProfile().getUserId()+"/favorites/"+id+".mp3");

            photoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // File deleted successfully
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Uh-oh, an error occurred!
                    exception.printStackTrace();

                }
            });

        } catch (IllegalArgumentException exp) {
            // Building the storage reference can throw IllegalArgumentException, which is caught
            // here so a bad path does not crash the tap handler.
            exp.printStackTrace();
        }


    }
}
