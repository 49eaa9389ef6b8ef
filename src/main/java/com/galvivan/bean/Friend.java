/*
 * Holds one friend entry with profile fields, relation state, owner and times, plus an isChoose
 * selection flag. Friends are ordered by friendTime for sorting, and the flag plays no part in
 * that ordering.
 */
package com.galvivan.bean;

/*
 * 好友的类
 */
public class Friend implements Comparable<Friend> {

    private long userId;
    private String nickname;
    private String avatar;
    private long level;
    private String signature;
    private long commonFriendCount;
    private boolean followState;
    private long friendState;//好友状态
    private long ownerId;
    private long updateTime;
    private long friendTime;

    /**
     * A selection flag held only in memory. It starts false, and no other member of this class
     * reads it.
     */
    private boolean isChoose;

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getCommonFriendCount() {
        return commonFriendCount;
    }

    public void setCommonFriendCount(long commonFriendCount) {
        this.commonFriendCount = commonFriendCount;
    }

    public boolean getFollowState() {
        return followState;
    }

    public void setFollowState(boolean followState) {
        this.followState = followState;
    }

    public long getFriendState() {
        return friendState;
    }

    public void setFriendState(long friendState) {
        this.friendState = friendState;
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

    public long getFriendTime() {
        return friendTime;
    }

    public void setFriendTime(long friendTime) {
        this.friendTime = friendTime;
    }

    /**
     * Sorts the newest friendTime first. With a at 200 and b at 100, a.compareTo(b) gives -1, so a
     * comes first; equal times give 0. The code compares the values instead of subtracting them,
     * so large long values cannot overflow an int result. A null argument throws.
     */
    @Override
    public int compareTo(Friend another) {
        return (this.getFriendTime() < another.getFriendTime()) ? 1 : (
                getFriendTime() > another.getFriendTime() ? -1 : 0);
    }
}
