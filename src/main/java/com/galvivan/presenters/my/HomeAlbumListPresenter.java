/*
 * Loads a user's album list page by page and shows the result in the view. Each load creates its
 * own callback, which picks the empty, list, no-network or error view from the model's reply.
 * destroy passes teardown on to the model.
 */
package com.galvivan.presenters.my;

import com.galvivan.bean.Album;
import com.galvivan.presenters.interfaces.HomeAlbumList;

import java.util.ArrayList;

/**
 * Desc: 首页音频列表 Presenter
 */

public class HomeAlbumListPresenter implements HomeAlbumList.IPresenter {

    private HomeAlbumList.IView mView;
    private HomeAlbumList.IModel mModel;

    public HomeAlbumListPresenter(HomeAlbumList.IView view, HomeAlbumList.IModel model){
        mView = view;
        mModel = model;
    }

    @Override
    public void loadAlbumList(long userId, int page, int pageSize, boolean showLoading) {
        if (showLoading) mView.showLoadingView();
        // page, counts and list in the callback come from the model's reply, not from the
        // arguments of this call.
        mModel.getAlbumList(userId, page, pageSize, new HomeAlbumList.GetAlbumListCallback() {
            @Override
            public void onLoading() { }

            @Override
            public void onSuccess(int page, long pageCount, long totalCount, ArrayList<Album> list) {
                // An empty first page shows the empty view; an empty later page is handed to
                // showAlbumListView.
                if (page == 1 && list.isEmpty()) {
                    mView.showNoDataView();
                } else {
                    mView.showAlbumListView(page, pageCount, totalCount, list);
                }
            }

            @Override
            public void onFailure(int respCode, String respMsg) {
                // No toast is shown here: respCode alone chooses between the no-network view for
                // 504 and the error view for every other code.
                switch (respCode){
                    case 504:
                        mView.showNoNetworkView();
                        break;
                    default:
                        mView.showGetDataErrorView();
                        break;
                }
            }
        });
    }

    @Override
    public void destroy() {
        mModel.destroy();
    }
}
