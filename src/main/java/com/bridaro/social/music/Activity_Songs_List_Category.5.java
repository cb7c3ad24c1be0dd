package com.bridaro.social.music;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Activity_Songs_List_Category extends AppCompatActivity
        implements ItemClickListener {
    private ArrayList<Model_Metadata> songModelList;
    // Stores selected items position numbers
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private boolean longClicked = false;
    private int newClickedPosition = -1;

    private void playlistDialogCreator() {
        // Will store selected playlist position numbers
        final ArrayList<Integer> selectedItems = new ArrayList<>();
        // All the playlists will be stored in this list
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        // This will store whether a checkbox is checked or unchecked at the start(CHECKED/UNCHECKED)
        // If status changed it will be marked as changed(CHANGED) for later processing
        final ArrayList<String> itemStatus = new ArrayList<>();
        // Closing the reference to our repository class after use
        repo.closeDB();
        // Check if any playlist exists or not
        if (modelNames.size() > 0 && modelNames != null) {
            // Holds Playlist names to show in MultiChoiceItems
            List<String> playlistNames = new ArrayList<>();
            // Will hold the checked/unchecked status of the playlist
            boolean[] checkedItems = new boolean[modelNames.size()];
            String checkSongId = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
            for (int i = 0; i < modelNames.size(); i++) {
                // Fill in the playlist names to show in chooser
                playlistNames.add(modelNames.get(i).getPlaylistName());
                // Check if the current song Exists in a playlist or not
                if (modelNames.get(i).getPlaylistBlob().contains(checkSongId)) {
                    // If does then set current item checked to true
                    checkedItems[i] = true;
                    // And also set the status as CHECKED
                    // Need to check the status of the item later on
                    itemStatus.add("CHECKED");
                } else {
                    checkedItems[i] = false;
                    itemStatus.add("UNCHECKED");
                }
            }
            // Converting List to CharSequence to be able to show it on dialog
            CharSequence[] charSequenceItems = playlistNames.toArray(new CharSequence[playlistNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle("ADD TO PLAYLIST");
            builder.setMultiChoiceItems(charSequenceItems, checkedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        // which contains the index of item (of which checkbox checked)
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                // If the user checked the item, add it to the selected items
                                selectedItems.add(which);
                            } else if (selectedItems.contains(which)) {
                                // Else, if the item is already in the array, remove it
                                selectedItems.remove(Integer.valueOf(which));
                            }
                            // If a chechbox chk state changed set its status to CHANGED from CHECKED
                            if (!isChecked && itemStatus.get(which).equals("CHECKED")) {
                                itemStatus.set(which, "CHANGED");
                                // Verifying value changes for various playlist items
                                Log.e("status changed value", itemStatus.get(which));
                            }
                        }
                    });
            String positive = getString(android.R.string.ok);
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            // This is our selected playlist ID
                            Log.e("PLAYLIST_ID", selectedItems.get(i) + "");
                            // Display old blob just to make sure how it looks
                            Log.e("OLD_BLOB", modelNames.get(selectedItems.get(i)).getPlaylistBlob());
                            String oldBlob = modelNames.get(selectedItems.get(i)).getPlaylistBlob();
                            // Add a delimiter to the old blob and the current song ID
                            String newBlob = oldBlob + "|" + songModelList.get(newClickedPosition).getSongId() + "|,";
                            Log.e("NEW_BLOB", newBlob);
                            // Creating Model_Playlist object to be able to pass it my method
                            Model_Playlist insert = new Model_Playlist();
                            // Set name and blob
                            insert.setPlaylistName(modelNames.get(selectedItems.get(i)).getPlaylistName());
                            insert.setPlaylistBlob(newBlob);
                            Log.e("----------", "-----------");
                            Log.e("STORING_NAME", insert.getPlaylistName());
                            Log.e("STORING_BLOB", insert.getPlaylistBlob());
                            Log.e("----------", "-----------");
                            repo.updatePlaylistBlob(insert);
                            // Closing the reference to our repository class after use
                            repo.closeDB();
                        }
                        if (selectedItems.size() == 1) {
                            showSnackBar("Playlist updated");
                        } else {
                            showSnackBar("Playlists updated");
                        }
                    }
                    for (int i = 0; i < itemStatus.size(); i++) {
                        if (itemStatus.get(i).equals("CHANGED")) {
                            String remove = "|" + songModelList.get(newClickedPosition).getSongId()
                                    + "|";
                            String newBlob = modelNames.get(i).getPlaylistBlob().replace(remove, "");
                            Log.e("NEW_BLOB", newBlob);
                            Model_Playlist insert = new Model_Playlist();
                            insert.setPlaylistName(modelNames.get(i).getPlaylistName());
                            insert.setPlaylistBlob(newBlob);
                            Log.e("----------", "-----------");
                            Log.e("REMOVING_NAME", insert.getPlaylistName());
                            Log.e("REMOVING_BLOB", insert.getPlaylistBlob());
                            Log.e("----------", "-----------");
                            repo.updatePlaylistBlob(insert);
                            repo.closeDB();
                            showSnackBar("Playlist updated");
                        }
                    }
                    clearTrackOptions();
                }
            });
            String negative = getString(android.R.string.cancel);
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    clearTrackOptions();
                }
            });
            String neutral = "CREATE NEW";
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    createNewPlaylist();
                }
            });
            builder.show();
        } else {
            // If there is no playlist available delivering directly to playlist creator
            createNewPlaylist();
        }
    }

    // Prompt playlist creator
    private void createNewPlaylist() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        View layoutInflater = getLayoutInflater().inflate(R.layout.playlist_layout, null);
        alert.setView(layoutInflater);
        final EditText editText = (EditText) layoutInflater.findViewById(R.id.playlist_title);

        alert.setTitle("CREATE PLAYLIST");

        String positive = "CREATE";
        alert.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!editText.getText().toString().equals("")) {
                    Model_Playlist playlist = new Model_Playlist();
                    playlist.setPlaylistName(editText.getText().toString());
                    repo.insertNewPlaylist(playlist);
                    repo.closeDB();
                } else {
                    showSnackBar("Playlist title invalid");
                }
            }
        });
        String negative = getString(android.R.string.cancel);
        alert.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    // Mood creator for single tracks
    private void moodDialogCreator() {
        CharSequence[] items = {"Happy", "Sad", "Funny",
                "Romantic", "Enthusiastic", "Calm"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        mBuilder.setTitle("SET MOOD");
        int mood = checkMood();
        mBuilder.setSingleChoiceItems(items, mood, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
            }
        });
        String ok = getString(android.R.string.ok);
        mBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ListView lw = ((AlertDialog) dialog).getListView();
                if (lw.getCheckedItemPosition() > -1) {
                    Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                    songModelList.get(newClickedPosition).setMood(checkedItem.toString().toUpperCase());
                    repo.setMood(songModelList.get(newClickedPosition).getSongId(), checkedItem.toString().toUpperCase());
                    showSnackBar("Mood set to " + checkedItem.toString());
                    repo.closeDB();
                }
                clearTrackOptions();
            }
        });
        String cancel = getString(android.R.string.cancel);
        mBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                clearTrackOptions();
            }
        });
        mBuilder.show();
    }

    // Theme creator for single tracks
    private void themeDialogCreator() {
        CharSequence[] items = {"Office", "Gym", "Drive",
                "Devotion", "Party", "Restaurant"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        mBuilder.setTitle("SET THEME");
        int theme = checkTheme();
        mBuilder.setSingleChoiceItems(items, theme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {

            }
        });
        String ok = getString(android.R.string.ok);
        mBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ListView lw = ((AlertDialog) dialog).getListView();
                if (lw.getCheckedItemPosition() > -1) {
                    Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                    Log.e("<<<<<>>>>>>>>", checkedItem.toString().toUpperCase());
                    songModelList.get(newClickedPosition).setEvent(checkedItem.toString().toUpperCase());
                    repo.setEvent(songModelList.get(newClickedPosition).getSongId(), checkedItem.toString().toUpperCase());
                    showSnackBar("Theme set to " + checkedItem.toString());
                    repo.closeDB();
                }
                clearTrackOptions();
            }
        });
        String cancel = getString(android.R.string.cancel);
        mBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                clearTrackOptions();
            }
        });
        mBuilder.show();
    }

    // Theme creator for albums
    private void albumThemeDialogCreator() {
        CharSequence[] items = {"Office", "Gym", "Drive",
                "Devotion", "Party", "Restaurant"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        mBuilder.setTitle("SET THEME");
        int theme;
        if (longClicked) {
            theme = checkSelectedItemsTheme();
        } else {
            theme = checkAlbumTheme();
        }
        mBuilder.setSingleChoiceItems(items, theme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {

            }
        });
        String ok = "SET";
        mBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ListView lw = ((AlertDialog) dialog).getListView();
                if (lw.getCheckedItemPosition() > -1) {
                    Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                    Log.e("<<<<<>>>>>>>>", checkedItem.toString().toUpperCase());

                    if (Activity_Songs_List_Category.this.longClicked) {
                        for (int i = 0; i < selectionItems.size(); i++) {
                            songModelList.get(selectionItems.get(i))
                                    .setEvent(checkedItem.toString().toUpperCase());
                            repo.setEvent(songModelList.get(selectionItems.get(i)).getSongId(),
                                    checkedItem.toString().toUpperCase());
                        }
                    } else {
                        for (int i = 0; i < songModelList.size(); i++) {
                            songModelList.get(i).setEvent(checkedItem.toString().toUpperCase());
                            repo.setEvent(songModelList.get(i).getSongId(), checkedItem.toString().toUpperCase());
                        }
                    }
                    showSnackBar("Theme set to " + checkedItem.toString());
                    repo.closeDB();
                    clearAlbumOptions();
                    clearMultipleOptions();
                }
            }
        });
        String cancel = getString(android.R.string.cancel);
        mBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        final AlertDialog alertDialog = mBuilder.create();

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clearAlbumOptions();
                clearMultipleOptions();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearAlbumOptions();
                clearMultipleOptions();
            }
        });
    }

    // Returns the theme index shared by all items, or -1 if they don't share one
    private int checkAlbumTheme() {
        int theme = -1;
        String albumTheme;
        // Collect the distinct themes of all items
        HashSet<String> themeHashSet = new HashSet<>();
        for (int i = 0; i < songModelList.size(); i++) {
            themeHashSet.add(songModelList.get(i).getEvent());
        }
        // Now to check the hashset
        // If items have more than one theme set this will be N(None)
        if (themeHashSet.size() == 1) {
            ArrayList<String> tempList = new ArrayList<>(themeHashSet);
            albumTheme = tempList.get(0);
        } else {
            albumTheme = "N";
        }
        // Converting theme and assigning return values
        switch (albumTheme) {
            case "OFFICE":
                theme = 0;
                break;
            case "GYM":
                theme = 1;
                break;
            case "DRIVE":
                theme = 2;
                break;
            case "DEVOTION":
                theme = 3;
                break;
            case "PARTY":
                theme = 4;
                break;
            case "RESTAURANT":
                theme = 5;
                break;
            case "N":
                theme = -1;
                break;
        }
        return theme;
    }

    // This works same as above except instead of getting theme for all items
    // It does it only for selected items
    private int checkSelectedItemsTheme() {
        int theme = -1;
        String albumTheme;
        HashSet<String> themeHashSet = new HashSet<>();
        for (int i = 0; i < selectionItems.size(); i++) {
            themeHashSet.add(songModelList.get(selectionItems.get(i)).getEvent());
        }
        if (themeHashSet.size() == 1) {
            ArrayList<String> tempList = new ArrayList<>(themeHashSet);
            albumTheme = tempList.get(0);
        } else {
            albumTheme = "N";
        }
        switch (albumTheme) {
            case "OFFICE":
                theme = 0;
                break;
            case "GYM":
                theme = 1;
                break;
            case "DRIVE":
                theme = 2;
                break;
            case "DEVOTION":
                theme = 3;
                break;
            case "PARTY":
                theme = 4;
                break;
            case "RESTAURANT":
                theme = 5;
                break;
            case "N":
                theme = -1;
                break;
        }
        return theme;
    }

    // Mood creator for albums
    // Depending on longClicked this sets the mood of the selected items or of all items
    private void albumMoodDialogCreator() {
        CharSequence[] items = {"Happy", "Sad", "Funny",
                "Romantic", "Enthusiastic", "Calm"};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        mBuilder.setTitle("SET MOOD");
        int mood;
        if (longClicked) {
            mood = checkSelectedItemsMood();
        } else {
            mood = checkAlbumMood();
        }
        mBuilder.setSingleChoiceItems(items, mood, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
            }
        });
        String ok = "SET";
        mBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ListView lw = ((AlertDialog) dialog).getListView();
                if (lw.getCheckedItemPosition() > -1) {
                    Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                    if (Activity_Songs_List_Category.this.longClicked) {
                        for (int i = 0; i < selectionItems.size(); i++) {
                            songModelList.get(selectionItems.get(i))
                                    .setMood(checkedItem.toString().toUpperCase());
                            repo.setMood(songModelList.get(selectionItems.get(i)).getSongId(),
                                    checkedItem.toString().toUpperCase());
                        }
                    } else {
                        for (int i = 0; i < songModelList.size(); i++) {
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
        String cancel = getString(android.R.string.cancel);
        mBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        final AlertDialog alertDialog = mBuilder.create();

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                clearAlbumOptions();
                clearMultipleOptions();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearAlbumOptions();
                clearMultipleOptions();
            }
        });
    }
}
