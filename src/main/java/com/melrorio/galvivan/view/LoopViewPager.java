/*
 * Wraps any adapter in a LoopPagerAdapter and translates positions both ways, so callers see real
 * page indices while the pager works with the wrapper's inner positions. getAdapter and
 * getCurrentItem report the real adapter and real index, and setCurrentItem converts a real index
 * to an inner one. A LoopPageListener is set on the superclass at construction, and
 * setOnPageChangeListener only stores the caller's listener in userPageListener.
 */
package com.melrorio.galvivan.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LoopViewPager extends ViewPager {

	LoopPagerAdapter loopAdapter;
	OnPageChangeListener userPageListener;
	private boolean boundaryCaching = false;
	
	private OnPageChangeListener internalPageListener = new LoopPageListener(this);

	public LoopViewPager(Context context) {
		super(context);
		initListener();
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListener();
	}

	/**
	 * The flag is kept, so an adapter set later also receives it.
	 */
	public void setBoundaryCaching(boolean flag) {
		boundaryCaching = flag;
		if (loopAdapter != null) {
			loopAdapter.setBoundaryCaching(boundaryCaching);
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		loopAdapter = new LoopPagerAdapter(adapter);
		loopAdapter.setBoundaryCaching(boundaryCaching);
		super.setAdapter(loopAdapter);
		// Starts on real page 0 without animation.
		setCurrentItem(0, false);
	}

	@Override
	public PagerAdapter getAdapter() {
		return loopAdapter != null ? loopAdapter.getRealAdapter() : loopAdapter;
	}

	@Override
	public int getCurrentItem() {
		return loopAdapter != null ? loopAdapter.toRealPosition(super
				.getCurrentItem()) : 0;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Needs an adapter to be set first, because loopAdapter is used unguarded here.
		super.setCurrentItem(loopAdapter.toInnerPosition(item), smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		// Skips the call when already on that page; otherwise it scrolls smoothly.
		if (getCurrentItem() != item) {
			setCurrentItem(item, true);
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		userPageListener = listener;
	}

	private void initListener() {
		/* 保证listener设到父类上 */
		super.setOnPageChangeListener(internalPageListener);
	}
}
