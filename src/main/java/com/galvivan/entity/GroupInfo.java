/*
 * Holds one group's data in plain fields, with membership, counts, ownership and a linked device
 * kept side by side. Membership is stored twice, as the joined flag and the numeric joinState, and
 * only setJoined writes both. The inner Detail class is a live view rather than a copy: every
 * wrapper getter builds a new Detail whose methods read and write this object's fields, so a
 * rename made through a Detail shows up here at once. Java serialization writes the member list,
 * the single member, the voice list and the device along with the rest, so whatever they hold must
 * be serializable too.
 */
package com.galvivan.entity;

import com.galvivan.bean.DeviceInfo;
import com.galvivan.bean.GroupMember;

import java.io.Serializable;
import java.util.List;

/**
 * A group (a user group or a device's hardware group). The names callers use for the same value
 * (id/groupId, name/groupName, desc/groupDesc/description, logo/groupImage/imageUrl,
 * masterId/creatorId/ownerId) read and write one field; getDetail, getGroup and the other wrapper
 * getters give the group as the device-group screens use it, keyed by text. The natural order is
 * by last update, newest first.
 */
public class GroupInfo implements Serializable, Comparable<GroupInfo> {

    /**
     * Numeric id. Detail turns it into text only when no device is attached, so for a device group
     * the serial number, not this value, becomes the text id.
     */
    private long groupId;
    private String groupName;
    private String nickName;
    private String groupDesc;
    /**
     * One field behind three getters (getGroupImage, getImageUrl, getLogoPath), three setters
     * (setGroupLogo, setGroupImage, setLogo) and Detail.getPicUrl, so a change through any of them
     * shows in all.
     */
    private String groupLogo;
    private String logoKey;
    private long languageId;
    /**
     * Read by getMasterId, getCreatorId, getOwnerId, getUserId and Detail.getOwnerId, and written
     * by setMasterId, setCreatorId and setUserId; getUserId here returns this same id.
     */
    private long masterId;
    private String masterName;
    private String masterAvatar;
    /**
     * Only setMemberCount writes it. Nothing here derives it from members or memberIds, so it can
     * differ from their sizes.
     */
    private long memberCount;
    private long voiceCount;
    private List<Long> memberIds;
    private List<Long> voiceIds;
    private List<Long> discussIds;
    private List<GroupMember> members;
    private GroupMember member;
    private List<AudioItem> voiceList;
    /**
     * Read only by getIsJoined, which reports it as 1 or 0.
     */
    private boolean joined;
    /**
     * setJoined stores 1 or 0 here. setJoinState and setJoinStatus can store any value and leave
     * joined as it was.
     */
    private long joinState;
    private boolean joinAudit;
    private long createTime;
    private long lastUpdTime;
    private long groupType;
    private long publicState;
    private long newCount;
    private long newMessage;
    private long unreadCount;
    private long chatCount;
    private long role;
    private long sourceType;
    private boolean defaultGroup;
    /**
     * When non-null, Detail uses its serial number as the group's text id. setDevice(DeviceInfo)
     * and setDeviceInfo both write it.
     */
    private DeviceInfo deviceInfo;
    private boolean hwGroup;
    private boolean hwMaster;

    public long getGroupId() {
        return groupId;
    }

