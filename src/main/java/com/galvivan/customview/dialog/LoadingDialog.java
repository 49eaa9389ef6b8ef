/*
 * Inflates a progress layout under a custom style and keeps its message label, which starts with a
 * default text. The back key has two separate switches: setCancelable on the platform dialog, and
 * the cancelOnBack flag that onKeyDown checks before the platform sees the key.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Wait dialog that shows a message while an operation runs.
 */
public class LoadingDialog extends Dialog {
    private TextView tvMsg;
    /**
     * True by default, so back behaves as on a plain Dialog until setCancelOnBack(false) is
     * called.
     */
    private boolean cancelOnBack = true;

    public LoadingDialog(Context context) {
        this(context, true);
    }

    /**
     * touchCancelable: whether a tap outside the dialog closes it.
     */
    public LoadingDialog(Context context, boolean touchCancelable) {
        super(context, R.style.customProgressDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_customprogress, null);
        tvMsg = view.findViewById(R.id.id_tv_loadingmsg);
        tvMsg.setText("正在加载中");
        setContentView(view);
        setCanceledOnTouchOutside(touchCancelable);
    }

    public void setMessage(String message) {
        tvMsg.setText(message);
    }

    public void setLoadingText(String message) {
        setMessage(message);
    }

    public void setTouchCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * false keeps the dialog open on back and on outside taps.
     */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    public void setCancelOnBack(boolean cancelOnBack) {
        this.cancelOnBack = cancelOnBack;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelOnBack) {
            // Consuming the key stops the platform's cancel even while the dialog is cancelable.
            // Other keys, and back while the flag is true, fall through.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
