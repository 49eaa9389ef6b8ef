/*
 * Groups the album screen's roles as nested interfaces: the Model issues album requests, the
 * Presenter's loadAlbum takes a Callback, and results come back as an Album or an error and are
 * shown through View2.
 */
package com.galvivan.contract;

import com.galvivan.entity.Album;

public interface AlbumContract {

    interface Callback {
        void showAlbum(Album result);
        void showError(int hasMore, String loadMore);
    }

    /**
     * Because it extends Refreshable, every Model implementation must also supply refresh().
     */
    interface Model extends Refreshable {
        void requestAlbum(long done, long result, long outDate);
        void requestAlbumItem(long result, Album book, long done);
    }

    interface Presenter extends BaseCallback {
        void loadAlbum(long result, Album book, long done, Callback callback);
    }

    interface View2 extends BaseView {
        void showAlbumItem(Album result);
        void onAlbumEmpty();
    }

}
