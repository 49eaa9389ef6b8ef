package com.melrorio.galvivan.activities;

/**
 * The delayed retry of CircleInviteUserActivity's page load while there is no network.
 */
class LoadRunnable implements Runnable {

	private final CircleInviteUserActivity activity;

	LoadRunnable(CircleInviteUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isLoading = false;
		activity.loadNextPage();
	}
}
