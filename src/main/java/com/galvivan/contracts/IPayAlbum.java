/*
 * Declares the contract for a paid album's page. The Model fetches the Album for a user and album
 * id. The Presenter can also add the album to a wish list, after which the View gets
 * updateAfterAddWish.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Album;

public interface IPayAlbum {
    interface View extends IBaseView {
        void showAlbumView(Album album);

        void updateAfterAddWish();
    }

    interface Presenter extends IBasePresenter{
        void loadAlbumView(long userId, long albumId);

        void addWishList(long userId, long albumId, long wishListId);
    }

    /**
     * The Model declares no wish-list call; only getAlbumData reports through GetAlbumCallback.
     */
    interface Model extends IBaseModel{
        void getAlbumData(long userId, long albumId, GetAlbumCallback callback);
    }

    interface GetAlbumCallback {
        void onLoading();

        void onSuccess(Album album);

        void onFailure(int code, String msg);
    }
}
