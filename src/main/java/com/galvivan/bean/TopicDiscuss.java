/*
 * Holds one discussion entry on a topic together with its author's id, nickname, avatar, level and
 * sex, all as independent fields with plain getters and setters. Unlike the topic classes beside
 * it, it does not implement Serializable.
 */
package com.galvivan.bean;

//话题讨论
public class TopicDiscuss {
    private long userId;
    private String nickname;
    private String avatar;
    private long level;
    /**
     * Sex is a numeric code, and what its values mean is not given here.
     */
    private long sex;
    private long discussId;
    private String discuss;
    private long likeCount;
    /**
     * A numeric code for the kind of entry; its values are not defined in this class and nothing
     * checks them.
     */
    private long discussType;
    /**
     * Creation time as a long; this class fixes no unit for it.
     */
    private long creatTime;
    /**
     * likeState and likeCount are separate fields, and setting one never adjusts the other.
     * Whoever toggles a like must update both to keep them in step.
     */
    private boolean likeState;
    private long discussLength;    //长度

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public long getSex() {
        return sex;
    }

    public void setSex(long sex) {
        this.sex = sex;
    }

    public long getDiscussId() {
        return discussId;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public String getDiscuss() {
        return discuss;
    }

    public void setDiscuss(String discuss) {
        this.discuss = discuss;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getDiscussType() {
        return discussType;
    }

    public void setDiscussType(long discussType) {
        this.discussType = discussType;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public boolean isLikeState() {
        return likeState;
    }

    public void setLikeState(boolean likeState) {
        this.likeState = likeState;
    }

    public long getDiscussLength() {
        return discussLength;
    }

    public void setDiscussLength(long discussLength) {
        this.discussLength = discussLength;
    }

}
