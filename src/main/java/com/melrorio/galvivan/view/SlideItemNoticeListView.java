/*
 * A ListView that, on each touch-down over a row, takes the NoticeItem at that position and
 * forwards that and every later event to the item's SlideItemView, while still scrolling and
 * clicking normally.
 */
package com.melrorio.galvivan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.galvivan.customview.SlideItemView;
import com.galvivan.entity.NoticeItem;

public class SlideItemNoticeListView extends ListView {
    public SlideItemNoticeListView(Context context) {
        super(context);
    }

    public SlideItemNoticeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideItemNoticeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Chosen on the down and kept across the rest of the gesture; a down outside any row keeps the
     * old value.
     */
    private SlideItemView slideItemView;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int position = pointToPosition(x, y);
                if (position != ListView.INVALID_POSITION) {
                    // The adapter's item at the position must be a NoticeItem. Its slide view
                    // receives the events.
                    NoticeItem item = (NoticeItem) getItemAtPosition(position);
                    slideItemView = item.getSlideItemView();

                }
                break;
        }

        if (slideItemView != null) {
            slideItemView.handleTouchEvent(event);
        }

        // The list handles every event as well, so scrolling still works while a row slides.
        return super.onTouchEvent(event);
    }
}
