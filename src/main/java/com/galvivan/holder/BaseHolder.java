package com.galvivan.holder;

import android.view.View;

/**
 * Row holder of {@link com.galvivan.adapter.DefaultAdapter}. The row view is built by initView in
 * the constructor and carries this holder as its tag; setData stores the item and refreshes the
 * row.
 *
 * @param <T> the type of the bound item
 */
public abstract class BaseHolder<T> {

    protected View view;
    /**
     * The item bound last, read by subclasses in their listeners.
     */
    protected T data;
    protected int position;

    public BaseHolder() {
        view = initView();
        view.setTag(this);
    }

    public BaseHolder(int position) {
        this.position = position;
        view = initView();
        view.setTag(this);
    }

    public View getRootView() {
        return view;
    }

    public void setData(T data) {
        this.data = data;
        refreshView(data);
    }

    /**
     * Inflates the row and looks up its child views.
     */
    protected abstract View initView();

    /**
     * Binds data into the views found by initView.
     */
    protected abstract void refreshView(T data);
}
