/*
 * Looks up an audio track's download record by id through DownLoadModel and relays the resulting
 * save path to the AudioPlayInterface view. The model is constructed with this presenter as its
 * callback, so results come back through getDownLoadData and are forwarded unchanged.
 */
package com.galvivan.presenters.audio;

import android.content.Context;

import com.galvivan.models.DownLoadModel;

/**
 * 音轨下載
 */
public class AudioPlayDownLoadPresenter implements AudioPlayDownLoadInterface {
	private AudioPlayInterface audioPlayInterface;
	private DownLoadModel downLoadModel;

	public AudioPlayDownLoadPresenter(AudioPlayInterface audioPlayInterface, Context context) {
		this.audioPlayInterface = audioPlayInterface;
		downLoadModel = new DownLoadModel(this, context);
	}

	public void getDataFromDataBase(long audioId) {
		downLoadModel.getDownLoadData(audioId);
	}

	@Override
	public void getDownLoadData(String savePath) {
		audioPlayInterface.getDownLoadData(savePath);
	}
}
