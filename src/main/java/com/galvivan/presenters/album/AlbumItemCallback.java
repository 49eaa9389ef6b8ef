/*
 * Receives one loaded album, or an error status code.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;

public interface AlbumItemCallback {
    void showAlbum(Album review);
    void onError(int statusCode);
}
