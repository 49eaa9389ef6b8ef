package com.galvivan.activities;

import android.os.CountDownTimer;

/**
 * Countdown after a code was sent: the send button stays disabled and shows the seconds left,
 * then offers to send again.
 */
class SendCodeTimer extends CountDownTimer {
    private final FindPasswordActivity_Two activity;

    SendCodeTimer(FindPasswordActivity_Two activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.countdownSeconds = (int) (millisUntilFinished / 1000);
        activity.sendCodeButton.setEnabled(false);
        activity.sendCodeButton.setText(activity.countdownSeconds + "秒后重发");
    }

    @Override
    public void onFinish() {
        activity.countdownSeconds = 60 + 30;
        activity.sendCodeButton.setEnabled(true);
        activity.sendCodeButton.setText("重新发送");
    }
}
