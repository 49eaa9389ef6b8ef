/*
 * Footer tap switches the footer to its loading state, then loads again; unlike the scroll
 * listener it checks neither isLoading nor the pages left.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

/**
 * Footer tap: loads the next page.
 */
class FansUserListFooterLoadListener implements View.OnClickListener {
    private final FansUserListActivity activity;

    FansUserListFooterLoadListener(FansUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMoreFooter.showLoading();
        activity.loadData();
    }
}
