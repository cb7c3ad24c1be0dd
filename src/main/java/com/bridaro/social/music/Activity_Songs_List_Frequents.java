/*
 * Shows the user's most played tracks (those with a non-zero play count, sorted by the play-count
 * comparator and cut to 20) and lets the user act on one track, on the whole list, or on a
 * long-press multi-selection. Each mode has its own options bar: a tap opens the single-track bar,
 * a tap on the category background opens the list-wide bar, and a long press opens the multiple
 * bar; each bar slides over the current-song bar. The list position of a row is also its index
 * into songModelList, and newClickedPosition and selectionItems hold those indexes for the
 * handlers. Edits go through repo, followed by closeDB after each call, and playback commands go
 * to Services_Media_Controller as Intent actions. EventBus messages on the main thread keep the
 * seek bar, the play/pause state and the current title up to date.
 */
package com.bridaro.social.music;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also the click target for the rows: onClick handles taps and onItemLongClicked handles long
 * presses, with the adapter position passed to both.
 */
public class Activity_Songs_List_Frequents extends AppCompatActivity implements ItemClickListener {

    private TextView bannerTitle, selectedTitle, songsCount, selectedCount, currentSongTitle;
    /**
     * The single*, album* and multiple* buttons belong to the single-track, list-wide and
     * multiple-selection bars, in that order. The multiple bar's add-to and settings buttons
     * forward to the album ones, so those two handlers serve both bars.
     */
    private ImageView albumPlayAll, albumFavorite, albumQueue, albumShortcut, albumAddTo, albumSettings, albumTags,
            singlePlay, singlePause, singleFavorite, singleQueue, singleAddTo, singleSettings, singleTags, singleShortcut,
            multiplePlay, multipleFavorite, multipleQueue, multipleAddTo, multipleSettings, snackBarView,
            categoryBackground, categoriseAs, categoryBg, toHome, sortAs, skipNext, skipPrevious;
    private LinearLayout optionsLayout, albumOptionsLayout, multipleOptionsLayout;
    private RelativeLayout currentSongLayout, itemCountStatus;
    /**
     * Holds the track-count text shown once loading is done. The categorise dialog writes album,
     * artist and other group counts into songsCount, and this value lets it put the track count
     * back when it returns to the plain list.
     */
    private String tempSongsCountText;
    private SeekBar seekBar;
    private FloatingActionButton multipleSelectionView, albumPlay;
    private RecyclerView recyclerView, gridRecyclerView;

    /**
     * Rows for the list adapter, built from songModelList in the same order. Row i always
     * describes songModelList.get(i), and every handler that takes a position relies on this.
     */
    private ArrayList<SongData> songData = new ArrayList<>();
    private Adapter_RecyclerView_Songs_Frequents mAdapter;
    /**
     * Indexes into songModelList of the rows picked in multi-selection mode, kept in the order
     * they were picked rather than list order. Several methods assign a new list here instead of
     * clearing the old one, so do not hold a reference to it across calls.
     */
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    /**
     * Database helper for songs, favourites, queue, playlists, shortcuts and the bin. The handlers
     * call closeDB after each read or write, often inside loops.
     */
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private MetaData metaData = new MetaData(this);
    private Bitmap bitmapImage;
    /**
     * The tracks on screen after filtering, sorting and capping. The sort dialog, the blacklist
     * actions and the preference editors change it in place, and the adapter rows are rebuilt from
     * it with addNewData.
     */
    private ArrayList<Model_Metadata> songModelList;
    /**
     * action is the launching Intent's action and selects what onCreate loads; it is also stored
     * as the category type of a list shortcut. snackBarMessage is the text the snack-bar view's
     * click handler shows next.
     */
    private String action, snackBarMessage = " ";
    /**
     * newClickedPosition is the index of the track whose single-track bar was opened last, and
     * stays -1 until the first tap. playingSongId is a song id (not an index) taken from
     * preferences or from FileIndexMessage. sortCheckedItem remembers the last sort choice so the
     * dialog opens with it checked.
     */
    private int vibrantColor, newClickedPosition = -1, playingSongId = -1, sortCheckedItem = 0;

