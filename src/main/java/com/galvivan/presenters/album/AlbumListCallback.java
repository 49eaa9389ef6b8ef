/*
 * Receives a page of albums with its page number and count, or an error status code.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;

import java.util.List;

public interface AlbumListCallback {

    void onAlbums(List<Album> data, int pageNo, int count);

    void onError(int statusCode);
}
