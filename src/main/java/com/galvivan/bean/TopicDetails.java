/*
 * Full description of one topic: counts, cover, name, text, creation time and its list of audio
 * entries, each kept exactly as set. Because it is Serializable it can be passed whole, and
 * serializing it also writes the audio list. That list and its Audio elements must therefore be
 * serializable, or writing fails.
 */
package com.galvivan.bean;

import java.io.Serializable;
import java.util.List;

public class TopicDetails implements Serializable {
	
	private long topic_id;    //     话题ID
	private long topic_number;      // 话题参与人数
	private long topic_audionumber;  // 话题参与语音量
	private String topic_picture;      //  话题封面图片
	private String topic_name;        // 话题名字
	private String topic_describe;     //  话题描述
	private long topic_time;         //  话题创建时间
	private List<Audio> topic_audio;      //   话题音频列表
	public long getTopic_id() {
		return topic_id;
	}
	public void setTopic_id(long topic_id) {
		this.topic_id = topic_id;
	}
	public long getTopic_number() {
		return topic_number;
	}
	public long getTopic_audionumber() {
		return topic_audionumber;
	}
	public void setTopic_audionumber(long topic_audionumber) {
		this.topic_audionumber = topic_audionumber;
	}
	public void setTopic_number(long topic_number) {
		this.topic_number = topic_number;
	}
	public String getTopic_picture() {
		return topic_picture;
	}
	public void setTopic_picture(String topic_picture) {
		this.topic_picture = topic_picture;
	}
	public String getTopic_name() {
		return topic_name;
	}
	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}
	public long getTopic_time() {
		return topic_time;
	}
	public void setTopic_time(long topic_time) {
		this.topic_time = topic_time;
	}
	/**
	 * Returns the same list object that was set, so changes made through it show up in this
	 * object; it is null until set.
	 */
	public List<Audio> getTopic_audio() {
		return topic_audio;
	}
	public void setTopic_audio(List<Audio> topic_audio) {
		this.topic_audio = topic_audio;
	}
	public String getTopic_describe() {
		return topic_describe;
	}
	public void setTopic_describe(String topic_describe) {
		this.topic_describe = topic_describe;
	}


}
