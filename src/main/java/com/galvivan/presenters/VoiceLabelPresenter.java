/*
 * Fetches the audio list for one tag: getLabelAudio passes the tag to VoiceLabelModel, and each
 * page it reports through HotAudioInterface is forwarded to HotAudioListInterface with its page
 * number and page count.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.bean.Audio;
import com.galvivan.models.audios.VoiceLabelModel;
import com.galvivan.presenters.audio.HotAudioInterface;
import com.galvivan.presenters.audio.HotAudioListInterface;

import java.util.List;

public class VoiceLabelPresenter implements HotAudioInterface {

	private VoiceLabelModel voiceLabelModel;
	private HotAudioListInterface hotAudioListInterface;

	public VoiceLabelPresenter(HotAudioListInterface hotAudioListInterface,
			Context context) {
		this.hotAudioListInterface = hotAudioListInterface;
		voiceLabelModel = new VoiceLabelModel(this, context);
	}

	/**
	 * 获取某一标签的音频列表
	 */
	public void getLabelAudio(String tag) {
		voiceLabelModel.getVoiceTagList(tag);
	}

	@Override
	public void getHotAudioInfoData(List<Audio> audioList, int page,
			int page_count) {
		// Page values come from the model unchanged.
		hotAudioListInterface.getHotAudioInfoData(audioList, page, page_count);
	}

	/**
	 * Errors stop here; the list view gets no callback for them.
	 */
	@Override
	public void requestFail(int error) {
	}
}
