/*
 * Opens Player settings from the home screen's drawer for a registered user. It checks that
 * clicking every switch and choosing a sleep option writes the expected values, read back through
 * getPlayerSettings. It also checks that the blacklist screen says so when it is empty. toggle
 * records each switch's state before clicking it, so one call both checks the first-run value and
 * flips it.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.idle;
import static com.bridaro.social.music.App_Fixture.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Activity_Settings, opened from ActivityMain's left drawer ("Player settings"). */
@RunWith(RobolectricTestRunner.class)
public class Activity_SettingsTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;
    private Song_Repo_Helper repo;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        // The event bus is reset before the app is built and launched, so nothing registered by an
        // earlier test takes part in this one.
        App_Fixture.resetEventBus();
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        repo = new Song_Repo_Helper(host.top());
        settings = drawer(host, "Player settings", null);
    }

    @After
    public void tearDown() {
        App_Fixture.stopPlayer(host.service(Services_Media_Controller.class));
    }

    @Test
    public void eachSwitchChangesItsSetting() {
        assertEquals(Activity_Settings.class, settings.getClass());
        // the first run's settings, as the switches show them
        assertFalse(toggle(R.id.settingsStartupPlay));
        assertTrue(toggle(R.id.settingsAudioLoss));
        assertTrue(toggle(R.id.settingsTempAudioLoss));
        assertTrue(toggle(R.id.settingsHeadSet));
        assertTrue(toggle(R.id.settingsNextPrevious));
        assertFalse(toggle(R.id.settingsLockScreen));
        assertTrue(toggle(R.id.settingsAnimations));
        ((Spinner) settings.findViewById(R.id.settingsAdvancedSleep)).setSelection(3);
        // The shared idle() lets the spinner's selection be handled before the settings are read.
        idle();

        // The values are read back from the repo after all the clicks, not from the switches, so
        // they show what was actually stored.
        Model_Settings saved = repo.getPlayerSettings();
        assertEquals(1, saved.getStartupPlay());
        assertEquals(1, saved.getAudioFocusLoss());
        assertEquals(1, saved.getAudioFocusLossTemp());
        assertEquals(1, saved.getHeadSetPlugging());
        assertEquals(0, saved.getNextPrevious());
        assertEquals(0, saved.getFilterTracks());
        assertEquals(1, saved.getAnimations());
        assertEquals(45, saved.getAdvancedSleep());
    }

    @Test
    public void emptyBlacklistSaysSo() {
        settings.findViewById(R.id.settingsBlacklisted).performClick();
        // With nothing blacklisted, the screen opened from this row shows its empty text.
        assertEquals(View.VISIBLE, host.run().findViewById(R.id.emptyText).getVisibility());
    }

    /** Clicks a switch; answers whether it was checked before. */
    private boolean toggle(int id) {
        Switch view = (Switch) settings.findViewById(id);
        boolean before = view.isChecked();
        view.performClick();
        return before;
    }
}
