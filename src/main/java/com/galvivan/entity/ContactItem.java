/*
 * Plain holder for one notice: who sent it, to whom, its type, the item it concerns, text, times
 * and read and status flags. Getters and setters under different names share single fields, so
 * getType returns what setNoticeType wrote and getReadState what setReadFlag or setReadState
 * wrote.
 */
package com.galvivan.entity;

/**
 * A news notification (someone liked, commented, followed, ...) as the message page stores it.
 * targetId is the voice or other item it is about.
 */
public class ContactItem {

    private long noticeId;
    private long userId;
    private long fromUserId;
    /**
     * Written by setNickname or setFromNickname and read only through getFromNickname, so it holds
     * the sender's name.
     */
    private String nickname;
    private long toUserId;
    private long noticeType;
    /**
     * relId is a separate field from voiceId: setRelId does not change what getTargetId returns,
     * and no getter reads relId.
     */
    private long relId;
    /**
     * Returned by both getVoiceId and getTargetId.
     */
    private long voiceId;
    private String content;
    /**
     * createTime and dealTime are raw long values stored as given, with no conversion here.
     */
    private long createTime;
    private long dealTime;
    /**
     * readFlag and status are stored as given; this class attaches no meaning to their values.
     */
    private long readFlag;
    private long status;

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public long getUserId() {
        return userId;
    }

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
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFromNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getNoticeType() {
        return noticeType;
    }

    public long getType() {
        return noticeType;
    }

    public void setNoticeType(long noticeType) {
        this.noticeType = noticeType;
    }

    public void setRelId(long relId) {
        this.relId = relId;
    }

    public long getVoiceId() {
        return voiceId;
    }

    public long getTargetId() {
        return voiceId;
    }

    public void setVoiceId(long voiceId) {
        this.voiceId = voiceId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDealTime() {
        return dealTime;
    }

    public void setDealTime(long dealTime) {
        this.dealTime = dealTime;
    }

    public long getReadState() {
        return readFlag;
    }

    public void setReadFlag(long readFlag) {
        this.readFlag = readFlag;
    }

    public void setReadState(long readFlag) {
        this.readFlag = readFlag;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }
}
