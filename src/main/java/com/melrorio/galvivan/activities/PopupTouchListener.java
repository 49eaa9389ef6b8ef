/*
 * Dismisses the picture chooser's album popup when a touch lands outside it.
 */
package com.melrorio.galvivan.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the album popup of PhotoAlbumChoosePictureActivity on a touch outside it.
 */
class PopupTouchListener implements View.OnTouchListener {

    private final PhotoAlbumChoosePictureActivity activity;

    PopupTouchListener(PhotoAlbumChoosePictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            activity.popupWindow.dismiss();
            // Consuming the outside touch keeps it from reaching other views; any other action is
            // passed on.
            return true;
        }
        return false;
    }
}
