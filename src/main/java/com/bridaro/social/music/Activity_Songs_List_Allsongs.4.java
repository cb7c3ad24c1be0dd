package com.bridaro.social.music;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;

public class Activity_Songs_List_Allsongs extends AppCompatActivity implements ItemClickListener {

    private ImageView categoriseAs;
    private TextView songsCount;
    private String tempSongsCountText;

    private RecyclerView gridRecyclerView;
    private RecyclerView recyclerView;

    private ArrayList<Model_Metadata> songModelList;

    private String action;

//================================================CATEGORISE VIEWS================================================

    // Shows the "categorise as" dialog, which groups the song list by album, artist, composer, genre or year
    private void categoriseViews() {

        final CharSequence[] items = new CharSequence[] {"Albums", "Artists", "Composer", "Genre", "Year", "Default tracks"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setTitle("CATEGORISE AS");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {

                    case 0:

                        // Display Albums

                        if (action.equals("ALBUM")) {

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

                                recyclerView.setVisibility(View.INVISIBLE);

                                GridAdapter_Albums gridAdapterAlbums = new GridAdapter_Albums(getApplicationContext(), dataArray);

                                gridRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                                gridRecyclerView.setHasFixedSize(true);

                                if (gridRecyclerView.getAdapter() == null) {

                                    SpacesItemDecoration decoration = new SpacesItemDecoration(5);
                                    gridRecyclerView.addItemDecoration(decoration);

                                    gridRecyclerView.setAdapter(gridAdapterAlbums);

                                } else {

                                    gridRecyclerView.setAdapter(gridAdapterAlbums);
                                }

                                gridRecyclerView.setVisibility(View.VISIBLE);

                                if (dataArray.size() == 1) {

                                    songsCount.setText("Single album");

                                } else {

                                    songsCount.setText(dataArray.size() + " albums");

                                }

                            } else {

                                showSnackBar("List is not associated with any album");

                            }

                        }

                        break;

                    case 1:

                        // Display Artists

                        if (action.equals("ARTIST")) {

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

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                categoriseAs.setImageResource(R.drawable.ic_view_module_white_18dp);

            }
        });

    }

}
