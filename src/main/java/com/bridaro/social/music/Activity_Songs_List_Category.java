/*
 * Shows the songs of one category, chosen by the launching Intent's action (album, artist,
 * composer, genre, year, folder, mood, event or a user playlist), and lets the user act on one
 * track, on a long-press selection, or on the whole list. onCreate loads Model_Metadata objects
 * from Song_Repo_Helper into songModelList, mirrors them as SongData rows in mAdapter, and wires
 * every button. Edits go to the repo and to the in-memory models together, and playback and queue
 * changes are sent to Services_Media_Controller as Intent actions. Progress, play state and snack
 * bar text come back as bus messages handled on the main thread.
 */
package com.bridaro.social.music;

import android.content.ContentValues;
import android.content.Context;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Song list screen for a category: views, adapters, selection state
 * and playback flags.
 */
public class Activity_Songs_List_Category extends AppCompatActivity implements ItemClickListener {

    /**
     * Three bottom bars share one slot: optionsLayout for a single tapped track,
     * multipleOptionsLayout for a long-press selection and albumOptionsLayout for the whole list.
     * Each is shown by animating translationY to 0 and hidden by translating it down by its own
     * height, while currentSongLayout moves the opposite way, so normally only one bar is on
     * screen at a time.
     */
    private LinearLayout optionsLayout;
    private LinearLayout multipleOptionsLayout;
    private LinearLayout albumOptionsLayout;
    /**
     * Played on multipleSelectionView when multi-select starts (openFAB) and ends (closeFAB);
     * isFabOpen records which one ran last so closeFAB is not replayed on a button that is already
     * closed.
     */
    private Animation openFAB;
    private Animation closeFAB;

    /**
     * Rows for mAdapter, one per song in songModelList order; each SongData holds the title, a
     * 1-based display number, the song id and the duration. prepareSongData and addNewData both
     * append to it, and addNewData starts its rebuild with mAdapter.clearData.
     */
    private ArrayList<SongData> songData = new ArrayList<>();
    // Stores selected items position numbers
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    /**
     * The category's songs. Positions in this list, adapter row positions, newClickedPosition and
     * the entries of selectionItems all refer to the same index, so after any sort, removal or
     * reload the rows must be rebuilt with addNewData or prepareSongData before those positions
     * are used again.
     */
    private ArrayList<Model_Metadata> songModelList;
    private ArrayList<Model_Metadata> sortedSongModelList = new ArrayList<>();
    /**
     * Adapter for the track list; it also holds row highlighting (toggleSelection, clearSelection,
     * isSelected), which the click handlers keep in step with selectionItems and
     * newClickedPosition.
     */
    private Adapter_RecyclerView_Songs_Category mAdapter;
    /**
     * Recreated on every keystroke in the search box, each time with a fresh click listener whose
     * behaviour depends on isAddToPlaylist at that moment.
     */
    private Adapter_RecyclerView_SearchSongs searchAdapter;
    /**
     * Data access for songs, playlists, shortcuts, queue, favourites and the bin; most calls in
     * this class are followed by closeDB, including once per song inside loops.
     */
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    /**
     * Supplies the banner artwork, either from the first song's file or a poster image when the
     * file yields none.
     */
    private MetaData metaData = new MetaData(this);

    /**
     * recyclerView lists the tracks; gridRecyclerView shows the grouping tiles built by
     * categoriseViews, which swaps the visibility of the two.
     */
    private RecyclerView recyclerView;
    private RecyclerView gridRecyclerView;

    private ImageView snackBarView;
    private ImageView categoryBackground;
    private ImageView categoryBg;
    /**
     * Text for the next snack bar; showSnackBar sets it and then clicks snackBarView, whose
     * listener reads it.
     */
    private String snackBarMessage = " ";
    private Bitmap bitmapImage;
    /**
     * Accent colour for the category: the first song's stored vibrant colour, or a random palette
     * colour from getMatColor when no artwork is found. It tints the play button and seek bar, is
     * passed to mAdapter, and colours the now-playing title while playback runs.
     */
    private int vibrantColor;

    private SeekBar seekBar;
    private TextView songsCount;
    private TextView currentSongTitle;
    private TextView bannerTitle;
    private TextView selectedCount;
    private TextView selectedTitle;
    /**
     * Banner count text saved right after a category loads, e.g. "12 tracks in this album";
     * categoriseViews writes it back when it returns from a grid to the track list. The USER
     * branch of onCreate does not set it.
     */
    private String tempSongsCountText;
    /**
     * Only for USER playlists: the stored blob of song ids, each written as |id| followed by a
     * comma, e.g. "|12|,|40|,". It is kept in step with the repo after each add or removal, so
     * getIdFromBlob can rebuild the id list without reading the playlist again.
     */
    private String thisPlaylistBlob;

    private RelativeLayout currentSongLayout;
    private RelativeLayout itemCountStatus;
    private RelativeLayout searchLayout;

    private ImageView skipNext;
    private ImageView skipPrevious;
    private ImageView toHome;
    private ImageView sortAs;
    private ImageView categoriseAs;
    private ImageView addToPlaylist;

    private EditText searchText;
    private ImageView clearSearch;
    private RecyclerView searchListView;

    /**
     * True while the search panel adds tracks from the whole library to this USER playlist rather
     * than selecting rows of the list; set by the add button and cleared by closeKeyboard.
     */
    private boolean isAddToPlaylist=false;
    /**
     * Set by onClick when the tapped row is the song the player reports as current; singlePlay
     * then sends PLAY_PAUSE instead of PLAY_THIS.
     */
    private boolean alreadyPlaying=false;
    /**
     * Mirrors player state: read from the PLAYING preference at start, then updated by the
     * ContinuePlay and NotificationPause messages and the pause button. onClick uses it to show
     * play or pause for the current song.
     */
    private boolean playing=false;
    /**
     * True while long-press multi-select is active. Album-level dialogs test it to act on
     * selectionItems instead of every song, so it must stay set until their confirm button has
     * run; clearMultipleOptions and closeMultipleSelectionView reset it.
     */
    private boolean longClicked=false;

    /**
     * Index into songModelList of the track whose single-track options were last opened; -1 until
     * the first tap. clearTrackOptions does not reset it, so dialogs opened from the options bar
     * can still read it after the bar slides away.
     */
    private int newClickedPosition=-1;
    /**
     * Id of the song the player reports as current, taken from the saved PLAYING_NOW preference or
     * a FileIndexMessage; -1 while unknown.
     */
    private int playingSongId=-1;
    /**
     * Index of the last applied sort option, preselected when the sort dialog reopens; 0 is Title,
     * which matches the title order prepareSongData applies on load.
     */
    private int sortCheckedItem=0;
    private int recentCheckedItem=4;
    /**
     * Intent action naming the category kind, such as ALBUM or USER; it selects the loading branch
     * and the settings menus, and is saved as the category type of a list shortcut.
     */
    private String action;

    /**
     * albumPlay forwards its click to albumPlayAll; multipleSelectionView opens the review dialog
     * for the current selection.
     */
    private FloatingActionButton albumPlay;
    private FloatingActionButton multipleSelectionView;

    private ImageView albumPlayAll;
    private ImageView albumAddTo;
    private ImageView albumQueue;
    private ImageView albumShortcut;
    private ImageView albumTags;
    private ImageView albumFavorite;
    private ImageView albumSettings;

    private ImageView multiplePlay;
    private ImageView multipleAddTo;
    private ImageView multipleQueue;
    private ImageView multipleFavorite;
    private ImageView multipleSettings;

    private ImageView singlePlay;
    private ImageView singlePause;
    private ImageView singleAddTo;
    private ImageView singleQueue;
    private ImageView singleShortcut;
    private ImageView singleTags;
    private ImageView singleFavorite;
    private ImageView singleSettings;

    private boolean isFabOpen=false;

