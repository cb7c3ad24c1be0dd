/*
 * Plays an audio file opened from another app: it resolves the view intent's file or content URI
 * to a filesystem path, looks that path up in the song repository and, if found, shows the track's
 * title, artist and cover and asks Services_Media_Controller to prepare it. Control goes out to
 * the service as intents with action strings for play/pause, seek, close and prepare, and comes
 * back as EventBus messages delivered on the main thread that update the time labels, seek bar and
 * play icon. The activity registers on the bus in onCreate and unregisters in onDestroy, so its
 * subscribers only run while it exists. Tracks that cannot be resolved or found show a toast and
 * finish this activity together with those below it in the task.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_OpenWith extends AppCompatActivity {

    private TextView songTitle,songSubTitle,currentPosition,maxPosition;
    private ImageView songBackground,closeActivity, minimizeActivity,closeActivityBg;
    private ImageButton playPause;
    private SeekBar progressBar;
    /**
     * In the shown code this is written only by the max-bar subscriber, which stores the latest
     * seek bar maximum under MAX_BAR.
     */
    private SharedPreferences sharedpreferences;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_open_with);
        GlobalBus.getBus().register(this);

        this.sharedpreferences = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        this.relativeLayout = (RelativeLayout) findViewById(R.id.activityContent);
        this.songTitle = (TextView) findViewById(R.id.notificationTitle);
        this.songSubTitle = (TextView) findViewById(R.id.notificationSubTitle);
        this.currentPosition = (TextView) findViewById(R.id.currentPosition);
        this.maxPosition = (TextView) findViewById(R.id.endPosition);
        this.playPause = (ImageButton) findViewById(R.id.notificationPlay);
        this.songBackground = (ImageView) findViewById(R.id.notificationBg);
        this.closeActivity = (ImageView) findViewById(R.id.closeActivity);
        this.minimizeActivity = (ImageView) findViewById(R.id.minimizeActivity);
        this.closeActivityBg = (ImageView) findViewById(R.id.closeActivityBg);
        this.progressBar = (SeekBar) findViewById(R.id.progressBar);
        // Starting with a maximum of 0 keeps the bar empty until the service reports a length
        // through MaxBarPositionMessage.
        this.progressBar.setProgress(0);
        this.progressBar.setMax(0);


        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded; setProgress calls made by the bus subscriber
                // arrive with fromUser false, so the service's own progress updates are not echoed
                // back to it.
                if(fromUser){
                    int trackingPosition = seekBar.getProgress();
                    Intent intent = new Intent(Activity_OpenWith.this, Services_Media_Controller.class);
                    intent.setAction("UPDATE_SEEK_INFO");
                    intent.putExtra("CURRENT_LEVEL_INFO",trackingPosition);
                    startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release sends the resting position again, so one drag can send the same value
                // twice; the value is the bar's own units, passed unchanged as CURRENT_LEVEL_INFO.
                int trackingPosition = seekBar.getProgress();
                Intent intent = new Intent(Activity_OpenWith.this, Services_Media_Controller.class);
                intent.setAction("UPDATE_SEEK_INFO");
                intent.putExtra("CURRENT_LEVEL_INFO",trackingPosition);
                startService(intent);
            }
        });

        this.playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);
            }
        });

        this.closeActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close first tells the service CLOSE and then finishes this activity and every
                // activity below it in the task that shares its affinity.
                Intent intent = new Intent(getApplicationContext(), Services_Media_Controller.class);
                intent.setAction("CLOSE");
                startService(intent);
                finishAffinity();
            }
        });

        this.minimizeActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minimize and the background view both go through onBackPressed, which also calls
                // finishAffinity, so they end the screen like close does but without sending CLOSE
                // to the service.
                onBackPressed();
            }
        });

        this.closeActivityBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("layout", "clicked");
            }
        });

        Intent childIntent = getIntent();
        // Only a VIEW intent triggers loading; any other launch action leaves the widgets in their
        // initial state with nothing prepared.
        if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
            Uri uri = childIntent.getData();
            String filepath = "";
            Log.e("ACTION", "VIEW");
            if(uri != null && uri.toString().length() > 0) {
                // A file URI yields its path directly, while a content URI is queried for the
                // media DATA column of its first row; any exception during that query is printed
                // and filepath keeps its initial value.
                if(childIntent.getScheme().equalsIgnoreCase("file")) filepath = uri.getPath();
                else if(childIntent.getScheme().equalsIgnoreCase("content")){
                    try{
                        String[] filepathcolumn = {
                                MediaStore.MediaColumns.DATA
                        };
                        Cursor cursor = getContentResolver().query(uri, filepathcolumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filepathcolumn[0]);
                        filepath = cursor.getString(columnIndex);
                        cursor.close();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // filepath becomes null when the DATA column holds null; that case, a path missing
                // from the repository and an empty URI all end with the same toast and
                // finishAffinity.
                if(filepath != null) {
                    //Play the plugged file if it exists otherwise exit with a toast
                    Song_Repo_Helper repo = new Song_Repo_Helper(getApplicationContext());
                    // The path must match an entry of the repository's path list exactly, since
                    // indexOf compares with equals; the matched entity then supplies the id used
                    // both for the display and for the service request.
                    if(repo.getMultipleSongPathsList().indexOf(filepath) != -1){

                        final Model_Metadata model = repo.getSingleSongEntity(filepath);

                        setMetaData(model.getSongId());
                        // A Handler created here in onCreate uses the main looper, so the prepare
                        // request is sent from the UI thread 1000 ms after the metadata is shown.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Intent intent=new Intent(getApplicationContext(), Services_Media_Controller.class);
                                intent.putExtra("ID", model.getSongId());
                                intent.setAction("PREPARE_OPEN_WITH");
                                startService(intent);
                            }
                        },1000);


                    } else {
                        Custom_Toast.show(getApplicationContext(), "Track invalid");
                        finishAffinity();
                    }
                }
                else {

                    Custom_Toast.show(getApplicationContext(), "Track invalid");
                    finishAffinity();

                }
            }
            else {

                Custom_Toast.show(getApplicationContext(), "Track invalid");
                finishAffinity();

            }

        }


    }

    private void setMetaData(int songId){
        // Loads the song again by id, separately from the path lookup, and closes the repository
        // before any view is touched.
        Song_Repo_Helper repo = new Song_Repo_Helper(getApplicationContext());
        Model_Metadata model = repo.getSingleSongEntity(songId);
        repo.closeDB();
        this.songTitle.setText(model.getSongTitle());
        // An empty subtitle falls back to the label Unknown artists; a non-empty one is shown as
        // stored.
        if(!model.getSongSubTitle().equals("")) this.songSubTitle.setText(model.getSongSubTitle());
        else this.songSubTitle.setText("Unknown artists");

        String fileName = songId+".jpg";
        // The cover path is the folder string resource plus id and .jpg, so id 42 gives that
        // folder followed by 42.jpg; if no such file exists, the bundled poster drawable is loaded
        // instead.
        String completePath = getApplicationContext().getString(R.string.folder)+fileName;
        File file = new File(completePath);
        if(file.exists()){
            Uri imageUri = Uri.fromFile(file);
            // DiskCacheStrategy.ALL makes Glide keep both the source image and the resized result
            // in its disk cache.
            Glide.with(getApplicationContext()).load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.songBackground);
        }
        else{
            Glide.with(getApplicationContext()).load(R.drawable.poster).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.songBackground);
        }
    }

    private void prepareMaxDuration(String duration) {
        this.maxPosition.setText(duration);
    }

    private void prepareCurDuration(String duration) {
        this.currentPosition.setText(duration);
    }

    private void prepareCurBarPosition(int position){
        this.progressBar.setProgress(position);
    }

    private void prepareMaxBarPosition(int position){
        this.progressBar.setMax(position);
    }

    /**
     * Each subscriber runs on the main thread because it changes views, and null text values are
     * skipped so the label keeps its previous text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CurrentPositionMessage event) {
        if(event.getValue() != null) {
            prepareCurDuration(event.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxPositionMessage event){
        if(event.getValue() != null) {
            prepareMaxDuration(event.getValue());

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CurrentBarPositionMessage event) {
        // A progress of 0 is skipped, so a report of 0 leaves the thumb wherever it last was,
        // while any positive value moves it.
        if(event.getValue() > 0) {
            prepareCurBarPosition(event.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxBarPositionMessage event){
        // A maximum of 0 is accepted, since only negatives are skipped, and every accepted value
        // is also saved; apply writes the preference asynchronously.
        if(event.getValue() > -1) {
            prepareMaxBarPosition(event.getValue());
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt("MAX_BAR",event.getValue());
            editor.apply();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.WidgetBooleanMessage event){
        // A true value means playback is running, so the pause icon is shown; false shows the play
        // icon.
        if(event.isValue()) this.playPause.setImageResource(R.drawable.ic_pause_yellow_36dp);
        else this.playPause.setImageResource(R.drawable.ic_play_arrow_white_36dp);
    }

    @Override
    public void onBackPressed() {
        // Back does more than close this screen: it finishes this activity and every activity
        // below it in the task that shares its affinity.
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from holding this instance and
        // delivering further messages to a destroyed activity.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CloseApplicationMessage event){
        // A true CloseApplicationMessage from any bus publisher ends this screen the same way back
        // does; a false value is ignored.
        if(event.isValue()){
            finishAffinity();
        }
    }
}
