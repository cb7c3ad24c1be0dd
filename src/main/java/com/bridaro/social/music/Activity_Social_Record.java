/*
 * Records up to 30 seconds of microphone audio to a 3GP file on external storage, registers it in
 * the media store, and then lets the user send it on for upload. The start button builds and
 * starts a MediaRecorder and resets a chronometer. Each tick of the chronometer updates the title
 * and clicks stop at the 30-second mark. Stopping releases the recorder through cleanUp, inserts a
 * media-store row and runs PrefetchData, which refreshes the song repository off the main thread.
 * When that finishes it posts a refresh event and shows the play/save panel unless a new recording
 * has begun. The upload button marks the recording by the name field that makeRingtoneFilename
 * last set.
 */
package com.bridaro.social.music;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class Activity_Social_Record extends AppCompatActivity {
    /**
     * Non-null only between a successful prepare in startRecording and the next cleanUp; the start
     * handler checks it for null to detect a failed prepare.
     */
    private MediaRecorder recorder;
    private RelativeLayout start;
    private RelativeLayout stop;
    private RelativeLayout upload;
    private RelativeLayout progressBar;
    private RelativeLayout playSave;
    private TextView title;
    private Song_Repo_Helper repo;
    /**
     * Set to a timestamp in startRecording, then overwritten by makeRingtoneFilename with the
     * capitalised file name, extension included; this is the value the upload button passes to the
     * repository.
     */
    private String name;
    private long timeWhenStopped = 0;
    private File audiofile = null;
    private ImageView cancelRecording;
    private Chronometer stopWatch;
    /**
     * Two-digit seconds within the current minute, rewritten on every tick and parsed as an int
     * when the recording is registered; it stays null until the first tick.
     */
    private String duration;
    private long countUp;
    private ProgressBar loading;
    /**
     * True while a recording runs, so PrefetchData does not show the play/save panel over a
     * recording started before the background refresh finished.
     */
    private boolean isAgainStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_record_audio);
        repo = new Song_Repo_Helper(this);
        start = (RelativeLayout) findViewById(R.id.startRecording);
        stop = (RelativeLayout) findViewById(R.id.stopRecording);
        upload = (RelativeLayout) findViewById(R.id.saveAudio);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        playSave = (RelativeLayout) findViewById(R.id.playSave);
        title = (TextView) findViewById(R.id.recordTitle);
        cancelRecording = (ImageView) findViewById(R.id.cancelAudio);
        stopWatch = (Chronometer) findViewById(R.id.chronometer);
        loading = (ProgressBar) findViewById(R.id.loading);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
                // startRecording leaves recorder null when prepare fails, and the screen then
                // stays in its idle state.
                if (recorder == null) {
                    return;
                }
                loading.setVisibility(View.GONE);
                isAgainStarted = true;
                start.setVisibility(View.INVISIBLE);
                stop.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                playSave.setVisibility(View.GONE);
                cancelRecording.setVisibility(View.VISIBLE);
                // Moving the base to the current time makes the chronometer count from zero for
                // each recording.
                stopWatch.setBase(SystemClock.elapsedRealtime());
                stopWatch.start();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgainStarted = false;
                cancelRecording.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                start.setEnabled(true);
                stop.setEnabled(false);
                // The recorder must be stopped and released before the file is registered, so the
                // media store sees a finished file.
                cleanUp();
                // This reads duration, so it depends on at least one chronometer tick having
                // happened since start.
                addRecordingToMediaLibrary();
                stop.setVisibility(View.INVISIBLE);
                start.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                stopWatch.stop();
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repository connection is closed before leaving, and the profile screen is
                // told through the extra to start an upload.
                repo.markAsAudioNote(name);
                repo.closeDB();
                Intent main = new Intent(Activity_Social_Record.this, Activity_Social_Profile_Tabs.class);
                main.putExtra("should_upload", true);
                startActivity(main);
                overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
            }
        });

        cancelRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start.setEnabled(true);
                stop.setEnabled(false);
                // Cancel releases the recorder like stop does, but it neither registers the file
                // nor refreshes the repository.
                cleanUp();
                stop.setVisibility(View.INVISIBLE);
                start.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                stopWatch.stop();
            }
        });

        stopWatch.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // countUp is the elapsed milliseconds since the base. Whole seconds minus whole
                // minutes gives seconds within the minute: 30,400 ms gives 30 - 0 = "30", and
                // 61,000 ms gives 61 - 60 = "01".
                countUp = (SystemClock.elapsedRealtime() - chronometer.getBase());
                duration = String.format(Locale.getDefault(), "%02d",
                        TimeUnit.MILLISECONDS.toSeconds(countUp) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(countUp)));
                String hms = "00 : " + duration;
                title.setText(hms);
                // Recordings are limited to 30 seconds
                if (hms.equals("00 : 30")) {
                    // Clicking stop here runs exactly the same path as a user tap.
                    stop.performClick();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }

    public void startRecording() {
        start.setEnabled(false);
        stop.setEnabled(true);
        // A per-second timestamp gives each recording a distinct base name before
        // makeRingtoneFilename filters it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date now = new Date();
        name = formatter.format(now);
        audiofile = new File(makeRingtoneFilename(name,".3gp"));
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audiofile.getAbsolutePath());
        try {
            // If prepare throws, the recorder is released and nulled and the buttons are restored,
            // so recording never starts.
            recorder.prepare();
        } catch (IOException exp) {
            exp.printStackTrace();
            recorder.release();
            recorder = null;
            start.setEnabled(true);
            stop.setEnabled(false);
            return;
        }
        recorder.start();
    }

    protected void addRecordingToMediaLibrary() {
        // Register the recording in the external audio media store
        ContentValues values = new ContentValues();
        long current = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, audiofile.getName());
        // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.DATA, audiofile.getAbsolutePath());
        // duration holds the seconds within the minute as text, for example "30", which is stored
        // as 30.
        values.put(MediaStore.Audio.Media.DURATION, Integer.parseInt(duration));
        ContentResolver contentResolver = getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri newUri = contentResolver.insert(base, values);
        // Tell the media scanner about the new file so that it is immediately available to the user.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
        // The repository refresh runs in PrefetchData so that database work stays off the UI
        // thread.
        new PrefetchData().execute();
    }

    private String makeRingtoneFilename(CharSequence title, String extension) {
        String subdir = "Bridaro/Audio notes/";
        String externalRoot = Environment.getExternalStorageDirectory().getPath();
        if (!externalRoot.endsWith("/")) {
            externalRoot += "/";
        }
        String parentDir = externalRoot + subdir;
        File parentDirFile = new File(parentDir);
        // If the subdirectory cannot be created, the file goes directly under the external storage
        // root.
        parentDirFile.mkdirs();
        if (!parentDirFile.isDirectory()) {
            parentDir = externalRoot;
        }
        String filename = "";
        // Only letters, digits and space characters are kept, so the underscores in the timestamp
        // are dropped and its 14 digits remain.
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i)) || Character.isSpaceChar(title.charAt(i))) {
                filename += title.charAt(i);
            }
        }
        filename = "AudioNote_"+filename;
        String path = null;
        // Pick the first candidate path that does not exist yet
        for (int i = 0; i < 100; i++) {
            String testPath;
            if (i > 0){
                testPath = parentDir + filename + i + extension;
            } else {
                testPath = parentDir + filename + extension;
            }
            try {
                RandomAccessFile f = new RandomAccessFile(new File(testPath), "r");
                f.close();
            } catch (Exception e) {
                path = testPath;
                break;
            }
        }
        // The file-name part after the last slash, with its extension, becomes name.
        String fileName = path.substring(path.lastIndexOf("/")+1);
        name = trimFileName(fileName);
        return path;
    }

    private String trimFileName(String trimmedName){
        String s = trimmedName.trim();
        // Upper-cases the first character; the input is never empty because it always starts with
        // the AudioNote_ prefix.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    private void cleanUp() {
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // as when stop follows start immediately. IllegalStateException is a subclass of
                // it, and both are only logged.
                recorder.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (RuntimeException exp) {
                exp.printStackTrace();
            }
            recorder.release();
            // Nulling the field makes any later call a no-op, so stop, cancel and onDestroy can
            // all call this.
            recorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the microphone if the screen is destroyed while a recording is running.
        cleanUp();
    }

    private class PrefetchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs on a background thread, and the database is closed once the start-up process
            // returns.
            repo.performStartUpProcess();
            repo.closeDB();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread: it hides the spinner and posts a refresh event on the default
            // EventBus for any subscribed screens.
            loading.setVisibility(View.GONE);
            EventBus.getDefault().post(new Events.RefreshSongsMessage(true));
            if (!isAgainStarted) {
                playSave.setVisibility(View.VISIBLE);
            }
        }

    }
}
