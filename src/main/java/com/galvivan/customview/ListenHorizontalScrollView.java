/*
 * Passes each scroll change of this horizontal scroll view to one optional listener, set with
 * setScrollViewListener.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll changes to a listener.
 */
public class ListenHorizontalScrollView extends HorizontalScrollView {
    /**
     * Holds at most one listener: setting another replaces it, and null stops the reports.
     */
    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(ListenHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    public ListenHorizontalScrollView(Context context) {
        super(context);
    }

    public ListenHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first. The listener then gets this view with the new and old
        // offsets, so one listener can tell several scroll views apart; l is the horizontal
        // position.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
