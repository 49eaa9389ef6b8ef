package com.galvivan.activities;

/**
 * Posted 200 ms after recording starts: the waveform starts following the microphone.
 */
class WaveformUpdater implements Runnable {
    private final RecordAudioActivity activity;

    WaveformUpdater(RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (RecordAudioActivity.recordState == 1) {
            activity.waveformView.startListening();
            activity.updateWaveform();
        }
    }
}
