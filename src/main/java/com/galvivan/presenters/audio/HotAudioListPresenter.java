/*
 * Requests a page of hot audio tracks from HotAudioListModel by offset and size, and passes the
 * model's list, maxSize and base_url, or its failure type, unchanged to the HotAudioListInterface
 * view. The model is constructed with this presenter, which implements HotAudioInterface, as its
 * callback.
 */
package com.galvivan.presenters.audio;

import android.content.Context;

import com.galvivan.bean.Audio;
import com.galvivan.models.audios.HotAudioListModel;

import java.util.List;

public class HotAudioListPresenter implements HotAudioInterface {
	private HotAudioListInterface hotAudioListInterface;
	private HotAudioListModel hotAudioListModel;

	public HotAudioListPresenter(HotAudioListInterface hotAudioListInterface, Context context) {
		this.hotAudioListInterface = hotAudioListInterface;
		hotAudioListModel = new HotAudioListModel(this, context);
	}

	/***
	 * 获取热门音轨信息
	 */
	public void getHotAudioDataFormSocket(int pageOffset, int pageSize) {
		hotAudioListModel.getHotAudioDataFormSocket(pageOffset, pageSize);
	}

	@Override
	public void getHotAudioInfoData(List<Audio> list, int maxSize, int base_url) {
		hotAudioListInterface.getHotAudioInfoData(list, maxSize, base_url);
	}

	@Override
	public void requestFail(int type) {
		 hotAudioListInterface.requestFail(type);
	}
}
