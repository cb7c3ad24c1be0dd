/*
 * Drives the small home-screen widget. It has three buttons, and the song title is drawn on the
 * play button itself. createNewWidget shows the first queued song when the widget is enabled. The
 * actions ending in "1" are handled by MyWidgetIntentReceiverSmall, which also reuses these
 * factories and pushWidgetUpdate when it redraws after playback events.
 */
package com.bridaro.social.music;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class MyWidgetProviderSmall extends AppWidgetProvider {

    public MyWidgetProviderSmall() {
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        createNewWidget(context);
    }

    /**
     * Unlike the other sizes, an empty queue does not return early: the views are still pushed
     * with their click intents, just without a title or artwork.
     */
    public static void createNewWidget(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_small);

        Song_Repo_Helper repo = new Song_Repo_Helper(context);
        MetaData metaData = new MetaData(context);

        ArrayList<Integer> songIdList = repo.getQueuedSongIdList();
        repo.closeDB();

        if (!songIdList.isEmpty()) {
            Model_Metadata model = repo.getSingleSongEntity(songIdList.get(0));

            Bitmap songImage = metaData.getUnScaledImage(model.getSongPath());
            // Missing artwork clears the background; there is no poster fallback here.
            if (songImage == null) {
                remoteViews.setImageViewBitmap(R.id.notificationBg, null);
            } else {
                remoteViews.setImageViewBitmap(R.id.notificationBg, songImage);
            }

            remoteViews.setTextViewText(R.id.notificationPlay, model.getSongTitle());
            // White matches the not-playing colour used by MyWidgetIntentReceiverSmall, so a fresh
            // widget reads as paused.
            remoteViews.setTextColor(R.id.notificationPlay, Color.parseColor("#ffffff"));
        }

        remoteViews.setOnClickPendingIntent(R.id.notificationPrevious, previousIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationPlay, playPauseIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationNext, nextIntent(context));


        pushWidgetUpdate(context, remoteViews);
    }


    /**
     * Only the three click targets are set; this layout has no content area to tap.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_small);

        remoteViews.setOnClickPendingIntent(R.id.notificationPrevious, previousIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationPlay, playPauseIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.notificationNext, nextIntent(context));


        pushWidgetUpdate(context, remoteViews);
    }

    /**
     * The action must stay identical to the string that MyWidgetIntentReceiverSmall.onReceive
     * compares against, or taps are silently ignored.
     */
    public static PendingIntent playPauseIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bridaro.social.music.WIDGET.PLAY_PAUSE1");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent nextIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bridaro.social.music.WIDGET.NEXT1");
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent previousIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bridaro.social.music.WIDGET.PREVIOUS1");
        return PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sends the views to every small widget instance via its ComponentName.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, MyWidgetProviderSmall.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }
}
