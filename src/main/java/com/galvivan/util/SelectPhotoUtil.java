package com.galvivan.util;

import android.app.Activity;

/**
 * The path a picked device photo is saved to, as PhotoSelector makes it.
 */
public class SelectPhotoUtil {

    private final PhotoSelector selector;

    public SelectPhotoUtil(Activity activity) {
        selector = new PhotoSelector(activity);
    }

    public String getPhotoPath() {
        return selector.createImagePath();
    }
}
