package com.bridaro.social.music;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_Songs_List_Category extends AppCompatActivity implements ItemClickListener {


    private RelativeLayout searchLayout;
    private EditText searchText;
    private RecyclerView searchListView;
    private ImageView clearSearch;

    private ArrayList<Model_Metadata> songModelList;

    private TextView bannerTitle;
    private TextView songsCount;

    private Adapter_RecyclerView_Songs_Category mAdapter;
    private Adapter_RecyclerView_SearchSongs searchAdapter;

    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private TextView currentSongTitle;
    private ImageView singlePlay, singlePause;

    private SeekBar seekBar;

    private ImageView toHome;

    private int vibrantColor;

    private TextView selectedCount;

    private boolean isAddToPlaylist = false;

    private String thisPlaylistBlob;

    public void addTextListener() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence query, int start,
                                      int before, int count) {
                searchListView = findViewById(R.id.searchListView);
                if (isAddToPlaylist) {
                    query = query.toString().toLowerCase();
                    ArrayList<Model_Metadata> allSongs = repo.getSongModels(null, "ALL_SONGS");
                    repo.closeDB();
                    ArrayList<RightDrawerData> filteredList = new ArrayList<>();
                    for (int i = 0; i < allSongs.size(); i++) {
                        final String text = allSongs.get(i).getSongTitle().toLowerCase();
                        if (text.contains(query)) {
                            RightDrawerData model = new RightDrawerData(allSongs.get(i).getSongTitle(), allSongs.get(i).getSongId());
                            filteredList.add(model);
                        }
                    }
                    searchListView.setLayoutManager(new LinearLayoutManager(Activity_Songs_List_Category.this));
                    searchAdapter = new Adapter_RecyclerView_SearchSongs(filteredList, getApplicationContext());
                    searchListView.setAdapter(searchAdapter);
                    ItemClickListenerSearchSongs clickListenerSearch = new ItemClickListenerSearchSongs() {
                        @Override
                        public void onClickItemSearch(View v, int position) {
                            Model_Playlist model = repo.getSinglePlaylist(bannerTitle.getText().toString());
                            Log.e("OLD_BLOB", model.getPlaylistBlob());
                            String oldBlob = model.getPlaylistBlob();
                            String testBlob = "|"+position+"|";
                            if (oldBlob.contains(testBlob)) {
                                showSnackBar("Track already exists in playlist");
                            } else {
                                String newBlob = oldBlob + "|" + position + "|,";
                                Log.e("NEW_BLOB", newBlob);

                                Model_Playlist insert = new Model_Playlist();
                                insert.setPlaylistName(bannerTitle.getText().toString());
                                insert.setPlaylistBlob(newBlob);

                                Log.e("----------","-----------");
                                Log.e("STORING_NAME", insert.getPlaylistName());
                                Log.e("STORING_BLOB", insert.getPlaylistBlob());
                                Log.e("----------","-----------");

                                repo.updatePlaylistBlob(insert);
                                repo.closeDB();
                                thisPlaylistBlob = newBlob;
                                addNewPlaylistData();
                                clearSearch.performClick();
                                showSnackBar("Track added to playlist");
                            }
                        }

                        @Override
                        public boolean onLongClickItemSearch(int position) {
                            return false;
                        }
                    };
                    searchAdapter.setClickListener(clickListenerSearch);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    query = query.toString().toLowerCase();
                    ArrayList<RightDrawerData> filteredList = new ArrayList<>();
                    for (int i = 0; i < songModelList.size(); i++) {
                        final String text = songModelList.get(i).getSongTitle().toLowerCase();
                        if (text.contains(query)) {
                            RightDrawerData model = new RightDrawerData(songModelList.get(i).getSongTitle(), songModelList.get(i).getSongId());
                            filteredList.add(model);
                        }
                    }
                    searchListView.setLayoutManager(new LinearLayoutManager(Activity_Songs_List_Category.this));
                    searchAdapter = new Adapter_RecyclerView_SearchSongs(filteredList, getApplicationContext());
                    searchListView.setAdapter(searchAdapter);
                    ItemClickListenerSearchSongs clickListenerSearch = new ItemClickListenerSearchSongs() {
                        @Override
                        public void onClickItemSearch(View v, int position) {
                            int selectedPosition = getIndexById(position);
                            if (!mAdapter.isSelected(selectedPosition)) {
                                toggleSelection(selectedPosition);
                                selectionItems.add(selectedPosition);
                                selectedCount.setText("Items selected " + selectionItems.size());
                                searchLayout.setVisibility(View.INVISIBLE);
                                showSnackBar(songModelList.get(selectedPosition).getSongTitle() + " selected");
                            } else {
                                showSnackBar("Item already selected");
                            }
                            closeKeyboard();
                        }

                        @Override
                        public boolean onLongClickItemSearch(int position) {
                            return false;
                        }
                    };
                    searchAdapter.setClickListener(clickListenerSearch);
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Toggle Keyboard
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void closeKeyboard() {
        isAddToPlaylist = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    public int getIndexById(int id) {
        for (Model_Metadata e : songModelList) {
            if (e.getSongId() == id)
                return songModelList.indexOf(e);
        }
        return -1;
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
    public void getMessage(Events.CurrentBarPositionMessage message) {
        if (message.getValue() > -1) {
            seekBar.setProgress(message.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxBarPositionMessage message) {
        if (message.getValue() > -1) {
            seekBar.setProgress(0);
            seekBar.setMax(message.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ContinuePlayMessage message) {
        if (message.isValue()) {
            singlePlay.setVisibility(View.INVISIBLE);
            singlePause.setVisibility(View.VISIBLE);
            currentSongTitle.setTextColor(vibrantColor);
            playing = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationPauseMessage message) {
        if (message.isValue()) {
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            playing = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.FileIndexMessage message) {
        if (message.getValue() > -1) {
            updateCurrentSongDetails(message.getValue());
        }
    }

    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            closeKeyboard();
            searchLayout.setVisibility(View.INVISIBLE);
        } else {
            finish();
            overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
        }
    }

    private void updateFeature() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
        builder.setTitle("UPDATE");
        builder.setMessage("This feature is hidden in test version!");
        String postiveButton = "OK";
        builder.setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ClearSelectionMessage message) {
        if (message.isValue()) {
            clearTrackOptions();
        }
    }

    private void deleteTrack() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
        builder.setTitle("DELETE TRACK");
        builder.setMessage("Delete this track from device");
        String postiveButton = "DELETE";
        builder.setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String removeTitle = songModelList.get(newClickedPosition).getSongTitle();
                String bannerRemoveTitle = bannerTitle.getText().toString();

                removeFromUserPlaylists();

                repo.deleteFromBin(songModelList.get(newClickedPosition).getSongId());
                repo.closeDB();

                File file = new File(songModelList.get(newClickedPosition).getSongPath());
                if (file.exists()) {
                    if (file.delete()) {
                        EventBus.getDefault().post(new Events.RefreshSongsMessage(true));
                        showSnackBar("Track deleted");
                        songModelList.remove(newClickedPosition);
                        addNewData();
                        clearTrackOptions();
                        String bannerText = songsCount.getText().toString();
                        String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                        bannerText = bannerText.replace(firstWord, "" + songModelList.size());
                        songsCount.setText(bannerText);

                        if (repo.isShortcut(removeTitle)) {
                            updateShortcutsGrid(removeTitle);
                        }

                        if (songModelList.size() == 0) {

                            if (repo.isShortcut(bannerRemoveTitle)) {
                                updateShortcutsGrid(bannerRemoveTitle);
                            }
                            toHome.performClick();

                        }
                    } else {
                        showSnackBar("Unable to delete track");
                    }
                }
            }
        });

        String negativeButton = "CANCEL";
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    private void deleteMultipleTracks() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
        builder.setTitle("DELETE MULTIPLE");
        builder.setMessage("Delete this track from device");
        String postiveButton = "OK";
        builder.setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (longClicked) {
                    if (selectionItems.size() == 1) {

                        String removeSongTitle = songModelList.get(selectionItems.get(0)).getSongTitle();
                        if (repo.isShortcut(removeSongTitle)) {
                            updateShortcutsGrid(removeSongTitle);
                        }

                    }

                    removeFromUserPlaylistMultiple();

                    for (int i = 0; i < selectionItems.size(); i++) {

                        String removeTitle = songModelList.get(selectionItems.get(i)).getSongTitle();

                        repo.deleteFromBin(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();

                        File file = new File(songModelList.get(selectionItems.get(i)).getSongPath());
                        if (file.exists()) {
                            if (file.delete()) {

                                if (repo.isShortcut(removeTitle)) {
                                    updateShortcutsGrid(removeTitle);
                                }

                            }
                        }


                    }

                    showSnackBar("Tracks deleted");

                    // Remove from the highest index down so earlier removals don't shift later ones
                    Collections.sort(selectionItems, Collections.<Integer>reverseOrder());
                    for (int i : selectionItems) {
                        songModelList.remove(i);
                    }

                    String bannerRemoveTitle = bannerTitle.getText().toString();

                    if (songModelList.size() == 0) {

                        if (repo.isShortcut(bannerRemoveTitle)) {
                            updateShortcutsGrid(bannerRemoveTitle);
                        }

                        toHome.performClick();

                    }

                    addNewData();
                    String bannerText = songsCount.getText().toString();
                    String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                    bannerText = bannerText.replace(firstWord, "" + songModelList.size());
                    songsCount.setText(bannerText);
                    clearMultipleOptions();

                    EventBus.getDefault().post(new Events.RefreshSongsMessage(true));

                } else {

                    ArrayList<Model_Metadata> localList = songModelList;

                    for (int i = 0; i < localList.size(); i++) {

                        String removeTitle = songModelList.get(i).getSongTitle();
                        String bannerRemoveTitle = bannerTitle.getText().toString();

                        removeFromUserPlaylists();

                        repo.deleteFromBin(songModelList.get(i).getSongId());
                        repo.closeDB();

                        File file = new File(songModelList.get(i).getSongPath());
                        if (file.exists()) {
                            if (file.delete()) {

                                if (repo.isShortcut(removeTitle)) {
                                    updateShortcutsGrid(removeTitle);
                                }

                                if (songModelList.size() == 0) {

                                    clearAlbumOptions();

                                    showSnackBar("Tracks deleted");

                                    if (repo.isShortcut(bannerRemoveTitle)) {
                                        updateShortcutsGrid(bannerRemoveTitle);
                                    }
                                }
                            }
                        }
                    }

                    EventBus.getDefault().post(new Events.RefreshSongsMessage(true));

                    toHome.performClick();
                }
            }
        });

        String negativeButton = "CANCEL";
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    private String snackBarMessage = " ";

    private void showSnackBar(String message) {
        snackBarMessage = message;
        snackBarView.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage message) {
        showSnackBar(message.getValue());
    }

    private boolean playing = false;
    private boolean longClicked = false;

    private ArrayList<Integer> selectionItems = new ArrayList<>();

    private ImageView snackBarView;
    private int newClickedPosition = -1;

}
