/*
 * Robolectric tests of the first run, with native graphics so that pictures are really encoded and
 * decoded. Before each test the database is cleared and the four songs are written, so the host's
 * launch lands on Activity_Enter_Information. pickAndCropPicture answers the picture chooser with
 * a 300x200 PNG from a temporary gallery and confirms the crop, and proceedAs types a name and
 * presses done. The tests check the refusals in order (picture, empty name, digits), that the name
 * is stored only after the library loads, the route to ActivityMain with SHOW_INTRO and on to
 * Activity_Onboarding, and a second launch.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run: picture, name, library loading, introduction; and the introduction screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity_Enter_InformationTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    private Android_Host host;
    private Activity screen;
    private Song_Repo_Helper repo;

    /** A new user: the launcher routes the first start to Activity_Enter_Information. */
    @Before
    public void firstStart() throws Exception {
        // The database is cleared and the songs are written before the host is built, so the
        // launch counts as a first start.
        App_Fixture.clearDatabase();
        App_Fixture.writeSongs(music.getRoot());
        host = new Android_Host(music.getRoot());
        screen = host.launch();
        repo = new Song_Repo_Helper(RuntimeEnvironment.getApplication());
        assertEquals(Activity_Enter_Information.class, screen.getClass());
    }

    @Test
    public void firstRunTakesPictureAndNameThenIntroducesTheLoadedSongs() throws Exception {
        pickAndCropPicture();
        host.run();

        // the 300x200 picture cut to a square, saved, shown; the library loaded meanwhile
        File saved = new File(screen.getString(R.string.userDisplayPicture) + repo.getSocialPublicProfile().getUserPicture() + ".jpg");
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // 300 by 200 cut to a square on its shorter side gives 200 by 200.
        assertEquals(200, picture.getWidth());
        assertEquals(200, picture.getHeight());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.setProfilePicture).getVisibility());
        assertEquals("CLICK PROCEED", text(R.id.loadingText));

        ActivityMain main = (ActivityMain) proceedAs("Tess Ray");

        // The home screen is started with SHOW_INTRO, and the name reaches the local profile, the
        // remote user and the drawer.
        assertEquals("SHOW_INTRO", main.getIntent().getAction());
        assertEquals("Tess Ray", repo.getSocialPublicProfile().getUserName());
        assertEquals("Tess Ray", App_Fixture.read("all_users/local-user/userName").getValue());
        assertEquals("Tess Ray", ((TextView) main.findViewById(R.id.drawer_profile_name)).getText().toString());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(4, repo.getSongModels(null, "QUEUE").size());

        // Four seconds later the introduction opens over the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Activity_Onboarding.class, host.run().getClass());
    }

    @Test
    public void doneIsRefusedWithoutPictureOrWithABadNameAndWaitsForTheLibrary() throws Exception {
        // With no picture set, the picture is asked for before anything else is checked.
        screen.findViewById(R.id.done).performClick();
        assertEquals("Set profile picture to proceed", snackbar());

        // the picture is set, and the phone has not started the library's loading yet
        pickAndCropPicture();
        host.idle();

        screen.findViewById(R.id.done).performClick();
        assertEquals("Enter your profile name", snackbar());

        type("Tess 2");
        screen.findViewById(R.id.done).performClick();
        // A digit in the name is refused, as are special characters.
        assertEquals("Name should not contain any numbers or special characters", snackbar());

        type("Tess");
        screen.findViewById(R.id.done).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loadingText).getVisibility());
        // The name is stored neither locally nor remotely while the library is still loading.
        assertNull(repo.getSocialPublicProfile().getUserName());
        assertNull(App_Fixture.read("all_users/local-user/userName").getValue());

        // Once the loading finishes, the spinner goes away and the text asks for proceed.
        host.run();
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals("CLICK PROCEED", text(R.id.loadingText));
    }

    @Test
    public void secondStartGoesStraightToTheHomeScreenWithTheSameUserAndSongs() throws Exception {
        pickAndCropPicture();
        host.run();
        proceedAs("Ada");
        String picture = repo.getSocialPublicProfile().getUserPicture();

        // A second launch skips the first-run screen, keeping the user id, the picture and the
        // four-song queue.
        ActivityMain main = (ActivityMain) host.launch();

        assertEquals("Ada", ((TextView) main.findViewById(R.id.drawer_profile_name)).getText().toString());
        assertEquals("local-user", repo.getSocialPublicProfile().getUserId());
        assertEquals(picture, repo.getSocialPublicProfile().getUserPicture());
        assertEquals(4, repo.getSongModels(null, "QUEUE").size());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** ActivityMain started with SHOW_INTRO opens the introduction after 4 s; a tap leads back. */
    @Test
    public void introductionOpensFromTheHomeScreenAndClosesBackToIt() throws Exception {
        // The name and picture are set directly so that ActivityMain can be started without the
        // first-run screens.
        repo.updateLocalUserName(App_Fixture.USER);
        repo.updateLocalPicture("20260101000000");
        ActivityMain main = (ActivityMain) host.start(new Intent(screen, ActivityMain.class).setAction("SHOW_INTRO"));

        // After 3 s the home screen is still on top; the introduction comes once the fourth second
        // has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(main, host.run());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity intro = host.run();
        assertEquals(Activity_Onboarding.class, intro.getClass());

        // A tap on the introduction's text closes it and leads back to the same home screen.
        intro.findViewById(R.id.onboardingText).performClick();
        assertSame(main, host.run());
    }

    /** Taps the picture, answers the chooser as a gallery app would with a 300x200 picture, and crops it. */
    private void pickAndCropPicture() throws Exception {
        screen.findViewById(R.id.setProfilePicture).performClick();
        host.run();
        // The last outside request is a chooser whose wrapped intent asks for content.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File file = gallery.newFile("holiday.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer is delivered to the screen as a result for that chooser.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Activity crop = host.run();
        assertEquals(Activity_Social_Crop_Image.class, crop.getClass());
        // Confirming the crop saves the square picture.
        crop.findViewById(R.id.cropperDone).performClick();
    }

    private Activity proceedAs(String name) {
        type(name);
        screen.findViewById(R.id.done).performClick();
        return host.run();
    }

    private void type(String name) {
        ((EditText) screen.findViewById(R.id.searchText)).setText(name);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the snackbar now shown at the bottom of the screen. */
    private String snackbar() {
        // Waits a second for the bar to appear, then takes the content view's last child as the
        // bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        View bar = content.getChildAt(content.getChildCount() - 1);
        assertTrue(bar.isShown());
        return ((TextView) bar.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
