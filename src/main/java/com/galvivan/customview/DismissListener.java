package com.galvivan.customview;

import android.content.DialogInterface;

/**
 * When the volume dialog goes away the recorder and its volume monitor stop with it.
 */
class DismissListener implements DialogInterface.OnDismissListener {
    private final RecordButton button;

    DismissListener(RecordButton button) {
        this.button = button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        button.stopRecording();
    }
}
