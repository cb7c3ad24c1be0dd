/*
 * Drives the all-songs, queue and preference song lists under Robolectric the way a user would,
 * then checks what the rows, banners and the song repository report. Each test starts from a
 * temporary music folder that holds the fixture's songs plus a 65 s "Echo Lane", a freshly
 * launched host, and a Song_Repo_Helper built on the host's top activity; tearDown stops the
 * player service. The static helpers at the end turn a title into a row view, click it, pick
 * dialog items and buttons, and read texts back. Most of them idle the main looper before reading
 * or after acting, so posted work settles before the next step. Activity_Songs_ListsTest reuses
 * these helpers.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.bridaro.social.music.App_Fixture.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activity_Songs_List_Allsongs as ActivityMain's left drawer opens it, on the fixture's songs and one of 65 s. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Songs_List_AllsongsTest {

    /**
     * A fresh root for each test; the deletion checks look for files under it, such as
     * "pop/a.wav".
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * The running app: top() is the screen in front, run() is called after actions that start a
     * screen or the player, and external is read newest-last for intents sent out of the app.
     */
    private Android_Host host;
    /**
     * Reads the database directly, so each test can check that an action was stored as well as
     * shown.
     */
    private Song_Repo_Helper repo;

    /**
     * The extra song is written before the host is built and launched, so it is already in the
     * folder the host is given.
     */
    @Before
    public void setUp() throws Exception {
        // long enough (60 s and more) for the player to count a play
        Device_Media_Library.writeSong(new File(music.getRoot(), "long"), "e.wav", "Echo Lane", "Eve", "Night", "Rock", "Eve", "2020", 65);
        // Reset before launch, so that nothing an earlier test left on the bus reaches this test's
        // screens.
        App_Fixture.resetEventBus();
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        // Built from host.top(), so it can only be made after launch() has put an activity on top.
        repo = new Song_Repo_Helper(host.top());
    }

    @After
    public void tearDown() {
        // Stops playback so that a song started by one test does not keep playing into the next.
        App_Fixture.stopPlayer(host.service(Services_Media_Controller.class));
    }

    @Test
    public void allSongsListsTheLibraryByTitle() {
        Activity all = drawer(host, "All songs", null);

        // The fixture's four songs plus Echo Lane give five titles in A to E order, and a count of
        // 5.
        assertEquals(Arrays.asList("Amber Road", "Blue Hour", "Cold River", "Dawn Song", "Echo Lane"), titles(all));
        assertEquals("5 songs in library", text(all, R.id.bannerCount));
    }

    @Test
    public void queueListsTheQueuedSongsAndDropsOneTakenOffIt() {
        Activity queue = drawer(host, "Playlists", "Queue");
        assertEquals("Queue", text(queue, R.id.bannerTitle));
        // All five songs start out in the queue; the optionQueue click below takes Blue Hour out
        // of it.
        assertEquals(5, titles(queue).size());

        options(queue, "Blue Hour");
        click(queue, R.id.optionQueue);

        assertEquals(Arrays.asList("Amber Road", "Cold River", "Dawn Song", "Echo Lane"), titles(queue));
        assertEquals("4 tracks in this list", text(queue, R.id.bannerCount));
        // The stored queue must match the screen, so the removal was saved and not only drawn.
        assertEquals(Arrays.asList("Amber Road", "Cold River", "Dawn Song", "Echo Lane"), titles(repo.getSongModels(null, "QUEUE")));
    }

    @Test
    public void preferenceListsOrderTheSongsByTheirRule() {
        Activity all = drawer(host, "All songs", null);
        // Echo Lane is played to its end (65 s, which is over the 60 s a play needs), and Blue
        // Hour is made a favourite; no other song is touched.
        play(host, all, "Echo Lane");
        options(all, "Blue Hour");
        click(all, R.id.optionFavorite);
        // Returns to ActivityMain, so the drawer is reachable for the next list.
        back(host);

        // Top 20 is expected to put the favourite first, then the played song, then the untouched
        // songs by title.
        assertEquals(Arrays.asList("Blue Hour", "Echo Lane", "Amber Road", "Cold River", "Dawn Song"),
                titles(drawer(host, "Preferences", "Top 20")));
        back(host);
        assertEquals(Arrays.asList("Blue Hour"), titles(drawer(host, "Preferences", "Favorites")));
        back(host);
        // Recently added is expected in reverse title order, from Echo Lane back to Amber Road.
        assertEquals(Arrays.asList("Echo Lane", "Dawn Song", "Cold River", "Blue Hour", "Amber Road"),
                titles(drawer(host, "Preferences", "Recently added")));
        back(host);
        // Only Echo Lane was played, so it is the only song that was recently listened to.
        assertEquals(Arrays.asList("Echo Lane"), titles(drawer(host, "Preferences", "Recently listened")));
    }

    @Test
    public void sortAndCategoriseRearrangeTheList() {
        Activity all = drawer(host, "All songs", null);

        click(all, R.id.categorySort);
        choose("Album");
        button(DialogInterface.BUTTON_POSITIVE);
        // After the album sort, the two songs of the album Evening (Blue Hour, Cold River) come
        // first and Echo Lane, of Night, comes last.
        assertEquals(Arrays.asList("Blue Hour", "Cold River", "Amber Road", "Dawn Song", "Echo Lane"), titles(all));

        click(all, R.id.categoryViewAs);
        choose("Artists");
        RecyclerView grid = (RecyclerView) all.findViewById(R.id.gridRecView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Five songs give four artists because Ana has two of them; the grid's order is not
        // asserted, so the texts are sorted first.
        assertEquals(Arrays.asList("Ana", "Ben", "Dee", "Eve"), sorted(texts(grid, R.id.overviewFolderText)));
        assertEquals("4 artists", text(all, R.id.bannerCount));

        click(all, R.id.categoryViewAs);
        choose("Default tracks");
        // Back to tracks, the grid is INVISIBLE rather than GONE, and the banner goes back to the
        // song count.
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals("5 songs in library", text(all, R.id.bannerCount));
    }

    @Test
    public void searchSelectsTheTrackFound() {
        Activity all = drawer(host, "All songs", null);
        // A long click starts the multiple selection with Amber Road as its first item.
        row(list(all), R.id.songListItemTitle, "Amber Road").performLongClick();

        click(all, R.id.multipleSelectionView);
        // The neutral button of the selection dialog opens the search field that the next line
        // types into.
        button(DialogInterface.BUTTON_NEUTRAL);
        ((EditText) all.findViewById(R.id.searchText)).setText("cold");
        RecyclerView found = (RecyclerView) all.findViewById(R.id.searchListView);
        assertEquals(Arrays.asList("Cold River"), texts(found, R.id.rightDrawerTitle));
        // Clicking a search hit adds it to the selection: Amber Road plus Cold River make 2.
        row(found, R.id.rightDrawerTitle, "Cold River").performClick();

        assertEquals("Items selected 2", text(all, R.id.selectedCount));
        assertEquals(Arrays.asList("Amber Road", "Cold River"), selected(all));
    }

    @Test
    public void multipleSelectionCountsWhatIsSelectedAndClears() {
        Activity all = drawer(host, "All songs", null);
        row(list(all), R.id.songListItemTitle, "Amber Road").performLongClick();
        // Once a selection is active, a plain click toggles a row: this click adds Cold River, and
        // the click below removes it again.
        row(list(all), R.id.songListItemTitle, "Cold River").performClick();
        assertEquals("Items selected 2", text(all, R.id.selectedCount));

        row(list(all), R.id.songListItemTitle, "Cold River").performClick();
        assertEquals("Items selected 1", text(all, R.id.selectedCount));
        assertEquals(Arrays.asList("Amber Road"), selected(all));

        click(all, R.id.multipleSelectionView);
        button(DialogInterface.BUTTON_NEGATIVE);
        // The negative button clears the selection; the counter then shows an empty string, not
        // "Items selected 0".
        assertEquals("", text(all, R.id.selectedCount));
        assertEquals(new ArrayList<String>(), selected(all));
    }

    @Test
    public void multipleOptionsApplyToEachSelectedSong() {
        Activity all = drawer(host, "All songs", null);
        row(list(all), R.id.songListItemTitle, "Blue Hour").performLongClick();
        row(list(all), R.id.songListItemTitle, "Dawn Song").performClick();

        click(all, R.id.multipleFavorite);
        // Only the two selected songs become favourites.
        assertEquals(Arrays.asList("Blue Hour", "Dawn Song"), titles(repo.getSongModels(null, "FAVORITE")));

        // a playlist of Amber Road, Blue Hour, Dawn Song and Echo Lane loses each song whose preferences are removed
        List<Model_Metadata> songs = repo.getSongModels(null, "ALL_SONGS");
        Model_Playlist mix = new Model_Playlist();
        mix.setPlaylistName("Mix");
        // The ALL_SONGS indexes 0, 1, 3 and 4 are Amber Road, Blue Hour, Dawn Song and Echo Lane
        // in title order, each written as "|id|,".
        mix.setPlaylistBlob("|" + songs.get(0).getSongId() + "|,|" + songs.get(1).getSongId() + "|,|"
                + songs.get(3).getSongId() + "|,|" + songs.get(4).getSongId() + "|,");
        repo.insertNewPlaylist(mix);
        row(list(all), R.id.songListItemTitle, "Blue Hour").performLongClick();
        row(list(all), R.id.songListItemTitle, "Dawn Song").performClick();
        click(all, R.id.multipleSettings);
        choose("Remove all preferences");
        button(DialogInterface.BUTTON_POSITIVE);
        // Blue Hour and Dawn Song lose their entries but keep their commas, so four entries become
        // "|A|,,,|E|," for the ids A and E.
        assertEquals("|" + songs.get(0).getSongId() + "|,,,|" + songs.get(4).getSongId() + "|,", repo.getSinglePlaylist("Mix").getPlaylistBlob());
        // optionAlbumMore acts on the whole list, so the two songs that were left are blanked too,
        // giving four empty entries.
        click(all, R.id.optionAlbumMore);
        choose("Remove all preferences");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(",,,,", repo.getSinglePlaylist("Mix").getPlaylistBlob());

        row(list(all), R.id.songListItemTitle, "Blue Hour").performLongClick();
        row(list(all), R.id.songListItemTitle, "Dawn Song").performClick();
        click(all, R.id.multipleSettings);
        choose("Share externally");
        // Lets the share request be sent before the last external intent is read.
        host.run();
        // The share is wrapped in a chooser, whose EXTRA_INTENT carries one stream per selected
        // song: 2.
        assertEquals(2, host.external.get(host.external.size() - 1)
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void singleOptionsPlayBlacklistAndDelete() {
        Activity all = drawer(host, "All songs", null);
        options(all, "Cold River");
        click(all, R.id.optionPlay);
        // Lets the player service start before the now-playing title is read.
        host.run();
        assertEquals("Cold River", text(all, R.id.currentSongTitle));

        options(all, "Dawn Song");
        click(all, R.id.optionModify);
        choose("Blacklist");
        button(DialogInterface.BUTTON_POSITIVE);
        // Blacklisting takes the song out of the list and lowers the banner count to 4.
        assertEquals(Arrays.asList("Amber Road", "Blue Hour", "Cold River", "Echo Lane"), titles(all));
        assertEquals("4 songs in library", text(all, R.id.bannerCount));
        assertEquals(Arrays.asList("Dawn Song"), titles(repo.getBlacklistModels()));

        options(all, "Amber Road");
        click(all, R.id.optionModify);
        choose("Delete track");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Blue Hour", "Cold River", "Echo Lane"), titles(all));
        // Amber Road's file sits in the fixture's pop folder; deleting the track removes the file
        // itself.
        assertFalse(new File(music.getRoot(), "pop/a.wav").exists());
        assertEquals(Arrays.asList("Blue Hour", "Cold River", "Echo Lane"), titles(repo.getSongModels(null, "ALL_SONGS")));
    }

    @Test
    public void singleOptionsAddToPlaylistShortcutAndRingtone() {
        Activity all = drawer(host, "All songs", null);
        options(all, "Amber Road");
        click(all, R.id.optionAddTo);
        choose("User playlist");
        ((EditText) dialog().findViewById(R.id.playlist_title)).setText("Road trip");
        button(DialogInterface.BUTTON_POSITIVE);
        options(all, "Amber Road");
        click(all, R.id.optionAddTo);
        choose("User playlist");
        // The second time, the dialog lists the new playlist, and choosing it then confirming adds
        // the song.
        choose("Road trip");
        button(DialogInterface.BUTTON_POSITIVE);
        // Index 0 of ALL_SONGS is Amber Road, since the list is in title order.
        int amber = repo.getSongModels(null, "ALL_SONGS").get(0).getSongId();
        assertEquals("|" + amber + "|,", repo.getSinglePlaylist("Road trip").getPlaylistBlob());

        options(all, "Blue Hour");
        click(all, R.id.optionBookmark);
        button(DialogInterface.BUTTON_POSITIVE);
        // Lets the shortcut request finish before isShortcut is checked.
        host.run();
        assertTrue(repo.isShortcut("Blue Hour"));

        options(all, "Cold River");
        click(all, R.id.optionModify);
        choose("Set as ringtone");
        button(DialogInterface.BUTTON_POSITIVE);
        // Reads the system default ringtone back and checks that it points at Cold River's media
        // row.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(all, RingtoneManager.TYPE_RINGTONE);
        Cursor row = all.getContentResolver().query(ringtone, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Cold River", row.getString(row.getColumnIndex(MediaStore.MediaColumns.TITLE)));
        assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC))); // still a song of the library
        row.close();
    }

    // ---- the screens, as the user drives them ----

    /** Plays a song of the list on top by a click on its row, until the player has played it to its end. */
    static void play(Android_Host host, Activity screen, String title) {
        // The row click starts the song; the first run() lets the service pick it up.
        row(list(screen), R.id.songListItemTitle, title).performClick();
        host.run();
        // Moves the main looper's clock 70 s ahead, which is past the end of a 65 s song, so
        // completion fires; the second run() handles the work completion posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        host.run();
    }

    static void back(Android_Host host) {
        // run() lets the screen below become the top one before the next step reads host.top().
        host.top().onBackPressed();
        host.run();
    }

    /** Opens the options of one song of the list (its duration corner). */
    static void options(Activity screen, String title) {
        // The tap goes to the duration corner inside the row, because a tap on the row itself
        // plays the song.
        row(list(screen), R.id.songListItemTitle, title).findViewById(R.id.durationOptionLayout).performClick();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idles after the click so that a dialog it opens is already showing when dialog() reads
        // it.
        idle();
    }

    static AlertDialog dialog() {
        // The latest dialog shown; the cast fails if that dialog is not a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the item of the dialog on screen that shows `text`. */
    static void choose(String text) {
        ListView items = dialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their toString(); a view is built for the matching position,
            // since performItemClick needs one.
            if (text.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        // Fails the test when no item of the dialog shows the text.
        throw new AssertionError("no item " + text);
    }

    static void button(int which) {
        // which is one of the DialogInterface.BUTTON_* constants, for example BUTTON_POSITIVE.
        dialog().getButton(which).performClick();
        idle();
    }

    static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recView);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The titles the song list of a screen shows, top to bottom. */
    static List<String> titles(Activity screen) {
        // Reads only the rows that are attached after a 1920 px layout, so a list taller than that
        // returns just its top part.
        return texts(list(screen), R.id.songListItemTitle);
    }

    /**
     * Gives repository models the same List<String> form as a screen, so the two can be compared
     * with assertEquals.
     */
    static List<String> titles(List<Model_Metadata> songs) {
        List<String> titles = new ArrayList<>();
        for (Model_Metadata song : songs) {
            titles.add(song.getSongTitle());
        }
        return titles;
    }

    /** The titles of the rows drawn as selected. */
    static List<String> selected(Activity screen) {
        RecyclerView list = list(screen);
        layout(list);
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts as selected when its selected_overlay view is VISIBLE.
            if (row.findViewById(R.id.selected_overlay).getVisibility() == View.VISIBLE) {
                selected.add(((TextView) row.findViewById(R.id.songListItemTitle)).getText().toString());
            }
        }
        return selected;
    }

    /** The row of a list whose text view `id` shows `text`. */
    static View row(RecyclerView list, int id, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            // Rows without that view are skipped; contentEquals compares the CharSequence
            // directly.
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every text the list shows, to make a missing title easy to
        // see.
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }

    static List<String> texts(RecyclerView list, int id) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            // A row without the view gives null, so positions stay aligned with the list's
            // children.
            texts.add(view == null ? null : view.getText().toString());
        }
        return texts;
    }

    static List<String> sorted(List<String> texts) {
        // Sorts a copy, leaving the caller's list as it was.
        List<String> sorted = new ArrayList<>(texts);
        Collections.sort(sorted);
        return sorted;
    }

    /** Lays a list out on a phone-sized screen, as the next frame would. */
    static void layout(View view) {
        // Idles first so pending adapter changes are applied; then an exact 1080 x 1920 measure
        // and layout attach the rows without waiting for a real frame.
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static void idle() {
        // Runs only the tasks that are due now; unlike idleFor in play(), it does not move the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
