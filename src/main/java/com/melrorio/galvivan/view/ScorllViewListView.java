/*
 * A ListView that measures its height with AT_MOST and a huge limit, so it takes the full height
 * of all its items instead of a height limited by its parent.
 */
package com.melrorio.galvivan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScorllViewListView extends ListView {
	public ScorllViewListView(Context context) {
		super(context);
	}

	public ScorllViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScorllViewListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so the size has to fit in the remaining
		// 30 bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
