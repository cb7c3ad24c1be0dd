/*
 * Tests how the contacts screens find other users, suggest them, follow or connect with them, and
 * show a followed person's profile, preferences and pictures. setUp gives two other users shared
 * preferences ("ivy" two, "max" four), so the suggestion count can depend on how many preferences
 * match. Tests put the people links in place through the people helper, then move through screens
 * with the host and check what the app writes to the database and the local repo. The last test
 * runs a second user's first run on the same phone. It does this by dropping the local profile
 * table and switching the signed-in id for one launch.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.bridaro.social.music.Activity_Social_ChatTest.conversation;
import static com.bridaro.social.music.Activity_Social_ProfileTest.ME;
import static com.bridaro.social.music.Activity_Social_ProfileTest.fragment;
import static com.bridaro.social.music.Activity_Social_ProfileTest.later;
import static com.bridaro.social.music.Activity_Social_ProfileTest.openContacts;
import static com.bridaro.social.music.Activity_Social_ProfileTest.people;
import static com.bridaro.social.music.Activity_Social_ProfileTest.preferences;
import static com.bridaro.social.music.Activity_Social_ProfileTest.user;
import static com.bridaro.social.music.App_Fixture.read;
import static org.junit.Assert.assertEquals;

/** Finding people and the people the user knows (Activity_Social_Contacts: Fragment_Find, Fragment_People). */
@RunWith(RobolectricTestRunner.class)
public class Fragment_PeopleTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;
    private Song_Repo_Helper repo;

    @Before
    public void setUp() throws Exception {
        // Empties the database so each test sees only its own users and links.
        App_Fixture.clearDatabase();
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        // The repo reads the local tables the app writes, such as the user's own music
        // preferences.
        repo = new Song_Repo_Helper(host.top());
        user("ivy", "Ivy", preferences("Nina Simone", "Bossa Nova"));
        // Max has four preferences and Ivy has two, and both share Nina Simone and Bossa Nova.
        user("max", "Max", preferences("Nina Simone", "Bossa Nova", "Fado", "Tango"));
    }

    @Test
    public void personFoundByNameIsAskedToConnect() {
        // Following Ivy beforehand means the search result count checks that people already linked
        // are left out.
        people(ME, "ivy", "FOLLOWING");
        // Ivy is among the user's people already: only Max is found
        RecyclerView found = search(openFind(), "a");
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Max", ((TextView) found.getChildAt(0).findViewById(R.id.peopleName)).getText().toString());
        found.getChildAt(0).findViewById(R.id.connectLayout).performClick();
        // A request from search writes "process" on both sides: REQUESTED on the user's own side
        // and APPROVE on Max's.
        assertEquals("REQUESTED", read("all_users/" + ME + "/people/max/process").getValue());
        assertEquals("APPROVE", read("all_users/max/people/" + ME + "/process").getValue());
        DataSnapshot update = read("all_users/max/updates").getChildren().iterator().next();
        assertEquals("Tess wants to connect with you", update.getValue(Model_Update.class).getUpdateInfo());
    }

    @Test
    public void onlyPeopleWithMoreThanThreeCommonPreferencesAreSuggested() {
        // The user's four preferences match all four of Max's but only two of Ivy's, so only Max
        // passes the more-than-three rule.
        addMaxsPreferences();
        RecyclerView suggested = (RecyclerView) openFind().findViewById(R.id.mutualRecView);
        assertEquals(1, suggested.getAdapter().getItemCount());
        View max = suggested.getChildAt(0);
        assertEquals("Max", ((TextView) max.findViewById(R.id.peopleName)).getText().toString());
        // The count shown is the number of preferences the two users share: 4 for Max.
        assertEquals("4 common preferences", ((TextView) max.findViewById(R.id.peopleConnectedCount)).getText().toString());
        max.performClick();
        Activity unknown = host.run();
        assertEquals("Max", ((TextView) unknown.findViewById(R.id.view_people_name)).getText().toString());
        assertEquals(4, ((RecyclerView) unknown.findViewById(R.id.view_people_recView)).getAdapter().getItemCount());
        // The suggestion row is still in place in the contacts screen under the profile that was
        // opened, so its connect button is clicked there.
        max.findViewById(R.id.connectLayout).performClick();
        // Connecting from a suggestion writes "status" (FOLLOWING and FOLLOWER), not the "process"
        // fields that a request from search writes.
        assertEquals("FOLLOWING", read("all_users/" + ME + "/people/max/status").getValue());
        assertEquals("FOLLOWER", read("all_users/max/people/" + ME + "/status").getValue());
    }

    /** Fragment_People opens Activity_Connected_Profile for a person the user follows */
    @Test
    public void followedPersonOpensTheirProfile() {
        Activity profile = openFollowedIvy();

        assertEquals(Activity_Connected_Profile.class, profile.getClass());
        assertEquals("Ivy", ((TextView) profile.findViewById(R.id.connectedName)).getText().toString());
        assertEquals("02 hours 54 minutes", ((TextView) profile.findViewById(R.id.connectedMusicHour)).getText().toString());
        RecyclerView hers = ivysPreferences(profile);
        // Ivy's two preferences appear in the order they were given, so Bossa Nova is row 1.
        assertEquals(2, hers.getAdapter().getItemCount());
        assertEquals("Bossa Nova", ((TextView) hers.getChildAt(1).findViewById(R.id.tracksTitle)).getText().toString());
    }

    /** with 8 preferences of their own, Activity_Insert_New_Preference puts hers in place of the one picked */
    @Test
    public void preferenceOfAFollowedPersonReplacesTheOnePicked() {
        // Eight own preferences trigger the replace path; with fewer, the preference is added at
        // once, as the next test shows.
        for (int i = 0; i < 8; i++) {
            repo.addMusicPreference(new Social_Music_Preferences("Album", "Own " + i, "USER"));
        }
        ivysPreferences(openFollowedIvy()).getChildAt(1).findViewById(R.id.addPreference).performClick();
        Activity insert = host.run();
        assertEquals(Activity_Insert_New_Preference.class, insert.getClass());
        ListView own = (ListView) insert.findViewById(R.id.insertPreferenceList);
        // The insert screen lists all eight of the user's preferences to pick from.
        assertEquals(8, own.getAdapter().getCount());
        // Position 3 is "Own 3", the one to be replaced.
        own.performItemClick(own.getChildAt(3), 3, own.getAdapter().getItemId(3));

        assertEquals(Activity_Connected_Profile.class, host.run().getClass());
        // Own 3 is removed and Bossa Nova is added at the end, so the list keeps eight entries.
        assertEquals(Arrays.asList("Own 0", "Own 1", "Own 2", "Own 4", "Own 5", "Own 6", "Own 7", "Bossa Nova"),
                repo.getMusicPreferencesWithOnlyNames());
        // In the database, the new preference sits at index 7, the last of the eight slots.
        assertEquals("Bossa Nova", read("all_users/" + ME + "/musicPreferences/7/categoryName").getValue());
    }

    @Test
    public void belowEightPreferencesHersIsAddedAtOnceAndOnlyOnce() {
        // The user has no preferences of their own here, so the first add goes straight in without
        // the insert screen.
        RecyclerView hers = ivysPreferences(openFollowedIvy());
        hers.getChildAt(0).findViewById(R.id.addPreference).performClick();
        // A second click on the same row must not add a duplicate.
        hers.getChildAt(0).findViewById(R.id.addPreference).performClick();

        assertEquals(Activity_Connected_Profile.class, host.run().getClass());
        assertEquals(Arrays.asList("Nina Simone"), repo.getMusicPreferencesWithOnlyNames());
    }

    @Test
    public void connectedPersonsPicturesAreShownAndTheViewAndLikeRecorded() {
        // The connection is written for the user's side only; that is enough for Ivy to show up
        // among the connected people.
        people(ME, "ivy", "CONNECTED");
        Social_Profile_Picture memory = new Social_Profile_Picture("20260102_000000", "https://example.com/ivy-memory.jpg");
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("all_users").child("ivy")
                .child("slideShow").child(memory.getChangedTimeStamp()).setValue(memory);
        Activity contacts = openContacts(host);
        ((RecyclerView) contacts.findViewById(R.id.connectedRecView)).getChildAt(0).findViewById(R.id.friend_icon).performClick();
        Activity pictures = host.run();

        assertEquals("Ivy", ((TextView) pictures.findViewById(R.id.viewName)).getText().toString());
        assertEquals("Listening to Ivy's picks", ((TextView) pictures.findViewById(R.id.status)).getText().toString());
        // The page indicator's private count field holds two pages.
        assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.<Integer>getField(pictures.findViewById(R.id.pageIndicatorView), "count"));
        // Opening the pictures screen records the view under Ivy's compressed profile picture.
        assertEquals(ME, read("all_users/ivy/compressedProfilePicture/views/" + ME + "/userId").getValue());
        pictures.findViewById(R.id.viewClose).performClick();
        // The like is checked only after the close control has been clicked.
        assertEquals(ME, read("all_users/ivy/compressedProfilePicture/likes/" + ME + "/userId").getValue());
    }

    /** Tess (setUp), then Ada, each through the app's own first run, find each other, connect and chat */
    @Test
    public void usersFromTheirOwnFirstRunsFindEachOtherConnectAndChat() {
        // Puts Tess's name and picture into the database, so Ada's search can find her.
        enteredInformation(ME, App_Fixture.USER);
        // Ada's phone: this one as a new install starts it (no profile yet), signed in as Ada, with Max's preferences
        repo.getWritableDatabase().execSQL("DROP TABLE social_public_profile");
        // Ada's local preferences are the same four as Max's, so Find suggests Max to her.
        addMaxsPreferences();
        // Only the launch between these lines runs with the signed-in id "ada"; the id is set back
        // to ME right after.
        FirebaseAuth.userId = "ada";
        host.launch();
        FirebaseAuth.userId = ME;
        // Saves Ada's name and picture locally, as the first run's information step does.
        repo.updateLocalUserName("Ada");
        repo.updateLocalPicture("20260101000000");
        enteredInformation("ada", "Ada");
        // Starts the app again as the registered Ada.
        host.launch();

        // Find suggests Max, not Ada herself; search finds Tess, and Ada asks to connect
        Activity contacts = openFind();
        // One suggestion: Max, since a user is never suggested to herself.
        assertEquals(1, ((RecyclerView) contacts.findViewById(R.id.mutualRecView)).getAdapter().getItemCount());
        RecyclerView found = search(contacts, "tess");
        assertEquals("Tess", ((TextView) found.getChildAt(0).findViewById(R.id.peopleName)).getText().toString());
        // Ada asks to connect; the approval that follows is written by hand for both sides.
        found.getChildAt(0).findViewById(R.id.connectLayout).performClick();
        // Tess approves, as her Adapter_Updates writes it
        people(ME, "ada", "CONNECTED");
        // Both sides now read CONNECTED, so Tess appears in the connected list.
        people("ada", ME, "CONNECTED");

        // Launches again so the contacts screen reads the new connection.
        host.launch();
        RecyclerView connected = (RecyclerView) openContacts(host).findViewById(R.id.connectedRecView);
        assertEquals("Tess", ((TextView) connected.getChildAt(0).findViewById(R.id.friend_name)).getText().toString());
        connected.getChildAt(0).findViewById(R.id.view_profile).performClick();
        Activity chat = host.run();
        ((EditText) chat.findViewById(R.id.searchText)).setText("Hi Tess");
        // Sending the typed text stores it as the first message of the conversation between ME and
        // "ada".
        chat.findViewById(R.id.send).performClick();
        host.run();
        assertEquals("Hi Tess", conversation(ME, "ada").get(0).getInfo());
    }

    /** Activity_Social_Contacts on its find tab (Fragment_Find) */
    private Activity openFind() {
        // Tab 1 of the contacts screen is the find tab.
        Activity contacts = openContacts(host);
        ((TabLayout) contacts.findViewById(R.id.socialTabs)).getTabAt(1).select();
        // Lets the selected tab load its lists before they are read.
        later(host);
        return contacts;
    }

    /** the people Activity_Social_Search_People finds for that text */
    private RecyclerView search(Activity contacts, String text) {
        // Opens the search screen; setting the text and running the host is enough for results to
        // appear, with no extra submit.
        contacts.findViewById(R.id.searchPeople).performClick();
        Activity search = host.run();
        ((EditText) search.findViewById(R.id.searchText)).setText(text);
        host.run();
        return (RecyclerView) search.findViewById(R.id.searchPeopleRecView);
    }

    /**
     * Adds the four artist preferences that match Max's exactly.
     */
    private void addMaxsPreferences() {
        for (String name : Arrays.asList("Nina Simone", "Bossa Nova", "Fado", "Tango")) {
            repo.addMusicPreference(new Social_Music_Preferences("Artist", name, "USER"));
        }
    }

    /** the name and picture that a user's Activity_Enter_Information and cropper save */
    private static void enteredInformation(String id, String name) {
        // Writes the userName and compressedProfilePicture that other users' screens read from
        // all_users.
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("all_users").child(id);
        user.child("userName").setValue(name);
        user.child("compressedProfilePicture").setValue(new Social_Profile_Picture("20260101000000", "file:///nowhere.jpg"));
    }

    /**
     * The follow is written for both sides (FOLLOWING and FOLLOWER), so Ivy is row 0 of the
     * following list, and clicking her opens her profile.
     */
    private Activity openFollowedIvy() {
        people(ME, "ivy", "FOLLOWING");
        people("ivy", ME, "FOLLOWER");
        Activity contacts = openContacts(host);
        RecyclerView following = (RecyclerView) contacts.findViewById(R.id.followingRecView);
        assertEquals("Ivy", ((TextView) following.getChildAt(0).findViewById(R.id.friend_name)).getText().toString());
        following.getChildAt(0).performClick();
        return host.run();
    }

    /**
     * Tab 2 of the connected profile holds her preferences, shown by
     * Fragment_Connected_Profile_Preferences.
     */
    private RecyclerView ivysPreferences(Activity profile) {
        ((TabLayout) profile.findViewById(R.id.htab_tabs)).getTabAt(2).select();
        later(host);
        return (RecyclerView) fragment(profile, Fragment_Connected_Profile_Preferences.class).getView().findViewById(R.id.recyclerView);
    }
}
