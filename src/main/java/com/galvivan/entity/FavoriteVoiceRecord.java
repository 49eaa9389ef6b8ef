/*
 * Plain holder for one saved voice and the favourite list it belongs to: voice data (id, name,
 * text, path, length, size, pictures, play count), its author's nickname, avatar and level, and
 * the list's id, name and times. Fields are stored exactly as given, with no checks or conversion,
 * and several fields are written through more than one setter name.
 */
package com.galvivan.entity;

/**
 * A voice of a favourite list as the favourites table stores it. The names callers use for the
 * same value (voiceName/title, voiceLength/duration, voicePath/audioUrl, voiceDesc/content,
 * voicePic/cover) read and write one field.
 */
public class FavoriteVoiceRecord {

    /**
     * voiceId names the voice and favoriteId the list it was saved to, so one record ties one
     * voice to one list.
     */
    private long voiceId;
    private long userId;
    private String voiceName;
    private String voiceDesc;
    private String voicePath;
    private long voiceLength;
    /**
     * voiceSize is separate from voiceLength; neither is derived from the other.
     */
    private long voiceSize;
    private String voicePic;
    /**
     * voicePics is a second picture field apart from voicePic: getCover and setCover touch only
     * voicePic, and voicePics has its own getter and setter.
     */
    private String voicePics;
    private String nickname;
    private String avatar;
    private long level;
    /**
     * Play count stored as given; nothing here increments it.
     */
    private long playCount;
    /**
     * forwardNickname has a getter but no setter, so it is null on an instance built through these
     * setters.
     */
    private String forwardNickname;
    /**
     * Written through setPublishTime and read through getShareTime.
     */
    private long shareTime;
    private long favoriteId;
    private String favoriteName;
    /**
     * favoriteUpdTime, updateTime and lastReqTime have setters only and cannot be read back
     * through this class.
     */
    private long favoriteUpdTime;
    /**
     * collectTime is its own field and is not changed by any of the other time setters.
     */
    private long collectTime;
    private long updateTime;
    private long lastReqTime;

    public long getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(long voiceId) {
        this.voiceId = voiceId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public void setTitle(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoiceDesc() {
        return voiceDesc;
    }

    public void setVoiceDesc(String voiceDesc) {
        this.voiceDesc = voiceDesc;
    }

    public void setContent(String voiceDesc) {
        this.voiceDesc = voiceDesc;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setAudioUrl(String voicePath) {
        this.voicePath = voicePath;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setDuration(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public long getVoiceSize() {
        return voiceSize;
    }

    public void setVoiceSize(long voiceSize) {
        this.voiceSize = voiceSize;
    }

    public String getVoicePic() {
        return voicePic;
    }

    public String getCover() {
        return voicePic;
    }

    public void setCover(String voicePic) {
        this.voicePic = voicePic;
    }

    public String getVoicePics() {
        return voicePics;
    }

    public void setVoicePics(String voicePics) {
        this.voicePics = voicePics;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public String getForwardNickname() {
        return forwardNickname;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setPublishTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getFavoriteName() {
        return favoriteName;
    }

    public void setFavoriteName(String favoriteName) {
        this.favoriteName = favoriteName;
    }

    public void setFavoriteUpdTime(long favoriteUpdTime) {
        this.favoriteUpdTime = favoriteUpdTime;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setLastReqTime(long lastReqTime) {
        this.lastReqTime = lastReqTime;
    }
}
