/*
 * Holds one user's profile, relation flags and counts for display. Many getters and setters are
 * aliases over a single field, so a value written through any alias reads back through all the
 * others: setUid(5) makes both getId() and getUserId() return 5. Follow state can be set from a
 * boolean or a numeric code, and either way is stored as one boolean. The class implements
 * Serializable, so default Java serialization carries every field.
 */
package com.galvivan.entity;

import java.io.Serializable;

/**
 * A user as lists, profiles and relations show one. The several names callers use for the same
 * value (id/uid/userId, name/nickName/nickname, headUrl/avatarUrl/avatar, ...) read and write one
 * field.
 */
public class UserInfo implements Serializable {

    /**
     * The one id field behind getUserId, getId, setUserId, setId and setUid. It stays 0 until one
     * of those setters runs.
     */
    private long userId;
    /**
     * Four setters (setNickname, setNickName, setName, setUserName) and five getters (getNickname,
     * getNickName, getName, getUserName, getDisplayName) all use this field. A name written by any
     * setter shows through every getter.
     */
    private String nickname;
    /**
     * Six setters (setAvatar, setAvatarUrl, setHeadPic, setHeadIcon, setPicUrl, setHeadUrl) write
     * this field, and the last one called wins. It is read through getAvatar, getAvatarUrl and
     * getHeadUrl.
     */
    private String avatar;
    private String largeAvatar;
    /**
     * Also returned by getDesc, so the description and the signature are the same text.
     */
    private String signature;
    private String profile;
    /**
     * getLevel, getVipLevel and getVerifyLevel all return this value, so the three always agree.
     */
    private long level;
    /**
     * Read back through both getSex and getGender.
     */
    private long sex;
    private String phone;
    private String account;
    /**
     * Written by setFollowed, setFollowStatus and both setFollowState overloads, and read by
     * isFollowed, isFollowing, getFollowState and getFollowStatus. Any numeric code passed to the
     * long overload is reduced to true or false here.
     */
    private boolean followed;
    private boolean showFollow;
    private boolean followMutual;
    /**
     * Shared by setFriendState and setFriendStatus, and readable under either name.
     */
    private long friendState;
    private long friendCount;
    private long commonFriendCount;
    /**
     * Backs both the follow and the following names: setFollowingCount(7) makes getFollowCount()
     * return 7.
     */
    private long followCount;
    /**
     * Shared by the follower and fans names in both directions.
     */
    private long followerCount;
    /**
     * Shared by the voice and audio names: setAudioCount writes here and getVoiceCount reads it.
     */
    private long voiceCount;
    /**
     * An int, unlike the long counts around it, so setTotalCount only takes int values.
     */
    private int totalCount;
    private long albumCount;
    private long likeCount;
    private long circleCount;
    private long memberCount;
    private boolean weiboBound;
    /**
     * Read through isWechatBound and written through setWeixinBound. The two names refer to the
     * same flag.
     */
    private boolean weixinBound;
    private boolean qqBound;
    private String weiboName;
    private long markedState;
    private long listState;
    private boolean synced;
    private String role;
    private String remark;
    private long relation;
    private String trends;
    private long badgeType;
    /**
     * No method in this class writes this field, so an instance made with new reports 1 from
     * getLiveState.
     */
    private long liveState = 1; // not live: the user lists read 0 as 直播中
    private long userType;
    private boolean subscribed;
    private String character;
    private long inviteState;

    public long getUserId() {
        return userId;
    }

    public long getId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setId(long userId) {
        this.userId = userId;
    }

