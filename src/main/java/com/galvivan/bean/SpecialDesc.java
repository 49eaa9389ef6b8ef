/*
 * Holds one album entry of a special block: a numeric id plus cover and name strings, each kept
 * exactly as given through its own getter and setter pair, with no checks.
 */
package com.galvivan.bean;

/**
 * An album of a special (topic) block of the find page.
 */
public class SpecialDesc {

    private long albumId;
    private String album_cover;
    private String album_name;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbum_cover() {
        return album_cover;
    }

    public void setAlbum_cover(String album_cover) {
        this.album_cover = album_cover;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }
}