    /**
     * Binds views, wires the track list, loads songs for the category named by the Intent action,
     * attaches all click handlers, then restores the now-playing title, the seek bar range and the
     * play state from shared preferences.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_songs_category);

        // Paired with unregister in onDestroy; until this runs the getMessage handlers receive no
        // seek, play state, current-song or snack bar events.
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
        addToPlaylist = (ImageView) findViewById(R.id.categoryFilter);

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

        // Loaded once from the application context and reused for every open and close of the
        // selection button.
        openFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_open);
        closeFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_close);

        searchText = (EditText) findViewById(R.id.searchText);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        clearSearch = (ImageView) findViewById(R.id.clearSearch);


        // The adapter is attached before any songs load so prepareSongData's notifyDataSetChanged
        // reaches a bound adapter; this activity is the row click and long-click listener.
        mAdapter = new Adapter_RecyclerView_Songs_Category(this, songData);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip
        // re-measuring itself on each update.
        recyclerView.setHasFixedSize(true);

        // Adds 5 units of spacing around each row; it is added once here, since decorations
        // accumulate on repeated calls.
        SpacesItemDecorationList decoration = new SpacesItemDecorationList(5);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);


        // Every snack bar goes through this listener: showSnackBar stores the text and calls
        // performClick, so the view handed to Custom_Toast is this ImageView.
        snackBarView = (ImageView) findViewById(R.id.snackBarView);
        snackBarView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Custom_Toast.showSnackBar(v, getApplicationContext(), snackBarMessage);
            }
        });

        // The action must be non-null, since a switch on a null String throws
        // NullPointerException. An action with no matching case leaves songModelList null and the
        // list empty.
        Intent childIntent = getIntent();
        action = childIntent.getAction();

        switch (action)
        {
            // Each category branch reads an extra keyed by the same string as the action, queries
            // repo.getSongModels with it, and fills the banner and count. updateViews runs before
            // prepareSongData because it sets vibrantColor, which prepareSongData hands on to the
            // adapter.
            case "ALBUM":
                Bundle albumBundle = childIntent.getExtras();
                String album = albumBundle.getString("ALBUM");
                if (album != null)
                {
                    bannerTitle.setText(album);
                    selectedTitle.setText(album);
                    songModelList = repo.getSongModels(album, "ALBUM");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        // Count wording: one song gives "Single track", twelve give "12 tracks in
                        // this album"; the text is then saved in tempSongsCountText for
                        // categoriseViews to restore.
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this album");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            // Same flow as ALBUM with the ARTIST extra; the count reads "N tracks by this artist",
            // or "Single track" for one song.
            case "ARTIST":

                Bundle artistBundle = childIntent.getExtras();
                String artist = artistBundle.getString("ARTIST");
                if (artist != null)
                {
                    bannerTitle.setText(artist);
                    selectedTitle.setText(artist);
                    songModelList = repo.getSongModels(artist, "ARTIST");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks by this artist");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            // Same flow with the COMPOSER extra and "tracks by this composer" wording.
            case "COMPOSER":

                Bundle composerBundle = childIntent.getExtras();
                String composer = composerBundle.getString("COMPOSER");
                if (composer != null)
                {
                    bannerTitle.setText(composer);
                    selectedTitle.setText(composer);
                    songModelList = repo.getSongModels(composer, "COMPOSER");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks by this composer");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            // Same flow with the GENRE extra and "tracks in this genre" wording.
            case "GENRE":

                Bundle genreBundle = childIntent.getExtras();
                String genre = genreBundle.getString("GENRE");
                if (genre != null)
                {
                    bannerTitle.setText(genre);
                    selectedTitle.setText(genre);
                    songModelList = repo.getSongModels(genre, "GENRE");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this genre");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            case "YEAR":

                // The year arrives as a String extra and is passed to the repo query unchanged.
                String year = childIntent.getExtras().getString("YEAR");
                if (year != null)
                {
                    bannerTitle.setText(year);
                    selectedTitle.setText(year);
                    songModelList = repo.getSongModels(year, "YEAR");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this year");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            // The folder value shown in the banner is the same string used for the repo query.
            case "FOLDERS":

                Bundle folderBundle = childIntent.getExtras();
                String folder = folderBundle.getString("FOLDERS");
                if (folder != null)
                {
                    bannerTitle.setText(folder);
                    selectedTitle.setText(folder);
                    songModelList = repo.getSongModels(folder, "FOLDERS");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this folder");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            // Mood and event lists test size() > 0 rather than null; with no matching songs a
            // snack bar reports the empty playlist, and the list, count and tempSongsCountText
            // stay unset.
            case "MOOD":

                Bundle moodBundle = childIntent.getExtras();
                String mood = moodBundle.getString("MOOD");
                if (mood != null)
                {
                    bannerTitle.setText(mood);
                    selectedTitle.setText(mood);
                    // The value is upper-cased before the query because the mood dialogs store
                    // moods upper-cased, e.g. Happy is written as HAPPY.
                    songModelList = repo.getSongModels(mood.toUpperCase(), "MOOD");
                    if (songModelList.size() > 0)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this mood");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    } else
                    {
                        showSnackBar(mood.toUpperCase() + " playlist empty");
                    }
                }
                break;

            case "EVENT":

                Bundle eventBundle = childIntent.getExtras();
                String event = eventBundle.getString("EVENT");
                if (event != null)
                {
                    bannerTitle.setText(event);
                    selectedTitle.setText(event);
                    // Events are upper-cased the same way the theme dialogs store them, e.g. Gym
                    // is written as GYM.
                    songModelList = repo.getSongModels(event.toUpperCase(), "EVENT");
                    if (songModelList.size() > 0)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this event");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    } else
                    {
                        showSnackBar(event.toUpperCase() + " playlist empty");
                    }
                }
                break;


            // A user playlist has no category query: its songs come from the ids in its stored
            // blob, fetched one by one. The add-to-playlist button is shown only in this branch.
            case "USER":

                addToPlaylist.setVisibility(View.VISIBLE);
                addToPlaylist.setImageResource(R.drawable.ic_add_white_24dp);

                Bundle userBundle = childIntent.getExtras();
                String name = userBundle.getString("NAME");

                // Looks the playlist up by the NAME extra; its blob is kept in thisPlaylistBlob
                // for later removals and additions.
                thisPlaylistBlob = repo.getSinglePlaylist(name).getPlaylistBlob();
                bannerTitle.setText(name);
                selectedTitle.setText(name);

                songModelList = new ArrayList<>();
                // Ids come back in blob order, e.g. "|12|,|40|," gives [12, 40]; prepareSongData
                // later re-sorts the loaded songs by title.
                ArrayList<Integer> songIds = getIdFromBlob(thisPlaylistBlob);

                if (songIds != null)
                {
                    for (int i = 0; i < songIds.size(); i++)
                    {
                        // The repo is closed after each single-song read inside the loop.
                        songModelList.add(repo.getSingleSongEntity(songIds.get(i)));
                        repo.closeDB();
                    }
                    if (songModelList != null && songModelList.size() > 0)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            // Playlist wording differs from the other branches ("1 song in
                            // playlist"), and tempSongsCountText is not set here.
                            songsCount.setText("1 song in playlist");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " songs in playlist");
                        }
                    }
                }
                break;
        }

        // The watcher is installed once; on each keystroke it checks isAddToPlaylist to decide
        // between library search and selecting rows of this list.
        addTextListener();


        // The merge icon shares files: the selection while multi-select is active, otherwise every
        // song in the list.
        albumTags.setClickable(true);
        albumTags.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareMultipleFile();
            }
        });

        // Hides the search panel; closeKeyboard also clears isAddToPlaylist, so the next search
        // starts in row-selection mode.
        clearSearch.setClickable(true);
        clearSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeKeyboard();
                searchLayout.setVisibility(View.INVISIBLE);
            }
        });


        albumPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                albumPlayAll.performClick();
            }
        });

        // Opens a review dialog listing the selected titles, all pre-ticked; tick index i
        // corresponds to selectionItems.get(i). DONE keeps ticked positions and deselects the
        // rest, CLEAR ALL ends multi-select, and SEARCH opens the search panel to select more
        // rows.
        multipleSelectionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Final arrays and lists so the dialog listeners can write into them and read them
                // after this onClick has returned.
                final boolean[] checkedItems = new boolean[selectionItems.size()];
                final ArrayList<String> selectedList = new ArrayList<>();
                final ArrayList<Integer> newList = new ArrayList<>();

                for (int i = 0; i < selectionItems.size(); i++)
                {
                    // Each selection entry is a list position, so the title is read from
                    // songModelList at that position.
                    selectedList.add(songModelList.get(selectionItems.get(i)).getSongTitle());
                    checkedItems[i] = true;
                }

                final CharSequence[] charSequenceItems = selectedList.toArray(new CharSequence[selectedList.size()]);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                builder.setTitle("SELECTED TRACKS");
                builder.setMultiChoiceItems(charSequenceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener()
                {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked)
                    {
                        if (isChecked)
                        {
                            checkedItems[which] = true;
                        } else
                        {
                            checkedItems[which] = false;
                        }
                    }
                });

                final String positiveText = "DONE";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Example: selection [3, 7, 9] with 7 unticked leaves newList [3,
                                // 9], clears row 7's highlight and shows "Items selected 2"; with
                                // every box unticked newList stays empty and multi-select closes.
                                for (int i = 0; i < checkedItems.length; i++)
                                {
                                    if (checkedItems[i])
                                    {
                                        newList.add(selectionItems.get(i));
                                    } else
                                    {
                                        toggleSelection(selectionItems.get(i));
                                    }
                                }
                                if (newList.size() == 0)
                                {
                                    closeMultipleSelectionView();
                                } else
                                {
                                    // Replacing the list only after the loop keeps index i aligned
                                    // with checkedItems while the loop reads selectionItems.
                                    selectionItems = newList;
                                    if (selectionItems.size() > 1)
                                    {
                                        selectedCount.setText("Items selected " + selectionItems.size());
                                    } else
                                    {
                                        selectedCount.setText("Items selected " + selectionItems.size());
                                    }
                                }
                            }
                        });

                final String negativeText = "CLEAR ALL";
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                closeMultipleSelectionView();
                                clearMultipleOptions();
                            }
                        });

                // SEARCH leaves isAddToPlaylist false, so tapping a result selects that row in
                // this list instead of adding to a playlist.
                final String neutralText = "SEARCH";
                builder.setNeutralButton(neutralText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                searchText.setHint("Search and select track");
                                searchLayout.setVisibility(View.VISIBLE);
                                searchText.requestFocus();
                                toggleKeyboard();
                            }
                        });
                builder.show();
            }
        });

        // Toggles the whole-list options. An open multi-select is ended first; then the album bar
        // is hidden if it is showing, or else the single-track bar is hidden and the album bar
        // shown with its queue, favourite and shortcut icons refreshed from current state.
        categoryBackground.setClickable(true);
        categoryBackground.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Discarding an active selection first means selection actions and whole-list
                // actions are never offered at the same time.
                if (multipleOptionsLayout.getVisibility() == View.VISIBLE)
                {
                    clearMultipleOptions();
                }

                if (albumOptionsLayout.getVisibility() == View.VISIBLE)
                {
                    selectedTitle.setVisibility(View.INVISIBLE);
                    albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
                    albumOptionsLayout.setVisibility(View.INVISIBLE);
                    currentSongLayout.animate().translationY(0);
                } else
                {
                    selectedTitle.setVisibility(View.VISIBLE);
                    optionsLayout.animate().translationY(optionsLayout.getHeight());
                    currentSongLayout.animate().translationY(currentSongLayout.getHeight());
                    albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
                    albumOptionsLayout.setVisibility(View.VISIBLE);
                    albumOptionsLayout.animate().translationY(0);

                    // Whole-list actions ignore row highlights, so any single-track highlight is
                    // cleared before they are offered.
                    mAdapter.clearSelection();
                    checkAlbumQueueStatus();
                    checkAlbumFavoriteStatus();
                    checkAlbumShortcutStatus();
                }
            }
        });

        // Tapping the single-track bar's background dismisses it and clears the row highlight.
        optionsLayout.setClickable(true);
        optionsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                optionsLayout.animate().translationY(optionsLayout.getHeight());
                currentSongLayout.animate().translationY(0);

                mAdapter.clearSelection();
            }
        });

        // The transport controls only send commands to Services_Media_Controller; title, progress
        // and play state are updated later by the bus messages, not here.
        skipNext.setClickable(true);
        skipNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("NEXT");
                startService(intent);
            }
        });

        skipPrevious.setClickable(true);
        skipPrevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PREVIOUS");
                startService(intent);
            }
        });

        currentSongTitle.setClickable(true);
        currentSongTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);
            }
        });

        // If the tapped row is the current song, PLAY_PAUSE toggles it; otherwise PLAY_THIS starts
        // that song by id. onClick sets newClickedPosition before the options bar is shown, so the
        // else branch has a valid index.
        singlePlay.setClickable(true);
        singlePlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (alreadyPlaying)
                {
                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                    intent.setAction("PLAY_PAUSE");
                    startService(intent);
                } else
                {
                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                    intent.putExtra("PLAY_THIS", songModelList.get(newClickedPosition).getSongId());
                    intent.setAction("PLAY_THIS");
                    startService(intent);
                }
                if (newClickedPosition > -1)
                {
                    clearTrackOptions();
                }
            }
        });

        // Sends the ids in current list order, so a sort applied earlier decides the play order;
        // the album bar closes afterwards.
        albumPlayAll.setClickable(true);
        albumPlayAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArrayList<Integer> songIds = new ArrayList<>();
                for (int i = 0; i < songModelList.size(); i++)
                {
                    songIds.add(songModelList.get(i).getSongId());
                }

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PLAY_CATEGORY");
                intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                startService(intent);
                clearAlbumOptions();

            }
        });

        // Ids follow selectionItems order, which is the order rows were tapped: selecting row 5
        // and then row 2 sends row 5's song first.
        multiplePlay.setClickable(true);
        multiplePlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArrayList<Integer> songIds = new ArrayList<>();
                for (int i = 0; i < selectionItems.size(); i++)
                {
                    songIds.add(songModelList.get(selectionItems.get(i)).getSongId());
                }

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PLAY_CATEGORY");
                intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                startService(intent);
                clearMultipleOptions();
                showSnackBar("Playing selected items");
            }
        });

        // Hides both icons until a play state message or the next row tap decides which to show,
        // and sets playing to false straight away.
        singlePause.setClickable(true);
        singlePause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                singlePause.setVisibility(View.INVISIBLE);
                singlePlay.setVisibility(View.INVISIBLE);

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);
                playing = false;

                if (newClickedPosition > -1)
                {
                    clearTrackOptions();
                }
            }
        });

        // Favourite flags are the strings "Y" and "N"; model and repo are updated together so the
        // icon matches what getTempSongDetails reads next time the row is tapped.
        singleFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (songModelList.get(newClickedPosition).getFavorite().equals("N"))
                {
                    singleFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
                    songModelList.get(newClickedPosition).setFavorite("Y");
                    repo.setFavourite(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                } else
                {
                    singleFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                    songModelList.get(newClickedPosition).setFavorite("N");
                    repo.deleteFavourite(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                }
                clearTrackOptions();
            }
        });

        // All-or-nothing toggle: the distinct flag values are collected, and only when every song
        // is "Y" are all favourites removed; any mix, or all "N", marks every song favourite.
        // Example: flags Y, N, Y give the set {Y, N}, so all three become Y. An empty list adds
        // nothing to the set and only turns the icon yellow.
        albumFavorite.setClickable(true);
        albumFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                boolean isFavorite = false;
                HashSet<String> favValue = new HashSet<>();

                for (int i = 0; i < songModelList.size(); i++)
                {
                    favValue.add(songModelList.get(i).getFavorite());
                }

                if (favValue.size() == 1)
                {
                    ArrayList<String> getValue = new ArrayList<>(favValue);
                    if (getValue.get(0).equals("Y"))
                    {
                        isFavorite = true;
                    } else if (getValue.get(0).equals("N"))
                    {
                        isFavorite = false;
                    }
                } else
                {
                    isFavorite = false;
                }

                if (isFavorite)
                {
                    for (int i = 0; i < songModelList.size(); i++)
                    {
                        songModelList.get(i).setFavorite("N");
                        repo.deleteFavourite(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                } else
                {

                    for (int i = 0; i < songModelList.size(); i++)
                    {
                        songModelList.get(i).setFavorite("Y");
                        repo.setFavourite(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
                }
                clearAlbumOptions();
            }
        });

        // Same all-or-nothing rule as albumFavorite, applied to the selected positions only; the
        // snack bar says which way it went, and multi-select ends afterwards.
        multipleFavorite.setClickable(true);
        multipleFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                boolean isFavorite = false;
                HashSet<String> favValue = new HashSet<>();

                for (int i = 0; i < selectionItems.size(); i++)
                {
                    favValue.add(songModelList.get(selectionItems.get(i)).getFavorite());
                }

                if (favValue.size() == 1)
                {
                    ArrayList<String> getValue = new ArrayList<>(favValue);
                    if (getValue.get(0).equals("Y"))
                    {
                        isFavorite = true;
                    } else if (getValue.get(0).equals("N"))
                    {
                        isFavorite = false;
                    }
                } else
                {
                    isFavorite = false;
                }

                if (isFavorite)
                {
                    for (int i = 0; i < selectionItems.size(); i++)
                    {
                        songModelList.get(selectionItems.get(i)).setFavorite("N");
                        repo.deleteFavourite(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Existing favorite items removed");

                } else
                {

                    for (int i = 0; i < selectionItems.size(); i++)
                    {
                        songModelList.get(selectionItems.get(i)).setFavorite("Y");
                        repo.setFavourite(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Items added to favorite");
                }
                clearMultipleOptions();
            }
        });

        // Toggles the tapped track's queue flag in model and repo, then sends QUEUE_MODIFIED so
        // Services_Media_Controller is told the queue changed.
        singleQueue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (songModelList.get(newClickedPosition).getQueued().equals("N"))
                {
                    singleQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
                    songModelList.get(newClickedPosition).setQueued("Y");
                    repo.addToQueue(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                } else
                {
                    singleQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
                    songModelList.get(newClickedPosition).setQueued("N");
                    repo.removeFromQueue(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                }
                clearTrackOptions();

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        // Queue uses the same all-or-nothing rule as favourites: only when every song is already
        // queued is the whole list removed, otherwise all are added; QUEUE_MODIFIED is sent either
        // way.
        albumQueue.setClickable(true);
        albumQueue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isQueued = false;
                HashSet<String> queueValue = new HashSet<>();

                for (int i = 0; i < songModelList.size(); i++)
                {
                    queueValue.add(songModelList.get(i).getQueued());
                }

                if (queueValue.size() == 1)
                {
                    ArrayList<String> getValue = new ArrayList<>(queueValue);

                    if (getValue.get(0).equals("Y"))
                    {
                        isQueued = true;
                    } else if (getValue.get(0).equals("N"))
                    {
                        isQueued = false;
                    }
                } else
                {
                    isQueued = false;
                }

                if (isQueued)
                {
                    for (int i = 0; i < songModelList.size(); i++)
                    {
                        songModelList.get(i).setQueued("N");
                        repo.removeFromQueue(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
                } else
                {

                    for (int i = 0; i < songModelList.size(); i++)
                    {
                        songModelList.get(i).setQueued("Y");
                        repo.addToQueue(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
                }
                clearAlbumOptions();

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        // Selection version of the queue toggle; e.g. three selected songs with queue flags N, Y,
        // N form the set {N, Y}, so all three are queued.
        multipleQueue.setClickable(true);
        multipleQueue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isQueued = false;
                HashSet<String> queueValue = new HashSet<>();

                for (int i = 0; i < selectionItems.size(); i++)
                {
                    queueValue.add(songModelList.get(selectionItems.get(i)).getQueued());
                }

                if (queueValue.size() == 1)
                {
                    ArrayList<String> getValue = new ArrayList<>(queueValue);

                    if (getValue.get(0).equals("Y"))
                    {
                        isQueued = true;
                    } else if (getValue.get(0).equals("N"))
                    {
                        isQueued = false;
                    }
                } else
                {
                    isQueued = false;
                }

                if (isQueued)
                {
                    for (int i = 0; i < selectionItems.size(); i++)
                    {
                        songModelList.get(selectionItems.get(i)).setQueued("N");
                        repo.removeFromQueue(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Existing queue items removed");

                } else
                {
                    for (int i = 0; i < selectionItems.size(); i++)
                    {
                        songModelList.get(selectionItems.get(i)).setQueued("Y");
                        repo.addToQueue(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Items added to queue");
                }
                clearMultipleOptions();

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        // Opens the details screen for the tapped song, passing its id under EXTERNAL_ID with the
        // action EXTERNAL.
        singleTags.setClickable(true);
        singleTags.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent detailsIntent = new Intent(getApplicationContext(), Activity_Song_Details.class);
                detailsIntent.setAction("EXTERNAL");
                detailsIntent.putExtra("EXTERNAL_ID", songModelList.get(newClickedPosition).getSongId());
                startActivity(detailsIntent);
                overridePendingTransition(R.anim.down, 0);
                clearTrackOptions();
            }
        });

        // Starts the main screen without finishing this one; several actions click it to leave,
        // for example once the list has become empty.
        toHome.setClickable(true);
        toHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent allSongsIntent = new Intent(getApplicationContext(), ActivityMain.class);
                startActivity(allSongsIntent);
                overridePendingTransition(R.anim.activity_open, 0);
            }
        });

        // The icon turns yellow while the categorise dialog is open; that dialog's cancel and
        // dismiss listeners turn it white again.
        categoriseAs.setClickable(true);
        categoriseAs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                categoriseAs.setImageResource(R.drawable.ic_view_module_yellow_18dp);
                categoriseViews();
            }
        });


        // Sort dialog. The single-choice listener is empty: the chosen row is read from the
        // dialog's ListView when SORT is pressed, and sortCheckedItem changes only then, so Cancel
        // keeps the previous choice preselected.
        sortAs.setClickable(true);
        sortAs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                sortAs.setImageResource(R.drawable.ic_sort_yellow_18dp);

                // Label positions are the switch cases below: 0 Title, 1 Album, 2 Year, 3
                // Duration, 4 Preferred, 5 Played count.
                final CharSequence[] colors = new CharSequence[]{"Title", "Album", "Year", "Duration", "Preferred", "Played count"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                builder.setTitle("SORT LIST BY");
                builder.setSingleChoiceItems(colors, sortCheckedItem, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                final String positiveText = "SORT";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ListView lw = ((AlertDialog) dialog).getListView();
                                // getCheckedItemPosition returns -1 when no row is checked;
                                // sortCheckedItem preselects one, so this normally holds.
                                if (lw.getCheckedItemPosition() > -1)
                                {
                                    sortCheckedItem = lw.getCheckedItemPosition();
                                    switch (sortCheckedItem)
                                    {
                                        case 0:
                                            // Each case sorts songModelList in place and then
                                            // addNewData rebuilds the rows with fresh numbers
                                            // 1..n, keeping list and row positions aligned.
                                            Collections.sort(songModelList, Model_Metadata.titleComparator);
                                            addNewData();
                                            break;

                                        case 1:
                                            // Empty values get a placeholder so they sort after the others
                                            for (int i = 0; i < songModelList.size(); i++)
                                            {
                                                // The placeholder replaces the empty value in the
                                                // model object itself, not in a copy.
                                                if (songModelList.get(i).getAlbum().equals(""))
                                                {
                                                    songModelList.get(i).setAlbum("zzzzz");
                                                }
                                            }
                                            Collections.sort(songModelList, Model_Metadata.albumComparator);
                                            addNewData();
                                            break;

                                        case 2:
                                            for (int i = 0; i < songModelList.size(); i++)
                                            {
                                                // Same placeholder step for empty years before the
                                                // year sort.
                                                if (songModelList.get(i).getYear().equals(""))
                                                {
                                                    songModelList.get(i).setYear("zzzzz");
                                                }
                                            }
                                            Collections.sort(songModelList, Model_Metadata.yearComparator);
                                            addNewData();
                                            break;

                                        case 3:
                                            for (int i = 0; i < songModelList.size(); i++)
                                            {
                                                // Duration is compared as a String here, and empty
                                                // durations get the same placeholder.
                                                if (songModelList.get(i).getDuration().equals(""))
                                                {
                                                    songModelList.get(i).setDuration("zzzzz");
                                                }
                                            }
                                            Collections.sort(songModelList, Model_Metadata.durationComparator);
                                            addNewData();
                                            break;

                                        case 4:
                                            // The preferred and play-count sorts use the model's
                                            // comparators directly with no placeholder step.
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
                        });

                final String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });

                // Dismiss also fires after cancel and after either button, so resetting the icon
                // in both listeners covers every way the dialog closes.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        sortAs.setImageResource(R.drawable.ic_sort_white_18dp);
                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        sortAs.setImageResource(R.drawable.ic_sort_white_18dp);
                    }
                });
            }
        });

        // Offers three kinds of target for the tapped track. Choosing one dismisses this chooser
        // and clears the options bar at once, but newClickedPosition survives that, so the
        // playlist, mood and theme dialogs opened from here still act on the same song.
        singleAddTo.setClickable(true);
        singleAddTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                singleAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);

                final CharSequence[] colors = new CharSequence[]{"User playlist", "Mood playlist", "Theme playlist"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                builder.setTitle("ADD SONG TO");
                builder.setItems(colors, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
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

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        singleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        clearTrackOptions();
                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        singleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        clearTrackOptions();
                    }
                });
            }
        });

        // Single-track settings. The USER menu inserts "Remove from playlist" at index 2, shifting
        // every later index by one, so each switch must stay in step with its own label array.
        singleSettings.setClickable(true);
        singleSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (action.equals("USER"))
                {
                    singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);
                    final CharSequence[] colors = new CharSequence[]{"Set as ringtone", "Share externally", "Remove from playlist", "Remove all preferences", "Blacklist", "Delete track"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    ringtoneDialog();
                                    break;

                                case 1:
                                    shareSingleFile();
                                    break;

                                case 2:
                                    removeFromThisPlaylist();
                                    break;

                                case 3:
                                    removeSinglePreferences();
                                    break;

                                case 4:
                                    moveToBin();
                                    break;

                                case 5:
                                    deleteTrack();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearTrackOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearTrackOptions();
                        }
                    });
                } else
                {

                    singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);
                    final CharSequence[] colors = new CharSequence[]{"Set as ringtone", "Share externally", "Remove all preferences", "Blacklist", "Delete track"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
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

                                case 4:
                                    deleteTrack();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearTrackOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearTrackOptions();
                        }
                    });
                }
            }
        });

        // Shortcuts are keyed by name, and a song shortcut uses the song title. If one exists it
        // is removed through DELETE_SHORTCUTS; otherwise a confirm dialog creates a SONG shortcut
        // whose image value is the song id as text, stores it, and sends ADD_SHORTCUTS.
        singleShortcut.setClickable(true);
        singleShortcut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (repo.isShortcut(songModelList.get(newClickedPosition).getSongTitle()))
                {
                    singleShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    // The icon turns white as soon as the removal request is sent.
                    updateShortcutsGrid(songModelList.get(newClickedPosition).getSongTitle());

                } else
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("ADD AS SHORTCUT");
                    builder.setMessage("TRACK : " + songModelList.get(newClickedPosition).getSongTitle());

                    final String positiveText = getString(android.R.string.ok);
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Model_Shortcut shortcut = new Model_Shortcut();
                                    shortcut.setShortcutName(songModelList.get(newClickedPosition).getSongTitle());
                                    shortcut.setShortcutType("SONG");
                                    // Song shortcuts carry no category type; list shortcuts store
                                    // the action here instead.
                                    shortcut.setShortcutCategoryType(null);
                                    shortcut.setShortcutImageValue(songModelList.get(newClickedPosition).getSongId() + "");
                                    Log.e(">>", shortcut.getShortcutName() + "  " + shortcut.getShortcutType());
                                    repo.insertShortcut(shortcut);
                                    repo.closeDB();
                                    showSnackBar("Added as shortcut");

                                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                                    intent.setAction("ADD_SHORTCUTS");
                                    startService(intent);
                                    singleShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
                                    clearTrackOptions();
                                }
                            });

                    final String negativeText = getString(android.R.string.cancel);
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    clearTrackOptions();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        // List shortcut keyed by the banner title, with type CATEGORY and the action as category
        // type so the same kind of list can be identified; its image value is the first song's id,
        // so the list must be non-empty.
        albumShortcut.setClickable(true);
        albumShortcut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (repo.isShortcut(bannerTitle.getText().toString()))
                {
                    albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    updateShortcutsGrid(bannerTitle.getText().toString());

                } else
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("ADD AS SHORTCUT");
                    builder.setMessage(bannerTitle.getText().toString());

                    final String positiveText = getString(android.R.string.ok);
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Model_Shortcut shortcut = new Model_Shortcut();
                                    shortcut.setShortcutName(bannerTitle.getText().toString());
                                    shortcut.setShortcutType("CATEGORY");
                                    shortcut.setShortcutCategoryType(action);
                                    shortcut.setShortcutImageValue(songModelList.get(0).getSongId() + "");
                                    Log.e("<<", shortcut.getShortcutName() + "  " + shortcut.getShortcutType() + "  " + shortcut.getShortcutCategoryType());
                                    repo.insertShortcut(shortcut);
                                    repo.closeDB();
                                    showSnackBar("Added as shortcut");

                                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                                    intent.setAction("ADD_SHORTCUTS");
                                    startService(intent);
                                    albumShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
                                }
                            });

                    final String negativeText = getString(android.R.string.cancel);
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        // Shared by the album bar and, through multipleAddTo, by the selection bar, so both icons
        // are highlighted. The chosen dialog checks longClicked to decide between the selection
        // and the whole list.
        albumAddTo.setClickable(true);
        albumAddTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                albumAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);
                multipleAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);

                final CharSequence[] colors = new CharSequence[]{"User playlist", "Mood playlist", "Theme playlist"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                builder.setTitle("ADD LIST TO");
                builder.setItems(colors, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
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

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        albumAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        multipleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        albumAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        multipleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                    }
                });
            }
        });

        multipleAddTo.setClickable(true);
        multipleAddTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Delegates to albumAddTo; with longClicked set, the dialogs it opens act on the
                // selection.
                albumAddTo.performClick();
            }
        });

        // Settings for a selection. Closing this menu calls clearAlbumOptions, not
        // clearMultipleOptions, so longClicked and selectionItems are still set when the chosen
        // confirm dialog runs later.
        multipleSettings.setClickable(true);
        multipleSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (action.equals("USER"))
                {

                    multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);

                    // The USER menu inserts "Remove from playlist" at index 1; labels and cases
                    // must stay aligned.
                    final CharSequence[] colors = new CharSequence[]{"Share externally", "Remove from playlist", "Remove all preferences", "Blacklist", "Delete tracks"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    shareMultipleFile();
                                    break;
                                case 1:
                                    removeFromThisPlaylist();
                                    break;

                                case 2:
                                    removeAllPreferences();
                                    break;

                                case 3:
                                    moveAllToBin();
                                    break;

                                case 4:
                                    deleteMultipleTracks();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });
                } else
                {
                    multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);

                    final CharSequence[] colors = new CharSequence[]{"Share externally", "Remove all preferences", "Blacklist", "Delete tracks"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    shareMultipleFile();
                                    break;

                                case 1:
                                    removeAllPreferences();
                                    break;

                                case 2:
                                    moveAllToBin();
                                    break;

                                case 3:
                                    deleteMultipleTracks();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });
                }
            }
        });

        // Whole-list settings; with longClicked false, the shared actions act on every song. The
        // USER menu puts "Delete playlist" first and drops "Delete all", so its indices differ
        // from the other menu.
        albumSettings.setClickable(true);
        albumSettings.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);

                if (!action.equals("USER"))
                {
                    final CharSequence[] colors = new CharSequence[]{"Remove all preferences", "Blacklist", "Delete all"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    removeAllPreferences();
                                    break;

                                case 1:
                                    moveAllToBin();
                                    break;

                                case 2:
                                    deleteMultipleTracks();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });
                } else
                {
                    final CharSequence[] colors = new CharSequence[]{"Delete playlist", "Remove all preferences", "Blacklist"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    deletePlaylist();
                                    break;

                                case 1:
                                    removeAllPreferences();
                                    break;

                                case 2:
                                    moveAllToBin();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });
                }
            }
        });

        // While dragging, each change sends UPDATE_SEEK_INFO with the new position; the fromUser
        // guard keeps progress set by bus messages from being sent back to the service.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

                if (fromUser)
                {
                    int trackingPosition = seekBar.getProgress();

                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                    intent.setAction("UPDATE_SEEK_INFO");
                    intent.putExtra("CURRENT_LEVEL_INFO", trackingPosition);
                    startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            // On release, the final position is sent as UPDATE_SEEK.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

                int CurrentLevel = seekBar.getProgress();
                seekBar.setProgress(CurrentLevel);

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("UPDATE_SEEK");
                intent.putExtra("CURRENT_LEVEL", CurrentLevel);
                startService(intent);
            }
        });

        // Visible only for USER playlists. All three option modes are closed first so no highlight
        // or selection is active, then the search panel opens in add mode.
        addToPlaylist.setClickable(true);
        addToPlaylist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e(">><<", ">><<");
                clearTrackOptions();
                clearMultipleOptions();
                clearAlbumOptions();

                isAddToPlaylist = true;
                searchText.setHint("Search and Add track to playlist");
                searchLayout.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                toggleKeyboard();
            }
        });

        // This is for restoring from previous exit
        SharedPreferences shared = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        // PLAYING_NOW holds the last reported song id, or -1 when absent; it sets the now-playing
        // title and playingSongId.
        int id = shared.getInt("PLAYING_NOW", -1);
        if (id > -1)
        {
            updateCurrentSongDetails(id);
        }

        // MAX_BAR restores the seek bar range; progress is reset to 0 before the new max is
        // applied.
        int maxBarPosition = shared.getInt("MAX_BAR", -1);
        if (maxBarPosition > -1)
        {
            seekBar.setProgress(0);
            seekBar.setMax(0);
            seekBar.setMax(maxBarPosition);
        }

        // Runs after the category switch because vibrantColor, set there by updateViews, colours
        // the title while playing.
        if (shared.getBoolean("PLAYING", false))
        {
            optionsLayout.animate().translationY(optionsLayout.getHeight());
            currentSongLayout.animate().translationY(0);
            currentSongTitle.setTextColor(vibrantColor);
            singlePlay.setVisibility(View.INVISIBLE);
            singlePause.setVisibility(View.VISIBLE);
            playing = true;
        } else
        {
            optionsLayout.animate().translationY(optionsLayout.getHeight());
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            playing = false;
        }
    }

    /**
     * Leaves multi-select entirely: a new empty selection, the FAB closed if open, highlights and
     * count text cleared, and the selection bar hidden through clearMultipleOptions.
     */
    private void closeMultipleSelectionView() {
        selectionItems = new ArrayList<>();
        if (isFabOpen) {
            isFabOpen = false;
            multipleSelectionView.startAnimation(closeFAB);
            multipleSelectionView.setEnabled(false);
        }
        longClicked = false;
        mAdapter.clearSelection();
        selectedCount.setText("");
        clearMultipleOptions();
    }

