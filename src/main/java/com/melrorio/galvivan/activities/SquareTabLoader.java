package com.melrorio.galvivan.activities;

import android.os.Message;

/**
 * Loads the current page of one tab of SquareYiSayActivity on a worker thread. Page one of the
 * newest tab that the first load already fetched is shown without a second request.
 */
class SquareTabLoader implements Runnable {
	private SquareYiSayActivity activity;
	private int tab;

	SquareTabLoader(SquareYiSayActivity activity, int tab) {
		this.activity = activity;
		this.tab = tab;
	}

	@Override
	public void run() {
		if (tab == activity.TAB_RANK) {
			activity.loadRank();
		} else if (activity.newestPage == 1 && activity.newestPageCount != 0) {
			Message message = activity.handler.obtainMessage();
			message.what = 3;
			activity.handler.sendMessage(message);
		} else {
			activity.loadNewestRank();
		}
	}
}
