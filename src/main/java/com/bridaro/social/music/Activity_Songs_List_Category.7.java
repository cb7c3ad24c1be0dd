package com.bridaro.social.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;

public class Activity_Songs_List_Category extends AppCompatActivity implements ItemClickListener {

    private ImageView toHome;
    private ImageView albumShortcut;
    private ArrayList<SongData> songData = new ArrayList<>();
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private ArrayList<Model_Metadata> songModelList;
    private boolean longClicked = false;
    private Adapter_RecyclerView_Songs_Category mAdapter;
    private String action;
    private int newClickedPosition = -1;
    private String thisPlaylistBlob;
    private TextView bannerTitle, songsCount;

    private void removeFromUserPlaylistMultiple() {

        ArrayList<Model_Playlist> pl = repo.getPlaylists();
        repo.closeDB();
        if (pl.size() > 0) {
            if (longClicked) {
                for (int j = 0; j < selectionItems.size(); j++) {
                    String found = "|" + songModelList.get(selectionItems.get(j)).getSongId() + "|";
                    for (int i = 0; i < pl.size(); i++) {
                        if (pl.get(i).getPlaylistBlob().contains(found)) {
                            String newBlob = pl.get(i).getPlaylistBlob().replace(found, "");
                            Model_Playlist updateUserPlaylist = new Model_Playlist();
                            updateUserPlaylist.setPlaylistName(pl.get(i).getPlaylistName());
                            updateUserPlaylist.setPlaylistBlob(newBlob);
                            repo.updatePlaylistBlob(updateUserPlaylist);
                            repo.closeDB();
                            if (action.equals("USER")) {
                                if (bannerTitle.getText().toString().equals(pl.get(i).getPlaylistName())) {
                                    songModelList = new ArrayList<>();
                                    ArrayList<Integer> ids = getIdFromBlob(newBlob);
                                    if (ids != null) {
                                        for (int k = 0; k < ids.size(); k++) {
                                            songModelList.add(repo.getSingleSongEntity(ids.get(k)));
                                            repo.closeDB();
                                        }
                                        addNewData();
                                        if (songModelList.size() == 1)
                                            songsCount.setText("1 song in playlist");
                                        else
                                            songsCount.setText(songModelList.size() + " songs in playlist");
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                for (int j = 0; j < songModelList.size(); j++) {
                    String found = "|" + songModelList.get(j).getSongId() + "|";
                    for (int i = 0; i < pl.size(); i++) {
                        if (pl.get(i).getPlaylistBlob().contains(found)) {
                            String newBlob = pl.get(i).getPlaylistBlob().replace(found, "");
                            Model_Playlist updateUserPlaylist = new Model_Playlist();
                            updateUserPlaylist.setPlaylistName(pl.get(i).getPlaylistName());
                            updateUserPlaylist.setPlaylistBlob(newBlob);
                            repo.updatePlaylistBlob(updateUserPlaylist);
                            repo.closeDB();
                            if (action.equals("USER")) {
                                if (bannerTitle.getText().toString().equals(pl.get(i).getPlaylistName())) {
                                    songModelList = new ArrayList<>();
                                    ArrayList<Integer> ids = getIdFromBlob(newBlob);
                                    if (ids != null) {
                                        for (int k = 0; k < ids.size(); k++) {
                                            songModelList.add(repo.getSingleSongEntity(ids.get(k)));
                                            repo.closeDB();
                                        }
                                        addNewData();
                                        if (songModelList.size() == 1)
                                            songsCount.setText("1 song in playlist");
                                        else
                                            songsCount.setText(songModelList.size() + " songs in playlist");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void removeAllPreferences() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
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
                        } else {
                            for (int i = 0; i < songModelList.size(); i++) {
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
                        removeFromUserPlaylistMultiple();
                        showSnackBar("Track preferences removed");
                        clearMultipleOptions();
                        Intent queueIntent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                        queueIntent.setAction("QUEUE_MODIFIED");
                        startService(queueIntent);
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void moveAllToBin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Blacklist");
        builder.setMessage("To delete permanently or to recover go to Player settings - Manage Blacklist");
        String positiveText = "MOVE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String remToName = bannerTitle.getText().toString();
                        if (longClicked) {
                            if (selectionItems.size() == 1) {
                                String song = songModelList.get(selectionItems.get(0)).getSongTitle();
                                if (repo.isShortcut(song)) {
                                    updateShortcutsGrid(song);
                                }
                            }
                            for (int i = 0; i < selectionItems.size(); i++) {
                                repo.addToBin(songModelList.get(selectionItems.get(i)).getSongId());
                                repo.closeDB();
                            }
                            // Remove from the highest index down so earlier indices stay valid
                            Collections.sort(selectionItems, Collections.<Integer>reverseOrder());
                            for (int i : selectionItems) {
                                songModelList.remove(i);
                            }
                            mAdapter.clearData();

                            for (int i = 0; i < songModelList.size(); i++) {

                                songData.add(new SongData(songModelList.get(i).getSongTitle(), i + 1, songModelList.get(i).getSongId(), songModelList.get(i).getDuration()));

                            }
                            mAdapter.addData(songData);
                            String count = songsCount.getText().toString();
                            String songString = count.substring(0, count.indexOf(" "));
                            count = count.replace(songString, songModelList.size() + "");
                            songsCount.setText(count);
                            clearMultipleOptions();

                            removeFromUserPlaylistMultiple();

                        } else {
                            for (int i = 0; i < songModelList.size(); i++) {
                                repo.addToBin(songModelList.get(i).getSongId());
                                repo.closeDB();
                            }
                            mAdapter.clearData();

                            removeFromUserPlaylistMultiple();
                            songModelList = new ArrayList<>();
                            songsCount.setText("Empty list");
                        }
                        if (songModelList.size() == 0) {
                            if (repo.isShortcut(remToName)) {
                                updateShortcutsGrid(remToName);
                            }
                            toHome.performClick();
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
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private void removeFromThisPlaylist() {
        if (!longClicked) {
            String found = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
            String newBlob = thisPlaylistBlob.replace(found, "");
            Model_Playlist updateUserPlaylist = new Model_Playlist();
            updateUserPlaylist.setPlaylistName(bannerTitle.getText().toString());
            updateUserPlaylist.setPlaylistBlob(newBlob);
            repo.updatePlaylistBlob(updateUserPlaylist);
            repo.closeDB();
            thisPlaylistBlob = newBlob;
            if (action.equals("USER")) {
                if (bannerTitle.getText().toString().equals(bannerTitle.getText().toString())) {
                    songModelList = new ArrayList<>();
                    ArrayList<Integer> ids = getIdFromBlob(newBlob);
                    if (ids != null) {
                        for (int k = 0; k < ids.size(); k++) {
                            songModelList.add(repo.getSingleSongEntity(ids.get(k)));
                            repo.closeDB();
                        }
                        addNewData();
                        if (songModelList.size() == 1)
                            songsCount.setText("1 song in playlist");
                        else
                            songsCount.setText(songModelList.size() + " songs in playlist");
                    }
                }
            }
            clearTrackOptions();
        } else {
            for (int j = 0; j < selectionItems.size(); j++) {
                String found = "|" + songModelList.get(selectionItems.get(j)).getSongId() + "|";
                if (thisPlaylistBlob.contains(found)) {
                    thisPlaylistBlob = thisPlaylistBlob.replace(found, "");
                }
            }
            Model_Playlist updateUserPlaylist = new Model_Playlist();
            updateUserPlaylist.setPlaylistName(bannerTitle.getText().toString());
            updateUserPlaylist.setPlaylistBlob(thisPlaylistBlob);
            repo.updatePlaylistBlob(updateUserPlaylist);
            repo.closeDB();
            songModelList = new ArrayList<>();
            ArrayList<Integer> ids = getIdFromBlob(thisPlaylistBlob);
            if (ids != null) {
                for (int k = 0; k < ids.size(); k++) {
                    songModelList.add(repo.getSingleSongEntity(ids.get(k)));
                    repo.closeDB();
                }
                addNewData();
                if (songModelList.size() == 1)
                    songsCount.setText("1 song in playlist");
                else
                    songsCount.setText(songModelList.size() + " songs in playlist");
            }
            clearMultipleOptions();
        }

        if (action.equals("USER")) {
            if (songModelList.size() == 0) {
                if (repo.isShortcut(bannerTitle.getText().toString())) {
                    albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    updateShortcutsGrid(bannerTitle.getText().toString());
                }
                repo.deletePlaylist(bannerTitle.getText().toString());
                repo.close();
                showSnackBar("Playlist deleted");
                toHome.performClick();

            }
        }
    }

    private void deletePlaylist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("DELETE PLAYLIST");
        builder.setMessage("Sure delete playlist?");
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (repo.isShortcut(bannerTitle.getText().toString())) {
                            albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                            updateShortcutsGrid(bannerTitle.getText().toString());
                        }
                        repo.deletePlaylist(bannerTitle.getText().toString());
                        repo.close();
                        showSnackBar("Playlist deleted");
                        Intent usersIntent = new Intent(getApplicationContext(), Activity_UserGrid.class);
                        startActivity(usersIntent);
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


}
