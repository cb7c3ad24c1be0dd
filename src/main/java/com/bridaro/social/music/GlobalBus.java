package com.bridaro.social.music;

import org.greenrobot.eventbus.EventBus;

// The one bus the app posts its Events on, the same the services post on
public class GlobalBus {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
