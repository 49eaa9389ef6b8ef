package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.melrorio.galvivan.R;
import com.galvivan.library.utils.ScreenUtil;

/**
 * 已发布音频操作对话框
 */
public class PublishedAudioOperateDialog extends Dialog {

    private Button mBtnAddTo;
    private Button mBtnShareTo;
    private Button mBtnDownload;
    private Button mBtnDelete;
    private Button mBtnCancel;

    public PublishedAudioOperateDialog(Context context) {
        this(context, R.style.dialog_public_style);
    }

    /**
     * Creates a dialog window that uses the given theme.
     *
     * @param context the context in which the dialog should run
     * @param theme   the theme resource used for the dialog
     */
    public PublishedAudioOperateDialog(Context context, int theme) {
        super(context, theme);
        // The views are created here, so the setters below work right after construction, before
        // show().
        setCustomView();
    }

    /**
     * Creates a dialog window that uses the default dialog theme.
     *
     * @param context  the context in which the dialog should run
     * @param cancelable   Whether the dialog is cancelable (modal)
     * @param cancelListener The {@link DialogInterface.OnCancelListener} to use.
     */
    protected PublishedAudioOperateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setCustomView();
    }

    /**
     * 自定义视图
     */
    public void setCustomView() {

        // Inflated with no parent, so the layout_ attributes on the XML root are not applied.
        View view = getLayoutInflater().inflate(R.layout.dialog_published_audio_operate, null);

        mBtnAddTo = view.findViewById(R.id.btn_add_to);
        mBtnShareTo = view.findViewById(R.id.btn_share_to);
        mBtnDownload = view.findViewById(R.id.btn_download);
        mBtnDelete = view.findViewById(R.id.btn_delete);
        mBtnCancel = view.findViewById(R.id.btn_cancel);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With TOP gravity, lp.y is measured from the top edge. The dialog sits 172dp down instead
        // of being centred.
        dialogWindow.setGravity(Gravity.TOP);
        lp.y = ScreenUtil.dpToPxInt(getContext(), 172);//设置Dialog距离顶部的距离
        dialogWindow.setAttributes(lp);
        // A tap outside cancels the dialog, so the cancel button is not the only way it closes.
        setCanceledOnTouchOutside(true);

        super.setContentView(view);
    }

    public void setBtnAddToText(String text) {
        mBtnAddTo.setText(text);
    }

    public void setBtnDeleteText(String text) {
        mBtnDelete.setText(text);
    }

    /**
     * Each setter replaces the button's listener. This class attaches none itself, so a button
     * does nothing from this class until its setter is called.
     */
    public void setBtnAddToClickListener(View.OnClickListener onClickListener) {
        mBtnAddTo.setOnClickListener(onClickListener);
    }

    public void setBtnShareToClickListener(View.OnClickListener onClickListener) {
        mBtnShareTo.setOnClickListener(onClickListener);
    }

    public void setBtnDownloadClickListener(View.OnClickListener onClickListener) {
        mBtnDownload.setOnClickListener(onClickListener);
    }

    public void setBtnDeleteClickListener(View.OnClickListener onClickListener) {
        mBtnDelete.setOnClickListener(onClickListener);
    }

    public void setBtnCancelClickListener(View.OnClickListener onClickListener) {
        mBtnCancel.setOnClickListener(onClickListener);
    }

}
