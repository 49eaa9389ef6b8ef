/*
 * Immutable event carrying one text message, fixed when constructed.
 */
package com.galvivan.bean;

public class UpdateRedDot {
    private String msg;

    public UpdateRedDot(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
