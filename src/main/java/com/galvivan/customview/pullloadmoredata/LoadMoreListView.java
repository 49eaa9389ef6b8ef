/*
 * Installs an internal scroll listener on the base class during construction and redirects
 * setOnScrollListener to a field. The caller's listener therefore receives every callback before
 * the end check runs. A progress-bar footer, added once, is visible only while load-more is
 * enabled.
 */
package com.galvivan.customview.pullloadmoredata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its listener for more data when scrolled to the end while load-more is
 * enabled. It asks once per end reached: the next request waits until the row count changes or
 * load-more is set again.
 */
public class LoadMoreListView extends ListView {
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;
    private ProgressBar footerView;
    private boolean pullLoadEnable;
    /**
     * Data-row count at the last request, or -1 after setPullLoadEnable. It never equals a real
     * count, since counts of zero or less return early.
     */
    private int requestedAtCount = -1;

    public interface OnLoadMoreListener {
        void onLoadMoreData();
    }

    public interface IXListViewListener extends OnLoadMoreListener {
    }

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footerView = new ProgressBar(context);
        footerView.setVisibility(View.GONE);
        // Added before any adapter, which older platforms require for footers.
        addFooterView(footerView, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Header and footer views count in totalItemCount: 21 items with the footer and no header
        // leave 20 data rows.
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (!pullLoadEnable || loadMoreListener == null || rows <= 0
                || firstVisibleItem + visibleItemCount < totalItemCount || requestedAtCount == rows) {
            return;
        }
        // Recorded before the call, so scroll callbacks during the load do not request again. If
        // the load adds no rows, the next request waits for setPullLoadEnable.
        requestedAtCount = rows;
        loadMoreListener.onLoadMoreData();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Not passed to super, which would replace the internal listener and end the load-more
        // checks.
        this.userScrollListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
        // Cleared so that re-enabling can request again at the same row count.
        requestedAtCount = -1;
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }
}
