/*
 * Lists a fixed set of six mood names as a one-column grid of folder-style cards. onCreate fills
 * the mood list, hides the search and sort icons, then prepareData turns each mood into a
 * NewFolderGridData whose id is its position in the list, and the result is handed to
 * GridAdapter_Moods. prepareData also sets the banner title, so it has to run after bannerTitle
 * has been looked up.
 */
package com.bridaro.social.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;

public class Activity_MoodGrid extends AppCompatActivity {

    private TextView bannerTitle;
    private ImageView gridSearch, gridSort;
    HashSet<String> albumsHash;

    ArrayList<Integer> moodImagePaths;
    /**
     * The order of this list matters, because prepareData uses each mood's index here as its
     * folder id.
     */
    ArrayList<String> moods = new ArrayList<>();

    MetaData metaData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category_grids);
        this.metaData = new MetaData(this);

        moods.add("Happy");
        moods.add("Sad");
        moods.add("Funny");
        moods.add("Romantic");
        moods.add("Enthusiastic");
        moods.add("Calm");

        this.bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        this.gridSearch = (ImageView) findViewById(R.id.gridSearch);
        this.gridSort = (ImageView) findViewById(R.id.gridSort);

        // INVISIBLE rather than GONE keeps the search and sort icons' space in the layout, so the
        // banner does not shift.
        gridSearch.setVisibility(View.INVISIBLE);
        gridSort.setVisibility(View.INVISIBLE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gridOverviewFolders_recycler_view);

        ArrayList<NewFolderGridData> gridData = prepareData();
        GridAdapter_Moods adapter = new GridAdapter_Moods(this, gridData);
        // StaggeredGridLayoutManager(1, 1) means one span and vertical orientation, so the grid
        // renders as a single scrolling column.
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        SpacesItemDecorationPlaylistActivity decoration = new SpacesItemDecorationPlaylistActivity(5);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    private ArrayList<NewFolderGridData> prepareData() {

        ArrayList<NewFolderGridData> dataArray = new ArrayList<NewFolderGridData>();

        // Ids follow list order, for example Happy gets id 0, Sad id 1 and Calm id 5; an empty
        // mood list would yield an empty adapter.
        for(int i = 0; i < this.moods.size(); i++) {
            NewFolderGridData folderGridData = new NewFolderGridData();
            folderGridData.setFolderGridName(this.moods.get(i));
            folderGridData.setFolderId(i);

            dataArray.add(folderGridData);
        }

        this.bannerTitle.setText("Mood playlists");
        return dataArray;
    }

    private Bitmap getStoredImage(int folderId){
        Bitmap b = null;
        String path = "/data/data/com.musicandroid.com.music/app_imageDir/";
        try {
            File f=new File(path, folderId + ".jpg");
            b = BitmapFactory.decodeStream(new FileInputStream(f));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        // Closes with the same custom slide animation pair that the licenses screen uses when it
        // finishes.
        finish();
        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
    }
}
