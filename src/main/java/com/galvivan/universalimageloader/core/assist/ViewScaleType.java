package com.galvivan.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * Defines scale type for image views
 */
public enum ViewScaleType {
    /**
     * Scale the image down (preserving the aspect ratio) so that both dimensions (width and height) of the image
     * will be equal to or less than the corresponding dimension of the view.
     */
    FIT_INSIDE,

    /**
     * Scale the image uniformly (maintain the image's aspect ratio) so that both dimensions (width and height)
     * of the image will be equal to or larger than the corresponding dimension of the view.<br />
     * Image parts that larger than view bounds will be cropped.
     */
    CROP;


    /**
     * Returns scale type of {@link ImageView}. Returns {@link #FIT_INSIDE} scale type if
     * ImageView scale type is FIT_CENTER, FIT_XY, FIT_START, FIT_END or CENTER_INSIDE, {@link #CROP} otherwise.
     */
    public static ViewScaleType fromImageView(ImageView imageView) {
        // Scale types that keep the whole image visible map to FIT_INSIDE. Types that can cut off
        // edges map to CROP.
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            // MATRIX and CENTER fall through with CENTER_CROP to CROP. Any other ScaleType also
            // reaches CROP through default.
            case MATRIX:
            case CENTER:
            case CENTER_CROP:
            default:
                return CROP;
        }
    }
}
