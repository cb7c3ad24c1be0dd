/*
 * Shows every distinct song year from the repository as a single-column grid, opens a year's song
 * list on tap, and on long press enters a multi-select mode whose options bar can play, queue,
 * favorite, or tag the chosen years' songs with a playlist, mood or theme. The albums list is the
 * shared backbone: it is sorted in place, imageValues is then fetched in the same order, and grid
 * positions, selectedItems entries and search results all index into it. The longClicked flag and
 * the visibility of the options bar together decide whether taps select or navigate and which
 * layout the search and back actions restore. A search bar filters the years as the user types,
 * and event-bus messages can start playback for a year or show a snackbar while the activity is
 * registered.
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
 * Receives grid taps and long presses from the adapter; every position it gets is an index into
 * albums, which is also the index used by imageValues and by the adapter's selection checks.
 */
public class Activity_YearsGrid extends AppCompatActivity implements ItemClickListener {

    private TextView optionsText;
    /**
     * Distinct years read from the repository in onCreate, used only to seed albums.
     */
    HashSet<String> hashSet;
    private TextView bannerTitle, bannerCount;
    /**
     * Year strings in the order the grid shows them; the sort methods reorder this list in place,
     * so any index into it is only meaningful for the current order.
     */
    ArrayList<String> albums;
    /**
     * Parallel to albums: entry i describes albums.get(i), which is why it is refetched right
     * after every sort; the search list takes its song id from here.
     */
    ArrayList<Model_ImageValues> imageValues;
    private GridAdapter_Activities adapter;
    MetaData metaData;
    /**
     * True while multi-select mode is on; taps then toggle selection instead of opening a song
     * list, and the search close and back actions return to the options bar instead of the banner.
     */
    private boolean longClicked = false;
    private RelativeLayout albumOptionsLayout;
    private ImageView albumSettings, albumQueue, albumFavorite, albumAddTo, albumPlayAll, selectAll, sortAs;
    /**
     * Grid positions of the selected years in the order they were picked; each add is guarded by
     * adapter.isSelected so a position appears at most once, and closeFAB replaces it with a fresh
     * empty list.
     */
    private ArrayList<Integer> selectedItems = new ArrayList<>();
    /**
     * Helper shared by all bulk actions, sort methods and event handlers; closeDB is called on it
     * after many operations, and later calls keep using this same instance.
     */
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private PopupMenu popupMenu;
    /**
     * Chosen sort order, 0 for ascending and 1 for descending; it also preselects the row when the
     * sort dialog opens.
     */
    private int sortValue = 0;
    private ImageView searchMultiple;
    private RecyclerView searchListView;
    private ArrayList<RightDrawerData> searchData = new ArrayList<>();
    private Adapter_RecyclerView_Search searchAdapter;
    private EditText searchText;
    private RelativeLayout searchLayout, bannerLayout;
    private ImageView gridSearch, clearSearch;
    /**
     * Text the snackBarView click handler passes to Custom_Toast; showSnackBar stores the message
     * here before triggering that click.
     */
    private String snackBarMessage = " ";
    private ImageView snackBarView;
    private FloatingActionButton viewSelected;
    /**
     * Played on the viewSelected button when selection changes (open) and when selection mode ends
     * (close).
     */
    private Animation openFAB, closeFAB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category_grids);
        // Registration here covers the first start; onStop unregisters and onRestart registers
        // again, so bus events arrive only between those calls.
        GlobalBus.getBus().register(this);
        metaData = new MetaData(this);

        snackBarView = (ImageView) findViewById(R.id.snackBarView);
        // Every message in this activity is shown through this click handler, so the view handed
        // to Custom_Toast is always this image view.
        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_Toast.showSnackBar(view, getApplicationContext(), snackBarMessage);
            }
        });

        // A local helper, separate from the repo field, does the year lookup and is closed right
        // after.
        Song_Repo_Helper repo = new Song_Repo_Helper(this);
        hashSet = repo.getYears();
        // Copying the set into a list makes it sortable; its order is unspecified until
        // prepareData sorts it below.
        albums = new ArrayList<>(hashSet);
        repo.closeDB();

        optionsText = (TextView)findViewById(R.id.optionsText);
        bannerTitle = (TextView)findViewById(R.id.bannerTitle);
        bannerCount = (TextView)findViewById(R.id.bannerCount);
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
        // prepareData must run before the adapter is built because it sorts albums and fills
        // imageValues, which the grid data is built from.
        ArrayList<NewFolderGridData> gridData = prepareData();
        adapter = new GridAdapter_Activities(Activity_YearsGrid.this, gridData);
        // A staggered grid with a span count of 1 and vertical orientation, so the years are laid
        // out one per row.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        SpacesItemDecorationPlaylistActivity decoration = new SpacesItemDecorationPlaylistActivity(5);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // Routes item taps to onClick and long presses to onItemLongClicked below.
        adapter.setClickListener(this);

        optionsText.setClickable(true);
        // Opens the overflow menu; each menu item simply performs a click on the matching option
        // button, see OnMenuItemClickListener.
        optionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wrapping the base context in the PopupMenu style makes the menu use that theme.
                Context wrapper = new ContextThemeWrapper(getBaseContext(), R.style.PopupMenu);
                popupMenu = new PopupMenu(wrapper, view);
                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
                popupMenu.inflate(R.menu.grid_menu);
                popupMenu.show();
            }
        });

        selectAll.setClickable(true);
        // Enters selection mode and appends every position not already selected; the isSelected
        // check keeps selectedItems free of duplicates. Example: with 4 years and position 1
        // already selected, positions 0, 2 and 3 are appended, giving [1, 0, 2, 3].
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewSelected.startAnimation(openFAB);
                longClicked = true;
                for (int i = 0; i < albums.size(); i++){
                    if (!adapter.isSelected(i)) {
                        selectedItems.add(i);
                        toggleSelection(i);
                    }
                }
                bannerCount.setText("All items selected");
            }
        });

        albumQueue.setClickable(true);
        // Adds every song of every selected year to the queue, leaves selection mode, and then
        // notifies the media controller service with the QUEUE_MODIFIED action.
        albumQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Model_Metadata> songModelList = new ArrayList<>();

                // Each selected year string is used as the category name with the "YEAR" key, and
                // the resulting song lists are flattened in selection order; the same gathering
                // loop is repeated in each bulk action.
                for (int i = 0; i < selectedItems.size(); i++){
                    String categoryName = albums.get(selectedItems.get(i));
                    ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "YEAR");
                    for (int j = 0; j < models.size(); j++){
                        songModelList.add(models.get(j));
                    }
                }

                for (int i = 0; i < songModelList.size(); i++){
                    repo.addToQueue(songModelList.get(i).getSongId());
                    repo.closeDB();
                }

                // The wording depends only on the selection count: more than one gives the plural
                // message, otherwise the singular.
                if (selectedItems.size() > 1){
                    showSnackBar("Years added to queue");
                }
                else {
                    showSnackBar("Year added to queue");
                }
                // Called while the options bar is visible, so this ends selection mode: it clears
                // the adapter selection, hides the bar and resets selectedItems via closeFAB.
                showClearOptions();

                // The service intent is sent only after all queue writes for this action have been
                // issued.
                Intent intent = new Intent(Activity_YearsGrid.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        albumFavorite.setClickable(true);
        // Marks every song of the selected years as a favourite, one repository call per song,
        // then leaves selection mode.
        albumFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Model_Metadata> songModelList = new ArrayList<>();

                for (int i = 0; i < selectedItems.size(); i++){
                    String categoryName = albums.get(selectedItems.get(i));
                    ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "YEAR");
                    for (int j = 0; j < models.size(); j++){
                        songModelList.add(models.get(j));
                    }
                }

                for (int i = 0; i < songModelList.size(); i++){
                    repo.setFavourite(songModelList.get(i).getSongId());
                    repo.closeDB();
                }

                if (selectedItems.size() > 1){
                    showSnackBar("Years added to favorites");
                }
                else {
                    showSnackBar("Year added to favorites");
                }
                showClearOptions();
            }
        });

        albumPlayAll.setClickable(true);
        // Collects song ids in selection order, then in each year's song order, and sends them to
        // the media controller service under the SONG_IDS extra with the PLAY_CATEGORY action.
        albumPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Model_Metadata> songModelList = new ArrayList<>();

                for (int i = 0; i < selectedItems.size(); i++){
                    String categoryName = albums.get(selectedItems.get(i));
                    ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "YEAR");
                    for (int j = 0; j < models.size(); j++){
                        songModelList.add(models.get(j));
                    }
                }

                ArrayList<Integer> songIds = new ArrayList<Integer>();

                for (int i = 0; i < songModelList.size(); i++){
                    songIds.add(songModelList.get(i).getSongId());
                }

                Intent intent = new Intent(Activity_YearsGrid.this, Services_Media_Controller.class);
                intent.setAction("PLAY_CATEGORY");
                intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                startService(intent);

                if (selectedItems.size() > 1){
                    showSnackBar("Playing selected years");
                }
                else {
                    showSnackBar("Playing selected year");
                }

                showClearOptions();
            }
        });

        albumAddTo.setClickable(true);
        // Offers three targets: index 0 opens the user playlist picker, 1 the mood dialog and 2
        // the theme dialog; each of those gathers the selected songs itself.
        albumAddTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence colors[] = new CharSequence[]{"User playlist", "Mood playlist", "Theme playlist"};

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_YearsGrid.this, R.style.MyDialogTheme);
                builder.setTitle("ADD LIST TO");
                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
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
                // The cancel and dismiss listeners are empty, so closing this chooser without a
                // choice leaves the selection and options bar as they were.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
            }
        });

        sortAs.setClickable(true);
        // The row listener is empty; the choice is read from the dialog's list view only when SORT
        // is pressed, so dismissing the dialog keeps the previous order and sortValue.
        sortAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_YearsGrid.this, R.style.MyDialogTheme);
                builder.setTitle("SORT GRIDS");
                CharSequence chars[] = new CharSequence[] {"Ascending (A-Z)", "Descending (Z-A)"  };
                builder.setSingleChoiceItems(chars, sortValue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {

                    }
                });

                builder.setPositiveButton("SORT", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        ListView lw = ((AlertDialog)dialog).getListView();
                        // The list opens with sortValue already checked, so the checked position
                        // read here is normally 0 or 1 and picks one of the two cases below.
                        sortValue = lw.getCheckedItemPosition();

                        switch (sortValue){
                            case 0:
                                sortGridsAscending();
                                break;
                            case 1:
                                sortGridsDescending();
                                break;
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        gridSearch.setClickable(true);
        // Puts the search bar in place of the banner, focuses the input and brings up the
        // keyboard.
        gridSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.setHint("Search year");
                searchLayout.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.INVISIBLE);
                searchText.requestFocus();
                toggleKeyboard();
            }
        });

        clearSearch.setClickable(true);
        // Restores whichever bar the search replaced: the options bar in selection mode, otherwise
        // the banner.
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same branching appears in onBackPressed, so both exits from search return to
                // the same layout.
                if (!longClicked) {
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
        // Search opened from the options bar during selection; it hides both the options bar and
        // the banner, and clearSearch restores the options bar because longClicked is still true.
        searchMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchText.setHint("Search year");
                searchLayout.setVisibility(View.VISIBLE);
                albumOptionsLayout.setVisibility(View.INVISIBLE);
                bannerLayout.setVisibility(View.INVISIBLE);
                searchText.requestFocus();
                toggleKeyboard();
            }
        });

        // Installs the watcher once; the results list is rebuilt on every text change rather than
        // on submit.
        addTextListener();

        // Shows the selected years as a multi-choice list with every row checked; rows the user
        // unchecks are deselected when DONE is pressed.
        viewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Row i of the dialog corresponds to selectedItems.get(i); the array is updated by
                // the row listener and read back by the DONE handler.
                final boolean[] checkedItems = new boolean[selectedItems.size()];
                ArrayList<String> selectedList = new ArrayList<>();
                final ArrayList<Integer> newList = new ArrayList<>();

                for (int i = 0; i < selectedItems.size(); i++){
                    selectedList.add(albums.get(selectedItems.get(i)));
                    checkedItems[i] = true;
                }

                CharSequence[] charSequenceItems = selectedList.toArray(new CharSequence[selectedList.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_YearsGrid.this, R.style.MyDialogTheme);
                builder.setTitle("SELECTED YEARS").setMultiChoiceItems(charSequenceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked){
                            checkedItems[which] = true;
                        }
                        else {
                            checkedItems[which] = false;
                        }
                    }
                });

                builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Example: selectedItems is [3, 0, 5] and the user unchecks the second
                        // row; newList becomes [3, 5] and position 0 is toggled off in the
                        // adapter.
                        for (int i = 0; i < checkedItems.length; i++){
                            if (checkedItems[i]){
                                newList.add(selectedItems.get(i));
                            }
                            else {
                                toggleSelection(selectedItems.get(i));
                            }
                        }

                        // If every row was unchecked, selection mode is ended entirely instead of
                        // keeping an empty selection.
                        if (newList.size() == 0){
                            showClearOptions();
                        }
                        else {
                            // The list built for this dialog replaces selectedItems, and the count
                            // text is then set from its new size.
                            selectedItems = newList;
                            if (selectedItems.size() > 1){
                                bannerCount.setText(selectedItems.size() + " Years selected");
                            }
                            else {
                                bannerCount.setText(selectedItems.size() + " Year selected");
                            }
                        }
                    }
                });

                // Ends selection mode through showClearOptions, which clears the adapter and
                // resets the list because the options bar is visible at this point.
                builder.setNegativeButton("CLEAR ALL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showClearOptions();
                    }
                });

                // Reuses the searchMultiple handler so more years can be found and added to the
                // current selection.
                builder.setNeutralButton("SEARCH", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        searchMultiple.performClick();
                    }
                });

                builder.show();
            }
        });

    }

    /**
     * Resets all selection state: a new empty list, the closing animation, the flag, the adapter's
     * marks and the count text. showClearOptions calls this when leaving selection mode.
     */
    private void closeFAB(){
        selectedItems = new ArrayList<>();
        viewSelected.startAnimation(closeFAB);
        longClicked = false;
        adapter.clearSelection();
        bannerCount.setText("");
    }

    /**
     * The listener matches the query against the years and rebuilds the result list, whose clicks
     * either add a year to the selection or open its song list.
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
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // The match is a case-insensitive substring test, so an empty query matches every
                // year. Example: "19" matches both "1995" and "2019".
                String s = query.toString().toLowerCase();
                final ArrayList<RightDrawerData> filteredList = new ArrayList<>();

                for (int i = 0; i < albums.size(); i++) {

                    final String text = albums.get(i).toLowerCase();
                    if (text.contains(s)) {
                        // The year is paired with the song id from imageValues at the same index,
                        // which holds only because both lists share the current sort order.
                        filteredList.add(new RightDrawerData(albums.get(i), imageValues.get(i).getSongId()));
                    }
                }

                // A new layout manager and a new adapter are attached on every keystroke.
                searchListView.setLayoutManager(new LinearLayoutManager(Activity_YearsGrid.this));
                searchAdapter = new Adapter_RecyclerView_Search(filteredList, getBaseContext());
                searchListView.setAdapter(searchAdapter);

                ItemClickListenerSearch clickListenerSearch = new ItemClickListenerSearch() {
                    @Override
                    public void onClickItemSearch(View view, String position) {
                        if (longClicked) {

                            int toggle = albums.indexOf(position);

                            // Already selected years are reported instead of being added again,
                            // which keeps selectedItems free of duplicates.
                            if (!adapter.isSelected(toggle)) {
                                toggleSelection(toggle);
                                selectedItems.add(toggle);
                                bannerCount.setText(selectedItems.size() + " Years selected");
                                albumOptionsLayout.setVisibility(View.VISIBLE);
                                searchLayout.setVisibility(View.INVISIBLE);
                                showSnackBar(position + " selected");
                            } else {
                                showSnackBar("Item already selected");
                            }
                        } else {
                            // Outside selection mode a result opens the song list for that year,
                            // passing the year under the "YEAR" extra and action, as a grid tap
                            // does.
                            Intent allSongsIntent = new Intent(getBaseContext(), Activity_Songs_List_Category.class);
                            allSongsIntent.putExtra("YEAR", position);
                            allSongsIntent.setAction("YEAR");
                            startActivity(allSongsIntent);
                            overridePendingTransition(R.anim.activity_open, 0);
                        }
                        // Runs on both paths, so the keyboard is hidden after any result is
                        // chosen.
                        closeKeyboard();
                    }

                    @Override
                    public boolean onLongClickItemSearch(int position) {
                        // Returning false leaves long presses on search results unhandled.
                        return false;
                    }
                };

                searchAdapter.setClickListener(clickListenerSearch);
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sorts albums in place, refetches imageValues for the new order and replaces the adapter's
     * data; unlike prepareData it also sets each item's vibrant colour.
     */
    private void sortGridsAscending(){
        Collections.sort(albums, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                // For year strings of equal length made of digits, this comparison gives numeric
                // order, e.g. "1999" before "2005".
                return str1.compareToIgnoreCase(str2);
            }
        });

        // This must come after the sort, because entry i is expected to describe albums.get(i).
        imageValues = repo.getYearImageValues(albums);
        ArrayList<NewFolderGridData> dataArray = new ArrayList<>();

        for (int i = 0; i < albums.size(); i++){
            NewFolderGridData folderGridData = new NewFolderGridData();
            folderGridData.setFolderGridName(albums.get(i));
            folderGridData.setFolderId(imageValues.get(i).getSongId());
            folderGridData.setFolderVibrantColor(imageValues.get(i).getVibrantColor());
            folderGridData.setFolderCategory("YEAR");
            dataArray.add(folderGridData);
        }

        // Clearing first and then adding makes the new list replace the grid contents instead of
        // being appended.
        adapter.clearData();
        adapter.addData(dataArray);
    }

    /**
     * Same rebuild as sortGridsAscending, but with the comparison reversed.
     */
    private void sortGridsDescending(){
        Collections.sort(albums, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                // Swapping the arguments reverses the order: "1990", "2001" becomes "2001",
                // "1990".
                return str2.compareToIgnoreCase(str1);
            }
        });

        imageValues = repo.getYearImageValues(albums);
        ArrayList<NewFolderGridData> dataArray = new ArrayList<>();

        for (int i = 0; i < albums.size(); i++){
            NewFolderGridData folderGridData = new NewFolderGridData();
            folderGridData.setFolderGridName(albums.get(i));
            folderGridData.setFolderId(imageValues.get(i).getSongId());
            folderGridData.setFolderVibrantColor(imageValues.get(i).getVibrantColor());
            folderGridData.setFolderCategory("YEAR");
            dataArray.add(folderGridData);
        }

        adapter.clearData();
        adapter.addData(dataArray);
    }

    /**
     * Builds the initial grid data in ascending order, fetches the matching values, closes the
     * helper and sets the banner title; the items carry a name, an id and the "YEAR" category, but
     * no vibrant colour.
     */
    private ArrayList<NewFolderGridData> prepareData(){
        Collections.sort(albums, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.compareToIgnoreCase(str2);
            }
        });

        imageValues = repo.getYearImageValues(albums);
        // The helper is closed after this first fetch; later actions still call the same repo
        // field.
        repo.closeDB();

        ArrayList<NewFolderGridData> dataArray = new ArrayList<NewFolderGridData>();
        for (int i = 0; i < albums.size(); i++){
            NewFolderGridData folderGridData = new NewFolderGridData();
            folderGridData.setFolderGridName(albums.get(i));
            folderGridData.setFolderId(imageValues.get(i).getSongId());
            folderGridData.setFolderCategory("YEAR");
            dataArray.add(folderGridData);
        }

        bannerTitle.setText("Years");
        return dataArray;
    }

    /**
     * In selection mode a tap toggles that year and updates the count; otherwise it opens the
     * year's song list.
     */
    @Override
    public void onClick(View view, int position) {
        if (longClicked){
            if (adapter.isSelected(position)){
                viewSelected.startAnimation(openFAB);
                toggleSelection(position);
                // indexOf boxes the position to find its slot, and remove(int) then drops that
                // slot; calling remove(position) directly would remove by slot index rather than
                // by value.
                selectedItems.remove(selectedItems.indexOf(position));
                // One or zero remaining gives "1 Year selected"; when zero remain, the block below
                // overwrites it with an empty text.
                if (selectedItems.size() > 1){
                    bannerCount.setText(selectedItems.size() + " Years selected");
                }
                else {
                    bannerCount.setText("1 Year selected");
                }
            }
            else {
                viewSelected.startAnimation(openFAB);
                toggleSelection(position);
                selectedItems.add(position);
                bannerCount.setText(selectedItems.size() + " Years selected");
            }

            // When the last selection is removed, selection mode is left; showClearOptions sees
            // the options bar visible and hides it.
            int count = adapter.getSelectedItemCount();
            if (count == 0) {
                viewSelected.startAnimation(closeFAB);
                longClicked = false;
                adapter.clearSelection();
                bannerCount.setText("");
                showClearOptions();
            }
        }
        else {
            // Uses the year at the tapped position, so the position must index albums in its
            // current sort order.
            Intent allSongsIntent = new Intent(getBaseContext(), Activity_Songs_List_Category.class);
            allSongsIntent.putExtra("YEAR", albums.get(position));
            allSongsIntent.setAction("YEAR");
            startActivity(allSongsIntent);
            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        }
    }

    /**
     * A long press on an unselected year selects it and, on the first one, opens the options bar;
     * a long press on an already selected year changes nothing and returns false.
     */
    @Override
    public boolean onItemLongClicked(int position) {
        boolean result = true;
        if (!adapter.isSelected(position)){
            viewSelected.startAnimation(openFAB);
            // showClearOptions toggles on the options bar's visibility, so it is called only when
            // entering selection mode; calling it again would hide the bar.
            if (!longClicked) {
                showClearOptions();
            }
            longClicked = true;
            selectedItems.add(position);
            toggleSelection(position);
            if (selectedItems.size() > 1){
                bannerCount.setText(selectedItems.size() + " Years selected");
            }
            else {
                bannerCount.setText("1 Year selected");
            }
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Kept separate from selectedItems: callers update the adapter's marks here and maintain the
     * list themselves.
     */
    private void toggleSelection(int position){
        adapter.toggleSelection(position);
    }

    /**
     * Toggles on the options bar's visibility. If visible, it leaves selection mode and restores
     * the banner; if hidden, it shows the options bar, the count and the multi-search button in
     * place of the banner.
     */
    private void showClearOptions(){
        if (albumOptionsLayout.getVisibility() == View.VISIBLE){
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
     * Maps each overflow menu item to a click on the matching option button, so menu actions
     * behave exactly like the buttons; unknown ids return false.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener{

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled = true;
            switch (item.getItemId()){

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
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    private class OnDismissListener implements PopupMenu.OnDismissListener{

        @Override
        public void onDismiss(PopupMenu popupMenu) {
        }
    }

    /**
     * Gathers the selected years' songs before the dialog opens, starts with no theme checked
     * (-1), and on SET writes the chosen label in upper case to every gathered song.
     */
    private void albumThemeDialogCreator(){
        int theme = -1;

        final ArrayList<Model_Metadata> songModelList = new ArrayList<>();

        for (int i = 0; i < selectedItems.size(); i++){
            String categoryName = albums.get(selectedItems.get(i));
            ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "YEAR");
            for (int j = 0; j < models.size(); j++){
                songModelList.add(models.get(j));
            }
        }

        CharSequence colors[] = new CharSequence[]{"Office", "Gym", "Drive", "Devotion", "Party", "Restaurant"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET THEME");
        builder.setSingleChoiceItems(colors, theme, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton("SET", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListView lw = ((AlertDialog)dialog).getListView();
                // Pressing SET with no row checked gives -1, so nothing is written, the dialog
                // closes and the selection stays active.
                if (lw.getCheckedItemPosition() > -1)
                {
                    Object checkedItem = lw.getAdapter().getItem( lw.getCheckedItemPosition() );
                    Log.e("<<<<<>>>>>>", checkedItem.toString().toUpperCase());

                    for (int i = 0; i < songModelList.size(); i++){
                        // The label is uppercased for both the in-memory model and the repository
                        // write, e.g. "Gym" is stored as "GYM".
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
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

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
     * Gathers the selected songs and loads the playlists; when there are none, it goes straight to
     * the create-playlist dialog.
     */
    private void playlistAlbumAddDialog(){
        final ArrayList<Model_Metadata> songModelList = new ArrayList<>();

        for (int i = 0; i < selectedItems.size(); i++){
            String categoryName = albums.get(selectedItems.get(i));
            ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "YEAR");
            for (int j = 0; j < models.size(); j++){
                songModelList.add(models.get(j));
            }
        }

        List<String> playlistNames = new ArrayList<>();
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        repo.closeDB();

        if (modelNames.size() > 0) {
            for (int i = 0; i < modelNames.size(); i++) {
                playlistNames.add(modelNames.get(i).getPlaylistName());
            }
            CharSequence[] charSequenceItems = playlistNames.toArray(new CharSequence[playlistNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_YearsGrid.this, R.style.MyDialogTheme);
            builder.setTitle("ADD TO PLAYLIST");
            builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Each song id is appended wrapped in pipes and followed by a comma. Example:
                    // an existing blob "|3|," with songs 7 and 12 becomes "|3|,|7|,|12|,".
                    String oldBlob = modelNames.get(i).getPlaylistBlob();

                    for (int j = 0; j < songModelList.size(); j++){
                        oldBlob = oldBlob + "|" + songModelList.get(j).getSongId() + "|" + ",";
                        Log.e("NEW_BLOB", oldBlob);
                    }

                    // A fresh model carrying only the playlist name and the extended blob is
                    // passed to updatePlaylistBlob.
                    Model_Playlist insert = new Model_Playlist();
                    insert.setPlaylistName(modelNames.get(i).getPlaylistName());
                    insert.setPlaylistBlob(oldBlob);

                    repo.updatePlaylistBlob(insert);
                    repo.closeDB();

                    showSnackBar("Years added to " + modelNames.get(i).getPlaylistName());
                    showClearOptions();
                }
            });

            String negativeText = getString(android.R.string.cancel);
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            String neutralText = "CREATE NEW";
            // The positive button, labelled CREATE NEW, opens the create dialog; createNewPlaylist
            // inserts only a named playlist, and the gathered songs are not passed to it.
            builder.setPositiveButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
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
     * Same flow as the theme dialog, but it writes the chosen mood in upper case to each gathered
     * song, e.g. "Calm" becomes "CALM".
     */
    private void albumMoodDialogCreator(){
        final ArrayList<Model_Metadata> songModelList = new ArrayList<>();

        for (int i = 0; i < selectedItems.size(); i++){
            String categoryName = albums.get(selectedItems.get(i));
            ArrayList<Model_Metadata> models = repo.getSongModels(categoryName, "YEAR");
            for (int j = 0; j < models.size(); j++){
                songModelList.add(models.get(j));
            }
        }

        int mood = -1;
        CharSequence colors[] = new CharSequence[]{"Happy", "Sad", "Funny", "Romantic", "Enthusiastic", "Calm"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("SET MOOD");
        builder.setSingleChoiceItems(colors, mood, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton("SET", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListView lw = ((AlertDialog)dialog).getListView();
                // With no row checked the position is -1, so nothing is written and selection mode
                // stays on.
                if (lw.getCheckedItemPosition() > -1)
                {
                    Object checkedItem = lw.getAdapter().getItem( lw.getCheckedItemPosition() );

                    for (int i = 0; i < songModelList.size(); i++){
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
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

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
     * Asks for a name in an inflated layout and inserts a playlist with just that name; an empty
     * name shows a message instead of inserting.
     */
    private void createNewPlaylist(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.playlist_layout, null);
        builder.setView(dialogView);

        final EditText editText = (EditText) dialogView.findViewById(R.id.playlist_title);
        builder.setTitle("CREATE PLAYLIST");

        String positiveText = "CREATE";
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the exact empty string is rejected, so a name made only of spaces is
                // accepted.
                if (!editText.getText().toString().equals("")){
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
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * When the input method manager reports active, it toggles with HIDE_IMPLICIT_ONLY as the show
     * flag; otherwise it passes the same constant as the hide flag.
     */
    private void toggleKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
        else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Hides the keyboard using the search field's window token.
     */
    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    /**
     * Back first closes an open search, restoring the same bar clearSearch would; only when search
     * is hidden does it finish the activity with the slide animations.
     */
    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE){
            if (!longClicked) {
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
     * Runs on the main thread and plays all songs of the year named in the event, using the same
     * PLAY_CATEGORY intent as the play button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.PlayGridOptionMessage event){
        String value = event.getValue();

        ArrayList<Model_Metadata> models = repo.getSongModels(value, "YEAR");
        ArrayList<Integer> songIds = new ArrayList<Integer>();
        for (int i = 0; i < models.size(); i++) {
            songIds.add(models.get(i).getSongId());
        }

        Intent intent = new Intent(this, Services_Media_Controller.class);
        intent.setAction("PLAY_CATEGORY");
        intent.putIntegerArrayListExtra("SONG_IDS", songIds);
        startService(intent);
        // The message wording comes from the current selection size, not from the event.
        showToast();
    }

    /**
     * Chooses the plural message when more than one year is selected, otherwise the singular.
     */
    private void showToast() {

        if (selectedItems.size() > 1){
            showSnackBar("Playing selected years");
        }
        else {
            showSnackBar("Playing selected year");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onRestart, which registers again, so the activity receives bus events only
        // while it is in the started state.
        GlobalBus.getBus().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GlobalBus.getBus().register(this);
    }

    /**
     * Stores the text and then clicks snackBarView, whose handler does the actual display.
     */
    private void showSnackBar(String message){
        snackBarMessage = message;
        snackBarView.performClick();
    }

    /**
     * Lets other components show a message here through the same snackbar path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage event){
        showSnackBar(event.getValue());
    }
}
