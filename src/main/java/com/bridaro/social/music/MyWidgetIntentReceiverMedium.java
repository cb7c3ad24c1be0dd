/*
 * Handles taps on the medium home-screen widget and repaints it from GlobalBus events. Play, next
 * and previous taps start Services_Media_Controller with the matching action and a SONG_ID,
 * falling back to the first queued song when no id is known; the content tap opens
 * Activity_Launch. updateWithID records the id in currSongId, loads the song through
 * Song_Repo_Helper and MetaData, and pushes a new RemoteViews through MyWidgetProviderMedium.
 * tempId is set on every tap, which lets ApplicationStartedFromWidgetMessage tell whether that tap
 * came before any song id arrived.
 */
package com.bridaro.social.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWidgetIntentReceiverMedium extends BroadcastReceiver {

    /**
     * Tracks the last WidgetBooleanMessage value and picks the play or pause icon; false until the
     * first such message.
     */
    private boolean isPlayingBoolean = false;
    /**
     * currSongId stays -1 until a bus message supplies an id or a tap takes one from the queue.
     * tempId holds currSongId as it was just before the latest tap.
     */
    private int currSongId = -1, tempId = -1;
    /**
     * Newest instance subscribed to the bus; read and replaced only under the class lock.
     */
    private static MyWidgetIntentReceiverMedium registeredInstance;

    public MyWidgetIntentReceiverMedium() {
        // Unregisters the previous instance before registering this one, so each bus event
        // repaints the widget once, not once per created receiver. The lock keeps concurrent
        // constructions from interleaving these steps.
        synchronized (MyWidgetIntentReceiverMedium.class) {
            if (registeredInstance != null) {
                GlobalBus.getBus().unregister(registeredInstance);
            }
            GlobalBus.getBus().register(this);
            registeredInstance = this;
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent != null) {
            // Only these four action strings are handled; anything else is ignored.
            if (intent.getAction().equals("com.bridaro.social.music.WIDGET.PLAY_PAUSE")) {

                        playListener(context);

            } else if (intent.getAction().equals("com.bridaro.social.music.WIDGET.NEXT")) {

                        nextListener(context);

            } else if (intent.getAction().equals("com.bridaro.social.music.WIDGET.PREVIOUS")) {

                        previousListener(context);

            } else if (intent.getAction().equals("com.bridaro.social.music.WIDGET.ACTIVITY")) {

                        activityListener(context);

            }
        }

    }

    /**
     * Repaints from PLAYING_NOW in APP_PREFS instead of currSongId. Unlike updateWithID, its
     * no-image branch sets only the icon and never touches the background view.
     */
    private void update(Context context) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_medium);

        SharedPreferences sharedPreferences = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        int id = sharedPreferences.getInt("PLAYING_NOW", -1);

        if (id > -1) {
            Song_Repo_Helper repo = new Song_Repo_Helper(context);
            MetaData metaData = new MetaData(context);

            Model_Metadata model = repo.getSingleSongEntity(id);

            Bitmap songImage = metaData.getUnScaledImage(model.getSongPath());

            if (songImage == null) {
                songImage = metaData.getNotificationPosterImage();
                remoteViews.setImageViewBitmap(R.id.notificationIcon, songImage);
            } else {

                // With a song image, the same bitmap fills both the background and the small icon.
                remoteViews.setImageViewBitmap(R.id.notificationBg, songImage);
                remoteViews.setImageViewBitmap(R.id.notificationIcon, songImage);
            }


            remoteViews.setTextViewText(R.id.notificationTitle, model.getSongTitle());
            remoteViews.setTextViewText(R.id.notificationSubTitle, model.getSongSubTitle());

        }

        remoteViews.setOnClickPendingIntent(R.id.notificationPrevious, MyWidgetProviderMedium.previousIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationPlay, MyWidgetProviderMedium.playPauseIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationNext, MyWidgetProviderMedium.nextIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationContent, MyWidgetProviderMedium.activityIntent(context));

        if (!isPlayingBoolean) {
            remoteViews.setImageViewResource(R.id.notificationPlay, R.drawable.ic_play_arrow_white_36dp);
        } else {
            remoteViews.setImageViewResource(R.id.notificationPlay, R.drawable.ic_pause_yellow_36dp);
        }

        MyWidgetProviderMedium.pushWidgetUpdate(context.getApplicationContext(), remoteViews);

    }

    /**
     * Stores the id in currSongId before painting, so later button taps send this song. With -1,
     * no lookup happens and only the controls and play icon are pushed.
     */
    private void updateWithID(Context context, int id) {
        currSongId = id;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_medium);

        if (id > -1) {
            Song_Repo_Helper repo = new Song_Repo_Helper(context);
            MetaData metaData = new MetaData(context);

            Model_Metadata model = repo.getSingleSongEntity(id);

            Bitmap songImage = metaData.getUnScaledImage(model.getSongPath());

            // Without a song image, the poster goes into the icon and the background bitmap is set
            // to null explicitly rather than left unset.
            if (songImage == null) {
                songImage = metaData.getNotificationPosterImage();
                remoteViews.setImageViewBitmap(R.id.notificationIcon, songImage);
                remoteViews.setImageViewBitmap(R.id.notificationBg, null);
            } else {
                remoteViews.setImageViewBitmap(R.id.notificationBg, songImage);
                remoteViews.setImageViewBitmap(R.id.notificationIcon, songImage);
            }

            remoteViews.setTextViewText(R.id.notificationTitle, model.getSongTitle());
            remoteViews.setTextViewText(R.id.notificationSubTitle, model.getSongSubTitle());
        }

        remoteViews.setOnClickPendingIntent(R.id.notificationPrevious, MyWidgetProviderMedium.previousIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationPlay, MyWidgetProviderMedium.playPauseIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationNext, MyWidgetProviderMedium.nextIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationContent, MyWidgetProviderMedium.activityIntent(context));

        // true from the last WidgetBooleanMessage shows the yellow pause drawable; false shows the
        // white play arrow.
        if (!isPlayingBoolean) {
            remoteViews.setImageViewResource(R.id.notificationPlay, R.drawable.ic_play_arrow_white_36dp);
        } else {
            remoteViews.setImageViewResource(R.id.notificationPlay, R.drawable.ic_pause_yellow_36dp);
        }

        MyWidgetProviderMedium.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }

    /**
     * Sets tempId, then uses currSongId if known, otherwise the first queued id. Example: before
     * any bus message, with a queue of [5, 9], the service gets PLAY_PAUSE with SONG_ID 5 and
     * currSongId becomes 5. With an empty queue the tap is dropped and no service starts.
     */
    private void playListener(Context context) {
        tempId = currSongId;
        if (currSongId == -1) {
            Song_Repo_Helper repo_helper = new Song_Repo_Helper(context);
            ArrayList<Integer> idList = repo_helper.getQueuedSongIdList();
            // Closed before the empty check, so both the early return and the continuing path
            // leave the database closed.
            repo_helper.closeDB();

            if (idList.isEmpty()) {
                return;
            }
            currSongId = idList.get(0);
        }
        Intent intent = new Intent(context, Services_Media_Controller.class);
        intent.setAction("PLAY_PAUSE");
        intent.putExtra("SONG_ID", currSongId);
        context.startService(intent);
    }

    /**
     * Same id fallback as playListener, with action PREVIOUS; an empty queue sends nothing.
     */
    private void previousListener(Context context) {
        tempId = currSongId;
        if (currSongId == -1) {
            Song_Repo_Helper repo_helper = new Song_Repo_Helper(context);
            ArrayList<Integer> idList = repo_helper.getQueuedSongIdList();
            repo_helper.closeDB();

            if (idList.isEmpty()) {
                return;
            }
            currSongId = idList.get(0);
        }
        Intent intent = new Intent(context, Services_Media_Controller.class);
        intent.setAction("PREVIOUS");
        intent.putExtra("SONG_ID", currSongId);
        context.startService(intent);
    }

    /**
     * Same id fallback as playListener, with action NEXT; an empty queue sends nothing.
     */
    private void nextListener(Context context) {
        tempId = currSongId;
        if (currSongId == -1) {
            Song_Repo_Helper repo_helper = new Song_Repo_Helper(context);
            ArrayList<Integer> idList = repo_helper.getQueuedSongIdList();
            repo_helper.closeDB();

            if (idList.isEmpty()) {
                return;
            }
            currSongId = idList.get(0);
        }
        Intent intent = new Intent(context, Services_Media_Controller.class);
        intent.setAction("NEXT");
        intent.putExtra("SONG_ID", currSongId);
        context.startService(intent);
    }

    /**
     * Uses currSongId or the first queued id and opens Activity_Launch with action
     * WIDGET_TO_ACTIVITY and that SONG_ID. An empty queue opens the activity with no action or
     * extra. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
     */
    private void activityListener(Context context) {
        tempId = currSongId;
        if (currSongId == -1) {
            Song_Repo_Helper repo_helper = new Song_Repo_Helper(context);
            ArrayList<Integer> idList = repo_helper.getQueuedSongIdList();
            repo_helper.closeDB();

            if (idList.isEmpty()) {
                context.startActivity(new Intent(context, Activity_Launch.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            currSongId = idList.get(0);
        }
        Intent intent = new Intent(context, Activity_Launch.class);
        intent.setAction("WIDGET_TO_ACTIVITY");
        intent.putExtra("SONG_ID", currSongId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * ASYNC runs this on a background thread, away from the poster, so the repository and bitmap
     * work in updateWithID does not block it.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getMessage(Events.WidgetBooleanMessage message) {
        // The flag is stored first, so the repaint shows the icon for this message's state.
        isPlayingBoolean = message.isValue();
        updateWithID(message.getContext(), message.getId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getMessage(Events.WidgetPrepareMessage message) {
        updateWithID(message.getContext(), message.getValue());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getMessage(Events.ApplicationStartedFromWidgetMessage message) {
        Context context = message.getValue1();
        // Sends WIDGET_TO_ACTIVITY only when tempId is -1, meaning the last tap came before any
        // known song. currSongId then holds the queued id chosen by that tap; if no tap ever
        // happened, tempId is also -1 and currSongId is sent as it stands.
        if (message.isValue()) {
            if (tempId == -1) {
                Intent intent = new Intent(context, Services_Media_Controller.class);
                intent.setAction("WIDGET_TO_ACTIVITY");
                intent.putExtra("SONG_ID", currSongId);
                context.startService(intent);
            }
        }
    }


}
