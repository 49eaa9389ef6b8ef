// Stand-in for the event bus com.event.bus.EventCenter: hands each call on to de.greenrobot.event.EventBus.getDefault().
package com.event.bus;

public class EventCenter {

    private static final EventCenter instance = new EventCenter();

    public static EventCenter getDefault() {
        return instance;
    }

    public void register(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }
}