    public void setUid(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNickName() {
        return nickname;
    }

    public String getName() {
        return nickname;
    }

    public String getUserName() {
        return nickname;
    }

    public String getDisplayName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public void setName(String nickname) {
        this.nickname = nickname;
    }

    public void setUserName(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarUrl(String avatar) {
        this.avatar = avatar;
    }

    public void setHeadPic(String avatar) {
        this.avatar = avatar;
    }

    public void setHeadIcon(String avatar) {
        this.avatar = avatar;
    }

    public void setPicUrl(String avatar) {
        this.avatar = avatar;
    }

    public void setHeadUrl(String avatar) {
        this.avatar = avatar;
    }

    public void setLargeAvatar(String largeAvatar) {
        this.largeAvatar = largeAvatar;
    }

    public String getSignature() {
        return signature;
    }

    public String getDesc() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public long getLevel() {
        return level;
    }

    public long getVipLevel() {
        return level;
    }

    public long getVerifyLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getSex() {
        return sex;
    }

    public long getGender() {
        return sex;
    }

    public void setSex(long sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getCellPhone() {
        return phone;
    }

    public void setPhoneNum(String phone) {
        this.phone = phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public String getLoginAccount() {
        return account;
    }

    public boolean isFollowed() {
        return followed;
    }

    public boolean isFollowing() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /**
     * Returns the stored boolean, not the numeric code. After setFollowState(2L) this gives true,
     * not 2.
     */
    public boolean getFollowState() {
        return followed;
    }

    public void setFollowState(boolean followState) {
        this.followed = followState;
    }

    public void setShowFollow(boolean showFollow) {
        this.showFollow = showFollow;
    }

    public void setFollowMutual(boolean followMutual) {
        this.followMutual = followMutual;
    }

    public long getFriendState() {
        return friendState;
    }

    public long getFriendStatus() {
        return friendState;
    }

    public void setFriendState(long friendState) {
        this.friendState = friendState;
    }

    public void setFriendStatus(long friendState) {
        this.friendState = friendState;
    }

    public long getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(long friendCount) {
        this.friendCount = friendCount;
    }

    public void setCommonFriendCount(long commonFriendCount) {
        this.commonFriendCount = commonFriendCount;
    }

    public long getFollowCount() {
        return followCount;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public long getFansCount() {
        return followerCount;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public void setFansCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public long getVoiceCount() {
        return voiceCount;
    }

    public long getAudioCount() {
        return voiceCount;
    }

    public void setVoiceCount(long voiceCount) {
        this.voiceCount = voiceCount;
    }

    public long getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(long albumCount) {
        this.albumCount = albumCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public long getCircleCount() {
        return circleCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public boolean isWeiboBound() {
        return weiboBound;
    }

    public void setWeiboBound(boolean weiboBound) {
        this.weiboBound = weiboBound;
    }

    public boolean isWechatBound() {
        return weixinBound;
    }

    public void setWeixinBound(boolean weixinBound) {
        this.weixinBound = weixinBound;
    }

    public boolean isQqBound() {
        return qqBound;
    }

    public void setQqBound(boolean qqBound) {
        this.qqBound = qqBound;
    }

    public String getWeiboName() {
        return weiboName;
    }

    public void setMarkedState(long markedState) {
        this.markedState = markedState;
    }

    public void setListState(long listState) {
        this.listState = listState;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getRelation() {
        return relation;
    }

    public void setRelation(long relation) {
        this.relation = relation;
    }

    public String getTrends() {
        return trends;
    }

    public long getBadgeType() {
        return badgeType;
    }

    public long getLiveState() {
        return liveState;
    }

    public long getUserType() {
        return userType;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getCharacter() {
        return character;
    }

    public long getInviteState() {
        return inviteState;
    }

    public void setInviteState(long inviteState) {
        this.inviteState = inviteState;
    }

    /**
     * Overload for numeric follow codes: any nonzero value, including a negative one, sets
     * followed to true. For example, setFollowState(2L) makes isFollowed() true and
     * setFollowState(0L) makes it false. Passing a plain int literal selects this overload through
     * widening.
     */
    public void setFollowState(long followState) {
        this.followed = followState != 0;
    }

    /** The page count of the list this user came in. */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getFollowingCount() {
        return followCount;
    }

    /**
     * Writes followCount, the same field that setFollowCount writes.
     */
    public void setFollowingCount(long followingCount) {
        this.followCount = followingCount;
    }

    public boolean getFollowStatus() {
        return followed;
    }

    public void setFollowStatus(boolean followStatus) {
        this.followed = followStatus;
    }

    /**
     * Writes voiceCount, so getVoiceCount and getAudioCount both return this value.
     */
    public void setAudioCount(long audioCount) {
        this.voiceCount = audioCount;
    }
}
