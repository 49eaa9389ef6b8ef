/*
 * Inflates a fixed layout and offers one setter per button, each replacing the click listener of
 * one view in it. Nothing here closes the dialog on a tap, so a listener that should close it must
 * call dismiss.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.melrorio.galvivan.R;

/**
 * Action menu of a published voice: collect, share, download, delete, cancel. Each button runs the
 * caller's listener for it.
 */
public class AudioMenuDialog extends Dialog {
    /**
     * Root of the inflated layout; the setters search it, so they work any time after
     * construction.
     */
    private View view;

    public AudioMenuDialog(Context context) {
        super(context, R.style.dialog_public_style);
        view = getLayoutInflater().inflate(R.layout.dialog_published_audio_operate, null);
        setContentView(view);
    }

    /**
     * Collect maps to btn_add_to and share to btn_share_to; the other setters use the button of
     * the same name.
     */
    public void setOnCollectClickListener(View.OnClickListener listener) {
        view.findViewById(R.id.btn_add_to).setOnClickListener(listener);
    }

    public void setOnShareClickListener(View.OnClickListener listener) {
        view.findViewById(R.id.btn_share_to).setOnClickListener(listener);
    }

    public void setOnDownloadClickListener(View.OnClickListener listener) {
        view.findViewById(R.id.btn_download).setOnClickListener(listener);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        view.findViewById(R.id.btn_delete).setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
    }
}
