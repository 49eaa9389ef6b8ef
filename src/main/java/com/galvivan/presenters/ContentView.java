package com.galvivan.presenters;

import com.galvivan.entity.LiveInfo;

/**
 * Callbacks for a content screen: refresh, item click, locating an audio by coordinates, and
 * showing a live item.
 */
public interface ContentView {
    public void refresh();

    public void onItemClick(long lastId);

    public void onLocate(long audioId, double latitude, double longitude);

    public void showLive(LiveInfo liveInfo);
}
