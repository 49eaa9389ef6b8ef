/*
 * Inflates a titled two-button layout in the constructor and keeps its four views; the setters
 * write straight into them, several under alias names. The confirm handler reads the listener
 * field on each tap, so the listener can be set before or after show.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Titled message with a cancel and a confirm button. Cancel closes the dialog; confirm runs the
 * caller's listener, or closes the dialog when none is set.
 */
public class MessageDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;
    private Button btnConfirm;
    /**
     * Null until set; all three listener setters write this field, and the last call wins.
     */
    private View.OnClickListener confirmListener;

    public MessageDialog(Context context) {
        super(context, R.style.dialog_public_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_hastitle_two_button, null);
        tvTitle = view.findViewById(R.id.tv_dialogtitle);
        tvMessage = view.findViewById(R.id.tv_dialogmessage);
        btnCancel = view.findViewById(R.id.btn_dialogcancel);
        btnConfirm = view.findViewById(R.id.btn_dialogconfirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no callback is offered for it.
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // A custom listener replaces the default close. It receives the button as its
                    // view and must dismiss the dialog itself if the dialog should close.
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        setContentView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setCancelText(String text) {
        btnCancel.setText(text);
    }

    public void setConfirmText(String text) {
        btnConfirm.setText(text);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
