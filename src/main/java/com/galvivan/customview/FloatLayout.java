/*
 * Scrolls the whole layout vertically, so the first child slides out of view as the finger moves
 * up and comes back as it moves down. dispatchTouchEvent sees each event before the children,
 * scrolls by the change since the previous event, and still passes the event on, so the children
 * keep getting the gesture.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a head that a vertical drag scrolls away and back; the
 * listener gets the head's scrolled-off distance on every change.
 */
public class FloatLayout extends LinearLayout {
    private OnHeadChangeListener onHeadChangeListener;
    private float lastY;

    public interface OnHeadChangeListener {
        void onHeadChanged(int pos);
    }

    public FloatLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnHeadChange(OnHeadChangeListener listener) {
        this.onHeadChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            View head = getChildAt(0);
            // lastY minus the current y is positive when the finger moves up. With a 200 px head,
            // scrollY 150 and an 80 px upward move, 230 is clamped to 200, so the head scrolls
            // fully away and no further.
            int dy = (int) (lastY - ev.getY());
            int target = Math.max(0, Math.min(head.getHeight(), getScrollY() + dy));
            if (target != getScrollY()) {
                scrollTo(0, target);
            }
        }
        // Updated on every event, so each move scrolls by the step since the last event rather
        // than since the down.
        lastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onHeadChangeListener != null) {
            onHeadChangeListener.onHeadChanged(t);
        }
    }
}
