/*
 * Inflates an untitled one-button layout; the button dismisses and then calls the listener field,
 * which any of the four setter names writes.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * One-button hint. The button closes the dialog and then runs the caller's listener, if any.
 */
public class HintDialog extends Dialog {
    private TextView tvMessage;
    private View.OnClickListener confirmListener;

    public HintDialog(Context context) {
        super(context, R.style.dialog_public_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_notitle_one_button, null);
        tvMessage = view.findViewById(R.id.tv_dialogmessage);
        view.findViewById(R.id.btn_dialogconfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog closes even with no listener set, and a
                // listener that opens another dialog does so after this one is dismissed.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        setContentView(view);
    }

    /**
     * Sets the hint and shows the dialog.
     */
    public void showHint(String hint) {
        tvMessage.setText(hint);
        show();
    }

    /**
     * Despite its name it also shows the dialog, like showHint.
     */
    public void setMessage(String hint) {
        showHint(hint);
    }

    /**
     * All four setters write confirmListener, so the last one called wins.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setButtonListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
