/*
 * Holds one notification: sender and receiver user and group ids, type, deal status, visibility,
 * the sender's name and level, and group details. It also keeps a reference to the SlideItemView
 * that shows it, so the swipe view can be reached from the data object. Every method is a getter
 * or setter on a single field.
 */
package com.galvivan.bean;

import com.galvivan.customview.SlideItemView;

import java.io.Serializable;

public class Notice implements Serializable {
	/**
	 * 消息通知实体类
	 */
	private String avatar;
	private long id;//id
	private int type;
	private String message;
	private int deal_status;
	private long from_uid;
	private long to_uid;
	private long from_group_id;
	private long to_group_id;
	private String create_time;
	private long user_id;
	private String nickName;
	private int user_level;
	private int group_type;
	private String group_name;
	/**
	 * msg and message are two separate text fields with their own accessors, and setting one
	 * leaves the other unchanged.
	 */
	private String msg;
	private int isPrivate;//0私有、1公开
	
	/**
	 * Java serialization of a Notice with a non-null slideview succeeds only if SlideItemView is
	 * itself serializable.
	 */
	private SlideItemView slideview;//侧滑组件

	public long getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(long to_uid) {
		this.to_uid = to_uid;
	}

	public SlideItemView getSlideview() {
		return slideview;
	}

	public void setSlideview(SlideItemView slideview) {
		this.slideview = slideview;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getDeal_status() {
		return deal_status;
	}

	public void setDeal_status(int deal_status) {
		this.deal_status = deal_status;
	}

	public long getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(long from_uid) {
		this.from_uid = from_uid;
	}

	public long getFrom_group_id() {
		return from_group_id;
	}

	public void setFrom_group_id(long from_group_id) {
		this.from_group_id = from_group_id;
	}

	public long getTo_group_id() {
		return to_group_id;
	}

	public void setTo_group_id(long to_group_id) {
		this.to_group_id = to_group_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * These accessors map to the field user_id, so bean-style tools see a property userId. By
	 * contrast, from_uid and to_uid keep their underscore names in their accessors.
	 */
	public long getUserId() {
		return user_id;
	}

	public void setUserId(long user_id) {
		this.user_id = user_id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getUser_level() {
		return user_level;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	public int getGroup_type() {
		return group_type;
	}

	public void setGroup_type(int group_type) {
		this.group_type = group_type;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * This flag is an int rather than a boolean, so values other than the two listed on the field
	 * are accepted without a check.
	 */
	public int getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}
}
