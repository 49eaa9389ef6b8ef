package com.galvivan.customview;

import android.os.CountDownTimer;

/**
 * Caps one take of the record button: when the time runs out the take is finished as if the
 * button had been released.
 */
class RecordTimer extends CountDownTimer {
    private final RecordButton button;

    RecordTimer(RecordButton button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        button.finishRecord();
    }
}
