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
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Activity_Songs_List_Allsongs extends AppCompatActivity implements ItemClickListener
{
    private ArrayList<Model_Metadata> songModelList;
    private ArrayList<Integer> selectionItems = new ArrayList<>();

    private String action; // Identifies the current view : FAVORITE, QUEUE etc
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);

    private TextView songsCount;
    private boolean longClicked = false;
    private String tempSongsCountText;
    private int newClickedPosition = -1;

    // SET MOOD
    private void albumMoodDialogCreator()
    {
        final CharSequence[] moodTags = {"Happy", "Sad", "Funny", "Romantic", "Enthusiastic", "Calm"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setTitle("SET MOOD");

        final int existingMoodIndex;
        if (longClicked) { existingMoodIndex = checkSelectedItemsMood(); }
        else { existingMoodIndex = checkAlbumMood(); }

        builder.setSingleChoiceItems(moodTags, existingMoodIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton("SET", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ListView lw = ((AlertDialog) dialog).getListView();

                if (lw.getCheckedItemPosition() > -1)
                {

                    Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                    // FOR SELECTED TRACKS
                    if (longClicked)
                    {
                        for (int i = 0; i < selectionItems.size(); i++)
                        {
                            songModelList.get(selectionItems.get(i)).setMood(checkedItem.toString().toUpperCase());
                            repo.setMood(songModelList.get(selectionItems.get(i)).getSongId(), checkedItem.toString().toUpperCase());
                        }
                    }
                    // FOR ALL TRACKS
                    else
                    {
                        for (int i = 0; i < songModelList.size(); i++)
                        {
                            songModelList.get(i).setMood(checkedItem.toString().toUpperCase());
                            repo.setMood(songModelList.get(i).getSongId(), checkedItem.toString().toUpperCase());
                        }
                    }

                    repo.closeDB();

                    showSnackBar("Items mood set to " + checkedItem.toString());
                    clearAlbumOptions();
                    clearMultipleOptions();

                }
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });


        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();

        // Show the Alert Dialog box
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                clearAlbumOptions();
                clearMultipleOptions();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                clearAlbumOptions();
                clearMultipleOptions();
            }
        });
    }

    private int checkAlbumMood()
    {
        int moodValue = -1;

        HashSet<String> moodHashSet = new HashSet<>();

        for (int i = 0; i< songModelList.size(); i++) { moodHashSet.add(songModelList.get(i).getMood()); }

        String albumMood;

        if (moodHashSet.size() == 1)
        {
            ArrayList<String> tempList = new ArrayList<>(moodHashSet);
            albumMood = tempList.get(0);
        }
        else { albumMood = "N"; }

        switch (albumMood)
        {
            case "HAPPY":
                moodValue = 0;
                break;
            case "SAD":
                moodValue = 1;
                break;
            case "FUNNY":
                moodValue = 2;
                break;
            case "ROMANTIC":
                moodValue = 3;
                break;
            case "ENTHUSIASTIC":
                moodValue = 4;
                break;
            case "CALM":
                moodValue = 5;
                break;
            default:
                break;
        }

        return moodValue;
    }

    private int checkSelectedItemsMood()
    {
        int moodValue = -1;

        HashSet<String> moodHashSet = new HashSet<>();

        for (int i = 0; i< selectionItems.size(); i++) { moodHashSet.add(songModelList.get(selectionItems.get(i)).getMood()); }

        String albumMood;

        if (moodHashSet.size() == 1)
        {
            ArrayList<String> tempList = new ArrayList<>(moodHashSet);
            albumMood = tempList.get(0);
        }
        else { albumMood = "N"; }

        switch (albumMood)
        {
            case "HAPPY":
                moodValue = 0;
                break;
            case "SAD":
                moodValue = 1;
                break;
            case "FUNNY":
                moodValue = 2;
                break;
            case "ROMANTIC":
                moodValue = 3;
                break;
            case "ENTHUSIASTIC":
                moodValue = 4;
                break;
            case "CALM":
                moodValue = 5;
                break;
            default:
                break;
        }

        return moodValue;
    }

    // ADD TO PLAYLIST
    private void playlistAlbumAddDialog()
    {
        List<String> playlistNames = new ArrayList<>();
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();

        if (modelNames.size() > 0)
        {
            for (int i = 0; i < modelNames.size(); i++) { playlistNames.add(modelNames.get(i).getPlaylistName()); }
            final CharSequence[] charSequenceItems = playlistNames.toArray(new CharSequence[playlistNames.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

            builder.setTitle("ADD TO PLAYLIST");
            builder.setItems(charSequenceItems, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String oldBlob = modelNames.get(which).getPlaylistBlob();

                    // FOR SELECTED TRACKS
                    if (longClicked)
                    {
                        for (int i = 0; i < selectionItems.size(); i++)
                        {
                            oldBlob = oldBlob + "|" + songModelList.get(selectionItems.get(i)).getSongId() + "|" + ",";
                            Log.e("NEW_BLOB", oldBlob);
                        }
                    }
                    // FOR ALL TRACKS
                    else
                    {
                        for (int i = 0; i < songModelList.size(); i++)
                        {
                            oldBlob = oldBlob + "|" + songModelList.get(i).getSongId() + "|" + ",";
                            Log.e("NEW_BLOB", oldBlob);
                        }
                    }

                    Model_Playlist insert = new Model_Playlist();
                    insert.setPlaylistName(modelNames.get(which).getPlaylistName());
                    insert.setPlaylistBlob(oldBlob);

                    repo.updatePlaylistBlob(insert);
                    repo.closeDB();

                    showSnackBar("Items added to " + modelNames.get(which).getPlaylistName());

                    clearAlbumOptions();
                    clearMultipleOptions();
                }
            });

            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {

                }
            });

            builder.setPositiveButton("CREATE NEW", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    createNewPlaylist();
                }
            });

            AlertDialog alertDialog = builder.create();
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
        else { createNewPlaylist(); }

    }

    // SET RINGTONE
    private void ringtoneDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setTitle("SET AS RINGTONE");
        builder.setMessage(songModelList.get(newClickedPosition).getSongTitle());

        builder.setPositiveButton("SET", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String songPath = songModelList.get(newClickedPosition).getSongPath();
                File ringtoneFile = new File(songPath);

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

                Log.i("TAG", "the absolute path of the file is :" + ringtoneFile.getAbsolutePath());

                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());

                getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});

                Uri newUri = getApplicationContext().getContentResolver().insert(uri, content);

                System.out.println("uri==" + uri);

                Log.i("TAG", "the ringtone uri is :" + newUri);

                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext().getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);

                showSnackBar("Ringtone changed");
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                clearTrackOptions();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // SHARE TRACKS
    private void shareSingleFile()
    {
        String filePath = songModelList.get(newClickedPosition).getSongPath();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri screenshotUri = Uri.parse(filePath);

        sharingIntent.setType("audio/mp3");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sharingIntent, "Share audio using"));
    }

    private void shareMultipleFile()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);

        //// set the type to 'audio'
        intent.setType("audio/mp3");

        ArrayList<String> filesToSend = new ArrayList<>();

        if (longClicked)
        {
            for (int i = 0; i < selectionItems.size(); i++) { filesToSend.add(songModelList.get(selectionItems.get(i)).getSongPath()); }
        }
        else
        {
            for (int i = 0; i < songModelList.size(); i++) { filesToSend.add(songModelList.get(i).getSongPath()); }
        }

        ArrayList<Uri> files = new ArrayList<>();

        for (String path : filesToSend)
        {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(intent, "Share audio files using"));

        if (longClicked) { clearMultipleOptions(); }
    }

    // REMOVE TRACK PREFERENCES
    private void removeSinglePreferences()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setTitle("REMOVE PREFERENCES");
        builder.setMessage(songModelList.get(newClickedPosition).getSongTitle() +" will be removed from queue, favorite and all playlists ?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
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


                if(action.equals("QUEUE") || action.equals("FAVORITE"))
                {
                    songModelList = repo.getSongModels(null, action);
                    addNewData();
                    checkListSize();
                    tempSongsCountText = songsCount.getText().toString();
                    Log.e("tempSongsCountText", tempSongsCountText);
                }

                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                clearTrackOptions();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void removeFromUserPlaylists()
    {
        ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();

        if (modelNames.size() > 0)
        {
            String checkSongId = "|" + songModelList.get(newClickedPosition).getSongId() + "|";

            for (int i = 0; i < modelNames.size(); i++)
            {
                if (modelNames.get(i).getPlaylistBlob().contains(checkSongId))
                {
                    String remove = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
                    String newBlob = modelNames.get(i).getPlaylistBlob().replace(remove, "");

                    Model_Playlist insert = new Model_Playlist();
                    insert.setPlaylistName(modelNames.get(i).getPlaylistName());
                    insert.setPlaylistBlob(newBlob);

                    repo.updatePlaylistBlob(insert);
                    repo.closeDB();
                }
            }
        }
    }
}
