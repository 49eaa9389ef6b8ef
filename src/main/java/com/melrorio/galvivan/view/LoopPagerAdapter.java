package com.melrorio.galvivan.view;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Wraps a pager adapter with one extra page at each end: inner page 0 shows the last real page
 * and inner page count + 1 the first, so the pager can be swiped round. Real page r is inner
 * page r + 1.
 */
class LoopPagerAdapter extends PagerAdapter {
	private PagerAdapter adapter;
	/**
	 * When on, the first and last real pages are kept instead of destroyed, since the pager
	 * jumps between them and their copies at the ends.
	 */
	private boolean boundaryCaching;
	private SparseArray<Object> cachedPages = new SparseArray<Object>();

	LoopPagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	void setBoundaryCaching(boolean flag) {
		boundaryCaching = flag;
	}

	PagerAdapter getRealAdapter() {
		return adapter;
	}

	int getRealCount() {
		return adapter.getCount();
	}

	int toRealPosition(int position) {
		int realCount = getRealCount();
		if (realCount == 0) {
			return 0;
		}
		int realPosition = (position - 1) % realCount;
		if (realPosition < 0) {
			realPosition += realCount;
		}
		return realPosition;
	}

	int toInnerPosition(int realPosition) {
		return realPosition + 1;
	}

	@Override
	public int getCount() {
		int realCount = getRealCount();
		return realCount == 0 ? 0 : realCount + 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (boundaryCaching) {
			Object cached = cachedPages.get(position);
			if (cached != null) {
				cachedPages.remove(position);
				return cached;
			}
		}
		return adapter.instantiateItem(container, toRealPosition(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (boundaryCaching && (position == 1 || position == getRealCount())) {
			cachedPages.put(position, object);
		} else {
			adapter.destroyItem(container, toRealPosition(position), object);
		}
	}

	@Override
	public boolean isViewFromObject(android.view.View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public void notifyDataSetChanged() {
		cachedPages.clear();
		super.notifyDataSetChanged();
	}
}
