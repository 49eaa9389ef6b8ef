package com.galvivan.customview.dialog;

import android.content.Context;

/**
 * The play-mode dialog under the name the device player uses.
 */
public class PlayModeChangeDialog extends PlayModelChangeDialog {

    public PlayModeChangeDialog(Context context) {
        super(context);
    }

    public void setModeText(String mode) {
        setDesc(mode);
    }
}
