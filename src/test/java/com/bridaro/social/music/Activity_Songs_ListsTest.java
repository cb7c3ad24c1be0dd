/*
 * Covers the remaining song screens, namely frequently listened, music chunks, blacklisted tracks
 * and song details, and reaches each one through ActivityMain's drawer or the player settings
 * entries. It reuses the all-songs helpers for clicks, dialogs and rows. The setup adds two songs
 * of 65 s and 62 s, so that play() can run each one to its end and have the play counted. Chunks
 * are written straight into the metadata table with SQL, then checked on the chunk screen and
 * through repo.getChunkModels().
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.back;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.button;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.choose;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.click;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.list;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.options;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.play;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.row;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.text;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.texts;
import static com.bridaro.social.music.Activity_Songs_List_AllsongsTest.titles;
import static com.bridaro.social.music.App_Fixture.drawer;
import static com.bridaro.social.music.App_Fixture.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The other song screens: frequents, chunks, blacklisted and song details, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Songs_ListsTest {

    /**
     * A fresh root for each test, holding the fixture's songs and the two added below.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;
    private Song_Repo_Helper repo;

    @Before
    public void setUp() throws Exception {
        // two songs long enough (60 s and more) for the player to count their plays
        File more = new File(music.getRoot(), "more");
        // Both songs go into a "more" folder of their own, beside the fixture's songs.
        Device_Media_Library.writeSong(more, "e.wav", "Echo Lane", "Eve", "Night", "Rock", "Eve", "2020", 65);
        Device_Media_Library.writeSong(more, "f.wav", "Fox Trail", "Fay", "Night", "Rock", "Fay", "2021", 62);
        // Reset before the host is launched, as in the all-songs tests.
        App_Fixture.resetEventBus();
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        // Needs the launched activity as its context, so it is made after launch().
        repo = new Song_Repo_Helper(host.top());
    }

    @After
    public void tearDown() {
        // Stops playback so that it does not carry into the next test.
        App_Fixture.stopPlayer(host.service(Services_Media_Controller.class));
    }

    @Test
    public void frequentsListsThePlayedSongsByPlayCount() {
        Activity all = drawer(host, "All songs", null);
        // Fox Trail is played twice and Echo Lane once; each song is run to its end so the play is
        // counted.
        play(host, all, "Fox Trail");
        play(host, all, "Echo Lane");
        play(host, all, "Fox Trail");
        back(host);

        Activity frequents = drawer(host, "Preferences", "Frequently listened");
        RecyclerView list = list(frequents);
        assertEquals(Arrays.asList("Fox Trail", "Echo Lane"), texts(list, R.id.songTitle));
        // Counts are shown with a trailing "+", and songs are ordered from the most played down.
        assertEquals(Arrays.asList("2+", "1+"), texts(list, R.id.songPlayCount));
        // Only the two played songs are listed; none of the fixture's songs was played.
        assertEquals("2 tracks", text(frequents, R.id.bannerCount));
    }

    @Test
    public void chunksPlayTheirPartAndAreDeleted() {
        // an audio note flags every song in the chunk column (TRUE/FALSE): that makes no chunk to open
        repo.markAsAudioNote("Cold River");
        Activity settings = settings("Music chunks");
        // With no chunk stored, choosing Music chunks leaves the settings screen on top.
        assertEquals(Activity_Settings.class, settings.getClass());
        // nothing in the app writes a chunk ("start-end" in ms in the chunk column): it is made here in the app's database
        repo.getWritableDatabase().execSQL("UPDATE metadata SET chunk = '5000-15000' WHERE song_title = 'Blue Hour'");
        // settings() has already opened this screen, so the chunk entry is clicked here directly.
        settings.findViewById(R.id.settingsChunks).performClick();
        Activity chunks = host.run();
        assertEquals(Arrays.asList("Blue Hour"), titles(chunks));
        // The stored 5000-15000 ms is shown in minutes and seconds as 00:05 - 00:15.
        assertEquals(Arrays.asList("00:05 - 00:15"), texts(list(chunks), R.id.songListItemSubTitle));

        chunkMenu(chunks, "Blue Hour", "Play");
        MediaPlayer player = ReflectionHelpers.getField(host.service(Services_Media_Controller.class), "mediaPlayer");
        assertTrue(player.isPlaying());
        // Playing a chunk starts inside its range, from 5000 up to but not including 15000 ms.
        assertTrue(player.getCurrentPosition() >= 5000 && player.getCurrentPosition() < 15000);
        assertEquals("Blue Hour", text(chunks, R.id.currentSongTitle));

        chunkMenu(chunks, "Blue Hour", "Delete");
        assertEquals(0, titles(chunks).size());
        // Deleting the chunk removes it from the database as well as from the screen.
        assertEquals(0, repo.getChunkModels().size());
    }

    @Test
    public void deletingAChunkLeavesTheOthersToPlayAndDelete() {
        repo.getWritableDatabase().execSQL("UPDATE metadata SET chunk = '5000-15000' WHERE song_title = 'Blue Hour'");
        repo.getWritableDatabase().execSQL("UPDATE metadata SET chunk = '20000-30000' WHERE song_title = 'Dawn Song'");
        Activity chunks = settings("Music chunks");
        chunkMenu(chunks, "Blue Hour", "Delete");
        assertEquals(Arrays.asList("Dawn Song"), titles(chunks));

        chunkMenu(chunks, "Dawn Song", "Play");
        MediaPlayer player = ReflectionHelpers.getField(host.service(Services_Media_Controller.class), "mediaPlayer");
        assertEquals("Dawn Song", text(chunks, R.id.currentSongTitle));
        // The remaining chunk still plays from its own start, 20000 ms.
        assertTrue(player.getCurrentPosition() >= 20000);

        chunkMenu(chunks, "Dawn Song", "Delete");
        assertEquals(0, titles(chunks).size());
        assertEquals(0, repo.getChunkModels().size());
    }

    @Test
    public void blacklistedSongsAreListedAndRestored() {
        Activity all = drawer(host, "All songs", null);
        options(all, "Dawn Song");
        click(all, R.id.optionModify);
        choose("Blacklist");
        button(DialogInterface.BUTTON_POSITIVE);
        back(host);

        Activity blacklisted = settings("Blacklisted tracks");
        assertEquals(Arrays.asList("Dawn Song"), titles(blacklisted));
        // A single blacklisted song gives the singular banner.
        assertEquals("Single track in this list", text(blacklisted, R.id.blacklistedSubBanner));

        click(blacklisted, R.id.clearAll);
        // Clearing all after confirming empties the blacklist and puts the song back into
        // ALL_SONGS.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, titles(blacklisted).size());
        assertEquals(0, repo.getBlacklistModels().size());
        assertTrue(titles(repo.getSongModels(null, "ALL_SONGS")).contains("Dawn Song"));
    }

    @Test
    public void songDetailsShowAndSaveTheTags() {
        Activity all = drawer(host, "All songs", null);
        options(all, "Cold River");
        click(all, R.id.optionTags);
        Activity details = host.run();
        assertEquals(Activity_Song_Details.class, details.getClass());
        assertEquals("Cold River", text(details, R.id.input_title));
        assertEquals("Evening", text(details, R.id.input_album));
        assertEquals("Carl", text(details, R.id.input_composer));

        ((EditText) details.findViewById(R.id.input_title)).setText("Cold Stream");
        ((EditText) details.findViewById(R.id.input_album)).setText("Winter");
        click(details, R.id.optionSave);
        // Saving before favouriting means the favourite read below already has the new tags; the
        // only favourite is at index 0.
        click(details, R.id.optionFavorite);

        Model_Metadata song = repo.getSongModels(null, "FAVORITE").get(0);
        assertEquals("Cold Stream", song.getSongTitle());
        assertEquals("Winter", song.getAlbum());
        // Fields that were not edited, such as the artist, keep their values.
        assertEquals("Ana", song.getArtist());
    }

    /** Opens an entry of the player settings (ActivityMain's left drawer, "Player settings"). */
    private Activity settings(String entry) {
        Activity settings = drawer(host, "Player settings", null);
        for (int id : new int[]{R.id.settingsBlacklisted, R.id.settingsChunks}) {
            // Clicks the entry whose label matches; when none matches, nothing is clicked and
            // run() returns the settings screen itself.
            if (entry.equals(text(settings, id))) {
                settings.findViewById(id).performClick();
            }
        }
        return host.run();
    }

    /** Picks an item of a chunk's menu (its row's options). */
    private void chunkMenu(Activity chunks, String title, String item) {
        // Opens the chunk row's own menu, then picks the item by its label.
        row(list(chunks), R.id.songListItemTitle, title).findViewById(R.id.chunkOptions).performClick();
        pick(host, item);
    }
}
