/*
 * Receives one album or an error code from a model. AlbumCombinedPresenter implements it.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;

public interface AlbumItemView {
    void showAlbum(Album review);
    void onError(int statusCode);
}
