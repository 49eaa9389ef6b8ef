/*
 * Holds the fields of one audio item as plain values, each with a getter and setter. No field is
 * checked or derived, so an unset id reads 0 and unset strings read null.
 */
package com.galvivan.bean;

public class TopicAudio {
	private long audio_id;        //音频ID
	private String audio_imageview;  //图片地址
	private String audio_name;        //音频名称
	/**
	 * The duration is kept as text, so it must be parsed before any arithmetic.
	 */
	private String audio_time;        //音频时长
	private String audio_path;        //音频地址


	public long getAudio_id() {
		return audio_id;
	}
	public void setAudio_id(long audio_id) {
		this.audio_id = audio_id;
	}
	public String getAudio_imageview() {
		return audio_imageview;
	}
	public void setAudio_imageview(String audio_imageview) {
		this.audio_imageview = audio_imageview;
	}
	public String getAudio_name() {
		return audio_name;
	}
	public void setAudio_name(String audio_name) {
		this.audio_name = audio_name;
	}
	public String getAudio_time() {
		return audio_time;
	}
	public void setAudio_time(String audio_time) {
		this.audio_time = audio_time;
	}
	public String getAudio_path() {
		return audio_path;
	}
	public void setAudio_path(String audio_path) {
		this.audio_path = audio_path;
	}
	
}
