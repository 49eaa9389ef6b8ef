/*
 * Wraps one page of the home voice list: the Audio items plus totalCount, lastReqTime and
 * updCount. The counts are stored as given and are not computed from voiceList, which stays null
 * until it is set.
 */
package com.galvivan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页的语音列表
 *
 */
public class MainFriendVoice implements Serializable {
	private long totalCount;
	private long lastReqTime;
	private long updCount;
	private List<Audio> voiceList;
	
	public long getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
	public long getLastReqTime() {
		return lastReqTime;
	}
	public void setLastReqTime(long lastReqTime) {
		this.lastReqTime = lastReqTime;
	}
	public long getUpdCount() {
		return updCount;
	}
	public void setUpdCount(long updCount) {
		this.updCount = updCount;
	}
	public List<Audio> getVoiceList() {
		return voiceList;
	}
	public void setVoiceList(List<Audio> voiceList) {
		this.voiceList = voiceList;
	}
}
