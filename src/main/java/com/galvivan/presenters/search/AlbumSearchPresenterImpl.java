package com.galvivan.presenters.search;

import android.content.Context;
import android.widget.Adapter;

import com.galvivan.entity.Album;
import com.galvivan.models.albums.SubscribePresenter;
import com.galvivan.presenters.activity.MapCallbacks;
import com.galvivan.presenters.activity.SubscribeCallback;

import java.util.Map;

/**
 * @describe 搜索专辑的presentor类. Search pages from the model go to the view; subscribe results go
 * to the SubscribeCallback passed in. After detach no result reaches the view.
 */
public class AlbumSearchPresenterImpl implements MapCallbacks.MapUpdater, MapCallbacks.MapCallback {

    private MapCallbacks.MapView view;
    private MapCallbacks.MapLoader model;
    private SubscribePresenter subscribePresenter;

    public AlbumSearchPresenterImpl(MapCallbacks.MapView view, MapCallbacks.MapLoader model,
                                    SubscribeCallback subscribeCallback, Context context) {
        this.view = view;
        this.model = model;
        subscribePresenter = new SubscribePresenter(subscribeCallback, context);
    }

    /**
     * Loads the next page of results for keyword, or the first one when refresh is set; showLoading
     * shows the loading view first.
     */
    @Override
    public void updateWithFlags(String keyword, boolean refresh, boolean showLoading) {
        if (showLoading) {
            view.attach();
        }
        model.loadWithFlag(keyword, refresh, this);
    }

    @Override
    public void update(Album album) {
        subscribePresenter.subscribe(album);
    }

    @Override
    public void reset() {
    }

    @Override
    public void remove(Album album) {
        subscribePresenter.cancelSubscribe(album.getAlbumId());
    }

    @Override
    public void bind(Adapter adapter) {
        model.bind(adapter);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void onMap(Map<String, Object> map) {
        if (view != null) {
            view.show(map);
        }
    }

    @Override
    public void showToast(String msg) {
        if (view != null) {
            view.showToast(msg);
        }
    }

    @Override
    public void showLoading() {
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }
}
