/*
 * Keeps one device of the owner as plain fields: its serial number, nickname, description and
 * avatar, the master user's id and nickname, a state code, a member count and the owner id. It is
 * Serializable, like GroupMember, which holds one in hardwareInfo.
 */
package com.galvivan.bean;

import java.io.Serializable;

/**
 * A device of the owner as the group list keeps it.
 */
public class Hardware implements Serializable {

    /**
     * Text serial number, stored and returned as given with no format check.
     */
    private String serialNum;
    private String avatar;
    private String nickname;
    private String desc;
    /**
     * masterId and ownerId are distinct fields; nothing here relates them.
     */
    private long masterId;
    private String masterNickname;
    private long state;
    /**
     * A count stored as given; it is not derived from any member list.
     */
    private long memberCount;
    private long ownerId;

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDesc() {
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

    public void setState(long state) {
        this.state = state;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