    public long getId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setName(String groupName) {
        this.groupName = groupName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public String getDesc() {
        return groupDesc;
    }

    public String getDescription() {
        return groupDesc;
    }

    public String getIntroduction() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setDescription(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setSummary(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getGroupImage() {
        return groupLogo;
    }

    public String getImageUrl() {
        return groupLogo;
    }

    public String getLogoPath() {
        return groupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public void setGroupImage(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public void setLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public void setLogoKey(String logoKey) {
        this.logoKey = logoKey;
    }

    public void setLanguageId(long languageId) {
        this.languageId = languageId;
    }

    public long getMasterId() {
        return masterId;
    }

    public long getCreatorId() {
        return masterId;
    }

    public long getOwnerId() {
        return masterId;
    }

    public long getUserId() {
        return masterId;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }

    public void setCreatorId(long masterId) {
        this.masterId = masterId;
    }

    public void setUserId(long masterId) {
        this.masterId = masterId;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getMasterAvatar() {
        return masterAvatar;
    }

    public void setMasterAvatar(String masterAvatar) {
        this.masterAvatar = masterAvatar;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public long getCount() {
        return newCount;
    }

    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public long getVoiceCount() {
        return voiceCount;
    }

    public void setVoiceCount(long voiceCount) {
        this.voiceCount = voiceCount;
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }

    public List<Long> getMemberIdList() {
        return memberIds;
    }

    public void setMemberIds(List<Long> memberIds) {
        this.memberIds = memberIds;
    }

    public List<Long> getVoiceIds() {
        return voiceIds;
    }

    public void setVoiceIds(List<Long> voiceIds) {
        this.voiceIds = voiceIds;
    }

    public List<Long> getDiscussIds() {
        return discussIds;
    }

    public void setDiscussIds(List<Long> discussIds) {
        this.discussIds = discussIds;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    public void setMember(GroupMember member) {
        this.member = member;
    }

    public List<AudioItem> getVoiceList() {
        return voiceList;
    }

    public void setVoices(List<AudioItem> voiceList) {
        this.voiceList = voiceList;
    }

    /**
     * Keeps the two membership fields in step: setJoined(true) leaves joined true and joinState 1,
     * and setJoined(false) leaves false and 0. A later setJoinState call overrides only the
     * number.
     */
    public void setJoined(boolean joined) {
        this.joined = joined;
        this.joinState = joined ? 1 : 0;
    }

    public long getJoinState() {
        return joinState;
    }

    public long getJoinStatus() {
        return joinState;
    }

    public void setJoinState(long joinState) {
        this.joinState = joinState;
    }

    public void setJoinStatus(long joinState) {
        this.joinState = joinState;
    }

    public boolean isJoinAudit() {
        return joinAudit;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdTime() {
        return lastUpdTime;
    }

    public void setLastUpdTime(long lastUpdTime) {
        this.lastUpdTime = lastUpdTime;
    }

    public long getGroupType() {
        return groupType;
    }

    public void setGroupType(long groupType) {
        this.groupType = groupType;
    }

    public long getPublicState() {
        return publicState;
    }

    public long getNewCount() {
        return newCount;
    }

    public void setNewCount(long newCount) {
        this.newCount = newCount;
    }

    public void setNewMessage(long newMessage) {
        this.newMessage = newMessage;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setChatCount(long chatCount) {
        this.chatCount = chatCount;
    }

    public long getRole() {
        return role;
    }

    public void setRole(long role) {
        this.role = role;
    }

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

    public void setDefault(boolean defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

    public DeviceInfo getDevice() {
        return deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public boolean isHwGroup() {
        return hwGroup;
    }

    public void setHardware(boolean hwGroup) {
        this.hwGroup = hwGroup;
    }

    public boolean isHwMaster() {
        return hwMaster;
    }

    public void setDevice(boolean hwGroup) {
        this.hwGroup = hwGroup;
    }

    /**
     * Reports the flag last given to setJoined as 1 or 0, whatever joinState holds now; a fresh
     * object gives 0.
     */
    public int getIsJoined() {
        return joined ? 1 : 0;
    }

    /**
     * Each call returns a new Detail tied to this object. Two calls give two Detail objects that
     * still read and write the same fields, so comparing them by identity tells nothing about the
     * group.
     */
    public Detail getDetail() {
        return new Detail();
    }

    /**
     * Same as getDetail: a fresh view over this object's fields.
     */
    public Detail getGroup() {
        return new Detail();
    }

    public Detail getBaseInfo() {
        return new Detail();
    }

    /**
     * Returns this object itself, neither a copy nor a Detail, so changes made through the result
     * change this group.
     */
    public GroupInfo getHwGroup() {
        return this;
    }

    /**
     * Returns a Detail like getDetail, while getHwGroup returns the GroupInfo itself, so the two
     * hardware getters hand back different types.
     */
    public Detail getHardwareGroup() {
        return new Detail();
    }

    @Override
    public int compareTo(GroupInfo another) {
        // Orders by lastUpdTime descending. With times 200 and 100, the 200 object compares as -1,
        // so a natural-order sort puts it first; equal times give 0. Comparing instead of
        // subtracting means two far-apart long times cannot overflow an int result.
        return lastUpdTime < another.lastUpdTime ? 1 : (lastUpdTime > another.lastUpdTime ? -1 : 0);
    }

    /**
     * The group as the device-group screens and stores use it: its id is text, the device's
     * serial number for a device group and the number otherwise. Name and description are the
     * group's own.
     */
    public class Detail {

        public String getGroupId() {
            // Example: with a device whose serial number is "A1" the id is "A1"; with no device
            // and groupId 42 it is "42". The device is checked first, so a device group never
            // reports its numeric id here.
            return deviceInfo != null ? deviceInfo.getSerialNum() : String.valueOf(groupId);
        }

        /**
         * Delegates to getGroupId, so the two names always agree.
         */
        public String getId() {
            return getGroupId();
        }

        public String getName() {
            return groupName;
        }

        /**
         * Writes the enclosing group's groupName, so GroupInfo.getName and getGroupName see the
         * new value at once.
         */
        public void setName(String name) {
            groupName = name;
        }

        public String getDesc() {
            return groupDesc;
        }

        /**
         * Writes the enclosing groupDesc, so getDesc, getDescription and getIntroduction on the
         * group all return it.
         */
        public void setDesc(String desc) {
            groupDesc = desc;
        }

        public String getPicUrl() {
            return groupLogo;
        }

        public long getOwnerId() {
            return masterId;
        }
    }
}
