/*
 * A refreshing list whose rows slide. Each touch-down picks the SquareSayItem under the finger and
 * forwards the gesture's events to its SlideItemView. While that view is scrolled right of 0, it
 * passes false to setHeaderViewFlag, and true otherwise.
 */
package com.melrorio.galvivan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.galvivan.customview.RefreshListView;
import com.galvivan.customview.SlideItemView;
import com.melrorio.galvivan.bean.SquareSayItem;

public class SlideItemSquareSayListView extends RefreshListView {
	private int touchDownY2;

	public SlideItemSquareSayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideItemSquareSayListView(Context context) {
		super(context);
	}

	
	private SlideItemView slideItemView;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			touchDownY2 = y;
			// Cleared on every down, so a down on a header or outside the rows stops forwarding to
			// the previous row.
			slideItemView = null;
			// Reset to true each down, so a row left open by an earlier gesture does not carry the
			// flag over.
			setHeaderViewFlag(true);
			int position = pointToPosition(x, y);
			if (position != ListView.INVALID_POSITION && position >= getHeaderViewsCount()) {
				SquareSayItem item = (SquareSayItem) getItemAtPosition(position);
				// A null item at the position leaves no slide view, and only the parent list
				// handles the events.
				if (item != null) {
					slideItemView = item.getSlideItemView();
				}

			}

			break;
		}

		if (slideItemView != null) {
			slideItemView.handleTouchEvent(event);
			// Checked after forwarding, so the flag reflects the row's position after this event.
			if (slideItemView.getScrollX() > 0) {
				// 禁止刷新事件
				setHeaderViewFlag(false);
			} else {
				setHeaderViewFlag(true);
			}
		}
		
		return super.onTouchEvent(event);
	}


}
