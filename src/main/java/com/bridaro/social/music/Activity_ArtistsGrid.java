/*
 * Shows every artist from the song repository as a one-column grid. Tapping an artist opens its
 * songs. A long-press starts a multi-select mode, whose toolbar plays, queues, favorites, tags
 * with a mood or theme, or adds to a playlist all songs of the chosen artists. The artist names in
 * albums, the imageValues list and the adapter's items share one order: each sort rebuilds all
 * three, and selectedItems holds positions into that order. The longClicked flag, the adapter's
 * selection and the visibility of the banner, options bar and search bar together make up the mode
 * state, which showClearOptions and closeFAB switch. Playback and queue changes go to
 * Services_Media_Controller through intents, snackbar text goes through a hidden view's click, and
 * an event bus delivers play and snackbar requests between onCreate or onRestart and the next
 * onStop.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ItemClickListener so the grid adapter reports taps and long-presses back here through
 * onClick and onItemLongClicked.
 */
public class Activity_ArtistsGrid extends AppCompatActivity implements ItemClickListener{
    /**
     * Artist names, filled from the repository's set and then sorted; positions in this list are
     * the positions used by the adapter, selectedItems and the search filter.
     */
    ArrayList<String> albums;
    /**
     * Set of artist names returned by the repository; as a HashSet it holds each name once, so
     * albums has no duplicates, but its iteration order is unspecified, which is why prepareData
     * sorts before building the grid.
     */
    HashSet<String> hashSet;
    /**
     * Per-artist image data fetched for albums in its current order and read by the same index, so
     * it is fetched again whenever albums is re-sorted; the search filter and grid builders read
     * getSongId from it.
     */
    ArrayList<Model_ImageValues> imageValues;

    MetaData metaData;

    private ImageView snackBarView;
    private TextView optionsText, bannerTitle, bannerCount;
    private RelativeLayout bannerLayout, albumOptionsLayout;
    private ImageView albumAddTo, albumSettings, albumQueue, albumFavorite, albumPlayAll;
    private ImageView gridSearch, clearSearch, sortAs;
    private EditText searchText;

    private RelativeLayout searchLayout;
    private RecyclerView searchListView;
    private Adapter_RecyclerView_Search searchAdapter;

    private ImageView searchMultiple;

    /**
     * True while multi-select mode is active; it decides whether a grid or search tap selects an
     * item or opens the artist's songs, and which bar comes back when search closes.
     */
    private boolean longClicked = false;

    private ImageView selectAll;
    private FloatingActionButton viewSelected;

    private Animation openFAB, closeFAB;
    private PopupMenu popupMenu;

