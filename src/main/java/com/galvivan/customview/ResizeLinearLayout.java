/*
 * Tells one optional listener whenever this layout's size changes after it first got a height.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells a listener when its size changes, e.g. when the soft keyboard opens.
 */
public class ResizeLinearLayout extends LinearLayout {
    private ResizeListener resizeListener;

    public interface ResizeListener {
        void onResize();
    }

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, so the initial sizing is not reported. Later changes of
        // width or height are both reported, with no sizes passed on.
        if (resizeListener != null && oldh != 0) {
            resizeListener.onResize();
        }
    }
}
