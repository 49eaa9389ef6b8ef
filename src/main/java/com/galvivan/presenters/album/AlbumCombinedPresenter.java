/*
 * Combines album info loading and subscription for one screen. AlbumInfoModel and
 * SubscribePresenter both report back to this object. It forwards album data and errors to the
 * AlbumItemCallback and subscription results to the SubscribeCallback.
 */
package com.galvivan.presenters.album;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.models.albums.AlbumInfoModel;
import com.galvivan.models.albums.SubscribePresenter;
import com.galvivan.presenters.activity.SubscribeCallback;

public class AlbumCombinedPresenter implements AlbumItemView, SubscribeCallback {
    private AlbumInfoModel infoModel;
    private SubscribePresenter subscribePresenter;
    private AlbumItemCallback callback;
    private SubscribeCallback subscribeCallback;

    public AlbumCombinedPresenter(AlbumItemCallback callback,
                                  SubscribeCallback subscribeCallback, Context context) {
        this.callback = callback;
        this.subscribeCallback = subscribeCallback;
        infoModel = new AlbumInfoModel(this, context);
        // this is passed instead of subscribeCallback, so subscription results go through
        // getSubscribeData below before they reach the outer callback.
        subscribePresenter = new SubscribePresenter(this, context);
    }

    public void loadAlbumInfo(long albumId) {
        infoModel.loadAlbumInfo(albumId);
    }

    @Override
    public void showAlbum(Album review) {
        callback.showAlbum(review);
    }

    public void subscribe(Album review) {
        subscribePresenter.subscribe(review);
    }

    public void cancelSubscribe(long userId) {
        subscribePresenter.cancelSubscribe(userId);
    }

    /**
     * Any onError that reaches this object goes to the album callback, not to the subscription
     * callback.
     */
    @Override
    public void onError(int statusCode) {
        callback.onError(statusCode);
    }

    @Override
    public void getSubscribeData(int type, String message) {
        subscribeCallback.getSubscribeData(type, message);
    }

}
