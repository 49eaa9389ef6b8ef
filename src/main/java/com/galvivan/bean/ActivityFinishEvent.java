package com.galvivan.bean;

/**
 * Posted when a device set-up step is done; the set-up screens finish on it.
 */
public class ActivityFinishEvent {

    private boolean finish;

    public ActivityFinishEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }

    public boolean shouldFinish() {
        return finish;
    }
}
