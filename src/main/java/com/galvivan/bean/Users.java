/*
 * Profile of one user: identity and display fields, activity counts, follow and friend relations
 * to the viewer, account binding and group permissions. Each is a plain field with a getter and
 * setter, and nothing is checked or derived. It is Serializable and holds only primitives and
 * Strings, so the whole object serializes without further requirements.
 */
package com.galvivan.bean;

import java.io.Serializable;

public class Users implements Serializable {
	private long user_id; // 用户ID
	private String nickname; // 用户名字
	private String avatar; // 用户头像
	private long sex; // 用户性别
	private long voice_count; // 用户发音数量
	private long follower_count; // 粉丝总数
	private String signature; // 个性签名
	private long level; // 用户等级
	private long album_count;    //相册数量
	/**
	 * laud_count and group_count are int while the other counts are long, so values above
	 * Integer.MAX_VALUE cannot be held in these two.
	 */
	private int laud_count;    //共赞了多少人
	private int group_count;            //共创建了多少圈子
	/**
	 * friendCount and commonFriendCount are set independently; nothing derives one from the other.
	 */
	private long friendCount;    //共有多少共同好友
	private long commonFriendCount; // 自己与这个人的共同朋友数
	/**
	 * friendState is not validated, so a value outside 0..4 is stored as given. A new object
	 * starts at 0, the first listed state.
	 */
	private long friendState;   //0：待加, 1:已发送申请，2:已被他人申请，3：已互通, 4:自己本人

	private boolean follow_state; // 关注状态、
	private long follow_count; // 关注总数
	private String profile;  //个人简介
	private String bind_mobile;   //绑定手机号
	private String largeAvatar;  //大图
	private int invited_state;   //是否已邀请过
	/**
	 * The explicit false equals Java's default for boolean, so a new object reads false until
	 * setFromThirdUser is called.
	 */
	private boolean fromThirdUser = false;  //微信来源用户
	private String ids;   //语音圈语音圈ID
	private boolean canOperate;   //是否能编辑踢人

	/**
	 * Because the field itself is named isDelete, its accessors are isDelete() and setDelete().
	 */
	private boolean isDelete; // 是否删除

	/**
	 * Role is free text: the listed values are not enforced, so any string can be stored, and it
	 * reads null when unset.
	 */
	private String role; // member/anchor/master_fans
	private long payTime; //主播凭证时间

	/**
	 * isFollow_state and getFollow_state below return the same field, so either name reads the one
	 * value.
	 */
	public boolean isFollow_state() {
		return follow_state;
	}

	public int getGroup_count() {
		return group_count;
	}

	public void setGroup_count(int group_count) {
		this.group_count = group_count;
	}

	public long getAlbum_count() {
		return album_count;
	}

	public void setAlbum_count(long album_count) {
		this.album_count = album_count;
	}

	public int getInvited_state() {
		return invited_state;
	}

	public void setInvited_state(int invited_state) {
		this.invited_state = invited_state;
	}

	/**
	 * The userId accessor pair reads and writes the user_id field, so code using either name sees
	 * the same value.
	 */
	public long getUserId() {
		return user_id;
	}

	public void setUserId(long userId) {
		this.user_id = userId;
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

	public long getSex() {
		return sex;
	}

	public void setSex(long sex) {
		this.sex = sex;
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

	public String getSignature() {
		return signature;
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

	public boolean getFollow_state() {
		return follow_state;
	}

	public void setFollow_state(boolean follow_state) {
		this.follow_state = follow_state;
	}

	public long getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(long follow_count) {
		this.follow_count = follow_count;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public long getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(long friendCount) {
		this.friendCount = friendCount;
	}

	public long getFriendState() {
		return friendState;
	}

	public void setFriendState(long friendState) {
		this.friendState = friendState;
	}

	public String getLargeAvatar() {
		return largeAvatar;
	}

	public void setLargeAvatar(String largeAvatar) {
		this.largeAvatar = largeAvatar;
	}

	public void setBind_mobile(String bind_mobile) {
		this.bind_mobile = bind_mobile;
	}

	public String getBind_mobile() {
		return bind_mobile;
	}

	public boolean isFromThirdUser() {
		return fromThirdUser;
	}

	public void setFromThirdUser(boolean fromThirdUser) {
		this.fromThirdUser = fromThirdUser;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public int getLaud_count() {
		return laud_count;
	}

	public void setLaud_count(int laud_count) {
		this.laud_count = laud_count;
	}

	public long getCommonFriendCount() {
		return commonFriendCount;
	}

	public void setCommonFriendCount(long commonFriendCount) {
		this.commonFriendCount = commonFriendCount;
	}

	public boolean isCanOperate() {
		return canOperate;
	}

	public void setCanOperate(boolean canOperate) {
		this.canOperate = canOperate;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean delete) {
		isDelete = delete;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public long getPayTime() {
		return payTime;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}
}
