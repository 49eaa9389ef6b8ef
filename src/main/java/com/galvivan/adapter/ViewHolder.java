package com.galvivan.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of {@link CommonAdapter}. It inflates the row once, keeps itself as the row's tag and
 * caches every child looked up by id, so a recycled row finds its views without searching again.
 */
public class ViewHolder {

    private SparseArray<View> views;
    private View convertView;

    private ViewHolder(Context context, int layoutId) {
        this.views = new SparseArray<View>();
        this.convertView = LayoutInflater.from(context).inflate(layoutId, null);
        convertView.setTag(this);
    }

    /**
     * Returns the holder kept in convertView, or a new holder with a freshly inflated row when
     * there is none to reuse.
     */
    public static ViewHolder get(Context context, View convertView, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * 通过控件的Id获取控件
     */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * 为TextView设置字符串
     */
    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        return this;
    }
}
