// Stand-in for the obfuscated EventBus (com.f.a.EventBus): hands each call on to de.greenrobot.event.EventBus.getDefault().
package com.f.a;

public class EventBus {

    private static final EventBus instance = new EventBus();

    public static EventBus a() {
        return instance;
    }

    public void a(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public void b(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }
}
