/*
 * A GridView that measures its height with AT_MOST and a huge limit, so it takes the full height
 * of all its rows instead of a height limited by its parent.
 */
package com.melrorio.galvivan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScorllViewGridView extends GridView {

	public ScorllViewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScorllViewGridView(Context context) {
		super(context);
	}

	public ScorllViewGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so the largest size that fits is
		// Integer.MAX_VALUE shifted right by two.
		int expandinSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandinSpec);

	}
}
