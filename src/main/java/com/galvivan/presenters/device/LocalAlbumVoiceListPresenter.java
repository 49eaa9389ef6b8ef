/*
 * Loads one page of audio items for a device album. The request goes to
 * GetLocalAlbumVoiceListModel, which is built with this presenter as its callback. The list with
 * its count, or a failure code, comes back through the two overrides and is passed unchanged to
 * the view interface given at construction.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.models.device.GetLocalAlbumVoiceListModel;

import java.util.List;

public class LocalAlbumVoiceListPresenter implements  GetLocalAlbumVoiceListInterface {
	
	private final GetLocalAlbumVoiceListModel getLocalAlbumVoiceListModel;

	private LocalAlbumVoiceListInterface localAlbumVoiceListInterface;
	private Context context;
	
	public LocalAlbumVoiceListPresenter(Context context, LocalAlbumVoiceListInterface localAlbumVoiceListInterface){
		this.context = context;
		this.localAlbumVoiceListInterface = localAlbumVoiceListInterface;
		// The model is bound to this presenter once, here, so every answer it gives lands in the
		// overrides below.
		getLocalAlbumVoiceListModel = new GetLocalAlbumVoiceListModel(context,this);
	}
	
	/**
	 * 获取设备相册音频列表
	 */
	public void loadLocalAlbumVoiceList(Long album_id,String sipID,Long currentPage ,Long pagerNum,Long userID){
		getLocalAlbumVoiceListModel.getLocalAlbumVoiceList(album_id, sipID,currentPage,pagerNum,userID);
	}
	
	/**
	 * 获取设备相册音频列表
	 */
	@Override
	public void getLocalAlbumVoiceList(List<AudioItem> audiolist, Long count ) {
		localAlbumVoiceListInterface.getLocalAlbumVoiceList(audiolist, count);
	}

	@Override
	public void requestFail(int code) {
		localAlbumVoiceListInterface.requestFail(code);
	}

}
