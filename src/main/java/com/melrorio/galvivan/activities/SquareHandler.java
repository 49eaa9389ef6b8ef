package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Results of SquareYiSayActivity's loaders: 1 activity info, 2 a rank page, 3 a newest page (the
 * page's items in obj, added to the tab's list here), 400 a failed request.
 */
class SquareHandler extends Handler {
	private SquareYiSayActivity activity;

	SquareHandler(SquareYiSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.titleText.setText(activity.activityInfo.getActivityName());
			activity.detailText.setText(activity.activityInfo.getActivityBrief());
			String picture = activity.activityInfo.getVoicePic();
			if (picture != null && picture.length() > 0) {
				activity.localCache.display(picture, activity.headerImage, false, false, false);
			}
			break;
		case 2:
			activity.listView.onLoadComplete();
			activity.rankList.addAll((ArrayList) msg.obj);
			if (activity.rankAdapter != null) {
				activity.rankAdapter.notifyDataSetChanged();
			}
			if (activity.currentTab == activity.TAB_RANK) {
				showListState(activity.rankList.isEmpty());
			}
			break;
		case 3:
			activity.listView.onLoadComplete();
			// The tab loader posts 3 without a page when the first load already brought page one.
			if (msg.obj != null) {
				activity.newestList.addAll((ArrayList) msg.obj);
			}
			if (activity.newestAdapter != null) {
				activity.newestAdapter.notifyDataSetChanged();
			}
			if (activity.currentTab == activity.TAB_NEWEST) {
				showListState(activity.newestList.isEmpty());
			}
			break;
		case 400:
			activity.listView.onLoadComplete();
			// Items already shown stay; an empty tab shows the retry view.
			boolean empty = activity.currentTab == activity.TAB_RANK ? activity.rankList.isEmpty()
					: activity.newestList.isEmpty();
			if (empty) {
				activity.showNetworkError();
			}
			break;
		}
	}

	private void showListState(boolean empty) {
		if (empty) {
			activity.showNoData();
		} else {
			activity.contentLayout.removeAllViews();
		}
	}
}
