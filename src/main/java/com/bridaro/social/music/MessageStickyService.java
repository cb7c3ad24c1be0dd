/*
 * Runs as a started service: every start registers three database value listeners. The first
 * watches the people entries under the profile user id from the repo helper for unread chats, the
 * second watches that user's updates list, and the third watches a global announcements node. Each
 * listener hands its snapshot to a background task that compares it with keys the repo stored last
 * time, rewrites those keys, posts true or false events on the default event bus and raises
 * notifications with a sound when something new appears. The hasNewChats and hasNewUpdates flags
 * keep the last outcome so the bus subscribers can answer later queries.
 */
package com.bridaro.social.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageStickyService extends Service {

    /**
     * Fixed id for the one chat-message notification, so each new chat alert replaces the previous
     * one and cancelNotification can remove it by the same id.
     */
    private static final int NOTIFICATION_ID = 371;
    /**
     * Fixed id for the announcement notification, so each announcement replaces the one shown
     * before it.
     */
    private static final int UPDATE = 5371;
    /**
     * Overwritten with a random value from 1 to 10000 before every priority notify, so its
     * starting value is never passed to the notification manager.
     */
    private static int PRIORITY_NOTIFICATION_ID = 111;
    /**
     * Holds the last root reference built by a check method; each check overwrites it when it
     * registers its listener.
     */
    private DatabaseReference ref;
    private ValueEventListener listener;
    /**
     * Stores the chat and update keys seen in the previous snapshot and supplies the profile user
     * id; it is created in onCreate, which must run before the checks in onStartCommand read the
     * profile.
     */
    private Song_Repo_Helper repo;
    /**
     * Keys of the form userId|messageKey for conversations whose newest entry is NEW, rebuilt from
     * scratch on every people snapshot.
     */
    private ArrayList<String> multipleNewMessages = new ArrayList<>();
    /**
     * Chat keys stored before the current snapshot was processed; an alert is raised only for a
     * current key that is missing here.
     */
    private ArrayList<String> backupNewMessages = new ArrayList<>();

    /**
     * Update keys read from the repo before the current updates snapshot is processed, used as the
     * baseline for what counts as new.
     */
    private ArrayList<String> oldUpdates = new ArrayList<>();
    /**
     * Keys of the UNSEEN updates in the current snapshot, in snapshot order, written back to the
     * repo as the next baseline.
     */
    private ArrayList<String> newUpdates = new ArrayList<>();

    /**
     * UNSEEN update models collected alongside newUpdates; checkForPriorityNotification reverses
     * it to pick the last one listed.
     */
    private ArrayList<Model_Update> modelUpdates = new ArrayList<>();
    /**
     * Set from ChatActivityOpen events; together with currentUser it decides whether a new chat
     * message raises an alert.
     */
    private boolean isChatActivityOpened = false;
    private String currentUser;
    /**
     * Last outcome of the updates check, echoed back when a HasNewUpdatesMessage event arrives;
     * hasNewChats below does the same for chats.
     */
    private boolean hasNewUpdates = false;
    private boolean hasNewChats = false;

    @Override
    public void onCreate() {
        // The repo is built before registering on GlobalBus, so the subscriber methods can receive
        // events from here until onDestroy unregisters them.
        super.onCreate();
        repo = new Song_Repo_Helper(getApplicationContext());
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkMultipleNewMessages();
        checkNewAnnouncements();
        checkNewUpdates();
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so no binder is returned.
        return null;
    }

    /**
     * Watches all_users/<userId>/people and, on every change, works out which conversations end in
     * an unread message, refreshes the stored keys and decides whether to alert.
     */
    private void checkMultipleNewMessages() {
        ref = FirebaseDatabase.getInstance().getReference("all_users");
        ref.child(repo.getSocialPublicProfile().getUserId()).child("people").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // Firebase calls onDataChange on the main thread, so the repo reads and writes are
                // moved into a background task.
                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The previous keys are read before deleteAllChatKeys below wipes
                            // them, so they still serve as the baseline for detecting new
                            // messages.
                            backupNewMessages = repo.getStoredChatKeys();
                            multipleNewMessages = new ArrayList<>();
                            ArrayList<String> userIDs= new ArrayList<>();
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                if (dsp != null) {
                                    Model_Conversation model = new Model_Conversation();
                                    // Only the last child of each conversations list survives this
                                    // loop, so model ends as the final entry in the snapshot's
                                    // child order; with no children it stays a blank instance and
                                    // is then rejected by the user id check.
                                    for(DataSnapshot dsp1 : dsp.child("chat").child("conversations").getChildren()){
                                         model = dsp1.getValue(Model_Conversation.class);
                                    }
                                    // A person counts only when that last entry has a user id and
                                    // delivery status NEW; for example user u1 with message key k9
                                    // yields the stored key u1|k9.
                                    if (model != null && model.getUserId() != null && "NEW".equals(model.getDeliveryStatus())) {
                                        multipleNewMessages.add(model.getUserId() + "|" + model.getKey());
                                        userIDs.add(model.getUserId());
                                    }
                                }
                            }
                            // The stored set is replaced wholesale so that on the next snapshot
                            // backupNewMessages reflects exactly this one.
                            repo.deleteAllChatKeys();
                            repo.closeDB();
                            for (String key : multipleNewMessages) {
                                repo.addChatKey(key);
                                repo.closeDB();
                            }
                            // No unread conversations: subscribers are told false and the chat
                            // notification is removed.
                            if (multipleNewMessages.isEmpty()) {
                                EventBus.getDefault().post(new Events.NewChatMessage(false));
                                hasNewChats = false;
                                cancelNotification();
                            } else {
                                // While a chat screen is open, an alert needs a new key and no
                                // unread conversation from the user that screen shows; for example
                                // with u1 open and unread from u1 and u2, nothing sounds even if
                                // u2's key is new.
                                if (isChatActivityOpened) {
                                    if (checkUnreadMessagesAfterNotification() && userIDs.indexOf(currentUser) == -1) {
                                        createHeadsupNotification();
                                        notificationSound();
                                    }
                                } else {
                                    // With no chat screen open, any key not stored before triggers
                                    // the alert, so repeated snapshots with the same unread keys
                                    // stay silent.
                                    if (checkUnreadMessagesAfterNotification()) {
                                        createHeadsupNotification();
                                        notificationSound();
                                    }
                                }
                                // True is posted even when no alert was raised, so subscribers
                                // learn that unread conversations exist.
                                EventBus.getDefault().post(new Events.NewChatMessage(true));
                                hasNewChats = true;
                            }
                        }catch (NullPointerException ex){
                            ex.printStackTrace();
                        }
                        return null;
                    }
                }.execute();

            }

            // Cancellation is ignored, so no event is posted and the flags keep their last values.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Watches all_users/<userId>/updates, stores the keys of UNSEEN updates and decides whether
     * the change deserves a priority notification.
     */
    private void checkNewUpdates() {
        ref = FirebaseDatabase.getInstance().getReference("all_users");
        ref.child(repo.getSocialPublicProfile().getUserId()).child("updates").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                new AsyncTask<Void,Void,Void>(){

                    @Override
                    protected Void doInBackground(Void... params) {
                        oldUpdates = repo.getStoredUpdateKeys();
                        repo.closeDB();
                        newUpdates = new ArrayList<>();
                        modelUpdates = new ArrayList<Model_Update>();

                        // A null snapshot is handled as an empty updates list: false is posted and
                        // the flag cleared.
                        if (dataSnapshot != null) {
                            Model_Update model;
                            for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                                model = dsp.getValue(Model_Update.class);
                                // Only updates with status UNSEEN are kept; the child is
                                // deserialized a second time to read its key into newUpdates.
                                if(model != null && model.getStatus().equals("UNSEEN")) {
                                    modelUpdates.add(model);
                                    Model_Update update = dsp.getValue(Model_Update.class);
                                    if (update != null) {
                                        newUpdates.add(update.getKey());
                                    }
                                }
                            }
                            // Stored update keys are replaced so the next snapshot compares
                            // against this one.
                            repo.deleteAllUpdateKeys();
                            repo.closeDB();
                            for (String updateKey : newUpdates) {
                                repo.addUpdateKey(updateKey);
                                repo.closeDB();
                            }
                            // Any UNSEEN update posts true; a priority notification is considered
                            // only when the key set differs from the stored one, ignoring order.
                            if (!newUpdates.isEmpty()) {
                                if (!equalLists(oldUpdates, newUpdates)) {
                                    EventBus.getDefault().post(new Events.NewUpdateMessage(true));
                                    // Runs on the background thread after modelUpdates, newUpdates
                                    // and oldUpdates were filled for this snapshot, which it
                                    // relies on.
                                    checkForPriorityNotification();
                                    hasNewUpdates = true;
                                } else {
                                    EventBus.getDefault().post(new Events.NewUpdateMessage(true));
                                    hasNewUpdates = true;
                                }
                            } else {
                                EventBus.getDefault().post(new Events.NewUpdateMessage(false));
                                hasNewUpdates = false;
                            }
                        } else {
                            EventBus.getDefault().post(new Events.NewUpdateMessage(false));
                            hasNewUpdates = false;
                        }
                      return null;
                    }
                }.execute();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Alerts only when the UNSEEN count grew, for example 2 stored keys and 3 now; a changed set
     * of the same size, or a smaller one, stays silent.
     */
    private void checkForPriorityNotification() {
        if(!modelUpdates.isEmpty() && newUpdates.size() > oldUpdates.size()) {
            // Reversing in place puts the last UNSEEN update of the snapshot first, and that one
            // alone chooses the message.
            Collections.reverse(modelUpdates);
            final Model_Update model = modelUpdates.get(0);
            // Update types not listed here produce no notification.
            switch (model.getUpdateType()) {
                case "CONNECTED":
                    // Entries were filtered to UNSEEN when collected, so this holds for every
                    // CONNECTED update that reaches here.
                    if (model.getStatus().equals("UNSEEN")) {
                        postPriorityNotification("is now connected with you", model);
                    }
                    break;
                case "FOLLOWS":
                    postPriorityNotification("started following you", model);
                    break;
                case "APPROVE":
                    postPriorityNotification("wants to connect with you", model);
                    break;
                case "SHARE":
                    postPriorityNotification("have requested an audio track", model);
                    break;
                case "UPLOAD":
                    postPriorityNotification("shared an audio you requested", model);
                    break;
                case "BIO_CHANGED":
                    postPriorityNotification("updated the Bio", model);
                    break;
            }
        }
    }

    /**
     * Reads the author's compressed picture once; with a picture URL the alert uses the author's
     * name as title and the phrase as text, otherwise, or on any error, the phrase becomes the
     * title and the update info the text.
     */
    private void postPriorityNotification(String title, final Model_Update model) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("all_users");
        ref.child(model.getUpdateUserId()).child("compressedProfilePicture").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot != null) {
                        Social_Profile_Picture modelPicture = dataSnapshot.getValue(Social_Profile_Picture.class);
                        if (modelPicture != null && modelPicture.getPictureURL() != null) {
                            String path = modelPicture.getPictureURL();
                            try {
                                URL url = new URL(path);
                                // Glide loads the image asynchronously, scaled to 120 by 120, and
                                // the notification and sound are issued only in onResourceReady,
                                // once the bitmap arrives.
                                Glide.with(getApplicationContext()).load(url).asBitmap().override(120, 120).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        createHeadsupPriorityNotification(resource, model.getUpdateUserName(), title);
                                        notificationSound();
                                    }
                                });
                            } catch (MalformedURLException ex) {
                                ex.printStackTrace();
                                // An unparsable picture URL falls back to the text-only alert.
                                createHeadsupPriorityNotification(null, title, model.getUpdateInfo());
                                notificationSound();
                            }
                        } else {
                            createHeadsupPriorityNotification(null, title, model.getUpdateInfo());
                            notificationSound();
                        }
                    } else {
                        createHeadsupPriorityNotification(null, title, model.getUpdateInfo());
                        notificationSound();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    createHeadsupPriorityNotification(null, title, model.getUpdateInfo());
                    notificationSound();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Plays the default notification sound once; a missing ringtone or playback error is only
     * logged.
     */
    private void notificationSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fixed NOTIFICATION_ID, so repeated chat alerts replace one another.
     */
    private void createHeadsupNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, createNotification(true));
    }

    /**
     * Draws an id from 1 to 10000 so separate priority alerts usually stay side by side; two
     * alerts that draw the same id replace each other.
     */
    private void createHeadsupPriorityNotification(Bitmap image, String title, String subTitle) {
        Random rand = new Random();
        int randomNum = rand.nextInt(10000) + 1;
        Log.e(">>>",randomNum+"");
        PRIORITY_NOTIFICATION_ID = randomNum;
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(PRIORITY_NOTIFICATION_ID, createPriorityNotification(true, image, title, subTitle));
    }

    /**
     * Removes only the chat notification; announcement and priority notifications use other ids
     * and stay.
     */
    private void cancelNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Same id as createHeadsupNotification but built without the full-screen intent.
     */
    private void createNormalNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, createNotification(false));
    }

    /**
     * Returns true at the first current key missing from the stored baseline; for example stored
     * [a] and current [a, b] gives true, while current [a] or an empty list gives false.
     */
    private boolean checkUnreadMessagesAfterNotification() {
        boolean result = false;
        for (String key : multipleNewMessages) {
            if (backupNewMessages.indexOf(key) == -1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Watches the global updates node; while its post child is TRUE, every change shows one
     * announcement under the fixed UPDATE id, built from the title, subTitle and url children.
     */
    private void checkNewAnnouncements() {
        ref = FirebaseDatabase.getInstance().getReference("updates");
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {

                        // Missing title or subTitle children come through as null text; any post
                        // value other than TRUE shows nothing.
                        if (dataSnapshot != null) {
                            String post = dataSnapshot.child("post").getValue(String.class);
                            if (post != null && post.equals("TRUE")) {
                                NotificationManager mNotificationManager =
                                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                mNotificationManager.notify(UPDATE,
                                        updateNotification(true,
                                                dataSnapshot.child("title").getValue(String.class),
                                                dataSnapshot.child("subTitle").getValue(String.class),
                                                dataSnapshot.child("url").getValue(String.class)));
                            }
                        }
                        return null;
                    }
                }.execute();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Compares the lists as multisets: null matches only null, different sizes differ, otherwise
     * sorted copies are compared; [b, a] equals [a, b], while [a, a] does not equal [a, b].
     */
    public boolean equalLists(ArrayList<String> one, ArrayList<String> two) {
        boolean result = true;
        if (one == null && two == null) {
            result = true;
        } else if ((one == null && two != null)
                || one != null && two == null
                || one.size() != two.size()) {
            result = false;
        } else {
            //to avoid messing the order of the lists we will use a copy
            one = new ArrayList<String>(one);
            two = new ArrayList<String>(two);

            Collections.sort(one);
            Collections.sort(two);
            result = one.equals(two);
        }
        return result;
    }

    /**
     * Builds the chat notification that opens Activity_Social_Contacts; the two branches match
     * except that Lollipop and later also set an accent color and the message category.
     */
    Notification createNotification(boolean makeHeadsUpNotification) {
        final Notification notification;
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setColor(Color.parseColor("#fce100"))
                    .setAutoCancel(true)
                    .setContentTitle("Bridaro social")
                    .setContentText("You have new messages");
            notificationBuilder.setCategory("msg");

            // A full-screen intent is attached for heads-up display; FLAG_CANCEL_CURRENT discards
            // any earlier matching PendingIntent with request code 0 before making a new one.
            if (makeHeadsUpNotification) {
                Intent push = new Intent();
                push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                push.setClass(this, Activity_Social_Contacts.class);
                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, push, PendingIntent.FLAG_CANCEL_CURRENT);
                notificationBuilder.setContentText("You have new messages").setFullScreenIntent(fullScreenPendingIntent, true);
            }

            Intent resultIntent = new Intent(this, Activity_Social_Contacts.class);
            // The stack adds the activity's declared parent, so pressing back after tapping the
            // notification goes to that parent screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(Activity_Social_Contacts.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            notificationBuilder.setContentIntent(resultPendingIntent);
            notification = notificationBuilder.build();


        } else {
            // setColor and setCategory need API 21, so this pre-Lollipop branch leaves them out.
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentTitle("Bridaro social")
                    .setContentText("You have new messages");


            if (makeHeadsUpNotification) {
                Intent push = new Intent();
                push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                push.setClass(this, Activity_Social_Contacts.class);
                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, push, PendingIntent.FLAG_CANCEL_CURRENT);
                notificationBuilder.setContentText("You have new messages").setFullScreenIntent(fullScreenPendingIntent, true);
            }
            Intent resultIntent = new Intent(this, Activity_Social_Contacts.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(Activity_Social_Contacts.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            notificationBuilder.setContentIntent(resultPendingIntent);
            notification = notificationBuilder.build();

        }

        return notification;
    }


    /**
     * Same layout as createNotification but with the caller's title and text and an optional large
     * icon; a null image shows none, and its full-screen intent uses FLAG_UPDATE_CURRENT to
     * refresh a matching PendingIntent.
     */
    Notification createPriorityNotification(boolean makeHeadsUpNotification, Bitmap image, String title, String subTitle) {
        final Notification notification;
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder = new Notification.Builder(this)
                    .setLargeIcon(image)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setColor(Color.parseColor("#fce100"))
                    .setAutoCancel(true)
                    .setContentTitle(title).setContentText(subTitle);
            notificationBuilder.setCategory("msg");
            if (makeHeadsUpNotification) {
                Intent push = new Intent();
                push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                push.setClass(this, Activity_Social_Contacts.class);
                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, push, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentText(subTitle).setFullScreenIntent(fullScreenPendingIntent, true);
            }

            Intent resultIntent = new Intent(this, Activity_Social_Contacts.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(Activity_Social_Contacts.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            notificationBuilder.setContentIntent(resultPendingIntent);
            notification = notificationBuilder.build();


        } else {
            notificationBuilder = new Notification.Builder(this)
                    .setLargeIcon(image)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(subTitle);
            if (makeHeadsUpNotification) {
                Intent push = new Intent();
                push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                push.setClass(this, Activity_Social_Contacts.class);
                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, push, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentText(subTitle).setFullScreenIntent(fullScreenPendingIntent, true);
            }

            Intent resultIntent = new Intent(this, Activity_Social_Contacts.class);


            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(Activity_Social_Contacts.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            notificationBuilder.setContentIntent(resultPendingIntent);
            notification = notificationBuilder.build();

        }

        return notification;
    }

    /**
     * Builds the announcement notification; unlike the other two builders it sets no content
     * intent.
     */
    Notification updateNotification(boolean makeHeadsUpNotification, String title, String subTitle, String url) {
        final Notification notification;
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setColor(Color.parseColor("#fce100"))
                    .setAutoCancel(true)
                    .setContentTitle(title).setContentText(subTitle);
            notificationBuilder.setCategory("msg");
            if (makeHeadsUpNotification) {
                Intent push = new Intent();
                push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                push.setClass(this, Activity_Social_Contacts.class);
                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, push, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentText(subTitle).setFullScreenIntent(fullScreenPendingIntent, true);
            }
            // openLink runs while the notification is being built, so a valid url opens in the
            // browser at once rather than when the notification is tapped.
            if (url != null) {
                openLink(url);
            }
            notification = notificationBuilder.build();
        } else {
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(subTitle);
            if (makeHeadsUpNotification) {
                Intent push = new Intent();
                push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                push.setClass(this, Activity_Social_Contacts.class);
                PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0, push, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentText(subTitle).setFullScreenIntent(fullScreenPendingIntent, true);
            }
            if (url != null) {
                openLink(url);
            }
            notification = notificationBuilder.build();
        }

        return notification;
    }

    /**
     * Only absolute http or https URIs with a host are opened; anything else, such as mailto:x or
     * a bare /path, returns without doing anything.
     */
    private void openLink(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                || uri.getHost() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK is required because startActivity is called from a Service context rather than
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Records whether a chat screen is open and which user it shows; checkMultipleNewMessages
     * reads both to decide on alerts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ChatActivityOpen event) {
        isChatActivityOpened = event.isValue();
        currentUser = event.getUser();
    }

    /**
     * Answers a query by re-posting the last updates outcome, so a subscriber registered after the
     * listener fired still gets the current state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.HasNewUpdatesMessage event) {
      if(hasNewUpdates){
          EventBus.getDefault().post(new Events.NewUpdateMessage(true));
      }else{
          EventBus.getDefault().post(new Events.NewUpdateMessage(false));
      }
    }

    /**
     * Same as above for chats, using hasNewChats.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.HasNewChatsMessage event) {
        if(hasNewChats){
            EventBus.getDefault().post(new Events.NewChatMessage(true));
        }else{
            EventBus.getDefault().post(new Events.NewChatMessage(false));
        }
    }

}
