/*
 * Callback that receives one album's information, or a failure response code.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.Album;

public interface AlbumInfoDetailInterface {

    void getAlbum_InfoData(Album album);

    void requestFail(int respCode);

}
