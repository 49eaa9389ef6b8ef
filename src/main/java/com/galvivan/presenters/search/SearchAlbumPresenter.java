package com.galvivan.presenters.search;

import android.content.Context;

import com.galvivan.adapter.AlbumListAdapter;
import com.galvivan.bean.Album;
import com.galvivan.models.albums.SubscribeAlbumModel;
import com.galvivan.presenters.interfaces.SearchAlbum;
import com.galvivan.presenters.interfaces.SubscribeAlbumInterface;

import java.util.Map;

/**
 * @describe 搜索专辑的presentor类
 */
public class SearchAlbumPresenter implements SearchAlbum.IPresenter{

	private SearchAlbum.IView mView;
	private SearchAlbum.IModel mModel;
	private SubscribeAlbumModel subscribiAlbumModel;
	
	public SearchAlbumPresenter(SearchAlbum.IView iView, SearchAlbum.IModel iModel, SubscribeAlbumInterface i, Context context){
		this.mView = iView;
		this.mModel = iModel;
		// Subscribe results go to the SubscribeAlbumInterface passed in, not to mView.
		subscribiAlbumModel = new SubscribeAlbumModel(i, context);
	}
	@Override
	public void setAdapter(AlbumListAdapter albumListAdapter) {
		mModel.setAdapter(albumListAdapter);
	}

    @Override
    public void loadSearchResult(String query, boolean refresh, boolean isNetReport) {
        // Only a network-reported load shows the loading view. Otherwise the current list stays on
        // screen while the request runs.
        if(isNetReport){
        	mView.showLoadingView();
        }
        
        // Each callback maps to one view state: failure shows the no-data view, error shows the
        // no-network view, and a message becomes a toast.
        mModel.getSearchResult(query, refresh, new SearchAlbum.GetSearchResultCallback() {
			
			@Override
			public void onSuccess(Map<String, Object> resultMap) {
				mView.showAlbumListView(resultMap);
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
    public void getSubscribeAlbum(Album album) {
    	subscribiAlbumModel.loadSubscribeAlbum(album);
    }

	@Override
	public void getCancelSubscribeAlbum(Album album) {
		// Cancelling sends only the album id, while subscribing passes the whole Album.
		subscribiAlbumModel.loadCancelSubscribeAlbum(album.getAlbumId());
	}

	@Override
	public void getRecommendAlbum() {
		mModel.getRecommendAlbum(new SearchAlbum.GetSearchResultCallback() {
			
			@Override
			public void onSuccess(Map<String, Object> resultMap) {
				mView.showAlbumListView(resultMap);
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
}
