package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.sensor.ShakeDetector;

/**
 * A shake of the phone rocks SquareRockAcitivity as its rock button does.
 */
class SquareRockShakeListener implements ShakeDetector.OnShakeListener {
	private SquareRockAcitivity activity;

	SquareRockShakeListener(SquareRockAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShake() {
		activity.startRocking();
	}
}
