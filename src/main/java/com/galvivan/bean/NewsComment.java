/*
 * Holds one comment notification: its message type, its creation time as a string, the voice id,
 * name and picture, and the actor, the commentor and the forwarding user id.
 */
package com.galvivan.bean;

import java.io.Serializable;

public class NewsComment implements Serializable {
	/**
	 * 评论实体类
	 */
	private int msg_type;
	private String create_time;
	private int voice_id;
	private String voice_pic;
	private String actor;
	private int rf_id;
	private String commentor;
	private String voice_name;
	
	
	public int getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getActor() {
		return actor;
	}
	public void setActor(String actor) {
		this.actor = actor;
	}
	/**
	 * The forward accessors read and write the field rf_id, so bean-style tools see a property
	 * named forwardUserId.
	 */
	public int getForwardUserId() {
		return rf_id;
	}
	public void setForwardUserId(int rf_id) {
		this.rf_id = rf_id;
	}
	
	/**
	 * The getter widens the int field to long while the setter takes an int, so ids beyond the int
	 * range cannot be stored.
	 */
	public long getVoiceId() {
		return voice_id;
	}
	public void setVoiceId(int voice_id) {
		this.voice_id = voice_id;
	}
	public String getCommentor() {
		return commentor;
	}
	public void setCommentor(String commentor) {
		this.commentor = commentor;
	}
	public String getVoiceName() {
		return voice_name;
	}
	public void setVoiceName(String voice_name) {
		this.voice_name = voice_name;
	}
	public String getVoice_pic() {
		return voice_pic;
	}
	public void setVoice_pic(String voice_pic) {
		this.voice_pic = voice_pic;
	}
	

}
