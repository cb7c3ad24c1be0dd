/*
 * Shows one song list chosen by the starting intent's action (all songs, queue, top 20, recently
 * added, recently listened or favorites) and lets the user act on one tapped track, on the whole
 * list, or on a long-press selection. songModelList holds the models behind the rows;
 * setAdapterData turns it into songData for mAdapter, and newClickedPosition and selectionItems
 * are positions into it, so every change to the list is followed by a row rebuild through
 * addNewData. Edits to favorite, queue, mood, theme, playlist, shortcut and bin state go through
 * repo, with repo.closeDB() calls after the writes, while the matching model fields are changed in
 * memory. Playback is driven by starting Services_Media_Controller with action strings, and
 * playback state comes back from APP_PREFS at startup and from GlobalBus events afterwards. Three
 * option panels slide over the current-song bar by translationY, and the handlers that show one
 * panel first move the others out of view.
 */
package com.bridaro.social.music;
import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives row taps and long presses from mAdapter, which gets this activity as its click listener
 * in onCreate; onClick(View, int) and onItemLongClicked(int) below are the two entry points, and
 * every position they receive is used as an index into songModelList.
 */
public class Activity_Songs_List_Allsongs extends AppCompatActivity implements ItemClickListener {

    /*
     Variables unique to the object
     */

    private RecyclerView recyclerView, gridRecyclerView, searchListView;
    /**
     * itemCountStatus holds the "Items selected N" row; onItemLongClicked makes it visible and
     * clearMultipleOptions hides it again, so it is shown only while multi-select mode is on.
     */
    private RelativeLayout itemCountStatus, searchLayout;
    private EditText searchText;
    /**
     * These panels slide over currentSongLayout by animating translationY: optionsLayout acts on
     * the one tapped track, albumOptionsLayout on the whole shown list, multipleOptionsLayout on
     * the long-press selection. Showing one moves currentSongLayout down by its height; hiding one
     * moves it back to 0.
     */
    private LinearLayout optionsLayout, albumOptionsLayout, multipleOptionsLayout;
    private RelativeLayout currentSongLayout;
    private TextView currentSongTitle;
    private TextView selectedTitle, selectedCount, songsCount;
    private TextView bannerTitle;
    private ImageView clearSearch;
    private ImageView singlePlay, singlePause, singleQueue, singleAddTo, singleFavorite, singleSettings, singleShortcut, singleTags;
    private ImageView multiplePlay, multipleQueue, multipleAddTo, multipleFavorite, multipleSettings;
    private ImageView albumPlayAll, albumQueue, albumAddTo, albumTags, albumFavorite, albumSettings, albumShortcut;
    private ImageView categoriseAs, sortAs, categoryFilter;
    private ImageView categoryBg, categoryBackground, toHome;
    private ImageView snackBarView;
    private SeekBar seekBar;
    private ImageView skipNext, skipPrevious;
    /**
     * multipleSelectionView opens the dialog listing the selected tracks; albumPlay only triggers
     * albumPlayAll's click handler.
     */
    private android.support.design.widget.FloatingActionButton multipleSelectionView, albumPlay;

    private Animation openFAB, closeFAB;
    /**
     * Records whether openFAB was the last animation started on multipleSelectionView, so
     * clearMultipleOptions and closeMultipleSelectionView start closeFAB only once per opening.
     */
    private boolean isFabOpen = false;

    /**
     * posterImage is fetched once in onCreate and used as fallback art; bitmapImage holds the art
     * currently drawn behind the list.
     */
    private Bitmap posterImage, bitmapImage;

    /**
     * Rows handed to mAdapter, one SongData per entry of songModelList in the same order.
     * setAdapterData only appends to it, so every rebuild goes through addNewData, which clears
     * the adapter first.
     */
    private ArrayList<SongData> songData = new ArrayList<>();
    /**
     * Positions (indices into songModelList) chosen in multi-select mode, kept in the order they
     * were picked. Clearing assigns a fresh list instead of calling clear(). Because these are
     * positions, any change to the order or size of songModelList while a selection is active
     * makes them point at other tracks.
     */
    private ArrayList<Integer> selectionItems = new ArrayList<>();

    /**
     * Models behind the visible rows. newClickedPosition, selectionItems and the adapter positions
     * all index into it, so its order must match the rows that setAdapterData last built. It is
     * null if the repo query returns null, and it is reassigned by reloads, filters and trims and
     * reordered in place by sorts.
     */
    private ArrayList<Model_Metadata> songModelList;

    /**
     * Tint taken from the current song's stored vibrant colour, or a random palette colour when
     * the song has no art; it stays 0 until updateCurrentSongDetails first runs.
     */
    private int vibrantColor;

    /**
     * Created in a field initializer with this activity as its argument, so it exists before
     * onCreate runs; most writes below are followed by repo.closeDB().
     */
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private MetaData metaData = new MetaData(this);

    private Adapter_RecyclerView_Songs_All mAdapter;
    private Adapter_RecyclerView_SearchSongs searchAdapter;

    /**
     * Complete sorted list kept by prepareRecentlyListenedData and prepareRecentMostSongData
     * before the shown list is cut to 20 rows. The refine filters and getMostRecentTracks read
     * from this list, not from songModelList, so a filter can show more rows than the list
     * currently holds.
     */
    private ArrayList<Model_Metadata> sortedSongModelList = new ArrayList<>();

    /**
     * onCreate switches on this value as a String, so the starting intent must carry an action; a
     * switch on a null String throws NullPointerException.
     */
    private String action; // Identifies the current view : FAVORITE, QUEUE etc
    /**
     * Banner count text saved after each list load or filter, and put back by categoriseViews when
     * it swaps the grid out and the list back in.
     */
    private String tempSongsCountText;

    /**
     * Read by snackBarView's click listener; showSnackBar writes it and then clicks that view, so
     * every message passes through this one field.
     */
    private String snackBarMessage = " ";

    /**
     * alreadyPlaying is true when the last tapped row is the song now playing, which makes
     * singlePlay send PLAY_PAUSE instead of PLAY_THIS. playing mirrors the service's play state
     * from APP_PREFS and bus events. longClicked marks multi-select mode; several dialogs read it
     * to choose between the selection and the whole list.
     */
    private boolean alreadyPlaying = false, playing = false, longClicked = false;
    /**
     * Index into songModelList of the last row tapped outside multi-select mode; -1 before the
     * first tap. Every single-track action reads it, and clearTrackOptions leaves it unchanged, so
     * dialogs opened after the panel closes still target the same track.
     */
    private int newClickedPosition = -1;
    /**
     * Id of the song the service reports as current, set by updateCurrentSongDetails and compared
     * in onClick to choose the yellow, already-playing variant of the single panel.
     */
    private int playingSongId = -1;
    /**
     * Preselected rows for the sort dialog (0 is "Title") and the recent-filter dialog (4 is "Most
     * recent"); each keeps the user's last choice for the next time its dialog opens.
     */
    private int sortCheckedItem = 0, recentCheckedItem = 4;

