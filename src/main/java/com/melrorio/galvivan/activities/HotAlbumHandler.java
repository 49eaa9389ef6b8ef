package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.entity.Album;

import java.util.ArrayList;

/**
 * Shows the hot album load result: the list, the no-album view or the network error view.
 */
class HotAlbumHandler extends Handler {
    /** The hot albums loaded, in obj. */
    static final int MSG_LOADED = 1;
    /** The hot albums could not be loaded. */
    static final int MSG_LOAD_FAILED = 2;

    private HotAlbumRecommendActivity activity;

    HotAlbumHandler(HotAlbumRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOADED:
                activity.albums.clear();
                activity.albums.addAll((ArrayList<Album>) msg.obj);
                if (activity.albums.isEmpty()) {
                    activity.showNoAlbum();
                    break;
                }
                activity.adapter.notifyDataSetChanged();
                activity.container.setVisibility(View.GONE);
                activity.listView.setVisibility(View.VISIBLE);
                break;
            case MSG_LOAD_FAILED:
                activity.showNetworkError();
                break;
            default:
                break;
        }
    }
}
