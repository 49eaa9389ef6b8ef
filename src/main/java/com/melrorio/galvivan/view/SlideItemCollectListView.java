/*
 * A ListView that, on each touch-down over a non-header row, takes the AlbumItem at that position
 * and forwards that and every later event to the item's SlideItemView, while still scrolling and
 * clicking normally.
 */
package com.melrorio.galvivan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.galvivan.customview.SlideItemView;
import com.galvivan.entity.AlbumItem;

public class SlideItemCollectListView extends ListView {
	public SlideItemCollectListView(Context context) {
		super(context);
	}

	public SlideItemCollectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideItemCollectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private SlideItemView slideItemView;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = pointToPosition(x, y);
			// Header positions are skipped because their data is not an AlbumItem. A down there
			// leaves the previous view in place.
			if (position != ListView.INVALID_POSITION && position >= getHeaderViewsCount()) {
				AlbumItem item = (AlbumItem) getItemAtPosition(position);
				slideItemView = item.getSlideItemView();

			}
			break;
		}

		// Events keep going to the last chosen view until a later down picks another one.
		if (slideItemView != null) {
			slideItemView.handleTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}



}
