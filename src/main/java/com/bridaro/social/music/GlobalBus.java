/*
 * Hands every caller the library's single default EventBus, so all posts and subscribers share one
 * bus.
 */
package com.bridaro.social.music;

import org.greenrobot.eventbus.EventBus;

public class GlobalBus {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
