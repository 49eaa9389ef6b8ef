/*
 * Reuses the titled two-button layout with the left button hidden, leaving one confirm button that
 * runs up to two listener fields. Title, message, button text and colour go straight to the views;
 * showMessage and setContent both fill the message and show the dialog.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Titled message with one confirm button that runs the caller's listener.
 */
public class HasTitleOneButtonDialog extends Dialog {
    /**
     * Kept to look up colours in setConfirmColor.
     */
    private Context context;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnConfirm;
    private ClickListener clickListener;
    private ConfirmListener confirmListener;

    public interface ClickListener {
        void onClick();
    }

    public interface ConfirmListener {
        void onClick();
    }

    public HasTitleOneButtonDialog(Context context) {
        super(context, R.style.dialog_public_style);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_hastitle_two_button, null);
        tvTitle = view.findViewById(R.id.tv_dialogtitle);
        tvMessage = view.findViewById(R.id.tv_dialogmessage);
        // GONE rather than INVISIBLE, so the hidden button takes no room.
        view.findViewById(R.id.btn_dialogcancel).setVisibility(View.GONE);
        btnConfirm = view.findViewById(R.id.btn_dialogconfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only when neither listener is set; when both are, clickListener runs
                // first and then confirmListener, and the dialog stays open unless one of them
                // closes it.
                if (clickListener == null && confirmListener == null) {
                    dismiss();
                }
                if (clickListener != null) {
                    clickListener.onClick();
                }
                if (confirmListener != null) {
                    confirmListener.onClick();
                }
            }
        });
        setContentView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden so the text goes to the layout's title view instead of the window title.
        tvTitle.setText(title);
    }

    public void setConfirmText(String text) {
        btnConfirm.setText(text);
    }

    /**
     * colorId is a colour resource id.
     */
    public void setConfirmColor(int colorId) {
        // Resolves the resource id through the stored context's resources at call time.
        btnConfirm.setTextColor(context.getResources().getColor(colorId));
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Line spacing of the message: extra pixels and multiplier.
     */
    public void setSize(float add, float mult) {
        // E.g. (4, 1.2f) adds 4 px and scales each line's height by 1.2.
        tvMessage.setLineSpacing(add, mult);
    }

    /**
     * Sets the message and shows the dialog.
     */
    public void showMessage(String message) {
        tvMessage.setText(message);
        show();
    }

    public void setContent(String message) {
        showMessage(message);
    }
}
