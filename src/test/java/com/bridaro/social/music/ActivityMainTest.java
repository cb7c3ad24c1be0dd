/*
 * Robolectric tests of the home screen. Before each test, Home_Screen.launch registers
 * App_Fixture's user with four songs, starts ActivityMain through the host, and keeps the
 * activity, its player service, the pager and the pager's adapter in fields. Each test then acts
 * as a user would, through clicks, fake drags, direct ItemTouchHelper callbacks, dialog buttons
 * and drawer entries. It checks the pager, the service's MediaPlayer, Song_Repo_Helper and the
 * database paths read through App_Fixture. Clicks post delayed work, so the helpers advance the
 * paused main looper (looper, idle, frames), while waitFor and the seek loop sleep in real time
 * for the player's own fades.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home screen bound to the player, started from the launcher on App_Fixture's four songs. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest extends Home_Screen {

    /**
     * The queue starts on page 0; play and then next must move the pager and the player together
     * to index 1.
     */
    @Test
    public void playThenNextPlaysTheQueuesNextSong() {
        // There is one pager page per queued id, and the label counts them: App_Fixture's four
        // songs read "4 tracks on queue".
        assertEquals(repo().getQueuedSongIdList().size(), pages.getCount());
        assertEquals("4 tracks on queue", text(R.id.songsCount));
        String first = page();

        click(R.id.play);
        assertEquals(first, playing());
        assertEquals(LENGTH.get(first), text(R.id.endPosition));
        // While a song plays, the play button is hidden but keeps its place in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.play).getVisibility());

        click(R.id.next);
        // assertPlayingPage also checks that the end label shows that song's length from LENGTH.
        assertPlayingPage(1);
    }

    @Test
    public void previousAndNextWrapAroundTheQueueAndSwipingThePagerChangesTheSong() {
        click(R.id.play);
        // Previous from page 0 wraps to the last index, 3, of the four-song queue, and next from 3
        // wraps back to 0.
        click(R.id.previous);
        assertPlayingPage(3);
        click(R.id.next);
        assertPlayingPage(0);

        // A drag to the left of 70% of the pager's width goes past half a page, so on release the
        // pager settles on the next page; idle(600) lets the settling and the song change run.
        pager.beginFakeDrag();
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        idle(600);
        assertPlayingPage(1);
        // Previous from page 1 steps back to 0 without wrapping.
        click(R.id.previous);
        assertPlayingPage(0);
    }

    @Test
    public void seekBarMovesThePlayerAndPauseStopsIt() {
        click(R.id.play);
        SeekBar bar = (SeekBar) main.findViewById(R.id.progressBar);
        assertEquals(player().getDuration(), bar.getMax());
        // 20000 ms is 20 s, inside every song: the shortest, Cold River, is 00:35.
        bar.setProgress(20000);
        // This ends the touch as a lifted finger would, by calling the bar's listener directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        looper(10);
        // The player is checked within 100 ms of the requested position.
        assertEquals(20000, player().getCurrentPosition(), 100);
        // the player reports its position every second
        for (int i = 0; i < 400 && !text(R.id.currentPosition).equals("00:20"); i++) {
            // At most 400 passes of 50 ms give the label up to 20 s of real time, and each pass
            // runs the looper tasks that have come due.
            sleep(50);
            looper(0);
        }
        assertEquals("00:20", text(R.id.currentPosition));

        // Pause brings play back at once, but the player stops only after its fade, so waitFor
        // polls for it.
        click(R.id.pause);
        assertEquals(View.VISIBLE, main.findViewById(R.id.play).getVisibility());
        assertTrue(waitFor(false));
    }

    @Test
    public void searchFiltersTheSongsAndTheChosenOnePlays() {
        click(R.id.optionSearch);
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchLayout).getVisibility());

        ((EditText) main.findViewById(R.id.searchText)).setText("R");
        assertEquals(Arrays.asList("Amber Road", "Blue Hour", "Cold River"), rows(R.id.searchListView));

        // Row 2 of that filtered list is Cold River; choosing it plays it, turns the pager to it
        // and hides the search panel.
        row(R.id.searchListView, 2).performClick();
        idle(10);
        assertEquals("Cold River", playing());
        assertEquals("Cold River", page());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.searchLayout).getVisibility());
    }

    @Test
    public void draggingInTheQueueDrawerReordersTheQueue() {
        click(R.id.queueHandle);
        List<String> before = rows(R.id.rightDrawerRecView);
        String playingBefore = page();

        RecyclerView queue = (RecyclerView) main.findViewById(R.id.rightDrawerRecView);
        // The touch helper's callback is called directly, moving row 0 to position 2, instead of
        // simulating a drag gesture.
        touchCallback().onMove(queue, queue.findViewHolderForAdapterPosition(0), queue.findViewHolderForAdapterPosition(2));
        idle(300);

        // Moving row 0 to position 2 shifts rows 1 and 2 up, so [a, b, c, d] becomes [b, c, a, d].
        List<String> moved = Arrays.asList(before.get(1), before.get(2), before.get(0), before.get(3));
        assertEquals(moved, rows(R.id.rightDrawerRecView));
        assertEquals(moved, pages.songTitleList);
        // The pager stays on the song it showed even though that song's index changed, for example
        // a moving from 0 to 2.
        assertEquals(playingBefore, page());
        // the player goes on in the new order; Song_Repo_Helper keeps which songs are queued (no order column)
        click(R.id.next);
        // Next plays whatever follows the current song in the new order, wrapping from index 3 to
        // 0.
        assertEquals(moved.get((moved.indexOf(playingBefore) + 1) % 4), playing());
        assertEquals(Arrays.asList(0, 1, 2, 3), repo().getQueuedSongIdList());
    }

    @Test
    public void queueDrawerSwipeRemovesAddToQueueSearchAddsAndClearRefills() {
        click(R.id.queueHandle);
        RecyclerView queue = (RecyclerView) main.findViewById(R.id.rightDrawerRecView);
        // The title of row 1 is kept so that the same song can be searched for and added again.
        String removed = rows(R.id.rightDrawerRecView).get(1);

        // A swipe towards END on row 1 takes that song off the stored queue, the drawer and the
        // pager, and the count label follows.
        touchCallback().onSwiped(queue.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        idle(300);
        assertFalse(queuedTitles().contains(removed));
        assertFalse(rows(R.id.rightDrawerRecView).contains(removed));
        assertEquals(3, pages.getCount());
        assertEquals("3 tracks on queue", text(R.id.songsCount));

        // addToQueue opens the search panel; a full title matches only its own song among the
        // four, so that song is row 0.
        click(R.id.addToQueue);
        ((EditText) main.findViewById(R.id.searchText)).setText(removed);
        row(R.id.searchListView, 0).performClick();
        idle(10);
        assertTrue(queuedTitles().contains(removed));
        assertEquals(4, pages.getCount());

        // A swipe towards START removes a song as well, leaving three ids.
        touchCallback().onSwiped(queue.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        idle(300);
        assertEquals(3, repo().getQueuedSongIdList().size());
        // Clear asks for confirmation; once confirmed, all four songs are back, listed Amber Road
        // to Dawn Song, and the first one plays.
        click(R.id.clearQueue);
        press(AlertDialog.BUTTON_POSITIVE);
        idle(10);
        assertEquals(4, repo().getQueuedSongIdList().size());
        assertEquals(Arrays.asList("Amber Road", "Blue Hour", "Cold River", "Dawn Song"), rows(R.id.rightDrawerRecView));
        assertEquals("Amber Road", playing());
    }

    @Test
    public void queueSavedAsPlaylistReadsBackAndPlaysFromItsShortcut() {
        click(R.id.queueHandle);
        RecyclerView queue = (RecyclerView) main.findViewById(R.id.rightDrawerRecView);
        // One song is swiped off first, so the saved three-id queue can be told apart later from
        // the four-song queue that clear restores.
        touchCallback().onSwiped(queue.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        idle(300);
        ArrayList<Integer> queued = repo().getQueuedSongIdList();

        // An empty name is refused with a snack bar, and nothing is saved.
        savePlaylist("");
        assertEquals("Playlist title invalid", snackBar());
        savePlaylist("Evening");
        // Saving creates a single playlist and a shortcut under "CATEGORY" and "USER" whose ids
        // equal the queue's; the grid's title changes from empty to "Shortcuts".
        assertEquals(Collections.singletonList("Evening"), repo().getPlaylistNames());
        assertEquals(queued, repo().getShortcutSongIds("Evening", "CATEGORY", "USER"));
        assertEquals(Collections.singletonList("Evening"), rows(R.id.shortcutsGrid, R.id.shortcutText));
        assertEquals("Shortcuts", text(R.id.titleShortcutsView));
        // A name that is already taken is refused too, and there is still one playlist.
        savePlaylist("Evening");
        assertEquals("Playlist title invalid", snackBar());
        assertEquals(1, repo().getPlaylists().size());

        click(R.id.clearQueue);
        press(AlertDialog.BUTTON_POSITIVE);
        idle(10);
        assertEquals(4, repo().getQueuedSongIdList().size());
        // Tapping the shortcut replaces the four-song queue with its three saved ids, and the
        // pager shrinks to match.
        row(R.id.shortcutsGrid, 0).performClick();
        idle(10);
        assertEquals(queued, repo().getQueuedSongIdList());
        assertEquals(3, pages.getCount());

        // A long click asks to delete the shortcut; confirming empties the grid, and its title
        // reads "Shortcuts empty".
        row(R.id.shortcutsGrid, 0).performLongClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, repo().getShortcuts().size());
        assertEquals("Shortcuts empty", text(R.id.titleShortcutsView));
    }

    @Test
    public void eachLeftDrawerEntryOpensItsScreen() {
        Song_Repo_Helper repo = repo();
        // A favourite, a play count and a user playlist are created first, so that entries which
        // refuse to open when empty, as in the next test, open here.
        repo.setFavourite(0);
        repo.incrementPlayCountAndUpdateTime(1);
        Model_Playlist playlist = new Model_Playlist();
        playlist.setPlaylistName("Road trip");
        repo.insertNewPlaylist(playlist);
        // Keys are "group/entry", or a top-level entry with no slash; values are the opened
        // activity's simple class name and its intent action, which string concatenation prints as
        // "null" when it is absent.
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("All songs", "Activity_Songs_List_Allsongs ALL_SONGS");
        screens.put("Categories/Albums", "Activity_AlbumsGrid null");
        screens.put("Categories/Artists", "Activity_ArtistsGrid null");
        screens.put("Categories/Composers", "Activity_ComposersGrid null");
        screens.put("Categories/Genres", "Activity_GenresGrid null");
        screens.put("Categories/Years", "Activity_YearsGrid null");
        screens.put("Categories/Folders", "Activity_FoldersGrid null");
        screens.put("Playlists/User playlists", "Activity_UserGrid null");
        screens.put("Playlists/Mood playlists", "Activity_MoodGrid null");
        screens.put("Playlists/Theme playlists", "Activity_EventGrid null");
        screens.put("Playlists/Queue", "Activity_Songs_List_Allsongs QUEUE");
        screens.put("Preferences/Favorites", "Activity_Songs_List_Allsongs FAVORITE");
        screens.put("Preferences/Top 20", "Activity_Songs_List_Allsongs Top 20");
        screens.put("Preferences/Frequently listened", "Activity_Songs_List_Frequents FREQUENTS");
        screens.put("Preferences/Recently listened", "Activity_Songs_List_Allsongs Recently listened");
        screens.put("Preferences/Recently added", "Activity_Songs_List_Allsongs Recently added");
        screens.put("Player settings", "Activity_Settings null");

        for (Map.Entry<String, String> screen : screens.entrySet()) {
            String[] names = screen.getKey().split("/");
            Activity opened = App_Fixture.drawer(host, names[0], names.length > 1 ? names[1] : null);
            // The key is the failure message, so a report names the entry that opened the wrong
            // screen.
            assertEquals(screen.getKey(), screen.getValue(), opened.getClass().getSimpleName() + " " + opened.getIntent().getAction());
            // The opened screen is finished and the host run, so the next entry is opened from the
            // home screen again.
            opened.finish();
            host.run();
        }
    }

    @Test
    public void leftDrawerEntriesWithNothingToShowSaySo() {
        // assertSame shows the home screen is still on top: the entry opened nothing and only
        // showed a snack bar.
        assertSame(main, App_Fixture.drawer(host, "Playlists", "User playlists"));
        assertEquals("Playlists empty", snackBar());
        assertSame(main, App_Fixture.drawer(host, "Preferences", "Favorites"));
        assertEquals("Favorites empty", snackBar());
        assertSame(main, App_Fixture.drawer(host, "Preferences", "Frequently listened"));
        assertEquals("No frequently listened tracks", snackBar());

        // every song blacklisted while the home screen is open (as the songs list does it)
        for (int id : repo().getMultipleSongIdList()) {
            repo().addToBin(id);
        }
        // With every song in the bin, All songs reports an empty library instead of opening.
        assertSame(main, App_Fixture.drawer(host, "All songs", null));
        assertEquals("Library empty", snackBar());
    }

    @Test
    public void songOptionsMarkFavouriteAddToPlaylistsSetMoodAndCut() {
        String song = page();
        int id = pages.songIds.get(pager.getCurrentItem());
        // The pager keeps neighbouring pages as children in no set order, so the current page's
        // album art is found by matching its title.
        View art = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (song.equals(((TextView) pager.getChildAt(i).findViewById(R.id.songTitle)).getText().toString())) {
                art = pager.getChildAt(i).findViewById(R.id.pagerAlbumArt);
            }
        }
        art.performClick();
        idle(10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.statusText).getVisibility());
        // Tapping the art shows the options and the status text; "1 of 4" is what it reads here.
        assertEquals("1 of 4", text(R.id.statusText));

        // Favourite toggles: a first click marks the song, and a second clears it.
        click(R.id.homeOptionFavorite);
        assertTrue(repo().isFavorite(id));
        click(R.id.homeOptionFavorite);
        assertFalse(repo().isFavorite(id));

        // The first add, with no playlist yet, asks for a name; OK creates "Mine" with an empty
        // blob.
        click(R.id.homeOptionAddTo);
        ((EditText) dialog().findViewById(R.id.playlist_title)).setText("Mine");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", repo().getSinglePlaylist("Mine").getPlaylistBlob());
        click(R.id.homeOptionAddTo);
        choose(0);
        press(AlertDialog.BUTTON_POSITIVE);
        // The second add lists the playlists; choosing item 0, Mine, stores the id wrapped as
        // "|id|," so that id 2 gives "|2|,".
        assertEquals("|" + id + "|,", repo().getSinglePlaylist("Mine").getPlaylistBlob());

        // Mood item 5 is stored as "CALM" and event item 2 as "DRIVE" on the song itself.
        click(R.id.playlist_mood_button);
        choose(5);
        press(AlertDialog.BUTTON_POSITIVE);
        click(R.id.playlist_event_button);
        choose(2);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("CALM", repo().getSingleSongEntity(id).getMood());
        assertEquals("DRIVE", repo().getSingleSongEntity(id).getEvent());

        // Cut starts Activity_Song_Details with the action "SHARED", read from the application's
        // started-activity queue.
        main.findViewById(R.id.optionCut).performClick();
        Intent cut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_Song_Details.class.getName(), cut.getComponent().getClassName());
        assertEquals("SHARED", cut.getAction());
    }

    @Test
    public void optionsShownByAnimationStayDrawnAndTappableUntilClosed() {
        int id = pages.songIds.get(pager.getCurrentItem());
        // tap sends real touch events through the window, so the views' own touch routing decides
        // what is hit.
        tap(pager); // the album art opens the song's options
        for (int option : new int[]{R.id.homeOptionFavorite, R.id.playlist_queue_button, R.id.homeOptionAddTo, R.id.optionCut}) {
            // Each option's fade-in has ended and fills after, so it stays drawn at full alpha and
            // can still be tapped.
            assertEquals(1f, heldAlpha(main.findViewById(option)), 0f);
        }
        tap(main.findViewById(R.id.homeOptionFavorite));
        assertTrue(repo().isFavorite(id));
        tap(pager);
        // A second tap on the art closes the options, and their held fade ends at alpha 0.
        assertEquals(0f, heldAlpha(main.findViewById(R.id.homeOptionFavorite)), 0f);

        // The same held-fade rule is checked on the albums grid: a long click on the Evening cell
        // fades viewSelected in, and CLEAR ALL in its dialog fades it out.
        Activity grid = App_Fixture.drawer(host, "Categories", "Albums");
        Activity_GridsTest.cell(grid, "Evening").performLongClick();
        host.run();
        frames(300);
        assertEquals(1f, heldAlpha(grid.findViewById(R.id.viewSelected)), 0f);
        tap(grid.findViewById(R.id.viewSelected));
        Activity_GridsTest.button(host, "CLEAR ALL"); // of its SELECTED ALBUMS dialog
        frames(300);
        assertEquals(0f, heldAlpha(grid.findViewById(R.id.viewSelected)), 0f);
    }

    @Test
    public void queueButtonTakesThePlayingSongOffTheQueueAndPlaysTheNext() {
        click(R.id.play);
        String song = page();
        List<String> order = new ArrayList<>(pages.songTitleList);

        // The queue button removes the playing song and plays the one after it in the old order,
        // wrapping from the last to the first.
        click(R.id.playlist_queue_button);
        assertFalse(queuedTitles().contains(song));
        assertEquals(3, pages.getCount());
        assertEquals(order.get((order.indexOf(song) + 1) % 4), playing());
    }

    @Test
    public void availabilityMenuSwitchesBetweenDoNotDisturbAndOnline() {
        click(R.id.setAvailability);
        // Each choice is written both to the local profile and to
        // all_users/local-user/availability, and sets which indicator is visible.
        App_Fixture.pick(host, "Do not disturb");
        assertEquals("DO_NOT_DISTURB", repo().getSocialPublicProfile().getAvailability());
        assertEquals("DO_NOT_DISTURB", App_Fixture.read("all_users/local-user/availability").getValue());
        assertEquals(View.VISIBLE, main.findViewById(R.id.doNotDisturb).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.online).getVisibility());

        click(R.id.setAvailability);
        App_Fixture.pick(host, "Online");
        assertEquals("ONLINE", repo().getSocialPublicProfile().getAvailability());
        assertEquals("ONLINE", App_Fixture.read("all_users/local-user/availability").getValue());
        assertEquals(View.VISIBLE, main.findViewById(R.id.online).getVisibility());
    }

    @Test
    public void lockScreenShowsThePlayingSongAndItsButtonsDriveThePlayer() {
        // With the lock-screen preference at 0, a screen-off broadcast while a song plays brings
        // ActivityMain forward showing lock_layout and the song's title.
        repo().updateLockScreenPreferenceSetting(0);
        click(R.id.play);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        looper(10);
        // the player brings the home screen to the front
        assertEquals(ActivityMain.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lock_layout).getVisibility());
        assertEquals(page(), text(R.id.notificationTitle));

        // The lock layout's next button turns the pager to index 1, and the player and the title
        // follow; its play button then pauses the song that was playing.
        main.findViewById(R.id.notificationNext).performClick();
        looper(600);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(page(), playing());
        assertEquals(page(), text(R.id.notificationTitle));
        main.findViewById(R.id.notificationPlay).performClick();
        assertTrue(waitFor(false));
    }

    @Test
    public void shuffleAndVolumeOptions() {
        // Shuffle keeps all four songs, rebuilds the drawer and the pager in the same new order,
        // returns to page 0 and plays it.
        click(R.id.optionShuffle);
        assertEquals(4, pages.getCount());
        assertEquals(pages.songTitleList, rows(R.id.rightDrawerRecView));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(page(), playing());

        // The volume dialog's bar spans the music stream's range; moving it to 3 sets the stream
        // volume and the label to 3.
        click(R.id.optionVolume);
        SeekBar volume = (SeekBar) dialog().findViewById(R.id.dialogSeekBar);
        AudioManager audio = (AudioManager) main.getSystemService(AudioManager.class);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("3", ((TextView) dialog().findViewById(R.id.dialogText)).getText().toString());
    }

    @Test
    public void musicHoursCountWhilePlayingAndStopOnPause() {
        click(R.id.libraryHandle);
        frames(500); // the drawer slides open as it is drawn
        // the phone shows the screen's window; Robolectric leaves it GONE, and a stopwatch ticks only when seen
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        click(R.id.play);
        // looper moves the fake clock: 5 s of playing read 00 : 00 : 05, 5 s paused add nothing,
        // and 3 s more give 8.
        looper(5000);
        assertEquals("00 : 00 : 05", text(R.id.drawer_music_hour));
        click(R.id.pause);
        looper(5000);
        assertEquals("00 : 00 : 05", text(R.id.drawer_music_hour));
        click(R.id.play);
        looper(3000);
        assertEquals("00 : 00 : 08", text(R.id.drawer_music_hour));
    }

    // ---------------------------------------------------------------------------------------------

    /** a finger's tap at the view's centre, handed down by the window as the phone does; then the frames of its fades */
    private void tap(View view) {
        View screen = view.getRootView();
        // The whole window is laid out first, so the view's position and size are real.
        App_Fixture.layout(screen);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a view at (100, 200) sized 80 by 40 is tapped at (140,
        // 220).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, well below the default long-press timeout, so
        // they count as a tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // idle runs the click's work, and frames draws the fades that it starts.
        idle(10);
        frames(300);
    }

    /** the alpha a view is drawn at by the animation it holds after that has ended */
    private float heldAlpha(View view) {
        Animation held = view.getAnimation();
        // Only an ended animation with fillAfter keeps applying its last frame; any other would
        // not describe how the view is drawn now.
        assertTrue("holds its animation", held != null && held.hasEnded() && held.getFillAfter());
        Transformation end = new Transformation();
        // Asked for any time after its end, an ended animation gives its final values.
        held.getTransformation(AnimationUtils.currentAnimationTimeMillis(), end);
        return end.getAlpha();
    }

    private ItemTouchHelper.Callback touchCallback() {
        // Reads main's private field touchHelper and then the helper's field mCallback; both names
        // must match the fields as declared.
        ItemTouchHelper helper = ReflectionHelpers.getField(main, "touchHelper");
        return ReflectionHelpers.getField(helper, "mCallback");
    }

    private void savePlaylist(String name) {
        // An empty or already used name ends in a snack bar instead of a saved playlist.
        click(R.id.saveShortcutQueue);
        ((EditText) dialog().findViewById(R.id.playlist_title)).setText(name);
        press(AlertDialog.BUTTON_POSITIVE);
    }
}

