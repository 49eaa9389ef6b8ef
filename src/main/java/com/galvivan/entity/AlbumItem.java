/*
 * A plain holder for one album in a topic group: its id, cover, name, owner id, sign, audio count
 * and subscriber count, plus the row view that shows it. Several accessor names share the cover
 * and name fields. getAlbum copies the values into a fresh Album for the detail screen.
 */
package com.galvivan.entity;

import com.galvivan.customview.SlideItemView;

/**
 * One album inside a dissertation (topic) group.
 */
public class AlbumItem {

    private long albumId;
    /**
     * Cover URL. getCover and getHeadUrl return this same field, and setCover and setHeadUrl write
     * it, so whichever setter runs last wins.
     */
    private String albumCover;
    private String albumName;
    private long userId;
    /**
     * A short text that getAlbum passes on as the Album's description.
     */
    private String sign;
    private long audioNum;
    private long subscribeNum;

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /** The sliding row that shows this album in the older collect list. */
    private SlideItemView slideItemView;

    public SlideItemView getSlideItemView() {
        return slideItemView;
    }

    public void setSlideItemView(SlideItemView slideItemView) {
        this.slideItemView = slideItemView;
    }

    public String getCover() {
        return albumCover;
    }

    public void setCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public String getHeadUrl() {
        return albumCover;
    }

    public void setHeadUrl(String albumCover) {
        this.albumCover = albumCover;
    }

    /**
     * Writes the same field as setAlbumName and setTitle. There is no getName, so read the value
     * back with getAlbumName or getTitle.
     */
    public void setName(String albumName) {
        this.albumName = albumName;
    }

    public String getTitle() {
        return albumName;
    }

    public void setTitle(String albumName) {
        this.albumName = albumName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getAudioNum() {
        return audioNum;
    }

    public void setAudioNum(long audioNum) {
        this.audioNum = audioNum;
    }

    public long getSubscribeNum() {
        return subscribeNum;
    }

    public void setSubscribeNum(long subscribeNum) {
        this.subscribeNum = subscribeNum;
    }

    /**
     * This item as an Album, for the album detail screen.
     */
    public Album getAlbum() {
        // Builds a new Album on each call. Changes made to the returned Album later do not reach
        // this item, and null strings pass through as null.
        Album album = new Album();
        album.setAlbumId(albumId);
        album.setName(albumName);
        album.setCover(albumCover);
        album.setDesc(sign);
        album.setUserId(userId);
        album.setAudioCount(audioNum);
        album.setSubscribeCount(subscribeNum);
        return album;
    }
}
