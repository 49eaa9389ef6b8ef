package com.galvivan.entity;

/**
 * Posted when the unread counts change: the total (type) and a status code.
 */
public class MessageEvent2 {

    private int type;
    private int code;

    public MessageEvent2(int type, int code) {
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
