/*
 * Shows the user's playlists as a single-column staggered grid, with a banner that counts them.
 * Playlists are read once from the song database in onCreate and handed to GridAdapter_Users. The
 * activity registers on GlobalBus in onCreate and unregisters in onDestroy. While it is
 * registered, each SnackBarMessage event is shown by storing its text and then clicking
 * snackBarView in code, whose listener reads that stored text.
 */
package com.bridaro.social.music;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_UserGrid extends AppCompatActivity {

    MetaData metaData;
    ArrayList<Model_Playlist> modelPlaylist;
    HashSet<String> albumsHash;

    private ImageView gridSearch;
    private ImageView gridSort;
    private ImageView snackBarView;

    private TextView bannerTitle;
    private TextView bannerCount;
    /**
     * Text that the snackBarView click shows; showSnackBar sets it immediately before the click.
     */
    private String snackBarMessage = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy; without that call the bus would keep a
        // reference to the destroyed activity.
        GlobalBus.getBus().register(this);
        setContentView(R.layout.layout_category_grids);

        metaData = new MetaData(this);

        snackBarView = (ImageView) findViewById(R.id.snackBarView);
        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Custom_Toast.showSnackBar(v,getApplicationContext(),snackBarMessage);
            }
        });

        Song_Repo_Helper song_repo_helper = new Song_Repo_Helper(this);
        modelPlaylist = song_repo_helper.getPlaylists();
        song_repo_helper.closeDB();

        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        bannerCount = (TextView) findViewById(R.id.bannerCount);
        gridSearch = (ImageView) findViewById(R.id.gridSearch);
        gridSort = (ImageView) findViewById(R.id.gridSort);
        // INVISIBLE hides the search and sort icons but keeps their layout space, so the banner
        // does not shift.
        gridSearch.setVisibility(View.INVISIBLE);
        gridSort.setVisibility(View.INVISIBLE);

        RecyclerView gridOverviewFolders = (RecyclerView)findViewById(R.id.gridOverviewFolders_recycler_view);
        GridAdapter_Users adapter = new GridAdapter_Users(this,modelPlaylist);

        // GRID
        gridOverviewFolders.setLayoutManager(new StaggeredGridLayoutManager(1
                , StaggeredGridLayoutManager.VERTICAL));
        // Spacing handed to the item decoration; with the span count of 1 set above, the grid is
        // one vertical column.
        int horizontalSpacing = 5;
        SpacesItemDecorationPlaylistActivity decoration = new SpacesItemDecorationPlaylistActivity(horizontalSpacing);
        gridOverviewFolders.addItemDecoration(decoration);
        gridOverviewFolders.setAdapter(adapter);
        bannerTitle.setText("User playlists");
        // Uses the singular wording only for exactly one playlist, so zero playlists read "0 user
        // defined playlists".
        if (modelPlaylist.size()==1) {
            bannerCount.setText("1 user defined playlist");
        }else {
            bannerCount.setText(modelPlaylist.size()+ " user defined playlists");
        }
    }

    private void showSnackBar(String message) {
        // The message has to be stored before performClick, because the click listener reads this
        // field and takes no argument.
        snackBarMessage = message;
        snackBarView.performClick();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so this method can update views even
     * when the event was posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage snackBarMessage) {
        showSnackBar(snackBarMessage.getValue());
    }

    @Override
    protected void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
            // Finishes the screen and plays a custom slide animation in place of the default
            // transition.
            finish();
        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);

    }

}
