/*
 * Forwards a subscribe-album click to SubscribeAlbumModel, which reports straight to the
 * SubscribeAlbumInterface given to the constructor, so the presenter keeps no view reference and
 * destroy has nothing to release.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.bean.Album;
import com.galvivan.models.albums.SubscribeAlbumModel;
import com.galvivan.presenters.interfaces.SubscribeAlbumInterface;

/**
 * 订阅PRESENTER
 */
public class SubscriAlbumPresenter extends BasePresenter {

	private final SubscribeAlbumModel subscribiAlbumModel;

	public SubscriAlbumPresenter(SubscribeAlbumInterface subscribeAlbumInterface, Context context) {
		// 实例化MODEL
		subscribiAlbumModel = new SubscribeAlbumModel(subscribeAlbumInterface,context);
	}

	@Override
	public void destroy() {
	}

	/**
	 * 订阅专辑点击事件
	 */
	public void getSubscribeAlbum(Album mAlbum) {
		// The album object is handed to the model unchanged.
		subscribiAlbumModel.loadSubscribeAlbum(mAlbum);
	}
}
