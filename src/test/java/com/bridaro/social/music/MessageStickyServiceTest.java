/*
 * Each test resets the event bus and the database and launches the registered user's app. It
 * connects a second user, IVY, who has a picture, then writes to the database as IVY would.
 * Afterwards it checks the notices in NotificationManager and the home screen's markers.
 * host.run() follows each write so that listeners, background work and started services have
 * finished before anything is asserted.
 */
package com.bridaro.social.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.bridaro.social.music.Activity_Social_ChatTest.IVY;
import static com.bridaro.social.music.Activity_Social_ChatTest.ME;
import static com.bridaro.social.music.Activity_Social_ChatTest.ivySends;
import static com.bridaro.social.music.Activity_Social_ChatTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service ActivityMain starts: it watches the user's conversations and updates while the app runs. */
@RunWith(RobolectricTestRunner.class)
public class MessageStickyServiceTest {

    /**
     * The id the service posts its new-messages notice under; each test looks the notice up by it.
     */
    private static final int NEW_MESSAGES = 371;

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;
    private NotificationManager notices;

    @Before
    public void setUp() throws Exception {
        // Resetting the bus keeps subscribers from earlier tests from receiving this test's
        // events.
        App_Fixture.resetEventBus();
        App_Fixture.clearDatabase();
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        // IVY becomes a connected contact whose picture lies in the test's folder; host.run then
        // lets the service pick up the new conversation.
        Activity_Social_ChatTest.ivyConnects(picture(music));
        host.run();
        notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void newMessageIsNoticedAndTheNoticeOpensContactsUntilRead() throws Exception {
        ivySends("Hi Tess", "TEXT");
        host.run();

        Notification notice = shadowOf(notices).getNotification(NEW_MESSAGES);
        assertNotNull(notice);
        assertEquals("You have new messages", shadowOf(notice).getContentText().toString());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.newMessage).getVisibility());
        // Firing the notice's content intent lands on the contacts screen; the marker stays
        // visible because no message has been read yet.
        notice.contentIntent.send();
        host.run();
        assertEquals(Activity_Social_Contacts.class, host.top().getClass());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.newMessage).getVisibility());

        // Only opening the chat, which reads the message, removes the notice.
        Activity_Social_ChatTest.chatWithIvy(host);
        assertNull(shadowOf(notices).getNotification(NEW_MESSAGES));
    }

    @Test
    public void aDismissedNoticeComesBackOnlyForAnotherMessage() {
        ivySends("Hi Tess", "TEXT");
        host.run();
        // Cancelling here plays the user dismissing the notice.
        notices.cancel(NEW_MESSAGES);
        // other changes under people (Ivy typing) bring no notice for a message already noticed
        FirebaseDatabase.getInstance().getReference("all_users").child(ME).child("people").child(IVY)
                .child("chat").child("isTyping").setValue("TRUE");
        host.run();
        // A typing flag changes IVY's people entry without a new message, and no notice comes back
        // for it.
        assertNull(shadowOf(notices).getNotification(NEW_MESSAGES));

        ivySends("Are you there?", "TEXT");
        host.run();
        // A second message is new, so the notice is posted again.
        assertNotNull(shadowOf(notices).getNotification(NEW_MESSAGES));
    }

    @Test
    public void followIsNoticedWithTheirNameAndShownOnTheHomeScreenUntilSeen() {
        // Ivy's follow, as Adapter_RecyclerView_Mutual_People writes it on her phone
        DatabaseReference updates = FirebaseDatabase.getInstance().getReference("all_users").child(ME).child("updates");
        String key = updates.push().getKey();
        // An UNSEEN FOLLOWS update with its own key stored inside, written as the app itself
        // writes follows.
        updates.child(key).setValue(new Model_Update(IVY, "Ivy", "Ivy follows you", "FOLLOWS", "20260101_120000", "UNSEEN", key));
        host.run();
        // the heads-up notice, posted once her picture is loaded, beside the player's
        List<String> posted = new ArrayList<>();
        // Every posted notification is gathered as "title: text", since the player's notice is
        // posted too; on failure the message lists them all.
        for (Notification notice : shadowOf(notices).getAllNotifications()) {
            posted.add(shadowOf(notice).getContentTitle() + ": " + shadowOf(notice).getContentText());
        }
        assertTrue(posted.toString(), posted.contains("Ivy: started following you"));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.newUpdate).getVisibility());

        // Marking the update SEEN hides the home screen's new-update marker.
        updates.child(key).child("status").setValue("SEEN");
        host.run();
        assertEquals(View.GONE, host.top().findViewById(R.id.newUpdate).getVisibility());
    }
}
