/*
 * Holds one friend request: who sent it (id, nickname, avatar, level), who it went to, its
 * message, state, relation and times. Extra setter names write the sender fields: setNickname,
 * setAvatar and setLever write fromNickname, fromAvatar and fromLevel. setStatus writes state
 * alongside setState.
 */
package com.galvivan.entity;

/**
 * A friend request as the message page shows it.
 */
public class MessageItem {

    /**
     * Written only by setUserId. No getter reads it, unlike fromUserId and toUserId.
     */
    private long userId;
    private long fromUserId;
    private String fromNickname;
    private String fromAvatar;
    private long fromLevel;
    private long toUserId;
    private String msg;
    /**
     * setState and setStatus both write it, so whichever runs last decides what getState returns.
     */
    private long state;
    private long relation;
    /**
     * Of the three times, only reqTime has a getter; createTime and dealTime are kept through
     * their setters alone.
     */
    private long reqTime;
    private long createTime;
    private long dealTime;

    public void setUserId(long userId) {
        this.userId = userId;
    }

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

    public void setNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public long getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(long fromLevel) {
        this.fromLevel = fromLevel;
    }

    public void setLever(long fromLevel) {
        this.fromLevel = fromLevel;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public void setStatus(long state) {
        this.state = state;
    }

    public long getRelation() {
        return relation;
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

    public void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }
}
