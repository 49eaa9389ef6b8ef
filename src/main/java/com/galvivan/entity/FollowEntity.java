/*
 * Plain holder for one followed user: id, nickname, avatar, level, signature, follow state, the
 * owning login user and the follow time.
 */
package com.galvivan.entity;

/**
 * A followed user as the follow list stores it.
 */
public class FollowEntity {

    private long userId;
    private String nickname;
    private String avatar;
    private long level;
    private String signature;
    /**
     * Stored as a long but written only through a boolean setter, so it is always 1 or 0 and
     * starts at 0.
     */
    private long followState;
    /**
     * loginUserId and followerTime have setters but no getters here.
     */
    private long loginUserId;
    private long followerTime;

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

    public long getFollowState() {
        return followState;
    }

    public void setLoginUserId(long loginUserId) {
        this.loginUserId = loginUserId;
    }

    public void setFollowerTime(long followerTime) {
        this.followerTime = followerTime;
    }

    /**
     * Maps true to 1 and false to 0 for getFollowState.
     */
    public void setFollowState(boolean followState) {
        this.followState = followState ? 1 : 0;
    }
}
