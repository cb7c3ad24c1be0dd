/*
 * Streams one audio track that another user keeps in their frequent or favorite list, shows its
 * position, and lets the viewer like it or save it to the device. onCreate reads the intent
 * extras, loads the owner's picture and picks a prepare method from ACTION; that method asks
 * Firebase Storage for a download URL and hands it to a fresh MediaPlayer, whose onPrepared starts
 * playback and a polling thread that posts progress to the UI once per second. onCompletion and
 * onBackPressed stop that thread through the shared running flag and thread reference, then
 * release the static player. Liking writes to the owner's Realtime Database node, and downloading
 * writes the file, registers it with MediaStore and refreshes the local song repository.
 */
package com.bridaro.social.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class Activity_Play_Track extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
    /**
     * Shared static player; the initializer below makes it non-null before any stream is prepared,
     * and each successful URL lookup replaces it with a new instance.
     */
    private static MediaPlayer mediaPlayer;
    private TextView currentPosition, endPosition, trackTitle, trackSubTitle, info;
    private ImageView picture, downloadTrack, markFavorite;
    /**
     * Snapshots taken by the polling thread at the start of each outer pass; neither changes
     * inside the inner loop, so that loop keeps ticking until running is cleared or sleep is
     * interrupted.
     */
    private int curPos, maxDur;
    private SeekBar progressBar;
    /**
     * ACTION "FREQUENT" selects the frequents storage folder and database list; any other value
     * selects favorites. folderName is set only when the download button is tapped.
     */
    private String userId, userName, userPicture, action, songId, songName, songAlbum, folderName;
    private Song_Repo_Helper repo;
    private boolean isLiked;
    /**
     * Set by onBackPressed so that a preparation finishing after the screen closes does not start
     * playback.
     */
    private boolean isClosed = false;
    /**
     * Millisecond units used to split a position, e.g. 125000 ms gives (125000 % HOUR) / MINUTE =
     * 2 and (125000 % MINUTE) / SECOND = 5, shown as "02:05".
     */
    final int HOUR = 60 * 60 * 1000;
    final int MINUTE = 60 * 1000;
    final int SECOND = 1000;
    /**
     * Loop flag for the polling thread; set in onPrepared, cleared by terminate() or when that
     * thread is interrupted.
     */
    private boolean running = false;
    private Thread thread = null;
    static {
        mediaPlayer = new MediaPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_play_online);
        // Built from the application context; supplies the viewer's own profile when liking and is
        // refreshed by PrefetchData after a download.
        repo = new Song_Repo_Helper(getApplicationContext());

        currentPosition = (TextView)findViewById(R.id.currentPosition);
        endPosition = (TextView)findViewById(R.id.endPosition);
        progressBar = (SeekBar)findViewById(R.id.progressBar);
        trackTitle = (TextView)findViewById(R.id.trackTitle);
        trackSubTitle = (TextView)findViewById(R.id.trackSubTitle);
        info = (TextView)findViewById(R.id.info);
        picture = (ImageView)findViewById(R.id.picture);
        markFavorite = (ImageView)findViewById(R.id.markFavorite);
        downloadTrack = (ImageView)findViewById(R.id.download);

        // Posted on the default EventBus as soon as the screen opens, before any stream is
        // requested.
        EventBus.getDefault().post(new Events.NotificationPauseMessage(true));

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Without extras no track is loaded or played, though the click listeners below are still
        // attached.
        if (bundle != null){
            userId = bundle.getString("USER_ID");
            userName = bundle.getString("USER_NAME");
            userPicture = bundle.getString("USER_PICTURE");
            action = bundle.getString("ACTION");
            songId = bundle.getString("SONG_ID");
            songName = bundle.getString("SONG_NAME");
            songAlbum = bundle.getString("SONG_ALBUM");
            // Bundle.getBoolean returns false when the key is absent, so the like button stays
            // enabled in that case.
            isLiked = bundle.getBoolean("IS_LIKED");

            getStoredImage();
            trackTitle.setText(songName);
            trackSubTitle.setText(songAlbum);
            // An already liked track shows the filled icon and disables the button, so this screen
            // cannot write a second like.
            if (isLiked){
                markFavorite.setImageResource(R.drawable.ic_favorite_pink_24dp);
                markFavorite.setEnabled(false);
            } else {
                markFavorite.setImageResource(R.drawable.ic_favorite_light_24dp);
            }

            if (action.equals("FREQUENT")){
                prepareForFrequentSong();
            } else {
                prepareForFavoriteSong();
            }
        }

        // Consume touches so the user cannot seek
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch as handled, so the SeekBar never moves from a
                // drag; only setProgress from the polling thread changes it.
                return true;
            }
        });

        // The icon swap and disable run first, so a second tap cannot repeat the two database
        // writes that follow.
        markFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markFavorite.setImageResource(R.drawable.ic_favorite_pink_24dp);
                markFavorite.setEnabled(false);
                YoYo.with(Techniques.Flash)
                        .duration(1000)
                        .playOn(markFavorite);
                // Local time with the default locale, pattern yyyyMMdd_HHmmss; the same string is
                // stored in the like and in the owner's update entry.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                final String time = sdf.format(new Date());
                Social_Like like = new Social_Like();
                like.setUserId(repo.getSocialPublicProfile().getUserId());
                like.setTimeStamp(time);

                if (action.equals("FREQUENT")){
                    // Keyed by the liker's user id, so a repeated like from the same user
                    // overwrites the earlier one instead of adding another.
                    FirebaseDatabase.getInstance().getReference("all_users")
                            .child(userId)
                            .child("frequentsList")
                            .child(songId)
                            .child("likes")
                            .child(repo.getSocialPublicProfile().getUserId())
                            .setValue(like);
                    DatabaseReference update2 = FirebaseDatabase.getInstance().getReference("all_users").child(userId);
                    // push().getKey() only generates a unique key on the client without writing
                    // anything; the same key names the updates child and is passed as the last
                    // Model_Update argument.
                    String key2 = update2.push().getKey();
                    // Model_Update arguments: liker id, liker name, message text, type "LIKE",
                    // timestamp, status "UNSEEN" and the entry's own key.
                    update2.child("updates")
                            .child(key2)
                            .setValue(new Model_Update(repo.getSocialPublicProfile().getUserId(),
                                    repo.getSocialPublicProfile().getUserName(),
                                    repo.getSocialPublicProfile().getUserName() + " likes your frequent track - " + songName,
                                    "LIKE",
                                    time,
                                    "UNSEEN",
                                    key2));
                } else {
                    // Same pair of writes as the frequent branch, aimed at favoritesList and with
                    // "favorite" in the message.
                    FirebaseDatabase.getInstance().getReference("all_users")
                            .child(userId)
                            .child("favoritesList")
                            .child(songId)
                            .child("likes")
                            .child(repo.getSocialPublicProfile().getUserId())
                            .setValue(like);
                    DatabaseReference update2 = FirebaseDatabase.getInstance().getReference("all_users").child(userId);
                    String key2 = update2.push().getKey();
                    update2.child("updates")
                            .child(key2)
                            .setValue(new Model_Update(repo.getSocialPublicProfile().getUserId(),
                                    repo.getSocialPublicProfile().getUserName(),
                                    repo.getSocialPublicProfile().getUserName() + " likes your favorite track - " + songName,
                                    "LIKE",
                                    time,
                                    "UNSEEN",
                                    key2));
                }


            }
        });

        downloadTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadTrack.setImageResource(R.drawable.ic_file_download_white_24dp);
                if (action.equals("FREQUENT")){
                    // folderName must be set before downloadAudio runs, because the storage path
                    // is built from it.
                    folderName = "frequents";
                } else {
                    folderName = "favorites";
                }
                downloadAudio(view);
                // downloadAudio returns as soon as the request is issued, so the button is
                // disabled while the download is still in flight, allowing one download per visit.
                downloadTrack.setEnabled(false);
            }
        });
    }

    /**
     * Resolves audioTracks/{userId}/frequents/{songId}.mp3 to a URL, then prepares playback
     * asynchronously; the flow continues in onPrepared, and a failed lookup leaves the screen
     * silent with no message.
     */
    private void prepareForFrequentSong(){
        String text = userName + "'s frequent track";
        info.setText(text);
        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference reference = storage.getReference();
            StorageReference storageRef = reference.child("audioTracks/" + userId + "/frequents/" + songId + ".mp3");

            // getDownloadUrl is asynchronous; these Task listeners run on the main thread by
            // default.
            storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    try {
                        String url = uri.toString();
                        // Replaces the shared static reference with a new player for this stream.
                        mediaPlayer = new MediaPlayer();
                        // Keeps the CPU awake during playback; MediaPlayer requires the WAKE_LOCK
                        // permission for this.
                        mediaPlayer.setWakeMode(Activity_Play_Track.this, PowerManager.PARTIAL_WAKE_LOCK);
                        mediaPlayer.setOnPreparedListener(Activity_Play_Track.this);
                        mediaPlayer.setOnCompletionListener(Activity_Play_Track.this);
                        mediaPlayer.setOnErrorListener(Activity_Play_Track.this);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setVolume(1f, 1f);
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.setOnPreparedListener(Activity_Play_Track.this);
                        // Returns immediately; playback starts only in onPrepared. An IOException
                        // from setDataSource is printed and nothing plays.
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });

        } catch (IllegalStateException exp){
            exp.printStackTrace();
        }
    }

    /**
     * Same flow as prepareForFrequentSong but reads from the owner's favorites folder and sets the
     * favorite caption.
     */
    private void prepareForFavoriteSong(){
        String text = userName + "'s favorite track";
        info.setText(text);
        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference reference = storage.getReference();
            StorageReference storageRef = reference.child("audioTracks/" + userId + "/favorites/" + songId + ".mp3");

            storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    try {
                        String url = uri.toString();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setWakeMode(Activity_Play_Track.this, PowerManager.PARTIAL_WAKE_LOCK);
                        mediaPlayer.setOnPreparedListener(Activity_Play_Track.this);
                        mediaPlayer.setOnCompletionListener(Activity_Play_Track.this);
                        mediaPlayer.setOnErrorListener(Activity_Play_Track.this);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setVolume(1f, 1f);
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.setOnPreparedListener(Activity_Play_Track.this);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });

        } catch (IllegalStateException exp){
            exp.printStackTrace();
        }
    }

    /**
     * Loads the owner's picture from userPicture and shows it as a circle; a malformed URL is
     * printed and the layout's default image stays.
     */
    private void getStoredImage(){
        try {
            URL url = new URL(userPicture);
            // Using the application context ties the request to the application's lifecycle rather
            // than this activity's.
            Glide.with(this.getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                                glideAnimation) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            // Crops the drawable to a circle inside the bitmap's bounds.
                            circularBitmapDrawable.setCircular(true);
                            picture.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } catch (MalformedURLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the track length as minutes and seconds only; the HOUR modulo drops whole hours, e.g.
     * 3725000 ms gives 125000 ms, then 2 min and 5 s, shown as "02:05".
     */
    private void sendMaxDurationInfo() {
        int durationInMillis = mediaPlayer.getDuration();
        int durationMint = (durationInMillis % HOUR) / MINUTE;
        int durationSec = (durationInMillis % MINUTE) / SECOND;
        // "%02d" pads single digits, e.g. 5 becomes "05", formatted in the default locale.
        String minutes = String.format("%02d", durationMint);
        String seconds = String.format("%02d", durationSec);
        String value = minutes + ":" + seconds;
        endPosition.setText(value);
    }

    /**
     * Runs on the UI thread from the polling runnable and updates the label only while playing, so
     * after pause or stop the last value stays. A released player throws IllegalStateException,
     * which stops the polling thread.
     */
    private void sendCurDurationInfo(){
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()){
                int positionMs = mediaPlayer.getCurrentPosition();
                int currentMint = (positionMs % HOUR) / MINUTE;
                int currentSec = (positionMs % MINUTE) / SECOND;
                String minutes = String.format("%02d", currentMint);
                String seconds = String.format("%02d", currentSec);
                String curPositionStr = minutes + ":" + seconds;
                currentPosition.setText(curPositionStr);
            }
        } catch (IllegalStateException e) {
            Log.e("ILLEGAL STATE", "EXCEPTION");
            terminateThread();
        }
    }

    /**
     * Clears the loop flag, interrupts the thread to wake it from sleep and drops the reference;
     * when no thread exists it does nothing, so repeated calls from onCompletion, onBackPressed
     * and sendCurDurationInfo are harmless.
     */
    public void terminateThread(){
        if (thread != null){
            terminate();
            // Interrupting breaks Thread.sleep in the runnable, whose InterruptedException handler
            // also clears running.
            thread.interrupt();
            thread = null;
        }
    }

    public void terminate(){
        running = false;
    }

    /**
     * Polling body: while running, once the player reports playing it snapshots position and
     * duration, then posts a UI update every second.
     */
    public Runnable runnable = new Runnable(){
        @Override
        public void run() {
            while (running){
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()){
                        curPos = mediaPlayer.getCurrentPosition();
                        maxDur = mediaPlayer.getDuration();
                        while (curPos < maxDur && running){
                            // Views may only be touched on the main thread, so each tick posts its
                            // work there instead of updating directly.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The bar's max is the duration in milliseconds, set in
                                        // onPrepared, so the position maps to it directly; a
                                        // released player makes this throw, and that tick is
                                        // skipped.
                                        progressBar.setProgress(mediaPlayer.getCurrentPosition());
                                    } catch (IllegalStateException e) {
                                        return;
                                    }
                                    sendCurDurationInfo();
                                }
                            });
                            // One-second pacing; an interrupt from terminateThread arrives here.
                            Thread.sleep(SECOND);
                        }

                    }
                } catch (InterruptedException e){
                    // Ends the outer loop after an interrupt.
                    running = false;
                } catch (IllegalStateException exp){
                    // An IllegalStateException from querying a released player is printed, and the
                    // loop keeps going while running is still true.
                    exp.printStackTrace();
                } catch (NullPointerException ex){
                    ex.printStackTrace();
                }

            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        // If back was pressed before preparation finished, the player is not started and no
        // polling thread is created.
        if (!isClosed){
            mp.start();
            running = true;
            // Each successful preparation starts its own polling thread, stored in thread so
            // terminateThread can stop it.
            thread = new Thread(runnable);
            thread.start();
            // Max in milliseconds, matching the positions passed to setProgress.
            progressBar.setMax(mp.getDuration());
            sendMaxDurationInfo();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The polling thread is stopped before the player is released; onBackPressed then calls
        // stop again on the same shared instance, and the IllegalStateException from the released
        // player is caught there.
        terminateThread();
        mediaPlayer.stop();
        mediaPlayer.release();
        onBackPressed();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion, which closes the screen.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Set before anything else so a late onPrepared callback will not start playback.
        isClosed = true;
        terminateThread();
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }

        finish();
        // Replaces the default exit animation with the project's transition resources.
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }

    /**
     * Shows an indeterminate notification, downloads the whole track into memory, writes it under
     * external storage, registers it with MediaStore and refreshes the local library; success and
     * failure each cancel the notification and show a snackbar.
     */
    private void downloadAudio(final View view){
        // Random id from 1 to 10000, kept so both callbacks cancel the same notification.
        final int randomNum = new Random().nextInt(10000) + 1;
        final NotificationManager audioNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder audioNotificationBuilder = new Notification.Builder(getApplicationContext());
        audioNotificationBuilder.setOngoing(true)
                .setContentTitle("Bridaro social").setContentText("Downloading " + songName)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setProgress(0, 0, true);
        // Notification.Builder.setColor exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            audioNotificationBuilder.setColor(Color.parseColor("#fce100"));
        }
        Notification audioNotification = audioNotificationBuilder.build();
        audioNotificationManager.notify(randomNum, audioNotification);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();

        // The whole file arrives as one byte array held in memory before anything is written to
        // disk.
        storageRef.child("audioTracks/" + userId + "/" + folderName + "/" + songId + ".mp3").getBytes(Long.MAX_VALUE)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        String externalRootDir = Environment.getExternalStorageDirectory().getPath();
                        // Guarantees a trailing separator so the subdirectory joins correctly.
                        if (!externalRootDir.endsWith("/")) {
                            externalRootDir += "/";
                        }
                        String subdir = "Bridaro/Downloaded audio/";
                        String parentDirectory = externalRootDir + subdir;
                        File parentDirFile = new File(parentDirectory);
                        // The result of mkdirs is not checked; the isDirectory test below falls
                        // back to the storage root if the folder is absent.
                        parentDirFile.mkdirs();
                        if (!parentDirFile.isDirectory()) {
                            parentDirectory = externalRootDir;
                        }
                        // Captured before songName is appended, so it is the directory the final
                        // path must stay inside.
                        File baseDir = new File(parentDirectory);
                        // The file name is songName as given, with no extension added.
                        parentDirectory += songName;

                        FileOutputStream fos;
                        try {
                            String basePath = baseDir.getCanonicalPath() + File.separator;
                            // Canonical paths resolve "..", so a songName such as "../x" points
                            // outside baseDir and is rejected; the IOException is caught below and
                            // only printed, and nothing is written.
                            if (!new File(parentDirectory).getCanonicalPath().startsWith(basePath)) {
                                throw new IOException("Invalid file name: " + songName);
                            }
                            fos = new FileOutputStream(parentDirectory);
                            fos.write(bytes);
                            fos.close();

                            ContentValues values = new ContentValues();
                            long current = System.currentTimeMillis();
                            values.put(MediaStore.Audio.Media.TITLE, songName);
                            // MediaStore stores DATE_ADDED in seconds, so the milliseconds are
                            // divided by SECOND (1000) and cast to int.
                            values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / SECOND));
                            // Absolute path of the file just written, so MediaStore points at it.
                            values.put(MediaStore.Audio.Media.DATA, parentDirectory);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");

                            ContentResolver contentResolver = getContentResolver();
                            Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            Uri newUri = contentResolver.insert(base, values);

                            // Asks the media scanner to index the new entry, using the content URI
                            // returned by the insert.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                            // Refreshes the local song repository in the background so the saved
                            // track appears in the app's library.
                            new PrefetchData().execute();
                            // The notification is cancelled only after the file is written and
                            // registered.
                            audioNotificationManager.cancel(randomNum);
                            Custom_Toast.showSnackBar(view, getApplicationContext(), songName + " added to your bridaro music library");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // On failure the notification is removed and the user told; no file is
                        // written.
                        audioNotificationManager.cancel(randomNum);
                        Custom_Toast.showSnackBar(view, getApplicationContext(), songName + " download unsuccessful");
                    }
                });
    }

    /**
     * Non-static inner task that reruns the repository's start-up process off the main thread,
     * closes its database, then signals listeners on the main thread.
     */
    private class PrefetchData extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread, so this database work does not block the UI.
            repo.performStartUpProcess();
            repo.closeDB();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread after doInBackground returns, posting the
            // refresh event through EventBus.
            EventBus.getDefault().post(new Events.RefreshSongsMessage(true));
        }
    }

}
