/*
 * The home screen of a music player: it binds to Services_Media_Controller, wires the playback
 * controls, a song pager, a left navigation drawer, a right queue drawer and a shortcut grid, and
 * keeps them in step with messages from the player on the event bus. onCreate registers on the
 * bus, inflates and wires the views and starts the binding; the service reference stays null until
 * onServiceConnected, which runs onLaunch, initShortcutViews and playResume in that order.
 * Playback state flows back as bus messages (song index, positions, queue changes) that update
 * currSongId, rightDrawerData and the pager. The flags swipeToPosition, isManualSwipe and
 * isNavigationClicked decide whether a page change asks the service to play or only mirrors what
 * is already playing. Song_Repo_Helper reads and writes local playlists, shortcuts, favorites and
 * the profile, while Firebase receives availability, music preferences and listening-time records.
 */
package com.bridaro.social.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.AccessToken;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for the drawer and shortcut adapters, so taps, long presses
 * and drag starts on their rows come back into onClick, onItemLongClicked, onItemLongClickedGrids
 * and onStartDrag.
 */
public class ActivityMain extends AppCompatActivity implements ItemClickListenerDrawer, ItemClickListenerGrids, OnStartDragListener {
    private ImageView snackBarView, libraryDrawer, queueDrawer, clearSearch, addToQueue, clearQueue, newMessage,
            newUpdate, setAvailability, lock_screen_icon, lock_screen_unlock, lock_screen_play, lock_screen_previous,
            lock_screen_next, saveShortcutQueue, optionsRepeat, optionsShuffle, optionsTimer, optionsVolume;
    private RelativeLayout lock_screen_layout, nextButton, playButton, pauseButton, previousButton, online, doNotDisturb;
    private RelativeLayout searchLayout, optionsLayout, navigationProfile, navigationContacts, drawerSocial;
    private ImageButton homeSearchButton, equaliser;
    private TextView statusText, shortcutEmpty, songsCount, lock_screen_title, drawerMusicHours, timerText,
            lock_screen_subtitle, lock_screen_date, setProfileName, curPosition, maxPosition;
    private Chronometer stopWatch;

    private FloatingActionButton optionsFavorite, optionsAddTo, optionsCut, playlistUser, playlistMood, playlistEvent, playlistQueue;

    private SharedPreferences sharedpreferences;
    private SeekBar progressBar;
    private MetaData metaData;
    private AudioManager audioManager;
    private EditText searchText;

    /**
     * Created in runTimerTask. The TimerTask runs on the Timer's own thread and posts through
     * stickyHandler, so the bus post lands on the thread that built the handler, the main thread
     * when onLaunch runs from the service connection.
     */
    private Timer stickTimer;
    private TimerTask stickyTask;
    private Handler stickyHandler;

    private RecyclerView searchListView;
    private Adapter_RecyclerView_SearchSongs searchAdapter;

    private ImageView setProfilePicture;
    /**
     * countUp is the stopwatch's elapsed milliseconds, refreshed on every chronometer tick and
     * read by the periodic MusicHoursMessage.
     */
    private long startTime, countUp;
    /**
     * Formatted as yyyyMMdd_HHmmss by uploadMusicHour_CurrentTime; it is sent with each
     * MusicHoursMessage and again in the closing record written on exit.
     */
    private String startCurrentDateAndTime;
    private Animation fab_open, fab_close, optionsOpen, optionsClose, volume_open, volume_close, volume_inc, volume_dec,
            timer_on_off;

    /**
     * Set to false by downloadBitmap on a non-OK status or an exception;
     * DownloadImage.onPostExecute updates the remote picture records only while it is still true.
     */
    private boolean isDownloadSuccessful = true;

    private GestureDetector gestureDetector;
    private DrawerLayout leftDrawerLayout, rightDrawerLayout;
    private RecyclerView leftRecyclerView, rightRecyclerView, shortcutRecyclerView;
    private PopupMenu popupMenu;
    /**
     * The same list object is handed to rightAdapter, so entries appended here appear in the queue
     * drawer after notifyDataSetChanged. Its order is the queue order that getIndexById, the "n of
     * m" status text and the pager positions all rely on.
     */
    private ArrayList<RightDrawerData> rightDrawerData = new ArrayList<>();
    private Adapter_RecyclerView_RightDrawer rightAdapter;
    private GridAdapter_Shortcuts_Grid shortcutAdapter;
    private Song_Repo_Helper repo;
    private ViewPager viewPager;
    /**
     * Whole library loaded by onLaunch and by RefreshSongsMessage. The search watcher filters it
     * and does nothing while it is null, before the service connects.
     */
    private ArrayList<Model_Song> modelSong;
    /**
     * sleepTime holds minutes from the manual timer dial (0 to 100). The chunk values are
     * refreshed from MaxBarPositionMessage.
     */
    private int sleepTime = 0, chunkStartValue = 0, chunkEndValue = 0, chunkMaxValue = 0;
    /**
     * Saved by onItemLongClicked because the popup menu's click callback receives only the
     * MenuItem, not the row that opened it.
     */
    private int newClickedDrawerPosition = 0, newClickedDrawerId = 0;
    private ItemTouchHelper touchHelper;

    private Model_Settings modelSettings;
    /**
     * Hand-off buffer: showSnackBar writes the text here and then clicks snackBarView, whose
     * listener reads it.
     */
    private String snackBarMessage = " ";
    /**
     * Metadata of the current song loaded by setMetaData. The mood and theme dialogs read it to
     * preselect an entry and update it when the user confirms.
     */
    private Model_Metadata songEntity;

    private String curPositionStr = "00:00";
    private String maxPositionStr = "00:00";
    /**
     * Last current-position text received, stored by prepareCurDuration.
     */
    private String chunkPositionString = "--:--";
    private String chunkMaxString = null;
    private String currSongTitle, currSongSubTitle;

    /**
     * addToQueueClicked switches the search panel between playing a hit and queueing it.
     * swipeToPosition marks a page change made by code to follow the player, isManualSwipe marks a
     * finger drag, and isPlaying drives the lock-screen play button.
     */
    private boolean isFabOpen = false, musicBound = false, isShuffleOn = false, isTopOptionsFabOpen = false,
            isPlaylistFabOpen = false, addToQueueClicked = false, isManualTimerRunning = false, isIntelligentTimerRunning = false,
            swipeToPosition = false, isManualSwipe = false, isNavigationClicked = false, swipeToNonExistingPosition = false,
            isStartedFromWidget = false, isPlaying = false, isSaveAndClear = false;

