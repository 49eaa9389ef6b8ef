/*
 * Describes one member row for a group list, which may be a person or a device, with profile text,
 * group, owner and inviter ids, role and member-type codes, a badge state and device details.
 * Besides the aliases already listed, setMemberId writes userId and setIsDevice writes the
 * hardware flag. Any two aliases of one field overwrite each other, and the last call wins. The
 * class is Serializable, and so is Hardware, the type held in hardwareInfo.
 */
package com.galvivan.bean;

import java.io.Serializable;

/**
 * A member of a group or of a device's group. The names callers use for the same value
 * (nickName/nickname/displayName/name, avatar/avatarUrl, device/deviceInfo, role/groupRole) read
 * and write one field.
 */
public class GroupMember implements Serializable {

    private long userId;
    private String nickname;
    private String avatar;
    private String signature;
    private long level;
    private String remark;
    private String loginAccount;
    private long groupId;
    private long ownerId;
    private long inviterId;
    /**
     * role and memberType are separate codes; neither setter changes the other.
     */
    private long role;
    private long memberType;
    private long createTime;
    private long badgeState;
    /**
     * hardware is a flag and hardwareInfo a separate Hardware record; setting either one leaves
     * the other unchanged.
     */
    private boolean hardware;
    private Hardware hardwareInfo;
    /**
     * Holds a DeviceInfo, a different type from hardwareInfo; setDevice and setDeviceInfo both
     * write it.
     */
    private DeviceInfo device;
    /**
     * inGroup, selected, checked and choose are four independent flags, each false until its
     * setter runs; none derives from another.
     */
    private boolean inGroup;
    private boolean selected;
    private boolean checked;
    private boolean choose;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Same write as setUserId; a member id and a user id share one field here.
     */
    public void setMemberId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickname;
    }

    public String getName() {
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

    public void setDisplayName(String nickname) {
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

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setInviterId(long inviterId) {
        this.inviterId = inviterId;
    }

    public void setRole(long role) {
        this.role = role;
    }

    public void setGroupRole(long role) {
        this.role = role;
    }

    public void setMemberType(long memberType) {
        this.memberType = memberType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getBadgeState() {
        return badgeState;
    }

    public void setHardware(boolean hardware) {
        this.hardware = hardware;
    }

    /**
     * Another name for setHardware; it sets the flag only, not hardwareInfo or device.
     */
    public void setIsDevice(boolean hardware) {
        this.hardware = hardware;
    }

    public void setHardwareInfo(Hardware hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setDeviceInfo(DeviceInfo device) {
        this.device = device;
    }

    public boolean isInGroup() {
        return inGroup;
    }

    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
