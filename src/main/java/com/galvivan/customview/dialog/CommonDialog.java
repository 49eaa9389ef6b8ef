/*
 * Inflates a layout with a title, a message and two buttons, and routes each button through a
 * listener field read at click time, so listeners can be set before or after showing. Text setters
 * change the views directly; showMessage and showTip fill the message and then show the dialog.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Titled tip with a left and a right button. Each button runs the caller's listener for it, or
 * closes the dialog when none is set.
 */
public class CommonDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnCancel;
    private Button btnRight;
    /**
     * Null until set; while null the matching button only dismisses.
     */
    private CancelClickListener cancelClickListener;
    private RightClickListener rightClickListener;

    public interface CancelClickListener {
        void onClickCancel();
    }

    public interface RightClickListener {
        void onClickRight();
    }

    public CommonDialog(Context context) {
        super(context, R.style.dialog_public_style);
        View view = getLayoutInflater().inflate(R.layout.dialog_hastitle_two_button, null);
        tvTitle = view.findViewById(R.id.tv_dialogtitle);
        tvMessage = view.findViewById(R.id.tv_dialogmessage);
        btnCancel = view.findViewById(R.id.btn_dialogcancel);
        btnRight = view.findViewById(R.id.btn_dialogconfirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the dismissal, so the dialog stays open unless the
                // listener closes it.
                if (cancelClickListener != null) {
                    cancelClickListener.onClickCancel();
                } else {
                    dismiss();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClickRight();
                } else {
                    dismiss();
                }
            }
        });
        setContentView(view);
    }

    /**
     * Writes to the layout's title view rather than the window title that Dialog.setTitle would
     * change.
     */
    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public void setButtonText(String leftText, String rightText) {
        btnCancel.setText(leftText);
        btnRight.setText(rightText);
    }

    public void setOnCancelClickListener(CancelClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setOnRightClickListener(RightClickListener listener) {
        this.rightClickListener = listener;
    }

    /**
     * Shows the dialog with the message laid out with the given gravity.
     */
    public void showMessage(String message, int gravity) {
        // The gravity stays on the view, so a later showTip keeps it, e.g. Gravity.CENTER set here
        // still centres the next tip.
        tvMessage.setGravity(gravity);
        tvMessage.setText(message);
        show();
    }

    /**
     * Shows the dialog with the tip.
     */
    public void showTip(String tip) {
        // Leaves the message gravity as it was last set.
        tvMessage.setText(tip);
        show();
    }
}
