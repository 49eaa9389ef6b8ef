/*
 * A LinearLayout with no behaviour of its own; its two constructors serve creation from code and
 * inflation from XML attributes.
 */
package com.melrorio.galvivan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The view of one square "say" voice.
 */
public class SquareSayView extends LinearLayout {

	public SquareSayView(Context context) {
		super(context);
	}

	public SquareSayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
