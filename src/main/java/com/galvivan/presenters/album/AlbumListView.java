/*
 * Screen side that shows a page of albums or an error status code.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;

import java.util.List;

public interface AlbumListView {
    void showAlbums(List<Album> data, int pageNo, int count);
    void showError(int statusCode);
}
