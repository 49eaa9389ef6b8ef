/*
 * Holds the values of one album row, with a getter and setter per field and no logic of its own.
 * Unset numbers stay 0 and unset strings stay null.
 */
package com.galvivan.db;

/**
 * One row of "downloadalbum": an album with downloaded voices and how many of them finished.
 */
public class DownLoadAlbum {
    /**
     * An int, so album ids above the int range cannot be held here.
     */
    private int albumId;
    private String album_name;
    private String album_cover;
    private int downloaded_num;
    private int album_state;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getAlbum_cover() {
        return album_cover;
    }

    public void setAlbum_cover(String album_cover) {
        this.album_cover = album_cover;
    }

    public int getDownloaded_num() {
        return downloaded_num;
    }

    public void setDownloaded_num(int downloaded_num) {
        this.downloaded_num = downloaded_num;
    }

    public int getAlbum_state() {
        return album_state;
    }

    public void setAlbum_state(int album_state) {
        this.album_state = album_state;
    }
}
