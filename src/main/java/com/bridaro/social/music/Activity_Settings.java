/*
 * Shows and edits the player settings stored through the repository. On creation it reads the
 * settings once and sets each switch and the sleep-time spinner from them. It then attaches
 * listeners, so that every later change is written straight back and the database is closed again.
 * Some stored flags are inverted, with 0 meaning the switch is on, so the test in onCreate and the
 * write in onCheckedChanged must use the same polarity for each setting.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.Arrays;

public class Activity_Settings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * These are the only sleep-timer choices, in minutes; the stored value is the parsed number of
     * the chosen entry.
     */
    private static final String[] SLEEP_MINUTES = {"10", "20", "30", "45", "60"};
    Song_Repo_Helper repo = new Song_Repo_Helper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);

        Model_Settings settings = repo.getPlayerSettings();
        repo.closeDB();

        // each switch is checked for the value that its label describes
        setSwitch(R.id.settingsStartupPlay, settings.getStartupPlay() == 1);
        setSwitch(R.id.settingsAudioLoss, settings.getAudioFocusLoss() == 0);
        setSwitch(R.id.settingsTempAudioLoss, settings.getAudioFocusLossTemp() == 0);
        setSwitch(R.id.settingsHeadSet, settings.getHeadSetPlugging() == 0);
        setSwitch(R.id.settingsNextPrevious, settings.getNextPrevious() == 1);
        setSwitch(R.id.settingsLockScreen, settings.getFilterTracks() == 0);
        setSwitch(R.id.settingsAnimations, settings.getAnimations() == 0);

        Spinner advancedSleep = (Spinner) findViewById(R.id.settingsAdvancedSleep);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, SLEEP_MINUTES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        advancedSleep.setAdapter(adapter);
        // Maps the stored minutes to their entry, for example 45 to index 3; a value not in the
        // list gives -1, which falls back to the first entry.
        advancedSleep.setSelection(Math.max(0, Arrays.asList(SLEEP_MINUTES).indexOf("" + settings.getAdvancedSleep())));
        advancedSleep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes SLEEP_MINUTES directly, so position 2 stores 30.
                repo.updateAdvancedSleepSetting(Integer.parseInt(SLEEP_MINUTES[position]));
                repo.closeDB();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setEntry(R.id.settingsBlacklisted, Activity_Songs_List_Blacklisted.class);
        setEntry(R.id.settingsChunks, Activity_Songs_List_Chunks.class);
        setEntry(R.id.settingsLicenses, Activity_Licenses.class);
    }

    private void setSwitch(int id, boolean checked) {
        Switch view = (Switch) findViewById(id);
        // The checked state is set before the listener is attached, so filling in the stored value
        // does not call onCheckedChanged and write it back.
        view.setChecked(checked);
        view.setOnCheckedChangeListener(this);
    }

    private void setEntry(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the chunks screen opens on its first chunk: with none it is not opened, as ActivityMain keeps its empty lists shut
                if (screen == Activity_Songs_List_Chunks.class && !repo.checkChunkList()) {
                    Custom_Toast.showSnackBar(v, getApplicationContext(), "Music chunks empty");
                    return;
                }
                startActivity(new Intent(Activity_Settings.this, screen));
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // For flags stored directly, one is 1 when the switch is checked; for inverted flags, zero
        // is 0 when it is checked, matching the == 0 tests in onCreate. For example, turning the
        // headset switch on stores 0.
        int one = isChecked ? 1 : 0;
        int zero = isChecked ? 0 : 1;
        switch (button.getId()) {
            case R.id.settingsStartupPlay:
                repo.updateStartupPlaySetting(one);
                break;
            case R.id.settingsAudioLoss:
                repo.updatePermanentAudioLossSetting(zero);
                break;
            case R.id.settingsTempAudioLoss:
                repo.updateTempAudioLossSetting(zero);
                break;
            case R.id.settingsHeadSet:
                repo.updateHeadSetPluggingSetting(zero);
                break;
            case R.id.settingsNextPrevious:
                repo.updateNextPreviousSetting(one);
                break;
            case R.id.settingsLockScreen:
                repo.updateLockScreenPreferenceSetting(zero);
                break;
            case R.id.settingsAnimations:
                repo.updateAnimationsSetting(zero);
                break;
        }
        // Each toggle ends by closing the database, as every other repository call in this screen
        // does.
        repo.closeDB();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
    }
}
