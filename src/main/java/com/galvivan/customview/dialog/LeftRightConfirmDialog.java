/*
 * Inflates a title-less two-button layout once in the constructor and keeps the message view and
 * both buttons. Every other method writes one of those views, or one of two listener fields that
 * the click handlers read at tap time. Most public methods are aliases: the right-listener setters
 * share one field, and the colour, text and highlight setters each funnel into one implementation.
 * Setting the message also shows the dialog, so the text and listener setters work whether they
 * are called before or after it.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Message with a left (cancel) and a right (confirm) button. Both close the dialog and then run
 * the caller's listener for that button.
 */
public class LeftRightConfirmDialog extends Dialog {
    /**
     * Kept only to resolve colour resource ids in setButtonColors.
     */
    private Context context;
    private TextView tvMessage;
    private Button btnLeft;
    private Button btnRight;
    /**
     * Read on each tap rather than captured, so a listener set after the dialog shows still runs.
     * While it is null, the button only closes the dialog.
     */
    private ConfirmDialogListener rightListener;
    private LeftClickListener leftListener;

    public interface ConfirmDialogListener {
        void onClickRight();
    }

    public interface LeftClickListener {
        void onClickLeft();
    }

    public LeftRightConfirmDialog(Context context) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_notitle_two_button, null);
        tvMessage = view.findViewById(R.id.tv_dialogmessage);
        btnLeft = view.findViewById(R.id.btn_dialogcancel);
        btnRight = view.findViewById(R.id.btn_dialogconfirm);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs after this dialog is closed, so
                // anything the callback shows is not closed by this handler.
                dismiss();
                if (leftListener != null) {
                    leftListener.onClickLeft();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (rightListener != null) {
                    rightListener.onClickRight();
                }
            }
        });
        setContentView(view);
    }

    /**
     * Sets the message and shows the dialog (its callers set the message last or set the
     * listeners after it, and call nothing else to show it).
     */
    public void setMessage(String message) {
        tvMessage.setText(message);
        // showMessage and showDialog both reach this call, so every way of setting the message
        // also displays the dialog.
        show();
    }

    /**
     * Sets the message and shows the dialog.
     */
    public void showMessage(String message) {
        setMessage(message);
        show();
    }

    public void showDialog(String message) {
        showMessage(message);
    }

    /**
     * Colours characters start to end of the message; color is a colour value.
     */
    public void setHighlight(int start, int end, int color) {
        // Copies the current text, so the message must be set first; a later setMessage replaces
        // the text and drops the colour.
        SpannableString text = new SpannableString(tvMessage.getText());
        // Only end is clamped to the length, so start must lie in 0..length and not past the
        // clamped end. With a 5-character message, setHighlight(2, 10, c) colours characters 2 to
        // 4.
        text.setSpan(new ForegroundColorSpan(color), start, Math.min(end, text.length()),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMessage.setText(text);
    }

    public void setColorSpan(int start, int end, int color) {
        setHighlight(start, end, color);
    }

    public void setButtonStyle(int start, int end, int color) {
        setHighlight(start, end, color);
    }

    /**
     * Both are colour resource ids.
     */
    public void setButtonColors(int leftColorId, int rightColorId) {
        // Each id must name a colour resource; otherwise Resources throws NotFoundException.
        btnLeft.setTextColor(context.getResources().getColor(leftColorId));
        btnRight.setTextColor(context.getResources().getColor(rightColorId));
    }

    public void setColors(int leftColorId, int rightColorId) {
        setButtonColors(leftColorId, rightColorId);
    }

    public void setButtonTextColors(int leftColorId, int rightColorId) {
        setButtonColors(leftColorId, rightColorId);
    }

    public void setButtonColor(int leftColorId, int rightColorId) {
        setButtonColors(leftColorId, rightColorId);
    }

    public void setButtonTexts(String leftText, String rightText) {
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
    }

    public void setButtonText(String leftText, String rightText) {
        setButtonTexts(leftText, rightText);
    }

    public void setButtons(String leftText, String rightText) {
        setButtonTexts(leftText, rightText);
    }

    /**
     * This setter and the six below it all write rightListener, and whichever is called last wins.
     */
    public void setConfirmDialogListener(ConfirmDialogListener listener) {
        this.rightListener = listener;
    }

    public void setListener(ConfirmDialogListener listener) {
        this.rightListener = listener;
    }

    public void setOnConfirmListener(ConfirmDialogListener listener) {
        this.rightListener = listener;
    }

    public void setConfirmListener(ConfirmDialogListener listener) {
        this.rightListener = listener;
    }

    public void setRightListener(ConfirmDialogListener listener) {
        this.rightListener = listener;
    }

    public void setRightClickListener(ConfirmDialogListener listener) {
        this.rightListener = listener;
    }

    public void setOnButtonClickListener(ConfirmDialogListener listener) {
        this.rightListener = listener;
    }

    /**
     * Both left setters write the same field, and the last call wins.
     */
    public void setLeftClickListener(LeftClickListener listener) {
        this.leftListener = listener;
    }

    public void setLeftListener(LeftClickListener listener) {
        this.leftListener = listener;
    }
}
