/*
 * Receives a page of hot audio tracks, or a failure type.
 */
package com.galvivan.presenters.audio;

import com.galvivan.bean.Audio;

import java.util.List;

/***
 * 热门音轨播放
 */
public interface HotAudioInterface {
	void getHotAudioInfoData(List<Audio> list, int maxSize, int base_url);
	void requestFail(int type);
}
