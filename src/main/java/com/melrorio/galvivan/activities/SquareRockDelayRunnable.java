package com.melrorio.galvivan.activities;

/**
 * End of a rock of SquareRockAcitivity: the phone vibrates and shakes are detected again.
 */
class SquareRockDelayRunnable implements Runnable {
	private SquareRockAcitivity activity;

	SquareRockDelayRunnable(SquareRockAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.vibrator != null) {
			activity.vibrator.vibrate(300);
		}
		if (activity.player != null) {
			activity.player.start();
		}
	}
}
