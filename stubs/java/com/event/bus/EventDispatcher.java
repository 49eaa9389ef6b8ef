// Stand-in for the event bus com.event.bus.EventDispatcher: hands each call on to de.greenrobot.event.EventBus.getDefault().
package com.event.bus;

public class EventDispatcher {

    private static final EventDispatcher instance = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
