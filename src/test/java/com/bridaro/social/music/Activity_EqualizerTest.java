/*
 * Drives the equalizer screen the way a user reaches it from the home screen, and checks three
 * things. Picking a preset moves both the on-screen bars and the player's Equalizer effect. The
 * bass and virtualizer dials are stored with a named custom effect and restored from it. What was
 * set survives closing and reopening the screen. Each test starts from the screen opened in
 * set-up, and the helpers read widgets by id, take the player's effects out of the media service
 * by field name, and work dialogs through Robolectric's latest-dialog shadow, running host.run()
 * after each action.
 */
package com.bridaro.social.music;

import android.content.DialogInterface;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_EqualizerTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * The app under test; the screen it returns from run() is taken as the one now on top.
     */
    private Android_Host host;
    /**
     * Reassigned when the screen is reopened, so the helpers read the current equalizer.
     */
    private Activity_Equalizer equalizer;

    /** The home screen's equaliser button asks the player for the equalizer of its audio session. */
    @Before
    public void openEqualizerFromHomeScreen() throws Exception {
        host = App_Fixture.registeredUser(music.getRoot());
        ActivityMain main = (ActivityMain) host.launch();
        main.findViewById(R.id.equaliserLabel).performClick();
        // Advances the main looper's clock by 300 ms so that work posted with a delay after the
        // click runs before the equalizer is taken from host.run().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        equalizer = (Activity_Equalizer) host.run();
    }

    @Test
    public void presetBassAndTrebleAreSavedAsCustomEffectAndReadBack() {
        // The starting state is the Normal preset, a fifth band labelled 3.6k and band 6 hidden,
        // which fits the five bars that sliders() reads.
        assertEquals("Normal", text(R.id.presets_spinner));
        assertEquals("3.6k", text(R.id.slider_label_4));
        assertEquals(View.GONE, equalizer.findViewById(R.id.band_6).getVisibility());

        equalizer.findViewById(R.id.presets_spinner).performClick();
        choose("Rock");
        assertEquals("Rock", text(R.id.presets_spinner));
        // Rock's levels (500, 300, -100, 300, 500 mB) on the bars, and back to the player as the bars read them
        assertArrayEquals(new int[]{66, 60, 47, 60, 66}, sliders());
        assertArrayEquals(new short[]{480, 300, -90, 300, 480}, bandLevels());

        slider(R.id.bassControl).setProgress(40);
        slider(R.id.virtualizerControl).setProgress(30);
        host.run();
        // Bass progress 40 is expected on the player's BassBoost as strength 400, while the
        // virtualizer is only checked later in the saved effect.
        assertEquals(400, effect(BassBoost.class, "bassBoost").getRoundedStrength());

        save("Tess mix");
        Model_Current_Equalizer saved = new Song_Repo_Helper(equalizer).getCustomEqualizer("Tess mix");
        // The saved effect keeps the dial progress as strings, with the virtualizer's value under
        // the treble field.
        assertEquals("40", saved.getBassSeek());
        assertEquals("30", saved.getTrebleSeek());

        // Bass is zeroed first, so reading 40 after choosing the effect shows that it was restored
        // and not left over.
        slider(R.id.bassControl).setProgress(0);
        host.run();
        equalizer.findViewById(R.id.custom_spinner).performClick();
        choose("Tess mix");
        assertEquals(40, slider(R.id.bassControl).getProgress());
        assertEquals(30, slider(R.id.virtualizerControl).getProgress());
        // Choosing a custom effect also records its name as the current equalizer's preset.
        assertEquals("Tess mix", new Song_Repo_Helper(equalizer).getCurrentEqualizer().getPresetReverb());
    }

    /** the switch, the bars and the bass are what the player and Song_Repo_Helper keep: a reopened equalizer shows them */
    @Test
    public void reopenedEqualizerShowsWhatWasSet() {
        // The equalizer starts switched off; clicking the off layout turns the Equalizer effect on
        // and stores Y as enabled.
        assertEquals(View.VISIBLE, equalizer.findViewById(R.id.offLayout).getVisibility());
        equalizer.findViewById(R.id.offLayout).performClick();
        host.run();
        assertTrue(effect(Equalizer.class, "equalizer").getEnabled());
        assertEquals("Y", new Song_Repo_Helper(equalizer).getCurrentEqualizer().getEnabled());
        equalizer.findViewById(R.id.presets_spinner).performClick();
        choose("Rock");
        slider(R.id.bassControl).setProgress(40);
        host.run();

        // Back closes the screen, and the label is clicked on the screen that host.run() returns;
        // the same 300 ms idle as in set-up comes before the new equalizer is taken.
        equalizer.onBackPressed();
        host.run().findViewById(R.id.equaliserLabel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        equalizer = (Activity_Equalizer) host.run();
        assertEquals(View.VISIBLE, equalizer.findViewById(R.id.onLayout).getVisibility());
        assertEquals("Rock", text(R.id.presets_spinner));
        assertArrayEquals(new int[]{66, 60, 47, 60, 66}, sliders());
        assertEquals(40, slider(R.id.bassControl).getProgress());
    }

    /** a custom effect needs a name that no saved or built-in effect has */
    @Test
    public void savingRefusesAnEmptyOrTakenName() {
        // The duplicate, built-in and empty names are each expected to be refused, so only the
        // first save adds a name.
        save("Mine");
        save("Mine");
        save("Extreme Bass");
        save("");
        assertEquals(Arrays.asList("Mine"), new Song_Repo_Helper(equalizer).getCustomEffectNames());
        // After the refused saves, the custom spinner still shows the last accepted name.
        assertEquals("Mine", text(R.id.custom_spinner));
    }

    /**
     * Opens the save dialog, types into its title field and confirms; the dialog is fetched again
     * for each step, so it must still be the latest one when the button is pressed.
     */
    private void save(String name) {
        equalizer.findViewById(R.id.saveEffects).performClick();
        ((EditText) dialog().findViewById(R.id.playlist_title)).setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
    }

    private String text(int id) {
        return ((TextView) equalizer.findViewById(id)).getText().toString();
    }

    private CircularSeekBar slider(int id) {
        return (CircularSeekBar) equalizer.findViewById(id);
    }

    /**
     * Progress of the five vertical bars in band order; a sixth band is not read.
     */
    private int[] sliders() {
        int[] ids = {R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4, R.id.slider_5};
        int[] progress = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            progress[i] = ((VerticalSeekBar) equalizer.findViewById(ids[i])).getProgress();
        }
        return progress;
    }

    /**
     * Reads each band level from the player's Equalizer, sized by its own band count, so a count
     * other than five fails the array comparison.
     */
    private short[] bandLevels() {
        Equalizer bands = effect(Equalizer.class, "equalizer");
        short[] levels = new short[bands.getNumberOfBands()];
        for (short i = 0; i < levels.length; i++) {
            levels[i] = bands.getBandLevel(i);
        }
        return levels;
    }

    /** the effect that the player made on its audio session (field equalizer or bassBoost) */
    private <T extends AudioEffect> T effect(Class<T> type, String field) {
        // Reads a private field of the media service by name; type.cast throws if the field holds
        // another type and passes null through.
        return type.cast(ReflectionHelpers.getField(host.service(Services_Media_Controller.class), field));
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** picks an item of the open list dialog and presses SELECT; the player does what was picked */
    private void choose(String item) {
        ListView list = dialog().getListView();
        // Every item whose text equals the name is clicked, with no stop after a match; if none
        // matches, SELECT is still pressed with nothing newly picked.
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
    }
}
