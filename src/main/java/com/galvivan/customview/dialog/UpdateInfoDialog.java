/*
 * Inflates the new-version layout and wires its two clickable views in the constructor, keeping
 * only the title and notes views as fields.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * New-version notice: title, release notes, an update button that runs the caller's listener and
 * a close icon.
 */
public class UpdateInfoDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvMessage;
    /**
     * Read on each tap, so it can be set after show; while it is null, the update button just
     * closes the dialog.
     */
    private View.OnClickListener confirmListener;

    public UpdateInfoDialog(Context context) {
        super(context, R.style.dialog_public_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_newversionmessage, null);
        tvTitle = view.findViewById(R.id.tv_updateTitle);
        tvMessage = view.findViewById(R.id.tv_updateMessage);
        view.findViewById(R.id.btn_startUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // With a listener set, the dialog stays open; the listener dismisses it if
                    // needed.
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.iv_cancelUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses whether or not a listener is set.
                dismiss();
            }
        });
        setContentView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
