package com.galvivan.model;

/**
 * Posted to close the add-V screens.
 */
public class FinishEvent {

    private boolean finish;

    public boolean isFinish() {
        return finish;
    }
}
