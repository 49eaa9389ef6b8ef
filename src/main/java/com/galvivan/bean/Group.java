/*
 * Holds one chat group's data as a serializable value object: identity and display fields, the
 * master's name, id and avatar, lists of member, voice and discussion ids, timestamps, and
 * client-side flags for selection, read state and an attached hardware record. Each method is a
 * plain getter or setter on one field, so the class keeps no consistency between related fields.
 * Java serialization walks every non-transient field. The list elements, the GroupMember entries
 * and the Hardware object must therefore be serializable whenever they are non-null.
 */
package com.galvivan.bean;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
	
	/**
	 * 群信息实体类
	 */
	
	private long groupId;
	private String picturePath;
	private String groupName;
	private String groupMaster;
	private long groupMasterId;
	/**
	 * groupMembers is a separate count. Nothing here ties it to the size of memberUserId or
	 * memberList, so whoever updates one of them must update the others.
	 */
	private long groupMembers;
	private long newMessage;
	private long groupType;
	private String groupIntroduce;
	private boolean isJoinAudit;
	/**
	 * The three id lists are kept by the reference passed to their setters. A caller that changes
	 * a list after setting it also changes what this group returns.
	 */
	private List<Long> memberUserId;
	private List<Long> groupVoiceId;
	private List<Long> groupDiscussId;
	private long createTime;
	private String groupDesc;
	private long updateTime;
	private String masterAvatar;
	
	/**
	 * voiceCount, like groupMembers, is stored apart from groupVoiceId and is not derived from
	 * that list's size.
	 */
	private long voiceCount;
	private List<GroupMember> memberList;
	private int selectState;
	
	/**
	 * 所有者id
	 */
	private long ownId;
	
	/*
	 * 判断群好友名称是否选中或未选中
	 * @return 0.不显示  1.选中 2.未选中
	 */
	public int getSelectState() {
		return selectState;
	}
	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}

	public List<GroupMember> getMemberList() {
		return memberList;
	}
	public void setMemberList(List<GroupMember> memberList) {
		this.memberList = memberList;
	}
	public String getMasterAvatar() {
		return masterAvatar;
	}
	public void setMasterAvatar(String masterAvatar) {
		this.masterAvatar = masterAvatar;
	}
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	public String getPicturePath() {
		return picturePath;
	}
	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupMaster() {
		return groupMaster;
	}
	public void setGroupMaster(String groupMaster) {
		this.groupMaster = groupMaster;
	}
	public long getGroupMasterId() {
		return groupMasterId;
	}
	public void setGroupMasterId(long groupMasterId) {
		this.groupMasterId = groupMasterId;
	}
	public long getGroupMembers() {
		return groupMembers;
	}
	public void setGroupMembers(long groupMembers) {
		this.groupMembers = groupMembers;
	}
	public long getNewMessage() {
		return newMessage;
	}
	public void setNewMessage(long newMessage) {
		this.newMessage = newMessage;
	}
	public long getGroupType() {
		return groupType;
	}
	public void setGroupType(long groupType) {
		this.groupType = groupType;
	}
	public String getGroupIntroduce() {
		return groupIntroduce;
	}
	public void setGroupIntroduce(String groupIntroduce) {
		this.groupIntroduce = groupIntroduce;
	}
	/**
	 * The boolean setters drop the "is" prefix, so JavaBean introspection sees a property named
	 * joinAudit. The same pattern holds for read and hardwareGroup below.
	 */
	public boolean isJoinAudit() {
		return isJoinAudit;
	}
	public void setJoinAudit(boolean isJoinAudit) {
		this.isJoinAudit = isJoinAudit;
	}
	public List<Long> getMemberUserId() {
		return memberUserId;
	}
	public void setMemberUserId(List<Long> memberUserId) {
		this.memberUserId = memberUserId;
	}
	
	public List<Long> getGroupVoiceId() {
		return groupVoiceId;
	}
	public void setGroupVoiceId(List<Long> groupVoiceId) {
		this.groupVoiceId = groupVoiceId;
	}
	public List<Long> getGroupDiscussId() {
		return groupDiscussId;
	}
	public void setGroupDiscussId(List<Long> groupDiscussId) {
		this.groupDiscussId = groupDiscussId;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getGroupDesc() {
		return groupDesc;
	}
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public long getVoiceCount() {
		return voiceCount;
	}
	public void setVoiceCount(long voiceCount) {
		this.voiceCount = voiceCount;
	}
	
	public long getOwnId() {
		return ownId;
	}
	
	public void setOwnId(long ownId) {
		this.ownId = ownId;
	}
	
	/**
	 * hardwareInfo and isHardwareGroup are set independently, so a group flagged as hardware can
	 * still have a null hardwareInfo until setHardwareInfo is called.
	 */
	private Hardware hardwareInfo;
	
	private boolean isHardwareGroup;
	
	/**
	 * Starts false, which is also the default for a boolean field, so a new Group reads as unread
	 * until setRead(true) is called.
	 */
	private boolean isRead = false;
	
	public boolean isRead() {
		return isRead;
	}
	
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public Hardware getHardwareInfo() {
		return hardwareInfo;
	}
	public void setHardwareInfo(Hardware hardwareInfo) {
		this.hardwareInfo = hardwareInfo;
	}
	public boolean isHardwareGroup() {
		return isHardwareGroup;
	}
	public void setHardwareGroup(boolean isHardwareGroup) {
		this.isHardwareGroup = isHardwareGroup;
	}
	
}
