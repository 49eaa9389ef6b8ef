/*
 * Remembers the row under the finger at ACTION_DOWN and compares it with the row under the finger
 * at ACTION_UP. Nothing moves on screen during the gesture, and the listener must reorder the data
 * itself. With dragging off, every touch goes straight to ListView.
 */
package com.galvivan.customview.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place while dragging is enabled. Releasing a row
 * over another position calls the DropListener with both positions.
 */
public class DragSortListView extends ListView {
    private DropListener dropListener;
    private boolean dragEnabled;
    /**
     * INVALID_POSITION between gestures, and when the press began outside any row.
     */
    private int dragFrom = INVALID_POSITION;

    public interface DropListener {
        void drop(int from, int to);
    }

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragEnabled) {
            return super.onTouchEvent(ev);
        }
        // pointToPosition gives INVALID_POSITION off any row, so a press or release there drops
        // nothing.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = position;
                break;
            case MotionEvent.ACTION_UP:
                int from = dragFrom;
                dragFrom = INVALID_POSITION;
                if (from != INVALID_POSITION && position != INVALID_POSITION && position != from) {
                    if (dropListener != null) {
                        // Subtracting headers turns list positions into adapter indices: with one
                        // header, a drag from list position 3 to 1 calls drop(2, 0).
                        dropListener.drop(from - getHeaderViewsCount(), position - getHeaderViewsCount());
                    }
                    // Passed on as a cancel so that ListView does not also treat the release as a
                    // tap and fire an item click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
