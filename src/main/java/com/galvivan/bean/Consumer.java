/*
 * Holds one account's profile and local state as a Serializable bean: identity fields, bound
 * accounts, counters, several id lists kept as Strings, login-related flags and a push id. Apart
 * from the accessors, getUser is the only method with logic; it copies a subset of the fields into
 * a Users object. No setter validates or converts its value.
 */
package com.galvivan.bean;

import java.io.Serializable;

/*
 * 消费者的类
 */
public class Consumer implements Serializable {

    /**
     * userId is carried into Users by getUser. userName and nickname are separate fields, and only
     * nickname reaches Users.
     */
    private long userId;
    private String userName;
    private String nickname;
    private String password;
    private String avatar;
    private long sex;
    private String signature;
    private String profile;
    private long level;
    private String bindMobile;
    private String bindWeixin;
    private String bindQQ;
    private String bindEmail;
    /**
     * The counters from here down are stored values. None is computed from the id Strings below,
     * so if only one side is updated they can drift apart.
     */
    private long voiceCount;
    private long followerCount;
    private long followCount;
    private long friendCount;
    private long albumCount;
    /**
     * Each IdArray field holds a list of ids packed into one String. This class neither splits nor
     * joins them, so the format is set by whoever writes them.
     */
    private String groupIdArray;
    private String subscribeAlbumIdArray;
    private String recommendAlbumIdArray;
    /**
     * A plain long, with no unit fixed by this class.
     */
    private long updateTime;
    private String friendUserIdArray;
    private String attentionUserIdArray;
    private String releaseVoiceIdArray;
    private String collectVoiceIdArray;
    private String collectIdArray;
    /**
     * loginType and isNeedLogin are int codes whose values are not defined in this class.
     */
    private int loginType;
    /**
     * Only held as a String here; this class never checks its value.
     */
    private String jpushSetSuccessID;
    private int isNeedLogin;
    private boolean isThirdPartRegist;//判断是否是第三方注册


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getSex() {
        return sex;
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

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getBindWeixin() {
        return bindWeixin;
    }

    public void setBindWeixin(String bindWeixin) {
        this.bindWeixin = bindWeixin;
    }

    public String getBindQQ() {
        return bindQQ;
    }

    public void setBindQQ(String bindQQ) {
        this.bindQQ = bindQQ;
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public long getVoiceCount() {
        return voiceCount;
    }

    public void setVoiceCount(long voiceCount) {
        this.voiceCount = voiceCount;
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

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public long getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(long friendCount) {
        this.friendCount = friendCount;
    }

    public long getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(long albumCount) {
        this.albumCount = albumCount;
    }

    public String getGroupIdArray() {
        return groupIdArray;
    }

    public void setGroupIdArray(String groupIdArray) {
        this.groupIdArray = groupIdArray;
    }

    public String getSubscribeAlbumIdArray() {
        return subscribeAlbumIdArray;
    }

    public void setSubscribeAlbumIdArray(String subscribeAlbumIdArray) {
        this.subscribeAlbumIdArray = subscribeAlbumIdArray;
    }

    public String getRecommendAlbumIdArray() {
        return recommendAlbumIdArray;
    }

    public void setRecommendAlbumIdArray(String recommendAlbumIdArray) {
        this.recommendAlbumIdArray = recommendAlbumIdArray;
    }

    public String getFriendUserIdArray() {
        return friendUserIdArray;
    }

    public void setFriendUserIdArray(String friendUserIdArray) {
        this.friendUserIdArray = friendUserIdArray;
    }

    public String getAttentionUserIdArray() {
        return attentionUserIdArray;
    }

    public void setAttentionUserIdArray(String attentionUserIdArray) {
        this.attentionUserIdArray = attentionUserIdArray;
    }

    public String getReleaseVoiceIdArray() {
        return releaseVoiceIdArray;
    }

    public void setReleaseVoiceIdArray(String releaseVoiceIdArray) {
        this.releaseVoiceIdArray = releaseVoiceIdArray;
    }

    public String getCollectVoiceIdArray() {
        return collectVoiceIdArray;
    }

    public void setCollectVoiceIdArray(String collectVoiceIdArray) {
        this.collectVoiceIdArray = collectVoiceIdArray;
    }

    public String getCollectIdArray() {
        return collectIdArray;
    }

    public void setCollectIdArray(String collectIdArray) {
        this.collectIdArray = collectIdArray;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getJpushSetSuccessID() {
        return jpushSetSuccessID;
    }

    public void setJpushSetSuccessID(String jpushSetSuccessID) {
        this.jpushSetSuccessID = jpushSetSuccessID;
    }

    public int getIsNeedLogin() {
        return isNeedLogin;
    }

    public void setIsNeedLogin(int isNeedLogin) {
        this.isNeedLogin = isNeedLogin;
    }

    /**
     * Named without get, as the bean convention allows for booleans. isNeedLogin uses
     * getIsNeedLogin because it is an int.
     */
    public boolean isThirdPartRegist() {
        return isThirdPartRegist;
    }

    public void setThirdPartRegist(boolean thirdPartRegist) {
        isThirdPartRegist = thirdPartRegist;
    }

    /**
     * Reads from the argument, not this object. It copies id, avatar, nickname, voice, follow and
     * follower counts, signature and sex into a new Users, and leaves level, friend count and
     * every id list behind. A null item throws on the first getter.
     */
    public Users getUser(Consumer item) {

        Users usersInfo = new Users();
        usersInfo.setUserId(item.getUserId());
        usersInfo.setAvatar(item.getAvatar());
        usersInfo.setNickname(item.getNickname());
        usersInfo.setVoice_count(item.getVoiceCount());
        usersInfo.setFollow_count(item.getFollowCount());
        usersInfo.setFollower_count(item.getFollowerCount());
        usersInfo.setSignature(item.getSignature());
        usersInfo.setSex(item.getSex());
        return usersInfo;
    }
}
