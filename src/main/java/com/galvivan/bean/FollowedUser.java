/*
 * Holds one followed radio for the notice list, with its newest voice and the times that track the
 * row. Several accessors use names that differ from the field they touch: getId reads userId,
 * getName reads nickname, getDesc reads signature and getTime reads releaseTime, while setOwnerId
 * and setOwnerUserId both write ownerId. All values are plain fields; nothing is computed or
 * validated.
 */
package com.galvivan.bean;

/**
 * A followed radio (user) with its newest voice, as the radio notice list shows it.
 */
public class FollowedUser {

    private long userId;
    private long ownerId;
    private String nickname;
    private String avatar;
    private String signature;
    private long voiceId;
    private String voiceName;
    private long releaseTime;
    private long status;
    private long flag;
    /**
     * reqTime is its own field; none of the other time setters touch it.
     */
    private long reqTime;
    private long createTime;
    private long updateTime;
    private long followTime;
    private long updateCount;
    private long liveState = 1; // not live: the radio notices read 0 as 直播中

    /**
     * Returns userId, so a row's id is the followed radio's user id, never ownerId.
     */
    public long getId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Writes ownerId just as setOwnerId does; whichever runs last wins.
     */
    public void setOwnerUserId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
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

    public String getDesc() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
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

    /**
     * Returns releaseTime, the newest voice's release, not followTime, updateTime or createTime.
     */
    public long getTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setFollowTime(long followTime) {
        this.followTime = followTime;
    }

    public long getUpdateCount() {
        return updateCount;
    }

    public long getLiveState() {
        return liveState;
    }
}
