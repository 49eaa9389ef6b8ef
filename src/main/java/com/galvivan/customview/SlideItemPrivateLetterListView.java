/*
 * A ListView that, on each touch-down over a row, remembers that row if it is a SlideItemView,
 * forwards that and every later event to it, and then lets the list handle the event as usual.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SlideItemPrivateLetterListView extends ListView {

    public SlideItemPrivateLetterListView(Context context) {
        super(context);
    }

    public SlideItemPrivateLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideItemPrivateLetterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Kept across events of a gesture. A down outside any row leaves the previous value in place.
     */
    private SlideItemView slideItemView;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // pointToPosition gives an adapter position, including headers. Subtracting the
                // first visible position turns it into a child index.
                int position = pointToPosition(x, y);
                if (position != ListView.INVALID_POSITION) {
                    // Header and footer rows are no SlideItemView and get nothing.
                    View row = getChildAt(position - getFirstVisiblePosition());
                    slideItemView = row instanceof SlideItemView ? (SlideItemView) row : null;
                }
                break;
        }

        if (slideItemView != null) {
            slideItemView.handleTouchEvent(event);
        }

        // The list still gets every event, so it scrolls and clicks while the row receives the
        // same events.
        return super.onTouchEvent(event);
    }
}
