/*
 * Adds no behaviour to ScrollView; each constructor only passes its arguments to the matching
 * superclass constructor, so it scrolls exactly as the platform view does.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical ScrollView of the device home page.
 */
public class UpOrDownScrollview extends ScrollView {

    public UpOrDownScrollview(Context context) {
        super(context);
    }

    public UpOrDownScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpOrDownScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
