/*
 * Requests order information for an album through IAlbumOrders.Model, given a user id, lists of
 * album ids and audio ids, and a type, and shows the result on IAlbumOrders.View. Each call
 * creates its own callback. Success passes the AlbumOrders object to the view, and failure shows
 * the server's message as a toast whatever the response code.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.AlbumOrders;
import com.galvivan.contracts.IAlbumOrders;

import java.util.List;

public class AlbumOrdersPresenter implements IAlbumOrders.Presenter {

    private IAlbumOrders.View iView;
    private IAlbumOrders.Model iModel;

    public AlbumOrdersPresenter(IAlbumOrders.View view, IAlbumOrders.Model model) {
        iView = view;
        iModel = model;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void loadAlbumOrders(long userId, List<Long> albumIdList, List<Long> audioIdList, int type) {
        iModel.getAlbumOrders(userId, albumIdList, audioIdList, type, new IAlbumOrders.GetAlbumOrdersCallback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(AlbumOrders mAlbumOrders) {
                iView.showAlbumOrdersResult(mAlbumOrders);
            }

            @Override
            public void onFailure(int respCode, String respMsg) {
                iView.showToast(respMsg);
            }
        });
    }


}
