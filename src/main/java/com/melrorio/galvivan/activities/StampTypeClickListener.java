package com.melrorio.galvivan.activities;

import android.view.View;

import com.melrorio.galvivan.adapter.SquareSayAdapter;

/**
 * The stamp (classic) entry of SquareSayActivity's type window: shows that list, loading its first page when
 * it is still empty.
 */
class StampTypeClickListener implements View.OnClickListener {
	private SquareSayActivity activity;

	StampTypeClickListener(SquareSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectType(activity.stampText);
		if (activity.stampSectionAdapter == null) {
			activity.stampSectionAdapter = new SquareSayAdapter(activity, activity.app.playService, activity.stampList,
					activity.listView, activity.loadingDialog, activity.handler);
		}
		activity.listView.setAdapter(activity.stampSectionAdapter);
		activity.pageCount = activity.stampPageCount;
		if (activity.stampList.isEmpty()) {
			activity.currentPage = 1;
			activity.showLoading();
			activity.loadData(true, 2);
		} else {
			activity.loadType = 2;
			activity.contentLayout.removeAllViews();
		}
	}
}
