/*
 * Declares the contract for paging more albums in a section. The Presenter takes lastId and
 * orderBy, but the Model takes only pageIndex and a pageSize, so those two values have no place in
 * the Model call.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Album;

import java.util.List;

public interface IMoreAlbum {
    interface Model {
        void getMoreAlbumList(long uid, long sectionId, int pageIndex, int pageSize, Callback callback);
    }

    interface Presenter {
        void getMoreAlbumList(long uid, long sectionId, long lastId, int orderBy, int pageIndex);
    }

    interface View {
        void showMoreAlbum(List<Album> bannerList);
    }

    interface Callback {
        void onLoading();

        void onSuccess(List<Album> bannerList);

        void onFailure(int code, String msg);
    }
}
