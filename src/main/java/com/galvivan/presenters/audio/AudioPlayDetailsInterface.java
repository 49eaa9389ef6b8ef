/*
 * Callback contract delivering one loaded Audio record, or a failure type.
 */
package com.galvivan.presenters.audio;

import com.galvivan.bean.Audio;

/**
 * 音轨详情
 */
public interface AudioPlayDetailsInterface {
	void getVoice_InfoData(Audio bean);
	void requestFail(int type);
}
