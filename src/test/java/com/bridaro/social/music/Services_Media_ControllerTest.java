/*
 * Home_Screen supplies the launched home screen, its helpers and App_Fixture's songs; addSongs
 * adds a fifth song of 61 seconds. The tests drive the player service through home-screen
 * controls, its expanded notification, a headset broadcast, audio-focus callbacks and the repeat
 * and sleep-timer dialogs. Time is moved on with idle so songs end and timers fire. They then
 * check the player, the pages, snackbars, the notification and the database records a finished
 * song leaves.
 */
package com.bridaro.social.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player service as the home screen, its notification and the phone drive it; App_Fixture's songs and one of a minute. */
@RunWith(RobolectricTestRunner.class)
public class Services_Media_ControllerTest extends Home_Screen {

    /**
     * The id under which the service posts its player notification.
     */
    private static final int NOTIFICATION = 372;

    @Override
    void addSongs(File music) throws Exception {
        // 61 seconds, so one song runs past a full minute.
        Device_Media_Library.writeSong(music, "e.wav", "Eternal", "Eve", "Long", "Folk", "Eve", "2001", 61);
        // LENGTH maps a title to its end-position text: 61 s reads as "01:01".
        LENGTH.put("Eternal", "01:01");
    }

    @Test
    public void notificationButtonsDriveThePlayerAndCloseTheApp() {
        click(R.id.play);
        assertEquals(page(), notificationTitle());

        // Next moves the playing page from 0 to 1, and the notification's title follows it;
        // previous goes back to 0.
        notificationButton(R.id.notificationNext);
        assertPlayingPage(1);
        assertEquals(page(), notificationTitle());
        notificationButton(R.id.notificationPrevious);
        assertPlayingPage(0);

        // Play toggles pause and resume. The state change is awaited through waitFor, not asserted
        // at once.
        notificationButton(R.id.notificationPlay);
        assertTrue(waitFor(false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.play).getVisibility());
        notificationButton(R.id.notificationPlay);
        assertTrue(waitFor(true));

        // The player is taken before Close, so its state can still be checked after the service
        // lets it go.
        MediaPlayer player = player();
        notificationButton(R.id.notificationClose);
        assertTrue(main.isFinishing());
        assertFalse(player.isPlaying());
        assertNull(shadowOf(notifications()).getNotification(NOTIFICATION));
    }

