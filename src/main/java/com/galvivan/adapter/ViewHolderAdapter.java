/*
 * Generic list adapter that leaves row views to BaseViewHolder subclasses: a new row gets a holder
 * from createViewHolder, a recycled row reuses the holder found in its tag, and either way
 * bindData fills it with the item before its root view is returned.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvivan.holder.BaseViewHolder;

import java.util.List;

/**
 * 可以高效的创建Adapter的抽象类
 * 
 * @param <T> {@link BaseViewHolder} 中的泛型需要和这个一致
 * 
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {

	protected List<T> items;

	public ViewHolderAdapter(List<T> items) {
		super();
		this.items = items;
	}

	public ViewHolderAdapter(List<T> items, Context context) {
		super();
		this.items = items;
	}

	@Override
	public int getCount() {
		// items must not be null, since getCount, getItem and getView read it directly.
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		BaseViewHolder<T> holder = null;
		if (convertView == null) {
			// The position is given only when a holder is created; recycled holders keep whatever
			// createViewHolder made for an earlier position.
			holder = createViewHolder(position);
		} else {
			// Works only if the holder's root view carries the holder as its tag, since the
			// returned root view is what comes back here as convertView.
			holder = (BaseViewHolder<T>) convertView.getTag();
		}

		holder.bindData(items.get(position));
		return holder.getRootView();
	}

	/**
	 * 创建一个对应的ViewHolder
	 * @return {@link BaseViewHolder}
	 * */
	protected abstract BaseViewHolder<T> createViewHolder(final int position);

}
