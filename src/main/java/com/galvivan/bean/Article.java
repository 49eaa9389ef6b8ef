package com.galvivan.bean;

import com.galvivan.entity.Album;

/**
 * One row of the subscription page: a header or footer (type only) or an album.
 */
public class Article {

    public int type;
    private Album album;

    public Article(int type) {
        this.type = type;
    }

    public Article(int type, Album album) {
        this.type = type;
        this.album = album;
    }

    public Album getAlbum() {
        return album;
    }
}
