/*
 * Intercepts touches in dispatchTouchEvent ahead of its children. While the content is at its top,
 * it moves the content view down with setTranslationY by half the finger's travel. A release past
 * the trigger distance pins the content, shows the progress bar and calls each listener that is
 * set; a shorter release springs back. While refreshing, moves are not pulled until finishRefresh
 * or an alias clears the flag.
 */
package com.galvivan.customview.pullrefreshdata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-down refresh container. Pulling the list down from its top past the trigger distance
 * calls the refresh listener; the indicator stays until finishRefresh / stopRefresh /
 * refreshComplete.
 */
public class TapeRotateLayout extends FrameLayout {
    private OnRefreshListener onRefreshListener;
    private PullRefreshListener pullRefreshListener;
    private AbsListView listView;
    private ProgressBar headerView;
    /**
     * 60 dp in pixels, e.g. 120 px at density 2.0. The pull is half the finger's travel, so the
     * finger must move 240 px.
     */
    private int triggerDistance;
    private float downY;
    private float pullDistance;
    /**
     * Once true, later moves in the gesture keep pulling without rechecking the top; reset at each
     * ACTION_DOWN.
     */
    private boolean pulling;
    private boolean refreshing;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface PullRefreshListener {
        void onPullRefreshData();
    }

    public TapeRotateLayout(Context context) {
        super(context);
        init(context);
    }

    public TapeRotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = new ProgressBar(context);
        headerView.setVisibility(View.GONE);
        addView(headerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Leaves listView as it was, so the content still comes from the children unless a list was
     * given earlier.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener, AbsListView listView) {
        this.onRefreshListener = listener;
        this.listView = listView;
    }

    public void setPullRefreshListenerAndView(PullRefreshListener listener, AbsListView listView) {
        this.pullRefreshListener = listener;
        this.listView = listView;
    }

    /**
     * The pulled view: the list given with the listener, else the first child that is not the
     * indicator.
     */
    private View getContentView() {
        if (listView != null) {
            return listView;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canPullDown(View content) {
        if (!(content instanceof AbsListView)) {
            return content != null;
        }
        AbsListView list = (AbsListView) content;
        // An empty list can be pulled. Otherwise the first row must be position 0 with its top at
        // or below the top padding, i.e. fully scrolled up.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing || content == null) {
                    break;
                }
                // Measured from the press point and halved: a 200 px finger move pulls 100 px, and
                // moving back up shrinks the pull.
                float dy = (ev.getY() - downY) / 2;
                if (dy > 0 && (pulling || canPullDown(content))) {
                    pulling = true;
                    pullDistance = dy;
                    content.setTranslationY(pullDistance);
                    // Returning without calling super hides the move from the children, so the
                    // list does not scroll during a pull.
                    return true;
                }
                // The finger is back above its start: the content returns to 0, but the gesture
                // stays a pull and keeps consuming moves.
                if (pulling) {
                    pullDistance = 0;
                    content.setTranslationY(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (pullDistance >= triggerDistance) {
                        // Uses the last pulled value: 130 px against a 120 px trigger starts a
                        // refresh, while 100 px springs back.
                        startRefreshing(content);
                    } else {
                        content.setTranslationY(0);
                    }
                    // Children get a cancel instead of the release, so a pull never ends in a
                    // click on a row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefreshing(View content) {
        refreshing = true;
        content.setTranslationY(triggerDistance);
        headerView.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        if (pullRefreshListener != null) {
            pullRefreshListener.onPullRefreshData();
        }
    }

    public void finishRefresh() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    public void stopRefresh() {
        finishRefresh();
    }

    public void refreshComplete() {
        finishRefresh();
    }
}
