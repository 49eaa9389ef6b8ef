package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout. It can be pulled down at its top unless pull-down is
 * cancelled, and pulled up at its bottom while the current page is below the page count. Before
 * any page info is set, pull-up is allowed.
 */
public class PullableListView extends ListView implements Pullable {
    private boolean cancelPullDown;
    private int page;
    private int pageCount = -1;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        if (cancelPullDown) {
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
        if (pageCount >= 0 && page >= pageCount) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() == getCount() - 1
                && (last == null || last.getBottom() <= getHeight());
    }

    public void setCancelPullDown(boolean cancelPullDown) {
        this.cancelPullDown = cancelPullDown;
    }

    /**
     * page is the last page loaded, pageCount the number of pages there are.
     */
    public void setPageInfo(int page, int pageCount) {
        this.page = page;
        this.pageCount = pageCount;
    }

    public void updatePage(int page, int pageCount) {
        setPageInfo(page, pageCount);
    }

    public void updatePageState(int page, int pageCount) {
        setPageInfo(page, pageCount);
    }

    public void setPageState(int page, int pageCount) {
        setPageInfo(page, pageCount);
    }

    public void setPageByShow(int page, int pageCount) {
        setPageInfo(page, pageCount);
    }

    public void updateLoadMore(int page, int pageCount) {
        setPageInfo(page, pageCount);
    }

    public void setPageParams(int page, int pageCount) {
        setPageInfo(page, pageCount);
    }

    public void setPageData(int page, int pageCount) {
        setPageInfo(page, pageCount);
    }

    public void setPage(int page, int pageCount) {
        setPageInfo(page, pageCount);
    }

    public void setPullMode(int page, int pageCount) {
        setPageInfo(page, pageCount);
    }
}
