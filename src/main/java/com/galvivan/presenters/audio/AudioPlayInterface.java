/*
 * Callbacks the audio playback screen receives: track details, media player events, download path,
 * like count results and request failures.
 */
package com.galvivan.presenters.audio;

import com.galvivan.bean.Audio;
import com.galvivan.bean.MediaPlayerCase;

/**
 * 音轨播放
 */
public interface AudioPlayInterface {
	void getVoice_InfoData(Audio bean);

	void EventMainThread(MediaPlayerCase event);

	void getDownLoadData(String savePath);

	void getLaudData(int laudCount, int type);

	void requestFail(int type);
}
