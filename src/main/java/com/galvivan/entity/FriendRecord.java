/*
 * Plain holder for one friend of the logged-in user, with identity, profile, relation state and
 * times; many fields accept writes under several setter names. compareTo ranks records by
 * friendTime alone, so sorting a list puts the newest friends first, and two records with equal
 * friendTime compare as equal whatever else differs.
 */
package com.galvivan.entity;

/**
 * A friend of the owner as the friend table stores it. Its natural order is by friend time, newest
 * first.
 */
public class FriendRecord implements Comparable<FriendRecord> {

    private long userId;
    /**
     * Owner of the record, written by setLoginUserId or setOwnerId and not readable through this
     * class.
     */
    private long loginUserId;
    /**
     * friendId, written by three setters (setFriendId, setAcpUserId, setFriendUserId), is distinct
     * from userId; both have getters.
     */
    private long friendId;
    private String nickname;
    private String avatar;
    private long level;
    /**
     * sex, account, remark, friendType and lastReqTime have setters only here.
     */
    private long sex;
    private String signature;
    private String account;
    private String remark;
    private long commonFriendCount;
    private long friendState;
    /**
     * Holds 1 or 0 from the boolean setFollowState, starting at 0.
     */
    private long followState;
    private long friendType;
    /**
     * The sort key of compareTo; setFriendTime, setAcpTime and setAddTime all overwrite it, so the
     * last call wins.
     */
    private long friendTime;
    private long lastReqTime;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setLoginUserId(long loginUserId) {
        this.loginUserId = loginUserId;
    }

    public void setOwnerId(long loginUserId) {
        this.loginUserId = loginUserId;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setAcpUserId(long friendId) {
        this.friendId = friendId;
    }

    public void setFriendUserId(long friendId) {
        this.friendId = friendId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setName(String nickname) {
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

    public void setSex(long sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCommonFriendCount() {
        return commonFriendCount;
    }

    public void setCommonFriendCount(long commonFriendCount) {
        this.commonFriendCount = commonFriendCount;
    }

    public long getFriendState() {
        return friendState;
    }

    public void setFriendState(long friendState) {
        this.friendState = friendState;
    }

    public long getFollowState() {
        return followState;
    }

    public void setFriendType(long friendType) {
        this.friendType = friendType;
    }

    public long getFriendTime() {
        return friendTime;
    }

    public void setFriendTime(long friendTime) {
        this.friendTime = friendTime;
    }

    public void setAcpTime(long friendTime) {
        this.friendTime = friendTime;
    }

    public void setAddTime(long friendTime) {
        this.friendTime = friendTime;
    }

    public void setLastReqTime(long lastReqTime) {
        this.lastReqTime = lastReqTime;
    }

    public void setFollowState(boolean followState) {
        this.followState = followState ? 1 : 0;
    }

    @Override
    public int compareTo(FriendRecord another) {
        // Compares instead of subtracting, so the long difference cannot overflow the int result.
        // With friendTime 200 here and 100 in another it returns -1, so this record sorts first;
        // with 100 against 200 it returns 1; equal times give 0.
        return friendTime < another.friendTime ? 1 : (friendTime > another.friendTime ? -1 : 0);
    }
}
