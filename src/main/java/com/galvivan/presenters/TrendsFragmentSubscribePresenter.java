/*
 * Loads the subscribed albums for a trends fragment. getDataSubscribe starts with the model's
 * loadCache, and the model answers through TrendsFragmentInterface. Both the subscribed and the
 * recommended item lists, as well as error codes, are forwarded unchanged to
 * TrendsFragmentSubscribeInterface. setUpdateVoiceCount passes an album and owner id to the model.
 * destroy releases nothing.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.bean.AlbumAdapterItem;
import com.galvivan.models.albums.TrendsFragmentSubscribeModel;
import com.galvivan.presenters.interfaces.TrendsFragmentInterface;
import com.galvivan.presenters.interfaces.TrendsFragmentSubscribeInterface;

import java.util.List;

/**
 * 订阅FRAGMENT PRESENTER
 */
public class TrendsFragmentSubscribePresenter extends BasePresenter implements
		TrendsFragmentInterface {
	/**
	 * Created in the constructor with this presenter as its listener, and never reassigned in this
	 * class.
	 */
	private TrendsFragmentSubscribeModel trendsFragmentSubscribeModel;
	private TrendsFragmentSubscribeInterface trendsFragmentSubscribeInterface;

	public TrendsFragmentSubscribePresenter(
			TrendsFragmentSubscribeInterface trendsFragmentSubscribeInterface,
			Context context) {
		this.trendsFragmentSubscribeInterface = trendsFragmentSubscribeInterface;

		// 实例化MODEL
		trendsFragmentSubscribeModel = new TrendsFragmentSubscribeModel(this,
				context);
	}

	@Override
	public void destroy() {

	}

	/**
	 * 开始加载数据
	 */
	public void getDataSubscribe() {
		trendsFragmentSubscribeModel.loadCache();
	}

	/**
	 * The model is set in the constructor and not cleared here, so the null check always passes in
	 * this class.
	 */
	public void setUpdateVoiceCount(String album_id, String owner_id) {
		if (trendsFragmentSubscribeModel != null) {
			trendsFragmentSubscribeModel.setUpdateVoiceCount(album_id, owner_id);
		}
	}

	@Override
	public void successDataFromSocketAndHttp(List<AlbumAdapterItem> mListItem,
			List<AlbumAdapterItem> mRecomended) {
		// The first list holds the subscribed items and the second the recommended ones, passed on
		// as received.
		trendsFragmentSubscribeInterface.successDataFromSocketAndHttp(
				mListItem, mRecomended);
	}

	@Override
	public void failDataFromSocketAndHttp(int error) {
		trendsFragmentSubscribeInterface.failDataFromSocketAndHttp(error);
	}
}
