package com.galvivan.bean;

/**
 * One picture of a voice (type, path and small-picture path).
 */
public class AudioPictures {

    private long picType;
    private String picture_path;
    private String small_picture_path;

    public void setPicType(long picType) {
        this.picType = picType;
    }

    public void setPicture_path(String picture_path) {
        this.picture_path = picture_path;
    }

    public void setSmall_picture_path(String small_picture_path) {
        this.small_picture_path = small_picture_path;
    }
}
