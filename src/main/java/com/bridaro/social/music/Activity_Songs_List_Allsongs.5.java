package com.bridaro.social.music;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Activity_Songs_List_Allsongs extends AppCompatActivity implements ItemClickListener {

    private int newClickedPosition = -1;

    private ArrayList<Model_Metadata> songModelList;
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);

    private ArrayList<Integer> selectionItems = new ArrayList<Integer>();
    private boolean longClicked = false;


    private void playlistDialogCreator() {
        ArrayList<Integer> selectedItems = new ArrayList<>();
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        final ArrayList<String> itemStatus = new ArrayList<>();
        repo.closeDB();
        if (modelNames.size() > 0 && modelNames != null) {
            List<String> playlistNames = new ArrayList<>();
            boolean[] checkedItems = new boolean[modelNames.size()];
            String checkSongId = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
            for (int i = 0; i < modelNames.size(); i++) {
                playlistNames.add(modelNames.get(i).getPlaylistName());
                if (modelNames.get(i).getPlaylistBlob().contains(checkSongId)) {
                    checkedItems[i] = true;
                    itemStatus.add("CHECKED");
                } else {
                    checkedItems[i] = false;
                    itemStatus.add("UNCHECKED");
                }
            }
            CharSequence[] charSequenceItems = playlistNames.toArray(new CharSequence[playlistNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle("ADD TO PLAYLIST");
            builder.setMultiChoiceItems(charSequenceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        selectedItems.add(which);
                    } else if (selectedItems.contains(which)) {
                        selectedItems.remove(Integer.valueOf(which));
                    }
                    if (isChecked == false && itemStatus.get(which).equals("CHECKED")) {
                        itemStatus.set(which, "CHANGED");
                        Log.e("status changed value", itemStatus.get(which));
                    }
                }
            });

            String positiveText = getString(android.R.string.ok);
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (selectedItems.size() > 0) {
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    Log.e("PLAYLIST_ID", "" + selectedItems.get(i));
                                    Log.e("OLD_BLOB", modelNames.get(selectedItems.get(i)).getPlaylistBlob());
                                    String oldBlob = modelNames.get(selectedItems.get(i)).getPlaylistBlob();
                                    String newBlob = oldBlob + "|" + songModelList.get(newClickedPosition).getSongId() + "|" + ",";
                                    Log.e("NEW_BLOB", newBlob);
                                    Model_Playlist insert = new Model_Playlist();
                                    insert.setPlaylistName(modelNames.get(selectedItems.get(i)).getPlaylistName());
                                    insert.setPlaylistBlob(newBlob);
                                    Log.e("----------", "-----------");
                                    Log.e("STORING_NAME", insert.getPlaylistName());
                                    Log.e("STORING_BLOB", insert.getPlaylistBlob());
                                    Log.e("----------", "-----------");
                                    repo.updatePlaylistBlob(insert);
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
                                    /*
                                    remove the song id from the blob
                                    and then update
                                     */
                                    String remove = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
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
            String negativeText = getString(android.R.string.cancel);
            builder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            clearTrackOptions();
                        }
                    });
            String neutralText = "CREATE NEW";
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    createNewPlaylist();
                }
            });
            builder.show();
        } else {
            createNewPlaylist();
        }


    }

    private void createNewPlaylist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        //Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.playlist_layout, null);
        builder.setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.playlist_title);
        builder.setTitle("CREATE PLAYLIST");
        String positiveText = "CREATE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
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

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void moodDialogCreator() {
        final CharSequence[] items = {"Happy", "Sad", "Funny", "Romantic", "Enthusiastic", "Calm"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET MOOD");
        int mood = checkMood();
        builder.setSingleChoiceItems(items, mood, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearTrackOptions();
                    }
                });


        builder.show();
    }

    private void themeDialogCreator() {
        final CharSequence[] items = {"Office", "Gym", "Drive", "Devotion", "Party", "Restaurant"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET THEME");
        int theme = checkTheme(); //function to check index of theme data
        builder.setSingleChoiceItems(items, theme, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearTrackOptions();
                    }
                });


        builder.show();
    }

    private void albumThemeDialogCreator() {
        final CharSequence[] items = {"Office", "Gym", "Drive", "Devotion", "Party", "Restaurant"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET THEME");
        int theme;
        if (longClicked) {
            theme = checkSelectedItemsTheme();
        } else {
            theme = checkAlbumTheme(); //function to check index of theme data
        }
        //index of the theme shared by all the songs,
        //or -1 when they differ.
        builder.setSingleChoiceItems(items, theme, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

        String positiveText = "SET";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        if (lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            Log.e("<<<<<>>>>>>>>", checkedItem.toString().toUpperCase());
                            if (longClicked) {
                                for (int i = 0; i < selectionItems.size(); i++) {
                                    songModelList.get(selectionItems.get(i)).setEvent(checkedItem.toString().toUpperCase());
                                    repo.setEvent(songModelList.get(selectionItems.get(i)).getSongId(), checkedItem.toString().toUpperCase());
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

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        AlertDialog alertDialog = builder.create();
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

    private int checkAlbumTheme() {
        int theme = -1;
        HashSet<String> themeHashSet = new HashSet<>();
        String albumTheme = "N";

        for (int i = 0; i < songModelList.size(); i++) {
            themeHashSet.add(songModelList.get(i).getEvent());
        }

        if (themeHashSet.size() == 1) {
            ArrayList<String> tempList = new ArrayList<>(themeHashSet);
            albumTheme = tempList.get(0);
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

    private int checkSelectedItemsTheme() {
        int theme = -1;
        HashSet<String> themeHashSet = new HashSet<>();
        String albumTheme = "N";

        for (int i = 0; i < selectionItems.size(); i++) {
            themeHashSet.add(songModelList.get(selectionItems.get(i)).getEvent());
        }

        if (themeHashSet.size() == 1) {
            ArrayList<String> tempList = new ArrayList<>(themeHashSet);
            albumTheme = tempList.get(0);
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
}
