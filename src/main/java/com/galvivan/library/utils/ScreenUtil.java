package com.galvivan.library.utils;

import android.content.Context;

import com.galvivan.library.util.DensityUtil;

/**
 * dp to whole pixels for the screen's density.
 */
public class ScreenUtil {

    public static int dpToPxInt(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
