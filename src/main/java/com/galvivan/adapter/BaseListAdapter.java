/*
 * Wraps a list of items, with size() reading its length and getView handing straight to
 * getItemView, which subclasses override; by default it returns the recycled view unchanged.
 */
package com.galvivan.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 封装List型的data.
 */
public class BaseListAdapter<T>{

	protected List<T> items;

	public BaseListAdapter(List<T> items) {
		this.items = items;
	}

	public int size() {
		return items.size();
	}

	/**
	 * Hands on to getItemView, which the subclasses write.
	 */
	public View getView(int pos, View convertView, ViewGroup parent) {
		return getItemView(pos, convertView, parent);
	}

	public View getItemView(int pos, View convertView, ViewGroup parent) {
		return convertView;
	}
}
