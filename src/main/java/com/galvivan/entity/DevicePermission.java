/*
 * Serializable holder for one member of a device: identity (id, nickname, avatar, level) and three
 * integer permission flags. Each field has one or more getters and setters under different names,
 * so getId and getUserId both return userId and getVipLevel returns level.
 */
package com.galvivan.entity;

import java.io.Serializable;

/**
 * A device member's permissions (monitor, talk, play). The names callers use for the same value
 * (monitor/monitorPermission, talk/talkPermission/settingPermission, ...) read and write one field.
 */
public class DevicePermission implements Serializable {

    private long userId;
    /**
     * getNickname and getName both return it.
     */
    private String nickname;
    private String avatar;
    /**
     * Written by setLevel and read only through getVipLevel.
     */
    private long level;
    /**
     * The three permission flags are plain ints stored as given; no range check is made.
     */
    private int monitorPermission;
    /**
     * Besides getTalk, getSettingPermission also returns this field, and there is no separate
     * setting permission to set.
     */
    private int talkPermission;
    /**
     * getPlayPermission and getPlay read it; setPlayPermission and setPlay write it.
     */
    private int playPermission;

    public long getUserId() {
        return userId;
    }

    public long getId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getVipLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public int getMonitorPermission() {
        return monitorPermission;
    }

    public int getMonitor() {
        return monitorPermission;
    }

    public void setMonitorPermission(int monitorPermission) {
        this.monitorPermission = monitorPermission;
    }

    public void setMonitor(int monitorPermission) {
        this.monitorPermission = monitorPermission;
    }

    public int getTalk() {
        return talkPermission;
    }

    public void setTalkPermission(int talkPermission) {
        this.talkPermission = talkPermission;
    }

    public void setTalk(int talkPermission) {
        this.talkPermission = talkPermission;
    }

    public int getPlayPermission() {
        return playPermission;
    }

    public int getPlay() {
        return playPermission;
    }

    public void setPlayPermission(int playPermission) {
        this.playPermission = playPermission;
    }

    public void setPlay(int playPermission) {
        this.playPermission = playPermission;
    }

    public int getSettingPermission() {
        return talkPermission;
    }
}
