/*
 * Footer tap switches the footer to its loading state, then asks the activity for another page;
 * neither loading nor the pages left are checked here.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Footer tap: loads the next page.
 */
class FollowUserListFooterListener implements View.OnClickListener {
    private final FollowUserListActivity activity;

    FollowUserListFooterListener(FollowUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.footer.showLoading();
        activity.loadUsers();
    }
}
