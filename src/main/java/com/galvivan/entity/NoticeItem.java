/*
 * Keeps one notice's ids, text, link, type, times and states in plain fields. Beyond the names
 * listed above, setFromUserId writes applyUserId, setApplyMsg writes content, setType writes
 * msgType, getHandleState reads state and getReadState reads readFlag. Nothing is derived; each
 * getter returns its field as last written.
 */
package com.galvivan.entity;

import com.galvivan.customview.SlideItemView;

/**
 * A system or group notice of the notice pages. The names callers use for the same value
 * (relId/relatedID/friendId, content/msg/reason, time/releaseTime, title/name) read and write one
 * field.
 */
public class NoticeItem {

    private long userId;
    /**
     * Written by setRelId and setMsgRelId and read under three names, so all five calls share one
     * value.
     */
    private long relId;
    private long groupId;
    private String groupName;
    private long applyUserId;
    private String title;
    /**
     * Three setters write this field, so whichever of setContent, setMsg or setApplyMsg runs last
     * decides what getContent, getMsg and getReason return.
     */
    private String content;
    private String linkAddress;
    private long msgType;
    /**
     * Kept apart from reqTime. getTime and getReleaseTime read this field, getReqTime reads
     * reqTime, and no setter writes both.
     */
    private long time;
    private long reqTime;
    /**
     * Written by setState and read back only through getHandleState.
     */
    private long state;
    /**
     * Stored as a number and read back by getReadState, not as a boolean.
     */
    private long readFlag;
    private long category;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getRelId() {
        return relId;
    }

    public long getRelatedID() {
        return relId;
    }

    public long getFriendId() {
        return relId;
    }

    public void setRelId(long relId) {
        this.relId = relId;
    }

    public void setMsgRelId(long relId) {
        this.relId = relId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getApplyUserId() {
        return applyUserId;
    }

    public void setApplyUserId(long applyUserId) {
        this.applyUserId = applyUserId;
    }

    public void setFromUserId(long applyUserId) {
        this.applyUserId = applyUserId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getMsg() {
        return content;
    }

    public String getReason() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsg(String content) {
        this.content = content;
    }

    public void setApplyMsg(String content) {
        this.content = content;
    }

    public String getLinkAddress() {
        return linkAddress;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public long getMsgType() {
        return msgType;
    }

    public void setMsgType(long msgType) {
        this.msgType = msgType;
    }

    /**
     * Another name for setMsgType; both write msgType.
     */
    public void setType(long msgType) {
        this.msgType = msgType;
    }

    public long getTime() {
        return time;
    }

    public long getReleaseTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setReleaseTime(long time) {
        this.time = time;
    }

    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    public long getHandleState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public long getReadState() {
        return readFlag;
    }

    public void setReadFlag(long readFlag) {
        this.readFlag = readFlag;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    /** The sliding row that shows this notice in the older notice list. */
    private SlideItemView slideItemView;

    public SlideItemView getSlideItemView() {
        return slideItemView;
    }
}
