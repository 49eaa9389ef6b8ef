/*
 * Starts the next page of the friends' news from a footer tap, showing the footer's loading state
 * first.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Footer tap: loads the next page.
 */
class FriendNewsFooterListener implements View.OnClickListener {
    private final FriendNewsListActivity activity;

    FriendNewsFooterListener(FriendNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footer.showLoading();
        // The handler's load() picks the album, group or like request by newsType.
        FriendNewsHandler.load(activity);
    }
}
