/*
 * Drives the app's social screens to test the user's own favourite tracks and a friend's. Each
 * test starts from an empty database and a phone that has been through its first run with four
 * songs. It then taps its way through screens via the host, writing straight to the database only
 * what another user's phone would write, and reads the results back from the database and the
 * files. setUp must run first, because every test needs its host and repo.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.bridaro.social.music.Activity_Social_ProfileTest.ME;
import static com.bridaro.social.music.Activity_Social_ProfileTest.answer;
import static com.bridaro.social.music.Activity_Social_ProfileTest.fragment;
import static com.bridaro.social.music.Activity_Social_ProfileTest.later;
import static com.bridaro.social.music.Activity_Social_ProfileTest.openContacts;
import static com.bridaro.social.music.Activity_Social_ProfileTest.openProfile;
import static com.bridaro.social.music.Activity_Social_ProfileTest.people;
import static com.bridaro.social.music.Activity_Social_ProfileTest.preferences;
import static com.bridaro.social.music.Activity_Social_ProfileTest.user;
import static com.bridaro.social.music.App_Fixture.pick;
import static com.bridaro.social.music.App_Fixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's tracks for friends (Fragment_MyTracks) and a friend's tracks (Activity_Play_Track). */
@RunWith(RobolectricTestRunner.class)
public class Fragment_MyTracksTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;
    private Song_Repo_Helper repo;

    @Before
    public void setUp() throws Exception {
        // Runs first so nothing written by an earlier test is read back here.
        App_Fixture.clearDatabase();
        // registeredUser already launched once for the first run and then saved the name and
        // picture; launching again starts the app as a registered user.
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        // The repo is built on the top screen's context, so it reads the same local tables the app
        // writes.
        repo = new Song_Repo_Helper(host.top());
    }

    @Test
    public void favouriteMadeVisibleIsUploadedForTheFriendWhoAskedForIt() {
        // Blue Hour is one of the four songs writeSongs puts on the phone, and it is the only
        // favourite, so it lands in row 0 of the lists below.
        int blueHour = song("Blue Hour").getSongId();
        repo.setFavourite(blueHour);
        Activity tabs = openProfile(host);
        ((TabLayout) tabs.findViewById(R.id.socialTabs)).getTabAt(1).select();
        // Lets the selected tab's work finish before its options button is clicked.
        later(host);
        tabs.findViewById(R.id.favoriteTracksOptions).performClick();
        pick(host, "Manage");
        // Choosing "Manage" opens the manage screen; the click on its first row below is what
        // makes the favourite visible and writes its entry under favoritesList.
        Activity manage = host.run();
        ((RecyclerView) manage.findViewById(R.id.manageFavoritesRecView)).getChildAt(0).performClick();
        later(host);
        // The entry is keyed by the numeric song id, so the path is built from blueHour rather
        // than the title.
        assertEquals("Blue Hour", read("all_users/" + ME + "/favoritesList/" + blueHour + "/favoriteName").getValue());
        // Ivy asks for the track, as Adapter_Connected_Favorite asks
        FirebaseDatabase.getInstance().getReference("all_users").child(ME).child("favoritesList").child("" + blueHour)
                .child("isRequested").child("ivy").setValue("ivy");
        // Clicking done returns to the track list, which now shows the visible favourite that was
        // asked for.
        manage.findViewById(R.id.manageFavoriteTracksDone).performClick();
        Activity tracks = host.run();

        RecyclerView favourites = (RecyclerView) tracks.findViewById(R.id.favoriteRecView);
        assertEquals("Blue Hour", ((TextView) favourites.getChildAt(0).findViewById(R.id.frequentSongTitle)).getText().toString());
        favourites.getChildAt(0).findViewById(R.id.upload).performClick();
        // Confirms the dialog that the upload click shows; the upload runs only after this.
        answer("OK");
        host.run();
        // The upload path is audioTracks/<user>/favorites/<songId>.mp3, the same form ivyShares
        // uses for the friend's stored track.
        assertTrue(new File(tracks.getFilesDir(), "firebase-storage/audioTracks/" + ME + "/favorites/" + blueHour + ".mp3").isFile());
        assertEquals("TRUE", read("all_users/" + ME + "/favoritesList/" + blueHour + "/isUploaded").getValue());
        // The friend who asked receives an update whose text names the uploader and the track.
        assertEquals("Tess have uploaded the requested audio track - Blue Hour",
                read("all_users/ivy/updates").getChildren().iterator().next().getValue(Model_Update.class).getUpdateInfo());
    }

    @Test
    public void friendsTrackIsPlayedLikedAndSavedToTheLibrary() throws Exception {
        // With "TRUE" the friend's track is also stored, so the row can be played online.
        ivyShares("TRUE");
        Activity profile = openIvysFavourites();
        RecyclerView hers = (RecyclerView) fragment(profile, Fragment_Connected_Profile_Favorite.class).getView().findViewById(R.id.recyclerView);
        hers.getChildAt(0).findViewById(R.id.playTrack).performClick();
        pick(host, "Play online");
        Activity play = host.run();
        // Drains the main looper so the player's prepare callback can set the duration before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ivy Song", ((TextView) play.findViewById(R.id.trackTitle)).getText().toString());
        assertEquals("Ivy's favorite track", ((TextView) play.findViewById(R.id.info)).getText().toString());
        // The 40000 ms media info registered in ivyShares gives a 40 s track, shown as 00:40.
        assertEquals("00:40", ((TextView) play.findViewById(R.id.endPosition)).getText().toString());
        // Opening the player alone records the listen under the friend's favourite 77.
        assertEquals(ME, read("all_users/ivy/favoritesList/77/isListened/" + ME).getValue());
        play.findViewById(R.id.markFavorite).performClick();
        assertEquals(ME, read("all_users/ivy/favoritesList/77/likes/" + ME + "/userId").getValue());
        play.findViewById(R.id.download).performClick();
        host.run();
        // The download is saved under the title, with no extension.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Bridaro/Downloaded audio/Ivy Song").isFile());
        List<String> titles = new ArrayList<>();
        // The downloaded track must also show up in the device library, so the test looks for it
        // among all songs.
        for (Model_Metadata song : repo.getSongModels(null, "ALL_SONGS")) {
            titles.add(song.getSongTitle());
        }
        assertTrue(titles.toString(), titles.contains("Ivy Song"));
    }

    @Test
    public void trackNotYetUploadedCanOnlyBeAskedFor() throws Exception {
        ivyShares("FALSE");
        Activity profile = openIvysFavourites();
        View row = ((RecyclerView) fragment(profile, Fragment_Connected_Profile_Favorite.class).getView()
                .findViewById(R.id.recyclerView)).getChildAt(0);

        // When isUploaded is "FALSE", the row offers only the ask button, and play is disabled.
        assertEquals(View.VISIBLE, row.findViewById(R.id.askToShareTrack).getVisibility());
        assertEquals(false, row.findViewById(R.id.playTrack).isEnabled());
        row.findViewById(R.id.askToShareTrack).performClick();
        // Asking writes the user's id under isRequested, the same key the first test writes by
        // hand.
        assertEquals(ME, read("all_users/ivy/favoritesList/77/isRequested/" + ME).getValue());
        // The friend's first update is checked for its type, not its text.
        assertEquals("SHARE", read("all_users/ivy/updates").getChildren().iterator().next().getValue(Model_Update.class).getUpdateType());
    }

    /** Ivy, connected, shows her favourite "Ivy Song" (uploaded or not), as Activity_Social_Manage_Favorites and Fragment_MyTracks write it. */
    private void ivyShares(String uploaded) throws Exception {
        // The friend gets no preferences; these tests only need her favourites.
        user("ivy", "Ivy", preferences());
        // The connection is written for both sides, so she shows up among the user's connected
        // people.
        people(ME, "ivy", "CONNECTED");
        people("ivy", ME, "CONNECTED");
        Social_Favorites favourite = new Social_Favorites();
        favourite.setUserId("ivy");
        favourite.setFavoriteName("Ivy Song");
        favourite.setFavoriteAlbum("Ivy Album");
        favourite.setIsUploaded(uploaded);
        // The song id "77" is the key the tests read back under favoritesList.
        favourite.setSongId("77");
        DatabaseReference list = FirebaseDatabase.getInstance().getReference("all_users").child("ivy").child("favoritesList");
        list.child("77").setValue(favourite);
        if (uploaded.equals("TRUE")) {
            // The track goes in its own folder, apart from the pop and jazz folders of the four
            // songs.
            File track = Device_Media_Library.writeSong(music.newFolder("ivy"), "ivy.wav", "Ivy Song", "Ivy", "Ivy Album", "Pop", "Ivy", "2020", 40);
            // On success, the download url of the stored file is given a 40000 ms duration, so the
            // player can prepare the streamed track.
            FirebaseStorage.getInstance().getReference().child("audioTracks/ivy/favorites/77.mp3").putFile(Uri.fromFile(track))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // the phone's player streams the stored file's download url
                            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(taskSnapshot.getDownloadUrl().toString()), new ShadowMediaPlayer.MediaInfo(40000, 0));
                        }
                    });
        }
    }

    /**
     * The friend is the only connected person, so she is row 0; tab 1 of her profile is her
     * favourites.
     */
    private Activity openIvysFavourites() {
        ((RecyclerView) openContacts(host).findViewById(R.id.connectedRecView)).getChildAt(0).performClick();
        Activity profile = host.run();
        ((TabLayout) profile.findViewById(R.id.htab_tabs)).getTabAt(1).select();
        later(host);
        return profile;
    }

    /**
     * Looks the song up by title among all local songs, because the song id the app assigns is not
     * known in advance; an unknown title fails the test.
     */
    private Model_Metadata song(String title) {
        for (Model_Metadata model : repo.getSongModels(null, "ALL_SONGS")) {
            if (title.equals(model.getSongTitle())) {
                return model;
            }
        }
        throw new AssertionError("no song " + title);
    }
}
