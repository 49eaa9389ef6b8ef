/*
 * Holds one system notice as ten fields: id, title, content, message type, link address, related
 * id, release time, status, update time and owner id. Every field has a plain getter and setter
 * that store and return the value unchanged, with no checks or derived values.
 */
package com.galvivan.bean;

/**
 * A system message, as the system notice table stores it.
 */
public class SystemNotice {

    private long noticeId;
    private String title;
    private String content;
    /**
     * Type and status are bare numeric codes; nothing here maps them to names or limits their
     * range, and unset ones read as 0.
     */
    private long messageType;
    private String linkAdress;
    private long relId;
    /**
     * Both times are stored as given, with no unit conversion.
     */
    private long releaseTime;
    private long status;
    private long updateTime;
    private long ownId;

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMessageType() {
        return messageType;
    }

    public void setMessageType(long messageType) {
        this.messageType = messageType;
    }

    public String getLinkAdress() {
        return linkAdress;
    }

    public void setLinkAdress(String linkAdress) {
        this.linkAdress = linkAdress;
    }

    public long getRelId() {
        return relId;
    }

    public void setRelId(long relId) {
        this.relId = relId;
    }

    public long getReleaseTime() {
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
