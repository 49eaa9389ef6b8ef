/*
 * Event naming a list update by an int code and, optionally, another user's id.
 */
package com.galvivan.bean;

public class UpdateListEvent {
    /**
     * Set only by the constructors; there is no setter.
     */
    private int msg;
    private long otherUserId;  //他人ID

    /**
     * This form leaves otherUserId at 0.
     */
    public UpdateListEvent(int msg){
        this.msg = msg;
    }

    public UpdateListEvent(int msg, long otherUserId) {
        this.msg = msg;
        this.otherUserId = otherUserId;
    }

    public int getMsg() {
        return msg;
    }

    public void setOtherUserId(long otherUserId) {
        this.otherUserId = otherUserId;
    }

    public long getOtherUserId() {
        return otherUserId;
    }

}
