// Stand-in for the event bus com.greenrobot.event.EventBus: hands each call on to de.greenrobot.event.EventBus.getDefault().
package com.greenrobot.event;

public class EventBus {

    private static final EventBus instance = new EventBus();

    public static EventBus getDefault() {
        return instance;
    }

    public void register(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }
}
