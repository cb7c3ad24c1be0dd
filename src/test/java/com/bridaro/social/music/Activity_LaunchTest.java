/*
 * Launches the app over a fresh music folder and checks which screen the user lands on. A new user
 * is sent to enter their information. A user who has a name and picture gets the home screen
 * whether or not there are songs, and the queue is counted in each case.
 */
package com.bridaro.social.music;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class Activity_LaunchTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @Test
    public void firstStartRoutesTheNewUserToEnterInformation() throws Exception {
        Device_Media_Library.writeSong(music.getRoot(), "a.wav", "First Light", "Ana", "Morning", "Folk", "Ana", "2004", 40);
        Device_Media_Library.writeSong(music.getRoot(), "b.wav", "Blue Hour", "Ben", "Evening", "Jazz", "Ben", "2010", 45);
        Android_Host host = new Android_Host(music.getRoot());

        Activity screen = host.launch();
        assertEquals(Activity_Enter_Information.class, screen.getClass());
        // A new user's public profile is stored under the id local-user.
        assertEquals("local-user", new Song_Repo_Helper(host.top()).getSocialPublicProfile().getUserId());
        // started once: no second copy under it
        screen.finish();
        assertNull(host.run());
    }

    @Test
    public void registeredUserStartsOnTheHomeScreen() throws Exception {
        Android_Host host = App_Fixture.registeredUser(music.getRoot());

        ActivityMain main = (ActivityMain) host.launch();
        // For the registered user, the queue already holds four songs at launch.
        assertEquals(4, new Song_Repo_Helper(main).getSongModels(null, "QUEUE").size());
    }

    @Test
    public void registeredUserWithNoSongsStartsOnTheHomeScreen() throws Exception {
        Android_Host host = new Android_Host(music.getRoot());
        // A first launch runs before the name and picture are set through a repo on the
        // application context; the second launch is the one that is checked.
        host.launch();
        Song_Repo_Helper repo = new Song_Repo_Helper(RuntimeEnvironment.getApplication());
        repo.updateLocalUserName(App_Fixture.USER);
        repo.updateLocalPicture("20260101000000");

        assertEquals(ActivityMain.class, host.launch().getClass());
        assertEquals(0, repo.getSongModels(null, "QUEUE").size());
    }
}
