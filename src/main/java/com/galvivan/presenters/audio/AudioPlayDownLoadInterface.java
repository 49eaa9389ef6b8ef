/*
 * Callback receiving a save path string; AudioPlayDownLoadPresenter implements it.
 */
package com.galvivan.presenters.audio;

/**
 * 下载接口
 */
public interface AudioPlayDownLoadInterface {
	void getDownLoadData(String savePath);
}
