/*
 * Drives the user's own public profile screen. It shows the locally stored profile picture, a
 * horizontal strip of slide images and live view and like counts, all read from the user's entry
 * under all_users in Firebase. It also lets the user edit a caption, play or replace an audio
 * note, and add or remove slide images. onCreate must run first, because it builds the repo that
 * every view method reads. onCreateView wires the widgets and starts a one-second timer and three
 * database listeners; onDestroyView stops the player and timer and detaches those listeners. The
 * player, its seek-bar thread and the notification builders are fields shared across callbacks.
 */
package com.bridaro.social.music;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Fragment_Public extends Fragment{

    /**
     * Background thread that moves the seek bar while the audio note plays; it is set when
     * playback starts and cleared by terminateThread.
     */
    private Thread thread = null;

    /**
     * Local profile store; every Firebase path here is built from its
     * getSocialPublicProfile().getUserId(), and it is created in onCreate so onCreateView can use
     * it.
     */
    private Song_Repo_Helper repo;

    private ImageView snackBarView,doneCaption;
    private EditText editText;
    private SquareImageView setProfilePicture;
    private FloatingActionButton addSlideShowPicture;
    private RelativeLayout selectAudioClip,recordAudioClip;
    private RelativeLayout loading;
    private RelativeLayout playAudioClip,viewViews,viewLikes;
    private TextView listenersCount,likesCount;

    private RecyclerView slideShowView;

    /**
     * Non-null only while the audio note is playing; the play button, the completion listener and
     * terminateMediaPlayer all treat null as stopped, and they release and null it on stop.
     */
    private MediaPlayer audioNoteTestPlayer;
    /**
     * Song id of the stored audio note, or -1 when the repo has none; the play button plays only
     * when this is zero or more and otherwise shows a snackbar.
     */
    private int audioNoteId;
    private ImageView playAudioClipIcon;
    private TextView audioNoteTimeStamp;
    private SeekBar audioNoteSeekBar;
    /**
     * Time of the last audio note upload as yyyyMMdd_HHmmss, read from the profile and replaced
     * after a successful upload; the timer turns it into relative text each second.
     */
    private String audioNoteTimeStampText;
    private TextView titleMemories;


    private URL defaultProfilePictureUrl;
    /**
     * Set false by downloadBitmap on a non-200 response or any exception; DownloadImage posts the
     * picture-changed event only while this stays true.
     */
    private boolean isDownloadSuccessful = true;
    /**
     * File written by saveToInternalStorage; uploadProfilePicture uploads this same file.
     */
    private File savedImagePath;
    private NotificationManager imageNotificationManager;
    private Notification.Builder imageNotificationBuilder;
    private Notification imageNotification;
    /**
     * Separate notification ids, so the upload and download progress notifications can be updated
     * and cancelled independently.
     */
    private static final int imageNotificationID = 472;
    private static final int imageNotificationID2 = 473;

    private NotificationManager audioNotificationManager;
    private Notification.Builder audioNotificationBuilder;
    private Notification audioNotification;
    private static final int audioNotificationID = 572;

    private TextView viewMyMemory;

    /**
     * Upper bound of every progress bar shown here; it is set to 100, so progress values are
     * percentages.
     */
    private int maxProgressSize;

    /**
     * Request code for the image chooser, matched again in onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Same value as the platform's Activity.RESULT_OK, compared with resultCode in
     * onActivityResult.
     */
    private int RESULT_OK = -1;
    private Uri pictureFilePath;
    /**
     * Message shown by snackBarView's click handler; failure paths set this text and then call
     * performClick to display it.
     */
    private String snackBarText = "";

    /**
     * Rebuilt on each snapshot of the views and likes children; only their sizes reach the screen.
     */
    private ArrayList<String> views = new ArrayList<>();
    private ArrayList<String> likes = new ArrayList<>();
    /**
     * Kept so onDestroyView can detach the same listener objects from the paths they were added
     * to.
     */
    private ValueEventListener slideShowListener, viewsListener, likesListener;

    /**
     * Replaced by a new list on each slideShow snapshot; the gallery menu branch also appends a
     * placeholder to it.
     */
    private ArrayList<Social_Profile_Picture> slideShowImages = new ArrayList<Social_Profile_Picture>();
    private Adapter_Slide_Show_Images slideShowAdapter;

    /**
     * The timer fires on its own thread, so each tick posts to stickyHandler, which is created on
     * the main thread in runAudioNoteTimer, before touching views.
     */
    private Timer stickTimer;
    private Handler stickyHandler;
    private TimerTask stickyTask;

    /**
     * Picture URL captured by the views listener from compressedProfilePicture and passed to the
     * picture viewer; it stays empty until the first snapshot arrives.
     */
    private String userPicture = "";

    /**
     * Tells the crop screen which kind of image was picked, IMAGE_ONE or IMAGE_SLIDE; the popup
     * menu sets it before opening the chooser.
     */
    private String imageType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repo = new Song_Repo_Helper(getContext());
        GlobalBus.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_social_public, container, false);

        setProfilePicture = (SquareImageView) view.findViewById(R.id.setProfilePicture);
        slideShowView = (RecyclerView) view.findViewById(R.id.slideShowView);
        addSlideShowPicture = (FloatingActionButton) view.findViewById(R.id.addSlideShow);
        selectAudioClip = (RelativeLayout) view.findViewById(R.id.soundNoteSelectSound);
        recordAudioClip = (RelativeLayout) view.findViewById(R.id.soundNoteRecord);
        playAudioClip = (RelativeLayout) view.findViewById(R.id.soundNotePlay);
        loading = (RelativeLayout) view.findViewById(R.id.loading);

        viewViews = (RelativeLayout) view.findViewById(R.id.viewViews);
        viewLikes = (RelativeLayout) view.findViewById(R.id.viewLikes);

        // The spinner starts hidden; a StartProfilePictureChangedMessage shows it and
        // getStoredImage hides it again.
        loading.setVisibility(View.GONE);

        playAudioClipIcon = (ImageView) view.findViewById(R.id.soundNotePlayIcon);
        audioNoteSeekBar = (SeekBar) view.findViewById(R.id.progressBar);
        audioNoteTimeStamp = (TextView) view.findViewById(R.id.audioNoteTimeStamp);

        listenersCount = (TextView) view.findViewById(R.id.listenersCount);
        likesCount = (TextView) view.findViewById(R.id.likesCount);

        titleMemories = (TextView) view.findViewById(R.id.titleMemories);

        viewMyMemory = (TextView) view.findViewById(R.id.viewMyMemory);

        // Read once here; updateAudioNoteTimeStamp later overwrites it after an upload, so the
        // timer text follows without rebuilding the view.
        audioNoteTimeStampText = repo.getSocialPublicProfile().getUserAudio();

        snackBarView = (ImageView) view.findViewById(R.id.snackBarView);
        doneCaption = (ImageView) view.findViewById(R.id.editCaption);
        editText = (EditText) view.findViewById(R.id.searchText);

        // These calls come after listenersCount, likesCount, viewViews, viewLikes and
        // audioNoteTimeStamp are bound, because their callbacks write to those views.
        runAudioNoteTimer();
        getViewedCounts();
        getLikeCounts();

        slideShowAdapter = new Adapter_Slide_Show_Images(slideShowImages,getContext());
        // One row laid out horizontally gives a single strip of images that scrolls sideways.
        slideShowView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

        SpacesItemDecorationStartup decoration = new SpacesItemDecorationStartup(1);
        slideShowView.addItemDecoration(decoration);
        slideShowView.setAdapter(slideShowAdapter);
        slideShowView.setHasFixedSize(true);
        slideShowView.setNestedScrollingEnabled(false);

        ItemClickListenerTags listener = new ItemClickListenerTags() {
            @Override
            public void onClick(View v, int position, String tag) {
                // A tap on any image deletes it from the database and from storage; the slideShow
                // listener then rebuilds the strip from the new data.
                removeSlideImage(slideShowImages.get(position));
            }

            @Override
            public boolean onItemLongClicked(View view, int position, int id) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        };
        slideShowAdapter.setClickListener(listener);


        searchTextListener();

        // An existing caption fills the field. The watcher is already attached, so setText shows
        // the done button for any text of 1 to 132 characters; hiding it afterwards keeps an
        // unchanged caption from offering a save.
        if (repo.getSocialPublicProfile().getUserStatus()!=null) {
            editText.setText(repo.getSocialPublicProfile().getUserStatus());
            doneCaption.setVisibility(View.GONE);
        }


        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A saved caption hides the cursor, so touching the field shows it again;
                // returning false lets the touch still reach the EditText.
                editText.setCursorVisible(true);
                return false;
            }
        });

        viewMyMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_View_Profile_Picture.class);
                // The viewer gets the local id, name and caption, plus the remote picture URL
                // captured by the views listener.
                intent.putExtra("USER_ID",repo.getSocialPublicProfile().getUserId());
                intent.putExtra("USER_NAME",repo.getSocialPublicProfile().getUserName());
                intent.putExtra("USER_STATUS",repo.getSocialPublicProfile().getUserStatus());
                intent.putExtra("USER_PICTURE",userPicture);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fab_open, 0);
            }
        });

        snackBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows whatever snackBarText currently holds; code elsewhere sets the text and
                // then calls performClick to reuse this handler.
                Custom_Toast.showSnackBar(v,getContext(),snackBarText);
            }
        });


        viewViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_View_Views.class);
                // The list screen learns which list to show from ACTION: VIEW here and LIKE for
                // the likes button.
                intent.putExtra("ACTION","VIEW");
                intent.putExtra("ID",0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fab_open,0);
            }
        });


        viewLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_View_Views.class);
                intent.putExtra("ACTION","LIKE");
                intent.putExtra("ID",0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fab_open,0);
            }
        });



        playAudioClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A negative audioNoteId means no note is stored, so the snackbar branch runs
                // instead of playback.
                if(audioNoteId >-1)
                {
                    // A null player means nothing is playing, so this click starts playback;
                    // otherwise the else branch stops it.
                    if(audioNoteTestPlayer==null)
                    {
                        // Posts a pause request on the default bus before starting, so other
                        // playback in the app can react.
                        EventBus.getDefault().post(new Events.NotificationPauseMessage(true));
                        playAudioClipIcon.setImageResource(R.drawable.ic_stop_grey_24dp);

                        MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                // On natural completion the UI resets and the player is released
                                // and nulled, the same as a manual stop, so the next click starts
                                // a fresh player.
                                terminateThread();
                                playAudioClipIcon.setImageResource(R.drawable.ic_play_arrow_grey_24dp);
                                audioNoteSeekBar.setProgress(0);

                                if(audioNoteTestPlayer !=null)
                                {
                                    audioNoteTestPlayer.stop();
                                    audioNoteTestPlayer.release();
                                }
                                audioNoteTestPlayer = null;
                            }
                        };

                        // The listener is attached before every start; both callbacks check the
                        // player for null, so drags after a stop do nothing.
                        audioNoteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                if(audioNoteTestPlayer !=null) {
                                    // Seek bar max is the duration in milliseconds, so the
                                    // progress value maps directly to a seekTo position.
                                    int CurrentLevel = seekBar.getProgress();
                                    seekBar.setProgress(CurrentLevel);
                                    audioNoteTestPlayer.seekTo(CurrentLevel);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                                          boolean fromUser) {
                                // Only user drags seek; setProgress calls from the update thread
                                // arrive with fromUser false and are ignored here.
                                if(fromUser && audioNoteTestPlayer !=null)
                                {
                                    int CurrentLevel = seekBar.getProgress();
                                    seekBar.setProgress(CurrentLevel);
                                    audioNoteTestPlayer.seekTo(CurrentLevel);
                                }
                            }
                        });




                        // Looks up the stored file path by song id; the repo database is closed
                        // right after this single read.
                        Model_Metadata model = repo.getSingleSongEntity(audioNoteId);
                        repo.closeDB();
                        Log.e("f id",""+audioNoteId);
                        Log.e("f id",""+audioNoteId);
                        Log.e("f id",""+audioNoteId);
                        // A new player is made for each start; prepare is synchronous, so
                        // getDuration is valid for setMax before start is called.
                        audioNoteTestPlayer = new MediaPlayer();
                        audioNoteTestPlayer.setOnCompletionListener(listener);
                        try {
                            audioNoteTestPlayer.setDataSource(model.getSongPath());
                            audioNoteTestPlayer.prepare();

                            audioNoteSeekBar.setMax(audioNoteTestPlayer.getDuration());

                            audioNoteTestPlayer.start();
                            // The update thread starts after start(), so its first
                            // getCurrentPosition already reflects playback.
                            thread = new Thread(runnable);
                            thread.start();
                        } catch (Exception exception) {

                            // On failure audioNoteTestPlayer stays set, so the next click takes
                            // the stop branch and releases it.
                            exception.printStackTrace();
                        }

                    }
                    else
                    {
                        // Manual stop: the seek thread is interrupted first so it stops writing
                        // progress, and then the player is released and the bar reset.
                        terminateThread();
                        playAudioClipIcon.setImageResource(R.drawable.ic_play_arrow_grey_24dp);
                        if(audioNoteTestPlayer !=null)
                        {
                            audioNoteTestPlayer.stop();
                            audioNoteTestPlayer.release();
                        }
                        audioNoteTestPlayer = null;
                        audioNoteSeekBar.setProgress(0);
                    }
                }
                else
                {
                    Custom_Toast.showSnackBar(v,getContext(),"Audio note unavailable");
                }

            }
        });

        selectAudioClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops any playing note before opening the audio selection screen.
                terminateMediaPlayer();

                Intent intent = new Intent(getActivity(), Activity_Trim_Select_Audio.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.down,0);
            }
        });

        recordAudioClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Activity_Social_Record.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fab_open,0);
            }
        });

        addSlideShowPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The theme wrapper styles the popup; menu choices are handled by
                // OnMenuItemClickListenerPicture.
                Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, v);
                popupMenu.setOnDismissListener(new OnDismissListenerPicture());
                popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListenerPicture());
                popupMenu.inflate(R.menu.social_profile_picture_menu);
                popupMenu.show();
            }
        });

        doneCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the caption to the repo and to the status child of the user's all_users
                // entry, then hides the button, the cursor and the keyboard so the field reads as
                // finished.
                EventBus.getDefault().post(new Events.NewBioMessage(true));
                repo.updateLocalStatus(editText.getText().toString());
                FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId()).child("status").setValue(editText.getText().toString());
                Custom_Toast.showSnackBar(view,getContext(),"Caption updated!");
                doneCaption.setVisibility(View.GONE);
                editText.setCursorVisible(false);
                closeKeyboard();

            }
        });

        // Loads the picture and attaches the slideShow listener; this runs after slideShowAdapter
        // and titleMemories exist because that listener uses both.
        getStoredImage();

        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();

        // A true should_upload extra triggers a single audio note upload.
        if(extras != null) {
            if (extras.getBoolean("should_upload",false))
            {
                // Clearing the activity's intent keeps a later onCreateView, such as after the
                // view is recreated, from uploading the same note again.
                getActivity().getIntent().replaceExtras(new Bundle());
                getActivity().getIntent().setAction("");
                getActivity().getIntent().setData(null);
                getActivity().getIntent().setFlags(0);

                // uploadAudioNote also sets audioNoteId when the repo has a note.
                uploadAudioNote();
                EventBus.getDefault().post(new Events.NewBioMessage(true));

                Model_Metadata model = repo.getAudioNoteEntity();
                if(model!=null)
                {
                    audioNoteId = model.getSongId();
                }
                else
                {
                    audioNoteId = -1;
                }

                Log.e("audio note",""+audioNoteId);
                Log.e("audio note",""+audioNoteId);
                Log.e("audio note",""+audioNoteId);
            }

        }

        // Resolves audioNoteId on every view creation, not only after an upload: it is the note's
        // song id, or -1 when none is stored.
        Model_Metadata model = repo.getAudioNoteEntity();
        if(model!=null)
        {
            audioNoteId = model.getSongId();
        }
        else
        {
            audioNoteId = -1;
        }


        return view;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Releases the player and cancels the timer, which would otherwise keep posting text
        // updates into the destroyed layout.
        terminateMediaPlayer();
        if (stickTimer != null) {
            stickTimer.cancel();
        }
        // Detaches the three database listeners from the same paths they were added to; views and
        // likes both listen on compressedProfilePicture.
        DatabaseReference me = FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId());
        me.child("slideShow").removeEventListener(slideShowListener);
        me.child("compressedProfilePicture").removeEventListener(viewsListener);
        me.child("compressedProfilePicture").removeEventListener(likesListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * The done button shows only for a caption of 1 to 132 characters. A longer caption turns gray
     * and hides the button, and an empty field hides it too; for example, typing a 133rd character
     * removes the button, so that caption cannot be saved.
     */
    public void searchTextListener()
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().toLowerCase();

                if(text.length()>0)
                {
                    if(text.length()>132)
                    {
                        doneCaption.setVisibility(View.GONE);
                        editText.setTextColor(Color.parseColor("#7e7e7e"));
                    }
                    else
                    {
                        editText.setTextColor(Color.parseColor("#ffffff"));
                        doneCaption.setVisibility(View.VISIBLE);
                        // The fade replays on every keystroke that keeps the length within range.
                        YoYo.with(Techniques.FadeIn)
                                .playOn(doneCaption);
                    }
                }
                else
                {
                    doneCaption.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Refreshes the audio note's age every second, starting at once, until onDestroyView cancels
     * stickTimer.
     */
    private void runAudioNoteTimer()
    {
        stickyHandler = new Handler();
        //timer
        stickTimer = new Timer();
        stickyTask = new TimerTask()
        { @Override public void run()
        {
            // TimerTask runs on the timer's background thread; posting to stickyHandler moves the
            // view update onto the main thread that created the handler.
            stickyHandler.post(new Runnable()
            {
                @SuppressLint("SetTextI18n")
                @Override
                public void run()
                {
                    try {
                        long now = System.currentTimeMillis();
                        if(audioNoteTimeStampText !=null)
                        {
                            String stringToConvert = audioNoteTimeStampText;
                            // The pattern matches the stamps written by updateAudioNoteTimeStamp;
                            // a stored value in any other form throws ParseException, which is
                            // logged, and the old text stays.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                            Date convertedDate = dateFormat.parse(stringToConvert);
                            // SECOND_IN_MILLIS lets spans under a minute show in seconds, and
                            // FORMAT_ABBREV_RELATIVE shortens the unit names.
                            CharSequence relavetime1 = DateUtils.getRelativeTimeSpanString(convertedDate.getTime() ,now , DateUtils.SECOND_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE);
                            audioNoteTimeStamp.setText(relavetime1.toString());
                        }
                        else
                        {
                            // A null stamp means no audio note time is stored for the profile.
                            audioNoteTimeStamp.setText("Audio note empty");
                        }


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        }};
        // Delay 0 and period 1000 ms: the first tick runs immediately, then once a second.
        stickTimer.schedule(stickyTask, 0L, 1000);

    }



    /**
     * Writes the bitmap into an app-private directory under a name made from the current time,
     * stores that same name in the repo, and returns the directory path. getStoredImage builds its
     * file name from that repo value plus .jpg.
     */
    private String saveToInternalStorage(Bitmap bitmapImage)
    {
        ContextWrapper cw = new ContextWrapper(getContext());
        File directory = cw.getDir("bridaroUserDisplayPicture", Context.MODE_PRIVATE);
        // yyyyMMddHHmmss gives one name per second, so two saves within the same second reuse a
        // name and the second overwrites the first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentDateAndTime = sdf.format(new Date());
        repo.updateLocalPicture(currentDateAndTime);


        savedImagePath=new File(directory, currentDateAndTime+".jpg");
        Log.e("path",""+savedImagePath);
        Log.e("path",""+savedImagePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savedImagePath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The written file is then passed by path to MetaData.compressImage.
            MetaData metaData = new MetaData(getContext());
            metaData.compressImage(savedImagePath.toString());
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
        // Returns the directory, not the file; the file itself is kept in savedImagePath.
        return directory.getAbsolutePath();
    }

    /**
     * Uploads savedImagePath to profilePictures under the user id with a .png name in Firebase
     * Storage, shows a progress notification, and records the resulting download URL through
     * updateCustomDisplayPicture. Does nothing while pictureFilePath is null.
     */
    private void uploadProfilePicture()
    {
        if (pictureFilePath != null)
        {
            maxProgressSize = 100;
            imageNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            imageNotificationBuilder = new Notification.Builder(getContext());
            // setOngoing keeps the notification from being swiped away during the upload; the
            // success and failure callbacks each cancel it.
            imageNotificationBuilder.setOngoing(true)
                    .setContentTitle("Bridaro social")
                    .setContentText("Uploading profile picture")
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setProgress(maxProgressSize, 0, false);


            imageNotification = imageNotificationBuilder.build();
            imageNotificationManager.notify(imageNotificationID, imageNotification);

            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference reference = storage.getReference();
            // One object per user, so each upload replaces the previous picture.
            StorageReference imagesRef = reference.child("profilePictures/"+repo.getSocialPublicProfile().getUserId()+".png");
            UploadTask uploadTask = imagesRef.putFile(Uri.fromFile(savedImagePath));

            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    imageNotificationManager.cancel(imageNotificationID);
                    snackBarText = "Image upload failed";
                    // Reuses the snackbar button's handler to show the failure message.
                    snackBarView.performClick();
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                {
                    imageNotificationManager.cancel(imageNotificationID);
                    String customPictureDownloadUrl;
                    if(taskSnapshot.getDownloadUrl()!=null)
                    {
                        customPictureDownloadUrl = taskSnapshot.getDownloadUrl().toString();
                    }
                    else
                    {
                        customPictureDownloadUrl = "fireBase_url";
                    }


                    updateCustomDisplayPicture(customPictureDownloadUrl);

                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
            {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percent of bytes sent; for example, 512 of 2048 bytes gives 25.0, which is
                    // cast to 25 for the bar.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    imageNotificationBuilder.setProgress(maxProgressSize, (int) progress, false);
                    imageNotificationManager.notify(imageNotificationID, imageNotification);
                }
            });
        }
    }



    /**
     * Uploads the repo's stored audio note file to audioNotes under the user id with an .m4a name,
     * shows a progress notification, and on success stamps the upload time. Does nothing when the
     * repo has no note.
     */
    private void uploadAudioNote()
    {
        Model_Metadata model = repo.getAudioNoteEntity();
        if(model!=null)
        { audioNoteId = model.getSongId();

            Log.e(">>>>uploading audio",""+model.getSongId());
            Log.e(">>>>uploading audio",""+model.getSongId());
            Log.e(">>>>uploading audio",""+model.getSongId());
            Log.e(">>>>uploading audio",""+model.getSongId());
            Log.e(">>>>uploading audio",""+model.getSongId());

            String filePath = model.getSongPath();
            Uri audioFilePath = Uri.fromFile(new File(filePath));

            if (audioFilePath != null)
            {
                maxProgressSize = 100;
                audioNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                audioNotificationBuilder = new Notification.Builder(getContext());
                audioNotificationBuilder.setOngoing(true)
                        .setContentTitle("Bridaro social")
                        .setContentText("Uploading audio note")
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setProgress(maxProgressSize, 0, false);

                // Notification.Builder.setColor exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= 21) audioNotificationBuilder.setColor(Color.parseColor("#fce100"));

                audioNotification = audioNotificationBuilder.build();
                audioNotificationManager.notify(audioNotificationID, audioNotification);

                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference reference = storage.getReference();
                // The path is fixed per user, so each upload replaces the previous note.
                StorageReference imagesRef = reference.child("audioNotes/"+repo.getSocialPublicProfile().getUserId()+".m4a");
                UploadTask uploadTask = imagesRef.putFile(audioFilePath);

                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        audioNotificationManager.cancel(audioNotificationID);
                        snackBarText = "Audio note upload failed";
                        snackBarView.performClick();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                    {
                        audioNotificationManager.cancel(audioNotificationID);
                        // The timestamp changes only on success, so the shown age always reflects
                        // the last completed upload.
                        updateAudioNoteTimeStamp();
                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
                {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        audioNotificationBuilder.setProgress(maxProgressSize, (int) progress, false);
                        audioNotificationManager.notify(audioNotificationID, audioNotification);
                    }
                });
            }
        }

    }

    /**
     * Writes the current time as yyyyMMdd_HHmmss to the repo, to the field the timer reads, and to
     * userAudioNoteTimeStamp in Firebase; the next timer tick then counts from the upload.
     */
    private void updateAudioNoteTimeStamp()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String endCurrentDateAndTime = sdf.format(new Date());
        repo.updateLocalAudio(endCurrentDateAndTime);
        repo.closeDB();
        audioNoteTimeStampText = endCurrentDateAndTime;
        FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId()).child("userAudioNoteTimeStamp").setValue(endCurrentDateAndTime);
    }

    /**
     * Stores a Social_Profile_Picture made from the current time and the given URL as
     * userProfilePicture only, unlike updateDefaultDisplayPicture, which also writes
     * compressedProfilePicture.
     */
    private void updateCustomDisplayPicture(String url)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String endCurrentDateAndTime = sdf.format(new Date());
        Social_Profile_Picture pictureModel = new Social_Profile_Picture(endCurrentDateAndTime,url);
        FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId()).child("userProfilePicture").setValue(pictureModel);
    }

    /**
     * Writes the same picture model to userProfilePicture and compressedProfilePicture; the latter
     * is the node the views and likes listeners watch, so both fire after this write.
     */
    private void updateDefaultDisplayPicture(String url)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String endCurrentDateAndTime = sdf.format(new Date());
        Social_Profile_Picture pictureModel = new Social_Profile_Picture(endCurrentDateAndTime,url);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId());
        ref.child("userProfilePicture").setValue(pictureModel);
        ref.child("compressedProfilePicture").setValue(pictureModel);
    }



    /**
     * Interrupts the seek-bar thread, which ends it from inside Thread.sleep, and drops the
     * reference so the next start creates a new thread. Does nothing when no thread exists.
     */
    public void terminateThread() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }




    // updates the seek bar while the audio note plays
    public Runnable runnable=new Runnable() {
        // Polls every 500 ms and copies the player's position to the seek bar. The loop bounds are
        // read once before the loop, so it runs until terminateThread interrupts the sleep and the
        // InterruptedException returns.
        @Override
        public void run() {

            if(audioNoteTestPlayer !=null){
                int mCurrentPosition;

                try {
                    mCurrentPosition = audioNoteTestPlayer.getCurrentPosition();

                    int mMaxDuration =  audioNoteTestPlayer.getDuration();

                    while (mCurrentPosition<mMaxDuration)
                    {

                        try
                        {
                            // Rechecked on each pass because the main thread nulls the field when
                            // playback stops.
                            if(audioNoteTestPlayer !=null)
                            {
                                audioNoteSeekBar.setProgress(audioNoteTestPlayer.getCurrentPosition());
                            }

                            Thread.sleep(500);

                        } catch (InterruptedException ex)
                        {
                            ex.printStackTrace();
                            return;
                        }
                    }
                }
                catch (NullPointerException exp)
                {

                    // A NullPointerException from the first reads, if the field is nulled between
                    // the check and the call, ends the thread with only a stack trace.
                    exp.printStackTrace();
                }

            }
        }
    };

    /**
     * Stops playback from outside the play button: from the audio and image pickers, the bus event
     * and onDestroyView. The thread is stopped before the player is released so it no longer reads
     * it. Does nothing when nothing is playing.
     */
    private void terminateMediaPlayer()
    {
        if(audioNoteTestPlayer !=null)
        {
            terminateThread();
            playAudioClipIcon.setImageResource(R.drawable.ic_play_arrow_grey_24dp);
            audioNoteTestPlayer.stop();
            audioNoteTestPlayer.release();
            audioNoteTestPlayer = null;
            audioNoteSeekBar.setProgress(0);
        }
    }

    /**
     * Builds the signed-in Facebook user's large picture URL, shows it through Glide, records it
     * as the profile picture in Firebase, and starts DownloadImage to save a local copy.
     * AccessToken.getCurrentAccessToken() is dereferenced directly, so a user must be signed in.
     */
    private void setDefaultPicture()
    {

        String id = AccessToken.getCurrentAccessToken().getUserId();
        try {

            defaultProfilePictureUrl = new URL("https://graph.facebook.com/"+id+"/picture?type=large");
            Glide.with(this).load(defaultProfilePictureUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    setProfilePicture.setImageBitmap(resource);
                }
            });

            // The database receives the URL string; the local file comes from the background
            // download started next.
            updateDefaultDisplayPicture("https://graph.facebook.com/"+id+"/picture?type=large");

            new DownloadImage().execute();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Runs downloadBitmap on the AsyncTask worker because it opens a network connection, then
     * posts the picture-changed event on the main thread if no step failed.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            downloadBitmap();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if(isDownloadSuccessful)
            {
                EventBus.getDefault().post(new Events.ProfilePictureChangedMessage(true));
            }

        }

    }

    /**
     * Fetches defaultProfilePictureUrl, decodes the bitmap and saves it through
     * saveToInternalStorage, with a notification shown at 0 and then 40 percent that finally
     * cancels in every case. It runs on the worker thread, so it touches no views.
     */
    private void downloadBitmap() {

        maxProgressSize = 100;
        imageNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        imageNotificationBuilder = new Notification.Builder(getContext());
        imageNotificationBuilder.setOngoing(true)
                .setContentTitle("Bridaro social")
                .setContentText("Uploading profile picture")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setProgress(maxProgressSize, 0, false);

        if (Build.VERSION.SDK_INT >= 21) imageNotificationBuilder.setColor(Color.parseColor("#fce100"));

        imageNotification = imageNotificationBuilder.build();
        // Uses the second image id, so it cannot collide with uploadProfilePicture's notification.
        imageNotificationManager.notify(imageNotificationID2, imageNotification);

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) defaultProfilePictureUrl.openConnection();
            int responseCode = urlConnection.getResponseCode();


            if (responseCode != 200) {
                isDownloadSuccessful = false;
            }
            // The bar jumps to a fixed 40 percent once the response code is read, since no byte
            // progress is tracked for the download.
            imageNotificationBuilder.setProgress(maxProgressSize, 40, false);
            imageNotification = imageNotificationBuilder.build();
            imageNotificationManager.notify(imageNotificationID2, imageNotification);

            InputStream inputStream = urlConnection.getInputStream();

            if (inputStream != null)
            {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                saveToInternalStorage(bitmap);
            }
        }
        catch (Exception e)
        {
            isDownloadSuccessful = false;

            Log.d("URL CONNECTION ERROR", e.toString());

            Log.e("Image Downloader", "Error downloading image from " + defaultProfilePictureUrl);
        } finally {
            // Disconnects and removes the notification whether the download succeeded or not.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            imageNotificationManager.cancel(imageNotificationID2);
        }
    }

    /**
     * Stops playback and opens a chooser for any image type; the pick returns to onActivityResult
     * under PICK_IMAGE_REQUEST.
     */
    private void getImageFromLibrary()
    {
        terminateMediaPlayer();
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"),PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only this fragment's request code, RESULT_OK and a non-null content URI; a
        // cancelled pick is ignored here.
        if(requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data!=null && data.getData()!=null)
        {
            pictureFilePath = data.getData();

            // Passes the URI as a string and imageType to the crop screen.
            Intent intent = new Intent(getActivity(), Activity_Social_Crop_Image.class);
            intent.putExtra("IMAGE_PATH",pictureFilePath.toString());
            intent.putExtra("IMAGE_TYPE",imageType);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.down,0);


        }
    }


    /**
     * Shows the locally saved picture if its file exists, hides the spinner, and attaches the
     * slideShow listener. It is called from onCreateView and again on each picture-changed event,
     * so it removes the earlier listener first to keep only one attached.
     */
    private void getStoredImage() {

        // The file name is the repo's picture value plus .jpg, appended to the userDisplayPicture
        // string resource.
        String completePath = getString(R.string.userDisplayPicture)+ repo.getSocialPublicProfile().getUserPicture() + ".jpg";
        File file = new File(completePath);
        if (file.exists())
        {
            Uri imageUri = Uri.fromFile(file);
            // When the file is missing, the view keeps whatever it showed before.
            Glide.with(getContext()) .load(imageUri).asBitmap().centerCrop() .into(setProfilePicture);
        }

        loading.setVisibility(View.GONE);

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users");
        if (slideShowListener != null) {
            ref.child(repo.getSocialPublicProfile().getUserId()).child("slideShow").removeEventListener(slideShowListener);
        }
        // Each snapshot replaces the adapter's contents with every child of slideShow.
        slideShowListener = ref.child(repo.getSocialPublicProfile().getUserId()).child("slideShow").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot!=null)
                {
                    // A fresh list per snapshot also drops any placeholder the gallery menu branch
                    // appended.
                    slideShowImages = new ArrayList<>();
                    for (DataSnapshot dsp1 : dataSnapshot.getChildren())
                    {
                        slideShowImages.add(dsp1.getValue(Social_Profile_Picture.class));
                    }

                    if(slideShowImages.isEmpty())
                    {
                        slideShowView.setVisibility(View.GONE);
                        titleMemories.setVisibility(View.GONE);
                    }
                    else
                    {
                        slideShowAdapter.clearData();
                        slideShowAdapter.addData(slideShowImages);
                        slideShowView.setVisibility(View.VISIBLE);
                        titleMemories.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    slideShowView.setVisibility(View.GONE);
                    titleMemories.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


    /**
     * Dismissing the popup needs no action.
     */
    private class OnDismissListenerPicture implements PopupMenu.OnDismissListener{

        @Override
        public void onDismiss(PopupMenu menu) {

        }
    }

    /**
     * Handles the picture popup: both items open the image chooser, tagged IMAGE_ONE or
     * IMAGE_SLIDE for the crop screen.
     */
    private class OnMenuItemClickListenerPicture implements PopupMenu.OnMenuItemClickListener{

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            boolean  success = false;

            switch (item.getItemId()) {
                case R.id.picture_facebook:
                    imageType = "IMAGE_ONE";
                    getImageFromLibrary();
                    success = true;
                    break;
                case R.id.picture_gallery:

                    // Allows at most four slide images. The placeholder appended here makes the
                    // pending pick count toward that limit until the next slideShow snapshot
                    // replaces the list; with three images shown, one tap adds a placeholder and a
                    // second tap reaches the limit.
                    if(slideShowImages.size()!=4)
                    {
                        slideShowImages.add(new Social_Profile_Picture("dummy","dummy"));
                        imageType = "IMAGE_SLIDE";
                        getImageFromLibrary();
                    }
                    else
                    {
                        snackBarText = "Memories maximum limit reached!";
                        snackBarView.performClick();
                    }
                    // Both branches report the menu click as handled.
                    success = true;

                    break;

            }
            // Stays false for any other menu id.
            return success;
        }
    }

    /**
     * Runs on the main thread: a true event reloads the stored picture, which also re-attaches the
     * slideShow listener, and then posts a bio event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ProfilePictureChangedMessage event) {
        if (event.isValue())
        {
            getStoredImage();
            EventBus.getDefault().post(new Events.NewBioMessage(true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CloseRunningMediaService event) {
        // Stops the note when a CloseRunningMediaService event with a true value arrives.
        if (event.isValue())
        {
            // stop running media
            terminateMediaPlayer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.StartProfilePictureChangedMessage event) {
        // Clears the picture and shows the spinner while a new picture is prepared; getStoredImage
        // hides the spinner again.
        if (event.isValue())
        {
            setProfilePicture.setImageBitmap(null);
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the database entry keyed by the image's changed timestamp, then the storage object
     * at its URL; the slideShow listener refreshes the strip once the entry is gone.
     */
    private void removeSlideImage(final Social_Profile_Picture model) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId()).child("slideShow");
        ref.child(""+model.getChangedTimeStamp()).removeValue();
        deleteMediaFromFireBase(""+model.getPictureURL());
    }

    private void deleteMediaFromFireBase(String id)
    {
        try
        {
            // getReferenceFromUrl throws IllegalArgumentException for a string that is not a
            // storage URL; it is caught below, so such an entry is only logged.
            StorageReference photoRef = FirebaseStorage.getInstance().getReferenceFromUrl(id);
            photoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    exception.printStackTrace();
                }
            });
        }catch (IllegalArgumentException exp)
        {
            exp.printStackTrace();
        }
    }

    /**
     * Listens on compressedProfilePicture: each change captures the picture URL for the viewer and
     * counts the userId entries under views. With three view children the label reads 3 and the
     * button is enabled; with none it reads 0 and the button is disabled.
     */
    private void getViewedCounts()
    {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users");
        viewsListener = ref.child(repo.getSocialPublicProfile().getUserId()).child("compressedProfilePicture").addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                views = new ArrayList<>();

                // The picture URL is stored even when null, so the viewer may then receive null.
                userPicture = dataSnapshot.child("pictureURL").getValue(String.class);

                for (DataSnapshot dsp1 : dataSnapshot.child("views").getChildren()) {
                    views.add(dsp1.child("userId").getValue(String.class));
                }

                if(views.isEmpty())
                {
                    listenersCount.setText("0");
                    viewViews.setEnabled(false);
                }
                else
                {
                    listenersCount.setText(""+views.size());
                    viewViews.setEnabled(true);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same pattern for likes, with its own listener on the same node; both listeners fire on any
     * change under compressedProfilePicture.
     */
    private void getLikeCounts()
    {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users");
        likesListener = ref.child(repo.getSocialPublicProfile().getUserId()).child("compressedProfilePicture").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                likes = new ArrayList<>();
                for (DataSnapshot dsp1 : dataSnapshot.child("likes").getChildren()) {
                    likes.add(dsp1.child("userId").getValue(String.class));
                }

                if(likes.isEmpty())
                {
                    likesCount.setText("0");
                    viewLikes.setEnabled(false);
                }
                else
                {
                    likesCount.setText(""+likes.size());
                    viewLikes.setEnabled(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Hides the soft keyboard using the caption field's window token; it is called after a caption
     * is saved.
     */
    private void closeKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


}
