/*
 * Shows the blacklisted tracks read from Song_Repo_Helper in a RecyclerView sorted by title, with
 * a count line and an empty-list label, and lets the user restore all of them at once. onCreate
 * loads the list into songData, which the adapter shares, and addNewData reloads it after a
 * restore or when a RefreshMessage with true arrives on GlobalBus. Each repo read or write is
 * followed by closeDB. Snack bar messages go through showSnackBar, which stores the text and then
 * clicks snackBarView so that its listener shows it.
 */
package com.bridaro.social.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_Songs_List_Blacklisted extends AppCompatActivity {

    private ImageView clearAll, toHome;
    private RecyclerView recyclerView;
    private TextView songsCount, emptyText;
    private ImageView snackBarView;
    private Adapter_RecyclerView_Blacklist mAdapter;
    /**
     * Rows handed to the adapter when it is built; prepareSongData appends to this list and then
     * tells the adapter it changed.
     */
    private ArrayList<SongData> songData = new ArrayList<SongData>();
    ArrayList<Model_Metadata> songModelList;
    /**
     * Text read by snackBarView's click listener; showSnackBar sets it just before each click.
     */
    private String snackBarMessage = " ";
    /**
     * Built with the activity as its context while fields initialise, before onCreate runs.
     */
    Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private int newClickedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_blacklisted);

        // Registered here and unregistered in onDestroy, so the Subscribe methods below get events
        // for the whole life of the activity.
        GlobalBus.getBus().register(this);

        snackBarView = (ImageView) findViewById(R.id.snackBarView);
        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Custom_Toast.showSnackBar(v, getApplicationContext(), snackBarMessage);
            }
        });

        toHome = (ImageView) findViewById(R.id.categoryHome);
        clearAll = (ImageView) findViewById(R.id.clearAll);
        recyclerView = (RecyclerView) findViewById(R.id.recView);
        songsCount = (TextView) findViewById(R.id.blacklistedSubBanner);
        emptyText = (TextView) findViewById(R.id.emptyText);

        mAdapter = new Adapter_RecyclerView_Blacklist(Activity_Songs_List_Blacklisted.this, songData);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // A null result skips both the rows and the count line, so the count text is never set.
        songModelList = repo.getBlacklistModels();
        if (songModelList != null) {
            prepareSongData();
            repo.closeDB();

            // One track reads as a single track; any other count, zero included, shows as a
            // number, e.g. 3 gives "3 tracks in this list".
            if (songModelList.size() == 1)
                songsCount.setText("Single track in this list");
            else
                songsCount.setText(songModelList.size() + " tracks in this list");
        }

        toHome.setClickable(true);
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent allSongsIntent = new Intent(getBaseContext(), ActivityMain.class);
                // Opens the main screen with a plain intent and does not finish this activity.
                startActivity(allSongsIntent);
            }
        });

        clearAll.setClickable(true);
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createClearAllDialog();
            }
        });
    }


    /**
     * Expects songModelList to be non-null. It sorts the list by title in place, replaces blank
     * artist names with "Unknown artists" on the model itself, and copies title, artist, id and
     * path into songData row by row. An empty list only makes emptyText visible.
     */
    private void prepareSongData() {

        if (songModelList.size() != 0) {

            Collections.sort(songModelList, Model_Metadata.titleComparator);
            emptyText.setVisibility(View.GONE);

            for (int i = 0; i < songModelList.size(); i++) {
                if (songModelList.get(i).getSongSubTitle().equals(""))
                    songModelList.get(i).setSongSubTitle("Unknown artists");
                songData.add(new SongData(songModelList.get(i).getSongTitle(),
                        songModelList.get(i).getSongSubTitle(), songModelList.get(i).getSongId(),
                        songModelList.get(i).getSongPath()));
            }

            mAdapter.notifyDataSetChanged();
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads from the repo and rebuilds the rows the same way prepareSongData does, then passes
     * songData to the adapter through addData and updates the count line. An empty result shows
     * emptyText, and the count then reads "0 tracks in this list".
     */
    private void addNewData() {
        mAdapter.clearData();
        songModelList = repo.getBlacklistModels();
        repo.closeDB();

        if (songModelList.size() != 0) {
            emptyText.setVisibility(View.GONE);
            mAdapter.clearData();
            Collections.sort(songModelList, Model_Metadata.titleComparator);
            for (int i = 0; i < songModelList.size(); i++) {
                if (songModelList.get(i).getSongSubTitle().equals(""))
                    songModelList.get(i).setSongSubTitle("Unknown artists");
                songData.add(new SongData(songModelList.get(i).getSongTitle(),
                        songModelList.get(i).getSongSubTitle(), songModelList.get(i).getSongId(),
                        songModelList.get(i).getSongPath()));
            }
            mAdapter.addData(songData);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        if (songModelList.size() == 1)
            songsCount.setText("Single track in this list");
        else
            songsCount.setText(songModelList.size() + " tracks in this list");
    }

    private void createClearAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("RESTORE ALL");
        builder.setMessage("All blacklisted tracks will be restored to library ");
        String positiveText = "RESTORE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The repo is cleared first so that the addNewData call below reads the
                        // emptied blacklist.
                        repo.removeAllBlacklisted();
                        repo.closeDB();
                        showSnackBar("Blacklisted tracks restored");
                        addNewData();
                        // Both events carry true; a RefreshMessage with true is what the
                        // getMessage handler in this class checks for before it reloads.
                        EventBus.getDefault().post(new Events.RefreshMessage(true));
                        EventBus.getDefault().post(new Events.RefreshSongsMessage(true));
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        // display dialog
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.RefreshMessage refreshMessage) {
        if (refreshMessage.isValue()) {
            addNewData();
        }
    }

    /**
     * The message must be stored before performClick, because the click listener reads
     * snackBarMessage at the moment of the click.
     */
    private void showSnackBar(String message) {
        snackBarMessage = message;
        snackBarView.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage snackBarMessage) {
        showSnackBar(snackBarMessage.getValue());
    }

    @Override
    public void onBackPressed() {
        // The transition override comes right after finish so that it applies to this activity's
        // exit.
        finish();
        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
    }
}
