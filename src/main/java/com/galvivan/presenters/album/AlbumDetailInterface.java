/*
 * Callback that receives the header information of one album, or a failure identified by message
 * type id.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.Album;

public interface AlbumDetailInterface {

    /**
     * 获取专辑头部信息
     *
     * @param mAlbum_InfoData 专辑信息
     */
    void getAlbum_InfoData(Album mAlbum_InfoData);

    void requestFail(int mMessageTypeId);

}
