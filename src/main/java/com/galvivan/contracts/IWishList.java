/*
 * Declares the contract for a user's paged wish list of albums and for removing an entry.
 * delWishList takes wish, user and targetId ids, and updateAfterDelWish is the View's matching
 * hook. The callback's onSuccess matches showWishList's album list and total.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Album;

import java.util.List;

public interface IWishList {
    interface View extends IBaseView {
        void showWishList(List<Album> albums, int total);

        void updateAfterDelWish();

        void selectedWish(List<Album> albums);
    }

    interface Presenter extends IBasePresenter {
        void loadWishListView(long userId, int orderBy, int pageIndex);

        void delWishList(long wish, long user, long targetId);
    }

    interface Model extends IBaseModel {
        void getWishListData(long userId, int orderBy, int pageIndex, GetWishListCallback callback);
    }

    interface GetWishListCallback {
        void onLoading();

        void onSuccess(List<Album> albums, int total);

        void onFailure(int code, String msg);
    }
}
