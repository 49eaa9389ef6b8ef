package com.melrorio.galvivan.activities;

/**
 * The delayed retry of CircleMemberShowActivity's member load while there is no network.
 */
class MemberRunnable implements Runnable {

	private final CircleMemberShowActivity activity;

	MemberRunnable(CircleMemberShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isLoading = false;
		activity.loadNextPage();
	}
}
