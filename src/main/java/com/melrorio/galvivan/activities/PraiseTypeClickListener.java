/*
 * Switches SquareSayActivity's list to the praise section, creating its adapter on first use and
 * carrying over that section's page count. An empty praise list starts a fresh load of page 1;
 * otherwise the cached list is shown at once.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

import com.melrorio.galvivan.adapter.SquareSayAdapter;

/**
 * The praise entry of SquareSayActivity's type window: shows that list, loading its first page when
 * it is still empty.
 */
class PraiseTypeClickListener implements View.OnClickListener {
	private SquareSayActivity activity;

	PraiseTypeClickListener(SquareSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectType(activity.praiseText);
		// Created once and reused, so switching back keeps the praise rows already loaded.
		if (activity.praiseSectionAdapter == null) {
			activity.praiseSectionAdapter = new SquareSayAdapter(activity, activity.app.playService, activity.praiseList,
					activity.listView, activity.loadingDialog, activity.handler);
		}
		activity.listView.setAdapter(activity.praiseSectionAdapter);
		// pageCount is shared by all sections, so it is swapped to the praise value on each
		// switch.
		activity.pageCount = activity.praisePageCount;
		if (activity.praiseList.isEmpty()) {
			activity.currentPage = 1;
			activity.showLoading();
			activity.loadData(true, 1);
		} else {
			// With cached data no load starts; loadType is set to 1 and the loading area is
			// cleared.
			activity.loadType = 1;
			activity.contentLayout.removeAllViews();
		}
	}
}
