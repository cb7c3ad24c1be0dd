/*
 * Robolectric tests cover the local user's own profile screen: profile and slideshow pictures, the
 * status and bio update, audio notes picked from the library or recorded, bio viewers and music
 * preferences. setUp clears the database and adds a short clip beside the fixture's songs. It then
 * registers the user, launches the app and builds a Song_Repo_Helper on the top activity, through
 * which tests read the app's local store. The tests reach the profile tabs through the main
 * screen's drawer and check results both in that store and in the database or emulated storage.
 * The static helpers in the second half are package-visible and are used by the other social
 * tests.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static com.bridaro.social.music.App_Fixture.pick;
import static com.bridaro.social.music.App_Fixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's own profile (Activity_Social_Profile_Tabs from ActivityMain's drawer); helpers shared by the social tests. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Social_ProfileTest {

    static final String ME = "local-user";

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;
    /**
     * Built on the activity on top after launch, and used only to read or seed the app's local
     * data.
     */
    private Song_Repo_Helper repo;

    @Before
    public void setUp() throws Exception {
        App_Fixture.clearDatabase();
        // a clip short enough to be an audio note, beside the fixture's songs
        Device_Media_Library.writeSong(music.getRoot(), "memo.wav", "Voice Memo", "Tess", "Notes", "Speech", "Tess", "2026", 20);
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        repo = new Song_Repo_Helper(host.top());
    }

    @Test
    public void newProfilePictureIsPickedCroppedAndUploaded() throws Exception {
        // After the crop screen finishes, the local picture stamp must differ from the fixed value
        // checked below, which shows that a new one was written, and the uploaded url must resolve
        // to a stored file.
        Activity tabs = choosePicture("Facebook picture");

        assertNotEquals("20260101000000", repo.getSocialPublicProfile().getUserPicture());
        String url = read("all_users/" + ME + "/compressedProfilePicture/pictureURL").getValue(String.class);
        assertTrue(Activity_Social_ChatTest.stored(url).isFile());
        assertEquals(Activity_Social_Profile_Tabs.class, tabs.getClass());
    }

    @Test
    public void memoryPictureJoinsTheSlideShow() throws Exception {
        // A picture taken from the gallery joins slideShow as exactly one child, and the slideshow
        // list becomes visible with that single item.
        Activity tabs = choosePicture("Gallery");

        DataSnapshot slideShow = read("all_users/" + ME + "/slideShow");
        assertEquals(1, slideShow.getChildrenCount());
        String url = slideShow.getChildren().iterator().next().child("pictureURL").getValue(String.class);
        assertTrue(Activity_Social_ChatTest.stored(url).isFile());
        RecyclerView shown = (RecyclerView) tabs.findViewById(R.id.slideShowView);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(1, shown.getAdapter().getItemCount());
    }

    /**
     * One person is CONNECTED and one is only FOLLOWING. Saving the status writes it locally and
     * to the database and shows updateBio. Answering DONE pushes an update only into the connected
     * person's updates and hides the button again.
     */
    @Test
    public void statusIsSavedAndTheFinishedBioAnnouncedToConnectedPeopleOnly() {
        user("ivy", "Ivy", preferences());
        user("max", "Max", preferences());
        people(ME, "ivy", "CONNECTED");
        people(ME, "max", "FOLLOWING");
        Activity tabs = openProfile(host);
        View bio = fragment(tabs, Fragment_Public.class).getView();
        ((EditText) bio.findViewById(R.id.searchText)).setText("Out walking");
        bio.findViewById(R.id.editCaption).performClick();
        host.run();
        assertEquals("Out walking", repo.getSocialPublicProfile().getUserStatus());
        assertEquals("Out walking", read("all_users/" + ME + "/status").getValue());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.updateBio).getVisibility());
        tabs.findViewById(R.id.updateBio).performClick();
        answer("DONE");
        host.run();

        assertEquals("Tess has an updated Bio.",
                read("all_users/ivy/updates").getChildren().iterator().next().getValue(Model_Update.class).getUpdateInfo());
        assertEquals(false, read("all_users/max/updates").exists());
        assertEquals(View.GONE, tabs.findViewById(R.id.updateBio).getVisibility());
    }

    /**
     * 132 characters is the longest status accepted: at 133 the save button hides. new String(new
     * char[n]).replace builds a run of n letters.
     */
    @Test
    public void statusOver132CharactersCannotBeSaved() {
        Activity tabs = openProfile(host);
        View bio = fragment(tabs, Fragment_Public.class).getView();
        EditText status = (EditText) bio.findViewById(R.id.searchText);

        status.setText(new String(new char[132]).replace('\0', 'a'));
        assertEquals(View.VISIBLE, bio.findViewById(R.id.editCaption).getVisibility());
        status.setText(new String(new char[133]).replace('\0', 'a'));
        assertEquals(View.GONE, bio.findViewById(R.id.editCaption).getVisibility());
    }

    @Test
    public void clipPickedAsAudioNoteIsUploadedAndPlays() {
        // host.run() returns the activity on top once queued work is done, which is how each new
        // screen is picked up.
        Activity tabs = openProfile(host);
        tabs.findViewById(R.id.soundNoteSelectSound).performClick();
        Activity select = host.run();
        ((EditText) select.findViewById(R.id.searchText)).setText("memo");
        host.run();
        ((RecyclerView) select.findViewById(R.id.searchListView)).getChildAt(0).performClick();
        // YES confirms the clip as the audio note. The local entity must then point at that song,
        // the upload must exist at firebase-storage/audioNotes/<id>.m4a, and the database
        // timestamp must equal the local one.
        answer("YES");
        Activity updated = host.run();

        assertEquals("Voice Memo", repo.getSingleSongEntity(repo.getAudioNoteEntity().getSongId()).getSongTitle());
        assertTrue(new File(updated.getFilesDir(), "firebase-storage/audioNotes/" + ME + ".m4a").isFile());
        assertEquals(repo.getSocialPublicProfile().getUserAudio(), read("all_users/" + ME + "/userAudioNoteTimeStamp").getValue());
        View bio = fragment(updated, Fragment_Public.class).getView();
        bio.findViewById(R.id.soundNotePlay).performClick();
        // The progress bar's maximum follows the clip's length, within 100 ms.
        assertEquals(20000, ((SeekBar) bio.findViewById(R.id.progressBar)).getMax(), 100);
    }

    @Test
    public void recordedAudioNoteIsSavedAndUploaded() throws Exception {
        // The shadow recorder produces no sound, so after five seconds of simulated time the test
        // writes 4000 zero bytes to the recorder's output path itself. The saved audio note must
        // then point at exactly that path.
        openProfile(host).findViewById(R.id.soundNoteRecord).performClick();
        Activity record = host.run();
        record.findViewById(R.id.startRecording).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // what the microphone hears goes to the recorder's file
        MediaRecorder recorder = ReflectionHelpers.getField(record, "recorder");
        File recorded = new File(shadowOf(recorder).getOutputPath());
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[4000]);
        }
        record.findViewById(R.id.stopRecording).performClick();
        host.run();
        assertEquals(View.VISIBLE, record.findViewById(R.id.playSave).getVisibility());
        record.findViewById(R.id.saveAudio).performClick();
        Activity updated = host.run();

        assertEquals(recorded.getPath(), repo.getSingleSongEntity(repo.getAudioNoteEntity().getSongId()).getSongPath());
        assertTrue(new File(updated.getFilesDir(), "firebase-storage/audioNotes/" + ME + ".m4a").isFile());
    }

    @Test
    public void songOver30SecondsIsNotTakenAsAudioNote() {
        // A song over the 30-second limit brings up the TRIM AUDIO dialog instead of being saved,
        // so no audio note entity exists afterwards.
        openProfile(host).findViewById(R.id.soundNoteSelectSound).performClick();
        Activity select = host.run();
        ((EditText) select.findViewById(R.id.searchText)).setText("blue hour");
        host.run();
        ((RecyclerView) select.findViewById(R.id.searchListView)).getChildAt(0).performClick();

        assertEquals("TRIM AUDIO", dialogTitle());
        assertEquals(null, repo.getAudioNoteEntity());
    }

    @Test
    public void viewersOfTheBioAreCountedAndListed() {
        // The view is stored under compressedProfilePicture/views/<viewer>. The count shows "1",
        // and the viewers list names the viewer by the userName from that user's profile.
        user("ivy", "Ivy", new ArrayList<Social_Music_Preferences>());
        // as Activity_View_Profile_Picture records Ivy's view of the bio
        Social_Like view = new Social_Like();
        view.setUserId("ivy");
        view.setTimeStamp("20260101_000000");
        FirebaseDatabase.getInstance().getReference("all_users").child(ME).child("compressedProfilePicture")
                .child("views").child("ivy").setValue(view);
        Activity tabs = openProfile(host);

        assertEquals("1", ((TextView) tabs.findViewById(R.id.listenersCount)).getText().toString());
        tabs.findViewById(R.id.viewViews).performClick();
        Activity viewers = host.run();
        RecyclerView list = (RecyclerView) viewers.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ivy", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void bioWithNoViewersOpensOnAnEmptyList() {
        // With no views node at all, the screen must still finish loading: the spinner is hidden
        // and an empty list is shown.
        Activity tabs = openProfile(host);
        tabs.findViewById(R.id.viewViews).performClick();
        Activity viewers = host.run();
        assertEquals(View.GONE, viewers.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.VISIBLE, viewers.findViewById(R.id.viewsLayout).getVisibility());
        assertEquals(0, ((RecyclerView) viewers.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void preferencePickedFromTheCatalogueIsSavedLocallyAndToTheProfile() {
        // The catalogue entry lives under all_music_preferences/Artist. Searching with "nina" and
        // pressing addCategory saves it locally, at index 0 of the profile's musicPreferences, and
        // in the user-added list.
        FirebaseDatabase.getInstance().getReference("all_music_preferences").child("Artist").push()
                .setValue(new Social_Music_Preferences("Artist", "Nina Simone", null));
        View edit = openPreferences();
        ((EditText) edit.findViewById(R.id.searchText)).setText("nina");
        // The search runs after a delay, so the clock is advanced before the result list is read.
        later(host);
        ((RecyclerView) edit.findViewById(R.id.searchPreferenceListView)).getChildAt(0)
                .findViewById(R.id.addCategory).performClick();
        host.run();

        assertEquals("Nina Simone", repo.getUserAddedPreferences().get(0).getCategoryName());
        assertEquals("Nina Simone", read("all_users/" + ME + "/musicPreferences/0/categoryName").getValue());
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.userAddedRecView)).getAdapter().getItemCount());
    }

    @Test
    public void ninthOwnPreferenceIsRefused() {
        FirebaseDatabase.getInstance().getReference("all_music_preferences").child("Artist").push()
                .setValue(new Social_Music_Preferences("Artist", "Nina Simone", null));
        // The eight preferences are added only to the local store, so the limit is counted there.
        // The ninth add is refused with the MAXIMUM REACHED dialog, and the count stays at eight.
        for (int i = 0; i < 8; i++) {
            repo.addMusicPreference(new Social_Music_Preferences("Album", "Own " + i, "USER"));
        }
        View edit = openPreferences();
        ((EditText) edit.findViewById(R.id.searchText)).setText("nina");
        later(host);
        ((RecyclerView) edit.findViewById(R.id.searchPreferenceListView)).getChildAt(0)
                .findViewById(R.id.addCategory).performClick();

        assertEquals("MAXIMUM REACHED", dialogTitle());
        assertEquals(8, repo.getUserAddedPreferences().size());
    }

    // ---- the user's steps

    private Activity choosePicture(String menuItem) throws Exception {
        Activity tabs = openProfile(host);
        tabs.findViewById(R.id.addSlideShow).performClick();
        pick(host, menuItem);
        File png = music.newFile("picture.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(tabs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Activity crop = host.run();
        assertEquals(Activity_Social_Crop_Image.class, crop.getClass());
        crop.findViewById(R.id.cropperDone).performClick();
        return host.run();
    }

    private View openPreferences() {
        Activity tabs = openProfile(host);
        ((TabLayout) tabs.findViewById(R.id.socialTabs)).getTabAt(2).select();
        later(host);
        return fragment(tabs, Fragment_Edit_Preferences.class).getView();
    }

    // ---- shared by the social tests

    /** ActivityMain's drawer: the social profile. */
    static Activity openProfile(Android_Host host) {
        host.top().findViewById(R.id.socialProfile).performClick();
        later(host);
        assertEquals(Activity_Social_Profile_Tabs.class, host.top().getClass());
        return host.top();
    }

    /** ActivityMain's people button: Activity_Social_Contacts. */
    static Activity openContacts(Android_Host host) {
        host.top().findViewById(R.id.audionsProfile).performClick();
        later(host);
        assertEquals(Activity_Social_Contacts.class, host.top().getClass());
        return host.top();
    }

    /** Lets the app's delayed steps (clicks that wait for their animation) happen. */
    static void later(Android_Host host) {
        // 1100 ms on the main looper's clock is enough for the delayed clicks used on these
        // screens, after which the host runs whatever they queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        host.run();
    }

    /** Another user's profile, written as Fragment_Edit_Preferences writes its dummy users. */
    static void user(String id, String name, ArrayList<Social_Music_Preferences> preferences) {
        // Writes a whole profile object to all_users/<id>, replacing anything already stored
        // there. The preferences list may be empty.
        Social_Complete_User_Profile profile = new Social_Complete_User_Profile();
        profile.setUserId(id);
        profile.setUserName(name);
        profile.setAvailability("OFFLINE");
        profile.setStatus("Listening to " + name + "'s picks");
        Social_Music_Hours hours = new Social_Music_Hours();
        hours.setLastMusicHour("02 : 54 : 00");
        profile.setMusicHours(hours);
        profile.setUserProfilePicture(new Social_Profile_Picture("20260101_000000", "fire_base_url"));
        profile.setMusicPreferences(preferences);
        profile.setCompressedProfilePicture(new Social_Profile_Picture("20260101_000000", "https://graph.facebook.com/" + id + "/picture?type=large"));
        FirebaseDatabase.getInstance().getReference("all_users").child(id).setValue(profile);
    }

    /** A person in someone's people, as the app writes them (userId, status). */
    static void people(String of, String who, String status) {
        // Sets the two child fields one by one, so any other fields already stored for that person
        // stay as they were.
        DatabaseReference person = FirebaseDatabase.getInstance().getReference("all_users").child(of).child("people").child(who);
        person.child("userId").setValue(who);
        person.child("status").setValue(status);
    }

    static ArrayList<Social_Music_Preferences> preferences(String... names) {
        // Each name becomes an Artist preference with the USER source, and no names gives an empty
        // list.
        ArrayList<Social_Music_Preferences> list = new ArrayList<>();
        for (String name : names) {
            list.add(new Social_Music_Preferences("Artist", name, "USER"));
        }
        return list;
    }

    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first attached fragment of that type and throws AssertionError when there is
        // none. The activity has to be an AppCompatActivity, or the cast fails.
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on " + activity);
    }

    /** Presses the button of that text on the dialog on screen. */
    static void answer(String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive and negative buttons are compared by their text, so a neutral button
        // is never pressed; a missing text throws AssertionError.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (button.equals(dialog.getButton(which).getText().toString())) {
                dialog.getButton(which).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads appcompat's alertTitle view in the most recent dialog, so the dialog has to be an
        // appcompat AlertDialog that has a title.
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }
}
