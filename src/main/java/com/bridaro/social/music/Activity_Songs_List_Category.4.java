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

public class Activity_Songs_List_Category extends AppCompatActivity implements ItemClickListener{
    private ImageView categoriseAs;
    private TextView songsCount;
    private RecyclerView recyclerView;
    private RecyclerView gridRecyclerView;
    private ArrayList<Model_Metadata> songModelList;
    private String tempSongsCountText, action;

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
                            if(dataArray.size()>0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                GridAdapter_Albums adapter = new GridAdapter_Albums(getApplicationContext(),dataArray);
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
                                if(dataArray.size()==1)
                                    songsCount.setText("Single album");
                                else
                                    songsCount.setText(dataArray.size()+" albums");
                            }else
                                showSnackBar("List is not associated with any album");
                        } else{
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

}
