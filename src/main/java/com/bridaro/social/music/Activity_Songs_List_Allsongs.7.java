package com.bridaro.social.music;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class Activity_Songs_List_Allsongs extends AppCompatActivity implements ItemClickListener {

    private TextView songsCount;
    private String tempSongsCountText;
    private TextView bannerTitle;
    private ArrayList<SongData> songData = new ArrayList<>();
    private ArrayList<Model_Metadata> songModelList;
    private Adapter_RecyclerView_Songs_All mAdapter;
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private ArrayList<Model_Metadata> sortedSongModelList = new ArrayList<>();
    private boolean longClicked = false;
    private int newClickedPosition = -1;

    private void moveToBin() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
        builder.setTitle("Blacklist");
        builder.setMessage("To delete permanently or to recover go to Player settings - Manage Blacklist");
        String positiveText = "MOVE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String removeTitle = songModelList.get(newClickedPosition).getSongTitle();
                        String bannerRemoveTitle = bannerTitle.getText().toString();
                        removeFromUserPlaylists();
                        repo.addToBin(songModelList.get(newClickedPosition).getSongId());
                        repo.closeDB();
                        songModelList.remove(newClickedPosition);
                        mAdapter.clearData();
                        addNewData();
                        mAdapter.addData(songData);
                        clearMultipleOptions();
                        String bannerText = songsCount.getText().toString();
                        String firstWord = bannerText.substring(0,bannerText.indexOf(" "));
                        bannerText = bannerText.replace(firstWord,""+songModelList.size());
                        songsCount.setText(bannerText);
                        if (repo.isShortcut(removeTitle))updateShortcutsGrid(removeTitle);
                        if (songModelList.size()==0) {
                            if (repo.isShortcut(bannerRemoveTitle))updateShortcutsGrid(bannerRemoveTitle);
                            finish();
                        }
                        showSnackBar("Track moved to bin");
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void removeAllPreferences() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("REMOVE PREFERENCES");
        builder.setMessage("Tracks will be removed from queue, favorite and all playlists");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (longClicked) {
                            for (int i = 0; i < selectionItems.size(); i++) {
                                songModelList.get(selectionItems.get(i)).setFavorite("N");
                                songModelList.get(selectionItems.get(i)).setQueued("N");
                                songModelList.get(selectionItems.get(i)).setMood("N");
                                songModelList.get(selectionItems.get(i)).setEvent("N");
                                repo.deleteFavourite(songModelList.get(selectionItems.get(i)).getSongId());
                                repo.removeFromQueue(songModelList.get(selectionItems.get(i)).getSongId());
                                repo.setMood(songModelList.get(selectionItems.get(i)).getSongId(), "N");
                                repo.setEvent(songModelList.get(selectionItems.get(i)).getSongId(), "N");
                                repo.closeDB();
                            }
                        }
                        else {
                            for (int i=0; i < songModelList.size(); i++) {
                                songModelList.get(i).setFavorite("N");
                                songModelList.get(i).setQueued("N");
                                songModelList.get(i).setMood("N");
                                songModelList.get(i).setEvent("N");
                                repo.deleteFavourite(songModelList.get(i).getSongId());
                                repo.removeFromQueue(songModelList.get(i).getSongId());
                                repo.setMood(songModelList.get(i).getSongId(), "N");
                                repo.setEvent(songModelList.get(i).getSongId(), "N");
                                repo.closeDB();
                            }
                        }
                        removeFromUserPlaylistsMultiple();
                        showSnackBar("Track preferences removed");
                        clearMultipleOptions();
                        Intent service = new Intent(Activity_Songs_List_Allsongs.this,
                                Services_Media_Controller.class);
                        service.setAction("QUEUE_MODIFIED");
                        startService(service);
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void moveAllToBin() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this,R.style.MyDialogTheme);
        builder.setTitle("Blacklist");
        builder.setMessage("To delete permanently or to recover go to Player settings - Manage Blacklist");
        String positiveText = "MOVE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String removeTitle = bannerTitle.getText().toString();
                        if (longClicked) {
                            if (selectionItems.size()==1) {
                                String removeSongTitle = songModelList
                                        .get(selectionItems.get(0)).getSongTitle();
                                if (repo.isShortcut(removeSongTitle))
                                    updateShortcutsGrid(removeSongTitle);
                            }
                            for (int i = 0; i < selectionItems.size(); i++) {
                                repo.addToBin(songModelList.get(selectionItems.get(i)).getSongId());
                                repo.closeDB();
                            }
                            removeFromUserPlaylistsMultiple();
                            // Remove from the highest index down so the remaining indices stay valid
                            Collections.sort(selectionItems, Collections.<Integer>reverseOrder());
                            for (int i : selectionItems) {
                                songModelList.remove(i);
                            }
                            mAdapter.clearData();
                            addNewData();
                            mAdapter.addData(songData);
                            String bannerText = songsCount.getText().toString();
                            String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                            bannerText = bannerText.replace(firstWord, "" + songModelList.size());
                            songsCount.setText(bannerText);
                            clearMultipleOptions();
                        }
                        else {
                            for (int i=0 ; i < songModelList.size(); i++) {
                                repo.addToBin(songModelList.get(i).getSongId());
                                repo.closeDB();
                            }
                            mAdapter.clearData();
                            removeFromUserPlaylistsMultiple();
                            songModelList = new ArrayList<>();
                            songsCount.setText("Empty list");
                        }
                        if (songModelList.size()==0) {
                            if (repo.isShortcut(removeTitle))
                                updateShortcutsGrid(removeTitle);
                            finish();
                        }
                        showSnackBar("Tracks moved to bin");
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void removeFromUserPlaylistsMultiple() {
        ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();
        if (modelNames.size()>0) {
            if (longClicked) {
                for (int j = 0; j < selectionItems.size(); j++) {
                    String check;
                    check = "|" +
                                    songModelList.get(selectionItems.get(j)).getSongId() +
                                    "|";
                    for (int i = 0; i < modelNames.size(); i++) {
                        if (modelNames.get(i).getPlaylistBlob().contains(check)){
                            String remove = check;
                            String newBlob = modelNames.get(i)
                                    .getPlaylistBlob().replace(remove,"");
                            Model_Playlist insert = new Model_Playlist();
                            insert.setPlaylistName(modelNames
                                    .get(i).getPlaylistName());
                            insert.setPlaylistBlob(newBlob);
                            repo.updatePlaylistBlob(insert);
                            repo.closeDB();
                        }
                    }
                }
            }
            else {
                for (int j = 0; j < songModelList.size(); j++) {
                    String check;
                    check = "|" +
                                    songModelList.get(j).getSongId() + "|";
                    for (int i = 0; i < modelNames.size(); i++) {
                        if (modelNames.get(i).getPlaylistBlob().contains(check)){
                            String remove = check;
                            String newBlob = modelNames.get(i)
                                    .getPlaylistBlob().replace(remove,"");
                            Model_Playlist insert = new Model_Playlist();
                            insert.setPlaylistName(modelNames
                                    .get(i).getPlaylistName());
                            insert.setPlaylistBlob(newBlob);
                            repo.updatePlaylistBlob(insert);
                            repo.closeDB();
                        }
                    }
                }
            }
        }
    }

    private void refineHourRecent() {
        try {
            long limit = 1;
            ArrayList<Model_Metadata> recentList = new ArrayList<>();
            Date date = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateStr = dateFormat.format(date);
            for (int i = 0; i < sortedSongModelList.size(); i++) {
                Date currentDate = dateFormat.parse(currentDateStr);
                String songDateStr = sortedSongModelList.get(i).getDateAdded();
                Date songDate = dateFormat.parse(songDateStr);

                long difference = (currentDate.getTime() - songDate.getTime()) / (60 * 60 * 1000);
                if (difference < limit){
                    recentList.add(sortedSongModelList.get(i));
                }
            }
            if (recentList.size()>0) {
                songModelList = recentList;
                addNewData();
                showSnackBar("Showing tracks added last hour");
                if (songModelList.size() == 1) {
                    songsCount.setText("Single track");
                    tempSongsCountText = songsCount.getText().toString();
                }
                else {
                    songsCount.setText(songModelList.size() + " tracks added last hour");
                    tempSongsCountText = songsCount.getText().toString();
                }
            }
            else getMostRecentTracks();
        }
        catch (ParseException ignored) {

        }
    }

    private void refineDayRecent() {
        try {
            long limit = 1;
            ArrayList<Model_Metadata> recentList = new ArrayList<>();
            Date date = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateStr = dateFormat.format(date);
            for (int i = 0; i < sortedSongModelList.size(); i++) {
                Date currentDate = dateFormat.parse(currentDateStr);
                String songDateStr = sortedSongModelList.get(i).getDateAdded();
                Date songDate = dateFormat.parse(songDateStr);

                long difference = (currentDate.getTime() - songDate.getTime()) / (24 * 60 * 60 * 1000);
                if (difference < limit){
                    recentList.add(sortedSongModelList.get(i));
                }
            }
            if (recentList.size()>0) {
                songModelList = recentList;
                addNewData();
                showSnackBar("Showing tracks added last day");
                if (songModelList.size() == 1) {
                    songsCount.setText("Single track");
                    tempSongsCountText = songsCount.getText().toString();
                }
                else {
                    songsCount.setText(songModelList.size() + " tracks added yesterday");
                    tempSongsCountText = songsCount.getText().toString();
                }
            }
            else getMostRecentTracks();
        }
        catch (ParseException ignored) {

        }
    }

    private void refineWeekRecent() {
        try {
            long limit = 7;
            ArrayList<Model_Metadata> recentList = new ArrayList<>();
            Date date = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateStr = dateFormat.format(date);
            for (int i = 0; i < sortedSongModelList.size(); i++) {
                Date currentDate = dateFormat.parse(currentDateStr);
                String songDateStr = sortedSongModelList.get(i).getDateAdded();
                Date songDate = dateFormat.parse(songDateStr);

                long difference = (currentDate.getTime() - songDate.getTime()) / (24 * 60 * 60 * 1000);
                if (difference < limit){
                    recentList.add(sortedSongModelList.get(i));
                }
            }
            if (recentList.size()>0) {
                songModelList = recentList;
                addNewData();
                showSnackBar("Showing tracks added last week");
                if (songModelList.size() == 1) {
                    songsCount.setText("Single track");
                    tempSongsCountText = songsCount.getText().toString();
                }
                else {
                    songsCount.setText(songModelList.size() + " tracks added last week");
                    tempSongsCountText = songsCount.getText().toString();
                }
            }
            else getMostRecentTracks();
        }
        catch (ParseException ignored) {

        }
    }
}
