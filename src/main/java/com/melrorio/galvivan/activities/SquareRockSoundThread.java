package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.R;

/**
 * Loads SquareRockAcitivity's rock sound into its sound pool, under key 2 of soundMap.
 */
class SquareRockSoundThread extends Thread {
	private SquareRockAcitivity activity;

	SquareRockSoundThread(SquareRockAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.soundMap.put(2, activity.soundPool.load(activity, R.raw.square_rock, 1));
	}
}
