/*
 * Drives the album search screen by sending a query, or a recommendation request, to the map
 * loader, whose callback routes each outcome to one view method. A map result goes to
 * showAlbumListView as it arrives, and the loader's hideLoading and showLoading signals become the
 * no-data and no-network views. Subscribe and unsubscribe go to a SubscribeAlbumModel that the
 * presenter builds itself, and setAdapter hands the list adapter to the loader through bind.
 */
package com.galvivan.presenters.search;

import android.content.Context;

import com.galvivan.adapter.AlbumListAdapter;
import com.galvivan.bean.Album;
import com.galvivan.models.albums.SubscribeAlbumModel;
import com.galvivan.presenters.activity.MapCallbacks;
import com.galvivan.presenters.interfaces.SearchAlbum;
import com.galvivan.presenters.interfaces.SubscribeAlbumInterface;

import java.util.Map;

/**
 * @describe 搜索专辑的presentor类
 */
public class SearchAlbumPresenter implements SearchAlbum.IPresenter{

	private SearchAlbum.IView mView;
	private MapCallbacks.MapLoader mModel;
	private SubscribeAlbumModel subscribiAlbumModel;
	
	public SearchAlbumPresenter(SearchAlbum.IView iView, MapCallbacks.MapLoader iModel, SubscribeAlbumInterface i, Context context){
		this.mView = iView;
		this.mModel = iModel;
		// The subscribe model is built from the given callback interface and context, so
		// subscription results reach that interface and not the view.
		subscribiAlbumModel = new SubscribeAlbumModel(i, context);
	}
	@Override
	public void setAdapter(AlbumListAdapter albumListAdapter) {
		mModel.bind(albumListAdapter);
	}

    @Override
    public void loadSearchResult(String query, boolean refresh, boolean isNetReport) {
        // The loading view appears only when isNetReport is true; with it false, the current
        // screen stays until the callback fires.
        if(isNetReport){
        	mView.showLoadingView();
        }
        
        mModel.loadWithFlag(query, refresh, new MapCallbacks.MapCallback() {
			
			@Override
			public void onMap(Map<String, Object> resultMap) {
				mView.showAlbumListView(resultMap);
			}
			
			@Override
			public void hideLoading() {
				mView.showNoDataView();
			}
			
			@Override
			public void showLoading() {
				mView.showNoNetworkView();
			}

            @Override
            public void showToast(String tips) {
                mView.showToast(tips);
            }
        });
    }

    @Override
    public void getSubscribeAlbum(Album album) {
    	subscribiAlbumModel.loadSubscribeAlbum(album);
    }

	@Override
	public void getCancelSubscribeAlbum(Album album) {
		// Unsubscribing passes only the album's id, while subscribing passes the whole Album.
		subscribiAlbumModel.loadCancelSubscribeAlbum(album.getAlbumId());
	}

	@Override
	public void getRecommendAlbum() {
		// Recommendations call load with no query or refresh flag, but their results reach the
		// same view methods as a search.
		mModel.load(new MapCallbacks.MapCallback() {
			
			@Override
			public void onMap(Map<String, Object> resultMap) {
				mView.showAlbumListView(resultMap);
			}
			
			@Override
			public void hideLoading() {
				mView.showNoDataView();
			}

			@Override
			public void showLoading() {
				mView.showNoNetworkView();
			}

            @Override
            public void showToast(String tips) {
                mView.showToast(tips);
            }
		});
	}

	@Override
	public void destroy() {
		mModel.onStart();
	}
}
