package com.galvivan.customview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A fling on the waveform is handed to its listener as a seek with the fling's horizontal speed.
 */
class WaveformGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final WaveformRecordView view;

    WaveformGestureListener(WaveformRecordView view) {
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        view.listener.onSeek(velocityX);
        return true;
    }
}
