package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * The retry button of the hot keyword area: shows the loading view and loads the keywords again.
 */
class HotNetworkRetryListener implements View.OnClickListener {

    private final SearchActivity activity;

    HotNetworkRetryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.relativeSparelayoutHot.removeAllViews();
        activity.relativeSparelayoutHot.addView(activity.createLoadingView());
        activity.fetchHotKeywords();
    }
}
