package com.galvivan.entity;

/**
 * Posted by the player whenever its state changes: what changed (state), the playlist position and
 * an error message.
 */
public class AudioUpdateEvent {

    private UpdateState state;
    private int position;
    private String message;

    public UpdateState getState() {
        return state;
    }

    public void setState(UpdateState state) {
        this.state = state;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public enum UpdateState {
        STATE_UPDATA, BUFFER_UPDATA, PROGRESS_UPDATA, ERROR
    }

    /**
     * The same state under the older name.
     */
    public static final class State {
        public static final UpdateState STATE_UPDATA = UpdateState.STATE_UPDATA;
    }
}
