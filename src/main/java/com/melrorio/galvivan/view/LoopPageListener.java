package com.melrorio.galvivan.view;

import android.support.v4.view.ViewPager;

/**
 * The pager's own page listener: hands real positions on to the listener given to the pager,
 * and when a swipe settles on one of the two end copies, jumps without animation to the real
 * page it copies.
 */
class LoopPageListener implements ViewPager.OnPageChangeListener {
	private LoopViewPager pager;
	private int innerPosition = -1;

	LoopPageListener(LoopViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onPageSelected(int position) {
		innerPosition = position;
		if (pager.userPageListener != null) {
			pager.userPageListener.onPageSelected(pager.loopAdapter.toRealPosition(position));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pager.userPageListener != null && pager.loopAdapter != null) {
			pager.userPageListener.onPageScrolled(pager.loopAdapter.toRealPosition(position), positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pager.loopAdapter != null && state == ViewPager.SCROLL_STATE_IDLE
				&& (innerPosition == 0 || innerPosition == pager.loopAdapter.getCount() - 1)) {
			pager.setCurrentItem(pager.loopAdapter.toRealPosition(innerPosition), false);
		}
		if (pager.userPageListener != null) {
			pager.userPageListener.onPageScrollStateChanged(state);
		}
	}
}
