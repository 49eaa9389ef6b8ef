/*
 * Switches SquareSayActivity's shared list view to the say list, creating the say adapter on the
 * first tap and reusing it on later ones.
 */
package com.melrorio.galvivan.activities;

import android.view.View;

import com.melrorio.galvivan.adapter.SquareSayAdapter;

/**
 * The say entry of SquareSayActivity's type window: shows that list, loading its first page when
 * it is still empty.
 */
class SayTypeClickListener implements View.OnClickListener {
	private SquareSayActivity activity;

	SayTypeClickListener(SquareSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.selectType(activity.sayText);
		if (activity.saySectionAdapter == null) {
			activity.saySectionAdapter = new SquareSayAdapter(activity, activity.app.playService, activity.sayList,
					activity.listView, activity.loadingDialog, activity.handler);
		}
		activity.listView.setAdapter(activity.saySectionAdapter);
		// pageCount is shared by the type lists, so it takes the say list's count before any load.
		activity.pageCount = activity.sayPageCount;
		// An empty list restarts at page 1 with a load; a filled one is shown from memory and only
		// clears contentLayout.
		if (activity.sayList.isEmpty()) {
			activity.currentPage = 1;
			activity.showLoading();
			activity.loadData(true, 0);
		} else {
			activity.loadType = 0;
			activity.contentLayout.removeAllViews();
		}
	}
}
