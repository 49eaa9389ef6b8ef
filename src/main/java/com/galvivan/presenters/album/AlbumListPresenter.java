/*
 * Loads a category's album list one page at a time through AlbumListModel, which reports back
 * here. Albums and errors pass unchanged to the AlbumListView.
 */
package com.galvivan.presenters.album;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.models.albums.AlbumListModel;

import java.util.List;

public class AlbumListPresenter implements AlbumListCallback {
    private AlbumListModel model;
    private AlbumListView view;

    public AlbumListPresenter(AlbumListView view, Context context) {
        this.view = view;
        // Passing this makes the model call back into onAlbums and onError below.
        model = new AlbumListModel(this, context);
    }

    public void loadAlbumList(int categoryId, int pageNo) {
        model.loadAlbumList(categoryId, pageNo);
    }

    @Override
    public void onAlbums(List<Album> data, int pageNo, int count) {
        view.showAlbums(data, pageNo, count);
    }

    @Override
    public void onError(int statusCode) {
        view.showError(statusCode);
    }

}
