package com.galvivan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages made from fragment classes: each addTab adds one page, created with its arguments the
 * first time the pager asks for it.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	private final FragmentActivity context;
	private final List<Class<?>> classes = new ArrayList<Class<?>>();
	private final List<Bundle> args = new ArrayList<Bundle>();

	public TabPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
	}

	public void addTab(Class<?> clss, Bundle arguments) {
		classes.add(clss);
		args.add(arguments);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
	}

	@Override
	public int getCount() {
		return classes.size();
	}
}
