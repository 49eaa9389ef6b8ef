package com.galvivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvivan.holder.BaseHolder;

import java.util.List;

/**
 * List adapter whose rows are {@link BaseHolder}s: subclasses only say which holder a row gets.
 *
 * @param <T> the type of the list items, the same as the holders'
 */
public abstract class DefaultAdapter<T> extends BaseAdapter {

    /**
     * Held by reference, not copied.
     */
    protected List<T> datas;
    protected Context context;

    public DefaultAdapter(List<T> datas) {
        this.datas = datas;
    }

    public DefaultAdapter(List<T> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder<T> holder;
        // A recycled row carries its holder as the tag, set by the holder's constructor.
        if (convertView == null) {
            holder = getHolder(position);
        } else {
            holder = (BaseHolder<T>) convertView.getTag();
        }
        holder.setData(datas.get(position));
        return holder.getRootView();
    }

    /**
     * 创建条目的Holder
     */
    protected abstract BaseHolder<T> getHolder(int position);
}