    @Test
    public void headsetUnplugAndLostAudioFocusPauseAndRegainedFocusResumes() {
        click(R.id.play);
        // ACTION_HEADSET_PLUG with state 0 is the system's unplugged broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(10);
        assertEquals("Headset unplugged", snackBar());
        assertTrue(waitFor(false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.play).getVisibility());

        click(R.id.play);
        // The listener the service passed with its last focus request, called directly as the
        // system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio()).getLastAudioFocusRequest().listener;
        // A transient loss pauses and a gain resumes, hiding the play button; a permanent loss
        // pauses again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(10);
        assertTrue(waitFor(false));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(10);
        assertTrue(waitFor(true));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.play).getVisibility());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(10);
        assertTrue(waitFor(false));
    }

    @Test
    public void aSongPlayedToTheEndCountsAsListenedWhenItLastsAMinute() {
        click(R.id.queueHandle);
        List<String> queue = rows(R.id.rightDrawerRecView);
        // Eternal's row is found by its title's position in the queue drawer's rows.
        row(R.id.rightDrawerRecView, queue.indexOf("Eternal")).performClick();
        idle(10);
        assertEquals("Eternal", playing());

        // Waiting its duration plus 100 ms lets Eternal end. The next queue entry plays, wrapping
        // with % 5 when Eternal is the last of the five songs.
        idle(player().getDuration() + 100);
        String next = playing();
        assertEquals(queue.get((queue.indexOf("Eternal") + 1) % 5), next);
        Model_Metadata eternal = song("Eternal");
        // The finished minute-long song gets a play count of 1, a listened date and a
        // frequentsList entry under its song id.
        assertEquals(1, eternal.getPlayCount());
        assertNotNull(eternal.getDateListened());
        assertEquals("Eternal", App_Fixture.read("all_users/local-user/frequentsList/" + eternal.getSongId() + "/frequentTrackName").getValue());

        idle(player().getDuration() + 100);
        // The following song, also played to its end, gets no count and no date.
        assertEquals(0, song(next).getPlayCount());
        assertNull(song(next).getDateListened());
    }

    @Test
    public void aFinishedSongIsFollowedAsTheRepeatModeSays() {
        click(R.id.play);
        // The page titles are copied before playback moves on, so the second title stays known.
        List<String> order = new ArrayList<>(pages.songTitleList);
        idle(player().getDuration() + 100);
        String second = order.get(1);
        assertEquals(second, playing());

        // Repeat mode 1: after the remaining time runs out, the same song restarts within its
        // first second.
        repeat(1);
        assertEquals("Track will be repeated", snackBar());
        idle(player().getDuration() - player().getCurrentPosition() + 100);
        assertEquals(second, playing());
        assertTrue(player().getCurrentPosition() < 1000);

        // Repeat mode 3: after the song ends, playback stops with the play button shown and the
        // page still on the second song.
        repeat(3);
        idle(player().getDuration() + 100);
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play).getVisibility());
        assertEquals(second, page());
    }

    @Test
    public void manualSleepTimerClosesTheAppAfterItsMinutesUnlessStopped() {
        click(R.id.play);
        MediaPlayer player = player();
        // A 2-minute timer is started and then stopped at once; 150 s then pass without the screen
        // finishing.
        sleepTimer(2);
        click(R.id.optionTimer);
        press(AlertDialog.BUTTON_POSITIVE); // "STOP" the timer in progress
        idle(150000);
        assertFalse(main.isFinishing());

        // A 1-minute timer: 50 s leave the app open, and 21 s more (71 s in all) pass the minute
        // plus the ten-second fade.
        sleepTimer(1);
        idle(50000);
        assertFalse(main.isFinishing());
        idle(21000); // a minute, then ten seconds of fading out
        assertTrue(main.isFinishing());
        assertNull(shadowOf(notifications()).getNotification(NOTIFICATION));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState()); // released as the last client unbound
        assertNull(host.service(Services_Media_Controller.class)); // stopped, no client: destroyed
    }

    // ---------------------------------------------------------------------------------------------

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /** the player's notification as the phone shows it expanded */
    private View notificationView() {
        // Applying bigContentView to a FrameLayout inflates the expanded layout into real views,
        // so its buttons can be clicked and fire their intents.
        Notification notification = shadowOf(notifications()).getNotification(NOTIFICATION);
        return notification.bigContentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private String notificationTitle() {
        return ((TextView) notificationView().findViewById(R.id.notificationTitle)).getText().toString();
    }

    private void notificationButton(int id) {
        notificationView().findViewById(id).performClick();
        // 600 ms gives the home screen's pages time to settle after the button.
        idle(600);
    }

    /**
     * Searches all songs by title and answers the first match, or null when none has it.
     */
    private Model_Metadata song(String title) {
        for (Model_Metadata song : repo().getSongModels(null, "ALL_SONGS")) {
            if (song.getSongTitle().equals(title)) {
                return song;
            }
        }
        return null;
    }

    /**
     * Opens the repeat option, picks the mode's index in its list and confirms.
     */
    private void repeat(int mode) {
        click(R.id.optionRepeat);
        choose(mode);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Picks the first timer option, then sets the minutes on the dial in the next dialog. Its
     * label is checked (1 gives "1 minute", 2 gives "2 minutes") before confirming starts the
     * timer.
     */
    private void sleepTimer(int minutes) {
        click(R.id.optionTimer);
        choose(0);
        press(AlertDialog.BUTTON_POSITIVE);
        ((CircularSeekBar) dialog().findViewById(R.id.dialogSeekBar)).setProgress(minutes);
        assertEquals(minutes + (minutes < 2 ? " minute" : " minutes"),
                ((TextView) dialog().findViewById(R.id.dialogText)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
    }
}
