package com.melrorio.galvivan.activities;

/**
 * First load of SquareYiSayActivity, on a worker thread: the activity's info, then page one of
 * the newest list while the rank tab is shown.
 */
class SquareNewestLoader implements Runnable {
	private SquareYiSayActivity activity;

	SquareNewestLoader(SquareYiSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadActivityInfo();
		activity.loadNewestRank();
	}
}
