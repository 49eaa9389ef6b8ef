package com.galvivan.beans;

/**
 * A voice of a device label list.
 */
public class AudioInfo {

    private long sourceType;

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }
}
