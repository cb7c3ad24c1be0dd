/*
 * Opens a song with the app while it is already running on its home screen, as another app's view
 * request would, and checks both the screen and the media service's player. A library song is
 * shown, loaded and played. A file the library does not contain is refused with a toast, the
 * screen closes, and the player keeps its earlier source. The player is read from the service's
 * mediaPlayer field and stopped after each test.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_OpenWithTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;

    /** The user's app is open on its home screen when another app (a file manager) opens a song with it. */
    @Before
    public void appIsOpen() throws Exception {
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
    }

    @After
    public void tearDown() {
        App_Fixture.stopPlayer(host.service(Services_Media_Controller.class));
    }

    @Test
    public void anotherAppsViewOfASongShowsAndPlaysIt() throws Exception {
        // This file is expected to show as Blue Hour, so it is one the fixture put into the
        // library.
        File song = new File(music.getRoot(), "jazz/b.wav");

        Activity_OpenWith screen = (Activity_OpenWith) host.start(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(song), "audio/x-wav"));
        assertEquals("Blue Hour", text(screen, R.id.notificationTitle));

        // A second of main-looper time passes, so delayed work after opening runs before the
        // player is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.run();
        MediaPlayer player = player();
        assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The end position shows the track's length as mm:ss, which is fifty seconds here.
        assertEquals("00:50", text(screen, R.id.endPosition));
    }

    /** A file that is not in the app's library (here one written after the library was read) is refused. */
    @Test
    public void fileOutsideTheLibraryIsRefusedAndTheScreenCloses() throws Exception {
        File stranger = Device_Media_Library.writeSong(music.getRoot(), "e.wav", "Echo", "Eve", "Night", "Pop", "Eve", "2012", 40);
        // The player's source before the request is kept to show that the refused file never
        // reaches the player.
        String before = shadowOf(player()).getDataSource().toString();

        host.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(stranger), "audio/x-wav"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen on top is no longer Activity_OpenWith, and a "Track invalid" toast says why.
        assertNotEquals(Activity_OpenWith.class, host.run().getClass());
        assertEquals("Track invalid", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(before, shadowOf(player()).getDataSource().toString());
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(host.service(Services_Media_Controller.class), "mediaPlayer");
    }

    private static String text(Activity_OpenWith screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
