package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.melrorio.galvivan.R;

/**
 * 已同步音频操作对话框
 */
public class SyncedAudioOperateDialog extends Dialog {

    private Button mBtnPublish;
    private Button mBtnListen;
    private Button mBtnDelete;
    private Button mBtnCancel;

    public SyncedAudioOperateDialog(Context context) {
        this(context, R.style.dialog_public_style);
    }

    /**
     * Creates a dialog window that uses the given theme.
     *
     * @param context the context in which the dialog should run
     * @param theme   the theme resource used for the dialog
     */
    public SyncedAudioOperateDialog(Context context, int theme) {
        super(context, theme);
        // This runs in every constructor, so the buttons exist before any setter is used.
        setCustomView();
    }

    /**
     * Creates a dialog window that uses the default dialog theme.
     *
     * @param context  the context in which the dialog should run
     * @param cancelable   Whether the dialog is cancelable (modal)
     * @param cancelListener The {@link DialogInterface.OnCancelListener} to use.
     */
    protected SyncedAudioOperateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setCustomView();
    }

    /**
     * 自定义视图
     */
    public void setCustomView() {

        // Inflated with no parent, so the layout_ attributes on the XML root are not applied.
        View view = getLayoutInflater().inflate(R.layout.dialog_synced_audio_operate, null);

        mBtnPublish = view.findViewById(R.id.btn_publish);
        mBtnListen = view.findViewById(R.id.btn_listen);
        mBtnDelete = view.findViewById(R.id.btn_delete);
        mBtnCancel = view.findViewById(R.id.btn_cancel);

        // No gravity or offset is set here, so the window keeps the position given by its theme.
        setCanceledOnTouchOutside(true);

        super.setContentView(view);
    }

    /**
     * Each setter replaces the button's listener. This class attaches none, so even the cancel
     * button closes nothing unless the caller's listener does.
     */
    public void setBtnPublishClickListener(View.OnClickListener onClickListener) {
        mBtnPublish.setOnClickListener(onClickListener);
    }

    public void setBtnListenClickListener(View.OnClickListener onClickListener) {
        mBtnListen.setOnClickListener(onClickListener);
    }

    public void setBtnDeleteClickListener(View.OnClickListener onClickListener) {
        mBtnDelete.setOnClickListener(onClickListener);
    }

    public void setBtnCancelClickListener(View.OnClickListener onClickListener) {
        mBtnCancel.setOnClickListener(onClickListener);
    }

}