/**
 * ActivityMain started from the launcher (App_Fixture's registered user and songs), bound to the player,
 * and what its tests do on it; shared by ActivityMainTest and Services_Media_ControllerTest.
 */
@Config(qualifiers = "w360dp-h760dp") // a phone's screen: the shortcuts grid has room below the player
abstract class Home_Screen {

    /** App_Fixture's songs and the lengths the screen shows for them */
    static final Map<String, String> LENGTH = new HashMap<>();

    static {
        // Written mm:ss, as the end-position label shows them: a song of 40 s reads 00:40.
        LENGTH.put("Amber Road", "00:40");
        LENGTH.put("Blue Hour", "00:50");
        LENGTH.put("Cold River", "00:35");
        LENGTH.put("Dawn Song", "00:45");
    }

    /**
     * A new folder for each test, handed to addSongs and to the host as the phone's music.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Set by launch before each test and used by all the helpers below.
     */
    Android_Host host;
    ActivityMain main;
    Services_Media_Controller service;
    ViewPager pager;
    CustomPageAdapter pages;

    /** songs the phone has besides App_Fixture's */
    void addSongs(File music) throws Exception {
    }

    @Before
    public void launch() throws Exception {
        // The event bus is reset and the extra songs are written before the host is built from the
        // folder, so the launch finds them.
        App_Fixture.resetEventBus();
        addSongs(music.getRoot());
        host = App_Fixture.registeredUser(music.getRoot());
        main = (ActivityMain) host.launch();
        service = host.service(Services_Media_Controller.class);
        pager = (ViewPager) main.findViewById(R.id.viewpager);
        pages = (CustomPageAdapter) pager.getAdapter();
    }

