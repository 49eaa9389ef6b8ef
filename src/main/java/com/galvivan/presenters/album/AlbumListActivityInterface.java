package com.galvivan.presenters.album;

import com.galvivan.bean.Album;

import java.util.List;

/**
 * Activity-side receiver. AlbumListPresenter relays AlbumListInterface results here unchanged.
 */
public interface AlbumListActivityInterface {
    /**
     * 获取专辑列表数据
     *
     * @param mAlbum
     * @param page
     * @param pageCount
     */
    void getAlbumListData(List<Album> mAlbum, int page, int pageCount);

    void requestFail(int respCode);

}
