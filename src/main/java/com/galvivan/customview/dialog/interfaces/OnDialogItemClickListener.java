package com.galvivan.customview.dialog.interfaces;

/**
 * Description:列表dialog 点击实现接口
 */
public interface OnDialogItemClickListener {
    /**
     * 点击
     */
    public void onDialogItemClick(int position);
}