    /**
     * Finds every view, loads the list picked by the intent action, wires all click listeners, and
     * last restores the current song and play state from APP_PREFS. The bus registration and the
     * adapter are set up before the switch because the prepare methods notify mAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_songs_category);

        // Registering here is what lets the @Subscribe methods below receive events; onDestroy
        // unregisters, and the two calls must stay paired.
        GlobalBus.getBus().register(this);

        // Fallback art used by updateCurrentSongDetails when a song has no image of its own.
        posterImage = metaData.getPosterImage();

        recyclerView = (RecyclerView) findViewById(R.id.recView);
        gridRecyclerView = (RecyclerView) findViewById(R.id.gridRecView);
        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        selectedTitle = (TextView) findViewById(R.id.selectedTitle);
        categoryBg = (ImageView) findViewById(R.id.songs_list_bg_image);
        currentSongLayout = (RelativeLayout) findViewById(R.id.currentSongLayout);
        songsCount = (TextView) findViewById(R.id.bannerCount);
        optionsLayout = (LinearLayout) findViewById(R.id.optionsSingle);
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
        categoryFilter = (ImageView) findViewById(R.id.categoryFilter);
        albumTags = (ImageView) findViewById(R.id.optionAlbumMerge);
        multipleSelectionView = (FloatingActionButton) findViewById(R.id.multipleSelectionView);
        albumPlay = (FloatingActionButton) findViewById(R.id.albumPlay);
        openFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_open);
        closeFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_close);
        searchText = (EditText) findViewById(R.id.searchText);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        searchListView = (RecyclerView) findViewById(R.id.searchListView);
        clearSearch = (ImageView) findViewById(R.id.clearSearch);
        // The adapter wraps songData while it is still empty; the prepare method chosen in the
        // switch below fills songData and calls notifyDataSetChanged.
        mAdapter = new Adapter_RecyclerView_Songs_All(this, songData);

        // Setup layout for categoryView
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Declares that row content never changes the RecyclerView's own size, so data changes do
        // not force a relayout of the view itself.
        recyclerView.setHasFixedSize(true);

        // Adds spacing of 5 between rows; this decoration is added only here, once per activity
        // instance.
        SpacesItemDecorationList decoration = new SpacesItemDecorationList(5);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);

        Intent childIntent = getIntent();
        // The action decides which list is loaded, which banner texts appear, and which edits
        // reload the list afterwards (QUEUE and FAVORITE).
        action = childIntent.getAction();

        switch (action){
            case "ALL_SONGS":

                bannerTitle.setText("All songs");
                selectedTitle.setText("All songs");

                // Every song is loaded and then sorted by title in prepareSongData. If the query
                // returns null the branch is skipped: no rows, no count text, and
                // tempSongsCountText stays null.
                songModelList = repo.getSongModels(null , "ALL_SONGS");

                if(songModelList != null) {
                    prepareSongData();
                    // closeDB comes after prepareSongData because preparing only reads the models
                    // already returned.
                    repo.closeDB();
                    // Count wording uses the loaded size: one song gives "1 song in library", 42
                    // give "42 songs in library".
                    if (songModelList.size() == 1){
                        songsCount.setText("1 song in library");
                    } else {
                        songsCount.setText(songModelList.size() + " songs in library");
                    }
                    // Saved so the "Default tracks" entry of the categorise dialog can restore
                    // this exact text after a grid view replaced it.
                    tempSongsCountText = songsCount.getText().toString();
                    Log.e( "tempSongsCountText" , tempSongsCountText);
                }
                break;

            case "QUEUE":

                bannerTitle.setText("Queue");
                selectedTitle.setText("Queue");

                // The queue list also goes through prepareSongData, so its rows appear in title
                // order.
                songModelList = repo.getSongModels(null , "QUEUE");

                if (songModelList != null){
                    prepareSongData();
                    repo.closeDB();
                    // checkListSize calls onBackPressed for an empty queue, which finishes the
                    // activity because the search panel is hidden at this point.
                    checkListSize();
                    tempSongsCountText = songsCount.getText().toString();
                    Log.e( "tempSongsCountText" , tempSongsCountText);
                }
                break;

            case "Top 20" :

                bannerTitle.setText("Top 20 tracks");
                selectedTitle.setText("Top 20 tracks");

                // Top 20 loads the whole library; prepareTop20SongData then sorts it by
                // preferredComparator and keeps only the first 20 models.
                songModelList = repo.getSongModels(null, "ALL_SONGS");

                if (songModelList != null){
                    prepareTop20SongData();
                    repo.closeDB();
                    // The size is read after prepareTop20SongData replaced songModelList with the
                    // trimmed copy, so a 150-song library reads "20 tracks" and a 7-song one "7
                    // tracks".
                    if (songModelList.size() == 1){
                        songsCount.setText("Single track");
                    } else {
                        songsCount.setText(songModelList.size() + " tracks");
                    }
                    tempSongsCountText = songsCount.getText().toString();
                }
                break;

            case "Recently added" :

                // The time-filter button is made visible only for this list; the refine methods it
                // opens read sortedSongModelList, which this branch fills.
                categoryFilter.setVisibility(View.VISIBLE);

                bannerTitle.setText("Recently added");
                selectedTitle.setText("Recently added");

                songModelList = repo.getSongModels(null, "ALL_SONGS");

                if (songModelList != null){
                    // Sorts by songIdComparator, keeps the full sorted list in sortedSongModelList
                    // and trims songModelList to at most 20, so any library larger than 20 reads
                    // "20 most recent tracks".
                    prepareRecentMostSongData();
                    repo.closeDB();
                    if (songModelList.size() == 1){
                        songsCount.setText("Single track");
                    } else {
                        songsCount.setText(songModelList.size() + " most recent tracks");
                    }
                    tempSongsCountText = songsCount.getText().toString();
                }
                break;

            case "Recently listened" :

                bannerTitle.setText("Recently listened");
                selectedTitle.setText("Recently listened");

                // Recently listened uses its own repo query and is ordered by dateComparator in
                // prepareRecentlyListenedData before the same 20-row cut.
                songModelList = repo.getRecentlyListenedModels();

                if (songModelList != null){
                    prepareRecentlyListenedData();
                    repo.closeDB();
                    if (songModelList.size() == 1){
                        songsCount.setText("Single track");
                    } else {
                        songsCount.setText(songModelList.size() + " recent tracks");
                    }
                    tempSongsCountText = songsCount.getText().toString();
                }
                break;

            case "FAVORITE":

                bannerTitle.setText("Favorites");
                selectedTitle.setText("Favorites");

                songModelList = repo.getSongModels(null , "FAVORITE");

                // Only emptiness is tested here. An empty favorites list shows no rows, leaves the
                // count text unset, and tells the user through a snackbar.
                if (songModelList.size() > 0){
                    prepareSongData();
                    repo.closeDB();
                    checkListSize();
                    tempSongsCountText = songsCount.getText().toString();
                    Log.e( "tempSongsCountText" , tempSongsCountText);
                } else {
                    snackBarMessage = "Favorites list empty";
                    // Custom_Toast is called directly because snackBarView is only assigned after
                    // this switch, so showSnackBar, which clicks that field, cannot be used yet.
                    Custom_Toast.showSnackBar(findViewById(R.id.snackBarView), getApplicationContext(), snackBarMessage);
                }
                break;
            default:
                break;
        }

        // The text watcher reads songModelList at each keystroke, so it always searches the list
        // current at that moment, including later reloads and filters.
        addTextListener();

        // All snackbars are routed through this view: showSnackBar stores the message and calls
        // performClick, and this listener shows whatever snackBarMessage holds at that moment.
        snackBarView = (ImageView) findViewById(R.id.snackBarView);
        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Custom_Toast.showSnackBar(
                        v,
                        getApplicationContext(),
                        snackBarMessage
                );
            }
        });

        albumPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating play button reuses albumPlayAll's handler, so both send the whole
                // list and both close the album panel.
                albumPlayAll.performClick();
            }
        });

        albumTags.setClickable(true);
        albumTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This album-panel button shares files; shareMultipleFile sends the selection when
                // longClicked is set and every listed track otherwise.
                shareMultipleFile();
            }
        });

        clearSearch.setClickable(true);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the search panel hides it and the keyboard but keeps the typed text, so
                // the filtered results are still there when it is reopened.
                closeKeyboard();
                searchLayout.setVisibility(View.INVISIBLE);
            }
        });

        multipleSelectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected track starts checked, and dialog row i stands for
                // selectionItems.get(i); the DONE handler relies on that index match.
                final boolean[] checkedItems = new boolean[selectionItems.size()];
                final ArrayList<String> selectedList = new ArrayList<>();
                final ArrayList<Integer> newList = new ArrayList<>();

                for (int i=0; i< selectionItems.size(); i++){
                    // Positions are looked up in songModelList when the dialog opens, so the
                    // titles follow the list's current order.
                    selectedList.add(songModelList.get(selectionItems.get(i)).getSongTitle());
                    checkedItems[i] = true;
                }

                CharSequence[] charSequenceItems = selectedList.toArray(new CharSequence[selectedList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this , R.style.MyDialogTheme);
                builder.setTitle("SELECTED TRACKS");
                builder.setMultiChoiceItems(charSequenceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // checkedItems is updated on every toggle so the DONE handler sees the
                        // final state without querying the dialog's list.
                        if (isChecked) {
                            checkedItems[which] = true;
                        } else {
                            checkedItems[which] = false;
                        }
                    }
                });

                String positiveText = "DONE";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Kept rows are copied to newList in pick order and unchecked rows
                                // are deselected in the adapter. For selection [4, 9, 2] with the
                                // middle row unchecked, newList becomes [4, 2] and row 9 loses its
                                // highlight.
                                for (int i = 0; i < checkedItems.length; i++) {
                                    if (checkedItems[i]) {
                                        newList.add(selectionItems.get(i));
                                    } else {
                                        // modify adapter in accordance to changes done in dialog
                                        toggleSelection(selectionItems.get(i));
                                    }
                                }

                                // Unchecking every row ends multi-select mode completely rather
                                // than leaving an empty selection.
                                if (newList.size() == 0) {
                                    closeMultipleSelectionView();
                                } else {

                                    // newList replaces the selection wholesale, which is why a
                                    // fresh one is built each time the dialog opens.
                                    selectionItems = newList;

                                    // Both branches set the same text; for one kept row it reads
                                    // "Items selected 1".
                                    if (selectionItems.size() > 1) {
                                        selectedCount.setText("Items selected " + selectionItems.size());
                                    } else {
                                        selectedCount.setText("Items selected " + selectionItems.size());
                                    }
                                }
                            }
                        });

                String negativeText = "CLEAR ALL";
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // CLEAR ALL drops the selection, closes the button and hides the
                                // multiple-options panel.
                                closeMultipleSelectionView();
                                clearMultipleOptions();
                            }
                        });

                String neutralText = "SEARCH";
                builder.setNeutralButton(neutralText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // SEARCH opens the search panel with focus so more tracks can be
                                // added to the selection; picks there go through the listener
                                // built in addTextListener, which appends to selectionItems.
                                searchText.setHint("Search and select track");
                                searchLayout.setVisibility(View.VISIBLE);
                                searchText.requestFocus();
                                toggleKeyboard();
                            }
                        });

                builder.show();
            }
        });

        // Tapping the header background toggles the whole-list panel, leaving multi-select mode
        // first if it is on.
        categoryBackground.setClickable(true);
        categoryBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // case : multiple items layout is visible
                if (multipleOptionsLayout.getVisibility() == View.VISIBLE){
                    // Multi-select mode is ended first so the album panel never shows together
                    // with the multiple-options panel.
                    clearMultipleOptions();
                }

                // For the all-songs list the album panel is never shown, so whole-list actions are
                // not offered there.
                if (!action.equals("ALL_SONGS")) {
                    // case : album layout already visible
                    if (albumOptionsLayout.getVisibility() == View.VISIBLE) {
                        selectedTitle.setVisibility(View.INVISIBLE);
                        // Closing: slide the panel down by its own height, hide it, and bring the
                        // current-song bar back to its resting place.
                        albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
                        albumOptionsLayout.setVisibility(View.INVISIBLE);
                        currentSongLayout.animate().translationY(0);
                    } else {
                        // Opening: push the single-track panel and the current-song bar down out
                        // of view, place the album panel one height down, then animate it to 0 so
                        // it slides up.
                        selectedTitle.setVisibility(View.VISIBLE);
                        optionsLayout.animate().translationY(optionsLayout.getHeight());
                        currentSongLayout.animate().translationY(currentSongLayout.getHeight());
                        albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
                        albumOptionsLayout.setVisibility(View.VISIBLE);
                        albumOptionsLayout.animate().translationY(0);
                        // Any single-row highlight is removed since the panel now acts on every
                        // row.
                        mAdapter.clearSelection();
                        // Icon states are recomputed on each opening because favorite, queue and
                        // shortcut state may have changed since the last one.
                        checkAlbumQueueStatus();
                        checkAlbumFavoriteStatus();
                        checkAlbumShortcutStatus();
                    }
                }
            }
        });

        optionsLayout.setClickable(true);
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the single-track panel's background closes it and removes the row
                // highlight, without touching newClickedPosition.
                optionsLayout.animate().translationY(optionsLayout.getHeight());
                currentSongLayout.animate().translationY(0);
                mAdapter.clearSelection();
            }
        });

        skipNext.setClickable(true);
        skipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Track changes are requested from Services_Media_Controller by action string; the
                // new song comes back later as a FileIndexMessage, which calls
                // updateCurrentSongDetails.
                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                intent.setAction("NEXT");
                startService(intent);

            }
        });

        skipPrevious.setClickable(true);
        skipPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                intent.setAction("PREVIOUS");
                startService(intent);

            }
        });

        currentSongTitle.setClickable(true);
        currentSongTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the current title toggles playback; the resulting state comes back
                // through the ContinuePlay and NotificationPause messages.
                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);

            }
        });

        singlePlay.setClickable(true);
        singlePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // alreadyPlaying was set in onClick by comparing the tapped track with
                // playingSongId: for the current track only a toggle is sent, for any other its id
                // goes out with PLAY_THIS.
                if (alreadyPlaying) {
                    Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                    intent.setAction("PLAY_PAUSE");
                    startService(intent);
                } else {
                    Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                    // newClickedPosition is valid here because the single panel only slides into
                    // view from onClick, which sets it first.
                    intent.putExtra("PLAY_THIS" , songModelList.get(newClickedPosition).getSongId());
                    intent.setAction("PLAY_THIS");
                    startService(intent);
                }

                // After any tap this holds, so the panel closes once the command is sent.
                if (newClickedPosition > -1){
                    clearTrackOptions();
                }
            }
        });

        albumPlayAll.setClickable(true);
        albumPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ids are collected in the list's shown order, so the service receives the list as
                // the user sees it after any sort.
                ArrayList<Integer> songIds = new ArrayList<>();

                for (Model_Metadata object : songModelList) {
                    songIds.add(object.getSongId());
                }

                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                // PLAY_CATEGORY with a SONG_IDS integer list is the group-play command;
                // multiplePlay sends the same shape.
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

                ArrayList<Integer> songIds = new ArrayList<>();

                // Ids follow the order rows were picked, not list order: picking row 5 and then
                // row 1 sends row 5's id first.
                for (int i = 0; i< selectionItems.size(); i++){
                    songIds.add(songModelList.get(selectionItems.get(i)).getSongId());
                }

                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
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
                // Both buttons stay hidden until a bus event shows the right one again.
                singlePause.setVisibility(View.INVISIBLE);
                singlePlay.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);
                // playing is set locally right away rather than waiting for the NotificationPause
                // message.
                playing = false;

                if (newClickedPosition > -1){
                    clearTrackOptions();
                }
            }
        });

        singleFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact flag "N" counts as not favorite; any other value is treated as
                // favorite and gets removed.
                if (songModelList.get(newClickedPosition).getFavorite().equals("N")) {
                    singleFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
                    songModelList.get(newClickedPosition).setFavorite("Y");
                    // Model and database are changed together so the icon, the in-memory flag and
                    // the stored value agree without a reload.
                    repo.setFavourite(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                } else {
                    singleFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                    songModelList.get(newClickedPosition).setFavorite("N");
                    repo.deleteFavourite(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                }

                clearTrackOptions();

                // Only the favorites view reloads, so an unfavorited track drops out of the list;
                // checkListSize leaves the screen when the last one goes.
                if (action.equals("FAVORITE")) {
                    songModelList = repo.getSongModels(null , "FAVORITE");
                    addNewData();
                    checkListSize();
                    tempSongsCountText = songsCount.getText().toString();
                    Log.e( "tempSongsCountText" , tempSongsCountText);
                }
            }
        });

        albumFavorite.setClickable(true);
        albumFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The distinct flags go into a set: exactly one distinct value "Y" means every
                // track is a favorite, so all are removed; mixed flags or all "N" mean all are
                // added. Flags Y, Y, N give a set of size 2, so every track becomes a favorite.
                boolean isFavorite = false;
                HashSet<String> favValue = new HashSet<>();

                for (int i = 0; i<songModelList.size(); i++){
                    favValue.add(songModelList.get(i).getFavorite());
                }

                if (favValue.size() == 1){
                    ArrayList<String> getValue = new ArrayList<>(favValue);
                    if (getValue.get(0).equals("Y")) {
                        isFavorite = true;
                    } else if (getValue.get(0).equals("N")) {
                        isFavorite = false;
                    }
                } else {
                    isFavorite = false;
                }

                if (isFavorite) {
                    for (int i=0; i<songModelList.size(); i++) {
                        songModelList.get(i).setFavorite("N");
                        // closeDB follows each single write, so the repo is closed after every
                        // iteration rather than once at the end.
                        repo.deleteFavourite(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }

                    albumFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);

                } else {
                    for (int i=0; i<songModelList.size(); i++) {
                        songModelList.get(i).setFavorite("Y");
                        repo.setFavourite(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }

                    albumFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);

                }

                // The album panel closes after the batch, whatever the result.
                clearAlbumOptions();

                if (action.equals("FAVORITE")) {
                    songModelList = repo.getSongModels(null , "FAVORITE");
                    addNewData();
                    checkListSize();
                    tempSongsCountText = songsCount.getText().toString();
                    Log.e( "tempSongsCountText" , tempSongsCountText);
                }
            }
        });

        multipleFavorite.setClickable(true);
        multipleFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same all-or-nothing rule as albumFavorite but over the selected positions only;
                // one selected track with flag Y gets removed, a mix of Y and N gets all set to Y.
                boolean isFavorite = false;
                HashSet<String> favValue = new HashSet<>();

                for (int i = 0; i< selectionItems.size(); i++){
                    favValue.add(songModelList.get(selectionItems.get(i)).getFavorite());
                }

                if (favValue.size() == 1){
                    ArrayList<String> getValue = new ArrayList<>(favValue);
                    if (getValue.get(0).equals("Y")) {
                        isFavorite = true;
                    } else if (getValue.get(0).equals("N")) {
                        isFavorite = false;
                    }
                } else {
                    isFavorite = false;
                }

                if (isFavorite) {
                    for (int i = 0; i< selectionItems.size(); i++){
                        songModelList.get(selectionItems.get(i)).setFavorite("N");
                        repo.deleteFavourite(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Existing favorite items removed");
                } else {
                    for (int i = 0; i< selectionItems.size(); i++){
                        songModelList.get(selectionItems.get(i)).setFavorite("Y");
                        repo.setFavourite(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Items added to favorite");
                }

                // clearMultipleOptions also drops the selection, so another batch action needs a
                // new long press.
                clearMultipleOptions();
            }
        });

        singleQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as singleFavorite, using the queued flag; only "N" counts as
                // not queued.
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

                // Only the queue view reloads its list after a change, so a removed track
                // disappears from it right away.
                if (action.equals("QUEUE")) {
                    songModelList = repo.getSongModels(null , "QUEUE");
                    addNewData();
                    checkListSize();
                    tempSongsCountText = songsCount.getText().toString();
                    Log.e( "tempSongsCountText" , tempSongsCountText);
                }

                // QUEUE_MODIFIED is sent after every queue change in this activity, including the
                // preference-removal paths.
                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        albumQueue.setClickable(true);
        albumQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Queue state follows the favorites rule: one distinct value "Y" removes every
                // track from the queue, anything else queues them all. Flags N, N give the set
                // {N}, so all are queued.
                boolean isQueued = false;
                HashSet<String> queueValue = new HashSet<>();

                for (int i=0; i<songModelList.size(); i++){
                    queueValue.add(songModelList.get(i).getQueued());
                }

                if (queueValue.size() == 1){
                    ArrayList<String> getValue = new ArrayList<>(queueValue);
                    if (getValue.get(0).equals("Y")) {
                        isQueued = true;
                    } else if (getValue.get(0).equals("N")) {
                        isQueued = false;
                    }
                } else {
                    isQueued = false;
                }

                if (isQueued) {
                    for (int i=0; i<songModelList.size(); i++) {
                        songModelList.get(i).setQueued("N");
                        repo.removeFromQueue(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);

                } else {
                    for (int i=0; i<songModelList.size(); i++) {
                        songModelList.get(i).setQueued("Y");
                        repo.addToQueue(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }

                    albumQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
                }

                clearAlbumOptions();

                if (action.equals("QUEUE")) {
                    songModelList = repo.getSongModels(null , "QUEUE");
                    addNewData();
                    checkListSize();
                    tempSongsCountText = songsCount.getText().toString();
                    Log.e( "tempSongsCountText" , tempSongsCountText);
                }

                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        multipleQueue.setClickable(true);
        multipleQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule over the selected positions; an empty selection gives an empty set and
                // takes the adding branch with nothing to add.
                boolean isQueued = false;
                HashSet<String> queueValue = new HashSet<>();

                for (int i = 0; i< selectionItems.size(); i++){
                    queueValue.add(songModelList.get(selectionItems.get(i)).getQueued());
                }

                if (queueValue.size() == 1){
                    ArrayList<String> getValue = new ArrayList<>(queueValue);
                    if (getValue.get(0).equals("Y")) {
                        isQueued = true;
                    } else if (getValue.get(0).equals("N")) {
                        isQueued = false;
                    }
                } else {
                    isQueued = false;
                }

                if (isQueued) {
                    for (int i = 0; i< selectionItems.size(); i++){
                        songModelList.get(selectionItems.get(i)).setQueued("N");
                        repo.removeFromQueue(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Existing queue items removed");
                } else {
                    for (int i = 0; i< selectionItems.size(); i++){
                        songModelList.get(selectionItems.get(i)).setQueued("Y");
                        repo.addToQueue(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Items added to queue");
                }

                clearMultipleOptions();

                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        singleTags.setClickable(true);
        singleTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The details screen receives the song id through EXTERNAL_ID under the EXTERNAL
                // action.
                Intent detailsIntent = new Intent(getApplicationContext(), Activity_Song_Details.class);
                detailsIntent.setAction("EXTERNAL");
                detailsIntent.putExtra("EXTERNAL_ID", songModelList.get(newClickedPosition).getSongId());
                startActivity(detailsIntent);

                // Enter animation "down" with no exit animation for this screen.
                overridePendingTransition(R.anim.down , 0);

                clearTrackOptions();
            }
        });

        toHome.setClickable(true);
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens ActivityMain on top without finishing this activity; deleteTrack and
                // deleteMultipleTracks reuse this by calling performClick.
                Intent allSongsIntent = new Intent(getApplicationContext(), ActivityMain.class);
                startActivity(allSongsIntent);
                overridePendingTransition(R.anim.activity_open, 0);

            }
        });

        categoryFilter.setClickable(true);
        categoryFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon turns yellow while the dialog is open; the cancel and dismiss listeners
                // below turn it white again.
                categoryFilter.setImageResource(R.drawable.ic_access_time_yellow_18dp);

                // Row index maps to the switch in the OK handler: 0 hour, 1 day, 2 week, 3 month,
                // 4 the 20 most recent.
                final CharSequence[] colors = { "Added last hour" , "Added last day" , "Added last week" , "Added last month" , "Most recent" };

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this , R.style.MyDialogTheme);
                builder.setTitle("SHOW TRACKS");
                builder.setSingleChoiceItems(colors, recentCheckedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored on tap, before OK, so the next opening preselects
                        // it even if this dialog is cancelled.
                        recentCheckedItem = which;
                    }
                });

                String positiveText = "OK";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each refine method filters sortedSongModelList and falls back to
                                // getMostRecentTracks when nothing matches.
                                switch (recentCheckedItem) {
                                    case 0:
                                        refineHourRecent();
                                        break;

                                    case 1:
                                        refineDayRecent();
                                        break;

                                    case 2:
                                        refineWeekRecent();
                                        break;

                                    case 3:
                                        refineMonthRecent();
                                        break;

                                    case 4:
                                        getMostRecentTracks();
                                        break;
                                }
                            }
                        });

                String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Cancel also closes the single-track panel.
                                clearTrackOptions();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Tapping outside cancels the dialog, which also dismisses it, so both listeners
                // below reset the icon.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                categoryFilter.setImageResource(R.drawable.ic_access_time_white_18dp);
                            }
                        });
                alertDialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                categoryFilter.setImageResource(R.drawable.ic_access_time_white_18dp);
                            }
                        });
            }
        });

        categoriseAs.setClickable(true);
        categoriseAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yellow marks the open dialog; categoriseViews turns the icon white again on
                // cancel or dismiss.
                categoriseAs.setImageResource(R.drawable.ic_view_module_yellow_18dp);

                categoriseViews();
            }
        });

        sortAs.setClickable(true);
        sortAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAs.setImageResource(R.drawable.ic_sort_yellow_18dp);

                // Row index selects the comparator in the SORT handler; the list is sorted in
                // place and the rows rebuilt.
                final CharSequence[] colors = { "Title" , "Album" , "Year" , "Duration"  , "Preferred" , "Played count" };

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this , R.style.MyDialogTheme);
                builder.setTitle("SORT LIST BY");
                // The tap listener does nothing; the SORT handler reads the checked row from the
                // dialog's ListView instead.
                builder.setSingleChoiceItems(colors, sortCheckedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                String positiveText = "SORT";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ListView lw = ((AlertDialog) dialog).getListView();
                                // getCheckedItemPosition is -1 when no row is checked, in which
                                // case nothing is sorted.
                                if (lw.getCheckedItemPosition() > -1) {

                                    // Stored only when SORT is pressed, so cancelling keeps the
                                    // old preselection.
                                    sortCheckedItem = lw.getCheckedItemPosition();

                                    switch (sortCheckedItem) {

                                        case 0:
                                            // Sorting songModelList in place also reorders
                                            // sortedSongModelList whenever the two name the same
                                            // list, which is the case after getMostRecentTracks on
                                            // 20 or fewer songs or a recent list of that size.
                                            Collections.sort(songModelList, Model_Metadata.titleComparator);
                                            addNewData();
                                            break;

                                        case 1:
                                            for (int i = 0; i < songModelList.size(); i++) {
                                                // Empty albums are overwritten with "zzzzz" in the
                                                // model before sorting; the placeholder stays in the
                                                // model afterwards, so later reads of getAlbum,
                                                // including the album grid, see it.
                                                if (songModelList.get(i).getAlbum().equals("")) {
                                                    songModelList.get(i).setAlbum("zzzzz");
                                                }
                                            }

                                            // addNewData rebuilds the rows so their positions
                                            // match the new order of songModelList.
                                            Collections.sort(songModelList, Model_Metadata.albumComparator);
                                            addNewData();
                                            break;

                                        case 2:
                                            for (int i = 0; i < songModelList.size(); i++) {
                                                // Same placeholder step for empty years before the
                                                // year sort; a later year grid built by
                                                // categoriseViews lists "zzzzz" as a year.
                                                if (songModelList.get(i).getYear().equals("")) {
                                                    songModelList.get(i).setYear("zzzzz");
                                                }
                                            }

                                            Collections.sort(songModelList, Model_Metadata.yearComparator);
                                            addNewData();
                                            break;

                                        case 3:
                                            for (int i = 0; i < songModelList.size(); i++) {
                                                // Same placeholder step for empty durations;
                                                // durations are also copied into SongData by
                                                // setAdapterData, so the placeholder reaches the
                                                // rows.
                                                if (songModelList.get(i).getDuration().equals("")) {
                                                    songModelList.get(i).setDuration("zzzzz");
                                                }
                                            }

                                            Collections.sort(songModelList, Model_Metadata.durationComparator);
                                            addNewData();
                                            break;

                                        case 4:
                                            // Preferred order uses the same comparator
                                            // prepareTop20SongData uses to pick its 20 tracks.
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

                String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                sortAs.setImageResource(R.drawable.ic_sort_white_18dp);
                            }
                        });
                alertDialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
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
                // Yellow while the dialog is open; the listeners below turn it white again.
                singleAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);

                // Row 0 opens playlistDialogCreator, row 1 moodDialogCreator, row 2
                // themeDialogCreator, all acting on newClickedPosition.
                final CharSequence[] colors = {"User playlist" , "Mood playlist" , "Theme playlist"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
                builder.setTitle("ADD SONG TO");

                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                // add to user playlist
                                playlistDialogCreator();
                                break;

                            case 1:
                                // add to mood playlist
                                moodDialogCreator();
                                break;

                            case 2:
                                // add to theme playlist
                                themeDialogCreator();
                                break;
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Picking an item also dismisses this dialog, so the panel closes
                                // as the next dialog opens; clearTrackOptions only hides it and
                                // leaves newClickedPosition, so that dialog still targets the
                                // right track.
                                singleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                                clearTrackOptions();
                            }
                        });
                alertDialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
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
                // Yellow while the dialog is open; cancel and dismiss restore it and close the
                // panel.
                singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);

                // Row 0 ringtoneDialog, 1 shareSingleFile, 2 removeSinglePreferences, 3 moveToBin,
                // 4 deleteTrack.
                final CharSequence[] colors = { "Set as ringtone" , "Share externally" , "Remove all preferences" , "Blacklist" , "Delete track"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
                builder.setTitle("SETTINGS");

                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){

                            case 0:
                                // ringtone
                                ringtoneDialog();
                                break;

                            case 1:
                                // external share
                                shareSingleFile();
                                break;

                            case 2:
                                // remove preferences
                                removeSinglePreferences();
                                break;

                            case 3:
                                // blacklist track
                                moveToBin();
                                break;

                            case 4:
                                // delete track
                                deleteTrack();
                                break;
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                                clearTrackOptions();
                            }
                        });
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

                // Song shortcuts are looked up by title: an existing one is removed through
                // DELETE_SHORTCUTS right away, a missing one is added only after confirmation.
                if (repo.isShortcut(songModelList.get(newClickedPosition).getSongTitle())){
                    singleShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    updateShortcutsGrid(songModelList.get(newClickedPosition).getSongTitle());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
                    builder.setTitle("ADD AS SHORTCUT");
                    builder.setMessage("TRACK : " + songModelList.get(newClickedPosition).getSongTitle());

                    String positiveText = getString(android.R.string.ok);
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A song shortcut stores the title as its name, type SONG, no
                                    // category, and the song id as text in the image value.
                                    Model_Shortcut shortcut = new Model_Shortcut();

                                    shortcut.setShortcutName(songModelList.get(newClickedPosition).getSongTitle());
                                    shortcut.setShortcutType("SONG");
                                    shortcut.setShortcutCategoryType(null);
                                    shortcut.setShortcutImageValue(songModelList.get(newClickedPosition).getSongId() + "");

                                    Log.e(">>" , shortcut.getShortcutName()+ "  " + shortcut.getShortcutType());

                                    repo.insertShortcut(shortcut);
                                    repo.closeDB();

                                    showSnackBar("Added as shortcut");

                                    Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                                    // The service is told to refresh its shortcuts after the
                                    // insert is stored.
                                    intent.setAction("ADD_SHORTCUTS");
                                    startService(intent);

                                    singleShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
                                    clearTrackOptions();
                                }
                            });

                    String negativeText = getString(android.R.string.cancel);
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling also closes the single panel.
                                    clearTrackOptions();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        albumShortcut.setClickable(true);
        albumShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole-list shortcut is keyed by the banner title, such as "Queue" or
                // "Favorites", and stores the action as its category type.
                if (repo.isShortcut(bannerTitle.getText().toString())){
                    albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    updateShortcutsGrid(bannerTitle.getText().toString());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
                    builder.setTitle("ADD AS SHORTCUT");
                    builder.setMessage(bannerTitle.getText().toString());

                    String positiveText = getString(android.R.string.ok);
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Model_Shortcut shortcut = new Model_Shortcut();

                                    shortcut.setShortcutName(bannerTitle.getText().toString());
                                    shortcut.setShortcutType("CATEGORY");
                                    shortcut.setShortcutCategoryType(action);
                                    // Reads the first song's id for the image value, so this needs
                                    // at least one row in the list.
                                    shortcut.setShortcutImageValue(songModelList.get(0).getSongId() + "");

                                    Log.e("<<" , shortcut.getShortcutName()+ "  "+ shortcut.getShortcutType() + "  " + shortcut.getShortcutCategoryType());

                                    repo.insertShortcut(shortcut);
                                    repo.closeDB();

                                    showSnackBar("Added as shortcut");

                                    Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                                    intent.setAction("ADD_SHORTCUTS");
                                    startService(intent);

                                    albumShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
                                }
                            });

                    String negativeText = getString(android.R.string.cancel);
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        albumAddTo.setClickable(true);
        albumAddTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both icons turn yellow because multipleAddTo forwards its click here; cancel and
                // dismiss reset both.
                albumAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);
                multipleAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);

                // Row 0 playlistAlbumAddDialog, 1 albumMoodDialogCreator, 2
                // albumThemeDialogCreator; each checks longClicked to act on the selection or on
                // every listed track.
                final CharSequence[] colors = {"User playlist" , "Mood playlist" , "Theme playlist"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
                builder.setTitle("ADD LIST TO");

                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                // add to user playlist
                                playlistAlbumAddDialog();
                                break;

                            case 1:
                                // add to mood playlist
                                albumMoodDialogCreator();
                                break;

                            case 2:
                                // add to theme playlist
                                albumThemeDialogCreator();
                                break;
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                albumAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                                multipleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                            }
                        });
                alertDialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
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
                // The three follow-up dialogs check longClicked, so the same handler serves both
                // the album and the multiple panel.
                albumAddTo.performClick();
            }
        });

        multipleSettings.setClickable(true);
        multipleSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yellow while open; cancel and dismiss reset it and close the album panel.
                multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);

                // Row 0 shareMultipleFile, 1 removeAllPreferences, 2 moveAllToBin, 3
                // deleteMultipleTracks, each acting on the selection since longClicked is set
                // while this panel is up.
                final CharSequence[] colors = { "Share externally" , "Remove all preferences" , "Blacklist" , "Delete tracks"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
                builder.setTitle("SETTINGS");

                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                // external share
                                shareMultipleFile();
                                break;

                            case 1:
                                // remove preferences
                                removeAllPreferences();
                                break;

                            case 2:
                                // blacklist track
                                moveAllToBin();
                                break;

                            case 3:
                                // delete tracks
                                deleteMultipleTracks();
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
                        multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                        clearAlbumOptions();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                        clearAlbumOptions();
                    }
                });
            }
        });

        albumSettings.setClickable(true);
        albumSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);

                // Row 0 removeAllPreferences, 1 moveAllToBin; with longClicked false both act on
                // every listed track.
                final CharSequence[] colors = {"Remove all preferences" , "Blacklist tracks"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
                builder.setTitle("SETTINGS");

                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                // remove preferences
                                removeAllPreferences();
                                break;

                            case 1:
                                // blacklist tracks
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

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                        clearAlbumOptions();
                    }
                });
            }
        });

        // Setting the seek bar behavior
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only changes made by the user's finger are sent; progress set from
            // CurrentBarPositionMessage arrives with fromUser false and is not echoed back to the
            // service.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    int trackingPosition = seekBar.getProgress();

                    Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                    intent.setAction("UPDATE_SEEK_INFO");
                    intent.putExtra("CURRENT_LEVEL_INFO", trackingPosition);
                    startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final position is sent once more with UPDATE_SEEK; setProgress
                // with the value just read leaves the bar where it is.
                int CurrentLevel = seekBar.getProgress();
                seekBar.setProgress(CurrentLevel);

                Intent intent = new Intent(Activity_Songs_List_Allsongs.this, Services_Media_Controller.class);
                intent.setAction("UPDATE_SEEK");
                intent.putExtra("CURRENT_LEVEL", CurrentLevel);
                startService(intent);
            }
        });

        // Mode 0 is MODE_PRIVATE. PLAYING_NOW holds a song id, with -1 meaning no current song.
        SharedPreferences shared = getSharedPreferences("APP_PREFS" , 0);
        int id = shared.getInt("PLAYING_NOW" , -1);

        if (id > -1){
            // Sets playingSongId and vibrantColor; it has to run before the play-state block
            // below, which tints the title with vibrantColor.
            updateCurrentSongDetails(id);
        }

        // MAX_BAR gives the bar's range; -1 leaves the layout's default range.
        int maxBarPosition = shared.getInt("MAX_BAR" , -1);
        if (maxBarPosition > -1) {
            // Progress is reset to 0 and the max set to 0 before the new max is applied, the same
            // reset MaxBarPositionMessage performs.
            seekBar.setProgress(0);
            seekBar.setMax(0);
            seekBar.setMax(maxBarPosition);
        }

        // PLAYING defaults to false when the key is missing, which shows the play button.
        boolean isPlaying = shared.getBoolean("PLAYING", false);

        if(isPlaying){
            // service is running and playing a track

            optionsLayout.animate().translationY(optionsLayout.getHeight());
            // While playing, the current-song bar is in view with the title in the song's colour
            // and the pause button ready, and playing is true for onClick's button choice.
            currentSongLayout.animate().translationY(0);
            currentSongTitle.setTextColor(vibrantColor);
            singlePlay.setVisibility(View.INVISIBLE);
            singlePause.setVisibility(View.VISIBLE);
            playing = true;

        } else {

            optionsLayout.animate().translationY(optionsLayout.getHeight());
            // Paused or stopped: white title and play button shown.
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            playing = false;

        }
    }

    private void checkListSize() {
        // Empty calls onBackPressed, which finishes unless the search panel is open; one gives
        // "Single track"; five give "5 tracks in this list".
        if (songModelList.size() == 0)
            onBackPressed();
        else if (songModelList.size() == 1)
            songsCount.setText("Single track");
        else
            songsCount.setText(songModelList.size() + " tracks in this list");
    }

    private void closeMultipleSelectionView() {
        // Drops the selection, closes the button if open, resets the mode flag and count text,
        // then hides the panel through clearMultipleOptions.
        selectionItems = new ArrayList<>();
        if (isFabOpen) {
            isFabOpen = false;
            multipleSelectionView.startAnimation(closeFAB);
            // Disabling keeps the hidden button from reacting; onItemLongClicked enables it again.
            multipleSelectionView.setEnabled(false);
        }

        longClicked = false;
        mAdapter.clearSelection();
        selectedCount.setText("");
        clearMultipleOptions();
    }

    private void addNewData() {
        // Rebuilds the rows from songModelList: empty the adapter, append a SongData per model to
        // songData, then hand songData back. Called after every change to songModelList so row
        // positions keep matching model indices.
        mAdapter.clearData();
        setAdapterData();
        mAdapter.addData(songData);
    }

    private void checkAlbumQueueStatus() {
        // All-queued test that stops at the first model whose flag is not "Y"; an empty list
        // leaves it false, giving the white icon.
        boolean isAllQueued = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (songModelList.get(i).getQueued().equals("Y")) {
                isAllQueued = true;
            } else {
                isAllQueued = false;
                break;
            }
        }

        if (isAllQueued)
            albumQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
        else
            albumQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
    }

    private void checkAlbumFavoriteStatus() {
        // Same test as checkAlbumQueueStatus for the favorite flag; any non-"Y" value gives the
        // white icon.
        boolean isAllFavorite = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (songModelList.get(i).getFavorite().equals("Y")) {
                isAllFavorite = true;
            } else {
                isAllFavorite = false;
                break;
            }
        }

        if (isAllFavorite)
            albumFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
        else
            albumFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
    }

    private void checkAlbumShortcutStatus() {
        // Uses the banner title as the shortcut key, matching how albumShortcut stores it.
        if (repo.isShortcut(bannerTitle.getText().toString()))
            albumShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);

        else
            albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
    }

    private void checkTrackShortcutStatus() {
        // Uses the tapped song's title as the key, matching how singleShortcut stores it.
        if (repo.isShortcut(songModelList.get(newClickedPosition).getSongTitle()))
            singleShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);

        else
            singleShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
    }

    private void updateShortcutsGrid(String value) {
        // Sends DELETE_SHORTCUTS with the name; every caller uses it to remove a shortcut after
        // the track or list it points to is gone or un-bookmarked.
        Intent intent = new Intent(this, Services_Media_Controller.class);
        intent.putExtra("SHORTCUT_NAME", value);
        intent.setAction("DELETE_SHORTCUTS");
        startService(intent);
    }

    private void clearAlbumOptions() {
        // Does nothing while the panel is hidden, so callers invoke it without checking first.
        if (albumOptionsLayout.getVisibility() == View.VISIBLE) {
            selectedTitle.setVisibility(View.INVISIBLE);
            albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
            albumOptionsLayout.setVisibility(View.INVISIBLE);
            currentSongLayout.animate().translationY(0);
        }
    }

    private void clearMultipleOptions() {
        // Leaves multi-select mode fully: button, adapter highlight, selection, flag, count row,
        // panel, and finally the current-song bar back at 0.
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

    private void clearTrackOptions() {
        // Hides the single panel and the highlight but keeps newClickedPosition.
        optionsLayout.animate().translationY(optionsLayout.getHeight());
        currentSongLayout.animate().translationY(0);
        mAdapter.clearSelection();
    }

    // Show the given song as the current one and tint the screen with its colour
    private void updateCurrentSongDetails(int currentPlayPosition) {
        // The argument is a song id: it is passed to getSingleSongEntity and stored as
        // playingSongId for onClick's comparison.
        playingSongId = currentPlayPosition;
        Model_Metadata result = repo.getSingleSongEntity(currentPlayPosition);
        repo.closeDB();
        currentSongTitle.setText(result.getSongTitle());
        Log.e(">>>>>>><<<<<<<<", result.getSongTitle());
        // Without art the poster and a random palette colour are used, so the tint can differ each
        // time a song without art is shown; with art the song's stored vibrant colour is used. The
        // background colour of categoryBg is only set in the no-art branch.
        bitmapImage = metaData.getCategoryImage(result.getSongPath());
        if (bitmapImage == null) {
            bitmapImage = posterImage;
            categoryBg.setImageBitmap(bitmapImage);
            vibrantColor = getMatColor();
            categoryBg.setBackgroundColor(vibrantColor);
            albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
            seekBar.getProgressDrawable().setColorFilter(vibrantColor, PorterDuff.Mode.SRC_IN);
            categoryBackground.setBackgroundColor(vibrantColor);
            categoryBackground.setAlpha(0.7f);
        } else {
            categoryBg.setImageBitmap(bitmapImage);
            vibrantColor = result.getVibrantColor();
            albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
            seekBar.getProgressDrawable().setColorFilter(vibrantColor, PorterDuff.Mode.SRC_IN);
            categoryBackground.setBackgroundColor(vibrantColor);
            categoryBackground.setAlpha(0.7f);
        }
    }

    private int getMatColor() {
        // Looks up the array resource named "mdcolor" by name and returns black if none exists.
        // Math.random() is in [0, 1), so with 10 colours the index is 0 to 9; recycle releases the
        // TypedArray after the read.
        int returnColor = Color.BLACK;
        int arrayId = getApplicationContext().getResources().getIdentifier("mdcolor", "array", getApplicationContext().getPackageName());
        if (arrayId != 0) {
            TypedArray colors = getApplicationContext().getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            colors.recycle();
        }
        return returnColor;
    }

    private void getTempSongDetails() {
        // Sets the single panel's shortcut, favorite and queue icons from the tapped model; only
        // the exact flag "N" gives the white icon.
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

    /**
     * Row tap handler with three paths: in multi-select mode it toggles the row's membership; on
     * an already highlighted row it closes the single panel; otherwise it opens the single panel,
     * in the yellow variant when the row is the playing song.
     */
    @Override
    public void onClick(View view, int position) {
        clearAlbumOptions();

        if (longClicked) {
            // The open animation is replayed on every tap while selecting.
            isFabOpen = true;
            multipleSelectionView.startAnimation(openFAB);
            if (!mAdapter.isSelected(position)) {
                // New rows are appended, so selectionItems keeps pick order.
                selectionItems.add(position);
                toggleSelection(position);
                selectedCount.setText("Items selected " + selectionItems.size());
            } else {
                // remove(int) on a List<Integer> removes by index, so indexOf first finds where
                // the position value sits: with selection [7, 3], tapping row 3 gives index 1 and
                // leaves [7].
                selectionItems.remove(selectionItems.indexOf(position));
                toggleSelection(position);
                selectedCount.setText("Items selected " + selectionItems.size());
                // Deselecting the last row ends multi-select mode.
                if (selectionItems.size() == 0) {
                    mAdapter.clearSelection();
                    clearMultipleOptions();
                }
            }
        } else {
            // Tapping the highlighted row again toggles it off and closes the panel.
            if (mAdapter.isSelected(position)) {
                toggleSelection(position);
                clearTrackOptions();
            } else {
                // mAdapter.getSongId() is compared with playingSongId to decide whether the tapped
                // row is the current song.
                if (mAdapter.getSongId() == playingSongId) {
                    // Yellow icons mark the playing track, and the visible button follows playing
                    // so the panel offers pause while it plays.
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
                    // Moves the current-song bar out, places the options panel one height down,
                    // makes it visible and animates it up to 0.
                    currentSongLayout.animate().translationY(currentSongLayout.getHeight());
                    optionsLayout.animate().translationY(optionsLayout.getHeight());
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.animate().translationY(0);
                    // Makes singlePlay send PLAY_PAUSE instead of PLAY_THIS.
                    alreadyPlaying = true;
                    getTempSongDetails();
                } else {
                    // Another track: white icons and only play offered; singlePlay will start it
                    // with PLAY_THIS.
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
                    alreadyPlaying = false;
                    getTempSongDetails();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        // Only the first long press enters multi-select mode with that row selected; later long
        // presses change nothing, and more rows are added by plain taps.
        if (!longClicked) {
            isFabOpen = true;
            multipleSelectionView.setEnabled(true);
            multipleSelectionView.startAnimation(openFAB);
            // The album and single panels are hidden first so the multiple panel is the only one
            // up.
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
        // Returns true in every case, including when already in multi-select mode.
        return true;
    }

    private void toggleSelection(int position) {
        // -1 clears every highlight instead, which is what happens if getIndexById finds no match
        // during search.
        if (position > -1) {
            mAdapter.toggleSelection(position);
            mAdapter.getSelectedItemCount();
        } else {
            mAdapter.clearSelection();
        }
    }

    private void prepareTop20SongData() {
        // Sorts the full list by preferredComparator; for more than 20 songs it then keeps a copy
        // of the first 20, so songModelList is no longer a view of the full list.
        Collections.sort(songModelList, Model_Metadata.preferredComparator);
        if (songModelList.size() > 20)
            songModelList = new ArrayList<>(songModelList.subList(0, 20));
        setAdapterData();
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }

    private void setAdapterData() {
        // Appends one SongData per model, numbered from 1: the third model gets 3. Nothing is
        // cleared here, so callers clear first.
        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(
                    songModelList.get(i).getSongTitle(),
                    songModelList.get(i).getSongSubTitle(),
                    songModelList.get(i).getSongId(),
                    i + 1, songModelList.get(i).getDuration()
            ));
        }
    }

    private void prepareRecentlyListenedData() {
        // sortedSongModelList keeps the full list; with 20 or fewer songs it is the very same
        // object as songModelList, since only the longer case makes a copy.
        Collections.sort(songModelList, Model_Metadata.dateComparator);
        sortedSongModelList = songModelList;
        if (songModelList.size() > 20)
            songModelList = new ArrayList<>(songModelList.subList(0, 20));
        setAdapterData();
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }

    private void prepareRecentMostSongData() {
        // Same flow as prepareRecentlyListenedData but ordered by songIdComparator; the time
        // filters later read the full list kept here.
        Collections.sort(songModelList, Model_Metadata.songIdComparator);
        sortedSongModelList = songModelList;
        if (songModelList.size() > 20)
            songModelList = new ArrayList<>(songModelList.subList(0, 20));
        setAdapterData();
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }

    private void prepareSongData() {
        // Title order for the all-songs, queue and favorites lists.
        Collections.sort(songModelList, Model_Metadata.titleComparator);
        setAdapterData();
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }

    private int checkMood() {
        // Maps the stored mood to its row in moodDialogCreator's list. Prefixing "" turns a null
        // mood into "null", which matches no case and yields -1, so no row is preselected.
        int mood = -1;
        switch ("" + songModelList.get(newClickedPosition).getMood()) {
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
        // Same mapping for the event field against themeDialogCreator's rows; "" + null becomes
        // "null" and yields -1.
        int theme = -1;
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

//================================================CATEGORISE VIEWS================================================

    // Shows the "categorise as" dialog, which groups the song list by album, artist, composer, genre or year
    private void categoriseViews() {

        // Rows 0 to 4 group the list into a 3-column grid by album, artist, composer, genre or
        // year; row 5 returns to the plain list.
        final CharSequence[] items = new CharSequence[] {"Albums", "Artists", "Composer", "Genre", "Year", "Default tracks"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setTitle("CATEGORISE AS");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {

                    case 0:

                        // Display Albums

                        if (action.equals("ALBUM")) {

                            // When the action is ALBUM, this entry only switches back from a grid
                            // to the list, restoring the saved count text, or reports that the
                            // list is already grouped.
                            if (recyclerView.getVisibility() == View.INVISIBLE) {

                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {

                                showSnackBar("List already categorised by album");

                            }

                        } else {


                            HashSet<String> albumsHash = new HashSet<>(); // Temp hashSet to keep the distinct items

                            ArrayList<NewFolderGridData> dataArray = new ArrayList<>();

                            // One grid cell per distinct non-null album, in first-seen order,
                            // named and coloured from the first song carrying it: albums A, B, A
                            // give two cells from rows 0 and 1. An empty album string counts as
                            // its own value.
                            for (int i = 0; i < songModelList.size(); i++) {

                                if(songModelList.get(i).getAlbum() != null){

                                    boolean isAdded = albumsHash.add(songModelList.get(i).getAlbum());
                                    if (isAdded) {

                                        NewFolderGridData folderGridData = new NewFolderGridData();// Model

                                        folderGridData.setFolderGridName(songModelList.get(i).getAlbum());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());

                                        dataArray.add(folderGridData);

                                    }

                                }

                            }

                            if (dataArray.size() > 0) {

                                // The list is hidden only when there is something to show in the
                                // grid.
                                recyclerView.setVisibility(View.INVISIBLE);

                                GridAdapter_Albums gridAdapterAlbums = new GridAdapter_Albums(getApplicationContext(), dataArray);

                                // A new 3-column layout manager is set every time, replacing any
                                // earlier one.
                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);

                                // The spacing decoration is added only the first time the grid
                                // gets an adapter, so repeated categorising does not stack
                                // spacing.
                                if (gridRecyclerView.getAdapter() == null) {

                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);

                                    gridRecyclerView.setAdapter(gridAdapterAlbums);

                                } else {

                                    gridRecyclerView.setAdapter(gridAdapterAlbums);
                                }

                                gridRecyclerView.setVisibility(View.VISIBLE);

                                // Count text names the groups, such as "Single album" or "4
                                // albums"; the list count stays in tempSongsCountText for the way
                                // back.
                                if (dataArray.size() == 1) {

                                    songsCount.setText("Single album");

                                } else {

                                    songsCount.setText(dataArray.size() + " albums");

                                }

                            } else {

                                // No song has a non-null album: the list stays visible and a
                                // snackbar explains.
                                showSnackBar("List is not associated with any album");

                            }

                        }

                        break;

                    case 1:

                        // Display Artists

                        if (action.equals("ARTIST")) {

                            // Same back-to-list toggle as the album case, for when the action is
                            // ARTIST.
                            if (recyclerView.getVisibility() == View.INVISIBLE) {

                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {

                                showSnackBar("List already categorised by artst");

                            }

                        } else {


                            HashSet<String> artistsHash = new HashSet<>(); // Temp hashSet to keep the distinct items

                            ArrayList<NewFolderGridData> artistsArray = new ArrayList<>();

                            for (int i = 0; i < songModelList.size(); i++) {

                                // Distinct non-null artists, first-seen order, each cell taking
                                // the first matching song's id and colour.
                                if(songModelList.get(i).getArtist() != null){

                                    boolean isAdded = artistsHash.add(songModelList.get(i).getArtist());
                                    if (isAdded) {

                                        NewFolderGridData folderGridData = new NewFolderGridData();// Model

                                        folderGridData.setFolderGridName(songModelList.get(i).getArtist());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());

                                        artistsArray.add(folderGridData);

                                    }

                                }

                            }

                            if (artistsArray.size() > 0) {

                                recyclerView.setVisibility(View.INVISIBLE);

                                // GridAdapter_Artists gets the cells; the layout, decoration and
                                // visibility steps match the album case.
                                GridAdapter_Artists gridAdapterArtists = new GridAdapter_Artists(getApplicationContext(), artistsArray);

                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);

                                if (gridRecyclerView.getAdapter() == null) {

                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);

                                    gridRecyclerView.setAdapter(gridAdapterArtists);

                                } else {

                                    gridRecyclerView.setAdapter(gridAdapterArtists);

                                }

                                gridRecyclerView.setVisibility(View.VISIBLE);

                                if (artistsArray.size() == 1) {

                                    songsCount.setText("Single artist");

                                } else {

                                    songsCount.setText(artistsArray.size() + " artists");

                                }

                            } else {

                                showSnackBar("List is not associated with any artists");

                            }

                        }

                        break;

                    case 2:

                        // Display Composers

                        if (action.equals("COMPOSER")) {

                            if (recyclerView.getVisibility() == View.INVISIBLE) {

                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {

                                showSnackBar("List already categorised by composer");

                            }

                        } else {


                            HashSet<String> composersHash = new HashSet<>(); // Temp hashSet to keep the distinct items

                            ArrayList<NewFolderGridData> composersArray = new ArrayList<>();

                            for (int i = 0; i < songModelList.size(); i++) {

                                // Distinct non-null composers, built the same way as the album
                                // cells.
                                if(songModelList.get(i).getComposer() != null){

                                    boolean isAdded = composersHash.add(songModelList.get(i).getComposer());
                                    if (isAdded) {

                                        NewFolderGridData folderGridData = new NewFolderGridData();// Model

                                        folderGridData.setFolderGridName(songModelList.get(i).getComposer());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());

                                        composersArray.add(folderGridData);

                                    }

                                }

                            }

                            if (composersArray.size() > 0) {

                                recyclerView.setVisibility(View.INVISIBLE);

                                GridAdapter_Composers gridAdapterComposers = new GridAdapter_Composers(getApplicationContext(), composersArray);

                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);

                                if (gridRecyclerView.getAdapter() == null) {

                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);

                                    gridRecyclerView.setAdapter(gridAdapterComposers);

                                } else {

                                    gridRecyclerView.setAdapter(gridAdapterComposers);

                                }

                                gridRecyclerView.setVisibility(View.VISIBLE);

                                if (composersArray.size() == 1) {

                                    songsCount.setText("Single composer");

                                } else {

                                    songsCount.setText(composersArray.size() + " composers");

                                }

                            } else {

                                showSnackBar("List is not associated with any composers");

                            }

                        }

                        break;

                    case 3:

                        // Display Genres

                        if (action.equals("GENRE")) {

                            if (recyclerView.getVisibility() == View.INVISIBLE) {

                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {

                                showSnackBar("List already categorised by genre");

                            }

                        } else {


                            HashSet<String> genreHash = new HashSet<>(); // Temp hashSet to keep the distinct items

                            ArrayList<NewFolderGridData> genreArray = new ArrayList<>();

                            for (int i = 0; i < songModelList.size(); i++) {

                                // Distinct non-null genres, built the same way.
                                if(songModelList.get(i).getGenre() != null){

                                    boolean isAdded = genreHash.add(songModelList.get(i).getGenre());
                                    if (isAdded) {

                                        NewFolderGridData folderGridData = new NewFolderGridData();// Model

                                        folderGridData.setFolderGridName(songModelList.get(i).getGenre());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());

                                        genreArray.add(folderGridData);

                                    }

                                }

                            }

                            if (genreArray.size() > 0) {

                                recyclerView.setVisibility(View.INVISIBLE);

                                GridAdapter_Genre gridAdapterGenres = new GridAdapter_Genre(getApplicationContext(), genreArray);

                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);

                                if (gridRecyclerView.getAdapter() == null) {

                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);

                                    gridRecyclerView.setAdapter(gridAdapterGenres);

                                } else {

                                    gridRecyclerView.setAdapter(gridAdapterGenres);

                                }

                                gridRecyclerView.setVisibility(View.VISIBLE);

                                if (genreArray.size() == 1) {

                                    songsCount.setText("Single genre");

                                } else {

                                    songsCount.setText(genreArray.size() + " genres");

                                }

                            } else {

                                showSnackBar("List is not associated with any genres");

                            }

                        }

                        break;

                    case 4:

                        // Display Year

                        if (action.equals("YEAR")) {

                            if (recyclerView.getVisibility() == View.INVISIBLE) {

                                songsCount.setText(tempSongsCountText);
                                gridRecyclerView.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);

                            } else {

                                showSnackBar("List already categorised by year");

                            }

                        } else {


                            HashSet<String> yearHash = new HashSet<>(); // Temp hashSet to keep the distinct items

                            ArrayList<NewFolderGridData> yearArray = new ArrayList<>();

                            for (int i = 0; i < songModelList.size(); i++) {

                                // Distinct non-null years, built the same way; a year overwritten
                                // with "zzzzz" by the year sort appears as its own cell.
                                if(songModelList.get(i).getYear() != null){

                                    boolean isAdded = yearHash.add(songModelList.get(i).getYear());
                                    if (isAdded) {

                                        NewFolderGridData folderGridData = new NewFolderGridData();// Model

                                        folderGridData.setFolderGridName(songModelList.get(i).getYear());
                                        folderGridData.setFolderId(songModelList.get(i).getSongId());
                                        folderGridData.setFolderVibrantColor(songModelList.get(i).getVibrantColor());

                                        yearArray.add(folderGridData);

                                    }

                                }

                            }

                            if (yearArray.size() > 0) {

                                recyclerView.setVisibility(View.INVISIBLE);

                                GridAdapter_Years gridAdapterYears = new GridAdapter_Years(getApplicationContext(), yearArray);

                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);

                                if (gridRecyclerView.getAdapter() == null) {

                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);

                                    gridRecyclerView.setAdapter(gridAdapterYears);

                                } else {

                                    gridRecyclerView.setAdapter(gridAdapterYears);

                                }

                                gridRecyclerView.setVisibility(View.VISIBLE);

                                if (yearArray.size() == 1) {

                                    songsCount.setText("Single year");

                                } else {

                                    songsCount.setText(yearArray.size() + " years");

                                }

                            } else {

                                showSnackBar("List is not associated with any years");

                            }

                        }

                        break;

                    case 5:

                        // Display Default Tracks

                        songsCount.setText(tempSongsCountText);
                        // Restores the saved count and puts the list back in front of whatever
                        // grid was shown.
                        gridRecyclerView.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);

                        break;
                }
            }

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alertDialog.setCanceledOnTouchOutside(true);

        // Both cancel and dismiss reset the icon; dismiss also runs after a row is picked.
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

    private void playlistDialogCreator() {
        // Playlist dialog for one track. Membership is read from each playlist's blob, where ids
        // appear wrapped in pipes and followed by commas, such as "|12|,|40|,".
        ArrayList<Integer> selectedItems = new ArrayList<>();
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        final ArrayList<String> itemStatus = new ArrayList<>();
        repo.closeDB();
        // With no playlists the user goes straight to creating one.
        if (modelNames.size() > 0 && modelNames != null) {
            List<String> playlistNames = new ArrayList<>();
            boolean[] checkedItems = new boolean[modelNames.size()];
            // Wrapping the id in pipes keeps id 4 from matching "|40|".
            String checkSongId = "|" + songModelList.get(newClickedPosition).getSongId() + "|";
            for (int i = 0; i < modelNames.size(); i++) {
                playlistNames.add(modelNames.get(i).getPlaylistName());
                if (modelNames.get(i).getPlaylistBlob().contains(checkSongId)) {
                    checkedItems[i] = true;
                    // itemStatus per playlist: CHECKED if the track was already in it, UNCHECKED
                    // if not, CHANGED once a prechecked playlist is unchecked.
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
                        // selectedItems collects the playlist indices checked during this dialog;
                        // unchecking removes the index again.
                        selectedItems.add(which);
                    } else if (selectedItems.contains(which)) {
                        selectedItems.remove(Integer.valueOf(which));
                    }
                    // Only CHECKED becomes CHANGED, and it never goes back, so the OK handler will
                    // strip the id from that playlist.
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
                            // Each checked playlist gets "|id|," appended to its loaded blob:
                            // "|3|," with id 7 becomes "|3|,|7|,".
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
                            // For CHANGED playlists the pipe-wrapped id is removed and its comma
                            // stays: removing 7 from "|3|,|7|," leaves "|3|,,".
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
                            // The panel closes after both passes.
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
                    // CREATE NEW only makes an empty playlist; the track is not added to it.
                    createNewPlaylist();
                }
            });
            builder.show();
        } else {
            createNewPlaylist();
        }


    }

    private void createNewPlaylist() {
        // Asks for a name and stores a playlist with only that name; an empty name is refused with
        // a snackbar.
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
        // Preselects the track's current mood, or nothing when checkMood gives -1.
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
                        // The checked row is read from the dialog's ListView because the tap
                        // listener stores nothing.
                        ListView lw = ((AlertDialog) dialog).getListView();
                        if (lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            // The label is stored uppercased, "Romantic" as "ROMANTIC", which is
                            // the form checkMood maps back to row 3.
                            songModelList.get(newClickedPosition).setMood(checkedItem.toString().toUpperCase());
                            repo.setMood(songModelList.get(newClickedPosition).getSongId(), checkedItem.toString().toUpperCase());
                            showSnackBar("Mood set to " + checkedItem.toString());
                            repo.closeDB();
                        }
                        // OK closes the panel even when no row is checked.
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
        // Preselects the current event via checkTheme.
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
                            // "Devotion" is stored as "DEVOTION", which checkTheme maps back to
                            // row 3.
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
        // Sets one theme on many tracks: the selection in multi-select mode, otherwise every
        // listed track.
        final CharSequence[] items = {"Office", "Gym", "Drive", "Devotion", "Party", "Restaurant"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET THEME");
        int theme;
        // Preselects a row only when every targeted track already shares one theme.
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
                            // longClicked is read again at SET time, so the target follows the
                            // mode at that moment.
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
                            // One closeDB after the whole loop, unlike the per-write closes
                            // elsewhere.
                            repo.closeDB();
                            // Both panels are cleared since either could have opened this dialog.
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
        // Cancel and dismiss also clear both panels; dismiss fires after SET as well.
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
        // Distinct events across the list: a single shared value maps to its row, anything else
        // falls back to "N" and -1. OFFICE, OFFICE give 0; OFFICE, GYM give -1; an empty list also
        // gives -1.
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
        // Same as checkAlbumTheme over the selected positions only.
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

    // SET MOOD
    private void albumMoodDialogCreator()
    {
        // Mood counterpart of albumThemeDialogCreator, with the same selection-or-whole-list
        // target.
        final CharSequence[] moodTags = {"Happy", "Sad", "Funny", "Romantic", "Enthusiastic", "Calm"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setTitle("SET MOOD");

        final int existingMoodIndex;
        // Preselects only when every target shares one mood.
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
                        // Each selected track's model and stored mood are set to the uppercased
                        // label.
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

                    // One closeDB after the loop.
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
        // Dismiss also runs after SET, clearing both panels once more.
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
        // Distinct moods across the list: one shared value maps to its row; mixed moods or an
        // empty list give "N", which falls to default and keeps -1. HAPPY, HAPPY give 0.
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
        // Same as checkAlbumMood over the selected positions.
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
        // Tapping a playlist appends every targeted id to that playlist's blob in one update; the
        // blob is not searched first, so an id already in it gains a second entry.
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
                            // Blob "|1|," with selected ids 5 and 8 becomes "|1|,|5|,|8|,".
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

            // The positive button is labelled CREATE NEW and only makes a new empty playlist.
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
        // Registers the track's file with MediaStore as a ringtone and makes it the default phone
        // ringtone.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setTitle("SET AS RINGTONE");
        builder.setMessage(songModelList.get(newClickedPosition).getSongTitle());

        builder.setPositiveButton("SET", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String songPath = songModelList.get(newClickedPosition).getSongPath();
                // The file's absolute path and size go into the ContentValues along with the title
                // and the ringtone flags.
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

                // getContentUriForPath chooses the internal or external audio table from the path.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());

                Uri newUri = repo.markAsRingtone(uri, ringtoneFile.getAbsolutePath(), content);

                System.out.println("uri==" + uri);

                Log.i("TAG", "the ringtone uri is :" + newUri);

                // setActualDefaultRingtoneUri writes a system setting, which needs the
                // WRITE_SETTINGS permission.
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
        // Shares one file through the chooser as a file Uri with MIME type audio/mp3.
        String filePath = songModelList.get(newClickedPosition).getSongPath();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        Uri screenshotUri = Uri.fromFile(new File(filePath));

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

        // Paths come from the selection in multi-select mode, otherwise from every listed track.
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

        // All Uris go in one EXTRA_STREAM list for ACTION_SEND_MULTIPLE.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(intent, "Share audio files using"));

        // Only multi-select mode is ended here; from the album panel nothing is cleared.
        if (longClicked) { clearMultipleOptions(); }
    }

    // REMOVE TRACK PREFERENCES
    private void removeSinglePreferences()
    {
        // Confirms, then resets the tapped track's favorite, queue, mood and event to "N" in model
        // and repo and strips it from every playlist.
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

                // Runs after the model reset but before any reload, while newClickedPosition still
                // points at the same track.
                removeFromUserPlaylists();



                showSnackBar("Track preferences removed");


                // Queue and favorites lists reload so the track drops out; checkListSize leaves
                // the screen if it was the last one.
                if(action.equals("QUEUE") || action.equals("FAVORITE"))
                {
                    songModelList = repo.getSongModels(null, action);
                    addNewData();
                    checkListSize();
                    tempSongsCountText = songsCount.getText().toString();
                    Log.e("tempSongsCountText", tempSongsCountText);
                }

                // Sent in every case because the queue flag was cleared.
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
        // Each playlist whose blob holds "|id|" gets that marker removed and the blob written
        // back; the comma stays behind.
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

    /**
     * Bins the tapped track: strips it from playlists, marks it in the repo, removes it from the
     * list, rebuilds rows, updates the count and cleans up shortcuts.
     */
    private void moveToBin() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
        builder.setTitle("Blacklist");
        builder.setMessage("To delete permanently or to recover go to Player settings - Manage Blacklist");
        String positiveText = "MOVE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Titles are read before the model is removed, because afterwards
                        // newClickedPosition points at another track or past the end.
                        String removeTitle = songModelList.get(newClickedPosition).getSongTitle();
                        String bannerRemoveTitle = bannerTitle.getText().toString();
                        removeFromUserPlaylists();
                        repo.addToBin(songModelList.get(newClickedPosition).getSongId());
                        repo.closeDB();
                        // newClickedPosition is an int, so remove(int) removes by index.
                        songModelList.remove(newClickedPosition);
                        mAdapter.clearData();
                        addNewData();
                        mAdapter.addData(songData);
                        clearMultipleOptions();
                        String bannerText = songsCount.getText().toString();
                        // The first word of the count text is replaced by the new size: "12 tracks
                        // in this list" becomes "11 tracks in this list".
                        String firstWord = bannerText.substring(0,bannerText.indexOf(" "));
                        bannerText = bannerText.replace(firstWord,""+songModelList.size());
                        songsCount.setText(bannerText);
                        // The song's own shortcut is removed if one exists.
                        if (repo.isShortcut(removeTitle))updateShortcutsGrid(removeTitle);
                        // Once the list is empty its own shortcut is removed and the screen
                        // closes.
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

    /**
     * Same reset as removeSinglePreferences, applied to the selection in multi-select mode or else
     * every listed track, followed by one playlist pass for all of them.
     */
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
                        // Runs after the loops but before clearMultipleOptions, because it reads
                        // selectionItems and longClicked.
                        removeFromUserPlaylistsMultiple();
                        showSnackBar("Track preferences removed");
                        clearMultipleOptions();
                        Intent service = new Intent(Activity_Songs_List_Allsongs.this,
                                Services_Media_Controller.class);
                        service.setAction("QUEUE_MODIFIED");
                        // QUEUE_MODIFIED because queue flags were cleared; here the list is not
                        // reloaded.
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

    /**
     * Bins the selection, or with longClicked false every listed track, then closes the screen
     * when nothing is left.
     */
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
                            // A song shortcut is removed only when exactly one track is selected.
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
                            // The playlist pass runs before the models are removed, since it looks
                            // tracks up by position.
                            removeFromUserPlaylistsMultiple();
                            // Remove from the highest index down so the remaining indices stay valid
                            Collections.sort(selectionItems, Collections.<Integer>reverseOrder());
                            // For example [2, 7, 5] is sorted to [7, 5, 2]; the loop variable is
                            // an int, so remove(int) removes by index rather than by value.
                            for (int i : selectionItems) {
                                songModelList.remove(i);
                            }
                            mAdapter.clearData();
                            addNewData();
                            mAdapter.addData(songData);
                            // The count text gets its first word replaced with the new size, as in
                            // moveToBin.
                            String bannerText = songsCount.getText().toString();
                            String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                            bannerText = bannerText.replace(firstWord, "" + songModelList.size());
                            songsCount.setText(bannerText);
                            clearMultipleOptions();
                        }
                        else {
                            // The whole-list branch bins every track and empties the list, which
                            // leads to the finish below.
                            for (int i=0 ; i < songModelList.size(); i++) {
                                repo.addToBin(songModelList.get(i).getSongId());
                                repo.closeDB();
                            }
                            mAdapter.clearData();
                            // The playlist pass runs before songModelList is replaced, since it
                            // reads the ids from it.
                            removeFromUserPlaylistsMultiple();
                            songModelList = new ArrayList<>();
                            songsCount.setText("Empty list");
                        }
                        // removeTitle is the banner title, so the list's own shortcut is removed
                        // before closing.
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
        // Strips every targeted id from every playlist. Writing the updated playlist back into
        // modelNames matters: with blob "|1|,|2|," removing 1 then 2 gives ",|2|," and then ",,";
        // reading the stale blob for the second id would write "|1|,," and bring 1 back.
        ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();
        if (modelNames.size()>0) {
            if (longClicked) {
                for (int j = 0; j < selectionItems.size(); j++) {
                    String check;
                    // Selection positions are used, so this must run before those models are
                    // removed from songModelList.
                    check = "|" +
                                    songModelList.get(selectionItems.get(j)).getSongId() +
                                    "|";
                    for (int i = 0; i < modelNames.size(); i++) {
                        if (modelNames.get(i).getPlaylistBlob().contains(check)){
                            String newBlob = modelNames.get(i)
                                    .getPlaylistBlob().replace(check,"");
                            Model_Playlist insert = new Model_Playlist();
                            insert.setPlaylistName(modelNames
                                    .get(i).getPlaylistName());
                            insert.setPlaylistBlob(newBlob);
                            repo.updatePlaylistBlob(insert);
                            repo.closeDB();
                            modelNames.set(i, insert);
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
                            String newBlob = modelNames.get(i)
                                    .getPlaylistBlob().replace(check,"");
                            Model_Playlist insert = new Model_Playlist();
                            insert.setPlaylistName(modelNames
                                    .get(i).getPlaylistName());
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

    private void refineHourRecent() {
        // Keeps tracks added under an hour ago. Now is formatted and parsed with the same pattern
        // so both times lose their milliseconds; integer division truncates to whole hours, so 59
        // minutes gives 0 and is kept, 61 minutes gives 1 and is dropped.
        try {
            long limit = 1;
            ArrayList<Model_Metadata> recentList = new ArrayList<>();
            Date date = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateStr = dateFormat.format(date);
            // Reads sortedSongModelList, the full list, so the filter can show more rows than are
            // on screen.
            for (int i = 0; i < sortedSongModelList.size(); i++) {
                Date currentDate = dateFormat.parse(currentDateStr);
                String songDateStr = sortedSongModelList.get(i).getDateAdded();
                // A dateAdded that does not fit "yyyy-MM-dd HH:mm:ss" throws ParseException, which
                // ends the whole filter and leaves the list unchanged.
                Date songDate = dateFormat.parse(songDateStr);

                long difference = (currentDate.getTime() - songDate.getTime()) / (60 * 60 * 1000);
                if (difference < limit){
                    recentList.add(sortedSongModelList.get(i));
                }
            }
            // No match falls back to the 20 most recent tracks.
            if (recentList.size()>0) {
                songModelList = recentList;
                // songModelList becomes the filtered list and the rows are rebuilt from it.
                addNewData();
                showSnackBar("Showing tracks added last hour");
                if (songModelList.size() == 1) {
                    songsCount.setText("Single track");
                    // Saved so categoriseViews restores the filtered count.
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
        // Same as refineHourRecent with whole days: anything under 24 hours gives 0 and is kept,
        // so 23 hours counts as added in the last day.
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

                // 24 * 60 * 60 * 1000 is 86,400,000 ms, inside int range before it divides the
                // long difference.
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
        // Limit 7 keeps whole-day differences 0 to 6: 6 days 23 hours is kept, exactly 7 days is
        // dropped.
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

    private void refineMonthRecent(){
        // Same scheme with a 30-day limit: 29 days 23 hours is kept, 30 days is dropped.
        try {

            long curTS;

            long dbTS;

            long diff;

            long daysin = 30;
            ArrayList<Model_Metadata> temp = new ArrayList<>();
            //Current timestamp
            Date c = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String curTStemp = dateFormat.format(c);

            for(int i=0; i<sortedSongModelList.size();i++){
                curTS = dateFormat.parse(curTStemp).getTime(); //Current time

                String dbTStemp = sortedSongModelList.get(i).getDateAdded(); //DB time
                dbTS = dateFormat.parse(dbTStemp).getTime();

                // Milliseconds to whole days
                diff = (curTS - dbTS) / (24 * 60 * 60 * 1000);

                // Keeps day differences 0 to 29.
                if(diff < daysin){
                    temp.add(sortedSongModelList.get(i));
                }

            }

            if( temp.size() > 0){
                songModelList = temp;
                addNewData();
                showSnackBar("Showing tracks added last month");
                if(songModelList.size() == 1){
                    songsCount.setText("Single track");
                    tempSongsCountText = songsCount.getText().toString();
                } else{
                    songsCount.setText(songModelList.size()  + " tracks added last month");
                    tempSongsCountText = songsCount.getText().toString();
                }

            } else {
                // No match falls back to the 20 most recent tracks.
                getMostRecentTracks();
            }
        } catch (ParseException e){

        }
    }

    private void getMostRecentTracks(){

        // Shows the first 20 of the full sorted list, or all of it when it holds 20 or fewer.
        if(sortedSongModelList.size() > 20){
            // A copy, so songModelList and sortedSongModelList are separate lists in this branch.
            songModelList = new ArrayList<>(sortedSongModelList.subList(0,20));
            addNewData();
            showSnackBar("Showing most recent tracks");
            // The copy always holds 20, so this branch always shows "20 most recent tracks".
            if(songModelList.size() == 1){
                songsCount.setText("Single track");
                tempSongsCountText = songsCount.getText().toString();
            } else{
                songsCount.setText(songModelList.size()  + " most recent tracks");
                tempSongsCountText = songsCount.getText().toString();
            }
        } else {
            // No copy here: songModelList becomes the same object as sortedSongModelList, so a
            // later in-place sort or removal on the shown list also changes what the time filters
            // read.
            songModelList = sortedSongModelList;
            addNewData();
            showSnackBar("Showing most recent tracks");
            if(songModelList.size() == 1){
                songsCount.setText("Single track");
                tempSongsCountText = songsCount.getText().toString();
            } else{
                songsCount.setText(songModelList.size()  + " most recent tracks");
                tempSongsCountText = songsCount.getText().toString();
            }

        }

    }

    /**
     * Filters the current songModelList by title on every text change and rebuilds the search
     * results, whose clicks add tracks to the multi-select selection.
     */
    public void addTextListener(){

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                // Both the query and each title are lowercased, so matching ignores case and looks
                // for the query anywhere in the title.
                final String text = arg0.toString().toLowerCase();
                ArrayList<RightDrawerData> filteredList = new ArrayList<>();
                String temp = "";

                for(int i=0; i<songModelList.size();i++){

                    temp = songModelList.get(i).getSongTitle().toLowerCase();

                    if(temp.contains(text)){
                        // Each result carries the title and the song id.
                        filteredList.add(new RightDrawerData(songModelList.get(i).getSongTitle(), songModelList.get(i).getSongId()));
                    }


                }


                // A new layout manager and adapter are set on every keystroke rather than updating
                // the previous ones.
                searchListView.setLayoutManager(new LinearLayoutManager(Activity_Songs_List_Allsongs.this));
                searchAdapter = new Adapter_RecyclerView_SearchSongs(filteredList, getApplicationContext() );
                searchListView.setAdapter(searchAdapter);

                ItemClickListenerSearchSongs clickListenerSearch = new ItemClickListenerSearchSongs() {
                    @Override
                    public void onClickItemSearch(View view, int position) {

                        // The value the search adapter passes is looked up as a song id in
                        // songModelList, giving the row position, or -1 when no row has that id.
                        int toggle = getIndexById(position);
                        // Already-selected rows are reported, not toggled, so a search pick never
                        // deselects.
                        if(!mAdapter.isSelected(toggle)){
                            toggleSelection(toggle);
                            selectionItems.add(toggle);
                            selectedCount.setText("Items selected " + selectionItems.size());
                            // The panel closes after one pick; SEARCH in the selection dialog
                            // reopens it.
                            searchLayout.setVisibility(View.INVISIBLE);
                            showSnackBar(songModelList.get(toggle).getSongTitle() + " selected");
                        } else {
                            showSnackBar("Item already selected");
                        }
                        closeKeyboard();


                    }

                    @Override
                    public boolean onLongClickItemSearch(int position) {
                        // Long presses in search results are not consumed.
                        return false;
                    }
                };

                searchAdapter.setClickListener(clickListenerSearch);
                searchAdapter.notifyDataSetChanged();
            }

        });
    }

    private void toggleKeyboard(){

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // If the input method is active, HIDE_IMPLICIT_ONLY is passed as the show flag, otherwise
        // as the hide flag.
        if(imm.isActive()){
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
        } else {
            imm.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using the search field's window token.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(),0);
    }

    public int getIndexById(int id) {
        // Linear scan returning the position of the first model with this id, or -1 when none has
        // it.
        int pos = -1;

        for (Model_Metadata itemModel : songModelList) {
            if (itemModel.getSongId() ==  id) {
                pos = songModelList.indexOf(itemModel);
                break;
            }
        }

        return pos;

    }

    @Override
    public void onBackPressed(){


        // Back first closes an open search panel; otherwise it finishes with the slide animations.
        // checkListSize also calls this to leave an empty list.
        if(searchLayout.getVisibility() == View.VISIBLE){
            closeKeyboard();
            searchLayout.setVisibility(View.INVISIBLE);
        } else {
            finish();
            overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs the register in onCreate so this activity stops receiving events once destroyed.
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CurrentBarPositionMessage msg){

        // Progress updates from the service; -1 values are ignored.
        if(msg.getValue() > -1){
            seekBar.setProgress(msg.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxBarPositionMessage msg){
        if(msg.getValue() > -1){
            // A new range resets progress to 0 first, so the old position is not kept against the
            // new max.
            seekBar.setProgress(0);
            seekBar.setMax(msg.getValue());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ContinuePlayMessage msg){
        // The service resumed playback: show pause, colour the title, set playing.
        if(msg.isValue()){
            singlePlay.setVisibility(View.INVISIBLE);
            singlePause.setVisibility(View.VISIBLE);
            currentSongTitle.setTextColor(vibrantColor);
            playing = true;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationPauseMessage msg){
        // Paused from the notification: show play, white title, clear playing.
        if(msg.isValue()){
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            playing = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.FileIndexMessage msg){
        // New current song: refresh title, art and colours and update playingSongId.
        if(msg.getValue() > -1){
            updateCurrentSongDetails(msg.getValue());
        }

    }

    private void updateFeature(){
        // Shows an informational dialog whose OK button does nothing else.
        AlertDialog.Builder  mBuilder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
        mBuilder.setTitle("UPDATE");
        mBuilder.setMessage("This feature is hidden in test version!");
        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        mBuilder.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ClearSelectionMessage msg){
        // Bus request to close the single-track panel.
        if(msg.isValue()){
            clearTrackOptions();
        }
    }

    private void deleteTrack(){
        // Deletes the tapped track's file from the device after confirmation. Playlist and bin
        // entries are removed before the file is touched, so they are gone even if the file is
        // missing or cannot be deleted.
        AlertDialog.Builder  mBuilder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
        mBuilder.setTitle("DELETE TRACK");
        mBuilder.setMessage("Delete this track from device");

        mBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Titles are read before the model is removed, for the shortcut cleanup.
                String removeTitle = songModelList.get(newClickedPosition).getSongTitle();
                String bannerRemoveTitle = bannerTitle.getText().toString();
                removeFromUserPlaylists();

                repo.deleteFromBin(songModelList.get(newClickedPosition).getSongId());
                repo.closeDB();

                File file = new File(songModelList.get(newClickedPosition).getSongPath());
                // A missing file produces no message and no list change.
                if (file.exists()) {
                    if (file.delete()) {
                        // RefreshSongsMessage is posted only after the file was actually deleted.
                        EventBus.getDefault().post(new Events.RefreshSongsMessage(true));

                        showSnackBar("Track deleted");
                        // Removed by index, then the rows are rebuilt so positions match again.
                        songModelList.remove(newClickedPosition);

                        addNewData();
                        clearTrackOptions();

                        // The first word of the count text becomes the new size.
                        String bannerText = songsCount.getText().toString();
                        String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                        bannerText = bannerText.replace(firstWord, songModelList.size() + "");
                        songsCount.setText(bannerText);

                        if(repo.isShortcut(removeTitle)){
                            updateShortcutsGrid(removeTitle);
                        }

                        if(songModelList.size() == 0){


                            if(repo.isShortcut(bannerRemoveTitle)){
                                updateShortcutsGrid(bannerRemoveTitle);
                            }

                           // With nothing left, the list's own shortcut is removed and
                           // ActivityMain is opened through toHome's handler; this activity is not
                           // finished here.
                           toHome.performClick();

                        }

                    } else {
                        showSnackBar("Unable to delete track");
                    }

                }

            }

        });

        mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        mBuilder.show();
    }

    private void deleteMultipleTracks(){
        // Deletes the selected tracks' files; without longClicked the OK button does nothing.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
        mBuilder.setTitle("DELETE MULTIPLE");
        mBuilder.setMessage("Delete this track from device");

        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(longClicked){

                    // A song shortcut is removed up front only for a single selection; the loop
                    // below also removes shortcuts for each file actually deleted.
                    if(selectionItems.size() == 1){
                        String removeSongTitle = songModelList.get(selectionItems.get(0)).getSongTitle();
                        if(repo.isShortcut(removeSongTitle)){
                            updateShortcutsGrid(removeSongTitle);
                        }
                    }

                    // Runs before any model is removed, since it looks tracks up by position.
                    removeFromUserPlaylistsMultiple();
                    for (int j = 0; j < selectionItems.size(); j++) {
                        String removeTitle = songModelList.get(selectionItems.get(j)).getSongTitle();
                        // The bin entry is removed for every selected track, whether or not its
                        // file is later deleted.
                        repo.deleteFromBin(songModelList.get(selectionItems.get(j)).getSongId());
                        repo.closeDB();

                        File file = new File(songModelList.get(selectionItems.get(j)).getSongPath());
                        if (file.exists()) {
                            // A failed or missing file gets no message; the models are removed
                            // below regardless.
                            if (file.delete()) {

                                if(repo.isShortcut(removeTitle)){
                                    updateShortcutsGrid(removeTitle);
                                }

                            }

                        }
                    }

                    // Shown before the list changes, whatever the per-file outcome.
                    showSnackBar("Tracks deleted");

                    //To remove the elements from highest index-- order matters!!!
                    Collections.sort(selectionItems, Collections.reverseOrder());
                    int position = 0;
                    for(Integer index : selectionItems){
                        position = index;
                        // position is a primitive int, so remove(int) removes by index; passing
                        // the Integer directly would call remove(Object).
                        songModelList.remove(position);
                    }


                    String bannerRemoveTitle = bannerTitle.getText().toString();
                    // An empty list removes its own shortcut and opens ActivityMain, and the code
                    // below still runs, rebuilding an empty adapter and count.
                    if(songModelList.size() == 0){

                        if(repo.isShortcut(bannerRemoveTitle)){
                            updateShortcutsGrid(bannerRemoveTitle);
                        }

                        toHome.performClick();

                    }

                    addNewData();

                    String bannerText = songsCount.getText().toString();
                    String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                    bannerText = bannerText.replace(firstWord, songModelList.size() + "");
                    songsCount.setText(bannerText);

                    clearMultipleOptions();

                    // Posted once after the whole batch.
                    EventBus.getDefault().post(new Events.RefreshSongsMessage(true));

                }
            }


        });

        mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        mBuilder.show();
    }

    private void showSnackBar(String message){
        // Stores the message and clicks snackBarView, whose listener shows it; usable only after
        // onCreate has assigned snackBarView.
        snackBarMessage = message;
        snackBarView.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage msg){
        showSnackBar(msg.getValue());
    }

}
