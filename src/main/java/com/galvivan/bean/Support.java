/*
 * Holds the data shown after a like, comment or forward: the acting user's id, name, avatar and
 * level, the voice's id, name, length and path, its four counters, and two time strings.
 */
package com.galvivan.bean;

import java.io.Serializable;

public class Support implements Serializable {
	/**
	 * 用于点赞、评论、转发后的信息展示，需要展示的实体类
	 */
	private long level;
	private String rf_time;
	/**
	 * user_id is a long while voice_id and rf_user_id are ints, so the two user ids do not share a
	 * range.
	 */
	private long user_id;
	private String nickname;
	private String avatar;
	private int voice_id;
	private String voice_name;
	private int voice_length;
	private String voice_path;
	private int comment_count;
	private int forward_count;
	private int like_count;
	private int play_count;
	private String like_time;
	private int rf_user_id;
	
	/**
	 * Several accessor names differ from their fields: getForwardUserId maps to rf_user_id,
	 * getCreateTime to rf_time, setLikeStateCount to like_count and setLikeState_time to
	 * like_time. Bean-style tools see the accessor names, not the field names.
	 */
	public int getForwardUserId() {
		return rf_user_id;
	}
	
	public long getLevel() {
		return level;
	}
	public void setLevel(long level) {
		this.level = level;
	}
	public void setForwardUserId(int rf_user_id) {
		this.rf_user_id = rf_user_id;
	}
	public String getCreateTime() {
		return rf_time;
	}
	public void setCreateTime(String rf_time) {
		this.rf_time = rf_time;
	}
	
	public long getUserId() {
		return user_id;
	}
	public void setUserId(long user_id) {
		this.user_id = user_id;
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
	
	public int getVoiceId() {
		return voice_id;
	}
	public void setVoiceId(int voice_id) {
		this.voice_id = voice_id;
	}
	public String getVoiceName() {
		return voice_name;
	}
	public void setVoiceName(String voice_name) {
		this.voice_name = voice_name;
	}
	public int getVoiceLength() {
		return voice_length;
	}
	public void setVoiceLength(int voice_length) {
		this.voice_length = voice_length;
	}
	public String getVoicePath() {
		return voice_path;
	}
	public void setVoicePath(String voice_path) {
		this.voice_path = voice_path;
	}
	
	public int getCommentCount() {
		return comment_count;
	}
	public void setCommentCount(int comment_count) {
		this.comment_count = comment_count;
	}
	
	public int getForwardCount() {
		return forward_count;
	}
	public void setForwardCount(int forward_count) {
		this.forward_count = forward_count;
	}
	
	/**
	 * getLikeCount pairs with setLikeStateCount, so code that sets the count by property name
	 * finds no setter called setLikeCount.
	 */
	public int getLikeCount() {
		return like_count;
	}
	public void setLikeStateCount(int like_count) {
		this.like_count = like_count;
	}
	
	public int getPlayCount() {
		return play_count;
	}
	public void setPlayCount(int play_count) {
		this.play_count = play_count;
	}
	
	public String getLike_time() {
		return like_time;
	}
	public void setLikeState_time(String like_time) {
		this.like_time = like_time;
	}
	
	
}
