/*
 * Turns the small widget's button broadcasts into commands for Services_Media_Controller, and
 * redraws the widget from events on the global bus. Widget clicks reach onReceive, which starts
 * the service with PLAY_PAUSE, NEXT or PREVIOUS. The getMessage handlers store the playing flag
 * and song id, then rebuild the whole layout in updateWithID. The stored song id is sent back to
 * the service when the app is opened from the widget. Only the first instance constructed
 * registers on the bus, so only that instance's fields are updated by bus events.
 */
package com.bridaro.social.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWidgetIntentReceiverSmall extends BroadcastReceiver {

    /**
     * Chooses the title colour in updateWithID: white when false, yellow when true.
     */
    private boolean isPlayingBoolean = false;
    /**
     * currSongId holds the id last drawn, with -1 meaning no song; it is what the app-start
     * handler forwards as SONG_ID.
     */
    private int currSongId = -1, tempId = -1;
    /**
     * Static and guarded by the class lock in the constructor, so across all constructions exactly
     * one instance subscribes and no duplicate deliveries occur.
     */
    private static boolean busRegistered = false;


    public MyWidgetIntentReceiverSmall() {
        synchronized (MyWidgetIntentReceiverSmall.class) {
            if (!busRegistered) {
                busRegistered = true;
                GlobalBus.getBus().register(this);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The accepted actions are the ones built by MyWidgetProviderSmall's PendingIntent
        // factories; any other action is ignored.
        if (intent != null) {
            if (intent.getAction().equals("com.bridaro.social.music.WIDGET.PLAY_PAUSE1")) {
                playListener(context);
            } else if (intent.getAction().equals("com.bridaro.social.music.WIDGET.NEXT1")) {
                nextListener(context);
            } else if (intent.getAction().equals("com.bridaro.social.music.WIDGET.PREVIOUS1")) {
                previousListener(context);
            }

        }
    }

    /**
     * Builds a fresh RemoteViews each time, so every view the small widget needs, including the
     * click intents, must be set here before the push replaces the previous views.
     */
    private void updateWithID(Context context, int id) {
        this.currSongId = id;
        Model_Metadata model = new Model_Metadata();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_small);
        // Song lookup and artwork load happen only for ids of 0 or more; with -1 the title comes
        // from a default Model_Metadata.
        if (id > -1) {
            Song_Repo_Helper repo = new Song_Repo_Helper(context);
            MetaData metaData = new MetaData(context);
            model = repo.getSingleSongEntity(id);
            Bitmap songImage = metaData.getUnScaledImage(model.getSongPath());
            if (songImage == null) {
                remoteViews.setImageViewBitmap(R.id.notificationBg, null);
            } else {
                remoteViews.setImageViewBitmap(R.id.notificationBg, songImage);
            }
        }

        remoteViews.setOnClickPendingIntent(R.id.notificationPrevious, MyWidgetProviderSmall.previousIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationPlay, MyWidgetProviderSmall.playPauseIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationNext, MyWidgetProviderSmall.nextIntent(context));

        // The title is drawn on the play view itself, and its colour alone shows whether playback
        // is on.
        if (!isPlayingBoolean) {
            remoteViews.setTextViewText(R.id.notificationPlay, model.getSongTitle());
            remoteViews.setTextColor(R.id.notificationPlay, Color.parseColor("#ffffff"));
        } else {
            remoteViews.setTextViewText(R.id.notificationPlay, model.getSongTitle());
            remoteViews.setTextColor(R.id.notificationPlay, Color.parseColor("#fce100"));
        }
        MyWidgetProviderSmall.pushWidgetUpdate(context.getApplicationContext(), remoteViews);

    }

    private void playListener(Context context) {
        Intent intent = new Intent(context, Services_Media_Controller.class);
        intent.setAction("PLAY_PAUSE");
        context.startService(intent);
    }

    private void previousListener(Context context) {
        // previous audio
        Intent intent = new Intent(context, Services_Media_Controller.class);
        intent.setAction("PREVIOUS");
        context.startService(intent);
    }

    private void nextListener(Context context) {
        // next song
        Intent intent = new Intent(context, Services_Media_Controller.class);
        intent.setAction("NEXT");
        context.startService(intent);
    }

    /**
     * ASYNC mode runs the handler on a background thread, so the database and bitmap work in
     * updateWithID stays off the poster's thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getMessage(Events.WidgetBooleanMessage event) {
        // The flag is stored before redrawing so the new colour reflects this event.
        this.isPlayingBoolean = event.isValue();
        updateWithID(event.getContext(), event.getId());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getMessage(Events.WidgetPrepareMessage event) {
        // Redraws with the playing flag kept from the last boolean message.
        updateWithID(event.getContext(), event.getValue());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getMessage(Events.ApplicationStartedFromWidgetMessage event) {
        Context context = event.getValue1();
        // Forwards currSongId to the service only for a true event while tempId is -1; if nothing
        // has been drawn yet this sends -1.
        if (event.isValue()) {
            if (tempId == -1) {
                // once app started, pass on this info (pick that song)
                Intent intent1 = new Intent(context, Services_Media_Controller.class);
                intent1.setAction("WIDGET_TO_ACTIVITY");
                intent1.putExtra("SONG_ID", this.currSongId);
                context.startService(intent1);
            }
        }
    }
}
