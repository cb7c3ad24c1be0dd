package com.bridaro.social.music;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;

public class Activity_Songs_List_Allsongs extends AppCompatActivity implements ItemClickListener {

    /*
     Variables unique to the object
     */

    private RecyclerView recyclerView, gridRecyclerView, searchListView;
    private RelativeLayout itemCountStatus, searchLayout;
    private EditText searchText;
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
    private android.support.design.widget.FloatingActionButton multipleSelectionView, albumPlay;

    private Animation openFAB, closeFAB;
    private boolean isFabOpen = false;

    private Bitmap posterImage, bitmapImage;

    private ArrayList<SongData> songData = new ArrayList<>();
    private ArrayList<Integer> selectionItems = new ArrayList<>();

    private ArrayList<Model_Metadata> songModelList;

    private int vibrantColor;

    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private MetaData metaData = new MetaData(this);

    private Adapter_RecyclerView_Songs_All mAdapter;
    private Adapter_RecyclerView_SearchSongs searchAdapter;

    private ArrayList<Model_Metadata> sortedSongModelList = new ArrayList<>();

    private String action, tempSongsCountText;

    private String snackBarMessage = " ";

    private boolean alreadyPlaying = false, playing = false, longClicked = false;
    private int newClickedPosition = -1;
    private int playingSongId = -1;
    private int sortCheckedItem = 0, recentCheckedItem = 4;

}
