/*
 * Lets a ListView take the full height of all its rows by measuring it against a nearly unlimited
 * AT_MOST height, while the width is measured as the parent asks.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows, for use inside a scrolling parent.
 */
public class AutoCountListView extends ListView {

    public AutoCountListView(Context context) {
        super(context);
    }

    public AutoCountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCountListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size within the 30 bits a MeasureSpec leaves for it; AT_MOST
        // with this limit makes ListView add up every row height instead of stopping at one
        // screen.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
