package com.melrorio.galvivan.activities;

/**
 * The delayed retry of CircleDetailsActivity's all audio load while there is no network.
 */
class NewAudioRetryRunnable implements Runnable {

	private final CircleDetailsActivity activity;

	NewAudioRetryRunnable(CircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isLoadingAudio = false;
		activity.loadNewAudio();
	}
}
