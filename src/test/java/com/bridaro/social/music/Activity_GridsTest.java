/*
 * Walks the library grids the way a user does, opening them from the drawer and then tapping,
 * long-pressing, sorting and searching cells. Each action is checked on the screen and against
 * what Song_Repo_Helper then returns for favorites, queue, events and playlists. Every test starts
 * on the home screen of a registered user from App_Fixture, and the media service's player is
 * stopped afterwards. The static helpers read grids and category lists through their RecyclerViews
 * and work dialogs by visible text, calling host.run() after each touch so the next screen has
 * settled before it is read.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.bridaro.social.music.App_Fixture.drawer;
import static com.bridaro.social.music.App_Fixture.find;
import static com.bridaro.social.music.App_Fixture.layout;
import static com.bridaro.social.music.App_Fixture.pick;
import static com.bridaro.social.music.App_Fixture.views;
import static com.bridaro.social.music.App_Fixture.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The library grids reached from the home screen's left drawer, and the category lists their cells open. */
@RunWith(RobolectricTestRunner.class)
public class Activity_GridsTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;
    private ActivityMain main;
    private Song_Repo_Helper repo;

    @Before
    public void launch() throws Exception {
        host = App_Fixture.registeredUser(music.getRoot());
        main = (ActivityMain) host.launch();
        repo = new Song_Repo_Helper(main);
    }

    @After
    public void tearDown() {
        // Stops the media service's player after each test, so playback does not carry into the
        // next one.
        App_Fixture.stopPlayer(host.service(Services_Media_Controller.class));
    }

    @Test
    public void albumsGridCellOpensTheListOfExactlyItsSongs() {
        Activity grid = drawer(host, "Categories", "Albums");
        // Album cells are expected in ascending name order; Evening opens just its two songs, and
        // the banner counts them.
        assertEquals(Arrays.asList("Evening", "Morning"), cells(grid));

        click(host, cell(grid, "Evening"));
        Activity list = host.top();
        assertEquals(Arrays.asList("Blue Hour", "Cold River"), songs(list));
        assertEquals("2 tracks in this album", text(list, R.id.bannerCount));
    }

    @Test
    public void playlistCreatedFromAGridOpensFromUserPlaylists() {
        // With no user playlist yet, this drawer item leaves the home screen on top instead of
        // opening a grid.
        assertSame(main, drawer(host, "Playlists", "User playlists"));

        Activity grid = drawer(host, "Categories", "Albums");
        cell(grid, "Evening").performLongClick();
        click(host, grid.findViewById(R.id.optionAlbumAddTo));
        pick(host, "User playlist");
        // The first pass through Add to creates Road trip, and the second pass picks it by name
        // from the user playlists.
        type(host, "Road trip");
        button(host, "CREATE");
        click(host, grid.findViewById(R.id.optionAlbumAddTo));
        pick(host, "User playlist");
        pick(host, "Road trip");
        // The grid is closed and run, so the drawer is opened again from the home screen.
        grid.onBackPressed();
        host.run();

        Activity users = drawer(host, "Playlists", "User playlists");
        assertEquals(Arrays.asList("Road trip"), cells(users));
        click(host, cell(users, "Road trip"));
        assertEquals(Arrays.asList("Blue Hour", "Cold River"), songs(host.top()));
        assertEquals("2 songs in playlist", text(host.top(), R.id.bannerCount));
    }

    @Test
    public void sortedAndSearchedCellsStillOpenTheirOwnCategory() {
        Activity grid = drawer(host, "Categories", "Artists");
        click(host, grid.findViewById(R.id.gridSort));
        pick(host, "Descending (Z-A)");
        button(host, "SORT");

        // After the Z-A sort, the cell at each position must still open the artist it shows, so
        // Dee opens only Dee's one song.
        assertEquals(Arrays.asList("Dee", "Ben", "Ana"), cells(grid));
        click(host, cell(grid, "Dee"));
        assertEquals(Arrays.asList("Dawn Song"), songs(host.top()));
        host.top().onBackPressed();
        host.run();

        click(host, grid.findViewById(R.id.gridSearch));
        ((EditText) grid.findViewById(R.id.searchText)).setText("an");
        host.run();
        click(host, found(grid, "Ana"));
        assertEquals(Arrays.asList("Amber Road", "Cold River"), songs(host.top()));
    }

    @Test
    public void optionsOfSelectedCellsReachAllTheirSongs() {
        Activity grid = drawer(host, "Categories", "Genres");
        cell(grid, "Folk").performLongClick();
        // With Folk held by the long press, a plain tap on Jazz joins the selection instead of
        // opening it, so the favourite action marks the three songs of both genres.
        click(host, cell(grid, "Jazz"));
        click(host, grid.findViewById(R.id.optionAlbumFavorite));
        assertEquals(Arrays.asList("Amber Road", "Blue Hour", "Cold River"), names(repo.getSongModels(null, "FAVORITE")));

        // A fresh long press on Jazz alone sets only its one song to the Gym event.
        cell(grid, "Jazz").performLongClick();
        click(host, grid.findViewById(R.id.optionAlbumAddTo));
        pick(host, "Theme playlist");
        pick(host, "Gym");
        button(host, "SET");
        assertEquals(Arrays.asList("Blue Hour"), names(repo.getSongModels("GYM", "EVENT")));

        cell(grid, "Pop").performLongClick();
        // At launch the queue held the fixture's songs, so finding only Dawn Song shows that Play
        // replaces the queue.
        click(host, grid.findViewById(R.id.optionsText));
        pick(host, "Play");
        assertEquals(Arrays.asList("Dawn Song"), names(repo.getSongModels(null, "QUEUE")));
    }

    @Test
    public void moodSetFromAGridFillsOnlyThatMoodCell() {
        Activity grid = drawer(host, "Categories", "Albums");
        cell(grid, "Morning").performLongClick();
        click(host, grid.findViewById(R.id.optionAlbumAddTo));
        pick(host, "Mood playlist");
        pick(host, "Calm");
        button(host, "SET");
        grid.onBackPressed();
        host.run();

        Activity moods = drawer(host, "Playlists", "Mood playlists");
        // Happy has no songs, so tapping it opens nothing and the mood grid stays on top, while
        // Calm holds the Morning album's two songs.
        click(host, cell(moods, "Happy"));
        assertSame(moods, host.top());
        click(host, cell(moods, "Calm"));
        assertEquals(Arrays.asList("Amber Road", "Dawn Song"), songs(host.top()));
    }

    @Test
    public void playlistMenuPlaysThenDeletesThePlaylist() {
        Model_Playlist playlist = new Model_Playlist();
        playlist.setPlaylistName("Mornings");
        // The blob lists song ids as |id|, entries; for example, ids 3 and 7 would give |3|,|7|,.
        playlist.setPlaylistBlob("|" + id("Amber Road") + "|,|" + id("Dawn Song") + "|,");
        repo.insertNewPlaylist(playlist);

        Activity users = drawer(host, "Playlists", "User playlists");
        // The cell's own option button opens the playlist menu, apart from any long press.
        click(host, cell(users, "Mornings").findViewById(R.id.gridOption));
        pick(host, "Play");
        assertEquals(Arrays.asList("Amber Road", "Dawn Song"), names(repo.getSongModels(null, "QUEUE")));

        click(host, cell(users, "Mornings").findViewById(R.id.gridOption));
        pick(host, "Delete");
        assertTrue(repo.getPlaylistNames().isEmpty());
        // After Delete, the now empty grid stays open, and back returns to the home screen.
        assertEquals(Collections.emptyList(), cells(host.top()));
        host.top().onBackPressed();
        assertSame(main, host.run());
    }

    private int id(String title) {
        // Returns the id of the first ALL_SONGS entry with exactly this title; a title not in the
        // library fails the test with its name.
        for (Model_Metadata song : repo.getSongModels(null, "ALL_SONGS")) {
            if (song.getSongTitle().equals(title)) {
                return song.getSongId();
            }
        }
        throw new AssertionError(title);
    }

    // ---- the screen as the user sees and touches it; shared with Activity_Songs_List_CategoryTest ----

    static View cell(Activity grid, String name) {
        // A missing name fails with the grid's current cell names, so the message shows what was
        // there instead.
        View cell = find((RecyclerView) grid.findViewById(R.id.gridOverviewFolders_recycler_view), name);
        if (cell == null) {
            throw new AssertionError(name + " not in " + cells(grid));
        }
        return cell;
    }

    /**
     * Names of all grid cells in adapter order, read from each cell's folder text.
     */
    static List<String> cells(Activity grid) {
        return rowTexts((RecyclerView) grid.findViewById(R.id.gridOverviewFolders_recycler_view), R.id.overviewFolderText);
    }

    /** The titles a category list shows, top to bottom. */
    static List<String> songs(Activity list) {
        return rowTexts((RecyclerView) list.findViewById(R.id.recView), R.id.songTitle);
    }

    static View song(Activity list, String title) {
        // A song row found by its title; a missing title fails with the list's current titles.
        View row = find((RecyclerView) list.findViewById(R.id.recView), title);
        if (row == null) {
            throw new AssertionError(title + " not in " + songs(list));
        }
        return row;
    }

    /** The row of that text in the screen's search results. */
    static View found(Activity activity, String text) {
        View row = find((RecyclerView) activity.findViewById(R.id.searchListView), text);
        if (row == null) {
            throw new AssertionError(text + " not found");
        }
        return row;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> names(List<Model_Metadata> songs) {
        List<String> names = new ArrayList<>();
        for (Model_Metadata song : songs) {
            names.add(song.getSongTitle());
        }
        return names;
    }

    static void click(Android_Host host, View view) {
        // Each touch is followed by host.run(), so posted work and any new screen are in place
        // before the next step.
        view.performClick();
        host.run();
    }

    /** Taps the button of that text in the dialog on top. */
    static void button(Android_Host host, String text) {
        // Windows are searched in the order windows() gives them, and the first button whose text
        // matches, ignoring case, is pressed; no match fails the test.
        for (View window : windows()) {
            for (Button button : views(window, Button.class)) {
                if (button.getText().toString().equalsIgnoreCase(text)) {
                    button.performClick();
                    host.run();
                    return;
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Types into the text field of the dialog on top. */
    static void type(Android_Host host, String text) {
        // Only the first EditText of the first window gets the text, so a dialog with several
        // fields has only its first one filled.
        views(windows().get(0), EditText.class).get(0).setText(text);
        host.run();
    }

    private static List<String> rowTexts(RecyclerView rows, int textId) {
        // The rows are laid out first, because findViewHolderForAdapterPosition gives null for a
        // position without a bound holder, and that null would throw below; every position up to
        // the adapter count is then read.
        layout(rows);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
