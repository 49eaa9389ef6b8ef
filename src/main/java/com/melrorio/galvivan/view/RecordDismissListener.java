package com.melrorio.galvivan.view;

import android.content.DialogInterface;

/**
 * When the recording prompt goes away, the recorder and the volume listening stop with it.
 */
class RecordDismissListener implements DialogInterface.OnDismissListener {

    private final LetterRecordButton button;

    RecordDismissListener(LetterRecordButton button) {
        this.button = button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        button.releaseRecorder();
    }
}
