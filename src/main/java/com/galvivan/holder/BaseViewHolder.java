package com.galvivan.holder;

import android.view.View;

/**
 * Row holder of {@link com.galvivan.adapter.ViewHolderAdapter}. The constructor builds the row with
 * initView and sets this holder as its tag, which the adapter reads back from recycled rows.
 *
 * @param <T> the type of the bound item, the same as the adapter's
 */
public abstract class BaseViewHolder<T> {

    private View rootView;
    protected int viewType;

    public BaseViewHolder() {
        rootView = initView();
        rootView.setTag(this);
    }

    public BaseViewHolder(int viewType) {
        this.viewType = viewType;
        rootView = initView();
        rootView.setTag(this);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Inflates the row and looks up its child views.
     */
    protected abstract View initView();

    /**
     * Binds item into the views found by initView.
     */
    public abstract void bindData(T item);
}
