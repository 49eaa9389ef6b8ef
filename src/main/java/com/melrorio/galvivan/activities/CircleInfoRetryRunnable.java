package com.melrorio.galvivan.activities;

/**
 * The delayed retry of CircleDetailsActivity's circle load while there is no network.
 */
class CircleInfoRetryRunnable implements Runnable {

	private final CircleDetailsActivity activity;

	CircleInfoRetryRunnable(CircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadCircle();
	}
}
