/*
 * Robolectric tests drive the chat screen between the registered local user and a second user, and
 * the test plays that second user by writing straight into the database and storage paths. setUp
 * clears the event bus and database, registers the local user against a temporary music folder and
 * launches the app. It then writes the second user's profile, uploads a picture and adds a
 * CONNECTED entry to each side's people list. Each test opens the chat through the main screen's
 * contacts button and the people tab, and calls host.run() after every action so that queued work
 * and database listeners finish. It then reads both users' conversation lists to check each copy
 * of a message.
 */
package com.bridaro.social.music;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.bridaro.social.music.App_Fixture.pick;
import static com.bridaro.social.music.App_Fixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with a connected person, Ivy, whose app is played by the test through the database paths the app uses. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Social_ChatTest {

    /**
     * Both ids are path segments under all_users. The assertions read the app's own writes through
     * ME, so ME has to be the id that the registered user is given.
     */
    static final String ME = "local-user", IVY = "ivy";

    /**
     * A fresh directory for each test serves as the device's music root and holds the generated
     * pictures, and JUnit deletes it once the test ends.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private Android_Host host;

    /**
     * The other user is connected only after launch, and the final host.run() delivers those
     * writes, including the storage upload's success callback, before any test opens the chat.
     */
    @Before
    public void setUp() throws Exception {
        App_Fixture.resetEventBus();
        App_Fixture.clearDatabase();
        host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        ivyConnects(picture(music));
        host.run();
    }

    /**
     * A sent text becomes two entries, one under each side's conversations. The recipient's copy
     * is NEW and the sender's is UNREAD, and the recipient's senderKey holds the key of the
     * sender's copy.
     */
    @Test
    public void textGoesToIvyAndHerReplyComesBackRead() {
        Activity_Social_Chat chat = openChat();
        assertEquals("Ivy", text(chat, R.id.friend_name));

        type(chat, "Hi Ivy");
        chat.findViewById(R.id.send).performClick();
        host.run();

        // only() also asserts that each list holds exactly one entry, so a duplicate write fails
        // here.
        Model_Conversation mine = only(conversation(ME, IVY));
        Model_Conversation hers = only(conversation(IVY, ME));
        assertEquals("Hi Ivy", hers.getInfo());
        assertEquals("NEW", hers.getDeliveryStatus());
        assertEquals("UNREAD", mine.getDeliveryStatus());
        assertEquals(mine.getKey(), hers.getSenderKey());
        assertEquals("Hi Ivy", text(row(chat, 0), R.id.sentText));

        // ivySends returns the key of the copy stored under ME, which message(ME, IVY, reply)
        // reads back.
        String reply = ivySends("Hello Tess", "TEXT");
        host.run();

        assertEquals("Hello Tess", text(row(chat, 1), R.id.receivedText));
        // shown to me, so marked read on both sides: no longer NEW for me, no longer UNREAD for Ivy
        assertNotEquals("NEW", message(ME, IVY, reply).getDeliveryStatus());
        // The local copy's senderKey is the key of the other side's copy, so this nested lookup
        // reaches the other user's copy of the same reply.
        assertNotEquals("UNREAD", message(IVY, ME, message(ME, IVY, reply).getSenderKey()).getDeliveryStatus());
    }

    /**
     * The sender's copy keeps the local file path in textOrMedia, while the recipient's copy says
     * MEDIA. Both carry the same download url in info, and stored() maps that url to the emulated
     * storage file.
     */
    @Test
    public void pictureGoesThroughStorageAndOpensFull() throws Exception {
        Activity_Social_Chat chat = openChat();
        chat.findViewById(R.id.attach).performClick();
        host.run();
        // The last entry of host.external is the most recent intent the app sent outside itself,
        // which here is the picker chooser.
        Intent picker = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(music))));
        host.run();

        Model_Conversation mine = only(conversation(ME, IVY)), hers = only(conversation(IVY, ME));
        assertEquals("MEDIA", hers.getTextOrMedia());
        assertEquals(mine.getInfo(), hers.getInfo());
        assertTrue(new File(mine.getTextOrMedia()).isFile());
        assertTrue(stored(hers.getInfo()).isFile());

        // Row 0 is the only message, and sentImageOpen belongs to the layout for sent messages.
        row(chat, 0).findViewById(R.id.sentImageOpen).performClick();
        host.run();
        Activity full = host.top();
        assertEquals(Activity_Social_View_Image.class, full.getClass());
        assertEquals("You", text(full, R.id.from));
    }

    /**
     * This covers the receiving side. Tapping downloadLayout copies the stored picture to a local
     * file, rewrites textOrMedia with that path, removes the storage object and registers the file
     * with MediaStore.
     */
    @Test
    public void ivysPictureIsSavedOutOfStorageAndOpens() throws Exception {
        Activity_Social_Chat chat = openChat();
        // Ivy's app sends through its own MetaData.sendImage
        File sent = picture(music);
        // sendImage is called with IVY as the sender and ME as the receiver, so the app's own code
        // writes both copies and uploads the file.
        new MetaData(RuntimeEnvironment.getApplication()).sendImage(sent.getPath(), IVY, ME);
        host.run();
        Model_Conversation received = only(conversation(ME, IVY));
        assertEquals("MEDIA", received.getTextOrMedia());
        File stored = stored(received.getInfo());
        assertTrue(stored.isFile());

        row(chat, 0).findViewById(R.id.downloadLayout).performClick();
        host.run();

        File saved = new File(only(conversation(ME, IVY)).getTextOrMedia());
        // Equal lengths are the only check that the saved file matches the sent one; the contents
        // are not compared.
        assertEquals(sent.length(), saved.length());
        assertFalse(stored.exists());
        // and MediaStore lists it for the gallery
        assertEquals(1, chat.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[]{saved.getPath()}, null).getCount());
        row(chat, 0).findViewById(R.id.receivedImageOpen).performClick();
        host.run();
        assertEquals("Ivy", text(host.top(), R.id.from));
    }

    /**
     * Every MediaPlayer the app creates is captured through the shadow's create listener, so the
     * latest one can be checked after each reaction.
     */
    @Test
    public void soundClipsGoBothWays() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        Activity_Social_Chat chat = openChat();
        chat.findViewById(R.id.openReactions).performClick();
        chat.findViewById(R.id.hello).performClick();
        host.run();
        // Sending a reaction writes its name to the other user's chat/reaction node, not to the
        // local one.
        assertEquals("hello", read("all_users/" + IVY + "/people/" + ME + "/chat/reaction").getValue());
        assertPlayedThrough(players.get(players.size() - 1), R.raw.helloson);

        // Writing a reaction to the local user's node makes the app play the matching clip and
        // then remove the node, and the next assertion checks that removal.
        ref("all_users/" + ME + "/people/" + IVY + "/chat/reaction").setValue("applause");
        host.run();
        assertFalse(read("all_users/" + ME + "/people/" + IVY + "/chat/reaction").exists());
        assertPlayedThrough(players.get(players.size() - 1), R.raw.applause);
    }

    /**
     * A long click starts a selection on row 0 and a plain click adds row 1. chatOption then
     * deletes only the selected entries and only from the local list, so the other side keeps all
     * three. A second chatOption, with nothing selected, asks for confirmation; the positive
     * button clears the whole list and restarts the screen.
     */
    @Test
    public void selectedMessagesAreDeletedThenClearEmptiesTheChat() {
        ivySends("one", "TEXT");
        ivySends("two", "TEXT");
        ivySends("three", "TEXT");
        Activity_Social_Chat chat = openChat();
        row(chat, 0).findViewById(R.id.received).performLongClick();
        row(chat, 1).findViewById(R.id.received).performClick();
        chat.findViewById(R.id.chatOption).performClick();
        host.run();
        assertEquals("three", only(conversation(ME, IVY)).getInfo());
        assertEquals(3, conversation(IVY, ME).size());

        chat.findViewById(R.id.chatOption).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertFalse(read(conversations(ME, IVY)).exists());
        Activity reopened = host.top();
        // A different activity instance on top shows that the chat was reopened rather than
        // refreshed in place.
        assertNotEquals(chat, reopened);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.chatEmpty).getVisibility());
    }

    /**
     * Do not disturb on the local side blocks sending, so nothing reaches the other user's list.
     * Do not disturb on the other side turns the header to unavailable and hides the edit field.
     */
    @Test
    public void availabilityIsShownAndDoNotDisturbStopsSending() {
        Activity main = host.top();
        main.findViewById(R.id.setAvailability).performClick();
        pick(host, "Do not disturb");
        assertEquals(View.VISIBLE, main.findViewById(R.id.doNotDisturb).getVisibility());
        assertEquals("DO_NOT_DISTURB", read("all_users/" + ME + "/availability").getValue());

        Activity_Social_Chat chat = openChat();
        // While the other user's availability is ONLINE, the header field shows online.
        assertEquals("online", text(chat, R.id.friend_music_hour));
        type(chat, "Hi Ivy");
        chat.findViewById(R.id.send).performClick();
        host.run();
        assertFalse(read(conversations(IVY, ME)).exists());

        ref("all_users/" + IVY + "/availability").setValue("DO_NOT_DISTURB");
        host.run();
        assertEquals("unavailable", text(chat, R.id.friend_music_hour));
        assertEquals(View.GONE, chat.findViewById(R.id.edit).getVisibility());
    }

    // --- Ivy's side, written as her app writes it ---

    /** Ivy's profile, her picture uploaded as Fragment_Public uploads it, and the connection both ways, as her app and the approval leave them. */
    static void ivyConnects(File picture) {
        // The success listener writes compressedProfilePicture only when queued work runs, so
        // callers must run the host afterwards, as setUp does.
        final DatabaseReference ivy = ref("all_users/" + IVY);
        ivy.child("userId").setValue(IVY);
        ivy.child("userName").setValue("Ivy");
        ivy.child("availability").setValue("ONLINE");
        FirebaseStorage.getInstance().getReference().child("profilePictures/" + IVY + ".png").putFile(Uri.fromFile(picture))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        ivy.child("compressedProfilePicture").setValue(new Social_Profile_Picture("20260101000000", taskSnapshot.getDownloadUrl().toString()));
                    }
                });
        // chatWithIvy expects the other user as the first row of connectedRecView, and that relies
        // on this CONNECTED entry.
        ref("all_users/" + ME + "/people/" + IVY).setValue(person(IVY));
        ref("all_users/" + IVY + "/people/" + ME).setValue(person(ME));
    }

    private static Social_People person(String id) {
        Social_People people = new Social_People();
        people.setUserId(id);
        people.setStatus("CONNECTED");
        return people;
    }

    /** Ivy's send, as Activity_Social_Chat's send writes it: her copy UNREAD, mine NEW; answers my copy's key. */
    static String ivySends(String info, String textOrMedia) {
        // Both push keys are made before anything is written, so each copy can carry the other
        // copy's key as its senderKey.
        DatabaseReference hers = ref(conversations(IVY, ME)), mine = ref(conversations(ME, IVY));
        String herKey = hers.push().getKey(), myKey = mine.push().getKey();
        // Both copies share one timestamp, taken from the current clock in yyyyMMdd_HHmmss form.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        hers.child(herKey).setValue(message(IVY, info, textOrMedia, herKey, myKey, time, "UNREAD"));
        mine.child(myKey).setValue(message(IVY, info, textOrMedia, myKey, herKey, time, "NEW"));
        return myKey;
    }

    private static Model_Conversation message(String from, String info, String textOrMedia, String key, String senderKey, String time, String status) {
        Model_Conversation message = new Model_Conversation();
        message.setUserId(from);
        message.setInfo(info);
        message.setTextOrMedia(textOrMedia);
        message.setKey(key);
        message.setSenderKey(senderKey);
        message.setTimeStamp(time);
        message.setDeliveryStatus(status);
        return message;
    }

    // --- the app's screens ---

    /** ActivityMain's contacts button, then the chat button of the connected person on the people tab. */
    private Activity_Social_Chat openChat() {
        // The contacts button acts after a delay, so later() advances the clock before the
        // contacts screen is read.
        host.top().findViewById(R.id.audionsProfile).performClick();
        later();
        return chatWithIvy(host);
    }

    /** the chat button of Ivy, the connected person on the people tab of Activity_Social_Contacts on top */
    static Activity_Social_Chat chatWithIvy(Android_Host host) {
        // These assertions fail early if the contacts screen is not on top or if its first
        // connected row is someone else.
        Activity contacts = host.top();
        assertEquals(Activity_Social_Contacts.class, contacts.getClass());
        RecyclerView connected = (RecyclerView) contacts.findViewById(R.id.connectedRecView);
        assertEquals("Ivy", text(connected.getChildAt(0), R.id.friend_name));
        connected.getChildAt(0).findViewById(R.id.view_profile).performClick();
        host.run();
        return (Activity_Social_Chat) host.top();
    }

    private void later() {
        // Idling the main looper for 400 ms runs delayed posts due within that time; the profile
        // tests' later() waits 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        host.run();
    }

    /** the player read that clip, played it to its end and was let go by its completion listener */
    private static void assertPlayedThrough(ShadowMediaPlayer player, int clip) {
        // The player's data source must equal one built from the raw resource's descriptor, offset
        // and length, and State.END means release() was called on it.
        AssetFileDescriptor raw = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(clip);
        assertEquals(DataSource.toDataSource(raw.getFileDescriptor(), raw.getStartOffset(), raw.getLength()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** a picture in the phone's gallery */
    static File picture(TemporaryFolder music) throws Exception {
        // Each call writes a 40 by 30 solid-colour PNG. The nanoTime suffix keeps names distinct,
        // because newFile throws when a name is already taken and one test calls this twice.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 30));
        File file = music.newFile("photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.searchText)).setText(text);
    }

    /**
     * Returns null when no holder is laid out at that position, and callers then fail on the next
     * findViewById.
     */
    private static View row(Activity chat, int position) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This overload works on a row's view, where the one above works on a whole activity.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // --- the database and storage ---

    /** the stored file of a download url */
    static File stored(String url) {
        // Emulated storage keeps each object under filesDir/firebase-storage plus the url's path,
        // so a url whose path is /audioNotes/x.m4a maps to
        // filesDir/firebase-storage/audioNotes/x.m4a.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage" + Uri.parse(url).getPath());
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * For example, conversations("ivy", "local-user") gives
     * all_users/ivy/people/local-user/chat/conversations.
     */
    static String conversations(String owner, String with) {
        return "all_users/" + owner + "/people/" + with + "/chat/conversations";
    }

    /**
     * Children come back in key order, and push keys sort by creation time, so the list runs from
     * oldest to newest; a missing node gives an empty list.
     */
    static List<Model_Conversation> conversation(String owner, String with) {
        List<Model_Conversation> messages = new ArrayList<>();
        for (DataSnapshot message : read(conversations(owner, with)).getChildren()) {
            messages.add(message.getValue(Model_Conversation.class));
        }
        return messages;
    }

    private static Model_Conversation message(String owner, String with, String key) {
        // Yields null when no entry has that key.
        return read(conversations(owner, with) + "/" + key).getValue(Model_Conversation.class);
    }

    private static Model_Conversation only(List<Model_Conversation> messages) {
        assertEquals(1, messages.size());
        return messages.get(0);
    }
}
