package com.galvivan.entity;

/**
 * Posted when the unread counts change: the total (type) and a status code.
 */
public class UpdateFlagEvent {

    private int type;
    private int code;

    public UpdateFlagEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }
}
