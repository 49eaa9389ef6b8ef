package com.galvivan.model;

import java.io.Serializable;

/**
 * A picture of a voice: its type, URL and thumbnail URL.
 */
public class PicItem implements Serializable {

    private int type;
    private String url;
    private String thumbnailUrl;

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
