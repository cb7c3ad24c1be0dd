/*
 * Drives an equalizer screen with up to twenty vertical band sliders, circular bass, treble and
 * volume dials, an on/off toggle, a preset picker and a custom-effect picker. onCreate binds the
 * views, reads the band count, level range, frequencies, presets and current levels from the
 * launching intent's extras, and restores bass, treble and the effect name from the repository's
 * current-equalizer record. User changes go out as intents with action BASIC_EQUALIZER and a
 * FUNCTION extra to Services_Media_Controller, and band and dial values are also written to the
 * repository under CURRENT_EQUALIZER. Changes coming back arrive as bus events, handled on the
 * main thread, that move sliders and dials; the activity registers with the bus in onCreate and
 * unregisters in onDestroy.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_Equalizer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, CircularSeekBar.OnCircularSeekBarChangeListener {

    
    /**
     * A plain TextView used as a tap target: its click listener opens the single-choice preset
     * dialog, and its text shows the chosen preset name.
     */
    private TextView presetsSpinner = null;
    private CircularSeekBar bass_boost = null;
    private CircularSeekBar volume = null;
    private CircularSeekBar treble_boost = null;
    private TextView savePreset;
    /**
     * Shows the name of the active custom effect and opens the custom-effect dialog when tapped;
     * its text also picks the preselected row in that dialog.
     */
    private TextView customEffectSpinner;
    /**
     * Name of the selected preset, used to find the preselected row in the preset dialog; it stays
     * null when the extras give no usable preset list, and then no row is preselected.
     */
    private String currentPreset;
    private AudioManager audioManager;
    private SharedPreferences sharedpreferences;
    private Song_Repo_Helper repo;
  private RelativeLayout onLayout;
  private RelativeLayout offLayout;

    /**
     * Band level range, replaced by the two values in the "level_array" extra when that list has
     * exactly two entries; the slider formulas map progress 0..100 onto this range.
     */
    private int min_level = 0;
    private int max_level = 100;

    /**
     * Matches the twenty band, slider and label views in layout_equalizer; the three arrays are
     * sized to it and filled by fixed index in onCreate.
     */
    static final int MAX_SLIDERS = 20;
    private VerticalSeekBar[] sliders = new VerticalSeekBar[MAX_SLIDERS];
    private TextView[] slider_labels = new TextView[MAX_SLIDERS];
    private RelativeLayout[] bands = new RelativeLayout[MAX_SLIDERS];
    /**
     * Number of bands in use, taken from the "num_bands" extra; only sliders below this index get
     * a listener, send band changes and are kept visible.
     */
    private int num_sliders = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_equalizer);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers below only run
        // while this activity exists.
        GlobalBus.getBus().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) ;
        
        // Same preference file that the preset dialog writes CURR_PRESET into; onCreate reads it
        // back when the extras give no current preset.
        sharedpreferences = getSharedPreferences("APP_PRESETS", Context.MODE_PRIVATE);
        repo = new Song_Repo_Helper(this);

    onLayout = (RelativeLayout) findViewById(R.id.onLayout);
    offLayout = (RelativeLayout) findViewById(R.id.offLayout);

        bass_boost = (CircularSeekBar) findViewById(R.id.bassControl);
        volume = (CircularSeekBar) findViewById(R.id.volumeControl);
        treble_boost = (CircularSeekBar) findViewById(R.id.virtualizerControl);

        bass_boost.setOnSeekBarChangeListener(this);
        volume.setOnSeekBarChangeListener(this);
        treble_boost.setOnSeekBarChangeListener(this);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The volume dial works in raw stream steps: its maximum is the music stream's maximum and
        // onProgressChanged writes progress straight back as the stream volume.
        volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        presetsSpinner = (TextView) findViewById(R.id.presets_spinner);
        savePreset = (TextView) findViewById(R.id.saveEffects);
        customEffectSpinner = (TextView) findViewById(R.id.custom_spinner);

        // Band containers, sliders and labels are bound one by one by index, so index i in all
        // three arrays always refers to the same band.
        bands[0] = (RelativeLayout) findViewById(R.id.band_1);
        bands[1] = (RelativeLayout) findViewById(R.id.band_2);
        bands[2] = (RelativeLayout) findViewById(R.id.band_3);
        bands[3] = (RelativeLayout) findViewById(R.id.band_4);
        bands[4] = (RelativeLayout) findViewById(R.id.band_5);
        bands[5] = (RelativeLayout) findViewById(R.id.band_6);
        bands[6] = (RelativeLayout) findViewById(R.id.band_7);
        bands[7] = (RelativeLayout) findViewById(R.id.band_8);
        bands[8] = (RelativeLayout) findViewById(R.id.band_9);
        bands[9] = (RelativeLayout) findViewById(R.id.band_10);
        bands[10] = (RelativeLayout) findViewById(R.id.band_11);
        bands[11] = (RelativeLayout) findViewById(R.id.band_12);
        bands[12] = (RelativeLayout) findViewById(R.id.band_13);
        bands[13] = (RelativeLayout) findViewById(R.id.band_14);
        bands[14] = (RelativeLayout) findViewById(R.id.band_15);
        bands[15] = (RelativeLayout) findViewById(R.id.band_16);
        bands[16] = (RelativeLayout) findViewById(R.id.band_17);
        bands[17] = (RelativeLayout) findViewById(R.id.band_18);
        bands[18] = (RelativeLayout) findViewById(R.id.band_19);
        bands[19] = (RelativeLayout) findViewById(R.id.band_20);

        sliders[0] = (VerticalSeekBar) findViewById(R.id.slider_1);
        slider_labels[0] = (TextView) findViewById(R.id.slider_label_1);
        sliders[1] = (VerticalSeekBar) findViewById(R.id.slider_2);
        slider_labels[1] = (TextView) findViewById(R.id.slider_label_2);
        sliders[2] = (VerticalSeekBar) findViewById(R.id.slider_3);
        slider_labels[2] = (TextView) findViewById(R.id.slider_label_3);
        sliders[3] = (VerticalSeekBar) findViewById(R.id.slider_4);
        slider_labels[3] = (TextView) findViewById(R.id.slider_label_4);
        sliders[4] = (VerticalSeekBar) findViewById(R.id.slider_5);
        slider_labels[4] = (TextView) findViewById(R.id.slider_label_5);
        sliders[5] = (VerticalSeekBar) findViewById(R.id.slider_6);
        slider_labels[5] = (TextView) findViewById(R.id.slider_label_6);
        sliders[6] = (VerticalSeekBar) findViewById(R.id.slider_7);
        slider_labels[6] = (TextView) findViewById(R.id.slider_label_7);
        sliders[7] = (VerticalSeekBar) findViewById(R.id.slider_8);
        slider_labels[7] = (TextView) findViewById(R.id.slider_label_8);
        sliders[8] = (VerticalSeekBar) findViewById(R.id.slider_9);
        slider_labels[8] = (TextView) findViewById(R.id.slider_label_9);
        sliders[9] = (VerticalSeekBar) findViewById(R.id.slider_10);
        slider_labels[9] = (TextView) findViewById(R.id.slider_label_10);
        sliders[10] = (VerticalSeekBar) findViewById(R.id.slider_11);
        slider_labels[10] = (TextView) findViewById(R.id.slider_label_11);
        sliders[11] = (VerticalSeekBar) findViewById(R.id.slider_12);
        slider_labels[11] = (TextView) findViewById(R.id.slider_label_12);
        sliders[12] = (VerticalSeekBar) findViewById(R.id.slider_13);
        slider_labels[12] = (TextView) findViewById(R.id.slider_label_13);
        sliders[13] = (VerticalSeekBar) findViewById(R.id.slider_14);
        slider_labels[13] = (TextView) findViewById(R.id.slider_label_14);
        sliders[14] = (VerticalSeekBar) findViewById(R.id.slider_15);
        slider_labels[14] = (TextView) findViewById(R.id.slider_label_15);
        sliders[15] = (VerticalSeekBar) findViewById(R.id.slider_16);
        slider_labels[15] = (TextView) findViewById(R.id.slider_label_16);
        sliders[16] = (VerticalSeekBar) findViewById(R.id.slider_17);
        slider_labels[16] = (TextView) findViewById(R.id.slider_label_17);
        sliders[17] = (VerticalSeekBar) findViewById(R.id.slider_18);
        slider_labels[17] = (TextView) findViewById(R.id.slider_label_18);
        sliders[18] = (VerticalSeekBar) findViewById(R.id.slider_19);
        slider_labels[18] = (TextView) findViewById(R.id.slider_label_19);
        sliders[19] = (VerticalSeekBar) findViewById(R.id.slider_20);
        slider_labels[19] = (TextView) findViewById(R.id.slider_label_20);

        // Initialize all seekbar views to 0
        for (int i = 0; i < MAX_SLIDERS; i++) {
            sliders[i].setProgress(0);
        }

        // onLayout is only visible while the equalizer is on, so tapping it switches the equalizer
        // off; offLayout below is the mirror case that switches it on.
        onLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(Activity_Equalizer.this, Services_Media_Controller.class);
              intent.putExtra("FUNCTION", "SET_ENABLED");
              intent.putExtra("IS_CHECKED", false);
              intent.setAction("BASIC_EQUALIZER");
              startService(intent);
              // The visible layout is flipped locally right after the intent is sent, without
              // waiting for any reply from the service.
              setEQOnOff(false);
              Custom_Toast.showSnackBar(v,getApplicationContext(),"Equalizer swicthed off");
            }
          });

          offLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(Activity_Equalizer.this, Services_Media_Controller.class);
              intent.putExtra("FUNCTION", "SET_ENABLED");
              intent.putExtra("IS_CHECKED", true);
              intent.setAction("BASIC_EQUALIZER");
              startService(intent);
              setEQOnOff(true);
              Custom_Toast.showSnackBar(v,getApplicationContext(),"Equalizer swicthed on");
            }
          });

        // Opens a dialog asking for a name, then sends the current band levels, bass progress and
        // treble progress to the service as one SAVE_EFFECTS request.
        savePreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Equalizer.this,R.style.MyDialogTheme);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.effect_layout, null);
                builder.setView(dialogView);
                final EditText editText = (EditText) dialogView.findViewById(R.id.playlist_title);

                builder.setTitle("Save effect");
                builder.setMessage("Current audio effects (including bass and treble) will be saved");

                String positiveText = "SAVE";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // An empty name and a name already used by a saved or built-in
                                // effect (see checkPresetname) both end in the same "Preset Name
                                // invalid" message, and nothing is sent.
                                if(!editText.getText().toString().equals("")) {

                                    if(checkPresetname(editText.getText().toString())) {

                                        Intent intent = new Intent(Activity_Equalizer.this, Services_Media_Controller.class);
                                        intent.putExtra("FUNCTION", "SAVE_EFFECTS");
                                        intent.putExtra("PRESET_TITLE", editText.getText().toString());
                                        // The band levels travel as the delimited string built by
                                        // getBandSeekLevel, not as a list; bass and treble go as
                                        // raw dial progress.
                                        intent.putExtra("BAND_SEEKS", getBandSeekLevel());
                                        intent.putExtra("BASS_SEEK", bass_boost.getProgress());
                                        intent.putExtra("TREBLE_SEEK", treble_boost.getProgress());
                                        intent.setAction("BASIC_EQUALIZER");
                                        startService(intent);
                                        Custom_Toast.showSnackBar(v,getBaseContext(),"Preset saved");
                                        // The new name becomes the displayed effect right away,
                                        // but the repository's effect name is only updated when an
                                        // effect is picked from the custom-effect dialog.
                                        customEffectSpinner.setText(editText.getText().toString());

                                    }else {

                                        Custom_Toast.showSnackBar(v,getBaseContext(),"Preset Name invalid");

                                    }

                                }else {

                                    Custom_Toast.showSnackBar(v,getBaseContext(),"Preset Name invalid");

                                }

                            }
                        });

                String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // cancel
                            }
                        });
                AlertDialog alert = builder.create();

                alert.show();

            }
        });

        Bundle bundle = getIntent().getExtras();

        // Bundle.getInt returns 0 when the key is absent, so a missing "num_bands" still enters
        // the block below with num_sliders 0, and then every band view is hidden.
        int numberOfBands = bundle.getInt("num_bands");

        final ArrayList<String> presetsList = bundle.getStringArrayList("presets_list");
        // The stored index is only checked against the list size for the extra; any positive
        // "current_preset" is used as given, and 0 falls back to the index last saved in
        // CURR_PRESET.
        if(presetsList != null && presetsList.size() > bundle.getShort("current_preset")) {
            if(bundle.getShort("current_preset") > 0) {
                presetsSpinner.setText(presetsList.get(bundle.getShort("current_preset")));
                currentPreset = presetsList.get(bundle.getShort("current_preset"));
            }else {
                SharedPreferences sharedpreferences = getSharedPreferences("APP_PRESETS", Context.MODE_PRIVATE);
                int savedPreset = sharedpreferences.getInt("CURR_PRESET", 0);
                presetsSpinner.setText(presetsList.get(savedPreset));
                currentPreset = presetsList.get(savedPreset);
            }
        }

        if (numberOfBands > -1) {

            // Snapshot of the repository's current-equalizer record; it supplies the effect name
            // and the saved bass and treble positions restored below.
            Model_Current_Equalizer model = repo.getCurrentEqualizer();

            num_sliders = numberOfBands;
            final boolean enabled = bundle.getBoolean("is_enabled");

            setEQOnOff(enabled);

            setSeekBars();

            // The repository stores the last chosen custom-effect name as the preset reverb field
            // (written in the custom-effect dialog), so it is shown here on open.
            customEffectSpinner.setText(model.getPresetReverb());

            ArrayList<Integer> levelArray = bundle.getIntegerArrayList("level_array");
            if(levelArray != null && levelArray.size() == 2) {
                min_level = levelArray.get(0);
                max_level = levelArray.get(1);
            }

            setSeekBars();

            ArrayList<String> bandFrequencies = bundle.getStringArrayList("band_frequencies");
            // Labels come from the "band_frequencies" extra in band order; the list has to hold at
            // least num_sliders entries.
            for(int i=0;i<num_sliders && i<MAX_SLIDERS;i++) {
                slider_labels[i].setText(bandFrequencies.get(i));
            }
            // Bands beyond the device's count are removed from the layout (GONE), so the visible
            // row only holds the bands in use.
            for(int i=num_sliders;i<MAX_SLIDERS;i++) {
                bands[i].setVisibility(View.GONE);
                sliders[i].setVisibility(View.GONE);
                slider_labels[i].setVisibility(View.GONE);
            }

            ArrayList<Integer> multipleBands = bundle.getIntegerArrayList("multiple_bands");
            // Initial band levels are applied only when the extra holds exactly one value per
            // band; otherwise sliders keep their zeroed position.
            if(multipleBands != null && multipleBands.size() == num_sliders) {
                for(int i=0;i<num_sliders;i++) {
                    // Maps a band level back to slider progress, the inverse of the formula in
                    // onProgressChanged when min_level is -max_level: with a range of -1500..1500,
                    // level 750 gives 750*100/3000+50 = 75.
                    int pos = multipleBands.get(i) * 100 / (max_level - min_level) + 50;
                    // Each slider is set to 0 before pos, so the value always passes through 0
                    // even when pos equals its current progress; the bus handlers below do the
                    // same.
                    sliders[i].setProgressAndThumb(0);
                    sliders[i].setProgressAndThumb(pos);
                }
            }

            // Bass and treble positions are stored as text by onProgressChanged and parsed back
            // here; null means no value has been saved yet, and the dial keeps its default.
            if(model.getBassSeek() != null) {
                int bass = Integer.parseInt(model.getBassSeek());
                bass_boost.setProgress(bass);
            }
            if(model.getTrebleSeek() != null) {
                int treble = Integer.parseInt(model.getTrebleSeek());
                treble_boost.setProgress(treble);
            }

        }

        presetsSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is final and captured from onCreate, so when the extras had no presets
                // the tap does nothing.
                if (presetsList == null) {
                    return;
                }
                CharSequence[] charSequenceItems = presetsList.toArray(new CharSequence[presetsList.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Equalizer.this,R.style.MyDialogTheme);
                builder.setTitle("Equalizer presets");
                // indexOf gives -1 for a null or unknown preset, which leaves every row unchecked
                // in the dialog.
                int currentValue = presetsList.indexOf(currentPreset);
                builder.setSingleChoiceItems(charSequenceItems, currentValue,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int select) {

                            }
                        });

                builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                // Set the action buttons
                builder.setPositiveButton("SELECT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The row selection is read from the dialog's ListView when SELECT is
                        // pressed; the empty single-choice listener above only lets the list track
                        // the check.
                        ListView lw = ((AlertDialog) dialog).getListView();
                        // Nothing is checked when the current preset is unknown and none was picked
                        if(lw.getCheckedItemPosition() > -1) {
                            presetsSpinner.setText(presetsList.get(lw.getCheckedItemPosition()));
                            Intent intent = new Intent(Activity_Equalizer.this, Services_Media_Controller.class);
                            intent.putExtra("FUNCTION", "USE_PRESET");
                            // The preset is sent by its position in presetsList, and that same
                            // position is saved as CURR_PRESET so the next open can restore it
                            // when "current_preset" is 0.
                            intent.putExtra("PRESET", lw.getCheckedItemPosition());
                            intent.setAction("BASIC_EQUALIZER");
                            startService(intent);
                            currentPreset = presetsList.get(lw.getCheckedItemPosition());
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putInt("CURR_PRESET", lw.getCheckedItemPosition());
                            // commit writes synchronously, so the saved index is on disk before
                            // the dialog closes.
                            editor.commit();
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    
                    }
                });

            }
        });
    
        customEffectSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on every tap from the repository's saved effect names,
                // followed by the five fixed names that the SELECT handler treats as system
                // effects.
                ArrayList<String> customEffectsList = repo.getCustomEffectNames();
                repo.closeDB();
                customEffectsList.add("Bass and treble");
                customEffectsList.add("Normal Bass");
                customEffectsList.add("Extreme Bass");
                customEffectsList.add("Normal Treble");
                customEffectsList.add("Extreme Treble");

                CharSequence[] charSequenceItems = customEffectsList.toArray(new CharSequence[customEffectsList.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Equalizer.this,R.style.MyDialogTheme);
                builder.setTitle("Custom effects");
                // The preselected row is found by matching the displayed effect name; a name not
                // in the list gives -1 and leaves nothing checked.
                int currentValue = customEffectsList.indexOf(customEffectSpinner.getText().toString());
                builder.setSingleChoiceItems(charSequenceItems, currentValue,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int select) {

                            }
                        });

                builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                // Set the action buttons
                builder.setPositiveButton("SELECT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ListView lw = ((AlertDialog) dialog).getListView();
                        if(lw.getCheckedItemPosition() > -1) {
    
                            Object check = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                            String checkValue = check.toString();
                            // These five names are the ones appended above; choosing one sends
                            // SYSTEM_EFFECT true, and any other name is a saved effect and sends
                            // false with the same name.
                            if(checkValue.equals("Bass and treble") || checkValue.equals("Normal Bass") || checkValue.equals("Extreme Bass") || checkValue.equals("Normal Treble") || checkValue.equals("Extreme Treble")) {
                                
                                Intent intent = new Intent(Activity_Equalizer.this, Services_Media_Controller.class);
                                intent.putExtra("FUNCTION", "USE_EFFECT");
                                intent.putExtra("EFFECT", checkValue);
                                intent.putExtra("SYSTEM_EFFECT", true);
                                intent.setAction("BASIC_EQUALIZER");
                                startService(intent);
                                
                            }else {
    
                                Intent intent = new Intent(Activity_Equalizer.this, Services_Media_Controller.class);
                                intent.putExtra("FUNCTION", "USE_EFFECT");
                                intent.putExtra("EFFECT", checkValue);
                                intent.putExtra("SYSTEM_EFFECT", false);
                                intent.setAction("BASIC_EQUALIZER");
                                startService(intent);
                                
                            }
                            customEffectSpinner.setText(checkValue);
                            // The chosen name is written as the current equalizer's preset reverb,
                            // which onCreate reads back to label the effect on the next open.
                            repo.updateEqPresetReverb("CURRENT_EQUALIZER", checkValue);
                            repo.closeDB();
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        
                    }
                });

            }
        });
       // Visibility was set by setEQOnOff earlier in onCreate, so the off layout is shaken after a
       // 2000 ms delay only when the equalizer starts switched off.
       if(offLayout.getVisibility()==View.VISIBLE) {
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            public void run() {
              YoYo.with(Techniques.Shake)
                .duration(1000)
                .playOn(offLayout);
            }
          }, 2000);
          }
    }

    /**
     * Returns true only when the name is free: it must match neither a saved effect name from the
     * repository nor one of the five fixed names, compared exactly and case-sensitively.
     */
    private boolean checkPresetname(String checkValue) {
        ArrayList<String> customEffectsList = repo.getCustomEffectNames();
        repo.closeDB();
        customEffectsList.add("Bass and treble");
        customEffectsList.add("Normal Bass");
        customEffectsList.add("Extreme Bass");
        customEffectsList.add("Normal Treble");
        customEffectsList.add("Extreme Treble");

        return !customEffectsList.contains(checkValue);

    }
  /**
   * Exactly one of the two layouts is visible at a time; the other is made INVISIBLE, not GONE, so
   * it keeps its place in the layout.
   */
  private void setEQOnOff(boolean isEnabled){
    if(!isEnabled){
      offLayout.setVisibility(View.VISIBLE);
      onLayout.setVisibility(View.INVISIBLE);
    }else{
      onLayout.setVisibility(View.VISIBLE);
      offLayout.setVisibility(View.INVISIBLE);
    }
  }
    /**
     * Runs for all three dials and tells them apart by reference; bass and treble are sent to the
     * service and saved as text, and volume only goes to AudioManager.
     */
    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progressValue, boolean changedByUser) {

        if (circularSeekBar == bass_boost) {

            Intent intent = new Intent(Activity_Equalizer.this, Services_Media_Controller.class);
            intent.putExtra("FUNCTION", "BASS_PROGRESS");
            // Bass counts as enabled only for progress above 0, so moving the dial to 0 switches
            // the bass effect off with strength 0.
            intent.putExtra("BASS_ENABLED", progressValue > 0);
            intent.putExtra("BASS_STRENGTH", (short) progressValue);
            intent.setAction("BASIC_EQUALIZER");
            startService(intent);
            repo.updateEqBassSeek("CURRENT_EQUALIZER", progressValue + "");
            repo.closeDB();

        } else if (circularSeekBar == volume) {

            // Flags 0 sets the music stream volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressValue, 0);

        } else if (circularSeekBar == treble_boost) {

            Intent intent = new Intent(Activity_Equalizer.this, Services_Media_Controller.class);
            intent.putExtra("FUNCTION", "TREBLE_PROGRESS");
            intent.putExtra("TREBLE_STRENGTH", (short) progressValue);
            intent.setAction("BASIC_EQUALIZER");
            startService(intent);
            repo.updateEqTrebleSeek("CURRENT_EQUALIZER", progressValue + "");
            repo.closeDB();
        }

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

    }

    /**
     * Turns slider progress 0..100 into a band level and sends it for the matching band, then
     * stores all band levels; with a range of -1500..1500, progress 75 gives -1500+3000*75/100 =
     * 750.
     */
    @Override
    public void onProgressChanged(SeekBar sliderView, int progress, boolean fromUser) {

        int new_level = min_level + (max_level - min_level) * progress / 100;

        // Only sliders below num_sliders are searched, and the index found is sent as the band
        // number, so slider i always controls band i.
        for(int i=0;i<num_sliders;i++) {
            if(sliders[i] == sliderView) {

                Intent intent = new Intent(Activity_Equalizer.this, Services_Media_Controller.class);
                intent.putExtra("FUNCTION", "SET_BAND_LEVEL");
                intent.putExtra("BAND_INDEX", (short) i);
                intent.putExtra("BAND_LEVEL", (short) new_level);
                intent.setAction("BASIC_EQUALIZER");
                startService(intent);
                break;
            }
        }
        // Runs after every change, even when no slider matched, so the stored band string always
        // reflects every visible slider.
        prepareAndStoreBandSeekLevel();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Builds one ",|level|," segment per band in order, so two bands at 750 and -300 give
     * ",|750|,,|-300|,", and stores it as the current equalizer's band levels.
     */
    private void prepareAndStoreBandSeekLevel() {

        String bandLevelValue = "";

        for(int i=0;i<num_sliders;i++) {
            int new_level = min_level + (max_level - min_level) * sliders[i].getProgress() / 100;
            String addValue = ","+"|"+new_level+"|"+",";
            bandLevelValue = bandLevelValue + addValue;
        }

        Log.e("STORING BAND_SEEKS",bandLevelValue);
        repo.updateEqBandSeekLevel("CURRENT_EQUALIZER", bandLevelValue);
        repo.closeDB();
    }

    /**
     * Same encoding as prepareAndStoreBandSeekLevel, but only returns the string; the save dialog
     * passes it to the service as BAND_SEEKS.
     */
    private String getBandSeekLevel() {

        String bandLevelValue = "";

        for(int i=0;i<num_sliders;i++) {
            int new_level = min_level + (max_level - min_level) * sliders[i].getProgress() / 100;
            String addValue = ","+"|"+new_level+"|"+",";
            bandLevelValue = bandLevelValue + addValue;
        }

        Log.e("GETTING BAND_SEEKS",bandLevelValue);
        return bandLevelValue;

    }

    /**
     * Attaches this activity as listener to the bands in use only; the hidden sliders beyond
     * num_sliders never send band changes.
     */
    private void setSeekBars() {

        for(int i=0;i<num_sliders && i<MAX_SLIDERS;i++) {
            sliders[i].setOnSeekBarChangeListener(this);
        }

    }

    private static String[] suffix = {"", "k", "m", "b", "t"};

    /**
     * Scales n by powers of 1000 and appends one suffix letter: 12345 has power 4, is divided by
     * 10^3 to 12.345, formats as "12.3k", and, being longer than 4 characters, loses its decimals
     * to "12k".
     */
    public static String format(double n) {
        String suffix = " kmbt";
        NumberFormat formatter = new DecimalFormat("#,###.#");
        // The integer cast drops the fraction of log10, so 1500 gives power 3 and index 3/3 = 1
        // into the local suffix string, which is 'k'.
        int power = (int) StrictMath.log10(n);
        n = n/Math.pow(10,(power/3)*3);
        String formatted = formatter.format(n);
        formatted = formatted + suffix.charAt(power/3);
        return formatted.length()>4 ? formatted.replaceAll("\\.[0-9]+", "") : formatted;
    }

    /**
     * Event list holds the band index at position 0 and the level at position 1, both as strings;
     * the level goes through the same level-to-progress mapping used in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.BandLevelMessage event) {

        if(event.getValue() != null) {
            int pos = Integer.parseInt(event.getValue().get(1)) * 100 / (max_level - min_level) + 50;
            sliders[Integer.parseInt(event.getValue().get(0))].setProgressAndThumb(0);
            sliders[Integer.parseInt(event.getValue().get(0))].setProgressAndThumb(pos);
        }

    }
  /**
   * Repositions every band slider at once, but only when the event carries exactly one level per
   * band in use.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void getMessage(Events.MultipleBandsMessage event) {

    if(event.getValue() != null && event.getValue().size() == num_sliders ) {
      for(int i=0;i<num_sliders;i++) {
        int pos = event.getValue().get(i) * 100 / (max_level - min_level) + 50;
        sliders[i].setProgressAndThumb(0);
        sliders[i].setProgressAndThumb(pos);
      }
    }

  }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.GetBassStrengthMessage event) {

        bass_boost.setProgress(event.getValue());

    }

    /**
     * The dial is reset to 0 before the new value, so the value always passes through 0 even when
     * it equals the current bass position; the treble handler does the same.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.BassEffectMessage event) {
        bass_boost.setProgress(0);
        bass_boost.setProgress(event.getValue());

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.TrebleEffectMessage event) {
        treble_boost.setProgress(0);
        treble_boost.setProgress(event.getValue());

    }


    @Override
    protected void onStop() {
        super.onStop();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so bus events stop reaching
        // this activity once it is destroyed.
        GlobalBus.getBus().unregister(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so that this closing transition replaces the default one.
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }

}
