/*
 * Loads albums for a category through SpecialAlbumModel and forwards results and errors to an
 * AlbumListView. It also keeps an accumulated album list that mergeAlbums builds page by page.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.models.albums.SpecialAlbumModel;
import com.galvivan.presenters.album.AlbumListCallback;
import com.galvivan.presenters.album.AlbumListView;

import java.util.ArrayList;
import java.util.List;

public class SpecialAlbumPresenter implements AlbumListCallback {
    private final SpecialAlbumModel model;
    private List<Album> albums = new ArrayList<Album>();
    private AlbumListView view;

    public SpecialAlbumPresenter(AlbumListView view, Context context){
        this.view = view;
        model = new SpecialAlbumModel(this, context);
    }
    /**
     * Page 1 with data replaces the list, and any other page appends. Null data leaves the list
     * unchanged, even on page 1. The same list instance is returned each time. For example, page 1
     * with 10 albums and then page 2 with 5 gives 15.
     */
    public List<Album> mergeAlbums(int pageNo, List<Album> data) {
        if (pageNo == 1 && data != null) {
            albums.clear();
            albums.addAll(data);
            return albums;
        }
        if (data != null)
            albums.addAll(data);
        return albums;
    }
    public long getPageCount() {
        return model.pageCount;
    }

    /**
     * Writes straight into the model's public field, which the model reads on later loads.
     */
    public void setLastReqTime(int lastReqTime) {
        model.lastReqTime = lastReqTime;
    }
    public void loadAlbums(int categoryId, long lastReqTime) {
        model.loadAlbums(categoryId, lastReqTime);
    }

    @Override
    public void onAlbums(List<Album> albums, int pageNo, int count) {
        view.showAlbums(albums, pageNo, count);
    }

    @Override
    public void onError(int statusCode) {
        view.showError(statusCode);
    }

}
