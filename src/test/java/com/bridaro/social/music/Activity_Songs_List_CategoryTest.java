/*
 * Opens song lists from the category grids (artists, albums, genres) and from user playlists, then
 * checks sorting, per-song options, playing, multiple selection, blacklisting and deletion against
 * the list rows, the banner, the files and Song_Repo_Helper. The setup adds a third song by Ana,
 * "Echo Lake" (album Afternoon, genre Folk), to the pop folder before launch, so her artist list
 * has three songs to order. Dialogs are driven by their labels through pick and button, which take
 * the host, and screens are read through the Activity_GridsTest helpers. id() maps a title to its
 * database id, and the playlist blobs, one "|id|," per song, are built from those ids.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static com.bridaro.social.music.Activity_GridsTest.button;
import static com.bridaro.social.music.Activity_GridsTest.cell;
import static com.bridaro.social.music.Activity_GridsTest.cells;
import static com.bridaro.social.music.Activity_GridsTest.click;
import static com.bridaro.social.music.Activity_GridsTest.names;
import static com.bridaro.social.music.Activity_GridsTest.song;
import static com.bridaro.social.music.Activity_GridsTest.songs;
import static com.bridaro.social.music.Activity_GridsTest.text;
import static com.bridaro.social.music.Activity_GridsTest.type;
import static com.bridaro.social.music.App_Fixture.drawer;
import static com.bridaro.social.music.App_Fixture.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The category list (Activity_Songs_List_Category) as the grids open it, and its options. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Songs_List_CategoryTest {

    /**
     * Each test gets a fresh root; the checks on pop/ and jazz/ files look under it.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;
    /**
     * Kept so that a later check can assert, with assertSame, that back returns to this
     * ActivityMain instance and not a new one.
     */
    private ActivityMain main;
    private Song_Repo_Helper repo;

    @Before
    public void launch() throws Exception {
        // a third song by Ana, so that her list has three titles, albums and play counts to order
        File pop = new File(music.getRoot(), "pop");
        // The host is created after this point, so pop may not exist yet; it is made before the
        // song is written into it.
        pop.mkdirs();
        Device_Media_Library.writeSong(pop, "e.wav", "Echo Lake", "Ana", "Afternoon", "Folk", "Ana", "2012", 38);
        host = App_Fixture.registeredUser(music.getRoot());
        main = (ActivityMain) host.launch();
        repo = new Song_Repo_Helper(main);
    }

    @After
    public void tearDown() {
        App_Fixture.stopPlayer(host.service(Services_Media_Controller.class));
    }

    private Activity open(String grid, String category) {
        // Opens the given grid from the Categories drawer, then taps the category's cell; the list
        // that opens is then the top screen.
        Activity cells = drawer(host, "Categories", grid);
        click(host, cell(cells, category));
        return host.top();
    }

    /** Taps a song's duration: the list shows that song's options. */
    private void options(Activity list, String title) {
        click(host, song(list, title).findViewById(R.id.durationOptionLayout));
    }

    private void sort(Activity list, String by) {
        // Opens the sort dialog, picks the key, and confirms with the SORT button.
        click(host, list.findViewById(R.id.categorySort));
        pick(host, by);
        button(host, "SORT");
    }

    @Test
    public void listSortsByAlbumTitleAndPlayCount() {
        for (int i = 0; i < 3; i++) {
            // Play counts are set directly: Cold River 3, Echo Lake 1, Amber Road 0.
            repo.incrementPlayCountAndUpdateTime(id("Cold River"));
        }
        repo.incrementPlayCountAndUpdateTime(id("Echo Lake"));
        Activity list = open("Artists", "Ana");
        // Without a chosen sort, Ana's list is expected in title order.
        assertEquals(Arrays.asList("Amber Road", "Cold River", "Echo Lake"), songs(list));

        sort(list, "Album");
        // Echo Lake's album Afternoon sorts before Cold River's album Evening, and Amber Road
        // comes last.
        assertEquals(Arrays.asList("Echo Lake", "Cold River", "Amber Road"), songs(list));
        sort(list, "Title");
        assertEquals(Arrays.asList("Amber Road", "Cold River", "Echo Lake"), songs(list));
        sort(list, "Played count");
        // Sorting by play count is highest first: 3, 1, then 0.
        assertEquals(Arrays.asList("Cold River", "Echo Lake", "Amber Road"), songs(list));
    }

    @Test
    public void songOptionsTagThatSongOnly() {
        Activity list = open("Albums", "Evening");
        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionFavorite));
        // The favourite option affects only the song whose options were opened.
        assertEquals(Arrays.asList("Cold River"), names(repo.getSongModels(null, "FAVORITE")));

        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionAddTo));
        pick(host, "Mood playlist");
        pick(host, "Happy");
        button(host, "OK");
        // A mood playlist choice stores the song under that mood, here HAPPY.
        assertEquals(Arrays.asList("Cold River"), names(repo.getSongModels("HAPPY", "MOOD")));

        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionAddTo));
        pick(host, "User playlist");
        // Choosing User playlist while none exists opens a name field; CREATE makes "Late", and
        // the second pass then adds the song to it.
        type(host, "Late");
        button(host, "CREATE");
        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionAddTo));
        pick(host, "User playlist");
        pick(host, "Late");
        button(host, "OK");
        assertEquals("|" + id("Cold River") + "|,", repo.getSinglePlaylist("Late").getPlaylistBlob());

        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionBookmark));
        button(host, "OK");
        assertTrue(repo.isShortcut("Cold River"));
    }

    @Test
    public void playOneThenPlayAll() {
        Activity list = open("Albums", "Evening");
        // Empties the queue first, so that it holds only what this test adds.
        repo.removeAllSongsFromQueue();
        click(host, song(list, "Cold River"));
        // Tapping one song queues just that song.
        assertEquals(Arrays.asList("Cold River"), names(repo.getSongModels(null, "QUEUE")));

        click(host, list.findViewById(R.id.categoryBackgroundLayout));
        // The album background opens the album's options, and its play option queues the whole
        // album in list order.
        click(host, list.findViewById(R.id.optionAlbumPlay));
        assertEquals(Arrays.asList("Blue Hour", "Cold River"), names(repo.getSongModels(null, "QUEUE")));
    }

    @Test
    public void searchSelectsASongForTheMultipleSelection() {
        Activity list = open("Artists", "Ana");
        // A long click starts the selection with Amber Road.
        song(list, "Amber Road").performLongClick();
        click(host, list.findViewById(R.id.multipleSelectionView));
        button(host, "SEARCH");
        ((android.widget.EditText) list.findViewById(R.id.searchText)).setText("lake");
        // Lets the results for "lake" come in before the hit is looked up.
        host.run();
        click(host, Activity_GridsTest.found(list, "Echo Lake"));
        assertEquals("Items selected 2", text(list, R.id.selectedCount));

        click(host, list.findViewById(R.id.multipleFavorite));
        // Both the selected song and the one found by search are favourited.
        assertEquals(Arrays.asList("Amber Road", "Echo Lake"), names(repo.getSongModels(null, "FAVORITE")));
    }

    private void insertPlaylist(String name, String... titles) {
        String blob = "";
        for (String title : titles) {
            // One "|id|," per title; for songs with ids 2 and 3 the blob is "|2|,|3|,", and no
            // titles give an empty blob.
            blob += "|" + id(title) + "|,";
        }
        Model_Playlist playlist = new Model_Playlist();
        playlist.setPlaylistName(name);
        playlist.setPlaylistBlob(blob);
        repo.insertNewPlaylist(playlist);
    }

    /** A user playlist "Late" of these songs, opened from User playlists. */
    private Activity playlist(String... titles) {
        insertPlaylist("Late", titles);
        // Opens the playlist's cell from Playlists > User playlists; the playlist's list is then
        // the top screen.
        click(host, cell(drawer(host, "Playlists", "User playlists"), "Late"));
        return host.top();
    }

    @Test
    public void removingTheLastSongOfAPlaylistDeletesIt() {
        Activity list = playlist("Blue Hour", "Cold River");

        options(list, "Blue Hour");
        click(host, list.findViewById(R.id.optionModify));
        // Picking this item acts at once; no confirmation button is pressed.
        pick(host, "Remove from playlist");
        assertEquals(Arrays.asList("Cold River"), songs(list));
        // The banner is singular for a single song.
        assertEquals("1 song in playlist", text(list, R.id.bannerCount));

        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionModify));
        pick(host, "Remove from playlist");
        // Removing the last song deletes the playlist itself and returns to ActivityMain.
        assertTrue(repo.getPlaylistNames().isEmpty());
        assertSame(ActivityMain.class, host.top().getClass());
    }

    @Test
    public void blacklistAndDeleteTakeTheSongOutOfListAndLibrary() {
        Activity list = open("Albums", "Evening");
        options(list, "Blue Hour");
        click(host, list.findViewById(R.id.optionModify));
        pick(host, "Blacklist");
        button(host, "MOVE");
        assertEquals(Arrays.asList("Cold River"), songs(list));
        // The banner text is compared exactly as the app writes it, "1 tracks".
        assertEquals("1 tracks in this album", text(list, R.id.bannerCount));
        assertFalse(names(repo.getSongModels(null, "ALL_SONGS")).contains("Blue Hour"));

        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionModify));
        pick(host, "Delete track");
        button(host, "DELETE");
        // Deleting the album's last song removes its file and leaves the emptied album list for
        // ActivityMain.
        assertFalse(new File(music.getRoot(), "jazz/c.wav").exists());
        assertSame(ActivityMain.class, host.top().getClass());
    }

    @Test
    public void playlistListBlacklistsAndDeletesTheTappedSongThenDeletesThePlaylist() {
        Activity list = playlist("Blue Hour", "Cold River", "Dawn Song");
        options(list, "Blue Hour");
        click(host, list.findViewById(R.id.optionModify));
        pick(host, "Blacklist");
        button(host, "MOVE");
        assertEquals(Arrays.asList("Blue Hour"), names(repo.getBlacklistModels()));
        // Blacklisting in a playlist list takes only that song off the list; the other two stay.
        assertEquals(Arrays.asList("Cold River", "Dawn Song"), songs(list));

        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionModify));
        pick(host, "Delete track");
        button(host, "DELETE");
        assertFalse(new File(music.getRoot(), "jazz/c.wav").exists());
        // Only the tapped song's file is deleted; Dawn Song's file is left in place.
        assertTrue(new File(music.getRoot(), "pop/d.wav").exists());
        assertEquals(Arrays.asList("Dawn Song"), songs(list));

        click(host, list.findViewById(R.id.optionAlbumMore));
        pick(host, "Delete playlist");
        button(host, "OK");
        // After the playlist is deleted, the top screen is a grid with no cells; back then leads
        // to the same ActivityMain.
        assertTrue(cells(host.top()).isEmpty());
        host.top().onBackPressed();
        assertSame(main, host.run());
    }

    @Test
    public void blacklistingSelectedSongsTakesJustThoseOutOfUserPlaylists() {
        insertPlaylist("Mix", "Amber Road", "Cold River", "Echo Lake");
        Activity list = open("Genres", "Folk");
        song(list, "Amber Road").performLongClick();
        click(host, song(list, "Cold River"));
        click(host, list.findViewById(R.id.multipleSettings));
        pick(host, "Blacklist");
        button(host, "MOVE");
        assertEquals(Arrays.asList("Amber Road", "Cold River"), names(repo.getBlacklistModels()));
        // The two blacklisted songs leave empty entries, and only Echo Lake's entry stays filled.
        assertEquals(",,|" + id("Echo Lake") + "|,", repo.getSinglePlaylist("Mix").getPlaylistBlob());
    }

    @Test
    public void deletingSelectedSongsOfAPlaylistDeletesJustThose() {
        Activity list = playlist("Amber Road", "Blue Hour", "Cold River", "Dawn Song");
        song(list, "Amber Road").performLongClick();
        click(host, song(list, "Blue Hour"));
        click(host, list.findViewById(R.id.multipleSettings));
        pick(host, "Delete tracks");
        button(host, "OK");
        assertFalse(new File(music.getRoot(), "pop/a.wav").exists());
        assertFalse(new File(music.getRoot(), "jazz/b.wav").exists());
        assertTrue(new File(music.getRoot(), "jazz/c.wav").exists());
        // Only the two selected files are deleted; the others stay both on disk and in the list.
        assertEquals(Arrays.asList("Cold River", "Dawn Song"), songs(list));
    }

    @Test
    public void shareAndDetailsHandTheSongOn() {
        Activity list = open("Albums", "Evening");
        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionModify));
        pick(host, "Share externally");
        // The last external intent is a chooser, and its EXTRA_INTENT holds the share itself.
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + new File(music.getRoot(), "jazz/c.wav").getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        options(list, "Cold River");
        click(host, list.findViewById(R.id.optionTags));
        assertEquals(Activity_Song_Details.class, host.top().getClass());
        // A missing extra would give the -1 default, which cannot equal the id looked up for the
        // song.
        assertEquals(id("Cold River"), host.top().getIntent().getIntExtra("EXTERNAL_ID", -1));
    }

    private int id(String title) {
        // Searches ALL_SONGS only, so a song that is already blacklisted or deleted has no id
        // here, and the call fails with its title.
        for (Model_Metadata song : repo.getSongModels(null, "ALL_SONGS")) {
            if (song.getSongTitle().equals(title)) {
                return song.getSongId();
            }
        }
        throw new AssertionError(title);
    }
}