    @After
    public void stopPlayer() {
        // Runs after every test, whether it passed or failed.
        App_Fixture.stopPlayer(service);
    }

    Song_Repo_Helper repo() {
        // A new helper on each call, so every read sees what is stored at that moment.
        return new Song_Repo_Helper(RuntimeEnvironment.getApplication());
    }

    MediaPlayer player() {
        // The service's private player, read by reflection; the name must match its field.
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    /** the title of the song the player holds, while it plays */
    String playing() {
        // Fails unless the player is playing, then compares the shadow player's data source with
        // each song's path; null when none matches.
        assertTrue("player started", player().isPlaying());
        for (Model_Metadata song : repo().getSongModels(null, "ALL_SONGS")) {
            if (DataSource.toDataSource(song.getSongPath()).equals(shadowOf(player()).getDataSource())) {
                return song.getSongTitle();
            }
        }
        return null;
    }

    /** the title on the pager's current page */
    String page() {
        return pages.songTitleList.get(pager.getCurrentItem());
    }

    void assertPlayingPage(int index) {
        // Checks that the pager is at the given index, the player is on that page's song, and the
        // end label shows its length.
        assertEquals(index, pager.getCurrentItem());
        assertEquals(page(), playing());
        assertEquals(LENGTH.get(page()), text(R.id.endPosition));
    }

    List<String> queuedTitles() {
        List<String> titles = new ArrayList<>();
        for (Model_Metadata song : repo().getSongModels(null, "QUEUE")) {
            titles.add(song.getSongTitle());
        }
        return titles;
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** a click, then what the app asked for and its delayed work (flash animations, pager swipes) */
    void click(int id) {
        main.findViewById(id).performClick();
        idle(600);
    }

    void idle(int millis) {
        // The host runs before and after the looper advances, so work posted by either step is
        // handled.
        host.run();
        looper(millis);
        host.run();
    }

    /** the frames the phone draws meanwhile: animations run by drawing (a drawer sliding open) go on */
    void frames(int millis) {
        // The top window is drawn into an offscreen bitmap every 16 ms of fake time, about 60
        // frames a second: 300 ms gives 19 draws and 500 ms gives 32.
        View screen = host.top().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int time = 0; time < millis; time += 16) {
            looper(16);
            screen.draw(canvas);
        }
    }

    void looper(int millis) {
        // Advances Robolectric's paused main looper by the given time, running every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** waits (the player fades in and out on timers of its own) until the player plays or not */
    boolean waitFor(boolean playing) {
        // Up to 400 sleeps of 50 ms, 20 s of real time; the result tells whether the state was
        // reached.
        for (int i = 0; i < 400 && player().isPlaying() != playing; i++) {
            sleep(50);
        }
        return player().isPlaying() == playing;
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    View row(int list, int position) {
        RecyclerView view = (RecyclerView) main.findViewById(list);
        // Scrolling first lets a row that is off screen get a holder.
        view.scrollToPosition(position);
        // the layout pass the next frame would make
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        // The holder exists only for a position that the layout above has bound.
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    List<String> rows(int list) {
        return rows(list, R.id.rightDrawerTitle);
    }

    List<String> rows(int list, int title) {
        // Pending adapter updates land first; each row is then scrolled to and laid out, so lists
        // longer than the screen are read in full.
        looper(20);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) main.findViewById(list)).getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(title)).getText().toString());
        }
        return titles;
    }

    AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, so a dialog that is already closed fails here.
        assertTrue(latest.isShowing());
        return (AlertDialog) latest;
    }

    void press(int button) {
        // The button is clicked, then idle(10) runs what it posted.
        dialog().getButton(button).performClick();
        idle(10);
    }

    void choose(int item) {
        ListView items = dialog().getListView();
        // The item's index serves as both its position and its id.
        items.performItemClick(items.getChildAt(item), item, item);
    }

    /** the message of the snack bar shown last */
    String snackBar() {
        // The whole window tree is searched depth first; the last match is returned, and the test
        // fails if there is none.
        looper(10);
        List<TextView> found = new ArrayList<>();
        find(main.getWindow().getDecorView(), R.id.snackbar_text, found);
        if (found.isEmpty()) {
            fail("no snack bar");
        }
        return found.get(found.size() - 1).getText().toString();
    }

    static void find(View view, int id, List<TextView> found) {
        // Every view with the id is collected, the view itself before its children.
        if (view.getId() == id) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
