package com.bridaro.social.music;

import android.graphics.Bitmap;
import android.support.design.widget.FloatingActionButton;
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

/**
 * Song list screen for a category: views, adapters, selection state
 * and playback flags.
 */
public class Activity_Songs_List_Category extends AppCompatActivity implements ItemClickListener {

    private LinearLayout optionsLayout;
    private LinearLayout multipleOptionsLayout;
    private LinearLayout albumOptionsLayout;
    private Animation openFAB;
    private Animation closeFAB;

    private ArrayList<SongData> songData = new ArrayList<>();
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    private ArrayList<Model_Metadata> songModelList;
    private ArrayList<Model_Metadata> sortedSongModelList = new ArrayList<>();
    private Adapter_RecyclerView_Songs_Category mAdapter;
    private Adapter_RecyclerView_SearchSongs searchAdapter;
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private MetaData metaData = new MetaData(this);

    private RecyclerView recyclerView;
    private RecyclerView gridRecyclerView;

    private ImageView snackBarView;
    private ImageView categoryBackground;
    private ImageView categoryBg;
    private String snackBarMessage = " ";
    private Bitmap bitmapImage;
    private int vibrantColor;

    private SeekBar seekBar;
    private TextView songsCount;
    private TextView currentSongTitle;
    private TextView bannerTitle;
    private TextView selectedCount;
    private TextView selectedTitle;
    private String tempSongsCountText;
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

    private boolean isAddToPlaylist=false;
    private boolean alreadyPlaying=false;
    private boolean playing=false;
    private boolean longClicked=false;

    private int newClickedPosition=-1;
    private int playingSongId=-1;
    private int sortCheckedItem=0;
    private int recentCheckedItem=4;
    private String action;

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
}
