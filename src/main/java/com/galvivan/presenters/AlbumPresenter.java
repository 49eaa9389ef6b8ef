/*
 * Forwards album subscription requests to a SubscribePresenter built from the given view callback
 * and context, and start does nothing.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.models.albums.SubscribePresenter;
import com.galvivan.presenters.activity.SubscribeCallback;

public class AlbumPresenter extends BasePresenter {
    private final SubscribePresenter model;

    public AlbumPresenter(SubscribeCallback view, Context context) {
        // Subscription results go straight to the SubscribeCallback passed in, not back through
        // this class.
        model = new SubscribePresenter(view, context);
    }

    public void start() {

    }

    public void subscribe(Album album) {
        model.subscribe(album);
    }

}
