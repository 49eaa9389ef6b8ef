/*
 * Stores one radio-notice row as plain fields: the followed radio's user id, nickname, avatar and
 * level, its newest voice's id, name and release time, an update time, an unread count, a status
 * code and ownId. No field is checked or derived from another.
 */
package com.galvivan.bean;

/**
 * A new voice of a followed radio, as the radio notice table stores it.
 */
public class RadioNotice {

    private long userId;
    private String nickName;
    private String avatar;
    private long level;
    private long voiceId;
    private String voiceName;
    /**
     * releaseTime and updateTime are separate; neither is set from the other.
     */
    private long releaseTime;
    private long updateTime;
    /**
     * A long with no lower bound; nothing here keeps it at zero or above.
     */
    private long unreadCount;
    /**
     * A code stored as given; the class gives its values no meaning.
     */
    private long status;
    /**
     * ownId and userId are distinct fields.
     */
    private long ownId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getOwnId() {
        return ownId;
    }

    public void setOwnId(long ownId) {
        this.ownId = ownId;
    }
}
