package com.galvivan.presenters.album;

import com.galvivan.bean.Album;

import java.util.List;

/**
 * Callback the AlbumListModel reports to. It has the same shape as AlbumListActivityInterface.
 */
public interface AlbumListInterface {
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
