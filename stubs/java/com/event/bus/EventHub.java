// Stand-in for the event bus com.event.bus.EventHub: hands each call on to de.greenrobot.event.EventBus.getDefault().
package com.event.bus;

public class EventHub {

    private static final EventHub instance = new EventHub();

    public static EventHub getDefault() {
        return instance;
    }

    public static EventHub getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
