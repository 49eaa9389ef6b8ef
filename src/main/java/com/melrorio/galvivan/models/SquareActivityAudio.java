package com.melrorio.galvivan.models;

import com.galvivan.entity.AudioItem;

/**
 * One voice of a square activity's rank or newest list: an audio item plus the activity entry it
 * belongs to and its vote count.
 */
public class SquareActivityAudio extends AudioItem {
	private int rfId;
	private int aprId;
	private int activityId;
	private String releaseTime;

	public void setRfId(int rfId) {
		this.rfId = rfId;
	}

	public void setAprId(int aprId) {
		this.aprId = aprId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	/**
	 * The release time as the server sends it.
	 */
	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public void setPicturePath(String picturePath) {
		setVoicePic(picturePath);
	}

	public void setUserLevel(int userLevel) {
		setLevel(userLevel);
	}
}
