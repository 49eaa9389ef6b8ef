/*
 * Contracts for an album list: IPresenter.loadAlbumList and IModel.getAlbumList both take
 * accountUid, loadStatus and pageCount, the presenter adding isRefreshList. The callback's
 * onSuccess parameters match the view's showAlbumListView exactly, returning loadStatus and
 * accountUid alongside the total and the albums.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Album;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;
import com.galvivan.contracts.IBaseView;

import java.util.ArrayList;

public interface HomeAlbumList {

    interface IView extends IBaseView {

        void showAlbumListView(int loadStatus, long accountUid, long total, ArrayList<Album> list);

    }

    interface IPresenter extends IBasePresenter {

        void loadAlbumList(long accountUid, int loadStatus, int pageCount, boolean isRefreshList);

    }

    interface IModel extends IBaseModel {

        void getAlbumList(long accountUid, int loadStatus, int pageCount, GetAlbumListCallback callback);

    }

    interface GetAlbumListCallback {

        void onLoading();

        void onSuccess(int loadStatus, long accountUid, long total, ArrayList<Album> list);

        void onFailure(int code, String message);

    }

}
