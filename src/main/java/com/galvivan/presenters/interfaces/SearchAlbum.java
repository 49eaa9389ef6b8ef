/*
 * Contracts for album search. The model's getSearchResult and getRecommendAlbum both report
 * through GetSearchResultCallback, whose onSuccess hands over a Map<String, Object>, the type the
 * view's showAlbumListView takes. Presenter and model both accept an AlbumListAdapter, and
 * subscribing or cancelling acts on a single Album.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.adapter.AlbumListAdapter;
import com.galvivan.bean.Album;
import com.galvivan.contracts.IBaseCallback;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;
import com.galvivan.contracts.IBaseView;

import java.util.Map;

public interface SearchAlbum {

    interface IView extends IBaseView {

        void showAlbumListView(Map<String, Object> resultMap);

    }

    interface IPresenter extends IBasePresenter {

        void setAdapter(AlbumListAdapter adapter);

        /**
         * isUpdateScreenInfo exists only here; the model's getSearchResult takes just keyword and
         * isLoadMore.
         */
        void loadSearchResult(String keyword, boolean isLoadMore, boolean isUpdateScreenInfo);

        void getRecommendAlbum();

        void getSubscribeAlbum(Album album);

        void getCancelSubscribeAlbum(Album album);

    }

    interface IModel extends IBaseModel {

        void setAdapter(AlbumListAdapter adapter);

        void getSearchResult(String keyword, boolean isLoadMore, GetSearchResultCallback callback);

        void getRecommendAlbum(GetSearchResultCallback callback);

    }

    interface GetSearchResultCallback extends IBaseCallback {

        void onSuccess(Map<String, Object> resultMap);

    }

}
