/*
 * Plays a user's profile picture and slideshow pictures as a timed slideshow, paced by the user's
 * audio note from Firebase Storage when one can be played. onCreate reads the viewed user's id,
 * name and picture from the intent extras, then starts four Firebase reads whose callbacks arrive
 * independently: the slideshow URLs (which also start bitmap preloading), the audio note, the
 * status and picture time, and whether the current user has already liked. Once the audio is
 * prepared, each slide lasts the audio's duration divided by the image count, and playback fades
 * in. If the download URL fails, a fixed 6-second slide period is used instead. Viewing and liking
 * write records and "update" entries under the viewed user's node.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.LruCache;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_View_Profile_Picture extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private SquareImageView setProfilePicture;
    private RelativeLayout loading;
    /**
     * Index 0 always holds the profile picture, followed by slideshow picture URLs in snapshot
     * order; AnimateAndSlideShow cycles through this list.
     */
    private ArrayList<String> imageURIs = new ArrayList<>();
    /**
     * Position of the next image to show; wraps back to 0 after the last entry.
     */
    private int currentImageIndex = 0;
    /**
     * Capacity-0 placeholder until loadImages replaces it with a cache sized to the image count.
     */
    private LruCache<String, Bitmap> memCache = new LruCache<>(0);
    /**
     * Counter used as the cache key in loadImages callbacks, incremented once per bitmap in the
     * order loads complete.
     */
    private int value = 0;
    /**
     * Slideshow timer; replaced in startSlideShow and cancelled in cleanUp.
     */
    private Timer timer = new Timer();
    /**
     * Milliseconds between slides. It stays 0 until an audio-note callback sets it, so it must be
     * set before startSlideShow runs.
     */
    private long period = 0L;
    /**
     * Set in onBackPressed so that a late onPrepared callback does not start the slideshow or
     * playback.
     */
    private boolean isClosed = false;
    /**
     * True only until the first slide is shown, so the first image appears without the fade-in
     * animation.
     */
    private boolean isStarting = true;
    /**
     * Replaced by a freshly configured player once the audio note's download URL arrives.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private TextView emptyAudioNote;
    private Song_Repo_Helper repo;
    private String friendUserId;
    private String userName;
    private String userPicture;
    private TextView name, date, statusView;
    private ImageView back, like;
    private ArrayList<Social_Profile_Picture> slideShowImages;
    private String status;
    private PageIndicatorView indicator;
    /**
     * Volume is tracked as an integer step from 0 to 100 in iVolume and mapped to the player's 0
     * to 1 float range in updateVolume.
     */
    private static final int INT_VOLUME_MAX = 100;
    private static final float FLOAT_VOLUME_MAX = 1;
    private static final int INT_VOLUME_MIN = 0;
    private static final float FLOAT_VOLUME_MIN = 0;
    private int iVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_profile_picture);

        repo = new Song_Repo_Helper(this.getApplicationContext());


        // The indicator stays hidden until the slideshow starts; its dot count is set once the
        // slideshow list has loaded.
        indicator = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        indicator.setVisibility(View.GONE);
        indicator.setRadius(4);
        indicator.setUnselectedColor(Color.parseColor("#90ffffff"));
        indicator.setSelectedColor(Color.parseColor("#fce100"));
        indicator.setAnimationType(AnimationType.WORM);
        indicator.setInteractiveAnimation(true);


        setProfilePicture = (SquareImageView) findViewById(R.id.setProfilePicture);
        loading = (RelativeLayout) findViewById(R.id.loadingLayout);
        statusView = (TextView) findViewById(R.id.status);
        emptyAudioNote = (TextView) findViewById(R.id.emptyAudioNote);
        name = (TextView) findViewById(R.id.viewName);
        date = (TextView) findViewById(R.id.viewSubName);
        back = (ImageView) findViewById(R.id.viewBack);
        like = (ImageView) findViewById(R.id.viewClose);


        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The button is disabled after the first tap, so one like is written per visit. The like
        // record is keyed by the liker's id, so liking again on a later visit overwrites that
        // record, while a new update entry is pushed each time.
        like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                like.setImageResource(R.drawable.ic_favorite_pink_18dp);
                like.setEnabled(false);


                YoYo.with(Techniques.Flash)
                        .duration(1000)
                        .playOn(like);

                // Uses the same pattern that getStatus parses for stored timestamps.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String time = sdf.format(new Date());

                //update likes database
                Social_Like like = new Social_Like();
                like.setUserId(repo.getSocialPublicProfile().getUserId());
                like.setTimeStamp(time);

                FirebaseDatabase.getInstance().getReference("all_users")
                        .child(friendUserId)
                        .child("compressedProfilePicture")
                        .child("likes")
                        .child(repo.getSocialPublicProfile().getUserId()).setValue(like);


                //add to updates
                //push update
                DatabaseReference update2 = FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId);
                // push().getKey() generates a unique key locally; the key is used as the child
                // name and is also stored inside the Model_Update.
                String key2 = update2.push().getKey();
                update2.child("updates").child(key2).setValue(new Model_Update(
                        repo.getSocialPublicProfile().getUserId(),
                        repo.getSocialPublicProfile().getUserName(),
                        repo.getSocialPublicProfile().getUserName() + " likes your bio", "LIKE", time, "UNSEEN", key2));

            }
        });


        final Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // USER_ID is used as the node key in every Firebase path below, so the caller is expected
        // to supply it.
        if (bundle != null) {
            friendUserId = bundle.getString("USER_ID");
            userName = bundle.getString("USER_NAME");
            // Users cannot like their own picture, so the like button is hidden on their own
            // profile.
            if (friendUserId.equals(repo.getSocialPublicProfile().getUserId())) {
                //my own profile
                like.setVisibility(View.INVISIBLE);
            }
            userPicture = bundle.getString("USER_PICTURE");

        }

        // Seeds the list with the profile picture so it has one entry before getStoredImage
        // rebuilds it.
        imageURIs.add(userPicture);
        // These four reads run concurrently, and their callbacks can arrive in any order.
        getStoredImage();
        getAudioNote();
        getStatus();
        findLike();

    }


    /**
     * Reads the likes node once. If any like carries the current user's id, the button is put into
     * the same liked, disabled state that a tap leaves it in.
     */
    private void findLike() {

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users");
        ref.child(friendUserId).child("compressedProfilePicture").child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String userId = repo.getSocialPublicProfile().getUserId();

                ArrayList<Social_Like> models = new ArrayList<>();
                // Every child is deserialized before the search; the loop stops at the first
                // match.
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    models.add(dsp.getValue(Social_Like.class));
                }

                for (Social_Like object : models) {
                    if (object.getUserId().equals(userId)) {
                        like.setImageResource(R.drawable.ic_favorite_pink_18dp);
                        like.setEnabled(false);
                        break;
                    }

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Fills in the status, the name and the time the picture was changed. The stored timestamp in
     * yyyyMMdd_HHmmss form is reformatted as "dd MMM hh:mm aa". A missing timestamp makes parse
     * receive null, and the resulting NullPointerException is caught, so the date text stays
     * unchanged.
     */
    private void getStatus() {

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users");
        ref.child(friendUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                statusView.setText(dataSnapshot.child("status").getValue(String.class));
                name.setText(userName);

                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                    Date convertedDate = dateFormat.parse(dataSnapshot.child("compressedProfilePicture").child("changedTimeStamp").getValue(String.class));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM hh:mm aa");
                    String time = sdf.format(convertedDate);
                    date.setText(time);
                } catch (ParseException | NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Rebuilds imageURIs with the profile picture first, followed by each slideShow child's URL.
     * For example, two slideshow entries give three URLs and an indicator count of 3. Preloading
     * then starts. If the read is cancelled, the list is reset to only the profile picture.
     */
    private void getStoredImage() {

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users");
        ref.child(friendUserId).child("slideShow").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                slideShowImages = new ArrayList<>();
                if (dataSnapshot != null) {
                    for (DataSnapshot dsp1 : dataSnapshot.getChildren()) {
                        slideShowImages.add(dsp1.getValue(Social_Profile_Picture.class));
                    }
                }

                imageURIs = new ArrayList<>();
                imageURIs.add(userPicture);

                for (Social_Profile_Picture model : slideShowImages) {
                    imageURIs.add(model.getPictureURL());
                }

                indicator.setCount(imageURIs.size());
                loadImages();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                imageURIs = new ArrayList<>();
                imageURIs.add(userPicture);
            }
        });

    }

    /**
     * Looks up audioNotes/<userId>.m4a. On success the player is configured and prepared
     * asynchronously, which leads to onPrepared. On failure, for instance when no file exists, the
     * empty-note text is shown, the view is recorded and a 6-second slideshow starts. A
     * synchronous IllegalStateException takes the same path.
     */
    private void getAudioNote() {


        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference reference = storage.getReference();
            StorageReference storageRef = reference.child("audioNotes/" + friendUserId + ".m4a");

            storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    try {
                        String url = uri.toString();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setWakeMode(Activity_View_Profile_Picture.this, PowerManager.PARTIAL_WAKE_LOCK);
                        mediaPlayer.setOnPreparedListener(Activity_View_Profile_Picture.this);
                        mediaPlayer.setOnCompletionListener(Activity_View_Profile_Picture.this);
                        mediaPlayer.setOnErrorListener(Activity_View_Profile_Picture.this);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        mediaPlayer.setVolume(FLOAT_VOLUME_MAX, FLOAT_VOLUME_MAX);
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.setOnPreparedListener(Activity_View_Profile_Picture.this);
                        // prepareAsync returns at once; onPrepared runs later when the stream is
                        // ready.
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {

                    //error occurred
                    emptyAudioNote.setVisibility(View.VISIBLE);
                    updateMyView();
                    period = 6000L;
                    startSlideShow();
                    indicator.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                }
            });
        } catch (IllegalStateException exp) {


            emptyAudioNote.setVisibility(View.VISIBLE);
            exp.printStackTrace();
            updateMyView();
            period = 6000L;
            startSlideShow();
            indicator.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The slide period spreads the images evenly over the audio, using integer division. For
     * example, a 30000 ms note with 3 images gives 10000 ms per slide, so one full cycle matches
     * the audio length. Nothing happens if the screen was already closed.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!isClosed) {

            updateMyView();
            period = mp.getDuration() / imageURIs.size();
            startSlideShow();

            indicator.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);

            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Request audio focus for playback
            int result = am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                        public void onAudioFocusChange(int focusChange) {
                            if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                                playFadeIn(1500);
                            }
                        }
                    },

                    AudioManager.STREAM_MUSIC,
                    // Request transient focus
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playFadeIn(1500);// 1.5 seconds
            }


        }
    }

    /**
     * A positive duration starts at step 0, and a timer raises the volume one step per tick until
     * it reaches 100. A duration of 0 or less jumps straight to full volume. For example, 1500 ms
     * gives a 15 ms delay, so the 100 ticks take about 1.5 s.
     */
    public void playFadeIn(int duration) {

        if (duration > 0) {
            iVolume = INT_VOLUME_MIN;
        } else {
            iVolume = INT_VOLUME_MAX;
        }
        updateVolume(0);
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        if (duration > 0) {
            // A daemon timer that cancels itself once full volume is reached.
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
            // Durations under 100 ms would give a delay of 0, which Timer.schedule rejects for the
            // period, so the delay is raised to 1.
            int delay = duration / INT_VOLUME_MAX;
            if (delay == 0)
                delay = 1;
            timer.schedule(timerTask, delay, delay);
        }
    }


    /**
     * Clamps the step to 0..100, then maps it logarithmically as 1 - ln(100 - step)/ln(100). Step
     * 0 gives 0, step 50 gives about 0.15, and step 90 gives 0.5. At step 100, ln(0) is negative
     * infinity, so the result is positive infinity and is clamped to 1.
     */
    private void updateVolume(int change) {

        iVolume = iVolume + change;

        if (iVolume < INT_VOLUME_MIN)
            iVolume = INT_VOLUME_MIN;
        else if (iVolume > INT_VOLUME_MAX)
            iVolume = INT_VOLUME_MAX;
        float fVolume = 1 - (float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX);

        if (fVolume < FLOAT_VOLUME_MIN)
            fVolume = FLOAT_VOLUME_MIN;
        else if (fVolume > FLOAT_VOLUME_MAX)
            fVolume = FLOAT_VOLUME_MAX;
        // This runs on the fade timer's thread as well as the main thread; an
        // IllegalStateException from the player is logged instead of propagating.
        try {
            mediaPlayer.setVolume(fVolume, fVolume);
        } catch (IllegalStateException e) {
            Log.e("ILLEGAL", "STATE");
        }
    }


    /**
     * Once the audio ends, the player is stopped and released, and the screen closes 300 ms later
     * through onBackPressed.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {


        mp.stop();
        mp.release();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 300);

    }

    /**
     * Returning false makes MediaPlayer go on to call onCompletion, which closes the screen.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }


    /**
     * isClosed is set first so that a pending onPrepared does nothing. stop and release are
     * wrapped because stop throws IllegalStateException when the player is in a state that does
     * not allow it.
     */
    @Override
    public void onBackPressed() {

        try {
            isClosed = true;
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }


    /**
     * Records a view for other users' profiles only. The view record is keyed by the viewer's id,
     * so repeated views overwrite it, while a new "viewed your bio" update is pushed on each call.
     * It is called once per screen, from onPrepared or from the no-audio path.
     */
    private void updateMyView() {

        if (!friendUserId.equals(repo.getSocialPublicProfile().getUserId())) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String time = sdf.format(new Date());

            //update views database
            Social_Like like = new Social_Like();
            like.setUserId(repo.getSocialPublicProfile().getUserId());
            like.setTimeStamp(time);

            FirebaseDatabase.getInstance().getReference("all_users")
                    .child(friendUserId)
                    .child("compressedProfilePicture")
                    .child("views")
                    .child(repo.getSocialPublicProfile().getUserId()).setValue(like);


            //add to updates

            DatabaseReference update2 = FirebaseDatabase.getInstance().getReference("all_users").child(friendUserId);
            String key2 = update2.push().getKey();
            update2.child("updates").child(key2).setValue(new Model_Update(
                    repo.getSocialPublicProfile().getUserId(),
                    repo.getSocialPublicProfile().getUserName(),
                    repo.getSocialPublicProfile().getUserName() + " viewed your bio", "VIEW", time, "UNSEEN", key2));


        }

    }


    ////CLEAN UP
    private void cleanUp() {

        // Cancelling the timer stops further slide posts once the activity is destroyed.
        timer.cancel();

        if (mediaPlayer != null) {
            try {
                try {
                    mediaPlayer.stop();
                } catch (RuntimeException exp) {
                    exp.printStackTrace();
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

            finish();

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanUp();
    }


    /**
     * Hides the loading layout and schedules the slides at a fixed rate: the first after 500 ms,
     * then one every period ms. period must be positive, or scheduleAtFixedRate throws. The timer
     * thread only posts to a Handler created here on the main thread, so the view changes run on
     * the UI thread.
     */
    private void startSlideShow() {

        loading.setVisibility(View.GONE);

        final Handler mHandler = new Handler();

        // Create runnable for posting
        final Runnable mUpdateResults = new Runnable() {
            public void run() {

                AnimateAndSlideShow();

            }
        };

        int delay = 500; // initial delay in ms


        timer = new Timer(); // Create Timer
        timer.scheduleAtFixedRate(new TimerTask() {

            public void run() {
                mHandler.post(mUpdateResults);
            }

        }, delay, period);

    }

    /**
     * Shows the image at currentImageIndex, taking it from memCache when present and otherwise
     * loading it with Glide. The index is then advanced and wrapped, so 3 images are shown in the
     * order 0, 1, 2, 0.
     */
    private void AnimateAndSlideShow() {


        try {

            // The index is copied before it advances, so the asynchronous Glide callback selects
            // the indicator dot for the image it actually loaded.
            final int scrollPosition = currentImageIndex;

            // Building the URL first means a malformed string skips the display but still falls
            // through to advancing the index.
            URL url = new URL(imageURIs.get(currentImageIndex));
            Bitmap image = memCache.get("imagefile" + currentImageIndex);
            if (image != null) {
                setProfilePicture.setImageBitmap(image);
                new CustomPalette().updatePalette(image, name);
                setProfilePicture.setVisibility(View.VISIBLE);
                if (!isStarting) {
                    YoYo.with(Techniques.FadeIn)
                            .duration(250)
                            .playOn(setProfilePicture);
                }
                indicator.setSelection(scrollPosition);
            } else {

                Glide
                        .with(this.getApplicationContext())
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                setProfilePicture.setImageBitmap(resource);
                                new CustomPalette().updatePalette(resource, name);
                                setProfilePicture.setVisibility(View.VISIBLE);
                                if (!isStarting) {
                                    YoYo.with(Techniques.FadeIn)
                                            .duration(250)
                                            .playOn(setProfilePicture);
                                }
                                indicator.setSelection(scrollPosition);
                            }
                        });


            }

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }


        // After this point, later slides fade in.
        isStarting = false;
        currentImageIndex = currentImageIndex + 1;
        if (currentImageIndex == imageURIs.size()) {
            currentImageIndex = 0;
        }


    }


    /**
     * Sizes the cache to the image count and starts one Glide load per URL. Each finished bitmap
     * is stored under the current counter value, so keys follow completion order. URLs that fail
     * to parse are skipped without a load.
     */
    private void loadImages() {

        memCache = new LruCache<>(imageURIs.size());

        for (int i = 0; i < imageURIs.size(); i++) {

            try {
                URL url = new URL(imageURIs.get(i));

                Glide
                        .with(this.getApplicationContext())
                        .load(url)
                        .asBitmap()
                        .fitCenter()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {


                                memCache.put("" + value, resource);
                                value = value + 1;

                            }
                        });

            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }

        }


    }


}
