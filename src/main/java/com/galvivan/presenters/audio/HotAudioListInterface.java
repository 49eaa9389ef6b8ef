/*
 * View-side callback receiving hot track pages and failures from HotAudioListPresenter.
 */
package com.galvivan.presenters.audio;

import com.galvivan.bean.Audio;

import java.util.List;

public interface HotAudioListInterface {
	void getHotAudioInfoData(List<Audio> list, int maxSize, int base_url);
	void requestFail(int type);
}
