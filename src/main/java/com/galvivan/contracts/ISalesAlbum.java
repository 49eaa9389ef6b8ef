/*
 * Declares the contract for paging the albums a user sells in a category, with a refresh flag on
 * the Presenter only. The callback's onSuccess passes uid before the start and end times, while
 * showAlbumList takes the times before uid. Arguments must therefore be reordered when forwarding.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Album;

import java.util.List;

public interface ISalesAlbum {
    interface Model {
        void getSalesAlbumList(long uid, long categoryId, int pageIndex, int orderBy, GetSalesAlbumCallback callback);
    }

    interface Presenter {
        void getSalesAlbumList(long uid, long categoryId, int pageIndex, int orderBy, boolean refresh);
    }

    interface View extends IBaseView {
        void showAlbumList(int total, long starTime, long endTime, long uid, List<Album> albumList);

        @Override
        void showToast(String msg);
    }

    interface GetSalesAlbumCallback {
        void onLoading();

        void onSuccess(int total, long uid, long startTime, long endTime, List<Album> albums);

        void onFailure(int code, String msg);
    }
}
