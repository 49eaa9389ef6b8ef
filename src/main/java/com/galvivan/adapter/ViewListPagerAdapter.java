/*
 * Pages through a fixed list of prebuilt views in a ViewPager. Each view is also its own page key,
 * so isViewFromObject is a plain identity check.
 */
package com.galvivan.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

	List<View> pages;

	public ViewListPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		// A null list gives no pages.
		return pages!=null?pages.size():0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		try {
			// a page view may still be attached to an old parent; detach before adding
			ViewGroup parent = (ViewGroup) pages.get(position).getParent();
			if (parent != null) {
				// This clears every child of the old parent, not only this page, before the page
				// is inserted at index 0 of the pager.
				parent.removeAllViews();
			}
			((ViewPager) view).addView(pages.get(position), 0);
		} catch (Exception e) {
			// Failures are only logged, and the page is still returned as its key.
			e.printStackTrace();
		}
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		try {
			
			// The page is looked up by position in the list, and the object argument is not used.
			view.removeView(pages.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
