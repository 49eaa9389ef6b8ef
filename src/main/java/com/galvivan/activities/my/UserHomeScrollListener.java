package com.galvivan.activities.my;

import android.widget.AbsListView;

/**
 * Loads the next page of the voice, album or laud tab when the list is scrolled to its end (the
 * laud tab only while pages remain; the voice and album pages ask their server themselves).
 */
class UserHomeScrollListener implements AbsListView.OnScrollListener {
    private final UserHomePageActivity activity;

    UserHomeScrollListener(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || view.getLastVisiblePosition() < view.getCount() - 1) {
            return;
        }
        if (activity.currentTab == 1) {
            activity.audioListPage.loadMore(new HomeAudioListFragment.LoadMoreListener() {
                @Override
                public void onLoaded(boolean isEnd) {
                }
            });
        } else if (activity.currentTab == 2) {
            activity.albumListPage.refresh(new HomeAlbumListFragment.RefreshCallback() {
                @Override
                public void onRefreshComplete(boolean all) {
                }
            });
        } else if (activity.currentTab == 4 && activity.laudPage.getPage() < activity.laudPage.getTotal()) {
            activity.loadLaudPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
