package com.bridaro.social.music;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the prepared, completion and error listener in initPlayer, so every
 * MediaPlayer callback for the current track comes back to this instance.
 */
public class Services_Media_Controller extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    //----------------------------------------------------------------------------------------------
    private static final int NOTIFY_ID = 372;
    /**
     * Three separate ids keep the media controls (NOTIFY_ID), the album cover progress bar
     * (imageNotificationID) and the chat alert (NOTIFICATION_ID) as independent notifications, so
     * posting one never replaces another.
     */
    private static final int imageNotificationID = 172;
    private static final int NOTIFICATION_ID = 371;

    /**
     * LOG_TAG is used for the binding lifecycle logs, TAG for player and audio focus logs.
     */
    private static String LOG_TAG = "BoundService";
    private static String TAG = "<<ThunderBox Player>>";

    //----------------------------------------------------------------------------------------------
    private final IBinder mBinder = new LocalBinder();

    //----------------------------------------------------------------------------------------------
    private MediaPlayer mediaPlayer = null;
    /**
     * Both effects attach to the player's audio session id, so they can only be created after
     * initPlayer has made mediaPlayer; they stay null until prepareEqualizerIfExists or an
     * equalizer command builds them.
     */
    private Equalizer equalizer = null; // Default Android Equalizer
    private BassBoost bassBoost = null; // Default Android Bassboost
    /**
     * manualHandler holds the pending manual sleep timer and advancedHandler the pending step of
     * the screen-aware timer; each is set to null when its timer is switched off so a new one can
     * be created.
     */
    private Handler manualHandler;
    private Handler advancedHandler;
    /**
     * Intent for MessageStickyService, kept so the same intent started in onCreate is at hand
     * later.
     */
    private Intent stickyService;

    //----------------------------------------------------------------------------------------------
    private RemoteViews expandedView, collapsedView;
    private Notification notification, imageNotification;
    private NotificationManager mNotifyManager, imageNotificationManager;
    private Notification.Builder imageNotificationBuilder;
    /**
     * The progress thread running the runnable field; terminateThread interrupts it and sets this
     * back to null, and playSong and playChunk create a new one.
     */
    private Thread thread = null;
    /**
     * Volatile because terminate writes it on the main thread while the progress thread reads it
     * at the top of each loop pass.
     */
    private volatile boolean running = true;

    //----------------------------------------------------------------------------------------------
    private ArrayList<Integer> allSongIdList = new ArrayList<>();
    /**
     * songIdList is the live play queue of song ids and playingIndex is a position in it;
     * allSongIdList is the full library list loaded once in onCreate and reused by
     * resetFastPlaylist.
     */
    private ArrayList<Integer> songIdList = new ArrayList<>();
    /**
     * Mirrors the songId values currently stored under frequentsList in Firebase; the value
     * listener replaces it on every change and compareDbIdsWithFetchedIds reads it to find stale
     * entries.
     */
    private ArrayList<String> fetchedFrequentSongIds = new ArrayList<>();
    /**
     * Previous and current keys of conversations whose delivery status is NEW;
     * checkMultipleNewMessages compares the two to decide whether to alert again.
     */
    private ArrayList<String> backupNewMessages = new ArrayList<>();
    private ArrayList<String> multipleNewMessages = new ArrayList<>();
    private ArrayList<String> backupNewUpdates = new ArrayList<>();
    private ArrayList<String> newUpdates = new ArrayList<>();


    //----------------------------------------------------------------------------------------------
    private int songId, songIndex;
    /**
     * Player position and duration in milliseconds, written by the progress thread on each pass.
     */
    private int maxDur, curPos;
    /**
     * A position in songIdList, unlike songIndex and songId which hold song ids; next and previous
     * step this value and wrap at the ends of the queue.
     */
    private int playingIndex;
    /**
     * Counts the tracks played since the repeat-with-frequency track last played; freqCounter()
     * compares it with the stored repeat frequency and resets it to 0 after the repeat.
     */
    private int freqCounter;
    private int maxProgressSize;
    private int tempPlayingIndex;
    /**
     * Queue position of the track picked by repeatThisFreq, replayed each time freqCounter reaches
     * the stored frequency.
     */
    private int repeatFreqPlayingIndex;
    /**
     * 0 after a previous step, 1 after a next step, -1 before either; dequeueSongOnError steps
     * back again only when it is 0, so a corrupted track is skipped in the direction the user was
     * moving.
     */
    private int pressedSongDirection = -1;
    /**
     * Copied from the equalizer's band level range in millibels by the initialise and range
     * commands; the bass and treble formulas scale strength percentages into this range.
     */
    private int minLevel, maxLevel;

    //----------------------------------------------------------------------------------------------
    private Song_Repo_Helper repo;
    /**
     * Built with the service as context when the instance is created; supplies each track's cover
     * image and the fallback poster image.
     */
    private MetaData metaData = new MetaData(this);
    /**
     * Player settings cached by playSong and pauseSong for their fade durations.
     */
    private Model_Settings playerSettings;

    //----------------------------------------------------------------------------------------------
    private int vibrantColor;
    /**
     * songPathStr is the path loaded by getCurrentSongDetails; songPath is the copy returned by
     * the next and previous path methods.
     */
    private String songPathStr, songPath;
    private String songTitle, songSubTitle, songDuration;
    /**
     * Either the track's own cover or the fallback poster; createRemoteView shows it as the
     * notification icon and, when it is the track's own cover, as the background too.
     */
    private Bitmap songImage;

    //----------------------------------------------------------------------------------------------
    private boolean repeatThisOn = false,
            repeatAll = true,
            repeatNone = false,
            repeatThisFreqOn = false;


    /**
     * True only while the cover storing AsyncTask runs, between onPreExecute and onPostExecute.
     */
    private boolean savingImages = false;
    /**
     * Lets playShortcuts act at most once per second; it is set back to true by a handler one
     * second after each accepted call.
     */
    private boolean isShortcutReady = true;
    /**
     * Set by the first playSong and never cleared in this class; audio focus and headset handling
     * and releaseMediaPlayer do nothing until it is true.
     */
    private boolean isPlaybackStarted;
    /**
     * Set when a client obtains the service through LocalBinder and cleared by both close methods;
     * when true, notification actions are forwarded to the views instead of being handled here.
     */
    private boolean isApplicationOpened;

    //----------------------------------------------------------------------------------------------
    private AudioManager audioManager;
    /**
     * Receives headset plug and screen on and off broadcasts for the whole service lifetime, from
     * onCreate to onDestroy.
     */
    private MusicIntentReceiver myReceiver;

    //----------------------------------------------------------------------------------------------

    private long intelligentDelay;
    /**
     * Exists only while the screen-aware sleep timer is on; it marks the device as disturbed on
     * screen on and restarts the timer with the full delay on screen off.
     */
    private BroadcastReceiver mPowerKeyReceiver = null;
    /**
     * isIntelligentTimerRunning is checked again inside each delayed step, so switching the timer
     * off stops the cycle even if a step is already queued.
     */
    private boolean isIntelligentTimerRunning;
    private boolean isManualTimerRunning;
    /**
     * Set by the screen-on broadcast during a timer cycle; a cycle that ends with this true
     * restarts without lowering the volume.
     */
    private boolean isDeviceDisturbed;

    //----------------------------------------------------------------------------------------------
    private int iVolume;
    /**
     * iVolume is a 0 to 100 fade step counter; updateVolume clamps it to these bounds and maps it
     * to the player's 0 to 1 float volume.
     */
    private static final int INT_VOLUME_MAX = 100;
    private static final int INT_VOLUME_MIN = 0;
    private static final float FLOAT_VOLUME_MAX = 1;
    private static final float FLOAT_VOLUME_MIN = 0;
    /**
     * True while playback is meant to run, set by playSong, and false once a pause was asked;
     * createRemoteView shows the pause icon when it is true, and a finished fade-out pauses the
     * player only when it is false.
     */
    private boolean pause;
    /**
     * Last formatted position and duration in mm:ss form, both starting at 00:00.
     */
    private String curPositionStr = "00:00";
    private String maxPositionStr = "00:00";

    //----------------------------------------------------------------------------------------------
    final int HOUR = 3600000;                             // 60*1000*60
    /**
     * Durations in milliseconds used for mm:ss formatting and for converting minute settings; for
     * example 5 minutes times MINUTE is 300000 ms.
     */
    final int MINUTE = 60000;                             // 60*1000
    final int SECOND = 1000;

    //----------------------------------------------------------------------------------------------
    @Override
    public IBinder onBind(Intent intent) {
        // The returned binder's getService marks the application as opened, which changes how
        // notification and widget actions are routed.
        Log.v(LOG_TAG, "in onBind");
        return mBinder;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onRebind(Intent intent) {
        Log.v(LOG_TAG, "in onRebind");
        super.onRebind(intent);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding tears down playback: the media notification is removed, the progress thread
        // stopped, and the player stopped, released and set to null so the next prepareMediaPlayer
        // builds a new one.
        Log.v(LOG_TAG, "in onUnbind");
        //Closing notification on unbinding
        if (mNotifyManager != null)
            mNotifyManager.cancel(NOTIFY_ID);
        //Releasing mediaplayer when unbinded
        terminateThread();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Returning false tells the system not to call onRebind for later clients; they go through
        // onBind again.
        return false;
    }

    //--------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        // The order matters: repo must exist before the user id is read, myUserId must be set
        // before the Firebase listener uses it as a key, and initPlayer must run before
        // prepareEqualizerIfExists reads the player's audio session id.
        super.onCreate();
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        GlobalBus.getBus().register(this);
        myReceiver = new MusicIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(myReceiver, filter);
        repo = new Song_Repo_Helper(getApplicationContext());
        // The local public profile supplies the user id that names this user's node under
        // all_users in Firebase.
        myUserId = repo.getSocialPublicProfile().getUserId();
        repo.closeDB();
        allSongIdList = repo.getMultipleSongIdList();
        // Creates the MediaPlayer here so the stored equalizer can attach to its session right
        // away.
        initPlayer();
        // Restores the saved equalizer only when its stored enabled flag is Y.
        prepareEqualizerIfExists();
        // Starts the live listener that keeps fetchedFrequentSongIds in step with Firebase.
        getFrequentModelsFromFirebase();
        stickyService = new Intent(this, MessageStickyService.class);
        // Starts the companion MessageStickyService as its own started service.
        startService(stickyService);
        Log.e(">>>>>>SERVICE", "CREATED<<<<<<<");
    }

    /**
     * Created by runForeGroundTask and cancelled by both close methods, which stops the
     * availability sync.
     */
    private Timer foregroundTimer;

    /**
     * Every second, compares whether this app's process is in the foreground with the stored
     * availability and, when they disagree, writes the new state to Firebase and to the local
     * repository; DO_NOT_DISTURB is never overwritten.
     */
    private void runForeGroundTask() {
        //Checks every second whether the app is in the foreground and syncs the availability
        foregroundTimer = new Timer();
        // One tick per second; the first tick comes after the 10 ms delay set below.
        long period = SECOND;
        Handler mHandler = new Handler();

        final Runnable mUpdateResults = new Runnable() {
            public void run() {
                try {
                    String availability = repo.getSocialPublicProfile().getAvailability();
                    // ForegroundCheckTask runs on the AsyncTask executor, and get blocks this
                    // timer thread until its answer arrives.
                    boolean foreground = new ForegroundCheckTask().execute(getApplicationContext()).get();
                    if (foreground) {
                        // Goes ONLINE only when the stored state is OFFLINE, so a user set to
                        // DO_NOT_DISTURB or already ONLINE is left alone.
                        if (!(availability.equals("DO_NOT_DISTURB")) && (availability.equals("OFFLINE"))) {
                            FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("availability").setValue("ONLINE");
                            repo.updateLocalAvailability("ONLINE");
                            repo.closeDB();
                        }
                    } else {
                        // Goes OFFLINE from any state except DO_NOT_DISTURB and OFFLINE, so the
                        // write happens once per change rather than every second.
                        if (!(availability.equals("DO_NOT_DISTURB")) && !(availability.equals("OFFLINE"))) {
                            FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("availability").setValue("OFFLINE");
                            repo.updateLocalAvailability("OFFLINE");
                            repo.closeDB();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, such as a profile without availability, is printed and the next
                    // tick simply tries again.
                    ex.printStackTrace();
                }
            }
        };
        // First run 10 ms after scheduling; scheduleAtFixedRate then keeps ticks one period apart
        // measured from the start, not from the end of each run.
        int delay = 10;

        // This second Timer replaces the one created at the top of the method and is the one the
        // tick runs on.
        foregroundTimer = new Timer();
        foregroundTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                mUpdateResults.run();
            }
        }, delay, period);
    }

    //----------------------------------------------------------------------------------------------
    private void prepareEqualizerIfExists() {
        // Restores the equalizer the user left enabled: it reads the stored model, applies each
        // stored band level and bass strength to new effects on the player's session, and marks
        // the equalizer as initialized so the equalizer screen later receives stored seek values.
        Model_Current_Equalizer model = repo.getCurrentEqualizer();
        // Any value other than Y leaves both effects null until an equalizer command creates them.
        if (model.getEnabled().equals("Y")) {
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            equalizer.setEnabled(true);
            // Band levels are stored as text such as ,|300|,,|-150|, which parses to 300 and -150;
            // the list needs at least one entry per band, or get throws for the missing index.
            ArrayList<Short> bandLevels = getStoredBandValues(model.getBandLevels());
            for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                equalizer.setBandLevel(i, bandLevels.get(i));
            }
            // Full send level for auxiliary effects on this player.
            mediaPlayer.setAuxEffectSendLevel(1.0f);

            bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            bassBoost.setEnabled(true);
            // Strength is stored as text and parsed to a short; BassBoost accepts strengths from 0
            // to 1000.
            bassBoost.setStrength(Short.parseShort(model.getBassStrength()));
            // Makes initialiseBasicEQAndGetNumberOfBands send the stored seek positions instead of
            // live levels on its first call.
            isEqAlreadyInitialized = true;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Reacts to audio focus changes from other players
    //----------------------------------------------------------------------------------------------

    private AudioManager.OnAudioFocusChangeListener afListener = new AudioManager.OnAudioFocusChangeListener() {
        // Changes arriving before the first playSong are ignored because isPlaybackStarted is
        // still false.
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (isPlaybackStarted) {
                switch (focusChange) {

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Lower the volume
                        Log.e(TAG, "AUDIO_FOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        Model_Settings temp = repo.getPlayerSettings();
                        repo.closeDB();
                        // Setting 0 fades to silence over 1000 ms while keeping the track running
                        // and records the ducking; any other value asks the views to pause.
                        if (temp.getAudioFocusLossTemp() == 0) {
                            isDucking = true;
                            pauseFadeOut(1000);
                            Log.e("start", "fade");
                        } else {
                            sendNotificationPause();
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // Pause playback
                        Log.e(TAG, "AUDIO_FOCUS_LOSS_TRANSIENT");
                        // Marks the loss as temporary so pauseSong keeps the focus request
                        // registered and a later AUDIOFOCUS_GAIN can still reach this listener.
                        isAudioLossTransient = true;
                        sendNotificationPause();
                        break;

                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Resume playback
                        Log.e(TAG, "AUDIO_FOCUS_GAIN");
                        // After ducking the volume is faded back up over one second; after a pause
                        // the views are asked to continue instead.
                        if (isDucking) {
                            playFadeIn(1000);
                            Log.e("stop", "fade");
                            isDucking = false;
                            isAudioLossTransient = false;
                        } else {
                            sendContinuePlayback();
                            isAudioLossTransient = false;
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Stop playback
                        Log.e(TAG, "AUDIO_FOCUS_LOSS");
                        Model_Settings model = repo.getPlayerSettings();
                        repo.closeDB();
                        // On permanent loss, playback pauses only when the AudioFocusLoss setting
                        // is 0; otherwise it keeps playing.
                        if (model.getAudioFocusLoss() == 0) {
                            sendNotificationPause();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Written by the focus listener and read by pauseSong and pauseSongIrrespectiveOfSettings to
     * decide whether to keep or abandon audio focus.
     */
    private boolean isAudioLossTransient = false, isDucking = false;
    /**
     * Firebase key of this user under all_users, read once in onCreate.
     */
    private String myUserId;

    //----------------------------------------------------------------------------------------------
    private boolean requestAudioFocus() {
        // Asks for long-term music focus with afListener as callback; the result is logged, and
        // playSong does not check the return value.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(afListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.e("AudioFocus", "Audio focus received");
            return true;
        } else {
            Log.e("AudioFocus", "Audio focus NOT received");
            return false;
        }
    }

    //----------------------------------------------------------------------------------------------
    void releaseAudioFocus() {
        // Abandons focus for the same listener object, which is how the system matches it with the
        // earlier request.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(afListener);
    }

    //----------------------------------------------------------------------------------------------
    public void prepareQueuedSongsList() {
        // Rebuilds the notification, reloads the queue from the repository and tells the views
        // which ids it holds.
        setNotification();
        songIdList = repo.getQueuedSongIdList();
        repo.closeDB();
        EventBus.getDefault().post(new Events.QueueRetainedMessage(songIdList));
    }

    //----------------------------------------------------------------------------------------------
    private void getCurrentSongDetails(int index) {
        // Takes a song id, not a queue position, and loads that song's id, path, titles, duration,
        // cover and colour into fields that createRemoteView and prepareMediaPlayer read later.
        Model_Metadata songEntity = repo.getSingleSongEntity(index);
        songId = songEntity.getSongId();
        songPathStr = songEntity.getSongPath();
        songTitle = songEntity.getSongTitle();
        songSubTitle = songEntity.getSongSubTitle();
        songDuration = songEntity.getDuration();
        // An empty subtitle is shown as Unknown artists in the notification.
        if (songSubTitle.equals("")) {
            songSubTitle = "Unknown artists";
        }

        // A missing cover falls back to the poster image and sets isSongImageNull, so the
        // notification background is left empty instead of showing the poster.
        songImage = metaData.getUnScaledImage(songPathStr);
        if (songImage == null) {
            isSongImageNull = true;
            songImage = metaData.getNotificationPosterImage();
        } else {
            isSongImageNull = false;
        }
        vibrantColor = songEntity.getVibrantColor();
        repo.closeDB();
    }

    //----------------------------------------------------------------------------------------------
    // Creates the player on first use, otherwise resets the existing one
    //----------------------------------------------------------------------------------------------
    private void initPlayer() {
        // On first use builds and configures the player; on later calls only resets it to the idle
        // state so setDataSource can be called again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            //set client configuration for mediaPlayer
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            // The player reports prepared, completion and error events back to this service.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            //Set volume to maximum
            mediaPlayer.setVolume(1.0f, 1.0f);
        } else {
            try {
                // reset from an unexpected state throws IllegalStateException, which is logged and
                // ignored.
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                Log.e("Illegal state", "exception");
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Returns song path corresponding to passed in value
    //----------------------------------------------------------------------------------------------
    private String getNextSongPath() {
        // Steps forward and wraps to the start: with 3 queued ids and playingIndex 2 the next
        // index is 0; an empty queue is refilled with every song by resetQueue instead.
        if (songIdList.size() != 0) {
            if (playingIndex < songIdList.size() - 1) {
                playingIndex++;
            } else {
                playingIndex = 0;
            }
            songIndex = songIdList.get(playingIndex);
            getCurrentSongDetails(songIndex); // Sets through global variable.
            songPath = songPathStr;
            Log.e("----PlayingIndex----", "" + playingIndex);
            Log.e("----SongIndex----", "" + songIndex);
            Log.e("----SongPath----", songPath);

        } else {
            resetQueue();
        }
        return songPath;
    }

    //----------------------------------------------------------------------------------------------
    // Returns song path corresponding to passed in value
    //----------------------------------------------------------------------------------------------
    private String getPreviousSongPath() {
        if (songIdList.size() != 0) {
            // Clamps an index left past the end by a shrunken queue: playingIndex 4 in a 2-item
            // queue becomes 1, then the step below makes it 0.
            if (playingIndex > songIdList.size() - 1) {
                playingIndex = songIdList.size() - 1;
            }
            // At the first track, previous wraps to the last one.
            if (playingIndex > 0) {
                playingIndex--;
            } else {
                playingIndex = songIdList.size() - 1;
            }
            songIndex = songIdList.get(playingIndex);
            getCurrentSongDetails(songIndex);
            songPath = songPathStr;
            Log.e("----PlayingIndex----", "" + playingIndex);
            Log.e("----SongIndex----", "" + songIndex);
            Log.e("----SongPath----", songPath);

        } else {
            resetQueue();
        }
        return songPath;
    }

    //----------------------------------------------------------------------------------------------
    private void resetQueue() {
        // Refills the stored queue with the whole library, reloads it, starts at position 0 and
        // tells the views the queue was replaced; get(0) throws if the library is empty.
        repo.addAllSongsToQueue();
        repo.closeDB();
        songIdList = repo.getQueuedSongIdList();
        repo.closeDB();
        playingIndex = 0;
        // Position 0 of the refilled queue is played next.
        songIndex = songIdList.get(playingIndex);
        getCurrentSongDetails(songIndex);
        songPath = songPathStr;
        Log.e("----PlayingIndex----", "" + playingIndex);
        Log.e("----SongIndex----", "" + songIndex);
        Log.e("----SongPath----", songPath);
        EventBus.getDefault().post(new Events.SnackBarMessage("Queue replaced"));
        EventBus.getDefault().post(new Events.QueueModifiedMessage(true));
        repeatAllIntent();
    }

    //----------------------------------------------------------------------------------------------
    private void resetPlayerQueue() {
        // Same refill as resetQueue, but also restarts the player on the first track and asks the
        // views to continue; it sends no snackbar.
        repo.addAllSongsToQueue();
        repo.closeDB();
        songIdList = repo.getQueuedSongIdList();
        repo.closeDB();
        playingIndex = 0;
        songIndex = songIdList.get(playingIndex);
        getCurrentSongDetails(songIndex);
        songPath = songPathStr;
        Log.e("----PlayingIndex----", "" + playingIndex);
        Log.e("----SongIndex----", "" + songIndex);
        Log.e("----SongPath----", songPath);
        repeatAllIntent();
        terminateThread();
        releaseMediaPlayer();
        initPlayer();
        prepareMediaPlayer(songPath);
        continuePlaying();
        EventBus.getDefault().post(new Events.QueueRetainedMessage(songIdList));
    }

    //----------------------------------------------------------------------------------------------
    public void resetPlayerQueueOnClear() {
        // Public form of resetPlayerQueue, with the same refill and restart steps.
        repo.addAllSongsToQueue();
        repo.closeDB();
        songIdList = repo.getQueuedSongIdList();
        repo.closeDB();
        playingIndex = 0;
        songIndex = songIdList.get(playingIndex);
        getCurrentSongDetails(songIndex);
        songPath = songPathStr;
        Log.e("----PlayingIndex----", "" + playingIndex);
        Log.e("----SongIndex----", "" + songIndex);
        Log.e("----SongPath----", songPath);
        repeatAllIntent();
        terminateThread();
        releaseMediaPlayer();
        initPlayer();
        prepareMediaPlayer(songPath);
        continuePlaying();
        EventBus.getDefault().post(new Events.QueueRetainedMessage(songIdList));
    }

    //----------------------------------------------------------------------------------------------
    public void preparePrevious() {
        // Loads the previous track; when the NextPrevious setting is 0 the views are told to wait
        // and pause, otherwise they are asked to continue.
        pressedSongDirection = 0;
        terminateThread();
        releaseMediaPlayer();
        initPlayer();
        prepareMediaPlayer(getPreviousSongPath());
        // Reads the setting without calling closeDB afterwards.
        if (repo.getPlayerSettings().getNextPrevious() == 0) {
            EventBus.getDefault().post(new Events.WaitPlayMessage(true));
            sendNotificationPause();
        } else {
            continuePlaying();
        }
    }

    //----------------------------------------------------------------------------------------------
    public void prepareNext() {
        // A manual next first turns single-track repeat and repeat-none back into repeat all, so
        // the user leaves the current track.
        pressedSongDirection = 1;
        terminateThread();
        releaseMediaPlayer();
        initPlayer();

        // Both branches call repeatAllIntent, which also updates the repeat button in the views.
        if (repeatThisOn) {
            repeatAll = true;
            repeatThisOn = false;
            repeatAllIntent();
        }
        if (repeatNone) {
            repeatNone = false;
            repeatAll = true;
            repeatAllIntent();
        }
        // In repeat-with-frequency mode freqCounter prepares the next or the repeated track
        // itself, and repeatAll is false so the branch below loads nothing more.
        if (repeatThisFreqOn) {
            freqCounter();
        }
        // In repeat-all mode the next queued track is loaded, wrapping at the end.
        if (repeatAll) {
            prepareMediaPlayer(getNextSongPath());
        }
        // The same NextPrevious setting decides, as in preparePrevious, whether to wait or to
        // continue.
        if (repo.getPlayerSettings().getNextPrevious() == 0) {
            EventBus.getDefault().post(new Events.WaitPlayMessage(true));
            sendNotificationPause();
        } else {
            continuePlaying();
        }
    }

    //----------------------------------------------------------------------------------------------
    public void preparePreviousIrrespectiveOfSettings() {
        // Previous step that ignores the NextPrevious setting: it always asks the views to
        // continue and to scroll to the new position.
        pressedSongDirection = 0;
        terminateThread();
        releaseMediaPlayer();
        initPlayer();
        prepareMediaPlayer(getPreviousSongPath());
        continuePlaying();
        EventBus.getDefault().post(new Events.SwipeToPositionMessage(true));
    }

    //----------------------------------------------------------------------------------------------
    public void prepareNextIrrespectiveOfSettings() {
        // Next step that ignores both the setting and the repeat modes; completion, widget and
        // queue edits use it.
        pressedSongDirection = 1;
        terminateThread();
        releaseMediaPlayer();
        initPlayer();

        prepareMediaPlayer(getNextSongPath());

        continuePlaying();
        EventBus.getDefault().post(new Events.SwipeToPositionMessage(true));
    }

    //----------------------------------------------------------------------------------------------
    private void freqCounter() {
        // Implements repeat-with-frequency: while fewer than the stored frequency of other tracks
        // have played it advances normally and counts; when the count matches it replays the
        // remembered track and resets the count.
        Model_Settings model = repo.getPlayerSettings();
        repo.closeDB();

        // Example with frequency 2 and the repeat track at position 3: calls play position 4
        // (count 1), then 5 (count 2), then the third call finds 2 equal to 2 and replays position
        // 3.
        if (model.getRepeatFrequency() != freqCounter) {
            Log.e(">>>>>FREQ", "COUNTER<<<<");
            Log.e("FREQ=" + model.getRepeatFrequency(), "" + freqCounter);
            Log.e("FREQ=" + model.getRepeatFrequency(), "" + freqCounter);
            Log.e("FREQ=" + model.getRepeatFrequency(), "" + freqCounter);
            Log.e(">>>>>FREQ", "COUNTER<<<<");
            freqCounter++;
            prepareMediaPlayer(getNextSongPath());
        } else {
            // Remembers the current position so the queue can continue from there after the
            // replay.
            tempPlayingIndex = playingIndex;
            songIndex = songIdList.get(repeatFreqPlayingIndex);
            getCurrentSongDetails(songIndex);
            songPath = songPathStr;
            mediaPlayer.reset();
            prepareMediaPlayer(songPath);
            // If the repeated track sits right after the current one, the position moves past it
            // so it is not played twice in a row.
            if (repeatFreqPlayingIndex == (tempPlayingIndex + 1)) {
                playingIndex = tempPlayingIndex + 1;
            } else {
                // When the current position was the last in the queue, playingIndex becomes 0;
                // otherwise it stays where it was.
                if ((tempPlayingIndex + 1) == songIdList.size()) {
                    playingIndex = 0;
                } else {
                    playingIndex = tempPlayingIndex;
                }
            }
            // Starts counting again for the next repeat.
            freqCounter = 0;
        }
        continuePlaying();
        EventBus.getDefault().post(new Events.SwipeToPositionMessage(true));
    }

    //----------------------------------------------------------------------------------------------
    private void continuePlaying() {
        // Only posts ContinuePlayMessage; starting the player is left to whoever handles that
        // event or to a later playSong call.
        sendContinuePlayback();
    }

    //----------------------------------------------------------------------------------------------
    private void prepareMediaPlayer(String filePath) {
        // Loads a file path into the player with a blocking prepare, creating the player first if
        // onUnbind released it; on success it tells the views the new song id and refreshes the
        // notification and the widget.
        try {
            if (mediaPlayer == null) {
                initPlayer();
            }
            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
            metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Cleared before loading so the progress thread and position messages ignore the
            // player until onPrepared sets it again.
            isPlayerReady = false;
            mediaPlayer.setDataSource(filePath);
            // Synchronous prepare; it returns only when the file is ready to play or throws.
            mediaPlayer.prepare();

            // Runs only after a successful prepare, so views and widget never show a track that
            // failed to load.
            sendCurrentSongId(songIndex);
            createRemoteView();
            EventBus.getDefault().post(new Events.WidgetPrepareMessage(songIndex, getApplicationContext()));
        } catch (IllegalStateException isEx) {
            Log.d(TAG, "The mediaplayer is in an illegal state", isEx);
        } catch (IllegalArgumentException illArgEx) {
            Log.d(TAG, "The mediaplayer is in an illegal argu", illArgEx);
        } catch (IOException IOExcept) {
            // A missing or unreadable file shows a short toast and keeps the current queue as is.
            Toast.makeText(this, "mp3 not found", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "This song file [] does not exist", IOExcept);
        } catch (RuntimeException e) {
            // Any other runtime failure while loading removes the track as corrupted through
            // dequeueSongOnError.
            dequeueSongOnError();
        }
    }

    //----------------------------------------------------------------------------------------------
    private void dequeueSongOnError() {
        // Removes the failed track from the stored queue and the bin, merges the queue again, and
        // if the user was going backwards steps back once more.
        EventBus.getDefault().post(new Events.SnackBarMessage("Corrupted audio skipped"));
        // Uses songId, the id loaded by getCurrentSongDetails for the failed track.
        repo.removeFromQueue(songId);
        repo.deleteFromBin(songId);
        repo.closeDB();
        queueRetained();
        // queueRetained already moves forward when the current song vanished, so only the backward
        // case needs an extra step here.
        if (pressedSongDirection == 0) {
            preparePreviousIrrespectiveOfSettings();
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onPrepared(MediaPlayer mp) {
        //After the media player is prepared set the max progress to seek bar
        if (mp != null) {
            // Sends the formatted duration and the duration in milliseconds, then marks the player
            // ready so progress reporting starts.
            sendMaxDurationInfo();
            sendMaxBarPosition();
            isPlayerReady = true;
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, an alarm restarts this service one second later through
        // a one-shot PendingIntent.
        Intent restartServiceTask = new Intent(getApplicationContext(), this.getClass());
        restartServiceTask.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets the PendingIntent fire once only; each task removal builds a new one.
        PendingIntent restartPendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceTask, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager myAlarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        myAlarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + SECOND,
                restartPendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    //----------------------------------------------------------------------------------------------
    public void playSong() {
        // Starts playback: takes audio focus, sets pause so the notification shows the pause
        // button, fades in over the stored duration, restarts the progress thread and tells the
        // widget it is playing.
        isPlaybackStarted = true;
        requestAudioFocus();
        pause = true;
        createRemoteView();
        playerSettings = repo.getPlayerSettings();
        repo.closeDB();
        playFadeIn(playerSettings.getFadeInDuration());
        terminateThread();
        // running must be set back to true after terminateThread cleared it, or the new thread's
        // loop would end on its first check.
        running = true;
        thread = null;
        // Each call starts a fresh progress thread on the shared runnable.
        thread = new Thread(runnable);
        thread.start();
        EventBus.getDefault().post(new Events.WidgetBooleanMessage(true, getApplicationContext(),
                songIndex));
    }

    /**
     * Pauses through a fade-out of the stored length; pause is cleared before the fade so the fade
     * task pauses the player when it reaches silence.
     */
    public void pauseSong() {
        // During a transient focus loss focus is kept, so the later gain can resume playback;
        // otherwise focus is abandoned.
        if (isAudioLossTransient) {
            pause = false;
            createRemoteView();
            playerSettings = repo.getPlayerSettings();
            pauseFadeOut(playerSettings.getFadeOutDuration());
            repo.closeDB();
        } else {
            releaseAudioFocus();
            pause = false;
            createRemoteView();
            playerSettings = repo.getPlayerSettings();
            pauseFadeOut(playerSettings.getFadeOutDuration());
            repo.closeDB();
        }
        EventBus.getDefault().post(new Events.WidgetBooleanMessage(false, getApplicationContext(),
                songIndex));

    }

    /**
     * Same as pauseSong with a fixed 100 ms fade, which is 1 ms per volume step, and without
     * touching the notification or the widget.
     */
    public void pauseSongIrrespectiveOfSettings() {
        if (isAudioLossTransient) {
            pause = false;
            pauseFadeOut(100);
        } else {
            releaseAudioFocus();
            pause = false;
            pauseFadeOut(100);
        }
    }

    //----------------------------------------------------------------------------------------------
    public void shuffleOn() {
        // Shuffles the queue in memory with a time-based seed and plays from its first track; the
        // stored queue order is not written here.
        if (!isPlaybackStarted) {
            songIdList = repo.getQueuedSongIdList();
            repo.closeDB();
        }

        // The queue is reloaded from the repository before shuffling when nothing has played yet
        // or an open-with activity is active.
        if (isActivityOpened) {
            songIdList = repo.getQueuedSongIdList();
            repo.closeDB();
        }
        long seed = System.nanoTime();
        // Collections.shuffle reorders the list in place, so any other reference to the same list
        // sees the new order too.
        Collections.shuffle(songIdList, new Random(seed));
        songIndex = songIdList.get(0);
        playingIndex = 0;

        releaseMediaPlayer();
        initPlayer();
        getCurrentSongDetails(songIdList.get(0));
        prepareMediaPlayer(songPathStr);
        continuePlaying();
        EventBus.getDefault().post(new Events.QueueRetainedMessage(songIdList));
        repeatAllIntent();
    }

    //----------------------------------------------------------------------------------------------
    public void shuffleOnWithPause() {
        // Same shuffle as shuffleOn but only loads the first track, without asking the views to
        // continue.
        if (!isPlaybackStarted) {
            songIdList = repo.getQueuedSongIdList();
            repo.closeDB();
        }

        if (isActivityOpened) {
            songIdList = repo.getQueuedSongIdList();
            repo.closeDB();
        }
        long seed = System.nanoTime();
        Collections.shuffle(songIdList, new Random(seed));
        songIndex = songIdList.get(0);
        playingIndex = 0;
        releaseMediaPlayer();
        initPlayer();
        getCurrentSongDetails(songIdList.get(0));
        prepareMediaPlayer(songPathStr);
        EventBus.getDefault().post(new Events.QueueRetainedMessage(songIdList));
        repeatAllIntent();
    }

    //----------------------------------------------------------------------------------------------
    public void repeatThis() {
        // Each of the four repeat setters leaves exactly one mode flag true; onCompletion checks
        // single repeat, then none, then frequency, and treats anything else as repeat all.
        repeatThisOn = true;
        repeatThisFreqOn = false;
        repeatAll = false;
        repeatNone = false;
    }

    //----------------------------------------------------------------------------------------------
    public void repeatThisFreq() {
        // The current position becomes the track that freqCounter replays.
        repeatFreqPlayingIndex = playingIndex;
        repeatThisFreqOn = true;
        repeatThisOn = false;
        repeatAll = false;
        repeatNone = false;
    }

    //----------------------------------------------------------------------------------------------
    public void repeatAll() {
        repeatThisOn = false;
        repeatThisFreqOn = false;
        repeatAll = true;
        repeatNone = false;
    }

    //----------------------------------------------------------------------------------------------
    public void repeatNone() {
        repeatThisOn = false;
        repeatThisFreqOn = false;
        repeatAll = false;
        repeatNone = true;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Shuts the service down: unregisters from EventBus and both receivers, removes the media
        // notification, leaves the foreground and gives up audio focus.
        super.onDestroy();
        Log.e("......STOP", "CALLED.....");
        EventBus.getDefault().unregister(this);
        if (mNotifyManager != null)
            mNotifyManager.cancel(NOTIFY_ID);

        unregisterReceiver(myReceiver);
        // The no-argument unregisterReceiver is the private helper that removes the screen
        // receiver used by the sleep timer.
        unregisterReceiver();
        stopForeground(true);
        stopSelf();
        releaseAudioFocus();
    }

    //----------------------------------------------------------------------------------------------
    private void releaseMediaPlayer() {
        // Only stops the player, and only after playback has started; the initPlayer that follows
        // resets it for the next file.
        if (isPlaybackStarted) {
            if (mediaPlayer != null && isPlaybackStarted) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    Log.e("ILLEGAL", "STATE");
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCompletion(MediaPlayer player) {
        // A track is counted as played only if it lasts at least one minute (60000 ms); counting
        // updates the play count and time and then syncs the frequents list.
        if(mediaPlayer!=null&&mediaPlayer.getDuration()>=MINUTE) {
            repo.incrementPlayCountAndUpdateTime(songIndex);
            repo.closeDB();
            uploadFrequentsList();
        }
        // Single repeat leaves the same prepared track in place; start on a completed player
        // begins again from the start, and without an open UI the service starts it directly.
        if (repeatThisOn) {
            continuePlaying();
            if (!isApplicationOpened) {
                playSong();
            }
        } else if (repeatNone) {
            // Repeat none reloads the same track and tells the views to wait, so playback stops
            // after this track.
            releaseMediaPlayer();
            initPlayer();
            prepareMediaPlayer(songPathStr);
            EventBus.getDefault().post(new Events.WaitPlayMessage(true));
        } else if (repeatThisFreqOn) {
            // Frequency mode resets the player before freqCounter loads the next or the repeated
            // track.
            releaseMediaPlayer();
            initPlayer();
            freqCounter();
        } else {
            // Repeat all moves to the next track, and without an open UI starts it here because no
            // view handles the continue message.
            prepareNextIrrespectiveOfSettings();
            if (!isApplicationOpened) {
                playSong();
            }
        }
    }

    /**
     * Builds at most five entries from the repository's frequent songs, keeping their repository
     * order, and writes them to Firebase; an empty result clears the whole frequentsList node.
     */
    private void uploadFrequentsList() {
        ArrayList<String> dbFrequentSongIds = new ArrayList<>();
        ArrayList<Model_Metadata> databaseModels = repo.getFrequentModels();
        if (databaseModels.size() != 0) {
            ArrayList<Social_Frequents> frequentModels = new ArrayList<>();
            // A copy of the first five is taken, so later changes do not touch the repository's
            // list.
            if (databaseModels.size() > 5) {
                databaseModels = new ArrayList<>(databaseModels.subList(0, 5));
            }
            for (Model_Metadata object : databaseModels) {
                frequentModels.add(new Social_Frequents(object.getSongTitle(),
                        object.getAlbum(), "" + object.getPlayCount(), "" + object.getSongId()));
                dbFrequentSongIds.add("" + object.getSongId());
            }
            compareDbIdsWithFetchedIds(dbFrequentSongIds, frequentModels);
        } else {
            // Setting null removes the node in Firebase.
            FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("frequentsList").setValue(null);
        }
    }

    /**
     * Removes entries that are in Firebase but no longer in the local top five, then rewrites
     * every local entry.
     */
    private void compareDbIdsWithFetchedIds(ArrayList<String> dbFrequentIds, ArrayList<Social_Frequents> frequentModels) {
        ArrayList<String> removeFrequents = new ArrayList<>(fetchedFrequentSongIds);
        // Example: fetched ids [1, 2, 3] and local ids [2, 4] leave [1, 3] to remove, after which
        // 2 and 4 are written.
        removeFrequents.removeAll(dbFrequentIds);
        for (String object : removeFrequents) {
            removeFrequent(object);
        }
        for (Social_Frequents object : frequentModels) {
            addNewFrequent(object);
        }
    }

    /**
     * Writes the five fields of one entry under frequentsList/<songId> as five separate setValue
     * calls.
     */
    private void addNewFrequent(Social_Frequents model) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("frequentsList");
        ref.child("" + model.getSongId()).child("frequentTrackName").setValue(model.getFrequentTrackName());
        DatabaseReference ref1 = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("frequentsList");
        ref1.child("" + model.getSongId()).child("frequentAlbumName").setValue(model.getFrequentAlbumName());
        DatabaseReference ref2 = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("frequentsList");
        ref2.child("" + model.getSongId()).child("frequentCount").setValue(model.getFrequentCount());
        DatabaseReference ref4 = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("frequentsList");
        ref4.child("" + model.getSongId()).child("songId").setValue(model.getSongId());
        DatabaseReference ref5 = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("frequentsList");
        ref5.child("" + model.getSongId()).child("userId").setValue(myUserId);
    }

    /**
     * Removes the entry from the database and then the matching stored audio file.
     */
    private void removeFrequent(String id) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users").child(myUserId).child("frequentsList");
        ref.child(id).removeValue();
        deleteMediaFromFireBase(id);
    }

    private void deleteMediaFromFireBase(String id) {
        try {
            // The stored file path is audioTracks/<user id>/frequents/<song id>.mp3; a failed
            // delete only prints its stack trace.
            StorageReference photoRef = FirebaseStorage.getInstance().getReference().child("audioTracks/" + myUserId + "/frequents/" + id + ".mp3");
            // Delete the file
            photoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    exception.printStackTrace();
                    // Uh-oh, an error occurred!
                }
            });
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * ref is the all_users root shared by every listener here; listener keeps the frequents
     * listener so removeFirebaseReferences can detach it.
     */
    private DatabaseReference ref;
    private ValueEventListener listener;

    private void getFrequentModelsFromFirebase() {
        ref = FirebaseDatabase.getInstance().getReference("all_users");
        // A value listener fires once with the current data and again after every change under
        // frequentsList.
        listener = ref.child(myUserId).child("frequentsList").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("FIREBASE OPERATION", "FETCHING FREQUENTS");
                // GETS THE LIST OF FREQUENT SONG IDS FROM FIREBASE.
                fetchedFrequentSongIds = new ArrayList<>();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    // Ids are read back as strings, the same form addNewFrequent writes them in.
                    fetchedFrequentSongIds.add(dsp.child("songId").getValue(String.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Compares two string lists ignoring order by sorting copies: [b, a] and [a, b] are equal,
     * duplicates must match in number, and two null lists count as equal.
     */
    public boolean equalLists(ArrayList<String> one, ArrayList<String> two) {
        // Both null is the only case where a null list counts as equal.
        if (one == null && two == null) {
            return true;
        }
        if ((one == null && two != null)
                || one != null && two == null
                || one.size() != two.size()) {
            return false;
        }
        // The copies keep the callers' lists in their original order.
        ArrayList<String> one1 = new ArrayList<String>(one);
        ArrayList<String> two1 = new ArrayList<String>(two);
        Collections.sort(one1);
        Collections.sort(two1);
        return one1.equals(two1);
    }

    //----------------------------------------------------------------------------------------------
    // Listens for new chat messages and shows a notification when one is found
    //----------------------------------------------------------------------------------------------
    private void checkNewMessages() {
        // Listens on this user's people node; on each change it looks for any conversation whose
        // delivery status is NEW, alerts once and stops at the first hit, or posts false when none
        // is found.
        ref.child(myUserId).child("people").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // Firebase value callbacks arrive on the main thread, so the walk through every
                // conversation runs in an AsyncTask.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        boolean haveUnseenMessages = false;
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            if (haveUnseenMessages) {
                                break;
                            } else {
                                for (DataSnapshot dsp1 : dsp.child("chat").child("conversations").getChildren()) {
                                    // Comparing with the literal first means a null delivery
                                    // status simply counts as not new.
                                    if ("NEW".equals((dsp1.getValue(Model_Conversation.class))
                                            .getDeliveryStatus())) {
                                        NotificationManager mNotificationManager =
                                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        mNotificationManager.notify(NOTIFICATION_ID, createNotification(true));
                                        EventBus.getDefault().post(new Events.NewChatMessage(true));
                                        haveUnseenMessages = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!haveUnseenMessages) {
                            EventBus.getDefault().post(new Events.NewChatMessage(false));
                        }
                        return null;
                    }
                }.execute();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    //----------------------------------------------------------------------------------------------
// Listens for new chat messages and notifies again only when the set of new messages changes
//----------------------------------------------------------------------------------------------
    private void checkMultipleNewMessages() {
        // Like checkNewMessages but collects the key of every NEW conversation and alerts only
        // when that set changed since the last snapshot.
        ref.child(myUserId).child("people").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The previous result becomes the backup before a fresh list is filled.
                        backupNewMessages = multipleNewMessages;
                        multipleNewMessages = new ArrayList<String>();
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                            for (DataSnapshot dsp1 : dsp.child("chat").child("conversations").getChildren()) {
                                if ("NEW".equals((dsp1.getValue(Model_Conversation.class))
                                        .getDeliveryStatus())) {
                                    multipleNewMessages.add((dsp1.getValue(Model_Conversation.class)).getKey());
                                }
                            }
                        }
                        if (!multipleNewMessages.isEmpty()) {
                            // Example: a backup of [k1] and a new set of [k1, k2] alerts again;
                            // the same [k1, k2] on the next change does not.
                            if (!equalLists(backupNewMessages, multipleNewMessages)) {
                                NotificationManager mNotificationManager =
                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                mNotificationManager.notify(NOTIFICATION_ID, createNotification(true));
                                EventBus.getDefault().post(new Events.NewChatMessage(true));
                            }
                        } else {
                            // No NEW conversations left removes the chat notification and tells
                            // the views.
                            NotificationManager mNotificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(NOTIFICATION_ID);
                            EventBus.getDefault().post(new Events.NewChatMessage(false));
                        }
                        return null;
                    }
                }.execute();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void removeFirebaseReferences() {
        // Detaches only the frequents listener; the chat listeners stay attached.
        ref.removeEventListener(listener);
    }

    public void updateSeek(int seekPosition) {
        // Seeks to a millisecond position and posts the new mm:ss time, which is sent only while
        // the track is playing.
        mediaPlayer.seekTo(seekPosition);
        sendCurDurationInfo();
    }

    //----------------------------------------------------------------------------------------------
    public void updateSeekInfo(int trackingPosition) {
        // Same seek and update as updateSeek, used for the UPDATE_SEEK_INFO action.
        mediaPlayer.seekTo(trackingPosition);
        sendCurDurationInfo();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only MEDIA_ERROR_UNKNOWN drops the current track; other codes are logged only.
        Log.e("MEDIA ERROR", "" + extra);
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            dequeueSongOnError();
        }
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }


    //----------------------------------------------------------------------------------------------
    // Messages to the application views
    //----------------------------------------------------------------------------------------------
    private void sendPreparedBoolean() {
        // Posts PreparedBooleanMessage with the value true.
        EventBus.getDefault().post(new Events.PreparedBooleanMessage(true));
    }

    //----------------------------------------------------------------------------------------------
    // Sends notification message to the views which needs to update seek position
    //----------------------------------------------------------------------------------------------
    private void sendCurDurationInfo() {

        // Formats the live position as minutes and seconds within the hour and posts it, but only
        // while the player is open, ready and playing.
        if (isPlayerOpen) {
            try {
                if (mediaPlayer != null && isPlayerReady && mediaPlayer.isPlaying()) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    // Example: 3725000 ms leaves 125000 ms after removing the hour, which is 2
                    // minutes and 5 seconds, shown as 02:05; whole hours are not shown.
                    int currentMint = (currentPosition % HOUR) / MINUTE;
                    int currentSec = ((currentPosition % HOUR) % MINUTE) / SECOND;
                    String minutes = String.format("%02d", currentMint);
                    String seconds = String.format("%02d", currentSec);
                    curPositionStr = minutes + ":" + seconds;
                    sendCurPosition(curPositionStr);
                }
            } catch (IllegalStateException e) {
                // A player in the wrong state also stops the progress thread, since later reads
                // would fail the same way.
                Log.e("ILLEGAL STATE", "EXCEPTION");
                terminateThread();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Sends notification message to the views which needs to update max seek
    //----------------------------------------------------------------------------------------------
    private void sendMaxDurationInfo() {
        // Formats the full duration the same way: 245000 ms becomes 04:05.
        int durationInMillis = mediaPlayer.getDuration();
        int durationMint = (durationInMillis % (HOUR)) / (MINUTE);
        int durationSec = ((durationInMillis % HOUR) % MINUTE) / SECOND;
        String minutes = String.format("%02d", durationMint);
        String seconds = String.format("%02d", durationSec);
        maxPositionStr = minutes + ":" + seconds;
        sendMaxPosition(maxPositionStr);
    }

    /**
     * True between onPrepared and the next prepareMediaPlayer; the progress thread and position
     * messages check it before reading the player.
     */
    private boolean isPlayerReady = false;

    //----------------------------------------------------------------------------------------------
    // Sends notification when the next song to be parsed for the views
    //----------------------------------------------------------------------------------------------
    private boolean isPlayerOpen = true;
    /**
     * isActivityOpened is set by the open-with path, and with isApplicationOpened decides whether
     * views receive position messages; isPlayerOpen, cleared by both close methods, stops progress
     * messages altogether.
     */
    private boolean isActivityOpened;
    /**
     * Set by getCurrentSongDetails when the track has no cover of its own.
     */
    private boolean isSongImageNull;

    private void sendCurrentSongId(int position) {
        // Song id messages go out only when the app or the open-with activity is showing.
        if (isApplicationOpened || isActivityOpened) {
            EventBus.getDefault().post(new Events.FileIndexMessage(position));
        }
    }

    //----------------------------------------------------------------------------------------------
    // Sends notification message to the views which needs to update current position
    //----------------------------------------------------------------------------------------------
    private void sendCurPosition(String curPosition) {
        if (isApplicationOpened || isActivityOpened) {
            EventBus.getDefault().post(new Events.CurrentPositionMessage(curPosition));
        }
    }

    //----------------------------------------------------------------------------------------------
    // Sends notification message to the views which needs to update max position of the seekbar
    //----------------------------------------------------------------------------------------------
    private void sendMaxPosition(String maxPosition) {
        if (isApplicationOpened || isActivityOpened) {
            EventBus.getDefault().post(new Events.MaxPositionMessage(maxPosition));
        }
    }

    //----------------------------------------------------------------------------------------------
    // Message to bar position
    //----------------------------------------------------------------------------------------------
    private void sendBarPosition() {
        // Posts the raw millisecond position for seek bars, under the same open, ready and playing
        // checks as sendCurDurationInfo.
        if (isPlayerOpen) {
            if (isApplicationOpened || isActivityOpened) {
                try {
                    if (mediaPlayer != null && isPlayerReady && mediaPlayer.isPlaying()) {
                        int barPosition = mediaPlayer.getCurrentPosition();
                        EventBus.getDefault().post(new Events.CurrentBarPositionMessage(barPosition));
                    }
                } catch (IllegalStateException e) {
                    Log.e("ILLEGAL STATE", "<<>>");
                    terminateThread();
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Sends notification message to the views which needs to update max seek bar position
    //----------------------------------------------------------------------------------------------
    private void sendMaxBarPosition() {
        if (isApplicationOpened || isActivityOpened) {
            // The seek bar maximum is the duration in milliseconds, paired with the mm:ss string
            // sent by sendMaxDurationInfo.
            int maxBarPosition = mediaPlayer.getDuration();
            EventBus.getDefault().post(new Events.MaxBarPositionMessage(maxBarPosition));
        }
    }

    //----------------------------------------------------------------------------------------------
    // Sends notification when to wake up player and continue playing
    //----------------------------------------------------------------------------------------------
    private void sendContinuePlayback() {
        // ContinuePlayMessage carries true and is posted regardless of whether any view is open.
        EventBus.getDefault().post(new Events.ContinuePlayMessage(true));
    }

    //----------------------------------------------------------------------------------------------
    // Asks the views to pause playback
    //----------------------------------------------------------------------------------------------
    private void sendNotificationPause() {
        // NotificationPauseMessage is the request the views handle to pause.
        EventBus.getDefault().post(new Events.NotificationPauseMessage(true));
    }

    //----------------------------------------------------------------------------------------------
    private void sendNotificationNext() {
        // Asks the views to move to the next track, used when the app is open and after a chunk
        // ends.
        EventBus.getDefault().post(new Events.NotificationNextMessage(true));
    }

    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    private void sendNotificationPrevious() {
        // Asks the views to move to the previous track when the app is open.
        EventBus.getDefault().post(new Events.NotificationPreviousMessage(true));
    }

    //----------------------------------------------------------------------------------------------
    // Switches back to repeat all and tells the views
    //----------------------------------------------------------------------------------------------
    public void repeatAllIntent() {
        // Switches to repeat all, clears the frequency count and posts FabChangeMessage so the
        // repeat button in the views matches.
        repeatAll = true;
        repeatNone = false;
        repeatThisFreqOn = false;
        repeatThisOn = false;
        freqCounter = 0;
        EventBus.getDefault().post(new Events.FabChangeMessage(true));
    }

    //----------------------------------------------------------------------------------------------
    public Runnable runnable = new Runnable() {
        // Progress loop of the thread started by playSong and playChunk; it reports position and
        // time once a second and ends when the track or chunk finishes, on interrupt or on a
        // player state error.
        @Override
        public void run() {
            // running and the interrupt flag are checked only here, between reporting runs.
            while (running && !Thread.currentThread().isInterrupted()) {
                try {
                    // In normal mode, once a playing, ready player is found, positions are
                    // reported until the current position reaches the duration.
                    if (!isChunk) {
                        if (mediaPlayer != null && isPlayerReady && mediaPlayer.isPlaying()) {
                            curPos = mediaPlayer.getCurrentPosition();
                            maxDur = mediaPlayer.getDuration();
                            // The position is read again after each one-second sleep; while the
                            // player is paused it stays below the duration, so the inner loop
                            // keeps going.
                            while (curPos < maxDur) {
                                sendBarPosition();
                                sendCurDurationInfo();
                                Thread.sleep(SECOND);
                                curPos = mediaPlayer.getCurrentPosition();
                            }
                            // Reaching the end of the track ends the thread; the next playSong
                            // starts a new one.
                            return;
                        }
                    } else {
                        if (mediaPlayer != null && isPlayerReady && mediaPlayer.isPlaying()) {
                            curPos = mediaPlayer.getCurrentPosition();
                            maxDur = mediaPlayer.getDuration();
                            // In chunk mode reporting stops when the position reaches
                            // chunkEndTime, the end of the chunk in milliseconds.
                            while (mediaPlayer.getCurrentPosition() < chunkEndTime) {
                                sendBarPosition();
                                sendCurDurationInfo();
                                Thread.sleep(SECOND);
                            }
                            isChunk = false;
                            chunkEndTime = -1;
                            // After the chunk ends, chunk mode is cleared and the views are asked
                            // to go to the next track; the outer loop then keeps running.
                            sendNotificationNext();
                        }
                    }
                } catch (InterruptedException e) {
                    // terminateThread interrupts the sleep, which ends the thread here.
                    return;
                } catch (IllegalStateException exp) {
                    Log.e("EXCEPTION OCCURRED", "" + exp);
                    return;
                }
            }
        }
    };

    //----------------------------------------------------------------------------------------------
    // Stops the progress thread loop.
    //----------------------------------------------------------------------------------------------
    public void terminate() {
        // Only clears the loop flag; terminateThread also interrupts the thread so an inner
        // reporting loop stops too.
        running = false;
    }

    //----------------------------------------------------------------------------------------------
    public void setNotification() {
        // Public entry that rebuilds and reposts the media notification.
        createRemoteView();
    }

    //----------------------------------------------------------------------------------------------
    // Create and update the notification
    //----------------------------------------------------------------------------------------------
    private void createRemoteView() {
        // Sets xml layout both for expandedView and collapsedView
        expandedView = new RemoteViews(getPackageName(), R.layout.expanded_notification);
        // Each call rebuilds both notification layouts from the current track fields and pause
        // state and posts them, so it must run after getCurrentSongDetails and after any change to
        // pause.
        collapsedView = new RemoteViews(getPackageName(), R.layout.collapsed_notification);
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Sets song thumb on both the notification views as the large icon
        collapsedView.setImageViewBitmap(R.id.notificationIcon, songImage);
        expandedView.setImageViewBitmap(R.id.notificationIcon, songImage);
        // The background shows the track's own cover only; when the poster stands in, the
        // background is cleared.
        if (!isSongImageNull) {
            collapsedView.setImageViewBitmap(R.id.notificationBg, songImage);
            expandedView.setImageViewBitmap(R.id.notificationBg, songImage);
        } else {
            collapsedView.setImageViewBitmap(R.id.notificationBg, null);
            expandedView.setImageViewBitmap(R.id.notificationBg, null);
        }
        collapsedView.setTextViewText(R.id.notificationTitle, songTitle);
        collapsedView.setTextViewText(R.id.notificationSubTitle, songSubTitle);

        expandedView.setTextViewText(R.id.notificationTitle, songTitle);
        expandedView.setTextViewText(R.id.notificationSubTitle, songSubTitle);

        // Pending intent to open the application
        Intent resultIntent = new Intent(this, ActivityMain.class);
        // Opens ActivityMain, but it is attached to the notification only while the app is marked
        // as opened.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Handling and manipulation of notification intents in services
        // Pending intent to play
        Intent playIntent = new Intent(this, Services_Media_Controller.class);
        playIntent.setAction("PLAY_PAUSE");
        // All five service PendingIntents use request code 0, but their different actions make the
        // intents distinct, so each button gets its own PendingIntent.
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, playIntent, 0);

        // Pending intent for next play
        Intent nextIntent = new Intent(this, Services_Media_Controller.class);
        nextIntent.setAction("NEXT");
        PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        // Pending intent for previous
        Intent previousIntent = new Intent(this, Services_Media_Controller.class);
        previousIntent.setAction("PREVIOUS");
        PendingIntent pendingPreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

        // Returns a pending intent to set repeat tools of the application and get changes on notification
        Intent repeatIntent = new Intent(this, Services_Media_Controller.class);
        repeatIntent.setAction("REPEAT");
        PendingIntent pendingRepeatIntent = PendingIntent.getService(this, 0, repeatIntent, 0);

        // Returns a pending intent for closing the application and manipulating the changes on notification
        Intent closeIntent = new Intent(this, Services_Media_Controller.class);
        closeIntent.setAction("CLOSE");
        PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0, closeIntent, 0);

        // Attach all the intents to the events on expandedView
        expandedView.setOnClickPendingIntent(R.id.notificationPlay, pendingPlayIntent);
        expandedView.setOnClickPendingIntent(R.id.notificationNext, pendingNextIntent);
        expandedView.setOnClickPendingIntent(R.id.notificationPrevious, pendingPreviousIntent);
        expandedView.setOnClickPendingIntent(R.id.notificationRepeat, pendingRepeatIntent);
        expandedView.setOnClickPendingIntent(R.id.notificationClose, pendingCloseIntent);

        // Attach all the intents to the events on collapsedView
        collapsedView.setOnClickPendingIntent(R.id.notificationPlay, pendingPlayIntent);

        // When pause is true, which means playing, the button shows the pause icon; otherwise it
        // shows the play icon.
        if (!pause) {
            expandedView.setImageViewResource(R.id.notificationPlay, R.drawable.ic_play_arrow_white_36dp);
            collapsedView.setImageViewResource(R.id.notificationPlay, R.drawable.ic_play_arrow_white_36dp);
        } else {
            expandedView.setImageViewResource(R.id.notificationPlay, R.drawable.ic_pause_yellow_36dp);
            collapsedView.setImageViewResource(R.id.notificationPlay, R.drawable.ic_pause_yellow_36dp);
        }

        // start the notification
        if (isApplicationOpened) {
            // Only when a UI is open does tapping the notification body open ActivityMain.
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle("Bridaro")
                    .build();
        } else {
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setContentTitle("Bridaro")
                    .build();
        }
        // The custom layouts are set on the built notification's expanded and collapsed view
        // fields.
        notification.bigContentView = expandedView;
        notification.contentView = collapsedView;
        // Finally builds on the default notification to the android framework
        mNotifyManager.notify(NOTIFY_ID, notification);
        // Posting with the same id each time replaces the old notification, and startForeground
        // keeps the service in the foreground with it.
        startForeground(NOTIFY_ID, notification);
    }

    ///method to be called for storing images
    private void storeImages() {
        // Shows a progress notification sized to the number of song paths, saves optimized covers
        // in the background, then starts the availability sync and removes the notification;
        // progress steps come through ImageStoringMessage events.
        maxProgressSize = repo.getMultipleSongPathsList().size();
        imageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        imageNotificationBuilder = new Notification.Builder(getApplicationContext());
        imageNotificationBuilder
                .setOngoing(true)
                .setContentTitle("Bridaro library")
                .setContentText("Storing optimized album covers")
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_HIGH)
                .setProgress(maxProgressSize, 0, false);
        if (Build.VERSION.SDK_INT >= 21) {
            // setColor exists on Notification.Builder only from API 21.
            imageNotificationBuilder.setColor(Color.parseColor("#fce100"));
        }
        imageNotification = imageNotificationBuilder.build();
        imageNotificationManager.notify(imageNotificationID, imageNotification);
        // The save runs off the main thread, while onPreExecute and onPostExecute set savingImages
        // on the main thread.
        new AsyncTask<Integer, Void, Void>() {
            @Override
            protected void onPreExecute() {
                savingImages = true;
            }

            @Override
            protected Void doInBackground(Integer... params) {
                repo.asyncSaveImages();
                repo.closeDB();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                savingImages = false;
                // For the STORE_IMAGES action, the availability sync starts only after the covers
                // are stored.
                runForeGroundTask();
                imageNotificationManager.cancel(imageNotificationID);
            }
        }.execute();

    }

    //----------------------------------------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches on the intent's action string; a restart after START_STICKY delivers a null
        // intent, which falls through to the return.
        if (intent != null) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "STORE_IMAGES":
                        storeImages();
                        break;

                    case "RUN_ACTIVE_SYNC":
                        runForeGroundTask();
                        break;

                    case "PLAY_PAUSE":
                        // With a UI open, the toggle is forwarded to the views: pause false means
                        // paused, so they are asked to continue, otherwise to pause.
                        if (isApplicationOpened) {
                            if (!pause) {
                                sendContinuePlayback();
                            } else {
                                sendNotificationPause();
                            }
                        } else {
                            // Without a UI, an unloaded player is first prepared on the widget's
                            // SONG_ID before the toggle runs here.
                            if (!isPlayerReady) {
                                startServiceFromWidget(intent);
                            }
                            if (!pause) {
                                playSong();
                            } else {
                                pauseSong();
                            }
                        }
                        break;

                    case "PAUSE":
                        sendNotificationPause();
                        break;

                    case "NEXT":
                        // With a UI open, next is left to the views; without one, the service
                        // loads and starts the next track itself.
                        if (isApplicationOpened) {
                            sendNotificationNext();
                        } else {
                            if (!isPlayerReady) {
                                startServiceFromWidget(intent);
                            }
                            prepareNextIrrespectiveOfSettings();
                            playSong();
                        }
                        break;

                    case "PREVIOUS":
                        if (isApplicationOpened) {
                            sendNotificationPrevious();
                        } else {
                            if (!isPlayerReady) {
                                startServiceFromWidget(intent);
                            }
                            preparePreviousIrrespectiveOfSettings();
                            playSong();
                        }
                        break;

                    case "REPEAT":
                        // The notification's repeat button always switches to single-track repeat.
                        repeatThis();
                        break;

                    case "CLOSE":
                        closeApplicationFromNotification();
                        break;

                    case "PLAY_THIS":
                        // PLAY_THIS carries a song id; -1 is used when the extra is missing.
                        int index = intent.getIntExtra("PLAY_THIS", -1);
                        playThis(index);
                        break;

                    case "PLAY_CHUNK":
                        // The local songId shadows the field; START and END are millisecond
                        // positions passed on to playChunk.
                        int songId = intent.getIntExtra("ID", -1);
                        int startPosition = intent.getIntExtra("START", -1);
                        int endPosition = intent.getIntExtra("END", -1);
                        playChunk(songId, startPosition, endPosition);
                        break;
                    case "UPDATE_SEEK":
                        int seekPosition = intent.getIntExtra("CURRENT_LEVEL", -1);
                        // Missing extras default to -1 and are ignored, while position 0 is
                        // accepted.
                        if (seekPosition > (-1)) {
                            updateSeek(seekPosition);
                        }
                        break;
                    case "UPDATE_SEEK_INFO":
                        int trackingPosition = intent.getIntExtra("CURRENT_LEVEL_INFO", -1);
                        if (trackingPosition > (-1)) {
                            updateSeekInfo(trackingPosition);
                        }
                        break;
                    case "ADD_SHORTCUTS":
                        addToShortcutGrid();
                        break;
                    case "DELETE_SHORTCUTS":
                        deleteAsShortcut(intent);
                        break;
                    case "PLAY_SHORTCUTS":
                        String name = intent.getStringExtra("SHORTCUT_NAME");
                        String type = intent.getStringExtra("SHORTCUT_TYPE");
                        String category = intent.getStringExtra("SHORTCUT_CATEGORY");
                        // The local songIdList shadows the queue field; playShortcuts assigns the
                        // field when the list is not empty.
                        ArrayList<Integer> songIdList = repo.getShortcutSongIds(name, type, category);
                        playShortcuts(songIdList);
                        break;
                    case "PLAY_CATEGORY":
                        // SONG_IDS carries the ids for the new queue; a null or empty list resets
                        // to the whole library in playCategory.
                        ArrayList<Integer> songIds = intent.getIntegerArrayListExtra("SONG_IDS");
                        playCategory(songIds);
                        break;
                    case "BASIC_EQUALIZER":

                        // FUNCTION selects the equalizer operation; a null value makes the switch
                        // in basicEqualizer throw a NullPointerException.
                        String function = intent.getStringExtra("FUNCTION");
                        basicEqualizer(function, intent);
                        break;
                    case "QUEUE_MODIFIED":
                        queueRetained();
                        break;
                    case "CHANGED_ORDER":
                        changeOrder(intent);
                        break;
                    case "ITEM_DISMISSED":
                        changeOrderOnDismiss(intent);
                        break;
                    case "WIDGET_TO_ACTIVITY":
                        // Loads the widget's current track, asks the views to continue and to
                        // scroll to its position.
                        startServiceFromWidget(intent);
                        continuePlaying();
                        EventBus.getDefault().post(new Events.SwipeToPositionMessage(true));
                        break;
                    case "PREPARE_OPEN_WITH":
                        // Plays a single song id handed over by an open-with activity.
                        prepareOpenWithActivity(intent);
                        break;
                    default:
                        break;
                }
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    //---------------------------------------------------------------------------------------------
    private void prepareOpenWithActivity(Intent intent) {
        // Plays a song opened from outside: with the app open it is added to the stored queue and
        // the queue list is refreshed, otherwise it becomes a one-item queue and is started here.
        isActivityOpened = true;
        int songId = intent.getIntExtra("ID", -1);
        // The app-open branch writes only to the repository, so songIdList may not contain the id
        // yet.
        if (isApplicationOpened) {
            repo.addToQueue(songId);
            repo.closeDB();
        } else {
            songIdList = new ArrayList<>();
            songIdList.add(songId);
        }

        songIndex = songId;
        // indexOf returns -1 when the id is not in the in-memory queue.
        playingIndex = songIdList.indexOf(songId);
        getCurrentSongDetails(songIndex);
        terminateThread();
        releaseMediaPlayer();
        initPlayer();
        prepareMediaPlayer(songPathStr);
        if (isApplicationOpened) {
            continuePlaying();
            prepareQueuedSongsList();

        } else {
            // With no UI to react to the continue message, the track is started directly.
            playSong();
        }
    }

    //----------------------------------------------------------------------------------------------
    private void startServiceFromWidget(Intent intent) {
        // Loads the widget's SONG_ID into the player from the stored queue and sends its details
        // without starting playback; a missing extra gives id 0.
        int newSongId = intent.getIntExtra("SONG_ID", 0);
        songIdList = repo.getQueuedSongIdList();
        songIndex = newSongId;
        playingIndex = songIdList.indexOf(songIndex);
        getCurrentSongDetails(songIndex);
        prepareMediaPlayer(songPathStr);
        sendCurrentSongId(songIndex);
        createRemoteView();
        sendMaxDurationInfo();
        sendMaxBarPosition();
    }

    //----------------------------------------------------------------------------------------------
    private void startServiceFromWidgetOld() {
        // With an empty queue it loads the stored queue and plays its first track; otherwise it
        // only resends the current track's details to the views and notification.
        if (songIdList.size() == 0) {
            Log.e("BLOCK", "1");
            Log.e("BLOCK", "1");
            Log.e("BLOCK", "1");
            prepareQueuedSongsList();
            terminateThread();
            songIndex = songIdList.get(0);
            playingIndex = 0;
            getCurrentSongDetails(songIdList.get(0));
            prepareMediaPlayer(songPathStr);
            continuePlaying();
        } else {
            Log.e("BLOCK", "2");
            Log.e("BLOCK", "2");
            Log.e("BLOCK", "2");
            getCurrentSongDetails(songIndex);
            sendCurrentSongId(songIndex);
            createRemoteView();
            sendMaxDurationInfo();
            sendMaxBarPosition();
        }
    }

    //----------------------------------------------------------------------------------------------
    private void changeOrder(Intent intent) {

        // Takes the reordered queue from the views and finds the current track's new position, so
        // next and previous continue from there: [5, 8, 2] playing 8 at 1 and reordered to [8, 2,
        // 5] gives 0.
        songIdList = intent.getIntegerArrayListExtra("CHANGED_ORDER");
        playingIndex = songIdList.indexOf(songIndex);
        // An emptied queue is refilled with the whole library and restarted.
        if (songIdList.size() != 0) {
            EventBus.getDefault().post(new Events.QueueRetainedAfterDeletionMessage(songIdList));
        } else {
            resetPlayerQueue();
            EventBus.getDefault().post(new Events.QueueRetainedAfterDeletionMessage(songIdList));
        }
    }

    //----------------------------------------------------------------------------------------------
    private void changeOrderOnDismiss(Intent intent) {
        Log.e("Item_dismissed", "on service");
        // If the dismissed item was the current track, the position steps back one and next plays
        // the track that moved into its place: [5, 8, 2] playing 8 at 1, dismissing 8 gives [5,
        // 2], index 0, then next plays 2.
        songIdList = intent.getIntegerArrayListExtra("ITEM_DISMISSED");
        if (songIdList.size() != 0) {
            // songId is the id of the currently loaded track.
            if ((songIdList.indexOf(songId)) == -1) {
                playingIndex -= 1;
                prepareNextIrrespectiveOfSettings();
            }
            EventBus.getDefault().post(new Events.QueueRetainedAfterDeletionMessage(songIdList));
        } else {
            resetPlayerQueue();
            EventBus.getDefault().post(new Events.QueueRetainedAfterDeletionMessage(songIdList));
        }
    }

    //----------------------------------------------------------------------------------------------
    // Merges the stored queue into the current queue, keeping the current order
    //----------------------------------------------------------------------------------------------
    public void queueRetained() {
        // Merges the stored queue into the in-memory one: ids still stored keep their current
        // order and new ones go to the end, so [3, 1, 2] with stored [1, 2, 4] becomes [1, 2, 4].
        ArrayList<Integer> fetchedSongIdList = repo.getQueuedSongIdList();
        repo.closeDB();
        // retainAll drops in-memory ids that are no longer stored.
        songIdList.retainAll(fetchedSongIdList);
        fetchedSongIdList.removeAll(songIdList);
        songIdList.addAll(fetchedSongIdList);
        // If the current track was removed, the same step-back-then-next move as a dismissal picks
        // the following track.
        if ((songIdList.indexOf(songId)) == -1) {
            playingIndex -= 1;
            prepareNextIrrespectiveOfSettings();
        }
        EventBus.getDefault().post(new Events.QueueRetainedMessage(songIdList));
        repeatAllIntent();
    }

    public void queueModifiedOnSearch() {
        // Replaces the queue with the stored one without touching the player or the views.
        songIdList = repo.getQueuedSongIdList();
        repo.closeDB();
    }

    /**
     * Set by prepareEqualizerIfExists and by the first initialise call; it decides whether the
     * equalizer screen gets live band levels or stored seek values.
     */
    private boolean isEqAlreadyInitialized = false;

    //----------------------------------------------------------------------------------------------
    private void basicEqualizer(String function, Intent intent) {
        // Routes equalizer commands from the views; most replies go out as EventBus messages, and
        // a few as BASIC_EQ local broadcasts or by starting Activity_Equalizer.
        switch (function) {
            case "INITIALIZE_EQ":
                initialiseBasicEQAndGetNumberOfBands();
                break;
            case "BAND_LEVEL_RANGE":
                getBandLevelRange();
                break;
            case "BAND_FREQUENCIES":
                getBandFrequencies();
                break;
            case "SET_BAND_LEVEL":
                setBandLevel(intent);
                break;
            case "GET_BAND_LEVEL":
                getBandLevel(intent);
                break;
            case "SET_ENABLED":
                setEnabled(intent);
                break;
            case "GET_ENABLED":
                getEnabled();
                break;
            case "INITIALIZE_BASS":
                initialiseBass();
                break;
            case "BASS_PROGRESS":
                bassProgress(intent);
                break;
            case "TREBLE_PROGRESS":
                trebleProgress(intent);
                break;
            case "GET_BASS_STRENGTH":
                getBassStrength();
                break;
            case "USE_PRESET":
                usePreset(intent);
                break;
            case "USE_EFFECT":
                useEffect(intent);
                break;
            case "SAVE_EFFECTS":
                saveEffect(intent);
                break;
            default:
                break;
        }
    }


    private void saveEffect(Intent intent) {
        // Serializes every band level as ,|level|, so getStoredBandValues can parse it back, then
        // stores it with the seek values sent by the views under the given preset title.
        String bandLevelValue = "";
        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
            String addValue = (",|" + equalizer.getBandLevel(i) + "|,");
            bandLevelValue = bandLevelValue + addValue;
        }
        Model_Current_Equalizer model = new Model_Current_Equalizer();
        model.setTitle(intent.getStringExtra("PRESET_TITLE"));
        model.setBandLevels(bandLevelValue);
        model.setBandSeekLevels(intent.getStringExtra("BAND_SEEKS"));
        model.setBassSeek("" + intent.getIntExtra("BASS_SEEK", 0));
        model.setTrebleSeek("" + intent.getIntExtra("TREBLE_SEEK", 0));
        repo.insertCustomEqualiser(model);
        repo.closeDB();
    }

    private void usePreset(Intent intent) {
        // Applies a built-in preset, sends the resulting levels to the views and stores the preset
        // number as the current one.
        equalizer.usePreset((short) intent.getIntExtra("PRESET", 0));
        getAndSendBandLevels();
        // The preset number is stored as text.
        repo.updateEqPreset("CURRENT_EQUALIZER", "" + equalizer.getCurrentPreset());
        repo.closeDB();
    }

    private void getAndSendBandLevels() {
        // Posts one level per band, in band order, to the views.
        ArrayList<Integer> values = new ArrayList<>();
        for (int i = 0; i < equalizer.getNumberOfBands(); i++) {
            if (equalizer != null) {
                int bandLevel = equalizer.getBandLevel((short) i);
                values.add(bandLevel);
            }
        }
        EventBus.getDefault().post(new Events.MultipleBandsMessage(values));
    }

    //----------------------------------------------------------------------------------------------
    private void useEffect(Intent intent) {
        // Built-in effects set bass and treble strengths as percentages and flatten the middle
        // bands; a custom effect name loads the saved model, sends its seek values to the views
        // and applies its stored band levels.
        boolean isSystemEffect = intent.getBooleanExtra("SYSTEM_EFFECT", false);
        String effect = intent.getStringExtra("EFFECT");
        if (isSystemEffect) {
            switch (effect) {
                // Example: Bass and treble sets both ends to 80 percent, with bass boost on and
                // the middle bands at 50.
                case "Bass and treble":
                    setBassEffect((short) 80, true);
                    setTrebleEffect((short) 80);
                    setInBetweenBandLevels();
                    break;
                case "Normal Bass":
                    setBassEffect((short) 50, true);
                    setTrebleEffect((short) 0);
                    setInBetweenBandLevels();
                    break;
                case "Extreme Bass":
                    setBassEffect((short) 100, true);
                    setTrebleEffect((short) 0);
                    setInBetweenBandLevels();
                    break;
                case "Normal Treble":
                    setBassEffect((short) 0, false);
                    setTrebleEffect((short) 50);
                    setInBetweenBandLevels();
                    break;
                case "Extreme Treble":
                    setBassEffect((short) 0, false);
                    setTrebleEffect((short) 100);
                    setInBetweenBandLevels();
                    break;
                default:
                    break;
            }
            getAndSendBandLevels();
        } else {
            // Saved seek values are stored as text and parsed with Short.parseShort, which throws
            // on anything that is not a number.
            Model_Current_Equalizer model = repo.getCustomEqualizer(effect);
            repo.closeDB();
            EventBus.getDefault().post(new Events.BassEffectMessage(Short.parseShort(model.getBassSeek())));
            EventBus.getDefault().post(new Events.TrebleEffectMessage(Short.parseShort(model.getTrebleSeek())));
            //Posts all seeks to activity for updating views
            ArrayList<Integer> bandSeeks = getStoredBandSeekValues(model.getBandSeekLevels());
            EventBus.getDefault().post(new Events.MultipleBandsMessage(bandSeeks));
            ArrayList<Short> bandLevels = getStoredBandValues(model.getBandLevels());
            for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                equalizer.setBandLevel(i, bandLevels.get(i));
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private ArrayList<Short> getStoredBandValues(String value) {
        ArrayList<Short> bands = new ArrayList<>();
        // The lazy pattern takes the text between each pair of pipes: ,|300|,,|-150|, gives 300
        // and -150, and an empty string gives an empty list.
        Pattern p = Pattern.compile("\\|(.*?)\\|");
        Matcher m = p.matcher(value);
        while (m.find()) {
            bands.add(Short.parseShort(m.group(1)));
        }
        return bands;
    }

    //----------------------------------------------------------------------------------------------
    private ArrayList<Integer> getStoredBandSeekValues(String value) {
        // Same parsing as getStoredBandValues but into Integers, for seek bar positions.
        ArrayList<Integer> bands = new ArrayList<>();
        Pattern p = Pattern.compile("\\|(.*?)\\|");
        Matcher m = p.matcher(value);
        while (m.find()) {
            bands.add(Integer.parseInt(m.group(1)));
        }
        return bands;
    }

    //----------------------------------------------------------------------------------------------
    private void initialiseBasicEQAndGetNumberOfBands() {
        // Creates the effects if needed, stores the band count, gathers presets, level range, up
        // to eight centre frequencies and band values, and opens Activity_Equalizer with all of
        // them as extras.
        Model_Current_Equalizer model = repo.getCurrentEqualizer();
        Intent intent = new Intent(this, Activity_Equalizer.class);
        // A new equalizer starts on preset 0 and disabled; an existing one, such as one restored
        // from storage, is kept as is.
        if (equalizer == null) {
            Log.e("EQUALIZER", "INITIALIZED");
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            equalizer.usePreset((short) 0);
            equalizer.setEnabled(false);
        }

        // Same procedure is followed for bass effect
        if (bassBoost == null) {
            Log.e("BASS_BOOST", "INITIALIZED");
            bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            bassBoost.setEnabled(true);
            BassBoost.Settings bassSettings = bassBoost.getProperties();
            bassBoost.setProperties(bassSettings);
        }
        // The band count is stored as text on the current equalizer record.
        int num_bands = equalizer.getNumberOfBands();
        repo.updateEqNumberOfBands("CURRENT_EQUALIZER", num_bands + "");
        repo.closeDB();
        ArrayList<String> presetsList = new ArrayList<>();
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
            presetsList.add(equalizer.getPresetName(i));
        }
        Short currentPreset = equalizer.getCurrentPreset();
        // The range is in millibels; the bass and treble commands use minLevel and maxLevel from
        // here.
        short[] levelRange = equalizer.getBandLevelRange();
        minLevel = levelRange[0];
        maxLevel = levelRange[1];
        ArrayList<Integer> levelArray = new ArrayList<>();
        levelArray.add(minLevel);
        levelArray.add(maxLevel);
        ArrayList<String> bandFrequencies = new ArrayList<>();
        for (short i = 0; i < equalizer.getNumberOfBands() && i < 8; i++) {
            int freq_range = equalizer.getCenterFreq(i);
            // Centre frequencies come in milliHertz, so dividing by 1000 gives Hertz: 14000000
            // becomes 14000, which format shows as 14k.
            long value = freq_range / 1000;
            bandFrequencies.add(format(value));
        }

        //On first initialization the current band levels are sent, afterwards the stored seek values
        ArrayList<Integer> values = new ArrayList<>();
        // On first use the live band levels are sent; after that the stored seek positions, parsed
        // from the current equalizer record, are sent instead.
        if (!isEqAlreadyInitialized) {
            for (int i = 0; i < equalizer.getNumberOfBands(); i++) {
                if (equalizer != null) {
                    int bandLevel = equalizer.getBandLevel((short) i);
                    values.add(bandLevel);
                }
            }
            isEqAlreadyInitialized = true;
        } else {
            for (int i = 0; i < equalizer.getNumberOfBands(); i++) {
                if (equalizer != null) {
                    values = getStoredBandSeekValues(model.getBandSeekLevels());
                }
            }
            isEqAlreadyInitialized = true;
        }

        intent.putExtra("num_bands", num_bands);
        intent.putStringArrayListExtra("presets_list", presetsList);
        intent.putExtra("current_preset", currentPreset);
        intent.putIntegerArrayListExtra("level_array", levelArray);
        intent.putStringArrayListExtra("band_frequencies", bandFrequencies);
        intent.putIntegerArrayListExtra("multiple_bands", values);
        intent.putExtra("is_enabled", equalizer.getEnabled());
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //----------------------------------------------------------------------------------------------
    public static String format(double value) {
        // Shortens a positive number with a thousands suffix: 14000 gives 14k, 3600 gives 3.6k,
        // and 230 gives 230 followed by the space that stands for no suffix.
        String suffix = " kmbt";
        NumberFormat formatter = new DecimalFormat("#,###.#");
        // A value of 0 has a log of negative infinity and makes charAt throw, so callers need
        // values of at least 1.
        int power = (int) StrictMath.log10(value);
        String formattedNumber = formatter.format(value / Math.pow(10, (power / 3) * 3));
        formattedNumber = formattedNumber + suffix.charAt(power / 3);
        // Results longer than four characters lose their decimals: 12500 gives 12.5k, which
        // becomes 12k.
        if (formattedNumber.length() > 4) {
            formattedNumber = formattedNumber.replaceAll("\\.[0-9]+", "");
        }
        return formattedNumber;
    }

    //----------------------------------------------------------------------------------------------
    private void getBandLevelRange() {
        // Caches the millibel range for the bass and treble formulas and broadcasts it locally
        // under BASIC_EQ.
        short[] levelRange = equalizer.getBandLevelRange();
        minLevel = levelRange[0];
        maxLevel = levelRange[1];
        Intent intent = new Intent("BASIC_EQ").putExtra("band_level_range", levelRange);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //----------------------------------------------------------------------------------------------
    private void getBandFrequencies() {
        ArrayList<Integer> bandFrequencies = new ArrayList<>();
        // Broadcasts at most eight centre frequencies in raw milliHertz.
        for (short i = 0; i < equalizer.getNumberOfBands() && i < 8; i++) {
            bandFrequencies.add(equalizer.getCenterFreq(i));
        }
        Intent intent = new Intent("BASIC_EQ").putIntegerArrayListExtra("band_frequencies", bandFrequencies);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //----------------------------------------------------------------------------------------------
    private void setBandLevel(Intent intent) {
        // Missing extras default to -1; after the change every band level is stored again.
        short bandIndex = intent.getShortExtra("BAND_INDEX", (short) -1);
        short bandLevel = intent.getShortExtra("BAND_LEVEL", (short) -1);
        if (equalizer != null) {
            equalizer.setBandLevel(bandIndex, bandLevel);
            prepareAndStoreBandLevel();
        }
    }

    //----------------------------------------------------------------------------------------------
    private void prepareAndStoreBandLevel() {
        // Example: levels 300, 0 and -150 are stored as ,|300|,,|0|,,|-150|,.
        String bandLevelValue = "";
        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
            String addValue = (",|" + equalizer.getBandLevel(i) + "|,");
            bandLevelValue = bandLevelValue + addValue;
        }
        Log.e("STORING BAND_LEVELS", bandLevelValue);
        repo.updateEqBandLevel("CURRENT_EQUALIZER", bandLevelValue);
        repo.closeDB();

    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    private void getBandLevel(Intent intent) {
        // Posts the band index and its level as two strings; the level is 0 when no equalizer
        // exists.
        int bandLevel = 0;

        short bandIndex = intent.getShortExtra("BAND_INDEX", (short) -1);
        if (equalizer != null) {
            bandLevel = equalizer.getBandLevel(bandIndex);
        }

        ArrayList<String> values = new ArrayList<>();
        values.add("" + bandIndex);
        values.add("" + bandLevel);
        EventBus.getDefault().post(new Events.BandLevelMessage(values));
    }

    //----------------------------------------------------------------------------------------------
    private void setEnabled(Intent intent) {
        // The stored Y or N is read by prepareEqualizerIfExists the next time the service starts.
        if (equalizer != null) {
            boolean isChecked = intent.getBooleanExtra("IS_CHECKED", false);
            equalizer.setEnabled(isChecked);
            if (isChecked == true) {
                repo.updateEqEnabled("CURRENT_EQUALIZER", "Y");
                repo.closeDB();
            } else {
                repo.updateEqEnabled("CURRENT_EQUALIZER", "N");
                repo.closeDB();

            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private void getEnabled() {
        // Broadcasts the enabled state as a one-element list, and nothing when no equalizer
        // exists.
        if (equalizer != null) {
            ArrayList<Boolean> values = new ArrayList<>();
            values.add(equalizer.getEnabled());
            Intent intent = new Intent("BASIC_EQ").putExtra("get_enabled", values);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    //----------------------------------------------------------------------------------------------
    private void initialiseBass() {
        // Replaces any existing bass boost with a new, enabled one on the current audio session.
        bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
        bassBoost.setEnabled(true);
        BassBoost.Settings settings = bassBoost.getProperties();
        bassBoost.setProperties(settings);
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    private void setBassEffect(short bassStrength, boolean enabled) {
        if (bassBoost != null) {
            // The 0 to 100 percentage is scaled by 10 to the 0 to 1000 BassBoost strength.
            int newBassStrength = bassStrength * 10;
            bassBoost.setEnabled(enabled);
            bassBoost.setStrength((short) newBassStrength);
            Log.e("NEW BASS STRENGTH", "" + bassBoost.getRoundedStrength());

            if (equalizer != null) {
                int intBass = (int) bassStrength;
                // Example with a range of -1500 to 1500 and strength 80: (-1500 + 2400) / 2 + 50
                // gives band 0 a level of 500, and (-1500 + 2400) / 4 + 50 gives band 1 a level of
                // 275.
                int zero_level = (minLevel + ((maxLevel - minLevel) * intBass) / 100) / 2 + 50;
                equalizer.setBandLevel((short) 0, (short) zero_level);
                int one_level = (minLevel + ((maxLevel - minLevel) * intBass) / 100) / 4 + 50;
                equalizer.setBandLevel((short) 1, (short) one_level);
            }
            repo.updateEqBassStrength("CURRENT_EQUALIZER", "" + bassBoost.getRoundedStrength());
            repo.closeDB();

        }
    }

    //----------------------------------------------------------------------------------------------
    private void setTrebleEffect(short trebleStrength) {
        // Applies the bass formula to the two highest bands; it runs only when a bass boost exists
        // and needs at least two bands.
        if (bassBoost != null) {

            int totalBands = equalizer.getNumberOfBands();
            int lastBand = totalBands - 1;
            int lastPreviousBand = totalBands - 2;

            if (equalizer != null) {
                int intTreble = (int) trebleStrength;
                int zero_level = (minLevel + ((maxLevel - minLevel) * intTreble) / 100) / 2 + 50;
                equalizer.setBandLevel((short) lastBand, (short) zero_level);
                int one_level = (minLevel + ((maxLevel - minLevel) * intTreble) / 100) / 4 + 50;
                equalizer.setBandLevel((short) lastPreviousBand, (short) one_level);
            }

        }
    }

    private void setInBetweenBandLevels() {
        // Sets bands 2 up to the third from the top to level 50; with 5 bands only band 2 changes.
        int start = 2;
        int end = equalizer.getNumberOfBands() - 2;
        for (int i = start; i < end; i++) {
            equalizer.setBandLevel((short) i, (short) 50);
        }
    }

    //----------------------------------------------------------------------------------------------
    private void bassProgress(Intent intent) {
        // Seek bar bass: sets the boost from the view's strength and raises the two lowest bands
        // more steeply than setBassEffect, then stores the rounded strength.
        if (bassBoost != null) {
            boolean bassEnabled = intent.getBooleanExtra("BASS_ENABLED", false);
            short bassStrength = intent.getShortExtra("BASS_STRENGTH", (short) -1);
            int newBassStrength = bassStrength * 10;
            bassBoost.setEnabled(bassEnabled);
            bassBoost.setStrength((short) newBassStrength);
            Log.e("NEW BASS STRENGTH", "" + bassBoost.getRoundedStrength());

            if (equalizer != null) {
                int intBass = (int) bassStrength;
                // Example with a range of -1500 to 1500 and strength 80: band 0 gets -1500 + 2400
                // + 150 = 1050 and band 1 gets 900 / 2 + 150 = 600.
                int zero_level = minLevel + ((maxLevel - minLevel) * intBass) / 100 + 150;
                equalizer.setBandLevel((short) 0, (short) zero_level);
                int one_level = (minLevel + ((maxLevel - minLevel) * intBass) / 100) / 2 + 150;
                equalizer.setBandLevel((short) 1, (short) one_level);
            }
            repo.updateEqBassStrength("CURRENT_EQUALIZER", "" + bassBoost.getRoundedStrength());
            repo.closeDB();

        }
    }

    //----------------------------------------------------------------------------------------------
    private void trebleProgress(Intent intent) {
        if (bassBoost != null) {
            // Treble from the seek bar uses the same formula as setTrebleEffect on the two highest
            // bands and stores nothing.
            short trebleStrength = intent.getShortExtra("TREBLE_STRENGTH", (short) -1);
            int totalBands = equalizer.getNumberOfBands();
            int lastBand = totalBands - 1;
            int lastPreviousBand = totalBands - 2;
            if (equalizer != null) {
                int intTreble = (int) trebleStrength;
                int zero_level = (minLevel + ((maxLevel - minLevel) * intTreble) / 100) / 2 + 50;
                equalizer.setBandLevel((short) lastBand, (short) zero_level);
                int one_level = (minLevel + ((maxLevel - minLevel) * intTreble) / 100) / 4 + 50;
                equalizer.setBandLevel((short) lastPreviousBand, (short) one_level);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private void getBassStrength() {
        // Posts the rounded strength the effect reports, which can differ from the strength last
        // set.
        if (bassBoost != null) {
            EventBus.getDefault().post(new Events.GetBassStrengthMessage(bassBoost.getRoundedStrength()));
        }
    }

    //----------------------------------------------------------------------------------------------
    private void deleteAsShortcut(Intent intent) {
        // Forwards the shortcut name to the views, which handle the deletion.
        String shortcut = intent.getStringExtra("SHORTCUT_NAME");
        EventBus.getDefault().post(new Events.DeleteShortcutMessage(shortcut));
    }

    private void addToShortcutGrid() {
        // Asks the views to add the current selection to the shortcut grid.
        EventBus.getDefault().post(new Events.AddShortcutsMessage(true));
    }

    /**
     * Replaces the queue with the given ids, plays the first one and rewrites the stored queue;
     * returns false and resets to the whole library when the list is null or empty.
     */
    public boolean playCategory(ArrayList<Integer> fastPlaylist) {
        terminateThread();
        boolean played;
        if (fastPlaylist != null && fastPlaylist.size() != 0) {
            songIdList = fastPlaylist;
            songIndex = songIdList.get(0);
            playingIndex = 0;
            releaseMediaPlayer();
            initPlayer();
            getCurrentSongDetails(songIdList.get(0));
            prepareMediaPlayer(songPathStr);

            continuePlaying();
            repo.removeAllSongsFromQueue();
            repo.closeDB();
            // A list as long as the library is stored with addAllSongsToQueue, comparing sizes
            // only.
            if (fastPlaylist.size() == repo.getAllSongsSize()) {
                repo.addAllSongsToQueue();
            } else {
                for (int object : fastPlaylist) {
                    repo.addToQueue(object);
                }
            }
            repo.closeDB();
            EventBus.getDefault().post(new Events.QueueRetainedMessage(songIdList));
            repeatAllIntent();
            EventBus.getDefault().post(new Events.SnackBarMessage("Queue replaced"));
            played = true;
        } else {
            // Falls back to the full library list.
            resetFastPlaylist();
            played = false;
        }
        return played;
    }

    /**
     * The queue ends up as the same list object as allSongIdList, so later in-place changes such
     * as a shuffle also reorder that list.
     */
    public void resetFastPlaylist() {
        songIdList = null;
        songIdList = new ArrayList<>();
        songIdList = this.allSongIdList;
    }

    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    private boolean isChunk = false;

    //----------------------------------------------------------------------------------------------
    private int chunkEndTime = -1;

    //----------------------------------------------------------------------------------------------
    public void playChunk(int chunkId, int startPosition, int endPosition) {
        // Loads song chunkId, seeks to startPosition and plays until the progress thread sees
        // endPosition in milliseconds, then asks the views for the next track.
        terminateThread();
        playingIndex = chunkId;
        songIndex = chunkId;
        getCurrentSongDetails(songIndex);
        songPath = songPathStr;
        releaseMediaPlayer();
        initPlayer();
        prepareMediaPlayer(songPath);
        repeatThisFreqOn = false;
        repeatAll = true;
        repeatAllIntent();
        // Chunk mode and its end time must be set before the progress thread checks them.
        isChunk = true;
        chunkEndTime = endPosition;
        mediaPlayer.seekTo(startPosition);
        // terminateThread above has already set thread to null, so a new thread is created here.
        if (thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }
        sendContinuePlayback();
        // Marks playback as running so the notification and fade logic treat the chunk as playing.
        pause = true;
    }

    public void playSampleChunk(int startPosition, int endPosition) {
        // Plays a range of the track already loaded, without changing the queue or the repeat
        // mode.
        mediaPlayer.seekTo(startPosition);
        if (thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }
        isChunk = true;
        chunkEndTime = endPosition;
        mediaPlayer.seekTo(startPosition);
        if (thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }
        sendContinuePlayback();
        pause = true;
    }
    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    public void playShortcuts(ArrayList<Integer> shortcutSongIds) {
        // Replaces the queue with a shortcut's songs and plays the first one; a second call within
        // one second is ignored.
        terminateThread();

        // The flag is set back to true by the delayed runnable one second later.
        if (isShortcutReady) {
            isShortcutReady = false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShortcutReady = true;
                }
            }, SECOND);
            // An empty shortcut resets the queue to the whole library without touching the player.
            if (shortcutSongIds.size() != 0) {
                songIdList = shortcutSongIds;
                songIndex = songIdList.get(0);
                playingIndex = 0;
                releaseMediaPlayer();
                initPlayer();
                getCurrentSongDetails(songIdList.get(0));
                prepareMediaPlayer(songPathStr);
                continuePlaying();
                repo.removeAllSongsFromQueue();
                repo.closeDB();
                if (shortcutSongIds.size() == repo.getAllSongsSize()) {
                    repo.addAllSongsToQueue();
                } else {
                    for (int object : shortcutSongIds) {
                        repo.addToQueue(object);
                        repo.closeDB();
                    }
                }
                EventBus.getDefault().post(new Events.QueueRetainedMessage(songIdList));
                repeatAllIntent();
                EventBus.getDefault().post(new Events.SnackBarMessage("Queue replaced"));
            } else {
                resetFastPlaylist();
            }
        }
    }

    /**
     * Plays the queue position swiped to in the views; the NextPrevious setting decides whether to
     * wait or continue.
     */
    public void playSwipedItem(int index) {
        repeatAllIntent();
        terminateThread();
        songIndex = songIdList.get(index);
        playingIndex = index;
        releaseMediaPlayer();
        initPlayer();
        getCurrentSongDetails(songIdList.get(index));
        prepareMediaPlayer(songPathStr);
        // Setting 0 tells the views to wait and pause, matching preparePrevious and prepareNext.
        if (repo.getPlayerSettings().getNextPrevious() == 0) {
            EventBus.getDefault().post(new Events.WaitPlayMessage(true));
            sendNotificationPause();
        } else {
            continuePlaying();
        }
    }

    /**
     * Plays the queue position picked in the drawer and always continues, then scrolls the views
     * to it.
     */
    public void playDrawerItem(int index) {
        repeatAllIntent();
        terminateThread();
        songIndex = songIdList.get(index);
        playingIndex = index;
        releaseMediaPlayer();
        initPlayer();
        getCurrentSongDetails(songIdList.get(index));
        prepareMediaPlayer(songPathStr);
        continuePlaying();
        EventBus.getDefault().post(new Events.SwipeToPositionMessage(true));
    }

    /**
     * Loads the given queue position into the player without sending any continue, notification or
     * repeat changes.
     */
    public void playStart(int index) {
        terminateThread();
        songIndex = songIdList.get(index);
        playingIndex = index;
        getCurrentSongDetails(songIdList.get(index));
        prepareMediaPlayer(songPathStr);
    }

    //----------------------------------------------------------------------------------------------
    public void playThis(int index) {
        // Takes a song id, adds it to the stored queue and plays it at once; it is also appended
        // to the in-memory queue if not already there.
        repo.addToQueue(index);
        repo.closeDB();
        repeatAllIntent();
        terminateThread();
        getCurrentSongDetails(index);
        songIndex = index;
        songPath = songPathStr;
        releaseMediaPlayer();
        initPlayer();
        prepareMediaPlayer(songPath);
        continuePlaying();

        // An id already in the queue is played in place and not added a second time.
        if ((songIdList.indexOf(index)) == -1) { //Play this will play songs whether it is already in queue list or not
            EventBus.getDefault().post(new Events.SnackBarMessage("Track added to current queue"));
            songIdList.add(index);
        }
        if (songIdList.size() != 0) {
            EventBus.getDefault().post(new Events.QueueRetainedAfterDeletionMessage(songIdList));
        } else {
            resetPlayerQueue();
            EventBus.getDefault().post(new Events.QueueRetainedAfterDeletionMessage(songIdList));
        }
    }

    //----------------------------------------------------------------------------------------------
    public void terminateThread() {
        // Does nothing when no thread exists; otherwise clears the loop flag, interrupts any sleep
        // and forgets the thread so a new one can start.
        if (thread != null) {
            terminate();
            thread.interrupt();
            thread = null;
        }
    }

    //----------------------------------------------------------------------------------------------
    public void closeApplicationOnSleep() {
        // Sleep timer close: fades out over 10 seconds, then after 10 seconds stops progress,
        // tells the views to close, removes the notification and stops the service.
        if (foregroundTimer != null) {
            foregroundTimer.cancel();
        }
        isApplicationOpened = false;
        EventBus.getDefault().post(new Events.WidgetBooleanMessage(false, getApplicationContext(), songIndex));
        // The 10000 ms fade steps the volume once every 100 ms.
        pauseFadeOut(10000);
        Handler handler = new Handler();
        // The delay matches the fade length, so the service stops at about the moment the volume
        // reaches zero.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isPlayerOpen = false;
                terminateThread();
                EventBus.getDefault().post(new Events.CloseApplicationMessage(true));
                if (mNotifyManager != null) {
                    mNotifyManager.cancel(NOTIFY_ID);
                }
                stopForeground(true);
                stopSelf();
                releaseAudioFocus();
            }
        }, 10000);
    }


    //----------------------------------------------------------------------------------------------
    public void closeApplicationFromNotification() {
        // Closes at once from the notification's close button or the sleep timer: stops the
        // availability sync, pauses the player, tells the views and stops the service.
        if (foregroundTimer != null) {
            foregroundTimer.cancel();
        }
        isApplicationOpened = false;
        EventBus.getDefault().post(new Events.WidgetBooleanMessage(false, getApplicationContext(), songIndex));
        Log.e(">>>>>>APPLICATION", "CLOSED<<<<<<<");
        isPlayerOpen = false;
        // Pauses without a fade; mediaPlayer must not be null here.
        mediaPlayer.pause();
        terminateThread();
        EventBus.getDefault().post(new Events.CloseApplicationMessage(true));
        if (mNotifyManager != null)
            mNotifyManager.cancel(NOTIFY_ID);
        stopForeground(true);
        stopSelf();
        releaseAudioFocus();
    }

    //----------------------------------------------------------------------------------------------
    private void updateVolume(int change) {
        //increment or decrement depending on type of fade
        iVolume = iVolume + change;

        //ensure iVolume within boundaries
        if (iVolume < INT_VOLUME_MIN)
            iVolume = INT_VOLUME_MIN;
        else if (iVolume > INT_VOLUME_MAX)
            iVolume = INT_VOLUME_MAX;

        //convert to float value
        float fVolume = 1 - ((float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX));

        //ensure fVolume within boundaries
        if (fVolume < FLOAT_VOLUME_MIN)
            fVolume = FLOAT_VOLUME_MIN;
        else if (fVolume > FLOAT_VOLUME_MAX)
            fVolume = FLOAT_VOLUME_MAX;
        // The step count maps to volume on a log curve: 0 gives 0.0, 50 gives 1 - ln 50 / ln 100 =
        // 0.15, 90 gives 0.5, and 100 gives infinity, which the clamp above turns into 1.
        try {
            mediaPlayer.setVolume(fVolume, fVolume);
        } catch (IllegalStateException e) {
            Log.e("ILLEGAL", "STATE");
        }

    }

    //----------------------------------------------------------------------------------------------
    public void playFadeIn(int fadeDuration) {
        // Fades from silence to full volume over fadeDuration ms in 100 steps; a duration of 0 or
        // less jumps straight to full volume.
        try {
            //set iVolume to 0 if fade != 0
            if (fadeDuration > 0)
                iVolume = INT_VOLUME_MIN;
            else
                iVolume = INT_VOLUME_MAX;

            // Applies the start volume before the player starts so the first sound is already at
            // that level.
            updateVolume(0);

            if (pause) { //not to start if fade out completes and no user defined pause command is called
                // Starting only when not already playing lets a fade-in after ducking just raise
                // the volume.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
            if (fadeDuration > 0) {
                // A daemon timer, so a fade in progress does not keep the process alive on its
                // own.
                final Timer timer = new Timer(true);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateVolume(1);
                        if (iVolume == INT_VOLUME_MAX) {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                };

                //calculate delay, cannot be zero, set to 1 if zero
                int delay = fadeDuration / INT_VOLUME_MAX;
                // Example: 3000 ms gives 30 ms per step; 50 ms would give 0, which is raised to 1
                // because the timer needs a positive period.
                if (delay == 0)
                    delay = 1;

                // The timer cancels itself once the counter reaches 100.
                timer.schedule(timerTask, delay, delay);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    //----------------------------------------------------------------------------------------------
    public void pauseFadeOut(int fadeDuration) {
        // Fades from full volume to silence over fadeDuration ms in 100 steps and pauses at the
        // end only when pause is false, so the ducking fade leaves the track running silently.
        try {

            //set iVolume to 100 if fade != 0
            if (fadeDuration > 0) {
                iVolume = INT_VOLUME_MAX;
            } else
                iVolume = INT_VOLUME_MIN;
            // A duration of 0 or less goes straight to silence with no timer and no pause.
            updateVolume(0);

            //initialize timer
            if (fadeDuration > 0) {
                // Each fade uses its own daemon timer, cancelled when it reaches zero.
                final Timer timer = new Timer(true);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateVolume(-1);
                        if (iVolume == INT_VOLUME_MIN) {
                            //timer.cancel() : this stops the timer from running and it cannot be started again
                            //timer.purge() : this clears the timer of queued tasks
                            //No calls to the timer can be made after these calls

                            //pause music if we reach the end of the fade out
                            if (!pause && mediaPlayer.isPlaying()) {
                                // A pause asked for during the fade takes effect here; if playSong
                                // set pause back to true meanwhile, the player keeps running.
                                mediaPlayer.pause();
                            }
                            timer.cancel();
                            timer.purge();
                        }
                    }
                };
                //calculate delay, cannot be zero, set to 1 if zero
                int delay = fadeDuration / INT_VOLUME_MAX;
                // As in playFadeIn, a duration under 100 ms gives 1 ms steps.
                if (delay == 0)
                    delay = 1;

                //schedule task
                timer.schedule(timerTask, delay, delay);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    //----------------------------------------------------------------------------------------------
//The following is used to receive message to switch on or off the intelligent timer present in activity-views
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SwitchIntelligentTimerMessage event) {
        // Switching on reads the sleep setting in minutes, registers the screen receiver and
        // starts the first cycle; switching off unregisters it and drops the pending step.
        if (event.isValue()) {
            Model_Settings model = repo.getPlayerSettings();
            repo.closeDB();
            // Minutes become milliseconds: a setting of 20 gives 1200000.
            intelligentDelay = model.getAdvancedSleep() * MINUTE;
            isIntelligentTimerRunning = true;
            registerBroadcastReceiver();
            callIntelligentTimer();
        } else {
            // Clearing the flag first makes any step that still runs return without acting.
            isIntelligentTimerRunning = false;
            unregisterReceiver();
            if (advancedHandler != null) {
                advancedHandler.removeMessages(0);
                advancedHandler = null;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private void callIntelligentTimer() {
        Log.e("TIMER RUNNING FOR", "" + (intelligentDelay / 60) * 1000);
        // Only one cycle is pending at a time; the previous handler is dropped before a new one is
        // made.
        if (advancedHandler != null) {
            advancedHandler.removeMessages(0);
            advancedHandler = null;
        }
        if (isIntelligentTimerRunning) {
            // The volume at the start of the cycle, compared when the delay ends to see whether
            // the user changed it.
            final int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.e("VOLUME ORIGINAL", originalVolume + "<<");
            isDeviceDisturbed = false;
            advancedHandler = new Handler();
            advancedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isIntelligentTimerRunning) {
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // The volume is lowered only if it is unchanged, the screen was not turned
                        // on during the cycle, and no display is on now.
                        if (originalVolume == currentVolume && !isDeviceDisturbed && !isDeviceActiveNow()) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                                // Each quiet cycle halves the wait: 20 minutes, then 10, 5, 2.5
                                // and so on until the volume reaches zero.
                                intelligentDelay = intelligentDelay / 2;
                                Log.e("VOLUME DECREASED", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "<<");
                                callIntelligentTimer();
                            } else {
                                // At zero volume the track fades out over 10 seconds and the app
                                // closes one minute later.
                                pauseFadeOut(10000);
                                Handler closingHandler = new Handler();
                                closingHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("CLOSING APP", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "<<");
                                        closeApplicationFromNotification();
                                    }
                                }, MINUTE);
                            }
                        } else {
                            Log.e("RESTARTING LOOP", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "<<");
                            Log.e("isDeviceDisturbed", "" + isDeviceDisturbed);
                            Log.e("isDeviceActiveNow", "" + isDeviceActiveNow());
                            // A disturbed cycle restarts with the current delay; only the
                            // screen-off broadcast restores the full delay.
                            callIntelligentTimer();
                        }
                    }
                }
            }, intelligentDelay);
        }

    }

    //----------------------------------------------------------------------------------------------
    private void registerBroadcastReceiver() {
        // Screen on and off broadcasts are delivered only to receivers registered at runtime, so
        // this one is registered on the application context.
        final IntentFilter theFilter = new IntentFilter();
        /** System Defined Broadcast */
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);

        mPowerKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strAction = intent.getAction();
                // Screen on marks the current cycle as disturbed.
                if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
                    if (isIntelligentTimerRunning) {
                        isDeviceDisturbed = true;
                    }
                }
                // Screen off reloads the full delay from settings and starts a new cycle.
                if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                    if (isIntelligentTimerRunning) {
                        Model_Settings model = repo.getPlayerSettings();
                        repo.closeDB();
                        intelligentDelay = model.getAdvancedSleep() * MINUTE;
                        callIntelligentTimer();
                    }
                }
            }
        };
        // Registered on the application context, so unregisterReceiver must use the same context.
        getApplicationContext().registerReceiver(mPowerKeyReceiver, theFilter);
    }

    //----------------------------------------------------------------------------------------------
    private void unregisterReceiver() {
        // Removes the screen receiver if one was made; an IllegalArgumentException for a receiver
        // that is not registered clears the field instead.
        if (mPowerKeyReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                try {
                    getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
                } catch (IllegalArgumentException e) {
                    // The field is set to null only when unregistering fails, so a later call
                    // tries again.
                    mPowerKeyReceiver = null;
                }
            } else {
                getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
                mPowerKeyReceiver = null;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private boolean isDeviceActiveNow() {
        // Above API 19, any display whose state is not off counts as active, including dim or doze
        // states; older versions ask PowerManager whether the screen is on.
        if (Build.VERSION.SDK_INT > 19) {
            DisplayManager dm = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                // The first display that is not off is enough to treat the device as in use.
                if (display.getState() != Display.STATE_OFF) {
                    return true;
                }
            }
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager.isScreenOn()) {
                return true;
            }
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SwitchManualTimerMessage event) {
        // A value of 0 or more starts or restarts the timer in minutes; any negative value cancels
        // it.
        if (event.getValue() > -1) {
            isManualTimerRunning = true;
            manualTimer(event.getValue());
        } else {
            isManualTimerRunning = false;
            if (manualHandler != null) {
                manualHandler.removeMessages(0);
                manualHandler = null;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private void manualTimer(int sleepTime) {
        // The minutes are multiplied as int before widening to long, so 30 gives 1800000 ms and
        // values above 35791 minutes overflow.
        final long sleepTimeMs = sleepTime * MINUTE;
        // An existing timer is replaced by a new handler, so only the latest request counts.
        if (manualHandler == null) {
            manualHandler = new Handler();
            manualHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manualHandler.removeMessages(0);
                    closeApplicationOnSleep();
                }
            }, sleepTimeMs);
        } else {
            manualHandler.removeMessages(0);
            manualHandler = null;
            manualHandler = new Handler();
            manualHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manualHandler.removeMessages(0);
                    closeApplicationOnSleep();
                }
            }, sleepTimeMs);
        }

    }

    //----------------------------------------------------------------------------------------------
    // Event bus calls from views
    //----------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.RefreshSongsMessage event) {
        // A true refresh merges the stored queue into the current one.
        if (event.isValue()) {
            queueRetained();
        }
    }

    //----------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ImageStoringMessage event) {
        // Updates the cover storing progress notification only while it exists; the value -10
        // marks completion and any other value is the number processed so far.
        if (imageNotificationBuilder != null && imageNotificationManager != null) {
            // On completion the progress bar is removed and the notification can be swiped away.
            if (event.getValue() == -10) {
                imageNotificationBuilder.setProgress(0, 0, false);
                imageNotificationBuilder.setContentText("Process completed").setAutoCancel(true);
                imageNotification = imageNotificationBuilder.build();
                imageNotificationManager.notify(imageNotificationID, imageNotification);
            } else {
                imageNotificationBuilder.setProgress(maxProgressSize, event.getValue(), false);
                imageNotification = imageNotificationBuilder.build();
                imageNotificationManager.notify(imageNotificationID, imageNotification);
            }
        }
    }

    /**
     * Builds the new-chat notification; with makeHeadsUpNotification true it adds a full-screen
     * intent that opens Activity_Social_Contacts.
     */
    Notification createNotification(boolean makeHeadsUpNotification) {

        Notification n;
        // From API 21 the builder also gets an accent colour and the message category, which is
        // the string msg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification.Builder notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(0)
                    .setColor(Color.parseColor("#fce100"))
                    .setContentTitle("Bridaro social")
                    .setContentText("You have new messages");
            notificationBuilder.setCategory("msg");
            // The full-screen PendingIntent uses FLAG_UPDATE_CURRENT, so repeated alerts reuse it.
            if (makeHeadsUpNotification) {
                Intent push = new Intent();
                push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                push.setClass(this, Activity_Social_Contacts.class);


                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0,
                        push, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentText("You have new messages")
                        .setFullScreenIntent(fullScreenPendingIntent, true);
            }
            n = notificationBuilder.build();
        } else {
            Notification.Builder notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(0)
                    .setContentTitle("Bridaro social")
                    .setContentText("You have new messages");

            if (makeHeadsUpNotification) {
                Intent push = new Intent();
                push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                push.setClass(this, Activity_Social_Contacts.class);

                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0,
                        push, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentText("You have new messages")
                        .setFullScreenIntent(fullScreenPendingIntent, true);
            }
            n = notificationBuilder.build();
        }
        return n;
    }

    /**
     * Reacts to headset plugging and screen changes for the whole service lifetime.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (isPlaybackStarted) {
                    // The headset broadcast's state extra is 0 for unplugged and 1 for plugged,
                    // and -1 when missing, which is only logged.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            Log.e(TAG, "Headset is unplugged");
                            Model_Settings model = repo.getPlayerSettings();
                            repo.closeDB();
                            // A HeadSetPlugging setting of 0 pauses playback on both plugging and
                            // unplugging and shows a snackbar.
                            if (model.getHeadSetPlugging() == 0) {
                                sendNotificationPause();
                                EventBus.getDefault().post(new Events.SnackBarMessage("Headset unplugged"));
                            }
                            break;
                        case 1:
                            Log.e(TAG, "Headset is plugged");
                            Model_Settings modelNew = repo.getPlayerSettings();
                            repo.closeDB();
                            if (modelNew.getHeadSetPlugging() == 0) {
                                sendNotificationPause();
                                EventBus.getDefault().post(new Events.SnackBarMessage("Headset plugged"));
                            }
                            break;
                        default:
                            Log.e(TAG, "I have no idea what the headset state is");
                    }
                }
            }

            // When the FilterTracks setting is 0, the screen state is forwarded to the views:
            // false for screen on, true for screen off.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (repo.getPlayerSettings().getFilterTracks() == 0) {
                    EventBus.getDefault().post(new Events.ScreenStateMessage(false));
                }
                repo.closeDB();
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (repo.getPlayerSettings().getFilterTracks() == 0) {
                    EventBus.getDefault().post(new Events.ScreenStateMessage(true));
                    // On screen off with the app open, ActivityMain is brought to the front as a
                    // new task.
                    if (isApplicationOpened) {
                        Intent intent1 = new Intent(getApplicationContext(), ActivityMain.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent1);
                    }
                }
                repo.closeDB();
            }
        }
    }

    /**
     * Reports whether a running process with this package's name has foreground importance;
     * runForeGroundTask uses it to set availability.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context... params) {
            return isAppOnForeground(params[0].getApplicationContext());
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list counts as not in the foreground.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The process name must equal the package name, so only the app's main process is
                // matched.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    //----------------------------------------------------------------------------------------------
    public class LocalBinder extends Binder {
        /**
         * Handing out the service marks the application as opened, so notification and widget
         * actions are forwarded to the views from then on.
         */
        Services_Media_Controller getService() {
            isApplicationOpened = true;
            Log.e("APPLICATION", "OPENED");
            return Services_Media_Controller.this;
        }
    }
}
