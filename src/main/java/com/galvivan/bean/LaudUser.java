/*
 * Holds the id, nickname, avatar and level of one user who liked a voice, as plain Serializable
 * fields with getters and setters and no checks.
 */
package com.galvivan.bean;

import java.io.Serializable;

/**
 * A user who liked a voice.
 */
public class LaudUser implements Serializable {

    private long userId;
    private String nickname;
    private String avatar;
    /**
     * Stored as a long with no range check.
     */
    private long level;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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
}
