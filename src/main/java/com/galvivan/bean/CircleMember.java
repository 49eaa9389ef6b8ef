/*
 * Holds one user's profile summary as a serializable bean: user id, nickname, signature, avatar,
 * profile, level, sex, voice and follower counts, follow state and a creator flag, each with a
 * getter and setter.
 */
package com.galvivan.bean;

import java.io.Serializable;

public class CircleMember implements Serializable {

    private long user_id;
    private String nickname;
    private String signature;
    private long voice_count;
    private long follower_count;
    private boolean follow_state;
    private String profile;

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    private long level;

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }



    public long getUserId() {
        return user_id;
    }

    /**
     * Takes a boxed Long and unboxes it into the long field, so passing null throws
     * NullPointerException; the getter returns a plain long.
     */
    public void setUserId(Long user_id) {
        this.user_id = user_id;
    }


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }


    public long getVoice_count() {
        return voice_count;
    }

    public void setVoice_count(long voice_count) {
        this.voice_count = voice_count;
    }



    public long getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(long follower_count) {
        this.follower_count = follower_count;
    }


    /**
     * A boolean read through getFollow_state, not isFollow_state; Audio's follow_state of the same
     * name is a long, so values don't pass between them unchanged.
     */
    public boolean getFollow_state() {
        return follow_state;
    }

    public void setFollow_state(boolean follow_state) {
        this.follow_state = follow_state;
    }


    /**
     * is_creator is an int, not a boolean, so any value fits; nothing here limits it to 0 or 1.
     */
    public int getIs_creator() {
        return is_creator;
    }

    public void setIs_creator(int is_creator) {
        this.is_creator = is_creator;
    }

    private int is_creator;

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    private int sex;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String avatar;


}
