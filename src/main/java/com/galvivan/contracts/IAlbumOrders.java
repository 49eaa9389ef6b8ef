/*
 * Declares the contract for loading an album's orders one page at a time, filtered by lists of
 * status and type values. The Model answers through GetAlbumOrdersCallback, and the View receives
 * the whole AlbumOrders result.
 */
package com.galvivan.contracts;

import com.galvivan.bean.AlbumOrders;

import java.util.List;

public interface IAlbumOrders {
    interface View extends IBaseView {
        void showAlbumOrdersResult(AlbumOrders orders);

    }

    interface Presenter extends IBasePresenter {
        void loadAlbumOrders(long albumId, List<Long> status, List<Long> type, int pageIndex);
    }

    interface Model extends IBaseModel {
        /**
         * Takes the same filter arguments as loadAlbumOrders, plus the callback, and no page size.
         */
        void getAlbumOrders(long albumId, List<Long> status, List<Long> type, int pageIndex, GetAlbumOrdersCallback callback);
    }

    interface GetAlbumOrdersCallback {
        void onLoading();

        void onSuccess(AlbumOrders data);

        void onFailure(int code, String msg);

    }
}
