/*
 * Footer with two states. In loading it shows the progress bar and takes no taps. In the tap
 * state, used for retry or load-more, it hides the bar and attaches the stored listener as its
 * click handler. Every listener setter only stores the listener in retryListener, and the listener
 * reaches the view only when showRetry or a click-to-load method runs.
 */
package com.galvivan.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * List footer for loading more: it shows either loading or a tap to retry / load, and a tap in
 * that state runs the retry listener.
 */
public class LoadMoreFooter extends LinearLayout {
    private ProgressBar pbRefresh;
    private TextView tvMessage;
    private View.OnClickListener retryListener;

    public LoadMoreFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_listview_refreshmorefoot, this, true);
        pbRefresh = findViewById(R.id.pr_refreshpree);
        tvMessage = findViewById(R.id.tv_refreshmore);
    }

    /**
     * Returns the footer itself, so a list can add it.
     */
    public View getView() {
        return this;
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        pbRefresh.setVisibility(View.VISIBLE);
        tvMessage.setText("正在加载中....");
        // View.setOnClickListener makes the view clickable even when passed null, so
        // setClickable(false) must follow to keep the footer from taking taps while it loads.
        super.setOnClickListener(null);
        setClickable(false);
    }

    public void showLoadingState() {
        showLoading();
    }

    public void showRetry() {
        showTapState("网络异常,点击重试");
    }

    public void showClickToLoadState() {
        showTapState("点击加载更多");
    }

    private void showTapState(String message) {
        setVisibility(View.VISIBLE);
        pbRefresh.setVisibility(View.GONE);
        tvMessage.setText(message);
        // The listener is read at this point. A listener set after this call is attached only at
        // the next tap state, and a null one leaves the footer clickable with nothing to run.
        super.setOnClickListener(retryListener);
    }

    public void showLoadMore() {
        showClickToLoadState();
    }

    /**
     * Only hides the footer; the click handler attached by the last tap state stays in place.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setOnLoadListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    /**
     * The listener takes taps only in the retry / click-to-load state.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void setOnFooterClickListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    /**
     * The page loaded: the footer offers a tap to load the next one.
     */
    public void showComplete() {
        showClickToLoadState();
    }

    public void showError() {
        showRetry();
    }

    public void setOnLoadMoreListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    public void showNormalState() {
        showClickToLoadState();
    }
}