    /**
     * Null until onServiceConnected; every control that calls it assumes the binding has already
     * completed.
     */
    private Services_Media_Controller mediaControllerService;
    /**
     * Bridge to the locally bound player service; the connected callback performs the start-up
     * work that needs the service.
     */
    private ServiceConnection mediaControllerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the old service reference stays in the field.
            musicBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because the service runs in this process and returns its
            // LocalBinder from onBind.
            Services_Media_Controller.LocalBinder binder = (Services_Media_Controller.LocalBinder) service;
            mediaControllerService = binder.getService();
            // onLaunch first loads the library and checks the profile, then the shortcut grid is
            // built, then playResume fills or starts the queue. musicBound is set last, and
            // onDestroy relies on it before unbinding.
            onLaunch();
            initShortcutViews();
            playResume();
            musicBound = true;
        }
    };

    /**
     * Holds the single pending "play the swiped page" request. It is replaced on every page
     * selection, so a quick run of swipes ends in one request for the page the user settles on.
     */
    private Handler pagerHandler;


    /**
     * Index of the entry preselected in the repeat dialog (0 all, 1 this song, 2 this song
     * frequently, 3 none); FabChangeMessage resets it to 0.
     */
    private int selectedRepeatMode = 0;
    /**
     * Kept so updateMusicHours_OnExit can stop the same service that onCreate started.
     */
    private Intent stickyService;
    /**
     * Id of the song the player reports as current, set by setMetaData. Favorite, queue, playlist
     * and page lookups all key on it, and before the first update it is 0.
     */
    private int currSongId;
    /**
     * Last page chosen in the pager; previous and next step from this value rather than from the
     * player's state.
     */
    private int lastVisitedPageIndex = 0;

    /**
     * ViewPager scroll state from the previous callback, used to spot a drag (1) that turns into
     * settling (2).
     */
    private int previousState = 0; // used for pager

    /**
     * Offset between the chronometer base and the clock at pause, zero or negative. Example: base
     * 10000 and pause at 25000 store -15000; resuming at 40000 sets the base to 25000, so the
     * stopwatch goes on from 15 s.
     */
    private long timeWhenStopped = 0;

    /**
     * isChronometerStarted makes onLaunch install the tick listener and timers only once;
     * isChronometerRunning tells play and pause whether the stopwatch is ticking.
     */
    private boolean isChronometerStarted = false, isChronometerRunning = false;

    /**
     * Source address that downloadBitmap opens.
     */
    private URL profilePictureUrl;

    /**
     * Replaced by the first Firebase snapshot with every leaf entry under all_music_preferences.
     */
    private ArrayList<Social_Music_Preferences> preferences = new ArrayList<>();
    /**
     * Ensures the snapshot is processed at most once even if the callback fires again.
     */
    private boolean isFirstFetch = true;

    /**
     * Category names from the remote preference list; getSortedMapAndStore reports only auto picks
     * missing from it.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);
        // Registered before the service is bound, so messages the service posts once connected
        // already reach this activity.
        GlobalBus.getBus().register(this);

        repo = new Song_Repo_Helper(getApplicationContext());
        // Private store for the keys PLAYING, PLAYING_NOW and MAX_BAR written by the handlers
        // below.
        sharedpreferences = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());
        metaData = new MetaData(this);

        // When the filterTracks setting is 0 the window shows over the lock screen and dismisses
        // the keyguard. LockScreenPreferenceMessage later adds or clears the same two flags.
        if (repo.getPlayerSettings().getFilterTracks() == 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // initialize the intent for service
        Intent intent = new Intent(ActivityMain.this, Services_Media_Controller.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later on
        // the main thread, so nothing in the rest of onCreate can use mediaControllerService.
        bindService(intent, mediaControllerServiceConnection, Context.BIND_AUTO_CREATE);

        stickyService = new Intent(this, MessageStickyService.class);
        // Started here and stopped in updateMusicHours_OnExit.
        startService(stickyService);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager adapter is unregistered from the default event bus in onDestroy.
        viewPager.setAdapter(new CustomPageAdapter(this));

        // The left and right drawers are the same DrawerLayout; only the gravity passed to
        // openDrawer and closeDrawer chooses the side.
        leftDrawerLayout = (DrawerLayout) findViewById(R.id.homeDrawerLayout);
        leftRecyclerView = (RecyclerView) findViewById(R.id.leftDrawerRecView);

        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        optionsLayout = (RelativeLayout) findViewById(R.id.optionControls);
        shortcutEmpty = (TextView) findViewById(R.id.titleShortcutsView);

        navigationProfile = (RelativeLayout) findViewById(R.id.socialProfile);
        navigationContacts = (RelativeLayout) findViewById(R.id.audionsProfile);

        optionsFavorite = (FloatingActionButton) findViewById(R.id.homeOptionFavorite);
        optionsAddTo = (FloatingActionButton) findViewById(R.id.homeOptionAddTo);
        playlistUser = (FloatingActionButton) findViewById(R.id.playlist_user_button);
        playlistMood = (FloatingActionButton) findViewById(R.id.playlist_mood_button);
        playlistEvent = (FloatingActionButton) findViewById(R.id.playlist_event_button);
        playlistQueue = (FloatingActionButton) findViewById(R.id.playlist_queue_button);

        searchText = (EditText) findViewById(R.id.searchText);
        progressBar = (SeekBar) findViewById(R.id.progressBar);

        homeSearchButton = (ImageButton) findViewById(R.id.optionSearch);

        searchListView = (RecyclerView) findViewById(R.id.searchListView);

        newUpdate = (ImageView) findViewById(R.id.newUpdate);
        newMessage = (ImageView) findViewById(R.id.newMessage);
        setAvailability = (ImageView) findViewById(R.id.setAvailability);

        drawerSocial = (RelativeLayout) findViewById(R.id.drawerSocial);
        online = (RelativeLayout) findViewById(R.id.online);
        doNotDisturb = (RelativeLayout) findViewById(R.id.doNotDisturb);

        lock_screen_layout = (RelativeLayout) findViewById(R.id.lock_layout);

        playButton = (RelativeLayout) findViewById(R.id.play);
        pauseButton = (RelativeLayout) findViewById(R.id.pause);
        nextButton = (RelativeLayout) findViewById(R.id.next);
        previousButton = (RelativeLayout) findViewById(R.id.previous);
        equaliser = (ImageButton) findViewById(R.id.equaliserLabel);
        curPosition = (TextView) findViewById(R.id.currentPosition);
        maxPosition = (TextView) findViewById(R.id.endPosition);
        statusText = (TextView) findViewById(R.id.statusText);
        optionsRepeat = (ImageView) findViewById(R.id.optionRepeat);

        optionsShuffle = (ImageView) findViewById(R.id.optionShuffle);
        optionsCut = (FloatingActionButton) findViewById(R.id.optionCut);
        optionsTimer = (ImageView) findViewById(R.id.optionTimer);
        clearSearch = (ImageView) findViewById(R.id.clearSearch);

        optionsVolume = (ImageView) findViewById(R.id.optionVolume);

        libraryDrawer = (ImageView) findViewById(R.id.libraryHandle);
        clearQueue = (ImageView) findViewById(R.id.clearQueue);
        queueDrawer = (ImageView) findViewById(R.id.queueHandle);
        snackBarView = (ImageView) findViewById(R.id.snackBarView);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        progressBar.setProgress(0);

        curPosition.setText(curPositionStr);
        maxPosition.setText(maxPositionStr);

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);

        volume_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.volume_open);
        volume_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.volume_close);
        volume_inc = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.volume_increase);
        volume_dec = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.volume_decrease);

        timer_on_off = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.timer_on_off);

        optionsOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_open);
        optionsClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_close);

        songsCount = (TextView) findViewById(R.id.songsCount);
        saveShortcutQueue = (ImageView) findViewById(R.id.saveShortcutQueue);
        addToQueue = (ImageView) findViewById(R.id.addToQueue);
        lock_screen_icon = (ImageView) findViewById(R.id.lock_bg);
        lock_screen_unlock = (ImageView) findViewById(R.id.unlock);
        lock_screen_play = (ImageView) findViewById(R.id.notificationPlay);
        lock_screen_previous = (ImageView) findViewById(R.id.notificationPrevious);
        lock_screen_next = (ImageView) findViewById(R.id.notificationNext);

        lock_screen_title = (TextView) findViewById(R.id.notificationTitle);
        lock_screen_subtitle = (TextView) findViewById(R.id.notificationSubTitle);
        lock_screen_date = (TextView) findViewById(R.id.textDate);

        setProfileName = (TextView) findViewById(R.id.drawer_profile_name);
        setProfilePicture = (ImageView) findViewById(R.id.drawer_dp);

        stopWatch = (Chronometer) findViewById(R.id.chronometer);
        drawerMusicHours = (TextView) findViewById(R.id.drawer_music_hour);

        // Builds the expandable navigation tree before the right drawer is wired.
        prepareLeftDrawerData();

        rightDrawerLayout = (DrawerLayout) findViewById(R.id.homeDrawerLayout);
        rightRecyclerView = (RecyclerView) findViewById(R.id.rightDrawerRecView);
        // The queue drawer gets its rows from rightDrawerData, reports taps and long presses to
        // this activity and supports dragging rows through SimpleItemTouchHelperCallback;
        // onStartDrag passes the drag start on to touchHelper.
        rightAdapter = new Adapter_RecyclerView_RightDrawer(rightDrawerData, getApplicationContext());
        RecyclerView.LayoutManager rightLayoutManager = new LinearLayoutManager(getApplicationContext());
        rightRecyclerView.setLayoutManager(rightLayoutManager);
        rightRecyclerView.setItemAnimator(new DefaultItemAnimator());
        rightRecyclerView.setAdapter(rightAdapter);
        rightRecyclerView.setHasFixedSize(true);
        rightAdapter.setClickListener(this);
        rightAdapter.setDragStartListener(this);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(rightAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rightRecyclerView);

        Intent childIntent = getIntent();
        String action = childIntent.getAction();

        // SHOW_INTRO opens onboarding after 4 s. WIDGET_TO_ACTIVITY only sets a flag, and that
        // flag is in place before prepareResumeData reads it because the connection callback
        // cannot run until onCreate returns.
        if (action != null) {
            if (action.equals("SHOW_INTRO")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(ActivityMain.this, Activity_Onboarding.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fab_open, 0);
                    }
                }, 4000);
            } else if (action.equals("WIDGET_TO_ACTIVITY")) {
                // a widget's tap (through Activity_Launch)
                isStartedFromWidget = true;
            }
        }

        // Flashes navigationProfile and, after the 200 ms animation, opens the same profile screen
        // as the navigationProfile button.
        drawerSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(navigationProfile);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent albumsIntent = new Intent(ActivityMain.this, Activity_Social_Profile_Tabs.class);
                        startActivity(albumsIntent);
                        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
                    }
                }, 200);
            }
        });

        // Each tap builds a fresh themed popup whose choices are handled by
        // OnAvailabilityMenuItemClickListener.
        setAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
                popupMenu = new PopupMenu(ctw, view);
                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new OnAvailabilityMenuItemClickListener());
                popupMenu.inflate(R.menu.availability_menu);
                popupMenu.show();
            }
        });

        // With a click listener the lock overlay is clickable and consumes taps, so they do not
        // reach the home controls under it.
        lock_screen_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Lock screen", "touched");
            }
        });

        // Touches on the unlock view go to gestureDetector, where a double tap (see
        // GestureListener) leaves the lock overlay.
        lock_screen_unlock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // Delegates to the real pause or play button so the preference flag, blink animation and
        // stopwatch are handled in one place.
        lock_screen_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    pauseButton.performClick();
                } else {
                    playButton.performClick();
                }
            }
        });

        lock_screen_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousButton.performClick();
            }
        });

        lock_screen_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextButton.performClick();
            }
        });

        clearQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndClearQueue();
            }
        });

        // Hidden trigger for the snack bar; showSnackBar sets snackBarMessage and then clicks this
        // view.
        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_Toast.showSnackBar(view, getApplicationContext(), snackBarMessage);
            }
        });

        libraryDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        queueDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        // Saves the current queue as a user playlist and adds a shortcut tile for it.
        saveShortcutQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names are read once when the dialog opens, and the duplicate check runs against
                // this list.
                final ArrayList<String> existingNames = repo.getPlaylistNames();
                repo.closeDB();

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
                View dialogView = getLayoutInflater().inflate(R.layout.playlist_layout, null);
                builder.setView(dialogView);
                final EditText editText = (EditText) dialogView.findViewById(R.id.playlist_title);
                builder.setTitle("SAVE PLAYLIST");
                String positiveText = "SAVE";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The title must be non-empty and must not match an existing
                                // playlist name exactly, case included.
                                if (!editText.getText().toString().equals("") && !existingNames.contains(editText.getText().toString())) {
                                    ArrayList<Integer> selectionItems = repo.getQueuedSongIdList();
                                    repo.closeDB();

                                    if (selectionItems.size() > 0) {
                                        showSnackBar("Playlist shortcut saved");
                                        String oldBlob = "";
                                        // Each id is wrapped as "|id|," so ids 7 and 12 give
                                        // "|7|,|12|,". The pipes let a later contains("|7|") match
                                        // 7 without matching 17.
                                        for (int i = 0; i < selectionItems.size(); i++) {
                                            oldBlob += "|" + String.valueOf(selectionItems.get(i)) + "|,";
                                        }
                                        Log.e("SAVING PLAYLIST", oldBlob);

                                        Model_Playlist playlist = new Model_Playlist();
                                        playlist.setPlaylistName(editText.getText().toString());
                                        playlist.setPlaylistBlob(oldBlob);
                                        repo.insertNewPlaylist(playlist);
                                        repo.closeDB();

                                        Model_Shortcut shortcut = new Model_Shortcut();
                                        shortcut.setShortcutName(editText.getText().toString());
                                        shortcut.setShortcutType("CATEGORY");
                                        shortcut.setShortcutCategoryType("USER");
                                        // The first queued song's id becomes the shortcut's image
                                        // value.
                                        shortcut.setShortcutImageValue("" + String.valueOf(selectionItems.get(0)));
                                        Log.e("<<", shortcut.getShortcutName() + "  " + shortcut.getShortcutType() + "  "  + shortcut.getShortcutCategoryType());
                                        repo.insertShortcut(shortcut);
                                        repo.closeDB();
                                        // Asks the service to handle the new shortcut with the
                                        // ADD_SHORTCUTS action.
                                        Intent intent = new Intent(ActivityMain.this, Services_Media_Controller.class);
                                        intent.setAction("ADD_SHORTCUTS");
                                        startService(intent);
                                    } else {
                                        showSnackBar("Queue list empty");
                                    }

                                } else {
                                    showSnackBar("Playlist title invalid");
                                }
                            }
                        });
                String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing.
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        navigationProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(navigationProfile);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent albumsIntent = new Intent(ActivityMain.this, Activity_Social_Profile_Tabs.class);
                        startActivity(albumsIntent);
                        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
                    }
                }, 200);
            }
        });

        navigationContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(navigationContacts);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent albumsIntent = new Intent(ActivityMain.this, Activity_Social_Contacts.class);
                        startActivity(albumsIntent);
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    }
                }, 200);
            }
        });

        // Sets add-to-queue mode and reuses the search button; with the flag set, its handler
        // opens the panel at once with the "Add song to queue" hint.
        addToQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToQueueClicked = true;
                homeSearchButton.performClick();
            }
        });

        equaliser.setClickable(true);
        equaliser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(equaliser);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The equalizer request goes through the service as a start command with
                        // the BASIC_EQUALIZER action and the INITIALIZE_EQ function extra.
                        Intent intent = new Intent(ActivityMain.this, Services_Media_Controller.class);
                        intent.putExtra("FUNCTION", "INITIALIZE_EQ");
                        intent.setAction("BASIC_EQUALIZER");
                        startService(intent);
                        overridePendingTransition(R.anim.down, 0);
                    }
                }, 200);
            }
        });

        homeSearchButton.setClickable(true);
        homeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain search flashes the button and opens the panel after 200 ms; add-to-queue
                // mode skips the flash and opens immediately.
                if (!addToQueueClicked) {
                    YoYo.with(Techniques.Flash)
                            .duration(200)
                            .playOn(homeSearchButton);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            searchText.setHint("Search song");
                            searchLayout.setVisibility(View.VISIBLE);

                            searchText.requestFocus();
                            toggleKeyboard();
                        }
                    }, 200);

                } else {
                    searchText.setHint("Add song to queue");
                    searchLayout.setVisibility(View.VISIBLE);

                    searchText.requestFocus();
                    toggleKeyboard();
                }
            }
        });

        clearSearch.setClickable(true);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving search always drops add-to-queue mode so the next search plays its hit.
                addToQueueClicked = false;
                closeKeyboard();
                searchLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Attaches the filter that rebuilds the result list on every keystroke.
        searchTextListener();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

                // Page index of the song now playing, or -1 when it is not in the queue drawer.
                int songIndex = getIndexById(currSongId);

                // Landing on the page that already holds the current song needs no new playback
                // request.
                if (viewPager.getCurrentItem() == songIndex)
                    swipeToPosition = true;

                // A finger drag always counts as a user choice, even when it ends on the current
                // song's page.
                if (isManualSwipe) {
                    swipeToPosition = false;
                    isManualSwipe = false;
                }

                if (!swipeToPosition) {
                    // Drops any request still waiting from an earlier selection and posts a new
                    // one. Example: from page 3 a swipe to page 4 leaves swipeToPosition false, so
                    // 500 ms later the service is told to play item 4.
                    if (pagerHandler != null) {
                        pagerHandler.removeMessages(0);
                        pagerHandler = null;
                    }

                    pagerHandler = new Handler();
                    pagerHandler.postDelayed(new Runnable() {
                        public void run() {

                            mediaControllerService.playSwipedItem(position);
                        }
                    }, 500);
                }

                // Recorded for the previous and next buttons, and the one-shot flags are reset for
                // the next selection.
                lastVisitedPageIndex = position;
                swipeToPosition = false;
                isNavigationClicked = false;

                // While the "n of m" status is on show, a page change switches the bar back to the
                // option buttons.
                if (statusText.getVisibility() == View.VISIBLE) {
                    showClearOptions();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // State 1 is ViewPager's dragging and 2 its settling, so a drag followed by
                // settling marks the next selection as a manual swipe.
                if (previousState == 1 && state ==2) {
                    isManualSwipe = true;
                }

                previousState = state;
            }
        });

        playButton.setClickable(true);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PLAYING preference is stored before the service is told to play.
                isPlaying = true;
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("PLAYING", true);
                editor.apply();

                // Stops the blink that pause put on the time labels.
                curPosition.clearAnimation();
                maxPosition.clearAnimation();
                playButton.setVisibility(View.INVISIBLE);
                mediaControllerService.playSong();
                lock_screen_play.setImageResource(R.drawable.ic_pause_yellow_36dp);

                // The base is moved forward by the stored negative offset so the stopwatch
                // continues rather than restarting; see timeWhenStopped.
                if (!isChronometerRunning) {
                    stopWatch.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                    stopWatch.start();
                }

                isChronometerRunning = true;
            }
        });

        pauseButton.setClickable(true);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the play button again and tells the service to pause before the preference
                // is written.
                isPlaying = false;
                playButton.setVisibility(View.VISIBLE);
                mediaControllerService.pauseSong();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("PLAYING", false);
                editor.apply();

                // Fades the time labels from transparent to opaque every 500 ms after a 250 ms
                // start offset, repeating until play clears the animation.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500); //You can manage the blinking time with this parameter

                anim.setStartOffset(250);
                anim.setRepeatMode(Animation.RESTART);
                anim.setRepeatCount(Animation.INFINITE);

                curPosition.startAnimation(anim);
                maxPosition.startAnimation(anim);
                lock_screen_play.setImageResource(R.drawable.ic_play_arrow_white_36dp);

                // The offset is taken before stopping so the next play can restore the elapsed
                // time exactly.
                if (isChronometerRunning) {
                    timeWhenStopped = stopWatch.getBase() - SystemClock.elapsedRealtime();
                    stopWatch.stop();

                    isChronometerRunning = false;
                }
            }
        });

        previousButton.setClickable(true);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back from the last selected page and wraps from the first page to the last
                // without animation. Example: with 5 pages and index 0 the pager jumps to page 4;
                // swipeToPosition is cleared so onPageSelected asks the service to play it.
                int currValue = lastVisitedPageIndex;
                if (currValue > -1) {
                    currValue--;
                    if (currValue < 0) {
                        isNavigationClicked = true;
                        swipeToPosition = false;
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1, false);
                    } else {
                        Log.e("Previous item", "" + currValue);
                        isNavigationClicked = true;
                        swipeToPosition = false;
                        viewPager.setCurrentItem(currValue, true);
                    }
                }
            }
        });

        nextButton.setClickable(true);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward and wraps from the last page to page 0 without animation;
                // otherwise it moves one page with animation.
                int currValue = lastVisitedPageIndex;
                if (currValue > -1) {
                    currValue++;
                    if (currValue > viewPager.getAdapter().getCount() - 1) {
                        isNavigationClicked = true;
                        swipeToPosition = false;
                        viewPager.setCurrentItem(0, false);
                    } else {
                        Log.e("Next item", "" + currValue);
                        isNavigationClicked = true;
                        swipeToPosition = false;
                        viewPager.setCurrentItem(currValue, true);
                    }
                }
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded during the gesture; progress set from
                // CurrentBarPositionMessage reports fromUser false, so it does not echo back to
                // the service.
                if (fromUser) {
                    int trackingPosition = seekBar.getProgress();
                    mediaControllerService.updateSeekInfo(trackingPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final position is sent with updateSeek, after updateSeekInfo
                // calls during the drag.
                int CurrentLevel = seekBar.getProgress();
                seekBar.setProgress(CurrentLevel);
                mediaControllerService.updateSeek(CurrentLevel);
            }
        });

        optionsShuffle.setClickable(true);
        optionsShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(optionsShuffle);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Runs after the 200 ms flash so the animation is seen before the service
                        // changes order.
                        mediaControllerService.shuffleOn();
                    }
                }, 200);
            }
        });

        optionsRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(optionsRepeat);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        repeatOptionsDialog();
                    }
                }, 200);
            }
        });

        optionsTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(optionsTimer);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Chooses the dialog by state: a running manual timer shows its progress
                        // dialog, a running advanced timer shows its own, and otherwise the user
                        // picks a timer type.
                        if (isManualTimerRunning) {
                            manualTimerOnProgress();
                        } else if (isIntelligentTimerRunning) {
                            intelligentTimerOnProgress();
                        } else {
                            sleepTimerDialog();
                        }
                    }
                }, 200);
            }
        });

        optionsCut.setClickable(true);
        optionsCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the song details screen with the SHARED action and a slide-down
                // transition.
                Intent detailsIntent = new Intent(getApplicationContext(), Activity_Song_Details.class);
                detailsIntent.setAction("SHARED");
                startActivity(detailsIntent);
                overridePendingTransition(R.anim.down, 0);
            }
        });

        optionsVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Flash)
                        .duration(200)
                        .playOn(optionsVolume);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        changeVolumeDialog();
                    }
                }, 200);
            }
        });

        optionsFavorite.setClickable(true);
        optionsFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the favorite in the repository and swaps icon and tint, the same pairs
                // checkCurrentSongStatus uses.
                if (repo.isFavorite(currSongId)) {
                    repo.deleteFavourite(currSongId);
                    repo.closeDB();
                    optionsFavorite.setImageResource(R.drawable.ic_favorite_border_black_18dp);
                    optionsFavorite.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fce100")));
                } else {
                    repo.setFavourite(currSongId);
                    repo.closeDB();
                    optionsFavorite.setImageResource(R.drawable.ic_favorite_black_18dp);
                    optionsFavorite.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                }
            }
        });

        optionsAddTo.setClickable(true);
        optionsAddTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistDialogCreator();
            }
        });

        playlistUser.setClickable(true);
        playlistUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistDialogCreator();
            }
        });

        playlistMood.setClickable(true);
        playlistMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moodDialogCreator();
            }
        });

        playlistEvent.setClickable(true);
        playlistEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeDialogCreator();
            }
        });

        playlistQueue.setClickable(true);
        playlistQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the current song's queue membership, then sends QUEUE_MODIFIED so the
                // service can rebuild its list.
                if (repo.isQueued(currSongId)) {
                    repo.removeFromQueue(currSongId);
                    playlistQueue.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fce100")));
                } else {
                    repo.addToQueue(currSongId);
                    playlistQueue.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                }

                Intent intent = new Intent(ActivityMain.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        // The task only attaches a one-time listener. The Firebase client delivers onDataChange on
        // the main thread, so the repository and Firebase work inside it runs there too.
        new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... params) {
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_music_preferences");
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (isFirstFetch) {
                            isFirstFetch = false;
                            preferences = new ArrayList<Social_Music_Preferences>();

                            // The snapshot is two levels deep, category nodes and then entries;
                            // each leaf becomes a Social_Music_Preferences.
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                for (DataSnapshot dsp1 : dsp.getChildren()) {
                                    preferences.add(dsp1.getValue(Social_Music_Preferences.class));
                                }
                            }

                            for (Social_Music_Preferences model: preferences) {
                                categoryNames.add(model.getCategoryName());
                            }


                            // Runs after categoryNames is filled because getSortedMapAndStore
                            // checks against it.
                            getAutoGeneratedPreferences();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                return null;
            }
        }.execute();

        // Shows the saved availability state in the drawer.
        getAvailability();

        // Posts new-update and new-chat flags on the default event bus.
        EventBus.getDefault().post(new Events.HasNewUpdatesMessage(true));
        EventBus.getDefault().post(new Events.HasNewChatsMessage(true));

    }

    /**
     * For ONLINE it also writes ONLINE to the user's Firebase record; for DO_NOT_DISTURB it
     * changes only the drawer. Any other value leaves both indicators as the layout set them.
     */
    private void getAvailability() {
        String availability = repo.getSocialPublicProfile().getAvailability();

        switch (availability) {
            case "ONLINE":
                online.setVisibility(View.VISIBLE);
                drawerMusicHours.setTextColor(Color.parseColor("#76ff03"));
                doNotDisturb.setVisibility(View.GONE);
                FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                        .child("availability").setValue("ONLINE");
                break;
            case "DO_NOT_DISTURB":
                doNotDisturb.setVisibility(View.VISIBLE);
                drawerMusicHours.setTextColor(Color.parseColor("#ff6d00"));
                online.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Counts how often each album, artist, composer and genre appears among the frequently played
     * songs and replaces the stored AUTO preferences with the leaders. The first song for a name
     * seeds the tally with its play count and each later song adds 1. Example: album songs with
     * play counts 5 and 3 give 5 + 1 = 6.
     */
    private void getAutoGeneratedPreferences() {
        ArrayList<Model_Metadata> models = repo.getFrequentModels();
        repo.closeDB();

        Map<String, Integer> albumMap = new HashMap<>();
        Map<String, Integer> artistMap = new HashMap<>();
        Map<String, Integer> composerMap = new HashMap<>();
        Map<String, Integer> genreMap = new HashMap<>();

        for (Model_Metadata objects : models) {
            // Null or empty names are skipped so they never become a preference.
            if (objects.getAlbum() != null && !objects.getAlbum().equals("")) {
                if (albumMap.containsKey(objects.getAlbum())) {
                    int value = albumMap.get(objects.getAlbum());
                    albumMap.put(objects.getAlbum(), value + 1);
                } else {
                    albumMap.put(objects.getAlbum(), objects.getPlayCount());
                }
            }

            if (objects.getArtist() != null && !objects.getArtist().equals("")) {
                if (artistMap.containsKey(objects.getArtist())) {
                    int value = artistMap.get(objects.getArtist());
                    artistMap.put(objects.getArtist(), value + 1);
                } else {
                    artistMap.put(objects.getArtist(), objects.getPlayCount());
                }
            }

            if (objects.getComposer() != null && !objects.getComposer().equals("")) {
                if (composerMap.containsKey(objects.getComposer())) {
                    int value = composerMap.get(objects.getComposer());
                    composerMap.put(objects.getComposer(), value + 1);
                } else {
                    composerMap.put(objects.getComposer(), objects.getPlayCount());
                }
            }

            if (objects.getGenre() != null && !objects.getGenre().equals("")) {
                if (genreMap.containsKey(objects.getGenre())) {
                    int value = genreMap.get(objects.getGenre());
                    genreMap.put(objects.getGenre(), value + 1);
                } else {
                    genreMap.put(objects.getGenre(), objects.getPlayCount());
                }
            }
        }

        // Old auto preferences are removed before the four categories store new ones.
        repo.deleteAutoPreferences();
        repo.closeDB();

        Set<Map.Entry<String, Integer>> albumSet = albumMap.entrySet();
        getSortedMapAndStore("Album", albumSet);

        Set<Map.Entry<String, Integer>> artistSet = artistMap.entrySet();
        getSortedMapAndStore("Artist", artistSet);

        Set<Map.Entry<String, Integer>> composerSet = composerMap.entrySet();
        getSortedMapAndStore("Composer", composerSet);

        Set<Map.Entry<String, Integer>> genreSet = genreMap.entrySet();
        getSortedMapAndStore("Genre", genreSet);

        // Pushes the full local preference list to the user's Firebase record after all four
        // categories are stored.
        FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                .child("musicPreferences").setValue(repo.getMusicPreferences());
    }

    /**
     * Sorts the entries by count, highest first, and stores the two leaders as AUTO preferences
     * under the category given in value. Collections.sort is stable, so ties keep the map's
     * iteration order.
     */
    private void getSortedMapAndStore(final String value, Set<Map.Entry<String, Integer>> set) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(set);
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });

        // Only categories with more than five distinct names produce picks. Example: artist counts
        // 9, 7, 7, 4, 2 and 1 store the 9 and one 7; five or fewer names store nothing.
        if (list.size() > 5) {
            List<Map.Entry<String, Integer>> list1 = new ArrayList<>(list.subList(0, 2));
            for (Map.Entry<String, Integer> entry : list1) {
                Log.e(value, entry.getKey() + " = " + String.valueOf(entry.getValue()));
                Social_Music_Preferences newPref = new Social_Music_Preferences();
                newPref.setType("AUTO");
                newPref.setCategory(value);
                newPref.setCategoryName(entry.getKey());
                repo.addMusicPreference(newPref);
                repo.closeDB();

                // A pick whose name is not in the remote category list is also pushed under
                // review_new_preferences/<category> with a generated key.
                if (categoryNames.indexOf(entry.getKey()) == -1) {
                    DatabaseReference global = FirebaseDatabase.getInstance().getReference("review_new_preferences");
                    global.child(value).push().setValue(new Social_Music_Preferences(
                            value,
                            entry.getKey(),
                            null
                    ));
                }
            }
        }
    }

    /**
     * Toggles the control bar between option buttons and the queue position text. If
     * closeAllOptions found nothing open, the favorite and queue tints are refreshed and the top
     * options open.
     */
    private void showClearOptions() {
        if (!closeAllOptions()) {
            if (isTopOptionsFabOpen) {
                animateTopOptionsFAB();
            } else {
                checkCurrentSongStatus();
                animateTopOptionsFAB();
            }
        }

        // Shows the 1-based place in the queue, so index 2 in a 10-song queue reads "3 of 10"; a
        // song missing from the drawer reads "Temporarily queued".
        int value = getIndexById(currSongId);

        if (value > -1) {
            String text = (value + 1) + " of " + rightDrawerData.size();
            statusText.setText(text);
        } else {
            statusText.setText("Temporarily queued");
        }

        // The status text and options layout are shown alternately, never together.
        if (statusText.getVisibility() == View.INVISIBLE) {
            statusText.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.INVISIBLE);
            YoYo.with(Techniques.FadeIn).duration(300).playOn(findViewById(R.id.statusText));
        } else {
            YoYo.with(Techniques.FadeOut).duration(50).playOn(findViewById(R.id.statusText));
            optionsLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * prepareResumeData returns false only when the queue is still empty after trying to fill it
     * with all songs.
     */
    private void playResume() {
        boolean isNotZero;
        isNotZero = prepareResumeData();

        if (!isNotZero) {
            showSnackBar("Queue empty");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Back always ends add-to-queue mode. Over the lock overlay it does nothing; with search open
     * it closes the search; otherwise the task moves to the background instead of finishing, so
     * the activity and its binding remain.
     */
    @Override
    public void onBackPressed() {
        addToQueueClicked = false;
        if (lock_screen_layout.getVisibility() != View.VISIBLE) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.INVISIBLE);
            } else {
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        Log.e("MOVING TASK", "TO BACK");
        return super.moveTaskToBack(nonRoot);
    }

    @Override
    public void onClick(View view, int position, int id) {
        // A tap on a queue drawer row plays the song at that drawer position.
        mediaControllerService.playDrawerItem(position);
    }

    /**
     * Checks the new profile name in turn: not null, not empty, not the literal text "null", and
     * only letters and whitespace. Example: "abc def" passes while "abc2" fails the pattern.
     */
    private void showChangeNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.name_layout, null);
        builder.setView(dialogView);
        final EditText editText = (EditText) dialogView.findViewById(R.id.playlist_title);
        builder.setTitle("CHANGE PROFILE NAME");
        String positiveText = "DONE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (editText.getText() != null) {
                            if (editText.getText().length() != 0) {
                                if (!editText.getText().toString().equals("null")) {
                                    Pattern p = Pattern.compile("[^a-zA-Z\\s]");
                                    boolean hasSpecialChar = p.matcher(editText.getText().toString()).find();

                                    if (!hasSpecialChar) {
                                        // Firebase is written first, then the local profile, and
                                        // the label is refreshed from what the repository returns.
                                        FirebaseDatabase.getInstance().getReference("all_users")
                                                .child(repo.getSocialPublicProfile().getUserId())
                                                .child("userName").setValue(editText.getText().toString());
                                        repo.updateLocalUserName(editText.getText().toString());
                                        repo.closeDB();

                                        String userName = repo.getSocialPublicProfile().getUserName();
                                        setProfileName.setText(userName);
                                        showSnackBar("Profile name updated!");

                                    } else {
                                        showSnackBar("Name should not contain any numbers or special characters");
                                    }

                                } else {
                                    showSnackBar("Invalid profile name");
                                }

                            } else {
                                showSnackBar("Enter your profile name");
                            }
                        } else {
                            showSnackBar("Enter your profile name");
                        }
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the queue adapter when a row's drag handle is touched, so touchHelper starts
        // dragging without a long press.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public boolean onItemLongClicked(View view, int position, int id) {
        Log.e("POPUP", "CLICKED");
        // Position and id are kept for OnMenuItemClickListener, which receives only the chosen
        // item. Returning true consumes the long press.
        newClickedDrawerPosition = position;
        newClickedDrawerId = id;
        ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
        popupMenu = new PopupMenu(ctw, view);
        popupMenu.setOnDismissListener(new OnDismissListener());
        popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
        popupMenu.inflate(R.menu.right_drawer_menu);
        popupMenu.show();

        return true;
    }

    /**
     * Opens or closes the four top option buttons together; closed buttons are made unclickable so
     * their hidden area takes no taps.
     */
    public void animateTopOptionsFAB() {
        if (isTopOptionsFabOpen) {
            optionsFavorite.startAnimation(optionsClose);
            optionsAddTo.startAnimation(optionsClose);
            optionsCut.startAnimation(optionsClose);
            playlistQueue.startAnimation(optionsClose);

            optionsFavorite.setClickable(false);
            optionsAddTo.setClickable(false);
            optionsCut.setClickable(false);
            playlistQueue.setClickable(false);
            isTopOptionsFabOpen = false;

        } else {
            optionsFavorite.startAnimation(optionsOpen);
            playlistQueue.startAnimation(optionsOpen);
            optionsAddTo.startAnimation(optionsOpen);
            optionsCut.startAnimation(optionsOpen);

            playlistQueue.setClickable(true);
            optionsFavorite.setClickable(true);
            optionsAddTo.setClickable(true);
            optionsCut.setClickable(true);
            isTopOptionsFabOpen = true;
        }
    }

    /**
     * Same open and close toggle for the three playlist buttons, tracked by isPlaylistFabOpen.
     */
    public void animatePlaylistIcons() {
        if (isPlaylistFabOpen) {
            playlistUser.startAnimation(optionsClose);
            playlistMood.startAnimation(optionsClose);
            playlistEvent.startAnimation(optionsClose);

            playlistUser.setClickable(false);
            playlistMood.setClickable(false);
            playlistEvent.setClickable(false);
            isPlaylistFabOpen = false;

        } else {
            playlistUser.startAnimation(optionsOpen);
            playlistMood.startAnimation(optionsOpen);
            playlistEvent.startAnimation(optionsOpen);

            playlistUser.setClickable(true);
            playlistMood.setClickable(true);
            playlistEvent.setClickable(true);
            isPlaylistFabOpen = true;
        }
    }

    private class OnDismissListener implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu menu) {

        }
    }

    /**
     * Each availability choice updates the local profile and the user's Firebase record, then
     * swaps the drawer indicator; "change name" opens the name dialog. Returns true only for a
     * handled item.
     */
    private class OnAvailabilityMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean value = false;
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users")
                    .child(repo.getSocialPublicProfile().getUserId());

            switch (item.getItemId()) {
                case R.id.online:
                    repo.updateLocalAvailability("ONLINE");
                    repo.closeDB();
                    ref.child("availability").setValue("ONLINE");
                    doNotDisturb.setVisibility(View.GONE);
                    drawerMusicHours.setTextColor(Color.parseColor("#76ff03"));
                    online.setVisibility(View.VISIBLE);
                    value = true;
                    break;

                case R.id.doNotDisturb:
                    repo.updateLocalAvailability("DO_NOT_DISTURB");
                    repo.closeDB();
                    ref.child("availability").setValue("DO_NOT_DISTURB");
                    online.setVisibility(View.GONE);
                    drawerMusicHours.setTextColor(Color.parseColor("#ff9100"));
                    doNotDisturb.setVisibility(View.VISIBLE);
                    value = true;
                    break;

                case R.id.changeName:
                    showChangeNameDialog();
                    value = true;
                    break;
            }

            return value;
        }
    }

    /**
     * Handles the queue row popup using the position and id stored by onItemLongClicked.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean value = false;

            switch (item.getItemId()) {
                case R.id.drawer_play:
                    Log.e(">>>>", "" + newClickedDrawerPosition);
                    mediaControllerService.playDrawerItem(newClickedDrawerPosition);
                    value = true;
                    break;

                case R.id.drawer_dequeue:
                    // Removes the song by id, shows its title from the stored position, and then
                    // asks the service to rebuild the queue, which updates the drawer through its
                    // bus messages.
                    repo.removeFromQueue(newClickedDrawerId);
                    repo.closeDB();
                    showSnackBar(rightDrawerData.get(newClickedDrawerPosition).getTitle() + " removed from queue");
                    mediaControllerService.queueRetained();
                    value = true;
                    break;
            }

            return value;
        }
    }

    /**
     * Builds the navigation tree: All songs and Player settings have no children and act as
     * buttons, while the other three parents list their screens. The child labels must match the
     * cases handled by the StartActivityMessage handler.
     */
    private void prepareLeftDrawerData() {
        NavigationCategoryChild albums = new NavigationCategoryChild("Albums", R.drawable.ic_local_movies_yellow_24dp);
        NavigationCategoryChild artists = new NavigationCategoryChild("Artists", R.drawable.ic_people_yellow_24dp);
        NavigationCategoryChild composers = new NavigationCategoryChild("Composers", R.drawable.ic_music_note_yellow_24dp);
        NavigationCategoryChild genres = new NavigationCategoryChild("Genres", R.drawable.ic_pie_chart_yellow_24dp);
        NavigationCategoryChild years = new NavigationCategoryChild("Years", R.drawable.ic_date_range_yellow_24dp);
        NavigationCategoryChild folders = new NavigationCategoryChild("Folders", R.drawable.ic_folder_open_yellow_24dp);

        NavigationCategoryChild users = new NavigationCategoryChild("User playlists", R.drawable.ic_playlist_add_yellow_24dp);
        NavigationCategoryChild moods = new NavigationCategoryChild("Mood playlists", R.drawable.ic_mood_yellow_24dp);
        NavigationCategoryChild events = new NavigationCategoryChild("Theme playlists", R.drawable.ic_extension_yellow_24dp);
        NavigationCategoryChild queue = new NavigationCategoryChild("Queue", R.drawable.ic_queue_music_yellow_24dp);

        NavigationCategoryChild top20 = new NavigationCategoryChild("Top 20", R.drawable.ic_show_chart_yellow_24dp);
        NavigationCategoryChild favorites = new NavigationCategoryChild("Favorites", R.drawable.ic_favorite_border_yellow_24dp);
        NavigationCategoryChild freqListened = new NavigationCategoryChild("Frequently listened", R.drawable.ic_headset_yellow_24dp);
        NavigationCategoryChild musicChunks = new NavigationCategoryChild("Recently listened", R.drawable.ic_timelapse_yellow_24dp);
        NavigationCategoryChild recentlyAdded = new NavigationCategoryChild("Recently added", R.drawable.ic_access_time_yellow_24dp);

        NavigationCategory AllSongs = new NavigationCategory(null, "All songs", R.drawable.ic_all_inclusive_yellow_24dp);
        NavigationCategory Category = new NavigationCategory(Arrays.asList(albums, artists, composers, genres, years, folders), "Categories", R.drawable.ic_library_music_yellow_24dp);
        NavigationCategory Playlist = new NavigationCategory(Arrays.asList(users, moods, events, queue), "Playlists", R.drawable.ic_play_circle_filled_yellow_24dp);
        NavigationCategory Recent = new NavigationCategory(Arrays.asList(favorites, top20, freqListened, musicChunks, recentlyAdded), "Preferences", R.drawable.ic_insert_chart_yellow_24dp);
        NavigationCategory PlayerSettings = new NavigationCategory(null, "Player settings", R.drawable.ic_settings_yellow_24dp);

        List<NavigationCategory> categories = Arrays.asList(AllSongs, Category, Playlist, Recent, PlayerSettings);

        leftRecyclerView = (RecyclerView) findViewById(R.id.leftDrawerRecView);
        final Adapter_Navigation adapter = new Adapter_Navigation(this, categories);

        adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                // Parents 1 to 3 expand one at a time; positions 0 and 4 collapse everything and
                // run their action.
                if (!(position == 0 || position == 4)) {
                    adapter.collapseAllParents();
                    adapter.expandParent(position);
                } else {
                    adapter.collapseAllParents();
                    if (position == 0) {
                        if (repo.checkCategorySize(null, "ALL_SONGS")) {
                            Intent allSongsIntent = new Intent(getApplicationContext(), Activity_Songs_List_Allsongs.class);
                            allSongsIntent.setAction("ALL_SONGS");
                            startActivity(allSongsIntent);
                            overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

                            // The drawer closes a second later so it slides away behind the new
                            // screen.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    leftDrawerLayout.closeDrawer(Gravity.LEFT);
                                }
                            }, 1000);
                        } else {
                            showSnackBar("Library empty");
                        }
                    } else if (position == 4) {
                        Intent intent = new Intent(ActivityMain.this, Activity_Settings.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                leftDrawerLayout.closeDrawer(Gravity.LEFT);
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onListItemCollapsed(int position) {

            }
        });

        leftRecyclerView.setAdapter(adapter);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Shows shortcuts in a four-column grid with 5-unit spacing; taps and long presses come back
     * to this activity.
     */
    private void initShortcutViews() {
        shortcutRecyclerView = (RecyclerView) findViewById(R.id.shortcutsGrid);

        ArrayList<Model_Shortcut> shortcuts = prepareShortcutData();
        shortcutAdapter = new GridAdapter_Shortcuts_Grid(this, shortcuts);

        shortcutRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        SpacesItemDecorationShortcuts decoration = new SpacesItemDecorationShortcuts(5);
        shortcutRecyclerView.addItemDecoration(decoration);

        shortcutAdapter.setClickListener(this);
        shortcutRecyclerView.setAdapter(shortcutAdapter);
    }

    /**
     * Loads shortcuts and updates the heading to "Shortcuts" or "Shortcuts empty".
     */
    private ArrayList<Model_Shortcut> prepareShortcutData() {
        ArrayList<Model_Shortcut> modelSong = repo.getShortcuts();
        repo.closeDB();

        checkShortcuts(modelSong);

        return modelSong;
    }

    private void checkShortcuts(ArrayList<Model_Shortcut> modelSong) {
        if (modelSong.size() == 0) {
            shortcutEmpty.setText("Shortcuts empty");
        } else {
            shortcutEmpty.setText("Shortcuts");
        }
    }

    /**
     * Asks for confirmation before telling the grid adapter to delete the long-pressed shortcut at
     * that position.
     */
    @Override
    public boolean onItemLongClickedGrids(final int position, final String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("DELETE SHORTCUT");
        builder.setMessage(value);
        String positiveText = "DELETE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        shortcutAdapter.deleteItem(position);
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

        return true;
    }

    /**
     * Loads the library for search, starts listening-time tracking the first time, and sends users
     * without a stored name or picture to the information screen.
     */
    private void onLaunch() {
        modelSong = repo.getSongDetails();
        repo.closeDB();

        startTime = SystemClock.elapsedRealtime();
        // The guard stops a second call, such as from PreparedBooleanMessage, from adding another
        // Timer and another start record.
        if (!isChronometerStarted) {
            stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer arg0) {
                    // Formats elapsed time as hours : minutes : seconds. Example: 3725000 ms gives
                    // 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, shown as "01 : 02 : 05".
                    countUp = (SystemClock.elapsedRealtime() - arg0.getBase());
                    String hms = String.format(Locale.getDefault(), "%02d : %02d : %02d",
                            TimeUnit.MILLISECONDS.toHours(countUp),
                            TimeUnit.MILLISECONDS.toMinutes(countUp) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(countUp)),
                            TimeUnit.MILLISECONDS.toSeconds(countUp) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(countUp))
                    );
                    drawerMusicHours.setText(hms);
                }
            });

            uploadMusicHour_CurrentTime();
            runTimerTask();
            isChronometerStarted = true;
        }

        String userName = repo.getSocialPublicProfile().getUserName();
        if (userName == null) {
            startActivity(new Intent(this, Activity_Enter_Information.class));
            overridePendingTransition(R.anim.fab_open, 0);
            finish();
            // Returns after finish so the picture check does not start the information screen a
            // second time.
            return;
        } else {
            setProfileName.setText(userName);
        }

        if (repo.getSocialPublicProfile().getUserPicture() == null) {
            startActivity(new Intent(this, Activity_Enter_Information.class));
            overridePendingTransition(R.anim.fab_open, 0);
            finish();
        } else {
            getStoredImage();
        }

    }

    /**
     * Builds the path from the picture folder resource, the stored picture name and ".jpg"; with
     * no file the drawer picture is left as it is. Glide loads a 200 by 200 centre crop, shown as
     * a circle.
     */
    private void getStoredImage() {

        String completePath = getString(R.string.userDisplayPicture) + repo.getSocialPublicProfile().getUserPicture() + ".jpg";

        File file = new File(completePath);
        if (file.exists()) {
            Uri imageUri = Uri.fromFile(file);
            Glide.with(getApplicationContext())
                    .load(imageUri)
                    .asBitmap()
                    .override(200, 200)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(setProfilePicture) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            setProfilePicture.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    /**
     * Copies the "name" field to the drawer label, the user's Firebase record and the local
     * profile. A missing key makes getString throw JSONException, which is caught and logged, so
     * nothing is written.
     */
    private void setProfileName(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.getString("name") != null) {
                    String name = jsonObject.getString("name");
                    setProfileName.setText(name);
                    FirebaseDatabase.getInstance().getReference("all_users")
                            .child(repo.getSocialPublicProfile().getUserId()).child("userName").setValue(name);
                    repo.updateLocalUserName(name);
                    repo.closeDB();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure there is a queue and starts the player according to how the app was opened.
     */
    private boolean prepareResumeData() {
        ArrayList<Model_Metadata> queueData = repo.getSongModels(null, "QUEUE");

        // An empty queue is refilled with every song; if it is still empty the library has no
        // songs and false is returned.
        if (queueData.isEmpty()) {
            repo.addAllSongsToQueue();
            repo.closeDB();

            if (repo.getSongModels(null, "QUEUE").isEmpty()) {
                return false;
            }
        }

        if (!isStartedFromWidget) {

            modelSettings = repo.getPlayerSettings();
            repo.closeDB();

            // Start-up setting 1 builds the queued list and plays index 0; any other value has the
            // service shuffle and stay paused.
            if (modelSettings.getStartupPlay() == 1) {
                mediaControllerService.prepareQueuedSongsList();
                mediaControllerService.playStart(0);


            } else {
                mediaControllerService.shuffleOnWithPause();
            }
        } else {
            // From the widget the current song keeps playing, so the list is rebuilt and the pager
            // only moves to that song.
            mediaControllerService.prepareQueuedSongsList();
            adjustPages();
            // once bound, so that the player's answer reaches this screen
            GlobalBus.getBus().post(new Events.ApplicationStartedFromWidgetMessage(true, getApplicationContext()));
        }
        return true;
    }

    /**
     * Labels the queue size ("Single track on queue", "12 tracks on queue" or "Empty queue") and
     * refreshes the "n of m" position text.
     */
    private void setSongsCountValue(ArrayList<Model_Metadata> queueData) {
        if (queueData.size() == 1) {
            songsCount.setText("Single track on queue");
        } else if (queueData.size() > 1) {
            songsCount.setText(queueData.size() + " tracks on queue");
        } else {
            songsCount.setText("Empty queue");
        }

        int value = getIndexById(currSongId);
        if (value > -1) {
            String text = (value + 1) + " of " + rightDrawerData.size();
            statusText.setText(text);
        } else {
            statusText.setText("Temporarily queued");
        }
    }

    /**
     * Rebuilds the queue drawer in the repository's queue order, refreshes the counts and moves
     * the pager to the current song.
     */
    private void onQueueModified() {
        rightAdapter.clearData();
        ArrayList<Model_Metadata> queueData = repo.getSongModels(null, "QUEUE");
        if (queueData.size() > 0) {
            for (int i = 0; i < queueData.size(); i++) {
                rightDrawerData.add(new RightDrawerData(queueData.get(i).getSongTitle(), queueData.get(i).getSongId()));
            }
            rightAdapter.notifyDataSetChanged();
            setSongsCountValue(queueData);

        } else {
            setSongsCountValue(queueData);
        }

        adjustPages();
    }

    /**
     * Marks the move as code driven when the page changes so onPageSelected does not ask for
     * playback again. When the song is absent the index is -1, which ViewPager clamps to the first
     * page.
     */
    private void adjustPages() {
        int indexOfId = getIndexById(currSongId);
        if (viewPager.getCurrentItem() != indexOfId) {
            swipeToPosition = true;
            Log.e("INSIDE", "CONDITION");
        }
        viewPager.setCurrentItem(indexOfId, true);
    }

    /**
     * Rebuilds the drawer in the order of the ids sent by the service. For each id the first queue
     * entry with that id is taken, so ids [9, 4, 7] give rows 9, 4, 7.
     */
    private void onQueueRetained(ArrayList<Integer> receivedIds) {
        rightAdapter.clearData();
        if (receivedIds != null) {
            ArrayList<Model_Metadata> queueData = repo.getSongModels(null, "QUEUE");
            repo.closeDB();
            ArrayList<Model_Metadata> sortedData = new ArrayList<>();
            for (int i = 0; i<receivedIds.size(); i++) {
                for (Model_Metadata model: queueData) {
                    if (model.getSongId() == receivedIds.get(i)) {
                        sortedData.add(model);
                        break;
                    }
                }
            }

            if (queueData.size() > 0) {
                for (int i = 0; i < queueData.size(); i++) {
                    rightDrawerData.add(new RightDrawerData(sortedData.get(i).getSongTitle(), sortedData.get(i).getSongId()));
                }
                rightAdapter.notifyDataSetChanged();
                setSongsCountValue(queueData);

            } else {
                setSongsCountValue(queueData);
            }
        } else {
            onQueueModified();
            mediaControllerService.queueModifiedOnSearch();
        }

        adjustPages();
    }

    /**
     * Same rebuild as onQueueRetained, run for the after-deletion message.
     */
    private void onQueueRetainedAfterDeletion(ArrayList<Integer> receivedIds) {
        rightAdapter.clearData();
        if (receivedIds != null) {
            ArrayList<Model_Metadata> queueData = repo.getSongModels(null, "QUEUE");
            repo.closeDB();
            ArrayList<Model_Metadata> sortedData = new ArrayList<>();
            for (int i = 0; i<receivedIds.size(); i++) {
                for (Model_Metadata model: queueData) {
                    if (model.getSongId() == receivedIds.get(i)) {
                        sortedData.add(model);
                        break;
                    }
                }
            }

            if (queueData.size() > 0) {
                for (int i = 0; i < queueData.size(); i++) {
                    rightDrawerData.add(new RightDrawerData(sortedData.get(i).getSongTitle(), sortedData.get(i).getSongId()));
                }
                rightAdapter.notifyDataSetChanged();
                setSongsCountValue(queueData);

            } else {
                setSongsCountValue(queueData);
            }
        } else {
            onQueueModified();
            mediaControllerService.queueModifiedOnSearch();
        }

        adjustPages();
    }

    /**
     * Loads the song entity for the given value, makes it current and mirrors it on the lock
     * overlay when that is showing. Negative values are ignored.
     */
    private void setMetaData(int index) {
        if (index > -1) {
            songEntity = repo.getSingleSongEntity(index);
            currSongId = songEntity.getSongId();
            currSongTitle = songEntity.getSongTitle();
            currSongSubTitle = songEntity.getSongSubTitle();
            repo.closeDB();

            SharedPreferences.Editor editor = sharedpreferences.edit();
            // clear() removes every APP_PREFS key, including PLAYING and MAX_BAR, before
            // PLAYING_NOW is written.
            editor.clear();
            editor.putInt("PLAYING_NOW", currSongId);
            editor.apply();

            if (lock_screen_layout.getVisibility() == View.VISIBLE) {
                lock_screen_title.setText(currSongTitle);
                if (!currSongSubTitle.equals("")) {
                    lock_screen_subtitle.setText(currSongSubTitle);
                } else {
                    lock_screen_subtitle.setText("Unknown artists");
                }

                // Cover art is looked up as <song id>.jpg in the folder from the string resource;
                // without it the bundled poster is shown.
                String fileName = currSongId + ".jpg";
                String completePath = getApplicationContext().getString(R.string.folder) + fileName;

                File file = new File(completePath);
                if (file.exists()) {
                    Uri imageUri = Uri.fromFile(file);
                    Glide.with(getApplicationContext())
                            .load(imageUri)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(lock_screen_icon);
                } else {
                    Glide.with(getApplicationContext())
                            .load(R.drawable.poster)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(lock_screen_icon);
                }
            }
        }
    }

    /**
     * Scales only the alpha channel. Example: alpha 255 with ratio 0.5 gives Math.round(127.5) =
     * 128, with red, green and blue unchanged.
     */
    private int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Linear search of the queue drawer by song id; -1 means the id is not queued.
     */
    public int getIndexById(int value) {
        for (RightDrawerData model : rightDrawerData) {
            if (model.getId() == value)
                return rightDrawerData.indexOf(model);
        }
        return -1;
    }

    /**
     * Sets the favorite icon and tint and the queue button tint to match the repository for the
     * current song.
     */
    private void checkCurrentSongStatus() {
        if (repo.isFavorite(currSongId)) {
            optionsFavorite.setImageResource(R.drawable.ic_favorite_black_18dp);
            optionsFavorite.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        } else {
            optionsFavorite.setImageResource(R.drawable.ic_favorite_border_black_18dp);
            optionsFavorite.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fce100")));
        }

        if (repo.isQueued(currSongId)) {
            playlistQueue.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        } else {
            playlistQueue.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#fce100")));
        }
    }

    private void prepareMaxDuration(String maxPositionStr) {
        this.maxPosition.setText(maxPositionStr);
    }

    /**
     * Also keeps the last position text in chunkPositionString.
     */
    private void prepareCurDuration(String curPositionStr) {
        chunkPositionString = curPositionStr;
        this.curPosition.setText(curPositionStr);
    }

    private void prepareCurBarPosition(int curBarPosition) {
        progressBar.setProgress(curBarPosition);
    }

    private void prepareMaxBarPosition(int maxBarPosition) {
        progressBar.setMax(maxBarPosition);
    }

    /**
     * Closes whichever option groups are open and reports whether any were, so showClearOptions
     * knows if the tap only closed options.
     */
    private boolean closeAllOptions() {
        boolean value = false;
        if (isTopOptionsFabOpen) {
            animateTopOptionsFAB();
            value = true;
        }

        if (isPlaylistFabOpen) {
            animatePlaylistIcons();
            value = true;
        }

        return value;
    }

    /**
     * Replaces the grid contents with a fresh repository read and updates the heading.
     */
    private void addShortcuts() {
        shortcutAdapter.clearData();
        ArrayList<Model_Shortcut> newData = prepareShortcutData();
        shortcutAdapter.addData(newData);
        if (newData.size() == 0) {
            shortcutEmpty.setText("Shortcuts empty");
        } else {
            shortcutEmpty.setText("Shortcuts");
        }
    }

    /**
     * Single-choice mood dialog preselected from the song's saved mood (-1 means none). The choice
     * is stored upper case, so "Happy" becomes "HAPPY", which checkMood maps back to index 0.
     */
    private void moodDialogCreator() {
        CharSequence[] colors = {"Happy", "Sad", "Funny", "Romantic", "Enthusiastic", "Calm"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        builder.setTitle("SET MOOD");
        int mood = checkMood();
        builder.setSingleChoiceItems(colors, mood,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        // With nothing selected the position is -1 and OK does nothing.
                        if (lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            songEntity.setMood(checkedItem.toString().toUpperCase());
                            repo.setMood(songEntity.getSongId(), checkedItem.toString().toUpperCase());
                            showSnackBar("Mood set to " + checkedItem.toString());
                            repo.closeDB();
                        }
                    }
                });

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        builder.show();
    }

    /**
     * Same flow as the mood dialog, for the song's event or theme value.
     */
    private void themeDialogCreator() {
        CharSequence[] colors = {"Office", "Gym", "Drive", "Devotion", "Party", "Restaurant"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        builder.setTitle("SET THEME");
        int theme = checkTheme();
        builder.setSingleChoiceItems(colors, theme,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        if (lw.getCheckedItemPosition() > -1) {
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            songEntity.setEvent(checkedItem.toString().toUpperCase());
                            repo.setEvent(songEntity.getSongId(), checkedItem.toString().toUpperCase());
                            showSnackBar("Theme set to " + checkedItem.toString());
                            repo.closeDB();
                        }
                    }
                });

        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        builder.show();
    }

    /**
     * Maps the stored mood to its list index. Prefixing "" turns a null mood into "null", so the
     * switch never gets null and falls through to -1.
     */
    private int checkMood() {
        int mood = -1;

        switch ("" + songEntity.getMood()) {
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

    /**
     * Maps the stored event to its index in the theme dialog, with -1 for none or unknown; the ""
     * prefix covers null as in checkMood.
     */
    private int checkTheme() {
        int theme = -1;

        switch ("" + songEntity.getEvent()) {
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

    /**
     * Multi-choice dialog of all playlists, with a tick on those whose blob already holds "|id|"
     * for the current song. With no playlists it goes straight to creating one.
     */
    private void playlistDialogCreator() {
        final ArrayList<Integer> selectedItems = new ArrayList<>();
        final ArrayList<Model_Playlist> modelNames = repo.getPlaylists();
        final ArrayList<String> itemStatus = new ArrayList<>();

        repo.closeDB();

        if (modelNames.size() > 0 && modelNames != null) {
            List<String> playlistNames = new ArrayList<>();
            boolean[] checkedItems = new boolean[modelNames.size()];

            // The pipes prevent partial matches: for song 7 a blob of "|17|," does not contain
            // "|7|".
            String checkSongId = "|" +currSongId +"|";

            for (int i = 0; i < modelNames.size(); i++) {
                playlistNames.add(modelNames.get(i).getPlaylistName());

                if (modelNames.get(i).getPlaylistBlob().contains(checkSongId)) {
                    Log.e("----------", "-----------");
                    Log.e("NAME", "" +modelNames.get(i).getPlaylistName());
                    Log.e("checkSongId", checkSongId);
                    Log.e("TRUE", "" +modelNames.get(i).getPlaylistBlob());
                    Log.e("----------", "-----------");
                    checkedItems[i] = true;
                    itemStatus.add("CHECKED");
                } else {
                    checkedItems[i] = false;
                    itemStatus.add("UNCHECKED");
                }
            }

            CharSequence[] charSequenceItems = playlistNames.toArray(new CharSequence[playlistNames.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
            builder.setTitle("ADD TO PLAYLIST");
            builder.setMultiChoiceItems(charSequenceItems, checkedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // selectedItems collects rows ticked during this dialog; itemStatus
                            // marks rows that started ticked and were unticked as CHANGED.
                            if (isChecked) {
                                selectedItems.add(which);
                            } else if (selectedItems.contains(which)) {
                                // Else, if the item is already in the array, remove it
                                selectedItems.remove(Integer.valueOf(which));
                            }

                            if (!isChecked) {
                                if (itemStatus.get(which).equals("CHECKED")) {
                                    itemStatus.set(which, "CHANGED");
                                    Log.e("status changed value", "" +itemStatus.get(which));
                                }
                            }
                        }
                    });

            String positiveText = getString(android.R.string.ok);
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (selectedItems.size() > 0) {
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    Log.e("PLAYLIST_ID", "" +String.valueOf(selectedItems.get(i)));
                                    Log.e("OLD_BLOB", modelNames.get(selectedItems.get(i)).getPlaylistBlob());

                                    // Each ticked playlist gets "|id|," appended to its blob, so
                                    // "|3|," with song 7 becomes "|3|,|7|,".
                                    String oldBlob = modelNames.get(selectedItems.get(i)).getPlaylistBlob();
                                    String newBlob = oldBlob + "|" + currSongId + "|,";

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

                            // Each CHANGED playlist has every "|id|" for the current song removed
                            // from its blob.
                            for (int i = 0; i < itemStatus.size(); i++) {
                                if (itemStatus.get(i).equals("CHANGED")) {
                                    String remove = "|" + currSongId + "|";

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
                        }
                    });

            String negativeText = getString(android.R.string.cancel);
            builder.setNegativeButton(negativeText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Do nothing.
                        }
                    });

            String neutralText = "CREATE NEW";
            // The neutral button leaves this dialog for the create-playlist dialog.
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            createNewPlaylist();
                        }
                    });

            builder.show();
        } else {
            createNewPlaylist();
        }
    }

    /**
     * Creates a playlist with only a name; an empty title is refused, and no duplicate check is
     * made here.
     */
    private void createNewPlaylist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.playlist_layout, null);
        builder.setView(dialogView);
        final EditText editText = (EditText) dialogView.findViewById(R.id.playlist_title);
        builder.setTitle("CREATE PLAYLIST");
        String positiveText = "CREATE";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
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
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On each text change the library is filtered by a case-insensitive substring match on the
     * title and a new adapter and click listener are built. An empty query matches every song.
     */
    public void searchTextListener() {
        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // nothing happens
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // nothing happens
            }

            // filters the song list by the typed text
            public void onTextChanged(CharSequence query, int start, int before,
                                      int count) {
                if (modelSong != null) {
                    String s = query.toString().toLowerCase();
                    ArrayList<RightDrawerData> filteredList = new ArrayList<>();

                    for (int i = 0; i < modelSong.size(); i++) {
                        final String text = modelSong.get(i).getSongTitle().toLowerCase();

                        if (text.contains(s)) {
                            filteredList.add(new RightDrawerData(modelSong.get(i).getSongTitle(), modelSong.get(i).getSong_id()));
                        }
                    }

                    searchListView.setLayoutManager(new LinearLayoutManager(ActivityMain.this));
                    searchAdapter = new Adapter_RecyclerView_SearchSongs(filteredList, getApplicationContext());
                    searchListView.setAdapter(searchAdapter);

                    ItemClickListenerSearchSongs clickListenerSearch = new ItemClickListenerSearchSongs() {
                        @Override
                        public void onClickItemSearch(View view, int position) {
                            // The value the adapter reports as position is passed on unchanged, as
                            // the PLAY_THIS extra in play mode or to repo.addToQueue in add mode.
                            closeKeyboard();
                            if (!addToQueueClicked) {
                                Intent intent = new Intent(ActivityMain.this, Services_Media_Controller.class);
                                intent.putExtra("PLAY_THIS", position);
                                intent.setAction("PLAY_THIS");
                                startService(intent);
                            } else {
                                repo.addToQueue(position);
                                repo.closeDB();
                                // After queueing, the service rebuilds its queue and reports back
                                // so the drawer updates.
                                mediaControllerService.queueRetained();
                            }
                            searchLayout.setVisibility(View.INVISIBLE);
                            addToQueueClicked = false;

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

    /**
     * Uses toggleSoftInput in both branches: with the input method active it asks to show the
     * keyboard, otherwise it passes the hide-if-implicit flag.
     */
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } else {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Hides the keyboard using the search field's window token.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    /**
     * Volume dialog on the music stream with a range of 0 to the stream's maximum. Each change is
     * applied at once with no system volume UI, and the label shows the level read back from
     * AudioManager.
     */
    private void changeVolumeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_seekbar, null);
        builder.setView(dialogView);
        final SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.dialogSeekBar);

        final TextView statusText = (TextView) dialogView.findViewById(R.id.dialogText);

        statusText.setText("" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        builder.setTitle("SET VOLUME");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar circularSeekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                statusText.setText("" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.FileIndexMessage event) {
        // A new current song resets the progress bar and position label before new positions
        // arrive.
        if (event.getValue() > -1) {
            setMetaData(event.getValue());

            progressBar.setProgress(0);
            curPosition.setText("00:00");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.PreparedBooleanMessage event) {
        // Re-runs start-up loading; onLaunch's guard keeps the timers from starting twice.
        if (event.isValue()) {
            onLaunch();
            initShortcutViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CurrentPositionMessage event) {
        if (event.getValue() != null)
            prepareCurDuration(event.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxPositionMessage event) {
        if (event.getValue() != null) {
            chunkMaxString = event.getValue();
            prepareMaxDuration(event.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CurrentBarPositionMessage event) {
        // Only positive positions move the bar; the handlers that reset the bar set 0 themselves.
        if (event.getValue() > 0)
            prepareCurBarPosition(event.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxBarPositionMessage event) {
        // Sets the bar's range, copies it into the chunk fields and saves it as MAX_BAR.
        if (event.getValue() > -1) {
            prepareMaxBarPosition(event.getValue());
            chunkMaxValue = event.getValue();
            chunkEndValue = event.getValue();

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt("MAX_BAR", event.getValue());
            editor.apply();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.RefreshPlayerMessage event) {
        if (event.isValue()) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.WaitPlayMessage event) {
        // Shows the play button and resets progress while the player waits to start.
        if (event.isValue()) {
            playButton.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            curPosition.setText("00:00");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ProfilePictureChangedMessage event) {
        // Reloads the drawer picture from disk after it changes.
        if (event.isValue()) {
            getStoredImage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ContinuePlayMessage event) {
        // Bus commands from notifications and the player click the real buttons, keeping flags,
        // preferences and the stopwatch in step with on-screen taps.
        if (event.isValue()) {
            playButton.performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationPauseMessage event) {
        if (event.isValue()) {
            pauseButton.performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationNextMessage event) {
        if (event.isValue()) {
            nextButton.performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationPreviousMessage event) {
        if (event.isValue()) {
            previousButton.performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.DeleteShortcutMessage event) {
        // Removes the shortcut whose name the message carries.
        if (event.getValue() != null) {
            Log.e("DELETING_SHORTCUT", event.getValue());
            shortcutAdapter.deleteShortcut(event.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.AddShortcutsMessage event) {
        if (event.isValue()) {
            addShortcuts();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.FabChangeMessage event) {
        // Puts the repeat dialog's preselection back to "Repeat all on queue".
        if (event.isValue()) {
            selectedRepeatMode = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.QueueModifiedMessage event) {
        if (event.isValue()) {
            onQueueModified();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.QueueRetainedMessage event) {
        if (event.getValue() != null) {
            onQueueRetained(event.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CloseApplicationMessage event) {
        // Tells any chat screen it is closed, writes the final listening record and finishes every
        // activity in the task.
        if (event.isValue()) {
            EventBus.getDefault().post(new Events.ChatActivityOpen(false, null));
            updateMusicHours_OnExit();
            finishAffinity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.QueueRetainedAfterDeletionMessage1 event) {
        if (event.getValue() != null) {
            onQueueRetainedAfterDeletion(event.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.RefreshSongsMessage event) {
        if (event.isValue()) {
            // Reloads the library so search reflects added or removed songs.
            modelSong = repo.getSongDetails();
            repo.closeDB();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage event) {
        showSnackBar(event.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.RefreshShortcutsMessage event) {
        // Only the heading is refreshed; the grid keeps its current items.
        if (event.isValue()) {
            ArrayList<Model_Shortcut> model = repo.getShortcuts();
            repo.closeDB();
            checkShortcuts(model);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SwipeToPositionMessage event) {
        // Jumps without animation to the current song's page and sets the flag so onPageSelected
        // does not request playback.
        if (event.isValue()) {
            swipeToPosition = true;
            int goToPage = getIndexById(currSongId);
            viewPager.setCurrentItem(goToPage, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ShowClearOptionsMessage event) {
        if (event.isValue()) {
            showClearOptions();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CloseDrawerMessage event) {
        if (event.isValue()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    leftDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.StartActivityMessage event) {
        // The string cases match the child labels built in prepareLeftDrawerData; the list screens
        // open only when their source has content, otherwise a snack bar explains why.
        switch (event.getValue()) {
            case "Albums":
                Intent albumsIntent = new Intent(this, Activity_AlbumsGrid.class);
                startActivity(albumsIntent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                break;
            case "Artists":
                Intent artistsIntent = new Intent(this, Activity_ArtistsGrid.class);
                startActivity(artistsIntent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                break;
            case "Composers":
                Intent composersIntent = new Intent(this, Activity_ComposersGrid.class);
                startActivity(composersIntent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                break;
            case "Genres":
                Intent genresIntent = new Intent(this, Activity_GenresGrid.class);
                startActivity(genresIntent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                break;
            case "Years":
                Intent yearsIntent = new Intent(this, Activity_YearsGrid.class);
                startActivity(yearsIntent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                break;
            case "Folders":
                Intent foldersIntent = new Intent(this, Activity_FoldersGrid.class);
                startActivity(foldersIntent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                break;
            case "User playlists":
                if (repo.getPlaylistNames().size() != 0) {
                    Intent usersIntent = new Intent(this, Activity_UserGrid.class);
                    startActivity(usersIntent);
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                } else {
                    showSnackBar("Playlists empty");
                }
                break;
            case "Mood playlists":
                Intent moodsIntent = new Intent(this, Activity_MoodGrid.class);
                startActivity(moodsIntent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                break;
            case "Theme playlists":
                Intent eventIntent = new Intent(this, Activity_EventGrid.class);
                startActivity(eventIntent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                break;
            case "Queue":
                if (repo.checkCategorySize(null, "QUEUE")) {
                    Intent queueIntent = new Intent(this, Activity_Songs_List_Allsongs.class);
                    queueIntent.setAction("QUEUE");
                    startActivity(queueIntent);
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                } else {
                    showSnackBar("Queue empty");
                }
                break;
            case "Top 20":
                if (repo.checkCategorySize(null, "ALL_SONGS")) {
                    Intent topIntent = new Intent(this, Activity_Songs_List_Allsongs.class);
                    topIntent.setAction("Top 20");
                    startActivity(topIntent);
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                } else {
                    showSnackBar("Library empty");
                }
                break;
            case "Favorites":
                if (repo.checkCategorySize(null, "FAVORITE")) {
                    Intent allSongsIntent = new Intent(this, Activity_Songs_List_Allsongs.class);
                    allSongsIntent.setAction("FAVORITE");
                    startActivity(allSongsIntent);
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                } else {
                    showSnackBar("Favorites empty");
                }
                break;
            case "Frequently listened":
                if (repo.checkFrequentList()) {
                    Intent frequentIntent = new Intent(this, Activity_Songs_List_Frequents.class);
                    frequentIntent.setAction("FREQUENTS");
                    startActivity(frequentIntent);
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                } else {
                    showSnackBar("No frequently listened tracks");
                }
                break;
            case "Recently added":
                if (repo.checkCategorySize(null, "ALL_SONGS")) {
                    Intent recentIntent = new Intent(this, Activity_Songs_List_Allsongs.class);
                    recentIntent.setAction("Recently added");
                    startActivity(recentIntent);
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                } else {
                    showSnackBar("Library empty");
                }
                break;
            case "Recently listened":
                if (repo.checkCategorySize(null, "ALL_SONGS")) {
                    Intent recentIntent = new Intent(this, Activity_Songs_List_Allsongs.class);
                    recentIntent.setAction("Recently listened");
                    startActivity(recentIntent);
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                } else {
                    showSnackBar("Recents list empty");
                }
                break;
        }
        // The drawer closes a second later in every case, including unknown labels and empty
        // lists.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                leftDrawerLayout.closeDrawer(Gravity.LEFT);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Writes the closing listening record first, because it needs stickyTask and the service
        // reference still set.
        updateMusicHours_OnExit();

        mediaControllerService.stopForeground(true);
        // The last current song id goes out with the widget message before the activity leaves the
        // default bus.
        EventBus.getDefault().post(new Events.WidgetBooleanMessage(false, getApplicationContext(), currSongId));
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(viewPager.getAdapter());

        // Unbinds only if onServiceConnected ran, since the flag is set only there.
        if (musicBound) {
            Log.e("++++++On Destroy++", "forcefully stopped");
            unbindService(mediaControllerServiceConnection);
            musicBound = false;
        }

        moveTaskToBack(true);
        super.onDestroy();
    }

    /**
     * Lets the user choose manual or advanced sleep, with advanced preselected.
     */
    private void sleepTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        builder.setTitle("SLEEP TIMER");
        CharSequence[] colors = {"Manual sleep timer", "Advanced sleep timer"};
        builder.setSingleChoiceItems(colors, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        String positiveText = "SELECT";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        if (lw.getCheckedItemPosition() > -1) {
                            switch (lw.getCheckedItemPosition()) {
                                case 0:
                                    manualTimerDialog();
                                    break;

                                case 1:
                                    intelligentTimerDialog();
                                    break;
                            }
                        }
                    }
                });
        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User cancelled the dialog
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Manual timer dial from 0 to 100 minutes, reopening at the running value. Dragging writes
     * sleepTime at once, even if the dialog is then cancelled; the label uses "minute" for 0 and 1
     * and "minutes" otherwise.
     */
    private void manualTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_timer, null);
        builder.setView(dialogView);
        final CircularSeekBar seekBar = (CircularSeekBar) dialogView.findViewById(R.id.dialogSeekBar);
        seekBar.setMax(100);
        final TextView statusText = (TextView) dialogView.findViewById(R.id.dialogText);

        if (isManualTimerRunning) {
            statusText.setText("Timer running");
            seekBar.setProgress(sleepTime);
        } else {
            statusText.setText("Set timer");
            seekBar.setProgress(0);
        }

        builder.setTitle("MANUAL SLEEP");
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }

            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                sleepTime = progress;
                if (sleepTime < 2) {
                    statusText.setText(sleepTime + " minute");
                } else {
                    statusText.setText(sleepTime + " minutes");
                }
            }
        });

        String positiveText = "START";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isManualTimerRunning = true;
                        YoYo.with(Techniques.Pulse)
                                .duration(500)
                                .playOn(findViewById(R.id.optionTimer));
                        // START sends the minutes in a SwitchManualTimerMessage; STOP sends -1 to
                        // cancel.
                        EventBus.getDefault().post(new Events.SwitchManualTimerMessage(sleepTime));
                    }
                });

        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });

        String neutralText = "STOP";
        builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (isManualTimerRunning) {
                            sleepTime = 0;
                            isManualTimerRunning = false;
                            YoYo.with(Techniques.Pulse)
                                    .duration(500)
                                    .playOn(findViewById(R.id.optionTimer));
                            EventBus.getDefault().post(new Events.SwitchManualTimerMessage(-1));
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts or stops the advanced sleep mode by posting SwitchIntelligentTimerMessage with true
     * or false and pulsing the timer icon.
     */
    private void intelligentTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        builder.setTitle("ADVANCED SLEEP");

        builder.setMessage("Artificial intelligence based sleep which closes player by itself when the listener is static for longer period of time");
        String positiveText = "START";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isIntelligentTimerRunning = true;
                        YoYo.with(Techniques.Pulse)
                                .duration(500)
                                .playOn(findViewById(R.id.optionTimer));
                        EventBus.getDefault().post(new Events.SwitchIntelligentTimerMessage(true));
                    }
                });

        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });

        String neutralText = "STOP";
        builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isIntelligentTimerRunning) {
                    isIntelligentTimerRunning = false;
                    YoYo.with(Techniques.Pulse)
                            .duration(500)
                            .playOn(findViewById(R.id.optionTimer));
                    EventBus.getDefault().post(new Events.SwitchIntelligentTimerMessage(false));
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown while a manual timer runs: STOP cancels it with -1, and RESET reopens the dial at the
     * current sleepTime.
     */
    private void manualTimerOnProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        builder.setTitle("SLEEP TIMER");

        builder.setMessage("Manual sleep timer is in progress");
        String positiveText = "STOP";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (isManualTimerRunning) {
                            sleepTime = 0;
                            isManualTimerRunning = false;
                            YoYo.with(Techniques.Pulse)
                                    .duration(500)
                                    .playOn(findViewById(R.id.optionTimer));
                            EventBus.getDefault().post(new Events.SwitchManualTimerMessage(-1));
                        }
                    }
                });

        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing
                    }
                });

        String neutralText = "RESET";
        builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                manualTimerDialog();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown while advanced sleep runs: STOP turns it off, and RESET reopens the start dialog.
     */
    private void intelligentTimerOnProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        builder.setTitle("SLEEP TIMER");

        builder.setMessage("Advanced sleep timer is in progress");
        String positiveText = "STOP";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (isIntelligentTimerRunning) {
                            isIntelligentTimerRunning = false;
                            YoYo.with(Techniques.Pulse)
                                    .duration(500)
                                    .playOn(findViewById(R.id.optionTimer));
                            EventBus.getDefault().post(new Events.SwitchIntelligentTimerMessage(false));
                        }
                    }
                });

        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing
                    }
                });

        String neutralText = "RESET";
        builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                intelligentTimerDialog();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Repeat modes by list index: 0 queue, 1 this song, 2 this song frequently, 3 none. The choice
     * is remembered for the next preselection.
     */
    private void repeatOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        builder.setTitle("REPEAT");
        CharSequence[] colors = {"Repeat all on queue", "Repeat this song", "Repeat this song frequently", "Repeat none"};

        builder.setSingleChoiceItems(colors, selectedRepeatMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        String positiveText = "SELECT";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        if (lw.getCheckedItemPosition() > -1) {
                            switch (lw.getCheckedItemPosition()) {
                                case 0:
                                    mediaControllerService.repeatAll();
                                    selectedRepeatMode = 0;
                                    showSnackBar("Queue will be repeated");
                                    break;

                                case 1:
                                    mediaControllerService.repeatThis();
                                    selectedRepeatMode = 1;
                                    showSnackBar("Track will be repeated");
                                    break;

                                case 2:
                                    mediaControllerService.repeatThisFreq();
                                    selectedRepeatMode = 2;
                                    showSnackBar("Track will be repeated frequently");
                                    break;

                                case 3:
                                    mediaControllerService.repeatNone();
                                    selectedRepeatMode = 3;
                                    showSnackBar("Playback will be stopped on this track completion");
                                    break;
                            }
                        }
                    }
                });
        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User cancelled the dialog
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * OK resets the service queue at once; SAVE AND CLEAR first saves the queue as a named
     * playlist with a shortcut, using the same blob format as the save button.
     */
    private void saveAndClearQueue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
        builder.setTitle("CLEAR QUEUE");
        builder.setMessage("Clear current queue and replace it with all songs?");
        String positiveText = "OK";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mediaControllerService.resetPlayerQueueOnClear();
                    }
                });
        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });

        String neutralText = "SAVE AND CLEAR";
        builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isSaveAndClear = true;
                final ArrayList<String> existingNames = repo.getPlaylistNames();
                repo.closeDB();

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.MyDialogTheme);
                View dialogView = getLayoutInflater().inflate(R.layout.playlist_layout, null);
                builder.setView(dialogView);
                final EditText editText = (EditText) dialogView.findViewById(R.id.playlist_title);
                builder.setTitle("SAVE AND CLEAR QUEUE");
                String positiveText = "DONE";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (!editText.getText().toString().equals("") && !existingNames.contains(editText.getText().toString())) {
                                    ArrayList<Integer> selectionItems = repo.getQueuedSongIdList();
                                    repo.closeDB();

                                    if (selectionItems.size() > 0) {
                                        showSnackBar("Playlist shortcut saved");
                                        String oldBlob = "";
                                        for (int i = 0; i < selectionItems.size(); i++) {
                                            oldBlob += "|" + String.valueOf(selectionItems.get(i)) + "|,";
                                        }
                                        Log.e("SAVING PLAYLIST", oldBlob);

                                        Model_Playlist playlist = new Model_Playlist();
                                        playlist.setPlaylistName(editText.getText().toString());
                                        playlist.setPlaylistBlob(oldBlob);
                                        repo.insertNewPlaylist(playlist);
                                        repo.closeDB();

                                        Model_Shortcut shortcut = new Model_Shortcut();
                                        shortcut.setShortcutName(editText.getText().toString());
                                        shortcut.setShortcutType("CATEGORY");
                                        shortcut.setShortcutCategoryType("USER");
                                        shortcut.setShortcutImageValue("" + String.valueOf(selectionItems.get(0)));
                                        Log.e("<<", shortcut.getShortcutName() + "  " + shortcut.getShortcutType() + "  "  + shortcut.getShortcutCategoryType());
                                        repo.insertShortcut(shortcut);
                                        repo.closeDB();
                                        Intent intent = new Intent(ActivityMain.this, Services_Media_Controller.class);
                                        intent.setAction("ADD_SHORTCUTS");
                                        startService(intent);

                                        // The queue is reset only after the playlist was saved, so
                                        // an invalid title or empty queue leaves it as it is.
                                        mediaControllerService.resetPlayerQueueOnClear();
                                    } else {
                                        showSnackBar("Queue list empty");
                                    }

                                } else {
                                    showSnackBar("Playlist title invalid");
                                }
                            }
                        });
                String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing.
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        builder.show();
    }

    /**
     * Routes every message through the snack bar view's click listener; see snackBarMessage.
     */
    private void showSnackBar(String message) {
        snackBarMessage = message;
        snackBarView.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ScreenStateMessage event) {
        // Screen events update the date line, and a true value also shows the lock overlay.
        // setMetaData runs after the overlay is visible because it fills the lock views only when
        // they show.
        if (event.isValue()) {
            long date = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            String dateString = sdf.format(date);
            lock_screen_date.setText(dateString);
            lock_screen_layout.setVisibility(View.VISIBLE);
            setMetaData(currSongId);

        } else {
            long date = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            String dateString = sdf.format(date);
            lock_screen_date.setText(dateString);
        }
    }

    /**
     * Adds or clears the show-over-lock and dismiss-keyguard window flags from the lock-screen
     * preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.LockScreenPreferenceMessage event) {
        if (event.isValue()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Gestures for the unlock view: onDown returns true so the detector keeps getting the rest of
     * the touch sequence.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap sends the app to the background and hides the overlay 2 s later, after
            // it is off screen.
            moveTaskToBack(true);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    lock_screen_layout.setVisibility(View.GONE);
                }
            }, 2000);

            return true;
        }
    }

    /**
     * Starts listening-time reporting: the first post comes after 100 ms, then every 5000 ms with
     * the start stamp and current stopwatch reading.
     */
    private void runTimerTask() {
        stickyHandler = new Handler();
        //Create a new timer
        stickTimer = new Timer();
        //Assign tasks
        stickyTask = new TimerTask() {
            @Override
            public void run() {
                stickyHandler.post(new Runnable() {
                    public void run() {
                        EventBus.getDefault().post(new Events.MusicHoursMessage(startCurrentDateAndTime, countUp));
                    }
                });
            }
        };
        stickTimer.schedule(stickyTask, 100, 5000);
    }

    /**
     * Records the session start under musicHours with an active flag and the literal "empty" in
     * the last two fields.
     */
    private void uploadMusicHour_CurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        startCurrentDateAndTime = sdf.format(new Date());

        FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                .child("musicHours")
                .setValue(new Social_Music_Hours(true, startCurrentDateAndTime,"empty","empty"));
    }

    /**
     * Stops the periodic reports and the sticky service, releases the service's Firebase
     * listeners, and writes OFFLINE only if the local availability is ONLINE. The final record
     * holds start and end stamps and the drawer's elapsed-time text.
     */
    private void updateMusicHours_OnExit() {
        stickyTask.cancel();
        stickyHandler.removeMessages(0);
        stopService(stickyService);
        mediaControllerService.removeFirebaseReferences();

        if (repo.getSocialPublicProfile().getAvailability().equals("ONLINE")) {
            FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                    .child("availability").setValue("OFFLINE");
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String endCurrentDateAndTime = sdf.format(new Date());

        FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                .child("musicHours")
                .setValue(new Social_Music_Hours(false, startCurrentDateAndTime, endCurrentDateAndTime, drawerMusicHours.getText().toString()));
    }

    /**
     * Downloads the profile picture off the main thread and updates the remote picture records
     * only if the download worked.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... arg0) {
            downloadBitmap();
            return null;
        }

        protected void onPostExecute(Void result) {
            if (isDownloadSuccessful)
                updateDefaultDisplayPicture();
        }

    }

    /**
     * A non-OK status clears the success flag; for status 400 and above getInputStream throws,
     * which lands in the catch. The connection is closed in every case.
     */
    private void downloadBitmap() {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) profilePictureUrl.openConnection();
            int statusCode = urlConnection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                isDownloadSuccessful = false;
            }

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                saveToInternalStorage(bitmap);
            }
        } catch (Exception e) {
            isDownloadSuccessful = false;
            Log.d("URL CONNECTION ERROR", e.toString());
            Log.e("Image Downloader", "Error downloading image from " + profilePictureUrl);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Names the file by the current time (yyyyMMddHHmmss), records that name in the local profile
     * before writing, and saves under the app's private bridaroUserDisplayPicture directory. PNG
     * is lossless, so the quality value 100 has no effect; the directory path is returned.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("bridaroUserDisplayPicture", Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName = sdf.format(new Date());
        repo.updateLocalPicture(fileName);
        repo.closeDB();

        File mypath = new File(directory, fileName + ".jpg");
        Log.e("path", "" + mypath);
        Log.e("path", "" + mypath);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Builds the large-picture address from the current access token's user id and writes the same
     * model, with a yyyyMMdd_HHmmss stamp, to both picture children of the user record.
     */
    private void updateDefaultDisplayPicture() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        final String endCurrentDateAndTime = sdf.format(new Date());

        String url = "https://graph.facebook.com/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture?type=large";
        Social_Profile_Picture pictureModel = new Social_Profile_Picture(endCurrentDateAndTime, url);

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId());
        ref.child("userProfilePicture").setValue(pictureModel);
        ref.child("compressedProfilePicture").setValue(pictureModel);
    }

    /**
     * Writes each bitmap in the list to the private imageDir as <index>.jpg, so a later run
     * overwrites files with the same index.
     */
    private class SaveImageToDirectory extends AsyncTask<ArrayList<Bitmap>, Integer, String> {
        @Override
        protected String doInBackground(ArrayList<Bitmap>... songPaths) {
            for (int i = 0; i < songPaths[0].size(); i++) {

                Bitmap bitmapImage = songPaths[0].get(i);
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File mypath = new File(directory, i + ".jpg");
                Log.e("Saved directory", "" + mypath);

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mypath);
                    // Use the compress method on the BitMap object to write image to the OutputStream

                    bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NewUpdateMessage event) {
        // Shows and flashes the update badge when the flag is true and removes it from the layout
        // when false.
        if (event.isValue()) {
            newUpdate.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Flash)
                    .playOn(newUpdate);
        } else {
            newUpdate.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NewChatMessage event) {
        // Same show-or-hide handling for the chat badge.
        if (event.isValue()) {
            newMessage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Flash)
                    .playOn(newMessage);
        } else {
            newMessage.setVisibility(View.GONE);
        }
    }
}
