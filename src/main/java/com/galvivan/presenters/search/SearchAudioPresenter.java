/*
 * Presents audio search: loadSearchResult sends the query to the model and maps its four callback
 * outcomes to the view's list, no-data, no-network and toast displays. The constructor also
 * registers the presenter as the model's play-state listener, so each play-state change refreshes
 * the list view.
 */
package com.galvivan.presenters.search;

import com.galvivan.presenters.interfaces.SearchAudio;

import java.util.Map;

/**
 * @describe 搜索音频的presentor类
 */
public class SearchAudioPresenter implements SearchAudio.IPresenter, SearchAudio.PlayStateListener{

	private SearchAudio.IView mView;
	private SearchAudio.IModel mModel;
	
	public SearchAudioPresenter(SearchAudio.IView iView, SearchAudio.IModel iModel){
		this.mView = iView;
		this.mModel = iModel;
		mModel.setOnPlayStateChangedListener(this);
	}
	
    @Override
    public void loadSearchResult(String query, boolean refresh, boolean isNetReport) {
        // The loading view is shown first only for a network-reported load.
        if(isNetReport) mView.showLoadingView();

        mModel.getSearchResult(query, refresh, new SearchAudio.GetSearchResultCallback() {

            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                mView.showAudioListView(resultMap);
            }

            @Override
            public void onFailure() {
                mView.showNoDataView();
            }

            @Override
            public void onError() {
                mView.showNoNetworkView();
            }

            @Override
            public void onMessage(String tips) {
                mView.showToast(tips);
            }
        });
    }

	@Override
	public void destroy() {
		mModel.destroy();
	}
	@Override
	public void onPlayStateChanged() {
		mView.updateListView();
	}
}
