/*
 * Posts one String event on the de.greenrobot default bus and one on the com.ypy default bus, with
 * a single subscriber registered only on the greenrobot bus. Both events must reach it, in the
 * order they were posted.
 */
package com.galvivan.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

/**
 * The code posts and subscribes under several event-bus names: they must be one bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventBusNamesTest {

    public static class Subscriber {
        final List<Object> received = new ArrayList<Object>();

        /**
         * Receives every posted String. As a main-thread handler, it is called through the main
         * looper.
         */
        public void onEventMainThread(String event) {
            received.add(event);
        }
    }

    @Test
    public void eventPostedUnderOneNameReachesSubscriberOfAnother() {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        EventBus.getDefault().post("greenrobot");
        com.ypy.eventbus.EventBus.getDefault().post("ypy");
        // Runs any main-thread deliveries still queued, so both events are in before the
        // subscriber is unregistered and checked.
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().unregister(subscriber);
        assertEquals(Arrays.asList("greenrobot", "ypy"), subscriber.received);
    }
}
