// Stands in for the phone's app widget service under Robolectric: an update addressed to a widget provider
// (AppWidgetManager.updateAppWidget(ComponentName, RemoteViews)) reaches every widget of that provider, as on the
// phone. Robolectric's ShadowAppWidgetManager only updates widgets named by id; the rest of it is kept.
// Registered in src/test/resources/robolectric.properties.
package com.bridaro.social.music;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class Device_App_Widgets extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
