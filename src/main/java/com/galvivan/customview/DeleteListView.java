package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * Swipe-menu list for PullToRefreshLayout. Pull-down works at the top of the list; pull-up works
 * at its bottom while the current page is below the page count. With a page size set, the second
 * page-info value is an item total and the page count is worked out from it.
 */
public class DeleteListView extends SwipeMenuListView implements Pullable {
    /** Mode 0 allows both pulls, mode 1 only pull-down, mode 2 only pull-up. */
    private int mode;
    private int page;
    private int pageCount = -1;
    private int pageSize;

    public DeleteListView(Context context) {
        super(context);
    }

    public DeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        if (mode == 2) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    @Override
    public boolean canPullUp() {
        if (mode == 1 || (pageCount >= 0 && page >= pageCount)) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() == getCount() - 1
                && (last == null || last.getBottom() <= getHeight());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageInfo(int page, int count) {
        this.page = page;
        this.pageCount = pageSize > 0 ? (count + pageSize - 1) / pageSize : count;
    }

    public void setPage(int page, int count) {
        setPageInfo(page, count);
    }

    public void setup(int page, int count) {
        setPageInfo(page, count);
    }

    public void updatePageState(int page, int count) {
        setPageInfo(page, count);
    }
}
