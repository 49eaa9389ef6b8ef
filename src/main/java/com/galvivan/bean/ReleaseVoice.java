/*
 * Holds one published voice post. It carries the poster's nickname, avatar, id and level, and the
 * voice's name, description, path, length, size and two pictures. It also holds the play, forward,
 * like and comment counters and the details of a forwarding user with their comment. Unlike most
 * beans here it does not implement Serializable, so it cannot be written with Java object
 * serialization. Each method reads or writes one field, and nothing derives one value from
 * another.
 */
package com.galvivan.bean;

public class ReleaseVoice {

	private String nickname;
	private String avatar;
	private long userId;

	private long level;

	private long voiceId;
	private String voiceName;
	private String voiceDesc;
	private String voicePath;
	private long voiceLength;
	private long voiceSize;
	/**
	 * voicePic and largeVoicePic are independent strings, and setting one does not fill the other.
	 */
	private String voicePic;
	private String largeVoicePic;

	/**
	 * The four counters are plain stored values. Nothing here adjusts likeCount when likeState
	 * changes, or forwardCount when the forward fields are set.
	 */
	private long playCount;
	private long forwardCount;
	private long likeCount;
	private long commentCount;

	/**
	 * The forward fields form a second user record, separate from userId, nickname, avatar and
	 * level above. The two records are filled independently.
	 */
	private long forwardUserId;
	private String forwardNickname;
	private long forwardLevel;
	private String forwardAvatar;
	private String forwardComment;
	private long releaseTime;
	private boolean likeState;
	private boolean publicState;
	/**
	 * ownerId is stored apart from userId and forwardUserId and is never compared with either.
	 */
	private long ownerId;
	private long updateTime;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public long getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(long voiceId) {
		this.voiceId = voiceId;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public String getVoiceDesc() {
		return voiceDesc;
	}

	public void setVoiceDesc(String voiceDesc) {
		this.voiceDesc = voiceDesc;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	/**
	 * voiceLength and voiceSize are longs with no unit stated here and no range check.
	 */
	public long getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(long voiceLength) {
		this.voiceLength = voiceLength;
	}

	public long getVoiceSize() {
		return voiceSize;
	}

	public void setVoiceSize(long voiceSize) {
		this.voiceSize = voiceSize;
	}

	public String getVoicePic() {
		return voicePic;
	}

	public void setVoicePic(String voicePic) {
		this.voicePic = voicePic;
	}

	public String getLargeVoicePic() {
		return largeVoicePic;
	}

	public void setLargeVoicePic(String largeVoicePic) {
		this.largeVoicePic = largeVoicePic;
	}

	public long getPlayCount() {
		return playCount;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	public long getForwardCount() {
		return forwardCount;
	}

	public void setForwardCount(long forwardCount) {
		this.forwardCount = forwardCount;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public long getForwardUserId() {
		return forwardUserId;
	}

	public void setForwardUserId(long forwardUserId) {
		this.forwardUserId = forwardUserId;
	}

	public String getForwardNickname() {
		return forwardNickname;
	}

	public void setForwardNickname(String forwardNickname) {
		this.forwardNickname = forwardNickname;
	}

	public long getForwardLevel() {
		return forwardLevel;
	}

	public void setForwardLevel(long forwardLevel) {
		this.forwardLevel = forwardLevel;
	}

	public String getForwardAvatar() {
		return forwardAvatar;
	}

	public void setForwardAvatar(String forwardAvatar) {
		this.forwardAvatar = forwardAvatar;
	}

	public String getForwardComment() {
		return forwardComment;
	}

	public void setForwardComment(String forwardComment) {
		this.forwardComment = forwardComment;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}

	/**
	 * These boolean getters use a "get" prefix, so bean-style tools report properties likeState
	 * and publicState, the same names they would report for an "is" prefix.
	 */
	public boolean getLikeState() {
		return likeState;
	}

	public void setLikeState(boolean likeState) {
		this.likeState = likeState;
	}

	public boolean getPublicState() {
		return publicState;
	}

	public void setPublicState(boolean publicState) {
		this.publicState = publicState;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
