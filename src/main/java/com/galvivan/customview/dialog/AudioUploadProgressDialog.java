/*
 * Shows upload progress in a dialog that a touch outside does not cancel, with setProgress driving
 * its AudioPublishUploadProgressView. Progress is reset to zero when the view is built and again
 * every time the dialog is shown, so each upload starts from an empty indicator.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.AudioPublishUploadProgressView;

/**
 * <p>
 * Title:语音上传进度对话框类
 * </p>
 */
public class AudioUploadProgressDialog extends Dialog {

    private AudioPublishUploadProgressView tasks_view;
    private TextView tv_uploadhint;

    public AudioUploadProgressDialog(Context context,
                                     OnCancelListener cancelListener) {
        this(context, R.style.dialog_public_style);
        // The chained constructor already called setCustomView; this second call rebuilds the view
        // before the cancel listener is attached.
        setCustomView();
        setOnCancelListener(cancelListener);
    }

    public AudioUploadProgressDialog(Context context, boolean cancelable) {
        // Builds the view through the chained constructor and only changes whether the back key
        // can cancel.
        this(context, R.style.dialog_public_style);
        setCancelable(cancelable);
    }

    protected AudioUploadProgressDialog(Context context, int theme) {
        super(context, theme);
        setCustomView();
    }

    public void setCustomView() {
        final View view = getLayoutInflater().inflate(
                R.layout.dialog_audiouploadprogress, null);
        tasks_view = view
                .findViewById(R.id.tasks_view);
        tasks_view.setProgress(0);
        tv_uploadhint = view.findViewById(R.id.tv_uploadhint);

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        // ALT_FOCUSABLE_IM inverts the window's input-method focusability, so this focusable
        // dialog window is treated as not needing the soft keyboard.
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        this.setCanceledOnTouchOutside(false);// 设置窗口外不可点击取消
        super.setContentView(view);
    }

    @Override
    public void setOnCancelListener(OnCancelListener l) {
        super.setOnCancelListener(l);
    }

    public void setProgress(int iProgress) {
        tasks_view.setProgress(iProgress);
    }

    @Override
    public void show() {
        super.show();
        // Resetting after super.show() means a dialog reused for another upload does not start
        // from the previous value.
        setProgress(0);
    }

}
