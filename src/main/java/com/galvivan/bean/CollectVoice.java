/*
 * Keeps one favourited voice as a flat row. The row holds the voice's own fields (id, name,
 * description, path, length, picture, play count) and its author's nickname, avatar and level. It
 * also holds the collection the voice sits in (collectId, collectName, collectTime) and the owning
 * user and update time. Every field has a getter and a matching setter with no logic, so each
 * value is stored and returned unchanged.
 */
package com.galvivan.bean;

/**
 * A voice in one of the owner's favourite lists (collections), as stored locally.
 */
public class CollectVoice {

    /**
     * Primitive longs default to 0, so an unset voiceId, collectId or ownerId reads as 0 rather
     * than null.
     */
    private long voiceId;
    private String voiceName;
    private String voiceDesc;
    /**
     * voicePath holds the audio location as a string that is not resolved or checked here.
     */
    private String voicePath;
    private long voiceLength;
    private String voicePic;
    private long playCount;
    private String nickname;
    private String avatar;
    private long level;
    private long collectId;
    private String collectName;
    /**
     * collectTime is a long stored as given; no unit or formatting is applied here.
     */
    private long collectTime;
    /**
     * ownerId is a separate field from collectId and voiceId, and none is derived from another.
     */
    private long ownerId;
    private long updateTime;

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

    public long getCollectId() {
        return collectId;
    }

    public void setCollectId(long collectId) {
        this.collectId = collectId;
    }

    public String getCollectName() {
        return collectName;
    }

    public void setCollectName(String collectName) {
        this.collectName = collectName;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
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
