package com.melrorio.galvivan.activities;

/**
 * The delayed retry of CircleDetailsActivity's hot audio load while there is no network.
 */
class HotAudioRetryRunnable implements Runnable {

	private final CircleDetailsActivity activity;

	HotAudioRetryRunnable(CircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isLoadingHotAudio = false;
		activity.loadHotAudio();
	}
}
