/*
 * Lists six fixed theme names as a single-column vertical grid through GridAdapter_Events.
 * prepareData turns each name into a NewFolderGridData whose folder id is its list index, and
 * fills in the banner title and count. For that reason the banner views must be looked up before
 * prepareData runs. The search and sort icons are hidden on this screen, and back press finishes
 * with a custom animation.
 */
package com.bridaro.social.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;

public class Activity_EventGrid extends AppCompatActivity {

    private TextView bannerTitle;
    private TextView bannerCount;

    private ImageView gridSearch;
    private ImageView gridSort;

    HashSet<String> albumsHash;
    MetaData metaData;
    /**
     * Order matters: each theme's position becomes its folder id in prepareData.
     */
    ArrayList<String> moods = new ArrayList<>();
    ArrayList<Integer> moodImagePaths;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_category_grids);

        metaData = new MetaData(this);

        moods.add("Office");
        moods.add("Gym");
        moods.add("Drive");
        moods.add("Devotion");
        moods.add("Party");
        moods.add("Restaurant");


        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        bannerCount = (TextView) findViewById(R.id.bannerCount);
        gridSearch = (ImageView) findViewById(R.id.gridSearch);
        gridSort = (ImageView) findViewById(R.id.gridSort);

        gridSearch.setVisibility(View.INVISIBLE);
        gridSort.setVisibility(View.INVISIBLE);

        // recyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gridOverviewFolders_recycler_view);

        ArrayList<NewFolderGridData> gridData = prepareData();

        GridAdapter_Events adapter = new GridAdapter_Events(Activity_EventGrid.this, gridData);
        // Span count 1 with orientation 1, which is StaggeredGridLayoutManager.VERTICAL, gives one
        // vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, 1));
        SpacesItemDecorationPlaylistActivity decoration = new SpacesItemDecorationPlaylistActivity(5);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);

        // Log each mood
        for (String obj : moods) {
            Log.e("******MOODS******", obj);

        }

    }

    private ArrayList<NewFolderGridData> prepareData() {

        ArrayList<NewFolderGridData> dataArray = new ArrayList<>();

        // For the six themes this yields ids 0 to 5 and a banner count of "6 themes".
        for (int i = 0; i < moods.size(); i++) {
            NewFolderGridData folderGridData = new NewFolderGridData();
            folderGridData.setFolderGridName(moods.get(i));
            folderGridData.setFolderId(i);
            dataArray.add(folderGridData);
        }

        bannerTitle.setText("Theme playlists");
        bannerCount.setText(moods.size() + " themes");

        return dataArray;
    }


    /**
     * Decodes <id>.jpg from a fixed app image directory. A missing file is logged and null is
     * returned, and null also comes back when BitmapFactory cannot decode the file.
     */
    private Bitmap getStoredImage(int id) {
        Bitmap b = null;
        String path = "/data/data/com.musicandroid.com.music/app_imageDir/";
        try {
            File f = new File(path, id + ".jpg");
            b = BitmapFactory.decodeStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);

    }
}
