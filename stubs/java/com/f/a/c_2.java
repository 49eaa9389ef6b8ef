// Stand-in for the obfuscated EventBus (com.f.a.c): hands each call on to de.greenrobot.event.EventBus.getDefault().
package com.f.a;

import de.greenrobot.event.EventBus;

public class c_2 {

    private static final c_2 instance = new c_2();

    public static c_2 a() {
        return instance;
    }

    public void a(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void b(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void c(Object event) {
        EventBus.getDefault().post(event);
    }
}
