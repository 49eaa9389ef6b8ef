/*
 * Applies loader results to SquareSayActivity on the handler's thread. Three lists share one list
 * view, and loadType names the one shown. Results for another type update that type's list and
 * adapter but leave the visible screen alone.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melrorio.galvivan.adapter.SquareSayAdapter;
import com.melrorio.galvivan.bean.SquareSayItem;

import java.util.List;

/**
 * Results of SquareSayActivity's loaders: 1 a page of the list of type arg1 is in responseJson,
 * 2 a recording was published, 3 newer voices (obj) arrived, 400 a request failed.
 */
class SquareSayHandler extends Handler {
	private SquareSayActivity activity;

	SquareSayHandler(SquareSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// parseResponse must run before the list is read below, because the page is held in
			// responseJson rather than in the message.
			activity.parseResponse(msg.arg1);
			activity.listView.onLoadComplete();
			// arg1 picks both the list and the adapter: 0 is say, 1 is praise, and any other value
			// is stamp.
			List list = msg.arg1 == 0 ? activity.sayList : msg.arg1 == 1 ? activity.praiseList : activity.stampList;
			SquareSayAdapter adapter = msg.arg1 == 0 ? activity.saySectionAdapter
					: msg.arg1 == 1 ? activity.praiseSectionAdapter : activity.stampSectionAdapter;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Only the shown type switches between the no-data view and the list, so a late page
			// for a hidden type leaves the screen as it is.
			if (msg.arg1 == activity.loadType) {
				if (list.isEmpty()) {
					activity.showNoData();
				} else {
					activity.contentLayout.removeAllViews();
				}
			}
			break;
		case 2:
			// After a publish succeeds, the handler runs the same newer-voices fetch as pull-down,
			// so the new recording reaches the say list through case 3.
			activity.loadDataByName("new", activity.lastRequestTime);
			break;
		case 3:
			activity.listView.onLoadComplete();
			List newItems = (List) msg.obj;
			// Newest first: the last of the new voices goes in first.
			for (int i = newItems.size() - 1; i >= 0; i--) {
				activity.sayList.addFirst((SquareSayItem) newItems.get(i));
			}
			if (activity.saySectionAdapter != null) {
				activity.saySectionAdapter.notifyDataSetChanged();
			}
			// The placeholder is cleared only while the say list is the one shown.
			if (!activity.sayList.isEmpty() && activity.loadType == 0) {
				activity.contentLayout.removeAllViews();
			}
			// The banner shows the number of new voices, even when it is 0.
			activity.updateText.setText("\u66f4\u65b0\u4e86" + newItems.size() + "\u6761");
			activity.updateText.setVisibility(View.VISIBLE);
			break;
		case 400:
			activity.listView.onLoadComplete();
			// Mirrors the choice made in case 1: the error view replaces the screen only when the
			// shown list has nothing to keep.
			List shown = activity.loadType == 1 ? activity.praiseList : activity.loadType == 2 ? activity.stampList
					: activity.sayList;
			if (shown.isEmpty()) {
				activity.showNetworkError();
			}
			break;
		}
	}
}
