/*
 * Keeps one downloaded voice as a flat row. The row holds the rf fields (rfId, rfUserId, rftime),
 * a user (userId, nickname, avatar, level), and the voice itself (id, name, description, path,
 * length, size, picture). It also holds the voice's counters, plus ownerId and updateTime. Each
 * field has a getter and a setter that store and return the value unchanged, so unset longs read
 * as 0 and unset strings as null.
 */
package com.galvivan.bean;

/**
 * A downloaded voice as the local download table stores it.
 */
public class DownloadVoice {

    /**
     * rfId, rfUserId and rftime are stored as given, and this class does not link them to voiceId
     * or userId.
     */
    private long rfId;
    private long rfUserId;
    private long rftime;
    private long userId;
    private String nickname;
    private String avatar;
    private long level;
    private long voiceId;
    private String voiceName;
    private String voiceDesc;
    private String voicePath;
    private long voiceLength;
    /**
     * voiceSize is kept apart from voiceLength; neither is derived from the other or from
     * voicePath.
     */
    private long voiceSize;
    private String voicePic;
    private long playCount;
    /**
     * The counters are plain longs copied in by setters; nothing here increments them.
     */
    private long forwardCount;
    /**
     * likeCount is written by setLikeStateCount, its only setter, and read by getLikeCount.
     */
    private long likeCount;
    private long commentCount;
    /**
     * ownerId is a separate field from userId and rfUserId, and none of them is derived from
     * another.
     */
    private long ownerId;
    /**
     * updateTime is stored as given, with no unit applied here.
     */
    private long updateTime;

    public long getRfId() {
        return rfId;
    }

    public void setRfId(long rfId) {
        this.rfId = rfId;
    }

    public long getRfUserId() {
        return rfUserId;
    }

    public void setRfUserId(long rfUserId) {
        this.rfUserId = rfUserId;
    }

    public long getRftime() {
        return rftime;
    }

    public void setRftime(long rftime) {
        this.rftime = rftime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public long getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(long voiceId) {
        this.voiceId = voiceId;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getVoiceDesc() {
        return voiceDesc;
    }

    public void setVoiceDesc(String voiceDesc) {
        this.voiceDesc = voiceDesc;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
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

    public void setVoicePic(String voicePic) {
        this.voicePic = voicePic;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public long getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(long forwardCount) {
        this.forwardCount = forwardCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeStateCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