    private GridAdapter_Activities adapter;
    /**
     * Positions into albums of the selected artists, in the order they were picked; every bulk
     * action turns these into names and then into songs. Callers check adapter.isSelected before
     * adding, so a position is not stored twice.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    /**
     * Repository helper shared by the bulk actions, the sorting and the event handlers; most uses
     * are followed by closeDB.
     */
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);

    /**
     * Current sort order, 0 for ascending and 1 for descending; it starts at 0 to match the
     * ascending order prepareData builds, and it preselects the radio button in the sort dialog.
     */
    private int sortValue = 0;
    private ArrayList<RightDrawerData> searchData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category_grids);

        // Registers the Subscribe methods below; paired with unregister in onStop and register
        // again in onRestart, so events arrive between creation or restart and the next stop.
        GlobalBus.getBus().register(this);

        metaData = new MetaData(this);

        snackBarView = (ImageView) findViewById(R.id.snackBarView);
        // The hidden view is the anchor for snackbars: showSnackBar stores the text in
        // snackBarMessage and clicks this view, and this listener shows it.
        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Custom_Toast.showSnackBar(v, getApplicationContext(), snackBarMessage);
            }
        });

        // Loads the artist set once into albums; the grid built below depends on albums already
        // being filled.
        Song_Repo_Helper repo = new Song_Repo_Helper(this);
        hashSet = repo.getArtists();
        albums = new ArrayList<>(hashSet);
        repo.closeDB();

        optionsText = (TextView) findViewById(R.id.optionsText);
        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        bannerCount = (TextView) findViewById(R.id.bannerCount);

        bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
        albumOptionsLayout = (RelativeLayout) findViewById(R.id.optionsAlbum);
        albumAddTo = (ImageView) findViewById(R.id.optionAlbumAddTo);
        albumSettings = (ImageView) findViewById(R.id.optionAlbumMore);
        albumQueue = (ImageView) findViewById(R.id.optionAlbumQueue);
        albumFavorite = (ImageView) findViewById(R.id.optionAlbumFavorite);
        albumPlayAll = (ImageView) findViewById(R.id.optionAlbumPlay);
        sortAs = (ImageView) findViewById(R.id.gridSort);

        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        gridSearch = (ImageView) findViewById(R.id.gridSearch);
        clearSearch = (ImageView) findViewById(R.id.clearSearch);
        searchText = (EditText) findViewById(R.id.searchText);
        searchListView = (RecyclerView) findViewById(R.id.searchListView);
        searchMultiple = (ImageView) findViewById(R.id.searchMultiple);

        openFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_open);
        closeFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_close);

        viewSelected = (FloatingActionButton) findViewById(R.id.viewSelected);
        selectAll = (ImageView) findViewById(R.id.optionSelectAll);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gridOverviewFolders_recycler_view);
        // prepareData sorts albums and fills imageValues, so it must run before the adapter is
        // created and before any search or selection reads those lists.
        ArrayList<NewFolderGridData> gridData = prepareData();
        adapter = new GridAdapter_Activities(this, gridData);
        // A staggered layout with a span count of 1 shows a single vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        SpacesItemDecorationPlaylistActivity decoration = new SpacesItemDecorationPlaylistActivity(5);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);

        optionsText.setClickable(true);
        optionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wrapping the base context in the PopupMenu style themes the overflow menu; each
                // tap builds a fresh menu whose items are forwarded to the option buttons by
                // OnMenuItemClickListener.
                Context wrapper = new ContextThemeWrapper(getBaseContext(), R.style.PopupMenu);
                popupMenu = new PopupMenu(wrapper, v);
                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
                popupMenu.inflate(R.menu.grid_menu);
                popupMenu.show();
            }
        });

        selectAll.setClickable(true);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select all walks every position and adds only those the adapter does not already
                // mark, so earlier picks are kept and not duplicated; e.g. with 5 artists and
                // positions 1 and 3 selected, positions 0, 2 and 4 are appended.
                viewSelected.startAnimation(openFAB);
                longClicked = true;
                for(int i = 0; i < albums.size(); i++) {
                    if(!adapter.isSelected(i)) {
                        selectedItems.add(i);
                        toggleSelection(i);
                    }
                }
                bannerCount.setText("All items selected");
            }
        });

        albumQueue.setClickable(true);
        albumQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queue action: gathers the songs of every selected artist, queues each song id,
                // then tells the media service that the queue changed.
                int i;
                ArrayList<Model_Metadata> songModelList = new ArrayList<>();
                // selectedItems holds positions, so each one is mapped to its artist name before
                // the repository is asked for that artist's songs.
                for(i = 0; i < selectedItems.size(); i++) {
                    String categoryName = albums.get(selectedItems.get(i));
                    ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "ARTIST");
                    for(int j = 0; j < models.size(); j++) {
                        songModelList.add(models.get(j));
                    }
                }

                for(i = 0; i < songModelList.size(); i++) {
                    repo.addToQueue(songModelList.get(i).getSongId());
                    repo.closeDB();
                }

                // Plural wording only when more than one artist is selected; a single artist gets
                // the singular.
                if(selectedItems.size() > 1) {
                    showSnackBar("Artists added to queue");
                }
                else {
                    showSnackBar("Artist added to queue");
                }
                // Called while the options bar is visible, this leaves selection mode and brings
                // back the banner.
                showClearOptions();
                // The QUEUE_MODIFIED action is sent only after every song has been queued, so the
                // service is told once the queue is complete.
                Intent intent = new Intent(Activity_ArtistsGrid.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        albumFavorite.setClickable(true);
        albumFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorite action: the same song gathering as the queue action, then each song id
                // is marked as a favourite in the repository.
                int i;
                ArrayList<Model_Metadata> songModelList = new ArrayList<>();
                for(i = 0; i < selectedItems.size(); i++) {
                    String categoryName = albums.get(selectedItems.get(i));
                    ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "ARTIST");
                    for(int j = 0; j < models.size(); j++) {
                        songModelList.add(models.get(j));
                    }
                }

                for(i = 0; i < songModelList.size(); i++) {
                    repo.setFavourite(songModelList.get(i).getSongId());
                    repo.closeDB();
                }

                if(selectedItems.size() > 1) {
                    showSnackBar("Artists added to favorites");
                }
                else {
                    showSnackBar("Artist added to favorites");
                }
                showClearOptions();
            }
        });

        albumPlayAll.setClickable(true);
        albumPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play action: song ids are collected in selection order, artist by artist, and
                // sent to the media service as one PLAY_CATEGORY list; e.g. artists picked as B
                // and then A give B's songs followed by A's.
                int i;
                ArrayList<Model_Metadata> songModelList = new ArrayList<>();
                for(i = 0; i < selectedItems.size(); i++) {
                    String categoryName = albums.get(selectedItems.get(i));
                    ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "ARTIST");
                    for(int j = 0; j < models.size(); j++) {
                        songModelList.add(models.get(j));
                    }
                }

                ArrayList<Integer> songIds = new ArrayList<>();
                for(i = 0; i < songModelList.size(); i++) {
                    songIds.add(songModelList.get(i).getSongId());
                }

                Intent intent = new Intent(Activity_ArtistsGrid.this, Services_Media_Controller.class);
                intent.setAction("PLAY_CATEGORY");
                intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                startService(intent);
                if(selectedItems.size() > 1) {
                    showSnackBar("Playing selected artists");
                }
                else {
                    showSnackBar("Playing selected artist");
                }
                showClearOptions();
            }
        });

        albumAddTo.setClickable(true);
        albumAddTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index of each entry is the which value handled below: 0 opens the playlist
                // picker, 1 the mood dialog and 2 the theme dialog.
                CharSequence [] popupMenuItems = {"User playlist", "Mood playlist", "Theme playlist"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ArtistsGrid.this, R.style.MyDialogTheme);
                builder.setTitle("ADD LIST TO");
                builder.setItems(popupMenuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch(which) {

                            // User playlist tapped
                            case 0:
                                playlistAlbumAddDialog();
                                break;

                            // Mood option tapped
                            case 1:
                                albumMoodDialogCreator();
                                break;

                            // Theme option tapped
                            case 2:
                                albumThemeDialogCreator();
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
                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        });

        sortAs.setClickable(true);
        sortAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ArtistsGrid.this, R.style.MyDialogTheme);
                builder.setTitle("SORT GRIDS");

                CharSequence [] popupMenuItems = {"Ascending (A-Z)", "Descending (Z-A)"};
                // Preselects the current sortValue; taps in the list only move the radio check,
                // and the order is applied when SORT is pressed.
                builder.setSingleChoiceItems(popupMenuItems, sortValue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                String positiveText = "SORT";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ListView lw = ((AlertDialog) dialog).getListView();
                                // The checked position is read when SORT is pressed and kept in
                                // sortValue, so reopening the dialog shows the order now in use.
                                sortValue = lw.getCheckedItemPosition();
                                switch (sortValue) {
                                    case 0:
                                        sortGridsAscending();
                                        break;

                                    case 1:
                                        sortGridsDescending();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        gridSearch.setClickable(true);
        gridSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search hides the banner in its place and focuses the field, so typing
                // goes straight into the filter.
                searchText.setHint("Search artist");
                searchLayout.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.INVISIBLE);
                searchText.requestFocus();
                toggleKeyboard();
            }
        });

        clearSearch.setClickable(true);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing search returns to the bar that belongs to the current mode: the banner
                // normally, the options bar during multi-select.
                if(!longClicked) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    searchLayout.setVisibility(View.INVISIBLE);
                    albumOptionsLayout.setVisibility(View.VISIBLE);
                }

                closeKeyboard();
            }
        });

        searchMultiple.setClickable(true);
        searchMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search during multi-select also hides the options bar; picking a result then
                // adds that artist to the selection instead of opening it.
                searchText.setHint("Search artist");
                searchLayout.setVisibility(View.VISIBLE);
                albumOptionsLayout.setVisibility(View.INVISIBLE);
                bannerLayout.setVisibility(View.INVISIBLE);
                searchText.requestFocus();
                toggleKeyboard();
            }
        });

        // Attaches the filter that rebuilds the search result list on every text change.
        addTextListener();

        viewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review dialog lists the selected artists with every box checked;
                // checkedItems has the same indexes as selectedItems, and unchecking only edits
                // this array until DONE is pressed.
                final boolean checkedItems [] = new boolean[selectedItems.size()];
                ArrayList<String> selectedList = new ArrayList<>();
                final ArrayList<Integer> newList = new ArrayList<>();
                for(int i = 0; i < selectedItems.size(); i++) {
                    selectedList.add(albums.get(selectedItems.get(i)));
                    checkedItems[i] = true;
                }

                CharSequence [] charSequenceItems = selectedList.toArray(new CharSequence[selectedList.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_ArtistsGrid.this, R.style.MyDialogTheme);
                builder.setTitle("SELECTED ARTISTS");
                builder.setMultiChoiceItems(charSequenceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            checkedItems[which] = true;
                        } else {
                            checkedItems[which] = false;
                        }
                    }
                });

                String positiveText = "DONE";
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // On DONE, kept entries go to newList and unchecked ones are deselected in
                        // the adapter; e.g. selected [4, 7, 9] with 7 unchecked gives newList [4,
                        // 9], and the banner reads 2 Artists selected.
                        for(int i = 0; i < checkedItems.length; i++) {
                            if(checkedItems[i]) {
                                newList.add(selectedItems.get(i));
                            }
                            else {
                                toggleSelection(selectedItems.get(i));
                            }
                        }

                        // If everything was unchecked, selection mode is left entirely instead of
                        // keeping an empty list.
                        if(newList.size() == 0) {
                            showClearOptions();
                        }
                        else {
                            selectedItems = newList;
                            if(selectedItems.size() > 1) {
                                bannerCount.setText(selectedItems.size() + " Artists selected");
                            }
                            else {
                                bannerCount.setText(selectedItems.size() + " Artist selected");
                            }
                        }
                    }
                });

                String negativeText = "CLEAR ALL";
                // CLEAR ALL drops the whole selection through showClearOptions.
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showClearOptions();
                    }
                });

                String neutralText = "SEARCH";
                builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // SEARCH clicks the multi-select search button, so both paths open search
                        // the same way.
                        searchMultiple.performClick();
                    }
                });

                builder.show();
            }
        });

    }

    /**
     * Resets the selection state: a new empty selectedItems, the FAB closing animation,
     * longClicked cleared, the adapter's selection cleared and the count text emptied.
     */
    private void closeFAB() {
        selectedItems = new ArrayList<>();
        viewSelected.startAnimation(closeFAB);
        longClicked = false;
        adapter.clearSelection();
        bannerCount.setText("");
    }

    public void addTextListener(){
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //If you only want to detect the change in EditText, leave it blank
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //same as above
            }

            // Filters albums by a case-insensitive substring match and builds a new result adapter
            // on each change; an empty query matches every artist, since every string contains the
            // empty string. Each result carries the song id from imageValues at the same index.
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                query = query.toString().toLowerCase();
                String text;

                final ArrayList<RightDrawerData> filteredList = new ArrayList<>();

                for (int i = 0; i < albums.size(); i++) {
                    text = albums.get(i).toLowerCase();
                    if (text.contains(query)) {
                        filteredList.add(new RightDrawerData(albums.get(i), imageValues.get(i).getSongId()));
                    }
                }

                // A new layout manager and adapter are set on every keystroke, so the results are
                // always drawn from the full albums list and not from an earlier filter.
                searchListView.setLayoutManager(new LinearLayoutManager(Activity_ArtistsGrid.this));
                searchAdapter = new Adapter_RecyclerView_Search(filteredList, getBaseContext());
                searchListView.setAdapter(searchAdapter);
                ItemClickListenerSearch clickListenerSearch = new ItemClickListenerSearch() {
                    @Override
                    public void onClickItemSearch(View view, String position) {
                        if(longClicked) {
                            int toggle = albums.indexOf(position);
                            if(!adapter.isSelected(toggle)) {
                                toggleSelection(toggle);
                                selectedItems.add(toggle);
                                bannerCount.setText(selectedItems.size() + " Artists selected");
                                albumOptionsLayout.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.INVISIBLE);
                                showSnackBar(position + " selected");
                            }
                            else {
                                showSnackBar("Item already selected");
                            }
                        }
                        else {
                            Intent allSongsIntent = new Intent(getBaseContext(), Activity_Songs_List_Category.class);
                            allSongsIntent.putExtra("ARTIST", position);
                            allSongsIntent.setAction("ARTIST");

                            startActivity(allSongsIntent);
                            overridePendingTransition(R.anim.activity_open, 0);
                        }

                        // The keyboard is hidden after either branch.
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
     * Re-sorts albums from A to Z ignoring case, fetches imageValues again in the new order and
     * replaces the adapter's items, which keeps all three aligned by index.
     */
    private void sortGridsAscending() {
        Collections.sort(albums, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        // imageValues has to be fetched again after sorting because it is read by the same index
        // as albums.
        imageValues = repo.getArtistImageValues(albums);

        ArrayList<NewFolderGridData> dataArray = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            NewFolderGridData folderGridData = new NewFolderGridData();
            folderGridData.setFolderGridName(albums.get(i));
            folderGridData.setFolderId(imageValues.get(i).getSongId());
            folderGridData.setFolderVibrantColor(imageValues.get(i).getVibrantColor());
            folderGridData.setFolderCategory("ARTIST");
            dataArray.add(folderGridData);
        }

        adapter.clearData();
        adapter.addData(dataArray);
    }

    /**
     * The same rebuild as sortGridsAscending with the comparator arguments swapped, giving Z to A
     * order ignoring case; e.g. abba, Beatles, cher becomes cher, Beatles, abba.
     */
    private void sortGridsDescending() {
        Collections.sort(albums, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s2.compareToIgnoreCase(s1);
            }
        });

        imageValues = repo.getArtistImageValues(albums);

        ArrayList<NewFolderGridData> dataArray = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            NewFolderGridData folderGridData = new NewFolderGridData();
            folderGridData.setFolderGridName(albums.get(i));
            folderGridData.setFolderId(imageValues.get(i).getSongId());
            folderGridData.setFolderVibrantColor(imageValues.get(i).getVibrantColor());
            folderGridData.setFolderCategory("ARTIST");
            dataArray.add(folderGridData);
        }

        adapter.clearData();
        adapter.addData(dataArray);
    }

    /**
     * Prepares the data for the activity type
     * @return : returns prepared data;
     */
    private ArrayList<NewFolderGridData> prepareData(){
        // The repository's set has no defined order, so the names are sorted A to Z ignoring case
        // before image values are fetched for that same order.
        Collections.sort(albums, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        imageValues = repo.getArtistImageValues(albums);
        repo.closeDB();
        ArrayList<NewFolderGridData> dataArray = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            NewFolderGridData folderGridData = new NewFolderGridData();
            folderGridData.setFolderGridName(albums.get(i));
            // The song id from imageValues becomes the grid item's folder id, and the category is
            // ARTIST for every item.
            folderGridData.setFolderId(imageValues.get(i).getSongId());
            folderGridData.setFolderCategory("ARTIST");
            dataArray.add(folderGridData);
        }

        // Sets the banner title as a side effect, so bannerTitle must be found before this runs.
        bannerTitle.setText("Artists");

        return dataArray;
    }

    /**
     * Handles grid taps: outside selection mode it opens the artist's song list; inside it, it
     * adds or removes the position, and when the adapter reports no selections left it resets the
     * mode.
     */
    @Override
    public void onClick(View view, int position) {
        if (longClicked) { // in selection mode a click toggles the item's selection
            if (adapter.isSelected(position)) {
                viewSelected.startAnimation(openFAB);
                toggleSelection(position);
                // indexOf finds where the position sits in selectedItems and remove then takes
                // that index; passing position directly to remove(int) would remove the element at
                // that index, not the value.
                selectedItems.remove(selectedItems.indexOf(position));
                // After a removal the text is plural only above one; with one left, or none, it
                // reads 1 Artist selected, and the zero case is reset just below.
                if(selectedItems.size() > 1) {
                    bannerCount.setText(selectedItems.size() + " Artists selected");
                }
                else {
                    bannerCount.setText("1 Artist selected");
                }
            } else {
                viewSelected.startAnimation(openFAB);
                toggleSelection(position);
                selectedItems.add(position);
                bannerCount.setText(selectedItems.size() + " Artists selected");
            }

            // The adapter's own count decides when selection ends; e.g. removing the only selected
            // item gives 0, which closes the FAB, clears the flag and returns to the banner.
            int count = adapter.getSelectedItemCount();
            if (count == 0) {
                viewSelected.startAnimation(closeFAB);
                longClicked = false;
                adapter.clearSelection();
                bannerCount.setText("");
                showClearOptions();
            }
        } else {
            // ARTIST is used both as the extra key and as the action, with the artist name at this
            // position as the value.
            Intent allSongsIntent = new Intent(getBaseContext(), Activity_Songs_List_Category.class);
            allSongsIntent.putExtra("ARTIST", albums.get(position));
            allSongsIntent.setAction("ARTIST");

            startActivity(allSongsIntent);
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        }

    }

    /*************************************************************************************
     *
     *                              CALLBACKS FOR LISTENER OBJECT
     *
     **************************************************************************************
     */

    /**
     * Implements Long Click listener for an Item in RecyclerView
     */

    @Override
    public boolean onItemLongClicked(int position) {
        // A long-press on an unselected item starts or extends multi-select and returns true to
        // consume the press; on an item already selected it does nothing and returns false.
        if (!adapter.isSelected(position)) {
            viewSelected.startAnimation(openFAB);
            // Only the first long-press switches from the banner to the options bar;
            // showClearOptions toggles, so calling it again while selecting would close the
            // options.
            if(!longClicked) {
                showClearOptions();
            }
            longClicked = true;
            selectedItems.add(position);
            toggleSelection(position);
            if(selectedItems.size() > 1) {
                bannerCount.setText(selectedItems.size() + " Artists selected");
            }
            else {
                bannerCount.setText("1 Artist selected");
            }

            return true;
        } else {
            return false;
        }
    }

    /*************************************************************
     *
     *                         TOGGLE FUNCTIONS
     *
     ************************************************************/

    private void toggleSelection(int position){
        // Single point that forwards selection changes to the adapter, whose state is then read
        // back through isSelected and getSelectedItemCount.
        adapter.toggleSelection(position);
    }


    /*************************************************************
     *
     *                    CLASS ONMENUITEMCLICKLISTENER
     *
     ************************************************************/

    /**
     * Default class extended for onMenuItemClickListener
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        /**
         * Maps each overflow menu entry to a click on the matching option button, so both paths
         * run the same handler; unknown ids return false, so the click is not reported as handled.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean found = true;
            switch(item.getItemId()) {
                case R.id.grid_play:
                    albumPlayAll.performClick();
                    break;

                case R.id.grid_favorite:
                    albumFavorite.performClick();
                    break;

                case R.id.grid_queue:
                    albumQueue.performClick();
                    break;

                case R.id.grid_playlist:
                    albumAddTo.performClick();
                    break;

                case R.id.grid_select_all:
                    selectAll.performClick();
                    break;

                default:
                    found = false;
                    break;
            }
            return found;
        }
    }

    /**
     * Default class extended for onDismissListener
     */
    private class OnDismissListener implements PopupMenu.OnDismissListener {

        /**
         * Nothing is needed when the overflow menu closes.
         */
        @Override
        public void onDismiss(PopupMenu menu) {

        }
    }

    /*************************************************************
     *
     *                         HANDLING OPTIONS
     *
     ************************************************************/

    /**
     * Switches between the selection options bar and the banner
     */
    private void showClearOptions() {
        // The direction of the switch is chosen by the options bar's current visibility, so each
        // call flips the mode; leaving selection mode also clears the adapter, longClicked and,
        // through closeFAB, selectedItems.
        if(albumOptionsLayout.getVisibility() == View.VISIBLE) {
            adapter.clearSelection();
            longClicked = false;
            searchMultiple.setVisibility(View.INVISIBLE);
            bannerCount.setVisibility(View.INVISIBLE);
            bannerLayout.setVisibility(View.VISIBLE);
            albumOptionsLayout.setVisibility(View.INVISIBLE);
            closeFAB();
        }
        else {
            searchMultiple.setVisibility(View.VISIBLE);
            bannerCount.setVisibility(View.VISIBLE);
            albumOptionsLayout.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collects the songs of the selected artists when the dialog is built, then on SET writes the
     * chosen theme in upper case to each of them; e.g. choosing Gym stores GYM. A checkedItem of
     * -1 starts with no choice selected.
     */
    private void albumThemeDialogCreator() {
        int i, j;
        int checkedItem = -1;

        ArrayList<Model_Metadata> songModelList = new ArrayList<>();
        for(i = 0; i < selectedItems.size(); i++) {
            String categoryName = albums.get(selectedItems.get(i));
            ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "ARTIST");
            for(j = 0; j < models.size(); j++) {
                songModelList.add(models.get(j));
            }
        }

        final CharSequence [] items = {"Office", "Gym", "Drive", "Devotion", "Party", "Restaurant"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET THEME");
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        String positiveText = "SET";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog)dialog).getListView();
                        // Pressing SET with no choice leaves the checked position at -1, so
                        // nothing is written and selection mode stays on.
                        if(lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            Log.e("<<<<<>>>>>>", checkedItem.toString().toUpperCase());
                            for(int i = 0; i < songModelList.size(); i++) {
                                // The value is set on the in-memory model and saved through the
                                // repository for each song id.
                                songModelList.get(i).setEvent(checkedItem.toString().toUpperCase());
                                repo.setEvent(songModelList.get(i).getSongId(), checkedItem.toString().toUpperCase());
                            }
                            showSnackBar("Theme set to " + checkedItem.toString());
                            repo.closeDB();
                            showClearOptions();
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
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Handles the operations for the playlist dialog
     */
    private void playlistAlbumAddDialog() {
        // Appends the selected artists' songs to an existing playlist picked from a list, or goes
        // straight to the create dialog when there are no playlists.
        int i, j;
        ArrayList<Model_Metadata> songModelList = new ArrayList<>();
        for(i = 0; i < selectedItems.size(); i++) {
            String categoryName = albums.get(selectedItems.get(i));
            ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "ARTIST");
            for(j = 0; j < models.size(); j++) {
                songModelList.add(models.get(j));
            }
        }

        List<String> playlistNames = new ArrayList<>();
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();
        if(modelNames.size() > 0) {
            for(i = 0; i < modelNames.size(); i++) {
                playlistNames.add(modelNames.get(i).getPlaylistName());
            }

            CharSequence [] charSequenceItems = playlistNames.toArray(new CharSequence[playlistNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle("ADD TO PLAYLIST");
            builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each song id is appended as |id|, to the playlist's stored string; e.g. a
                    // blob |5|, plus songs 12 and 30 becomes |5|,|12|,|30|,.
                    String oldBlob = modelNames.get(which).getPlaylistBlob();
                    for(int i = 0; i < songModelList.size(); i++) {
                        oldBlob = oldBlob + "|" + songModelList.get(i).getSongId() + "|,";
                        Log.e("NEW_BLOB", oldBlob);
                    }

                    // A new model carrying only the playlist name and the extended string is
                    // passed to updatePlaylistBlob.
                    Model_Playlist insert = new Model_Playlist();
                    insert.setPlaylistName(modelNames.get(which).getPlaylistName());
                    insert.setPlaylistBlob(oldBlob);
                    repo.updatePlaylistBlob(insert);
                    repo.closeDB();

                    showSnackBar("Artists added to " + modelNames.get(which).getPlaylistName());
                    showClearOptions();
                }
            });

            String negativeText = getString(android.R.string.cancel);
            builder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            String neutralText = "CREATE NEW";
            // The CREATE NEW button calls createNewPlaylist, which inserts a playlist with only a
            // name set; the selected songs are not passed to it.
            builder.setPositiveButton(neutralText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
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
        else {
            createNewPlaylist();
        }
    }

    /**
     * The same flow as the theme dialog but it writes the chosen mood in upper case, e.g. Calm
     * becomes CALM; SET with no choice does nothing.
     */
    private void albumMoodDialogCreator() {
        int i, j;
        int checkedItem = -1;

        ArrayList<Model_Metadata> songModelList = new ArrayList<>();
        for(i = 0; i < selectedItems.size(); i++) {
            String categoryName = albums.get(selectedItems.get(i));
            ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "ARTIST");
            for(j = 0; j < models.size(); j++) {
                songModelList.add(models.get(j));
            }
        }

        final CharSequence [] items = {"Happy", "Sad", "Funny", "Romantic", "Enthusiastic", "Calm"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET MOOD");
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        String positiveText = "SET";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog)dialog).getListView();
                        if(lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            for(int i = 0; i < songModelList.size(); i++) {
                                songModelList.get(i).setMood(checkedItem.toString().toUpperCase());
                                repo.setMood(songModelList.get(i).getSongId(), checkedItem.toString().toUpperCase());
                            }
                            repo.closeDB();
                            showSnackBar("Items mood set to " + checkedItem.toString());
                            showClearOptions();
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
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Builds a dialog from the playlist layout and inserts a playlist named from its text field;
     * only an exactly empty title is refused, with a snackbar.
     */
    private void createNewPlaylist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.playlist_layout, null);
        builder.setView(dialogView);

        final EditText editText = (EditText) dialogView.findViewById(R.id.playlist_title);
        builder.setTitle("CREATE PLAYLIST");
        String positiveText = "CREATE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(!editText.getText().toString().equals("")) {
                            Model_Playlist playlist = new Model_Playlist();
                            playlist.setPlaylistName(editText.getText().toString());
                            repo.insertNewPlaylist(playlist);
                            repo.closeDB();
                        }
                        else {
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

    /**
     * Toggles the soft keyboard
     */
    private void toggleKeyboard(){
        // Toggles the soft keyboard for the search field: shows it implicitly when the input
        // manager reports active, otherwise hides implicitly shown input.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /*************************************************************
     *
     *                         CLOSE FUNCTIONS
     *
     ************************************************************/
    private void closeKeyboard(){
        // Hides the keyboard using the search field's window token.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }


    /*************************************************************
     *
     *                         OVERRIDE FUNCTIONS
     *
     ************************************************************/

    /**
     * Overrides the onBackPressed method
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open search, returning to the banner or, during multi-select, to
        // the options bar; only when search is hidden does it finish the activity with a slide
        // transition.
        if(searchLayout.getVisibility() == View.VISIBLE) {
            if(!longClicked) {
                bannerLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
            }
            else {
                searchLayout.setVisibility(View.INVISIBLE);
                albumOptionsLayout.setVisibility(View.VISIBLE);
            }
            closeKeyboard();
        }
        else {
            finish();
            overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
        }
    }

    /**
     * Subscribes to the playOption message for play selected item
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.PlayGridOptionMessage event) {
        // The event value is an artist name; every song of that artist is sent to the media
        // service as a PLAY_CATEGORY list.
        String value = event.getValue();
        ArrayList<Model_Metadata> models = repo.getSongModels(value, "ARTIST");
        ArrayList<Integer> songIds = new ArrayList<>();
        for(int i = 0; i < models.size(); i++)
            songIds.add(models.get(i).getSongId());

        Intent intent = new Intent(this, Services_Media_Controller.class);
        intent.setAction("PLAY_CATEGORY");
        intent.putIntegerArrayListExtra("SONG_IDS", songIds);
        startService(intent);
        // The snackbar wording comes from the size of selectedItems, not from the event.
        showToast();
    }

    /**
     * Displays the playing message in a snackbar
     */
    private void showToast() {
        // Plural text above one selected item, singular otherwise, including when nothing is
        // selected.
        if(selectedItems.size() > 1) {
            showSnackBar("Playing selected artists");
        }
        else {
            showSnackBar("Playing selected artist");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here pairs with the register in onCreate; the subscriber methods stop
        // receiving events once the activity is stopped.
        GlobalBus.getBus().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when a stopped activity comes back, so this registers again what
        // onStop removed without registering twice with onCreate.
        GlobalBus.getBus().register(this);
    }

    /**
     * Text read by the hidden snackbar view's click listener; showSnackBar sets it just before
     * triggering that click.
     */
    private String snackBarMessage = " ";

    private void showSnackBar(String message) {
        snackBarMessage = message;
        snackBarView.performClick();
    }

    /**
     * Lets other components show a snackbar on this screen; the main-thread mode lets it touch
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage event) {
        showSnackBar(event.getValue());
    }

}
