/*
 * Callback for scroll changes of an ObservableScrollView, giving new and previous offsets.
 */
package com.galvivan.customview;

/**
 * <p>
 * Title:ScrollView监听器
 * </p>
 */
public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                         int oldx, int oldy);
}
