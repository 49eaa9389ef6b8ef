/*
 * Holds one reply's ids, sender, recipient, text, time, type and own flag, reachable through many
 * accessor names. Several setters write each sender field, and the last call wins:
 * setFromNickname, setFromUserName, setUserName and setReplyName all write fromNickname. Only
 * fields with getters can be read back; both avatars, both levels, the reply time, the type and
 * the own flag are set but not read here.
 */
package com.galvivan.entity;

import java.io.Serializable;

/**
 * A reply to a comment. The names callers use for the same value (from user / user, to user /
 * reply-to user, content / replyContent, id / replyId) read and write one field.
 */
public class ReplyInfo implements Serializable {

    private long replyId;
    private long commentId;
    /**
     * Read back as getReplyToId and written by setLastReplyId. It is separate from commentId,
     * which getCommentId and getParentId both return.
     */
    private long lastReplyId;
    private long fromUserId;
    private String fromNickname;
    private String fromAvatar;
    private long fromLevel;
    private long toUserId;
    private String toNickname;
    private String toAvatar;
    private long toLevel;
    private String content;
    /**
     * Kept as text, unlike the long times of the other classes; nothing here parses it.
     */
    private String replyTime;
    private long replyType;
    /**
     * Four setters write this one flag (setOwn, setSelfReply, setIsReply, setReplierState), so the
     * last one called decides its value.
     */
    private boolean own;

    public long getReplyId() {
        return replyId;
    }

    public long getId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public long getCommentId() {
        return commentId;
    }

    public long getParentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getReplyToId() {
        return lastReplyId;
    }

    public void setLastReplyId(long lastReplyId) {
        this.lastReplyId = lastReplyId;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    /**
     * Returns the sender's id, fromUserId, not toUserId.
     */
    public long getUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public String getFromUserName() {
        return fromNickname;
    }

    public String getUserName() {
        return fromNickname;
    }

    /**
     * The sender's name. The recipient's name comes from getToNickname, getToUserName or
     * getReplyToUserName.
     */
    public String getNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public void setFromUserName(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public void setUserName(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public void setReplyName(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setFromUserAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setAvatarUrl(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setFromLevel(long fromLevel) {
        this.fromLevel = fromLevel;
    }

    public void setFromUserLevel(long fromLevel) {
        this.fromLevel = fromLevel;
    }

    public void setUserLevel(long fromLevel) {
        this.fromLevel = fromLevel;
    }

    public long getToUserId() {
        return toUserId;
    }

    /**
     * Same value as getToUserId.
     */
    public long getReplyToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public String getToUserName() {
        return toNickname;
    }

    public String getReplyToUserName() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public void setToLevel(long toLevel) {
        this.toLevel = toLevel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Writes the same content field as setContent, which getContent returns.
     */
    public void setReplyContent(String content) {
        this.content = content;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setReplyType(long replyType) {
        this.replyType = replyType;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public void setSelfReply(boolean own) {
        this.own = own;
    }

    public void setIsReply(boolean own) {
        this.own = own;
    }

    public void setReplierState(boolean own) {
        this.own = own;
    }
}
