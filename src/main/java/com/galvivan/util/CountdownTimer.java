/*
 * Runs one shared countdown at a time. start cancels any earlier task and schedules a new one on a
 * lazily created Timer that fires every second, with no initial delay. Each run posts a Tick with
 * the milliseconds left through the default EventBus. stop cancels and drops both task and Timer,
 * so the next start builds a fresh Timer.
 */
package com.galvivan.util;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    public static void start(final long endTime) {
        if (task != null) {
            task.cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                long remaining = endTime - System.currentTimeMillis();
                if (remaining >= 0) {
                    EventBus.getDefault().post(new Tick(remaining));
                } else {
                    EventBus.getDefault().post(new Tick(0));
                    // Once endTime has passed, a final Tick(0) is posted and only this task stops;
                    // the Timer thread lives on until stop, e.g. endTime 2500 ms ahead gives ticks
                    // near 2500, 1500, 500, then 0.
                    cancel();
                }
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(task, 0, 1000);
    }

    public static void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static TimerTask task;
    private static Timer timer;

    public static class Tick {
        //毫秒
        public long remaining;

        public Tick(long remaining) {
            this.remaining = remaining;
        }
    }
}
