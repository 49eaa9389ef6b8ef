/*
 * Flow layout that places children left to right and wraps to a new row when the next child would
 * reach the available width. onMeasure computes each child's bounds at its natural size and stores
 * them per child in childBounds. onLayout then applies those bounds, so a layout pass relies on
 * the measure before it. The layout's own size is simply the width and height given by its specs.
 */
package com.melrorio.galvivan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class PredicateLayout extends LinearLayout {
	/**
	 * Keyed by child view; filled by onMeasure and read by onLayout.
	 */
	Hashtable childBounds = new Hashtable();
	int curLeft, curTop, curRight, curBottom; // 本次布局，每个控件的边界预留。
	private final int verticalSpacing = 5; // 水平放置控件过满，换行垂直间距
	private final int horizontalSpacing = 8; // 水平方向控件放置的间距

	public PredicateLayout(Context context) {
		super(context);
	}

	public PredicateLayout(Context context, int _width, int _height) {
		super(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int freewidth = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		curLeft = curRight = 0;
		// The first row starts 5 px down; each new row adds the wrapping child's height plus 5.
		curTop = 5;
		curBottom = 0;
		int startIndex=0;

		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			// Specs of 0 are UNSPECIFIED, so every child takes its natural size whatever the
			// width.
			child.measure(0, 0);
			final int width = child.getMeasuredWidth(); // 控件宽度
			final int height = child.getMeasuredHeight();
			curRight += width;  //该行放置的最后控件位置
			
			ChildBounds cb = new ChildBounds(); //每一个控件的即将放置的位置
			// For example, with left padding 0 and earlier row widths 40 and 60, the offset is
			// 0+40+8+60+8 = 116.
			curLeft = computeLeftOffset(i-startIndex,i); 
			curRight = curLeft+child.getMeasuredWidth();  //该行放置的最后控件位置,先定初始位置，在重新调整
			// A child whose right edge would reach freewidth starts a new row; the row step uses
			// this child's height, not the tallest in the row above.
			if(curRight >= freewidth){
				//位置回位为该行的初始位置
				curLeft = getPaddingLeft();//第一个控件位置
				curRight = curLeft  + child.getMeasuredWidth();//第一个控件最右边界
				curTop += height + 5;//行高
				startIndex = i;//新一行从第i个子类开始
			}
			curBottom = curTop+child.getMeasuredHeight();
			
			cb.left=curLeft;
			cb.top=curTop;
			cb.right=curRight;
			cb.bottom=curBottom;
			childBounds.put(child, cb);
		}
		setMeasuredDimension(freewidth, MeasureSpec.getSize(heightMeasureSpec));
	}


	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Default children get 1x1 layout params, which measuring ignores.
		return new LayoutParams(1, 1);
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ChildBounds cb = (ChildBounds) childBounds.get(child);
			// A child with no stored bounds is only logged, not laid out.
			if (cb != null){				 
				child.layout(cb.left, cb.top, cb.right, cb.bottom);
			}
			else
				Log.i("MyLayout", "error");
		}
	}
	/**
	 * Recursion depth equals the child's index within its row, and each level adds one earlier
	 * child's width plus horizontalSpacing.
	 */
	public int computeLeftOffset(int currentIndex,int allIndex ){
		if(currentIndex>0){
			View child = getChildAt(allIndex-1);
			int curleftBase = computeLeftOffset(currentIndex-1,allIndex-1)+child.getMeasuredWidth();
			return curleftBase+horizontalSpacing ;

		}
		return getPaddingLeft();
		
		
	}

	private class ChildBounds
	{
		int left, top, right, bottom;
	}
}