    /**
     * Rebuilds rows from songModelList in its current order; after removing the second of three
     * songs the remaining rows are numbered 1 and 2. Unlike prepareSongData it does not sort.
     */
    private void addNewData() {
        mAdapter.clearData();
        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(songModelList.get(i).getSongTitle(), (i + 1), songModelList.get(i).getSongId(), songModelList.get(i).getDuration()));
        }
        mAdapter.addData(songData);
    }

    /**
     * Reloads songModelList from thisPlaylistBlob and rebuilds the rows; prepareSongData re-sorts
     * by title, so a newly added track lands in title order. Called after a search result has been
     * added to the playlist.
     */
    private void addNewPlaylistData() {
        mAdapter.clearData();
        songModelList = new ArrayList<>();
        ArrayList<Integer> songIds = getIdFromBlob(thisPlaylistBlob);
        if (songIds != null) {
            for (int i = 0; i < songIds.size(); i++) {
                songModelList.add(repo.getSingleSongEntity(songIds.get(i)));
                repo.closeDB();
            }
            if (songModelList != null && songModelList.size() > 0) {
                updateViews();
                prepareSongData();
                repo.closeDB();

                if (songModelList.size() == 1) {
                    songsCount.setText("1 song in playlist");
                } else {
                    songsCount.setText(songModelList.size() + " songs in playlist");
                }
            }
        }
        mAdapter.addData(songData);
    }

    /**
     * The icon is yellow only when every song is queued: the loop stops at the first song whose
     * flag isn't "Y". An empty list leaves the flag false and the icon white.
     */
    private void checkAlbumQueueStatus() {
        boolean isAllQueued = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (!songModelList.get(i).getQueued().equals("Y")) {
                isAllQueued = false;
                break;
            } else {
                isAllQueued = true;
            }
        }
        if (isAllQueued) {
            albumQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
        } else {
            albumQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
        }
    }

    /**
     * Same rule as checkAlbumQueueStatus, applied to favourite flags.
     */
    private void checkAlbumFavoriteStatus() {
        boolean isAllFavorite = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (!songModelList.get(i).getFavorite().equals("Y")) {
                isAllFavorite = false;
                break;
            } else {
                isAllFavorite = true;
            }
        }
        if (isAllFavorite) {
            albumFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
        } else {
            albumFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
        }
    }

    /**
     * List shortcuts are keyed by the banner title, matching the albumShortcut handler.
     */
    private void checkAlbumShortcutStatus() {
        if (repo.isShortcut(bannerTitle.getText().toString())) {
            albumShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
        } else {
            albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
        }
    }

    /**
     * Reads the title at newClickedPosition, so it must run after that index is set.
     */
    private void checkTrackShortcutStatus() {
        if (repo.isShortcut(songModelList.get(newClickedPosition).getSongTitle())) {
            singleShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
        } else {
            singleShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
        }
    }

    /**
     * Asks Services_Media_Controller, with DELETE_SHORTCUTS and the shortcut name, to drop a
     * shortcut; used when a shortcut is toggled off or its song or list goes away.
     */
    private void updateShortcutsGrid(String value) {
        Intent shorcutsIntent = new Intent(this, Services_Media_Controller.class);
        shorcutsIntent.putExtra("SHORTCUT_NAME", value);
        shorcutsIntent.setAction("DELETE_SHORTCUTS");
        startService(shorcutsIntent);
    }

    // Song ids in the blob are enclosed between '|' characters
    private ArrayList<Integer> getIdFromBlob(String blob) {
        // Non-greedy (.*?) captures the text between a pair of pipes, and each find resumes after
        // the closing pipe, so the comma separators are skipped. Example: "|12|,|40|," gives [12,
        // 40], and ",|40|," left after removing |12| gives [40]. Integer.parseInt throws
        // NumberFormatException for non-numeric text between pipes.
        ArrayList<Integer> songIds = new ArrayList<>();
        Log.e("blob>>>>>>>>>>>", blob);
        Pattern p = Pattern.compile("\\|(.*?)\\|");
        Matcher m = p.matcher(blob);
        while (m.find()) {
            Log.e("extracting values", m.group(1));
            songIds.add(Integer.parseInt(m.group(1)));
        }
        return songIds;
    }

    /**
     * Styles the banner from the first song: its vibrant colour and artwork, or a poster image
     * with a random palette colour when the file yields no image. The overlay is drawn at 70%
     * opacity, and an empty list leaves the banner unchanged.
     */
    private void updateViews() {
        if (songModelList.size() > 0 && songModelList != null) {
            vibrantColor = songModelList.get(0).getVibrantColor();
            bitmapImage = metaData.getCategoryImage(songModelList.get(0).getSongPath());
            if (bitmapImage == null) {
                bitmapImage = metaData.getPosterImage();
                categoryBg.setImageBitmap(bitmapImage);
                vibrantColor = getMatColor();
                categoryBg.setBackgroundColor(vibrantColor);
                albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
                seekBar.getProgressDrawable().setColorFilter(vibrantColor, android.graphics.PorterDuff.Mode.SRC_IN);
                categoryBackground.setBackgroundColor(vibrantColor);
                categoryBackground.setAlpha(0.7f);
            } else {
                categoryBg.setImageBitmap(bitmapImage);
                albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
                seekBar.getProgressDrawable().setColorFilter(vibrantColor, android.graphics.PorterDuff.Mode.SRC_IN);
                categoryBackground.setBackgroundColor(vibrantColor);
                categoryBackground.setAlpha(0.7f);
            }
        }
    }

    /**
     * Looks up the array resource named mdcolor at runtime and picks a random entry, falling back
     * to black if it is missing. Example: with 10 colours and Math.random() = 0.37 the index is
     * (int) 3.7 = 3; it stays within 0..length-1 because Math.random() is below 1.
     */
    private int getMatColor() {
        int returnColor = Color.BLACK;
        int arrayId = getApplicationContext().getResources().getIdentifier("mdcolor", "array", getApplicationContext().getPackageName());
        if (arrayId != 0) {
            TypedArray colors = getApplicationContext().getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            // recycle returns the TypedArray for reuse, so it must not be read after this.
            colors.recycle();
        }
        return returnColor;
    }

    /**
     * Acts only when the album bar is visible, so it can be called freely from dismiss listeners.
     */
    private void clearAlbumOptions() {
        if (albumOptionsLayout.getVisibility() == View.VISIBLE) {
            albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
            albumOptionsLayout.setVisibility(View.INVISIBLE);
            currentSongLayout.animate().translationY(0);
            selectedTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ends multi-select: plays closeFAB only if the FAB was open, clears highlights, selection and
     * longClicked, and hides the selection bar and count.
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
        multipleOptionsLayout.animate().translationY(multipleOptionsLayout.getHeight());
        multipleOptionsLayout.setVisibility(View.INVISIBLE);
        currentSongLayout.animate().translationY(0);
    }

    /**
     * Hides the single-track bar and clears the highlight; newClickedPosition is left as it was.
     */
    private void clearTrackOptions() {
        optionsLayout.animate().translationY(optionsLayout.getHeight());
        currentSongLayout.animate().translationY(0);
        mAdapter.clearSelection();
    }

    /**
     * Records the id so onClick can tell whether a tapped row is the current song, and shows that
     * song's title.
     */
    private void updateCurrentSongDetails(int songId) {
        playingSongId = songId;
        Model_Metadata songEntity = repo.getSingleSongEntity(songId);
        repo.closeDB();
        currentSongTitle.setText(songEntity.getSongTitle());
    }

    /**
     * Sets the shortcut, favourite and queue icons from the tapped track's stored state; only "N"
     * shows white, and any other value shows yellow.
     */
    private void getTempSongDetails() {
        checkTrackShortcutStatus();
        if (songModelList.get(newClickedPosition).getFavorite().equals("N")) {
            singleFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else {
            singleFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
        }
        if (songModelList.get(newClickedPosition).getQueued().equals("N")) {
            singleQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
        } else {
            singleQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
        }
    }

    @Override
    public void onClick(final View v, final int position) {
        clearAlbumOptions();
        if (longClicked) {
            // Every tap in multi-select marks the FAB open and replays its open animation.
            isFabOpen = true;
            multipleSelectionView.startAnimation(openFAB);
            if (!mAdapter.isSelected(position)) {
                selectionItems.add(position);
                toggleSelection(position);
                selectedCount.setText("Items selected " + selectionItems.size());
            } else {
                // indexOf is needed because List.remove(int) removes by index. Example: selection
                // [2, 0, 5], deselecting row 0 finds it at index 1 and leaves [2, 5]; remove(0)
                // would have dropped the 2 instead.
                selectionItems.remove(selectionItems.indexOf(position));
                toggleSelection(position);
                selectedCount.setText("Items selected " + selectionItems.size());
                if (selectionItems.size() == 0) {
                    mAdapter.clearSelection();
                    clearMultipleOptions();
                }
            }
        } else {
            if (mAdapter.isSelected(position)) {
                toggleSelection(position);
                clearTrackOptions();
            } else {
                // The value from mAdapter.getSongId() is compared with playingSongId to pick the
                // now-playing variant, which shows play or pause from the playing flag and sets
                // alreadyPlaying.
                if (mAdapter.getSongId() == playingSongId) {
                    singlePlay.setImageResource(R.drawable.ic_play_circle_outline_yellow_36dp);
                    singlePause.setImageResource(R.drawable.ic_pause_circle_outline_yellow_36dp);
                    // Clearing before toggling keeps a single highlighted row.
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
                    currentSongLayout.animate().translationY(currentSongLayout.getHeight());
                    optionsLayout.animate().translationY(optionsLayout.getHeight());
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.animate().translationY(0);
                    alreadyPlaying = true;
                    getTempSongDetails();
                } else {
                    singlePlay.setImageResource(R.drawable.ic_play_circle_outline_white_36dp);
                    singlePause.setImageResource(R.drawable.ic_pause_circle_outline_white_36dp);
                    mAdapter.clearSelection();
                    toggleSelection(position);
                    newClickedPosition = position;
                    singlePlay.setVisibility(View.VISIBLE);
                    singlePause.setVisibility(View.INVISIBLE);
                    currentSongLayout.animate().translationY(currentSongLayout.getHeight());
                    optionsLayout.animate().translationY(optionsLayout.getHeight());
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.animate().translationY(0);
                    // With alreadyPlaying false, singlePlay sends PLAY_THIS for this row's song.
                    alreadyPlaying = false;
                    getTempSongDetails();
                }

            }
        }

    }

    @Override
    public boolean onItemLongClicked(int position) {
        if (!longClicked) {
            isFabOpen = true;
            multipleSelectionView.setEnabled(true);
            multipleSelectionView.startAnimation(openFAB);
            clearAlbumOptions();
            clearTrackOptions();
            selectionItems.add(position);
            toggleSelection(position);
            currentSongLayout.animate().translationY(currentSongLayout.getHeight());
            multipleOptionsLayout.animate().translationY(multipleOptionsLayout.getHeight());
            multipleOptionsLayout.setVisibility(View.VISIBLE);
            multipleOptionsLayout.animate().translationY(0);
            itemCountStatus.setVisibility(View.VISIBLE);
            selectedCount.setText("Items selected " + selectionItems.size());
            longClicked = true;
        }
        return true;
    }

    /**
     * A negative position, such as -1 from getIndexById, clears all highlights instead of toggling
     * one.
     */
    private void toggleSelection(int position) {
        if (position > -1) {
            mAdapter.toggleSelection(position);
            mAdapter.getSelectedItemCount();
        } else {
            mAdapter.clearSelection();
        }
    }

    /**
     * Sorts by title, then appends one row per song and refreshes the adapter. It does not clear
     * songData, so it is called with songData empty (first load, or after clearData in
     * addNewPlaylistData). The accent colour is passed on last, after updateViews has set it.
     */
    private void prepareSongData() {
        Collections.sort(songModelList, Model_Metadata.titleComparator);
        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(songModelList.get(i).getSongTitle(), (i + 1), songModelList.get(i).getSongId(), songModelList.get(i).getDuration()));
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }

    /**
     * Maps the tapped song's stored mood to its index in the mood dialog's items, HAPPY 0 through
     * CALM 5, or -1 for anything else. Prefixing "" turns a null mood into the string "null", so
     * the switch can't throw and yields -1.
     */
    private int checkMood() {
        int Result = -1;
        switch ("" + songModelList.get(newClickedPosition).getMood()) {
            case "HAPPY":
                Result = 0;
                break;
            case "SAD":
                Result = 1;
                break;
            case "FUNNY":
                Result = 2;
                break;
            case "ROMANTIC":
                Result = 3;
                break;
            case "ENTHUSIASTIC":
                Result = 4;
                break;
            case "CALM":
                Result = 5;
                break;
        }
        return Result;
    }

    /**
     * Same mapping for themes, OFFICE 0 through RESTAURANT 5, matching the order of the theme
     * dialog's items.
     */
    private int checkTheme() {
        int Result = -1;
        switch ("" + songModelList.get(newClickedPosition).getEvent()) {
            case "OFFICE":
                Result = 0;
                break;
            case "GYM":
                Result = 1;
                break;
            case "DRIVE":
                Result = 2;
                break;
            case "DEVOTION":
                Result = 3;
                break;
            case "PARTY":
                Result = 4;
                break;
            case "RESTAURANT":
                Result = 5;
                break;
        }
        return Result;
    }

    /**
     * Regroups the list into tiles by album, artist, composer, genre or year. For each distinct
     * non-null value in list order one tile is made, carrying the id and colour of the first song
     * with that value; HashSet.add returning false skips repeats. Example: albums A, B, A, null
     * give tiles A and B and the count "2 albums". Picking the grouping that matches the action
     * instead returns from a grid to the list.
     */
    private void categoriseViews(){
        final CharSequence[] colors = {"Albums", "Artists", "Composer","Genre","Year","Default tracks"};
        AlertDialog.Builder builder=new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("CATEGORISE AS");
        builder.setItems(colors, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                switch(which){
                    case 0:
                        //categorise as albums
                        if (!action.equals("ALBUM")) {
                            HashSet<String>albumsHash=new HashSet<>();
                            ArrayList<NewFolderGridData>dataArray=new ArrayList<>();
                            NewFolderGridData folderGridData;
                            boolean isAdded;
                            for (int i = 0; i < songModelList.size(); i++) {
                                if(songModelList.get(i).getAlbum()!=null) {
                                    isAdded=albumsHash.add(songModelList.get(i).getAlbum());
                                    if(isAdded){
                                        folderGridData=new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getAlbum());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        dataArray.add(folderGridData);
                                    }
                                }
                            }
                            // When every song's value is null no tile exists, so the list stays as
                            // it is and a snack bar explains why.
                            if(dataArray.size()>0) {
                                // The track list is hidden and the grid gets a fresh 3-column
                                // layout and adapter on each choice.
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Albums adapter = new GridAdapter_Albums(getApplicationContext(),dataArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
                                gridRecyclerView.setHasFixedSize(true);
                                // The spacing decoration is added only while the grid has no
                                // adapter, i.e. on first use, because each addItemDecoration call
                                // adds another layer of spacing.
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                if(dataArray.size()==1)
                                    songsCount.setText("Single album");
                                else
                                    songsCount.setText(dataArray.size()+" albums");
                            }else
                                showSnackBar("List is not associated with any album");
                        } else{
                            // Choosing the list's own grouping returns from a grid and restores
                            // the saved count text; if the list is already showing it only reports
                            // that.
                            if(recyclerView.getVisibility()==View.INVISIBLE) {
                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else
                                showSnackBar("List already categorised by album");
                        }
                        break;

                    case 1:
                        //categorise as artists
                        if (!action.equals("ARTIST")) {

                            HashSet<String>artistsHash=new HashSet<>();
                            ArrayList<NewFolderGridData>artistsArray=new ArrayList<>();
                            NewFolderGridData folderGridData;
                            boolean isAdded;
                            for (int i = 0; i < songModelList.size(); i++) {
                                if(songModelList.get(i).getArtist()!=null) {
                                    isAdded=artistsHash.add(songModelList.get(i).getArtist());
                                    if(isAdded){
                                        folderGridData=new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getArtist());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        artistsArray.add(folderGridData);
                                    }
                                }
                            }
                            // Same tiling for artists, shown with GridAdapter_Artists.
                            if(artistsArray.size()>0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Artists adapter = new GridAdapter_Artists(getApplicationContext(),artistsArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
                                gridRecyclerView.setHasFixedSize(true);
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                if(artistsArray.size()==1)
                                    songsCount.setText("Single artist");
                                else
                                    songsCount.setText(artistsArray.size()+" artists");
                            }else
                                showSnackBar("List is not associated with any artists");
                        } else {
                            if(recyclerView.getVisibility()==View.INVISIBLE) {
                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else
                                showSnackBar("List already categorised by artst");
                        }
                        break;

                    case 2:
                        //categorise as composer
                        if (!action.equals("COMPOSER")) {
                            HashSet<String>composersHash=new HashSet<>();
                            ArrayList<NewFolderGridData>composersArray=new ArrayList<>();
                            NewFolderGridData folderGridData;
                            boolean isAdded;
                            for (int i = 0; i < songModelList.size(); i++) {
                                if(songModelList.get(i).getComposer()!=null) {
                                    isAdded=composersHash.add(songModelList.get(i).getComposer());
                                    if(isAdded){
                                        folderGridData=new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getComposer());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        composersArray.add(folderGridData);
                                    }
                                }
                            }
                            // Same tiling for composers, shown with GridAdapter_Composers.
                            if(composersArray.size()>0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Composers adapter = new GridAdapter_Composers(getApplicationContext(),composersArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
                                gridRecyclerView.setHasFixedSize(true);
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                if(composersArray.size()==1)
                                    songsCount.setText("Single composer");
                                else
                                    songsCount.setText(composersArray.size()+" composers");
                            }else
                                showSnackBar("List is not associated with any composers");
                        } else{
                            if(recyclerView.getVisibility()==View.INVISIBLE) {
                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else
                                showSnackBar("List already categorised by composer");
                        }
                        break;

                    case 3:
                        //categorise as genre
                        if (!action.equals("GENRE")) {
                            HashSet<String>genreHash=new HashSet<>();
                            ArrayList<NewFolderGridData>genreArray=new ArrayList<>();
                            NewFolderGridData folderGridData;
                            boolean isAdded;
                            for (int i = 0; i < songModelList.size(); i++) {
                                if(songModelList.get(i).getGenre()!=null) {
                                    isAdded=genreHash.add(songModelList.get(i).getGenre());
                                    if(isAdded){
                                        folderGridData=new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getGenre());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        genreArray.add(folderGridData);
                                    }
                                }
                            }
                            // Same tiling for genres, shown with GridAdapter_Genre.
                            if(genreArray.size()>0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Genre adapter = new GridAdapter_Genre(getApplicationContext(),genreArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
                                gridRecyclerView.setHasFixedSize(true);
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                if(genreArray.size()==1)
                                    songsCount.setText("Single genre");
                                else
                                    songsCount.setText(genreArray.size()+" genres");
                            }else
                                showSnackBar("List is not associated with any genres");
                        } else{
                            if(recyclerView.getVisibility()==View.INVISIBLE) {
                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else
                                showSnackBar("List already categorised by genre");
                        }
                        break;

                    case 4:
                        //categorise as year
                        if (!action.equals("YEAR")) {
                            HashSet<String>yearHash=new HashSet<>();
                            ArrayList<NewFolderGridData>yearArray=new ArrayList<>();
                            NewFolderGridData folderGridData;
                            boolean isAdded;
                            for (int i = 0; i < songModelList.size(); i++) {
                                if(songModelList.get(i).getYear()!=null) {
                                    isAdded=yearHash.add(songModelList.get(i).getYear());
                                    if(isAdded){
                                        folderGridData=new NewFolderGridData();
                                        folderGridData.setFolderGridName(songModelList.get(i).getYear());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());
                                        yearArray.add(folderGridData);
                                    }
                                }
                            }
                            // Same tiling for years, shown with GridAdapter_Years.
                            if(yearArray.size()>0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Years adapter = new GridAdapter_Years(getApplicationContext(),yearArray);
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),3));
                                gridRecyclerView.setHasFixedSize(true);
                                if (gridRecyclerView.getAdapter() == null) {
                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);
                                    gridRecyclerView.setAdapter(adapter);
                                } else {
                                    gridRecyclerView.setAdapter(adapter);
                                }
                                gridRecyclerView.setVisibility(View.VISIBLE);
                                if(yearArray.size()==1)
                                    songsCount.setText("Single year");
                                else
                                    songsCount.setText(yearArray.size()+" years");
                            }else
                                showSnackBar("List is not associated with any years");
                        } else{
                                if(recyclerView.getVisibility()==View.INVISIBLE) {
                                    songsCount.setText(tempSongsCountText);
                                    gridRecyclerView.setVisibility(View.INVISIBLE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }else
                                    showSnackBar("List already categorised by year");
                                }
                        break;

                    // Default tracks always restores the list and the saved count, whatever was
                    // showing.
                    case 5:
                        //default all songs
                        songsCount.setText(tempSongsCountText);
                        gridRecyclerView.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        break;


                    default:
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
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                categoriseAs.setImageResource(R.drawable.ic_view_module_white_18dp);
            }
        });
    }

    /**
     * Multi-choice dialog of all playlists, with those already holding the tapped song pre-ticked.
     * OK appends the song to newly ticked playlists and strips it from pre-ticked ones the user
     * unticked; CREATE NEW opens the creator; with no playlists the creator opens directly.
     */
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
            // The pipes keep ids apart: "|12|" is not a substring of "|112|", so song 12 doesn't
            // match a playlist that only holds 112.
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
            // Appends "|id|," to each newly ticked playlist's stored blob, e.g. "|3|," becomes
            // "|3|,|7|," for song 7, then saves it under the playlist's name.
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
                        // One snack bar for all additions, worded by how many playlists were
                        // ticked.
                        if (selectedItems.size() == 1) {
                            showSnackBar("Playlist updated");
                        } else {
                            showSnackBar("Playlists updated");
                        }
                    }
                    // For playlists marked CHANGED, every "|id|" is removed and the separator
                    // comma stays, e.g. "|3|,|7|," becomes "|3|,,", which getIdFromBlob still
                    // reads as [3].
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
            // Creating a playlist here does not add the song to it.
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
        // Asks for a name and inserts a playlist with only that name set; an empty name is
        // rejected with a snack bar, while any other text, including spaces only, is accepted.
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
        // Preselects the song's current mood, or nothing when checkMood returns -1.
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
                    // The label is stored upper-cased, e.g. Romantic becomes ROMANTIC, which is
                    // the form checkMood and the MOOD category query expect.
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
        // Preselects the current theme from checkTheme, or nothing for -1.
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
                    // Stored upper-cased like moods, e.g. Drive becomes DRIVE, matching checkTheme
                    // and the EVENT category query.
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
        // Preselects a theme only when every target shares one: the selection while multi-select
        // is active, otherwise the whole list.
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

                    // Writes each target's model and repo row; the repo is closed once after
                    // whichever loop ran.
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
                    // clearMultipleOptions resets longClicked, so it has to run after the loops
                    // that test it.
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

        // Cancel and dismiss close both bars too, so the screen returns to the plain list
        // whichever way the dialog ends.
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
        // Example: events GYM and GYM give {GYM} and index 1; GYM and N give two values and -1; an
        // empty list gives an empty set and also -1.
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
        // An empty selection gives an empty set, so the result is -1.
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
        // longClicked picks the preselection source the same way as in the theme dialog.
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
                    // longClicked is read again when SET is pressed, so it decides between the
                    // selection and the whole list at that moment.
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

    /**
     * Returns the mood index shared by every song, or -1 when moods differ, the list is empty, or
     * the shared value is "N" or unknown; e.g. SAD and SAD give 1.
     */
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
        // Selection version of checkAlbumMood; e.g. selected moods CALM and CALM give 5, and an
        // empty selection gives -1.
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

    /**
     * Lists playlists by name; tapping one appends "|id|," for each target to its blob and saves
     * it. Targets are the selection while multi-select is active, otherwise every song. Example:
     * blob "|3|," with songs 5 and 8 becomes "|3|,|5|,|8|,".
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
                    // Both bars close after a playlist is updated, which also ends multi-select.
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
            // Here the positive button is CREATE NEW; it opens the playlist creator, and the
            // tracks are not added to the new playlist.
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
            // With no playlists the creator opens directly.
            createNewPlaylist();
        }
    }

    /**
     * Confirms, then registers the tapped track's file as a ringtone entry through
     * repo.markAsRingtone and makes the returned Uri the default ringtone.
     */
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
                // MediaStore row values: path, title, size in bytes, and flags marking the file as
                // a ringtone and as music but not as a notification or alarm sound.
                ContentValues content = new ContentValues();
                content.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                content.put(MediaStore.MediaColumns.TITLE, songModelList.get(newClickedPosition).getSongTitle());
                content.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
                content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                content.put(MediaStore.Audio.Media.IS_ALARM, false);
                content.put(MediaStore.Audio.Media.IS_MUSIC, true);
                Log.i("TAG", "the absolute path of the file is :"+ringtoneFile.getAbsolutePath());
                // getContentUriForPath picks the audio table of the storage volume that holds the
                // path.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                Uri newUri = repo.markAsRingtone(uri, ringtoneFile.getAbsolutePath(), content);
                System.out.println("uri==" + uri);
                Log.i("TAG", "the ringtone uri is :"+newUri);
                // setActualDefaultRingtoneUri writes a system setting, so it depends on the app
                // being allowed to modify system settings.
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

    /**
     * Shares the tapped track's file through the system chooser, as a file Uri with MIME type
     * audio/mp3.
     */
    private void shareSingleFile(){
        String filePath = songModelList.get(newClickedPosition).getSongPath();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri screenshotUri = Uri.fromFile(new File(filePath));
        sharingIntent.setType("audio/mp3");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sharingIntent, "Share audio using"));
    }

    /**
     * Shares several files at once via ACTION_SEND_MULTIPLE: the selected songs while multi-select
     * is active, otherwise every song, each as a file Uri. Multi-select is ended afterwards only
     * if it was active.
     */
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

    /**
     * After confirmation, resets the tapped track's favourite, queue, mood and theme to "N" in
     * model and repo, strips it from every user playlist and sends QUEUE_MODIFIED.
     */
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
                // removeFromUserPlaylists reads newClickedPosition, which still points at this
                // track.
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

    /**
     * Strips the song at newClickedPosition from every playlist whose blob holds "|id|". When the
     * playlist being viewed is one of them, songModelList is reloaded from the new blob and
     * rebuilt with addNewData, in blob order rather than by title.
     */
    private void removeFromUserPlaylists() {
        String newBlob;
        ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();
        if(modelNames.size() > 0 ){
            // The id string is computed before the loop, since songModelList may be replaced
            // inside it.
            String checkSongId = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
            for(int i = 0 ; i < modelNames.size() ; i++){
                if(modelNames.get(i).getPlaylistBlob().contains(checkSongId)){
                    newBlob = modelNames.get(i).getPlaylistBlob().replace(checkSongId,"");
                    Model_Playlist insert = new Model_Playlist();
                    insert.setPlaylistName(modelNames.get(i).getPlaylistName());
                    insert.setPlaylistBlob(newBlob);
                    repo.updatePlaylistBlob(insert);
                    repo.closeDB();

                    // again set new list
                    if(action.equals("USER")
                            && bannerTitle.getText().toString().equals(modelNames.get(i).getPlaylistName())) {
                        // Replacing songModelList invalidates positions held elsewhere, so callers
                        // capture what they need before calling this.
                        songModelList = new ArrayList<>();
                        ArrayList<Integer> songIds = getIdFromBlob(newBlob);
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

    /**
     * Blacklists the tapped track after confirmation: strips it from playlists, adds it to the
     * bin, removes it from the list and rebuilds the rows, updates the count, removes its shortcut
     * and, when the list becomes empty, the list's shortcut before going home.
     */
    private void moveToBin(){
        AlertDialog.Builder songRemoveBuilder
                = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
        String removeTitle = "Blacklist";
        songRemoveBuilder.setTitle(removeTitle);
        songRemoveBuilder.setMessage("To delete permanently or to recover go to Player settings - Manage Blacklist");
        String removeSong = "MOVE";
        songRemoveBuilder.setPositiveButton(removeSong, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Title, model and banner text are captured first because removeFromUserPlaylists
                // may replace songModelList.
                String removeTitle = songModelList.get(newClickedPosition).getSongTitle();
                Model_Metadata song = songModelList.get(newClickedPosition);
                String bannerRemoveTitle = bannerTitle.getText().toString();
                removeFromUserPlaylists();
                repo.addToBin(song.getSongId());
                repo.closeDB();
                songModelList.remove(song);
                mAdapter.clearData();
                for (int i = 0; i < songModelList.size(); i++) {
                    songData.add(new SongData(songModelList.get(i).getSongTitle(), i + 1,
                            songModelList.get(i).getSongId(), songModelList.get(i).getDuration()));
                }
                mAdapter.addData(songData);

                clearMultipleOptions();

                // update the song count in the header
                String bannerText = songsCount.getText().toString();
                // The first word of the count is swapped for the new size, e.g. "12 tracks in this
                // album" becomes "11 tracks in this album". String.replace swaps every occurrence
                // of that word in the text.
                String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                bannerText = bannerText.replace(firstWord, "" + songModelList.size());
                songsCount.setText(bannerText);

                // if shortcut then update grid
                if (repo.isShortcut(removeTitle)) {
                    updateShortcutsGrid(removeTitle);
                }
                // if all items deleted
                if (songModelList.size() == 0) {
                    // The list's own shortcut is keyed by the banner text captured before any
                    // reload.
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

    /**
     * Strips the ids of the targets, the selection or every song, from all playlists. The ids are
     * gathered before stripping because the viewed USER playlist may be reloaded inside the loop,
     * which would change what positions point to.
     */
    private void removeFromUserPlaylistMultiple() {

        ArrayList<Model_Playlist> pl = repo.getPlaylists();
        repo.closeDB();
        if (pl.size() > 0) {
            if (longClicked) {
                ArrayList<Integer> selectedIds = new ArrayList<>();
                for (int j = 0; j < selectionItems.size(); j++) {
                    selectedIds.add(songModelList.get(selectionItems.get(j)).getSongId());
                }
                for (int j = 0; j < selectedIds.size(); j++) {
                    String found = "|" + selectedIds.get(j) + "|";
                    for (int i = 0; i < pl.size(); i++) {
                        if (pl.get(i).getPlaylistBlob().contains(found)) {
                            String newBlob = pl.get(i).getPlaylistBlob().replace(found, "");
                            Model_Playlist updateUserPlaylist = new Model_Playlist();
                            updateUserPlaylist.setPlaylistName(pl.get(i).getPlaylistName());
                            updateUserPlaylist.setPlaylistBlob(newBlob);
                            repo.updatePlaylistBlob(updateUserPlaylist);
                            repo.closeDB();
                            // The updated playlist replaces the stale one in pl, so a later id is
                            // removed from the already edited blob rather than from the original.
                            pl.set(i, updateUserPlaylist);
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
                // A copy, since songModelList may be replaced while iterating.
                ArrayList<Model_Metadata> allSongs = new ArrayList<>(songModelList);
                for (int j = 0; j < allSongs.size(); j++) {
                    String found = "|" + allSongs.get(j).getSongId() + "|";
                    for (int i = 0; i < pl.size(); i++) {
                        if (pl.get(i).getPlaylistBlob().contains(found)) {
                            String newBlob = pl.get(i).getPlaylistBlob().replace(found, "");
                            Model_Playlist updateUserPlaylist = new Model_Playlist();
                            updateUserPlaylist.setPlaylistName(pl.get(i).getPlaylistName());
                            updateUserPlaylist.setPlaylistBlob(newBlob);
                            repo.updatePlaylistBlob(updateUserPlaylist);
                            repo.closeDB();
                            pl.set(i, updateUserPlaylist);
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

    /**
     * After confirmation, resets favourite, queue, mood and theme to "N" for the selection or the
     * whole list, strips them from playlists, ends multi-select and sends QUEUE_MODIFIED.
     */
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
                        // Runs before clearMultipleOptions because it reads longClicked and
                        // selectionItems to choose its targets.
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

    /**
     * Blacklists the selection or the whole list after confirmation. The banner name is captured
     * first so the list's shortcut can be removed if the list ends up empty, after which the user
     * is sent home.
     */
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
                            // With exactly one selected song its own shortcut is removed; with
                            // more, song shortcuts are left alone.
                            if (selectionItems.size() == 1) {
                                String song = songModelList.get(selectionItems.get(0)).getSongTitle();
                                if (repo.isShortcut(song)) {
                                    updateShortcutsGrid(song);
                                }
                            }
                            ArrayList<Model_Metadata> selected = new ArrayList<>();
                            for (int i = 0; i < selectionItems.size(); i++) {
                                selected.add(songModelList.get(selectionItems.get(i)));
                                repo.addToBin(songModelList.get(selectionItems.get(i)).getSongId());
                                repo.closeDB();
                            }
                            // Called while selectionItems still points at the binned songs, before
                            // removeAll changes the list.
                            removeFromUserPlaylistMultiple();
                            songModelList.removeAll(selected);
                            mAdapter.clearData();

                            for (int i = 0; i < songModelList.size(); i++) {

                                songData.add(new SongData(songModelList.get(i).getSongTitle(), i + 1, songModelList.get(i).getSongId(), songModelList.get(i).getDuration()));

                            }
                            mAdapter.addData(songData);
                            // Count update by swapping the first word, as in moveToBin.
                            String count = songsCount.getText().toString();
                            String songString = count.substring(0, count.indexOf(" "));
                            count = count.replace(songString, songModelList.size() + "");
                            songsCount.setText(count);
                            clearMultipleOptions();


                        } else {
                            // Every song goes to the bin and the adapter is cleared, so no row
                            // remains.
                            for (int i = 0; i < songModelList.size(); i++) {
                                repo.addToBin(songModelList.get(i).getSongId());
                                repo.closeDB();
                            }
                            mAdapter.clearData();

                            // Needs songModelList intact to know which ids to strip, so it runs
                            // before the list is emptied.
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

    /**
     * Removes the tapped track, or every selected track, from the viewed playlist's blob, saves it
     * under the banner name, and reloads songModelList in blob order. If the playlist ends up
     * empty it is deleted along with its shortcut and the user is sent home.
     */
    private void removeFromThisPlaylist() {
        if (!longClicked) {
            String found = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
            // replace strips every occurrence of |id|; the surrounding comma stays, which
            // getIdFromBlob tolerates.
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
                // All selected ids are read before songModelList is reloaded below, so the
                // positions still point at the right songs.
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

        // An emptied playlist is deleted rather than kept with an empty blob.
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

    /**
     * After confirmation, removes the playlist's shortcut if one exists, deletes the playlist and
     * returns to the playlist grid, finishing this screen.
     */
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
                        // the grid under this list still holds the deleted playlist
                        usersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(usersIntent);
                        finish();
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

    /**
     * Only onTextChanged acts. In add mode each keystroke loads every song from the repo and lists
     * titles containing the query, ignoring case; tapping one appends it to this playlist.
     * Otherwise titles in this list are filtered and tapping one selects its row.
     */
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
                searchListView = (RecyclerView) findViewById(R.id.searchListView);
                if (isAddToPlaylist) {
                    // Both sides are lower-cased, so the query "lo" matches the title "Hello".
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
                            // The playlist is reread from the repo by banner name, so the
                            // duplicate check sees the stored blob; an id already present as |id|
                            // is refused.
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
                                // thisPlaylistBlob is updated before addNewPlaylistData, which
                                // rebuilds from it; clearSearch then hides the panel and leaves
                                // add mode.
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
                            // Maps the song id back to its list position, or -1 when the song
                            // isn't in this list.
                            int selectedPosition = getIndexById(position);
                            if (!mAdapter.isSelected(selectedPosition)) {
                                toggleSelection(selectedPosition);
                                // The new position joins selectionItems the same way a tap in
                                // multi-select adds one.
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
        // isActive decides which argument carries SHOW_IMPLICIT: the show flags when an editor is
        // active, otherwise the hide flags position.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Also ends add mode, so every path that closes the search panel through here returns search
     * to row selection.
     */
    private void closeKeyboard() {
        isAddToPlaylist = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    /**
     * Linear search returning the list position of the first song with this id, or -1 if none
     * matches.
     */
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
        // Unregisters the bus subscriber registered in onCreate, so no message reaches this
        // destroyed screen.
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    /**
     * Bus handlers run on the main thread (ThreadMode.MAIN) because they touch views; position
     * updates below 0 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CurrentBarPositionMessage message) {
        if (message.getValue() > -1) {
            seekBar.setProgress(message.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxBarPositionMessage message) {
        // A new track length resets progress to 0 before the new max applies.
        if (message.getValue() > -1) {
            seekBar.setProgress(0);
            seekBar.setMax(message.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ContinuePlayMessage message) {
        // Playback resumed: show pause, colour the current title with the accent colour, and set
        // playing.
        if (message.isValue()) {
            singlePlay.setVisibility(View.INVISIBLE);
            singlePause.setVisibility(View.VISIBLE);
            currentSongTitle.setTextColor(vibrantColor);
            playing = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationPauseMessage message) {
        // Paused: show play, reset the title colour and clear playing.
        if (message.isValue()) {
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            playing = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.FileIndexMessage message) {
        // A new current song id updates the title and playingSongId.
        if (message.getValue() > -1) {
            updateCurrentSongDetails(message.getValue());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel; otherwise the screen finishes with a slide
        // animation.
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
        // Lets other components close this screen's single-track bar.
        if (message.isValue()) {
            clearTrackOptions();
        }
    }

    /**
     * Deletes the tapped track's file after confirmation. Playlist and bin cleanup happen before
     * the file is touched; the list, count and shortcuts change only when File.delete succeeds,
     * and a missing file leaves the list unchanged with no message.
     */
    private void deleteTrack() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
        builder.setTitle("DELETE TRACK");
        builder.setMessage("Delete this track from device");
        String postiveButton = "DELETE";
        builder.setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Captured before removeFromUserPlaylists, which may replace songModelList.
                String removeTitle = songModelList.get(newClickedPosition).getSongTitle();
                Model_Metadata song = songModelList.get(newClickedPosition);
                String bannerRemoveTitle = bannerTitle.getText().toString();

                removeFromUserPlaylists();

                repo.deleteFromBin(song.getSongId());
                repo.closeDB();

                File file = new File(song.getSongPath());
                if (file.exists()) {
                    if (file.delete()) {
                        // Posts RefreshSongsMessage(true) on the default EventBus after a
                        // successful delete.
                        EventBus.getDefault().post(new Events.RefreshSongsMessage(true));
                        showSnackBar("Track deleted");
                        songModelList.remove(song);
                        addNewData();
                        clearTrackOptions();
                        // Count update by swapping the first word, e.g. "5 tracks by this artist"
                        // becomes "4 tracks by this artist".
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

    /**
     * Deletes files after confirmation: the selected songs while multi-select is active, otherwise
     * every song in the list. Each song is passed to repo.deleteFromBin before its file is
     * touched, and shortcut removal inside the loops happens only when the file is deleted.
     */
    private void deleteMultipleTracks() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
        builder.setTitle("DELETE MULTIPLE");
        builder.setMessage("Delete this track from device");
        String postiveButton = "OK";
        builder.setPositiveButton(postiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (longClicked) {
                    // A single selected song's shortcut is removed before any file is touched.
                    if (selectionItems.size() == 1) {

                        String removeSongTitle = songModelList.get(selectionItems.get(0)).getSongTitle();
                        if (repo.isShortcut(removeSongTitle)) {
                            updateShortcutsGrid(removeSongTitle);
                        }

                    }

                    ArrayList<Model_Metadata> selected = new ArrayList<>();
                    for (int i = 0; i < selectionItems.size(); i++) {

                        selected.add(songModelList.get(selectionItems.get(i)));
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

                    // Playlist stripping runs while selectionItems still matches the list, before
                    // removeAll.
                    removeFromUserPlaylistMultiple();
                    showSnackBar("Tracks deleted");

                    songModelList.removeAll(selected);

                    String bannerRemoveTitle = bannerTitle.getText().toString();

                    if (songModelList.size() == 0) {

                        if (repo.isShortcut(bannerRemoveTitle)) {
                            updateShortcutsGrid(bannerRemoveTitle);
                        }

                        toHome.performClick();

                    }

                    // The rows and count are rebuilt even when the list emptied and the main
                    // screen was just started.
                    addNewData();
                    String bannerText = songsCount.getText().toString();
                    String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                    bannerText = bannerText.replace(firstWord, "" + songModelList.size());
                    songsCount.setText(bannerText);
                    clearMultipleOptions();

                    EventBus.getDefault().post(new Events.RefreshSongsMessage(true));

                } else {

                    // localList refers to the same list object as songModelList, not to a copy.
                    ArrayList<Model_Metadata> localList = songModelList;

                    for (int i = 0; i < localList.size(); i++) {

                        String removeTitle = songModelList.get(i).getSongTitle();
                        String bannerRemoveTitle = bannerTitle.getText().toString();

                        // removeFromUserPlaylists works on newClickedPosition, so it is pointed at
                        // song i first.
                        newClickedPosition = i;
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

                    // Whole-list deletion always ends by posting the refresh message and going
                    // home.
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

    /**
     * Must run on the main thread since it clicks a view; the bus handlers here use
     * ThreadMode.MAIN.
     */
    private void showSnackBar(String message) {
        snackBarMessage = message;
        snackBarView.performClick();
    }

    /**
     * Lets other components show a snack bar on this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage message) {
        showSnackBar(message.getValue());
    }

}
