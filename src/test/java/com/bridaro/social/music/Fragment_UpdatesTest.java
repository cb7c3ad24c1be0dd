/*
 * Each test starts from an empty database with a registered user whose app is launched and a
 * second user "max". It writes update records under the user's own updates node, the way other
 * users' apps write them, then opens the contacts screen's third tab. It then checks the rows
 * Fragment_Updates shows and what their buttons and the clear action write back. Rows, their
 * approve button and the clear dialog all work against the same database paths the assertions
 * read.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.bridaro.social.music.Activity_Social_ProfileTest.ME;
import static com.bridaro.social.music.Activity_Social_ProfileTest.answer;
import static com.bridaro.social.music.Activity_Social_ProfileTest.later;
import static com.bridaro.social.music.Activity_Social_ProfileTest.openContacts;
import static com.bridaro.social.music.Activity_Social_ProfileTest.preferences;
import static com.bridaro.social.music.Activity_Social_ProfileTest.user;
import static com.bridaro.social.music.App_Fixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The updates other users' actions write for the user (Activity_Social_Contacts: Fragment_Updates, Adapter_Updates). */
@RunWith(RobolectricTestRunner.class)
public class Fragment_UpdatesTest {

    /**
     * A fresh folder per test; its root is handed to App_Fixture as the device's music folder for
     * the registered user.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;

    @Before
    public void setUp() throws Exception {
        // Cleared first so that updates, people and users left by an earlier test never show up as
        // extra rows.
        App_Fixture.clearDatabase();
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        // "max" exists as a user record, so the approve path has a second user's node to write the
        // connection and the reply update into.
        user("max", "Max", preferences("Fado"));
    }

    @Test
    public void connectRequestFromAnotherUserIsApproved() {
        // Max's Activity_Social_Search_People asks to connect
        DatabaseReference mine = FirebaseDatabase.getInstance().getReference("all_users").child(ME);
        // The user's people entry for max is set to process APPROVE before the update that refers
        // to it, as the requesting side leaves it.
        mine.child("people").child("max").child("userId").setValue("max");
        mine.child("people").child("max").child("process").setValue("APPROVE");
        // Type APPROVE is what the row's approve button is tested on; the returned key lets the
        // test read that same update back.
        String request = update("max", "Max", "Max wants to connect with you", "APPROVE", "UNSEEN");
        RecyclerView updates = openUpdates();

        View row = updates.getChildAt(0);
        assertEquals("Max wants to connect with you", ((TextView) row.findViewById(R.id.updateInfo)).getText().toString());
        // update() stamps the current time, so the row's age is close to zero and reads as this
        // text.
        assertEquals("Moments ago", ((TextView) row.findViewById(R.id.updateTime)).getText().toString());
        // One click connects both sides. It marks the request CLEARED instead of deleting it, and
        // sends max a reply update; each of those writes is read back below.
        row.findViewById(R.id.approve).performClick();
        assertEquals("CONNECTED", read("all_users/" + ME + "/people/max/status").getValue());
        assertEquals("CONNECTED", read("all_users/max/people/" + ME + "/status").getValue());
        assertEquals("CLEARED", read("all_users/" + ME + "/updates/" + request + "/updateType").getValue());
        // Max's updates are empty after clearDatabase, so the first child is the reply written by
        // the approve click.
        assertEquals("You are now connected with Tess",
                read("all_users/max/updates").getChildren().iterator().next().getValue(Model_Update.class).getUpdateInfo());
    }

    @Test
    public void openedUpdatesAreSeenAndOnlySeenOnesAreCleared() {
        // The like is written before the view. Push keys sort by creation time, so the view is the
        // newer update and belongs in row 0.
        String like = update("max", "Max", "Max likes your bio", "LIKE", "UNSEEN");
        String view = update("max", "Max", "Max viewed your bio", "VIEW", "UNSEEN");
        RecyclerView updates = openUpdates();

        // newest first
        View row = updates.getChildAt(0);
        assertEquals("Max viewed your bio", ((TextView) row.findViewById(R.id.updateInfo)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.newUpdate).getVisibility());
        // an unseen row is painted black: its text reads light on it
        assertTrue(Color.luminance(((TextView) row.findViewById(R.id.updateInfo)).getCurrentTextColor()) > 0.3f);
        // Clicking the row marks it seen: the new-update marker goes and the record's status
        // becomes SEEN.
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.newUpdate).getVisibility());
        assertEquals("SEEN", read("all_users/" + ME + "/updates/" + view + "/status").getValue());

        // Clear all asks for confirmation; answering OK and running pending work deletes only SEEN
        // updates. The view goes, the still-unseen like stays, and one row remains.
        host.top().findViewById(R.id.clearAll).performClick();
        answer("OK");
        later(host);
        assertFalse(read("all_users/" + ME + "/updates/" + view).exists());
        assertTrue(read("all_users/" + ME + "/updates/" + like).exists());
        assertEquals(1, updates.getAdapter().getItemCount());
    }

    /**
     * Selects tab index 2 and lets pending work run, so the fragment's list has its rows laid out
     * before getChildAt is called.
     */
    private RecyclerView openUpdates() {
        Activity contacts = openContacts(host);
        ((TabLayout) contacts.findViewById(R.id.socialTabs)).getTabAt(2).select();
        later(host);
        return (RecyclerView) Activity_Social_ProfileTest.fragment(contacts, Fragment_Updates.class).getView().findViewById(R.id.recyclerView);
    }

    /** An update for the user, written as the other users' apps write them; answers its key. */
    private static String update(String userId, String userName, String info, String type, String status) {
        DatabaseReference mine = FirebaseDatabase.getInstance().getReference("all_users").child(ME);
        // push() only makes a key; the same key is stored inside the record, so the app and the
        // test address it the same way.
        String key = mine.push().getKey();
        // The current time in the yyyyMMdd_HHmmss text form used for update times.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        mine.child("updates").child(key).setValue(new Model_Update(userId, userName, info, type, time, status, key));
        return key;
    }
}
