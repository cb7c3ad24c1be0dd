package com.bridaro.social.music;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Activity_Songs_List_Category extends AppCompatActivity implements ItemClickListener{
    private ArrayList<SongData> songData = new ArrayList<>();
    private ArrayList<Model_Metadata> songModelList;
    private Adapter_RecyclerView_Songs_Category mAdapter;
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    private ImageView toHome;
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private TextView bannerTitle, songsCount;
    private String action;
    private boolean longClicked = false;
    private int newClickedPosition = -1;

    private int checkAlbumMood(){
        HashSet<String> moodHashSet = new HashSet<>();
        for(int i = 0 ; i < songModelList.size() ; i++){
            moodHashSet.add(songModelList.get(i).getMood());
        }
        String albumMood;
        if(moodHashSet.size() == 1){
            ArrayList<String> tempList = new ArrayList<>(moodHashSet);
            albumMood = tempList.get(0);
        }
        else
            albumMood = "N";
        switch (albumMood) {
            case "HAPPY":
                return 0;
            case "SAD":
                return 1;
            case "FUNNY":
                return 2;
            case "ROMANTIC":
                return 3;
            case "ENTHUSIASTIC":
                return 4;
            case "CALM":
                return 5;
            default:
                return -1;
        }
    }

    // Returns the mood index shared by all selected items, or -1 if they differ
    private int checkSelectedItemsMood(){
        HashSet<String> moodHashSet = new HashSet<>();
        for(int i = 0 ; i < selectionItems.size() ; i++){
            moodHashSet.add(songModelList.get(selectionItems.get(i)).getMood());
        }
        String albumMood;
        if(moodHashSet.size() == 1){
            ArrayList<String> tempList = new ArrayList<>(moodHashSet);
            albumMood = tempList.get(0);
        }
        else
            albumMood = "N";
        switch (albumMood) {
            case "HAPPY":
                return 0;
            case "SAD":
                return 1;
            case "FUNNY":
                return 2;
            case "ROMANTIC":
                return 3;
            case "ENTHUSIASTIC":
                return 4;
            case "CALM":
                return 5;
            default:
                return -1;
        }
    }

    private void playlistAlbumAddDialog() {
        List<String> playlistNames = new ArrayList<>();
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();
        if (modelNames.size() > 0) {
            for (int i = 0; i < modelNames.size(); i++) {
                playlistNames.add(modelNames.get(i).getPlaylistName());
            }
            CharSequence[] charSequenceItems = playlistNames.toArray(new CharSequence[playlistNames.size()]);
            final android.support.v7.app.AlertDialog.Builder songAddPlaylistBuilder
                    = new android.support.v7.app.AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
            String dialogTitle = "ADD TO PLAYLIST";
            songAddPlaylistBuilder.setTitle(dialogTitle);
            songAddPlaylistBuilder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String oldBlob = modelNames.get(which).getPlaylistBlob();
                    if (longClicked) {
                        for (int i = 0; i < selectionItems.size(); i++) {
                            oldBlob = oldBlob + "|"
                                    + songModelList.get(selectionItems.get(i)).getSongId() + "|,";
                            Log.e("NEW_BLOB", oldBlob);
                        }
                    } else {
                        for (int i = 0; i < songModelList.size(); i++) {
                            oldBlob = oldBlob + "|"
                                    + songModelList.get(i).getSongId() + "|,";
                            Log.e("NEW_BLOB", oldBlob);
                        }
                    }
                    Model_Playlist insert = new Model_Playlist();
                    insert.setPlaylistName(modelNames.get(which).getPlaylistName());
                    insert.setPlaylistBlob(oldBlob);
                    repo.updatePlaylistBlob(insert);
                    repo.closeDB();
                    showSnackBar("Items added to "
                            + modelNames.get(which).getPlaylistName());
                    clearAlbumOptions();
                    clearMultipleOptions();
                }
            });
            String addToPlaylist = getString(android.R.string.cancel);
            songAddPlaylistBuilder.setNegativeButton(addToPlaylist, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            String createNew = "CREATE NEW";
            songAddPlaylistBuilder.setPositiveButton(createNew, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //handle create new
                    createNewPlaylist();
                }
            });
            final android.support.v7.app.AlertDialog alertDialog = songAddPlaylistBuilder.create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        else
        {
            createNewPlaylist();
        }
    }

    private void ringtoneDialog() {
        AlertDialog.Builder songRemoveBuilder
                = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
        String ringtoneTitle = "SET AS RINGTONE";
        songRemoveBuilder.setTitle(ringtoneTitle);
        songRemoveBuilder.setMessage(songModelList.get(newClickedPosition).getSongTitle());
        String removeSong = "SET";
        songRemoveBuilder.setPositiveButton(removeSong, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String path = songModelList.get(newClickedPosition).getSongPath();
                File ringtoneFile = new File(path);
                ContentValues content = new ContentValues();
                content.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                content.put(MediaStore.MediaColumns.TITLE, songModelList.get(newClickedPosition).getSongTitle());
                content.put(MediaStore.MediaColumns.SIZE, 215454);
                content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                content.put(MediaStore.Audio.Media.DURATION, 230);
                content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                content.put(MediaStore.Audio.Media.IS_ALARM, false);
                content.put(MediaStore.Audio.Media.IS_MUSIC, false);
                Log.i("TAG", "the absolute path of the file is :"+ringtoneFile.getAbsolutePath());
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                Activity_Songs_List_Category.this.getApplicationContext().getContentResolver().delete(uri,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
                Uri newUri =
                        Activity_Songs_List_Category.this.getApplicationContext().getContentResolver().insert(uri, content);
                System.out.println("uri==" + uri);
                Log.i("TAG", "the ringtone uri is :"+newUri);
                RingtoneManager.setActualDefaultRingtoneUri(Activity_Songs_List_Category.this.getApplicationContext().getApplicationContext(),
                        RingtoneManager.TYPE_RINGTONE, newUri);
                showSnackBar("Ringtone changed");
            }
        });
        String cancel = getString(android.R.string.cancel);
        songRemoveBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearTrackOptions();
            }
        });
        AlertDialog settingsShowDialog = songRemoveBuilder.create();
        settingsShowDialog.show();
    }

    private void shareSingleFile(){
        String filePath = songModelList.get(newClickedPosition).getSongPath();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri screenshotUri = Uri.parse(filePath);
        sharingIntent.setType("audio/mp3");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sharingIntent, "Share audio using"));
    }

    private void shareMultipleFile(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/mp3");
        ArrayList<String> filesToSend = new ArrayList<>();
        if(longClicked){
            for(int i = 0 ; i < selectionItems.size() ; i++){
                filesToSend.add(songModelList.get(selectionItems.get(i)).getSongPath());
            }
        }
        else{
            for(int i = 0 ; i < songModelList.size() ; i++){
                filesToSend.add(songModelList.get(i).getSongPath());
            }
        }
        ArrayList<Uri> files = new ArrayList<>();
        for(String path : filesToSend ) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(intent, "Share audio files using"));
        if(longClicked) {
            clearMultipleOptions();
        }
    }

    private void removeSinglePreferences(){
        AlertDialog.Builder songRemoveBuilder
                = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
        String removeTitle = "REMOVE PREFERENCES";
        songRemoveBuilder.setTitle(removeTitle);
        songRemoveBuilder.setMessage(songModelList.get(newClickedPosition).getSongTitle() +
        " will be removed from queue, favorite and all playlists ?");
        String removeSong = "OK";
        songRemoveBuilder.setPositiveButton(removeSong, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                songModelList.get(newClickedPosition).setFavorite("N");
                songModelList.get(newClickedPosition).setQueued("N");
                songModelList.get(newClickedPosition).setMood("N");
                songModelList.get(newClickedPosition).setEvent("N");
                repo.deleteFavourite(songModelList.get(newClickedPosition).getSongId());
                repo.removeFromQueue(songModelList.get(newClickedPosition).getSongId());
                repo.setMood(songModelList.get(newClickedPosition).getSongId(), "N");
                repo.setEvent(songModelList.get(newClickedPosition).getSongId(), "N");
                repo.closeDB();
                removeFromUserPlaylists();
                showSnackBar("Track preferences removed");
                Intent updateQueue = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                updateQueue.setAction("QUEUE_MODIFIED");
                startService(updateQueue);
            }
        });
        String cancel = getString(android.R.string.cancel);
        songRemoveBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearTrackOptions();
            }
        });
        AlertDialog settingsShowDialog = songRemoveBuilder.create();
        settingsShowDialog.show();
    }

    private void removeFromUserPlaylists() {
        String oldBlobString;
        ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();
        if(modelNames.size() > 0 ){
            String checkSongId = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
            for(int i = 0 ; i < modelNames.size() ; i++){
                if(modelNames.get(i).getPlaylistBlob().contains(checkSongId)){
                    String remove = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
                    oldBlobString = modelNames.get(i).getPlaylistBlob().replace(remove,"");
                    Model_Playlist insert = new Model_Playlist();
                    insert.setPlaylistName(modelNames.get(i).getPlaylistName());
                    insert.setPlaylistBlob(oldBlobString);
                    repo.updatePlaylistBlob(insert);
                    repo.closeDB();

                    // again set new list
                    if(action.equals("USER")
                            && bannerTitle.getText().toString().equals(modelNames.get(i).getPlaylistName())) {
                        songModelList = new ArrayList<>();
                        ArrayList<Integer> songIds = getIdFromBlob(oldBlobString);
                        if (songIds != null) {
                            for (int j = 0; j < songIds.size(); j++) {
                                songModelList.add(repo.getSingleSongEntity(songIds.get(j)));
                                repo.closeDB();
                            }
                            addNewData();
                            if (songModelList.size() == 1) {
                                songsCount.setText("1 song in playlist");
                            } else {
                                songsCount.setText(songModelList.size() + " songs in playlist");
                            }
                        }
                    }
                }
            }
        }
    }

    private void moveToBin(){
        AlertDialog.Builder songRemoveBuilder
                = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
        String removeTitle = "Blacklist";
        songRemoveBuilder.setTitle(removeTitle);
        songRemoveBuilder.setMessage("To delete permanently or to recover go to Player settings - Manage Blacklist");
        String removeSong = "MOVE";
        songRemoveBuilder.setPositiveButton(removeSong, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String removeTitle = songModelList.get(newClickedPosition).getSongTitle();
                String bannerRemoveTitle = bannerTitle.getText().toString();
                removeFromUserPlaylists();
                repo.addToBin(songModelList.get(newClickedPosition).getSongId());
                repo.closeDB();
                songModelList.remove(newClickedPosition);
                mAdapter.clearData();
                for (int i = 0; i < songModelList.size(); i++) {
                    songData.add(new SongData(songModelList.get(i).getSongTitle(), i + 1,
                            songModelList.get(i).getSongId(), songModelList.get(i).getDuration()));
                }
                mAdapter.addData(songData);

                clearMultipleOptions();

                // update the song count in the header
                String bannerText = songsCount.getText().toString();
                String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                bannerText = bannerText.replace(firstWord, "" + songModelList.size());
                songsCount.setText(bannerText);

                // if shortcut then update grid
                if (repo.isShortcut(removeTitle)) {
                    updateShortcutsGrid(removeTitle);
                }
                // if all items deleted
                if (songModelList.size() == 0) {
                    if (repo.isShortcut(bannerRemoveTitle)) {
                        updateShortcutsGrid(bannerRemoveTitle);
                    }
                    toHome.performClick();
                }
                showSnackBar("Track moved to bin");
            }
        });
        String cancel = getString(android.R.string.cancel);
        songRemoveBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearTrackOptions();
            }
        });
        AlertDialog settingsShowDialog = songRemoveBuilder.create();
        settingsShowDialog.show();
    }

}
