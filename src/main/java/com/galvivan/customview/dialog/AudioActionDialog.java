/*
 * Inflates a fixed layout and exposes one setter per button; each call replaces that button's
 * click listener. The class sets no click handling of its own, so whether a tap closes the dialog
 * depends on the listener passed in.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melrorio.galvivan.R;

/**
 * Action menu of a synced voice: publish, listen, delete, cancel. Each button runs the caller's
 * listener for it.
 */
public class AudioActionDialog extends Dialog {
    /**
     * Root of the inflated layout, kept so the setters can find the buttons at any time after
     * construction.
     */
    private View view;

    public AudioActionDialog(Context context) {
        super(context, R.style.dialog_public_style);
        view = getLayoutInflater().inflate(R.layout.dialog_synced_audio_operate, null);
        setContentView(view);
    }

    public void setOnPublishListener(View.OnClickListener listener) {
        view.findViewById(R.id.btn_publish).setOnClickListener(listener);
    }

    public void setOnPlayListener(View.OnClickListener listener) {
        view.findViewById(R.id.btn_listen).setOnClickListener(listener);
    }

    public void setOnDeleteListener(View.OnClickListener listener) {
        view.findViewById(R.id.btn_delete).setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
    }
}
