/*
 * Callback that receives one page of an album's audio items with a count, or a failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface LocalAlbumVoiceListInterface {

	/**
	 * 获取设备相册音频列表
	 */
	void getLocalAlbumVoiceList(List<AudioItem> audiolist, Long count);

	/**
	 * 请求失败
	 */
	void requestFail(int code);

}
