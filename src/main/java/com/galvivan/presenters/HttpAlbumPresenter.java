/*
 * Loads a feed through SubscriptionFeed, which reports back to this object as a DualListCallback.
 * On success both article lists go to the SocketAndHttpCallback view, and on error the integer
 * code goes there.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.bean.Article;
import com.galvivan.models.albums.SubscriptionFeed;
import com.galvivan.presenters.activity.DualListCallback;
import com.galvivan.presenters.activity.SocketAndHttpCallback;

import java.util.List;

public class HttpAlbumPresenter extends BasePresenter implements DualListCallback {
    private SocketAndHttpCallback view;
    private SubscriptionFeed feed;

    public HttpAlbumPresenter(SocketAndHttpCallback view, Context context) {
        this.view = view;
        feed = new SubscriptionFeed(this, context);
    }

    /**
     * Does nothing, so both feed and view stay referenced after release.
     */
    public void release() {

    }

    public void loadFeed() {
        feed.loadFeed();
    }

    /**
     * The id and count strings are handed to the feed as they are.
     */
    public void updateVoiceCount(String id, String voiceCount) {
        if (feed != null)
            feed.updateVoiceCount(id, voiceCount);
    }

    @Override
    public void onSuccess(List<Article> topPlayerList, List<Article> followerList) {
        view.successDataFromSocketAndHttp(topPlayerList, followerList);
    }

    @Override
    public void onError(int i) {
        view.failDataFromSocketAndHttp(i);
    }
}
