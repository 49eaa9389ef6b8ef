/*
 * Extends Consumer with account, contact, fan, login, push and third-party login fields, and adds
 * many alias accessors that read or write Consumer's own fields, so several names reach one stored
 * value. For example setUid, getId, getAccountId and getCurrentUserId all go through Consumer's
 * userId, and three phone setters all write bindMobile. It also builds the two other user shapes,
 * Users and entity UserInfo, from a given UserInfo2.
 */
package com.galvivan.bean;

/**
 * The logged-in user (AppApplication.currentUser and its other names). It is a Consumer, so the
 * fields the server sends at login live there; the other names callers use for the same values
 * (uid, nickName, headUrl, gender, the id strings, ...) read and write those fields.
 */
public class UserInfo2 extends Consumer {

    private String account;
    private String email;
    private long status;
    private long fanState;
    private long fanFlag;
    private long newFansFlag;
    private int updateFlags;
    private long loginCount;
    private long lastUpdTime;
    private long loginTime;
    private String pushAlias;
    private long accountType;
    private long timestamp;
    private String accountKey;
    private String token;
    private String openId;
    private String accessToken;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /** The bound phone: the one field the login sets as bindMobile. */
    public String getPhone() {
        // setPhone, setPhoneNum and setCellPhone all write this same value, so whichever of them
        // ran last decides what is read here.
        return getBindMobile();
    }

    public void setPhone(String phone) {
        setBindMobile(phone);
    }

    public void setPhoneNum(String phone) {
        setBindMobile(phone);
    }

    public void setCellPhone(String phone) {
        setBindMobile(phone);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setFanState(long fanState) {
        this.fanState = fanState;
    }

    public void setFanFlag(long fanFlag) {
        this.fanFlag = fanFlag;
    }

    public void setNewFansFlag(long newFansFlag) {
        this.newFansFlag = newFansFlag;
    }

    /**
     * getUpdateFlags and getFlags return the same field, which only setUpdFlags writes; it is an
     * int, unlike the long flags above.
     */
    public int getUpdateFlags() {
        return updateFlags;
    }

    public int getFlags() {
        return updateFlags;
    }

    public void setUpdFlags(int updateFlags) {
        this.updateFlags = updateFlags;
    }

    public long getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(long loginCount) {
        this.loginCount = loginCount;
    }

    public void setLastUpdTime(long lastUpdTime) {
        this.lastUpdTime = lastUpdTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * getPushAlias and getJPushAlias share one field, and so do their setters, so a value set
     * through either name is read back through both.
     */
    public String getPushAlias() {
        return pushAlias;
    }

    public String getJPushAlias() {
        return pushAlias;
    }

    public void setPushAlias(String pushAlias) {
        this.pushAlias = pushAlias;
    }

    public void setJPushAlias(String pushAlias) {
        this.pushAlias = pushAlias;
    }

    public long getAccountType() {
        return accountType;
    }

    public void setAccountType(long accountType) {
        this.accountType = accountType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * These four id getters and setUid all go through Consumer's userId, so they always agree.
     */
    public long getUid() {
        return getUserId();
    }

    public void setUid(long uid) {
        setUserId(uid);
    }

    public long getId() {
        return getUserId();
    }

    public long getAccountId() {
        return getUserId();
    }

    public long getCurrentUserId() {
        return getUserId();
    }

    /**
     * The username is the account field, not the nickname.
     */
    public String getUsername() {
        return account;
    }

    public String getNickName() {
        return getNickname();
    }

    public String getAvatarUrl() {
        return getAvatar();
    }

    public String getHeadUrl() {
        return getAvatar();
    }

    public String getHeadImage() {
        return getAvatar();
    }

    public long getGender() {
        return getSex();
    }

    public long getUserLevel() {
        return getLevel();
    }

    public long getAudioCount() {
        return getVoiceCount();
    }

    public long getFansCount() {
        return getFollowerCount();
    }

    public void setFanCount(long fanCount) {
        setFollowerCount(fanCount);
    }

    /**
     * Each id-list alias here passes its string straight to or from the matching Consumer field,
     * unparsed; getFollowUserIds and getAttentionUserIds, for example, return the same string.
     */
    public String getAttentionUserIds() {
        return getAttentionUserIdArray();
    }

    public void setAttentionUserIds(String ids) {
        setAttentionUserIdArray(ids);
    }

    public String getFollowUserIds() {
        return getAttentionUserIdArray();
    }

    public String getGroupIds() {
        return getGroupIdArray();
    }

    public void setGroupIds(String ids) {
        setGroupIdArray(ids);
    }

    public String getCollectVoiceIds() {
        return getCollectVoiceIdArray();
    }

    public void setCollectVoiceIds(String ids) {
        setCollectVoiceIdArray(ids);
    }

    public String getFriendUserIds() {
        return getFriendUserIdArray();
    }

    public void setFriendUserIds(String ids) {
        setFriendUserIdArray(ids);
    }

    public String getRecommendAlbumIds() {
        return getRecommendAlbumIdArray();
    }

    public void setRecommendAlbumIds(String ids) {
        setRecommendAlbumIdArray(ids);
    }

    public String getReleaseVoiceIds() {
        return getReleaseVoiceIdArray();
    }

    /**
     * getVoiceIds is another name for the released-voice list, not for collected voices.
     */
    public String getVoiceIds() {
        return getReleaseVoiceIdArray();
    }

    public void setReleaseVoiceIds(String ids) {
        setReleaseVoiceIdArray(ids);
    }

    public String getSubscribeAlbumIds() {
        return getSubscribeAlbumIdArray();
    }

    public void setSubscribeAlbumIds(String ids) {
        setSubscribeAlbumIdArray(ids);
    }

    /**
     * The favorite aliases map to collectIdArray, a separate field from the collectVoiceIdArray
     * behind the collect-voice aliases above.
     */
    public String getFavoriteIds() {
        return getCollectIdArray();
    }

    public void setFavoriteIds(String ids) {
        setCollectIdArray(ids);
    }

    public void setFavoritesIds(String ids) {
        setCollectIdArray(ids);
    }

    /**
     * The user as the profile screens take it.
     */
    public Users toUserData(UserInfo2 user) {
        // Converts the passed user, not necessarily this one, by delegating to Consumer's getUser.
        return getUser(user);
    }

    /** The badge level the older "mine" page reads (1 shows the V mark). */
    public long getAddV() {
        return getLevel();
    }

    public long getAudioNum() {
        return getVoiceCount();
    }

    /**
     * Follow and follower counts are different fields: getFollowNum reads getFollowCount, while
     * getFollowerNum and getFansCount read getFollowerCount.
     */
    public long getFollowNum() {
        return getFollowCount();
    }

    public long getFollowerNum() {
        return getFollowerCount();
    }

    /**
     * The user as the older list and profile screens take it.
     */
    public com.galvivan.entity.UserInfo copyUser(UserInfo2 user) {
        // Builds a new entity UserInfo from the argument rather than from this object, copying
        // nine profile fields: id, nickname, avatar, signature, sex, level and the voice, follow
        // and follower counts; no id list, token or login field is carried over.
        com.galvivan.entity.UserInfo info = new com.galvivan.entity.UserInfo();
        info.setUserId(user.getUserId());
        info.setNickname(user.getNickname());
        info.setAvatar(user.getAvatar());
        info.setSignature(user.getSignature());
        info.setSex(user.getSex());
        info.setLevel(user.getLevel());
        info.setVoiceCount(user.getVoiceCount());
        info.setFollowCount(user.getFollowCount());
        info.setFollowerCount(user.getFollowerCount());
        return info;
    }
}
