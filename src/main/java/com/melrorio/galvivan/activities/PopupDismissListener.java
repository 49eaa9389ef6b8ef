/*
 * Restores the chooser window's full opacity when the album popup closes, however it was
 * dismissed.
 */
package com.melrorio.galvivan.activities;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Undims PhotoAlbumChoosePictureActivity's window when its album popup closes.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    private final PhotoAlbumChoosePictureActivity activity;

    PopupDismissListener(PhotoAlbumChoosePictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // 1.0 is fully opaque; the new attributes take effect only once they are set back on the
        // window.
        attributes.alpha = 1.0F;
        activity.getWindow().setAttributes(attributes);
    }
}
