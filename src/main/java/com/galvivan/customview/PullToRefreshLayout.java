/*
 * Lets its content child be dragged down or up at half the finger's speed when the child, as a
 * Pullable, allows it. On release the child either snaps back or, past the trigger distance, is
 * held offset by that distance while the matching progress bar shows and onRefresh or onLoadMore
 * is called. The state goes from done to refreshing or loading on release and returns to done only
 * through resetContent, reached from a short pull or from refreshFinish / loadmoreFinish. So no
 * new pull starts until the caller finishes the current one.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Container for one Pullable child. Pulling the child down past the trigger distance calls
 * onRefresh, pulling it up calls onLoadMore; the child stays offset with a progress indicator
 * until refreshFinish / loadmoreFinish is called.
 */
public class PullToRefreshLayout extends FrameLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int STATE_DONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private OnRefreshListener onRefreshListener;
    private int state = STATE_DONE;
    private ProgressBar headerView;
    private ProgressBar footerView;
    private int triggerDistance;
    private float downY;
    private float pullDistance;
    private boolean pulling;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 60 dp in pixels. At density 2.0 this is 120 px, which the halving in dispatchTouchEvent
        // turns into a 240 px finger move.
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
        // The indicators are added first, so children inflated from XML come after them.
        headerView = new ProgressBar(context);
        headerView.setVisibility(View.GONE);
        addView(headerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        footerView = new ProgressBar(context);
        footerView.setVisibility(View.GONE);
        addView(footerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * The content is the first child that is not one of the two indicators.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Working in dispatchTouchEvent rather than onInterceptTouchEvent lets this layout see
        // every event before the child, even ones the child consumes. getContentView returns null
        // when only the indicators exist, and the instanceof check below treats that as not
        // pullable.
        View content = getContentView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDistance = 0;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != STATE_DONE || !(content instanceof Pullable)) {
                    break;
                }
                // Half the finger distance moves the content, which gives the pull its resistance.
                float dy = (ev.getY() - downY) / 2;
                Pullable pullable = (Pullable) content;
                // A pull starts only when the child allows it in that direction. Once started, it
                // follows the finger in that direction without asking again, since the offset
                // child may no longer report being at its edge. Returning true keeps the move from
                // reaching the child, so the list does not scroll under the pull.
                if ((dy > 0 && (pulling && pullDistance > 0 || pullable.canPullDown()))
                        || (dy < 0 && (pulling && pullDistance < 0 || pullable.canPullUp()))) {
                    pulling = true;
                    pullDistance = dy;
                    content.setTranslationY(pullDistance);
                    return true;
                }
                // The finger went back past the down point, so the child snaps to zero and this
                // move is still swallowed. A later move can start a pull either way if the child
                // allows it.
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
                    releasePull();
                    // The child saw only the down event; cancelling keeps it from taking a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void releasePull() {
        // With a 120 px trigger, a 150 px pull refreshes, -130 loads more, and 80 or -100 springs
        // back.
        if (pullDistance >= triggerDistance) {
            startRefreshing();
        } else if (pullDistance <= -triggerDistance) {
            startLoading();
        } else {
            resetContent();
        }
    }

    private void startRefreshing() {
        // The state must be set before the listener is called. Otherwise a refreshFinish made
        // inside onRefresh would be overwritten by the later assignment, leaving the layout stuck
        // in refreshing.
        state = STATE_REFRESHING;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(triggerDistance);
        }
        headerView.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void startLoading() {
        state = STATE_LOADING;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(-triggerDistance);
        }
        footerView.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onLoadMore(this);
        }
    }

    /**
     * The only way back to the done state: clears the offset, hides both indicators, and lets
     * dispatchTouchEvent start new pulls.
     */
    private void resetContent() {
        state = STATE_DONE;
        pullDistance = 0;
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    /**
     * Ends a refresh; refreshResult is SUCCEED or FAIL.
     */
    public void refreshFinish(int refreshResult) {
        // A refresh finish leaves a running load-more untouched and resets from refreshing or
        // done; SUCCEED and FAIL end the same way.
        if (state != STATE_LOADING) {
            resetContent();
        }
    }

    /**
     * This method and the other aliases below hand the value to refreshFinish unchanged.
     */
    public void finishRefresh(int refreshResult) {
        refreshFinish(refreshResult);
    }

    public void startRefresh(int refreshResult) {
        refreshFinish(refreshResult);
    }

    public void autoRefresh(int refreshResult) {
        refreshFinish(refreshResult);
    }

    public void setRefreshState(int refreshResult) {
        refreshFinish(refreshResult);
    }

    /**
     * Ends a load-more; loadmoreResult is SUCCEED or FAIL.
     */
    public void loadmoreFinish(int loadmoreResult) {
        // Mirrors refreshFinish: the call is ignored only while a refresh is running.
        if (state != STATE_REFRESHING) {
            resetContent();
        }
    }

    public void loadMoreFinish(int loadmoreResult) {
        loadmoreFinish(loadmoreResult);
    }

    public void finishLoadMore(int loadmoreResult) {
        loadmoreFinish(loadmoreResult);
    }

    public void finishLoading(int loadmoreResult) {
        loadmoreFinish(loadmoreResult);
    }

    public void finishLoad(int loadmoreResult) {
        loadmoreFinish(loadmoreResult);
    }

    /**
     * True from a pull-up released past the trigger until loadmoreFinish, or one of its aliases,
     * resets the content.
     */
    public boolean isLoadingMore() {
        return state == STATE_LOADING;
    }
}
