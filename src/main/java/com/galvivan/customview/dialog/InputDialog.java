/*
 * Builds its layout in code: a title, a tip hidden until set, a text field capped at MAX_LENGTH
 * characters and two equal-width buttons. Each constructor stores one kind of listener, leaves the
 * other null, then calls init; the confirm button reads whichever is set. The setters, several of
 * them aliases, only change text or visibility and never show the dialog, so the caller calls
 * show.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for a short text (e.g. the note of a friend or group request). Confirm closes the dialog
 * and hands the text to the caller's listener; cancel only closes it.
 */
public class InputDialog extends Dialog {
    /**
     * Used for both the hint text and the length filter, so the two always agree.
     */
    private static final int MAX_LENGTH = 10;

    private FriendAddDialogListener friendAddDialogListener;
    private InputDialogListener inputDialogListener;
    private TextView tvTitle;
    private TextView tvTip;
    private EditText etInput;
    private Button btnCancel;
    private Button btnConfirm;

    /**
     * Callers implement the one method they use.
     */
    public interface FriendAddDialogListener {
        /**
         * Defaults do nothing, so confirm can call all three and only the overridden one acts.
         */
        default void onConfirm(String text) {
        }

        default void onInputConfirmed(String text) {
        }

        default void sendFriendRequest(String text) {
        }
    }

    public interface InputDialogListener {
        void onVerifyMessage(String message);
    }

    public InputDialog(Context context, FriendAddDialogListener listener) {
        super(context);
        this.friendAddDialogListener = listener;
        init(context);
    }

    public InputDialog(Context context, InputDialogListener listener) {
        super(context);
        this.inputDialogListener = listener;
        init(context);
    }

    private void init(Context context) {
        // Must come before setContentView, since the platform rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. 24 px at density 1.5; at the same density the minimum width set
        // below is 420 px.
        int padding = (int) (16 * density);
        layout.setPadding(padding, padding, padding, padding);
        // The views take the screen's light theme (dark words), so they need a light panel, not the dark window.
        layout.setBackgroundResource(android.R.color.white);
        // Wide enough at 480x800 that no button's word wraps.
        layout.setMinimumWidth((int) (280 * density));
        // Its own words, for callers that set none; a caller's setters replace them.
        tvTitle = new TextView(context);
        tvTitle.setText("输入验证信息");
        tvTip = new TextView(context);
        tvTip.setVisibility(View.GONE);
        etInput = new EditText(context);
        etInput.setHint("最多填写" + MAX_LENGTH + "个字符~");
        // The filter caps typing and pasting at 10 characters, before any trimming.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        LinearLayout buttons = new LinearLayout(context);
        btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnConfirm = new Button(context);
        btnConfirm.setText("发送");
        // Width 0 with weight 1 each splits the row evenly between the two buttons.
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(tvTitle);
        layout.addView(tvTip);
        layout.addView(etInput);
        layout.addView(buttons);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners run after the dismiss call; the text is still read from the field
                // afterwards.
                dismiss();
                // Trimmed, so "  hi  " gives "hi" and input of only spaces gives an empty string,
                // which is still passed on.
                String text = etInput.getText().toString().trim();
                if (friendAddDialogListener != null) {
                    // Called in this fixed order, each with the same text.
                    friendAddDialogListener.onConfirm(text);
                    friendAddDialogListener.onInputConfirmed(text);
                    friendAddDialogListener.sendFriendRequest(text);
                }
                if (inputDialogListener != null) {
                    inputDialogListener.onVerifyMessage(text);
                }
            }
        });
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden so the text lands in the layout's title view, since the window title bar was
        // removed in init.
        tvTitle.setText(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    /**
     * The grey text in the empty input.
     */
    public void setHintText(String hint) {
        etInput.setHint(hint);
    }

    public void setHint(String hint) {
        setHintText(hint);
    }

    /**
     * The line under the title.
     */
    public void setTipText(String tip) {
        tvTip.setText(tip);
        // The tip starts GONE in init; setting any tip, even an empty one, makes its line show.
        tvTip.setVisibility(View.VISIBLE);
    }

    public void setMessageText(String tip) {
        setTipText(tip);
    }

    public void setMessage(String tip) {
        setTipText(tip);
    }

    public void setCancelText(String text) {
        btnCancel.setText(text);
    }

    /**
     * Alias for setCancelText; it only sets the label and takes no listener.
     */
    public void setNegativeButton(String text) {
        setCancelText(text);
    }

    public void setConfirmText(String text) {
        btnConfirm.setText(text);
    }

    public void setPositiveButton(String text) {
        setConfirmText(text);
    }
}
