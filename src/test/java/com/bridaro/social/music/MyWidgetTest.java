package com.bridaro.social.music;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three home-screen widgets, added (Robolectric's AppWidgetManager) while the app is open on App_Fixture's
 * four songs. Their buttons' PendingIntents broadcast to the receivers the manifest declares, which drive the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWidgetTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Android_Host host;
    private Services_Media_Controller service;
    private Song_Repo_Helper repo;

    @Before
    public void appIsOpen() throws Exception {
        // a fresh app process: the bus holds this app's widget receivers (made at its start), none of earlier tests
        App_Fixture.resetEventBus();
        // Only this process's receivers whose class name starts with MyWidgetIntentReceiver go
        // back on the emptied bus; without them the widgets' broadcasts would not reach their
        // receivers.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getBroadcastReceiver().getClass().getSimpleName().startsWith("MyWidgetIntentReceiver")) {
                EventBus.getDefault().register(receiver.getBroadcastReceiver());
            }
        }
        host = App_Fixture.registeredUser(music.getRoot());
        // the player starts on the queue's first song (not a shuffled one), so the widgets' songs are known
        new Song_Repo_Helper(app).updateStartupPlaySetting(1);
        host.launch();
        service = host.service(Services_Media_Controller.class);
        repo = new Song_Repo_Helper(app);
    }

    @After
    public void stopPlayer() {
        App_Fixture.stopPlayer(service);
    }

    @Test
    public void smallWidgetShowsTheSongItsButtonsPlay() {
        View widget = add(MyWidgetProviderSmall.class, R.layout.layout_widget_small);
        TextView title = (TextView) widget.findViewById(R.id.notificationPlay);
        // Before any press the widget already shows the queue's first song.
        assertEquals(firstQueued().getSongTitle(), title.getText().toString());

        press(widget, R.id.notificationNext);
        assertEquals(playing(), title.getText().toString());
        // This yellow marks a playing title; a paused one turns white, as the next press shows.
        assertEquals(Color.parseColor("#fce100"), title.getCurrentTextColor());

        press(widget, R.id.notificationPlay);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // The colour changes at once, while the pause only comes after the fade-out.
        assertTrue(pausedAfterFadeOut());
    }

    @Test
    public void mediumWidgetShowsTheSongAndItsTapOpensTheAppOnIt() {
        View widget = add(MyWidgetProviderMedium.class, R.layout.layout_widget_medium);
        assertEquals(firstQueued().getSongTitle(), text(widget, R.id.notificationTitle));
        assertEquals(firstQueued().getSongSubTitle(), text(widget, R.id.notificationSubTitle));
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(widget, R.id.notificationPlay));

        press(widget, R.id.notificationPrevious);
        assertEquals(playing(), text(widget, R.id.notificationTitle));
        assertEquals(R.drawable.ic_pause_yellow_36dp, icon(widget, R.id.notificationPlay));

        tapOpensTheAppOnTheWidgetsSong(widget);
    }

    @Test
    public void largeWidgetShowsTheSongAndItsTapOpensTheAppOnIt() {
        View widget = add(MyWidgetProviderLarge.class, R.layout.layout_widget_large);
        assertEquals(firstQueued().getSongTitle(), text(widget, R.id.notificationTitle));

        press(widget, R.id.notificationNext);
        assertEquals(playing(), text(widget, R.id.notificationTitle));
        assertEquals(R.drawable.ic_pause_yellow_36dp, icon(widget, R.id.notificationPlay));

        tapOpensTheAppOnTheWidgetsSong(widget);
    }

    @Test
    public void tapWithNothingQueuedOpensTheAppOnTheLibrary() {
        // The player is closed and the queue emptied, so the tap below finds no song at all.
        app.startService(new Intent(app, Services_Media_Controller.class).setAction("CLOSE"));
        host.run();
        repo.removeAllSongsFromQueue();
        // a receiver made for this broadcast, as the phone makes one: it knows no song yet
        new MyWidgetIntentReceiverLarge().onReceive(app, new Intent("com.bridaro.social.music.WIDGET.ACTIVITY2"));
        host.run();
        assertEquals(ActivityMain.class, host.top().getClass());
        // Opening on an empty queue fills it again with all four songs.
        assertEquals(4, repo.getQueuedSongIdList().size());
    }

    /**
     * paused from the widget, then a tap on it: the open home screen comes back (not a second one on it); closed with the
     * notification's CLOSE, played from the widget and moved on, a tap opens the home screen on the widget's song, and next
     * goes on from it
     */
    private void tapOpensTheAppOnTheWidgetsSong(View widget) {
        // Read before the pause, while the widget still shows the playing song.
        String song = text(widget, R.id.notificationTitle);
        press(widget, R.id.notificationPlay);
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(widget, R.id.notificationPlay));
        assertTrue(pausedAfterFadeOut());
        ActivityMain before = (ActivityMain) host.top();

        press(widget, R.id.notificationContent);
        assertEquals(before, host.top());

        app.startService(new Intent(app, Services_Media_Controller.class).setAction("CLOSE"));
        host.run();
        press(widget, R.id.notificationPlay);
        // the player the widget plays on (a new one, should CLOSE have stopped the old)
        service = host.service(Services_Media_Controller.class);
        // a new player need not start on the widget's last song: the widget moves it on
        press(widget, R.id.notificationPrevious);
        // Read again, since previous has moved the widget to another song.
        song = text(widget, R.id.notificationTitle);
        press(widget, R.id.notificationContent);
        List<String> queue = homeScreenShows(song);
        // Not the queue's first entry, so the home screen opening on the queue's start would fail
        // here.
        assertNotEquals(0, queue.indexOf(song));
        assertEquals(R.drawable.ic_pause_yellow_36dp, icon(widget, R.id.notificationPlay));

        press(widget, R.id.notificationNext);
        // Next wraps round the queue: with four songs, from index 3 it goes to (3 + 1) % 4 = 0.
        homeScreenShows(queue.get((queue.indexOf(song) + 1) % queue.size()));
    }

    /** the home screen's page, end time and pause button are the song's, which plays; answers the pages' titles */
    private List<String> homeScreenShows(String song) {
        ActivityMain main = (ActivityMain) host.top();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The adapter's own title list, in page order, so page index and title index match.
        List<String> titles = ((CustomPageAdapter) pager.getAdapter()).songTitleList;
        assertEquals(song, titles.get(pager.getCurrentItem()));
        assertEquals(Home_Screen.LENGTH.get(song), ((TextView) main.findViewById(R.id.endPosition)).getText().toString());
        // The play button is hidden while a song plays.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.play).getVisibility());
        assertEquals(song, playing());
        return titles;
    }

    private View add(Class<? extends AppWidgetProvider> provider, int layout) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(provider, layout);
        // Runs the provider's first update, so the view read below already shows a song.
        host.run();
        return widgets.getViewFor(id);
    }

    /** a tap on a widget's view sends its PendingIntent; the home screen's pages settle (600 ms) */
    private void press(View widget, int view) {
        // The click sends the view's PendingIntent; the first run delivers the broadcast.
        widget.findViewById(view).performClick();
        host.run();
        // Lets the pages' 600 ms settle pass; the second run then handles what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        host.run();
    }

    private Model_Metadata firstQueued() {
        return repo.getSingleSongEntity(repo.getQueuedSongIdList().get(0));
    }

    private MediaPlayer player() {
        // Read by field name, so renaming mediaPlayer in the service breaks every test here.
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    /** the title of the song the player plays */
    private String playing() {
        // Gives null when the player's data source matches no song in the library.
        assertTrue("player started", player().isPlaying());
        for (Model_Metadata song : repo.getSongModels(null, "ALL_SONGS")) {
            // The shadow keeps a DataSource, not a path, so each song's path is turned into one
            // before comparing.
            if (DataSource.toDataSource(song.getSongPath()).equals(shadowOf(player()).getDataSource())) {
                return song.getSongTitle();
            }
        }
        return null;
    }

    /** the player pauses at the end of its fade-out, on a timer of its own */
    private boolean pausedAfterFadeOut() {
        // Real time, not the looper: the fade runs on its own timer. At most 400 × 50 ms = 20 s
        // before giving up.
        for (int i = 0; i < 400 && player().isPlaying(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return !player().isPlaying();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int icon(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
