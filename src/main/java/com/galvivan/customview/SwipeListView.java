/*
 * Tracks one row per gesture: ACTION_DOWN records the start point and the row under it,
 * ACTION_MOVE decides once whether the drag is a swipe and then scrolls that row's content, and
 * ACTION_UP or ACTION_CANCEL snaps it open or shut. The fields carry this state between events;
 * closeOpenedItems scrolls every visible row back to 0.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows a horizontal drag slides left to show the row's right-hand buttons.
 */
public class SwipeListView extends ListView {
    private View swipedRow;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int openWidth() {
        // 80 dp in pixels; at density 2 this is 160 px, the furthest a row scrolls.
        return (int) (80 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                // The child index is the adapter position minus the first visible position,
                // because getChildAt counts only rows on screen.
                swipedRow = position == INVALID_POSITION ? null
                        : getChildAt(position - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                // A swipe starts only when horizontal travel exceeds both twice the vertical
                // travel and 20 px, e.g. dx 30 with dy 10 qualifies, dx 30 with dy 20 does not.
                if (!swiping && swipedRow != null && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)
                        && Math.abs(dx) > 20) {
                    swiping = true;
                }
                if (swiping) {
                    // dx is clamped to 0..openWidth so a rightward drag leaves the row closed;
                    // returning without super keeps the list from scrolling while a row slides.
                    swipedRow.scrollTo((int) Math.max(0, Math.min(openWidth(), dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Snaps at half the open width: with 160 px open, a row released at 90 opens
                    // fully and one at 70 closes.
                    swipedRow.scrollTo(swipedRow.getScrollX() > openWidth() / 2 ? openWidth() : 0, 0);
                    // Turning the release into a cancel keeps the list from treating the end of a
                    // swipe as a click on the row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void closeOpenedItems() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
    }
}
