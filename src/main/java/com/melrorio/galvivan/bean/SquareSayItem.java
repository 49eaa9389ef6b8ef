/*
 * Holds the fields of one voice item plus a SlideItemView reference set by whoever draws it. Only
 * some fields have getters: voiceId, sex, isMyVoice, isMyEvaluate and itemType can be set but are
 * not read back through this class.
 */
package com.melrorio.galvivan.bean;

import com.galvivan.customview.SlideItemView;

/**
 * One voice of the square "say" list. The adapter keeps the row it is shown in, so the list can
 * slide that row.
 */
public class SquareSayItem {
	private int userId;
	private String avatar;
	private int likeCount;
	private int voiceId;
	private String nickname;
	private int sex;
	private int unlikeCount;
	private int voiceLength;
	private String voicePath;
	/**
	 * isMyVoice and isMyEvaluate are int flags rather than booleans; the class puts no limit on
	 * their values.
	 */
	private int isMyVoice;
	private int isMyEvaluate;
	/**
	 * Kept as a string, so no date parsing or checking happens here.
	 */
	private String createTime;
	/**
	 * 0 for a classic (stamp) item, 1 for a say or praise item.
	 */
	private int itemType;
	/**
	 * A view reference held by a data item: it points at whatever row last set it and stays until
	 * set again.
	 */
	private SlideItemView slideItemView;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setVoiceId(int voiceId) {
		this.voiceId = voiceId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUnlikeCount() {
		return unlikeCount;
	}

	public void setUnlikeCount(int unlikeCount) {
		this.unlikeCount = unlikeCount;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public void setIsMyVoice(int isMyVoice) {
		this.isMyVoice = isMyVoice;
	}

	public void setIsMyEvaluate(int isMyEvaluate) {
		this.isMyEvaluate = isMyEvaluate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public SlideItemView getSlideItemView() {
		return slideItemView;
	}

	public void setSlideItemView(SlideItemView slideItemView) {
		this.slideItemView = slideItemView;
	}
}
