package com.galvivan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galvivan.activities.transceiver.TransceiverListFragment;
import com.galvivan.activities.transceiver.TransceiverPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two fixed pages, the list fragment at 0 and the page fragment at 1. They are created with the
 * adapter, replaced by the instances the system restores, and kept public so the host can reach them.
 */
public class TransceiverPagerAdapter extends FragmentPagerAdapter{
	private List<Fragment> fragments = new ArrayList<Fragment>();
	public TransceiverListFragment firstFragment = new TransceiverListFragment();
	public TransceiverPageFragment secondFragment = new TransceiverPageFragment();
	
	
	public TransceiverPagerAdapter(FragmentManager fm) {
		super(fm);
		fragments.add(firstFragment);
		fragments.add(secondFragment);
	}
	
	
	/**
	 * Returns the same instance on every call. The position must be 0 or 1.
	 */
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.set(position, fragment);
		if (position == 0) {
			firstFragment = (TransceiverListFragment) fragment;
		} else {
			secondFragment = (TransceiverPageFragment) fragment;
		}
		return fragment;
	}
	
	
	
}
