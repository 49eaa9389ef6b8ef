/*
 * Carries one follow-table row as plain fields: two user ids, the followed user's nickname,
 * avatar, gender code and signature, a followed flag and the follow time. Each field has a setter,
 * most have a getter, and none of them checks its value.
 */
package com.galvivan.bean;

/**
 * A user the owner follows, as the follow table stores it.
 */
public class FollowRecord {

    /**
     * userId and followUserId are distinct fields; getFollowUserId reads only followUserId.
     */
    private long userId;
    private long followUserId;
    private String nickname;
    private String avatar;
    private long gender;
    private String signature;
    /**
     * Defaults to false until setFollowed is called.
     */
    private boolean followed;
    /**
     * Stored as a raw long; no unit or time-zone conversion happens here.
     */
    private long followTime;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getFollowUserId() {
        return followUserId;
    }

    public void setFollowUserId(long followUserId) {
        this.followUserId = followUserId;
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

    public void setGender(long gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public long getFollowTime() {
        return followTime;
    }

    public void setFollowTime(long followTime) {
        this.followTime = followTime;
    }
}
