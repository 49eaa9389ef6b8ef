package com.melrorio.galvivan.activities;

/**
 * The delayed retry of CircleListActivity's page load while there is no network.
 */
class ListRunnable implements Runnable {

	private final CircleListActivity activity;

	ListRunnable(CircleListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isLoading = false;
		activity.loadNextPage();
	}
}
