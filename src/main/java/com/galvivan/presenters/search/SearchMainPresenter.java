/*
 * Coordinates the search home screen between a history model for stored keywords and a hot model
 * for popular ones. Each load passes a callback that picks one view method per outcome. A history
 * failure hides the history section, and a hot-keyword failure or network error shows an error
 * view. excuteSearch only changes the view and touches neither model.
 */
package com.galvivan.presenters.search;

import com.galvivan.presenters.interfaces.SearchMain;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 搜索主界面的presentor类
 */
public class SearchMainPresenter implements SearchMain.IPresenter {

	private SearchMain.IView mView;
	private SearchMain.IHistoryModel mHistoryModel;
	private SearchMain.IHotModel mHotModel;
	
	public SearchMainPresenter(SearchMain.IView iView, SearchMain.IHistoryModel iHistoryModel, SearchMain.IHotModel iHotModel){
		this.mView = iView;
		this.mHistoryModel = iHistoryModel;
		this.mHotModel = iHotModel;
	}
	
	@Override
	public void loadHistory() {
		mHistoryModel.getHistoryKeywords(new SearchMain.GetHistoryCallback() {
			
			@Override
			public void onSuccess(ArrayList<String> list) {
				mView.showHistoryView(list);
			}
			
			@Override
			public void onFailure() {
				mView.hideHistoryView();
			}
		});
	}

	@Override
	public void clearHistory() {
		mHistoryModel.clearKeywords();
		// The view is hidden right after clearing, without waiting for or reloading the history.
		mView.hideHistoryView();
	}

	@Override
	public void insertKeyword(String keyword) {
		// Insert and delete change the stored history but do not refresh the view, so call
		// loadHistory to show the change.
		mHistoryModel.insertKeyword(keyword);
	}

    @Override
    public void deleteKeyword(String keyword) {
        mHistoryModel.deleteKeyword(keyword);
    }

    @Override
	public void loadHot() {
		// Every hot load shows the loading view, with no flag guarding it.
		mView.showLoadingView();
		mHotModel.getHotKeywords(new SearchMain.GetHotCallback() {
			
			@Override
			public void onSuccess(List<String> list) {
				mView.showHotView(list);
			}
			
			@Override
			public void onFailure() {
				mView.showGetDataErrorView();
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
		// Only the hot model is destroyed; the history model gets no teardown call here.
		mHotModel.destroy();
	}

    @Override
    public void excuteSearch() {
        mView.hideKeyboard();
        mView.showResultView();
    }
}
