/*
 * The tab lists and views change here, on the handler's looper thread, not on the load threads.
 * Audio and laud results are taken from buffers that are drained under a lock on each buffer.
 * Album and circle pages travel in msg.obj. A result for a tab that is not current is still merged
 * into its list; only the display waits for that tab. A failure steps that tab's page counter
 * back.
 */
package com.galvivan.activities.my;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Results of the home page's load threads. PROFILE_LOADED rebinds the header; *_LOADED adds a
 * page to its tab's list (the page in obj for albums and circles, the buffer for audio and lauds)
 * and shows it when that tab is current; *_FAILED steps the tab's page back and shows the network
 * error on that tab.
 */
class UserHomeHandler extends Handler {
    /**
     * 1xx codes add a page, 200 rebinds the header and 4xx report a failure. The last digit of
     * each 1xx and 4xx code, 0 to 3, stands for tab 1 to 4 in the order audio, album, circle,
     * laud.
     */
    static final int AUDIO_LOADED = 100;
    static final int ALBUM_LOADED = 101;
    static final int CIRCLE_LOADED = 102;
    static final int LAUD_LOADED = 103;
    static final int PROFILE_LOADED = 200;
    static final int AUDIO_FAILED = 400;
    static final int ALBUM_FAILED = 401;
    static final int CIRCLE_FAILED = 402;
    static final int LAUD_FAILED = 403;
    private final UserHomePageActivity activity;

    UserHomeHandler(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case PROFILE_LOADED:
            activity.refreshHeadView();
            break;
        case AUDIO_LOADED:
            // The in-flight flag is cleared first, whether or not this tab is showing.
            activity.audioLoading = false;
            // Copying and clearing inside one lock on the buffer means a writer that also locks it
            // cannot add a row between the two steps, so no row is merged twice or lost.
            synchronized (activity.audioBuffer) {
                activity.audios.addAll(activity.audioBuffer);
                activity.audioBuffer.clear();
            }
            if (activity.currentTab == 1) {
                show(activity.audios, activity.audioAdapter, 10, true);
            }
            break;
        case ALBUM_LOADED:
            // Raw cast: msg.obj must be the page's list; a null obj makes addAll throw
            // NullPointerException, and an obj of another type throws ClassCastException.
            activity.albums.addAll((List) msg.obj);
            if (activity.currentTab == 2) {
                show(activity.albums, activity.albumAdapter, 0, false);
            }
            break;
        case CIRCLE_LOADED:
            activity.circles.addAll((List) msg.obj);
            if (activity.currentTab == 3) {
                show(activity.circles, activity.circleAdapter, 0, false);
            }
            break;
        case LAUD_LOADED:
            activity.laudLoading = false;
            synchronized (activity.laudBuffer) {
                activity.laudList.addAll(activity.laudBuffer);
                activity.laudBuffer.clear();
            }
            if (activity.currentTab == 4) {
                show(activity.laudList, activity.laudAdapter, 10, true);
            }
            break;
        case AUDIO_FAILED:
            activity.audioLoading = false;
            // Steps the page counter back by one (3 becomes 2) and clears the in-flight flag, so
            // the tab can be loaded again.
            activity.audioPage.setPage(activity.audioPage.getPage() - 1);
            failed(1);
            break;
        case ALBUM_FAILED:
            activity.albumPage.setPage(activity.albumPage.getPage() - 1);
            failed(2);
            break;
        case CIRCLE_FAILED:
            activity.circlePage.setPage(activity.circlePage.getPage() - 1);
            failed(3);
            break;
        case LAUD_FAILED:
            activity.laudLoading = false;
            activity.laudPage.setPage(activity.laudPage.getPage() - 1);
            failed(4);
            break;
        default:
            break;
        }
    }

    /**
     * An empty list swaps in the no-data view. Otherwise contentLayout's child views are removed,
     * the divider is set (10 px for the paged audio and laud lists, 0 for album and circle), the
     * adapter is refreshed and, for paged lists, the load-more footer is updated.
     */
    private void show(List list, BaseAdapter adapter, int divider, boolean paged) {
        if (list.isEmpty()) {
            // The check is on the whole merged list, not the new page, so an empty later page
            // still leaves the earlier rows on screen.
            activity.showNoData();
            return;
        }
        activity.contentLayout.removeAllViews();
        activity.listView.setDividerHeight(divider);
        adapter.notifyDataSetChanged();
        if (paged) {
            activity.updateLoadMore(true, true);
        }
    }

    /**
     * A failure on a background tab shows nothing, so it does not replace what the current tab
     * shows.
     */
    private void failed(int tab) {
        if (activity.currentTab == tab) {
            activity.showNetworkError();
        }
    }
}
