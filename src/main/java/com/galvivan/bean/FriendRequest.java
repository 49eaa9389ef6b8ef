/*
 * Stores one friend-request row: the sender's id, nickname, avatar and level, the receiving user's
 * id, the message text, a status code, the request and update times, and ownId. Each field has a
 * plain getter and setter, with no validation and only Java's zero and null as defaults.
 */
package com.galvivan.bean;

/**
 * A friend request to the owner, as the request table stores it.
 */
public class FriendRequest {

    private long fromUserId;
    private String fromNickname;
    private String fromAvatar;
    private long fromLevel;
    private long toUserId;
    private String message;
    /**
     * Numeric status stored as given; the class names no values and checks no range.
     */
    private long status;
    /**
     * requestTime and updateTime are independent; neither setter changes the other.
     */
    private long requestTime;
    private long updateTime;
    /**
     * ownId and toUserId are separate fields; nothing here keeps them equal.
     */
    private long ownId;

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public long getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(long fromLevel) {
        this.fromLevel = fromLevel;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getOwnId() {
        return ownId;
    }

    public void setOwnId(long ownId) {
        this.ownId = ownId;
    }
}
