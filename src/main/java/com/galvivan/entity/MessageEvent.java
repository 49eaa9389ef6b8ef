package com.galvivan.entity;

/**
 * Posted by the letter screen: what happened (type) and the other user.
 */
public class MessageEvent {

    private int type;
    private long userId;

    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, long userId) {
        this.type = type;
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }
}
