package com.galvivan.customview.dialog.listener;

/**
 * Told which row of an ItemDialog was tapped.
 */
public interface ItemDialogListener {
    void onDialogItemClick(int position);
}
