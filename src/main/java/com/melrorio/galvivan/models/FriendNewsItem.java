package com.melrorio.galvivan.models;

import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;

/**
 * A friend's news item: the friend (as a UserInfo) with when it happened and what it was about,
 * an album subscribed to, a circle joined or a voice liked.
 */
public class FriendNewsItem extends UserInfo {

    private String createTime;
    private Album album;
    private CircleInfo circle;
    private AudioItem audio;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public CircleInfo getCircle() {
        return circle;
    }

    public void setCircle(CircleInfo circle) {
        this.circle = circle;
    }

    public AudioItem getAudio() {
        return audio;
    }

    public void setAudio(AudioItem audio) {
        this.audio = audio;
    }
}
