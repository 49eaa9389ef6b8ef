/*
 * Calls the button's stopRecord once the whole countdown has run out; onTick does nothing, so the
 * interval only paces callbacks that are ignored.
 */
package com.melrorio.galvivan.view;

import android.os.CountDownTimer;

/**
 * Ends the recording when the longest recording time has passed.
 */
class RecordCountDownTimer extends CountDownTimer {

    private final LetterRecordButton button;

    RecordCountDownTimer(LetterRecordButton button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        button.stopRecord();
    }
}
