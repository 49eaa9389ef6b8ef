/*
 * Shows four buttons, with ids for share, download, delete and cancel, in a dialog placed below
 * the top of the screen. The dialog sets no click handlers itself; callers wire each button
 * through its setter after construction. A button with no listener does nothing when tapped, the
 * cancel button included. A touch outside the dialog dismisses it.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.melrorio.galvivan.R;
import com.galvivan.library.utils.ScreenUtil;

/**语音 - 转发/下载/删除 操作弹窗
 */
public class CollectVoiceOperateDialog extends Dialog {

    private Button mBtnShareTo;
    private Button mBtnDownload;
    private Button mBtnDelete;
    private Button mBtnCancel;

    public CollectVoiceOperateDialog(Context context) {
        this(context, R.style.dialog_public_style);
    }

    public CollectVoiceOperateDialog(Context context, int theme) {
        super(context, theme);
        setCustomView();
    }

    protected CollectVoiceOperateDialog(Context context, boolean cancelable,
                                        OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setCustomView();
    }

    public void setCustomView() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_collect_voice_operate, null);
        mBtnShareTo = view.findViewById(R.id.btn_share_to);
        mBtnDownload = view.findViewById(R.id.btn_download);
        mBtnDelete = view.findViewById(R.id.btn_delete);
        mBtnCancel = view.findViewById(R.id.btn_cancel);
        // override the layout_y
        Window dialogWindow = getWindow();
        // With top gravity, lp.y is an offset down from the top edge, set to the value
        // ScreenUtil.dpToPxInt returns for 202.
        dialogWindow.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y= ScreenUtil.dpToPxInt(getContext(),202);
        dialogWindow.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);// 设置窗口外可点击取消

        super.setContentView(view);
    }

    /**
     * Each setter replaces any listener set before; the buttons exist because every constructor
     * calls setCustomView.
     */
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