    /**
     * alreadyPlaying is true when the tapped track is the one now playing, so Play sends
     * PLAY_PAUSE instead of restarting it. playing mirrors the player's state from preferences and
     * bus events. longClicked marks multi-selection mode, and isFabOpen records whether the
     * selection button has run its open animation.
     */
    private boolean alreadyPlaying = false, playing = false, longClicked = false, isFabOpen = false;
    private Animation openFAB, closeFAB;
    private EditText searchText;
    private RelativeLayout searchLayout;
    private ImageView clearSearch;
    private RecyclerView searchListView;
    private Adapter_RecyclerView_SearchSongs searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_songs_category);
        // Registers for the @Subscribe handlers below. It is paired with the unregister in
        // onDestroy, and a missing unregister would leave the bus holding the destroyed activity.
        GlobalBus.getBus().register(this);

        recyclerView = (RecyclerView) findViewById(R.id.recView);
        gridRecyclerView = (RecyclerView) findViewById(R.id.gridRecView);

        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        selectedTitle = (TextView) findViewById(R.id.selectedTitle);
        categoryBg = (ImageView) findViewById(R.id.songs_list_bg_image);
        songsCount = (TextView) findViewById(R.id.bannerCount);

        optionsLayout = (LinearLayout) findViewById(R.id.optionsSingle);
        currentSongLayout = (RelativeLayout) findViewById(R.id.currentSongLayout);
        albumOptionsLayout = (LinearLayout) findViewById(R.id.optionsAlbum);
        multipleOptionsLayout = (LinearLayout) findViewById(R.id.optionsMultiple);

        singlePlay = (ImageView) findViewById(R.id.optionPlay);
        singlePause = (ImageView) findViewById(R.id.optionPause);
        singleFavorite = (ImageView) findViewById(R.id.optionFavorite);
        singleQueue = (ImageView) findViewById(R.id.optionQueue);
        singleTags = (ImageView) findViewById(R.id.optionTags);
        categoryBackground = (ImageView) findViewById(R.id.categoryBackgroundLayout);
        categoriseAs = (ImageView) findViewById(R.id.categoryViewAs);
        currentSongTitle = (TextView) findViewById(R.id.currentSongTitle);
        selectedCount = (TextView) findViewById(R.id.selectedCount);
        skipNext = (ImageView) findViewById(R.id.currentSongNext);
        skipPrevious = (ImageView) findViewById(R.id.currentSongPrevious);
        toHome = (ImageView) findViewById(R.id.categoryHome);
        sortAs = (ImageView) findViewById(R.id.categorySort);
        seekBar = (SeekBar) findViewById(R.id.currentSongProgressBar);
        singleAddTo = (ImageView) findViewById(R.id.optionAddTo);
        singleSettings = (ImageView) findViewById(R.id.optionModify);
        albumAddTo = (ImageView) findViewById(R.id.optionAlbumAddTo);
        albumSettings = (ImageView) findViewById(R.id.optionAlbumMore);
        singleShortcut = (ImageView) findViewById(R.id.optionBookmark);
        albumShortcut = (ImageView) findViewById(R.id.optionAlbumBookmark);
        albumQueue = (ImageView) findViewById(R.id.optionAlbumQueue);
        albumFavorite = (ImageView) findViewById(R.id.optionAlbumFavorite);
        albumPlayAll = (ImageView) findViewById(R.id.optionAlbumPlay);
        itemCountStatus = (RelativeLayout) findViewById(R.id.itemCountStatus);
        multipleQueue = (ImageView) findViewById(R.id.multipleQueue);
        multipleFavorite = (ImageView) findViewById(R.id.multipleFavorite);
        multiplePlay = (ImageView) findViewById(R.id.multiplePlay);
        multipleAddTo = (ImageView) findViewById(R.id.multipleAddTo);
        multipleSettings = (ImageView) findViewById(R.id.multipleSettings);
        albumTags = (ImageView) findViewById(R.id.optionAlbumMerge);
        multipleSelectionView = (FloatingActionButton) findViewById(R.id.multipleSelectionView);
        albumPlay = (FloatingActionButton) findViewById(R.id.albumPlay);

        openFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_open);
        closeFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_close);

        searchText = (EditText) findViewById(R.id.searchText);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        searchListView = (RecyclerView) findViewById(R.id.searchListView);
        clearSearch = (ImageView) findViewById(R.id.clearSearch);

        // The adapter wraps the songData list while it is still empty. prepareSongData fills the
        // list later and then calls notifyDataSetChanged, so that the rows appear.
        mAdapter = new Adapter_RecyclerView_Songs_Frequents(this, songData);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Adds the 5-unit spacing between list rows. The grid view gets its own decoration later,
        // in categoriseViews.
        SpacesItemDecorationList decoration = new SpacesItemDecorationList(5);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(mAdapter);
        // Without this listener, row taps and long presses would never reach onClick and
        // onItemLongClicked, and none of the options bars could open.
        mAdapter.setClickListener(this);

        Intent childIntent = getIntent();
        action = childIntent.getAction();
        // Only the FREQUENTS action is handled. With any other action, songModelList stays null,
        // the list stays empty, and the count text and tempSongsCountText are never set.
        switch (action) {
            case "FREQUENTS":
                bannerTitle.setText("Frequently listened");
                selectedTitle.setText("Frequently listened");
                // Fetches every song. The frequent-tracks filter is applied afterwards on the
                // client in prepareSongData, not in the query.
                songModelList = repo.getSongModels(null, "ALL_SONGS");
                if (songModelList != null) {
                    // prepareSongData must run before updateViews, because updateViews takes its
                    // art and accent color from the first track of the trimmed, sorted list.
                    prepareSongData();
                    updateViews();
                    repo.closeDB();
                    // The count text reads, for example, "Single track" for one track and "7
                    // tracks" for seven. moveToBin and moveAllToBin later swap the leading word of
                    // this text for the new size.
                    if (songModelList.size() == 1)
                        songsCount.setText("Single track");
                    else
                        songsCount.setText(songModelList.size() + " tracks");
                    // Kept so that categoriseViews can restore the track count after it has shown
                    // a group count such as "3 albums".
                    tempSongsCountText = songsCount.getText().toString();
                }
                break;
        }

        addTextListener();

        snackBarView = (ImageView) findViewById(R.id.snackBarView);
        // This hidden image view is the anchor for every snack bar. showSnackBar stores the text
        // in snackBarMessage and then clicks this view, so Custom_Toast always gets a view to
        // attach to.
        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Custom_Toast.showSnackBar(v, getApplicationContext(), snackBarMessage);
            }
        });

        albumTags.setClickable(true);
        albumTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareMultipleFile shares the current selection when multi-selection mode is on,
                // and every listed track otherwise.
                shareMultipleFile();
            }
        });

        clearSearch.setClickable(true);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the search overlay and hides the keyboard without clearing the typed
                // query. Any track already picked from the search results stays in the selection.
                closeKeyboard();
                searchLayout.setVisibility(View.INVISIBLE);
            }
        });

        albumPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the click, so the floating play button and the list-wide Play button go
                // through the same queue building and bar clean-up.
                albumPlayAll.performClick();
            }
        });

        multipleSelectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkedItems runs parallel to selectionItems: dialog row i shows, and later
                // decides the fate of, selectionItems.get(i). Every row starts checked because
                // every entry is selected.
                final boolean[] checkedItems = new boolean[selectionItems.size()];
                final ArrayList<String> selectedList = new ArrayList<String>();
                final ArrayList<Integer> newList = new ArrayList<>();

                for (int i = 0; i < selectionItems.size(); i++) {
                    // Dialog rows show titles in the order the tracks were picked, not in list
                    // order.
                    selectedList.add(songModelList.get(selectionItems.get(i)).getSongTitle());
                    checkedItems[i] = true;
                }

                CharSequence[] charSequenceItems = selectedList.toArray(new CharSequence[selectedList.size()]);

                final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Frequents.this, R.style.MyDialogTheme);
                builder.setTitle("SELECTED TRACKS");

                // Keeps the checked state in the final array, so the DONE handler can read the
                // user's last choice for each row.
                builder.setMultiChoiceItems(charSequenceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            checkedItems[which] = true;
                        } else {
                            // Item unchecked in the dialog, mark it for removal from the selection
                            checkedItems[which] = false;
                        }
                    }
                });

                String positiveText = "DONE";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Checked entries are copied to newList in their original order,
                                // and each unchecked entry has its row selection toggled off. For
                                // example, selection [4, 1, 7] with title 1 unchecked gives
                                // newList [4, 7], and row 1 loses its highlight.
                                for (int i = 0; i < checkedItems.length; i++) {
                                    if (checkedItems[i])
                                        newList.add(selectionItems.get(i));
                                    else
                                        toggleSelection(selectionItems.get(i));
                                }
                                // update new selectionItems array here
                                if (newList.size() == 0)
                                    closeMultipleSelectionView();
                                else {
                                    // Replaces the selection with the entries that stayed checked.
                                    // When every entry was unchecked, the branch above ends
                                    // multi-selection mode instead.
                                    selectionItems = newList;
                                    if (selectionItems.size() > 1)
                                        selectedCount.setText("Items selected " + selectionItems.size());
                                    else
                                        selectedCount.setText("Items selected " + selectionItems.size());
                                }
                            }
                        }
                );

                String negativeText = "CLEAR ALL";
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ends selection mode and hides the multiple bar. Both calls reset
                                // selectionItems and the adapter highlight.
                                closeMultipleSelectionView();
                                clearMultipleOptions();
                            }
                        }
                );

                String neutralText = "SEARCH";
                builder.setNeutralButton(neutralText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the search overlay for adding more tracks. Result taps go
                                // to the listener built in addTextListener, which adds the
                                // matching list index to selectionItems.
                                searchText.setHint("Search and select track");
                                searchLayout.setVisibility(View.VISIBLE);
                                searchText.requestFocus();
                                toggleKeyboard();
                            }
                        }
                );

                builder.show();
            }
        });

        categoryBackground.setClickable(true);
        // Toggles the list-wide options bar that acts on every listed track.
        categoryBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open multi-selection is ended first, so the list-wide bar never shows
                // alongside the multiple bar.
                if (multipleOptionsLayout.getVisibility() == View.VISIBLE)
                    clearMultipleOptions();

                // Bar already showing: slide it down, hide it and bring the current-song bar back.
                if (albumOptionsLayout.getVisibility() == View.VISIBLE) {
                    selectedTitle.setVisibility(View.INVISIBLE);
                    albumOptionsLayout.animate()
                            .translationY(albumOptionsLayout.getHeight());
                    albumOptionsLayout.setVisibility(View.INVISIBLE);
                    currentSongLayout.animate()
                            .translationY(0);
                } else {
                    // Bar hidden: push the single-track and current-song bars out, then place the
                    // list bar below its resting spot and animate it to 0, so it slides up from
                    // the bottom.
                    selectedTitle.setVisibility(View.VISIBLE);
                    optionsLayout.animate()
                            .translationY(optionsLayout.getHeight());
                    currentSongLayout.animate()
                            .translationY(currentSongLayout.getHeight());
                    albumOptionsLayout.animate()
                            .translationY(albumOptionsLayout.getHeight());
                    albumOptionsLayout.setVisibility(View.VISIBLE);
                    albumOptionsLayout.animate()
                            .translationY(0);
                    // Clears any single-row highlight, because the list bar acts on all rows
                    // rather than the one tapped.
                    mAdapter.clearSelection();
                    // Sets the queue, favourite and shortcut icons from the current state of the
                    // whole list each time the bar opens.
                    checkAlbumQueueStatus();
                    checkAlbumFavoriteStatus();
                    checkAlbumShortcutStatus();
                }
            }
        });

        optionsLayout.setClickable(true);
        // A tap anywhere on the single-track bar dismisses it, like clearTrackOptions.
        // newClickedPosition keeps its value.
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsLayout.animate()
                        .translationY(optionsLayout.getHeight());
                currentSongLayout.animate()
                        .translationY(0);
                mAdapter.clearSelection();
            }
        });

        skipNext.setClickable(true);
        skipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity only sends the command. The new title arrives later through
                // FileIndexMessage, which calls updateCurrentSongDetails.
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("NEXT");
                startService(intent);
            }
        });

        skipPrevious.setClickable(true);
        skipPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("PREVIOUS");
                startService(intent);
            }
        });

        currentSongTitle.setClickable(true);
        // A tap on the current-song title toggles play and pause in the service.
        currentSongTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);
            }
        });

        singlePlay.setClickable(true);
        singlePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alreadyPlaying was set in onClick when the tapped track matched playingSongId.
                // That track is paused or resumed in place, while any other track is started by
                // song id with PLAY_THIS.
                if (alreadyPlaying) {
                    Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                    intent.setAction("PLAY_PAUSE");
                    startService(intent);
                } else {
                    Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                    intent.putExtra("PLAY_THIS", songModelList.get(newClickedPosition).getSongId());
                    intent.setAction("PLAY_THIS");
                    startService(intent);
                }
                // The bar is closed only after a track has been tapped at least once, that is,
                // when newClickedPosition is no longer -1.
                if (newClickedPosition > -1)
                    clearTrackOptions();
            }
        });

        albumPlayAll.setClickable(true);
        albumPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Play Category of Songs. Pass list of Integers related to Play Queue
                ArrayList<Integer> songIds = new ArrayList<>();
                // Sends the song ids in the order now on screen, so a user sort also decides the
                // play order.
                for (int i = 0; i < songModelList.size(); i++)
                    songIds.add(songModelList.get(i).getSongId());
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("PLAY_CATEGORY");
                intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                startService(intent);
                clearAlbumOptions();
            }
        });

        multiplePlay.setClickable(true);
        multiplePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Play Category of Songs. Pass list of Integers related to Play Queue
                ArrayList<Integer> songIds = new ArrayList<>();
                // Ids follow the order of selection, not the list. Picking row 5 and then row 2
                // queues row 5's song first.
                for (int i = 0; i < selectionItems.size(); i++)
                    songIds.add(songModelList.get(selectionItems.get(i)).getSongId());
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("PLAY_CATEGORY");
                intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                startService(intent);
                clearMultipleOptions();
                showSnackBar("Playing selected items");
            }
        });

        singlePause.setClickable(true);
        singlePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are hidden until the options bar is opened again, and playing is
                // cleared at once instead of waiting for NotificationPauseMessage.
                singlePause.setVisibility(View.INVISIBLE);
                singlePlay.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);
                playing = false;
                if (newClickedPosition > -1)
                    clearTrackOptions();
            }
        });

        singleFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favourite status is the string "Y" or "N". The in-memory model is updated too,
                // so getTempSongDetails shows the new icon the next time the bar opens without a
                // database read.
                if (songModelList.get(newClickedPosition).getFavorite().equals("N")) {
                    singleFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
                    songModelList.get(newClickedPosition).setFavorite("Y");
                    repo.setFavourite(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                } else {
                    singleFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                    songModelList.get(newClickedPosition).setFavorite("N");
                    repo.deleteFavourite(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                }
                clearTrackOptions();
            }
        });

        albumFavorite.setClickable(true);
        albumFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list counts as favourite only when every track has "Y", which gives a
                // set of exactly {"Y"}; in that case all favourites are removed. Otherwise every
                // track is marked. For example, [Y, N, Y] gives {Y, N}, so isFavorite is false and
                // all become "Y". An empty list gives an empty set and takes the marking branch
                // over no tracks.
                boolean isFavorite = false;
                HashSet<String> favValue = new HashSet<>();
                for (int i = 0; i < songModelList.size(); i++)
                    favValue.add(songModelList.get(i).getFavorite());
                if (favValue.size() == 1) {
                    ArrayList<String> getValue = new ArrayList<>(favValue);
                    if (getValue.get(0).equals("Y"))
                        isFavorite = true;
                    else if (getValue.get(0).equals("N"))
                        isFavorite = false;
                } else {
                    isFavorite = false;
                }

                if (isFavorite) {
                    for (int i = 0; i < songModelList.size(); i++) {
                        songModelList.get(i).setFavorite("N");
                        // closeDB runs after each repo call inside the loop, in the same way as
                        // the single-track handlers.
                        repo.deleteFavourite(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                } else {
                    for (int i = 0; i < songModelList.size(); i++) {
                        songModelList.get(i).setFavorite("Y");
                        repo.setFavourite(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
                }
                clearAlbumOptions();
            }
        });

        multipleFavorite.setClickable(true);
        multipleFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same rule as the list-wide button, applied to the selected rows only:
                // an all-"Y" selection is cleared, and anything else is marked.
                boolean isFavorite = false;
                HashSet<String> favValue = new HashSet<>();
                for (int i = 0; i < selectionItems.size(); i++)
                    favValue.add(songModelList.get(selectionItems.get(i)).getFavorite());
                if (favValue.size() == 1) {
                    ArrayList<String> getValue = new ArrayList<>(favValue);
                    if (getValue.get(0).equals("Y"))
                        isFavorite = true;
                    else if (getValue.get(0).equals("N"))
                        isFavorite = false;
                } else {
                    isFavorite = false;
                }

                if (isFavorite) {
                    for (int i = 0; i < selectionItems.size(); i++) {
                        songModelList.get(selectionItems.get(i)).setFavorite("N");
                        repo.deleteFavourite(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    // The message differs for each branch, telling the user which way the toggle
                    // went.
                    showSnackBar("Existing favorite items removed");
                } else {
                    for (int i = 0; i < selectionItems.size(); i++) {
                        songModelList.get(selectionItems.get(i)).setFavorite("Y");
                        repo.setFavourite(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Items added to favorite");
                }
                clearMultipleOptions();
            }
        });

        singleQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queue status is also a "Y"/"N" string. The model, icon and database are updated
                // together, as in the favourite toggle.
                if (songModelList.get(newClickedPosition).getQueued().equals("N")) {
                    singleQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
                    songModelList.get(newClickedPosition).setQueued("Y");
                    repo.addToQueue(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                } else {
                    singleQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
                    songModelList.get(newClickedPosition).setQueued("N");
                    repo.removeFromQueue(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                }
                clearTrackOptions();
                // Sent after the database write, so the service sees the changed queue.
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        albumQueue.setClickable(true);
        albumQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the list-wide favourite: remove from the queue only when every
                // track is already "Y", and otherwise queue all of them.
                boolean isQueued = false;
                HashSet<String> queueValue = new HashSet<>();
                for (int i = 0; i < songModelList.size(); i++)
                    queueValue.add(songModelList.get(i).getQueued());
                if (queueValue.size() == 1) {
                    ArrayList<String> getValue = new ArrayList<>(queueValue);
                    if (getValue.get(0).equals("Y"))
                        isQueued = true;
                    else if (getValue.get(0).equals("N"))
                        isQueued = false;
                } else {
                    isQueued = false;
                }

                if (isQueued) {
                    for (int i = 0; i < songModelList.size(); i++) {
                        songModelList.get(i).setQueued("N");
                        repo.removeFromQueue(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
                } else {
                    for (int i = 0; i < songModelList.size(); i++) {
                        songModelList.get(i).setQueued("Y");
                        repo.addToQueue(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
                }
                clearAlbumOptions();
                // The service is told after all the database writes, so one message covers the
                // whole batch.
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        multipleQueue.setClickable(true);
        multipleQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same queue rule, limited to the rows in selectionItems.
                boolean isQueued = false;
                HashSet<String> queueValue = new HashSet<>();
                for (int i = 0; i < selectionItems.size(); i++)
                    queueValue.add(songModelList.get(selectionItems.get(i)).getQueued());
                if (queueValue.size() == 1) {
                    ArrayList<String> getValue = new ArrayList<>(queueValue);
                    if (getValue.get(0).equals("Y"))
                        isQueued = true;
                    else if (getValue.get(0).equals("N"))
                        isQueued = false;
                } else {
                    isQueued = false;
                }

                if (isQueued) {
                    for (int i = 0; i < selectionItems.size(); i++) {
                        songModelList.get(selectionItems.get(i)).setQueued("N");
                        repo.removeFromQueue(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Existing queue items removed");
                } else {
                    for (int i = 0; i < selectionItems.size(); i++) {
                        songModelList.get(selectionItems.get(i)).setQueued("Y");
                        repo.addToQueue(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Items added to queue");
                }
                clearMultipleOptions();
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        singleTags.setClickable(true);
        singleTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details screen with the EXTERNAL action, and the song id passed as
                // EXTERNAL_ID identifies the track.
                Intent detailsIntent = new Intent(getApplicationContext(), Activity_Song_Details.class);
                detailsIntent.setAction("EXTERNAL");
                detailsIntent.putExtra("EXTERNAL_ID", songModelList.get(newClickedPosition).getSongId());
                startActivity(detailsIntent);
                overridePendingTransition(R.anim.down, 0);
                clearTrackOptions();
            }
        });

        toHome.setClickable(true);
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the main screen without finishing this one, so this screen stays on the
                // back stack.
                Intent allSongsIntent = new Intent(getApplicationContext(), ActivityMain.class);
                startActivity(allSongsIntent);
                overridePendingTransition(R.anim.activity_open, 0);
            }
        });

        categoriseAs.setClickable(true);
        categoriseAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlighted icon is set back to white by the cancel and dismiss listeners
                // inside categoriseViews.
                categoriseAs.setImageResource(R.drawable.ic_view_module_yellow_18dp);
                categoriseViews();
            }
        });

        sortAs.setClickable(true);
        sortAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAs.setImageResource(R.drawable.ic_sort_yellow_18dp);
                // The label order must match the case numbers in the SORT handler: 0 Title, 1
                // Album, 2 Year, 3 Duration, 4 Preferred, 5 Played count.
                CharSequence colors[] = new CharSequence[]{"Title", "Album", "Year", "Duration", "Preferred", "Played count"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Frequents.this, R.style.MyDialogTheme);
                builder.setTitle("SORT LIST BY");
                // Nothing happens on row taps. The SORT handler reads the checked row from the
                // dialog's ListView.
                builder.setSingleChoiceItems(colors, sortCheckedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                String positiveText = "SORT";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ListView lw = ((AlertDialog) dialog).getListView();
                                // The ListView reports -1 when no row is checked. The chosen index
                                // is saved so the next sort dialog opens with it preselected.
                                if (lw.getCheckedItemPosition() > -1) {
                                    sortCheckedItem = lw.getCheckedItemPosition();
                                    switch (sortCheckedItem) {
                                        case 0:
                                            // After each sort, addNewData rebuilds the rows, so
                                            // the serial numbers and row-to-index mapping follow
                                            // the new order.
                                            Collections.sort(songModelList, Model_Metadata.titleComparator);
                                            addNewData();
                                            break;
                                        case 1:
                                            for (int i = 0; i < songModelList.size(); i++) {
                                                // Blank album names are replaced with a filler
                                                // string before sorting. The model itself is
                                                // changed, so later reads such as the categorise
                                                // grid show the filler instead of a blank.
                                                if (songModelList.get(i).getAlbum().equals(""))
                                                    songModelList.get(i).setAlbum("zzzzz");
                                            }
                                            Collections.sort(songModelList, Model_Metadata.albumComparator);
                                            addNewData();
                                            break;
                                        case 2:
                                            for (int i = 0; i < songModelList.size(); i++) {
                                                // Blank years get the same in-memory filler before
                                                // the year sort.
                                                if (songModelList.get(i).getYear().equals(""))
                                                    songModelList.get(i).setYear("zzzzz");
                                            }
                                            Collections.sort(songModelList, Model_Metadata.yearComparator);
                                            addNewData();
                                            break;
                                        case 3:
                                            for (int i = 0; i < songModelList.size(); i++) {
                                                // Blank durations are filled the same way before the
                                                // duration sort. addNewData then shows the filler in
                                                // the duration column.
                                                if (songModelList.get(i).getDuration().equals(""))
                                                    songModelList.get(i).setDuration("zzzzz");
                                            }
                                            Collections.sort(songModelList, Model_Metadata.durationComparator);
                                            addNewData();
                                            break;
                                        case 4:
                                            Collections.sort(songModelList, Model_Metadata.preferredComparator);
                                            addNewData();
                                            break;
                                        case 5:
                                            Collections.sort(songModelList, Model_Metadata.playCountComparator);
                                            addNewData();
                                            break;
                                    }
                                }
                            }
                        }
                );
                String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );

                // show() comes before the listeners are attached because builder.create() returns
                // the dialog object they are attached to.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sortAs.setImageResource(R.drawable.ic_sort_white_18dp);
                    }
                });
                // Dismiss also fires after SORT or Cancel, so this single listener resets the icon
                // for every way the dialog can close.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sortAs.setImageResource(R.drawable.ic_sort_white_18dp);
                    }
                });
            }
        });

        singleAddTo.setClickable(true);
        singleAddTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is highlighted while the choice dialog is open. Each choice opens its
                // own dialog for the track at newClickedPosition.
                singleAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);
                CharSequence colors[] = new CharSequence[]{"User playlist", "Mood playlist", "Theme playlist"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Frequents.this, R.style.MyDialogTheme);
                builder.setTitle("ADD SONG TO");
                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                playlistDialogCreator();
                                break;
                            case 1:
                                moodDialogCreator();
                                break;
                            case 2:
                                themeDialogCreator();
                                break;
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        singleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        clearTrackOptions();
                    }
                });
                // Choosing an item also dismisses this dialog, so the track bar is closed while
                // the playlist, mood or theme dialog is still open. Those dialogs still work
                // because clearTrackOptions leaves newClickedPosition unchanged.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        singleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        clearTrackOptions();
                    }
                });
            }
        });

        singleSettings.setClickable(true);
        singleSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);
                // The label order matches the cases below: 0 ringtone, 1 share, 2 remove
                // preferences, 3 blacklist.
                CharSequence colors[] = new CharSequence[]{"Set as ringtone", "Share externally", "Remove all preferences", "Blacklist"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Frequents.this, R.style.MyDialogTheme);
                builder.setTitle("SETTINGS");
                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ringtoneDialog();
                                break;
                            case 1:
                                shareSingleFile();
                                break;
                            case 2:
                                removeSinglePreferences();
                                break;
                            case 3:
                                moveToBin();
                                break;
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                        clearTrackOptions();
                    }
                });
                // As with the add-to dialog, picking an option dismisses this one and closes the
                // track bar, while the follow-up dialog keeps using newClickedPosition.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                        clearTrackOptions();
                    }
                });
            }
        });

        singleShortcut.setClickable(true);
        singleShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shortcuts are looked up by the track title. An existing shortcut is removed at
                // once through the service, and a new one needs the user's confirmation first.
                if (repo.isShortcut(songModelList.get(newClickedPosition).getSongTitle())) {
                    singleShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    updateShortcutsGrid(songModelList.get(newClickedPosition).getSongTitle());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Frequents.this, R.style.MyDialogTheme);
                    builder.setTitle("ADD AS SHORTCUT");
                    builder.setMessage("TRACK : " + songModelList.get(newClickedPosition).getSongTitle());

                    String positiveText = getString(android.R.string.ok);
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A SONG shortcut has no category type, and its image value is
                                    // the song id as text, for example "42".
                                    Model_Shortcut shortcut = new Model_Shortcut();
                                    shortcut.setShortcutName(songModelList.get(newClickedPosition).getSongTitle());
                                    shortcut.setShortcutType("SONG");
                                    shortcut.setShortcutCategoryType(null);
                                    shortcut.setShortcutImageValue("" + songModelList.get(newClickedPosition).getSongId());
                                    Log.e(">>", shortcut.getShortcutName() + "  " + shortcut.getShortcutType());
                                    repo.insertShortcut(shortcut);
                                    repo.closeDB();
                                    showSnackBar("Added as shortcut");
                                    Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                                    // The shortcut row is written first, and then the service is
                                    // told to reload shortcuts.
                                    intent.setAction("ADD_SHORTCUTS");
                                    startService(intent);
                                    singleShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
                                    clearTrackOptions();
                                }
                            }
                    );

                    String negativeText = getString(android.R.string.cancel);
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    clearTrackOptions();
                                }
                            }
                    );

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        albumShortcut.setClickable(true);
        albumShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list shortcut is keyed by the banner text set in onCreate, so it is a
                // different entry from any track shortcut.
                if (repo.isShortcut(bannerTitle.getText().toString())) {
                    albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    updateShortcutsGrid(bannerTitle.getText().toString());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Frequents.this, R.style.MyDialogTheme);
                    builder.setTitle("ADD AS SHORTCUT");
                    builder.setMessage(bannerTitle.getText().toString());

                    String positiveText = getString(android.R.string.ok);
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A CATEGORY shortcut keeps the launch action (FREQUENTS here)
                                    // so it can reopen the same list, and takes its image from the
                                    // first listed track's id.
                                    Model_Shortcut shortcut = new Model_Shortcut();
                                    shortcut.setShortcutName(bannerTitle.getText().toString());
                                    shortcut.setShortcutType("CATEGORY");
                                    shortcut.setShortcutCategoryType(action);
                                    shortcut.setShortcutImageValue("" + songModelList.get(0).getSongId());
                                    Log.e("<<", shortcut.getShortcutName() + "  " + shortcut.getShortcutType() + "  " + shortcut.getShortcutCategoryType());
                                    repo.insertShortcut(shortcut);
                                    repo.closeDB();
                                    showSnackBar("Added as shortcut");
                                    Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                                    intent.setAction("ADD_SHORTCUTS");
                                    startService(intent);
                                    albumShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
                                }
                            }
                    );

                    String negativeText = getString(android.R.string.cancel);
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        albumAddTo.setClickable(true);
        albumAddTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both icons are highlighted because the multiple bar's add-to button forwards
                // here. The sub-dialogs use longClicked to choose between the selection and the
                // whole list.
                albumAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);
                multipleAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);
                CharSequence colors[] = new CharSequence[]{"User playlist", "Mood playlist", "Theme playlist"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Frequents.this, R.style.MyDialogTheme);
                builder.setTitle("ADD LIST TO");
                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                playlistAlbumAddDialog();
                                break;
                            case 1:
                                albumMoodDialogCreator();
                                break;
                            case 2:
                                albumThemeDialogCreator();
                                break;
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        albumAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        multipleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        albumAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        multipleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                    }
                });
            }
        });

        multipleAddTo.setClickable(true);
        multipleAddTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the list-wide handler, which checks longClicked to act on the
                // selection instead.
                albumAddTo.performClick();
            }
        });

        multipleSettings.setClickable(true);
        multipleSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the list-wide settings. removeAllPreferences and moveAllToBin use
                // longClicked to limit themselves to the selected rows.
                albumSettings.performClick();
            }
        });

        albumSettings.setClickable(true);
        albumSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);
                // Labels map to the cases below: 0 remove preferences, 1 blacklist.
                CharSequence colors[] = new CharSequence[]{"Remove all preferences", "Blacklist"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Frequents.this, R.style.MyDialogTheme);
                builder.setTitle("SETTINGS");
                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                removeAllPreferences();
                                break;
                            case 1:
                                moveAllToBin();
                                break;
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                        clearAlbumOptions();
                    }
                });
                // Choosing an option also dismisses this dialog, so the list bar is gone by the
                // time the confirmation dialog appears.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                        clearAlbumOptions();
                    }
                });
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the final position is sent with UPDATE_SEEK, so the service
                // seeks once per drag.
                final int CurrentLevel = seekBar.getProgress();
                seekBar.setProgress(CurrentLevel);
                Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                intent.setAction("UPDATE_SEEK");
                intent.putExtra("CURRENT_LEVEL", CurrentLevel);
                startService(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported with UPDATE_SEEK_INFO. Progress set by
                // CurrentBarPositionMessage also triggers this callback, and without the fromUser
                // check it would echo every tick back to the service.
                if (fromUser) {
                    int trackingPosition = seekBar.getProgress();
                    Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                    intent.setAction("UPDATE_SEEK_INFO");
                    intent.putExtra("CURRENT_LEVEL_INFO", trackingPosition);
                    startService(intent);
                }
            }
        });

        // Restores the player state from the shared APP_PREFS preferences (mode 0 is private),
        // because the activity may start while a song is already loaded.
        SharedPreferences shared = getSharedPreferences("APP_PREFS", 0);
        // PLAYING_NOW holds a song id, and -1 means nothing has been played, so the current-song
        // title stays blank.
        int id = shared.getInt("PLAYING_NOW", -1);
        if (id > -1)
            updateCurrentSongDetails(id);
        int maxBarPosition = shared.getInt("MAX_BAR", -1);
        // Progress and max are reset to 0 before the stored maximum is applied, so the bar starts
        // empty against the new track length.
        if (maxBarPosition > -1) {
            seekBar.setProgress(0);
            seekBar.setMax(0);
            seekBar.setMax(maxBarPosition);
        }
        boolean isPlaying = shared.getBoolean("PLAYING", false);
        // Uses vibrantColor from updateViews as the active title color. If the list was empty,
        // that field is still 0.
        if (isPlaying) {
            optionsLayout.animate().translationY(optionsLayout.getHeight());
            currentSongLayout.animate().translationY(0);
            currentSongTitle.setTextColor(vibrantColor);
            singlePlay.setVisibility(View.INVISIBLE);
            singlePause.setVisibility(View.VISIBLE);
            playing = true;
        } else {
            optionsLayout.animate().translationY(optionsLayout.getHeight());
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            playing = false;
        }
    }

    /**
     * Ends multi-selection mode completely: empties the selection, runs the closing animation on
     * the selection button if it was open, turns off longClicked, clears the count label, and
     * hides the multiple bar through clearMultipleOptions.
     */
    private void closeMultipleSelectionView() {
        // Empty selection items array
        selectionItems = new ArrayList<>();

        // Close the FAB
        if (isFabOpen) {
            isFabOpen = false;
            multipleSelectionView.startAnimation(closeFAB);
            // The button is disabled after it closes. onItemLongClicked enables it again when the
            // next selection starts.
            multipleSelectionView.setEnabled(false);
        }

        // Release the longPress lock and hide the select option bar
        longClicked = false;
        mAdapter.clearSelection();
        selectedCount.setText("");
        clearMultipleOptions();
    }

    /**
     * Rebuilds every row from songModelList after the list has been sorted or shrunk. Serial
     * numbers restart at 1, and the play count gets a "+" suffix, so a count of 12 shows as "12+".
     */
    private void addNewData() {
        mAdapter.clearData();
        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(songModelList.get(i).getSongTitle(), (i + 1), songModelList.get(i).getSongId(), songModelList.get(i).getDuration(), songModelList.get(i).getPlayCount() + "+"));
        }

        mAdapter.addData(songData);
    }

    /**
     * The icon is highlighted only when every track is queued. The loop stops at the first track
     * that is not "Y", and an empty list stays false and shows the plain icon.
     */
    private void checkAlbumQueueStatus() {
        boolean isAllQueued = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (songModelList.get(i).getQueued().equals("Y"))
                isAllQueued = true;
            else {
                isAllQueued = false;
                break;
            }
        }
        if (isAllQueued)
            albumQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
        else
            albumQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
    }

    /**
     * Uses the same all-tracks rule for the favourite icon: one "N" is enough to show it unfilled.
     */
    private void checkAlbumFavoriteStatus() {
        boolean isAllFavorite = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (songModelList.get(i).getFavorite().equals("Y"))
                isAllFavorite = true;
            else {
                isAllFavorite = false;
                break;
            }
        }
        if (isAllFavorite)
            albumFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
        else
            albumFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
    }

    /**
     * Checks the banner title against the shortcut table, the same key the list shortcut button
     * uses.
     */
    private void checkAlbumShortcutStatus() {
        if (repo.isShortcut(bannerTitle.getText().toString()))
            albumShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
        else
            albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
    }

    /**
     * Needs a valid newClickedPosition, so it is only called after a row tap has set it.
     */
    private void checkTrackShortcutStatus() {
        if (repo.isShortcut(songModelList.get(newClickedPosition).getSongTitle()))
            singleShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
        else
            singleShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
    }

    /**
     * The activity does not delete the shortcut row itself. It passes the name to the service with
     * DELETE_SHORTCUTS and leaves the removal to the service.
     */
    private void updateShortcutsGrid(String value) {
        Intent intent = new Intent(this, Services_Media_Controller.class);
        intent.putExtra("SHORTCUT_NAME", value);
        intent.setAction("DELETE_SHORTCUTS");
        startService(intent);
    }

    /**
     * Takes the theme from the first listed track. With an empty list nothing changes, and
     * vibrantColor keeps its default of 0.
     */
    private void updateViews() {
        if (songModelList.size() > 0) {
            vibrantColor = songModelList.get(0).getVibrantColor();
            bitmapImage = metaData.getCategoryImage(songModelList.get(0).getSongPath());  // Trying to get an album art
            // When the first track has no category image, a poster image is shown on a random
            // palette color, and that color replaces the track's stored color as the accent for
            // the floating button, seek bar and overlay.
            if (bitmapImage == null) {
                bitmapImage = metaData.getPosterImage(); // If no album art found, fall back to a poster image
                categoryBg.setImageBitmap(bitmapImage);
                vibrantColor = getMatColor();
                categoryBg.setBackgroundColor(vibrantColor);
                albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
                seekBar.getProgressDrawable().setColorFilter(vibrantColor, PorterDuff.Mode.SRC_IN);
                categoryBackground.setBackgroundColor(vibrantColor);
                // The background overlay is drawn at 70% opacity so the image behind it shows
                // through the accent color.
                categoryBackground.setAlpha(0.7f);
            } else {
                categoryBg.setImageBitmap(bitmapImage);
                albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
                seekBar.getProgressDrawable().setColorFilter(vibrantColor, PorterDuff.Mode.SRC_IN);
                categoryBackground.setBackgroundColor(vibrantColor);
                categoryBackground.setAlpha(0.7f);
            }
        }
    }

    /**
     * Picks a random color from the "mdcolor" array resource, found by name at runtime. If no such
     * array exists the lookup returns 0 and the method returns black. For example, with 10 colors
     * and a random value of 0.37, index 3 is used.
     */
    private int getMatColor() {
        int returnColor = Color.BLACK;
        int arrayId = getApplicationContext().getResources().getIdentifier("mdcolor", "array", getApplicationContext().getPackageName());
        if (arrayId != 0) {
            TypedArray colors = getApplicationContext().getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            // A TypedArray must be recycled after use. The color has already been read into
            // returnColor at this point.
            colors.recycle();
        }
        return returnColor;
    }

    /**
     * Does nothing while the bar is hidden, which lets handlers call it unconditionally after any
     * action.
     */
    private void clearAlbumOptions() {
        if (albumOptionsLayout.getVisibility() == View.VISIBLE) {
            selectedTitle.setVisibility(View.INVISIBLE);
            albumOptionsLayout.animate()
                    .translationY(albumOptionsLayout.getHeight());
            albumOptionsLayout.setVisibility(View.INVISIBLE);
            currentSongLayout.animate()
                    .translationY(0);
        }
    }

    /**
     * Hides the multiple bar and resets the selection state, whether or not selection mode was on.
     * A new empty list is assigned to selectionItems, so earlier references keep their old
     * contents.
     */
    private void clearMultipleOptions() {
        if (isFabOpen) {
            isFabOpen = false;
            multipleSelectionView.startAnimation(closeFAB);
            multipleSelectionView.setEnabled(false);

        }

        mAdapter.clearSelection();
        selectionItems = new ArrayList<>();
        longClicked = false;
        itemCountStatus.setVisibility(View.INVISIBLE);
        multipleOptionsLayout.animate()
                .translationY(multipleOptionsLayout.getHeight());
        multipleOptionsLayout.setVisibility(View.INVISIBLE);
        currentSongLayout.animate()
                .translationY(0);
    }

    /**
     * Closes the single-track bar without resetting newClickedPosition or optionsLayout's
     * visibility. Dialogs opened from the bar can still read the tapped track after it closes.
     */
    private void clearTrackOptions() {
        optionsLayout.animate()
                .translationY(optionsLayout.getHeight());
        currentSongLayout.animate()
                .translationY(0);
        mAdapter.clearSelection();
    }

    /**
     * index is a song id, not a list position. It is stored in playingSongId so that onClick can
     * recognise the playing track when its row is tapped.
     */
    private void updateCurrentSongDetails(int index) {
        playingSongId = index;
        Model_Metadata songEntity = repo.getSingleSongEntity(index);
        repo.closeDB();
        currentSongTitle.setText(songEntity.getSongTitle());
    }

    /**
     * Sets the shortcut, favourite and queue icons of the single-track bar from the tapped track's
     * model. It must be called after newClickedPosition is set.
     */
    private void getTempSongDetails() {
        checkTrackShortcutStatus();
        if (songModelList.get(newClickedPosition).getFavorite().equals("N"))
            singleFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
        else
            singleFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
        if (songModelList.get(newClickedPosition).getQueued().equals("N"))
            singleQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
        else
            singleQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
    }

    @Override
    public void onClick(View view, int position) {
        //Clear Album options
        clearAlbumOptions();

        //In multi-selection mode (after a longPress), toggle the item in the selection
        if (longClicked) {
            // In selection mode each tap plays the opening animation on the selection button
            // again, so the user sees the selection change.
            isFabOpen = true;
            multipleSelectionView.startAnimation(openFAB);
            if (!mAdapter.isSelected(position)) {
                // Adds a row not yet selected, both to the selection and to the adapter's
                // highlight, then shows the new count.
                selectionItems.add(position);
                toggleSelection(position);
                selectedCount.setText("Items selected " + selectionItems.size());
            } else {
                // Removes the entry by its position in selectionItems (found with indexOf), not by
                // the row number. With selection [4, 7], tapping row 7 gives indexOf 1, leaving
                // [4].
                selectionItems.remove(selectionItems.indexOf(position));
                toggleSelection(position);
                selectedCount.setText("Items selected " + selectionItems.size());
                // Removing the last selected row ends selection mode and hides the multiple bar.
                if (selectionItems.size() == 0) {
                    mAdapter.clearSelection();
                    clearMultipleOptions();
                }
            }
        }
        //if view is already selected, then toggle the Deselection
        else if (mAdapter.isSelected(position)) {
            // In normal mode, tapping the highlighted row again removes the highlight and closes
            // the single-track bar.
            toggleSelection(position);
            clearTrackOptions();
        } else if (mAdapter.getSongId() == playingSongId) {
            // Yellow icons mark the bar as controlling the current song, and play or pause is
            // shown according to playing.
            singlePlay.setImageResource(R.drawable.ic_play_circle_outline_yellow_36dp);
            singlePause.setImageResource(R.drawable.ic_pause_circle_outline_yellow_36dp);
            mAdapter.clearSelection();
            toggleSelection(position);
            if (playing) {
                singlePlay.setVisibility(View.INVISIBLE);
                singlePause.setVisibility(View.VISIBLE);
            } else {
                singlePlay.setVisibility(View.VISIBLE);
                singlePause.setVisibility(View.INVISIBLE);
            }
            newClickedPosition = position;
            // The current-song bar slides out, and the options bar is placed below its resting
            // spot and then animated to 0, so it slides up.
            currentSongLayout.animate().translationY(currentSongLayout.getHeight());
            optionsLayout.animate()
                    .translationY(optionsLayout.getHeight());
            optionsLayout.setVisibility(View.VISIBLE);
            optionsLayout.animate().translationY(0);
            // Tells the Play button to toggle the current playback instead of sending PLAY_THIS.
            alreadyPlaying = true;
            getTempSongDetails();
        } else {
            // For any other track the icons are white and Play is always shown, because pressing
            // it will start this track from the beginning.
            singlePlay.setImageResource(R.drawable.ic_play_circle_outline_white_36dp);
            singlePause.setImageResource(R.drawable.ic_pause_circle_outline_white_36dp);
            mAdapter.clearSelection();
            toggleSelection(position);
            newClickedPosition = position;
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            currentSongLayout.animate().translationY(currentSongLayout.getHeight());
            optionsLayout.animate()
                    .translationY(optionsLayout.getHeight());
            optionsLayout.setVisibility(View.VISIBLE);
            optionsLayout.animate().translationY(0);
            alreadyPlaying = false;
            getTempSongDetails();
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        // Only the first long press enters selection mode. Later long presses are ignored while
        // longClicked is true, and rows are then added with normal taps.
        if (!longClicked) {
            isFabOpen = true;
            multipleSelectionView.setEnabled(true);
            multipleSelectionView.startAnimation(openFAB);
            // Both other bars are closed first, so only the multiple bar is showing once selection
            // mode starts.
            clearAlbumOptions();
            clearTrackOptions();
            selectionItems.add(position);
            toggleSelection(position);
            currentSongLayout.animate().translationY(currentSongLayout.getHeight());
            multipleOptionsLayout.animate()
                    .translationY(multipleOptionsLayout.getHeight());
            multipleOptionsLayout.setVisibility(View.VISIBLE);
            multipleOptionsLayout.animate().translationY(0);
            itemCountStatus.setVisibility(View.VISIBLE);
            selectedCount.setText("Items selected " + selectionItems.size());
            longClicked = true;
        }
        // Returning true marks the long press as handled, so no tap follows it.
        return true;
    }

    /**
     * Toggle selection of items based on click listener
     *
     * @param position - Integer value of the selected position.
     */
    private void toggleSelection(int position) {
        // A negative position clears every highlight. That case happens when getIndexById cannot
        // find the song id and returns -1.
        if (position > -1) {
            mAdapter.toggleSelection(position);
            mAdapter.getSelectedItemCount();
        } else {
            mAdapter.clearSelection();
        }
    }

    private void prepareSongData() {
        Model_Metadata p = null;
        ArrayList<Model_Metadata> tempList = new ArrayList<>();
        // The iterator drops unplayed tracks from the list as it goes. The played ones are copied
        // to tempList, which then replaces the list.
        for (Iterator<Model_Metadata> iterator = songModelList.iterator(); iterator.hasNext(); ) {
            p = iterator.next();
            if (p.getPlayCount() == 0) {
                iterator.remove();
            } else {
                tempList.add(p);
            }
        }
        songModelList = new ArrayList<>(tempList);
        // After sorting by play count the list is cut to its first 20 entries. With 35 played
        // tracks only the first 20 are kept, and the subList is copied so the new list does not
        // depend on the longer one.
        Collections.sort(songModelList, Model_Metadata.playCountComparator);
        if (songModelList.size() > 20)
            songModelList = new ArrayList<>(songModelList.subList(0, 20));
        Log.e("SONG_MODEL_LIST_SIZE", "" + songModelList);
        // Rows are numbered from 1, and the play count gets a "+" suffix, in the same format
        // addNewData uses.
        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(songModelList.get(i).getSongTitle(), (i + 1), songModelList.get(i).getSongId(), songModelList.get(i).getDuration(), songModelList.get(i).getPlayCount() + "+"));
        }
        mAdapter.notifyDataSetChanged();
        // The adapter gets vibrantColor here, before updateViews runs in onCreate and assigns that
        // field.
        mAdapter.setVibrantColor(vibrantColor);
    }

    private int checkMood() {
        int mood = -1;
        // Concatenating with "" turns a null mood into the text "null", so the switch gets a
        // non-null value. Any mood not in the cases gives -1, which opens the mood dialog with no
        // choice checked.
        switch ("" + songModelList.get(newClickedPosition).getMood()) {
            // The case order must match the label order in moodDialogCreator, because the result
            // is passed as the index of the preselected row.
            case "HAPPY":
                mood = 0;
                break;
            case "SAD":
                mood = 1;
                break;
            case "FUNNY":
                mood = 2;
                break;
            case "ROMANTIC":
                mood = 3;
                break;
            case "ENTHUSIASTIC":
                mood = 4;
                break;
            case "CALM":
                mood = 5;
                break;
        }
        return mood;
    }

    private int checkTheme() {
        int theme = -1;
        // Works like checkMood but reads the event field. The indexes match the label order in
        // themeDialogCreator.
        switch ("" + songModelList.get(newClickedPosition).getEvent()) {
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
        }
        return theme;
    }

    private void categoriseViews() {
        // Options 0 to 4 group the listed tracks by album, artist, composer, genre or year in a
        // three-column grid, and option 5 goes back to the plain list.
        CharSequence colors[] = new CharSequence[]{"Albums", "Artists", "Composer", "Genre", "Year", "Default tracks"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("CATEGORISE AS");
        builder.setItems(colors, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<NewFolderGridData> dataArray;
                switch (which) {
                    case 0:
                        // If the list itself had been opened for this category, regrouping by it
                        // would be pointless, so this option only switches back to the list. With
                        // the FREQUENTS action this check is never true.
                        if (!action.equals("ALBUM")) {
                            HashSet<String> albumsHash = new HashSet<>();
                            dataArray = new ArrayList<>();
                            for (int i = 0; i < songModelList.size(); i++) {
                                if (songModelList.get(i).getAlbum() != null) {
                                    // HashSet.add returns false for a value already seen, so each
                                    // album gets one tile, using the id and color of the first
                                    // track that has it. Null albums are skipped, but blank ones
                                    // form their own group.
                                    boolean isAdded = albumsHash.add(songModelList.get(i).getAlbum());
                                    if (isAdded) {
                                        NewFolderGridData folderGridData = new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getAlbum());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        dataArray.add(folderGridData);
                                    }
                                }
                            }
                            if (dataArray.size() > 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Albums adapter = new GridAdapter_Albums(getApplicationContext(), dataArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);
                                // The spacing decoration is added only the first time the grid
                                // gets an adapter. Without this check, each regrouping would add
                                // another decoration and the spacing would grow.
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                // The count label shows the number of groups, for example "4
                                // albums". tempSongsCountText is used to restore the track count
                                // later.
                                if (dataArray.size() == 1)
                                    songsCount.setText("Single album");
                                else
                                    songsCount.setText(dataArray.size() + " albums");
                            } else {
                                showSnackBar("List is not associated with any album");
                            }
                        } else {
                            // The list is shown again only if the grid is the view on screen.
                            // Otherwise the user is told nothing changed.
                            if (recyclerView.getVisibility() == View.INVISIBLE) {
                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                showSnackBar("List already categorised by album");
                            }
                        }
                        break;
                    case 1:
                        if (!action.equals("ARTIST")) {
                            HashSet<String> artistsHash = new HashSet<>();
                            dataArray = new ArrayList<>();
                            for (int i = 0; i < songModelList.size(); i++) {
                                if (songModelList.get(i).getArtist() != null) {
                                    // Each artist gets one tile in the same way, keyed by the
                                    // artist name and taking the first matching track's id and
                                    // color.
                                    boolean isAdded = artistsHash.add(songModelList.get(i).getArtist());
                                    if (isAdded) {
                                        NewFolderGridData folderGridData = new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getArtist());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        dataArray.add(folderGridData);
                                    }
                                }
                            }
                            if (dataArray.size() > 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Artists adapter = new GridAdapter_Artists(getApplicationContext(), dataArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                if (dataArray.size() == 1)
                                    songsCount.setText("Single artist");
                                else
                                    songsCount.setText(dataArray.size() + " artists");
                            } else
                                showSnackBar("List is not associated with any artists");
                        } else {
                            if (recyclerView.getVisibility() == View.INVISIBLE) {
                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else
                                showSnackBar("List already categorised by artst");
                        }
                        break;
                    case 2:
                        if (!action.equals("COMPOSER")) {
                            HashSet<String> composersHash = new HashSet<>();
                            dataArray = new ArrayList<>();
                            for (int i = 0; i < songModelList.size(); i++) {
                                if (songModelList.get(i).getComposer() != null) {
                                    // Composers are grouped with the same HashSet rule. Tracks
                                    // with a null composer are left out of the grid.
                                    boolean isAdded = composersHash.add(songModelList.get(i).getComposer());
                                    if (isAdded) {
                                        NewFolderGridData folderGridData = new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getComposer());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        dataArray.add(folderGridData);
                                    }
                                }
                            }
                            if (dataArray.size() > 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Composers adapter = new GridAdapter_Composers(getApplicationContext(), dataArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                if (dataArray.size() == 1)
                                    songsCount.setText("Single composer");
                                else
                                    songsCount.setText(dataArray.size() + " composers");
                            } else {
                                showSnackBar("List is not associated with any composers");
                            }
                        } else {
                            if (recyclerView.getVisibility() == View.INVISIBLE) {
                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                showSnackBar("List already categorised by composer");
                            }
                        }
                        break;
                    case 3:
                        if (!action.equals("GENRE")) {
                            HashSet<String> genreHash = new HashSet<>();
                            dataArray = new ArrayList<>();
                            for (int i = 0; i < songModelList.size(); i++) {
                                if (songModelList.get(i).getGenre() != null) {
                                    // Genres are grouped in the same way, and the grid adapter is
                                    // a genre-specific class.
                                    boolean isAdded = genreHash.add(songModelList.get(i).getGenre());
                                    if (isAdded) {
                                        NewFolderGridData folderGridData = new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getGenre());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        dataArray.add(folderGridData);
                                    }
                                }
                            }
                            if (dataArray.size() > 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Genre adapter = new GridAdapter_Genre(getApplicationContext(), dataArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                if (dataArray.size() == 1)
                                    songsCount.setText("Single genre");
                                else
                                    songsCount.setText(dataArray.size() + " genres");
                            } else {
                                showSnackBar("List is not associated with any genres");
                            }
                        } else {
                            if (recyclerView.getVisibility() == View.INVISIBLE) {
                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                showSnackBar("List already categorised by genre");
                            }
                        }
                        break;
                    case 4:
                        if (!action.equals("YEAR")) {
                            HashSet<String> yearHash = new HashSet<>();
                            dataArray = new ArrayList<>();
                            for (int i = 0; i < songModelList.size(); i++) {
                                if (songModelList.get(i).getYear() != null) {
                                    // Years are grouped in the same way. After a year sort, blank
                                    // years carry the sort filler and appear under it as a group.
                                    boolean isAdded = yearHash.add(songModelList.get(i).getYear());
                                    if (isAdded) {
                                        NewFolderGridData folderGridData = new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getYear());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        dataArray.add(folderGridData);
                                    }
                                }
                            }
                            if (dataArray.size() > 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Years adapter = new GridAdapter_Years(getApplicationContext(), dataArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                if (dataArray.size() == 1)
                                    songsCount.setText("Single year");
                                else
                                    songsCount.setText(dataArray.size() + " years");
                            } else {
                                showSnackBar("List is not associated with any years");
                            }
                        } else {
                            if (recyclerView.getVisibility() == View.INVISIBLE) {
                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                showSnackBar("List already categorised by year");
                            }
                        }
                        break;
                    case 5:
                        // Always restores the plain list and the saved track count, whichever view
                        // was showing.
                        songsCount.setText(tempSongsCountText);
                        gridRecyclerView.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                categoriseAs.setImageResource(R.drawable.ic_view_module_white_18dp);
            }
        });
        // Dismiss follows any choice as well as Cancel, so the categorise icon always returns to
        // white.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                categoriseAs.setImageResource(R.drawable.ic_view_module_white_18dp);
            }
        });
    }

    /**
     * Playlists store their tracks in a blob string of entries like "|15|,". The dialog pre-checks
     * every playlist whose blob holds the track, adds the track to newly checked ones and removes
     * it from pre-checked ones the user unchecks.
     */
    private void playlistDialogCreator() {
        final ArrayList<Integer> selectedItems = new ArrayList<>();
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        final ArrayList<String> itemStatus = new ArrayList<>();
        repo.closeDB();

        if (modelNames.size() > 0 && modelNames != null) {
            List<String> playlistNames = new ArrayList<>();
            final boolean checkedItems[] = new boolean[modelNames.size()];
            // The surrounding bars stop a partial match on ids: "|1|" does not match inside
            // "|12|", because the character after 1 differs.
            String checkSongId = "|" + songModelList.get(newClickedPosition).getSongId() + "|";

            for (int i = 0; i < modelNames.size(); i++) {
                playlistNames.add(modelNames.get(i).getPlaylistName());
                // For example, a blob "|3|,|15|," with track id 15 contains "|15|", so that
                // playlist opens checked and its status is CHECKED.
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
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // selectedItems collects the rows checked during this dialog, and
                        // unchecking a row takes it out again.
                        selectedItems.add(which);
                    } else if (selectedItems.contains(which)) {
                        selectedItems.remove(Integer.valueOf(which));
                    }
                    // Marks a playlist CHANGED only when it held the track at the start and the
                    // user unchecked it. Only these playlists are edited in the removal loop
                    // below.
                    if (isChecked == false && itemStatus.get(which).equals("CHECKED")) {
                        itemStatus.set(which, "CHANGED");
                        Log.e("status changed value", itemStatus.get(which));
                    }
                }
            });

            String positiveText = getString(android.R.string.ok);
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Adding item to new Playlist
                            if (selectedItems.size() > 0) {
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    Log.e("PLAYLIST_ID", "" + selectedItems.get(i));
                                    Log.e("OLD_BLOB", modelNames.get(selectedItems.get(i)).getPlaylistBlob());
                                    String oldBlob = modelNames.get(selectedItems.get(i)).getPlaylistBlob();
                                    // Appends the entry to the old blob, for example "|3|," with
                                    // id 15 gives "|3|,|15|,".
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
                                if (selectedItems.size() == 1)
                                    showSnackBar("Playlist updated");
                                else
                                    showSnackBar("Playlists updated");
                            }
                            // Removing item from unchecked playlist
                            for (int i = 0; i < itemStatus.size(); i++) {
                                // Removal replaces "|id|" with an empty string, leaving its comma
                                // behind: "|3|,|15|," with id 15 becomes "|3|,,". The updated blob
                                // is saved under the same playlist name.
                                if (itemStatus.get(i).equals("CHANGED")) {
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
                    }
            );

            String negativeText = getString(android.R.string.cancel);
            builder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            clearTrackOptions();
                        }
                    }
            );

            String neutralText = "CREATE NEW";
            builder.setNeutralButton(neutralText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Creating a playlist from here does not add the track to it. The new
                            // playlist only gets its name.
                            createNewPlaylist();
                        }
                    }
            );

            builder.show();
        } else {
            // When no playlist exists yet, the create dialog opens instead of an empty picker.
            createNewPlaylist();
        }
    }

    private void createNewPlaylist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.playlist_layout, null);
        builder.setView(dialogView);
        final EditText editText = (EditText) dialogView.findViewById(R.id.playlist_title);
        builder.setTitle("CREATE PLAYLIST");

        String positiveText = "CREATE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty title is refused with a message. Any other text is stored as
                        // the name of a new playlist row.
                        if (!editText.getText().toString().equals("")) {
                            Model_Playlist playlist = new Model_Playlist();
                            playlist.setPlaylistName(editText.getText().toString());
                            repo.insertNewPlaylist(playlist);
                            repo.closeDB();
                        } else {
                            showSnackBar("Playlist title invalid");
                        }
                    }
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
        );

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void moodDialogCreator() {
        // The label order must match the indexes from checkMood. On OK the chosen label is
        // uppercased, for example "Romantic" to "ROMANTIC", which is the form checkMood compares.
        CharSequence colors[] = new CharSequence[]{"Happy", "Sad", "Funny", "Romantic", "Enthusiastic", "Calm"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET MOOD");
        // -1 (mood unknown or unset) opens the dialog with no row checked.
        int mood = checkMood();
        builder.setSingleChoiceItems(colors, mood, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        // With no row checked, OK just closes the track bar without writing
                        // anything.
                        if (lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            // The model is updated along with the database, so reopening this
                            // dialog shows the new mood preselected.
                            songModelList.get(newClickedPosition).setMood(checkedItem.toString().toUpperCase());
                            repo.setMood(songModelList.get(newClickedPosition).getSongId(), checkedItem.toString().toUpperCase());
                            showSnackBar("Mood set to " + checkedItem.toString());
                            repo.closeDB();
                        }
                        clearTrackOptions();
                    }
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                }
        );

        builder.show();
    }

    private void themeDialogCreator() {
        // The theme labels follow checkTheme's index order and are stored uppercased in the event
        // field.
        CharSequence colors[] = new CharSequence[]{"Office", "Gym", "Drive", "Devotion", "Party", "Restaurant"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET THEME");
        int theme = checkTheme();
        builder.setSingleChoiceItems(colors, theme, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        if (lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            Log.e("<<<<<>>>>>>>>", checkedItem.toString().toUpperCase());
                            // The theme is saved through the event field and setEvent, the same
                            // field checkTheme reads.
                            songModelList.get(newClickedPosition).setEvent(checkedItem.toString().toUpperCase());
                            repo.setEvent(songModelList.get(newClickedPosition).getSongId(), checkedItem.toString().toUpperCase());
                            showSnackBar("Theme set to " + checkedItem.toString());
                            repo.closeDB();
                        }
                        clearTrackOptions();
                    }
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                }
        );

        builder.show();
    }

    private void albumThemeDialogCreator() {
        CharSequence colors[] = new CharSequence[]{"Office", "Gym", "Drive", "Devotion", "Party", "Restaurant"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET THEME");
        // In selection mode the preselected theme comes from the selected rows, and otherwise from
        // the whole list. It is set only when all of those rows share one theme.
        int theme;
        if (longClicked)
            theme = checkSelectedItemsTheme();
        else
            theme = checkAlbumTheme();
        builder.setSingleChoiceItems(colors, theme, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        String positiveText = "SET";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        if (lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            Log.e("<<<<<>>>>>>>>", checkedItem.toString().toUpperCase());
                            // longClicked decides the target when SET is pressed: the selected
                            // rows if it is set, and every listed track otherwise.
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
                            // Both bars are cleared, because this dialog can be reached from the
                            // list bar or from the multiple bar.
                            clearAlbumOptions();
                            clearMultipleOptions();
                        }
                    }
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );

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
        // Cancel, outside taps and SET all end in dismiss, so the album and multiple bars are
        // always reset when the dialog closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearAlbumOptions();
                clearMultipleOptions();
            }
        });
    }

    /**
     * Returns a theme index only when every listed track has the same event. For example, [GYM,
     * GYM] gives 1, while [GYM, PARTY] becomes "N" and gives -1. An empty list also falls to "N".
     */
    private int checkAlbumTheme() {
        int theme = -1;
        HashSet<String> themeHashSet = new HashSet<>();
        for (int i = 0; i < songModelList.size(); i++)
            themeHashSet.add(songModelList.get(i).getEvent());
        String albumTheme;
        if (themeHashSet.size() == 1) {
            ArrayList<String> tempList = new ArrayList<>(themeHashSet);
            albumTheme = tempList.get(0);
        } else
            albumTheme = "N";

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
            // "N" is also the value the remove-preferences actions store for no theme, and both
            // map to -1.
            case "N":
                theme = -1;
                break;
        }
        return theme;
    }

    /**
     * Uses the same rule as checkAlbumTheme, over the rows in selectionItems.
     */
    private int checkSelectedItemsTheme() {
        int theme = -1;
        HashSet<String> themeHashSet = new HashSet<>();
        for (int i = 0; i < selectionItems.size(); i++)
            themeHashSet.add(songModelList.get(selectionItems.get(i)).getEvent());
        String albumTheme;
        if (themeHashSet.size() == 1) {
            ArrayList<String> tempList = new ArrayList<>(themeHashSet);
            albumTheme = tempList.get(0);
        } else
            albumTheme = "N";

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

    private void albumMoodDialogCreator() {
        CharSequence colors[] = new CharSequence[]{"Happy", "Sad", "Funny", "Romantic", "Enthusiastic", "Calm"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET MOOD");
        // The preselected mood follows the same rule as the theme dialog: it is read from the
        // selection in selection mode and from the whole list otherwise.
        int mood;
        if (longClicked)
            mood = checkSelectedItemsMood();
        else
            mood = checkAlbumMood();
        builder.setSingleChoiceItems(colors, mood, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        String positiveText = "SET";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        if (lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            // Writes the uppercased label to every target track, both in the model
                            // and in the database, and closes the database once after the loop.
                            if (longClicked) {
                                for (int i = 0; i < selectionItems.size(); i++) {
                                    songModelList.get(selectionItems.get(i)).setMood(checkedItem.toString().toUpperCase());
                                    repo.setMood(songModelList.get(selectionItems.get(i)).getSongId(), checkedItem.toString().toUpperCase());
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
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );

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

    /**
     * Gives a mood index only when all tracks share one mood. Mixed moods or an empty list give
     * "N", which matches no case and leaves -1.
     */
    private int checkAlbumMood() {
        int moodValue = -1;
        HashSet<String> moodHashSet = new HashSet<>();
        for (int i = 0; i < songModelList.size(); i++)
            moodHashSet.add(songModelList.get(i).getMood());
        String albumMood;
        if (moodHashSet.size() == 1) {
            ArrayList<String> tempList = new ArrayList<>(moodHashSet);
            albumMood = tempList.get(0);
        } else
            albumMood = "N";
        switch (albumMood) {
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
        }
        return moodValue;
    }

    /**
     * Uses the same rule as checkAlbumMood, limited to the selected rows.
     */
    private int checkSelectedItemsMood() {
        int moodValue = -1;
        HashSet<String> moodHashSet = new HashSet<>();
        for (int i = 0; i < selectionItems.size(); i++)
            moodHashSet.add(songModelList.get(selectionItems.get(i)).getMood());
        String albumMood;
        if (moodHashSet.size() == 1) {
            ArrayList<String> tempList = new ArrayList<>(moodHashSet);
            albumMood = tempList.get(0);
        } else
            albumMood = "N";
        switch (albumMood) {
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
        }
        return moodValue;
    }

    /**
     * Adds the selected tracks, or the whole list, to the one playlist tapped. Unlike the
     * single-track dialog it does not look at existing membership; it only appends entries.
     */
    private void playlistAlbumAddDialog() {
        List<String> playlistNames = new ArrayList<>();
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();
        if (modelNames.size() > 0) {
            for (int i = 0; i < modelNames.size(); i++) {
                playlistNames.add(modelNames.get(i).getPlaylistName());
            }

            CharSequence[] charSequenceItems = playlistNames.toArray(new CharSequence[playlistNames.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle("ADD TO PLAYLIST");
            builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String oldBlob = modelNames.get(which).getPlaylistBlob();
                    if (longClicked) {
                        for (int i = 0; i < selectionItems.size(); i++) {
                            // Each id becomes "|id|," at the end of the blob. For example, "|3|,"
                            // plus ids 7 and 9 gives "|3|,|7|,|9|,".
                            oldBlob = oldBlob + "|" + songModelList.get(selectionItems.get(i)).getSongId() + "|" + ",";
                            Log.e("NEW_BLOB", oldBlob);
                        }
                    } else {
                        for (int i = 0; i < songModelList.size(); i++) {
                            oldBlob = oldBlob + "|" + songModelList.get(i).getSongId() + "|" + ",";
                            Log.e("NEW_BLOB", oldBlob);
                        }
                    }
                    Model_Playlist insert = new Model_Playlist();
                    insert.setPlaylistName(modelNames.get(which).getPlaylistName());
                    insert.setPlaylistBlob(oldBlob);
                    // The updated blob is written once, after all the ids have been appended.
                    repo.updatePlaylistBlob(insert);
                    repo.closeDB();
                    showSnackBar("Items added to " + modelNames.get(which).getPlaylistName());
                    clearAlbumOptions();
                    clearMultipleOptions();
                }
            });

            String negativeText = getString(android.R.string.cancel);
            builder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            String neutralText = "CREATE NEW";
            // This button opens the create-playlist dialog, without adding the tracks to the new
            // playlist.
            builder.setPositiveButton(neutralText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            createNewPlaylist();
                        }
                    }
            );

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
        } else {
            // With no playlists, the create dialog opens directly instead of an empty list.
            createNewPlaylist();
        }
    }

    private void ringtoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET AS RINGTONE");
        builder.setMessage(songModelList.get(newClickedPosition).getSongTitle());

        String positiveText = "SET";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Fills MediaStore columns for the track's file: its path, title, size and
                        // a generic audio MIME type, marked as a ringtone and not as a
                        // notification or alarm sound.
                        String songPath = songModelList.get(newClickedPosition).getSongPath();

                        File ringtoneFile = new File(songPath);

                        ContentValues content = new ContentValues();
                        content.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                        content.put(MediaStore.MediaColumns.TITLE, songModelList.get(newClickedPosition).getSongTitle());
                        content.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
                        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                        content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        content.put(MediaStore.Audio.Media.IS_ALARM, false);
                        content.put(MediaStore.Audio.Media.IS_MUSIC, true);

                        Log.i("TAG", "the absolute path of the file is :" + ringtoneFile.getAbsolutePath());

                        // getContentUriForPath picks the audio content URI matching the file's
                        // location. repo.markAsRingtone then returns the URI of the audio record,
                        // which becomes the default ringtone.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());

                        Uri newUri = repo.markAsRingtone(uri, ringtoneFile.getAbsolutePath(), content);
                        System.out.println("uri==" + uri);

                        Log.i("TAG", "the ringtone uri is :" + newUri);

                        RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext().getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                        showSnackBar("Ringtone changed");
                    }
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                }
        );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void shareSingleFile() {
        String filePath = songModelList.get(newClickedPosition).getSongPath();
        final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        Uri screenshotUri = Uri.fromFile(new File(filePath));
        sharingIntent.setType("audio/mp3");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sharingIntent, "Share audio using"));
    }

    /**
     * Builds one file URI per path: from the selection in selection mode, and from every listed
     * track otherwise. All of them go in a single ACTION_SEND_MULTIPLE intent.
     */
    private void shareMultipleFile() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/mp3");
        ArrayList<String> filesToSend = new ArrayList<>();
        if (longClicked) {
            for (int i = 0; i < selectionItems.size(); i++)
                filesToSend.add(songModelList.get(selectionItems.get(i)).getSongPath());
        } else {
            for (int i = 0; i < songModelList.size(); i++)
                filesToSend.add(songModelList.get(i).getSongPath());
        }
        ArrayList<Uri> files = new ArrayList<>();
        for (String path : filesToSend) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(intent, "Share audio files using"));
        // Selection mode ends after sharing. In list mode the list bar is left as it is.
        if (longClicked)
            clearMultipleOptions();
    }

    private void removeSinglePreferences() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("REMOVE PREFERENCES");
        builder.setMessage(songModelList.get(newClickedPosition).getSongTitle() + " will be removed from queue, favorite and all playlists ?");

        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets favourite and queue to "N" and writes "N" into mood and event, the
                        // value the check methods read as no mood or theme. The model and database
                        // are kept in step.
                        songModelList.get(newClickedPosition).setFavorite("N");
                        songModelList.get(newClickedPosition).setQueued("N");
                        songModelList.get(newClickedPosition).setMood("N");
                        songModelList.get(newClickedPosition).setEvent("N");
                        repo.deleteFavourite(songModelList.get(newClickedPosition).getSongId());
                        repo.removeFromQueue(songModelList.get(newClickedPosition).getSongId());
                        repo.setMood(songModelList.get(newClickedPosition).getSongId(), "N");
                        repo.setEvent(songModelList.get(newClickedPosition).getSongId(), "N");
                        repo.closeDB();
                        // Playlist removal runs after the other updates, while newClickedPosition
                        // still points at the same track.
                        removeFromUserPlaylists();
                        showSnackBar("Track preferences removed");
                        Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                        intent.setAction("QUEUE_MODIFIED");
                        startService(intent);
                    }
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                }
        );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Removes the track at newClickedPosition from every playlist blob that holds it. Each edit
     * replaces "|id|" with an empty string and saves the blob under the same name.
     */
    private void removeFromUserPlaylists() {
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();
        if (modelNames.size() > 0) {
            String checkSongId = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
            for (int i = 0; i < modelNames.size(); i++) {
                if (modelNames.get(i).getPlaylistBlob().contains(checkSongId)) {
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

    private void moveToBin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Blacklist");
        builder.setMessage("To delete permanently or to recover go to Player settings - Manage Blacklist");

        String positiveText = "MOVE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Remove shortcut if selected Songs Title matches any shortcut
                        String removeTitle = songModelList.get(newClickedPosition).getSongTitle();
                        // Both titles are read before the track is removed, because removing it
                        // shifts the list and newClickedPosition would then point at another
                        // track.
                        String bannerRemoveTitle = bannerTitle.getText().toString();

                        // Playlists are cleaned and the track is binned before it leaves
                        // songModelList, because both steps look it up through newClickedPosition.
                        removeFromUserPlaylists();
                        repo.addToBin(songModelList.get(newClickedPosition).getSongId());
                        repo.closeDB();
                        songModelList.remove(newClickedPosition);
                        addNewData();
                        clearMultipleOptions();
                        String bannerText = songsCount.getText().toString();
                        // Puts the new size in place of the leading word of the count text, so "7
                        // tracks" becomes "6 tracks".
                        String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                        bannerText = bannerText.replace(firstWord, "" + songModelList.size());
                        songsCount.setText(bannerText);
                        if (repo.isShortcut(removeTitle))
                            updateShortcutsGrid(removeTitle);
                        // When the last track is binned, the list shortcut is removed too and the
                        // screen finishes.
                        if (songModelList.size() == 0) {
                            if (repo.isShortcut(bannerRemoveTitle))
                                updateShortcutsGrid(bannerRemoveTitle);
                            finish();
                        }
                        showSnackBar("Track moved to bin");
                    }
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                }
        );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void removeAllPreferences() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("REMOVE PREFERENCES");
        builder.setMessage("Tracks will be removed from queue, favorite and all playlists");

        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the preferences of the selected rows in selection mode, and of
                        // every track otherwise. Each track gets "N" for favourite, queue, mood
                        // and event, both in the model and in the database.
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
                        // removeFromUserPlaylistsMultiple uses the same longClicked test, so it
                        // cleans the same set of tracks.
                        removeFromUserPlaylistsMultiple();
                        showSnackBar("Track preferences removed");
                        // clearMultipleOptions ends selection mode after everything above has used
                        // it, and the service is then told the queue changed.
                        clearMultipleOptions();
                        Intent intent = new Intent(Activity_Songs_List_Frequents.this, Services_Media_Controller.class);
                        intent.setAction("QUEUE_MODIFIED");
                        startService(intent);
                    }
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                }
        );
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
                        // Remove shortcut if selected Songs Title matches any shortcut
                        String removeTitle = bannerTitle.getText().toString();
                        if (longClicked) {
                            // A track shortcut is removed only when exactly one row is selected,
                            // and it is matched by that track's title.
                            if (selectionItems.size() == 1) {
                                String removeSongTitle = songModelList.get(selectionItems.get(0)).getSongTitle();
                                if (repo.isShortcut(removeSongTitle))
                                    updateShortcutsGrid(removeSongTitle);
                            }
                            for (int i = 0; i < selectionItems.size(); i++) {
                                repo.addToBin(songModelList.get(selectionItems.get(i)).getSongId());
                                repo.closeDB();
                            }

                            // Playlists are cleaned while selectionItems still indexes the tracks,
                            // before any of them are removed from the list.
                            removeFromUserPlaylistsMultiple();
                            // Removes from the highest index down, so earlier removals never shift
                            // the later ones. For selection [2, 5], row 5 goes first and row 2
                            // still points at the right track.
                            Collections.sort(selectionItems, Collections.<Integer>reverseOrder());
                            // The loop variable is an int, so List.remove(int) removes by index
                            // rather than by value.
                            for (int i : selectionItems) {
                                songModelList.remove(i);
                            }
                            mAdapter.clearData();
                            for (int i = 0; i < songModelList.size(); i++) {
                                songData.add(new SongData(songModelList.get(i).getSongTitle(), (i + 1), songModelList.get(i).getSongId(), songModelList.get(i).getDuration()));
                            }
                            mAdapter.addData(songData);

                            // Uses the same leading-word swap as moveToBin, for example "7 tracks"
                            // to "5 tracks" after binning two.
                            String bannerText = songsCount.getText().toString();
                            String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                            bannerText = bannerText.replace(firstWord, "" + songModelList.size());
                            songsCount.setText(bannerText);
                            clearMultipleOptions();
                        } else {
                            // In list mode every track goes to the bin, and the playlists are
                            // cleaned before songModelList is replaced with an empty list.
                            for (int i = 0; i < songModelList.size(); i++) {
                                repo.addToBin(songModelList.get(i).getSongId());
                                repo.closeDB();
                            }
                            mAdapter.clearData();
                            removeFromUserPlaylistsMultiple();
                            songModelList = new ArrayList<>();
                            songsCount.setText("Empty list");
                        }
                        // The list shortcut is keyed by the banner text and is removed in both
                        // modes. The screen then finishes if no tracks remain.
                        if (repo.isShortcut(removeTitle))
                            updateShortcutsGrid(removeTitle);
                        if (songModelList.size() == 0)
                            finish();
                        showSnackBar("Tracks moved to bin");
                    }
                }
        );

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearTrackOptions();
                    }
                }
        );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Removes the target tracks (the selection in selection mode, and the whole list otherwise)
     * from every playlist blob. It must run before those tracks are removed from songModelList.
     */
    private void removeFromUserPlaylistsMultiple() {
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();
        if (modelNames.size() > 0) {
            String checkSongId;
            if (longClicked) {
                for (int j = 0; j < selectionItems.size(); j++) {
                    checkSongId = "|" + songModelList.get(selectionItems.get(j)).getSongId() + "|";
                    for (int i = 0; i < modelNames.size(); i++) {
                        if (modelNames.get(i).getPlaylistBlob().contains(checkSongId)) {
                            String newBlob = modelNames.get(i).getPlaylistBlob().replace(checkSongId, "");
                            Model_Playlist insert = new Model_Playlist();
                            insert.setPlaylistName(modelNames.get(i).getPlaylistName());
                            insert.setPlaylistBlob(newBlob);
                            repo.updatePlaylistBlob(insert);
                            repo.closeDB();
                            // The edited playlist is put back into modelNames, so the next track's
                            // removal starts from the already-edited blob. Otherwise a later write
                            // would restore an earlier removed id.
                            modelNames.set(i, insert);
                        }
                    }
                }
            } else {
                for (int j = 0; j < songModelList.size(); j++) {
                    checkSongId = "|" + songModelList.get(j).getSongId() + "|";
                    for (int i = 0; i < modelNames.size(); i++) {
                        if (modelNames.get(i).getPlaylistBlob().contains(checkSongId)) {
                            String newBlob = modelNames.get(i).getPlaylistBlob().replace(checkSongId, "");
                            Model_Playlist insert = new Model_Playlist();
                            insert.setPlaylistName(modelNames.get(i).getPlaylistName());
                            insert.setPlaylistBlob(newBlob);
                            repo.updatePlaylistBlob(insert);
                            repo.closeDB();
                            modelNames.set(i, insert);
                        }
                    }
                }
            }
        }
    }

    public void addTextListener() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // Filters on every keystroke with a case-insensitive substring match on titles.
                // For example, "love" matches "Lovely Day", and an empty query matches every
                // track.
                String s = query.toString().toLowerCase();
                ArrayList<RightDrawerData> filteredList = new ArrayList<>();
                for (int i = 0; i < songModelList.size(); i++) {
                    final String text = songModelList.get(i).getSongTitle().toLowerCase();
                    if (text.contains(s)) {
                        filteredList.add(new RightDrawerData(songModelList.get(i).getSongTitle(), songModelList.get(i).getSongId()));
                    }
                }
                searchListView.setLayoutManager(new LinearLayoutManager(Activity_Songs_List_Frequents.this));
                // A new adapter and click listener are created for each change of the query, so
                // results always reflect the current songModelList order.
                searchAdapter = new Adapter_RecyclerView_SearchSongs(filteredList, getApplicationContext());
                searchListView.setAdapter(searchAdapter);

                ItemClickListenerSearchSongs clickListenerSearch = new ItemClickListenerSearchSongs() {
                    @Override
                    public void onClickItemSearch(View view, int position) {
                        // position holds the song id of the clicked search result
                        int toggle = getIndexById(position);
                        // A track not yet selected is highlighted, added to the selection and
                        // confirmed, and the overlay then closes. Picking a track already selected
                        // only shows a message.
                        if (!mAdapter.isSelected(toggle)) {
                            toggleSelection(toggle);
                            selectionItems.add(toggle);
                            selectedCount.setText("Items selected " + selectionItems.size());
                            searchLayout.setVisibility(View.INVISIBLE);
                            showSnackBar(songModelList.get(toggle).getSongTitle() + " selected");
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
        });
    }

    /**
     * Hides the keyboard using the search field's window token, which works whether or not the
     * field has focus.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    /**
     * Toggles the soft keyboard with flags chosen by whether the input method is active, so it
     * shows when the search overlay opens.
     */
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        else
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Linear search for a song id. It returns the track's position in the current order (after any
     * sort or removal), or -1 when the id is not listed.
     */
    public int getIndexById(int id) {
        for (Model_Metadata model : songModelList) {
            if (model.getSongId() == id) {
                return songModelList.indexOf(model);
            }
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
        // Unregisters after the superclass call, so the bus stops calling methods on the destroyed
        // activity.
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CurrentBarPositionMessage event) {
        // Negative values from the service are ignored, and valid ones move the seek bar to the
        // current play position.
        if (event.getValue() > -1)
            seekBar.setProgress(event.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxBarPositionMessage event) {
        // A new maximum (a new track's length) resets progress to 0 before setting the new range.
        if (event.getValue() > -1) {
            seekBar.setProgress(0);
            seekBar.setMax(event.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ContinuePlayMessage event) {
        // Playback started or resumed: the bar shows Pause, and the title takes the accent color.
        if (event.isValue()) {
            singlePlay.setVisibility(View.INVISIBLE);
            singlePause.setVisibility(View.VISIBLE);
            currentSongTitle.setTextColor(vibrantColor);
            playing = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationPauseMessage event) {
        // Playback paused from outside the screen: the bar shows Play, and the title goes back to
        // white.
        if (event.isValue()) {
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            playing = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.FileIndexMessage event) {
        // The service sends the new song's id, not a list index. updateCurrentSongDetails stores
        // it in playingSongId and shows the title.
        if (event.getValue() > -1) {
            updateCurrentSongDetails(event.getValue());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the search overlay first if it is open, and a second Back press leaves the
        // screen with the slide transition.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            closeKeyboard();
            searchLayout.setVisibility(View.INVISIBLE);
        } else {
            finish();
            overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
        }
    }

    /**
     * Shows an information dialog whose OK button only closes it.
     */
    private void updateFeature() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("UPDATE");
        builder.setMessage("This feature is hidden in test version!");

        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        builder.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ClearSelectionMessage event) {
        // Lets other components close the single-track bar through the bus.
        if (event.isValue()) {
            clearTrackOptions();
        }
    }

    /**
     * The message is stored before performClick, because the click handler reads snackBarMessage
     * when it runs.
     */
    private void showSnackBar(String message) {
        snackBarMessage = message;
        snackBarView.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage event) {
        // Shows snack bar text sent by other components, using the same anchor view as the
        // messages raised on this screen.
        showSnackBar(event.getValue());
    }
}
