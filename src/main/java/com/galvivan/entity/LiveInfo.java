/*
 * Keeps one live broadcast's details as plain fields with no logic: every getter returns its field
 * as last set, and an object no setter has touched gives 0, false or null. Beyond the paired
 * names, getDuration reads liveTime and getStartTime reads beginTime. Java serialization writes
 * likeRank with the rest, so a non-null list and its UserInfo entries must be serializable.
 */
package com.galvivan.entity;

import com.galvivan.entity.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A live broadcast as lists, notifications and the live room show it. The names callers use for
 * the same value (id/liveId, title/liveName, cover/icon, userId/anchorId, status/state) read and
 * write one field.
 */
public class LiveInfo implements Serializable {

    /**
     * Read by getLiveId and getId and written by setLiveId and setId; the four names are
     * interchangeable.
     */
    private long liveId;
    private String liveName;
    private String tagName;
    /**
     * Backs getCoverUrl, getIconPath and getIconUrl. setLiveCover is its only setter, so a change
     * shows in all three.
     */
    private String liveCover;
    private String url;
    private long joinTimes;
    /**
     * The value getAnchorId returns. setUserId and setAnchorId both write it, and no getter here
     * is named getUserId.
     */
    private long userId;
    private String avatar;
    private String nickname;
    private long level;
    /**
     * Written by setStatus and read only by getState.
     */
    private long status;
    private long type;
    /**
     * Returned by getDuration unchanged. Its unit is whatever setLiveTime received, because
     * nothing here converts it.
     */
    private long liveTime;
    private String address;
    /**
     * getBeginTime and getStartTime both return this one value.
     */
    private long beginTime;
    private long commentCount;
    private long likeCount;
    private long listenUserCount;
    private boolean likeState;
    /**
     * A number, unlike the two boolean states beside it, so it can carry more than two values.
     */
    private long friendState;
    private boolean followState;
    /**
     * setLikeRank stores the list reference as given, without copying it. getLikeRank returns that
     * same list, so later changes to it by the caller show through.
     */
    private List<UserInfo> likeRank;
    private long heatPercent;
    private long radioId;
    private long pageType;

    public long getLiveId() {
        return liveId;
    }

    public long getId() {
        return liveId;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    public void setId(long liveId) {
        this.liveId = liveId;
    }

    public String getTitle() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getCoverUrl() {
        return liveCover;
    }

    public String getIconPath() {
        return liveCover;
    }

    public String getIconUrl() {
        return liveCover;
    }

    public void setLiveCover(String liveCover) {
        this.liveCover = liveCover;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJoinTimes(long joinTimes) {
        this.joinTimes = joinTimes;
    }

    public long getAnchorId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAnchorId(long userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getState() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getType() {
        return type;
    }

    public long getDuration() {
        return liveTime;
    }

    public void setLiveTime(long liveTime) {
        this.liveTime = liveTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getStartTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setListenUserCount(long listenUserCount) {
        this.listenUserCount = listenUserCount;
    }

    public void setLikeState(boolean likeState) {
        this.likeState = likeState;
    }

    public void setFriendState(long friendState) {
        this.friendState = friendState;
    }

    public void setFollowState(boolean followState) {
        this.followState = followState;
    }

    public void setLikeRank(List<UserInfo> likeRank) {
        this.likeRank = likeRank;
    }

    public void setHeatPercent(long heatPercent) {
        this.heatPercent = heatPercent;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public void setPageType(long pageType) {
        this.pageType = pageType;
    }

    public String getUrl() {
        return url;
    }

    public String getAddress() {
        return address;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public long getJoinTimes() {
        return joinTimes;
    }

    public long getListenUserCount() {
        return listenUserCount;
    }

    public long getHeatPercent() {
        return heatPercent;
    }

    public boolean isLikeState() {
        return likeState;
    }

    public boolean isFollowState() {
        return followState;
    }

    public long getFriendState() {
        return friendState;
    }

    public List<UserInfo> getLikeRank() {
        return likeRank;
    }

    public long getRadioId() {
        return radioId;
    }
}
