/*
 * Stores one followed user's profile fields together with ownerId and updateTime, each behind a
 * plain getter and setter. Because ownerId and userId are separate fields, a row records both who
 * is followed and whose list it belongs to.
 */
package com.galvivan.bean;

/**
 * A user the owner follows, as the local follow list stores it.
 */
public class Attention {

    private long userId;
    private String nickname;
    private String avatar;
    private long level;
    private String signature;
    /**
     * The getter is getFollowState rather than isFollowState; the value defaults to false.
     */
    private boolean followState;
    private long ownerId;
    /**
     * updateTime is stored as given, with no unit or clock applied here.
     */
    private long updateTime;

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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean getFollowState() {
        return followState;
    }

    public void setFollowState(boolean followState) {
        this.followState = followState;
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
