package com.bridaro.social.music;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** A phone with four songs (two folders) and a user who has been through the first run; the steps the tests share. */
public class App_Fixture {

    /**
     * The name registeredUser saves; update texts the tests expect are built from it.
     */
    public static final String USER = "Tess";

    /** Four songs over 30 s: albums Morning/Evening, artists Ana/Ben/Dee, folders pop/jazz. */
    public static void writeSongs(File music) throws Exception {
        File pop = new File(music, "pop"), jazz = new File(music, "jazz");
        pop.mkdirs();
        jazz.mkdirs();
        Device_Media_Library.writeSong(pop, "a.wav", "Amber Road", "Ana", "Morning", "Folk", "Ana", "2004", 40);
        Device_Media_Library.writeSong(jazz, "b.wav", "Blue Hour", "Ben", "Evening", "Jazz", "Ben", "2010", 50);
        Device_Media_Library.writeSong(jazz, "c.wav", "Cold River", "Ana", "Evening", "Folk", "Carl", "2010", 35);
        Device_Media_Library.writeSong(pop, "d.wav", "Dawn Song", "Dee", "Morning", "Pop", "Carl", "2004", 45);
    }

    /** The launcher's first run, then the name and picture that Activity_Enter_Information saves; answers the host. */
    public static Android_Host registeredUser(File music) throws Exception {
        writeSongs(music);
        Android_Host host = new Android_Host(music);
        host.launch();
        Song_Repo_Helper repo = new Song_Repo_Helper(RuntimeEnvironment.getApplication());
        repo.updateLocalUserName(USER);
        repo.updateLocalPicture("20260101000000");
        return host;
    }

    /** A fresh app process: the bus the app posts on holds no screens or services of earlier tests. */
    public static void resetEventBus() {
        // EventBus.getDefault() builds a new bus once this field is null, so subscribers
        // registered by earlier tests are dropped with the old one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The database stand-in keeps its data in the process: each test starts from an empty one. */
    public static void clearDatabase() {
        // The empty path is the root, so every key of every user is removed.
        FirebaseDatabase.getInstance().getReference("").removeValue();
    }

    /** What the database stand-in holds at that path. */
    public static DataSnapshot read(String path) {
        // A one-slot array, because the anonymous listener can only write through an effectively
        // final local.
        final DataSnapshot[] value = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Runs the queued listener before returning; if no value is delivered, or the read is
        // cancelled, this answers null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /**
     * Ends the player's progress threads and sound, which would outlive the test (and starve the main thread of a loaded
     * machine). The player starts a thread for each song and terminateThread() ends only the one it holds (none, once it
     * has let it go): the loop is stopped for all, and those asleep between their reports are woken to see it.
     */
    public static void stopPlayer(Services_Media_Controller service) {
        if (service == null) {
            return;
        }
        service.terminate();
        service.terminateThread();
        // Read through reflection; it may still be null if no song was prepared.
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        // Every live thread's stack is searched, so each thread running the service's runnable
        // class is interrupted, not only the one the service holds. A thread with several matching
        // frames is interrupted more than once, which does no harm.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement call : thread.getValue()) {
                if (call.getClassName().equals(service.runnable.getClass().getName())) {
                    thread.getKey().interrupt();
                }
            }
        }
    }

    /** Opens a row of ActivityMain's left drawer: a parent ("All songs", "Categories"...), then one of its children; answers the screen on top. */
    public static Activity drawer(Android_Host host, String parent, String child) {
        RecyclerView rows = (RecyclerView) host.top().findViewById(R.id.leftDrawerRecView);
        // The child row may not be shown until its parent is opened: the parent is clicked only
        // when the child is missing or null. A missing parent row throws a NullPointerException
        // here.
        if (child == null || find(rows, child) == null) {
            find(rows, parent).performClick();
            host.run();
        }
        if (child != null) {
            find(rows, child).performClick();
        }
        return host.run();
    }

    /** Taps the item of that text in the dialog or popup menu on top. */
    public static void pick(Android_Host host, String item) {
        // Windows are searched top first, so a dialog's list wins over lists in the screen under
        // it; the first matching item is clicked.
        for (View window : windows()) {
            for (ListView list : views(window, ListView.class)) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Items are compared by their String.valueOf text, so a null item matches only
                    // "null".
                    if (String.valueOf(list.getAdapter().getItem(i)).equals(item)) {
                        list.performItemClick(null, i, list.getAdapter().getItemId(i));
                        host.run();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The row of a list that shows that text. */
    static View find(RecyclerView rows, String text) {
        // Laid out first: a list filled since the last pass may have no child views yet. Only rows
        // that have views after layout are searched.
        layout(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (TextView shown : views(rows.getChildAt(i), TextView.class)) {
                if (shown.getText().toString().equals(text)) {
                    return rows.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Lays the screen out as a 1080x1920 phone does before it is touched. */
    static void layout(View view) {
        View root = view.getRootView();
        // EXACTLY makes the root exactly 1080x1920, whatever its layout params ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The windows on screen, the top one first. */
    static List<View> windows() {
        // Copied so that reversing leaves the window manager's own list as it was; windows are
        // kept in the order they were added, so the last added comes first after the reverse.
        List<View> windows = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        Collections.reverse(windows);
        return windows;
    }

    /**
     * Every view of that type in the tree, parents before children. A view that is not VISIBLE
     * hides its whole subtree, whether it is INVISIBLE or GONE.
     */
    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
