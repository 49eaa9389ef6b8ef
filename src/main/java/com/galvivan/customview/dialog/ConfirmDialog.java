/*
 * Inflates an untitled two-button layout whose buttons check the listener fields only when
 * clicked. The many setter names write the same two fields, so whichever is called last for a
 * button wins.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Message with a cancel and a confirm button; each button runs the caller's listener, and with
 * no listener set it closes the dialog.
 */
public class ConfirmDialog extends Dialog {
    private TextView tvMessage;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_public_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_notitle_two_button, null);
        tvMessage = view.findViewById(R.id.tv_dialogmessage);
        Button btnCancel = view.findViewById(R.id.btn_dialogcancel);
        Button btnConfirm = view.findViewById(R.id.btn_dialogconfirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set the dialog stays open unless the listener dismisses it; the
                // clicked button is passed on as v.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        setContentView(view);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setTitleText(String title) {
        // Goes to Dialog.setTitle, the window title; the inflated layout is used only for its
        // message and buttons.
        setTitle(title);
    }

    /**
     * Same as setMessage; only the text changes and the dialog is not shown.
     */
    public void setMessageText(String message) {
        setMessage(message);
    }

    /**
     * Looks the button up through the dialog's content, which the constructor has already set, so
     * this works any time after construction.
     */
    public void setConfirmText(String text) {
        ((Button) findViewById(R.id.btn_dialogconfirm)).setText(text);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Same field as setOnConfirmClickListener and setConfirmListener.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Takes a View.OnClickListener, so it overloads rather than overrides
     * Dialog.setOnCancelListener, and sets only the cancel button's listener.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
