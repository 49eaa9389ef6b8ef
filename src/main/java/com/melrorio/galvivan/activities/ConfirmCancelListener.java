package com.melrorio.galvivan.activities;

import android.view.View;

import com.galvivan.customview.dialog.ConfirmDialog;

/**
 * Confirming the cancel prompt drops the changes and closes the album screen.
 */
class ConfirmCancelListener implements View.OnClickListener {
    private AlbumAddAndEditActivity activity;
    private ConfirmDialog dialog;

    ConfirmCancelListener(AlbumAddAndEditActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
