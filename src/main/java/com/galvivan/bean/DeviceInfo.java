/*
 * Stores one device's identity, master, connection state and three permission values, with several
 * accessor names mapped onto each field. A value written under any alias is read back by all of
 * that field's getters, and the last write under any alias wins. The serial number doubles as the
 * device id, and the admin setters write the master fields.
 */
package com.galvivan.bean;

import java.io.Serializable;

/**
 * A talking device (hardware) of the user. The names callers use for the same value
 * (nickname/nickName, avatar/avatarUrl, state/status/connectState, the *Permis and *Permission
 * pairs, chat for talk (the video call) and setting for monitor) read and write one field.
 */
public class DeviceInfo implements Serializable {

    private String serialNum;
    private String nickname;
    private String avatar;
    private String desc;
    /**
     * masterId and masterNickname are also written by setAdminId and setAdminName.
     */
    private long masterId;
    private String masterNickname;
    private long userId;
    /**
     * state is written by setState, setStatus and setConnectState, and getState and getStatus both
     * return it; for example setConnectState(1) followed by getStatus() gives 1.
     */
    private long state;
    private long memberCount;
    private long networkMode;
    private long sortValue;
    /**
     * monitorPermis is also written by setMonitorPermission and setSettingPermis, so the setting
     * permission and the monitor permission share one value and writing either overwrites the
     * other.
     */
    private int monitorPermis;
    /**
     * talkPermis is also written by setTalkPermission and setChatPermis.
     */
    private int talkPermis;
    /**
     * playPermis is written only by setPlayPermis and setPlayPermission.
     */
    private int playPermis;

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    /** The device id is its serial number. */
    public String getDeviceId() {
        return serialNum;
    }

    public void setDeviceId(String deviceId) {
        this.serialNum = deviceId;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * getName returns nickname; setNickname and setNickName both write it.
     */
    public String getName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * getIntroduce returns desc, the same text as getDesc.
     */
    public String getIntroduce() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getMasterId() {
        return masterId;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }

    public String getMasterNickname() {
        return masterNickname;
    }

    public void setMasterNickname(String masterNickname) {
        this.masterNickname = masterNickname;
    }

    /** The admin is the master. */
    public void setAdminId(long adminId) {
        this.masterId = adminId;
    }

    public void setAdminName(String adminName) {
        this.masterNickname = adminName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getState() {
        return state;
    }

    public long getStatus() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public void setStatus(long state) {
        this.state = state;
    }

    public void setConnectState(long state) {
        this.state = state;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public long getNetworkMode() {
        return networkMode;
    }

    public void setNetworkMode(long networkMode) {
        this.networkMode = networkMode;
    }

    public long getSortValue() {
        return sortValue;
    }

    public int getMonitorPermis() {
        return monitorPermis;
    }

    public void setMonitorPermis(int monitorPermis) {
        this.monitorPermis = monitorPermis;
    }

    public void setMonitorPermission(int monitorPermis) {
        this.monitorPermis = monitorPermis;
    }

    public int getTalkPermis() {
        return talkPermis;
    }

    public void setTalkPermis(int talkPermis) {
        this.talkPermis = talkPermis;
    }

    public void setTalkPermission(int talkPermis) {
        this.talkPermis = talkPermis;
    }

    public int getPlayPermis() {
        return playPermis;
    }

    public void setPlayPermis(int playPermis) {
        this.playPermis = playPermis;
    }

    public void setPlayPermission(int playPermis) {
        this.playPermis = playPermis;
    }

    /**
     * Writes talkPermis, so getTalkPermis returns the chat value afterwards.
     */
    public void setChatPermis(int chatPermis) {
        this.talkPermis = chatPermis;
    }

    /**
     * Writes monitorPermis; for example setSettingPermis(2) makes getMonitorPermis() return 2.
     */
    public void setSettingPermis(int settingPermis) {
        this.monitorPermis = settingPermis;
    }
}
